/*
 * Draws a gauge widget in one of three styles chosen by mode: a layered horizontal bar, a vertical
 * fill rising from the bottom, or a row of icons taken from a sprite sheet. setValue stores the
 * maximum and current value, setIconSpec picks the style and icon, and the two color setters pick
 * which bar layers are painted. paint reads the widget's rectangle from the inherited data array,
 * scales the fill with getFillWidth, and always resets the clip to the full screen before
 * returning. copy carries every field over to a new instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GaugeBar extends Widget implements Drawable {
	/**
	 * 0 paints the layered bar, 1 the bottom-up fill and 2 the icon row; any other value paints
	 * nothing but still resets the clip.
	 */
	private byte mode = 0;

	private int iconId;

	private int iconFrame;

	private int maxValue;

	private int value;

	/**
	 * A negative color skips its layer, so with these -1 defaults mode 0 paints no colored layers
	 * until a setter supplies a value of zero or more.
	 */
	private int topColor = -1;

	private int fillColor = -1;

	private int bottomColor = -1;

	private int outerColor = -1;

	private int middleColor = -1;

	private int innerColor = -1;

	public GaugeBar(int[] attrs) {
		super(attrs);
		setState(7);
	}

	public final void paint() {
		Graphics g = MainCanvas.screenGraphics;
		// When a child reports an update, the clip covers the whole getBounds rectangle rather
		// than just this widget's own rectangle.
		if (hasUpdatedChild()) {
			int[] bounds = getBounds();
			g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
		} else {
			g.setClip(data[6], data[7], data[4], data[5]);
		}
		int x = data[17] + data[6];
		int y = data[18] + data[7];
		int w = data[4];
		int h = data[5];

		switch (mode) {
			case 0:
				int fillW;
				if (outerColor >= 0) {
					g.setColor(outerColor);
					UiPainter.fillRoundRect(g, x, y, w, h);
				}

				if (middleColor >= 0) {
					g.setColor(middleColor);
					UiPainter.fillRoundEdge(g, x + 1, y + 1, w - 2, h - 2);
				}

				if (innerColor >= 0) {
					g.setColor(innerColor);
					g.fillRect(x + 2, y + 2, w - 4, h - 4);
				}

				// The fill is measured inside the 2-pixel inset: with w = 50 there are 46 usable
				// pixels, so value 23 of max 46 gives a 23-pixel fill.
				fillW = getFillWidth(w - 4);
				x += 2;
				y += 2;
				h -= 4;

				if (fillColor >= 0) {
					g.setColor(fillColor);
					g.fillRect(x, y, fillW, h);
				}

				if (topColor >= 0) {
					g.setColor(topColor);
					g.fillRect(x, y, fillW, 1);
				}

				if (bottomColor >= 0) {
					g.setColor(bottomColor);
					g.fillRect(x, y + h - 2, fillW, 2);
				}

				// Clipping to the filled width means drawFramedPanel only shows the part of the
				// panel that lies under the fill.
				g.setClip(x, y, fillW, h);
				UiPainter.drawFramedPanel(g, x, y, fillW, h, focusColors, getBorderColors(), getIconColors(), null, -1, -1);
				break;
			case 1:
				if (value > 0) {
					// Example: h = 40, max 100, value 25 gives fillW 10, so the clip exposes only
					// the bottom 10 rows of a full-height panel.
					fillW = getFillWidth(h);
					g.setClip(x, y + h - fillW, w, fillW);
					UiPainter.drawFramedPanel(g, x, y, w, h, focusColors, getBorderColors(), getIconColors(), null, -1, -1);
				}
				break;
			case 2:
				if (value > 0) {
					ByteTable icon;
					if ((icon = UiPainter.getSheet(iconId)) != null) {
						int frame = iconFrame;
						int iw = icon.isAltMode(frame);
						int ih = icon.getCountAt(frame);
						int midW = iw / 2;
						if (iw > 0) {
							// one icon per 20 units, the last one drawn at half width for odd counts
							int n;
							if ((n = value / 10) <= 0)
								n = 1;
							// Centers ceil(n / 2) icons: value 50 gives n = 5, so the loop runs
							// with 5, 3 and 1 left, and three icon widths are centered.
							int offsetX = x + (w - ((n + 1) / 2) * iw) / 2;
							int offsetY = y + (h - ih) / 2;
							int removed = n;
							while (removed > 0) {
								if (removed == 1)
									g.setClip(offsetX, offsetY, midW, ih);
								icon.draw(g, frame, offsetX, offsetY);
								offsetX += iw;
								removed -= 2;
							}
						}
					}
				}
				break;
			default:
				break;
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * Scales value into size pixels as value * size / maxValue. A positive value that rounds down
	 * to zero is raised to 1, so any progress stays visible: value 3, max 200 and size 60 gives 0,
	 * which becomes 1. A maxValue of zero or less yields 0.
	 */
	private final int getFillWidth(int size) {
		int fillW = 0;
		if (maxValue > 0 && (fillW = value * size / maxValue) <= 0 && value > 0)
			fillW = 1;
		return fillW;
	}

	public final void setIconSpec(int mode, int icon, int frame) {
		this.mode = (byte) mode;
		iconId = icon;
		iconFrame = frame;
	}

	/**
	 * Values above max are clamped to max; values below zero are kept, and all three modes then
	 * paint no fill.
	 */
	public final void setValue(int max, int current) {
		maxValue = max;
		value = current;
		if (value > maxValue)
			value = maxValue;
	}

	public final void setFillColors(int top, int fill, int bottom) {
		topColor = top;
		fillColor = fill;
		bottomColor = bottom;
	}

	public final void setBorderColors(int outer, int middle, int inner) {
		outerColor = outer;
		middleColor = middle;
		innerColor = inner;
	}

	public final Widget copy() {
		GaugeBar w = new GaugeBar(copyData());
		super.copyStateTo((Widget) w);
		w.maxValue = maxValue;
		w.value = value;
		w.topColor = topColor;
		w.fillColor = fillColor;
		w.bottomColor = bottomColor;
		w.outerColor = outerColor;
		w.middleColor = middleColor;
		w.innerColor = innerColor;
		w.mode = mode;
		w.iconId = iconId;
		w.iconFrame = iconFrame;
		return w;
	}
}
