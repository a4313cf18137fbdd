/*
 * Frees the cache with cacheId, requests garbage collection, releases the active state if
 * connected, then clears input fields and unpauses the view.
 */
package unnamed;

public class ResourceCleanupTask implements Runnable {
	private final int cacheId;

	static {
		new ClassLoadHook();
	}

	ResourceCleanupTask(int cacheId) {
		this.cacheId = cacheId;
	}

	@Override
	public final void run() {
		// A failed release is only printed, so the later steps still run.
		try {
			Constants.releaseCache(this.cacheId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
		if (NetworkConnection.getInstance().connected) {
			GameState.getActive().release();
		}

		GameView2.clearInputFields();
		GameView2.paused = false;
	}
}
