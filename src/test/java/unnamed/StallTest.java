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
     * Another role's stall (12007) is seen by a role that enters the scene after it: a unit of category 1 with the
     * stall's name. Among the players around (社交 > 周围) its row reads 摆摊 and its menu offers 查看摆摊, which opens the stall (12010,
     * layout 42 in mode 1); a row's button asks how many: more than the stall holds is refused (12011), two are
     * bought into the bag and the seller hears of it (12013); when it closes its stall (12008) the others see it
     * leave. Then on the bag's 摆摊 page the pills are put on the stall at 8 copper each (the price form), 开始摆摊
     * names it and opens it (12007): the role's state (10503) puts it at its stall (the bag's button reads 结束摆摊, the
     * HUD shows 摆摊 and 收摊); the other role views it (12010) and buys two (12011); the seller hears of it (12013):
     * two pills fewer, 16 copper more; 结束摆摊 closes it (12008) and shows who bought what.
     */
    @Test
    public void opensAStallAndAnotherRoleBuysFromIt() throws Exception {
        GameDriver.start(true);
        Bot buyer = new Bot("buyer", "Buyer");
        // This is the same layout the test later reads from the role's own stall: name, one entry,
        // item 2001, three of it, slot 33, a zero int, and price 8.
        PacketBuffer stallOpen = new PacketBuffer(12007);
        stallOpen.writeString("老店");
        stallOpen.writeByte((byte) 1);
        stallOpen.writeInt(2001);
        stallOpen.writeByte((byte) 3);
        stallOpen.writeInt(33);
        stallOpen.writeInt(0);
        stallOpen.writeInt(8);
        // Reply byte 0 means the stall is open.
        assertEquals(0, buyer.request(stallOpen).readByte());

        // The stall opens before the seller enters, so the seller sees it as part of the scene.
        ScreenBuilder hud = GameDriver.enterWorld("seller", "Seller");
        Hero hero = GameActions.player;
        Unit2 other = GameActions.findUnit(buyer.roleId);
        assertTrue(other.isCategoryOne());
        assertEquals("老店", other.detail);
        Menus.open("社交", "周围");
        LayoutGroup seen = (LayoutGroup) Menus.top(73).getListChild(7302).getChild(0);
        assertEquals("摆摊", ((ScrollingTextWidget) seen.findChildByTag(7305)).getText());
        GameDriver.tap(seen);
        // Text 137 is the menu line that opens the stall.
        Menus.choose(TextTable.getText(137));
        ScreenBuilder shop = GameDriver.screen(42);
        assertEquals(buyer.roleId, GameDriver.server.received(12010).get(0).readInt());
        assertEquals(1, shop.getKind());
        ScrollList rows = shop.getListChild(4212);
        assertEquals("小还丹", ((GameItem) rows.getChild(0).getTag()).itemName);
        GameDriver.tap(rows.getChild(0));
        GameDriver.tap(shop, 4211);
        // Five is more than the three the stall holds.
        GameDriver.fill("5");
        assertEquals("摊位上没有这么多物品", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(shop, 4211);
        GameDriver.fill("2");
        // The five pills plus two bought make 7. At 8 each: 1000 - 16 = 984.
        GameDriver.waitFor("the pills bought", 10000, () -> hero.board.getItemAt(33).category == 7);
        assertEquals(984, hero.getAttribute(13));
        PacketBuffer sold = buyer.await(12013, 0);
        // The 12013 body is slot 33, item 2001, count 2, a zero int, and then 16 copper in all.
        assertEquals(33, sold.readShort());
        assertEquals(2001, sold.readInt());
        assertEquals(2, sold.readByte());
        assertEquals(0, sold.readInt());
        assertEquals(16, sold.readInt());
        Menus.closeAll();
        assertEquals(0, buyer.request(new PacketBuffer(12008)).readByte());
        // The closed stall turns the unit back from category one.
        GameDriver.waitFor("the other's stall closed", 15000, () -> !other.isCategoryOne());

        GameDriver.tap(hud, 11208);
        ScreenBuilder bag = GameDriver.screen(2);
        // Tab 1 of the bag's list 240 is the 摆摊 page.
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
        // Index 1 is the role's own 12007. Index 0 is the buyer's.
        PacketBuffer open = GameDriver.server.received(12007).get(1);
        assertEquals("好货摊", open.readString());
        assertEquals(1, open.readByte());
        assertEquals(2001, open.readInt());
        assertEquals(3, open.readByte());
        assertEquals(33, open.readInt());
        assertEquals(0, open.readInt());
        assertEquals(8, open.readInt());
        // The HUD shows 摆摊 (11224) and 收摊 (11235) while the stall is open.
        assertTrue(PathFinder.game.getChildById(11224).isVisible());
        assertTrue(PathFinder.game.getChildById(11235).isVisible());
        assertEquals("结束摆摊", ((ScrollingTextWidget) bag.getChildById(43)).getText());
        // the bag opened again while the stall is open: its 摆摊 page shows the one offer, and only that
        Menus.closeAll();
        GameDriver.tap(hud, 11208);
        bag = GameDriver.screen(2);
        GameDriver.tap(bag.getListChild(240).getChild(1));
        assertEquals(hero.board.getItemAt(33).itemName, ((GameItem) bag.getListChild(41).getChild(0).getTag()).itemName);
        // The second row of the page is empty, so only the one offer is listed.
        assertEquals(null, bag.getListChild(41).getChild(1).getTag());

        PacketBuffer view = new PacketBuffer(12010);
        view.writeInt(hero.id);
        assertEquals("好货摊", buyer.request(view).readString());
        PacketBuffer buy = new PacketBuffer(12011);
        buy.writeInt(hero.id);
        buy.writeInt(33);
        buy.writeByte((byte) 2);
        buy.writeInt(2001);
        assertEquals(0, buyer.request(buy).readByte());
        // Two pills sold leave 7 - 2 = 5 and pay 984 + 16 = 1000 copper.
        GameDriver.waitFor("the sale heard", 10000, () -> hero.board.getItemAt(33).category == 5);
        assertEquals(1000, hero.getAttribute(13));

        GameDriver.tap(bag, 43);
        assertTrue(GameDriver.notice().contains("Buyer"));
        // There are two 12008 requests: the buyer's close and this one.
        assertEquals(2, GameDriver.server.received(12008).size());
        assertEquals(0, GameDriver.server.received(11523).size());
        assertTrue(!PathFinder.game.getChildById(11235).isVisible());
        assertEquals("开始摆摊", ((ScrollingTextWidget) bag.getChildById(43)).getText());
        // The bot's connection is closed before the test ends.
        buyer.close();
    }
}
