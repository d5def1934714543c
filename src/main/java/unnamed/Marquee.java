/*
 * Floating on-screen text with a limited lifetime. Factory methods pick a display mode and
 * position. The first paint lays out the text, stamps startTime and computes endTime from the text
 * length for that mode. Later paints draw the frame for the elapsed time. isExpired compares
 * endTime with the clock and sets a flag that makes paint draw nothing more.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 漂字
 */
public final class Marquee {
	/** 单行文字 */
	private ColorText singleLine;
	/** 多行文字 */
	private ColorText[] lines;

	/**
	 * Stays 0 until the first paint, and isExpired treats 0 as not expired, so an unpainted
	 * marquee never expires.
	 */
	private long endTime;
	private long startTime;
	private final int mode;
	private int offsetX;
	private int offsetY;
	/**
	 * Bit 1 marks that layout and timing were done, and bit 2 marks the marquee as expired.
	 */
	private int flags;
	private String text;

	private boolean hasFlag(int index) {
		return Util.hasBit(index, this.flags);
	}

	/**
	 * Sets the bit at index in flags.
	 */
	private void setFlag(boolean isSetFlag, int index) {
		this.flags = Util.setBit(true, index, this.flags);
	}

	/**
	 * Computed once when the class loads, from the screen size at that moment.
	 */
	private static final int textY;
	private static int maxWidth;
	static {
		textY = (MainCanvas.screenHeight / 6) + GameUtil.halfFontHeight;
		// 最大宽度
		maxWidth = MainCanvas.screenWidth * 3 / 4;
	}

	/** 0: 自动脱离 | 1: 上下滚动 | 2: 左右滚动 | 3: 逐句换行 */
	private Marquee(String text, int mode) {
		this.text = text;
		this.mode = mode;
	}

	private Marquee(String text, int mode, int posX, int posY) {
		this(text, mode);
		this.offsetX = posX;
		this.offsetY = posY;
	}

	public final boolean isExpired() {
		boolean isExpired;
		if (isExpired = this.endTime > 0 && this.endTime <= System.currentTimeMillis()) {
			setFlag(true, 2);
		}
		return isExpired;
	}

	public final void paint(Graphics g) {
		// Bit 1 makes the layout and timing block run only on the first paint.
		if (hasFlag(2))
			return;

		if (!hasFlag(1)) {
			setFlag(true, 1);
			startTime = System.currentTimeMillis();

			switch (mode) {

			case 1:
				lines = ColorText.split(text, GameUtil.font, MainCanvas.screenWidth - 10);
				// Each wrapped line gets 3 seconds.
				endTime = startTime + lines.length * 3000;
				break;

			case 2:
				singleLine = ColorText.parse(text, GameUtil.font);
				// The text starts at mid-screen and moves 2 px every 65 ms. Width 100 on a 240 px
				// screen gives 171 steps, so it runs 11115 ms.
				endTime = startTime + ((singleLine.getWidth() + MainCanvas.screenWidth) / 2 + 1) * 65;
				break;

			case 3:
				lines = ColorText.split(text, GameUtil.font, maxWidth);
				// Lines are shown in groups of three for 3 s each. Seven lines make three groups,
				// so it runs 9000 ms.
				endTime = startTime + (lines.length / 3 + (lines.length % 3 > 0 ? 1 : 0)) * 3 * 1000;
				break;

			case 4:
				lines = ColorText.split(text, GameUtil.font, MainCanvas.screenWidth - 10 - 6);
				// Each line gets 2 seconds.
				endTime = startTime + lines.length * 2000;
				break;

			}
		}
		switch (mode) {

		case 0: // 持续时间结束后自动脱离
			break;

		case 1: { // 上下滚展示
			if (lines != null) {
				final int x = 0;
				final int y = textY;
				final int width = MainCanvas.screenWidth;
				final int height = GameUtil.fontHeight * ((lines.length > 2) ? 2 : lines.length);
				
				int move = 0;
				long time = System.currentTimeMillis() - startTime;
				// Moves one full line per 3 s. In the last 600 ms of each period it slides one
				// sixth of a line per 100 ms; at 2500 ms with a 12 px font, move is 2.
				move += time / 3000 * GameUtil.fontHeight;
				long nextTime = 3000 - time % 3000;
				int next = 6;
				if ((nextTime / 100) < next) {
					move += (next - (nextTime / 100)) * (GameUtil.fontHeight / next);
				}

				UiPainter.fillRectColor(g, 0xA0000000, x, y, width, height);

				g.setClip(x, y, width, height);
				g.setColor(0xffff00);
				int ty = y;
				int tx = x + (width >> 1);
				for (int i = 0; i < lines.length; ++i) {
					lines[i].draw(g, tx, ty - move, Graphics.TOP | Graphics.HCENTER);
					ty += GameUtil.fontHeight;
				}
				g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			}
			break;
		}

		case 2: { // 左右滚动展示
			if (singleLine != null) {
				int x = 0;
				int y = 10;
				int width = MainCanvas.screenWidth;
				int height = GameUtil.fontHeight;
				UiPainter.fillRectColor(g, 0xa0000000, x, y, width, height);
				g.setClip(x, y, width, height);
				g.setColor(0x00ff00);
				// 每65ms移动2像素
				int move = ((int) (System.currentTimeMillis() - startTime) / 65) << 1;
				singleLine.draw(g, (x + (width >> 1)) - move, y, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			}
			break;
		}

		case 3: { // 逐句展示
			if (lines != null) {
				int x = offsetX;
				int y = offsetY;
				int move = (int) ((System.currentTimeMillis() - startTime) / 3000);
				// Draws the three lines of group move, skipping indexes past the end, each line on
				// its own dark backing.
				for (int outer = 0, inner; outer < 3; ++outer) {
					inner = move * 3 + outer;
					if (inner < 0 || inner >= lines.length) {
						continue;
					}
					ColorText line = lines[inner];
					UiPainter.fillRectColor(g, 0xa0000000, x, y, line.getWidth() + 2, line.getHeight());
					g.setColor(0xfada89);
					line.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
					y += line.getHeight() + 1;
				}
			}
			break;
		}

		case 4: { // 上下滚动固定展示
			if (lines != null) {
				final int width = MainCanvas.screenWidth - 6, height = GameUtil.fontHeight + 2;
				offsetX = 3;
				// 绘制边框
				g.setColor(0xffffff);
				UiPainter.fillRoundRect(g, offsetX, offsetY, width, height);
				g.setColor(0x1b1b18);
				UiPainter.fillRoundRect(g, offsetX + 1, offsetY + 1, width - 2, height - 2);
				g.setColor(0xfada89);
				// Index advances every 2 s, and nothing is drawn once it passes the last line.
				int index = (int) ((System.currentTimeMillis() - startTime) / 2000);
				if (index >= 0 && index < lines.length) {
					lines[index].draw(g, width >> 1, offsetY + (height >> 1) - GameUtil.halfFontHeight, Graphics.HCENTER | Graphics.TOP);
				}
			}
			break;
		}

		}
	}

	public static Marquee createFixed(String text, int posX, int posY) {
		int maxWidth = MainCanvas.screenWidth;
		int maxHeight = MainCanvas.screenHeight;
		// A position outside the screen falls back to the left edge, four font heights above the
		// bottom.
		if(posX < 0 || posX > maxWidth || posY < 0 || posY > maxHeight ){
			posX = 0;
			posY = MainCanvas.screenHeight - (GameUtil.fontHeight << 2);
		}
		
		return new Marquee(text, 4, posX, posY);
	}

	public static Marquee createStatic(String text) {
		return new Marquee(text, 2);
	}

	public static Marquee createMoving(String text, int posX, int posY) {
		return new Marquee(text, 3, posX, posY);
	}

	/**
	 * Only position 0 places the text below the game panel; any other value keeps it at the top.
	 */
	public static Marquee createWrapped(String text, int position) {
		int startY = 0;
		switch (position) {

		case 0: // 战斗漂字
			startY = ScreenBuilder.getPanelHeight(PathFinder.game) + 4;
			break;

		}
		return new Marquee(text, 3, 0, startY);
	}
}
