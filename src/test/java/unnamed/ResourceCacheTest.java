/*
 * Builds one uncompressed resource table, compresses it six ways, and checks that
 * ResourceCache.readCompressed gives back the same entries each time. The test hand-writes the
 * table's bytes, deflates them at three levels, with and without a zlib header, and wraps each
 * result in a packet. It then reads the entries back through the cache's lookups by id.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.Test;

public class ResourceCacheTest {

    /**
     * Lays out the table as the assertions read it: a count byte, then id, length and data for
     * each of two plain entries. Next comes a count byte and one extra entry, with its id, a
     * length-prefixed data block and a length-prefixed extra block.
     */
    private static byte[] table(byte[] picture, byte[] frames, byte[] extra) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2);
        out.writeShort(1216);
        out.writeShort(picture.length);
        out.write(picture);
        out.writeShort(1231);
        out.writeShort(0);
        out.writeByte(1);
        out.writeShort(7);
        out.writeShort(frames.length);
        out.write(frames);
        out.writeShort(extra.length);
        out.write(extra);
        return bytes.toByteArray();
    }

    private static byte[] deflate(byte[] data, int level, boolean zlibHeader) {
        Deflater deflater = new Deflater(level, !zlibHeader);
        deflater.setInput(data);
        deflater.finish();
        // The output buffer is big enough for one deflate call to hold all the output, even for
        // stored blocks, which add a few bytes to the input.
        byte[] buffer = new byte[data.length * 2 + 64];
        int n = deflater.deflate(buffer);
        byte[] result = new byte[n];
        System.arraycopy(buffer, 0, result, 0, n);
        return result;
    }

    /**
     * The compressed resource tables the server sends (reply to the resource request) are inflated and stored by
     * id, whatever block kinds the compressor chose (stored, fixed or dynamic Huffman codes, with or without zlib's
     * header); an entry of length 0 is left out.
     */
    @Test
    public void compressedTablesAreInflatedAndStoredById() throws Exception {
        // The fixed seed keeps the random bytes the same on each run; they resist compression,
        // while the repeated text and the 13-step pattern compress well.
        Random random = new Random(7);
        byte[] picture = new byte[3000];
        random.nextBytes(picture);
        byte[] frames = "frame frame frame frame frame frame frame frame".getBytes("UTF-8");
        byte[] extra = new byte[500];
        // The values cycle through 0, 7, …, 84 and repeat from i = 13, all below 128, so the byte
        // cast keeps them whole.
        for (int i = 0; i < extra.length; i++) {
            extra[i] = (byte) (i % 13 * 7);
        }
        byte[] plain = table(picture, frames, extra);
        int[] levels = { Deflater.NO_COMPRESSION, Deflater.BEST_SPEED, Deflater.BEST_COMPRESSION };
        for (int i = 0; i < levels.length; i++) {
            for (int header = 0; header < 2; header++) {
                byte[] body = deflate(plain, levels[i], header == 1);
                // The packet is rewound after the write so that readCompressed reads the body from
                // its start.
                PacketBuffer packet = new PacketBuffer(10520, new byte[body.length + 3]);
                packet.writeBytes(body);
                packet.rewind();
                ResourceCache.readCompressed(packet);
                assertArrayEquals(picture, ResourceCache.getEntry(1216).data);
                // Entry 1231 was written with length 0, so the cache must hold nothing for it.
                assertNull(ResourceCache.getEntry(1231));
                assertArrayEquals(frames, ResourceCache.getExtraEntry(7).data);
                assertArrayEquals(extra, ResourceCache.getExtraEntry(7).extraData);
            }
        }
    }
}
