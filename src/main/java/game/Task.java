/*
 * Base for per-tick objects kept in the shared tasks list, which Animation joins and leaves.
 * Subclasses supply update and render.
 */
package game;

public abstract class Task {

	public static SyncList tasks = new SyncList();
	public static SyncList updateLock = new SyncList();
	public static SyncList idleLock = new SyncList();
	public static SyncList spawnLock = new SyncList();

	static
	{
		new SyncList();
	}
	
	public abstract void update();
	
	public abstract void render(ScaledGraphics g);

}
