package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ActivityTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * A reward row's tag carries its state: 0 not reached, 1 reached, 2 taken.
     */
    static ActivityInfo reward(ScreenBuilder book, int index) {
        return (ActivityInfo) book.getListChild(16902).getChild(index).getTag();
    }

    /**
     * 游戏活动 (活动 in the game menu) opens the activities' tab of the quest book (37, tab 16; 14551) with the rewards the role's
     * activity value reaches; a reward not yet reached shows what it gives (14553) with no 领取奖励, the one reached
     * is taken (14554): its pills go into the bag and the page shows it taken; 领取 with none to take claims the
     * one looked at, which the server refuses. 游戏攻略 opens the guide (81).
     */
    @Test
    public void anActivityRewardIsTaken() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("active", "Active");
        GameDriver.menu("活动", "游戏活动");
        ScreenBuilder book = GameDriver.screen(37);
        // The list fills from the 14551 reply, so the test waits until all three rows are there.
        GameDriver.waitFor("the rewards", 10000, () -> book.getListChild(16902) != null
                && book.getListChild(16902).getChildCount() == 3);
        assertEquals(1, reward(book, 0).state);
        assertEquals(0, reward(book, 1).state);

        GameDriver.tap(book.getListChild(16902).getChild(1));
        ScreenBuilder detail = GameDriver.screen(15);
        // The reward not reached lists what it gives, in one row, and offers no 领取奖励.
        assertEquals(1, detail.getListChild(2).getChildCount());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameDriver.tap(book.getListChild(16902).getChild(0));
        GameDriver.choose("领取奖励");
        assertTrue(GameDriver.notice().contains("小还丹"));
        // The pill lands in bag slot 33 with category 7.
        assertEquals(7, GameActions.player.board.getItemAt(33).category);
        assertEquals(1, GameDriver.server.received(14554).size());
        GameDriver.tap(7, 8);
        // The row turns to taken only after the server's answer.
        GameDriver.waitFor("the reward taken", 10000, () -> reward(book, 0).state == 2);
        // the next reward looked at, then 领取 on the page: its claim is refused, as the server says
        GameDriver.tap(book.getListChild(16902).getChild(1));
        GameDriver.screen(15);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // 16909 is the page's 领取. It claims the reward looked at, which is row 1 and not yet
        // reached.
        GameDriver.tap(book, 16909);
        assertEquals("活跃度不足，还不能领取该奖励！", GameDriver.notice());
        // The refused claim is still sent, making a second 14554.
        assertEquals(2, GameDriver.server.received(14554).size());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        // 游戏攻略: the guide's top list (16005); an entry opens its own list, another shows its text, the last row
        // goes back up, and at the top leaves
        while (ScreenBuilder.hasCurrent())
            GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.menu("活动", "游戏攻略");
        ScreenBuilder guide = GameDriver.screen(81);
        assertEquals("攻略指南", ((ScrollingTextWidget) guide.getChildById(8101)).getText());
        assertEquals("新手入门", entry(guide, 0));
        // Mode -1 is the guide's top list. Inside an entry the mode is 0.
        assertEquals(-1, guide.getRenderer().mode);
        GameDriver.tap(guide.getListChild(8102).getChild(0));
        GameDriver.waitFor("the list of 新手入门", 10000, () -> "新手入门".equals(((ScrollingTextWidget) guide.getChildById(8101)).getText()));
        // Row 2 of 新手入门 is the back row, which carries no entry.
        assertEquals(null, entry(guide, 2));
        assertEquals("聊天", entry(guide, 0));
        assertEquals(0, guide.getRenderer().mode);
        GameDriver.tap(guide.getListChild(8102).getChild(0));
        assertEquals("点聊天发言，点密语看私聊。", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(guide.getListChild(8102).getChild(2));
        GameDriver.waitFor("the top list again", 10000, () -> guide.getRenderer().mode == -1);
        // One 16005 each for opening the guide, entering 新手入门 and going back up.
        assertEquals(3, GameDriver.server.received(16005).size());
        // At the top list the last row leaves the guide.
        GameDriver.tap(guide.getListChild(8102).getChild(2));
        GameDriver.waitFor("the guide left", 10000, () -> !ScreenBuilder.hasCurrent());
    }

    /** The title of the guide's entry in that row (the last row, back or leave, has none). */
    static String entry(ScreenBuilder guide, int index) {
        // Only rows tagged with a RankEntry are entries.
        Object tag = guide.getListChild(8102).getChild(index).getTag();
        return tag instanceof RankEntry ? ((RankEntry) tag).title : null;
    }
}
