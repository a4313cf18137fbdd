/*
 * A Runnable that releases a stage through Config.release and requests garbage collection, closes
 * the Game while the network client reports connected, then clears the canvas selection and pause
 * flag.
 */
package game;

public class CleanupTask
	implements Runnable
{
	private final int stageId;

	static
	{
		new SyncList();
	}

	CleanupTask(int stageId)
	{
		this.stageId = stageId;
	}

	@Override
	public final void run()
	{
		// A failing release is only printed, so the later steps still run.
		try {
			Config.release(this.stageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		if (NetworkClient2.getInstance().connected) {
			Game.getInstance().close();
		}

		MainCanvas.clearSelection();
		MainCanvas.pauseFlag = false;
	}
}
