package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

public class LoginTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * 已有账号 leads to the login screen (215); a wrong password gets the server's refusal and no server list, the
     * right one the server list (214); the server chosen takes the account (1) and sends its role list (10001),
     * empty here, so the role creation screen (107) opens.
     */
    @Test
    public void logsInWithTheRightPasswordAndPicksAServer() throws Exception {
        GameDriver.start(true);
        GameDriver.server.addAccount("player", "secret");
        GameDriver.tap(213, 5);
        GameDriver.tap(215, 1);
        GameDriver.fill("player", "wrong");
        assertEquals("账号或密码错误", GameDriver.notice());
        // State 5 is the login screen; the refusal keeps the game there.
        assertEquals(5, MainCanvas.currentState);
        // No server list is asked (5007) after a refusal.
        assertEquals(0, GameDriver.server.received(5007).size());

        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(215, 1);
        GameDriver.fill("player", "secret");
        GameDriver.waitState(8, 10000);
        GameDriver.tap(GameDriver.screen(214).getListChild(21411).getChild(0));
        GameDriver.waitState(6, 10000);
        assertNotNull(GameDriver.screen(107));
        // The chosen server gets one 1 and one role list request.
        assertEquals(1, GameDriver.server.received(1).size());
        assertEquals(1, GameDriver.server.received(10001).size());
    }
}
