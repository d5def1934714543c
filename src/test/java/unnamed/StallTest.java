package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.After;
import org.junit.Test;

public class StallTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * On the bag's 摆摊 page the pills are put on the stall at 8 copper each (the price form), 开始摆摊 names it and
     * opens it (12007); another role views it (12010) and buys two (12011); the seller hears of it (12013): two
     * pills fewer, 16 copper more; 结束摆摊 closes it (12008) and shows who bought what.
     */
    @Test
    public void opensAStallAndAnotherRoleBuysFromIt() throws Exception {
        GameDriver.start(true);
        ScreenBuilder hud = GameDriver.enterWorld("seller", "Seller");
        Hero hero = GameActions.player;
        Bot buyer = new Bot("buyer", "Buyer");
        GameDriver.tap(hud, 11208);
        ScreenBuilder bag = GameDriver.screen(2);
        GameDriver.tap(bag.getListChild(240).getChild(1));
        GameDriver.tap(BagTest.bagSlot(bag, 33));
        GameDriver.waitFor("the price form", 10000, () -> GameDriver.current() instanceof PromptForm);
        ((ChoiceGroup) ((PromptForm) GameDriver.current()).get(1)).setSelectedIndex(1, true);
        GameDriver.fill("8", "3");
        assertEquals(hero.board.getItemAt(33).itemName, ((GameItem) bag.getListChild(41).getChild(0).getTag()).itemName);
        GameDriver.tap(bag, 43);
        GameDriver.fill("好货摊");
        assertEquals("开始摆摊", ((ScrollingTextWidget) GameDriver.screen(7).getChildById(1)).getText());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        PacketBuffer open = GameDriver.server.received(12007).get(0);
        assertEquals("好货摊", open.readString());
        assertEquals(1, open.readByte());
        assertEquals(2001, open.readInt());
        assertEquals(3, open.readByte());
        assertEquals(33, open.readInt());
        assertEquals(0, open.readInt());
        assertEquals(8, open.readInt());

        PacketBuffer view = new PacketBuffer(12010);
        view.writeInt(hero.id);
        assertEquals("好货摊", buyer.request(view).readString());
        PacketBuffer buy = new PacketBuffer(12011);
        buy.writeInt(hero.id);
        buy.writeInt(33);
        buy.writeByte((byte) 2);
        buy.writeInt(2001);
        assertEquals(0, buyer.request(buy).readByte());
        GameDriver.waitFor("the sale heard", 10000, () -> hero.board.getItemAt(33).category == 3);
        assertEquals(1016, hero.getAttribute(13));

        GameDriver.tap(bag, 43);
        assertTrue(GameDriver.notice().contains("Buyer"));
        assertEquals(1, GameDriver.server.received(12008).size());
        assertEquals(0, GameDriver.server.received(11523).size());
        buyer.close();
    }
}
