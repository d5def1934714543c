package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class AchievementsTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * 角色 > 成就 lists what the role reached (206, 11050) and shows one's details; turning back from the first page
     * is refused by the game. 角色 > 怪物图鉴 opens the monster handbook (82, 15005): the monsters met have a name,
     * the others none, and a monster met shows its description (11503).
     */
    @Test
    public void listsAchievementsAndOpensTheHandbook() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("hunter", "Hunter");
        Menus.open("角色", "成就");
        ScreenBuilder achievements = Menus.top(206);
        assertEquals("Hunter的成就", Menus.text(achievements, 20601));
        LayoutGroup row = (LayoutGroup) achievements.getListChild(20606).getChild(0);
        assertEquals("初入江湖", ((ScrollingTextWidget) row.findChildByTag(20608)).getText());
        assertEquals("10点", ((ScrollingTextWidget) row.findChildByTag(20609)).getText());
        assertEquals(1, GameDriver.server.received(11050).size());
        GameDriver.key(GameDriver.LEFT);
        assertEquals("已到首页！", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(row);
        assertTrue(Menus.panelText(Menus.top(15), 1).contains("初入江湖"));

        Menus.closeAll();
        Menus.open("角色", "怪物图鉴");
        ScreenBuilder book = Menus.top(82);
        ScrollList monsters = book.getListChild(8201);
        GameDriver.waitFor("the handbook", 5000, () -> "20%".equals(Menus.text(book, 8206)));
        assertEquals("1.   史莱姆", ((ScrollingTextWidget) ((LayoutGroup) monsters.getChild(0)).findChildByTag(8203)).getText());
        assertEquals("2.   ？？？", ((ScrollingTextWidget) ((LayoutGroup) monsters.getChild(1)).findChildByTag(8203)).getText());
        GameDriver.tap(monsters.getChild(0));
        GameDriver.waitFor("the monster's description", 5000, () -> GameDriver.server.received(11503).size() == 1);
        GameDriver.waitFor("the description read", 5000,
                () -> "软绵绵的小怪，新手练级的好对象".equals(((PlayerProfile) monsters.getChild(0).getTag()).remark));
    }
}
