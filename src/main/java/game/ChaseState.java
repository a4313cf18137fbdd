/*
 * Runs a fight-and-retreat loop while the local player's experience stays in a set range, then
 * hands control on. At low threat, each step goes to the configured fight zone, stands on one
 * saved point and attacks nearby living players no more often than every 300 ms. At high threat,
 * it goes to the retreat zone of the same map and reports from that point. Both phases share the
 * saved point in SettingsForm4, which is recorded from the player's position whenever it is unset.
 */
package game;

public class ChaseState extends Behavior {
    /**
     * Static, so every instance shares the 300 ms attack spacing.
     */
    private static long lastAttackTime = 0L;
    private static String announceText;
    /**
     * Becomes the next state when the range check fails, and is then cleared; while it is null,
     * the controller pops back instead.
     */
    public static Behavior pendingTarget;
    /**
     * Set when threat exceeds 6 in the retreat branch; it stays set until threat drops to 6 or
     * below.
     */
    private boolean retreating = false;
    private static String chaseText;

    static {
        initTexts();
        new SyncList();
    }

    /**
     * 文本解码工具
     */
    private static String decodeSign(byte[] data) { try {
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

    private static void initTexts() {
        announceText = decodeSign(new byte[]{});
        chaseText = decodeSign(new byte[]{});
    }

    public void resetState() {
        super.reset();
        // The retreat zone becomes targetRow and the configured map becomes targetScreen.
        targetRow = SettingsForm4.playerSpeed;
        targetScreen = SettingsForm4.lives;
    }

    @Override
    protected void step() {
        // currentXp is used when positive, otherwise totalXp.
        long progress = Player.getLocalPlayer().currentXp > 0L ? Player.getLocalPlayer().currentXp : Player.getLocalPlayer().totalXp;

        // A percentage of the stage's table value: currentXp 120 against stageXp 1000 gives 12,
        // inside the limit of 15, while 200 gives 20 and ends the loop. With currentXp at 0 or
        // below, the range test passes.
        long stageProgress = progress * 100L / Game.stageXp[Player.getLocalPlayer().stage];
        if (Player.getLocalPlayer().currentXp > 0L && Math.abs(stageProgress) <= 15L ||
                Player.getLocalPlayer().currentXp <= 0L && Math.abs(stageProgress) >= 0L) {
            // Fight phase. For example, threat 12 sets retreating, threat 8 keeps it set, and only
            // threat 6 or less clears it, so fighting resumes on the following step.
            if (Player.getLocalPlayer().threat <= 10 && !retreating) {
                if (isDone(Player.getLocalPlayer())) {
                    abort(true);
                    return;
                }

                if (Config.currentMap != SettingsForm4.lives || Config.currentZone != SettingsForm4.enemySpeed) {
                    travelTo(SettingsForm4.lives, SettingsForm4.enemySpeed, -1, -1);
                    return;
                }

                if (Player.getLocalPlayer().posX == SettingsForm4.scoreLimit && Player.getLocalPlayer().posY == SettingsForm4.screenLimit) {
                    if (System.currentTimeMillis() - lastAttackTime >= 300L) {
                        SyncList candidates = new SyncList();

                        for (int i = 0; i < Game.players.size(); i++) {
                            Player u = (Player) Game.players.elementAt(i);
                            // Takes living players within 50 on both axes; the size test runs
                            // before each add, so up to padX + 1 players can be collected.
                            if (u.hp > 0 &&
                                    Math.abs(Player.getLocalPlayer().posX - u.posX) <= 50 &&
                                    Math.abs(Player.getLocalPlayer().posY - u.posY) <= 50 &&
                                    candidates.size() <= cooldown.padX) {
                                candidates.addElement(u);
                            }
                        }

                        if (candidates.size() > 0) {
                            NetworkClient.getInstance().sendTargets(new SyncList(), candidates, 2);
                            lastAttackTime = System.currentTimeMillis();
                        }
                    }

                    GameHelper.sleepFor(100L);
                    return;
                }

                NetworkClient.getInstance().sendStance(3);
                // -1 in either coordinate means no point is saved yet; the current position is
                // then stored as the point and no move is made.
                if (SettingsForm4.scoreLimit != -1 && SettingsForm4.screenLimit != -1) {
                    Player.moveTo(SettingsForm4.scoreLimit, SettingsForm4.screenLimit);
                } else {
                    SettingsForm4.scoreLimit = Player.getLocalPlayer().posX;
                    SettingsForm4.screenLimit = Player.getLocalPlayer().posY;
                }

                GameHelper.sleepFor(500L);
                return;
            }

            retreating = Player.getLocalPlayer().threat > 6;
            if (isDone(Player.getLocalPlayer())) {
                abort(true);
                return;
            }

            if (Config.currentMap != SettingsForm4.lives || Config.currentZone != SettingsForm4.playerSpeed) {
                travelTo(SettingsForm4.lives, SettingsForm4.playerSpeed, -1, -1);
                return;
            }

            if (Player.getLocalPlayer().posX == SettingsForm4.scoreLimit && Player.getLocalPlayer().posY == SettingsForm4.screenLimit) {
                // At the point during retreat, the controller reports instead of attacking.
                BotController.reportPeriodically();
                return;
            }

            NetworkClient.getInstance().sendStance(3);
            if (SettingsForm4.scoreLimit != -1 && SettingsForm4.screenLimit != -1) {
                Player.moveTo(SettingsForm4.scoreLimit, SettingsForm4.screenLimit);
            } else {
                SettingsForm4.scoreLimit = Player.getLocalPlayer().posX;
                SettingsForm4.screenLimit = Player.getLocalPlayer().posY;
            }

            GameHelper.sleepFor(500L);
            return;
        }

        // Leaving the range resets stance to 0 and announces before the state switches.
        NetworkClient.getInstance().sendStance(0);
        BotController.sendChat(announceText);
        if (pendingTarget != null) {
            BotController.currentState = pendingTarget;
            pendingTarget = null;
        } else {
            BotController.popState();
        }

    }

    @Override
    public String toString() {
        return chaseText;
    }
}
