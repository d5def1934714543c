/*
 * Reads length-prefixed packets from a stream on a background thread that the constructor starts,
 * wraps each body with its id in a PacketBuffer and hands it to PacketBuilder.queueRetry. The loop
 * runs until stop() clears the flag or a read fails. Then the stream is closed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PacketReader implements Runnable {

	private boolean running = true;
	private short packetId = 0;
	private int packetLength = 0;
	private final short[] prefixedIds = new short[] { };
	private int lastRead = 0;
	private static int totalBytes = 0;
	private DataInputStream input;
	private SocketSession handler = null;

	public PacketReader(DataInputStream input, SocketSession service) {
		this.input = input;
		handler = service;
		// The reader thread starts here, so run() may already be reading before the constructor
		// returns.
		new Thread(this).start();
	}

	public final boolean isRunning() {
		return running;
	}

	public final void stop() {
		running = false;
	}

	public final void run() {

		byte[] rawPacket;
		try {

			while (running) {
				
				// The length field is read as a signed short, so 0xFFFF reads as -1 and ends the
				// loop; other values are masked to 0..65535 below.
				if ((packetLength = input.readShort()) == -1)
					break;
				packetLength &= 0xffff;

				packetId = input.readShort();
				rawPacket = null;
				// The length counts the 2-byte length and 2-byte id, so a body is length - 4
				// bytes; ids listed in prefixedIds carry one extra byte that is skipped, leaving
				// length - 5.
				for (int i = 0; i < prefixedIds.length; ++i)
					if (packetId == prefixedIds[i]) {
						input.readByte();
						rawPacket = new byte[packetLength - 5];
						break;
					}
				if (rawPacket == null)
					rawPacket = new byte[packetLength - 4];
				lastRead = input.read(rawPacket);
				// A single read may return fewer bytes than asked, so the rest of the body is read
				// one byte at a time.
				if (lastRead != rawPacket.length)
					while (lastRead < rawPacket.length)
						rawPacket[lastRead++] = input.readByte();

				PacketBuffer pkt = new PacketBuffer(packetId, rawPacket);
				PacketBuilder.queueRetry(pkt);
				totalBytes += packetLength;
			}

		} catch (Exception ex) {
			// After stop() no cleanup is done here; only an unexpected failure closes the
			// session's streams.
			if (running) {
				handler.closeStreams();
				if (!handler.hasFlag((byte) 4))
					ScreenBuilder.setBusyHint();
			}
		}
		try {
			input.close();
		} catch (IOException e) {
		}
		running = false;
	}
}
