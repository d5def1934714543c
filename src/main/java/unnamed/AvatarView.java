/*
 * Draws a widget box holding a centred image, an optional decoration glyph placed by anchor bits,
 * and an optional animated sprite under it. paint sets the clip, draws a framed panel when
 * selected or when focus colours exist, then the image, then drawOverlay, which may widen the clip
 * to the whole screen. The data array holds the box as x at 6, y at 7, width at 4 and height at 5,
 * with sprite offsets at 17 and 18.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarView extends Widget implements Drawable {
	
	public final void setImage(Image image) {
		this.image = image;
		return;
	}

	public AvatarView(int[] bounds) {
		super(bounds);
		this.mirrored = false;
		this.visible = true;
		this.autoPlay = true;
		setState(2);
		return;
	}
	
	public final void paint() {
		Graphics g = MainCanvas.screenGraphics;
		// When hasUpdatedChild() is true the clip covers getBounds() rather than just this box.
		if (hasUpdatedChild()) {
			int[] r = getBounds();
			g.setClip(r[0], r[1], r[2], r[3]);
		} else {
			g.setClip(this.data[6], this.data[7], this.data[4], this.data[5]);
		}
		boolean drawBg = false;
		if (isSelected()) {
			int x = this.data[6];
			int y = this.data[7];
			int w = this.data[4];
			int h = this.data[5];
			int[] colors = getBgColors();
			// With the sentinel background the overlay is drawn before the panel, and drawBg stops
			// a second draw at the end; otherwise it is drawn after the image.
			if (Widget.NO_COLOR == colors) {
				drawOverlay(g);
				drawBg = true;
			}
			UiPainter.drawFramedPanel(g, x, y, w, h, colors, getTextColors(), getFrames(), null, -1, -1);
		} else if (this.focusColors != null) {
			UiPainter.drawFramedPanel(g, this.data[6], this.data[7], this.data[4], this.data[5], this.focusColors, getBorderColors(), getIconColors(), null, -1, -1);
		}
		GameUtil.drawAnchored(g, this.image, this.data[6] + this.data[4] / 2, this.data[7] + this.data[5] / 2, 3);
		if (!drawBg) {
			drawOverlay(g);
		}
	}

	private void drawOverlay(Graphics g) {
		int x;
		int y;
		if (this.decoration != null) {
			x = this.data[6];
			y = this.data[7];
			// Example: anchor 0x1 with a layout width of 40 shifts the decoration 20 px right, and
			// 0x8 shifts it the full 40; the vertical bits use getTop() the same way.
			if ((this.anchor & 0x1) != 0) {
				x += getLayoutWidth() >> 1;
			} else if ((this.anchor & 0x8) != 0) {
				x += getLayoutWidth();
			}
			if ((this.anchor & 0x2) != 0) {
				y += getTop() >> 1;
			} else if ((this.anchor & 0x20) != 0) {
				y += getTop();
			}
			this.decoration.drawScaled(g, this.decorationIndex, x, y, 0, this.anchor);
		}
		// While visible is set, the clip is reset to the full screen so the sprite can extend past
		// the box.
		if (this.visible) {
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		}
		if (this.animation == null) {
			return;
		}
		if (this.autoPlay) {
			this.animation.updateAnimation();
		}
		// The sprite sits at the box's horizontal centre and bottom edge, shifted by data[17] and
		// data[18], and 20 px lower when rotated.
		x = this.data[17] + this.data[6];
		x = x + this.data[4] / 2;
		y = this.data[18] + this.data[7];
		y = y + this.data[5];
		if (this.animation.isRotated()) {
			y += 0x14;
		}
		this.animation.paint(g, x, y);
	}

	public final void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
		if (this.animation != null) {
			this.animation.setLocked(mirrored);
		}
	}

	public final void setAnimation(Sprite animation) {
		this.animation = animation;
		// Reapplies the current mirrored flag so a newly set sprite gets the same lock state.
		setMirrored(this.mirrored);
	}
	
	public final void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public final void setAnimationLooped(Sprite animation, boolean autoPlay) {
		setAnimation(animation);
		setAutoPlay(autoPlay);
	}
	
	public final void setDecoration(ByteTable decoration, int decorationIndex, int anchor) {
		this.decoration = decoration;
		this.decorationIndex = decorationIndex;
		this.anchor = anchor;
	}
	
	public final Widget copy() {
		int[] bounds = copyData();
		AvatarView dest = new AvatarView(bounds);
		super.copyStateTo(dest);
		// The sprite goes through Sprite.copyWithOverlay, while image and decoration get the same
		// references as the source.
		dest.animation = Sprite.copyWithOverlay(this.animation, true);
		dest.mirrored = this.mirrored;
		dest.autoPlay = this.autoPlay;
		dest.decorationIndex = this.decorationIndex;
		dest.decoration = this.decoration;
		dest.anchor = this.anchor;
		dest.image = this.image;
		return dest;
	}

	private Image image;
	private boolean mirrored;
	public boolean visible;
	private boolean autoPlay;
	private Sprite animation;
	private ByteTable decoration;
	private int anchor;
	private int decorationIndex;
}
