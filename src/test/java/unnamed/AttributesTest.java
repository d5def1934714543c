package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class AttributesTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * 角色 > 属性 opens the role's attributes (3); two of the free points go to 力量 and are saved through the
     * confirm box (11003): the server and the screen hold them. Taking a point back costs 金叶, which a new role
     * has none of: the game says so, its whole text in the box, and sends nothing. The page shows the level the
     * stand-in holds (1), and its bars, as the HUD's gauges, hold the role's HP, MP and exp, which the points saved
     * leave as they were; a new role has killed nothing (杀怪数). 状态 lists more rows than its box holds: the down key
     * moves the list's view with the chosen row, down to the last (暗恋), whose "?" then shows its description.
     */
    @Test
    public void givesAttributePoints() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("adder", "Adder");
        Menus.open("角色", "属性");
        ScreenBuilder attrs = Menus.top(3);
        // A new role starts with 5 free points. Two given leave 3.
        assertEquals("5", Menus.text(attrs, 6));
        assertTrue(Menus.text(attrs, 1).startsWith("Adder 1级(ID:"));
        assertTrue(Menus.text(attrs, 91).startsWith("1级"));
        assertArrayEquals(new int[] { 147, 147 }, gauge(attrs, 8));
        assertArrayEquals(new int[] { 104, 104 }, gauge(attrs, 10));
        assertArrayEquals(new int[] { 100, 0 }, gauge(attrs, 12));
        ScreenBuilder hud = GameDriver.hud();
        assertArrayEquals(new int[] { 100, 0 }, gauge(hud, 957));
        assertArrayEquals(new int[] { 147, 147 }, gauge(hud, 924));
        assertArrayEquals(new int[] { 104, 104 }, gauge(hud, 925));
        assertEquals(0, GameActions.player.getAttribute(18));
        ScrollList rows = attrs.getListChild(4);
        GameDriver.tap(rows.getChild(0));
        // After row 0 (力量) is chosen, 18 adds one point per tap.
        GameDriver.tap(attrs, 18);
        GameDriver.tap(attrs, 18);
        assertEquals("3", Menus.text(attrs, 6));
        GameDriver.tap(attrs, 44);
        // Button 2 of the confirm box (14) saves the points.
        GameDriver.tap(Menus.top(14), 2);
        GameDriver.waitFor("the points saved", 10000, () -> GameDriver.server.received(11003).size() == 1);
        Menus.top(3);
        PacketBuffer sent = GameDriver.server.received(11003).get(0);
        // Read in the order written: a byte, a short, then the int 2 for the two points given.
        assertEquals(1, sent.readByte());
        assertEquals(6, sent.readShort());
        assertEquals(2, sent.readInt());
        assertEquals(7, GameActions.player.bonusC);
        assertEquals(3, GameActions.player.getAttribute(4));
        assertEquals("3", Menus.text(attrs, 6));
        // HP and MP stay at 147 and 104, as the gauges showed before the points were saved.
        assertEquals(147, GameActions.player.getAttribute(2));
        assertEquals(104, GameActions.player.getAttribute(3));

        GameDriver.tap(rows.getChild(1));
        // 19 takes a point back, which costs 金叶.
        GameDriver.tap(attrs, 19);
        GameDriver.tap(attrs, 44);
        GameDriver.tap(Menus.top(14), 2);
        GameDriver.waitFor("the game's answer", 10000,
                () -> ScreenBuilder.peek().getSlot() == 14 && "金钱不够".equals(Menus.text(ScreenBuilder.peek(), 4)));
        assertTrue(Menus.panelText(ScreenBuilder.peek(), 1).contains("金叶不够"));
        // Not overflowing means the whole text fits in the box.
        assertFalse(((ScrollTextPanel) ScreenBuilder.peek().getChildById(1)).overflowing);
        GameDriver.tap(ScreenBuilder.peek(), 3);
        // Still one 11003, so the refused take-back sent nothing.
        assertEquals(1, GameDriver.server.received(11003).size());

        GameDriver.tap(Menus.top(14), 3);
        GameDriver.tap(Menus.top(3), 32);
        ScrollList stats = attrs.getListChild(35);
        Widget last = stats.getChild(stats.getChildCount() - 1);
        assertEquals("暗恋", ((ScrollingTextWidget) ((LayoutGroup) last).findChildByTag(3102)).getText());
        assertTrue(last.isHidden());
        // Bounded by the row count, so a selection that never reaches the last row fails instead
        // of hanging.
        for (int i = 0; i < stats.getChildCount() && stats.selected != last; i++)
            GameDriver.key(GameDriver.DOWN);
        // Lets a frame pass so the list's view has scrolled before positions are read.
        GameDriver.nextFrame();
        // The last row must sit inside the list's box, and the box inside the screen.
        assertTrue(!last.isHidden() && last.getHeight() + last.getTop() <= stats.getHeight() + stats.getTop()
                && stats.getHeight() + stats.getTop() <= MainCanvas.screenHeight);
        GameDriver.tap(((LayoutGroup) last).findChildByTag(3104));
        assertTrue(GameDriver.notice().startsWith("查看他人相册时"));
    }

    /** A gauge's top and value. */
    static int[] gauge(ScreenBuilder screen, int id) throws Exception {
        java.lang.reflect.Field max = GaugeBar.class.getDeclaredField("maxValue");
        java.lang.reflect.Field value = GaugeBar.class.getDeclaredField("value");
        max.setAccessible(true);
        value.setAccessible(true);
        Widget gauge = screen.getChildById(id);
        return new int[] { max.getInt(gauge), value.getInt(gauge) };
    }
}
