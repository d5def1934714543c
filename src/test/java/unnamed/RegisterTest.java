package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class RegisterTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * From the register screen (213) the register form sends 5001 with what it holds; a taken account gets the
     * server's refusal as a notice and the game stays on the register screen, a new one logs in and reaches the
     * server list.
     */
    @Test
    public void registersANewAccountAndRefusesATakenOne() throws Exception {
        GameDriver.start(true);
        GameDriver.server.addAccount("taken", "pw");
        GameDriver.tap(213, 1);
        GameDriver.fill("taken", "other");
        assertEquals("该账号已被注册，请换一个账号", GameDriver.notice());
        // State 5, the register screen, stays after the refusal.
        assertEquals(5, MainCanvas.currentState);
        PacketBuffer request = GameDriver.server.received(5001).get(0);
        assertEquals("taken", request.readString());
        assertEquals("other", request.readString());

        // Dismisses the notice before registering again.
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(213, 1);
        GameDriver.fill("newbie", "pw2");
        // State 8 is the server list, reached only after logging in.
        GameDriver.waitState(8, 10000);
        // Both registrations sent 5001, but only the new account logged in with 5002.
        assertEquals(2, GameDriver.server.received(5001).size());
        assertEquals(1, GameDriver.server.received(5002).size());
        ScreenBuilder servers = GameDriver.screen(214);
        assertTrue(servers.getListChild(21411).getChild(0).getTag() instanceof TreeNode);
        assertEquals("newbie", GameActions.userName);
    }
}
