/*
 * Holds the shared UI art and draws the interface pieces onto MIDP Graphics. loadSheets fills the
 * static sheet, image and sprite fields from the /common/ resources. After that, getSheet returns
 * those preloaded sheets by id and lazily loads and caches any other id. drawFramedPanel is the
 * main composite: it stacks color bands, a base fill with an optional gradient ornament, tiled
 * cell groups and sheet-drawn corners and edges, using the smaller helpers below. Translucent
 * fills and tiled backgrounds are cached as images in hashtables until clearCaches drops them. A
 * popup sprite, a blinking highlight rectangle and the hero's banner and overlay sprites are
 * placed against the TileMap screen offset.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiPainter {
	public static boolean enabled = true;

	public static ByteTable sheet2;
	public static int counter;

	public static ByteTable sheet25;

	public static ByteTable sheet29;

	public static ByteTable sheet26;

	public static ByteTable sheet8;

	public static ByteTable sheet99;
	private static ByteTable sheet103;
	public static ByteTable sheet1002;
	public static ByteTable sheet28;
	public static ByteTable sheet216;
	public static ByteTable sheet111;
	public static ByteTable sheet115;
	public static ByteTable sheet310;
	public static ByteTable sheet312;
	public static ByteTable sheet313;
	private static ByteTable sheet314;
	public static ByteTable sheet316;
	public static ByteTable sheet317;
	/**
	 * Stays 6 until loadSheets replaces it with the value sheet103 reports for frame 1.
	 */
	public static int gridSpacing = 6;

	// Sheets that callers know by their use (the loaded sheets that nothing else draws):
	// the chat emoticons of ColorText's font tags, the two count marks of a StackSlot,
	// the badge, certificate and lottery icons.
	public static ByteTable defaultImageSet;
	public static ByteTable counterIcons;
	public static ByteTable badgeStyle;
	public static ByteTable certificateIcons;
	public static ByteTable lotteryIcons;
	private static ByteTable sheet210;

	public static Image pImage;

	public static Image frameImage;

	public static Image buttonImage;

	public static Image[] icons;

	public static Image missImage;

	public static Image blockImage;

	public static Image offsetImage;

	public static Image vertIconA;

	public static Image vertIconB;

	public static int iconHeightA;

	public static int iconHeightB;

	public static ByteTable sheet3;

	public static ByteTable sheet11;

	public static ByteTable sheet4;

	static Image logoImage;

	private static Sprite bannerPanel;

	static Sprite loadingPanel;

	private static Sprite overlayPanel;

	private static Sprite popupPanel;

	private static int highlightX;

	private static int highlightY;

	private static int highlightW;

	private static int highlightH;

	/**
	 * Counts down once per drawHighlight call; the rectangle is shown only while it is above zero.
	 */
	private static int highlightTimer;

	/**
	 * Sheets loaded on demand by getSheet, keyed by Integer sheet id; the fixed ids handled by the
	 * switch in getSheet never enter it.
	 */
	private static Hashtable sheetCache;

	/**
	 * One-pixel-high strips for translucent colors, keyed by the full ARGB value; they are built
	 * in fillRectColor.
	 */
	private static Hashtable colorStripCache;

	/**
	 * Tiled backgrounds built by drawCachedImage, keyed by Util.pack of sheet id and frame.
	 */
	private static Hashtable imageCache;

	/**
	 * Used as a colors array for drawFramedPanel: a base fill of colors[0] plus one band of
	 * colors[1].
	 */
	private static final int[] panelSize = new int[] { 512, 512 };

	private static final int[] progressColors = new int[] { 1445133, 4143666 };

	public static boolean debugFlag = false;

	public static void drawLoadingPanel(Graphics graphics, int x, int y) {
		if (loadingPanel == null) {
			return;
		}
		loadingPanel.paint(graphics, x, y);
	}

	public static void drawPlaceholder(Graphics graphics, int x, int y) {
	}

	/**
	 * Starts the overlay sprite shown by drawPanels. Once that sprite stops playing, drawPanels
	 * discards it, so this must run again before the overlay can show again.
	 */
	public static void initOverlay() {
		int id = 1217;
		if ((overlayPanel = Sprite.loadWithFlag(1217, false)) == null) {
			return;
		}
		overlayPanel.setPlaying(true);
		overlayPanel.setPaused(true);
		overlayPanel.setLoops(1);
	}

	/**
	 * Stores the offset relative to the screen origin at the time of the call; drawPopup paints it
	 * at the origin current when it draws. Clearing highlightTimer cancels any pending highlight
	 * rectangle.
	 */
	public static void showPopupAt(int x, int y, int frame) {
		if (popupPanel == null) {
			return;
		}
		highlightTimer = 0;
		popupPanel.setOffset(x - TileMap.screenX, y - TileMap.screenY);
		popupPanel.setPlaying(true);
		popupPanel.setPaused(true);
		popupPanel.selectAnimationFrame(frame, 1);
	}

	/**
	 * Stopping the popup first means a highlight and the popup are never active together; the
	 * rectangle then lasts five drawHighlight calls.
	 */
	public static void highlightArea(int x, int y, int w, int h) {
		hideHighlight();
		highlightX = x;
		highlightY = y;
		highlightW = w;
		highlightH = h;
		highlightTimer = 5;
	}

	public static void hideHighlight() {
		highlightTimer = 0;
		if (popupPanel == null) {
			return;
		}
		popupPanel.setPlaying(false);
	}

	public static void drawPopup(Graphics graphics) {
		int originX = TileMap.screenX;
		int originY = TileMap.screenY;
		if (popupPanel == null) {
			return;
		}
		popupPanel.updateAnimation();
		popupPanel.paint(graphics, originX, originY);
	}

	public static void drawHighlight(Graphics graphics) {
		if (highlightTimer > 0) {
			highlightTimer--;
			int originX = TileMap.screenX;
			int originY = TileMap.screenY;
			// Drawing only on even blink values makes the rectangle flash; the timer still counts
			// down on the skipped frames.
			if ((MainCanvas.blink & 1) == 0) {
				graphics.setColor(16711680);
				graphics.drawRect(highlightX + originX, highlightY + originY, highlightW, highlightH);
			}
		}
	}

	/**
	 * Only the lazily cached ids 30 to 35 are dropped, so they reload on their next getSheet call;
	 * other cached ids and the preloaded fields are kept.
	 */
	public static void clearSheetCache() {
		if (sheetCache != null) {
			for (int id = 30; id <= 35; id++) {
				sheetCache.remove(new Integer(id));
			}
		}
	}

	public static void clearSheets() {
		if (sheetCache != null) {
			sheetCache.clear();
		}
	}

	/**
	 * Fixed ids return the fields set by loadSheets, which stay null until it has run or if their
	 * load failed. Any other non-negative id, including 3, 4, 11 and 99, goes through sheetCache.
	 */
	public static ByteTable getSheet(int sheetId) {
		if (sheetId < 0) {
			return null;
		}
		switch (sheetId) {
		case 2:
			return sheet2;
		case 8:
			return sheet8;
		case 25:
			return sheet25;
		case 26:
			return sheet26;
		case 28:
			return sheet28;
		case 29:
			return sheet29;
		case 103:
			return sheet103;
		case 111:
			return sheet111;
		case 115:
			return sheet115;
		case 210:
			return sheet210;
		case 216:
			return sheet216;
		case 310:
			return sheet310;
		case 312:
			return sheet312;
		case 313:
			return sheet313;
		case 314:
			return sheet314;
		case 316:
			return sheet316;
		case 317:
			return sheet317;
		case 1002:
			return sheet1002;
		default:
			ByteTable sheet = null;
			if (sheetCache == null) {
				sheetCache = new Hashtable();
			}
			Integer key = new Integer(sheetId);
			Object cached;
			if ((cached = sheetCache.get(key)) != null) {
				sheet = (ByteTable) cached;
			} else if ((sheet = ByteTable.load("/common/", (short) sheetId)) != null) {
				sheetCache.put(key, sheet);
			}
			return sheet;
		}
	}

	/**
	 * Everything runs in one try block: an exception stops the remaining loads and leaves their
	 * fields as they were, null on a first call. The alias fields are assigned only after all the
	 * sheets have loaded.
	 */
	public static void loadSheets() {
		try {
			sheet8 = ByteTable.load("/common/", (short) 8);
			sheet25 = ByteTable.load("/common/", (short) 25);
			sheet29 = ByteTable.load("/common/", (short) 29);
			sheet26 = ByteTable.load("/common/", (short) 26);
			sheet99 = ByteTable.load("/common/", (short) 99);
			sheet103 = ByteTable.load("/common/", (short) 103);
			sheet2 = ByteTable.load("/common/", (short) 2);
			sheet3 = ByteTable.load("/common/", (short) 3);
			sheet11 = ByteTable.load("/common/", (short) 11);
			sheet4 = ByteTable.load("/common/", (short) 4);
			sheet1002 = ByteTable.load("/common/", (short) 1002);
			sheet210 = ByteTable.load("/common/", (short) 210);
			sheet28 = ByteTable.load("/common/", (short) 28);
			sheet216 = ByteTable.load("/common/", (short) 216);
			sheet115 = ByteTable.load("/common/", (short) 115);
			sheet111 = ByteTable.load("/common/", (short) 111);
			sheet310 = ByteTable.load("/common/", (short) 310);
			sheet312 = ByteTable.load("/common/", (short) 312);
			sheet313 = ByteTable.load("/common/", (short) 313);
			sheet314 = ByteTable.load("/common/", (short) 314);
			sheet316 = ByteTable.load("/common/", (short) 316);
			sheet317 = ByteTable.load("/common/", (short) 317);
			defaultImageSet = sheet99;
			counterIcons = sheet28;
			badgeStyle = sheet216;
			certificateIcons = sheet115;
			lotteryIcons = sheet310;
			if (sheet103 != null) {
				gridSpacing = sheet103.isAltMode(1);
			}
			// Loads ic0.png to ic4.png into slots 0 to 4, the range getIcon accepts.
			icons = new Image[5];
			for (int index = 0; index < icons.length; index++) {
				Image[] images = icons;
				images[index] = GameUtil.loadImage(new StringBuffer().append("/common/ic").append(index).append(".png")
						.toString());
			}
			frameImage = GameUtil.loadImage("/common/f.png");
			buttonImage = GameUtil.loadImage("/common/9.png");
			pImage = GameUtil.loadImage("/common/p.png");
			blockImage = GameUtil.loadImage("/common/block.png");
			missImage = GameUtil.loadImage("/common/miss.png");
			offsetImage = GameUtil.loadImage("/common/offset.png");
			vertIconA = GameUtil.loadImage("/common/v0.png");
			vertIconB = GameUtil.loadImage("/common/v1.png");
			if (vertIconA != null) {
				iconHeightA = vertIconA.getHeight();
			}
			if (vertIconB != null) {
				iconHeightB = vertIconB.getHeight();
			}
			int popupId = 1216;
			// The popup is loaded stopped; showPopupAt starts it.
			if ((popupPanel = Sprite.loadWithFlag(1216, false)) != null) {
				popupPanel.setPlaying(false);
			}
			int bannerId = 1231;
			bannerPanel = Sprite.loadWithFlag(1231, false);
			int loadingId = 1228;
			loadingPanel = Sprite.loadWithFlag(1228, false);
		} catch (Exception e) {
			return;
		}
	}

	public static Image getIcon(int index) {
		if (icons == null) {
			return null;
		}
		if (index >= 0 && index < icons.length) {
			return icons[index];
		}
		return null;
	}

	/**
	 * Only height is tested: at 4 pixels or less a plain rectangle is drawn. Otherwise three
	 * overlapping rectangles, inset 2, 1 and 0 pixels on the sides and 0, 1 and 2 pixels at top
	 * and bottom, cut a stepped corner off each end.
	 */
	public static void fillRoundRect(Graphics graphics, int x, int y, int width, int height) {
		if (height <= 4 || height <= 4) {
			graphics.fillRect(x, y, width, height);
			return;
		}
		graphics.fillRect(2 + x, y, width - 2 - 2, height);
		graphics.fillRect(1 + x, 1 + y, width - 1 - 1, height - 1 - 1);
		graphics.fillRect(x, 2 + y, width, height - 2 - 2);
	}

	/**
	 * Same stepping as fillRoundRect, but with one pixel cut from each corner and a plain fill
	 * when height is 2 or less.
	 */
	public static void fillRoundEdge(Graphics graphics, int x, int y, int width, int height) {
		if (height <= 2 || height <= 2) {
			graphics.fillRect(x, y, width, height);
			return;
		}
		graphics.fillRect(x, 1 + y, width, height - 1 - 1);
		graphics.fillRect(1 + x, y, width - 1 - 1, height);
	}

	/**
	 * colors[0] is the base fill, with -1 meaning none. Each following non-negative entry fills a
	 * band and shrinks the inner rectangle by 1 pixel per side. A negative entry stops the bands,
	 * shrinks the rectangle by 2 per side and marks a sheet edge whose id is its negation.
	 * Example: x=0, w=20 with colors {base, c1, c2} fills c1 over 0..20 and c2 over 1..19, and the
	 * base fill covers x=2, w=16.
	 */
	public static void drawFramedPanel(Graphics graphics, int x, int y, int w, int h, int[] colors, int[] ornament,
			int[] tiles, ByteTable sheet, int frameA, int frameB) {
		if (colors == null) {
			return;
		}
		int count;
		if ((count = colors.length) <= 0) {
			return;
		}
		int hasEdge = 0;
		int innerX = x;
		int innerY = y;
		int innerW = w;
		int innerH = h;
		int index = 1;
		for (;;) {
			if (index < count) {
				int color;
				if ((color = colors[index]) >= 0) {
					graphics.setColor(color);
					graphics.fillRect(innerX, innerY, innerW, innerH);
					innerX++;
					innerY++;
					innerW -= 2;
					innerH -= 2;
					index++;
					continue;
				} else {
					innerX += 2;
					innerY += 2;
					innerW -= 4;
					innerH -= 4;
					hasEdge = 1;
					break;
				}
			}
			break;
		}

		int base;
		if ((base = colors[0]) != -1) {
			fillRectColor(graphics, base, innerX, innerY, innerW, innerH);

			int[] orn = ornament;
			int orH = innerH;
			int orW = innerW;
			int orY = innerY;
			int orX = innerX;
			Graphics g1 = graphics;
			// ornament is {kind, offset, size, colorA, colorB, steps}. Kind 0 measures offset from
			// the inner top and kind 1 from the inner bottom. Kind 2 splits size into an A-to-B
			// bar followed by a mirrored B-to-A bar. Any other kind draws at y 0.
			if (orn != null && orn.length >= 6) {
				int kind = orn[0];
				int offset = orn[1];
				int size = orn[2];
				int colorA = orn[3];
				int colorB = orn[4];
				int steps = orn[5];
				int top = 0;
				switch (kind) {
				case 0:
					top = orY + offset;
					break;
				case 1:
					top = orY + orH - offset - size;
					break;
				case 2:
					top = orY + offset;
					size /= 2;
					break;
				default:
					break;
				}

				fillGradientBar(g1, orX, top, orW, size, colorA, colorB, steps);
				if (kind == 2) {
					fillGradientBar(g1, orX, top + size, orW, size, colorB, colorA, steps);
				}
			}
		}

		// The first pass draws only a leading background group, if there is one, so that it sits
		// under the borders. The returned index tells the last pass where to resume.
		int nextCell = drawSheetRow(graphics, innerX, innerY, innerW, innerH, x, y, tiles, 0, true);
		if (sheet != null) {
			drawSheetBorder(graphics, innerX, innerY, innerW, innerH, sheet, frameA, frameB);
		}
		// Edge layout: colors[2] is the top corner frame, colors[3] the side frame and colors[4]
		// the top/bottom tile frame. With 8 or more entries, colors[5..7] give the bottom corner,
		// the lower-half side and the bottom tile frames; otherwise the first three are reused.
		if (hasEdge != 0 && colors.length >= 5) {
			int sheetId = -colors[1];
			int frameAa = colors[2];
			int edgeA = colors[3];
			int tileA = colors[4];
			int frameBb = frameAa;
			int edgeB = edgeA;
			int tileB = tileA;
			if (colors.length >= 8) {
				frameBb = colors[5];
				edgeB = colors[6];
				tileB = colors[7];
			}
			ByteTable edgeSheet = getSheet(sheetId);
			if (edgeSheet != null) {
				int right = x + w;
				int bottom = y + h;
				int midY = y + (h >> 1);
				int clipX = graphics.getClipX();
				int clipY = graphics.getClipY();
				int clipWidth = graphics.getClipWidth();
				int clipHeight = graphics.getClipHeight();
				int cellW;
				if ((cellW = edgeSheet.isAltMode(tileA)) > 0) {
					// The 8-pixel inset on each end leaves the corners to drawSheetBorder; the
					// clip set before the loop is restored after it.
					graphics.clipRect(x + 8, y, w - 8 - 8, h);
					for (int i = x; i < right; i += cellW) {
						edgeSheet.drawScaled(graphics, tileA, i, y, 0, 20);
						edgeSheet.drawScaled(graphics, tileB, i, bottom, 0 + 2, 32 + 4);
					}

					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				}
				int cellH;
				// getCountAt is used here as the side frame's height, and a value of zero or less
				// skips the sides entirely.
				if ((cellH = edgeSheet.getCountAt(edgeA)) > 0) {
					graphics.clipRect(x, y + 8, w, h - 8 - 8);
					int current = edgeA;
					for (int row = y; row < bottom; row += cellH) {
						// the lower half of the side edges uses the second edge frame
						if (current == edgeA && row >= midY) {
							row = midY;
							current = edgeB;
							// Setting edgeA to -1 stops this test from matching again, so the
							// switch happens once. Snapping row to midY starts the lower half
							// exactly at the middle.
							edgeA = -1;
						}
						edgeSheet.drawScaled(graphics, current, x, row, 0, 20);
						edgeSheet.drawScaled(graphics, current, right, row, 0 + 1, 16 + 8);
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				}
				drawSheetBorder(graphics, x, y, w, h, edgeSheet, frameAa, frameBb);
			}
		}
		// Draws the remaining cell groups last, on top of borders and edges.
		drawSheetRow(graphics, innerX, innerY, innerW, innerH, x, y, tiles, nextCell, false);
	}

	/**
	 * cells holds groups of six ints: sheet id, frame, dx, dy, anchor, flag. A negative flag tiles
	 * the frame over the inner rectangle through drawCachedImage. Otherwise the frame is drawn at
	 * originX+dx, originY+dy. With measureOnly set, only the first group is examined: it is drawn
	 * and its end index returned if its flag is negative, else 0 is returned so that the later
	 * pass starts at the beginning. A truncated final group throws, and 0 is returned after the
	 * earlier groups have been drawn.
	 */
	private static final int drawSheetRow(Graphics graphics, int x, int y, int w, int h, int originX, int originY,
			int[] cells, int start, boolean measureOnly) {
		if (cells == null) {
			return 0;
		}
		try {
			int length = cells.length;
			int pos = start;
			while (pos < length) {
				int sheetId = cells[pos++];
				int frame = cells[pos++];
				int dx = cells[pos++];
				int dy = cells[pos++];
				int anchor = cells[pos++];
				int flag = cells[pos++];
				if (measureOnly) {
					if (flag < 0) {
						drawCachedImage(graphics, x, y, w, h, sheetId, frame);
						return pos;
					} else {
						return 0;
					}
				}
				if (flag < 0) {
					drawCachedImage(graphics, x, y, w, h, sheetId, frame);
				} else {
					ByteTable sheet;
					if ((sheet = getSheet(sheetId)) != null) {
						sheet.drawScaled(graphics, frame, originX + dx, originY + dy, anchor, flag);
					}
				}
			}
			return length;
		} catch (Exception e) {
			return 0;
		}
	}

	private static void drawCachedImage(Graphics graphics, int x, int y, int w, int h, int sheetId, int frame) {
		if (w <= 0 || h <= 0) {
			return;
		}
		ByteTable sheet;
		if ((sheet = getSheet(sheetId)) == null) {
			return;
		}
		if (imageCache == null) {
			imageCache = new Hashtable();
		}
		Integer key = new Integer(Util.pack(sheetId, frame));
		Image image;
		// A cached image is reused whenever it is at least w by h, and only its top-left w by h
		// region is drawn. A larger request rebuilds it and replaces the cache entry.
		if ((image = (Image) imageCache.get(key)) == null || w > image.getWidth() || h > image.getHeight()) {
			image = Image.createImage(w, h);
			imageCache.put(key, image);
			Graphics imageGraphics;
			tileSheetRegion(imageGraphics = image.getGraphics(), 0, 0, w, h, sheet, frame);
		}
		graphics.drawRegion(image, 0, 0, w, h, 0, x, y, 0);
	}

	private static final void tileSheetRegion(Graphics graphics, int x, int y, int w, int h, ByteTable sheet,
			int frame) {
		if (sheet == null) {
			return;
		}
		int right = w + 0;
		int bottom = h + 0;
		int cellW = sheet.isAltMode(frame);
		int cellH = sheet.getCountAt(frame);
		// A zero cell size would keep the tiling loop from advancing, so nothing is drawn.
		if (cellW <= 0 || cellH <= 0) {
			return;
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.clipRect(0, 0, w, h);
		int cx = 0;
		int cy = 0;
		while (cy < bottom) {
			sheet.draw(graphics, frame, cx, cy);
			// Cells fill left to right and wrap to the next row once cx reaches the width; the
			// clip trims the last partial row and column.
			if ((cx += cellW) >= right) {
				cx = 0;
				cy += cellH;
			}
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Puts frameA at both top corners and frameB at both bottom corners; a negative frame skips
	 * that pair.
	 */
	private static void drawSheetBorder(Graphics graphics, int x, int y, int w, int h, ByteTable sheet, int frameA,
			int frameB) {
		int right = x + w;
		int bottom = y + h;
		if (frameA >= 0) {
			sheet.drawScaled(graphics, frameA, x, y, 0, 20);
			sheet.drawScaled(graphics, frameA, right, y, 1, 16 + 8);
		}
		if (frameB >= 0) {
			sheet.drawScaled(graphics, frameB, x, bottom, 0 + 2, 32 + 4);
			sheet.drawScaled(graphics, frameB, right, bottom, 0 + 4, 32 + 8);
		}
	}

	/**
	 * Draws n = colors.length/2 one-pixel lines, from the first half of colors or, with
	 * secondHalf, the second half. Each line runs from x to x+w inclusive. bottomUp ends the block
	 * on the last row: colors of length 6 with y=10 and h=20 give lines at y 27, 28 and 29.
	 */
	public static void drawGradientLines(Graphics graphics, int[] colors, int x, int y, int w, int h, boolean bottomUp,
			boolean secondHalf) {
		if (colors == null) {
			return;
		}
		int startY = y;
		if (bottomUp) {
			startY = y + h - 1;
		}
		int n = colors.length / 2;
		if (bottomUp) {
			startY -= n - 1;
		}
		int from = 0;
		if (secondHalf) {
			from = n;
		}
		int to = from + n;
		for (int i = from; i < to; i++) {
			graphics.setColor(colors[i]);
			graphics.drawLine(x, startY, x + w, startY);
			startY++;
		}
	}

	/**
	 * Alpha byte 0 or 0xff is drawn as an opaque fill. Any other alpha goes through a cached strip
	 * one screenWidth wide, drawn once per row and clipped to the rectangle. Parts of a rectangle
	 * beyond screenWidth from x stay uncovered.
	 */
	public static void fillRectColor(Graphics graphics, int color, int x, int y, int w, int h) {
		int mask;
		if ((mask = color & ~0xffffff) == 0) {
			graphics.setColor(color);
			graphics.fillRect(x, y, w, h);
			return;
		} else if (mask == 0xff000000) {
			graphics.setColor(16777215 & color);
			graphics.fillRect(x, y, w, h);
			return;
		}
		// translucent colors are drawn line by line from a cached one-pixel-high strip
		if (colorStripCache == null) {
			colorStripCache = new Hashtable();
		}
		Image strip;
		if ((strip = (Image) colorStripCache.get(new Integer(color))) == null) {
			int[] pixels = new int[MainCanvas.screenWidth];
			for (int k = 0; k < MainCanvas.screenWidth; k++) {
				pixels[k] = color;
			}
			strip = Image.createRGBImage(pixels, MainCanvas.screenWidth, 1, true);
			colorStripCache.put(new Integer(color), strip);
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// clipRect intersects with the caller's clip, which is restored afterwards.
		graphics.clipRect(x, y, w, h);
		for (int row = 0; row < h; row++) {
			graphics.drawImage(strip, x, y + row, 16 + 4);
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public static void clearCaches() {
		if (colorStripCache != null) {
			colorStripCache.clear();
			colorStripCache = null;
		}
		if (imageCache != null) {
			imageCache.clear();
			imageCache = null;
		}
	}

	/**
	 * Requires a non-null text. total counts cell widths only, so alignment ignores spacing. Bits
	 * 8 and 1 shift x like RIGHT and HCENTER, and bits 32 and 2 shift y like BOTTOM and VCENTER.
	 * Example: cellW 6, "12/3", spacing 1, align 8 moves x left by 24, steps the cursor 7 per
	 * character and returns 28.
	 */
	public static int drawSheetText(Graphics graphics, ByteTable sheet, int frame, String text, int x, int y,
			int spacing, int align) {
		if (sheet == null) {
			return 0;
		}
		int cellW = sheet.isAltMode(frame);
		int cellH = sheet.getCountAt(frame);
		int length = text.length();
		int total = cellW * length;
		if ((align & 8) != 0) {
			x -= total;
		} else if ((align & 1) != 0) {
			x -= total >> 1;
		}
		if ((align & 32) != 0) {
			y -= cellH;
		} else if ((align & 2) != 0) {
			y -= cellH >> 1;
		}
		int cursor = x;
		for (int i = 0; i < length; i++) {
			// digits map to frames 0-9, '/' to 10, '+' to 11, '-' to 12
			int ch;
			if ((ch = text.charAt(i)) >= 48 && ch <= 57) {
				ch -= 48;
			} else if (ch == 47) {
				ch = 10;
			} else if (ch == 43) {
				ch = 11;
			} else if (ch == 45) {
				ch = 12;
			}
			// Characters other than digits, '/', '+' and '-' use their own char code as the frame
			// offset.
			sheet.draw(graphics, ch + frame, cursor, y);
			cursor += cellW + spacing;
		}
		return cursor - x;
	}

	/**
	 * Fills the pending part as a band of height pending*h/total starting value*h/total down.
	 * Example: h=100, value=max=2, pending=1 gives a length of 33 and an offset of 66. The offset
	 * is then snapped to 67 so that the band ends flush at the bottom.
	 */
	public static void drawProgressBar(Graphics graphics, int x, int y, int w, int h, int value, int max, int pending) {
		if (max <= 0) {
			return;
		}
		int total;
		if ((total = max + pending) <= 0) {
			return;
		}
		int pendingLen = pending * h / total;
		int offset = value * h / total;
		if (value == max) {
			offset = h - pendingLen;
		}
		drawFramedPanel(graphics, x, y, w, h, panelSize, null, null, null, 0, 0);
		graphics.setColor(10980950);
		graphics.fillRect(x, y + offset, w - 1, pendingLen);
	}

	/**
	 * Frame 0 of sheet103 gives the track caps and width, frame 1 the thumb ends and frame 2 the
	 * thumb's tiling height. The thumb is positioned like drawProgressBar's band, inside the track
	 * between the caps.
	 */
	public static void drawSlider(Graphics graphics, int x, int y, int w, int h, int value, int max, int pending) {
		if (sheet103 == null) {
			return;
		}
		int frameW = sheet103.isAltMode(0);
		int borderH = sheet103.getCountAt(0);
		int borderB = sheet103.getCountAt(1);
		int cap = sheet103.getCountAt(2);
		int innerH = h - borderH * 2;
		int frameWidth = frameW;
		int top = y + borderH;
		if (max <= 0) {
			return;
		}
		int total;
		if ((total = max + pending) <= 0) {
			return;
		}
		int pendingLen = pending * innerH / total;
		int offset = value * innerH / total;
		if (value == max) {
			offset = innerH - pendingLen;
		}
		drawFramedPanel(graphics, x + 1, top - 2, frameWidth - 2, innerH + 4, progressColors, null, null, null, 0, 0);
		// The tile count rounds up, so a 25-pixel thumb with 8-pixel tiles uses 4 tiles, and the
		// clip trims the overshoot.
		int tiles = pendingLen / cap;
		if (pendingLen % cap != 0) {
			tiles++;
		}
		// The clip cuts 3 pixels from each thumb end, leaving that space to the frame 1 ends drawn
		// afterwards.
		graphics.setClip(x, top + offset + 3, frameWidth, pendingLen - 3 - 3);
		int tileY = top + offset;
		for (int t = 0; t < tiles; t++) {
			sheet103.drawScaled(graphics, 2, x, tileY, 0, 0);
			tileY += cap;
		}

		// The clip is reset to the whole screen, not to the caller's earlier clip.
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		sheet103.drawScaled(graphics, 1, x, top + offset, 0, 0);
		sheet103.drawScaled(graphics, 1, x, top + offset + pendingLen - borderB, 0 + 2, 0);
		sheet103.drawScaled(graphics, 0, x, top - borderH, 0, 0);
		sheet103.drawScaled(graphics, 0, x, top + innerH, 0 + 2, 0);
	}

	/**
	 * Draws the outline color at one-pixel offsets left, right, below and above, then the fill on
	 * top.
	 */
	public static void drawOutlinedText(Graphics graphics, int outline, int fill, String text, int x, int y,
			int anchor) {
		graphics.setColor(outline);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.setColor(fill);
		graphics.drawString(text, x, y, anchor);
	}

	public static void drawShadowText(Graphics graphics, int shadow, int fill, String text, int x, int y, int anchor) {
		graphics.setColor(shadow);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.setColor(fill);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Splits h into steps stripes of h/steps rows, with the first h%steps stripes one row taller:
	 * h=10, steps=4 gives 3, 3, 2, 2. If h is smaller than steps, the bar is a solid colorA fill.
	 */
	private static void fillGradientBar(Graphics graphics, int x, int y, int w, int h, int colorA, int colorB,
			int steps) {
		int stepH;
		int rem;
		int cursorY;
		int s;
		if (h == 0 || steps == 0) {
			return;
		}
		if ((stepH = h / steps) < 1) {
			graphics.setColor(colorA);
			graphics.fillRect(x, y, w, h);
			return;
		}
		rem = h % steps;
		cursorY = y;
		for (s = 0; s < steps; s++) {
			int n = steps;
			int idx = s;
			int endC = colorB;
			int startC = colorA;
			int stripe;
			if (idx == 0) {
				stripe = startC;
			} else if (idx == n) {
				stripe = endC;
			} else {
				// Each channel moves linearly by s/steps: a red channel going from 0 to 200 over 4
				// steps is 100 at stripe 2.
				int sr = startC >> 16 & 255;
				int sg = startC >> 8 & 255;
				int sb = startC & 255;
				stripe = ((endC >> 16 & 255) - sr) * idx / n + sr << 16
						| ((endC >> 8 & 255) - sg) * idx / n + sg << 8
						| ((endC & 255) - sb) * idx / n + sb;
			}
			graphics.setColor(stripe);
			int rowH = stepH;
			if (s < rem) {
				rowH++;
			}
			graphics.fillRect(x, cursorY, w, rowH);
			cursorY += rowH;
		}
	}

	/**
	 * Draws 8 lines from (x, y) to points originX-4 through originX+3 on one row, 8 pixels below
	 * for direction 3 and 8 above otherwise.
	 */
	public static void drawDiagonalLines(Graphics graphics, int color, int x, int y, int w, int h, int originX,
			byte direction) {
		int startX = originX - 4;
		int endY = y - 8;
		switch (direction) {
		case 2:
			endY = y - 8;
			break;
		case 3:
			endY = y + 8;
			break;
		}
		graphics.setColor(color);
		for (int i = 0; i < 8; i++) {
			graphics.drawLine(x, y, i + startX, endY);
		}
	}

	public static void clearScreen(Graphics graphics) {
		int color = 0;
		Graphics target = graphics;
		graphics.setColor(0);
		target.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	public static void drawLoadingScreen(Graphics graphics) {
		clearScreen(graphics);
		drawOutlinedText(graphics, 0, 16777215, "加载中...", MainCanvas.centerX, MainCanvas.centerY - 10, 1 | 16);
	}

	/**
	 * A resetHistory value of 0 means no icon; a value n draws frame n-1, raised by 8 plus
	 * MainCanvas.blink pixels so that it bobs.
	 */
	public static void drawStatusIcon(Graphics graphics, Quest2 quest, int x, int y) {
		ByteTable iconSheet;
		if ((iconSheet = sheet11) == null) {
			return;
		}
		int frameNo;
		if ((frameNo = quest.resetHistory()) == 0) {
			return;
		}
		iconSheet.paint(graphics, frameNo - 1, x, y - 8 - MainCanvas.blink, false, 0, 1 + 32);
	}

	public static void drawPanels(Graphics graphics, Hero hero) {
		if (hero == null) {
			return;
		}
		Sprite sprite;
		if ((sprite = hero.sprite) == null) {
			return;
		}
		int spriteH = sprite.getHeight();
		// Places the panels at a fixed offset from the hero's pixel position, shifted by the
		// TileMap screen offset; the banner is raised by the sprite's height.
		int x = hero.getPixelX() + TileMap.screenX + 12;
		int y = hero.getPixelY() + TileMap.screenY + 24;
		if (bannerPanel != null) {
			bannerPanel.updateAnimation();
			bannerPanel.paint(graphics, x, y - spriteH);
		}
		if (overlayPanel != null) {
			overlayPanel.updateAnimation();
			overlayPanel.paint(graphics, x, y);
			// A finished overlay is released, so later calls skip it until initOverlay loads it
			// again.
			if (!overlayPanel.isPlaying()) {
				overlayPanel = null;
			}
		}
	}
}
