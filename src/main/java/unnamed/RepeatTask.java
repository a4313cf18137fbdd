/*
 * Repeats a refresh round up to iterations times: it sends action 30, clears actionState,
 * refreshes the account and sleeps refreshInterval.
 */
package unnamed;

public class RepeatTask implements Runnable {
	private int iterations;

	public RepeatTask(int iterations) {
		this.iterations = iterations;
	}

	@Override
	public void run() {
		for (int i = 0; i < this.iterations; i++) {
			GameState.sendAction(30, 0, 0);

			GameState.actionState = 0;
			Account.getInstance().refresh();

			try {
				Thread.sleep(GameBot.refreshInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Checked after the sleep with >, so with maxRepeats 3 the loop ends after the fifth
			// round (i = 4).
			if (i > GameBot.maxRepeats) {
				break;
			}
		}
	}
}
