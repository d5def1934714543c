package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class HttpChannelTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * With no socket to dial, the client falls back to the HTTP channel (8079) after its wait, and the same
     * packets log the account in and take it to a server's role list.
     */
    @Test
    public void theLoginGoesOverHttpWhenTheSocketIsClosed() throws Exception {
        GameDriver.start(false);
        GameDriver.tap(213, 1);
        GameDriver.fill("webuser", "pw");
        GameDriver.waitState(8, 40000);
        assertNotNull(PacketBuilder.dialog);
        // No socket session was opened, yet the server list came up, so the login packets went
        // over the HTTP channel.
        assertNull(PacketBuilder.socketSession);
        GameDriver.tap(GameDriver.screen(214).getListChild(21411).getChild(0));
        GameDriver.waitState(6, 40000);
        assertNotNull(GameDriver.screen(107));
        // The HTTP channel sends the role list request exactly once, as the socket does.
        assertEquals(1, GameDriver.server.received(10001).size());
    }
}
