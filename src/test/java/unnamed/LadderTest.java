package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class LadderTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * The challenge ladder ranks the roles held: Rival, made first at level 18, stands above Ann, a new role of
     * level 20 (of equal levels, a blow's random part let him win one fight in 20). The activities' 竞技场 opens it
     * (12517, layout 173, state 69) with her rank and Rival's row; its 挑战 (12522) shows
     * the fight the server fought (state 70), each side in its slot, won by her as she strikes first, and back on the
     * ladder (12517 again) she stands in his place, with the score won and a challenge less, cooling down. Clearing
     * the cooldown costs 金叶, which the game finds she lacks. The right soft key goes back to the world.
     */
    @Test
    public void climbsTheLadder() throws Exception {
        GameDriver.start(true);
        // startLevel counts when a role is made: Rival is made at 18, then 20 is set for Ann.
        // Rival, made first, ranks above her.
        GameDriver.server.startLevel = 18;
        Bot rival = new Bot("rival", "Rival");
        GameDriver.server.startLevel = 20;
        GameDriver.enterWorld("ann", "Ann");
        GameDriver.menu("活动", "竞技场");
        GameDriver.waitState(69, 10000);
        ScreenBuilder ladder = MainCanvas.challengeState.player;
        // Rank 2, below Rival.
        assertEquals("排名:2", ChallengeTest.text(ladder.getChildById(17304)));
        Widget row = ladder.getListChild(17307).getChild(0);
        assertEquals("挑战", ChallengeTest.text(((LayoutGroup) row).findChildByTag(17314)));
        assertEquals("Rival", ((ChallengeState) row.getTag()).name);

        GameDriver.tap(row);
        GameDriver.waitState(70, 10000);
        assertEquals("Rival", MainCanvas.battleController.unitAt(0).getName());
        // Rival stands in slot 0, Ann in slot 25.
        assertEquals("Ann", MainCanvas.battleController.unitAt(25).getName());
        // The server-fought fight plays out before the ladder returns, hence the long wait.
        GameDriver.waitState(69, 60000);
        GameDriver.waitFor("the ladder asked again", 10000,
                () -> "排名:1".equals(ChallengeTest.text(ladder.getChildById(17304))));
        assertEquals("积分:10", ChallengeTest.text(ladder.getChildById(17321)));
        // One challenge used leaves 4.
        assertEquals(4, MainCanvas.challengeState.attemptsLeft);
        assertEquals("已获得以下奖励：\n积分:10\n", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameDriver.tap(ladder, 17302);
        TeamTest.yes();
        GameDriver.waitFor("the game's refusal", 10000,
                () -> QuestTest.text(GameDriver.screen(14)).startsWith("金叶不够"));
        GameDriver.tap(14, 3);
        // The game refuses the clearing itself for want of 金叶, so no 12523 is sent.
        assertEquals(0, GameDriver.server.received(12523).size());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(20, 10000);
        rival.close();
    }
}
