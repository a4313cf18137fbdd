package unnamed;

public final class TeamBot extends Behavior {
    private static String labelTeam;
    private boolean teamMode;
    private long lastTeleportTime = 0L;
    private static String labelAssistTeam;
    private static String labelDefault;
    private boolean assistMode;

    static {
        initStrings();
        new ObjectList();
    }

    @Override
    public final void runTick() {
        if (isBlocked(Player.getPlayer())) {
            setBlocked(true);
            return;
        } else if (targetType != Constants.TYPE_PRIMARY || !targetValid && targetLevel != Constants.TYPE_SECONDARY) {
            selectTarget(targetType, targetLevel, -1, -1);
            return;
        } else {
            GameBot.sendPeriodicReport();
            Player player = Player.getPlayer();
            if (teamMode && GameState.links.size() > 1 && player.stance.mode == 6) {
                int i;
                Skill skill;
                for (i = 0; i < player.skills.size(); i++) {
                    if ((skill = (Skill) player.skills.elementAt(i)) != null && skill.owner.kind == 4) {

                        if ((System.currentTimeMillis() - lastTeleportTime) > 3000) {
                            i = 0;
                            while (i < GameState.links.size()) {
                                Link pl = (Link) GameState.links.elementAt(i);
                                if (pl.id != player.playerId && pl.owner != null && pl.owner.respawnTimer <= 0) {
                                    // go to the link's owner, use the skill there, then come back
                                    int x = player.posX;
                                    int y = player.posY;
                                    Player.teleportTo(pl.owner.posX, pl.owner.posY);
                                    Bot.sleep(500L);
                                    if (isBlocked(pl.owner)) {
                                        lastTeleportTime = System.currentTimeMillis();
                                        Account.getAccount().addMember(pl.id);
                                        skill.lastUseTime = System.currentTimeMillis();
                                        skill.active = true;
                                        player.useSkill(GameState.skillCodes[skill.owner.index], 0);
                                        Bot.sleep(1000L);
                                    }
                                    Player.teleportTo(x, y);
                                    return;
                                }
                                i++;
                            }
                        }
                        break;
                    }
                }

            }
            Player leader;
            if (GameState.links.size() > 0) leader = ((Link) GameState.links.firstElement()).owner;
            else leader = null;
            if (assistMode && isLeaderElsewhere() && leader != null) {
                if (player.stance.mode == 6) {
                    for (int i = 0; i < player.skills.size(); i++) {
                        Skill skill;
                        if ((skill = (Skill) player.skills.elementAt(i)) != null && !skill.isCoolingDown() && skill.owner.kind == 2 && (skill.owner.index < 67 || skill.owner.index > 72)) {
                            System.currentTimeMillis();
                            for (int i2 = 0; i2 < leader.skills.size(); i2++) {
                                leader.skills.elementAt(i2);
                            }
                            int x = player.posX;
                            int y = player.posY;
                            Player.teleportTo(leader.posX, leader.posY);
                            Bot.sleep(200L);
                            Player.teleportTo(leader.posX, leader.posY);
                            Account.getAccount().useSlot(skill.owner.index);
                            Account.getAccount().refreshSlots();
                            skill.lastUseTime = System.currentTimeMillis();
                            skill.active = true;
                            player.useSkill(GameState.skillCodes[skill.owner.index], 0);
                            Bot.sleep(1000L);
                            Player.teleportTo(x, y);
                            return;
                        }
                    }
                }
            }


        }

    }

    @Override
    public final String toString() {
        return assistMode && teamMode ? labelAssistTeam : teamMode ? labelTeam : labelDefault;
    }

    public final void setupTarget(int t, int lv, boolean asst, boolean tm) {
        initialize();
        targetType = t;
        targetLevel = lv;
        targetValid = Constants.isValidType(t);
        assistMode = asst;
        teamMode = tm;
        active = true;
    }

    public boolean isLeaderElsewhere() {
        if (active && GameState.links.size() > 0 && ((Link) GameState.links.firstElement()).id != Player.getPlayer().playerId) {
            return true;
        }
        return false;
    }

    private static final String decodeBytes(byte[] data) {
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] k = {};

        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xFF;
            int a = (i * 13) & 0xFF;
            int c = k[(i * 7 + 3) & 0xF] & 0xFF;
            int dd = k[i & 0xF] & 0xFF;
            buf[i] = (byte)(((b ^ a ^ c) - dd) & 0xFF);
        }

        // the last two bytes hold a 16-bit checksum of the decoded text
        int sum = 0;
        for (int i = 0; i < len; i++) {
            int v = buf[i] & 0xFF;
            sum = (sum * 31 + v) & 0xFFFF;
        }

        int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (sum != stored) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        labelAssistTeam = decodeBytes(new byte[]{0x56, (byte)0xc2, 0x02, (byte)0xba, 0x00, 0x45, (byte)0x94, (byte)0xbd, 0x47, 0x57, 0x50, 0x51});
        labelTeam = decodeBytes(new byte[]{});
        labelDefault = decodeBytes(new byte[]{0x56, (byte)0xc2, 0x02, (byte)0xba, 0x00, 0x55, (byte)0x9a, (byte)0x85, (byte)0xd6});
    }
}
