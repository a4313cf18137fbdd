/*
 * Holds shared static game state: a state code, a pause flag and a time in milliseconds.
 */
package game;

public final class GameState
{
	public static int stateCode;
	public static boolean paused;
	public static long timeMs;

	static
	{
		new SyncList();
	}
}
