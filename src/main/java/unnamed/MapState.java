/*
 * Reads a table of positioned sprite slots from a map stream and paints them over the scene, after
 * first painting the scene's units ordered by vertical position. readFrom fills three parallel
 * short arrays and sizes the sprites array to match, but leaves every sprite slot null, so paint
 * skips a slot until it is filled. paint draws the units first, then each non-null sprite whose
 * box comes near the view, advancing its animation only when it is drawn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The layer of a map where its animated sprites stand (object type 4 of TileMap.readFrom; their pictures load
 * later), and with them the units of the scene: the player, the others and the entities of the map script.
 */
public final class MapState extends ViewElement {
    /**
     * offsetX, offsetY, pendingIds and sprites are parallel arrays indexed by slot, and readFrom
     * creates all four with the same length.
     */
    public short[] offsetX = null;
    public short[] offsetY = null;
    public short[] pendingIds = null;
    public Sprite[] sprites = null;

    public MapState(TileMap map) {
        super(4, map);
    }

    public final void readFrom(DataInputStream dis) throws IOException {
        short count = dis.readShort();
        this.offsetX = new short[count];
        this.offsetY = new short[count];
        this.pendingIds = new short[count];
        this.sprites = new Sprite[count];
        // Each record is three shorts read in x, y, id order; a negative count makes the first
        // array allocation throw.
        for (int i = 0; i < count; i++) {
            this.offsetX[i] = dis.readShort();
            this.offsetY[i] = dis.readShort();
            this.pendingIds[i] = dis.readShort();
        }
    }

    public final void paint(Graphics g, int worldX, int worldY, int viewW, int viewH, boolean includeIconBar) {
        paintUnits(g, worldX, worldY);
        if (this.sprites == null) {
            return;
        }
        // With the icon bar included, the visible band moves down by the bar's height, so vertical
        // culling runs from clipTop to clipTop + viewH.
        int clipTop = 0;
        if (includeIconBar) {
            clipTop = UiPainter.iconHeightA;
        }
        int clipBottom = clipTop + viewH;
        for (int i = 0; i < this.sprites.length; i++) {
            Sprite sprite = this.sprites[i];
            if (sprite == null) {
                continue;
            }
            int drawX = this.offsetX[i] + worldX;
            int drawY = this.offsetY[i] + worldY;
            int w = sprite.getWidth();
            int h = sprite.getHeight();
            // The test allows a full width and height on both sides of the draw point, so it keeps
            // any sprite within one sprite size of the view; with viewW 240, a sprite 32 wide at
            // drawX -31 passes (1 > 0), and so does one at 271 (239 < 240).
            if (drawX + w > 0 && drawX - w < viewW && drawY + h > clipTop && drawY - h < clipBottom) {
                // Only sprites that pass the test advance, so off-screen sprites hold their frame.
                sprite.updateAnimation();
                sprite.paint(g, drawX, drawY);
            }
        }
    }

    /** Each unit's look stands on the bottom middle of its cell, the lower ones in front; an entity has its mark above. */
    private static void paintUnits(Graphics g, int worldX, int worldY) {
        Vector units = new Vector();
        addByRow(units, GameActions.player);
        if (GameActions.activeActors != null) {
            Enumeration all = GameActions.activeActors.elements();
            while (all.hasMoreElements()) {
                addByRow(units, (Unit2) all.nextElement());
            }
        }
        Quest2[] entities = GameActions.getEntities();
        for (int i = 0; entities != null && i < entities.length; i++) {
            if (entities[i] != null && entities[i].isActive2()) {
                addByRow(units, entities[i]);
            }
        }
        // Units are in ascending pixel Y order here, so later, lower units overdraw earlier ones.
        for (int i = 0; i < units.size(); i++) {
            Unit2 unit = (Unit2) units.elementAt(i);
            int x = unit.getPixelX() + worldX + 12;
            int y = unit.getPixelY() + worldY + 24;
            Sprite look = unit.getGraphic();
            if (look != null) {
                look.paint(g, x, y);
            }
            if (unit instanceof Quest2) {
                // The mark goes one look-height above the paint point, or 24 pixels above it when
                // the unit has no look.
                UiPainter.drawStatusIcon(g, (Quest2) unit, x, y - (look != null ? look.getHeight() : 24));
            }
        }
    }

    /**
     * Walks back from the end past every unit with a greater pixel Y and inserts there, so units
     * with equal Y keep their arrival order; Ys [10, 30] plus a new 20 give [10, 20, 30]. A unit
     * already in the list is skipped, so a unit reached from two sources is drawn once.
     */
    private static void addByRow(Vector units, Unit2 unit) {
        if (unit == null || units.contains(unit)) {
            return;
        }
        int i = units.size();
        while (i > 0 && ((Unit2) units.elementAt(i - 1)).getPixelY() > unit.getPixelY()) {
            i--;
        }
        units.insertElementAt(unit, i);
    }
}
