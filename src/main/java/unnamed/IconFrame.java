/*
 * Paints a framed panel and then, once setIcon has supplied a sprite sheet, three of its frames at
 * the panel's vertical center: a left frame, a middle frame clipped to midWidth, and a right frame
 * shifted midWidth to the right. The clip is restored to the full screen afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconFrame extends Widget implements Drawable {
	private ByteTable icon;

	private int leftFrame;

	private int midFrame;

	private int rightFrame;

	private int midWidth;

	private int frameSize;

	public IconFrame(int[] attrs) {
		super(attrs);
		setState(8);
	}

	public final void paint() {
		Graphics g = MainCanvas.screenGraphics;
		int x = data[6];
		int y = data[7];
		int w = data[4];
		int h = data[5];
		g.setClip(x, y, w, h);
		UiPainter.drawFramedPanel(g, x, y, w, h, focusColors, getBorderColors(), getIconColors(), null, -1, -1);

		if (icon != null) {
			int left = data[17] + data[6];
			int top;
			int midY = (top = data[18] + data[7]) + data[5] / 2;
			icon.drawScaled(g, leftFrame, left, midY, 0, 6);
			// The middle frame is drawn at the same point as the left one, but this clip cuts it
			// to midWidth pixels. The panel clip is restored before the right frame is drawn.
			g.setClip(left, data[7], midWidth, data[5]);
			icon.drawScaled(g, midFrame, left, midY, 0, 6);
			g.setClip(x, y, w, h);
			icon.drawScaled(g, rightFrame, left + midWidth, midY, 0, 3);
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * A null sheet is accepted; paint then draws only the panel.
	 */
	public final void setIcon(ByteTable icon, int left, int mid, int right) {
		this.icon = icon;
		leftFrame = left;
		midFrame = mid;
		rightFrame = right;
		if (icon != null)
			frameSize = icon.isAltMode(left);
	}

	/**
	 * The sheet reference is shared with the copy.
	 */
	public final Widget copy() {
		IconFrame w = new IconFrame(copyData());
		super.copyStateTo((Widget) w);
		w.frameSize = frameSize;
		w.midWidth = midWidth;
		w.icon = icon;
		w.leftFrame = leftFrame;
		w.midFrame = midFrame;
		w.rightFrame = rightFrame;
		return w;
	}
}
