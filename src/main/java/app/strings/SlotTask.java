package app.strings;

public final class SlotTask extends TaskBase {
    private Slot slot;
    private int slotTier;
    private static String msgExhausted;
    private static String label;

    public final void loadSlot() {
        super.clear();
        slot = Player.findSlot(1);
        if (slot != null) {
            slotTier = slot.count;
            targetMap = slot.speed;
            if (GameScreen.currentMap == slot.speed && GameScreen.currentRow % 5 == 0) {
                targetRow = GameScreen.currentRow;
            } else {
                targetRow = 5;
            }
        } else {
            targetRow = 5;
        }
    }

    @Override
    public final String toString() {
        return label;
    }

    @Override
    public final void step() {
        if (slot == null) {
            if (GameScreen.canEnter(GameScreen.currentMap)) {
                GameState.changeScene(25, 2, 0);
                GameUtil.waitLock(2000L);
                slot = Player.findSlot(1);
                if (slot == null) {
                    return;
                }
                slotTier = slot.count;
                targetMap = slot.speed;
                if (GameScreen.currentMap == slot.speed && GameScreen.currentRow % 5 == 0) {
                    targetRow = GameScreen.currentRow;
                }
                return;
            }
            moveTo(1, -2, -1, -1);
        }
        if (targetMap >= 0) {
            if (this.isInterrupted(Player.current())) {
                if (Player.stopRequested) {
                    this.setInterrupted(true);
                }
                return;
            }
            if (GameScreen.currentMap != targetMap || GameScreen.currentRow != targetRow) {
                moveTo(targetMap, targetRow, extraA, extraB);
                return;
            }
            if (slot != null && slot.column >= slot.row) {
                BotRunner.sendMessage(msgExhausted);
                BotRunner.stop();
                return;
            }
            moveTo(slotTier, 8);
            if (Player.current().mp < Player.current().maxMp * Player.mpPercent / 100) {
                Player.current().applyEffect(17);
            }
            if (Player.current().hp < Player.current().maxHp * Player.hpPercent / 100) {
                int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
                for (int i = 0; i < Player.current().spawns.size(); ++i) {
                    SpawnPoint spawnPoint;
                    if ((spawnPoint = (SpawnPoint) Player.current().spawns.elementAt(i)).actionData.code != 21 || spawnPoint.seconds - (nowSeconds - spawnPoint.ticks) < 2) continue;
                    return;
                }
                Player.current().applyEffect(16);
            }
            return;
        }
        BotRunner.stop();
    }

    private static void initStrings() {
        msgExhausted = decodeString(new byte[]{});
        label = decodeString(new byte[]{});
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

    @Override
    public void reloadSlot() {
        slot = Player.findSlot(1);
        super.reloadSlot();
    }

    static {
        initStrings();
        new SyncVector();
    }
}
