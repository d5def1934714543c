package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class PlayerProfileTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * Another player (the Bot) stands in the scene: 社交 > 周围 lists it (73), its row opens its menu (13), whose
     * 查看资料 shows its role (16015, 127) and, on the 属性 tab, its attributes.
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
    }
}
