package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class MarketTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /** The bot lists the item of that bag slot on the market (13518) for that many copper. */
    static void list(Bot bot, int slot, int item, int copper) throws Exception {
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
     * two pills of the bag are listed (11092's form, 13518) for 30 copper and leave the bag.
     */
    @Test
    public void buysOnTheMarketAndListsThere() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("trader", "Trader");
        Hero hero = GameActions.player;
        Bot seller = new Bot("merchant", "Merchant");
        list(seller, 31, 1002, 5000);
        list(seller, 32, 1101, 50);
        ShopTest.talkTo(16, 11);
        ScreenBuilder market = GameDriver.screen(207);
        ScrollList rows = market.getListChild(20704);
        GameDriver.waitFor("the listings found", 10000, () -> rows.getChild(1).getTag() != null);
        assertEquals("铁剑", ((GameItem) rows.getChild(0).getTag()).itemName);
        assertEquals("5000", ((ScrollingTextWidget) ((LayoutGroup) rows.getChild(0)).findChildByTag(4226)).getText());

        GameDriver.tap(rows.getChild(0));
        GameDriver.tap(market, 4211);
        assertTrue(GameDriver.notice().startsWith("铜币不够"));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(rows.getChild(1));
        GameDriver.tap(market, 4211);
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the clothes bought", 10000, () -> hero.board.getItemAt(35) != null);
        assertEquals("布衣", hero.board.getItemAt(35).itemName);
        GameDriver.waitFor("their price paid", 10000, () -> hero.getAttribute(13) == 950);
        assertEquals(1, GameDriver.server.received(13523).size());
        PacketBuffer paid = seller.await(10516, 0);
        assertEquals(2, paid.readByte());
        paid.readShort();
        paid.readInt();
        assertEquals(13, paid.readShort());
        assertEquals(50, paid.readInt());

        assertEquals("交易所物品购买成功!", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(market.getListChild(240).getChild(1));
        GameDriver.tap(BagTest.bagSlot(market, 33));
        GameDriver.tap(market, 38);
        GameDriver.fill("0", "30", "2");
        GameDriver.waitFor("the pills listed", 10000, () -> hero.board.getItemAt(33).category == 3);
        PacketBuffer listed = GameDriver.server.received(13518).get(2);
        assertEquals(33, listed.readInt());
        assertEquals(2, listed.readByte());
        assertEquals(2001, listed.readInt());
        assertEquals(0, listed.readInt());
        assertEquals(30, listed.readInt());
        seller.close();
    }
}
