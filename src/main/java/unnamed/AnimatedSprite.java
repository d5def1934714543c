/*
 * Draws one frame of an animation from a shared Sprite, or records where its overlay and shadow
 * should attach. The current frame index picks a part from the sprite's parts table. Each entry of
 * that part names a Frame and carries x and y offsets, and draw places the entries relative to the
 * given point. The position is shifted by offsetX and offsetY, and x offsets are negated when the
 * sprite is mirrored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite {
    Sprite spriteSet = null;
    int cachedIndex = -1;
    int cachedId = -1;
    byte[] frameIds = null;
    byte[] frameOffsets;
    byte[] flipFlags = null;
    byte[] mirrorFlags = null;
    int offsetX = 0;
    int offsetY = 0;
    public byte state = -1;
    /**
     * frame indexes frameIds and must stay within its length, or draw paints nothing; tick is only
     * cleared here.
     */
    public short frame;
    public short tick;
    
    /**
     * Clears the playback position and the draw shift but keeps state and the sprite data.
     */
    public final void reset() { this.frame = 0; this.tick = 0; this.offsetX = 0; this.offsetY = 0; }
    
    public final int getCachedId() { return this.cachedId; }
    
    /**
     * Returns silently when any table on the way is missing or the frame is out of range. With
     * positionOnly set, it paints nothing and only sets the overlay and shadow offsets.
     */
    public final void draw(Graphics graphics, int x, int y, boolean mirrored, boolean positionOnly) {
        if (this.spriteSet == null) return;
        RecordTable[] parts;
        if ((parts = this.spriteSet.parts) == null) return;
        if (this.frameIds == null) return;
        if (this.frame < 0 || this.frame >= this.frameIds.length) return;
        RecordTable part;
        // The frame id byte is read unsigned, so ids 128 to 255 index parts rather than going
        // negative.
        if ((part = parts[Util.toUnsigned(this.frameIds[this.frame])]) == null) return;
        int drawX;
        // Mirroring flips the horizontal shift: x 100 with offsetX 10 gives 90 mirrored and 110
        // otherwise. Each entry's code offset is flipped the same way further down.
        if (mirrored) { drawX = x - this.offsetX; }
        else { drawX = x + this.offsetX; }
        int drawY = y + this.offsetY;
        if (positionOnly) {
            Sprite sprite = this.spriteSet;
            boolean mirroredCopy = mirrored;
            int drawYCopy = drawY;
            int drawXCopy = drawX;
            RecordTable partCopy = part;
            Frame[] frames;
            if ((frames = sprite.frames) == null || partCopy.levelBytes == null) return;
            int x0 = -9999;
            int y0 = -9999;
            Sprite overlay = sprite.overlay;
            Sprite shadow = sprite.shadow;
            int idx = 0;
            // The first frame whose id is in the 6000 range gives the attach point
            while (idx < partCopy.levelBytes.length) {
                Frame frameObj;
                if ((frameObj = frames[partCopy.levelBytes[idx]]) == null || frameObj.getId() / 1000 != 6) { idx++; continue; }
                if (mirroredCopy) { x0 = drawXCopy - partCopy.codes[idx]; }
                else { x0 = drawXCopy + partCopy.codes[idx]; }
                y0 = drawYCopy + partCopy.extras[idx];
                break;
            }
            // If no entry has a 6000-range id, both offsets are set to -9999.
            if (overlay != null) overlay.setOffset(x0, y0);
            if (shadow != null) shadow.setOffset(x0, y0);
            return;
        }
        Sprite sprite = this.spriteSet;
        boolean mirroredCopy = mirrored;
        int drawYCopy = drawY;
        int drawXCopy = drawX;
        Graphics graphicsCopy = graphics;
        RecordTable partCopy = part;
        Frame[] frames;
        if ((frames = sprite.frames) == null || partCopy.levelBytes == null) return;
        for (int idx = 0; idx < partCopy.levelBytes.length; idx++) {
            Frame frameObj;
            if ((frameObj = frames[partCopy.levelBytes[idx]]) == null) continue;
            byte nameIndex = partCopy.nameIndexes[idx];
            byte textIndex = partCopy.texts[idx];
            int px;
            if (mirroredCopy) { px = drawXCopy - partCopy.codes[idx]; }
            else { px = drawXCopy + partCopy.codes[idx]; }
            frameObj.paint(graphicsCopy, nameIndex, px, drawYCopy + partCopy.extras[idx], mirroredCopy, textIndex, 3);
        }
    }
}
