/*
 * Static helpers for a MIDP game: drawing images by anchor or transform, loading JAR resources,
 * recolouring PNGs by patching their palette, reading Form values, filling %U templates, wrapping
 * and laying out text, formatting durations and value changes, scaling images and drawing
 * countdowns. Every member is static, and the only shared state is the font fields, which the text
 * helpers measure with. The string formatters build on replaceToken through fillPlaceholder. The
 * value-change formatters run their new values through colorByComparison. buildText drives
 * appendLine once per entry, and the boolean passed between calls records which column comes next.
 */
package unnamed;

import com.hz.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * 游戏通用的静态工具方法。
 */
public final class GameUtil {

    /**
     * Font.getFont(0, 0, 8) asks for the system face, plain style, small size. This one font is
     * what wrapText callers, maxStringWidth and appendLine measure with.
     */
    public static final Font font = Font.getFont(0, 0, 8);
    public static final int fontHeight = font.getHeight();
    public static final int halfFontHeight = fontHeight / 2;
    /**
     * The width of one wide glyph, measured once at class load.
     */
    public static final int cjkCharWidth = font.stringWidth("\u5b57"); // "字"

    /** 数字键码转索引。 */
    public static int keyCodeToIndex(int keyCode) {
        // Only seven key codes are mapped: 1, 3, 7, 9, *, 0 and #, in that order, to 0..6. Every
        // other key, including 2, 4, 6 and 8, gives -1, so callers must check for a negative
        // result before indexing.
        switch (keyCode) {
            case 49:  return 0; // '1'
            case 51:  return 1; // '3'
            case 55:  return 2; // '7'
            case 57:  return 3; // '9'
            case 42:  return 4; // '*'
            case 48:  return 5; // '0'
            case 35:  return 6; // '#'
            default:  return -1;
        }
    }

    /** 把变换编号映射为 drawRegion 使用的变换值。 */
    public static byte flipTransform(byte idx) {
        // A permutation of 0..7. For example, index 3 becomes transform 5 and index 6 becomes
        // transform 4. Out-of-range indices fall back to 0, so a bad value draws untransformed.
        switch (idx) {
            case 0: return 0;
            case 1: return 2;
            case 2: return 1;
            case 3: return 5;
            case 4: return 3;
            case 5: return 6;
            case 6: return 4;
            case 7: return 7;
            default: return 0;
        }
    }

    /** 变换编号的另一套映射。 */
    public static byte rotateTransform(int idx) {
        // Also a permutation of 0..7, and it is its own inverse: 0 and 2 swap, 1 and 3 swap, 4 and
        // 5 swap, 6 and 7 swap. Any other index gives 0.
        switch (idx) {
            case 0: return 2;
            case 1: return 3;
            case 2: return 0;
            case 3: return 1;
            case 4: return 5;
            case 5: return 4;
            case 6: return 7;
            case 7: return 6;
            default: return 0;
        }
    }

    /** 把 id(低 15 位) 和 val(低 5 位) 打包成一个 int。 */
    public static int packIdAndLevel(int id, int val) {
        // Shifts do not bind tighter than &, so the id is masked before the shift, and the value
        // is masked before the OR. Example: id 3, val 2 gives (3 << 5) | 2 = 98. Ids above 32767
        // and values above 31 lose their high bits.
        return (id & 0x7FFF) << 5 | val & 31;
    }

    public static void drawAnchored(Graphics g, Image sprite, int x, int y, int anchor) {
        if (sprite == null) {
            return;
        }
        // The anchor bits are the MIDP Graphics constants: 8 is RIGHT and 1 is HCENTER. The code
        // moves the point to the image's top-left corner itself, so the final drawImage can always
        // use TOP|LEFT (20).
        if ((anchor & 8) != 0) {
            x -= sprite.getWidth();
        } else if ((anchor & 1) != 0) {
            x -= sprite.getWidth() >> 1;
        }
        // 32 is BOTTOM and 2 is VCENTER. If both horizontal or both vertical bits are set, the
        // first test wins.
        if ((anchor & 32) != 0) {
            y -= sprite.getHeight();
        } else if ((anchor & 2) != 0) {
            y -= sprite.getHeight() >> 1;
        }
        g.drawImage(sprite, x, y, 20);
    }

    public static void drawTransformed(Graphics g, Image sprite, int x, int y, int anchor, int rotation) {
        if (sprite == null) {
            return;
        }
        // Draws the whole image. The rotation number goes through flipTransform first, so callers
        // pass the game's own index 0..7, not a Sprite transform constant.
        drawImageRegion(g, sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), flipTransform((byte) rotation), x, y, anchor);
    }

    public static void drawImageRegion(Graphics g, Image sprite, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (sprite == null) {
            return;
        }
        g.drawRegion(sprite, sx, sy, w, h, transform, x, y, anchor);
    }

    /** 从 JAR 读完整的字节流。 */
    public static final byte[] readResource(String name) {
        InputStream is;
        if ((is = getResourceStream(name)) == null) {
            return null;
        }
        return readStream(is);
    }

    /**
     * Copies the stream in 4000-byte chunks until read returns -1. Any exception makes the result
     * null instead of a partial array, and both wrappers are handed to Util.closeQuietly on every
     * path.
     */
    private static byte[] readStream(InputStream src) {
        byte[] data = null;
        DataInputStream in = null;
        ByteArrayOutputStream bout = null;
        try {
            in = new DataInputStream(src);
            bout = new ByteArrayOutputStream();
            byte[] buf = new byte[4000];
            int rd;
            while ((rd = in.read(buf)) != -1) {
                bout.write(buf, 0, rd);
            }
            data = bout.toByteArray();
        } catch (Exception ex) {
            data = null;
        } finally {
            Util.closeQuietly(in);
            Util.closeQuietly(bout);
        }
        return data;
    }

    /** Image.createImage(String) 的包装，失败返回 null。 */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
            return null;
        }
    }

    /** 取 JAR 内资源的输入流。 */
    public static InputStream getResourceStream(String name) {
        return GameMIDlet.instance.getClass().getResourceAsStream(name);
    }

    /**
     * 用给定调色板替换 PNG 的 PLTE 块后生成图片。
     *
     * @param pngBytes 原始 PNG 字节，可以是 null
     * @param palBytes 要覆盖到 PLTE 块的调色板，为 null 时直接用原图
     * @return Image 成功,失败返回 null(吞异常)
     */
    public static Image createRecoloredImage(byte[] pngBytes, byte[] palBytes) {
        // With no palette, the PNG bytes are decoded as they are. Any decode exception, here or
        // below, is turned into a null return.
        if (pngBytes == null) {
            return null;
        }
        try {
            Image img;
            if (palBytes == null) {
                img = Image.createImage(pngBytes, 0, pngBytes.length);
                return img;
            }

            // 在 PNG 块走查找到 PLTE 块并就地覆盖。
            // Util.readInt(bytes,i) 读块长度。
            byte[] edited = new byte[pngBytes.length];
            // The palette is patched into a copy, so the caller's pngBytes array is not modified.
            System.arraycopy(pngBytes, 0, edited, 0, pngBytes.length);

            byte[] buf = edited;
            // The walk starts after the 8-byte signature and stops 8 bytes before the end, so
            // reading a chunk's length and type never runs off the array. If no PLTE chunk is
            // found, the image is built from the unmodified copy.
            int limit = buf.length - 8;
            int p = 8;                         // 跳过 8 字节 PNG 签名
            int plteOff = -1;
            while (p < limit) {
                int chunkLen = Util.readInt(buf, p);
                // 检查 4 字节类型是不是 "PLTE"。
                if (buf[p + 4] == 0x50 && buf[p + 5] == 0x4C
                    && buf[p + 6] == 0x54 && buf[p + 7] == 0x45) {
                    plteOff = p;
                    break;
                }
                // Each chunk takes 12 bytes of framing plus its data. Example: an IHDR chunk at
                // offset 8 with length 13 moves p to 8 + 12 + 13 = 33.
                p = p + 8 + 4 + chunkLen;      // 跳过 len + type + data + crc
            }

            if (plteOff >= 0) {
                try {
                    int dataOff = plteOff + 8;
                    // The length plus 4 covers the palette data and the 4-byte CRC after it. So
                    // palBytes is copied over both, and should carry a matching CRC at its end.
                    // Example: a 2-colour PLTE of length 6 gets 10 bytes written, unless palBytes
                    // is shorter, in which case only palBytes.length bytes are replaced.
                    int dataLen = Util.readInt(buf, plteOff) + 4;
                    if (dataLen > palBytes.length) {
                        dataLen = palBytes.length;
                    }
                    // If the write would run past the buffer, the exception is caught just below,
                    // and the bytes already copied stay in place.
                    for (int k = 0; k < dataLen; k++) {
                        buf[dataOff + k] = palBytes[k];
                    }
                } catch (Exception ex) {
                    // 吞掉 —— 用已写入的缓冲继续。
                }
            }

            img = Image.createImage(edited, 0, pngBytes.length);
            return img;
        } catch (Exception e) {
            return null;
        }
    }

    /** 取 Form 里各 Item 的值 (文本框 + 选项)。 */
    public static String[] getFormValues(Form form) {
        // The first pass only counts the ChoiceGroup and TextField items, to size the array. The
        // second pass fills it in Form order, skipping every other kind of item.
        int n = 0;
        int size = form.size();
        for (int i = 0; i < size; i++) {
            if (form.get(i) instanceof ChoiceGroup || form.get(i) instanceof TextField) {
                n++;
            }
        }
        String[] values = new String[n];
        int idx = 0;
        for (int i = 0; i < size; i++) {
            Item item;
            if ((item = form.get(i)) instanceof ChoiceGroup) {
                ChoiceGroup cg = (ChoiceGroup) item;
                // A group with exactly one choice is read as a checkbox and gives "true" or
                // "false". Larger groups give the selected index as a decimal string.
                if (cg.size() == 1) {
                    values[idx] = "" + cg.isSelected(0);
                } else {
                    values[idx] = "" + cg.getSelectedIndex();
                }
                idx++;
            } else if (item instanceof TextField) {
                values[idx] = ((TextField) item).getString();
                idx++;
            }
        }
        return values;
    }

    /**
     * 把 src 中的 key 替换为 replacement; replaceAll 为 false 时只替换第一处。
     */
    public static final String replaceToken(String src, String key, String replacement, boolean replaceAll) {
        String work = src;
        int idx;
        // Each pass searches again from the start of the updated string. Example:
        // replaceToken("a%Ub%U", "%U", "x", false) gives "axb%U", and with replaceAll true it
        // gives "axbx".
        while ((idx = work.indexOf(key)) != -1) {
            work = work.substring(0, idx) + replacement + work.substring(idx + key.length());
            if (!replaceAll) {
                break;
            }
        }
        return work;
    }

    /** 模板填充: 依次把 %U 替换为 values[i] */
    public static String fillTemplate(String template, String[] values) {
        String src = new String(template);
        // Each value replaces only the first %U still left, so values are used in order. Example:
        // "%U/%U" with {"3","5"} gives "3/5". Surplus values change nothing, and with too few
        // values the later %U stay in the string.
        for (int i = 0; i < values.length; i++) {
            src = replaceToken(src, "%U", values[i], false);
        }
        return src;
    }

    /** 把所有 %U 替换为 replacement。 */
    public static String fillPlaceholder(String src, String replacement) {
        return replaceToken(src, "%U", replacement, true);
    }

    /** 自适应宽度换行。 */
    public static final String[] wrapText(String src, Font font, int maxWidth) {
        // Null or empty input gives a one-element array holding "", never an empty array.
        if (src != null && !src.equals("")) {
            Vector lines = new Vector();
            int start = 0;
            int length = src.length();
            int wrapIdx;
            String segment = null;
            // Each outer pass builds one line, starting at start. The inner loop widens the line
            // one break candidate at a time, from findWrapBreak, until the next candidate would
            // exceed maxWidth, a newline is reached, or the text ends.
            do {
                wrapIdx = start;
                int newlineIdx = src.indexOf(10, wrapIdx); // '\n'
                do {
                    int prevBreak = wrapIdx;
                    String prevSegment = segment;
                    wrapIdx = findWrapBreak(src, wrapIdx);
                    // A newline before the next candidate ends the line there. The newline itself
                    // is never part of any segment.
                    if (newlineIdx > -1 && newlineIdx < wrapIdx) {
                        wrapIdx = newlineIdx;
                    }
                    segment = src.substring(start, wrapIdx);
                    if (font.stringWidth(segment) > maxWidth) {
                        // If even the first candidate on the line is too wide, it is cut character
                        // by character to the longest prefix that fits. If no single character
                        // fits, sliceLen reaches 0 and the over-wide segment is kept whole, so the
                        // loop still moves forward.
                        if (prevBreak == start) {
                            int sliceLen = segment.length() - 1;
                            while (sliceLen > 0) {
                                String candidate = segment.substring(0, sliceLen);
                                if (font.stringWidth(candidate) <= maxWidth) {
                                    wrapIdx = prevBreak + sliceLen;
                                    segment = candidate;
                                    break;
                                }
                                sliceLen--;
                            }
                            break;
                        }
                        // The line falls back to the previous candidate that fitted. The next line
                        // starts where this one ended.
                        wrapIdx = prevBreak;
                        segment = prevSegment;
                        break;
                    }
                    // Stepping past the newline means the next line starts after it, and a blank
                    // line between two newlines becomes an empty string.
                    if (wrapIdx == newlineIdx) {
                        wrapIdx++;
                        break;
                    }
                } while (wrapIdx < length);
                lines.addElement(segment);
                start = wrapIdx;
            } while (wrapIdx < length);
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        }
        String[] lines = new String[1];
        lines[0] = "";
        return lines;
    }

    private static final int findWrapBreak(String str, int pos) {
        // A wide character is a break unit by itself, so wrapping may split between any two such
        // characters.
        char c = str.charAt(pos);
        if (isWideChar(c)) {
            return pos + 1;
        }
        // 跳过开头的空格
        int spaceIdx;
        // This loop only advances pos while the space found is at index 0.
        for (; (spaceIdx = str.indexOf(32, pos)) == 0; pos++) {
        }
        // A narrow word's candidate ends just past its following space. Example: "ab cd" from 0
        // gives 3, so the line keeps "ab ". With no space, the candidate runs to the end of the
        // text.
        int len = spaceIdx;
        if (spaceIdx == -1) {
            len = str.length();
        } else {
            len++;
        }
        // A wide character inside the word ends the candidate before it. Example: "a" followed by
        // a wide character and then "b", from 0, gives 1.
        for (int i = pos + 1; i < len; i++) {
            if (isWideChar(str.charAt(i))) {
                return i;
            }
        }
        return len;
    }

    /**
     * Three half-open ranges: 0x2E80–0xABFF, 0xF900–0xFAFF and 0xFF00–0xFFDF.
     */
    private static final boolean isWideChar(int c) {
        return (c >= 11904 && c < 44032) || (c >= 63744 && c < 64256) || (c >= 65280 && c < 65504);
    }

    /**
     * The result is the widest line in the class font, in pixels. A null array gives 0.
     */
    public static final int maxStringWidth(String[] strings) {
        Font f = font;
        String[] lines = strings;
        if (strings == null) {
            return 0;
        }
        if (f == null) {
            return 0;
        }
        int maxW = 0;
        for (int i = 0; i < lines.length; i++) {
            int w = f.stringWidth(lines[i]);
            if (maxW < w) {
                maxW = w;
            }
        }
        return maxW;
    }

    /**
     * Non-positive input gives "", and under 60 minutes gives the count in the minute template.
     * Despite its name, skipSubDay set to true is what adds the smaller unit after the larger one.
     */
    public static String formatMinutes(int minutes, boolean skipSubDay) {
        if (minutes <= 0) {
            return "";
        }
        if (minutes < 60) {
            return fillPlaceholder("%U\u5206\u949f", minutes + "");
        }
        boolean flag = skipSubDay;
        // days only decides which branch runs. Inside that branch it is recomputed from whole
        // hours, and leftover minutes are dropped.
        int days = minutes / 1440;
        int hours = minutes / 60;
        if (days > 0) {
            int i = hours;
            if (hours <= 0) {
                return "";
            }
            if (i < 24) {
                return fillPlaceholder("%U\u5c0f\u65f6", i + "");
            }
            // Example: 1500 minutes gives 25 hours, then 1 day and 1 leftover hour. The result is
            // the day template filled with 1, plus the hour template filled with 1 only when the
            // flag is true.
            days = i / 24;
            int subHours = i % 24;
            String result = fillPlaceholder("%U\u5929", days + "");
            if (subHours > 0) {
                if (flag) {
                    result = result + fillPlaceholder("%U\u5c0f\u65f6", subHours + "");
                }
            }
            return result;
        }
        // Example: 90 minutes gives 1 hour and 30 leftover minutes. The minutes are appended only
        // when skipSubDay is true.
        int subMin = minutes % 60;
        String result = fillPlaceholder("%U\u5c0f\u65f6", hours + "");
        if (subMin > 0) {
            if (skipSubDay) {
                result = result + fillPlaceholder("%U\u5206\u949f", subMin + "");
            }
        }
        return result;
    }

    public static String formatRemainingTime(long endTimeMs) {
        String result = "";
        long remaining = endTimeMs - System.currentTimeMillis();
        if (remaining <= 0L) {
            return "";
        }
        // Splits the remaining milliseconds into whole days, hours, minutes and seconds, each
        // filled into its own template. Zero parts are left out. Example: 90061000 ms gives 1, 1,
        // 1 and 1. Less than one second left gives "".
        int days = (int) (remaining / 86400000L);
        if (days > 0) {
            result = result + fillPlaceholder("%U\u5929", days + "");
        }
        int hours = (int) ((remaining - (long) days * 86400000L) / 3600000L);
        if (hours > 0) {
            result = result + fillPlaceholder("%U\u5c0f\u65f6", hours + "");
        }
        int minutes = (int) ((remaining - (long) days * 86400000L - (long) hours * 3600000L) / 60000L);
        if (minutes > 0) {
            result = result + fillPlaceholder("%U\u5206\u949f", minutes + "");
        }
        // Any part under a second is dropped, not rounded.
        int seconds = (int) ((remaining - (long) days * 86400000L - (long) hours * 3600000L - (long) (minutes * 60000)) / 1000L);
        if (seconds > 0) {
            result = result + fillPlaceholder("%U\u79d2", seconds + "");
        }
        return result;
    }

    /** 名字中不能含有空格、句点以及 %、&、*、# 等字符。 */
    public static final boolean isValidName(String str) {
        // The name is rejected if it contains any of these eight strings anywhere. An empty name
        // passes.
        String[] invalidChars = {" ", "\u3000", ".", "\u3002", "%", "&", "*", "#"};
        for (int i = 0; i < invalidChars.length; i++) {
            int pos;
            if ((pos = str.indexOf(invalidChars[i])) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** 弹一个 Alert 展示消息。 */
    public static void showAlert(String message, Displayable nextScreen) {
        Alert alert;
        (alert = new Alert("", message, null, AlertType.INFO)).setTimeout(-2); // -2 = FOREVER
        // The alert stays until the user dismisses it, after which nextScreen is shown.
        GameMIDlet.display.setCurrent(alert, nextScreen);
    }

    /**
     * 把 '旧 -> 新' 渲染成带颜色的 "X -> Y" 字符串。
     */
    public static String formatChange(int fromValue, int toValue) {
        // Example: formatChange(5, 8) gives "5 -> " followed by "8" wrapped in green. A decrease
        // would be red, and an equal value stays plain.
        String s2 = "";

        // LHS (from)
        s2 = s2 + "" + fromValue + " -> ";
        s2 = s2 + colorByComparison(fromValue, toValue, "" + toValue);
        return s2;
    }

    /**
     * Each end of the new range is coloured on its own against the same end of the old one.
     * Example: (2~4) to (3~4) gives "(2~4) -> (" + green "3" + "~4)".
     */
    public static String formatRangeChange(int fromMin, int fromMax, int toMin, int toMax, String tildeString) {
        // LHS: (a~b)
        String s2 = "(" + fromMin + tildeString + fromMax + ") -> (";
        // 新值的 min,上色
        s2 = s2 + colorByComparison(fromMin, toMin, "" + toMin);
        // 分隔符
        s2 = s2 + tildeString;
        // 新值的 max,上色
        s2 = s2 + colorByComparison(fromMax, toMax, "" + toMax);
        s2 = s2 + ")";
        return s2;
    }

    public static String formatEffectChange(int fromId, short fromVal, int toId, short toVal) {
        // Ids 0 and below, and id 131, count as no effect on either side, and so does an empty
        // description. When the ids differ, both described sides are green. When they match, only
        // the right side is coloured, by comparing the values.
        boolean sameEffect = fromId == toId;
        String s2 = "";

        // --- 左端 ---
        if (fromId <= 0 || fromId == 131) {
            // 无效果
            s2 = s2 + "\u6ca1\u6709\u6548\u679c";
        } else {
            String s13 = GameTables.describeEffect(fromId, fromVal);
            String leftText;
            if (Util.isEmpty(s13)) {
                leftText = "\u6ca1\u6709\u6548\u679c";
            } else if (!sameEffect) {
                leftText = ColorText.wrapColor(s13, 0xFF00);
            } else {
                leftText = s13;
            }
            s2 = s2 + leftText;
        }
        s2 = s2 + " -> ";

        // --- 右端 ---
        if (toId <= 0 || toId == 131) {
            s2 = s2 + "\u6ca1\u6709\u6548\u679c";
        } else {
            String s14 = GameTables.describeEffect(toId, toVal);
            String rightText;
            if (Util.isEmpty(s14)) {
                rightText = "\u6ca1\u6709\u6548\u679c";
            } else if (sameEffect) {
                rightText = colorByComparison(fromVal, toVal, s14);
            } else {
                rightText = ColorText.wrapColor(s14, 0xFF00);
            }
            s2 = s2 + rightText;
        }
        return s2;
    }

    /**
     * 0xFF00 marks a higher new value and 0xFF0000 a lower one. An equal value gets no colour
     * wrapping at all.
     */
    private static String colorByComparison(int oldVal, int newVal, String text) {
        String s1 = "";
        if (newVal > oldVal) {
            s1 = s1 + ColorText.wrapColor(text, 0xFF00); // 绿色
        } else if (newVal == oldVal) {
            s1 = s1 + text;
        } else {
            s1 = s1 + ColorText.wrapColor(text, 0xFF0000); // 红色
        }
        return s1;
    }

    /**
     * 把行列表拼成一块 String，每两项排成一行的左右两栏。
     *
     * @param lines Vector 元素: Object[2] = {text, color},
     *              color 为 null 时不着色。
     * @param containerWidth 容器宽度，每栏占一半宽度。
     * @return 拼好的字符串。
     */
    public static String buildText(Vector lines, int containerWidth) {
        // Each entry fills half of containerWidth. Null entries and entries with empty text are
        // skipped without moving to the other column.
        if (lines.size() <= 0) {
            return "";
        }
        boolean needsEoL = true;
        StringBuffer sb = new StringBuffer();
        String extra = null;
        int wrapWidth = 0;
        boolean wrapped = false;

        for (int i = 0; i < lines.size(); i++) {
            String t = null;
            int fmt = -1;
            if (lines.elementAt(i) != null) {
                Object[] pair = (Object[]) lines.elementAt(i);
                t = (String) pair[0];
                if (pair[1] != null) {
                    fmt = ((Integer) pair[1]).intValue();
                }
            }
            needsEoL = appendLine(t, needsEoL, sb, containerWidth / 2, fmt);
        }

        // If the last item went into the left column, the open row gets no newline from
        // appendLine, so one is added here.
        String tail = !needsEoL ? "\n" : "";
        return sb.toString() + tail;
    }

    /**
     * 追加一项到 sb。
     *
     * needsEoL 为 true 表示当前在行首(左栏):放得下时补空格到栏宽并返回 false;
     * 为 false 表示在右栏:追加后换行并返回 true。
     * 文本宽于栏宽时单独占一行，返回 true。
     */
    private static final boolean appendLine(String text, boolean needsEoL, StringBuffer sb,
                                             int containerWidth, int fmt) {
        // Empty text changes nothing and keeps the current column.
        if (Util.isEmpty(text)) return needsEoL;

        String t = text;
        boolean wrapFlag = false;
        int w = font.stringWidth(t);

        // A column width of -1 forces a line of its own. In the right column, an over-wide text
        // first gets a newline to close the open row, and either way the next item then starts a
        // fresh row.
        if (containerWidth == -1) {
            // 总是单独占一行
            t = t + "\n";
            wrapFlag = true;
        } else if (containerWidth < w) {
            // 文本比栏宽 -> 单独占一行
            t = needsEoL ? (t + "\n") : ("\n" + t + "\n");
            wrapFlag = true;
        }

        if (fmt == -1) {
            sb.append(t);
        } else {
            // The colour wraps the whole of t, including any newlines added above.
            sb.append(ColorText.wrapColor(t, fmt));
        }

        if (wrapFlag) {
            return true;  // 已经带上 \n,下一项从行首开始
        }

        if (!needsEoL) {
            // 右栏写完，换行
            sb.append("\n");
        } else {
            // 拼空格撑到栏宽
            int spaceW = font.stringWidth(" ");
            // If a space has no width, padding could never reach the column width. The line is
            // ended instead, and false is still returned, so the next item is treated as the right
            // column.
            if (spaceW <= 0) {
                // 空格宽度为 0 时无法补齐，直接换行
                sb.append("\n");
                return false;
            }
            // At least one space is always added. Example: text 40 px wide, spaces 4 px, column
            // 100 px gives 15 spaces, ending at exactly 100.
            while (true) {
                sb.append(" ");
                w += spaceW;
                if (w >= containerWidth) {
                    break;
                }
            }
        }

        // Same as !needsEoL. After the left column the next item goes on the right, and after the
        // right column the next starts a new row.
        return !needsEoL ? true : false;
    }

    /**
     * 最近邻缩放图片，始终保持宽高比(preserveAspect 未使用)。
     * 原图不超过目标尺寸时直接返回原图。
     */
    public static Image scaleImage(Image src, int targetW, int targetH, boolean preserveAspect) {
        if (src == null) return null;

        int wImg = src.getWidth();
        int hImg = src.getHeight();
        int dstW = targetW;
        int dstH = targetH;

        // Only shrinking is done. An image already within both limits comes back as the same
        // object.
        if (wImg <= dstW && hImg <= dstH) {
            return src;
        }
        // The ratios are integer percentages, and the larger one is brought down to the smaller so
        // the aspect ratio holds. Example: 200x100 into 100x100 gives ratioW 50 and ratioH 100, so
        // dstH becomes 50 and the output is 100x50.
        int ratioW = dstW * 100 / wImg;
        int ratioH = dstH * 100 / hImg;
        if (ratioW > ratioH) {
            dstW = ratioH * wImg / 100;
        } else if (ratioH > ratioW) {
            dstH = ratioW * hImg / 100;
        }

        int[] srcPixels = new int[wImg * hImg];
        src.getRGB(srcPixels, 0, wImg, 0, 0, wImg, hImg);
        int[] colMap = new int[dstW];
        int[] rowMap = new int[dstH];

        // 行映射: 目标行 -> 源行
        int srcRow = 0;
        int dstRow = 0;
        int srcRowAcc = 0;
        int dstRowAcc = 0;
        // The row map uses two error accumulators over max(hImg, dstH) steps. Each destination row
        // ends up holding the last source row counted before its own counter advanced. Example: 4
        // rows into 2 gives rowMap {1, 3}.
        int rowSteps = hImg > dstH ? hImg : dstH;
        for (int k = 0; k <= rowSteps; ++k) {
            rowMap[dstRow] = srcRow;
            srcRowAcc += hImg;
            dstRowAcc += dstH;
            if (srcRowAcc > rowSteps) {
                srcRowAcc -= rowSteps;
                ++srcRow;
            }
            if (dstRowAcc > rowSteps) {
                dstRowAcc -= rowSteps;
                ++dstRow;
            }
        }

        // 列映射: 目标列 -> 源列
        int srcCol = 0;
        int dstCol = 0;
        int srcColAcc = 0;
        int dstColAcc = 0;
        // The column map uses the same accumulator scheme as the row map, applied to widths.
        int colSteps = wImg > dstW ? wImg : dstW;
        for (int k = 0; k <= colSteps; ++k) {
            colMap[dstCol] = srcCol;
            srcColAcc += wImg;
            dstColAcc += dstW;
            if (srcColAcc > colSteps) {
                srcColAcc -= colSteps;
                ++srcCol;
            }
            if (dstColAcc > colSteps) {
                dstColAcc -= colSteps;
                ++dstCol;
            }
        }

        int[] dstPixels = new int[dstW * dstH];
        int dstOff = 0;
        int srcOff = 0;
        int lastRow = -1;
        for (int y = 0; y < dstH; ++y) {
            // When a destination row maps to the same source row as the one above, that finished
            // row is copied instead of sampled again.
            if (lastRow == rowMap[y]) {
                // 与上一行同一源行，直接复制
                System.arraycopy(dstPixels, dstOff - dstW, dstPixels, dstOff, dstW);
            } else {
                int col = 0;
                for (int x = 0; x < dstW; ++x) {
                    dstPixels[dstOff + col] = srcPixels[srcOff + colMap[x]];
                    ++col;
                }

                // srcOff moves on by the change in the mapped source row, counted in whole source
                // rows of wImg pixels.
                srcOff += (rowMap[y] - lastRow) * wImg;
            }

            lastRow = rowMap[y];
            dstOff += dstW;
        }

        // The new image has an alpha channel, so the alpha of the sampled source pixels is kept.
        return Image.createRGBImage(dstPixels, dstW, dstH, true);
    }

    /** 用 ARGB 像素数组创建带透明度的图片。 */
    public static Image createRgbImage(int[] src, int w, int h) {
        // Passing true keeps each pixel's alpha byte instead of treating the image as opaque.
        return Image.createRGBImage(src, w, h, true);
    }

    /**
     * 绘制到 targetTimeMs 为止的剩余秒数;已到期则不画。
     */
    public static void drawCountdown(Graphics g, long targetTimeMs, int x, int baseY, int anchor) {
        drawCountdownMinutes(g, targetTimeMs, x, baseY, anchor, false);
    }

    /**
     * 绘制剩余时间;useMinuteDiv 为 true 时按分钟(向上取整)显示。
     */
    public static void drawCountdownMinutes(Graphics g, long targetTimeMs, int x, int baseY, int anchor, boolean useMinuteDiv) {
        // A target that is already reached or has passed draws nothing.
        int remaining = remainingMillis(targetTimeMs);
        if (remaining <= 0) {
            return;
        }

        int displaySec;
        if ((displaySec = remaining / 1000) <= 0) {
            displaySec = 0;
        }
        // Any partial second rounds up. Example: 1500 ms shows 2, and exactly 1000 ms shows 1.
        if (remaining % 1000 != 0) {
            displaySec++;
        }

        // Seconds are rounded up to whole minutes. Example: 61 s shows 2, and 60 s shows 1.
        if (useMinuteDiv) {
            int minutes = displaySec / 60;
            if (displaySec % 60 != 0) {
                minutes++;
            }
            displaySec = minutes;
        }

        String text = String.valueOf(displaySec);

        // One-digit values are drawn with sheet 2000, and anything from 10 up with sheet 2001.
        int textureId = displaySec < 10 ? 2000 : 2001;
        UiPainter.drawSheetText(g, UiPainter.getSheet(textureId), 0, text, x, baseY, 0, anchor);
    }

    /**
     * 计算 (target - now) 毫秒间隔。
     */
    public static int remainingMillis(long targetTimeMs) {
        long diff;
        // The long difference is narrowed to int, so only intervals within int range, about 24.8
        // days either way, keep their value.
        return (int) (diff = targetTimeMs - System.currentTimeMillis());
    }

    /**
     * The line is drawn five times: once on the path itself, and once offset by one pixel left,
     * right, up and down. The result is a stroke about three pixels wide.
     */
    public static void drawThickLine(int x1, int y1, int x2, int y2, int color, Graphics g) {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x1 - 1, y1, x2 - 1, y2);
        g.drawLine(x1 + 1, y1, x2 + 1, y2);
        g.drawLine(x1, y1 - 1, x2, y2 - 1);
        g.drawLine(x1, y1 + 1, x2, y2 + 1);
    }

    /**
     * 把小于 100 的数转成中文数字;大于等于 100 返回空串。
     */
    public static String toChineseNumber(int n) {
        // Zero and negatives go to digitToChinese, which returns "" for them. So only 1..99 give a
        // non-empty result.
        if (n >= 100) {
            return "";
        }
        if (n <= 10) {
            return digitToChinese(n);
        }
        int tens = n / 10;
        if (tens == 1) {
            tens = 10;
        }
        // 11..19 leave out the tens digit and give the ten character plus the units digit. A units
        // digit of 0 adds nothing, since digitToChinese(0) is "". Example: 25 gives the characters
        // for 2, 10 and 5, and 20 gives those for 2 and 10.
        return (tens == 10 ? "" : digitToChinese(tens)) + digitToChinese(10) + digitToChinese(n % 10);
    }

    /**
     * 1-10 转中文单字，其它返回空串。
     */
    private static String digitToChinese(int d) {
        // Anything outside 1..10 stays "", which toChineseNumber relies on to drop a units digit
        // of 0.
        String result = "";
        if (d >= 1 && d <= 10) {
            switch (d) {
                case 1:  result = "\u4e00"; break;
                case 2:  result = "\u4e8c"; break;
                case 3:  result = "\u4e09"; break;
                case 4:  result = "\u56db"; break;
                case 5:  result = "\u4e94"; break;
                case 6:  result = "\u516d"; break;
                case 7:  result = "\u4e03"; break;
                case 8:  result = "\u516b"; break;
                case 9:  result = "\u4e5d"; break;
                case 10: result = "\u5341"; break;
            }
        }
        return result;
    }
}
