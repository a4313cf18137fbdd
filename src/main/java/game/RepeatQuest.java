/*
 * Quest behavior on map 42 that cycles through two stages. In each stage it moves the player to a
 * stand point and selects every unfinished type-347 mover whose target matches that stage's point.
 * Each rise of the item 347 count above its best advances the stage. After the last stage it wraps
 * to stage 0, bumps level (29 wraps to 0) and changes zone. At a count of 99 it posts a notice and
 * clears the bot's state.
 */
package game;

public class RepeatQuest extends Behavior
{
  private static String labelText;
  private static String noticeText;
  private int[] moveX = { 535, 760 };
  private int[] moveY = { 528, 504 };

  private int[] matchX = { 503, 745 };
  private int[] matchY;
  private static int stageIndex = 0;
  private static int bestCount;

  public RepeatQuest()
  {
    // Stage 0 pairs stand point 535,528 with target 503,528, and stage 1 pairs 760,504 with
    // 745,480.
    int[] arrayOfInt = new int[2];
    arrayOfInt[0] = 528; arrayOfInt[1] = 480;
    matchY = arrayOfInt;
  }

  void selectMatching() {
    // The loop keeps scanning after a match, so each match is sent to the server and the last one
    // stays selected.
    for (int i = 0; i < Game.movers.size(); i++) {
      Mover mover;
      if (((mover = (Mover)Game.movers.elementAt(i)) != null) && (!mover.done) && 
        (mover.info.typeId == 347) && 
        (mover.targetX == matchX[stageIndex]) && 
        (mover.targetY == matchY[stageIndex])) {
        Player.getLocalPlayer().selectedMover = mover;
        NetworkClient.getInstance().select(mover.id);
      }
    }
    return;
  }

  @Override
  public String toString()
  {
    return labelText;
  }

  private static void initStrings() {
    byte[] keySeed = new byte[0];
    noticeText = decodeString(keySeed);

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
    state = 42;
    level = 0;
    // run resets level but not the static stageIndex, so a restart resumes at the last stage
    // reached.
    bestCount = Player.getCount(347);
  }

  @Override
  protected void step()
  {
    if (isDone(Player.getLocalPlayer())) {
      abort(true);
      return;
    }

    if (state == Config.currentMap) {
      if (Player.getCount(347) >= 99) {
        BotController.sendChat(noticeText);
        BotController.currentState = null;
        return;
      }

      // Moving ends the step; selection waits for a step where the position matches exactly.
      if ((Player.getLocalPlayer().posX != moveX[stageIndex]) || 
        (Player.getLocalPlayer().posY != moveY[stageIndex]))
      {
        Player.moveTo(moveX[stageIndex], moveY[stageIndex]);
        return;
      }

      selectMatching();

      if (Player.getCount(347) > bestCount) {
        bestCount = Player.getCount(347);

        // At stage 1 with level 29, the stage wraps to 0, level wraps to 0 and changeZone(0) runs.
        stageIndex += 1;
        if (stageIndex >= moveX.length) {
          stageIndex = 0;
          level += 1;
          if (level > 29) {
            level = 0;
          }
          changeZone(level);
          return;
        }
      }
    } else {
      travelTo(42, -1, -1, -1);
    }

    return;
  }

  static
  {
    initStrings();
  }
}
