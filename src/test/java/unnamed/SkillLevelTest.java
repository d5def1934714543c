/*
 * Learns 重击 and two levels of 铁壁 at the teacher, then gives up one level of 铁壁 from the skill tab.
 * It checks that the tab, rebuilt afterwards, keeps its first header in the same place.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class SkillLevelTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * 铁壁 learned to level 2 and 重击 to 1, the skill tab's 放弃 > 放弃一级 on 铁壁, confirmed, takes a level off
     * (14003); the tab built again keeps its first header, 被动技能, where it was.
     */
    @Test
    public void givesUpALevel() throws Exception {
        GameDriver.start(true);
        GameDriver.server.startLevel = 20;
        GameDriver.enterWorld("quitter", "Quitter");
        GameDriver.tapCell(10, 10);
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(0));
        GameDriver.tap(SkillsTest.row(Menus.top(36), "重击"));
        Menus.choose("开始学习");
        GameDriver.waitFor("重击", 10000, () -> GameActions.player.getSkillLevel(101) == 1);
        // 返回 leads back to the teacher's list, so the next row can be picked from screen 36.
        Menus.choose("返回");
        GameDriver.tap(SkillsTest.row(Menus.top(36), "铁壁"));
        Menus.choose("开始学习");
        GameDriver.waitFor("level 1", 10000, () -> GameActions.player.getSkillLevel(102) == 1);
        Menus.choose("学习2级");
        GameDriver.waitFor("level 2", 10000, () -> GameActions.player.getSkillLevel(102) == 2);

        ScreenBuilder attrs = SkillsTest.skillTab();
        ScrollList skills = attrs.getListChild(38);
        // This records the first row's offset before the level is given up, so the last assertion
        // can compare the rebuilt list with it.
        int top = skills.getChild(0).getOffsetY();
        GameDriver.tap(((LayoutGroup) SkillsTest.row(attrs, "铁壁")).findChildByTag(11020));
        Menus.choose("放弃一级");
        // Taps button 2 of the confirm box (14) to say yes.
        GameDriver.tap(Menus.top(14), 2);
        // This waits for the row's text to read 铁壁(1级), which only appears once the tab has been
        // rebuilt.
        GameDriver.waitFor("the tab with a level less", 10000, () -> SkillsTest.row(attrs, "铁壁(1级)") != null);
        assertEquals("被动技能", ((ScrollingTextWidget) skills.getChild(0)).getText());
        assertEquals(top, skills.getChild(0).getOffsetY());
    }
}
