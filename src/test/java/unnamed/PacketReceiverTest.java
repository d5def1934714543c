package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PacketReceiverTest {

    /** An answer of the HTTP channel: [int T][short count], then each packet as [u16 length][u16 type][payload]. */
    private static byte[] answer() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(5);
        out.writeShort(2);
        out.writeShort(8);
        out.writeShort(10012);
        out.writeInt(42);
        out.writeShort(4);
        out.writeShort(5002);
        return bytes.toByteArray();
    }

    private static void await(PacketReceiver receiver, ResourceEntry entry) throws Exception {
        for (int i = 0; i < 200 && !receiver.isDone(entry); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * The HTTP channel's poller sends each queued request and hands the packets of the answer back, in order, with
     * the server's counter; a request the server refuses is done and brings no packet.
     */
    @Test
    public void requestsAreSentAndTheirPacketsHandedBack() throws Exception {
        final byte[] body = answer();
        HttpServer server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    boolean known = exchange.getRequestURI().getPath().equals("/A");
                    exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
                    OutputStream out = exchange.getResponseBody();
                    if (known) {
                        out.write(body);
                    }
                    out.close();
                } catch (Exception e) {
                }
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        PacketReceiver receiver = new PacketReceiver();
        try {
            ResourceEntry entry = new ResourceEntry(base + "/A?T=0");
            receiver.addRequest(entry);
            await(receiver, entry);
            PacketBuffer[] packets = receiver.drainPackets();
            assertEquals(2, packets.length);
            assertEquals(10012, packets[0].getType());
            assertEquals(42, packets[0].readInt());
            assertEquals(5002, packets[1].getType());
            assertEquals(5, PacketBuilder.counter);
            assertNull(receiver.drainPackets());

            ResourceEntry refused = new ResourceEntry(base + "/B");
            receiver.addRequest(refused);
            await(receiver, refused);
            assertEquals(404, refused.protocolId);
            assertNull(receiver.drainPackets());
            assertFalse(receiver.isBusy());
        } finally {
            receiver.close();
            server.stop(0);
        }
    }
}
