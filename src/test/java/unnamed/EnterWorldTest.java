package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class EnterWorldTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * A role is created (an empty name is refused by the form itself) and listed with the map it is on, deleted and
     * restored through the confirm box, then chosen: the game logs it in (2), loads the scene (10503) and stands in
     * the world (state 20) with the HUD, whose soft keys open the game's menu (16) and the system menu (87). The
     * player and the map's people stand on it with a look a cell high.
     */
    @Test
    public void createsARoleAndEntersTheWorld() throws Exception {
        GameDriver.start(true);
        GameDriver.server.addAccount("walker", "secret");
        GameDriver.tap(213, 5);
        GameDriver.tap(215, 1);
        GameDriver.fill("walker", "secret");
        GameDriver.tap(GameDriver.screen(214).getListChild(21411).getChild(0));
        GameDriver.tap(GameDriver.screen(107).getListChild(10701).getChild(0));
        // An empty name is refused on the client. The alert comes over the form and no 10002 goes
        // out.
        PromptForm form = GameDriver.fill("");
        assertEquals("不能输入非法字符", GameDriver.dismissAlert(form));
        assertEquals(0, GameDriver.server.received(10002).size());
        // The alert's dismissal put this same form back on display, so fill finds it again.
        GameDriver.fill("Walker");
        GameDriver.waitFor("the new role", 10000, () -> MainCanvas.getPageItem(0) != null);
        assertEquals("Walker", MainCanvas.getPageItem(0).getName());
        ScreenBuilder roles = GameDriver.screen(216);
        GameDriver.waitFor("the role's map", 5000, () -> Menus.panelText(roles, 5).contains("地图:新手村"));

        // deleting asks first; the deleted role shows as such and the same button restores it
        GameDriver.tap(roles, 5);
        // Button 3 of box 14 leaves the role as it is, so no 10004 is sent.
        GameDriver.tap(14, 3);
        assertEquals(0, GameDriver.server.received(10004).size());
        GameDriver.tap(roles, 5);
        // Button 2 confirms. The same box serves both deleting and restoring.
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the role deleted", 10000, () -> MainCanvas.getPageItem(0).hasState(4));
        assertEquals("恢复删除", ((ScrollingTextWidget) roles.getChildById(4)).getText());
        GameDriver.tap(roles, 5);
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the role restored", 10000, () -> !MainCanvas.getPageItem(0).hasState(4));
        // Deleting and restoring each send one 10004.
        assertEquals(2, GameDriver.server.received(10004).size());

        GameDriver.tap(roles.getListChild(1).getChild(0));
        GameDriver.waitState(20, 20000);
        // 24 px is one map cell, as tapCell counts it.
        assertEquals(24, GameActions.player.getGraphic().getHeight());
        Quest2[] people = GameActions.getEntities();
        assertTrue(people.length > 0);
        for (int i = 0; i < people.length; i++)
            assertEquals(24, people[i].getGraphic().getHeight());
        GameDriver.key(GameDriver.LEFT_SOFT);
        assertNotNull(ScreenBuilder.findById(16));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertNotNull(ScreenBuilder.findById(87));
        // Choosing the role logs in exactly once.
        assertEquals(1, GameDriver.server.received(2).size());
        assertTrue(GameDriver.server.received(10503).size() >= 1);
        assertNotNull(GameActions.currentScene);
    }
}
