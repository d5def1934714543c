package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class InstancesTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /** The minimap opens the world map; the keys pick a place, its entry is entered (10523). */
    static void enterPlace(int... keys) throws Exception {
        GameDriver.tap(GameDriver.hud(), 939);
        GameDriver.waitState(60, 10000);
        for (int key : keys)
            GameDriver.key(key);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.tap(GameDriver.screen(109).getListChild(10902).getChild(0));
        GameDriver.tap(GameDriver.screen(15).getListChild(2).getChild(1));
    }

    /**
     * The world map's places open the tower (12512, layout 117), whose 挑战 sends its action (12513) and whose right
     * soft key leaves it (the server's 12515); the team dungeon (14518, layout 200) with its armies; and the siege
     * (14547, layout 120) with its strongholds. Past their welcome notice, their right soft key leaves them (离开) for
     * the world.
     */
    @Test
    public void theWorldMapLeadsIntoTheInstancesAndOut() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("ann", "Ann");

        enterPlace(GameDriver.LEFT, GameDriver.LEFT);
        GameDriver.waitState(59, 10000);
        ScreenBuilder tower = MainCanvas.towerChallenge.view;
        assertEquals("第1层守护者", ((ScrollingTextWidget) tower.getChildById(11701)).getText());
        GameDriver.tap(tower, 1);
        assertEquals("你向第1层守护者发起了挑战", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(20, 20000);
        assertEquals(2, GameDriver.server.received(12513).size());

        enterPlace(GameDriver.RIGHT, GameDriver.RIGHT);
        GameDriver.waitState(53, 10000);
        ScrollList armies = MainCanvas.teamDungeon.screen.getListChild(20001);
        assertTrue(armies.getChild(0).getTag() instanceof Stats);
        assertTrue(!armies.getChild(8).isVisible());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(20, 20000);

        enterPlace(GameDriver.DOWN);
        GameDriver.waitState(62, 10000);
        ScrollList holds = MainCanvas.siegeBattle.scene.getListChild(12001);
        assertEquals(100, ((Stats) holds.getChild(0).getTag()).health);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(20, 20000);
    }
}
