/*
 * Draws a tooltip box near an anchor point with wrapped colored text or an image or sprite, plus
 * an optional arrow or bobbing guide icon. All geometry lives in the params array: the show
 * methods set the anchor and arrow x values and lay out text, and refresh clamps the box into the
 * bounds in params 4 to 7 before painting. A timed tooltip counts down once per refresh and stops
 * drawing once the count goes negative.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tooltip implements Refreshable2 {

    /**
     * Two thirds of the screen width, computed from the truncated third; for example, a 241-pixel
     * width gives 80 << 1 = 160.
     */
    public static final int defaultWidth = (MainCanvas.screenWidth / 3) << 1;

    // 0-1 anchor, 2-3 text size, 4-7 bounds, 8 max width, 9 arrow side,
    // 10 style, 11-12 arrow x, 13 content alignment
    private int[] params = new int[14];
    /**
     * An Image or Sprite drawn relative to the box, placed according to params[13].
     */
    private Object content;
    private Image icon;
    private ColorText[] lines;

    private boolean arrowVisible = true;
    private boolean textMode = true;
    private boolean timed = false;
    private int countdown = 0;

    /**
     * Counts newline characters, not lines: three newlines (four lines) give 60. Blank text or
     * fewer than 3 newlines give 30, and nine or more give 150.
     */
    public static int estimateHeight(String text) {
        int height = 30;

        if(Util.isBlank(text)) {
            return height;
        }

        int lineCount = 0;
        int index = text.indexOf("\n");
        while (index != -1) {
            lineCount++;
            index = text.indexOf("\n", index + 1);
        }
        
        if(lineCount < 3) {
            height = 30;
        } else if(lineCount < 5) {
            height = 60;
        } else if(lineCount < 7) {
            height = 90;
        } else if(lineCount < 9) {
            height = 120;
        } else {
            height = 150;
        }
        
        return height;
    }

    public final void setContent(Object obj, int align) {
        this.content = obj;
        this.params[13] = align;
    }

    public final int getParam(int index) {
        if (Util.isOutOfRange(8, this.params)) {
            return -1;
        }
        return this.params[8];
    }

    public final int getWidth() {
        return getParam(8);
    }

    /**
     * Wraps text to the width in params[8]. A single line shrinks the box to that line's width, so
     * a max of 160 with a 90-wide line gives 90. The height is the font height times the line
     * count. Null or blank text clears lines, which hides the box in text mode.
     */
    private void layoutText(String text) {
        if(text != null && text.trim().length() > 0) {
            this.params[2] = this.params[8];

            ColorText[] lines = ColorText.split(text, GameUtil.font, this.params[2]);
            if(lines.length == 1) {
                this.params[2] = Math.min(this.params[8], lines[0].getWidth());
            }            
            this.params[3] = GameUtil.fontHeight * lines.length;

            this.lines = lines;
        } else {
            this.lines = null;
        }
    }

    public final void setCountdown(int seconds) {
        this.countdown = seconds;
    }

    /**
     * Each call uses up one tick and turns true on the call after the count reaches 0; a count of
     * 2 gives false, false, true.
     */
    public final boolean isExpired() {
        this.countdown--;
        if (this.countdown < 0) {
            return true;
        }
        return false;
    }

    public Tooltip(int x, int style, boolean timed) {
        init(null, x, -1, 2, timed, 0, MainCanvas.screenHeight, 0, MainCanvas.screenWidth);
    }

    public Tooltip(String text, int x, int y, int style, boolean timed) {
        init(text, x, 1, 1, timed, 0, MainCanvas.screenHeight, 0, MainCanvas.screenWidth);
    }

    /**
     * The guide variant loads the icon that updateText requires and sets the wrap width 4 pixels
     * short of the screen width.
     */
    public Tooltip(int type) {
        this.icon = GameUtil.loadImage("/common/guide.png");
        
        init("", MainCanvas.screenWidth - 4, -1, 1, false, 0, MainCanvas.screenHeight, 0, MainCanvas.screenWidth);
    }

    /**
     * Stores the wrap width, arrow side and style, and sets the clamping bounds to top 0, bottom
     * height, left 0 and right maxWidth, then lays out text.
     */
    private void init(String text, int width, int type, int style, 
                      boolean timed, int xOffset, int height, int offsetY, int maxWidth) {
        this.timed = timed;
        this.params[8] = width;        
        this.params[9] = type;
        this.params[10] = style;
        this.params[4] = 0;
        this.params[5] = height;
        this.params[6] = 0;
        this.params[7] = maxWidth;
        
        layoutText(text);
    }
    
    public final void refresh() {
        Graphics g = MainCanvas.screenGraphics;
        int cx = this.params[0];
        int cy = this.params[1];
        int rx1 = this.params[11];
        int rx2 = this.params[12];
        
        // Nothing is drawn in text mode without lines, or once a timed countdown drops below zero.
        // Because of the pre-decrement, a countdown of 3 draws three more frames.
        if ((this.textMode && this.lines == null) || (this.timed && --this.countdown < 0)) {
            return;
        }

        // The box adds 4 pixels of padding on each side and is centred on the anchor x. With arrow
        // side 1 it sits above the anchor instead of below it.
        int boxW = this.params[2] + 8;
        int boxH = this.params[3] + 8;
        int boxX = cx - (boxW / 2);
        int boxY = cy;
        
        if (this.params[9] == 1) {
            boxY -= boxH;
        }
        
        // Clamping keeps a 5-pixel margin: a 100-wide box at x 180 with right bound 240 moves to
        // 135. Right and bottom are checked after left and top, so they win when the box is too
        // large.
        if (boxX < this.params[6]) {
            boxX = this.params[6] + 5;
        }
        
        if (boxX + boxW > this.params[7]) {
            boxX = this.params[7] - boxW - 5;
        }

        if (boxY < this.params[4]) {
            boxY = this.params[4] + 5;
        }
        if (boxY + boxH > this.params[5]) {
            boxY = this.params[5] - boxH - 5;
        }

        // The second arrow x is kept within the box's horizontal span.
        if (rx2 < boxX) {
            rx2 = boxX + 1;
        }
        if (rx2 > boxX + boxW) {
            rx2 = boxX + boxW - 1;
        }

        int bgColor = 0;
        int textColor = 0;
        
        // Style 1 paints a border with a light fill and reuses that fill for the arrow. Style 2
        // paints a translucent dark rectangle and leaves the arrow color at 0.
        switch (this.params[10]) {
            case 1: {
                g.setColor(0x426974);
                UiPainter.fillRoundRect(g, boxX, boxY, boxW, boxH);
                g.setColor(0xDBF1E7);
                UiPainter.fillRoundRect(g, boxX + 1, boxY + 1, boxW - 2, boxH - 2);
                bgColor = 0xDBF1E7;
                textColor = 0x000000;
                break;
            }
            case 2: {
                UiPainter.fillRectColor(g, 0xAC000000, boxX, boxY, boxW, boxH);
                textColor = 0xFFD07E;
                break;
            }
            default:
                break;
        }

        // Sides 1 and 2 draw the diagonal arrow below or above the box. Sides 3 and 4 draw the
        // guide icon, shifted 2 pixels on blink frames so it bobs.
        if (this.arrowVisible) {
            switch (this.params[9]) {
                case 1:
                    UiPainter.drawDiagonalLines(g, bgColor, rx1, boxY + boxH + 8 - 1, 8, 8, rx2, (byte) 2);
                    break;
                case 2:
                    UiPainter.drawDiagonalLines(g, bgColor, rx1, boxY - 8 + 1, 8, 8, rx2, (byte) 3);
                    break;
                case 3:
                    if (this.icon != null) {
                        if (MainCanvas.blink == 1) {
                            GameUtil.drawTransformed(g, this.icon, cx, boxY + 2, 33, 2);
                        } else {
                            GameUtil.drawTransformed(g, this.icon, cx, boxY + 4, 33, 2);
                        }
                    }
                    break;
                case 4:
                    if (this.icon != null) {
                        if (MainCanvas.blink == 1) {
                            g.drawImage(this.icon, cx, boxY + boxH - 2, 17);
                        } else {
                            g.drawImage(this.icon, cx, boxY + boxH - 4, 17);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        if (this.content != null) {
            int contentX = boxX;
            int contentY = 0;
            int anchor = 0;
            
            // Anchor 36 is Graphics BOTTOM|LEFT, which puts content above the box's top edge, and
            // 20 is TOP|LEFT, which puts it under the box. Alignment 2 uses the bottom centre with
            // anchor 0.
            switch (this.params[13]) {
                case 0:
                    contentY = boxY;
                    anchor = 36;
                    break;
                case 1:
                    contentY = boxY + boxH;
                    anchor = 20;
                    break;
                case 2:
                    contentX = boxX + (boxW / 2);
                    contentY = boxY + boxH;
                    break;
                default:
                    break;
            }

            if (this.content instanceof Image) {
                g.drawImage((Image) this.content, contentX, contentY, anchor);
            }
            if (this.content instanceof Sprite) {
                ((Sprite) this.content).paint(g, contentX, contentY);
            }
        }

        // Text starts inside the 4-pixel padding, and each line moves down by its own height.
        if (this.textMode) {
            g.setColor(textColor);
            int textX = boxX + 4;
            int textY = boxY + 4;
            
            for (int i = 0; i < this.lines.length; i++) {
                ColorText line = this.lines[i];
                if (line != null) {
                    line.draw(g, textX, textY, 0);
                    textY += line.getHeight();
                }
            }
        }
    }

    /**
     * Anchors at the widget's horizontal centre, moved down by getTop when below. It always passes
     * style 2, which keeps both arrow x values at that centre.
     */
    public final void showNearSprite(String text, Widget widget, boolean isBelow, int style) {
        int width = widget.getLayoutWidth();
        int height = widget.getTop();
        showAt(text, widget.getAbsoluteX() + (width / 2), widget.getAbsoluteY() + (isBelow ? height : 0), isBelow, 2);
    }

    /**
     * Style 1 sets the arrow x values to x-2 and x-7, style 3 mirrors them to x+2 and x+7, and
     * other styles keep both at x. isBelow picks side 2, with the box under the anchor, and
     * otherwise side 1, with the box above.
     */
    public final void showAt(String text, int x, int y, boolean isBelow, int style) {
        int rx1 = x;
        int rx2 = x;

        switch (style) {
            case 1:
                rx1 = x - 2;
                rx2 = x - 7;
                break;
            case 3:
                rx1 = x + 2;
                rx2 = x + 7;
                break;
            default:
                break;
        }

        this.params[0] = x;
        this.params[1] = y;
        this.params[11] = rx1;
        this.params[12] = rx2;
        this.params[9] = isBelow ? 2 : 1;
        
        layoutText(text);
    }

    /**
     * Uses the same arrow offsets as showAt but keeps the current text and side, and paints at
     * once.
     */
    public final void showAtPosition(int x, int y, int style) {
        int rx1 = x;
        int rx2 = x;

        switch (style) {
            case 1:
                rx1 = x - 2;
                rx2 = x - 7;
                break;
            case 3:
                rx1 = x + 2;
                rx2 = x + 7;
                break;
            default:
                break;
        }

        this.params[0] = x;
        this.params[1] = y;
        this.params[11] = rx1;
        this.params[12] = rx2;
        
        refresh();
    }

    /**
     * Switches to image mode: the width is capped at a third of the screen, the image is centred
     * under the box, the arrow is hidden and countdown is set to 90. The countdown only stops
     * drawing when the tooltip is timed.
     */
    public final void showImage(int x, int y, Sprite image) {
        if (image == null) {
            reset();
            return;
        }

        int w = image.getWidth();
        int h = image.getHeight();
        int maxW = MainCanvas.screenWidth / 3;
        
        if (w > maxW) {
            w = maxW;
        }

        this.textMode = false;
        this.params[2] = w;
        this.params[3] = h;
        this.params[0] = x;
        this.params[1] = y;
        
        setContent(image, 2);
        this.countdown = 90;
        this.params[9] = 2;
        this.arrowVisible = false;
    }

    /**
     * Works only on tooltips with an icon. Style 4 lifts y by the icon and text height, style 3
     * moves it below the icon, and the style then serves as the side in refresh.
     */
    public final void updateText(String text, int x, int y, int style) {
        if (this.icon == null) {
            return;
        }

        layoutText(text);
        int iconH = this.icon.getHeight();

        if (style == 4) {
            y -= iconH + this.params[3];
        } else if (style == 3) {
            y += iconH;
        }

        this.params[0] = x;
        this.params[1] = y;
        this.params[9] = style;
    }

    /**
     * Places the arrow x values offset pixels from the box's left edge, which is the anchor x
     * minus half the width. Offsets of half the width or more drop to half minus 10: width 100
     * with offset 60 gives 40, so the values become left+42 and left+47.
     */
    public final void setArrowOffset(int type, int offset) {
        if (this.params[2] == 0) {
            return;
        }

        int x1 = 0;
        int x2 = 0;

        if (offset >= this.params[2] / 2) {
            offset = this.params[2] / 2 - 10;
        }

        int left = this.params[0] - this.params[2] / 2;
        x1 = left + offset + 2;
        x2 = left + offset + 7;

        this.params[11] = x1;
        this.params[12] = x2;
    }

    /**
     * Resets every Tooltip among the group's listeners and skips other listener types.
     */
    public static void hideAll(LayoutGroup group) {
        Vector listeners = group.listeners;
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            Object listener = listeners.elementAt(i);
            if (listener != null && listener instanceof Tooltip) {
                ((Tooltip) listener).reset();
            }
        }
    }

    /**
     * Clears the countdown, the text lines and the content; textMode and arrowVisible keep their
     * current values.
     */
    public final void reset() {
        this.countdown = 0;
        layoutText(null);
        setContent(null, 0);
    }
}
