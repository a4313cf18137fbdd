package game;

public final class AttackBehavior extends Behavior {
  private boolean aggressive;
  private boolean flagged;
  private long lastAttackTime = 0L;
  private static String nameAggressiveFlagged;
  private static String nameAggressive;
  private static String nameDefault;

  @Override
  public final void step() {
    if (Behavior.isDone(Player.getLocalPlayer())) {
      Behavior.abort(true);return;
    }
    if ((type != Config.currentMap) || ((!typeValid) && (subtype != Config.currentZone))) { travelTo(type, subtype, -1, -1);return; }
    BotController.reportPeriodically();
    Player self = Player.getLocalPlayer();
    if ((aggressive) && (Game.allies.size() > 1) && (self.zone.kind == 6)) {
      for (int i = 0; i < self.cooldowns.size(); i++) {
        Cooldown skill;
        if (((skill = (Cooldown)self.cooldowns.elementAt(i)) != null) && (skill.layout.flags == 4))
        {
          if (System.currentTimeMillis() - lastAttackTime > 3000L) {
            for (int j = 0; j < Game.allies.size(); j++) {
              Ally ally;
              if (((ally = (Ally)Game.allies.elementAt(j)).entityId != self.id) && (ally.owner != null) && (ally.owner.hp <= 0))
              {
                int savedX = self.posX;
                int savedY = self.posY;
                Player allyPlayer;
                Player.moveTo((allyPlayer = ally.owner).posX, allyPlayer.posY);
                GameHelper.sleepFor(500L);
                if (Behavior.isDone(allyPlayer)) {
                  lastAttackTime = System.currentTimeMillis();
                  NetworkClient.getInstance().interact(ally.entityId);
                  skill.startTime = System.currentTimeMillis();
                  skill.active = true;
                  self.useItem(Game.slotIds[skill.layout.slotIndex], 0);
                  GameHelper.sleepFor(1000L);
                }
                Player.moveTo(savedX, savedY);
                return;
              }
            }
          }
          break;
        }
      }
    }
    Player leader = null;
    if (Game.allies.size() > 0) leader = ((Ally)Game.allies.firstElement()).owner;
    if ((flagged) && (isTargetAvailable()) && (leader != null) && (self.zone.kind == 6))
    {
      for (int i = 0; i < self.cooldowns.size(); i++) {
        Cooldown basic;
        if (((basic = (Cooldown)self.cooldowns.elementAt(i)) != null) && (!basic.isRunning()) && (basic.layout.flags == 2) && (
          (basic.layout.slotIndex < 67) || (basic.layout.slotIndex > 72)))
        {
          System.currentTimeMillis();
          for (int j = 0; j < leader.cooldowns.size(); j++)
          {
            leader.cooldowns.elementAt(j);
          }
          int savedX = self.posX;
          int savedY = self.posY;
          Player.moveTo(leader.posX, leader.posY);
          GameHelper.sleepFor(200L);
          Player.moveTo(leader.posX, leader.posY);
          NetworkClient.getInstance().swapItem(basic.layout.slotIndex);
          NetworkClient.getInstance().refresh();
          basic.startTime = System.currentTimeMillis();
          basic.active = true;
          self.useItem(Game.slotIds[basic.layout.slotIndex], 0);
          GameHelper.sleepFor(1000L);
          Player.moveTo(savedX, savedY);
          return;
        }
      }
    }
  }

  @Override
  public final String toString() {
    if ((flagged) && (aggressive)) return nameAggressiveFlagged;
    if (aggressive) return nameAggressive;
    return nameDefault;
  }

  public final void start(int targetType, int targetSubtype, boolean flagged, boolean aggressive) {
    super.reset();
    type = targetType;
    subtype = targetSubtype;
    typeValid = Config.isValidType(type);
    this.flagged = flagged;
    this.aggressive = aggressive;
    active = true;
  }

  public boolean isTargetAvailable() {
    if ((active) && (Game.allies.size() > 0) && (((Ally)Game.allies.firstElement()).entityId != Player.getLocalPlayer().id)) return true;
    return false;
  }

  // Decodes an encoded string constant; yields "" when the trailing 16-bit checksum does not match.
  private static String decodeString(byte[] buffer) { try {
    int len = buffer.length - 2;
    byte[] buf = new byte[len];
    byte[] key = {};
    for (int j = 0; j < len; j++) {
      int v = buffer[j] & 0xFF;
      v ^= (j * 13) & 0xFF;
      v ^= key[(j * 7 + 3) & 0x0F] & 0xFF;
      int k = (v - (key[j & 0x0F] & 0xFF)) & 0xFF;
      buf[j] = (byte) k;
    }
    int hash = 0;
    for (int j = 0; j < len; j++) {
      hash = (hash * 31 + (buf[j] & 0xFF)) & 0xFFFF;
    }
    int expected = ((buffer[len] & 0xFF) << 8) | (buffer[len + 1] & 0xFF);
    if (hash != expected) return "";
    try { return new String(buf, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
  } catch (RuntimeException failSoft) { return ""; }
  }

  static {
    nameAggressiveFlagged = decodeString(new byte[] { 86, -62, 2, -70, 0, 69, -108, -67, 71, 87, 80, 81 });

    nameAggressive = decodeString(new byte[] {});

    nameDefault = decodeString(new byte[] { 86, -62, 2, -70, 0, 85, -102, -123, -42 });

    new SyncList();
  }
}
