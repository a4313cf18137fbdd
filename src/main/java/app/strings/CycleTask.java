package app.strings;

import java.util.Calendar;
import java.util.TimeZone;

public class CycleTask extends BaseController
{
    public void begin()
    {
        super.reset();
        this.targetMap = getLevelCode();
        this.targetRoute = Config.routeFor(getLevelCode());
        this.targetSection = -2;
        this.startTime = System.currentTimeMillis();
        firstCleared = false;
        secondCleared = false;
        thirdCleared = false;
        firstEngaged = false;
        secondEngaged = false;
        thirdEngaged = false;
        if (enabled)
        {
            enabled = false;
        }
    }

    // Integer square root of the squared distance, by Newton iteration.
    public static int distanceRounded(int x1, int y1, int x2, int y2)
    {
        int d2 = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (d2 <= 0)
        {
            return 0;
        }

        int guess = (d2 + 1) / 2;

        while (true)
        {
            int prev = guess;
            guess = (guess / 2) + (d2 / (guess << 1));
            if (Math.abs(prev - guess) <= 1)
            {
                return guess;
            }
        }
    }

    public static void pickNearestTarget()
    {
        Unit nearest = null;
        int bestDist = 115;

        Player self = Player.getSelf();
        for (int i = 0; i < GameState.units.size(); i++)
        {
            Unit u = (Unit)GameState.units.elementAt(i);
            int dist = distanceRounded(self.posX, self.posY, u.targetX, u.targetY);
            if ((bestDist != -1 && dist >= bestDist) || (!BotRunner.isProtected(u.type) && (self.stats.kind != 1 || u.type.typeId != 218)))
            {
                continue;
            }
            if (BotRunner.queueSize() > 2 || u.type.category == 19 || u.type.isTarget && BotRunner.isTracked(u.type.typeId))
            {
                bestDist = dist;
                nearest = u;
            }
        }

        if (nearest != null)
        {
            Network.getInstance().targetUnit(nearest.typeId);
        }
    }

    @Override
    protected void tick()
    {
        if (isDone(Player.getSelf()))
        {
            stop(false);
            return;
        }
        if (GameState.players.size() > 1)
        {
            Network.getInstance().refresh();
        }
        if (getLevelCode() == 157)
        {
            runCycle();
            return;
        }
        if (Config.mapId == targetMap)
        {
            go(-1, pickTarget(Player.homeX, Player.homeY, Player.homeZ));
            return;
        } else
        {
            go(targetMap, targetSection, -1, -1);
            return;
        }
    }

    public String toString()
    {
        return (new StringBuilder(scorePrefix)).append(getLevelString()).toString();
    }

    public static boolean running = false;
    public static boolean enabled = false;
    public static boolean relogPending = false;
    private static String scorePrefix;
    private static String timeZoneId;
    private static String retryMessage;
    private static String relogMessage;
    private static boolean firstCleared = false;
    private static boolean secondCleared = false;
    private static boolean thirdCleared = false;
    private static boolean firstEngaged = false;
    private static boolean secondEngaged = false;
    private static boolean thirdEngaged = false;

    private long startTime;
    private long lastRetryTime;

    static
    {
        initStrings();
        new SyncVector();
    }

    public static int getCalendarField(int field)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return cal.get(field);
    }

    public static void checkRelogin()
    {
        int hour = getCalendarField(11);
        int minute = getCalendarField(12);
        if (!relogPending || running)
        {
            return;
        }
        if (hour == OptionsForm.widthValue + 1 && minute == 1)
        {
            SyncVector requests = new SyncVector();
            SyncVector targets = new SyncVector();
            targets.addElement(Player.getSelf());
            Network.getInstance().sendList(requests, targets, 2);
            relogPending = false;
            BotRunner.resetState();
        }
    }

    private void runCycle()
    {
        int hour = getCalendarField(11);
        int minute = getCalendarField(12);
        if ((Config.mapId == 157 || Config.mapId == 158 || Config.mapId == 159) && Player.actionState == 0
                && (firstCleared || secondCleared || thirdCleared || firstEngaged || secondEngaged || thirdEngaged))
        {
            firstCleared = false;
            secondCleared = false;
            thirdCleared = false;
            firstEngaged = false;
            secondEngaged = false;
            thirdEngaged = false;
            targetMap = 157;
        }
        if (!firstCleared && !secondCleared && !thirdCleared)
        {
            if (Config.mapId != 157)
            {
                go(157, -2, -1, -1);
                return;
            }
            if (!hasItem19() && firstEngaged)
            {
                firstCleared = true;
                GameUtil.sleep(250L);
                return;
            }
            if (!firstEngaged && !hasItem19())
            {
                go(199, -1);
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
            if (Config.mapId != 158)
            {
                go(158, -2, -1, -1);
                return;
            }
            if (!hasItem19() && secondEngaged)
            {
                secondCleared = true;
                GameUtil.sleep(250L);
                return;
            }
            if (!secondEngaged && !hasItem19())
            {
                go(200, -1);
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
            if (Config.mapId != 159)
            {
                go(159, -2, -1, -1);
                return;
            }
            if (thirdEngaged && !hasItem19())
            {
                thirdCleared = true;
                GameUtil.sleep(250L);
                return;
            }
            if (!thirdEngaged && !hasItem19())
            {
                if (hour == OptionsForm.widthValue || hour == OptionsForm.widthValue + 1 && minute < OptionsForm.heightValue)
                {
                    if (Player.actionState < 61)
                    {
                        go(198, -1);
                        return;
                    }
                    if (System.currentTimeMillis() - lastRetryTime >= 30000L)
                    {
                        BotRunner.sendMessage(retryMessage);
                        lastRetryTime = System.currentTimeMillis();
                        checkRelogin();
                        finishRun();
                    }
                } else
                {
                    go(198, -1);
                }
            }
            if (hasItem19())
            {
                thirdEngaged = true;
                pickNearestTarget();
                return;
            }
        } else
        if (firstCleared && secondCleared && thirdCleared)
        {
            if (Config.mapId != 157 && Config.mapId != 158 && Config.mapId != 159)
            {
                go(157, -2, -1, -1);
                return;
            }
            if (System.currentTimeMillis() - lastRetryTime >= 30000L)
            {
                BotRunner.sendMessage(relogMessage);
                lastRetryTime = System.currentTimeMillis();
                checkRelogin();
                finishRun();
                return;
            }
        }
    }

    public static boolean hasItem19()
    {
        for (int i = 0; i < GameState.units.size(); i++)
        {
            if (((Unit)GameState.units.elementAt(i)).type.category == 19)
            {
                return true;
            }
        }
        return false;
    }

    public static int getLevelCode()
    {
        if (Player.getSelf().level >= 30 && Player.getSelf().level <= 39)
        {
            return 91;
        }
        if (Player.getSelf().level >= 40 && Player.getSelf().level <= 49)
        {
            return 94;
        }
        if (Player.getSelf().level >= 50 && Player.getSelf().level <= 59)
        {
            return 105;
        }
        if (Player.getSelf().level >= 60 && Player.getSelf().level <= 69)
        {
            return 114;
        }
        if (Player.getSelf().level >= 70 && Player.getSelf().level <= 89)
        {
            return 125;
        }
        if (Player.getSelf().level >= 90)
        {
            return 157;
        } else
        {
            return -1;
        }
    }

    public static String getLevelString()
    {
        if (Player.getSelf().level >= 30 && Player.getSelf().level <= 39)
        {
            return "35";
        }
        if (Player.getSelf().level >= 40 && Player.getSelf().level <= 49)
        {
            return "45";
        }
        if (Player.getSelf().level >= 50 && Player.getSelf().level <= 59)
        {
            return "55";
        }
        if (Player.getSelf().level >= 60 && Player.getSelf().level <= 69)
        {
            return "65";
        }
        if (Player.getSelf().level >= 70 && Player.getSelf().level <= 89)
        {
            return "75";
        }
        if (Player.getSelf().level >= 90)
        {
            return "95";
        } else
        {
            return "";
        }
    }

    public static void finishRun()
    {
        if (running && !relogPending)
        {
            BotRunner.resetState();
            GameUtil.sleep(1000L);
            GameUtil.printStatus();
            running = false;
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data)
    {
        int i = data.length - 2;
        byte[] plain = new byte[i];

        byte[] xorKey = {};

        int idx = 0;
        while (idx < i)
        {
            plain[idx] = (byte)(
                (data[idx] & 255 ^ (idx * 13) & 255 ^ xorKey[(idx * 7 + 3) & 15] & 255)
                - (xorKey[idx & 15] & 255)
            );
            idx++;
        }

        int chk = 0;
        for (int j = 0; j < i; j++)
        {
            chk = (chk * 31 + (plain[j] & 255)) & 0xffff;
        }

        int expected = ((data[i] & 255) << 8) | (data[i + 1] & 255);
        if (chk != expected)
        {
            return "";
        }
        try
        {
            return new String(plain, 0, i, "UTF-8");
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    private static void initStrings()
    {
        timeZoneId = decodeString(new byte[] {});

        retryMessage = decodeString(new byte[] {});

        relogMessage = decodeString(new byte[] {});

        scorePrefix = decodeString(new byte[] {});
    }
}
