/*
 * Holds an optional image for a grid cell. The column and row are packed into one int with
 * Util.pack and read back through the Util unpack helpers.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSlot {

    private Image image;

    private int packedKey;

    public ImageSlot(int column, int row) {
        this.packedKey = Util.pack(column, row);
    }

    public final int getColumn() {
        return Util.unpackX(this.packedKey);
    }

    public final int getRow() {
        return Util.unpackY(this.packedKey);
    }

    public final Image getImage() {
        return this.image;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    /**
     * Slots match on the packed key alone, whatever their images; a null slot never matches.
     */
    public final boolean sameKey(ImageSlot other) {
        if (other == null) {
            return false;
        }
        if (other.packedKey == this.packedKey) {
            return true;
        } 
        return false;
    }

    public final void loadImage(byte[] imageBytes, byte[] maskBytes) {
        this.image = GameUtil.createRecoloredImage(imageBytes, maskBytes);
    }
}
