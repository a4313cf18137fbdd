/*
 * Quest behavior that aborts once the local player's hp is zero or less and otherwise works toward
 * holding item 267. Holding neither 267 nor 266, it issues command 20, spawns unit 20 and waits.
 * Holding 266, it moves 168 below unit 20, sends item 266's level and waits. Once 267 is held, it
 * posts the target name to chat and clears the bot's current state.
 */
package game;

public class TutorialQuest extends Behavior
{
  private static String targetName;
  private static String labelText;

  /**
   * finish only resets the behavior; it leaves BotController.currentState as it is.
   */
  public final void finish()
  {
    super.reset();
  }

  @Override
  public String toString()
  {
    return labelText;
  }

  @Override
  protected void step()
  {
    if (Player.getLocalPlayer().hp <= 0) {
      abort(true);
      return;
    }

    if (Player.getLocalPlayer().indexOfItem(267) == -1) {
      if (Player.getLocalPlayer().indexOfItem(266) == -1) {
        Game.sendCommand(20, 0, 0);
        NetworkClient.getInstance().spawn(20, 0, 0);
        GameHelper.sleepFor(1000L);
        return;
      }
      // findUnit(20) must return a unit here, or reading its position throws.
      Player.moveTo(
        Game.findUnit(20).posX, 
        Game.findUnit(20).posY + 168);
      GameHelper.sleepFor(500L);
      NetworkClient.getInstance().send(
        Player.findItem(266).level);
      // Each branch returns after its sleep, so the item check runs again on the next step.
      GameHelper.sleepFor(2500L);
      return;
    }

    BotController.sendChat(targetName);
    BotController.currentState = null;
  }

  // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
  private static String decodeString(byte[] data) { try { int length = data.length - 2;
    byte[] chars = new byte[length];
    byte[] key = { };
    int i = 0; for (int j = 0; i < length; j++)
    {
      chars[i] = (byte)(
        (data[i] & 0xFF ^ i * 13 & 0xFF ^ 
        key[(i * 7 + 3 & 0xF)] & 0xFF) - 
        (key[(i & 0xF)] & 0xFF) & 0xFF);
      i++;
    }

    int hash = 0;
    i = 0; for (int j = 0; i < length; j++) {
      hash = (hash * 31 + (chars[i] & 0xFF) & 0xFFFF);
      i++;
    }

    int expected = (data[length] & 0xFF) << 8 | data[(length + 1)] & 0xFF;
    if (hash != expected) {
      return "";
    }
    try {
      return new String(chars, 0, length, "UTF-8"); } catch (Exception e) {
    }
    return "";
  } catch (RuntimeException failSoft) { return ""; }
  }

  private static void initStrings()
  {
    byte[] keySeed = new byte[0];
    targetName = decodeString(keySeed);

    keySeed = new byte[0];
    labelText = decodeString(keySeed);
  }

  static
  {
    initStrings();
  }
}
