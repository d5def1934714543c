/*
 * Loads bitmap glyph fonts from resources under /common/ and keeps one instance per pixel size in
 * a static cache. forSize looks in the cache and otherwise calls load, which reads a short glyph
 * count and then, for each glyph, a char followed by its bitmap bytes into a table keyed by
 * character code. Printable ASCII glyphs are stored with halfRowBytes per row and all other glyphs
 * with rowBytes per row, so callers use those getters to step through a bitmap from getGlyph. A
 * failed load returns null and is not cached, so the next forSize call tries again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class GlyphFont {
    private int width = 12;
    private int height = 12;
    private int rowBytes;
    private int halfRowBytes;
    private Hashtable glyphs = null;

    private static Hashtable cache;

    private GlyphFont(int n, int n2) {
        this.glyphs = new Hashtable<>();
        this.width = n;
        this.height = n2;
        // Bytes per row is the pixel width divided by 8, rounded up: width 12 gives 1 + 1 = 2, and
        // the half width of 6 gives halfRowBytes 1.
        this.rowBytes = n / 8 + (n % 8 == 0 ? 0 : 1);
        n = n / 2;
        this.halfRowBytes = n / 8 + (n % 8 == 0 ? 0 : 1);
    }

    private static final GlyphFont load(String resourceName, int width, int height) {
        String resourcePath;
        InputStream inputStream;
        if ((inputStream = GameUtil.getResourceStream(resourcePath = new StringBuffer().append("/common/").append(resourceName).toString())) == null) {
            return null;
        }
        DataInputStream dataStream = new DataInputStream(inputStream);
        GlyphFont font;
        // For size 12, a full glyph is 2 * 12 = 24 bytes and a half-width glyph is 1 * 12 = 12
        // bytes; these sizes must match the resource layout exactly, or every later record is read
        // from the wrong offset.
        int glyphDataSize = (font = new GlyphFont(width, height)).getGlyphSize();
        int halfGlyphDataSize = font.halfRowBytes * font.height;
        try {
            // The count is a signed short, so a negative value skips the loop and yields a font
            // with no glyphs.
            short glyphCount = dataStream.readShort();
            for (int i = 0; i < glyphCount; i++) {
                char ch = dataStream.readChar();
                Integer key = new Integer((int) ch);
                byte[] glyph;
                // printable ASCII glyphs are stored at half width
                if (isPrintable(ch)) {
                    glyph = new byte[halfGlyphDataSize];
                } else {
                    glyph = new byte[glyphDataSize];
                }
                dataStream.readFully(glyph);
                font.glyphs.put(key, glyph);
            }
            return font;
        } catch (Exception ex) {
            return null;
        } finally {
            Util.closeQuietly(inputStream);
            Util.closeQuietly(dataStream);
        }
    }

    public final byte[] getGlyph(char ch) {
        if (this.glyphs == null) {
            return null;
        }
        return (byte[]) this.glyphs.get(new Integer((int) ch));
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getRowBytes() {
        return this.rowBytes;
    }

    public final int getHalfRowBytes() {
        return this.halfRowBytes;
    }

    public final int getGlyphSize() {
        return this.rowBytes * this.height;
    }

    public static boolean isPrintable(char ch) {
        if (ch >= ' ' && ch <= '~') {
            return true;
        }
        return false;
    }

    /**
     * The same size is used for width and height, and the resource name is the size followed by
     * ".t", for example "12.t".
     */
    public static GlyphFont forSize(int size) {
        if (cache == null) {
            cache = new Hashtable<>();
        }
        Integer key = new Integer(size);
        GlyphFont cached;
        if ((cached = (GlyphFont) cache.get(key)) != null) {
            return cached;
        }
        GlyphFont loaded = load(new StringBuffer().append(size).append(".t").toString(), size, size);
        if (loaded != null) {
            cache.put(key, loaded);
        }
        return loaded;
    }

    public static void clearCache() {
        if (cache != null) {
            cache.clear();
            // Setting the table to null makes the next forSize create a fresh table and reload
            // from resources.
            cache = null;
        }
    }
}
