package app.strings;

public class PursuitTask extends TaskBase {
    private boolean retreat = false;
    private static String msgStop;
    public static TaskBase pending;
    private static long lastTime = 0;
    private static String label;

    @Override
    public String toString() {
        return label;
    }

    public void setHomeTarget() {
        super.clear();
        this.targetRow = SettingsForm4.cellHeight;
        this.targetMap = SettingsForm4.lineThickness;
    }

    @Override
    protected void step() {
        long expRemain = Player.current().expCurrent > 0 ? Player.current().expCurrent : Player.current().expNext;
        expRemain = 100 * expRemain / GameState.levelMax[Player.current().level];
        if (!(Player.current().expCurrent > 0 && Math.abs(expRemain) <= 15 || Player.current().expCurrent <= 0 && Math.abs(expRemain) >= 0)) {
            Network.instance().sendMode(0);
            BotRunner.sendMessage(msgStop);
            if (pending != null) {
                BotRunner.currentTask = pending;
                pending = null;
            } else BotRunner.stop();
            return;
        }
        if (Player.current().stuckCount <= 10 && !retreat) {
            if (this.isInterrupted(Player.current())) {
                this.setInterrupted(true);
                return;
            }
            if (GameScreen.currentMap == SettingsForm4.lineThickness && GameScreen.currentRow == SettingsForm4.cellWidth) {
                if (Player.current().posX == SettingsForm4.maxItems && Player.current().posY == SettingsForm4.frameDelay) {
                    if (System.currentTimeMillis() - lastTime >= 300) {
                        SyncVector p = new SyncVector();
                        for (int i = 0; i < GameState.players.size(); i++) {
                            Player p2 = (Player) GameState.players.elementAt(i);
                            if (p2.hp <= 0 || Math.abs(Player.current().posX - p2.posX) > 50 || Math.abs(Player.current().posY - p2.posY) > 50 || p.size() > TaskBase.skill.iconX)
                                continue;
                            p.addElement(p2);
                        }
                        if (p.size() > 0) {
                            Network.instance().sendAttack(new SyncVector(), p, 2);
                            lastTime = System.currentTimeMillis();
                        }
                    }
                    GameUtil.sleep(100L);
                    return;
                }
                Network.instance().sendMode(3);
                if (SettingsForm4.maxItems == -1 || SettingsForm4.frameDelay == -1) {
                    SettingsForm4.maxItems = Player.current().posX;
                    SettingsForm4.frameDelay = Player.current().posY;
                } else {
                    Player.teleport(SettingsForm4.maxItems, SettingsForm4.frameDelay);
                }
                GameUtil.sleep(500L);
                return;
            }
            this.moveTo(SettingsForm4.lineThickness, SettingsForm4.cellWidth, -1, -1);
            return;
        }
        this.retreat = Player.current().stuckCount > 6;
        if (this.isInterrupted(Player.current())) {
            this.setInterrupted(true);
            return;
        }
        if (GameScreen.currentMap == SettingsForm4.lineThickness && GameScreen.currentRow == SettingsForm4.cellHeight) {
            if (Player.current().posX == SettingsForm4.maxItems && Player.current().posY == SettingsForm4.frameDelay) {
                BotRunner.reportPeriodically();
                return;
            }
            Network.instance().sendMode(3);
            if (SettingsForm4.maxItems == -1 || SettingsForm4.frameDelay == -1) {
                SettingsForm4.maxItems = Player.current().posX;
                SettingsForm4.frameDelay = Player.current().posY;
            } else {
                Player.teleport(SettingsForm4.maxItems, SettingsForm4.frameDelay);
            }
            GameUtil.sleep(500L);
            return;
        }
        this.moveTo(SettingsForm4.lineThickness, SettingsForm4.cellHeight, -1, -1);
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

    private static void initStrings() {
        msgStop = decodeString(new byte[]{});
        label = decodeString(new byte[]{});
    }

    static {
        initStrings();
        new SyncVector();
    }
}
