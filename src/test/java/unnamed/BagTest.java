package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

public class BagTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /** The slot of the bag's page (34) that shows that bag slot. */
    static StackSlot bagSlot(ScreenBuilder bag, int slot) {
        return (StackSlot) bag.getListChild(34).getChild(slot - 30);
    }

    /** Chooses the line of the item menu (15) with that text. */
    static void choose(String line) throws Exception {
        ScrollList lines = GameDriver.screen(15).getListChild(2);
        for (int i = 0; i < lines.getChildCount(); i++)
            if (((ScrollingTextWidget) lines.getChild(i)).getText().equals(line)) {
                GameDriver.tap(lines.getChild(i));
                return;
            }
        throw new AssertionError("no line " + line);
    }

    /**
     * 装备 opens the bag with the new role's items; a pill's menu uses one (12001, action 3); the wooden sword's 装备
     * asks the server (12001) and puts it in the weapon hand (slot 8); the iron sword needs level 10 and the code
     * says so without asking; the pills are dropped (12001 with their id) and leave the bag.
     */
    @Test
    public void equipsAnItemAndDropsAnother() throws Exception {
        GameDriver.start(true);
        ScreenBuilder hud = GameDriver.enterWorld("bagger", "Bagger");
        Inventory board = GameActions.player.board;
        GameDriver.tap(hud, 11208);
        ScreenBuilder bag = GameDriver.screen(2);
        GameItem sword = board.getItemAt(30);
        assertEquals("木剑", sword.itemName);
        assertSame(sword, bagSlot(bag, 30).getTag());

        GameDriver.tap(bagSlot(bag, 33));
        choose("使用");
        GameDriver.waitFor("a pill used", 10000, () -> board.getItemAt(33).category == 4);

        GameDriver.tap(bagSlot(bag, 30));
        choose("装备");
        GameDriver.waitFor("the sword worn", 10000, () -> board.getItemAt(8) == sword);
        assertNull(board.getItemAt(30));
        assertSame(sword, bag.getChildById(8).getTag());
        PacketBuffer equip = GameDriver.server.received(12001).get(1);
        assertEquals(0, equip.readByte());
        assertEquals(1, equip.readByte());
        assertEquals(30, equip.readByte());
        assertEquals(8, equip.readByte());

        GameDriver.tap(bagSlot(bag, 31));
        choose("装备");
        assertEquals("等级不够:还差9级", GameDriver.notice().trim());
        assertEquals(2, GameDriver.server.received(12001).size());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameItem pills = board.getItemAt(33);
        assertEquals("小还丹", pills.itemName);
        GameDriver.tap(bagSlot(bag, 33));
        choose("丢弃");
        GameDriver.waitFor("the pills dropped", 10000, () -> board.getItemAt(33) == null);
        assertNull(bagSlot(bag, 33).getTag());
        PacketBuffer drop = GameDriver.server.received(12001).get(2);
        drop.readByte();
        assertEquals(4, drop.readByte());
        assertEquals(33, drop.readByte());
        assertEquals(pills.itemId, drop.readInt());
        assertEquals(3, GameDriver.server.received(12001).size());
    }
}
