/*
 * Public-field holder for one item's label, count, kind, position and image.
 */
package unnamed;

public final class ItemRecord {
    public String label;
    public int count;
    public byte kind;
    public int posX;
    public int posY;
    public ItemBox image;
}
