/*
 * Walks to an object or position and attacks targets along the way, with a clock-based hand-off to
 * GameBot.actionRunner. setPosition resets the behavior and stores the target coordinates, object
 * index and tile. On each processInput tick, a player who is active and busy ends the behavior
 * with success. Otherwise, when SettingsForm.optionTwo is on, two CycleController calendar fields
 * are compared with configured values, which can push actionRunner and end the tick. After that,
 * with no target coordinates, it stops, attacks a found target, or paths toward objectIndex; with
 * coordinates, it moves from start to target.
 */
package unnamed;

public class TargetAction extends Behavior
{
    public int objectIndex;
    private static String prefix;
    private static String suffix;
    private static String fallbackText;

    @Override
    public String toString()
    {
        String tail2 = "";
        // The suffix is appended only while GameBot.autoFlagH is set, in both the named and the
        // fallback form.
        if (GameBot.autoFlagH)
        {
            tail2 = suffix;
        }

        // Index 0 is excluded as well as out-of-range values, so objectIndex 0 shows fallbackText.
        if (objectIndex > 0 && objectIndex < GameObject.objects.length)
        {
            return new StringBuilder(prefix).append(GameObject.objects[objectIndex].name).append(tail2).toString();
        }
        else
        {
            return fallbackText.concat(tail2);
        }
    }
    static
    {
        // The strings are decoded before any instance can build its toString text.
        initStrings();
        new Bootstrap();
    }
    

    private static void initStrings()
    {
        suffix = decodeString(new byte[] {});
        prefix = decodeString(new byte[] {});
        fallbackText = decodeString(new byte[] {});
    }

    public void setPosition(int objectIdx, int x, int y)
    {
        // reset() comes first so the assignments below are not cleared. The tile is derived from x
        // alone through Constants.tileAt.
        reset();
        targetX = x;
        targetY = y;
        objectIndex = objectIdx;
        tile = Constants.tileAt(x);
    }
    
    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data)
    {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[] {};
        for (int pos = 0; pos < len; pos++)
        {
            int v = data[pos] & 0xFF;
            v ^= (pos * 13) & 0xFF;
            v ^= key[(pos * 7 + 3) & 0xF] & 0xFF;
            v -= key[pos & 0xF] & 0xFF;
            out[pos] = (byte) (v & 0xFF);
        }
        int check = 0;
        for (int i = 0; i < len; i++)
        {
            check = ((check * 31) + (out[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        boolean ok = (check == expected);
        if (!ok) return "";
        try
        {
            return new String(out, 0, len, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    @Override
    protected void processInput()
    {
        if (isPlayerActive(Player.current()))
        {
            if (Player.busy)
            {
                finish(true);
            }
        }
        else
        {
            if (SettingsForm.optionTwo)
            {
                // When fields 11 and 12 equal gridWidth and gridHeight, actionRunner is always
                // reset and pushed. Only at level code 157 are joinPending set and sessionRunning
                // cleared first.
                if (CycleController.getCalendarField(11) == SettingsForm.gridWidth && CycleController.getCalendarField(12) == SettingsForm.gridHeight)
                {
                    if (CycleController.getLevelCode() == 157)
                    {
                        CycleController.joinPending = true;
                        CycleController.sessionRunning = false;
                    }
                    GameBot.actionRunner.reset();
                    GameBot.pushState(GameBot.actionRunner);
                    return;
                }
                // Matches one unit later in field 11 with the same field 12, and only at level
                // code 157, where it sets the two flags back. For example, gridWidth 6 matches
                // when field 11 is 7.
                if (CycleController.getCalendarField(11) == SettingsForm.gridWidth + 1 && CycleController.getCalendarField(12) == SettingsForm.gridHeight && CycleController.getLevelCode() == 157)
                {
                    CycleController.joinPending = false;
                    CycleController.sessionRunning = true;
                    GameBot.actionRunner.reset();
                    GameBot.pushState(GameBot.actionRunner);
                    return;
                }
                if (SettingsForm.optionThree)
                {
                    // While paused, every tick hands control to actionRunner and returns before
                    // any movement.
                    if (CycleController.paused)
                    {
                        GameBot.actionRunner.reset();
                        GameBot.pushState(GameBot.actionRunner);
                        return;
                    }
                    // Unit 280 is used only when fields 11 and 12 equal ticks and speed and the
                    // player holds that unit.
                    if (CycleController.getCalendarField(11) == SettingsForm.ticks && CycleController.getCalendarField(12) == SettingsForm.speed && GameBot.hasUnit(280) && !CycleController.paused)
                    {
                        Account.getInstance().useItem(GameBot.findUnit(280).maxValue);
                        Bot.sleep(200L);
                    }
                }
            }
            if (targetX == Constants.NONE_X && targetY == Constants.NONE_Y)
            {
                // The behavior stops only when all four conditions hold at once; otherwise the
                // tick goes on to choose a target.
                if ((Player.canRetreat && GameBot.hasFullStack() && GameBot.countFreeSlots() <= 5 && !Constants.isValid(Constants.NONE_X)))
                {
                    Behavior.stop();
                    return;
                }
                setState(-1);
                // With attacks enabled and a target found, that target becomes the player's
                // pendingTarget and is committed. Otherwise the player paths toward objectIndex.
                if (GameBot.attackEnabled && findTarget() != null)
                {
                    Player.current().pendingTarget = findTarget();
                    commit(-1);
                }
                else
                {
                    moveTo(objectIndex, findPath(Player.worldX, Player.worldY, Player.worldZ));
                }
            }
            else
            {
                // With a fixed destination the player moves from the recorded start point instead
                // of path-finding to the object.
                moveTo(targetX, targetY, startX, startY);
            }
        }
    }
}
