package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

/** Founding a kingdom and applying to one (a class of its own: one game a test JVM, as KingdomTest's). */
public class KingdomFoundingTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * Ann founds 南国 (城邦, 创建国家: 15001), which her copper pays for, and 国家 shows it. Kim applies to it (15011):
     * the request (请求) lists his application, whose box she says yes to, and he is of 南国. Lee's kingdom's page (74,
     * from his line) offers her 申请入国, which the server refuses her, as founding again: she has a kingdom.
     */
    @Test
    public void aKingdomFoundedTakesAnApplicant() throws Exception {
        GameDriver.start(true);
        Bot kim = new Bot("kim", "Kim");
        Bot lee = new Bot("lee", "Lee");
        GameDriver.enterWorld("ann", "Ann");

        // 0x2bca opens 创建国家, whose name goes out as 15001.
        KingdomTest.kingdomMenu(0x2bca);
        GameDriver.fill("南国");
        assertEquals("南国", ((ScrollingTextWidget) GameDriver.screen(136).getChildById(13601)).getText());
        // Attribute 13 is her copper: she held 1000, as KingdomTest's donation shows, and founding
        // spent it all.
        assertEquals(0, GameActions.player.getAttribute(13));
        TeamTest.closeAll();

        PacketBuffer apply = new PacketBuffer(15011);
        // getCount holds the id of Ann's kingdom here, which the application names.
        apply.writeInt(GameActions.player.getCount());
        assertEquals(0, kim.request(apply).readByte());
        GameDriver.waitFor("the request sign", 10000, () -> GameDriver.hud().getChildById(11284).isVisible());
        GameDriver.tap(GameDriver.hud(), 11284);
        GameDriver.tap(GameDriver.screen(104).getListChild(10401).getChild(0));
        TeamTest.yes();
        assertFalse(GameDriver.hud().getChildById(11284).isVisible());
        // Kim's 15035 carries the kingdom's id and name once she has said yes.
        PacketBuffer joined = kim.await(15035, 0);
        assertEquals(GameActions.player.getCount(), joined.readInt());
        assertEquals("南国", joined.readString());

        PacketBuffer found = new PacketBuffer(15001);
        found.writeString("北国");
        // Lee founds 北国 first, so his kingdom page offers 申请入国.
        assertEquals(0, lee.request(found).readByte());
        PacketBuffer line = new PacketBuffer(13509);
        // Type 5 is a private line to her id, which lights the private sign 942.
        line.writeByte((byte) 5);
        line.writeString("来看看");
        line.writeInt(GameActions.getPlayerId());
        lee.send(line);
        GameDriver.waitFor("the private sign", 10000, () -> GameDriver.hud().getChildById(942).isVisible());
        GameDriver.tap(GameDriver.hud(), 942);
        GameDriver.tap(GameDriver.screen(64).getListChild(1).getChild(0));
        GameDriver.choose(TextTable.getText(187));
        ScreenBuilder brief = GameDriver.screen(74);
        assertEquals("申请入国", ((ScrollingTextWidget) brief.getChildById(7431)).getText());
        GameDriver.tap(brief, 7431);
        assertEquals("你已经有国家了", GameDriver.notice());
        // Two 15011: Kim's and hers, which the server refused.
        assertEquals(2, GameDriver.server.received(15011).size());
        TeamTest.closeAll();
        KingdomTest.kingdomMenu(0x2bca);
        GameDriver.fill("西国");
        // Founding a second kingdom gets the same refusal.
        assertEquals("你已经有国家了", GameDriver.notice());
        kim.close();
        lee.close();
    }
}
