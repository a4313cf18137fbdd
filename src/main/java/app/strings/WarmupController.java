package app.strings;

public class WarmupController extends BaseController {
    private static String label;

    WarmupController() {
        super.init();
        this.targetState = Config.currentState;
        this.targetSub = Config.currentSub;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    protected void step() {
        Player player = Player.current();
        if (checkDone(player)) {
            stop(false);
        } else if (this.targetState != Config.currentState || this.targetSub != Config.currentSub) {
            goTo(this.targetState, this.targetSub, -1, -1);
        } else if (GameState.active) {
            GameState.battle().progress = 0;
            GameState.items = new GameItem[12];
            Network.instance().setItems(0, GameState.items);
            GameState.battle().request = 1;
            while (GameState.battle().response != 1) {
                GameUtil.sleep(100L);
                if (!GameState.active) {
                    return;
                }
            }
            long endWait = System.currentTimeMillis() + ((long) 5000);
            while (System.currentTimeMillis() - endWait < 0) {
                GameUtil.sleep(100L);
                if (!GameState.active) {
                    return;
                }
            }
            Network.instance().flushRoute();
            GameState.battle().request = 2;
            while (GameState.active) {
                GameUtil.sleep(100L);
            }
        }
    }

    private static String decodeString(byte[] encoded) {
        int dataLen = encoded.length - 2;
        byte[] result = new byte[dataLen];
        byte[] salt = {};
        for (int i = 0; i < dataLen; i++) {
            int c = encoded[i] & 255;
            c ^= (i * 13) & 255;
            c ^= salt[((i * 7) + 3) & 15] & 255;
            c -= salt[i & 15] & 255;
            result[i] = (byte) (c & 255);
        }
        int hash = 0;
        for (int i = 0; i < dataLen; i++) {
            hash = (hash * 31 + (result[i] & 255)) & 65535;
        }
        int expected = ((encoded[dataLen] & 255) << 8) | (encoded[dataLen + 1] & 255);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(result, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initLabel() {
        label = decodeString(new byte[]{});
    }

    static {
        initLabel();
        new SyncVector();
    }
}
