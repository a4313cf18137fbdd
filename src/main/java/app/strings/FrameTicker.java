/*
 * Counts destroy callbacks in a shared static counter. Once more than five calls have already been
 * counted, each further call reinitialises the world, then shows the session store when a saved
 * level exists and the main menu otherwise.
 */
package app.strings;

public final class FrameTicker extends HudScreen {
    public static int frameCount;

    @Override
    public final void onDestroy() {
        if (frameCount > 5) {
            if (MenuScreen.getSavedLevel() >= 0) {
                GameCanvas.initWorld();
                GameCanvas.sessionStore.show();
            } else {
                GameCanvas.initWorld();
                GameCanvas.mainMenu.show();
            }
        }
        frameCount++;
    }

    static {
        new SyncVector();
    }
}
