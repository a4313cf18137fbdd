package app.strings;

/**
 * Controller that works through numbered levels and stops once the parsed level passes 20.
 */
public final class StageController extends BaseController {
    public static boolean enabled = false;
    private static String separator;
    private static String startMarker;
    private static String levelPrefix;    // prefix before level number
    private static String levelEndMarker; // suffix after level number  
    private static String startMessagePrefix;
    private static String noLevelsMessage;
    private static String retryMessage;
    private static String continueMessage;
    private static String overLimitMessage;

    // pre-built array for message classification
    private static String[] markers;
    private static int level;

    private StageSession session;
    private static String statusPrefix;

    static {
        initStrings();
        initMarkers();
        new SyncVector();
    }

    private static void initMarkers() {
        markers = new String[]{ startMarker, levelPrefix, levelEndMarker };
    }

    @Override
    public final String toString() {
        return new StringBuilder(statusPrefix).append(level).append(separator).toString();
    }

    public static void parseLevel(String line) {
        if (line.equals(markers[0])) {
            level = 21;
            ThreadGate.resume();
            return;
        }
        int start = line.indexOf(markers[1]);
        if (start >= 0) {
            int end = line.indexOf(markers[2], start + markers[1].length());
            if (end < 0) {
                return;
            }
            String numStr = line.substring(start + markers[1].length(), end).trim();
            try {
                level = Integer.parseInt(numStr);
            } catch (NumberFormatException e) { }
        }
    }

    @Override
    public final void onReset() {
        session = Player.createSession(0);
    }

    @Override
    public final void step() {
        if (level > 20) {
            BotRunner.sendMessage(overLimitMessage);
            BotRunner.stopBot();
            return;
        }
        Player character = Player.current();
        if (checkDone(character)) {
            stop(false);
            return;
        }
        if (Config.isAvailable(Config.currentState)) {
            if (session == null) {
                BotRunner.sendMessage(new StringBuilder(startMessagePrefix).append(level + 1).append(separator).toString());
                GameState.setTarget(25, 1, 0);
                ThreadGate.waitForD();
                session = Player.createSession(0);
            } else if (session.column >= session.row) {
                if (BotRunner.pendingCount() <= 0) {
                    BotRunner.sendMessage(noLevelsMessage);
                    return;
                }
                BotRunner.sendMessage(new StringBuilder(retryMessage).append(level).append(separator).toString());
                GameState.setTarget(25, 1, 2);
                session = null;
            } else {
                BotRunner.sendMessage(new StringBuilder(continueMessage).append(level).append(separator).toString());
                GameState.setTarget(25, 1, 3);
                Config.clearPending();
                enter(targetSub);
            }
        } else {
            if (session != null && Config.currentState == session.speed) {
                if (session.column >= session.row) {
                    BaseController.finishAll();
                } else {
                    advance(session.count, 1);
                }
            } else if (Config.currentState != targetState) {
                if (!Config.isAvailable(targetState)) {
                    targetState = 1;
                }
                goTo(targetState, -2, -1, -1);
            }
        }
    }

    public void restart() {
        level = 0;
        session = Player.createSession(0);
        super.init();
        if (Config.isAvailable(Config.currentState)) {
            targetState = Config.currentState;
        } else {
            targetState = 1;
        }
    }

    private static String decodeString(byte[] encoded) {
        int dataLen = encoded.length - 2;
        byte[] result = new byte[dataLen];
        byte[] salt = {};
        for (int i = 0; i < dataLen; i++) {
            int c = encoded[i] & 0xFF;
            c ^= (i * 13) & 0xFF;
            c ^= salt[((i * 7) + 3) & 0xF] & 0xFF;
            c -= salt[i & 0xF] & 0xFF;
            result[i] = (byte) (c & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < dataLen; i++) {
            hash = (hash * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
        if (hash != expected) return "";
        try {
            return new String(result, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        startMarker = decodeString(new byte[]{});
        levelPrefix = decodeString(new byte[]{});
        levelEndMarker = decodeString(new byte[]{});
        startMessagePrefix = decodeString(new byte[]{});
        separator = decodeString(new byte[]{});
        noLevelsMessage = decodeString(new byte[]{});
        retryMessage = decodeString(new byte[]{});
        continueMessage = decodeString(new byte[]{});
        overLimitMessage = decodeString(new byte[]{});
        statusPrefix = decodeString(new byte[]{});
    }
}
