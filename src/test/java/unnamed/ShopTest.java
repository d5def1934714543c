package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ShopTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /** Taps the NPC on that cell (the hero walks there) and chooses the one function its dialogue (46) offers. */
    static void talkTo(int col, int row) throws Exception {
        GameDriver.tapCell(col, row);
        // Child 0 of list 6 is the single function the NPC's dialogue offers.
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(0));
    }

    /**
     * The shopkeeper's shop (its function 20001) lists what it sells (12004); 买99个 stones costs more copper than the role
     * has and the code says so without asking; 买1个 buys one (12005) onto the role's stack of stones and takes its
     * copper; 买30个 pills puts them on its stack of pills at once; on 出售 the shop first offers to take the bag's
     * materials at once (12036: the three stones, 150 copper, 166), then the bag's pills are listed and 卖1个 sells one
     * (12006) for copper; the sixth item sold, 宠物经验丹, is bought from the list's second page (下页), and is usable in
     * the world (its copy does not end at once).
     */
    @Test
    public void buysFromTheShopAndSellsBack() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("shopper", "Shopper");
        Hero hero = GameActions.player;
        ShopTest.talkTo(10, 11);
        ScreenBuilder shop = GameDriver.screen(42);
        ScrollList rows = shop.getListChild(4212);
        // Row 1 sells 炼制石 and row 0 the pills.
        assertEquals("炼制石", ((GameItem) rows.getChild(1).getTag()).itemName);

        GameDriver.tap(rows.getChild(1));
        assertEquals("买99个", ((ScrollingTextWidget) shop.getChildById(4208)).getText());
        // 4208 is 买99个. The refusal is the client's own, so no 12005 request is sent.
        GameDriver.tap(shop, 4208);
        String notice = GameDriver.notice();
        assertTrue(notice, notice.startsWith("铜币不够"));
        assertEquals(0, GameDriver.server.received(12005).size());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameDriver.tap(shop, 4211);
        // category reads here as the stack's count: the two stones in slot 34, plus one, make 3.
        GameDriver.waitFor("the stone bought", 10000, () -> hero.board.getItemAt(34).category == 3);
        // The role starts with 1000 copper and one stone costs 50: 1000 - 50 = 950.
        assertEquals(950, hero.getAttribute(13));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // Widget 909 shows the role's copper.
        assertEquals("950", ((ScrollingTextWidget) shop.getChildById(909)).getText());
        // 买30个 pills: one stack of them onto the five the role has, in the bag at once
        GameDriver.tap(rows.getChild(0));
        GameDriver.tap(shop, 4210);
        // The five pills in slot 33 plus 30 make 35, at 10 copper each: 950 - 300 = 650.
        GameDriver.waitFor("the pills bought", 10000, () -> hero.board.getItemAt(33).category == 35);
        assertEquals(650, hero.getAttribute(13));
        GameDriver.key(GameDriver.RIGHT_SOFT);

        // Tab 1 of list 240 is 出售. Opening it brings up screen 166 with the 12036 offer first.
        GameDriver.tap(shop.getListChild(240).getChild(1));
        ScreenBuilder all = Menus.top(166);
        assertEquals(1, GameDriver.server.received(12036).size());
        assertEquals("总价：150铜币", Menus.text(all, 16605));
        ScrollList taken = all.getListChild(16601);
        assertEquals(1, taken.getChildCount());
        // The offered row's tag is the bag's own stone stack object, not a copy.
        assertSame(hero.board.getItemAt(34), taken.getChild(0).getTag());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        Menus.top(42);
        GameDriver.tap(rows.getChild(3));
        assertEquals("小还丹", ((GameItem) rows.getChild(3).getTag()).itemName);
        GameDriver.tap(shop, 4211);
        // Selling one pill leaves 34 and pays 10 copper: 650 + 10 = 660.
        GameDriver.waitFor("a pill sold", 10000, () -> hero.board.getItemAt(33).category == 34);
        assertEquals(660, hero.getAttribute(13));
        PacketBuffer sell = GameDriver.server.received(12006).get(0);
        // The 12006 body is the shop function 20001, the item 2001, its slot 33, and the count 1.
        assertEquals(20001, sell.readShort());
        assertEquals(2001, sell.readInt());
        assertEquals(33, sell.readShort());
        assertEquals(1, sell.readByte());

        // the sixth item sold is on the list's second page (下页, 903), past which the game says there is none
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(shop.getListChild(240).getChild(0));
        GameDriver.tap(shop, 903);
        assertEquals("2/2", Menus.text(shop, 904));
        assertEquals("宠物经验丹", ((GameItem) rows.getChild(0).getTag()).itemName);
        GameDriver.tap(shop, 903);
        assertEquals("已到尾页！", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(rows.getChild(0));
        GameDriver.tap(shop, 4211);
        // The pet pill costs 20: 660 - 20 = 640.
        GameDriver.waitFor("the pet pill bought", 10000, () -> hero.getAttribute(13) == 640);
        // Index 2 is the third 12005, after the stone's and the pills'.
        PacketBuffer buy = GameDriver.server.received(12005).get(2);
        assertEquals(20001, buy.readShort());
        assertEquals(2002, buy.readInt());
        assertEquals("宠物经验丹", ((GameItem) hero.board.getUsableItems().elementAt(0)).itemName);
    }
}
