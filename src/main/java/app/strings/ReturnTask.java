package app.strings;

public class ReturnTask extends TaskBase {
    private static String suffixB;
    private static String prefix;
    private static String suffixA;

    /**
     * 记录当前地图作为目标
     */
    public void saveOrigin() {
        this.clear();
        this.targetMap = GameScreen.currentMap;
        this.targetRow = GameScreen.currentRow;
    }

    @Override
    public String toString() {
        String suffix = SettingsForm3.speedIndex == 0 ? suffixA : suffixB;
        return prefix + suffix + ")";
    }

    /**
     * 回到原地图
     */
    @Override
    protected void step() {
        if (this.isInterrupted(Player.current())) {
            if (Player.stopRequested) {
                this.setInterrupted(true);
            }
            return;
        }
        if (GameScreen.currentMap == this.targetMap && GameScreen.currentRow == this.targetRow) {
            this.arrive();
            return;
        }
        this.moveTo(this.targetMap, this.targetRow, this.extraA, this.extraB);
    }

    private static void initStrings() {
        suffixA = decodeString(new byte[]{});
        suffixB = decodeString(new byte[]{});
        prefix = decodeString(new byte[]{});
    }

    static {
        ReturnTask.initStrings();
        new SyncVector();
    }

    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] result = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            int val = data[i] & 0xFF;
            val ^= (i * 13) & 0xFF;
            val ^= key[(i * 7 + 3) & 0xF] & 0xFF;
            val -= key[i & 0xF] & 0xFF;
            result[i] = (byte) (val & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
