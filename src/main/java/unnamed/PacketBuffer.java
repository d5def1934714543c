/*
 * A big-endian byte buffer for building and parsing messages. Every write and read advances one
 * shared position, so values must be read back in the order and with the types they were written.
 * Strings and byte arrays carry a 3-byte length prefix, and strings store two bytes per char.
 * toPacket() frames the bytes written so far with a 4-byte header of total length and type, while
 * two StringBuffers collect text apart from the binary data.
 */
package unnamed;

public final class PacketBuffer {
    /**
     * Stored as a short; toPacket writes it as the last two header bytes.
     */
    private short type = 0;
    private byte[] buffer = null;
    /**
     * Next index to write or read; going past the array end throws ArrayIndexOutOfBoundsException.
     */
    private int position = 0;
    private StringBuffer firstText, secondText;

    /**
     * Null is ignored; the StringBuffer is only created on the first non-null append.
     */
    public final void appendFirstText(String string) {
        if (string == null) {
            return;
        }
        if (this.firstText == null) {
            this.firstText = new StringBuffer();
        }
        this.firstText.append(string);
    }

    /**
     * Returns an empty string, not null, when nothing has been appended.
     */
    public final String getFirstText() {
        if (this.firstText == null) {
            return "";
        } else {
            return this.firstText.toString();
        }
    }

    public final void appendSecondText(String string) {
        if (string == null) {
            return;
        }
        if (this.secondText == null) {
            this.secondText = new StringBuffer();
        }
        this.secondText.append(string);
    }

    public final String getSecondText() {
        if (this.secondText == null) {
            return "";
        } else {
            return this.secondText.toString();
        }
    }

    public PacketBuffer(int type) {
        this.type = (short) type;
        // A fresh buffer holds 1024 bytes, which bounds everything written to it.
        this.buffer = new byte[1024];
        this.position = 0;
    }

    /**
     * Wraps the given array as is, with reads and writes starting at index 0.
     */
    public PacketBuffer(int type, byte[] buffer) {
        this.type = (short) type;
        this.buffer = buffer;
        this.position = 0;
    }

    /**
     * Needed to read back what was just written, starting from the first value.
     */
    public final void rewind() {
        this.position = 0;
    }

    public final void writeBoolean(boolean value) {
        this.buffer[this.position++] = (byte) (value ? 1 : 0);
    }

    /**
     * Only the byte 1 reads as true; every other value reads as false.
     */
    public final boolean readBoolean() {
        if (this.buffer[this.position++] == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final void writeByte(byte value) {
        this.buffer[this.position++] = value;
    }

    public final byte readByte() {
        return this.buffer[this.position++];
    }

    public final void writeBytes(byte[] bytes) {
        // Null is written as length 0, so readBytes later returns an empty array, not null.
        if (bytes == null) {
            this.writeMedium(0);
            return;
        }
        this.writeMedium(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            this.writeByte(bytes[i]);
        }
    }

    public final byte[] readBytes() {
        byte[] bytes = new byte[this.readMedium()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = this.readByte();
        }
        return bytes;
    }

    /**
     * High byte first: 0x1234 is stored as 0x12, 0x34.
     */
    public final void writeShort(short value) {
        this.buffer[this.position++] = (byte) (value >>> 8);
        this.buffer[this.position++] = (byte) value;
    }

    /**
     * Each byte is masked with 255 so its sign bit does not spread into the higher bits.
     */
    public final short readShort() {
        return (short)
        (((this.buffer[this.position++] & 255) << 8)
        + (this.buffer[this.position++] & 255));
    }

    public final void writeInt(int value) {
        this.buffer[this.position++] = (byte) (value >>> 24);
        this.buffer[this.position++] = (byte) (value >>> 16);
        this.buffer[this.position++] = (byte) (value >>> 8);
        this.buffer[this.position++] = (byte) value;
    }

    public final int readInt() {
        return (int) ((this.buffer[this.position++] & 255) << 24)
        + ((this.buffer[this.position++] & 255) << 16)
        + ((this.buffer[this.position++] & 255) << 8)
        + (this.buffer[this.position++] & 255);
    }

    /**
     * Three-byte big-endian length used by strings and byte arrays; only the low 24 bits are
     * written, so lengths up to 16777215 fit.
     */
    private void writeMedium(int value) {
        this.buffer[this.position++] = (byte) (value >>> 16);
        this.buffer[this.position++] = (byte) (value >>> 8);
        this.buffer[this.position++] = (byte) value;
    }

    /**
     * Always non-negative, since the top byte of the int stays 0.
     */
    private int readMedium() {
        return (int) ((this.buffer[this.position++] & 255) << 16)
        + ((this.buffer[this.position++] & 255) << 8)
        + (this.buffer[this.position++] & 255);
    }

    public final void writeLong(long value) {
        this.buffer[this.position++] = (byte) (value >>> 56 & 255);
        this.buffer[this.position++] = (byte) (value >>> 48 & 255);
        this.buffer[this.position++] = (byte) (value >>> 40 & 255);
        this.buffer[this.position++] = (byte) (value >>> 32 & 255);
        this.buffer[this.position++] = (byte) (value >>> 24 & 255);
        this.buffer[this.position++] = (byte) (value >>> 16 & 255);
        this.buffer[this.position++] = (byte) (value >>> 8 & 255);
        this.buffer[this.position++] = (byte) (value & 255);
    }

    public final long readLong() {
        return (long) ((long) (this.buffer[this.position++] & 255) << 56L)
        + ((long) (this.buffer[this.position++] & 255) << 48L)
        + ((long) (this.buffer[this.position++] & 255) << 40L)
        + ((long) (this.buffer[this.position++] & 255) << 32L)
        + ((long) (this.buffer[this.position++] & 255) << 24L)
        + ((long) (this.buffer[this.position++] & 255) << 16L)
        + ((long) (this.buffer[this.position++] & 255) << 8L)
        + ((long) (this.buffer[this.position++] & 255));
    }

    /**
     * Null is written as the empty string. The length counts chars and each char takes two bytes,
     * so "ab" takes 3 + 4 = 7 bytes.
     */
    public final void writeString(String string) {
        if (string == null) {
            string = "";
        }
        this.writeMedium(string.length());
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            this.buffer[this.position++] = (byte) (c >>> 8);
            this.buffer[this.position++] = (byte) c;
        }
    }

    /**
     * Reverses writeString: reads a char count, then rebuilds each char from two bytes.
     */
    public final String readString() {
        int length = this.readMedium();
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            sb.append((char)
            (((this.buffer[this.position++] & 255) << 8)
            + (this.buffer[this.position++] & 255)));
        }
        return sb.toString();
    }

    public final short getType() {
        return this.type;
    }

    public final void setType(short type) {
        this.type = type;
    }

    /**
     * The header is the total packet length, header included, then the type, both high byte first;
     * e.g. 10 bytes written give a length of 14. Packets over 32767 bytes yield null.
     */
    public final byte[] toPacket() {
        byte[] packet = new byte[this.position + 4];
        if (packet.length > 32767 || this.type > 32767) {
            return null;
        }
        packet[0] = (byte) (packet.length >>> 8);
        packet[1] = (byte) packet.length;
        packet[2] = (byte) (this.type >>> 8);
        packet[3] = (byte) this.type;
        if (this.position > 0) {
            System.arraycopy(this.buffer, 0, packet, 4, this.position);
        }
        return packet;
    }
}
