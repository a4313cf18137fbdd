/*
 * Runnable that loads a saved slot and only prints a stack trace if loading fails. It then
 * requests garbage collection and refreshes the game state when the network manager reports a
 * login. Last, it clears the canvas selection and unpauses the game.
 */
package app.strings;

public class CleanupTask implements Runnable {
    private final int slotId;

    CleanupTask(int slotId) {
        this.slotId = slotId;
    }

    @Override
    public final void run() {
        try {
            Config.loadSlot(this.slotId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        if (NetworkManager.getInstance().loggedIn) {
            GameState.getInstance().refresh();
        }
        GameCanvas.clearSelection();
        GameCanvas.gamePaused = false;
    }

    static {
        new SyncVector();
    }
}
