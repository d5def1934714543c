package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import gameserver.Roles;

public class LockedActionTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * An account whose security lock was set in an earlier session logs in: the login (5002) tells the game of the
     * lock. 加为好友 in another player's menu (13) is guarded: the lock is asked (56, 10009); a wrong password gets
     * the server's refusal and adds nobody, the right one lets the action go on (13530).
     */
    @Test
    public void aLockedActionAsksForTheLock() throws Exception {
        GameDriver.start(true);
        Bot bot = new Bot("other", "Other");
        GameDriver.server.addAccount("keeper", "secret");
        // The lock is set on the server before login, so the login's 5002 carries it.
        Roles.lock(GameDriver.server, "keeper", "2468");
        GameDriver.tap(213, 5);
        GameDriver.tap(215, 1);
        GameDriver.fill("keeper", "secret");
        // Flag 2 is the lock that 5002 reported.
        assertTrue(GameActions.hasFlag(2));
        GameDriver.tap(GameDriver.screen(214).getListChild(21411).getChild(0));
        GameDriver.tap(GameDriver.screen(107).getListChild(10701).getChild(0));
        GameDriver.fill("Keeper");
        GameDriver.waitFor("the new role in the list", 10000, () -> MainCanvas.getPageItem(0) != null);
        GameDriver.tap(GameDriver.screen(216).getListChild(1).getChild(0));
        // The world's hud must be up before the menus are used.
        GameDriver.hud();

        Menus.open("社交", "周围");
        ScreenBuilder around = Menus.top(73);
        GameDriver.tap(around.getListChild(7302).getChild(0));
        Menus.choose("加为好友");
        GameDriver.fill("1111");
        assertEquals("安全锁密码错误", GameDriver.notice());
        // The wrong password adds no friend: no 13530.
        assertEquals(0, GameDriver.server.received(13530).size());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameDriver.tap(around.getListChild(7302).getChild(0));
        Menus.choose("加为好友");
        GameDriver.fill("2468");
        assertEquals("成功加为好友", GameDriver.notice());
        // One 10009 for each password tried.
        assertEquals(2, GameDriver.server.received(10009).size());
        PacketBuffer added = GameDriver.server.received(13530).get(0);
        // The leading short is skipped; the bot's role id follows.
        added.readShort();
        assertEquals(bot.roleId, added.readInt());
        bot.close();
    }
}
