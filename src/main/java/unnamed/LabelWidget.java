/*
 * Draws one string with the glyph sheet set by setIcon, through UiPainter.drawSheetText. paint()
 * places the text inside the rectangle data[6], data[7], data[4], data[5], shifted by data[17] and
 * data[18] and inset by data[8] to data[11], and aligns it with the Graphics-style bits in align.
 * The text is clipped to the intersection of that area with the background clip. Nothing is drawn
 * until both a sheet and a text are set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelWidget extends Widget implements Drawable {

    private int align;
    private int frameMode;
    private int spacing;
    private ByteTable icon;
    private String text;
    private boolean sprite;
    private int scrollOffset;
    private int scrollLimit;

    public LabelWidget(int[] data) {
        super(data);
        setState(3);
    }

    public final void paint() {
        Graphics g = MainCanvas.screenGraphics;
        int[] bgroundClip;
        if (hasUpdatedChild()) {
            bgroundClip = getBounds();
            g.setClip(bgroundClip[0], bgroundClip[1], bgroundClip[2], bgroundClip[3]);
        } else {
            bgroundClip = new int[]{0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight};
        }
        // Without a sheet or text there is nothing to draw, but the clip set above still has to be
        // reset to full screen.
        if (this.icon == null || this.text == null) {
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            return;
        }
        int offset;
        // frameMode is private and only passed on by copy, so it stays 0 and offset comes from
        // scrollLimit, which setIcon resets to 0; offset is handed to getCountAt and
        // drawSheetText.
        if (frameMode >= 0) {
            offset = scrollLimit;
        } else {
            offset = scrollOffset;
        }
        int x = data[17] + data[6] + data[8];
        int y = data[18] + data[7] + data[9];
        int clipW = data[4] - data[8] - data[10];
        int clipH = data[5] - data[9] - data[11];
        int align = this.align;
        if ((align & 0x1) != 0) //HCENTER
        {
            x += clipW / 2;
        } else if ((align & 0x8) != 0) //RIGHT
        {
            x += clipW;
        }
        // Vertical centring swaps the VCENTER bit for TOP and shifts y itself: with clipH 20 and
        // an icon size of 8, y moves down 6.
        if ((align & 0x2) != 0) //VCENTER
        {
            align &= -3;
            y += (clipH - getIconSize(offset)) / 2;
            align |= 16; //TOP
        } else if ((align & 0x20) != 0) //BOTTOM
        {
            y += clipH - (clipH - getIconSize(offset)) / 2;
        }
        int clipX = data[17] + data[6] + data[8];
        int clipY = data[18] + data[7] + data[9];

        // Clipping to the inset area keeps glyphs inside the padding even when the text is wider
        // than clipW.
        int[] gClip = Util.intersectClip(
                bgroundClip[0], bgroundClip[1], bgroundClip[2], bgroundClip[3],
                clipX, clipY, clipW, clipH);
        g.setClip(gClip[0], gClip[1], gClip[2], gClip[3]);
        UiPainter.drawSheetText(g, this.icon, offset, this.text, x, y, spacing, align);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * A null sheet is ignored and leaves the old settings; otherwise both offsets go back to 0, so
     * paint passes offset 0.
     */
    public final void setIcon(ByteTable at, int spacing, int align) {
        if (at == null) {
            return;
        }
        this.icon = at;
        this.scrollLimit = 0;
        this.scrollOffset = 0;
        this.spacing = spacing;
        this.align = align;
        this.sprite = true;
    }

    public final void setText(String string) {
        this.text = string;
    }

    /**
     * The count the sheet holds at pos serves as the text height for vertical alignment; 0 without
     * a sheet.
     */
    private int getIconSize(int pos) {
        if (this.icon == null) {
            return 0;
        }
        return this.icon.getCountAt(pos);
    }

    public final Widget copy() {
        int[] data = copyData();
        // The sheet and text are shared by reference with the copy.
        LabelWidget tw = new LabelWidget(data);
        super.copyStateTo((Widget) tw);
        tw.align = this.align;
        tw.frameMode = this.frameMode;
        tw.text = this.text;
        tw.sprite = this.sprite;
        tw.icon = this.icon;
        tw.spacing = this.spacing;
        tw.scrollOffset = this.scrollOffset;
        tw.scrollLimit = this.scrollLimit;
        return tw;
    }
}
