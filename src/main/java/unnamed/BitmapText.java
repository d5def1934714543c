/*
 * Lays out a string as bitmap glyphs from a GlyphFont and paints each set bit with
 * Graphics.drawLine. The constructor fixes the glyph list and total advance width once.
 * renderGlyphs applies anchor bits against that width and the font height, then calls
 * drawScanlines per glyph, which returns the cursor advance. drawOutlined and drawShadowed first
 * paint renderGlyphs copies in one colour, then the fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapText {
    private GlyphFont font;
    /**
     * One entry per character, or null when the text was null; a null entry is skipped at paint
     * time without moving the cursor.
     */
    private byte[][] glyphs;
    private int width;

    public BitmapText(final String text, GlyphFont font) {
        this.font = font;
        if (text != null) {
            glyphs = new byte[text.length()][];
            int i = 0;
            while (i < text.length()) {
                char ch = text.charAt(i);
                glyphs[i] = font.getGlyph(ch);
                int size = font.getWidth();
                // Advance is the font width, halved when isPrintable holds; a width of 12 adds 6
                // for such a character.
                if (GlyphFont.isPrintable(ch))
                    size /= 2;
                width += size;
                i++;
            }
        }
    }

    public final int getWidth() {
        return width;
    }

    public final void drawOutlined(Graphics graphics, int outlineColor, int fillColor, int x, int y, int anchor, int[] colorPalette) {
        if (glyphs == null) return;
        // The four one-pixel-offset copies are painted before the fill, so the fill ends up on
        // top.
        x += 1;
        y += 1;
        drawAt(graphics, x - 1, y, anchor, outlineColor);
        drawAt(graphics, x + 1, y, anchor, outlineColor);
        drawAt(graphics, x, y + 1, anchor, outlineColor);
        drawAt(graphics, x, y - 1, anchor, outlineColor);
        renderGlyphs(graphics, x, y, anchor, fillColor, colorPalette);
    }

    public final void drawShadowed(Graphics graphics, int shadowColor, int fillColor, int x, int y, int anchor, int[] colorPalette) {
        if (glyphs == null)
            return;
        x += 1;
        y += 1;
        drawAt(graphics, x + 1, y + 1, anchor, shadowColor);
        renderGlyphs(graphics, x, y, anchor, fillColor, colorPalette);
    }

    private void drawAt(Graphics graphics, int x, int y, int anchor, int color) {
        renderGlyphs(graphics, x, y, anchor, color, null);
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final void renderGlyphs(Graphics graphics, int x, int y, int anchor, int color, int[] colorPalette) {
        if (glyphs == null)
            return;
        // Bits follow MIDP Graphics anchors: 0x8 RIGHT and 0x1 HCENTER shift left by the whole or
        // half width, and 0x20 BOTTOM and 0x2 VCENTER shift up by the whole or half font height;
        // width 40 with HCENTER starts at x - 20.
        if ((anchor & 0x8) != 0)
            x -= width;
        else if ((anchor & 0x1) != 0)
            x -= width >> 1;
        if ((anchor & 0x20) != 0)
            y -= font.getHeight();
        else if ((anchor & 0x2) != 0)
            y -= font.getHeight() >> 1;
        int cursorX = x;
        graphics.setColor(color);
        for (int g = 0; g < glyphs.length; g++) {
            byte[] glyph = glyphs[g];
            if (glyph == null)
                continue;
            // A glyph with fewer bytes than getGlyphSize is drawn at half width with the half row
            // stride.
            boolean halfWidth = glyph.length < font.getGlyphSize();
            int glyphWidth = drawScanlines(graphics, colorPalette, cursorX, y, glyph, halfWidth);
            cursorX += glyphWidth;
        }
    }

    // Draws one glyph as horizontal runs of set bits and returns its width.
    private final int drawScanlines(Graphics graphics, int[] colorPalette, int x, int y, byte[] pixelData, boolean halfRow) {
        if (pixelData == null)
            return 0;
        int charWidth = font.getWidth();
        int rows = font.getHeight();
        int rowStride;
        if (halfRow) {
            charWidth >>= 1;
            rowStride = font.getHalfRowBytes();
        } else {
            rowStride = font.getRowBytes();
        }
        // Adjacent set bits form one run, so each run costs a single drawLine; a run is flushed at
        // the first clear bit or at row end.
        int runLength = 0;
        row:
        for (int dy = 0; dy < rows; dy++) {
            if (colorPalette != null && dy < colorPalette.length)
                graphics.setColor(colorPalette[dy]);
            int scanY = y + dy;
            int rowOffset = dy * rowStride;
            for (int px = 0; px < charWidth; px++) {
                int byteIdx = rowOffset + (px >> 3);
                // Running past the data ends the whole glyph, not just the row.
                if (byteIdx >= pixelData.length)
                    break row;
                // Bits are read most significant first: byte 0x70 sets px 1 to 3, and at px 4 the
                // run of 3 is drawn from x + 1 to x + 3.
                if ((pixelData[byteIdx] & 1 << 7 - (px & 7)) != 0) {
                    runLength++;
                } else if (runLength > 0) {
                    graphics.drawLine(x + px - 1 - (runLength - 1), scanY, x + px - 1, scanY);
                    runLength = 0;
                }
            }
            if (runLength > 0) {
                graphics.drawLine(x + charWidth - 1 - (runLength - 1), scanY, x + charWidth - 1, scanY);
                runLength = 0;
            }
        }
        return charWidth;
    }

    static {
        int[] rowColors = {-5195, -5195, -5195, -1589628, -1589628, -1589628, -2716111, -2716111, -2716111, -2716111, -2716111,
                -2716111};
    }
}
