package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SkillsTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * The teacher in the village (技能导师) shows its skills (36, 14001): 重击 is learned (14002) with the role's skill points and shows on the role's
     * skill tab, where it becomes the skill of auto battle (14009); its next level needs more points than are
     * left, which the server says. The row's 放弃 > 全部放弃, confirmed, gives the skill up (14003): its points come back and
     * the tab no longer lists it. The tab's 学习 opens the bag, whose books are studied there.
     */
    @Test
    public void learnsASkill() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("learner", "Learner");
        GameDriver.tapCell(10, 10);
        ScreenBuilder teacher = GameDriver.screen(46);
        assertEquals("技能导师", ((ScrollingTextWidget) teacher.getChildById(1)).getText());
        GameDriver.tap(teacher.getListChild(6).getChild(0));
        ScreenBuilder shop = Menus.top(36);
        // The role has 2 skill points. 重击 at level 1 takes one, which leaves 1点.
        assertEquals("2点", Menus.text(shop, 3602));
        GameDriver.tap(row(shop, "重击"));
        Menus.choose("开始学习");
        GameDriver.waitFor("the skill learned", 10000, () -> GameActions.player.getSkillLevel(101) == 1);
        assertEquals(1, GameDriver.server.received(14002).size());
        GameDriver.waitFor("the shop showing the points left", 5000, () -> "1点".equals(Menus.text(shop, 3602)));

        Menus.choose("学习2级");
        assertTrue(GameDriver.notice().contains("技能点不足"));
        // The server refuses the second level, so the level stays 1.
        assertEquals(1, GameActions.player.getSkillLevel(101));

        ScreenBuilder attrs = skillTab();
        LayoutGroup learned = (LayoutGroup) row(attrs, "重击");
        assertNotNull(learned);
        GameDriver.tap(learned.findChildByTag(11039));
        assertTrue(GameDriver.notice().contains("自动战斗技能"));
        // lastIndex holds the id of the auto battle skill.
        assertEquals(101, GameActions.player.lastIndex);
        assertEquals(1, GameDriver.server.received(14009).size());
        GameDriver.tap(7, 8);

        GameDriver.tap(((LayoutGroup) row(attrs, "重击")).findChildByTag(11020));
        Menus.choose("全部放弃");
        GameDriver.tap(Menus.top(14), 2);
        GameDriver.waitFor("the skill given up", 10000, () -> GameActions.player.getSkillLevel(101) == 0);
        assertEquals(1, GameDriver.server.received(14003).size());
        // Giving the skill up returns its point: attribute 5 is back to 2.
        assertEquals(2, GameActions.player.getAttribute(5));
        GameDriver.waitFor("the tab without it", 5000, () -> row(attrs, "重击") == null);

        // 学习 on the tab: the bag, whose books the role studies (使用)
        GameDriver.tap(Menus.top(3), 3201);
        // The bag opened from the tab carries the player as its view's tag.
        assertSame(GameActions.player, Menus.top(2).getView().getTag());
    }

    /** 角色 > 属性, its skill tab (31) once its list (38) is built. */
    static ScreenBuilder skillTab() throws Exception {
        Menus.closeAll();
        Menus.open("角色", "属性");
        ScreenBuilder attrs = Menus.top(3);
        GameDriver.tap(attrs, 31);
        GameDriver.waitFor("the skill tab", 5000, () -> attrs.getListChild(38).getChildCount() > 0);
        return attrs;
    }

    /** The row of a skill of that name in the teacher's list (3601) or the skill tab (38). */
    static Widget row(ScreenBuilder screen, String name) {
        // Slot 36 is the teacher's screen, with list 3601 and name widget 3606. Any other screen
        // is read as the skill tab, with 38 and 3102.
        ScrollList list = screen.getListChild(screen.getSlot() == 36 ? 3601 : 38);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Headers such as 被动技能 are not LayoutGroups and are skipped.
            if (!(list.getChild(i) instanceof LayoutGroup))
                continue;
            Widget w = ((LayoutGroup) list.getChild(i)).findChildByTag(screen.getSlot() == 36 ? 3606 : 3102);
            // contains also matches names shown with their level, such as 铁壁(1级).
            if (w != null && ((ScrollingTextWidget) w).getText().contains(name))
                return list.getChild(i);
        }
        return null;
    }
}
