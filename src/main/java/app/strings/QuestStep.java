package app.strings;

public class QuestStep extends BaseController {
    private int[] startPos;
    private static int bestProgress;
    private int[] moveY;
    private int[] clickX;
    private int[] moveX;
    private static int stepIndex;
    private static String finishedMessage;
    private static String name;

    public QuestStep() {
        this.startPos = new int[] { 528, 480 };
        this.moveX = new int[] { 535, 760 };
        this.moveY = new int[] { 528, 504 };
        this.clickX = new int[] { 503, 745 };
    }

    void tryClickTarget() {
        for (int i = 0; i < GameState.units.size(); ++i) {
            Unit unit;
            if ((unit = (Unit) GameState.units.elementAt(i)) != null
                    && !unit.moving
                    && unit.type.id == 347
                    && unit.targetX == this.clickX[stepIndex]
                    && unit.targetY == this.startPos[stepIndex]) {
                Player.getInstance().target = unit;
                Network.getInstance().attackUnit(unit.typeId);
            }
        }

    }

    @Override
    public String toString() {
        return name;
    }

    static {
        initStrings();
        stepIndex = 0;
    }

    private static void initStrings() {
        finishedMessage = decodeString(new byte[] {});
        name = decodeString(new byte[] {});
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
    protected void update() {
        if (BaseController.isDead()) {
            this.stop(true);
            return;
        }
        if (this.targetMap == Config.currentMapId) {
            if (Player.countItem(347) >= 99) {
                BotRunner.sendMessage(finishedMessage);
                BotRunner.currentTask = null;
                return;
            }
            if (Player.getInstance().posX != this.moveX[stepIndex] || Player.getInstance().posY != this.moveY[stepIndex]) {
                Player.moveTo(this.moveX[stepIndex], this.moveY[stepIndex]);
                return;
            }
            this.tryClickTarget();
            if (Player.countItem(347) > bestProgress) {
                bestProgress = Player.countItem(347);
                if (++stepIndex >= this.moveX.length) {
                    stepIndex = 0;
                    ++this.channel;
                    if (this.channel > 29) {
                        this.channel = 0;
                    }

                    this.switchChannel(this.channel);
                    return;
                }
            }
        } else {
            this.goToMap(42, -1, -1, -1);
            return;
        }
    }

    public void run() {
        super.reset();
        this.targetMap = 42;
        this.channel = 0;
        bestProgress = Player.countItem(347);
    }
}
