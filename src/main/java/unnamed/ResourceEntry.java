/*
 * Holds a named resource whose byte array decodes into PacketBuffer objects, along with a bitmask
 * of flags that are set and tested by bit value. readPacket decodes one framed packet and
 * readAllPackets decodes a counted list. Both read big-endian values through DataInputStream and
 * return null when data is absent or truncated.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ResourceEntry {
	public String name;
	public int protocolId;
	public byte[] data;
	public byte[] extraData;
	private int flagBits;

	public final void setFlag(boolean on, int bit) {
		if (on) {
			flagBits |= bit;
		} else {
			flagBits &= ~bit;
		}
	}

	public final boolean hasFlag(int bit) {
		if ((flagBits & bit) != 0) {
			return true;
		}
		return false;
	}

	public ResourceEntry(String name) {
		this.name = null;
		protocolId = 103;
		data = null;
		extraData = null;
		this.name = name;
	}

	public final PacketBuffer readPacket() {
		if (data == null) {
			return null;
		}
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(byteStream);
		PacketBuffer packet;
		try {
			// Frame layout is a length that counts the 4 header bytes, then the packet id, then
			// the body. A length of 10 gives a 6-byte body, and a length below 4 yields null.
			short length = in.readShort();
			short packetId = in.readShort();
			short bodyLength;
			if ((bodyLength = (short) (length - 4)) < 0) {
				return null;
			}
			byte[] body = new byte[bodyLength];
			if (bodyLength > 0) {
				in.readFully(body);
			}
			packet = new PacketBuffer(packetId, body);
		} catch (Exception e) {
			return null;
		} finally {
			Util.closeQuietly(in);
		}
		return packet;
	}

	public final PacketBuffer[] readAllPackets() {
		if (data == null) {
			return null;
		}
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(byteStream);
		try {
			int readInt;
			// A leading int is copied into PacketBuilder.counter only when it is non-negative, and
			// then a short gives the packet count.
			if ((readInt = in.readInt()) >= 0) {
				PacketBuilder.counter = readInt;
			}

			short count;
			PacketBuffer[] packets = new PacketBuffer[count = in.readShort()];
			byte[] body;
			Object obj = null;
			for (int i = 0; i < count; i++) {
				// Sizes are read unsigned, so 0xFFFF counts as 65535. A size below 4 leaves that
				// slot null in the returned array.
				int size = in.readShort() & 0xffff;
				short packetId = in.readShort();
				if ((size -= 4) >= 0) {
					body = new byte[size];
					if (size > 0) {
						in.readFully(body);
					}
					packets[i] = new PacketBuffer(packetId, body);
				}
			}

			return packets;
		} catch (Exception e) {
			return null;
		} finally {
			Util.closeQuietly(in);
		}
	}
}
