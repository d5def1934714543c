/*
 * Static stubs: setMuted and reset do nothing, and loadBytes returns null for any name.
 */
package unnamed;

public final class EmptyHelper {
    private static String text = "";
    private static boolean muted = false;
    private static boolean loaded = false;

    public static void setMuted(boolean mute) {
    }

    public static void reset() {
    }

    public static byte[] loadBytes(String name) {
        return null;
    }
}
