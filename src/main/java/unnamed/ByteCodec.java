/*
 * Decompresses DEFLATE data into a byte array that grows as needed. decode skips any zlib or gzip
 * header. inflate then reads block headers and dispatches each block to stored, fixed-code or
 * dynamic-code decoding until the final-block bit is seen. Every path writes through put and pulls
 * bits through bits, which share the input position and a small bit buffer. Anything after the
 * last block, such as checksums, is left unread, and malformed or truncated input ends in an
 * Exception.
 */
package unnamed;

/**
 * Inflater for the compressed blocks the server sends (map data, map scripts, resource tables).
 * CLDC has no java.util.zip, so DEFLATE (RFC 1951) is decoded here in plain Java. A zlib header
 * (RFC 1950) or a gzip header (RFC 1952) in front of the DEFLATE stream is recognised and skipped.
 */
public final class ByteCodec {

    /**
     * Length symbols 257..285 index these two tables. The length is the base plus that many extra
     * bits, so symbol 266 (index 9) reads one extra bit and gives 13 or 14.
     */
    private static final short[] LENGTH_BASE = {
        3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
        35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258
    };
    private static final byte[] LENGTH_EXTRA = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
        3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0
    };
    /**
     * Distance symbols 0..29 index these tables in the same way: symbol 4 reads one extra bit, for
     * a distance of 5 or 6.
     */
    private static final int[] DIST_BASE = {
        1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
        257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577
    };
    private static final byte[] DIST_EXTRA = {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
        7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13
    };
    /** Order in which the code length code lengths are stored. */
    private static final byte[] CLEN_ORDER = {
        16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
    };

    private final byte[] in;
    private int pos;
    /**
     * Bits already taken from the input but not yet consumed, lowest first; bitCount of them are
     * valid.
     */
    private int bitBuf;
    private int bitCount;
    private byte[] out;
    private int outLen;

    private ByteCodec(byte[] in, int start) {
        this.in = in;
        this.pos = start;
        // Starts at four times the input size, and at least 256 bytes, so typical data needs few
        // regrowths.
        this.out = new byte[Math.max(256, in.length * 4)];
    }

    /** The inflated bytes of data (zlib, gzip or raw DEFLATE). */
    public static byte[] decode(byte[] data) throws Exception {
        ByteCodec codec = new ByteCodec(data, headerLength(data));
        codec.inflate();
        byte[] result = new byte[codec.outLen];
        System.arraycopy(codec.out, 0, result, 0, codec.outLen);
        return result;
    }

    /** Length of a zlib or gzip header in front of the DEFLATE data, 0 when there is none. */
    private static int headerLength(byte[] d) throws Exception {
        if (d.length >= 2) {
            int b0 = d[0] & 0xFF;
            int b1 = d[1] & 0xFF;
            // zlib: a low nibble of 8 means DEFLATE, a high nibble of at most 7 is a window up to
            // 32K, and both bytes read big-endian must be a multiple of 31. For example, 0x78 0x9C
            // gives 30876, which is 31 × 996.
            if ((b0 & 0x0F) == 8 && (b0 >> 4) <= 7 && ((b0 << 8) | b1) % 31 == 0) {
                if ((b1 & 0x20) != 0) {
                    throw new Exception("zlib preset dictionary not supported");
                }
                return 2;
            }
            // gzip: after the magic bytes comes a fixed 10-byte header, and flag byte d[3] says
            // which optional fields follow, skipped here in stored order.
            if (b0 == 0x1F && b1 == 0x8B && d.length >= 10) {
                int flags = d[3] & 0xFF;
                int p = 10;
                if ((flags & 4) != 0) {
                    // The extra field is a two-byte little-endian length followed by that many
                    // bytes.
                    p += 2 + ((d[p] & 0xFF) | ((d[p + 1] & 0xFF) << 8));
                }
                if ((flags & 8) != 0) {
                    // The file name and comment are zero-terminated, and the loop leaves p just
                    // past the terminator.
                    while (d[p++] != 0) {
                    }
                }
                if ((flags & 16) != 0) {
                    while (d[p++] != 0) {
                    }
                }
                if ((flags & 2) != 0) {
                    p += 2;
                }
                return p;
            }
        }
        return 0;
    }

    /**
     * Returns the next n bits with the earliest bit lowest, loading whole bytes only when needed.
     * Afterwards fewer than 8 bits stay buffered, so they always belong to a byte already passed.
     * n of 0 returns 0 without reading.
     */
    private int bits(int n) throws Exception {
        while (bitCount < n) {
            if (pos >= in.length) {
                throw new Exception("compressed data truncated");
            }
            bitBuf |= (in[pos++] & 0xFF) << bitCount;
            bitCount += 8;
        }
        int v = bitBuf & ((1 << n) - 1);
        bitBuf >>>= n;
        bitCount -= n;
        return v;
    }

    /**
     * Doubles the buffer when full. In codes the source byte is read as the argument, before any
     * reallocation.
     */
    private void put(int b) {
        if (outLen == out.length) {
            byte[] bigger = new byte[out.length * 2];
            System.arraycopy(out, 0, bigger, 0, outLen);
            out = bigger;
        }
        out[outLen++] = (byte) b;
    }

    private void inflate() throws Exception {
        int last;
        do {
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                stored();
            } else if (type == 1) {
                codes(fixedLit, fixedDist);
            } else if (type == 2) {
                dynamic();
            } else {
                throw new Exception("bad block type");
            }
        } while (last == 0);
    }

    private void stored() throws Exception {
        // The buffered bits are leftovers of a byte already read, so dropping them aligns to the
        // byte boundary that stored blocks start on.
        bitBuf = 0;
        bitCount = 0;
        if (pos + 4 > in.length) {
            throw new Exception("compressed data truncated");
        }
        int len = (in[pos] & 0xFF) | ((in[pos + 1] & 0xFF) << 8);
        int nlen = (in[pos + 2] & 0xFF) | ((in[pos + 3] & 0xFF) << 8);
        pos += 4;
        // NLEN must be the ones' complement of LEN; for example, LEN 0x0005 needs NLEN 0xFFFA.
        if (len != (~nlen & 0xFFFF) || pos + len > in.length) {
            throw new Exception("bad stored block");
        }
        for (int i = 0; i < len; i++) {
            put(in[pos++]);
        }
    }

    /**
     * A canonical Huffman code: count[l] codes of length l, symbols sorted by code.
     */
    private static final class Huffman {
        /**
         * count[l] is how many symbols have code length l; count[0] counts unused symbols and is
         * never read by decodeSymbol.
         */
        final short[] count = new short[16];
        final short[] symbol;

        Huffman(byte[] lengths, int offset, int n) {
            symbol = new short[n];
            for (int i = 0; i < n; i++) {
                count[lengths[offset + i]]++;
            }
            short[] offs = new short[16];
            // offs[l] becomes the first slot in symbol for length-l codes. With lengths {2,1,3,3},
            // the counts for lengths 1..3 are 1,1,2 and offs becomes 0,1,2. symbol ends up
            // [1,0,2,3], matching the canonical codes 0, 10, 110 and 111.
            for (int l = 1; l < 15; l++) {
                offs[l + 1] = (short) (offs[l] + count[l]);
            }
            for (int i = 0; i < n; i++) {
                if (lengths[offset + i] != 0) {
                    symbol[offs[lengths[offset + i]]++] = (short) i;
                }
            }
        }
    }

    /**
     * Reads a code one bit at a time, most significant bit first. first tracks the first code of
     * the current length and index tracks where those codes start in symbol. With the table above,
     * a single 0 bit at length 1 gives code 0 < 0 + 1, so symbol[0] = 1 is returned.
     */
    private int decodeSymbol(Huffman h) throws Exception {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int count = h.count[len];
            if (code - count < first) {
                return h.symbol[index + (code - first)];
            }
            index += count;
            first += count;
            first <<= 1;
            code <<= 1;
        }
        throw new Exception("bad huffman code");
    }

    private static final Huffman fixedLit;
    private static final Huffman fixedDist;

    static {
        // The fixed code lengths of the DEFLATE format: literals 0..143 use 8 bits, 144..255 use
        // 9, 256..279 use 7 and 280..287 use 8, and all 30 distance codes use 5.
        byte[] l = new byte[288];
        for (int i = 0; i < 144; i++) {
            l[i] = 8;
        }
        for (int i = 144; i < 256; i++) {
            l[i] = 9;
        }
        for (int i = 256; i < 280; i++) {
            l[i] = 7;
        }
        for (int i = 280; i < 288; i++) {
            l[i] = 8;
        }
        fixedLit = new Huffman(l, 0, 288);
        byte[] d = new byte[30];
        for (int i = 0; i < 30; i++) {
            d[i] = 5;
        }
        fixedDist = new Huffman(d, 0, 30);
    }

    private void dynamic() throws Exception {
        // The 5-bit fields allow up to 288 and 32, so only these limits of 286 and 30 can be
        // exceeded.
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        if (nlen > 286 || ndist > 30) {
            throw new Exception("bad code counts");
        }
        byte[] lengths = new byte[320];
        for (int i = 0; i < ncode; i++) {
            lengths[CLEN_ORDER[i]] = (byte) bits(3);
        }
        Huffman lencode = new Huffman(lengths, 0, 19);
        // A freshly zeroed array, so the zero runs of symbols 17 and 18 can simply write len 0.
        lengths = new byte[320];
        int index = 0;
        // Literal/length and distance lengths form one sequence, so a repeat may run across the
        // boundary between the two tables.
        while (index < nlen + ndist) {
            int sym = decodeSymbol(lencode);
            if (sym < 16) {
                lengths[index++] = (byte) sym;
            } else {
                int len = 0;
                int repeat;
                if (sym == 16) {
                    if (index == 0) {
                        throw new Exception("repeat with no length");
                    }
                    // Symbol 16 repeats the previous length 3..6 times; symbols 17 and 18 write
                    // 3..10 and 11..138 zeros.
                    len = lengths[index - 1];
                    repeat = 3 + bits(2);
                } else if (sym == 17) {
                    repeat = 3 + bits(3);
                } else {
                    repeat = 11 + bits(7);
                }
                if (index + repeat > nlen + ndist) {
                    throw new Exception("too many lengths");
                }
                while (repeat-- > 0) {
                    lengths[index++] = (byte) len;
                }
            }
        }
        Huffman lit = new Huffman(lengths, 0, nlen);
        Huffman dist = new Huffman(lengths, nlen, ndist);
        codes(lit, dist);
    }

    /**
     * Decodes symbols until end-of-block (256). Symbols 0..255 are literal bytes, and 257..285
     * start a length/distance pair.
     */
    private void codes(Huffman lit, Huffman dist) throws Exception {
        for (;;) {
            int sym = decodeSymbol(lit);
            if (sym < 256) {
                put(sym);
            } else if (sym == 256) {
                return;
            } else {
                sym -= 257;
                if (sym >= 29) {
                    throw new Exception("bad length code");
                }
                int len = LENGTH_BASE[sym] + bits(LENGTH_EXTRA[sym]);
                int dsym = decodeSymbol(dist);
                if (dsym >= 30) {
                    throw new Exception("bad distance code");
                }
                int d = DIST_BASE[dsym] + bits(DIST_EXTRA[dsym]);
                // A distance may reach into earlier blocks, but never before the start of the
                // output.
                if (d > outLen) {
                    throw new Exception("distance too far back");
                }
                // Copies one byte at a time so an overlapping copy repeats recent output: distance
                // 1 with length 4 after "a" yields "aaaa".
                while (len-- > 0) {
                    put(out[outLen - d]);
                }
            }
        }
    }
}
