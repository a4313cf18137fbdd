/*
 * Holds shared static values for the level, the last save time and the sound setting.
 */
package app.strings;

public final class GameState3 {
    public static int level;
    public static long lastSaveTime;
    public static boolean soundOn;

    static {
        new SyncVector();
    }
}
