/*
 * Serves 404 to every request from a loopback HTTP server, queues one request to it on a
 * PacketReceiver, polls until the receiver reports it done, then checks the status recorded on the
 * entry, that no packets can be drained and that the receiver is idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PacketReceiverTest {

    private static void await(PacketReceiver receiver, ResourceEntry entry) throws Exception {
        // Polls at most 200 times at 20 ms, about four seconds; on timeout it returns quietly and
        // the assertions report the failure.
        for (int i = 0; i < 200 && !receiver.isDone(entry); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * A request of the HTTP channel's poller that the server refuses is done and brings no packet (the packets of
     * an answer are handed back on HttpChannelTest's login).
     */
    @Test
    public void aRefusedRequestIsDoneWithNoPacket() throws Exception {
        // Port 0 lets the system pick a free port, read back when building the base address.
        HttpServer server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    // A length of -1 sends the 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                    exchange.getResponseBody().close();
                } catch (Exception e) {
                }
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        PacketReceiver receiver = new PacketReceiver();
        try {
            ResourceEntry refused = new ResourceEntry(base + "/B");
            receiver.addRequest(refused);
            await(receiver, refused);
            assertEquals(404, refused.protocolId);
            assertNull(receiver.drainPackets());
            assertFalse(receiver.isBusy());
        } finally {
            // Runs even when an assertion fails, so neither the receiver nor the server outlives
            // the test.
            receiver.close();
            server.stop(0);
        }
    }
}
