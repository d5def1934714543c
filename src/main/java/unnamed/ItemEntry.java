/*
 * Plain holder for one list entry's owner, image, size, position, label and font sheet, with no
 * behaviour beyond its constructor.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemEntry
{
	Hero owner;
	Image image = null;
	int width;
	int height;
	int posX;
	int posY;
	String label;
	ByteTable font;
	int fontId;
	int fontOffset;
	int count;
	int index;
	int state = 0;
	int bounce;

	public ItemEntry(Hero owner, int fontId, int fontOffset, String label, int width, int height)
	{
		this.owner = owner;
		this.fontId = fontId;

		// A negative fontId leaves font null and fontOffset at 0.
		if (this.fontId >= 0)
		{
			this.font = UiPainter.getSheet(this.fontId);
			this.fontOffset = fontOffset;
		}

		this.label = label;
		this.width = width;
		this.height = height;
	}
}
