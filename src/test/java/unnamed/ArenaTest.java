package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

public class ArenaTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * The minimap opens the world map (10521); its place 竞技场 (10522) and 进入 (10523) bring the arena's opening
     * (14540): the arena (state 55, layout 205) counts down and lists Rival, already there (14537). Ann challenges
     * him (14538) and fights him (12504) until she flees: back in the arena she is told she lost and how many
     * challenges are left, which the arena's poll then brings (14529). Once he has left, a challenge gets the
     * server's message. The right soft key leaves the arena (14528) after the confirm box, back to the world.
     */
    @Test
    public void anArenaMatchIsEnteredAndEnded() throws Exception {
        GameDriver.start(true);
        Bot rival = new Bot("rival", "Rival");
        // Rival enters before Ann, so he is already listed when she arrives.
        PacketBuffer enter = new PacketBuffer(10523);
        enter.writeInt(11);
        enter.writeInt(64);
        rival.send(enter);
        // Waits for Rival's arena opening before Ann logs in.
        rival.await(14540, 0);
        ScreenBuilder hud = GameDriver.enterWorld("ann", "Ann");

        // 939 is the minimap. State 60 is the world map.
        GameDriver.tap(hud, 939);
        GameDriver.waitState(60, 10000);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.key(GameDriver.FIRE);
        ScrollList entries = GameDriver.screen(109).getListChild(10902);
        GameDriver.tap(entries.getChild(0));
        ScrollList menu = GameDriver.screen(15).getListChild(2);
        GameDriver.tap(menu.getChild(1));
        GameDriver.waitState(55, 10000);

        ArenaManager arena = MainCanvas.arenaManager;
        // timeoutAt is private, so it is read by reflection. More than a minute left shows the
        // countdown came from the server.
        Field timeout = ArenaManager.class.getDeclaredField("timeoutAt");
        timeout.setAccessible(true);
        assertTrue("the arena's time left is read", timeout.getLong(arena) > System.currentTimeMillis() + 60000);
        GameDriver.waitFor("the opponents", 10000, () -> arena.getOpponent(0) != null);
        Widget row = arena.screen.getListChild(20501).getChild(0);
        assertEquals("Rival", ((Hero) row.getTag()).getName());

        GameDriver.tap(row);
        GameDriver.waitState(31, 15000);
        assertEquals("Rival", MainCanvas.battleController.unitAt(0).getName());
        // Fleeing counts as a lost challenge.
        InstancesTest.flee();
        GameDriver.waitState(55, 15000);
        assertTrue(GameDriver.notice().endsWith("你还有/c00FF004次/p挑战机会"));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        Field chances = ArenaManager.class.getDeclaredField("chancesLeft");
        chances.setAccessible(true);
        // The arena's poll (14529) sets chancesLeft on its own timing, so the test waits for it.
        GameDriver.waitFor("the arena's score", 10000, () -> chances.getByte(arena) == 4);
        // With Rival gone, the next challenge gets the server's refusal.
        rival.request(new PacketBuffer(14528));
        GameDriver.tap(row);
        assertEquals("对方已经离开竞技场", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameDriver.key(GameDriver.RIGHT_SOFT);
        TeamTest.yes();
        GameDriver.waitState(20, 20000);
        // One 14528 from Rival and one from Ann.
        assertEquals(2, GameDriver.server.received(14528).size());
        rival.close();
    }
}
