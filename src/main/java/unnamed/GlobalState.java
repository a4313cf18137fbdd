/*
 * Holds three static fields for use elsewhere; this class neither reads nor writes them.
 */
package unnamed;

public final class GlobalState {
	public static boolean soundEnabled;
	public static long startTimeMillis;
	public static int pendingCount;

	static {
		new ClassLoadHook();
	}

}
