/*
 * Turns a string with inline slash tags into a flat sequence of ListItem segments and draws them
 * left to right along one middle line. parse feeds the string through appendText, which cuts it at
 * color, icon, font and newline tags and hands each piece to addSegment. computeSize then adds up
 * the segment widths and keeps the tallest height. split regroups those same segments into several
 * instances, each no wider than a limit. The static tag builders produce strings in the forms that
 * appendText reads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 彩色字符类
 *
 */
public final class ColorText {
// tag for the text related
	/** the tag for color */
	private static final char TAG_COLOR = 'c';
	/** the tag closing a color block */
	private static final char TAG_PALETTE = 'p';
	/** the tag for the def font */
	private static final char TAG_FONT = 'f';
	/** the tag for the sid image */
	private static final char TAG_IMAGE = 'i';
	/** the tag for the id image */
	private static final char TAG_BITMAP = 'b';
	/** the tag for media */
	private static final char TAG_MEDIA = 'm';

	/**
	 * Segments in draw order. The array is null until the first addSegment, and each add replaces
	 * it with an array one element longer.
	 */
	private ListItem[] lines;
	/**
	 * Sum of all segment widths and the largest segment height, both set by computeSize and zero
	 * before it runs; null entries are skipped and an empty text leaves both untouched.
	 */
	private int width;
	private int height;
	private Font font;

	private ColorText(Font font) {
		this.font = font;
	}

	/**
	 * get the width of text
	 */
	public final int getWidth() {
		return this.width;
	}

	/**
	 * get the height of text
	 */
	public final int getHeight() {
		return this.height;
	}

	private void computeSize() {
		if (this.lines == null) {
			return;
		}
		int tw = 0;
		int th = 0;
		for (int i = 0; i < this.lines.length; i++) {
			ListItem r;
			if ((r = this.lines[i]) == null) {
				continue;
			}
			tw += r.getWidth();
			if (r.getHeight() > th) {
				th = r.getHeight();
			}
		}
		this.width = tw;
		this.height = th;
	}

	/**
	 * extraState uses the Graphics anchor bits: 0x01 centers horizontally and 0x08 right-aligns,
	 * while 0x02 centers vertically and 0x20 bottom-aligns. With none of them set, xPos and yPos
	 * are the top-left corner. For example, width 40 with 0x01 starts drawing at xPos-20.
	 */
	public final void draw(Graphics g, int xPos, int yPos, int extraState) {
		if (this.lines == null) {
			return;
		}

		if ((extraState & 0x01) != 0) {
			xPos -= this.width >> 1;
		} else {
			if ((extraState & 0x08) != 0) {
				xPos -= this.width;
			}
		}

		if ((extraState & 0x02) != 0) {
			yPos -= this.height >> 1;
		} else {
			if ((extraState & 0x20) != 0) {
				yPos -= this.height;
			}
		}

		int oldClr = g.getColor();
		g.setFont(this.font);
		// Each segment is anchored at its vertical center (anchor 6 is VCENTER|LEFT) on the
		// block's middle line, so shorter segments line up with taller ones.
		int y1 = yPos + (this.height >> 1);

		for (int i = 0; i < this.lines.length; i++) {
			ListItem r;
			if ((r = this.lines[i]) == null) {
				continue;
			}
			r.draw(g, xPos, y1, 6);
			// Segments may change the color, so it is put back before the next one is drawn; after
			// the loop the font is reset to GameUtil.font.
			g.setColor(oldClr);
			xPos += r.getWidth();
		}
		g.setColor(oldClr);
		g.setFont( GameUtil.font );
	}

	/** 找标签的结束位置 */
	private static int findTagEnd(String text, int first, int last) {
		// Returns the index of the '/p' that closes a color block whose body starts at first, or
		// -1 if there is none before last. Each '/c' raises the depth so that a nested block's
		// '/p' is skipped. For '/cff0000Hi/p', a scan from 8 returns 10.
		int result = -1;
		int depth = 0;

		for (int i = first; i < last; i++) {
			char c;
			if ((c = text.charAt(i)) != '/' || i + 1 >= last) {
				continue;
			}
			char d;
			if ((d = text.charAt(i + 1)) == 'c') {
				depth++;
				i++;
				continue;
			}
			if (d == 'p') {
				if (depth > 0) {
					i++;
					depth--;
					continue;
				}
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Walks str once, with i0 marking where the plain text not yet emitted begins; before each tag
	 * that text is flushed as one segment in color col. A tag that is too short or unknown stays
	 * as ordinary text, because _break remains false and i just moves on by one. A newline becomes
	 * a type-7 segment flagged 1, and the scan jumps ahead by that segment's getExtra().
	 */
	private final void appendText(String str, int col, boolean highlight) {
		if (str == null || str.equals("")) {
			return;
		}
		int i0 = 0;
		int last = str.length();
		ListItem r = null;
		String tmpStr;
		char tagChar = 0;
		int y1;
		int curClr;
		int i;
		for (i = 0; i < last;) {
			char c;
			if ((c = str.charAt(i)) == '\n') {
				if (i0 < i) {
					appendSegment(str.substring(i0, i), col, highlight, this.font);
				}
				r = new ListItem((byte) 7);
				r.setFlags(1);
				addSegment(r);
				i0 = (i += r.getExtra());
				continue;
			}
			boolean _break = false;
			if (c == '/' && i + 1 < last) {
				switch (tagChar = str.charAt(i + 1)) {
					case TAG_COLOR: {
						int j;
						// A color tag needs six hex digits after '/c' (positions i+2 to i+7) with
						// more text and a matching '/p' after them; otherwise it is treated as
						// plain text.
						if ((j = i + 8) >= last
								|| (y1 = findTagEnd(str, j, last)) == -1) {
							_break = false;
							break;
						}
						if (i0 < i) {
							appendSegment(str.substring(i0, i), col, highlight, this.font);
						}
						// An unparsable color becomes -1. The body is parsed recursively in this
						// color, so tags nested inside it still work, and a leading '{}' sets the
						// highlight flag instead of being shown. For '/c00ff00{}Go/p', 'Go' is
						// added in 0x00ff00 with highlight on, and scanning resumes two characters
						// past the '/p'.
						curClr = Util.parseHexOr(str.substring(i + 2, j), -1);
						tmpStr = str.substring(j, y1);
						boolean lighter = false;
						if (tmpStr != null
								&& tmpStr.length() >= "{}".length()
								&& tmpStr.startsWith("{}")) {
							lighter = true;
							tmpStr = tmpStr.substring("{}".length());
						}
						appendText(tmpStr, curClr, lighter);
						i = y1 + 2;
						i0 = y1 + 2;
						_break = true;
						break;
					}
					case TAG_IMAGE: {
						// An icon tag needs five hex digits after '/i', read as two, two and one;
						// the image form of buildTag writes exactly this layout.
						if (i + 7 > last) {
							_break = false;
							break;
						}
						if (i0 < i) {
							appendSegment(str.substring(i0, i), col, highlight, this.font);
						}
						r = new ListItem((byte) 3);
						r.setIcon(Util.parseHexOr((new StringBuffer()).append("").append(str.charAt(i + 2)).append(str.charAt(i + 3)).toString(), -1),
								Util.parseHexOr((new StringBuffer()).append("").append(str.charAt(i + 4)).append(str.charAt(i + 5)).toString(), -1),
								Util.parseHexOr((new StringBuffer()).append("").append(str.charAt(i + 6)).toString(), -1));
						addSegment(r);
						i0 = (i += r.getExtra());
						_break = true;
						break;
					}
					case TAG_FONT: {
						// A font tag reads the two hex digits after '/f' into the segment's value.
						if (i + 4 > last) {
							_break = false;
							break;
						}
						if (i0 < i) {
							appendSegment(str.substring(i0, i), col, highlight, this.font);
						}
						r = new ListItem((byte) 4);
						r.setValue(Util.parseHexOr((new StringBuffer()).append("").append(str.charAt(i + 2)).append(str.charAt(i + 3)).toString(), -1));
						addSegment(r);
						i0 = (i += r.getExtra());
						_break = true;
						break;
					}
					default:
						_break = false;
				}
			}
			if (!_break) {
				i++;
			}
		}
		// Flushes any text after the last tag, or the whole string when it had no tags.
		if (i0 < last) {
			appendSegment(str.substring(i0, last), col, highlight, this.font);
		}
	}

	/**
	 * Creates a type-1 text segment and also returns it, so split can read its width.
	 */
	private ListItem appendSegment(String str, int col, boolean highlight, Font f) {
		ListItem r;
		(r = new ListItem((byte) 1)).setText(str, col, highlight, f);
		addSegment(r);
		return r;
	}

	/**
	 * Null is ignored. Growing by copying keeps lines exactly as long as its content, at the cost
	 * of one array copy per segment.
	 */
	private void addSegment(ListItem r) {
		if (r == null) {
			return;
		}
		if (this.lines == null) {
			this.lines = new ListItem[1];
			this.lines[0] = r;
			return;
		}
		ListItem[] dest = new ListItem[this.lines.length + 1];
		System.arraycopy(this.lines, 0, dest, 0, this.lines.length);
		dest[dest.length - 1] = r;
		this.lines = dest;
	}

	/**
	 * Any exception during parsing is swallowed, so the result keeps the segments added before the
	 * failure and is never null.
	 */
	public static ColorText parse(String str, Font f) {
		ColorText ct = new ColorText(f);
		try {
			ct.appendText(str, -1, false);
		} catch (Exception e) {
		}
		ct.computeSize();
		return ct;
	}

	/**
	 * Rows reuse the same ListItem objects rather than copies. A newline segment closes the
	 * current row, and a non-text segment that would overflow starts a new row. An overflowing
	 * text segment is wrapped: its first piece fills the current row if it fits, and the rest is
	 * rewrapped at full width, one row per piece, with the last piece left open for further
	 * segments. Returns null when no row was collected.
	 */
	public static ColorText[] split(String str, Font f, int maxWidth) {
		ColorText parsed;
		if ((parsed = parse(str, f)) == null) {
			return new ColorText[0];
		}
		if (parsed.lines == null) {
			return new ColorText[]{parsed};
		}

		int accW = 0;
		Vector lines = new Vector();
		ColorText c = new ColorText(parsed.font);
		for (int i = 0; i < parsed.lines.length; i++) {
			ListItem r;
			if ((r = parsed.lines[i]) == null) {
				continue;
			}
			if (r.getType() == 7) {
				lines.addElement(c);
				c = new ColorText(c.font);
				// The new row starts from the newline segment's width rather than from zero.
				accW = r.getWidth();
			} else {
				if (accW + r.getWidth() <= maxWidth) {
					accW += r.getWidth();
					c.addSegment(r);
				} else {
					if (!r.isText()) {
						lines.addElement(c);
						c = new ColorText(c.font);
						c.addSegment(r);
						accW = r.getWidth();
					} else {
						String tempStr;
						String[] strings = GameUtil.wrapText(tempStr = r.getText(), c.font, maxWidth - accW);
						if (strings.length > 0) {
							//截取整数行
							String str0 = strings[0];
							if (c.font.stringWidth(str0) <= maxWidth - accW) {
								// The first wrapped piece fits the space left on this row; the
								// remaining pieces are joined back together so they can be wrapped
								// again at full width.
								c.appendSegment(str0, r.color, r.isUnderlined(), c.font);
								//后面的行又当成新的来wrap
								tempStr = Util.joinFrom( strings, 1, strings.length );
							}
							lines.addElement(c);
							c = new ColorText(c.font);
							accW = 0;
							strings= GameUtil.wrapText(tempStr, c.font, maxWidth);
							if(strings.length > 0){
								for( int idx= 0; idx< strings.length- 1; idx++){
									final ColorText cct= new ColorText( c.font);
									cct.appendSegment( strings[ idx], r.color, r.isUnderlined(), c.font);
									lines.addElement( cct);
								}
								c= new ColorText( c.font);
								// The last piece becomes the open row, and its width is where the
								// next segment's fit test starts.
								r= c.appendSegment( strings[ strings.length- 1], r.color, r.isUnderlined(), c.font);
								accW= r.getWidth();
							}
						}
					}
				}
			}
		}
		// The open row is kept at the end only if some width was added to it.
		if (accW != 0) {
			lines.addElement(c);
		}
		if (lines.size() == 0) {
			return null;
		}
		ColorText[] texts = new ColorText[lines.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = (ColorText) lines.elementAt(i);
			if (texts[i] != null) {
				texts[i].computeSize();
			}
		}
		return texts;
	}

	/**
	 * get the image tag with size
	 *
	 * @param sid
	 * @param index
	 * @param size
	 */
	public static String imageTag(int sid, int index, int size) {
		// Writes size first, then sid and index+1; see buildTag for the digit layout.
		return buildTag(TAG_IMAGE, size, sid, index + 1);
	}

	/**
	 * get the image tag
	 *
	 * @param sid
	 * @param index
	 */
	public static String imageTagAt(int sid, int index) {
		// With id 0 this gives the seven-character form that appendText reads, e.g. imageTagAt(3,
		// 10) gives '/i030a0'.
		return buildTag(TAG_IMAGE, sid, index, 0);
	}

	/**
	 * get the def font tag
	 *
	 */
	public static String fontTag(int size) {
		// fontTag(12) gives '/f0c', which matches the two hex digits appendText reads.
		return buildTag(TAG_FONT, size, -1, -1);
	}

	/**
	 * get the image tag with id
	 *
	 * @param id
	 */
	public static String bitmapTag(int id) {
		return buildTag(TAG_BITMAP, id, -1, -1);
	}

	/**
	 * get the media tag with id, zero padded to six characters
	 *
	 * @param id
	 */
	public static String mediaTag(int id) {
		// Media ids are written in decimal, and zeros are inserted after '/m' until the whole tag
		// is six characters long: id 7 turns '/m07' into '/m0007'. Tags that are already six
		// characters or longer are left as they are.
		String ret = ColorText.buildTag(TAG_MEDIA, id, -1, -1);
		int k;
		if ((k = 6 - ret.length()) > 0
				&& ret.length() > 2) {
			String s = "";
			for (int i = 0; i < k; i++) {
				s = s + "0";
			}
			ret = ret.substring(0, 2) + s + ret.substring(2);
		}
		return ret;
	}

	/**
	 * wrap the color string and color to tag string
	 *
	 * @param str
	 * @param color
	 */
	public static String wrapColor(String str, int color) {
		// Produces a color block that appendText understands, e.g. wrapColor("Hi", 0xff0000) gives
		// '/cff0000Hi/p'.
		StringBuffer sb = new StringBuffer();
		sb.append('/');
		sb.append(TAG_COLOR);
		sb.append(toHexPadded(color));
		sb.append(str);
		sb.append('/');
		sb.append(TAG_PALETTE);
		return sb.toString();
	}

	/**
	 * size is hex for font and image tags and decimal otherwise, padded to two digits with a
	 * single zero, so larger values simply take more digits. A non-negative index adds two hex
	 * digits, and a non-negative id adds unpadded hex.
	 */
	private final static String buildTag(char type, int size, int index, int id) {
		StringBuffer sb = new StringBuffer();
		sb.append('/');
		sb.append(type);
		boolean hex = type == TAG_FONT || type == TAG_IMAGE;
		if (size < (hex ? 16 : 10)) {
			sb.append("0");
		}
		sb.append(hex ? Integer.toHexString(size) : String.valueOf(size));
		if (index >= 0) {
			if (index < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(index));
		}
		if (id >= 0) {
			sb.append(Integer.toHexString(id));
		}
		return sb.toString();
	}

	/**
	 * Left-pads the hex form to six digits, e.g. 0xff becomes '0000ff'. A negative value already
	 * has eight hex digits and is not padded.
	 */
	private final static String toHexPadded(int value) {
		String str = "";
		try {
			int len;
			if ((len = (str = Integer.toHexString(value)).length()) > 0 && len < 6) {
				for (int j = 0; j < 6 - len; j++) {
					str = "0" + str;
				}
			}
		} catch (Exception ex) {
		}
		return str;
	}
}
