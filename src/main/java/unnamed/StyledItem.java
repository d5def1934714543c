/*
 * Draws its text through a BitmapText built from a GlyphFont once a style is set; without one, it
 * uses ScrollingTextWidget's drawing and sizes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StyledItem extends ScrollingTextWidget {

	private int[] palette;
	private int[] altPalette;
	private BitmapText drawer;
	private GlyphFont style;

	public StyledItem(int[] data) {
		super(data);
		setState(5);
	}

	/**
	 * Without a drawer, the text is moved down by a quarter of the content height minus 2 when
	 * that is positive; height 30 moves it by 5. When selected, the focus values and the alternate
	 * palette (if set) replace the normal ones. A style value of -1 draws plain glyphs; otherwise
	 * flag 128 chooses shadowed over outlined.
	 */
	protected final void paintText(Graphics g, int xPos, int yPos, int extraState) {
		if (this.drawer == null) {
			int h;
			if ((h = getContentHeight() / 4 - 2) > 0) {
				yPos += h;
			}
			super.paintText(g, xPos, yPos, extraState);
			return;
		}
		int col = this.normalColor;
		int f = this.fontSize;
		int[] pal = this.palette;
		if (isSelected()) {
			col = this.focusColor;
			f = this.fontStyle;
			if (this.altPalette != null) {
				pal = this.altPalette;
			}
		}
		if (f != -1) {
			if (hasFlag3(128)) {
				this.drawer.drawShadowed(g, f, col, xPos, yPos, extraState, pal);
			} else {
				this.drawer.drawOutlined(g, f, col, xPos, yPos, extraState, pal);
			}
		} else {
			this.drawer.renderGlyphs(g, xPos, yPos, extraState, col, pal);
		}
	}

	public final int getContentHeight() {
		if (this.drawer == null) {
			return super.getContentHeight();
		}
		return this.drawer.getHeight();
	}

	protected final int getContentWidth() {
		if (this.drawer == null) {
			return super.getContentWidth();
		}
		return this.drawer.getWidth();
	}

	/**
	 * The drawer is rebuilt before the superclass layout runs, so setStyle has no effect until
	 * this method runs.
	 */
	protected final void clampLayout() {
		if (this.style != null) {
			this.drawer = new BitmapText(this.text, this.style);
		}
		super.clampLayout();
	}

	public final void setStyle(int sid) {
		this.style = GlyphFont.forSize(sid);
	}

	public final void setPalette(int[] p) {
		this.palette = p;
	}

	public final void setAltPalette(int[] p) {
		this.altPalette = p;
	}

	public Widget copy() {
		int[] newData = copyData();
		StyledItem item = new StyledItem(newData);
		super.copyStateTo((Widget) item);
		super.copyStateTo(item);
		copyTo(item);
		return item;
	}

	/**
	 * The palettes and the drawer are shared by reference with the copy.
	 */
	protected final void copyTo(StyledItem item) {
		item.style = this.style;
		item.palette = this.palette;
		item.altPalette = this.altPalette;
		item.drawer = this.drawer;
	}

}
