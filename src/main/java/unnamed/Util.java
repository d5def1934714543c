package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import com.hz.GameMIDlet;

/**
 * Static helpers shared by the whole client: strings, menu vectors, index checks, bit flags, packed
 * coordinates, clamped numbers, geometry, random numbers, streams and the platform.
 */
public final class Util {

    private static final Random random = new Random();

    private Util() {
    }

    // ---- strings ----

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null or a string of white space only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    /** Decimal value of s, or def when s is not a number. */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Hexadecimal value of s, or def when s is not a hex number (colour tags). */
    public static int parseHexOr(String s, int def) {
        try {
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The strings parts[from] .. parts[to - 1] put end to end. */
    public static String joinFrom(String[] parts, int from, int to) {
        StringBuffer sb = new StringBuffer();
        for (int i = from; i < to; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** A mobile number: 11 digits starting with 1. Writes the reason into err when it is not. */
    public static boolean validatePhone(String phone, StringBuffer err) {
        if (isBlank(phone)) {
            err.append("请输入手机号码");
            return false;
        }
        phone = phone.trim();
        boolean digits = true;
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (c < '0' || c > '9') {
                digits = false;
                break;
            }
        }
        if (!digits || phone.length() != 11 || phone.charAt(0) != '1') {
            err.append("请输入正确的11位手机号码");
            return false;
        }
        return true;
    }

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Hex text of the bytes, two characters per byte (safe in a URL). */
    public static String encodeBytes(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            sb.append(HEX[(data[i] >> 4) & 0xF]);
            sb.append(HEX[data[i] & 0xF]);
        }
        return sb.toString();
    }

    // ---- menu vectors ----

    /** Appends a menu label and the value its choice stands for. */
    public static void addOption(Vector labels, String label, Vector values, int value) {
        if (labels != null) {
            labels.addElement(label);
        }
        if (values != null) {
            values.addElement(new Integer(value));
        }
    }

    /** Appends a menu label and two values, kept in two parallel vectors. */
    public static void addOption(Vector labels, String label, Vector values, int value, Vector values2, int value2) {
        addOption(labels, label, values, value);
        if (values2 != null) {
            values2.addElement(new Integer(value2));
        }
    }

    public static String[] toStringArray(Vector v) {
        if (v == null) {
            return new String[0];
        }
        String[] result = new String[v.size()];
        for (int i = 0; i < result.length; i++) {
            Object o = v.elementAt(i);
            result[i] = o == null ? null : o.toString();
        }
        return result;
    }

    /** The Integer elements of v (menu values) as ints. */
    public static int[] toIntArray(Vector v) {
        if (v == null) {
            return new int[0];
        }
        int[] result = new int[v.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return result;
    }

    public static int[] copyArray(int[] src) {
        if (src == null) {
            return null;
        }
        int[] copy = new int[src.length];
        System.arraycopy(src, 0, copy, 0, src.length);
        return copy;
    }

    /** Index of value in the array, or -1. */
    public static int indexOf(short[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    // ---- index checks: true means "do not access" ----

    public static boolean isOutOfRange(int index, Vector v) {
        return v == null || index < 0 || index >= v.size();
    }

    public static boolean isOutOfRange(int index, Object[] a) {
        return a == null || index < 0 || index >= a.length;
    }

    public static boolean isOutOfRange(int index, int[] a) {
        return a == null || index < 0 || index >= a.length;
    }

    public static boolean isOutOfRange(int index, short[] a) {
        return a == null || index < 0 || index >= a.length;
    }

    public static boolean isOutOfRange(int index, byte[] a) {
        return a == null || index < 0 || index >= a.length;
    }

    // ---- bit flags ----

    public static boolean hasBit(int mask, int flags) {
        return (flags & mask) != 0;
    }

    /** flags with the mask bits set (on) or cleared. */
    public static int setBit(boolean on, int mask, int flags) {
        return on ? flags | mask : flags & ~mask;
    }

    /** Number of bits needed to hold value (bitWidth(15) == 4). */
    public static int bitWidth(int value) {
        int bits = 0;
        while (value != 0) {
            bits++;
            value >>>= 1;
        }
        return bits;
    }

    // ---- packed coordinates: x in the high 16 bits, y in the low 16, both signed ----

    public static int pack(int x, int y) {
        return (x << 16) | (y & 0xFFFF);
    }

    public static int unpackX(int packed) {
        return packed >> 16;
    }

    public static int unpackY(int packed) {
        return (short) packed;
    }

    // ---- numbers ----

    /** value + delta, kept within [min, max]. */
    public static int addClamped(int value, int delta, int min, int max) {
        long v = (long) value + delta;
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return (int) v;
    }

    /**
     * One smoothing step from cur towards target: half the distance when fast, a quarter otherwise,
     * and at least one unit, so that cur reaches target.
     */
    public static int approach(int cur, int target, boolean fast) {
        int diff = target - cur;
        if (diff == 0) {
            return cur;
        }
        int step = fast ? diff / 2 : diff / 4;
        if (step == 0) {
            step = diff > 0 ? 1 : -1;
        }
        return cur + step;
    }

    /**
     * Scroll offset that centres pos in a view of width view (halfView its centre), kept so that the
     * map (mapSize wide) still covers the view: between view - mapSize and 0.
     */
    public static int clampCamera(int pos, int mapSize, int view, int halfView) {
        int offset = halfView - pos;
        int min = view - mapSize;
        if (offset < min) {
            offset = min;
        }
        if (offset > 0) {
            offset = 0;
        }
        return offset;
    }

    /** Manhattan distance (tile path costs). */
    public static int distance(int x1, int y1, int x2, int y2) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }

    /** value / 10^decimals written with that many decimals: formatDecimal(125, 1) is "12.5". */
    public static String formatDecimal(int value, int decimals) {
        if (decimals <= 0) {
            return String.valueOf(value);
        }
        int scale = 1;
        for (int i = 0; i < decimals; i++) {
            scale *= 10;
        }
        long v = value;
        boolean negative = v < 0;
        if (negative) {
            v = -v;
        }
        String frac = String.valueOf(v % scale);
        while (frac.length() < decimals) {
            frac = "0" + frac;
        }
        return (negative ? "-" : "") + (v / scale) + "." + frac;
    }

    /**
     * A large amount in short form: below 10000 as it is, then in units of 万 (10^4) or 亿 (10^8)
     * with the given number of decimals: formatValue(123456, 1) is "12.3万".
     */
    public static String formatValue(int value, int decimals) {
        long v = value;
        boolean negative = v < 0;
        if (negative) {
            v = -v;
        }
        long unit;
        String suffix;
        if (v >= 100000000L) {
            unit = 100000000L;
            suffix = "亿";
        } else if (v >= 10000L) {
            unit = 10000L;
            suffix = "万";
        } else {
            return String.valueOf(value);
        }
        long scale = 1;
        for (int i = 0; i < decimals; i++) {
            scale *= 10;
        }
        long scaled = v * scale / unit;
        String text = String.valueOf(scaled / scale);
        if (decimals > 0) {
            String frac = String.valueOf(scaled % scale);
            while (frac.length() < decimals) {
                frac = "0" + frac;
            }
            text = text + "." + frac;
        }
        return (negative ? "-" : "") + text + suffix;
    }

    /** The byte read as unsigned, 0..255. */
    public static short toUnsigned(byte b) {
        return (short) (b & 0xFF);
    }

    /** Big-endian int at data[offset]. */
    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    // ---- geometry ----

    /** Whether point (px, py) lies in the rectangle (x, y, w, h). */
    public static boolean contains(int x, int y, int w, int h, int px, int py) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** Whether the rectangles (x1, y1, w1, h1) and (x2, y2, w2, h2) overlap. */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** The common part {x, y, w, h} of two rectangles; w and h are 0 when they do not overlap. */
    public static int[] intersectClip(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int left = Math.max(x1, x2);
        int top = Math.max(y1, y2);
        int right = Math.min(x1 + w1, x2 + w2);
        int bottom = Math.min(y1 + h1, y2 + h2);
        int[] r = new int[4];
        r[0] = left;
        r[1] = top;
        r[2] = right > left ? right - left : 0;
        r[3] = bottom > top ? bottom - top : 0;
        return r;
    }

    // ---- random numbers ----

    /** A random int in [min, max], both included. */
    public static int randomInt(int min, int max) {
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        return min + randomBelow(max - min + 1);
    }

    /** A random int in [0, n). */
    public static int randomBelow(int n) {
        return (random.nextInt() & 0x7FFFFFFF) % n;
    }

    // ---- streams, caches, system ----

    public static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** Bytes held by a cache: its byte[] values, or the data of its ResourceCache entries. */
    public static int sizeOf(Hashtable cache) {
        int total = 0;
        if (cache != null) {
            Enumeration e = cache.elements();
            while (e.hasMoreElements()) {
                Object o = e.nextElement();
                if (o instanceof byte[]) {
                    total += ((byte[]) o).length;
                } else if (o instanceof ResourceCache) {
                    ResourceCache entry = (ResourceCache) o;
                    if (entry.data != null) {
                        total += entry.data.length;
                    }
                    if (entry.extraData != null) {
                        total += entry.extraData.length;
                    }
                }
            }
        }
        return total;
    }

    public static void log(String message) {
        System.out.println(message);
    }

    /** Hands the URL to the phone (browser, call, SMS) through the MIDlet. */
    public static void openUrl(String url) {
        try {
            GameMIDlet.instance.platformRequest(url);
        } catch (Exception e) {
        }
    }

    /**
     * Hands the channel's page (the quitUrl property of a channel build, kept in GameActions.chatText) to the
     * phone; true when the phone needs the MIDlet to exit before it can show it (MIDlet.platformRequest).
     */
    public static boolean isExitRequested() {
        if (isEmpty(GameActions.chatText)) {
            return false;
        }
        try {
            return GameMIDlet.instance.platformRequest(GameActions.chatText);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the settings were saved before (record store "sjol" holds a record): their flags then stand. */
    public static boolean hasFlagOverride() {
        RecordStore rs = null;
        try {
            return (rs = RecordStore.openRecordStore("sjol", false)).getNumRecords() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Whether the phone can take pictures (MMAPI video capture). */
    public static boolean isCameraSupported() {
        String capture = System.getProperty("supports.video.capture");
        return capture != null && capture.toLowerCase().equals("true");
    }
}
