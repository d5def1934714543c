package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ChallengeTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * A role of level 30 finds the repeatable challenge in its quest book (14534) and takes it from its row's state
     * (14531). Paying for a new one without gold leaves is stopped by the game, which offers the recharge instead,
     * refused here; abandoning it (14533) sets it cooling down.
     */
    @Test
    public void takesAndAbandonsTheChallenge() throws Exception {
        GameDriver.start(true);
        // The level is set before enterWorld, so the role is created at level 30.
        GameDriver.server.startLevel = 30;
        GameDriver.enterWorld("challenger", "Challenger");
        GameDriver.tap(GameDriver.hud(), 11206);

        ScrollList list = GameDriver.screen(37).getListChild(1);
        // Row 0 is the header with 0 of 10. Row 1 is the challenge itself.
        assertEquals("挑战任务(0/10)", text(list.getChild(0)));
        LayoutGroup challenge = (LayoutGroup) list.getChild(1);
        assertEquals("挑战任务(可接)", text(challenge.findChildByTag(7)));
        GameDriver.tap(challenge.findChildByTag(11023));
        assertEquals(1, GameDriver.server.received(14531).size());
        // The challenge's type is 0 once taken and 2 while cooling down.
        GameDriver.waitFor("the challenge taken", 10000,
                () -> ((Challenge) ((LayoutGroup) GameDriver.screen(37).getListChild(1).getChild(1)).getTag()).type == 0);
        // its row tells the kills made, then the kills it wants
        assertTrue(text(((LayoutGroup) GameDriver.screen(37).getListChild(1).getChild(1)).findChildByTag(7))
                .endsWith(ColorText.wrapColor("0", 0xFF0000) + ColorText.wrapColor("/5", 0xFF0000) + "\n"));

        GameDriver.tap(GameDriver.screen(37).getListChild(1).getChild(1));
        ScreenBuilder page = GameDriver.screen(46);
        // The page has three rows: child 1 abandons, child 2 pays for a new challenge.
        assertEquals(3, page.getListChild(6).getChildCount());
        GameDriver.tap(page.getListChild(6).getChild(2));
        assertEquals("重置任务可以马上获得新的挑战任务，但需要支付/cFF00005金叶/p, 是否确认?", QuestTest.text(GameDriver.screen(14)));
        // Child 2 of dialog 14 confirms. Child 3 refuses the recharge the game offers.
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the game's refusal", 10000, () -> QuestTest.text(GameDriver.screen(14)).startsWith("金叶不够，需求5"));
        GameDriver.tap(14, 3);
        // Still one 14531: refusing the recharge sends no further 14531.
        assertEquals(1, GameDriver.server.received(14531).size());

        GameDriver.tap(page.getListChild(6).getChild(1));
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the challenge cooling down", 10000,
                () -> ((Challenge) ((LayoutGroup) GameDriver.screen(37).getListChild(1).getChild(1)).getTag()).type == 2);
        assertEquals(1, GameDriver.server.received(14533).size());
    }

    static String text(Widget w) {
        return ((ScrollingTextWidget) w).getText();
    }
}
