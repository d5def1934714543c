package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** The animated sprites that stand on a map (object type 4 of TileMap.readFrom); their pictures load later. */
public final class MapState extends ViewElement {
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
        for (int i = 0; i < count; i++) {
            this.offsetX[i] = dis.readShort();
            this.offsetY[i] = dis.readShort();
            this.pendingIds[i] = dis.readShort();
        }
    }

    public final void paint(Graphics g, int worldX, int worldY, int viewW, int viewH, boolean includeIconBar) {
        if (this.sprites == null) {
            return;
        }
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
            if (drawX + w > 0 && drawX - w < viewW && drawY + h > clipTop && drawY - h < clipBottom) {
                sprite.updateAnimation();
                sprite.paint(g, drawX, drawY);
            }
        }
    }
}
