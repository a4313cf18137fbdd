package app.strings;

public class TutorialStage extends BaseController {
    private static String finishedMessage;
    private static String stageName;

    public final void finishStage() {
        super.reset();
    }

    @Override
    public String toString() {
        return stageName;
    }

    @Override
    protected void update() {
        if (Player.getInstance().hp <= 0) {
            this.stop(true);
        } else {
            if (Player.getInstance().findItem(267) == -1) {
                if (Player.getInstance().findItem(266) == -1) {
                    GameState.changeMap(20, 0, 0);
                    Network.getInstance().requestChangeMap(20, 0, 0);
                    GameUtil.sleep(1000L);
                } else {
                    Player.moveTo(GameState.findNpc(20).posX, GameState.findNpc(20).posY + 168);
                    GameUtil.sleep(500L);
                    Network.getInstance().useItem(Player.getItem(266).uid);
                    GameUtil.sleep(2500L);
                }
            } else {
                BotRunner.sendMessage(finishedMessage);
                BotRunner.currentTask = null;
            }

        }
    }

    static {
        initStrings();
    }

    /**
     * Decodes an obfuscated string; returns an empty string when the checksum does not match.
     */
    private static String decodeString(byte[] d) {
        int len = d.length - 2, hash = 0;
        byte[] k = new byte[] {};
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) out[i] = (byte) (((d[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF) & 0xFF);
        for (int i = 0; i < len; i++) hash = hash * 31 + (out[i] & 0xFF) & 0xFFFF;
        if (hash != ((d[len] & 0xFF) << 8 | (d[len + 1]) & 0xFF)) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        finishedMessage = decodeString(new byte[] {});
        stageName = decodeString(new byte[] {});
    }
}
