/*
 * Describes one inline element, either text or a sheet frame, and packs its width, height, type,
 * extra value and underline bit into two ints. The type is fixed by the constructor. setText,
 * setIcon or setValue fill in the content, colour and size, and draw paints the element based on
 * its type.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListItem
{
	private Object content;
	private byte iconIndex = -1;
	private byte badge = 0;

	/**
	 * For text this is an RGB colour, where -1 keeps the current colour. For sheets it is the
	 * frame index, and a negative index draws nothing.
	 */
	protected int color;
	// bits 0-14: width, bits 15-29: height
	private int packedSize;
	// bits 0-7: type, bits 8-23: extra value, bit 24: underline
	private int packedFlags;

	/**
	 * -256 is ~0xFF, which clears the type bits before the low byte of type is stored.
	 */
	protected ListItem(byte type)
	{
		packedFlags &= -256;
		packedFlags |= (type & 0xFF);
	}

	protected final void setText(String text, int color, boolean underlined, Font font)
	{
		this.content = text;
		this.color = color;

		// -16777217 is ~(1 << 24), which clears the underline bit before it is set again.
		packedFlags &= -16777217;

		if (underlined)
			packedFlags |= 16777216;

		setWidth(font.stringWidth(text));
		setHeight(font.getHeight());
		// The extra field keeps 16 bits, so text length should stay under 65536 or it spills into
		// the underline bit.
		setFlags(text.length());
	}

	protected final void setIcon(int resourceId, int colorIndex, int iconType)
	{
		// An iconType of 1 selects icon 0. An iconType of 0 or less gives a negative index, which
		// means the element has no icon.
		iconIndex = (byte)(iconType - 1);

		int sheetId = resourceId;

		// with an icon the id becomes the badge number and the common sheet is used
		if (iconIndex >= 0)
		{
			badge = (byte)resourceId;
			sheetId = 1;
		}

		ByteTable sheet = UiPainter.getSheet(sheetId);
		content = sheet;
		color = colorIndex;
		setFlags(7);

		if (sheet != null)
		{
			Image navIcon;

			if (iconIndex >= 0 && UiPainter.icons != null && UiPainter.icons.length > 0 && (navIcon = UiPainter.icons[0]) != null)
			{
				setWidth(navIcon.getWidth() + 1);
				setHeight(navIcon.getHeight());
			}
			else
			{
				// Without an icon, the size comes from the sheet's isAltMode and getCountAt
				// results for that frame index.
				setWidth(sheet.isAltMode(colorIndex));
				setHeight(sheet.getCountAt(colorIndex));
			}
		}
	}

	protected final void setValue(int value)
	{
		content = UiPainter.defaultImageSet;
		color = value;

		if (UiPainter.defaultImageSet != null)
		{
			setWidth(UiPainter.defaultImageSet.isAltMode(value));
			setHeight(UiPainter.defaultImageSet.getCountAt(value));
		}

		setFlags(4);
	}

	protected final void draw(Graphics g, int x, int y, int anchor)
	{
		// The given y is the vertical centre, so it is shifted up by half the height to the top
		// edge.
		y -= (getHeight() >> 1);

		switch (getType())
		{
			case 1:
				if (color != -1)
					g.setColor(color);

				if (content != null)
					g.drawString((String)content, x, y, 20);

				if (isUnderlined())
				{
					int ly = y + (getHeight() - 2);
					g.drawLine(x + 1, ly, (x + getWidth()) - 2, ly);
				}
			break;
			case 3:
			case 4:
				ByteTable sheet;

				if ((sheet = (ByteTable)content) != null && color >= 0)
				{
					if (iconIndex >= 0)
					{
						GameUtil.drawAnchored(g, UiPainter.getIcon(iconIndex), (int)x, (int)y, 20);

						// The sheet frame is centred in the element's box over the icon, and a
						// positive badge number is drawn at the bottom-right corner.
						sheet.drawScaled(g, color, x + (getWidth() >> 1), y + (getHeight() >> 1), 0, 3);

						if (badge > 0)
						{
							UiPainter.drawSheetText(g, UiPainter.getSheet(1002), (short)0, "" + badge, (x + getWidth()) - 1, (y + getHeight()) - 1, 0, 40);
						}
					}
					else
					{
						sheet.draw(g, color, (int)x, (int)y);
					}
				}
			break;
			default:
		}
	}

	/**
	 * -32768 is ~0x7FFF. The width is ORed in unmasked, so it must lie in 0..32767 or it corrupts
	 * the height bits.
	 */
	private void setWidth(int width)
	{
		packedSize &= -32768;
		packedSize |= width;
	}

	/**
	 * -1073709057 is ~0x3FFF8000, which clears bits 15-29. For example, width 40 and height 12
	 * give 40 | (12 << 15) = 393256.
	 */
	private void setHeight(int height)
	{
		packedSize &= -1073709057;
		packedSize |= (height << 15);
	}

	protected final int getWidth()
	{
		return (packedSize & 32767);
	}

	protected final int getHeight()
	{
		return (packedSize >> 15 & 32767);
	}

	protected final int getType()
	{
		return (packedFlags & 255);
	}

	protected final int getExtra()
	{
		return (packedFlags >> 8 & '\uffff');
	}

	protected final void setFlags(int flags)
	{
		// -16776961 is ~0xFFFF00, which clears bits 8-23 before the new extra value is shifted in.
		packedFlags &= -16776961;
		packedFlags |= (flags << 8);
	}

	protected final boolean isUnderlined()
	{
		return ((packedFlags >> 24 & 1) == 1);
	}

	protected final boolean isText()
	{
		return (content != null && content instanceof String);
	}

	protected final String getText()
	{
		String result = "";

		if (isText())
			result = (String)content;

		return result;
	}
}
