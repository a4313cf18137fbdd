/*
 * Holds a statically shared pending title string; loading the class constructs a SyncList.
 */
package game;

public final class Hud {
    public static String pendingTitle;

    static {
        new SyncList();
    }
}
