/*
 * Draws a set of fixed-position sprites from a loaded map layer on top of a view. readFrom fills
 * four parallel arrays from a stream, and each render method walks them, looking up each image
 * through the owner's cells and skipping negative ids and missing images. paint handles the
 * ordinary case of a window offset by world coordinates. renderClippedY and renderClippedX draw
 * into a narrow strip that wraps around. A sprite that crosses the wrap point is drawn twice, each
 * copy clipped to its own side.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OverlaySprites extends ViewElement {
    /**
     * These arrays run in parallel, one slot per sprite, and all are sized by readFrom. They start
     * null, so readFrom must run before any render method.
     */
    private short[] offsetX = null;
    private short[] offsetY = null;
    private short[] spriteIds = null;
    private byte[] flags = null;

    public OverlaySprites(TileMap gameMap) {
        super(3, gameMap);
    }

    /**
     * The visible area spans x from 0 to viewW and y from clipTop to clipTop + viewH, with clipTop
     * pushed down by the icon bar height when includeIconBar is set. For example, with viewW 176,
     * a 16-wide sprite at drawX -10 still overlaps, because -10 + 16 = 6 > 0.
     */
    public final void paint(Graphics g, int worldX, int worldY, int viewW, int viewH, boolean includeIconBar) {
        int clipTop = 0;
        if (includeIconBar) {
            clipTop = UiPainter.iconHeightA;
        }
        int clipBottom = clipTop + viewH;
        int clipRight = viewW + 0;
        for (int i = 0; i < this.spriteIds.length; i++) {
            short sprId;
            if ((sprId = this.spriteIds[i]) >= 0) {
                Image image;
                if ((image = owner.cells[sprId].getImage()) != null) {
                    int drawX = this.offsetX[i] + worldX;
                    int drawY = this.offsetY[i] + worldY;
                    int imgW = image.getWidth();
                    int imgH = image.getHeight();
                    if (drawX + imgW > 0 && drawX < clipRight && drawY + imgH > clipTop && drawY < clipBottom) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (drawX, drawY) is the
                        // image's top-left corner.
                        GameUtil.drawImageRegion(g, image, 0, 0, imgW, imgH, flags[i], drawX, drawY, 20);
                    }
                }
            }
        }
    }

    /**
     * Draws into a vertical strip 24 pixels wide whose rows wrap at topY. Rows from topY down to
     * height show the upper part, and rows above topY continue from the lower part. The caller's
     * clip is saved here and restored after each clipped draw, because clipRect only narrows the
     * current clip.
     */
    public final void renderClippedY(Graphics g, int left, int topY, int height, int camX, int camY) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        // Since span is height - topY, midY works out to equal height, which is the row where
        // drawing wraps back to the top.
        int span = height - topY;
        int midY = topY + span;
        for (int i = 0; i < this.spriteIds.length; i++) {
            short sprId;
            if ((sprId = this.spriteIds[i]) >= 0) {
                Image image;
                if ((image = owner.cells[sprId].getImage()) != null) {
                    int drawX = this.offsetX[i] - camX;
                    int drawY = this.offsetY[i] - camY;
                    int imgW = image.getWidth();
                    int imgH = image.getHeight();
                    int gx = left + drawX;
                    int gy = topY + drawY;
                    int bottomY = gy + imgH;
                    if (gx + imgW > left && gx < left + 24 && bottomY > topY && gy < topY + height) {
                        // A sprite that starts above topY is clipped to rows topY through height.
                        // One that starts before midY is drawn whole, and one at or past midY gets
                        // no direct copy.
                        if (gy < topY) {
                            g.clipRect(clipX, topY, prevClipW, span);
                            GameUtil.drawImageRegion(g, image, 0, 0, imgW, imgH, flags[i], gx, gy, 20);
                            g.setClip(clipX, clipY, prevClipW, prevClipH);
                        } else if (gy < midY) {
                            GameUtil.drawImageRegion(g, image, 0, 0, imgW, imgH, flags[i], gx, gy, 20);
                        }
                        // For example, with topY 40 and height 100, a 20-high sprite at gy 90 ends
                        // at 110, past midY 100. A second copy is then drawn at wrapY -10, clipped
                        // to rows -10 through 40. The topY > 0 check skips this when the strip
                        // does not wrap.
                        if (bottomY > midY && topY > 0) {
                            int wrapY = gy - height;
                            g.clipRect(clipX, wrapY, prevClipW, topY - wrapY);
                            GameUtil.drawImageRegion(g, image, 0, 0, imgW, imgH, flags[i], gx, wrapY, 20);
                            g.setClip(clipX, clipY, prevClipW, prevClipH);
                        }
                    }
                }
            }
        }
    }

    /**
     * This mirrors renderClippedY on the x axis. It draws into a horizontal strip 24 pixels high
     * whose columns wrap at left, with midX equal to width and the wrapped copy drawn at gx -
     * width.
     */
    public final void renderClippedX(Graphics g, int left, int topY, int width, int camX, int camY) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        int span = width - left;
        int midX = left + span;
        for (int i = 0; i < this.spriteIds.length; i++) {
            short sprId;
            if ((sprId = this.spriteIds[i]) >= 0) {
                Image image;
                if ((image = owner.cells[sprId].getImage()) != null) {
                    int drawX = this.offsetX[i] - camX;
                    int drawY = this.offsetY[i] - camY;
                    int imgW = image.getWidth();
                    int imgH = image.getHeight();
                    int gx = left + drawX;
                    int gy = topY + drawY;
                    int rightX = gx + imgW;
                    if (gy + imgH > topY && gy < topY + 24 && rightX > left && gx < left + width) {
                        if (gx < left) {
                            g.clipRect(left, clipY, span, prevClipH);
                            GameUtil.drawImageRegion(g, image, 0, 0, imgW, imgH, flags[i], gx, gy, 20);
                            g.setClip(clipX, clipY, prevClipW, prevClipH);
                        } else if (gx < midX) {
                            GameUtil.drawImageRegion(g, image, 0, 0, imgW, imgH, flags[i], gx, gy, 20);
                        }
                        if (rightX > midX && left > 0) {
                            int wrapX = gx - width;
                            g.clipRect(wrapX, clipY, left - wrapX, prevClipH);
                            GameUtil.drawImageRegion(g, image, 0, 0, imgW, imgH, flags[i], wrapX, gy, 20);
                            g.setClip(clipX, clipY, prevClipW, prevClipH);
                        }
                    }
                }
            }
        }
    }

    /**
     * The stream holds a short count followed by one record per sprite: short x, short y, one id
     * byte and one flag byte. A negative count makes the array allocation throw
     * NegativeArraySizeException.
     */
    public final void readFrom(DataInputStream dis) throws IOException {
        short count = dis.readShort();
        this.offsetX = new short[count];
        this.offsetY = new short[count];
        this.spriteIds = new short[count];
        this.flags = new byte[count];
        for (int i = 0; i < count; i++) {
            this.offsetX[i] = dis.readShort();
            this.offsetY[i] = dis.readShort();
            // Converting through Util.toUnsigned keeps the single id byte from sign-extending
            // before it indexes the owner's cells.
            this.spriteIds[i] = Util.toUnsigned(dis.readByte());
            this.flags[i] = dis.readByte();
        }
    }
}
