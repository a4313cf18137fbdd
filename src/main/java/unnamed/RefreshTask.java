/*
 * Sends session.maxValue through Account at most once per CommandHandler.timeLimit while
 * GameView2.screen is a GameState, stopping after session.duration sends, when
 * GameBot.countFreeSlots() reaches zero, or on interruption.
 */
package unnamed;

public class RefreshTask implements Runnable {
    private GameItem session;
    /**
     * Starts at 0, so the first send happens on the first pass.
     */
    private long lastPing;

    static {
        new ClassLoadHook();
    }

    RefreshTask(GameItem session) {
        this.session = session;
    }

    @Override
    public final void run() {
        try {
            int i = 0;
            do {
                if (!(GameView2.screen instanceof GameState)) {
                    return;
                }
                if (System.currentTimeMillis() - this.lastPing >= CommandHandler.timeLimit) {
                    Account.getInstance().send(this.session.maxValue);
                    Thread.sleep(CommandHandler.timeLimit);
                    // Stamped after the sleep.
                    this.lastPing = System.currentTimeMillis();
                    ++i;
                    if (i >= this.session.duration) {
                        return;
                    }
                }
            } while (GameBot.countFreeSlots() > 0);
        }
        catch (InterruptedException interruptedException) {}
    }
}
