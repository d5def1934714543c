package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class TalismanTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * A talisman bought at the shop enchants the clothes: its 附魔 asks which gear it can enchant (11521), the
     * clothes chosen on that list (168, drawn whole over the bag) and confirmed are enchanted (11520): the talisman is
     * used up and the clothes have its strength enchantment.
     */
    @Test
    public void enchantsTheClothesWithATalisman() throws Exception {
        GameDriver.start(true);
        ScreenBuilder hud = GameDriver.enterWorld("charmer", "Charmer");
        Inventory board = GameActions.player.board;
        ShopTest.talkTo(10, 11);
        ScreenBuilder shop = GameDriver.screen(42);
        GameDriver.tap(shop.getListChild(4212).getChild(3));
        GameDriver.tap(shop, 4211);
        // The bought talisman must land in bag slot 35, which the later checks read; the purchase
        // only shows after the shop's reply, hence the wait.
        GameDriver.waitFor("the talisman bought", 10000, () -> board.getItemAt(35) != null);
        // Two right soft key presses back out of the shop's screens, so the next tap lands on the
        // HUD.
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameDriver.tap(hud, 11208);
        GameDriver.tap(BagTest.bagSlot(GameDriver.screen(2), 35));
        GameDriver.choose("附魔");
        ScrollList gear = GameDriver.screen(168).getListChild(20102);
        assertEquals("布衣", ((GameItem) gear.getChild(2).getTag()).itemName);
        // The gear list is drawn over the whole bag, not beside it.
        assertTrue(SynthesisTest.paintedOver());
        GameDriver.tap(gear.getChild(2));
        GameDriver.tap(14, 2);
        // The enchantment only shows after the server's reply, so the test polls rather than
        // reading it at once.
        GameDriver.waitFor("the clothes enchanted", 10000, () -> board.getItemAt(32).enchantType1 == 1);
        assertEquals(5, board.getItemAt(32).enchantValue1);
        assertNull(board.getItemAt(35));
        // The request carries the clothes' slot (32), an int and then the talisman's slot (35), in
        // that order; read out of order, the asserts fail.
        PacketBuffer enchant = GameDriver.server.received(11520).get(0);
        assertEquals(32, enchant.readShort());
        assertEquals(1101, enchant.readInt());
        assertEquals(35, enchant.readShort());
    }
}
