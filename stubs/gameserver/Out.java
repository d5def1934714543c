package gameserver;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in game server (see GameServer): one packet written in the client's wire form, big-endian, as
 * unnamed.PacketBuffer reads it: bool = 1 byte, string = u24 char count + UTF-16BE chars, bytes = u24 length + data.
 */
public class Out {
    final int type;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public Out(int type) {
        this.type = type;
    }

    public Out b(int v) {
        body.write(v);
        return this;
    }

    public Out bool(boolean v) {
        return b(v ? 1 : 0);
    }

    public Out s(int v) {
        return b(v >> 8).b(v);
    }

    public Out i(int v) {
        return s(v >> 16).s(v);
    }

    public Out l(long v) {
        return i((int) (v >> 32)).i((int) v);
    }

    public Out str(String v) {
        if (v == null)
            v = "";
        b(v.length() >> 16).s(v.length());
        for (char c : v.toCharArray())
            s(c);
        return this;
    }

    public Out bytes(byte[] v) {
        b(v.length >> 16).s(v.length);
        body.write(v, 0, v.length);
        return this;
    }

    /** Raw bytes, without a length in front. */
    public Out raw(byte[] v) {
        body.write(v, 0, v.length);
        return this;
    }

    /** The body written so far, to be sent inside another packet with bytes(). */
    public byte[] body() {
        return body.toByteArray();
    }

    /** [u16 length, header included][u16 type][body] */
    public byte[] toPacket() {
        byte[] b = body.toByteArray();
        byte[] p = new byte[b.length + 4];
        p[0] = (byte) (p.length >> 8);
        p[1] = (byte) p.length;
        p[2] = (byte) (type >> 8);
        p[3] = (byte) type;
        System.arraycopy(b, 0, p, 4, b.length);
        return p;
    }
}
