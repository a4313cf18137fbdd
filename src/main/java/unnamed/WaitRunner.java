/*
 * Keeps the player at the area and spot captured when the runner was built, travelling back
 * whenever it is elsewhere. Once there and while GameState.running is set, one step() call runs
 * the whole slot exchange: it loads 12 slots, sets request phase 1, waits for response phase 1,
 * waits five more seconds, submits the slots, sets phase 2, and then blocks until running is
 * cleared. If running drops during the first two waits, the call returns early.
 */
package unnamed;

public class WaitRunner extends Behavior {
    private static String label;

    static {
        initStrings();
        new ObjectList();
    }

    WaitRunner() {
        super.reset();
        // Records the current position as the place to hold.
        targetArea = Constants.currentArea;
        targetSpot = Constants.currentSpot;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    protected void step() {
        if (this.isInterrupted(Player.current())) {
            Behavior.setRunning(false);
        } else {
            // When the player is already in place but GameState.running is not set, the call does
            // nothing.
            if (targetArea == Constants.currentArea && targetSpot == Constants.currentSpot) {
                if (GameState.running) {
                    GameState.session().requestCount = 0;
                    // A fresh 12-slot array is allocated for each exchange before loadSlots fills
                    // it.
                    GameState.slots = new GameItem[12];
                    Account.getInstance().loadSlots(0, GameState.slots);
                    GameState.session().requestPhase = 1;

                    // Polls every 100 ms until the session reports response phase 1.
                    while(GameState.session().responsePhase != 1) {
                        Bot.sleep(100L);
                        if (!GameState.running) {
                            return;
                        }
                    }

                    // Keep waiting for five seconds before submitting.
                    long start = System.currentTimeMillis();
                    while (System.currentTimeMillis() - start < 5000L) {
                        Bot.sleep(100L);
                        if (!GameState.running) {
                            return;
                        }
                    }

                    Account.getInstance().submitSlots();
                    GameState.session().requestPhase = 2;

                    // Blocks this step call until running is cleared, so the exchange is not
                    // started a second time.
                    while(GameState.running) {
                        Bot.sleep(100L);
                    }

                    return;
                }
            } else {
                // Travels to the recorded spot rather than the -2 spot that other runners pass.
                this.travel(targetArea, targetSpot, -1, -1);
            }

        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeBytes(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};

        int pos;
        for(pos = 0; pos < length; ++pos) {
            decoded[pos] = (byte)(((data[pos] & 255 ^ pos * 13 & 255 ^ key[pos * 7 + 3 & 15] & 255) - (key[pos & 15] & 255)) & 255);
        }

        int hash = 0;

        for(pos = 0; pos < length; ++pos) {
            hash = (hash * 31 + (decoded[pos] & 255)) & '\uffff';
        }

        int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
        if (hash != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            }
            catch (Exception e) {
                return "";
            }
        }
    }

    private static void initStrings() {
        label = decodeBytes(new byte[]{});
    }
}
