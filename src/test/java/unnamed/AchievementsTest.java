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
     * 角色 > 成就 lists what the role reached (206, 11050) and shows one's details (what its row holds: its name and
     * note); turning back from the first page is refused by the game. 角色 > 怪物图鉴 opens the monster handbook (82,
     * 15005): a new role has met none; once it has fought the village's wolf, the wolf has its name there, the others
     * none, and shows its description (11503).
     */
    @Test
    public void listsAchievementsAndOpensTheHandbook() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("hunter", "Hunter");
        Menus.open("角色", "成就");
        ScreenBuilder achievements = Menus.top(206);
        assertEquals("Hunter的成就", Menus.text(achievements, 20601));
        // The first row of list 20606 is the first achievement reached.
        LayoutGroup row = (LayoutGroup) achievements.getListChild(20606).getChild(0);
        assertEquals("初入江湖", ((ScrollingTextWidget) row.findChildByTag(20608)).getText());
        assertEquals("10点", ((ScrollingTextWidget) row.findChildByTag(20609)).getText());
        assertEquals(1, GameDriver.server.received(11050).size());
        // LEFT on the first page is refused with a notice and changes no page.
        GameDriver.key(GameDriver.LEFT);
        assertEquals("已到首页！", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(row);
        String detail = Menus.panelText(Menus.top(15), 1);
        assertTrue(detail, detail.startsWith("成就名:初入江湖\n成就描述:进入游戏世界\n"));

        Menus.closeAll();
        // For a new role the share is 0%, and the second monster's name is hidden.
        ScrollList monsters = handbook("0%");
        assertEquals("2.   ？？？", name(monsters, 1));
        Menus.closeAll();

        // the wolf of the village fought: the handbook holds it
        Hero hero = GameActions.player;
        // The hero walks below the wolf's corner first. The tap on 15, 4 then starts the fight,
        // and state 31 is the battle.
        GameDriver.tapCell(14, 7);
        GameDriver.waitFor("the hero below the wolf's corner", 10000, () -> hero.getColumn() == 14 && hero.getRow() == 7);
        GameDriver.tapCell(15, 4);
        GameDriver.waitState(31, 20000);
        BattleTest.fight(MainCanvas.battleController, 0);
        // State 20 is the world again after the fight.
        GameDriver.waitState(20, 15000);
        // Meeting the wolf raises the share from 0% to 20%. Only its row gains a name.
        ScrollList known = handbook("20%");
        assertEquals("1.   ？？？", name(known, 0));
        assertEquals("2.   野狼", name(known, 1));
        GameDriver.tap(known.getChild(1));
        GameDriver.waitFor("the monster's description", 5000, () -> GameDriver.server.received(11503).size() == 1);
        // The description comes after the 11503 reply, so the test waits for it rather than
        // asserting at once.
        GameDriver.waitFor("the description read", 5000,
                () -> "成群出没的野狼，攻击迅速".equals(((PlayerProfile) known.getChild(1).getTag()).remark));
    }

    /** 角色 > 怪物图鉴 (82, 15005), once its share of the monsters met shows. */
    static ScrollList handbook(String share) throws Exception {
        Menus.open("角色", "怪物图鉴");
        ScreenBuilder book = Menus.top(82);
        // The handbook fills only after the server answers, so the share text is the sign that it
        // is ready.
        GameDriver.waitFor("the handbook", 5000, () -> share.equals(Menus.text(book, 8206)));
        return book.getListChild(8201);
    }

    static String name(ScrollList monsters, int row) {
        return ((ScrollingTextWidget) ((LayoutGroup) monsters.getChild(row)).findChildByTag(8203)).getText();
    }
}
