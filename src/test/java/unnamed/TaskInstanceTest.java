package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class TaskInstanceTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * The hunter in the wilds offers a task with a deposit (its only quest, shown at once): taking it (14502) pays 100 copper and the stand-in puts
     * the role on the task's board (push 14508: layout 90 over the map). A cell two steps away is refused with the
     * client's own message and nothing is sent; the cell beside the role is a move (14510) that the task's next
     * state (14511) shows; the next, the wolves' den, starts its fight, whose result (12502) pays the wolves' copper.
     * Quitting (14509) after the confirm box leaves the board, and the deposit stays paid. Then
     * the envoy in the secret realm's team task (push 14508 mode 1, layout 111) the same way on its linked cells.
     */
    @Test
    public void takesMovesInAndQuitsATask() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("escort", "Escort");
        Hero hero = GameActions.player;
        // The starting copper is read once and every later check is a delta from it: -100 after
        // the deposit, -70 once the den's wolves pay back 30.
        int copper = hero.getAttribute(13);
        GameDriver.tapCell(18, 7);
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(0));
        GameDriver.waitFor("the wilds", 15000, () -> MainCanvas.currentState == 20 && GameActions.getSceneId() == 2);
        GameDriver.tapCell(10, 7);
        ScreenBuilder page = GameDriver.screen(46);
        assertEquals("押送皮货", ((ScrollingTextWidget) page.getChildById(1)).getText());
        assertEquals(4, page.getKind());
        GameDriver.tap(page.getListChild(6).getChild(0));
        GameDriver.waitFor("the task's board", 10000, () -> MainCanvas.getActiveUnit() != null);
        TaskUnit task = MainCanvas.getActiveUnit();
        ScreenBuilder board = GameActions.getCurrentScene();
        assertEquals(90, board.getSlot());
        assertEquals(copper - 100, hero.getAttribute(13));

        ScrollList cells = board.getListChild(9001);
        GameDriver.tap(cells.getChild(2));
        // A cell two steps away is refused by the client alone, so no move may reach the server.
        assertEquals("不能移动跨格的位置,请选择附近一个格子!", GameDriver.notice());
        // Dismisses the notice so the next tap reaches the board.
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertTrue(GameDriver.server.received(14510).isEmpty());
        GameDriver.tap(cells.getChild(1));
        GameDriver.waitFor("the move shown", 10000, () -> task.getMyUnit().propagatePosition() == 1);
        // Index 0 is this move, because the refused tap sent nothing.
        PacketBuffer move = GameDriver.server.received(14510).get(0);
        assertEquals(0, move.readByte());
        assertEquals(1, move.readByte());
        // the cell below is the wolves' den: its fight (14511 result 2) is fought, and its result counts (12502)
        GameDriver.waitFor("the next move's time", 10000, task::isWaiting);
        GameDriver.tap(cells.getChild(5));
        GameDriver.waitState(31, 20000);
        BattleTest.fight(MainCanvas.battleController, 0);
        // 100 deposit less the 30 the wolves pay gives copper - 70.
        GameDriver.waitFor("the den's wolves paid", 15000, () -> hero.getAttribute(13) == copper - 70);
        GameDriver.waitFor("the board again", 15000, () -> MainCanvas.currentState == 20);

        GameDriver.tap(board, 9003);
        GameDriver.screen(14);
        GameDriver.tap(14, 2);
        GameDriver.waitFor("off the board", 10000, () -> MainCanvas.getActiveUnit() == null);
        assertEquals("成功退出任务，押金不退还。", GameDriver.notice());
        // Exactly one quit request is sent for this task.
        assertEquals(1, GameDriver.server.received(14509).size());
        // The deposit stays paid: copper is unchanged by quitting.
        assertEquals(copper - 70, hero.getAttribute(13));

        // the team task of the envoy in the secret realm: its board (push 14508 mode 1, layout 111) drawn from the
        // screen's place; a cell not linked to the role's is refused by the stand-in, the linked one walked to
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tapCell(18, 7);
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(0));
        GameDriver.waitFor("the realm", 15000, () -> MainCanvas.currentState == 20 && GameActions.getSceneId() == 20001);
        GameDriver.tapCell(6, 10);
        page = GameDriver.screen(46);
        assertEquals("秘境寻宝", ((ScrollingTextWidget) page.getChildById(1)).getText());
        GameDriver.tap(page.getListChild(6).getChild(0));
        GameDriver.waitFor("the team board", 10000, () -> MainCanvas.getActiveUnit() != null);
        TaskUnit team = MainCanvas.getActiveUnit();
        board = GameActions.getCurrentScene();
        assertEquals(111, board.getSlot());
        // the cells' places on a 320 x 480 screen, scaled to this one's, from the board's place: the role on the first
        int w = board.getView().getLayoutWidth(), h = board.getView().getTop();
        int ox = board.getView().getOffsetX(), oy = board.getView().getOffsetY();
        PlayerProfile me = team.getMyUnit();
        assertEquals(ox + 40 * w / 320, me.getPixelX());
        // The role is drawn 12 pixels below its cell's row; with h = 960 that is oy + 200 + 12.
        assertEquals(oy + 100 * h / 480 + 12, me.getPixelY());
        // The role must fall inside the visible screen, not merely match the formula.
        assertTrue(me.getPixelY() < MainCanvas.screenHeight);

        // The count is taken before the tap so the wait below only passes on a state that came
        // after it.
        int polls = GameDriver.server.received(14511).size();
        GameDriver.tapAt(ox + 280 * w / 320, oy + 100 * h / 480);
        GameDriver.waitFor("the state after the move refused", 10000, () -> GameDriver.server.received(14511).size() > polls);
        // Index 2 is the third move of the test, after the two on the wilds' board.
        assertEquals(3, GameDriver.server.received(14510).get(2).readByte());
        // The pause gives the role time to move if it wrongly would, so the unchanged x below
        // means something.
        Thread.sleep(300);
        assertEquals(ox + 40 * w / 320, me.getPixelX());
        GameDriver.tapAt(ox + 160 * w / 320, oy + 100 * h / 480);
        GameDriver.waitFor("the move walked", 10000, () -> me.getPixelX() == ox + 160 * w / 320);
        assertEquals(2, GameDriver.server.received(14510).get(3).readByte());

        GameDriver.tap(board, 9003);
        GameDriver.screen(14);
        GameDriver.tap(14, 2);
        GameDriver.waitFor("off the board", 10000, () -> MainCanvas.getActiveUnit() == null);
        assertEquals("成功退出任务，押金不退还。", GameDriver.notice());
        // Two quits in all, one for each task.
        assertEquals(2, GameDriver.server.received(14509).size());
    }
}
