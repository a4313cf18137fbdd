package app.strings;

public final class AttackTask extends BaseController {
    private boolean autoMode;
    private static String labelActive;
    private static String labelGuarded;
    private long lastTriggerTime = 0L;
    private static String labelIdle;
    private boolean flagForced;

    static {
        initLabels();
        new SyncVector();
    }

    @Override
    public final void update() {
        if (BaseController.isFinishedFor(Player.current())) {
            BaseController.setFinished(true);
            return;
        }
        if (this.primaryId != Config.kindA || (!this.validKind && this.secondaryId != Config.kindB)) {
            this.start(this.primaryId, this.secondaryId, -1, -1);
            return;
        }
        BotRunner.reportPeriodically();
        final Player current = Player.current();

        if (this.autoMode && GameState.combatants.size() > 1 && current.location.type == 6) {
            for (int n = 0; n < current.skills.size(); ++n) {
                final Skill2 skill = (Skill2)current.skills.elementAt(n);
                if (skill != null && skill.owner.category == 4) {
                    // Use the category-4 skill on a fallen party member, at most once every three seconds
                    if (System.currentTimeMillis() - this.lastTriggerTime > 3000L) {
                        for (int i = 0; i < GameState.combatants.size(); ++i) {
                            final Combatant other = (Combatant)GameState.combatants.elementAt(i);
                            if (other.id != current.ownId) {
                                final Player player = other.player;
                                if (player != null && player.health <= 0) {
                                    final int savedX = current.posX;
                                    final int savedY = current.posY;
                                    Player.moveTo(player.posX, player.posY);
                                    Clock.sleep(500L);
                                    if (BaseController.isFinishedFor(player)) {
                                        this.lastTriggerTime = System.currentTimeMillis();
                                        Network.getInstance().selectTarget(other.id);
                                        skill.startTime = System.currentTimeMillis();
                                        skill.active = true;
                                        current.pressKey(GameState.keyCodes[skill.owner.index], 0);
                                        Clock.sleep(1000L);
                                    }
                                    Player.moveTo(savedX, savedY);
                                    return;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        final Player combatant = (GameState.combatants.size() > 0) ? ((Combatant)GameState.combatants.firstElement()).player : null;
        if (this.flagForced && this.hasOtherTarget() && combatant != null && current.location.type == 6) {
            for (int j = 0; j < current.skills.size(); ++j) {
                final Skill2 skill = (Skill2)current.skills.elementAt(j);
                if (skill != null && !skill.isCoolingDown() && skill.owner.category == 2
                        && (skill.owner.index < 67 || skill.owner.index > 72)) {
                    System.currentTimeMillis();
                    for (int k = 0; k < combatant.skills.size(); ++k) {
                        combatant.skills.elementAt(k);
                    }
                    final int savedX = current.posX;
                    final int savedY = current.posY;
                    Player.moveTo(combatant.posX, combatant.posY);
                    Clock.sleep(200L);
                    Player.moveTo(combatant.posX, combatant.posY);
                    Network.getInstance().castSkill(skill.owner.index);
                    Network.getInstance().confirmCast();
                    skill.startTime = System.currentTimeMillis();
                    skill.active = true;
                    current.pressKey(GameState.keyCodes[skill.owner.index], 0);
                    Clock.sleep(1000L);
                    Player.moveTo(savedX, savedY);
                    return;
                }
            }
        }
    }

    @Override
    public final String toString() {
        if (this.flagForced && this.autoMode) {
            return AttackTask.labelActive;
        }
        if (this.autoMode) {
            return AttackTask.labelGuarded;
        }
        return AttackTask.labelIdle;
    }

    public final void configure(final int primaryId, final int secondaryId, final boolean flagForced, final boolean autoMode) {
        super.reset();
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.validKind = Config.isValidKind(primaryId);
        this.flagForced = flagForced;
        this.autoMode = autoMode;
        super.started = true;
    }

    public boolean hasOtherTarget() {
        boolean b = true;
        if (!this.started || GameState.combatants.size() <= 0 || ((Combatant) GameState.combatants.firstElement()).id == Player.current().ownId) {
            b = false;
        }
        return b;
    }

    // Decodes an encoded string literal; yields "" when the trailing checksum does not match
    private static String decodeString(final byte[] array) {
        final int n = array.length - 2;
        final byte[] bytes = new byte[n];
        final byte[] key = {};
        for (int i = 0; i < n; ++i) {
            bytes[i] = (byte) ((((array[i] & 0xFF) ^ (i * 13 & 0xFF)) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < n; ++j) {
            hash = (hash * 31 + (bytes[j] & 0xFF)) % 65536;
        }
        if (hash != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(bytes, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private static void initLabels() {
        AttackTask.labelActive = decodeString(new byte[] { 86, -62, 2, -70, 0, 69, -108, -67, 71, 87, 80, 81 });
        AttackTask.labelGuarded = decodeString(new byte[0]);
        AttackTask.labelIdle = decodeString(new byte[] { 86, -62, 2, -70, 0, 85, -102, -123, -42 });
    }
}
