/*
 * A layout group that can paint a framed panel, two corner marker images and a one-pixel rule.
 * paint() first clips to getBounds() when hasUpdatedChild() reports a change, and otherwise to the
 * rectangle data[6], data[7], data[4], data[5]. It then draws with either the selected or the
 * unselected colour sets, calls the paintExtras hook for subclasses, and restores a full-screen
 * clip. The setters only store values that the next paint reads, and copy() rebuilds the widget
 * level by level.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class IconWidget extends LayoutGroup implements Drawable {
    private ByteTable icon;
    private int iconWidth;
    private int iconHeight;
    /**
     * -1 means no rule is drawn; any other value is the colour passed to setColor.
     */
    private int lineColor = -1;
    private boolean mirrored;
    private boolean showMarkers;

    public IconWidget(int[] data) {
        super(data);
        setState(51);
    }

    public final void paint() {
        Graphics g = MainCanvas.screenGraphics;
        int[] bounds;
        if (hasUpdatedChild()) {
            bounds = getBounds();
            g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        } else {
            g.setClip(data[6], data[7], data[4], data[5]);
        }

        if (isSelected()) {
            // draw panel
            int rectX = data[17] + data[6];
            int rectY = data[18] + data[7];
            int rectW = data[4];
            int rectH = data[5];
            int[] bg = getBgColors();
            // Mirroring widens the panel by one pixel per background colour on each side: with 3
            // colours, x 10 and width 50 become x 7 and width 56.
            if (mirrored) {
                if (bg != null) {
                    rectX -= bg.length;
                    rectW += bg.length << 1;
                }
            }

            UiPainter.drawFramedPanel(g, rectX, rectY, rectW, rectH, bg, getTextColors(), getFrames(), this.icon, this.iconWidth, this.iconHeight);
        } else if (this.focusColors != null) {
            // draw panel - draw not selected linear
            int rectX = data[17] + data[6];
            int rectY = data[18] + data[7];
            int rectW = data[4];
            int rectH = data[5];

            if (mirrored) {
                rectX -= this.focusColors.length;
                rectW += this.focusColors.length << 1;
            }

            UiPainter.drawFramedPanel(g, rectX, rectY, rectW, rectH, this.focusColors, getBorderColors(),
                    getIconColors(), this.icon, this.iconWidth, this.iconHeight);
        }

        // Both markers share the left edge; the second is anchored by its bottom at the lower edge
        // data[7] + data[5].
        if (this.showMarkers) {
            GameUtil.drawAnchored(g, UiPainter.vertIconA, data[6], data[7], 0);
            GameUtil.drawAnchored(g, UiPainter.vertIconB, data[6], data[7] + data[5], Graphics.BOTTOM | Graphics.LEFT);
        }

        // draw line
        if (this.lineColor != -1) {
            g.setColor(this.lineColor);
            int left = data[17] + data[6];
            int top = data[18] + data[7] + getTop();
            int width = getLayoutWidth();
            // The rule sits one pixel above data[18] + data[7] + getTop() and spans width - 1
            // pixels, e.g. 39 pixels for a layout width of 40.
            g.drawLine(left, top - 1, left + (width - 2), top - 1);
        }
        paintExtras(g);
        // Restoring the full-screen clip keeps later painting from inheriting this widget's clip.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public void paintExtras(Graphics g) {
        // nothing to draw in default implementation
    }

    /**
     * The colours are stored even when the sheet is null; in that case the previous icon and its
     * size are kept.
     */
    public final void setIcon(int[] colors, ByteTable at, int iconWidth, int iconHeight) {
        this.focusColors = colors;
        if (at == null) {
            return;
        }
        this.icon = at;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;

    }

    public final void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public final void setShowMarkers(boolean showMarkers) {
        this.showMarkers = showMarkers;
    }

    public Widget copy() {
        int[] data = copyData();
        IconWidget icon = new IconWidget(data);
        // Each level copies its own fields, so the Widget, LayoutGroup and IconWidget overloads
        // run from base class to subclass.
        super.copyStateTo((Widget) icon);
        super.copyStateTo((LayoutGroup) icon);
        copyStateTo(icon);
        return icon;
    }

    protected final void copyStateTo(IconWidget dst) {
        // References are assigned, so the copy shares the same ByteTable with this widget.
        dst.icon = this.icon;
        dst.iconWidth = this.iconWidth;
        dst.iconHeight = this.iconHeight;
        dst.lineColor = this.lineColor;
        dst.mirrored = this.mirrored;
    }
}
