package game;

public class GuardBehavior extends Behavior {
  private int targetType;
  private static String guardName;

  public GuardBehavior(int targetType) {
    reset();
    this.targetType = targetType;
  }

  @Override
  protected void step() {
    if (isDone(Player.getLocalPlayer())) {
      abort(false);return;
    }
    if ((Game.findUnit(5) != null) && ((Math.abs(Game.findUnit(5).posX - Player.getLocalPlayer().posX) > 22) || (Math.abs(Game.findUnit(5).posY - Player.getLocalPlayer().posY) > 22)))
    {
      Player.moveTo(Game.findUnit(5).posX, Game.findUnit(5).posY);
    }
    Game.getInstance().setState(4);
    if (BotController.countEmptySlots() > 0)
      for (int idx = 0; idx < Player.getLocalPlayer().inventory.length; idx++) {
        Buff item = Player.getLocalPlayer().inventory[idx];
        if (targetType == -1) {
          if (item != null) {
            NetworkClient.getInstance().dropItem(item.level);
            GameHelper.sleepFor(10L);
          }
        } else if ((item != null) && (item.info.typeId == targetType)) {
          NetworkClient.getInstance().dropItem(item.level);
          GameHelper.sleepFor(10L);
        }
      }
    GameHelper.sleepFor(1000L);
    BotController.currentState = null;
  }

  @Override
  public String toString() {
    return guardName;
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
    guardName = decodeString(new byte[] { -119, -18, 52, 52, -92, -102, -72, -85, -88, 70, -61, 0, -9 });
  }
}
