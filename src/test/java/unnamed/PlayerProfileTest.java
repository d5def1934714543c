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
     * 查看资料 shows its role (16015, 127) and, on the 属性 tab, its attributes. The menu holds more entries than
     * its box: the down key moves the list's view with the chosen entry, so that 屏蔽, below the box, shows and a
     * touch runs it (13530).
     */
    @Test
    public void viewsAnotherPlayer() throws Exception {
        GameDriver.start(true);
        Bot bot = new Bot("other", "Other");
        GameDriver.enterWorld("viewer", "Viewer");
        Menus.open("社交", "周围");
        ScreenBuilder around = Menus.top(73);
        Widget row = around.getListChild(7302).getChild(0);
        assertEquals("Other", ((Unit2) row.getTag()).getName());
        GameDriver.tap(row);
        Menus.choose("查看资料");
        ScreenBuilder role = Menus.top(127);
        PacketBuffer asked = GameDriver.server.received(16015).get(0);
        asked.readByte();
        assertEquals(bot.roleId, asked.readInt());
        assertEquals("Other", Menus.text(role, 12707).substring(0, 5));
        GameDriver.tap(role, 12703);
        GameDriver.waitFor("its attributes", 5000, () -> role.getListChild(35) != null
                && role.getListChild(35).getChildCount() > 0);

        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(Menus.top(73).getListChild(7302).getChild(0));
        ScrollList menu = Menus.top(13).getListChild(2);
        Widget block = Menus.entry("屏蔽");
        assertTrue(block.isEnabled());
        for (int i = 0; i < menu.getChildCount() && menu.selected != block; i++)
            GameDriver.key(GameDriver.DOWN);
        GameDriver.nextFrame();
        assertTrue(!block.isEnabled() && block.getHeight() + block.getTop() <= menu.getHeight() + menu.getTop());
        GameDriver.tap(block);
        GameDriver.waitFor("the block sent", 10000, () -> GameDriver.server.received(13530).size() == 1);
        PacketBuffer sent = GameDriver.server.received(13530).get(0);
        assertEquals(1, sent.readByte());
        assertEquals(1, sent.readByte());
        assertEquals(bot.roleId, sent.readInt());
    }
}
