/*
 * Keeps only the latest posted message in static fields, so each post replaces the previous one; a
 * null message is stored as an empty string.
 */
package game;

public final class Notifier {
    public static String text = "";
    public static int type;
    public static Object target;
    public static long postedAt;

    public static void post(String message, int kind, Object source) {
        text = message == null ? "" : message;
        type = kind;
        target = source;
        postedAt = System.currentTimeMillis();
    }
}
