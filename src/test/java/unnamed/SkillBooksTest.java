package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import gameserver.Roles;

public class SkillBooksTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * Books come to the bag (12027). 使用 on a pet's book gets the code's own answer (it is studied on the pet's
     * panel); the skill book's asks what it teaches (14007), and once confirmed the role learns 重击 (14008) and the
     * book is gone; the formation book teaches 鹤翼阵 (14012). On the skill tab, 设为有效 on the formation's row puts
     * it in use (14015, 14014).
     */
    @Test
    public void studiesBooksFromTheBag() throws Exception {
        GameDriver.start(true);
        ScreenBuilder hud = GameDriver.enterWorld("scholar", "Scholar");
        Inventory board = GameActions.player.board;
        // Given in this order, the books land in slots 35, 36 and 37. Waiting for slot 37 waits
        // for all three.
        Roles.give(GameDriver.server, "Scholar", 4002);
        Roles.give(GameDriver.server, "Scholar", 4001);
        Roles.give(GameDriver.server, "Scholar", 4003);
        GameDriver.waitFor("the books in the bag", 10000, () -> board.getItemAt(37) != null);
        GameDriver.tap(hud, 11208);
        ScreenBuilder bag = GameDriver.screen(2);

        GameDriver.tap(BagTest.bagSlot(bag, 35));
        BagTest.choose("使用");
        assertEquals("请进入宠物详细界面使用!", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameDriver.tap(BagTest.bagSlot(bag, 36));
        BagTest.choose("使用");
        // The skill book asks what it teaches, and child 2 of screen 14 confirms.
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the skill learned", 10000, () -> GameActions.player.getSkillLevel(101) == 1);
        assertNull(board.getItemAt(36));
        assertEquals(1, GameDriver.server.received(14008).size());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameDriver.tap(BagTest.bagSlot(bag, 37));
        BagTest.choose("使用");
        // The formation book is studied at once, with no confirmation.
        assertEquals("学习阵型成功！", GameDriver.notice());
        assertNull(board.getItemAt(37));
        GameDriver.key(GameDriver.RIGHT_SOFT);

        Menus.closeAll();
        Menus.open("角色", "属性");
        ScreenBuilder attrs = Menus.top(3);
        GameDriver.tap(attrs, 31);
        GameDriver.waitFor("the skill tab", 5000, () -> SkillsTest.row(attrs, "鹤翼阵") != null);
        // 11039 is the row's 设为有效 button. The formation in use is then held in gearA.
        GameDriver.tap(((LayoutGroup) SkillsTest.row(attrs, "鹤翼阵")).findChildByTag(11039));
        GameDriver.waitFor("the formation in use", 10000, () -> GameActions.player.gearA != null
                && "鹤翼阵".equals(GameActions.player.gearA.name));
    }
}
