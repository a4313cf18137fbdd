package app.strings;

public class QuestWaitStep extends BaseController {
    private static int bestProgress;
    private static boolean clickPending;
    private static String finishedMessage;
    private static String name;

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

    @Override
    public String toString() {
        return name;
    }

    public void run() {
        super.reset();
        this.targetMap = 24;
        this.channel = 0;
        bestProgress = Player.countItem(220);
        clickPending = true;
    }

    @Override
    protected void update() {
        if (BaseController.isDead()) {
            stop(true);
            return;
        }
        if (this.targetMap == Config.currentMapId) {
            if (Player.countItem(220) >= 150) {
                BotRunner.sendMessage(finishedMessage);
                BotRunner.currentTask = null;
                return;
            }

            if (Player.getInstance().posX != 365
                    || Player.getInstance().posY != 335) {
                Player.moveTo(365, 335);
                return;
            }

            if (clickPending) {
                Network.getInstance().useItem(Player.getItem(219).uid);
                GameUtil.sleep(1000L);
                clickPending = false;
            }

            // 220 进度增长后，更新 bestProgress，等待下次触发
            if (Player.countItem(220) > bestProgress) {
                bestProgress = Player.countItem(220);
                clickPending = true;
            }
            return;
        } else {
            goToMap(24, -1, -1, -1);
            return;
        }
    }

    private static void initStrings() {
        finishedMessage = decodeString(new byte[] {});
        name = decodeString(new byte[] {});
    }
}
