/*
 * A list or grid cell that paints a ByteTable frame over its StyledItem base, with extras on top.
 * The extras are an optional icon, a coloured border, a level number, up to two counters and a
 * full-cell overlay when selected. data[6], data[7], data[4] and data[5] are the cell's x, y,
 * width and height, since they feed setClip in that order. data[17] and data[18] are added to x
 * and y for every drawn element. After painting, the clip is reset to the whole screen so later
 * widgets are not cut off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StackSlot extends StyledItem {
    public boolean clipEnabled;
    private boolean highlighted;
    private int icon2;
    private int imageIndex;
    private int index2;
    private ByteTable data2;
    private int level;
    private int color;
    private ByteTable overlay2;
    private int extra;
    private int offsetX;
    private int offsetY;
    private int flags;
    private int align;
    private int count;
    private int altCount;
    private int highlightIndex;
    /**
     * setHighlight indexes this table; an index outside it, including the initial -1, draws no
     * border.
     */
    private static final int[] HIGHLIGHT_COLORS = new int[]{
            0x74E3FF,
            0xFFBA00,
            0x7DFF2C,
            0xC35EFF,
            0xFF4D4D,
            0xFFEE30,
            0x2D7BA0,
    };

    public final void setHighlight(final int colorIdx) {
        highlightIndex = colorIdx;
    }

    public StackSlot(final int[] StackSlotData) {
        super(StackSlotData);
        imageIndex = -1;
        count = 0;
        altCount = 0;
        clipEnabled = false;
        highlightIndex = -1;
        setState(1);
        flags = 3;
        align = 0;
    }

    /**
     * A null table is ignored and leaves every setting unchanged; otherwise the icon image index
     * is reset to -1.
     */
    public final void setData(final ByteTable data, final int index2, final int align, final int flags) {
        if (data != null) {
            data2 = data;
            setIndexAndScroll(index2, -1);
            this.align = align;
            this.flags = flags;
        }
    }

    /**
     * Type 1 sets the main counter and type 0 the alternate one; any other type is ignored.
     */
    public final void setCounter(final int n, final int type) {
        switch (type) {
            case 1: {
                count = n;
                break;
            }
            case 0: {
                altCount = n;
                break;
            }
        }
    }

    public final void updateMarquee() {
        count = 0;
        altCount = 0;
    }

    public final void setIconIndex(final int n) {
        setIndexAndScroll(n, -1);
    }

    /**
     * Needs data2 set first when index is not negative, because it is read at once. The cell only
     * grows: the height hint and min width are raised to the frame's values, never lowered. The
     * layout size is taken from them only while the layout width is still 0.
     */
    public final void setIndexAndScroll(final int index, final int imageIndex) {
        index2 = index;
        if (index2 >= 0) {
            int width = data2.isAltMode(index2);
            int height = data2.getCountAt(index2);
            if (width > getHeightHint()) {
                setHeightHint(width);
            }
            if (height > getMinWidth()) {
                setMinWidth(height);
            }
            if (getLayoutWidth() == 0) {
                setLayoutSize(getHeightHint(), getMinWidth());
            }
        }
        this.imageIndex = imageIndex;
    }

    public final void setSelected2(final boolean highlighted) {
        this.highlighted = highlighted;
        // The overlay colour is given a default only the first time, so a colour already set is
        // kept.
        if (icon2 == 0) {
            icon2 = 0x8F000000;
        }
    }

    public final void setLevel(final int level) {
        this.level = level;
    }

    public final void setDisplay(final ByteTable overlay2, final int color, final int extra, final int offsetX, final int offsetY) {
        this.overlay2 = overlay2;
        this.color = color;
        this.extra = extra;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void paint() {
        // Flag 256 makes the cell vanish on frames where MainCanvas.blink is 1.
        if (hasFlag(256) && MainCanvas.blink == 1) {
            return;
        }
        final Graphics g = MainCanvas.screenGraphics;
        super.paint();
        if (clipEnabled) {
            if (hasUpdatedChild()) {
                int[] clip = getBounds();
                g.setClip(clip[0], clip[1], clip[2], clip[3]);
            } else {
                g.setClip(data[6], data[7], data[4], data[5]);
            }
        }
        if (data2 != null && index2 >= 0) {
            int left = data[17] + data[6];
            int centerX = left + data[4] / 2;
            int top = data[18] + data[7];
            // The flags double as the anchor; bit 0x2 moves the reference point to the vertical
            // middle of the cell.
            if ((flags & 0x2) != 0) {
                top += data[5] / 2;
            }
            int anchor = flags;
            if (imageIndex >= 0) {
                final Image image = UiPainter.getIcon(imageIndex);
                GameUtil.drawAnchored(g, image, centerX, top, flags);
                // With bit 0x10 set, the frame is drawn below the icon's centre and its anchor bit
                // 0x10 is swapped for 0x2. For a 20-pixel-high icon, top moves down 10.
                if ((flags & 0x10) != 0 && image != null) {
                    top += image.getHeight() / 2;
                    anchor = ((anchor & 0xFFFFFFEF) | 0x2);
                }
            }
            data2.drawScaled(g, index2, centerX, top, align, anchor);
            final int n4 = data[17] + data[6];
            final int y = data[18] + data[7];
            final int width = data[4];
            final int height = data[5];
            if (highlightIndex >= 0 && highlightIndex < HIGHLIGHT_COLORS.length) {
                g.setColor(HIGHLIGHT_COLORS[highlightIndex]);
                // The border is inset 3 pixels; a 40 by 40 cell gives a 33 by 33 rectangle at
                // offset 3.
                g.drawRect(n4 + 3, y + 3, width - 7, height - 7);
            }
        }
        // The level is drawn only with an overlay table, a non-negative colour and a level above
        // 0, placed offsetX and offsetY in from the bottom-right corner.
        if (overlay2 != null && color >= 0 && level > 0) {
            final String string = String.valueOf(level);
            final int n6 = data[17] + data[6];
            final int n7 = data[18] + data[7];
            UiPainter.drawSheetText(g, overlay2, color, string, n6 + data[4] - offsetX, n7 + data[5] - offsetY, extra, 40);
        }
        if (count > 0 || altCount > 0) {
            final int n8 = data[17] + data[6];
            final int n9 = data[18] + data[7];
            // Counters sit 11 pixels left of and 10 above the bottom-right corner. When both show,
            // the alternate one moves a further 16 pixels left so they do not overlap.
            final int n10 = n8 + data[4] - 11;
            final int n11 = n9 + data[5] - 10;
            int n12 = 0;
            if (count > 0) {
                UiPainter.counterIcons.drawScaled(g, 1, n10, n11, 0, 3);
                UiPainter.drawSheetText(g, UiPainter.sheet1002, color, new StringBuffer().append(count).append("").toString(), n10 + 8, n11 + 7, 0, 40);
                n12 = 16;
            }
            if (altCount > 0) {
                final int n13 = n10 - n12;
                UiPainter.counterIcons.drawScaled(g, 0, n13, n11, 0, 3);
                UiPainter.drawSheetText(g, UiPainter.sheet1002, color, new StringBuffer().append(altCount).append("").toString(), n13 + 8, n11 + 7, 0, 40);
            }
        }
        if (highlighted) {
            UiPainter.fillRectColor(g, icon2, data[17] + data[6], data[18] + data[7], data[4], data[5]);
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * The counters, clipEnabled and highlightIndex are not carried over; the copy starts with
     * their constructor values.
     */
    public final Widget copy() {
        final StackSlot slot = new StackSlot(copyData());
        super.copyStateTo((Widget) slot);
        super.copyStateTo((ScrollingTextWidget) slot);
        super.copyTo(slot);
        slot.highlighted = highlighted;
        slot.icon2 = icon2;
        slot.imageIndex = imageIndex;
        slot.index2 = index2;
        slot.data2 = data2;
        slot.level = level;
        slot.color = color;
        slot.overlay2 = overlay2;
        slot.extra = extra;
        slot.offsetX = offsetX;
        slot.offsetY = offsetY;
        slot.flags = flags;
        slot.align = align;
        return slot;
    }
}
