/*
 * Counts release calls; from the seventh on, each rebuilds the views, then updates the item list
 * or shows the main menu, depending on the stored value's sign.
 */
package unnamed;

public final class GameTicker extends GameHud {
	public static int frameCount;

	static {
		new ClassLoadHook();
	}

	@Override
	public final void release() {
		if (frameCount > 5) {
			if (MenuScreen.getStoredValue() >= 0) {
				GameView2.initViews();
				GameView2.itemList.update();
			} else {
				GameView2.initViews();
				GameView2.mainMenu.show();
			}
		}
		frameCount++;
	}
}
