package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class PlayerProfileTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * Another player (the Bot) stands in the scene: 社交 > 周围 lists it (73), its row opens its menu (13), whose
     * 查看资料 shows its role (16015, 127) and, on the 属性 tab, its attributes. It made its card (11021), so the scene
     * gives it state 2048: the menu also offers 查看名片, which loads that player (11006) and opens its card (screen 3,
     * tab 34, 11022) with its level and signature. The menu holds more entries than its box: the down key moves the list's view
     * with the chosen entry, so that 屏蔽, below the box, shows and a touch runs it (13530).
     */
    @Test
    public void viewsAnotherPlayer() throws Exception {
        // The bot makes its card before the viewer enters the world, so the viewer's scene already
        // gives it the card state and its menu offers 查看名片.
        GameDriver.start(true);
        Bot bot = new Bot("other", "Other");
        PacketBuffer card = new PacketBuffer(11021);
        card.writeShort((short) 1);
        card.writeByte((byte) 0);
        card.writeByte((byte) 0);
        card.writeString("天天向上");
        bot.request(card);
        GameDriver.enterWorld("viewer", "Viewer");
        Menus.open("社交", "周围");
        ScreenBuilder around = Menus.top(73);
        Widget row = around.getListChild(7302).getChild(0);
        assertEquals("Other", ((Unit2) row.getTag()).getName());
        GameDriver.tap(row);
        Menus.choose("查看资料");
        ScreenBuilder role = Menus.top(127);
        // The leading byte comes before the role id and is skipped.
        PacketBuffer asked = GameDriver.server.received(16015).get(0);
        asked.readByte();
        assertEquals(bot.roleId, asked.readInt());
        assertEquals("Other", Menus.text(role, 12707).substring(0, 5));
        GameDriver.tap(role, 12703);
        GameDriver.waitFor("its attributes", 5000, () -> role.getListChild(35) != null
                && role.getListChild(35).getChildCount() > 0);

        // Backs out of the role screen to the 周围 list, whose first row is the bot again.
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(Menus.top(73).getListChild(7302).getChild(0));
        GameDriver.waitFor("the player's menu", 10000, () -> Menus.entry("查看名片") != null);
        ScrollList entries = ScreenBuilder.peek().getListChild(2);
        // The count bounds the walk, so a missing 查看名片 ends the loop instead of pressing down
        // forever; each press moves the choice one entry.
        for (int i = 0; i < entries.getChildCount() && entries.selected != Menus.entry("查看名片"); i++)
            GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        ScreenBuilder page = Menus.top(3);
        assertEquals(bot.roleId, GameDriver.server.received(11006).get(0).readInt());
        assertEquals(bot.roleId, GameDriver.server.received(11022).get(0).readInt());
        GameDriver.waitFor("its signature", 10000, () -> "天天向上".equals(Menus.panelText(page, 3310)));
        GameDriver.tap(page, 29);
        GameDriver.waitFor("its level", 5000, () -> Menus.text(page, 1).length() > 0);
        assertTrue(Menus.text(page, 1).startsWith("Other 1级(ID:"));
        Menus.closeAll();
        Menus.open("社交", "周围");
        GameDriver.tap(Menus.top(73).getListChild(7302).getChild(0));
        ScrollList menu = Menus.top(13).getListChild(2);
        Widget block = Menus.entry("屏蔽");
        // 屏蔽 starts below the menu's box and hidden; only moving the choice down brings it into
        // view.
        assertTrue(block.isHidden());
        for (int i = 0; i < menu.getChildCount() && menu.selected != block; i++)
            GameDriver.key(GameDriver.DOWN);
        // Lets the list lay out after the last key, so the position checked next is the moved one.
        GameDriver.nextFrame();
        // Its bottom edge must lie within the list's box, not just be unhidden.
        assertTrue(!block.isHidden() && block.getHeight() + block.getTop() <= menu.getHeight() + menu.getTop());
        GameDriver.tap(block);
        GameDriver.waitFor("the block sent", 10000, () -> GameDriver.server.received(13530).size() == 1);
        PacketBuffer sent = GameDriver.server.received(13530).get(0);
        // Two bytes of 1 precede the blocked role's id.
        assertEquals(1, sent.readByte());
        assertEquals(1, sent.readByte());
        assertEquals(bot.roleId, sent.readInt());
    }
}
