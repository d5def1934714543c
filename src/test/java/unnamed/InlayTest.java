package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gameserver.Roles;
import org.junit.After;
import org.junit.Test;

public class InlayTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * A strength gem comes into the bag (as the shop sells it); the clothes' 宝石镶嵌 lists the bag's gems (showInlayDialog); the strength gem chosen is inlaid (12001, action 6
     * with the gem's slot): the server sends the gear again with the gem in the clothes and one gem fewer, and the
     * dialog shows the clothes with their gem.
     */
    @Test
    public void inlaysAGemInTheClothes() throws Exception {
        GameDriver.start(true);
        ScreenBuilder hud = GameDriver.enterWorld("inlayer", "Inlayer");
        Inventory board = GameActions.player.board;
        Roles.give(GameDriver.server, "Inlayer", 3101);
        // The given gem arrives in its own packet, so slot 35 is polled before the bag is opened;
        // the later asserts read slot 35 as the gem's slot.
        GameDriver.waitFor("the gem in the bag", 10000, () -> board.getItemAt(35) != null);
        GameDriver.tap(hud, 11208);
        ScreenBuilder bag = GameDriver.screen(2);
        GameDriver.tap(BagTest.bagSlot(bag, 32));
        GameDriver.choose("宝石镶嵌");
        GameDriver.choose("/c4bf842力量宝石/p");
        GameDriver.waitFor("the gem inlaid", 10000, () -> board.getItemAt(32).gemCount == 1);
        // Inlaying uses up the gem, so its bag slot is empty.
        assertNull(board.getItemAt(35));
        // The 12001 fields in order: a leading 0 byte, action 6, the clothes' slot 32, then the
        // gem's slot 35 as a short.
        PacketBuffer inlay = GameDriver.server.received(12001).get(0);
        assertEquals(0, inlay.readByte());
        assertEquals(6, inlay.readByte());
        assertEquals(32, inlay.readByte());
        assertEquals(35, inlay.readShort());
        GameDriver.waitFor("the dialog again", 10000, () -> Menus.panelText(GameDriver.screen(15), 1).contains("力量+3"));
    }
}
