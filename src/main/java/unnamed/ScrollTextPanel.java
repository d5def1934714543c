/*
 * Wraps a string into ColorText rows and shows them in a clipped view that can be moved row by
 * row, page by page, through an attached frame's level, or by automatic scrolling. Setting text,
 * or a setBounds call that changes the top, runs dispatchLayoutFinished. It runs layout once, and
 * again when a frame is attached or a tag-997 child must be shown. layout derives contentHeight,
 * viewHeight, maxScroll and the page split. refresh is ticked to expire timed text and advance the
 * auto-scroll, and paintExtras draws rows shifted by scrollOffset. The scroll handlers keep
 * frame.level equal to -scrollOffset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollTextPanel extends IconWidget implements Refreshable {
	private int textColor;

	/**
	 * 0xffffffff is -1 as an int, so separator lines stay off until this is changed.
	 */
	public int separatorColor = 0xffffffff;

	public int pageIndex;

	public int pageCount;

	private Vector pageOffsets;

	private int lineHeight;

	public int extraSpacing;

	private ColorText[] items;

	private String text;

	private String pendingText;

	private int clearTimer;

	private boolean scrolling;

	private int contentHeight;

	private int viewHeight;

	private int maxScroll;

	private int scrollOffset;

	private int alignFlags;

	private boolean forceDraw = false;

	private int headerHeight;

	private int scrollTick = 0;

	public ScrollTextPanel(int[] attrs) {
		super(attrs);
		setState(52);
		lineHeight = font.getHeight();
		if (lineHeight > getMinWidth())
			setMinHeight(lineHeight);
		scrolling = false;
		setMarked(true);
	}

	/**
	 * Resets all scroll and page state and clamps the layout width and top to their hint ranges.
	 * It then wraps the text to data[4] - data[8] - limit, where limit is data[10] raised to at
	 * least minHeight. A larger minHeight therefore narrows the wrap width.
	 */
	private void layout(int minHeight) {
		pageIndex = 0;
		pageCount = 1;
		overflowing = false;
		scrollOffset = 0;
		contentHeight = 0;
		maxScroll = 0;
		forceDraw = false;
		if (getLayoutWidth() < getHeightHint()) {
			setLayoutWidth(getHeightHint());
		} else if (getLayoutWidth() > getWidthHint()) {
			setLayoutWidth(getWidthHint());
		}
		if (getTop() < getMinWidth()) {
			setTop(getMinWidth());
		} else if (getTop() > getMinHeight()) {
			setTop(getMinHeight());
		}

		int limit;
		if ((limit = data[10]) < minHeight) {
			limit = minHeight;
		}
		// While timed text is set and not empty, it replaces the normal text.
		String src = Util.isEmpty(pendingText) ? text : pendingText;
		int wrapWidth = data[4] - data[8] - limit;
		items = ColorText.split(src, font, wrapWidth);
		if (!Util.isEmpty(src)) {
			int spacing = dispatchChangeToChildren();
			contentHeight = (items == null) ? 0 : getTotalHeight(spacing);
			int newTop;
			// The panel's top shrinks to fit the content plus data[9] and data[11], but never goes
			// below getMinWidth.
			if ((newTop = contentHeight + data[9] + data[11]) < getTop())
				setTop(newTop);
			if (getTop() < getMinWidth())
				setTop(getMinWidth());
		}
		viewHeight = data[5] - headerHeight - data[9] - data[11];
		if (contentHeight > viewHeight) {
			overflowing = true;
			int row = dispatchChangeToChildren();
			// shrink the visible area to the last row that fits completely
			int startY = viewHeight;
			if (items != null) {
				int used = 0;
				for (int i = 0; i < items.length; i++) {
					int rowH = getHeightAt(i, row);
					if (used + rowH > startY) {
						startY = used;
						break;
					}
					used += rowH;
				}
			}
			// Example: with a 50-pixel view and 20-pixel rows, the third row would end at 60, so
			// startY becomes 40 and the view ends on a whole row. The result is clamped between
			// getMinWidth and getMinHeight, and viewHeight is recomputed after setTop so that
			// maxScroll uses the adjusted height.
			int newTop2;
			if ((newTop2 = startY + headerHeight + data[9] + data[11]) < getMinWidth()) {
				newTop2 = getMinWidth();
			} else if (newTop2 > getMinHeight()) {
				newTop2 = getMinHeight();
			}
			setTop(newTop2);
			viewHeight = data[5] - headerHeight - data[9] - data[11];
			maxScroll = contentHeight - viewHeight;
			int rowHeight = dispatchChangeToChildren();
			// split the rows into pages of at most viewHeight each
			pageCount = 1;
			// Each entry holds the filled height of the page that ended. With four 20-pixel rows
			// and a 50-pixel view, 40 is stored and pageCount becomes 2. The last page's height is
			// never stored.
			pageOffsets = new Vector();
			if (items != null) {
				int pos = 0;
				for (int i = 0; i < items.length; i++) {
					int h = getHeightAt(i, rowHeight);
					if (pos + h > viewHeight) {
						pageCount++;
						pageOffsets.addElement(new Integer(pos));
						pos = h;
					} else {
						pos += h;
					}
				}
			}
		}
		// Auto-scroll starts 5 pixels below the view top and turns on drawing of partly visible
		// rows.
		if (scrolling && overflowing) {
			forceDraw = true;
			scrollOffset = 5;
		}
	}

	/**
	 * Writes getTop() - data[11] - bar.getTop() into the tag-997 child's data[3]. Nothing happens
	 * if that child is absent.
	 */
	public final void syncScrollBar() {
		Widget bar;
		if ((bar = findChildByTag(997)) == null)
			return;
		bar.data[3] = getTop() - data[11] - bar.getTop();
	}

	/**
	 * The first pass reserves no header. With a frame attached, an overflowing text is laid out
	 * again with frame.getHeightHint() - frame.data[17] as the minimum limit, and the frame gets
	 * maxScroll as progress and viewHeight as capacity. Without a frame, the tag-997 child is
	 * shown only while the text overflows; its top then becomes headerHeight and layout reruns so
	 * the view shrinks by that amount.
	 */
	private void dispatchLayoutFinished() {
		headerHeight = 0;
		layout(0);
		if (frame != null) {
			if (overflowing) {
				layout(frame.getHeightHint() - frame.data[17]);
			}
			frame.reset();
			frame.progress = maxScroll;
			frame.capacity = viewHeight;
			return;
		}

		Widget widget;
		if ((widget = findChildByTag(997)) != null) {
			widget.setVisible(false);
			if (overflowing) {
				widget.setVisible(true);
				headerHeight = widget.getTop();
				layout(0);
			}
			notifyListeners();
		}
	}

	/**
	 * Example: pageIndex 0 of 3 pages shows "1/3", and only when the child is a
	 * ScrollingTextWidget.
	 */
	private void notifyListeners() {
		Widget widget;
		if ((widget = findChildByTag(997)) == null) {
			return;
		} else if (widget instanceof ScrollingTextWidget) {
			((ScrollingTextWidget) widget).setText((pageIndex + 1) + "/" + pageCount);
		}
	}

	/**
	 * The minimum row height used by all layout and paint code. getHeightAt lets taller rows keep
	 * their own height.
	 */
	private int dispatchChangeToChildren() {
		return lineHeight + extraSpacing;
	}

	/**
	 * Moves the view up by one row and then mirrors the new offset into frame.level as a positive
	 * value.
	 */
	public final void scrollBackward() {
		ensureVisible(dispatchChangeToChildren(), true);
		if (frame != null)
			frame.level = -scrollOffset;
	}

	public final void scrollForward() {
		ensureVisible(dispatchChangeToChildren(), false);
		if (frame != null)
			frame.level = -scrollOffset;
	}

	/**
	 * Advances to the next page, wrapping to 0 after the last. The view jumps to the page's start,
	 * which updateFrame derives.
	 */
	public final void detachChildren() {
		if (++pageIndex >= pageCount)
			pageIndex = 0;
		scrollOffset = -updateFrame();
		if (frame != null)
			frame.level = -scrollOffset;
		notifyListeners();
	}

	/**
	 * Goes back one page, wrapping from 0 to the last page.
	 */
	public final void layoutChildren() {
		if (--pageIndex < 0)
			pageIndex = pageCount - 1;
		scrollOffset = -updateFrame();
		if (frame != null)
			frame.level = -scrollOffset;
		notifyListeners();
	}

	public final void onAttached() {
		scrollBackward();
	}

	public final void onDetached() {
		scrollForward();
	}

	public final void onFocusGained() {
		layoutChildren();
	}

	public final void onFocusLost() {
		detachChildren();
	}

	/**
	 * Saves the caller's clip, intersects it with the text area, and draws rows from y +
	 * scrollOffset until a row starts at or below endY. It then restores GameUtil.font and the
	 * saved clip. With scrollOffset -30, the first 20-pixel row sits wholly above the area and is
	 * skipped.
	 */
	public final void paintExtras(Graphics g) {
		if (items == null)
			return;
		int width = data[4] - data[8] - data[10];
		int y = data[18] + data[7] + data[9];
		int row = dispatchChangeToChildren();
		int x = data[17] + data[6] + data[8];
		g.setFont(font);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int startY = y;
		int endY = y + viewHeight;
		g.clipRect(x, y, width, viewHeight);
		y += scrollOffset;
		for (int i = 0; y < endY && i < items.length; i++) {
			y += drawItem(g, i, x, y, width, row, startY, endY);
		}
		g.setFont(GameUtil.font);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Returns the row height even for rows it skips, so the caller's y keeps advancing; a null row
	 * returns 0. Bit 0x1 moves x to the middle of the width and 0x8 to its right edge. With a
	 * 20-pixel row and a 12-pixel item, bit 0x2 adds 4 to y and is swapped for 0x10, while bit
	 * 0x20 adds 16.
	 */
	private int drawItem(Graphics g, int index, int x, int y, int width, int row, int areaTop, int areaBottom) {
		ColorText item;
		if ((item = items[index]) == null)
			return 0;
		int h = row;
		if (item.getHeight() > h)
			h = item.getHeight();
		if (y + h <= areaTop)
			return h;
		// without forceDraw only rows lying fully inside the area are drawn
		if (!forceDraw && (y < areaTop || y + h > areaBottom))
			return h;
		int drawX = x;
		int drawY = y;
		int flags = alignFlags;
		if ((flags & 0x1) != 0) {
			drawX += width / 2;
		} else if ((flags & 0x8) != 0) {
			drawX += width;
		}
		if ((flags & 0x2) != 0) {
			flags &= 0xFFFFFFFD;
			drawY += (h - item.getHeight()) / 2;
			flags |= 0x10;
		} else if ((flags & 0x20) != 0) {
			drawY += h - (h - item.getHeight()) / 2;
		}
		g.setColor(textColor);
		item.draw(g, drawX, drawY, flags);
		// The separator lies on the row's bottom edge, at y + h.
		if (separatorColor != -1) {
			g.setColor(separatorColor);
			g.drawLine(x, y + h, x + width, y + h);
		}
		return h;
	}

	public final void attachTo(int[] dst, ByteTable src, int index) {
		setIcon(dst, src, index, index);
	}

	/**
	 * A relayout runs only when the base setBounds changed the top.
	 */
	public final void setBounds(int x, int y, int w, int h) {
		int oldTop = getTop();
		super.setBounds(x, y, w, h);
		if (oldTop != getTop())
			dispatchLayoutFinished();
	}

	public final void setContent(String text, int color, int align, boolean scroll) {
		scrolling = scroll;
		textColor = color;
		alignFlags = align;
		setText(text);
	}

	/**
	 * Only replaces the alignment bits; no relayout runs, and the change shows at the next paint.
	 */
	public final void findChildById(int align) {
		alignFlags = align;
	}

	public final void setText(String text) {
		this.text = text;
		pendingText = null;
		clearTimer = 0;
		dispatchLayoutFinished();
	}

	/**
	 * Timed text shows for 20 refresh ticks, after which refresh falls back to the normal text.
	 */
	public final void setTimedText(String text) {
		pendingText = text;
		clearTimer = 20;
		dispatchLayoutFinished();
	}

	public final void setClearDelay(int ticks) {
		clearTimer = 30;
	}

	/**
	 * The items array and the pageOffsets vector are shared with the copy, not duplicated.
	 */
	public final Widget copy() {
		ScrollTextPanel w = new ScrollTextPanel(copyData());
		super.copyStateTo((Widget) w);
		super.copyStateTo((LayoutGroup) w);
		super.copyStateTo((IconWidget) w);

		w.textColor = textColor;
		w.separatorColor = separatorColor;
		w.pageIndex = pageIndex;
		w.lineHeight = lineHeight;
		w.extraSpacing = extraSpacing;
		w.text = text;
		w.pageCount = pageCount;
		w.scrolling = scrolling;
		w.viewHeight = viewHeight;
		w.contentHeight = contentHeight;
		w.maxScroll = maxScroll;
		w.scrollOffset = scrollOffset;
		w.alignFlags = alignFlags;
		w.items = items;
		w.pageOffsets = pageOffsets;
		return w;
	}

	public final void refresh() {
		// timed text falls back to the normal text when the timer runs out
		if (clearTimer > 0 && --clearTimer <= 0) {
			pendingText = null;
			dispatchLayoutFinished();
			return;
		}
		if (!overflowing) {
			return;
		} else if (!scrolling) {
			return;
		}
		// auto-scroll one pixel every second tick, wrapping around at the end
		if (++scrollTick == 100)
			scrollTick = 0;
		if (scrollTick % 2 == 0)
			scrollOffset--;
		// Example: with contentHeight 120 and viewHeight 50, once the offset reaches -121 it jumps
		// to 50 and the text enters again from the bottom.
		if (scrollOffset < -contentHeight)
			scrollOffset = viewHeight;
	}

	/**
	 * Sums the stored heights of the pages before pageIndex to get the page's start: offsets [40,
	 * 60] with pageIndex 2 give 100. It returns 0 when no overflowing layout has built the list.
	 */
	private int updateFrame() {
		if (pageOffsets == null) {
			return 0;
		}
		int offset = 0;
		for (int i = 0; i < pageIndex && i < pageOffsets.size(); i++) {
			offset += ((Integer) pageOffsets.elementAt(i)).intValue();
		}
		return offset;
	}

	private int getTotalHeight(int row) {
		int total = 0;
		for (int i = 0; i < items.length; i++) {
			total += getHeightAt(i, row);
		}
		return total;
	}

	/**
	 * Out-of-range indexes and null rows give 0, which lets ensureVisible ask for row -1 safely.
	 */
	private int getHeightAt(int index, int minHeight) {
		if (items == null)
			return 0;
		if (index < 0 || index >= items.length)
			return 0;
		ColorText item;
		if ((item = items[index]) == null)
			return 0;
		int height;
		if ((height = item.getHeight()) < minHeight)
			height = minHeight;
		return height;
	}

	/**
	 * Keeps frame.level between 0 and frame.progress and cuts step to the movement actually
	 * applied. Example: level 10 and step 15 would go to -5, so level is clamped to 0 and step
	 * becomes 10, moving scrollOffset from -10 to 0. With progress 30, level 25 and step -10,
	 * level stops at 30 and scrollOffset moves by -5. forceDraw lets partial rows paint while the
	 * view moves.
	 */
	public final void onScrollChanged(int dir, int step) {
		if (!overflowing)
			return;
		if (frame == null)
			return;
		forceDraw = true;
		if (frame.level - step <= frame.progress) {
			int prev = frame.level;
			frame.level -= step;

			if (frame.level < 0) {
				frame.level = 0;
				step = prev;
			}
		} else {
			step = frame.level - frame.progress;
			frame.level = frame.progress;
		}

		scrollOffset += step;
	}

	/**
	 * Finds the first row whose bottom lies below the view top. Going backward, the view aligns to
	 * that row's top, or moves up one more row if it is already there; going forward, it moves to
	 * that row's bottom, capped at maxScroll. Example: with 20-pixel rows and the view top at 30,
	 * backward gives 20 and forward gives 40.
	 */
	private final void ensureVisible(int row, boolean backward) {
		if (items == null)
			return;
		int viewY = -scrollOffset;
		int cursor = 0;
		for (int i = 0; i < items.length; i++) {
			int itemH = getHeightAt(i, row);
			cursor += itemH;
			int over = cursor - viewY;
			if (over <= 0)
				continue;
			if (backward) {
				if (over == itemH) {
					viewY -= getHeightAt(i - 1, row);
				} else {
					viewY -= itemH - over;
				}
				if (viewY < 0)
					viewY = 0;
			} else {
				viewY += over;
				if (viewY > maxScroll)
					viewY = maxScroll;
			}
			break;
		}
		scrollOffset = -viewY;
	}
}
