/*
 * Finds a slot target through Player.findSlot(1), travels to its map and zone, then seeks it
 * repeatedly while keeping mana and health up. The target's frameWidth serves as the seek index
 * and frameHeight as the map. The state pops itself when the target's offsetX reaches offsetY or
 * when targetScreen is negative.
 */
package game;

public final class GatherState extends Behavior {
    private static String gatherText;
    private static String failText;
    private Animation2 target;
    private int targetIndex;

    static {
        initTexts();
        new SyncList();
    }

    public final void selectTarget() {
        super.reset();
        // Zone 10 on the target map stays as targetRow, while zone 7 there, or any other map,
        // gives zone 5; with no target, targetScreen keeps its reset value.
        target = Player.findSlot(1);
        if (target != null) {
            targetIndex = target.frameWidth;
            targetScreen = target.frameHeight;
            if (Config.currentMap == target.frameHeight && Config.currentZone % 5 == 0) {
                targetRow = Config.currentZone;
                return;
            }
        }

        targetRow = 5;
    }

    @Override
    public final String toString() {
        return gatherText;
    }

    private static String decodeStatus(byte[] data) { try {
        // The last two bytes are a 16-bit checksum over the unscrambled bytes; a mismatch or any
        // runtime error gives an empty string.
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
    public final void step() {
        if (target == null) {
            // Without a target, a valid map starts action 25, waits 2000 ms and looks again. Every
            // outcome of this branch returns, and unlike selectTarget it leaves targetRow
            // unchanged when the zone test fails.
            if (Config.isValidMap(Config.currentMap)) {
                Game.startAction(25, (byte) 2, 0);

                GameHelper.waitOn(2000L);
                target = Player.findSlot(1);
                if (target == null) {
                    return;
                }
                targetIndex = target.frameWidth;
                targetScreen = target.frameHeight;
                if (Config.currentMap == target.frameHeight && Config.currentZone % 5 == 0) {
                    targetRow = Config.currentZone;
                    return;
                }

                return;
            }

            // On an invalid map it travels to map 1 and then still runs the checks below in the
            // same call.
            travelTo(1, -2, -1, -1);
        }

        if (targetScreen >= 0) {
            if (isDone(Player.getLocalPlayer())) {
                // When done, the state aborts only if BotController.flagC is set; otherwise the
                // call does nothing.
                if (BotController.flagC) {
                    abort(true);
                    return;
                }
            } else {
                if (Config.currentMap != targetScreen || Config.currentZone != targetRow) {
                    travelTo(targetScreen, targetRow, targetA, targetB);
                    return;
                }

                // offsetX at or above offsetY ends gathering with the fail message.
                if (target != null && target.offsetX >= target.offsetY) {
                    BotController.sendChat(failText);
                    BotController.popState();
                    return;
                }

                seek(targetIndex, (byte) 8);
                if (Player.getLocalPlayer().mp < Player.getLocalPlayer().maxMp * Player.lowMpPercent / 100) {
                    Player.getLocalPlayer().useSkill(17);
                }

                if (Player.getLocalPlayer().hp < Player.getLocalPlayer().maxHp * Player.lowHpPercent / 100) {
                    int now = (int) (System.currentTimeMillis() / 1000L);

                    for (int i = 0; i < Player.getLocalPlayer().timedEffects.size(); i++) {
                        TimedEffect effect = (TimedEffect) Player.getLocalPlayer().timedEffects.elementAt(i);
                        // Healing is skipped while an effect of kind 21 has 2 s or more left:
                        // duration 10, started at 100, with now at 107 leaves 3, so skill 16 is
                        // not used.
                        if (effect.template.kind == 21 && effect.duration - (now - effect.x) >= 2) {
                            return;
                        }
                    }

                    Player.getLocalPlayer().useSkill(16);
                    return;
                }
            }
        } else {
            BotController.popState();
        }

    }

    private static void initTexts() {
        failText = decodeStatus(new byte[]{});
        gatherText = decodeStatus(new byte[]{});
    }

    @Override
    public void onResume() {
        // Refetches the target before the parent resume, so the next step works on the current
        // slot.
        target = Player.findSlot(1);
        super.onResume();
    }
}
