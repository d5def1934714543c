package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class PacketBufferTest {

    /** A request written, put in its wire form and read back the way PacketReader reads the socket. */
    @Test
    public void wireFormRoundTrip() throws Exception {
        PacketBuffer out = new PacketBuffer(10012);
        out.writeInt(123456789);
        out.writeString("玩家01");
        out.writeBoolean(true);
        out.writeLong(-5L);
        out.writeBytes(new byte[] { 1, 2, 3 });
        out.writeShort((short) -2);
        byte[] wire = out.toPacket();

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(wire));
        int length = in.readShort() & 0xffff;
        short type = in.readShort();
        assertEquals(wire.length, length);
        assertEquals(10012, type);
        byte[] payload = new byte[length - 4];
        in.readFully(payload);

        PacketBuffer back = new PacketBuffer(type, payload);
        assertEquals(123456789, back.readInt());
        assertEquals("玩家01", back.readString());
        assertTrue(back.readBoolean());
        assertEquals(-5L, back.readLong());
        assertArrayEquals(new byte[] { 1, 2, 3 }, back.readBytes());
        assertEquals(-2, back.readShort());
    }
}
