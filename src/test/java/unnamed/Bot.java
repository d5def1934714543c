package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player for the tests: it speaks the client's wire form to the stand-in server over the socket, logs an
 * account in, creates a role and enters the world with it, then sends what a test makes it send and keeps what
 * the server sends it.
 */
class Bot {
    final int roleId;
    /** The account's id and the key its login got (the photo service asks for them). */
    long accountId;
    int key;
    private final Socket socket;
    private final OutputStream out;
    private final List<PacketBuffer> received = new ArrayList<PacketBuffer>();

    Bot(String account, String role) throws Exception {
        GameDriver.server.addAccount(account, "secret");
        // This connects to the server the driver runs, on the loopback address at port 30000.
        socket = new Socket(InetAddress.getLoopbackAddress(), 30000);
        out = socket.getOutputStream();
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read();
            }
        });
        // The reader is a daemon thread, so a bot left open never keeps the JVM running.
        reader.setDaemon(true);
        reader.start();
        PacketBuffer p = new PacketBuffer(5002);
        p.writeString(account);
        p.writeString("secret");
        p.writeString("");
        p.writeString("");
        p.writeByte((byte) 0);
        p.writeByte((byte) 0);
        // The login answer holds a status byte 0, then the account's id as a long and the key as
        // an int.
        PacketBuffer r = request(p);
        assertEquals(0, r.readByte());
        accountId = r.readLong();
        key = r.readInt();
        p = new PacketBuffer(1);
        // Only the low 32 bits of the account's id go into this packet.
        p.writeInt((int) accountId);
        p.writeInt(key);
        p.writeByte((byte) 0);
        p.writeInt(320200);
        p.writeByte((byte) 1);
        assertEquals(0, request(p).readByte());
        p = new PacketBuffer(10002);
        p.writeByte((byte) 0);
        p.writeByte((byte) 0);
        p.writeByte((byte) 0);
        p.writeInt(0);
        p.writeInt(0);
        p.writeInt(0);
        p.writeString(role);
        r = request(p);
        assertEquals(0, r.readByte());
        // The id of the created role is kept; entering the world sends it back.
        roleId = r.readInt();
        p = new PacketBuffer(2);
        p.writeInt(roleId);
        p.writeInt(5308478);
        p.writeInt(0);
        p.writeString("");
        p.writeByte((byte) 1);
        p.writeString("");
        p.writeString("");
        p.writeString("");
        assertEquals(0, request(p).readByte());
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                // The length counts the 4 bytes of the length and the type, so a length of 10
                // leaves a body of 6 bytes.
                int length = in.readUnsignedShort();
                short type = in.readShort();
                byte[] body = new byte[length - 4];
                in.readFully(body);
                synchronized (received) {
                    received.add(new PacketBuffer(type, body));
                    // Wakes any await blocked on received.
                    received.notifyAll();
                }
            }
        } catch (Exception e) {
        }
    }

    void send(PacketBuffer packet) throws Exception {
        out.write(packet.toPacket());
        out.flush();
    }

    /** Sends a request and waits for the server's packet of the same type. */
    PacketBuffer request(PacketBuffer packet) throws Exception {
        // The count is taken before sending, so the answer awaited is the first packet of that
        // type after the ones already received.
        int before = count(packet.getType());
        send(packet);
        return await(packet.getType(), before);
    }

    int count(int type) {
        synchronized (received) {
            int n = 0;
            for (PacketBuffer p : received)
                if (p.getType() == type)
                    n++;
            return n;
        }
    }

    /** The packet of that type after the first {@code after} of them, once it arrives. */
    PacketBuffer await(int type, int after) throws Exception {
        // Each await waits at most 10 seconds in all. The loop recounts after every wakeup, since
        // wait can return early.
        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (true) {
                int n = 0;
                for (PacketBuffer p : received)
                    if (p.getType() == type && n++ == after)
                        return p;
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    throw new AssertionError("the bot got no packet " + type);
                received.wait(left);
            }
        }
    }

    void close() throws Exception {
        socket.close();
    }
}
