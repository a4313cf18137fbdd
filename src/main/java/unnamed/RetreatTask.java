/*
 * Keeps the current player on a configured tile and pixel spot and battles nearby living players
 * from there. A threat count above 10 sends it to a second tile until the count drops. Each update
 * first checks the player's resource as a percentage of the level cap. When that check fails, the
 * task stops the mode, sends a message and hands control to a one-shot fallback behavior or pops
 * the bot state. The tiles and spot come from static SettingsForm4 fields, and the battle throttle
 * timestamp is static, so all instances share them.
 */
package unnamed;

/**
 * Holds a configured spot and battles nearby targets there; moves to a second tile while the threat count is high.
 */
public class RetreatTask extends Behavior {
    private boolean retreating = false;

    /**
     * Sets the inherited targets to the retreat tile, while update reads SettingsForm4 directly on
     * each pass.
     */
    public void saveTarget() {
        super.reset();
        targetY = SettingsForm4.indexHeight;
        targetX = SettingsForm4.spacing;
    }

    @Override
    protected void update() {
        // primaryValue is used when positive, otherwise fallbackValue, and the ratio is a
        // percentage of the level cap: 30 against a cap of 200 gives 15.
        long resource = Player.current().primaryValue > 0L ? Player.current().primaryValue : Player.current().fallbackValue;
        long ratio = resource * 100L / GameState.levelCaps[Player.current().level];
        // Work continues while a positive primary value is within 15 percent, or while the primary
        // value is not positive and the absolute ratio is non-negative. Otherwise the fallback is
        // used once and cleared, or the state is popped.
        if (!((Player.current().primaryValue > 0L && Math.abs(ratio) <= 15L) || Player.current().primaryValue <= 0L && Math.abs(ratio) >= 0L)) {
            Account.getInstance().setMode(0);
            GameBot.sendChat(stopMessage);
            if (fallback != null) {
                GameBot.pendingBehavior = fallback;
                fallback = null;
            } else {
                GameBot.popState();
            }
            return;
        }
        // The thresholds give hysteresis. A count of 11 starts the retreat, a later 7 keeps it
        // going, and a 6 clears the flag while still finishing that pass in retreat. The next pass
        // at 6 returns to the normal spot.
        if (Player.current().threatCount > 10 || this.retreating) {
            this.retreating = Player.current().threatCount > 6;
            if (isBlocked(Player.current())) {
                finish(true);
                return;
            }
            if (Constants.tileX != SettingsForm4.spacing || Constants.tileY != SettingsForm4.indexHeight) {
                goTo(SettingsForm4.spacing, SettingsForm4.indexHeight, -1, -1);
                return;
            }
            // A speed or maxDistance of -1 means the spot is unset, so the current pixel position
            // is stored as the spot instead of moving.
            if (Player.current().posX != SettingsForm4.speed || Player.current().posY != SettingsForm4.maxDistance) {
                Account.getInstance().setMode(3);
                if (SettingsForm4.speed != -1 && SettingsForm4.maxDistance != -1) {
                    Player.moveTo(SettingsForm4.speed, SettingsForm4.maxDistance);
                } else {
                    SettingsForm4.speed = Player.current().posX;
                    SettingsForm4.maxDistance = Player.current().posY;
                }
                Bot.sleep(500L);
                return;
            }
            // Once on the retreat spot the task only sends the periodic report.
            GameBot.sendPeriodicReport();
            return;
        }
        if (isBlocked(Player.current())) {
            finish(true);
            return;
        }
        // The normal spot shares the x tile with the retreat tile but uses indexWidth as its y
        // tile.
        if (Constants.tileX == SettingsForm4.spacing && Constants.tileY == SettingsForm4.indexWidth) {
            if (Player.current().posX == SettingsForm4.speed && Player.current().posY == SettingsForm4.maxDistance) {
                // The 300 ms throttle uses a static timestamp, which is updated only when a battle
                // is actually started.
                if (System.currentTimeMillis() - lastTime >= 300L) {
                    ObjectList nearby = new ObjectList();
                    for (int i = 0; i < GameState.players.size(); i++) {
                        Player p = (Player) GameState.players.elementAt(i);
                        if (p.hp > 0 && Math.abs(Player.current().posX - p.posX) <= 50 && Math.abs(Player.current().posY - p.posY) <= 50) {
                            // The size is checked before adding, so the list can hold maxValue + 1
                            // players; a maxValue of 3 allows 4.
                            if (nearby.size() <= skill.maxValue) {
                                nearby.addElement(p);
                            }
                        }
                    }
                    if (nearby.size() > 0) {
                        Account.getInstance().runBattle(new ObjectList(), nearby, 2);
                        lastTime = System.currentTimeMillis();
                    }
                }
                Bot.sleep(100L);
                return;
            }
            Account.getInstance().setMode(3);
            if (SettingsForm4.speed != -1 && SettingsForm4.maxDistance != -1) {
                Player.moveTo(SettingsForm4.speed, SettingsForm4.maxDistance);
            } else {
                SettingsForm4.speed = Player.current().posX;
                SettingsForm4.maxDistance = Player.current().posY;
            }
            Bot.sleep(500L);
            return;
        }
        goTo(SettingsForm4.spacing, SettingsForm4.indexWidth, -1, -1);
    }

    @Override
    public String toString() {
        return label;
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[0];
        for (int i = 0; i < len; i++) {
            int a = encoded[i] & 0xFF;
            int b = (key[(i * 7 + 3) & 0xF]) & 0xFF;
            int c = (key[i & 0xF]) & 0xFF;
            buf[i] = (byte) ((a ^ ((i * 13) & 0xFF) ^ b) - c & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < len; j++) {
            hash = hash * 31 + (buf[j] & 0xFF) & 0xFFFF;
        }
        int actual = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (hash != actual) {
            return "";
        }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String stopMessage;
    private static String label;
    /**
     * Read once when the resource check fails, then set to null, so a fallback runs only once per
     * assignment.
     */
    public static Behavior fallback;

    private static long lastTime;

    static {
        initStrings();

        lastTime = 0L;
        new ObjectList();
    }

    private static void initStrings() {
        stopMessage = decodeString(new byte[]{});
        label = decodeString(new byte[]{});
    }
}
