/*
 * Runs a screen-wide particle effect that start chooses and renderAll advances once per frame.
 * start maps the requested type to a base mode (1 crosses, 2 slanted falling lines that end in
 * shrinking rings, 6 image strips) plus a style variant. It also sets a start delay and a lifetime
 * in frames and sizes a 4 by 4 spawn grid from the screen. renderAll waits out the delay, then
 * updates, draws and prunes every live effect and the four anchor slots before spawn tops the pool
 * back up. When the lifetime runs out everything is cleared and mode returns to 0. Positions are
 * stored relative to the camera and converted back with TileMap.cameraX and cameraY whenever an
 * effect is updated or drawn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect {

    /**
     * Frames renderAll waits after start before drawing; it is decremented before each check.
     */
    private static short delay;
    /**
     * Frames the effect lives once the delay is over; its parity also picks the color of new style
     * 5 trails.
     */
    private static short duration;
    /**
     * Base behaviour: 1, 2 and 6 spawn effects and 0 means off; set by start and reset to 0 when
     * duration runs out.
     */
    private static byte mode = 0;
    /**
     * Variant of the base mode: 3, 4 and 5 change mode 2, 7 changes mode 1, and 0 is plain.
     */
    private static byte style = 0;
    private byte type;
    private short x;
    private short y;
    /**
     * Distance used by updateLimit; stored as a non-negative value.
     */
    private short range;
    private byte velX;
    private byte velY;
    /**
     * World y at which type 1 and 6 effects are removed and type 2 effects start their ring phase.
     */
    private short limit;
    /**
     * Type 2: -1 while falling and 0 upward while the ring plays; type 1 with style 7: color
     * choice; type 6: image row.
     */
    private byte phase = -1;
    private static byte lastMode = 0;
    private static byte lastStyle = 0;
    /**
     * Frames left before mode 6 may add another strip.
     */
    private static short spawnCounter = -1;
    private static int panelHeight;
    private static int stepY;
    private static int stepX;
    /**
     * Cycles 0 to 15 across spawns; slot / 4 gives the grid row and slot % 4 the column.
     */
    private static byte slot;
    /**
     * Ring sizes per ring frame, paired index by index with heights, so frames 0 to 3 shrink from
     * 16 by 8 down to 2 by 2.
     */
    private static final byte[] widths = { 16, 10, 6, 2 };
    private static final byte[] heights = { 8, 6, 4, 2 };
    private static Image flowImage = null;
    /**
     * Live effects; start sets this to null and only renderAll recreates it, so spawn must run
     * only from renderAll.
     */
    private static Vector effects;
    /**
     * One extra effect per grid column, created when a row 2 cell is spawned and kept outside the
     * 40-effect pool; a slot is refilled only after its effect has been removed.
     */
    private static Effect[] anchors;

    /**
     * A negative range is taken as its magnitude before the limit is computed.
     */
    private Effect(byte type, short x, short y, byte velX, byte velY, short range) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.range = range;
        if (this.range < 0) {
            this.range = (short) (-this.range);
        }
        updateLimit();
        this.velX = velX;
        this.velY = velY;
    }

    /**
     * The limit is y plus range plus a quarter of the screen height; for example y 100, range 50
     * and a 320-pixel screen give 230.
     */
    private void updateLimit() {
        this.limit = (short) (this.y + this.range + (MainCanvas.screenHeight >> 2));
    }

    /**
     * Moves one effect by one frame and returns true when it should be removed; the caller still
     * draws it once in that frame before removing it.
     */
    private boolean update() {
        int sx = 0;
        int sy = 0;
        boolean remove = false;
        switch (this.type) {
            case 1:
            case 6:
                // Crosses and image strips drift by their velocity and are removed past their
                // limit, below the screen or outside it horizontally.
                this.x += this.velX;
                this.y += this.velY;
                if (this.y >= this.limit) {
                    remove = true;
                } else {
                    sx = this.x + TileMap.cameraX;
                    sy = this.y + TileMap.cameraY;
                    if (sy >= MainCanvas.screenHeight || sx < 0 || sx >= MainCanvas.screenWidth) {
                        remove = true;
                    }
                }
                break;
            case 2:
                sy = this.y + TileMap.cameraY;
                sx = this.x + TileMap.cameraX;
                if (sy >= MainCanvas.screenHeight) {
                    remove = true;
                } else if (style == 5) {
                    if (sx < -10 || this.y >= this.limit) {
                        remove = true;
                    } else {
                        this.x -= this.velX;
                        this.y += this.velY;
                        if (this.velX < 100) {
                            this.velX += 2;
                        }
                        this.velY -= 2;
                        if (this.velY <= 0) {
                            this.velY = 1;
                        }
                    }
                } else if (sx < -10 || sx >= MainCanvas.screenWidth + 10) {
                    remove = true;
                } else {
                    // Outside the ring phase the line moves 2 left and velY down each frame. Once
                    // it reaches limit, phase advances each frame without moving, through 4 frames
                    // (2 for style 3). It then returns to -1 with a new limit, so the same effect
                    // keeps falling.
                    if (this.phase < 0) {
                        this.x -= 2;
                        this.y += this.velY;
                    }
                    if (this.y >= this.limit) {
                        int max = 4;
                        if (style == 3) {
                            max = 2;
                        }
                        this.phase++;
                        if (this.phase >= max) {
                            this.phase = -1;
                            updateLimit();
                        }
                    }
                }
                break;
        }
        return remove;
    }

    private void draw(Graphics g) {
        int sx = this.x + TileMap.cameraX;
        int sy = this.y + TileMap.cameraY;
        switch (this.type) {
            case 1:
                // Style 7 draws a 4 by 4 square colored by phase, and phase values outside 0 to 2
                // keep the first color; other crosses are drawn as three overlapping rectangles.
                if (style == 7) {
                    g.setColor(16580518);
                    switch (this.phase) {
                        case 0:
                            g.setColor(8089087);
                            break;
                        case 1:
                            g.setColor(16757473);
                            break;
                        case 2:
                            g.setColor(9305928);
                            break;
                        default:
                            break;
                    }
                    g.fillRect(sx, sy, 4, 4);
                    return;
                }
                g.setColor(16711679);
                g.fillRect(sx - 1, sy - 1, 4, 4);
                g.fillRect(sx, sy - 2, 2, 6);
                g.fillRect(sx - 2, sy, 6, 2);
                break;
            case 2:
                int width = 18;
                int height = 18;
                int frame = this.phase;
                g.setColor(16777215);
                if (style == 5) {
                    if ((this.phase & 1) != 0) {
                        g.setColor(16776108);
                    } else {
                        g.setColor(15512626);
                    }
                    g.fillRect(sx, sy, 2, 2);
                    return;
                }
                // The line runs from the effect's position to a point 2 left and velX down, so the
                // velX chosen in createTrail sets its visible length.
                int endX = sx - 2;
                int endY = sy + this.velX;
                // During the ring phase the sizes come from widths and heights, centered on the
                // line's end; styles 3 and 4 draw two small squares there instead of a ring.
                if (frame >= 0) {
                    byte w = 18;
                    byte h = 18;
                    if (frame < widths.length) {
                        w = widths[frame];
                        h = heights[frame];
                    }

                    width = w >> 1;
                    height = h >> 1;
                    sx = endX - width;
                    sy = endY - height;

                    if (style == 3) {
                        g.setColor(13589023);
                        g.fillRect(endX - 1, endY - 2, 3, 3);
                        g.setColor(16377233);
                        g.fillRect(endX + 3, endY - 4, 3, 3);
                    } else if (style == 4) {
                        g.setColor(664401);
                        g.fillRect(endX - 1, endY - 2, 3, 3);
                        g.setColor(4814208);
                        g.fillRect(endX + 3, endY - 4, 3, 3);
                    } else {
                        g.drawArc(sx, sy, w, h, 0, 360);
                    }
                } else {
                    int px;
                    int py;
                    int i;
                    int nx;
                    int ny;
                    // Style 3 splits the line into three segments of step rows each, moving one
                    // pixel left and changing color per segment, each drawn two pixels wide; for
                    // example, velX 12 gives step 12 / 3 + 1 = 5.
                    if (style == 3) {
                        px = sx;
                        py = sy;
                        int step = (endY - py) / 3 + 1;
                        for (i = 0; i < 3; i++) {
                            nx = px - 1;
                            ny = py + step;
                            if (i == 0) {
                                g.setColor(15492622);
                            } else if (i == 1) {
                                g.setColor(16427796);
                            } else {
                                g.setColor(16376975);
                            }

                            g.drawLine(px, py, nx, ny);
                            g.drawLine(px + 1, py, nx + 1, ny);
                            px = nx;
                            py = ny;
                        }
                    } else if (style == 4) {
                        g.setColor(1452095);
                        g.drawLine(sx, sy, endX, endY);
                        g.setColor(3105197);
                        g.drawLine(sx + 1, sy, endX + 1, endY);
                    } else {
                        g.drawLine(sx, sy, endX, endY);
                    }
                }
                break;
            case 6:
                // Draws a 6-pixel-tall row of flowImage selected by phase, at the image's full
                // width.
                if (flowImage != null) {
                    GameUtil.drawImageRegion(g, flowImage, 0, this.phase * 6, flowImage.getWidth(), 6,
                            GameUtil.flipTransform((byte) 0), sx, sy, 0x14);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refills the pool for the current mode. Mode 6 adds at most one strip every few frames while
     * fewer than 15 exist, at a random screen point with velY 2. Modes 1 and 2 top the pool up to
     * 40 effects every frame, walking slot through the 4 by 4 grid.
     */
    private static void spawn() {
        switch (mode) {
            case 6:
                spawnCounter--;
                if (effects.size() < 15 && spawnCounter < 0) {
                    short x = (short) Util.randomInt(0, MainCanvas.screenWidth);
                    short y = (short) Util.randomInt(0, MainCanvas.screenHeight);
                    byte vX = (byte) Util.randomInt(-1, 1);
                    // Screen coordinates are converted to camera-relative ones, and the screen y
                    // is also the range, so strips that start lower on screen travel further
                    // before removal.
                    Effect fx = new Effect((byte) 6, (short) (x - TileMap.cameraX), (short) (y - TileMap.cameraY), vX, (byte) 2, y);
                    fx.phase = (byte) Util.randomInt(0, 2);
                    effects.addElement(fx);
                    spawnCounter = (byte) Util.randomInt(3, 8);
                }
                break;
            case 1:
            case 2:
                if (effects.size() < 40) {
                    int count = 40 - effects.size();
                    Effect fx = null;
                    for (int s = 0; s < count; s++) {
                        int row = slot / 4;
                        int col = slot % 4;
                        if (mode == 2) {
                            fx = createTrail(row, col);
                        } else {
                            fx = createSpark(row, col);
                        }
                        effects.addElement(fx);
                        slot++;
                        if (slot >= 16) {
                            slot = 0;
                        }
                        // Each row 2 cell also makes a row 0 effect in the same column; it is kept
                        // only if that anchor slot is empty and is otherwise discarded.
                        if (row == 2) {
                            Effect sub;
                            if (mode == 2) {
                                sub = createTrail(0, col);
                            } else {
                                sub = createSpark(0, col);
                            }
                            if (anchors[col] == null) {
                                anchors[col] = sub;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks a random point in grid cell (row, col), with rows starting 30 pixels above the screen,
     * and makes a cross moving down 2 per frame with random sideways drift; its range is the y
     * before camera conversion.
     */
    private static Effect createSpark(int row, int col) {
        int base = stepX * col;
        int baseY = stepY * row - 30;
        short x = (short) Util.randomInt(base, base + stepX);
        short y = (short) Util.randomInt(baseY, baseY + stepY);
        byte vX = (byte) Util.randomInt(-1, 1);
        short localX = (short) (x - TileMap.cameraX);
        short localY = (short) (y - TileMap.cameraY);
        Effect fx = new Effect((byte) 1, localX, localY, vX, (byte) 2, y);
        if (style == 7) {
            fx.phase = (byte) (slot & 0x3);
        }
        return fx;
    }

    /**
     * Works like createSpark but makes falling lines with velY 10 and a random velX that sets the
     * line length. Style 5 shifts the cell 30 pixels right and down and fixes velX at 3. It also
     * sets phase to 1 when duration is even, so trails spawned on consecutive frames alternate
     * colors.
     */
    private static Effect createTrail(int row, int col) {
        int base = stepX * col;
        int baseY = stepY * row - 30;
        if (style == 5) {
            base += 30;
            baseY += 30;
        }
        short x = (short) Util.randomInt(base, base + stepX);
        short y = (short) Util.randomInt(baseY, baseY + stepY);
        byte vX = 0;
        if (style == 5) {
            vX = 3;
        } else {
            vX = (byte) Util.randomInt(10, 15);
        }
        Effect fx = new Effect((byte) 2, (short) (x - TileMap.cameraX), (short) (y - TileMap.cameraY), vX, (byte) 10, y);
        if (style == 5) {
            fx.phase = 0;
            if ((duration & 1) == 0) {
                fx.phase = (byte) (fx.phase | 1);
            }
        }
        return fx;
    }

    /**
     * Clears the pool and anchors, which renderAll recreates, and maps types 3, 4 and 5 to style
     * variants of mode 2 and type 7 to a variant of mode 1. Type 0 stops the effect and drops the
     * image, while type 6 loads flowImage only if it is not already loaded.
     */
    public static void start(byte type) {
        mode = type;
        effects = null;
        anchors = null;
        style = 0;
        // styles 3-5 are variants of mode 2, style 7 a variant of mode 1
        if (mode == 3 || mode == 4 || mode == 5) {
            style = mode;
            mode = 2;
        }
        else if(mode == 7)
        {
            style = mode;
            mode = 1;
        }
        if (mode == 0) {
            flowImage = null;
            return;
        }
        if (mode == 6 && flowImage == null) {
            flowImage = GameUtil.loadImage("/common/flow.png");
        }
        // Default timing is 300 frames of delay and 1500 of life, doubled to 3000 for mode 2;
        // style 7 starts at once and lasts 4000 frames.
        delay = 0x12c;
        duration = 0x5dc;
        if (mode == 2) {
            duration = (short) (duration << 1);
        }
        if(style == 7)
        {
            delay = 0;
            duration = 0xfa0;
        }
        // The spawn grid spans one and a half screen heights plus 30; with a 320-pixel screen that
        // is 510, so stepY is 127, and stepX is a quarter of the width.
        panelHeight = MainCanvas.screenHeight + (MainCanvas.screenHeight / 2) + 0x1e;
        stepY = panelHeight / 4;
        stepX = MainCanvas.screenWidth / 4;
    }

    /**
     * Call once per frame. Nothing is drawn in mode 0, in a mode above 7, or while the decremented
     * delay is still above zero; with delay 300 the 300th call is the first to draw.
     */
    public static void renderAll(Graphics g) {
        if (mode == 0 || mode > 7 || --delay > 0) {
            return;
        }
        if (--duration < 0) {
            if (effects != null) {
                effects.removeAllElements();
            }
            anchors = null;
            mode = 0;
            return;
        }
        if (effects == null) {
            effects = new Vector();
        }
        if (anchors == null) {
            anchors = new Effect[4];
        }
        // Iterates backwards so removing index i does not skip the next effect.
        for (int i = effects.size() - 1; i >= 0; i--) {
            Effect fx = (Effect) effects.elementAt(i);
            boolean remove = fx.update();
            fx.draw(g);
            if (remove) {
                effects.removeElementAt(i);
            }
        }
        for (int i = 0; i < anchors.length; i++) {
            Effect fx = anchors[i];
            if (fx != null) {
                boolean remove = fx.update();
                fx.draw(g);
                if (remove) {
                    anchors[i] = null;
                }
            }
        }
        // Spawning after drawing means new effects first appear in the next frame.
        spawn();
    }
}
