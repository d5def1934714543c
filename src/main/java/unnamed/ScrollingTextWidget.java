/*
 * A text widget that paints a framed panel with gradient lines, an optional overlay frame, one
 * line of plain or parsed rich text, an optional underline, and rating and status icons in a strip
 * left of the text. Every option is a bit in styleFlags, set with setFlag2 and tested with
 * hasFlag3. Text changes run clampLayout to measure the content and updateMarquee to decide
 * whether it overflows the inner width; setBounds reruns updateMarquee. refresh(), called
 * repeatedly, moves scrollOffset as a bouncing or wrapping marquee, and paint() draws the text
 * shifted by it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingTextWidget extends Widget implements Refreshable, Drawable {

    /**
     * Sets or clears every bit of f in styleFlags.
     */
    public final void setFlag2(int f, boolean set) {
        if (set) {
            this.styleFlags |= f;
        } else {
            this.styleFlags &= ~f;
        }
    }

    /**
     * True when any bit of f is set in styleFlags.
     */
    protected final boolean hasFlag3(int f) {
        if ((this.styleFlags & f) != 0) {
            return true;
        }
        return false;
    }

    //RATING GRAPHICS
    private static final int FLAG_RATING_CAPPED = 16384;
    /**
     * Each rating flag chooses the sprite sheet paint uses and how far the text is pushed right to
     * make room.
     */
    private static final int FLAG_RATING_SMALL = 1024;
    private static final int FLAG_RATING_LARGE = 4096;
    /**
     * -1 means no rating; paint checks rating >= 0 before reserving space or drawing.
     */
    private byte rating = -1;
    //STATUS ICONS
    private static final int FLAG_STATUS_ICON = 8192;
    private static final int FLAG_EXTRA_ICON = 32768;
    /**
     * Frame indices into the status sheets; -1 hides the icon.
     */
    private byte status1 = -1;
    private byte status2 = -1;

    /**
     * For the capped type, values above 1 become 1, and without the upgrade item a value below 1
     * is dropped, leaving rating and flags unchanged: 5 is stored as 1, while 0 is ignored. The
     * flag is added without clearing other rating flags, and paint checks small, then large, then
     * capped.
     */
    public final void setRating(byte newRating, int ratingType) {
        if (ratingType == FLAG_RATING_CAPPED) {
            if (newRating > 1) {
                newRating = 1;
            }
        }
        if (ratingType == FLAG_RATING_CAPPED) {
            if (!GameActions.hasUpgradeItem()) {
                if (newRating < 1) {
                    return;
                }
            }
        }
        this.rating = newRating;
        setFlag2(ratingType, true);
    }

    /**
     * Stores the frame for sheet8 and always sets FLAG_STATUS_ICON.
     */
    public final void setStatusIcon(byte icodid, int icoType) {
        this.status1 = icodid;
        setFlag2(FLAG_STATUS_ICON, true);
    }

    /**
     * Sets whatever flag icoType holds; paint only draws status2 when FLAG_EXTRA_ICON is among
     * them.
     */
    public final void setExtraIcon(byte icodid, int icoType) {
        this.status2 = icodid;
        setFlag2(icoType, true);
    }

    public int textAlign;
    public int focusColor;
    public int normalColor;
    /**
     * fontSize is the style id passed to UiPainter when unselected and fontStyle the one used when
     * selected; -1 means plain drawString.
     */
    int fontSize;
    int fontStyle;
    private ByteTable icon;
    private int iconWidth;
    private int iconHeight;
    private ByteTable overlay;
    private int overlayFrame;
    private int overlayFocusFrame;
    private int overlayFlags;
    String text;
    private ColorText customRenderer;
    /**
     * Content width cached by clampLayout; updateMarquee and refresh compare it with the inner
     * width.
     */
    private int textWidth;
    private int scrollOffset;
    /**
     * Pixels moved per scroll step.
     */
    private int scrollStep = 6;
    /**
     * Number of refresh calls skipped between steps, so with 3 the text moves on every fourth
     * call.
     */
    private int scrollDelay = 3;
    private int scrollTicks;
    /**
     * Passed as is to UiPainter.drawGradientLines.
     */
    private int[] glyphIndices;

    //FLAGS
    private static final int FLAG_SCROLL = 1;
    /**
     * FLAG_SCROLL set means the marquee is moving right; FLAG_AUTOSCROLL and FLAG_OVERFLOW must
     * both be set for refresh to move it.
     */
    private static final int FLAG_OVERFLOW = 4;
    private static final int FLAG_SHADOW = 128;
    private static final int FLAG_AUTOSCROLL = 2;
    private static final int FLAG_UNDERLINE = 512;

    /**
     * Besides the FLAG_ constants: bit 8 makes the marquee wrap instead of bounce, 16 limits
     * scrolling to when this widget or its parent is selected, 32 widens the panel sideways, and
     * 64 is passed to drawGradientLines.
     */
    private int styleFlags;

    public ScrollingTextWidget(int[] data) {
        super(data);
        // Bit 8 cleared: the marquee bounces by default.
        setFlag2(8, false);
        // -1 for both fonts means plain drawString until a font is set.
        this.fontSize = -1;
        this.fontStyle = -1;
        setState(4);
    }

    /**
     * Raises the hints to fit the content, then caps them, so the caps win: a text 120 wide with
     * height hint 80 and width hint 100 ends with height hint 100. The first pair does the same
     * with the content height, getMinWidth and getMinHeight.
     */
    protected void clampLayout() {
        int bh = getContentHeight();
        this.textWidth = getContentWidth();

        if (bh > getMinWidth()) {
            this.setMinWidth(bh);
        }
        if (this.textWidth > getHeightHint()) {
            this.setHeightHint(textWidth);
        }

        if (getHeightHint() > getWidthHint()) {
            this.setHeightHint(getWidthHint());
        }
        if (getMinWidth() > getMinHeight()) {
            this.setMinWidth(getMinHeight());
        }
    }

    /**
     * A parsed renderer takes precedence over the plain font for measuring.
     */
    protected int getContentHeight() {
        if (this.customRenderer != null) {
            return this.customRenderer.getHeight();
        }
        return this.font.getHeight();
    }

    protected int getContentWidth() {
        if (customRenderer != null) {
            return customRenderer.getWidth();
        }

        // No text and no renderer measures 0 wide, which never overflows.
        if (text == null) {
            return 0;
        }
        return font.stringWidth(text);
    }

    /**
     * Inner width is data[4] minus data[8] and data[10]: with 100, 4 and 4 it is 92, so a text 120
     * wide sets FLAG_OVERFLOW. The scroll also restarts at offset 0, moving left.
     */
    private void updateMarquee() {
        int innerWidth = data[4] - data[8] - data[10];
        if (innerWidth < textWidth) {
            setFlag2(FLAG_OVERFLOW, true);
        } else {
            setFlag2(FLAG_OVERFLOW, false);
        }

        this.scrollOffset = 0;
        setFlag2(FLAG_SCROLL, false);
    }

    public void paint() {
        Graphics g = MainCanvas.screenGraphics;
        int[] bgroundClip;
        // After a child update both clips are the bounds; otherwise g is clipped to the widget
        // rectangle while the full screen is kept as the background clip for the text intersection
        // below.
        if (hasUpdatedChild()) {
            bgroundClip = getBounds();
            g.setClip(bgroundClip[0], bgroundClip[1], bgroundClip[2], bgroundClip[3]);
        } else {
            bgroundClip = new int[]{0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight};
            g.setClip(data[6], data[7], data[4], data[5]);
        }

        if (isSelected()) {
            // paint panel normally when selected
            int rectX = data[6];
            int rectY = data[7];
            int rectW = data[4];
            int rectH = data[5];
            int[] bg = getBgColors();
            // Bit 32 widens the panel by one pixel per colour on each side.
            if (hasFlag3(32) && bg != null) {
                rectX -= bg.length;
                rectW += bg.length << 1;
            }

            UiPainter.drawFramedPanel(g, rectX, rectY, rectW, rectH, bg, getTextColors(),
                    getFrames(), icon, iconWidth, iconHeight);
            // Border thickness is focusColors.length - 1, or 0 without focusColors.
            int borderThickness = 0;
            if (this.focusColors != null) {
                borderThickness = this.focusColors.length - 1;
            }
            // Without bit 32 the gradient area is inset from top and bottom by the border;
            // horizontally it always starts thickness pixels in and is 2 * thickness + 1 narrower.
            if (!hasFlag3(32)) {
                rectY += borderThickness;
                rectH -= borderThickness << 1;
            }

            UiPainter.drawGradientLines(g, this.glyphIndices, (rectX + borderThickness), rectY,
                    rectW - (borderThickness << 1) - 1, rectH, hasFlag3(64), true);

        } else if (this.focusColors != null) {
            //DRAW NOT SELECTED LINEAR
            int rectX = data[6];
            int rectY = data[7];
            int rectW = data[4];
            int rectH = data[5];

            if (hasFlag3(32)) {
                rectX -= this.focusColors.length;
                rectW += this.focusColors.length << 1;
            }

            UiPainter.drawFramedPanel(g, rectX, rectY, rectW, rectH, this.focusColors, getBorderColors(),
                    getIconColors(), icon, iconWidth, iconHeight);

            int k = this.focusColors.length - 1;

            if (!hasFlag3(32)) {
                rectY += k;
                rectH -= k << 1;
            }

            UiPainter.drawGradientLines(g, this.glyphIndices, (rectX + k), rectY,
                    rectW - (k << 1) - 1, rectH, hasFlag3(64), false);
        }

        // The anchor point follows the overlay's own Graphics bits, moving by half of
        // getLayoutWidth or getTop for centring, so the same flags then align the frame at that
        // point.
        if (overlay != null) {
            int backoverlay_x = data[6];
            int backoverlay_y = data[7];

            if ((this.overlayFlags & Graphics.HCENTER) != 0) {
                backoverlay_x += getLayoutWidth() >> 1;
            } else if ((this.overlayFlags & Graphics.RIGHT) != 0) {
                backoverlay_x += getLayoutWidth();
            }

            if ((this.overlayFlags & Graphics.VCENTER) != 0) {
                backoverlay_y += getTop() >> 1;
            } else if ((this.overlayFlags & Graphics.BOTTOM) != 0) {
                backoverlay_y += getTop();
            }

            // determine overlay frame according to selection state
            int frame = isSelected() ? overlayFocusFrame : overlayFrame;
            this.overlay.drawScaled(g, frame, backoverlay_x, backoverlay_y, 0, this.overlayFlags);
        }

        // lets draw text
        if (this.text != null) {
            // x, y, w, h form the inner box after the data[8] to data[11] insets, shifted by
            // data[17] and data[18]; only textX carries scrollOffset.
            int x = data[17] + data[6] + data[8];
            int y = data[18] + data[7] + data[9];
            int w = data[4] - data[8] - data[10];
            int h = data[5] - data[9] - data[11];
            int textX = x + this.scrollOffset;
            int textY = y;

            int k = 0;

            // Each icon reserves a strip on the left: textX moves right and w shrinks, while k
            // keeps the rating shift for placing later icons. A small rating plus a status icon
            // moves textX by 32 and shrinks w by 32.
            if (this.rating >= 0) {
                if (hasFlag3(FLAG_RATING_SMALL)) {
                    textX += 16;
                    k = 16;
                    w -= 16;
                } else if (hasFlag3(FLAG_RATING_LARGE)) {
                    textX += 24;
                    k = 24;
                    w -= 12;
                } else if (hasFlag3(FLAG_RATING_CAPPED)) {
                    textX += 20;
                    k = 20;
                    w -= 10;
                }
            }

            if (status2 >= 0 && hasFlag3(FLAG_EXTRA_ICON)) {
                textX += 30;
                w -= 30;
            }

            if (this.status1 >= 0 && hasFlag3(FLAG_STATUS_ICON)) {
                textX += 16;
                w -= 16;
            }

            int align = this.textAlign;
            if ((this.textAlign & 1) != 0) //HCENTER
            {
                textX += w / 2;
            } else if ((this.textAlign & 8) != 0) //RIGHT
            {
                textX += w;
            }

            // For vertical centring the VCENTER bit is swapped for TOP and textY is shifted
            // directly: with h 30 and content height 12, textY moves down 9.
            if ((this.textAlign & 2) != 0) //VCENTER
            {
                align &= -3;
                textY += (h - getContentHeight()) / 2;
                align |= 16; //TOP
            } else if ((this.textAlign & 32) != 0) //BOTTOM
            {
                textY += h - (h - getContentHeight()) / 2;
            }

            // The clip keeps the unshifted x with the reduced w, so it covers the icon strip on
            // the left and ends w pixels after x.
            int[] gClip = Util.intersectClip(bgroundClip[0], bgroundClip[1],
                    bgroundClip[2], bgroundClip[3], x, y, w, h);
            g.setClip(gClip[0], gClip[1], gClip[2], gClip[3]);
            paintText(g, textX, textY, align);

            if (hasFlag3(FLAG_UNDERLINE)) {
                int color = isSelected() ? this.focusColor : this.normalColor;
                // The underline runs along the last row of the inner box, from x + 1 to x + w - 1.
                int lineY = y + h - 1;
                int lineStart = x + 1;
                int lineEnd = lineStart + w - 2;
                // draw line
                g.setColor(color);
                g.drawLine(lineStart, lineY, lineEnd, lineY);
            }

            // Icons use anchor 3 (HCENTER | VCENTER), centred in their reserved strip at half its
            // width and halfway down the box.
            if (this.rating >= 0) {
                int xpos;
                int ypos;
                if (hasFlag3(FLAG_RATING_SMALL)) {
                    if (UiPainter.sheet3 != null) {
                        UiPainter.sheet3.drawScaled(g, this.rating, x + 8, y + h / 2, 0, 3);
                    }
                } else if (hasFlag3(FLAG_RATING_LARGE)) {
                    if (UiPainter.sheet2 != null) {
                        xpos = x + 12;
                        ypos = y + h / 2;
                        UiPainter.sheet2.drawScaled(g, this.rating, xpos, ypos, 0, 3);
                    }
                } else if (hasFlag3(FLAG_RATING_CAPPED)) {
                    int xs = x + 10;
                    int ys = y + h / 2;
                    // Capped ratings of 50 and above use sheet29 with the frame counted from 50,
                    // e.g. 53 draws frame 3.
                    if (rating >= 50) {
                        if (UiPainter.sheet29 != null) {
                            UiPainter.sheet29.drawScaled(g, this.rating - 50, xs, ys, 0, 3);
                        }
                    } else {
                        if (UiPainter.sheet25 != null) {
                            UiPainter.sheet25.drawScaled(g, this.rating, xs, ys, 0, 3);
                        }
                    }

                }
            }

            if (status2 >= 0 && hasFlag3(FLAG_EXTRA_ICON)) {
                if (UiPainter.sheet26 != null) {
                    // The extra icon is centred in a 30-pixel slot after the rating strip, and the
                    // status icon then sits 8 pixels into the slot after it.
                    int firsts = k + 15;
                    UiPainter.sheet26.drawScaled(g, this.status2, x + firsts, y + h / 2, 0, 3);
                    k += 30;
                }
            }
            if (this.status1 >= 0 && hasFlag3(FLAG_STATUS_ICON)) {
                if (UiPainter.sheet8 != null) {
                    int firsts = k + 8;
                    UiPainter.sheet8.drawScaled(g, this.status1, x + firsts, y + h / 2, 0, 3);
                }
            }
        }

        // paintText may change the font, so the shared GameUtil.font is restored along with the
        // full-screen clip.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setFont(GameUtil.font);
    }

    /**
     * Selection picks both colour and font: focusColor with fontStyle, normalColor with fontSize.
     * A renderer draws in the colour alone; a font id of -1 falls back to drawString, otherwise
     * bit 128 chooses shadowed over outlined text.
     */
    protected void paintText(Graphics g, int x, int y, int align) {
        int textColor = isSelected() ? this.focusColor
                : this.normalColor;

        if (this.customRenderer != null) {
            g.setColor(textColor);
            this.customRenderer.draw(g, x, y, align);
            return;
        }

        int fontStyle = isSelected() ? this.fontStyle
                : this.fontSize;
        //set font
        g.setFont(this.font);

        if (fontStyle != -1) {
            if (hasFlag3(FLAG_SHADOW)) {
                UiPainter.drawShadowText(g, fontStyle, textColor, this.text, x, y, align);
            } else {
                UiPainter.drawOutlinedText(g, fontStyle, textColor, this.text, x, y, align);
            }
        } else {
            g.setColor(textColor);
            g.drawString(this.text, x, y, align);
        }
    }

    public final void refresh() {
        // Only overflowing text with autoscroll enabled moves.
        if (!hasFlag3(FLAG_AUTOSCROLL) || !hasFlag3(FLAG_OVERFLOW)) {
            return;
        }
        //scroll wird nicht gezeichnet
        if (hasFlag3(16) && !isSelected()) {
            // With bit 16 the text only scrolls while this widget or its parent is selected;
            // otherwise it snaps back to offset 0.
            Widget parent = getParent();
            if (parent == null || !parent.isSelected()) {
                scrollOffset = 0;
                return;
            }
        }
        // A step is taken only after scrollDelay skipped calls, then the counter restarts.
        if (this.scrollTicks < this.scrollDelay) {
            this.scrollTicks++;
            return;
        }
        this.scrollTicks = 0;
        ScrollingTextWidget self = this;
        // Bit 1 set means moving right: the offset grows until it passes 2, then the direction
        // flips without moving.
        if (self.hasFlag3(1)) // moving right
        {
            if (self.scrollOffset <= 2) {
                self.scrollOffset += self.scrollStep;
            } else {
                // reached left clip border; change direction
                self.setFlag2(1, false);
            }
        } else {
            if (!self.hasFlag3(8)) {
                // Bouncing mode: with inner width 92 and text width 120 the limit is -28, so the
                // offset steps 0, -6, ... -36 before the check below -30 flips it; the whole run
                // goes between -36 and 6.
                int maxOffsetLeft = self.data[4] - self.textWidth - self.data[8] - self.data[10];
                if (self.scrollOffset < maxOffsetLeft - 2) {
                    // reached right clip border; change direction
                    self.setFlag2(1, true);
                    return;
                }
            }
            self.scrollOffset -= self.scrollStep;
            // Wrap mode: once the text is entirely left of the box, the offset jumps to the inner
            // width so it re-enters from the right; with inner width 92 and text 120, an offset
            // below -120 becomes 92.
            if ((self.scrollOffset + self.textWidth < 0) && self.hasFlag3(8)) {
                self.scrollOffset = self.data[4] - self.data[8] - self.data[10];
            }
        }
    }

    public final ByteTable getIcon() {
        return this.icon;
    }

    public final String getText() {
        return this.text;
    }

    /**
     * The colours are stored even for a null sheet; the third and fourth arguments become
     * iconWidth and iconHeight for drawFramedPanel.
     */
    public final void setIcon(int[] colors, ByteTable at, int frame, int lineColor) {
        this.focusColors = colors;
        if (at == null) {
            return;
        }
        this.icon = at;
        this.iconWidth = frame;
        this.iconHeight = lineColor;
    }

    /**
     * flags serve both to place the anchor point in paint and as the drawScaled anchor.
     */
    public final void setOverlay(ByteTable sheet, int normalFrame, int selectedFrame, int flags) {
        this.overlay = sheet;
        this.overlayFocusFrame = selectedFrame;
        this.overlayFrame = normalFrame;
        this.overlayFlags = flags;
    }

    /**
     * A new width can change whether the text overflows, so the marquee is recomputed and
     * restarted.
     */
    public final void setBounds(int left, int top, int width, int height) {
        super.setBounds(left, top, width, height);
        updateMarquee();
    }

    /**
     * A selectedColor of -1 makes the focus colour equal the normal colour.
     */
    public final void configure(String text, int normalColor, int selectedColor, int align) {
        this.text = text;
        this.normalColor = normalColor;
        this.focusColor = normalColor;
        if (selectedColor != -1) {
            this.focusColor = selectedColor;
        }
        this.textAlign = align;
        clampLayout();
    }

    /**
     * The boolean is kept as bit 64 and passed to drawGradientLines with the array.
     */
    public final void setGlyphIndices(int[] clrs, boolean lrs) {
        this.glyphIndices = clrs;
        setFlag2(64, lrs);
    }

    /**
     * Also fills the focus font while it is still -1, so call setFocusFont after this to get a
     * distinct focused font.
     */
    public final void setNormalFont(int normalFont) {
        this.fontSize = normalFont;
        if (this.fontStyle == -1) {
            this.fontStyle = normalFont;
        }
    }

    public final void setFocusFont(int selectedFont) {
        this.fontStyle = selectedFont;
    }

    /**
     * Losing selection puts the text back at its start.
     */
    public final void setSelected(boolean selected) {
        super.setSelected(selected);
        if (!selected) {
            this.scrollOffset = 0;
        }
    }

    public final void setText(String text) {
        this.text = text;
        clampLayout();
        updateMarquee();
    }

    /**
     * Parses with the current font, so the font must be set first; the renderer is then used
     * instead of font and text by the measuring methods and paintText.
     */
    public final void setRenderer(String richTextDef) {
        this.customRenderer = ColorText.parse(richTextDef, this.font);
        clampLayout();
        updateMarquee();
    }

    public Widget copy() {
        int[] copy = copyData();
        ScrollingTextWidget text = new ScrollingTextWidget(copy);
        // Base state first, then this class's fields through the overload below.
        super.copyStateTo((Widget) text);
        copyStateTo(text);
        return text;
    }

    /**
     * Scroll position, direction bits and tick count are copied too, so the copy continues the
     * marquee where this one is; the ByteTable and glyph array references are shared.
     */
    protected final void copyStateTo(ScrollingTextWidget dst) {
        dst.textAlign = this.textAlign;
        dst.focusColor = this.focusColor;
        dst.normalColor = this.normalColor;
        dst.fontSize = this.fontSize;
        dst.fontStyle = this.fontStyle;
        dst.icon = this.icon;
        dst.iconWidth = this.iconWidth;
        dst.iconHeight = this.iconHeight;
        dst.overlay = this.overlay;
        dst.overlayFrame = this.overlayFrame;
        dst.overlayFocusFrame = this.overlayFocusFrame;
        dst.overlayFlags = this.overlayFlags;
        dst.text = this.text;
        dst.textWidth = this.textWidth;
        dst.scrollOffset = this.scrollOffset;
        dst.scrollStep = this.scrollStep;
        dst.scrollDelay = this.scrollDelay;
        dst.scrollTicks = this.scrollTicks;
        dst.glyphIndices = this.glyphIndices;
        dst.styleFlags = this.styleFlags;
    }
}
