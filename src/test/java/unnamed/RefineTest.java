package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class RefineTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * The refiner's refining (its function 23101) shows the weapon's refining (11514); paying with copper, after the
     * first time's confirmation, refines twice (11515), each taking a stone from the bag and 20 copper; with no
     * stone left the server's refusal shows.
     */
    @Test
    public void refinesTheWeaponUntilTheStonesRunOut() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("refiner", "Refiner");
        Hero hero = GameActions.player;
        ShopTest.talkTo(14, 12);
        ScreenBuilder refine = GameDriver.screen(128);
        assertEquals("0/10", ((ScrollingTextWidget) refine.getChildById(12801)).getText());

        GameDriver.tap(refine.getListChild(12811).getChild(0));
        // Only the first copper refining asks for this confirmation.
        GameDriver.tap(14, 2);
        assertEquals("炼制成功，经验+25", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // One refining used one stone; one is still in slot 34.
        assertEquals(1, hero.board.getItemAt(34).category);
        GameDriver.tap(refine.getListChild(12811).getChild(0));
        // No confirmation this time: the slot emptying shows the second refining went through.
        GameDriver.waitFor("the second refining", 10000, () -> hero.board.getItemAt(34) == null);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertEquals("2/10", ((ScrollingTextWidget) refine.getChildById(12801)).getText());
        assertEquals("50", ((ScrollingTextWidget) refine.getChildById(12805)).getText());
        // Two refinings at 20 copper each leave 960.
        assertEquals(960, hero.getAttribute(13));

        GameDriver.tap(refine.getListChild(12811).getChild(0));
        assertEquals("缺少炼制石，无法炼制", GameDriver.notice());
        // The third request still goes out; the refusal comes from the server.
        assertEquals(3, GameDriver.server.received(11515).size());
        // The refused refining takes nothing.
        assertNull(hero.board.getItemAt(34));
    }
}
