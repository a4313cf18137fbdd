/*
 * Walks the current player back to a tile recorded by savePosition and idles there. Each update
 * checks isBlocked first and finishes the behavior only once Player.ready is set. The display text
 * joins a prefix, a label chosen by SettingsForm3.selectedDifficulty, and a closing parenthesis.
 */
package unnamed;

/**
 * Saves the current tile and walks back to it; finishes when blocked.
 */
public class ReturnHome extends Behavior {
    public void savePosition() {
        // reset runs first, so the recorded tile is not overwritten by whatever reset sets.
        reset();
        targetX = Constants.tileX;
        targetY = Constants.tileY;
    }

    @Override
    public String toString() {
        // A difficulty of 0 picks textB, and any other value picks textA.
        String tag = SettingsForm3.selectedDifficulty == 0 ? textB : textA;
        return new StringBuilder(prefix).append(tag).append(")").toString();
    }

    @Override
    protected void update() {
        // While blocked but not ready, the call just returns, so the check repeats on the next
        // update.
        if (isBlocked(Player.current())) {
            if (Player.ready) {
                finish(true);
            }
            return;
        }
        if (Constants.tileX == targetX && Constants.tileY == targetY) {
            idle();
        } else {
            // extraX and extraY are passed through unchanged from the inherited fields.
            goTo(targetX, targetY, extraX, extraY);
        }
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

    private static String textA;
    private static String prefix;
    private static String textB;

    static {
        initStrings();
        new ObjectList();
    }

    private static void initStrings() {
        textB = decodeString(new byte[]{});
        textA = decodeString(new byte[]{});
        prefix = decodeString(new byte[]{});
    }
}
