package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class BattleTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * A role takes the wolf hunt (quest 102) and walks up to the wolf of the village: the fight against its profile
     * (two wolves) opens, each round with its commands (101). The items offered are the bag's usable ones; 自动战斗
     * skips its animation and is left by taps on the panel's 跳过 and 取消自动, whose 指令 and 攻击 are tapped too;
     * attacks are chosen until the wolves fall, their HP falling as the rounds go. The result goes to the stand-in
     * (12502), whose reward (copper, exp, two kills) and the hunt's progress show on the map, where the role walks
     * on; the wolf, back from its rest, fights it again when it comes near, and the hunt's progress stops at its goal.
     */
    @Test
    public void fightsTheWolfToItsResult() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("hunter", "Hunter");
        Hero hero = GameActions.player;
        takeTheHunt(hero);
        int copper = hero.getAttribute(13);

        GameDriver.tapCell(14, 7);
        // The wolf's cell is tapped only after the walk to (14, 7) has ended.
        GameDriver.waitFor("the hero below the wolf's corner", 10000, () -> hero.getColumn() == 14 && hero.getRow() == 7);
        GameDriver.tapCell(15, 4);
        // State 31 is awaited for the fight and state 20 when it ends. The longer waits allow time
        // for the walk.
        GameDriver.waitState(31, 20000);
        BattleController battle = MainCanvas.battleController;
        // Seeding the dice makes the rounds, and so the rounds' count and the outcome, the same on
        // every run.
        battle.random = new java.util.Random(1);
        assertEquals(0, battle.getMode());
        assertEquals("野狼", battle.unitAt(0).getName());
        assertEquals("野狼", battle.unitAt(1).getName());
        // The wolves are at 0 and 1, and the hero is at 25.
        assertSame(hero, battle.unitAt(25));

        // the bag's pills are offered as the items usable in the fight; the menu goes back to the commands
        GameDriver.tap(GameDriver.screen(101).getListChild(20).getChild(2));
        String offered = ((ScrollingTextWidget) GameDriver.screen(15).getListChild(2).getChild(0)).getText();
        assertTrue(offered, offered.contains("小还丹"));
        GameDriver.key(GameDriver.RIGHT_SOFT);

        // 自动战斗 (6) fights the rounds by itself until its 取消自动 (11319), tapped, gives the commands back
        ScrollList commands = GameDriver.screen(101).getListChild(20);
        int i = 0;
        // The command is found by its extra value, not its position, so a change in the commands'
        // order leaves this working.
        while (commands.getChild(i).getExtraValue() != 6)
            i++;
        GameDriver.tap(commands.getChild(i));
        assertTrue(GameActions.busy);
        // actionPanel is private, so it is read by reflection. Its mainPanel holds 取消自动, 跳过, 指令
        // and 攻击.
        java.lang.reflect.Field panel = BattleScreen.class.getDeclaredField("actionPanel");
        panel.setAccessible(true);
        ScreenBuilder bar = ((BattleController2) panel.get(MainCanvas.battleScreen)).mainPanel;
        Widget stop = bar.getChildById(11319);
        assertTrue(stop.isVisible());
        GameDriver.tap(stop);
        GameDriver.waitFor("auto battle left", 10000, () -> !GameActions.busy);
        assertFalse(stop.isVisible());

        // 状态 (10) shows the wolf chosen with its level; the panel's 攻击 (2) chooses the attack after 状态 was
        // chosen; its 指令 (12) opens the commands again
        GameDriver.waitFor("the round's commands", 20000, () -> ScreenBuilder.findById(101) != null);
        commands = ScreenBuilder.findById(101).getListChild(20);
        i = 0;
        while (commands.getChild(i).getExtraValue() != 10)
            i++;
        GameDriver.tap(commands.getChild(i));
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the wolf's state", 5000, () -> GameDriver.notice().startsWith("野狼(1级)"));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(bar, 12);
        GameDriver.waitFor("the commands again", 5000, () -> ScreenBuilder.findById(101) != null);
        GameDriver.tap(ScreenBuilder.findById(101).getListChild(20).getChild(i));
        GameDriver.tap(bar, 2);
        // The round is captured before the keys are pressed, so the wait sees turnCount rise past
        // the round this attack started in.
        int round = battle.turnCount;
        GameDriver.key(GameDriver.FIRE);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the attack fought", 20000, () -> battle.turnCount > round);
        // its animation is skipped by a tap on 跳过 (932), as by the right soft key: the commands (or, when that
        // attack felled the last wolf, the fight's end) come at once
        Widget skip = bar.getChildById(932);
        GameDriver.waitFor("跳过 shown", 10000, () -> skip.isVisible());
        GameDriver.tap(skip);
        assertFalse(skip.isVisible());
        // Either wait is enough: the skipped attack may have ended the fight, and then no commands
        // come.
        GameDriver.waitFor("the commands", 2000, () -> ScreenBuilder.findById(101) != null || battle.hasOutcome());

        // fight counts from round 0, so its count includes the rounds already fought above and
        // must be over 1.
        int rounds = fight(battle, 0);
        assertTrue(rounds > 1);
        assertEquals(2, battle.outcome);
        GameDriver.waitState(20, 15000);

        // The first result packet. Its third int must equal the hero's attack field; after another
        // int and a short, the next short is 1.
        PacketBuffer result = GameDriver.server.received(12502).get(0);
        result.readInt();
        result.readInt();
        assertEquals(hero.attack, result.readInt());
        result.readInt();
        result.readShort();
        assertEquals(1, result.readShort());
        // Each fight adds 30 copper and 40 to attribute 0, and attribute 18 counts two kills per
        // fight: 40 and 2 after the first, 80 and 4 after the second.
        GameDriver.waitFor("the reward", 10000, () -> hero.getAttribute(13) == copper + 30);
        assertEquals(40, hero.getAttribute(0));
        assertEquals(2, hero.getAttribute(18));
        // pendingTip clears once the tip is on the map, so the top tip is read only after that.
        GameDriver.waitFor("its tip on the map", 10000, () -> MainCanvas.pendingTip == null);
        // The tip shows kills of the goal 3. Here it reads 2 in colour ff0000, then /3.
        assertTrue(QuestTest.topTip().indexOf("任务：/p野狼 /cff00002/p/3") >= 0);

        GameDriver.tapCell(12, 5);
        GameDriver.waitFor("the hero walking on", 15000, () -> hero.getColumn() == 12 && hero.getRow() == 5);

        // the wolf, back from its rest, fights the role that comes near it again
        GameDriver.tapCell(15, 4);
        // The longer wait covers the wolf's rest before it fights again.
        GameDriver.waitState(31, 30000);
        fight(MainCanvas.battleController, 0);
        GameDriver.waitState(20, 15000);
        GameDriver.waitFor("the second reward", 10000, () -> hero.getAttribute(0) == 80);
        assertEquals(4, hero.getAttribute(18));
        // the hunt counts its kills up to its goal, and its tip stops there
        GameDriver.waitFor("its tip on the map", 10000, () -> MainCanvas.pendingTip == null);
        // Four kills have been made, but the progress stops at the goal: 3 in colour 00ff00, of 3.
        assertTrue(QuestTest.topTip().indexOf("任务：/p野狼 /c00ff003/p/3") >= 0);
    }

    /** The village head's dialogue, its wolf hunt and the hunt's page, whose first row takes it. */
    static void takeTheHunt(Hero hero) throws Exception {
        GameDriver.tapCell(8, 7);
        // The hero first steps off the head's cell, so the tap on (6, 5) reaches the head.
        GameDriver.waitFor("the hero off the head's cell", 10000, () -> hero.getColumn() == 8 && hero.getRow() == 7);
        GameDriver.tapCell(6, 5);
        ScrollList rows = GameDriver.screen(46).getListChild(6);
        int i = 0;
        // The hunt's row is found by its text, so the dialogue's order of rows doesn't matter.
        while (!"清除野狼".equals(QuestTest.row(rows, i)))
            i++;
        GameDriver.tap(rows.getChild(i));
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(0));
        // The hunt counts as taken once findCreature with 102 returns non-null.
        GameDriver.waitFor("the hunt taken", 10000, () -> hero.findCreature((short) 102) != null);
        Thread.sleep(500);
        // Every screen still open is closed, so the map takes the taps that follow.
        while (ScreenBuilder.hasCurrent())
            GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tapCell(8, 7);
        GameDriver.waitFor("the hero off the head's cell", 10000, () -> hero.getColumn() == 8 && hero.getRow() == 7);
    }

    /**
     * Attacks the first wolf standing, round after round, until the fight has its outcome; checks that the wolves'
     * HP falls each time one is hit. Returns the rounds fought. The fight's dice are seeded, so that a role worn by
     * an earlier fight wins it as it did when it was written (a lost one would leave the wolves standing).
     */
    static int fight(BattleController battle, int fromRound) throws Exception {
        battle.random = new java.util.Random(1);
        // The sum of both wolves' attack fields is tracked as their HP. It may only fall from
        // round to round and must end at 0.
        int hp = battle.unitAt(0).attack + battle.unitAt(1).attack;
        while (!battle.hasOutcome()) {
            final int round = battle.turnCount;
            // The outcome can come instead of the next commands, and then nothing is tapped.
            GameDriver.waitFor("the round's commands", 20000, () -> ScreenBuilder.findById(101) != null || battle.hasOutcome());
            if (battle.hasOutcome())
                break;
            // The first command attacks. The two FIRE presses choose and confirm it on the first
            // wolf standing.
            GameDriver.tap(ScreenBuilder.findById(101).getListChild(20).getChild(0));
            GameDriver.key(GameDriver.FIRE);
            GameDriver.key(GameDriver.FIRE);
            GameDriver.waitFor("the round fought", 20000, () -> battle.turnCount > round);
            int now = battle.unitAt(0).attack + battle.unitAt(1).attack;
            assertTrue(now <= hp);
            hp = now;
        }
        assertEquals(0, hp);
        // The count is of rounds past fromRound. With 0, every round of the fight counts.
        return battle.turnCount - fromRound;
    }
}
