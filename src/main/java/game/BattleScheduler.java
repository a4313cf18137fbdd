/*
 * Runs a leveling behavior that picks a hunting map from the local player's stage and, at stage 90
 * and above, runs a timed cycle over maps 157, 158 and 159. BotController's worker calls step once
 * per tick. step then travels toward targetScreen, seeks any monster there, or hands over to
 * runCycle. Cycle progress lives in six static cleared and engaged flags, so every instance shares
 * it. The chat messages, the time zone id and the toString prefix come from byte arrays decoded
 * once when the class loads.
 */
package game;

import java.util.Calendar;
import java.util.TimeZone;

public class BattleScheduler extends Behavior
{
    /**
     * Prepares a run. The inherited state is cleared first, because reset sets targetScreen and
     * targetRow to -1. Then the destination for the current stage is chosen and every cycle flag
     * is cleared. A targetRow of -2 makes travelTo request zone 0 and skip its zone check.
     */
    public void start()
    {
        super.reset();
        this.targetScreen = getLevelGroupCode();
        this.tile = Config.tileAt(getLevelGroupCode());
        this.targetRow = -2;
        this.startTime = System.currentTimeMillis();
        firstCleared = false;
        secondCleared = false;
        thirdCleared = false;
        firstEngaged = false;
        secondEngaged = false;
        thirdEngaged = false;
        if (nightMode)
        {
            nightMode = false;
        }
    }

    // Integer square root of the squared distance, by Newton iteration.
    public static int distanceRounded(int x1, int y1, int x2, int y2)
    {
        // A zero sum means the points coincide, and a negative one can only come from the squares
        // overflowing int; both cases return 0.
        int d2 = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (d2 <= 0)
        {
            return 0;
        }

        int guess = (d2 + 1) / 2;

        while (true)
        {
            int prev = guess;
            // Each pass computes guess/2 + d2/(2*guess) with integer division and stops once two
            // successive guesses differ by at most 1. Example: (0,0) to (3,4) gives d2 = 25 and
            // guesses 13, 6 and 5; 5 is returned because |6 - 5| = 1.
            guess = (guess / 2) + (d2 / (guess << 1));
            if (Math.abs(prev - guess) <= 1)
            {
                return guess;
            }
        }
    }

    /**
     * Finds the closest qualifying mover and asks the network client to select it; nothing is sent
     * when no mover qualifies.
     */
    public static void pickNearestTarget()
    {
        Mover nearest = null;
        // Starting at 115 means a mover counts only when it is strictly closer than 115, and each
        // accepted mover lowers the bar to its own distance.
        int bestDist = 115;

        Player self = Player.getLocalPlayer();
        for (int i = 0; i < Game.movers.size(); i++)
        {
            Mover u = (Mover)Game.movers.elementAt(i);
            int dist = distanceRounded(self.posX, self.posY, u.targetX, u.targetY);
            // A mover stays in play when isProtected accepts its info, or when the local command
            // kind is 1 and the mover's type is 218.
            if ((bestDist != -1 && dist >= bestDist) || (!BotController.isProtected(u.info) && (self.cmd.kind != 1 || u.info.typeId != 218)))
            {
                continue;
            }
            // Accepted only when the bag has more than two empty slots, the mover is category 19,
            // or it is stackable and a unit of its type is already held. Example: with exactly two
            // empty slots, a nearer stackable type that is not held is passed over.
            if (BotController.countEmptySlots() > 2 || u.info.category == 19 || u.info.stackable && BotController.hasUnit(u.info.typeId))
            {
                bestDist = dist;
                nearest = u;
            }
        }

        if (nearest != null)
        {
            NetworkClient.getInstance().selectTarget(nearest.id);
        }
    }

    @Override
    protected void step()
    {
        // A local player at 0 hp or below ends this behavior and returns to the one below it on
        // the stack.
        if (isDone(Player.getLocalPlayer()))
        {
            abort(false);
            return;
        }
        if (Game.players.size() > 1)
        {
            NetworkClient.getInstance().refresh();
        }
        // Stages 90 and above map to 157, which switches to the three-map cycle instead of plain
        // hunting.
        if (getLevelGroupCode() == 157)
        {
            runCycle();
            return;
        }
        if (Config.currentMap == targetScreen)
        {
            // Already on the hunting map, so any monster type is sought. packPosition folds the
            // three screen values into a 0-7 mask, and reserve sends that mask as the mode.
            seek(-1, packPosition(Player.screenX, Player.screenY, Player.screenZ));
            return;
        } else
        {
            // Called again on each tick; each travelTo call does only one of a map change, a zone
            // change or a walk.
            travelTo(targetScreen, targetRow, -1, -1);
            return;
        }
    }

    public String toString()
    {
        // Produces the prefix followed by the band label, for example the prefix plus "75" for
        // stages 70 to 89.
        return (new StringBuilder(scorePrefix)).append(getLevelString()).toString();
    }

    /**
     * finishRun reads this together with startPending to decide whether a finished cycle pops the
     * state.
     */
    public static boolean stopRequested = false;
    public static boolean nightMode = false;
    /**
     * checkRelogin acts only while this is true and clears it after acting.
     */
    public static boolean startPending = false;
    private static String scorePrefix;
    private static String timeZoneId;
    private static String retryMessage;
    private static String relogMessage;
    /**
     * Progress flags for runCycle. "Engaged" means a category-19 mover was seen on that stage's
     * map, and "cleared" means it later vanished. start resets them, and so does the check at the
     * top of runCycle.
     */
    private static boolean firstCleared = false;
    private static boolean secondCleared = false;
    private static boolean thirdCleared = false;
    private static boolean firstEngaged = false;
    private static boolean secondEngaged = false;
    private static boolean thirdEngaged = false;

    private long startTime;
    /**
     * Holds the time of the last retry or relog message. It starts at 0, so the first 30 s check
     * passes at once.
     */
    private long lastRetryTime;

    /**
     * Runs once at class load, so the strings are set before any instance steps.
     */
    static
    {
        initStrings();
        new SyncList();
    }

    /**
     * Field numbers follow java.util.Calendar, where 11 is HOUR_OF_DAY and 12 is MINUTE. Each call
     * builds a new Calendar for the current instant in the timeZoneId zone.
     */
    public static int getCalendarField(int field)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return cal.get(field);
    }

    /**
     * Acts only while startPending is set and no stop is requested, and only during minute 1 of
     * hour settingOne + 1. Example: with settingOne = 20 it fires from 21:01:00 to 21:01:59.
     */
    public static void checkRelogin()
    {
        int hour = getCalendarField(11);
        int minute = getCalendarField(12);
        if (!startPending || stopRequested)
        {
            return;
        }
        if (hour == OptionsForm.settingOne + 1 && minute == 1)
        {
            SyncList requests = new SyncList();
            SyncList targets = new SyncList();
            targets.addElement(Player.getLocalPlayer());
            // Sends an empty request list and a list holding only the local player, with mode 2.
            // It then disarms itself and returns to the previous behavior.
            NetworkClient.getInstance().sendTargets(requests, targets, 2);
            startPending = false;
            BotController.popState();
        }
    }

    /**
     * Advances the cycle one step per call. Each stage travels to its map, seeks that stage's
     * monster type until a category-19 mover appears, and marks itself engaged while one exists.
     * It marks itself cleared once none remains.
     */
    private void runCycle()
    {
        int hour = getCalendarField(11);
        int minute = getCalendarField(12);
        // Back on any cycle map with eventTime at 0 and some progress recorded, all progress is
        // dropped and the cycle restarts at map 157.
        if ((Config.currentMap == 157 || Config.currentMap == 158 || Config.currentMap == 159) && Player.eventTime == 0
                && (firstCleared || secondCleared || thirdCleared || firstEngaged || secondEngaged || thirdEngaged))
        {
            firstCleared = false;
            secondCleared = false;
            thirdCleared = false;
            firstEngaged = false;
            secondEngaged = false;
            thirdEngaged = false;
            targetScreen = 157;
        }
        // The cleared flags choose the stage. None set means map 157, only the first means 158,
        // the first two mean 159, and all three mean the wrap-up.
        if (!firstCleared && !secondCleared && !thirdCleared)
        {
            if (Config.currentMap != 157)
            {
                travelTo(157, -2, -1, -1);
                return;
            }
            // Seen earlier but gone now, so stage one counts as cleared; the call ends after a 250
            // ms pause.
            if (!hasItem19() && firstEngaged)
            {
                firstCleared = true;
                GameHelper.sleepFor(250L);
                return;
            }
            // Nothing seen yet on map 157, so monster type 199 is sought with the default mode.
            if (!firstEngaged && !hasItem19())
            {
                seek(199, -1);
                return;
            }
            if (hasItem19())
            {
                firstEngaged = true;
                pickNearestTarget();
                return;
            }
        } else
        if (firstCleared && !secondCleared && !thirdCleared)
        {
            if (Config.currentMap != 158)
            {
                travelTo(158, -2, -1, -1);
                return;
            }
            if (!hasItem19() && secondEngaged)
            {
                secondCleared = true;
                GameHelper.sleepFor(250L);
                return;
            }
            if (!secondEngaged && !hasItem19())
            {
                // Stage two seeks type 200 in the same way as stage one.
                seek(200, -1);
                return;
            }
            if (hasItem19())
            {
                secondEngaged = true;
                pickNearestTarget();
                return;
            }
        } else
        if (firstCleared && secondCleared && !thirdCleared)
        {
            if (Config.currentMap != 159)
            {
                travelTo(159, -2, -1, -1);
                return;
            }
            if (thirdEngaged && !hasItem19())
            {
                thirdCleared = true;
                GameHelper.sleepFor(250L);
                return;
            }
            if (!thirdEngaged && !hasItem19())
            {
                // Window check: any minute of hour settingOne, or the first settingTwo minutes of
                // the next hour. Example: settingOne 20 and settingTwo 30 cover 20:00 to 21:29.
                if (hour == OptionsForm.settingOne || hour == OptionsForm.settingOne + 1 && minute < OptionsForm.settingTwo)
                {
                    // Inside the window, type 198 is sought while eventTime is under 61.
                    // Otherwise, at most once every 30 s, the retry message is posted,
                    // checkRelogin runs and finishRun may pop the state.
                    if (Player.eventTime < 61)
                    {
                        seek(198, -1);
                        return;
                    }
                    if (System.currentTimeMillis() - lastRetryTime >= 30000L)
                    {
                        BotController.sendChat(retryMessage);
                        lastRetryTime = System.currentTimeMillis();
                        checkRelogin();
                        finishRun();
                    }
                } else
                {
                    // Outside the window, stage three simply seeks type 198.
                    seek(198, -1);
                }
            }
            // Also reached on the same call after the seeks above, because those branches do not
            // return.
            if (hasItem19())
            {
                thirdEngaged = true;
                pickNearestTarget();
                return;
            }
        } else
        if (firstCleared && secondCleared && thirdCleared)
        {
            // After all three stages, the bot leaves any map outside the cycle for 157. Then,
            // every 30 s, it posts the relog message and tries to finish. The flags stay set until
            // the reset at the top of this method.
            if (Config.currentMap != 157 && Config.currentMap != 158 && Config.currentMap != 159)
            {
                travelTo(157, -2, -1, -1);
                return;
            }
            if (System.currentTimeMillis() - lastRetryTime >= 30000L)
            {
                BotController.sendChat(relogMessage);
                lastRetryTime = System.currentTimeMillis();
                checkRelogin();
                finishRun();
                return;
            }
        }
    }

    /**
     * True when any current mover has category 19; runCycle uses this to tell a stage's engaged
     * and cleared states apart.
     */
    public static boolean hasItem19()
    {
        for (int i = 0; i < Game.movers.size(); i++)
        {
            if (((Mover)Game.movers.elementAt(i)).info.category == 19)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Bands of stage to map code: 30-39 is 91, 40-49 is 94, 50-59 is 105, 60-69 is 114, 70-89 is
     * 125, 90 and up is 157, and below 30 is -1.
     */
    public static int getLevelGroupCode()
    {
        if (Player.getLocalPlayer().stage >= 30 && Player.getLocalPlayer().stage <= 39)
        {
            return 91;
        }
        if (Player.getLocalPlayer().stage >= 40 && Player.getLocalPlayer().stage <= 49)
        {
            return 94;
        }
        if (Player.getLocalPlayer().stage >= 50 && Player.getLocalPlayer().stage <= 59)
        {
            return 105;
        }
        if (Player.getLocalPlayer().stage >= 60 && Player.getLocalPlayer().stage <= 69)
        {
            return 114;
        }
        if (Player.getLocalPlayer().stage >= 70 && Player.getLocalPlayer().stage <= 89)
        {
            return 125;
        }
        if (Player.getLocalPlayer().stage >= 90)
        {
            return 157;
        } else
        {
            return -1;
        }
    }

    /**
     * Uses the same bands as getLevelGroupCode, so the two tables must be changed together.
     */
    public static String getLevelString()
    {
        if (Player.getLocalPlayer().stage >= 30 && Player.getLocalPlayer().stage <= 39)
        {
            return "35";
        }
        if (Player.getLocalPlayer().stage >= 40 && Player.getLocalPlayer().stage <= 49)
        {
            return "45";
        }
        if (Player.getLocalPlayer().stage >= 50 && Player.getLocalPlayer().stage <= 59)
        {
            return "55";
        }
        if (Player.getLocalPlayer().stage >= 60 && Player.getLocalPlayer().stage <= 69)
        {
            return "65";
        }
        if (Player.getLocalPlayer().stage >= 70 && Player.getLocalPlayer().stage <= 89)
        {
            return "75";
        }
        if (Player.getLocalPlayer().stage >= 90)
        {
            return "95";
        } else
        {
            return "";
        }
    }

    /**
     * Pops only when a stop was requested and no relogin is pending. It then pauses 1 s, prints
     * status and clears the stop request.
     */
    public static void finishRun()
    {
        if (stopRequested && !startPending)
        {
            BotController.popState();
            GameHelper.sleepFor(1000L);
            GameHelper.printStatus();
            stopRequested = false;
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data)
    { try {
        // The last two bytes are a big-endian checksum, so the text is length - 2 bytes. Any
        // runtime exception here, such as a too-short array, makes the outer catch return "".
        int i = data.length - 2;
        byte[] plain = new byte[i];

        byte[] xorKey = {};

        int idx = 0;
        while (idx < i)
        {
            // Each byte is XORed with (idx * 13) & 255 and with a key byte chosen by (idx * 7 + 3)
            // & 15. The key byte at idx & 15 is then subtracted.
            plain[idx] = (byte)(
                (data[idx] & 255 ^ (idx * 13) & 255 ^ xorKey[(idx * 7 + 3) & 15] & 255)
                - (xorKey[idx & 15] & 255)
            );
            idx++;
        }

        int chk = 0;
        for (int j = 0; j < i; j++)
        {
            // Rolling hash h = h * 31 + byte, kept to 16 bits. Example: bytes 1 then 2 give 1,
            // then 33.
            chk = (chk * 31 + (plain[j] & 255)) & 0xffff;
        }

        int expected = ((data[i] & 255) << 8) | (data[i + 1] & 255);
        if (chk != expected)
        {
            return "";
        }
        try
        {
            // The bytes are read as UTF-8; an encoding failure also yields "".
            return new String(plain, 0, i, "UTF-8");
        }
        catch (Exception ex)
        {
            return "";
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

    /**
     * Fills the four strings used by toString, the chat messages and getCalendarField. Any array
     * whose checksum fails leaves its string as "".
     */
    private static void initStrings()
    {
        timeZoneId = decodeString(new byte[] {});

        retryMessage = decodeString(new byte[] {});

        relogMessage = decodeString(new byte[] {});

        scorePrefix = decodeString(new byte[] {});
    }
}
