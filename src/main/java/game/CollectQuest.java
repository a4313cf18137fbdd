/*
 * Quest behavior that keeps using item 219 at one fixed tile on map 24 until the count of item 220
 * reaches 150, then posts a chat notice and clears the bot's current state. run resets the
 * behavior, sets state to 24 and records the starting count of item 220. Each call to step then
 * aborts, travels, moves or sends. The label and notice strings are decoded once, when the class
 * loads.
 */
package game;

public class CollectQuest extends Behavior
{
  private static String labelText;
  private static String completeNotice;
  private static int bestCount;
  private static boolean pendingReward;

  @Override
  public String toString()
  {
    return labelText;
  }

  private static void initStrings() {
    byte[] keySeed = new byte[0];
    completeNotice = decodeString(keySeed);

    keySeed = new byte[0];
    labelText = decodeString(keySeed);
  }

  // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
  private static String decodeString(byte[] data) { try {
    int length = data.length - 2;
    byte[] chars = new byte[length];
    byte[] key_changeable = { };
    byte[] chars_changeable = chars;
    byte[] key = key_changeable;
    int i = 0; for (int j = 0; i < length; j++)
    {
      chars_changeable[i] = (byte)(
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
      return new String(chars_changeable, 0, length, "UTF-8"); } catch (Exception e) {
    }
    return "";
  } catch (RuntimeException failSoft) { return ""; }
  }

  public void run()
  {
    super.reset();
    state = 24;
    level = 0;
    // This count is the baseline; only a later rise above it re-arms pendingReward.
    bestCount = Player.getCount(220);
    pendingReward = true;
  }

  @Override
  protected void step()
  {
    // The isDone check comes first, so an abort wins over any travel, move or send.
    if (isDone(Player.getLocalPlayer())) {
      abort(true);
      return;
    }

    if (state == Config.currentMap) {
      if (Player.getCount(220) >= 150) {
        BotController.sendChat(completeNotice);
        BotController.currentState = null;
        return;
      }

      // Moving ends the step early; the send waits for a later step where the player stands
      // exactly on 365,335.
      if ((Player.getLocalPlayer().posX != 365) || 
        (Player.getLocalPlayer().posY != 335))
      {
        Player.moveTo(365, 335);
        return;
      }

      // The flag limits sends to one per observed rise in the count: with a count of 10 it sends
      // once, then not again until the count becomes 11.
      if (pendingReward) {
        NetworkClient.getInstance().send(
          Player.findItem(219).level);
        GameHelper.sleepFor(1000L);
        pendingReward = false;
      }

      if (Player.getCount(220) > bestCount) {
        bestCount = Player.getCount(220);
        pendingReward = true;
      }
    } else {
      travelTo(24, -1, -1, -1);
    }

    return;
  }

  static
  {
    initStrings();
  }
}
