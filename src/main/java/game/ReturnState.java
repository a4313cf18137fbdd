/*
 * Saves the current map and zone, then returns there and holds position until the done check
 * passes with BotController.flagC set.
 */
package game;

public class ReturnState extends Behavior {
    private static String posLabel;
    private static String prefixLabel;
    private static String zeroLabel;

    static {
        initLabels();
        new SyncList();
    }

    public void savePosition() {
        reset();
        targetScreen = Config.currentMap;
        targetRow = Config.currentZone;
    }

    private static void initLabels() {
        zeroLabel = decodeLabel(new byte[]{});
        posLabel = decodeLabel(new byte[]{});
        prefixLabel = decodeLabel(new byte[]{});
    }

    @Override
    public String toString() {
        // SettingsForm3.soundIndex 0 picks zeroLabel and any other value picks posLabel; the
        // result is prefix, then label, then a closing parenthesis.
        String label = SettingsForm3.soundIndex == 0 ? zeroLabel : posLabel;
        return new StringBuilder(prefixLabel).append(label).append(")").toString();
    }

    private static String decodeLabel(byte[] data) { try {
        // Uses the same checked unscrambling as the other states' decoders: the last two bytes are
        // the 16-bit checksum, and a mismatch or runtime error gives an empty string.
        int dataLen = data.length;
        byte[] dataPart = new byte[dataLen - 2];
        int checksum1 = data[dataLen - 2] & 0xFF;
        int checksum2 = data[dataLen - 2 + 1] & 0xFF;

        byte[] key = new byte[]{};
        for (int i = 0; i < dataPart.length; i++) {
            int xorVal = data[i] & 0xFF;
            int k = i * 13 & 0xFF;
            int k7 = key[(i * 7 + 3) & 0x0f] & 0xFF;
            int k2 = key[i & 0x0f] & 0xFF;

            dataPart[i] = (byte) (((xorVal ^ k ^ k7) - k2) & 0xFF);
        }

        int result = 0;
        for (int i = 0; i < dataPart.length; i++) {
            result = (result * 31 + (dataPart[i] & 0xFF)) & 0xFFFF;
        }
        if (result != (checksum1 << 8 | checksum2)) {
            return "";
        }
        try {
            return new String(dataPart, 0, dataPart.length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

    @Override
    protected void step() {
        // Once done, the state aborts only with flagC set; without it the call does nothing and
        // the state stays active.
        if (isDone(Player.getLocalPlayer())) {
            if (BotController.flagC) {
                abort(true);
                return;
            }
        } else if (Config.currentMap == targetScreen && Config.currentZone == targetRow) {
            holdPosition();
        } else {
            travelTo(targetScreen, targetRow, targetA, targetB);
        }
    }
}
