/*
 * Walks the current player to the tile of the item found by Player.findItem(1) and keeps it there
 * until the item's posX reaches its posY. At that point it sends a message and pops the bot state.
 * While waiting, it calls goTo(targetLevel, 8) and restores mana and health against percentage
 * thresholds. refreshTarget, onReset and update each set the target from the same lookup. The
 * target's level becomes the x tile, its cost becomes targetLevel, and the y tile is kept only
 * when it is already a multiple of 5.
 */
package unnamed;

/**
 * Secondary task that selects a target item and drives progress decisions.
 */
public final class TargetTask2 extends Behavior {
    /**
     * Holds the target's cost, which is later passed as the first goTo argument, not as a level.
     */
    private int targetLevel;
    private ItemInfo target;

    public final void refreshTarget() {
        super.reset();
        target = Player.findItem(1);
        if (target != null) {
            targetLevel = target.cost;
            targetX = target.level;
            // The current y tile is kept only when the player already stands on the target's x
            // tile at a y divisible by 5; otherwise y tile 5 is used.
            if (Constants.tileX == target.level && Constants.tileY % 5 == 0) {
                targetY = Constants.tileY;
                return;
            }
        }
        targetY = 5;
    }

    @Override
    public final String toString() {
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

    @Override
    public final void update() {
        if (target == null) {
            // On a known tile, the task sets state 25 and waits 2 s before looking again. It
            // returns whether or not an item appears, so walking starts on a later pass.
            if (Constants.isTileKnown(Constants.tileX)) {
                GameState.setState(25, 2, 0);
                Bot.waitOn(2000L);
                target = Player.findItem(1);
                if (target == null) {
                    return;
                }
                targetLevel = target.cost;
                targetX = target.level;
                // Unlike refreshTarget, this path leaves targetY as it was when the current tile
                // does not qualify.
                if (Constants.tileX == target.level && Constants.tileY % 5 == 0) {
                    targetY = Constants.tileY;
                    return;
                }
                return;
            }
            // There is no return after this call, so the checks below still run in the same pass
            // with target null.
            goTo(1, -2, -1, -1);
        }
        if (targetX < 0) {
            GameBot.popState();
            return;
        }
        if (isBlocked(Player.current())) {
            if (Player.ready) {
                finish(true);
            }
            return;
        }
        if (Constants.tileX != targetX || Constants.tileY != targetY) {
            goTo(targetX, targetY, extraX, extraY);
            return;
        }

        // Reaching posX >= posY ends the task; for example, posX 5 with posY 5 sends the message
        // and pops the state.
        if (target != null && target.posX >= target.posY) {
            GameBot.sendChat(msg);
            GameBot.popState();
            return;
        }

        goTo(targetLevel, 8);

        // Thresholds are percentages: with maxMana 200 and manaThreshold 30, mana below 60 applies
        // status 17.
        if (Player.current().mana < Player.current().maxMana * Player.manaThreshold / 100) {
            Player.current().applyStatus(17);
        }

        if (Player.current().hp < Player.current().maxHp * Player.hpThreshold / 100) {
            // Time is taken in whole seconds. A type-21 spawn with durationSec 10 started 9 s ago
            // (now - lane = 9) has 1 s left, which does not block the heal.
            int now = (int) (System.currentTimeMillis() / 1000L);
            for (int idx = 0; idx < Player.current().spawns.size(); idx++) {
                Spawn spawn = (Spawn) Player.current().spawns.elementAt(idx);
                if (spawn.prototype.typeId == 21) {
                    long remain = spawn.durationSec - (now - spawn.lane);
                    // Two or more seconds left on any type-21 spawn skips the heal for this pass.
                    if (remain >= 2L) {
                        return;
                    }
                }
            }
            Player.current().applyStatus(16);
        }
    }

    private static String msg;
    private static String label;

    static {
        initStrings();
        new ObjectList();
    }

    private static void initStrings() {
        msg = decodeString(new byte[]{});
        label = decodeString(new byte[]{});
    }

    @Override
    public void onReset() {
        // The target is looked up again before the parent's reset logic runs.
        target = Player.findItem(1);
        super.onReset();
    }
}
