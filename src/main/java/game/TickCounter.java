package game;

// Counts its invocations and only starts acting once the count exceeds five
public final class TickCounter extends GameScreen2 {
	public static int tickCount;

	static {
		new SyncList();
	}

	@Override
	public final void onExit() {
		if (tickCount > 5) {
			if (ResultScreen.getSavedValue() >= 0) {
				MainCanvas.initScreen();
				MainCanvas.saveManager.show();
			} else {
				MainCanvas.initScreen();
				MainCanvas.session.show();
			}
		}

		tickCount += 1;
	}
}
