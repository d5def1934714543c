package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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
        // State 60 is the world map; the keys below move its selection only once it is up.
        GameDriver.waitState(60, 10000);
        for (int key : keys)
            GameDriver.key(key);
        GameDriver.key(GameDriver.FIRE);
        // The first entry of the place's list, then the second button of the confirming list,
        // enters it.
        GameDriver.tap(GameDriver.screen(109).getListChild(10902).getChild(0));
        GameDriver.tap(GameDriver.screen(15).getListChild(2).getChild(1));
    }

    /** The fight that began (state 31): the first foe attacked round after round until it has its outcome. */
    static void fightThrough() throws Exception {
        GameDriver.waitState(31, 15000);
        BattleController battle = MainCanvas.battleController;
        while (!battle.hasOutcome()) {
            // The round is read before the commands show, so the wait below sees this round end
            // and not an earlier one.
            final int round = battle.turnCount;
            // A fight can end between rounds, so the wait takes either the command list or an
            // outcome, and the loop checks again.
            GameDriver.waitFor("the round's commands", 20000,
                    () -> ScreenBuilder.findById(101) != null || battle.hasOutcome());
            if (battle.hasOutcome())
                break;
            // The first command, then two FIRE presses, make the round's attack on the first foe.
            GameDriver.tap(ScreenBuilder.findById(101).getListChild(20).getChild(0));
            GameDriver.key(GameDriver.FIRE);
            GameDriver.key(GameDriver.FIRE);
            GameDriver.waitFor("the round fought", 20000, () -> battle.turnCount > round);
        }
    }

    /** The fight that began: the role flees (逃跑, the fifth command) and so loses it. */
    static void flee() throws Exception {
        GameDriver.waitState(31, 15000);
        BattleController battle = MainCanvas.battleController;
        GameDriver.waitFor("the round's commands", 20000, () -> ScreenBuilder.findById(101) != null);
        // Child 4 is the fifth command, 逃跑.
        GameDriver.tap(ScreenBuilder.findById(101).getListChild(20).getChild(4));
        // Outcome 1 is a lost fight; fightThrough's won fights read 2.
        GameDriver.waitFor("the fight lost", 20000, () -> battle.outcome == 1);
    }

    /** The text of the label that stands left of that widget, on its line. */
    static String label(ScreenBuilder screen, int id) {
        Widget w = screen.getChildById(id);
        for (int i = 0; i < screen.getView().getChildCount(); i++) {
            Widget l = screen.getView().getChild(i);
            // The first text widget in view order as tall as the widget and narrower than it is
            // taken as its label. With none, null is returned and the caller's concatenation reads
            // "null".
            if (l instanceof ScrollingTextWidget && l.getHeight() == w.getHeight() && l.getWidth() < w.getWidth())
                return ((ScrollingTextWidget) l).getText();
        }
        return null;
    }

    /**
     * The world map's places open the tower (12512, layout 117), whose labels name the player's and the guardian's
     * figures beside them, and whose 挑战 (12513) fights its guardian: won, the tower's next state (12516) takes Ann
     * a floor up, to its guardian, and counts her point; its right soft key leaves it (the server's 12515). The team
     * dungeon (14518, layout 200): an army fought (14520) and beaten offers 继续战斗 / 离开; 继续战斗 fights its last
     * group, and the army gone the code says so; the dungeon's tick (14519) counts its groups; a fight fled there
     * ends the dungeon (14523, 14519) for the world. The siege (14547, layout 120) shows the loot left to take (five loots, five limits); a
     * stronghold's army beaten brings its contribution (14548) and offers 继续攻占, whose fight (14543) is fled; a
     * stronghold chosen then gets the code's refusal, and she leaves.
     */
    @Test
    public void theWorldMapLeadsIntoTheInstancesAndOut() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("ann", "Ann");

        enterPlace(GameDriver.LEFT, GameDriver.LEFT);
        GameDriver.waitState(59, 10000);
        ScreenBuilder tower = MainCanvas.towerChallenge.view;
        String labelled = "";
        for (int id : new int[] { 11701, 11702, 11703, 11705, 11706, 11707, 11712 })
            labelled += label(tower, id) + " " + Menus.text(tower, id) + ", ";
        // The player's 职业 text is empty, hence "职业 , " with nothing after the label.
        assertEquals("我的 Ann, 职业 , 积分 0, 守护者 第1层守护者, "
                + "职业 侠客, 积分 10, 层数 第1层守护者, ", labelled);
        GameDriver.tap(tower, 1);
        fightThrough();
        GameDriver.waitState(59, 15000);
        // Rank 2 is the second floor, reached once the won fight's state comes back.
        GameDriver.waitFor("the next floor", 15000, () -> MainCanvas.towerChallenge.rank == 2);
        assertTrue(GameDriver.notice().startsWith("恭喜你成功打败了守护者"));
        assertTrue(GameDriver.notice().contains("/cFFFF00第2层守护者/p挡在了你的面前"));
        // After the win: her point 1, and the new guardian's name, 修真 and 20.
        assertEquals("1 第2层守护者 修真 20", Menus.text(tower, 11703) + " " + Menus.text(tower, 11705) + " "
                + Menus.text(tower, 11706) + " " + Menus.text(tower, 11707));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(20, 20000);
        // The tower sent exactly two 12513 requests up to its leaving.
        assertEquals(2, GameDriver.server.received(12513).size());

        enterPlace(GameDriver.RIGHT, GameDriver.RIGHT);
        GameDriver.waitState(53, 10000);
        ScrollList armies = MainCanvas.teamDungeon.screen.getListChild(20001);
        Stats first = (Stats) armies.getChild(0).getTag();
        // The ninth army row is hidden, so the dungeon has fewer than nine armies.
        assertTrue(!armies.getChild(8).isVisible());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(armies.getChild(0));
        fightThrough();
        GameDriver.waitState(53, 15000);
        ScreenBuilder more = GameDriver.screen(15);
        // The row's Stats object is updated in place; its health counts the army's groups left,
        // one after the first fight.
        assertEquals(1, first.health);
        GameDriver.tap(more.getListChild(2).getChild(0));
        fightThrough();
        GameDriver.waitState(53, 15000);
        String gone = GameDriver.notice();
        assertTrue(gone, gone.startsWith("该怪物军队已经全部消灭"));
        // The second fight beat the last group, so health is 0.
        assertEquals(0, first.health);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // One 14520 for each of the two fights of the army.
        assertEquals(2, GameDriver.server.received(14520).size());
        // The count is taken first, so the wait needs a 12501 newer than the ones already sent.
        int ticks = GameDriver.server.received(12501).size();
        GameDriver.waitFor("the dungeon's tick", 40000, () -> GameDriver.server.received(12501).size() > ticks);
        GameDriver.tap(armies.getChild(1));
        flee();
        GameDriver.waitState(53, 15000);
        assertTrue(GameDriver.notice().startsWith("战斗失败"));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // The dungeon's end clears teamDungeon before the world state returns.
        GameDriver.waitFor("the dungeon's end", 40000, () -> MainCanvas.teamDungeon == null);
        GameDriver.waitState(20, 20000);
        // indexOf above 0: the points are in the notice, after its start.
        assertTrue(GameDriver.notice().indexOf("荣誉积分2") > 0);
        GameDriver.key(GameDriver.RIGHT_SOFT);

        enterPlace(GameDriver.DOWN);
        GameDriver.waitState(62, 10000);
        ScrollList holds = MainCanvas.siegeBattle.scene.getListChild(12001);
        // The first stronghold's health is 2.
        assertEquals(2, ((Stats) holds.getChild(0).getTag()).health);
        // 12006 shows the loot limit, 1000.
        assertEquals("1000", ((ScrollingTextWidget) MainCanvas.siegeBattle.scene.getChildById(12006)).getText());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(holds.getChild(0));
        fightThrough();
        GameDriver.waitState(62, 15000);
        ScreenBuilder onward = GameDriver.screen(15);
        // contribution is private, so reflection reads it.
        Field contribution = SiegeBattle.class.getDeclaredField("contribution");
        contribution.setAccessible(true);
        assertEquals(10, contribution.getInt(MainCanvas.siegeBattle));
        GameDriver.tap(onward.getListChild(2).getChild(0));
        flee();
        GameDriver.waitState(62, 15000);
        String lost = "战斗失败！你被迫撤离敌方据点！请大虾重新再来！";
        assertEquals(lost, GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(holds.getChild(0));
        // A stronghold chosen after the lost fight gets the same refusal and starts no fight.
        assertEquals(lost, GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(20, 20000);
        // Two 14543: the won fight and the fled one; the refused choice sent none.
        assertEquals(2, GameDriver.server.received(14543).size());
    }
}
