/*
 * Base UI node whose layout lives in one int array. Index 0 is the kind and 1 the state; 2-3 are
 * the offset from the parent and 4-5 the size; 6-7 are the absolute position; 8-11 are the left,
 * top, right and bottom insets; 12-15 are the size hints; 16 is a unique id; 17-18 are an extra
 * offset; 19 is a spare value and 20 holds the flag bits. The position methods and getBounds walk
 * the parent chain, so a parent's fields must be current before a child reads them. The colour
 * arrays are held by reference and shared by copies.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class Widget
{
	/**
	 * The array passed to the constructor is used directly, so changes to it are seen by the
	 * caller that supplied it.
	 */
	int[] data;

	int anchorX;
	int anchorY;
	LayoutGroup parent;
	private ScreenBuilder parentScreen;

	public Font font;
	int index;

	int[] focusColors;
	private int[] bgColors;
	private int[] borderColors;
	private int[] textColors;
	private int[] iconColors;
	private int[] cursorColors;

	private Object tag;

	private static int nextId = 0;
	/**
	 * Shared one-element sentinel that stands for no colour; it is the default for the focus and
	 * background colours.
	 */
	public static final int[] NO_COLOR = {
		-1
	};

	public final void setFlag(int flag, boolean on)
	{
		if (on)
			data[20] |= flag;
		else
			data[20] &= ~flag;
	}

	public final boolean hasFlag(int flag)
	{
		return ((data[20] & flag) != 0);
	}

	/**
	 * A width hint or minimum height of 0 becomes Integer.MAX_VALUE, which means no limit. The
	 * state at index 1 is always reset to 0.
	 */
	public Widget(int[] data)
	{
		this.data = data;
		setFlag(8, true);
		font = GameUtil.font;
		index = -1;
		setFlag(4, true);
		focusColors = NO_COLOR;
		bgColors = NO_COLOR;

		if (this.data[12] == 0)
			setWidthHint(2147483647);

		if (this.data[14] == 0)
			setMinHeight(2147483647);

		int unique = nextId++;

		// The id counter wraps back to 0 before it can reach Integer.MAX_VALUE.
		if (nextId >= 2147483647)
			nextId = 0;

		data[16] = unique;
		this.data[1] = 0;
	}

	public final void clearMarks()
	{
		setFlag(32, false);
		setFlag(128, false);
	}

	public final void setDrawable(boolean drawable)
	{
		setFlag(16, !drawable);
	}

	/**
	 * Adds the offsets of the whole ancestor chain: a child at 5 under parents at 10 and 20 gives
	 * 35.
	 */
	public final int getAbsoluteX()
	{
		int absolute = data[2];

		for (Widget screen = parent; screen != null; screen = screen.parent)
		{
			absolute += screen.data[2];
		}

		return absolute;
	}

	public final int getAbsoluteY()
	{
		int absolute = data[3];

		for (Widget screen = parent; screen != null; screen = screen.parent)
		{
			absolute += screen.data[3];
		}

		return absolute;
	}

	/**
	 * Returns {x, y, w, h}, clipped against the parent's bounds shrunk by its insets; that parent
	 * is clipped the same way in turn. The origin is the absolute position plus the extra offset.
	 */
	public final int[] getBounds()
	{
		int[] bounds = new int[4];

		// clip against the parent's inner area unless the parent is of state 52
		if (parent != null && parent.data[1] != 52)
		{
			int[] parentBounds = parent.getBounds();
			int[] result = Util.intersectClip(data[6] + data[17], data[7] + data[18], data[4], data[5],
										parentBounds[0] + parent.data[8], parentBounds[1] +
										parent.data[9], parentBounds[2] - parent.data[8] - parent.data[10],
										parentBounds[3] - parent.data[9] - parent.data[11]);
			bounds = result;
		}
		else
		{
			bounds[0] = data[6] + data[17];
			bounds[1] = data[7] + data[18];
			bounds[2] = data[4];
			bounds[3] = data[5];
		}

		return bounds;
	}

	public final int getKind()
	{
		return data[0];
	}

	public final void setKind(int kind)
	{
		data[0] = kind;
	}

	public final int getState()
	{
		return data[1];
	}

	public final int getWidthHint()
	{
		return data[12];
	}

	public final int getHeightHint()
	{
		return data[13];
	}

	public final int getMinHeight()
	{
		return data[14];
	}

	public final int getMinWidth()
	{
		return data[15];
	}

	public final ScrollList getRootScreen()
	{
		ScrollList result = null;

		if (parent != null && parent instanceof ScrollList)
		{
			result = (ScrollList)parent;
		}
		else if (parent != null)
		{
			result = parent.getRootScreen();
		}

		return result;
	}

	public final int[] getBgColors()
	{
		return bgColors;
	}

	public final int[] getBorderColors()
	{
		return borderColors;
	}

	public final int[] getTextColors()
	{
		return textColors;
	}

	public final int[] getIconColors()
	{
		return iconColors;
	}

	public final int[] getFrames()
	{
		return cursorColors;
	}

	/**
	 * Reports bit 16, which setDrawable(false) sets.
	 */
	public final boolean isSelectable()
	{
		return hasFlag(16);
	}

	public final boolean isVisible()
	{
		return hasFlag(8);
	}

	public final void setTag(Object tag)
	{
		this.tag = tag;
	}

	public final Object getTag()
	{
		return tag;
	}

	final int[] copyData()
	{
		return Util.copyArray(data);
	}

	public final int getExtraValue()
	{
		return data[19];
	}

	public final void setExtraValue(int value)
	{
		data[19] = value;
	}

	public final int getLayoutWidth()
	{
		return data[4];
	}

	public final int getTop()
	{
		return data[5];
	}

	public final int getOffsetX()
	{
		return data[2];
	}

	public final int getOffsetY()
	{
		return data[3];
	}

	public final int getWidth()
	{
		return data[6];
	}

	public final int getHeight()
	{
		return data[7];
	}

	public final LayoutGroup getParent()
	{
		return parent;
	}

	public final boolean isSelected()
	{
		return hasFlag(1);
	}

	// flag 2 set: left out of painting and hit tests (a disabled widget, or a row scrolled out of view)
	public final boolean isHidden()
	{
		return hasFlag(2);
	}

	public final void setHidden(boolean hidden)
	{
		setFlag(2, hidden);
	}

	/**
	 * Returns true when any ancestor group has overflowing set, and false at the root.
	 */
	public final boolean hasUpdatedChild()
	{
		for (LayoutGroup screen = parent; screen != null; screen = screen.parent)
		{
			if (screen.overflowing)
				return true;
		}

		return false;
	}

	public final boolean isPressed()
	{
		return hasFlag(128);
	}

	public final boolean isMovable()
	{
		return hasFlag(4);
	}

	public final void clearPressed(int direction)
	{
		setFlag(128, false);
	}

	/**
	 * The first argument is stored at index 13 and the second at index 15.
	 */
	public final void setSizeHints(int widthHint, int heightHint)
	{
		setHeightHint(widthHint);
		setMinWidth(heightHint);
	}

	public final void setWidthAndMinHeight(int widthHint, int minHeight)
	{
		setWidthHint(widthHint);
		setMinHeight(minHeight);
	}

	/**
	 * These setters skip negative values, so -1 leaves a field unchanged.
	 */
	public final void setHeightHint(int height)
	{
		if (height >= 0)
			data[13] = height;
	}

	public final void setMinWidth(int minWidth)
	{
		if (minWidth >= 0)
			data[15] = minWidth;
	}

	private void setWidthHint(int widthHint)
	{
		if (widthHint >= 0)
			data[12] = widthHint;
	}

	public final void setMinHeight(int height)
	{
		if (height >= 0)
			data[14] = height;
	}

	public final void setEnabled(boolean enabled)
	{
		setFlag(2, !enabled);
	}

	public final void setOffset(int offsetX, int offsetY)
	{
		data[17] = offsetX;
		data[18] = offsetY;
	}

	public final void setMovable(boolean movable)
	{
		setFlag(4, movable);
	}

	public final void setVisible(boolean focusable)
	{
		setFlag(8, focusable);
	}

	public final void setLayoutSize(int width, int top)
	{
		setLayoutWidth(width);
		setTop(top);
	}

	public final void setLayoutWidth(int width)
	{
		if (width >= 0)
			data[4] = width;
	}

	public final void setTop(int top)
	{
		if (top >= 0)
			data[5] = top;
	}

	public Widget copy()
	{
		int[] copiedData = Util.copyArray(data);
		Widget copy = new Widget(copiedData);
		copyStateTo(copy);
		return copy;
	}

	/**
	 * Copies references, so the copy shares the colour arrays and the parent. The tag is not
	 * carried over.
	 */
	final void copyStateTo(Widget target)
	{
		target.parentScreen = parentScreen;
		target.index = index;
		target.font = font;
		target.bgColors = bgColors;
		target.focusColors = focusColors;
		target.iconColors = iconColors;
		target.cursorColors = cursorColors;
		target.borderColors = borderColors;
		target.textColors = textColors;
		target.parent = parent;
		target.anchorX = anchorX;
		target.anchorY = anchorY;
	}

	public final int[] getData()
	{
		return data;
	}

	public final void setAllHighlights(boolean on)
	{
		setFlag(256, on);
		setFlag(512, on);
		setFlag(1024, on);
		setFlag(2048, on);
	}

	public final void setState(int state)
	{
		data[1] = state;
	}

	public void setSelected(boolean visible)
	{
		setFlag(1, visible);
	}

	public final void setFocusColors(int[] colors)
	{
		focusColors = colors;
	}

	public final void setBgColors(int[] colors)
	{
		bgColors = colors;
	}

	/**
	 * Adjusts entries 1, 2 and 5 in place in the array it is given, so the caller's array changes,
	 * and passing the same array twice adjusts those entries twice.
	 */
	public final void setBorderColors(int[] colors)
	{
		borderColors = colors;

		if (borderColors != null)
		{
			for (int i = 0; i < borderColors.length; ++i)
			{
				if (i == 1 || i == 2 || i == 5)
					borderColors[i] = MapReader.adjustValue(borderColors[i]);
			}
		}
	}

	public final void setTextColors(int[] colors)
	{
		textColors = colors;

		if (textColors != null)
		{
			for (int i = 0; i < textColors.length; ++i)
			{
				if (i == 1 || i == 2 || i == 5)
					textColors[i] = MapReader.adjustValue(textColors[i]);
			}
		}
	}

	public final void setIconColors(int[] colors)
	{
		iconColors = colors;
	}

	public final void setCursorColors(int[] colors)
	{
		cursorColors = colors;
	}

	/**
	 * The arguments come in top, bottom, left, right order but are stored at indices 9, 11, 8 and
	 * 10; negative values leave an inset unchanged.
	 */
	public final void setInsets(int top, int bottom, int left, int right)
	{
		if (top >= 0)
			data[9] = top;

		if (left >= 0)
			data[8] = left;

		if (right >= 0)
			data[10] = right;

		if (bottom >= 0)
			data[11] = bottom;
	}

	/**
	 * The absolute position is computed from the parent's stored offsets, so parents must be
	 * positioned before their children.
	 */
	public void setPosition(int x, int y)
	{
		data[2] = x;
		data[3] = y;
		data[6] = getAbsoluteX();
		data[7] = getAbsoluteY();
	}

	public void setBounds(int x, int y, int w, int h)
	{
		setPosition(x, y);

		// The width is capped at the screen width; the height is stored as given.
		if (w > MainCanvas.screenWidth)
			w = MainCanvas.screenWidth;

		data[4] = w;
		data[5] = h;
	}
}
