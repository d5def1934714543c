package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import gameserver.Roles;
import org.junit.After;
import org.junit.Test;

public class BagTest {

    @After
    public void stop() {
        // Runs after every test, passed or failed, so the driver a test started is always stopped
        // before the next test starts one.
        GameDriver.stop();
    }

    /** The slot of the bag's page (34) that shows that bag slot. */
    static StackSlot bagSlot(ScreenBuilder bag, int slot) {
        // Bag slots count from 30 while the page's list counts from 0, so bag slot 30 is child 0
        // and slot 33 is child 3.
        return (StackSlot) bag.getListChild(34).getChild(slot - 30);
    }

    /** Chooses the line of the item menu (15) with that text. */
    static void choose(String line) throws Exception {
        ScrollList lines = GameDriver.screen(15).getListChild(2);
        // Only the first line with exactly that text is tapped. When none matches, the
        // AssertionError fails the test instead of tapping nothing.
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
     * says so without asking; the pills are dropped (12001 with their id) and leave the bag; 整理 closes the bag up
     * (12017). With the sword worn out the HUD shows 物品 (937): with nothing usable in the world the code says so,
     * and a pet exp pill used from its list (35) feeds the pet (12001, action 3).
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
        // The slot still holds pills after one is used (they are dropped from it later), so the
        // wait is on its category reaching 4 and not on the slot emptying.
        GameDriver.waitFor("a pill used", 10000, () -> board.getItemAt(33).category == 4);

        GameDriver.tap(bagSlot(bag, 30));
        choose("装备");
        GameDriver.waitFor("the sword worn", 10000, () -> board.getItemAt(8) == sword);
        assertNull(board.getItemAt(30));
        assertSame(sword, bag.getChildById(8).getTag());
        // The pill's use was the first 12001 (index 0), so the equip request is index 1. Its bytes
        // are read in order: 0, action 1, from slot 30, to slot 8.
        PacketBuffer equip = GameDriver.server.received(12001).get(1);
        assertEquals(0, equip.readByte());
        assertEquals(1, equip.readByte());
        assertEquals(30, equip.readByte());
        assertEquals(8, equip.readByte());

        GameDriver.tap(bagSlot(bag, 31));
        choose("装备");
        // The sword needs level 10 and the new role is level 1, so 10 - 1 = 9 levels are missing.
        assertEquals("等级不够:还差9级", GameDriver.notice().trim());
        // Still 2: the level check refuses without sending a request.
        assertEquals(2, GameDriver.server.received(12001).size());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameItem pills = board.getItemAt(33);
        assertEquals("小还丹", pills.itemName);
        GameDriver.tap(bagSlot(bag, 33));
        choose("丢弃");
        GameDriver.waitFor("the pills dropped", 10000, () -> board.getItemAt(33) == null);
        assertNull(bagSlot(bag, 33).getTag());
        // The third 12001 (index 2). After the skipped byte come action 4, slot 33 and then the
        // item's id as an int.
        PacketBuffer drop = GameDriver.server.received(12001).get(2);
        drop.readByte();
        assertEquals(4, drop.readByte());
        assertEquals(33, drop.readByte());
        assertEquals(pills.itemId, drop.readInt());
        assertEquals(3, GameDriver.server.received(12001).size());

        // 整理 (38 on 装备) has the server order the bag (12017), which it sends again (12027): the iron sword, the
        // clothes and the stones close up where the sword worn and the pills dropped left slots 30 and 33 empty
        assertEquals("整理", ((ScrollingTextWidget) bag.getChildById(38)).getText());
        GameDriver.tap(bag, 38);
        // Ordering moves every item down, so slot 34 empties only once the server's new layout has
        // arrived. The iron sword moves from 31 to 30.
        GameDriver.waitFor("the bag ordered", 10000, () -> board.getItemAt(34) == null);
        assertEquals("铁剑", board.getItemAt(30).itemName);
        assertEquals(3001, board.getItemAt(32).itemId);
        assertSame(board.getItemAt(30), bagSlot(bag, 30).getTag());
        assertEquals(1, GameDriver.server.received(12017).size());

        // the worn sword worn out, the HUD shows 物品 (937): nothing in the bag is usable in the world, then a pet
        // exp pill is, and using it (12001, action 3) feeds the pet
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertFalse(hud.getChildById(937).isVisible());
        Roles.wear(GameDriver.server, "Bagger", 5);
        GameDriver.waitFor("物品 shown", 10000, () -> hud.getChildById(937).isVisible());
        GameDriver.tap(hud, 937);
        assertEquals("背包中没有可在世界中使用的道具！", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        Roles.give(GameDriver.server, "Bagger", 2002);
        // The HUD is tapped only after the given pill counts as usable. Otherwise the notice would
        // show again instead of the list.
        GameDriver.waitFor("the pill given", 10000, () -> board.getUsableItems().size() == 1);
        GameDriver.tap(hud, 937);
        ScreenBuilder picker = GameDriver.screen(35);
        ScrollList usable = picker.getListChild(5);
        // The list has a selection only once it has been filled, so its count is read after that.
        GameDriver.waitFor("the list shown", 10000, () -> usable.selected != null);
        assertEquals(1, usable.getChildCount());
        assertTrue(((ScrollingTextWidget) ((LayoutGroup) usable.getChild(0)).findChildByTag(6)).getText()
                .startsWith("宠物经验丹"));
        GameItem pill = (GameItem) usable.getChild(0).getTag();
        GameDriver.tap(usable.getChild(0));
        // The pill's kind serves as its bag slot here: that slot empties, and the request carries
        // the same value.
        GameDriver.waitFor("the pill used", 10000, () -> board.getItemAt(pill.kind) == null);
        assertEquals(0, usable.getChildCount());
        // The fourth 12001 (index 3): the skipped byte, action 3, then the slot.
        PacketBuffer use = GameDriver.server.received(12001).get(3);
        use.readByte();
        assertEquals(3, use.readByte());
        assertEquals(pill.kind, use.readByte());
        assertEquals(100, Roles.petExp(GameDriver.server, "Bagger"));
    }
}
