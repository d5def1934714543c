package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class MarketTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /** The bot lists the item of that bag slot on the market (13518) for that many copper. */
    static void list(Bot bot, int slot, int item, int copper) throws Exception {
        // The byte after the slot is the count: 1 here, and 2 for the two pills listed later
        // (listed.readByte()). The int after the item is 0 in both.
        PacketBuffer p = new PacketBuffer(13518);
        p.writeInt(slot);
        p.writeByte((byte) 1);
        p.writeInt(item);
        p.writeInt(0);
        p.writeInt(copper);
        assertEquals(0, bot.request(p).readByte());
    }

    /**
     * Another role lists its iron sword and its clothes; the market NPC's 交易所 opens the market (207) on 购买, which
     * finds both (13516); the sword costs more copper than the role has and the code says so without asking; the
     * clothes are bought (13523) into the bag, their price leaves the buyer and reaches the seller (10516). On 挂售
     * (the bag and its 挂售, none of 购买's search, listings or buttons) two pills of the bag are listed (11092's form,
     * 13518) for 30 copper and leave the bag; 购买 shows its own parts again, without 挂售. The market of old
     * (交易所(旧版), 68) searches a category (剑: the sword, too dear). The system menu's 交易平台 (204) has no role
     * on sale until the seller puts its role there (11040); its row (11042) opens the role's menu, whose 查看背包 and
     * 查看仓库 show that role's bag and warehouse (11049). The system menu's 出售角色 (11039) puts the player's own role
     * on sale (11040), after a price under the lowest is refused, and takes it down (11041).
     */
    @Test
    public void buysOnTheMarketAndListsThere() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("trader", "Trader");
        Hero hero = GameActions.player;
        Bot seller = new Bot("merchant", "Merchant");
        // The sword costs 5000 and the clothes 50. The buyer ends with 950 copper, so it started
        // with 1000: too little for the sword, enough for the clothes.
        list(seller, 31, 1002, 5000);
        list(seller, 32, 1101, 50);
        ShopTest.talkTo(16, 11);
        ScreenBuilder market = GameDriver.screen(207);
        ScrollList rows = market.getListChild(20704);
        // Row 1's tag is awaited so both listings have arrived, not just the first.
        GameDriver.waitFor("the listings found", 10000, () -> rows.getChild(1).getTag() != null);
        assertEquals("铁剑", ((GameItem) rows.getChild(0).getTag()).itemName);
        assertEquals("5000", ((ScrollingTextWidget) ((LayoutGroup) rows.getChild(0)).findChildByTag(4226)).getText());

        GameDriver.tap(rows.getChild(0));
        GameDriver.tap(market, 4211);
        // Refused on the client with no confirm box. The right soft key below dismisses the
        // notice.
        assertTrue(GameDriver.notice().startsWith("铜币不够"));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(rows.getChild(1));
        GameDriver.tap(market, 4211);
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the clothes bought", 10000, () -> hero.board.getItemAt(35) != null);
        assertEquals("布衣", hero.board.getItemAt(35).itemName);
        // 1000 - 50 = 950 copper.
        GameDriver.waitFor("their price paid", 10000, () -> hero.getAttribute(13) == 950);
        assertEquals(1, GameDriver.server.received(13523).size());
        // The first byte and its two following fields are skipped. Then come attribute 13, the one
        // the buyer's copper is read from, and 50, the price.
        PacketBuffer paid = seller.await(10516, 0);
        assertEquals(2, paid.readByte());
        paid.readShort();
        paid.readInt();
        assertEquals(13, paid.readShort());
        assertEquals(50, paid.readInt());

        assertEquals("交易所物品购买成功!", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(rows.getChild(0));
        assertTrue(shown(market, 4211));
        GameDriver.tap(market.getListChild(240).getChild(1));
        // shown() tests membership of the drawn tree. On 挂售 the market keeps 购买's widgets but
        // detaches them.
        assertTrue(shown(market, 38) && !shown(market, 4211) && !shown(market, 20704));
        GameDriver.tap(BagTest.bagSlot(market, 33));
        GameDriver.tap(market, 38);
        // The form's three fields come back in 13518 as the zero int (0), the price (30) and the
        // count (2).
        GameDriver.fill("0", "30", "2");
        // Category 3 in slot 33 marks the pills as listed.
        GameDriver.waitFor("the pills listed", 10000, () -> hero.board.getItemAt(33).category == 3);
        // Index 2: the bot's two listings are the first two 13518s the server received.
        PacketBuffer listed = GameDriver.server.received(13518).get(2);
        assertEquals(33, listed.readInt());
        assertEquals(2, listed.readByte());
        assertEquals(2001, listed.readInt());
        assertEquals(0, listed.readInt());
        assertEquals(30, listed.readInt());
        GameDriver.tap(7, 8);
        GameDriver.tap(market.getListChild(240).getChild(0));
        assertTrue(!shown(market, 38) && shown(market, 20704));

        // the market of old (交易所(旧版), 68): the category 剑 finds the iron sword (13516), which costs too much
        Menus.closeAll();
        GameDriver.tapCell(16, 11);
        // Entry 1 of the NPC's menu (46) is 交易所(旧版).
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(1));
        ScreenBuilder old = GameDriver.screen(68);
        ScrollList found = old.getListChild(4212);
        GameDriver.tap(old.getListChild(6801).getChild(0));
        GameDriver.waitFor("the swords found", 10000, () -> found.getChild(0).getTag() != null);
        assertEquals("铁剑", ((GameItem) found.getChild(0).getTag()).itemName);
        // Only the sword is found. The clothes are gone, bought above.
        assertEquals(null, found.getChild(1).getTag());
        java.util.List<PacketBuffer> searches = GameDriver.server.received(13516);
        // The first byte of the last search sent is 1.
        assertEquals(1, searches.get(searches.size() - 1).readByte());
        GameDriver.tap(found.getChild(0));
        GameDriver.tap(old, 4211);
        assertTrue(GameDriver.notice().startsWith("铜币不够"));

        // the 交易平台 of the system menu (204): no role on sale yet, then the seller's (11040) is listed (11042)
        // and its row opens its menu
        Menus.closeAll();
        openPlatform();
        assertEquals("暂无角色挂售", GameDriver.notice());
        Menus.closeAll();
        PacketBuffer sale = new PacketBuffer(11040);
        sale.writeInt(seller.roleId);
        sale.writeInt(300);
        // The seller lists its own role at 300, so the platform now has a row.
        assertEquals(0, seller.request(sale).readByte());
        openPlatform();
        ScreenBuilder platform = GameDriver.screen(204);
        LayoutGroup first = (LayoutGroup) platform.getListChild(20408).getChild(0);
        assertTrue(((ScrollingTextWidget) first.findChildByTag(20410)).getText().startsWith("Merchant"));
        GameDriver.tap(first);
        // The role's menu is built asynchronously; 查看属性 appearing means it is ready.
        GameDriver.waitFor("the role's menu", 10000, () -> Menus.entry("查看属性") != null);

        // 查看仓库 fetches that role's section (11049, 6: its warehouse, screen 95); 查看背包 then its hero and bag
        // (section 2), which the bag shows and the warehouse too, under it: an item there tells its name and what it
        // is. Both screens paint their background (the root's flag 1) over the platform they stand on
        Menus.choose("查看仓库");
        ScreenBuilder warehouse = Menus.top(95);
        assertEquals("个人仓库", Menus.text(warehouse, 9504));
        assertTrue(warehouse.getView().isSelected());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(first);
        Menus.choose("查看背包");
        ScreenBuilder bag = Menus.top(2);
        assertEquals("Merchant", ((Hero) bag.getView().getTag()).getName());
        assertEquals("木剑", ((GameItem) bag.getListChild(34).getChild(0).getTag()).itemName);
        assertTrue(bag.getView().isSelected());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(first);
        Menus.choose("查看仓库");
        GameDriver.tap(BagTest.bagSlot(Menus.top(95), 30));
        assertEquals("木剑", ((ScrollingTextWidget) GameDriver.screen(7).getChildById(1)).getText());
        // Two 11049s in this order: 查看仓库's first (section 6), then 查看背包's.
        List<PacketBuffer> sections = GameDriver.server.received(11049);
        assertEquals(2, sections.size());
        sections.get(0).readInt();
        assertEquals(6, sections.get(0).readByte());
        // 参观城市 asks to visit the role's city (10510), which the stand-in has none of
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(first);
        Menus.choose("参观城市");
        assertEquals("该玩家没有城市", GameDriver.notice());

        // the system menu's 出售角色 lists the account's roles (11039, screen 203): the role is 未出售; its 挂售角色
        // asks a price between the two the answer gave, and one under them is refused (11040); at 500 the role is
        // 挂售中 for 500 and the other account finds it on the 交易平台 (11042); 角色下架 (11041) takes it down
        Menus.closeAll();
        openSystemEntry(11338);
        ScreenBuilder roles = GameDriver.screen(203);
        LayoutGroup row = (LayoutGroup) roles.getListChild(20301).getChild(0);
        assertEquals("Trader", ((ScrollingTextWidget) row.findChildByTag(30001)).getText());
        assertEquals("未出售", ((ScrollingTextWidget) row.findChildByTag(11192)).getText());
        Widget button = ((LayoutGroup) row.findChildByTag(30008)).getChild(0);
        assertEquals("挂售角色", ((ScrollingTextWidget) button).getText());
        GameDriver.tap(button);
        // fill() returns the text fields it filled. The label states the allowed range 10~100000,
        // which 5 lies under.
        assertTrue(((javax.microedition.lcdui.TextField) GameDriver.fill("5").get(0)).getLabel().contains("10~100000"));
        GameDriver.tap(14, 2);
        assertEquals("出售价格须在10~100000黄金之间", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(button);
        GameDriver.fill("500");
        GameDriver.tap(14, 2);
        // The status row is looked up again on each poll, because it may be replaced when the sale
        // is confirmed.
        GameDriver.waitFor("the role on sale", 10000, () -> "挂售中".equals(((ScrollingTextWidget) ((LayoutGroup) roles
                .getListChild(20301).getChild(0)).findChildByTag(11192)).getText()));
        LayoutGroup onSale = (LayoutGroup) roles.getListChild(20301).getChild(0);
        assertEquals("500", ((ScrollingTextWidget) ((LayoutGroup) onSale.findChildByTag(30015)).findChildByTag(11193))
                .getText());
        // The seller searches the platform for the role by name. The first short of the answer is
        // the number of roles found: 1 now, 0 once the role is taken down.
        PacketBuffer search = new PacketBuffer(11042);
        search.writeByte((byte) 2);
        search.writeString("Trader");
        search.writeByte((byte) 4);
        search.writeShort((short) 1);
        PacketBuffer seen = seller.request(search);
        assertEquals(1, seen.readShort());
        seen.readByte();
        seen.readInt();
        assertEquals("Trader", seen.readString());
        Widget takeDown = ((LayoutGroup) onSale.findChildByTag(30008)).getChild(0);
        assertEquals("角色下架", ((ScrollingTextWidget) takeDown).getText());
        GameDriver.tap(takeDown);
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the role taken down", 10000, () -> "未出售".equals(((ScrollingTextWidget) ((LayoutGroup)
                roles.getListChild(20301).getChild(0)).findChildByTag(11192)).getText()));
        assertEquals(0, seller.request(search).readShort());
        seller.close();
    }

    /** Whether the widget of that id stands in the screen's tree, which is what the screen draws. */
    static boolean shown(ScreenBuilder screen, int id) {
        // Matches by identity. A widget the screen keeps but has detached from its view counts as
        // not shown.
        return holds(screen.getView(), screen.getChildById(id));
    }

    static boolean holds(LayoutGroup group, Widget w) {
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChild(i) == w || group.getChild(i) instanceof LayoutGroup && holds((LayoutGroup) group.getChild(i), w))
                return true;
        return false;
    }

    /** The system menu (the HUD's right soft key) and its 交易平台 (11339). */
    static void openPlatform() throws Exception {
        openSystemEntry(11339);
    }

    /** The system menu (the HUD's right soft key) and its entry of that code. */
    static void openSystemEntry(int code) throws Exception {
        GameDriver.hud();
        GameDriver.key(GameDriver.RIGHT_SOFT);
        ScrollList entries = GameDriver.screen(87).getListChild(8702);
        // The list's tag holds the entries' codes in row order. A code that is not in the menu
        // ends in ArrayIndexOutOfBoundsException.
        int[] codes = (int[]) entries.getTag();
        int entry = 0;
        while (codes[entry] != code)
            entry++;
        // Capped at 20 presses, so a selection that never arrives ends in FIRE on the wrong entry
        // instead of hanging.
        for (int i = 0; i < 20 && entries.selectedIndex != entry; i++)
            GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
    }
}
