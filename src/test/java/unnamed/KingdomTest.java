package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class KingdomTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /** The game's menu, then 城邦 (5) and one of its entries. */
    static void kingdomMenu(int code) throws Exception {
        // The left soft key opens the game menu; entry 5 is 城邦.
        GameDriver.key(GameDriver.LEFT_SOFT);
        TeamTest.menu(5);
        TeamTest.menu(code);
    }

    /** 国家's officers' tab, once the members are asked the n-th time (15016): Kim's online state, the first row. */
    static String kimsState(int asked) throws Exception {
        kingdomMenu(0x2bcb);
        ScreenBuilder kingdom = GameDriver.screen(136);
        GameDriver.tap(kingdom, 13624);
        // asked is the number of 15016 requests so far, this one counted, so a list left over from
        // an earlier ask is never read. The second row's tag shows the rows are filled.
        GameDriver.waitFor("the members", 10000, () -> GameDriver.server.received(15016).size() == asked
                && kingdom.getListChild(13801).getChild(1).getTag() != null);
        // Tag 30034 is the online state cell of the first row, Kim's.
        return ((ScrollingTextWidget) ((LayoutGroup) kingdom.getListChild(13801).getChild(0)).findChildByTag(30034))
                .getText();
    }

    /**
     * Ann, in no kingdom, opens 国家 and reads the server's answer. Kim founds a kingdom and invites her; she says
     * yes in the request box, and 国家 (136) then shows the kingdom, of the level 查看国家 (74) shows; 城市 (141)
     * asks for its power and, on a tab, for the wars it declared; the world map
     * leads into the kingdom's war (130), where her army, once placed, fights
     * the army of the facing stronghold; the next turn brings the round's news (15043).
     */
    @Test
    public void aKingdomScreenShowsTheServersAnswer() throws Exception {
        GameDriver.start(true);
        Bot kim = new Bot("kim", "Kim");
        GameDriver.enterWorld("ann", "Ann");

        kingdomMenu(0x2bcb);
        assertEquals("你还没有加入国家", GameDriver.notice());
        TeamTest.closeAll();

        PacketBuffer found = new PacketBuffer(15001);
        found.writeString("北国");
        assertEquals(0, kim.request(found).readByte());
        PacketBuffer invite = new PacketBuffer(13501);
        invite.writeInt(GameActions.getPlayerId());
        // Invite type 4 is the kingdom invitation that yes() answers.
        invite.writeByte((byte) 4);
        kim.send(invite);
        TeamTest.yes();
        // getCount turns positive once she is in the kingdom.
        GameDriver.waitFor("Ann in the kingdom", 10000, () -> GameActions.player.getCount() > 0);

        kingdomMenu(0x2bcb);
        ScreenBuilder kingdom = GameDriver.screen(136);
        assertEquals("北国", ((ScrollingTextWidget) kingdom.getChildById(13601)).getText());
        assertEquals("Kim", ((ScrollingTextWidget) kingdom.getChildById(13602)).getText());
        assertEquals("1级", ((ScrollingTextWidget) kingdom.getChildById(13603)).getText());
        // its tabs: the officers (138) list its members (15016) with their level and whether they are online, the
        // troops show their page (139)
        GameDriver.tap(kingdom, 13624);
        GameDriver.waitFor("the members", 10000, () -> kingdom.getChildById(13809) != null
                && kingdom.getListChild(13801).getChild(1).getTag() != null);
        assertEquals(1, GameDriver.server.received(15016).size());
        LayoutGroup member = (LayoutGroup) kingdom.getListChild(13801).getChild(0);
        assertEquals("Kim", ((ScrollingTextWidget) member.findChildByTag(30001)).getText());
        assertTrue(((ScrollingTextWidget) member.findChildByTag(30004)).getText().startsWith("1级"));
        assertEquals("在线", ((ScrollingTextWidget) member.findChildByTag(30034)).getText());
        GameDriver.tap(kingdom, 13625);
        GameDriver.waitFor("the troops' page", 10000, () -> kingdom.getChildById(13906) != null
                && kingdom.getListChild(13630).selected.getExtraValue() == 13625);
        TeamTest.closeAll();

        // Kim's line names his kingdom (flag 128): 查看国家 of his menu shows it (15002, screen 74); on her own
        // kingdom 捐赠物资 gives copper to its stores (15023), not more than she holds
        PacketBuffer line = new PacketBuffer(13509);
        line.writeByte((byte) 5);
        line.writeString("来看看");
        line.writeInt(GameActions.getPlayerId());
        kim.send(line);
        GameDriver.waitFor("the private sign", 10000, () -> GameDriver.hud().getChildById(942).isVisible());
        GameDriver.tap(GameDriver.hud(), 942);
        GameDriver.tap(GameDriver.screen(64).getListChild(1).getChild(0));
        GameDriver.choose(TextTable.getText(187));
        ScreenBuilder brief = GameDriver.screen(74);
        assertEquals("北国", ((ScrollingTextWidget) brief.getChildById(7408)).getText());
        assertEquals("1级", ((ScrollingTextWidget) brief.getChildById(7409)).getText());
        // The kingdom's stores hold 10000 copper before her donation.
        assertEquals(10000, brief.getRenderer().getKingdomHandler().copper);
        GameDriver.tap(brief, 7431);
        GameDriver.choose("铜币");
        GameDriver.fill("5000");
        // 5000 is more than her 1000, so the game refuses it and no 15023 is sent.
        assertTrue(GameDriver.notice().startsWith("捐赠的数量不够"));
        assertEquals(0, GameDriver.server.received(15023).size());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(brief, 7431);
        GameDriver.choose("铜币");
        GameDriver.fill("300");
        // 300 copper gives 3 points, one for each 100.
        assertEquals("恭喜您捐献成功!当前贡献度为3", GameDriver.notice());
        // 10000 + 300 = 10300 in the stores.
        assertEquals(10300, brief.getRenderer().getKingdomHandler().copper);
        // 1000 - 300 = 700 left to her.
        assertEquals(700, GameActions.player.getAttribute(13));
        TeamTest.closeAll();

        kingdomMenu(0x2bcc);
        ScreenBuilder city = GameDriver.screen(141);
        // Opening 城市 asks for the power once (15038).
        assertEquals(1, GameDriver.server.received(15038).size());
        GameDriver.tap(city, 14103);
        GameDriver.waitFor("the wars asked", 10000, () -> GameDriver.server.received(15041).size() == 1);
        // The wars tab's widget is attached once the wars are asked.
        assertTrue(city.getChildById(14205).getParent() != null);
        TeamTest.closeAll();

        // 城市 without a power: 创建势力 is the kings' (15062). Kim founds one: its row (14202) opens 北国's menu,
        // whose name leads to 查看国家 (15002, screen 74); the powers tab (14105) lists it, and a kingdom of it chosen
        // leads there too
        kingdomMenu(0x2bcc);
        city = GameDriver.screen(141);
        GameDriver.tap(city, 14209);
        GameDriver.fill("南盟");
        // Only kings handle powers, so her 创建势力 is refused.
        assertEquals("只有国王才能处理势力事务", GameDriver.notice());
        TeamTest.closeAll();
        PacketBuffer power = new PacketBuffer(15062);
        power.writeString("北盟");
        assertEquals(0, kim.request(power).readByte());
        kingdomMenu(0x2bcc);
        ScreenBuilder powerView = GameDriver.screen(141);
        GameDriver.waitFor("the power's kingdoms", 10000, () -> powerView.getListChild(14202).getChildCount() == 1);
        GameDriver.tap(powerView.getListChild(14202).getChild(0));
        GameDriver.choose("北国", "查看国家");
        // Two 15002: this one and the earlier 查看国家 from Kim's line.
        assertEquals(2, GameDriver.server.received(15002).size());
        GameDriver.screen(74);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // Closing screen 74 must leave the city view on top before its tab is tapped.
        GameDriver.waitFor("the city view", 10000, () -> ScreenBuilder.peek() == powerView);
        GameDriver.tap(powerView, 14105);
        GameDriver.waitFor("the powers", 10000, () -> powerView.getListChild(14206).getChild(0).getTag() != null);
        // The power's row reads its rank in brackets, then its name.
        assertEquals("【1】北盟", ((ScrollingTextWidget) ((LayoutGroup) powerView.getListChild(14206).getChild(0))
                .findChildByTag(14222)).getText());
        GameDriver.tap(powerView.getListChild(14206).getChild(0));
        // Kind 31 is the list of the power's kingdoms.
        GameDriver.waitFor("the power's kingdoms", 10000, () -> ScreenBuilder.peek().getKind() == 31);
        GameDriver.tap(ScreenBuilder.peek().getListChild(2).getChild(0));
        GameDriver.choose("查看国家");
        assertEquals("北国", ((ScrollingTextWidget) GameDriver.screen(74).getChildById(7408)).getText());
        TeamTest.closeAll();

        // the world map's 国战 opens the war of her kingdom (15039): she joins the army of a stronghold (15042), the
        // battle begins and her army beats the enemy's facing one, whose stronghold loses a mark; she leaves the war
        InstancesTest.enterPlace(GameDriver.UP);
        GameDriver.waitState(51, 10000);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(MainCanvas.warBattle.view, 2);
        GameDriver.waitFor("the army joined", 10000, () -> GameDriver.server.received(15042).size() == 1);
        assertTrue(GameDriver.notice().startsWith("你已成功加入"));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        InstancesTest.fightThrough();
        // Outcome 2 is a won fight.
        assertEquals(2, MainCanvas.battleController.outcome);
        GameDriver.waitState(51, 15000);
        GameDriver.waitFor("the round's news", 15000, () -> GameDriver.top(7) != null
                && Menus.panelText(GameDriver.top(7), 3).indexOf("上城墙   3   :   2") > 0);
        // the enemy's strength: the marks of HP its strongholds have left, 100 each
        assertTrue(Menus.panelText(GameDriver.top(7), 3).indexOf("   :   1700\n皇宫") > 0);
        TeamTest.closeAll();
        GameDriver.key(GameDriver.RIGHT_SOFT);
        TeamTest.yes();
        GameDriver.waitState(20, 20000);
        // The second 15042, leaving the war, answers -2.
        assertEquals(-2, GameDriver.server.received(15042).get(1).readByte());

        // Kim goes back to the role list (10001): his row reads that he is away; his game ended three minutes ago:
        // it reads how long
        kim.request(new PacketBuffer(10001));
        assertEquals("--", kimsState(2));
        TeamTest.closeAll();
        kim.close();
        // Once he is gone, the server dates his last game three minutes back, and the row reads
        // that.
        gameserver.Roles.away(GameDriver.server, "Kim", 3);
        assertEquals("3分钟前", kimsState(3));
    }
}
