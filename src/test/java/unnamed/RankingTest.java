package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class RankingTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    static String cell(ScreenBuilder screen, int row, int tag) {
        return ((ScrollingTextWidget) ((LayoutGroup) screen.getListChild(20209).getChild(row)).findChildByTag(tag))
                .getText();
    }

    /**
     * 排行 on the HUD lists the level ranking (13541, 13542) with the roles the server keeps; turning back from the
     * first page gets the code's own refusal; the ranking chosen from its list (财富排行) and its sub-type (黄金)
     * ask their pages again; the level ranking's sub-types are the game's jobs, and one lists the roles of that job.
     */
    @Test
    public void theRankingsAreListed() throws Exception {
        GameDriver.start(true);
        ScreenBuilder hud = GameDriver.enterWorld("ranker", "无名侠客a4");
        GameDriver.tap(hud, 11287);
        ScreenBuilder ranks = GameDriver.screen(202);
        assertEquals("等级排行", ((ScrollingTextWidget) ranks.getChildById(20203)).getText());
        assertEquals("全部", ((ScrollingTextWidget) ranks.getChildById(20205)).getText());
        assertEquals("等级", ((ScrollingTextWidget) ranks.getChildById(20208)).getText());
        assertEquals("1. 无名侠客a4", cell(ranks, 0, 20211));
        // the name is drawn 20 px in, centred in its cell's width less 10 (the rank icon's room): it shows whole
        ScrollingTextWidget name = (ScrollingTextWidget) ((LayoutGroup) ranks.getListChild(20209).getChild(0))
                .findChildByTag(20211);
        // E.g. a layout width of 110 leaves room 100; a 60 px name gives 20 + (100 + 60) / 2 =
        // 100, just within it.
        int room = name.getLayoutWidth() - 10;
        assertTrue(20 + (room + name.getContentWidth()) / 2 <= room);
        assertEquals("1", cell(ranks, 0, 20212));
        GameDriver.tap(ranks, 902);
        assertEquals("已到首页！", GameDriver.notice());
        GameDriver.tap(7, 8);

        GameDriver.tap(ranks, 20203);
        GameDriver.choose("财富排行");
        GameDriver.waitFor("the money ranking", 10000,
                () -> "财富排行".equals(((ScrollingTextWidget) ranks.getChildById(20203)).getText()));
        assertEquals("1000", cell(ranks, 0, 20212));
        GameDriver.tap(ranks, 20205);
        GameDriver.choose("黄金");
        GameDriver.waitFor("the gold ranking", 10000,
                () -> "黄金".equals(((ScrollingTextWidget) ranks.getChildById(20208)).getText()));
        assertEquals("0", cell(ranks, 0, 20212));
        // The third page request is the 黄金 one; the level and 财富排行 ones came before it.
        PacketBuffer last = GameDriver.server.received(13542).get(2);
        assertEquals(2, last.readByte());
        assertEquals(2, last.readByte());

        // The bot takes job 2 before the level ranking is asked again, so 修真 lists it.
        new Bot("bo", "Bo");
        gameserver.Roles.job(GameDriver.server, "Bo", 2);
        GameDriver.tap(ranks, 20203);
        GameDriver.choose("等级排行");
        GameDriver.waitFor("the level ranking", 10000,
                () -> "等级".equals(((ScrollingTextWidget) ranks.getChildById(20208)).getText()));
        GameDriver.tap(ranks, 20205);
        GameDriver.choose("修真");
        GameDriver.waitFor("the 修真 ranking", 10000,
                () -> "修真".equals(((ScrollingTextWidget) ranks.getChildById(20205)).getText())
                        && "1. Bo".equals(cell(ranks, 0, 20211)));
        // Only Bo holds that job, so the second row stays blank.
        assertEquals("", cell(ranks, 1, 20211));
    }
}
