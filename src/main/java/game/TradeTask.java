/*
 * Drives a trade of one item type with a named player. Each step aborts when the local player is
 * done, and ends the task with logMessage in chat once no unit of the type remains. Otherwise it
 * walks to the partner until within 50 on both axes, then requests a trade at most every 5
 * seconds. While Game.eventActive holds, it offers up to 12 matching items, waits, confirms and
 * clears those inventory slots.
 */
package game;

public class TradeTask extends Behavior
{
    public TradeTask(String name, int itemType)
    {
        super.reset();
        this.name = name;
        this.itemType = itemType;
    }

    public String toString()
    {
        return (new StringBuilder(labelPrefix)).append(itemType).append("/").append(name).toString();
    }

    @Override
    protected void step()
    {
        if (isDone(Player.getLocalPlayer()))
        {
            abort(false);
            return;
        }
        if (BotController.hasUnit(itemType))
        {
            Buff all[] = new Buff[12];
            Player target;
            if ((target = GameHelper.findByName(name)) != null)
            {
                if (Math.abs(target.posX - Player.getLocalPlayer().posX) > 50 || Math.abs(target.posY - Player.getLocalPlayer().posY) > 50)
                {
                    Player.moveTo(target.posX, target.posY);
                }
                else if (System.currentTimeMillis() - lastNotifyTime >= 5000L)
                {
                    NetworkClient.getInstance().requestTrade(target.id);
                    lastNotifyTime = System.currentTimeMillis();
                }
            }
            if (Game.eventActive)
            {
                int i = BotController.countUnits(itemType);
                // Caps the offer at 12, the size of the arrays: 15 matching units give 12, and 4
                // give 4.
                i = i < 12 ? BotController.countUnits(itemType) : 12;
                Game.getInstance().counter = 0;
                Game.eventBuffs = all = collectUnits(i, itemType);
                NetworkClient.getInstance().requestBuffs((byte) 0, Game.eventBuffs);
                Game.getInstance().command = 1;
                long waitStart = System.currentTimeMillis();
                // Polls every 100 ms for at most 5 seconds; if the event ends meanwhile, the step
                // returns without confirming.
                do
                {
                    if (System.currentTimeMillis() - waitStart >= 5000L)
                    {
                        break;
                    }
                    GameHelper.sleepFor(100L);
                    if (!Game.eventActive)
                    {
                        return;
                    }
                } while (true);
                NetworkClient.getInstance().confirmBuffs();
                Game.getInstance().command = 1;
                System.currentTimeMillis();
                // Frees each offered slot by its Buff.slot index, skipping the null entries past
                // the collected ones.
                for (int j = 0; j < 12; j++)
                {
                    if (all[j] != null)
                    {
                        int k = all[j].slot;
                        Player.getLocalPlayer().inventory[k] = null;
                    }
                }

                // Blocks the calling thread, checking every 200 ms, until the event ends.
                while (Game.eventActive)
                {
                    GameHelper.sleepFor(200L);
                }
            }
            return;
        } else
        {
            BotController.sendChat(logMessage);
            BotController.currentState = null;
            return;
        }
    }

    private static String labelPrefix;
    private int itemType;
    private static String logMessage;
    private String name;
    private long lastNotifyTime;

    static
    {
        initStrings();
        new SyncList();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data)
    { try {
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
    } catch (RuntimeException failSoft) { return ""; }
    }

    private static void initStrings()
    {
        logMessage = decodeString(new byte[] {});

        labelPrefix = decodeString(new byte[] {});
    }

    /**
     * Takes matching, non-upgraded items in inventory order into a 12-slot array and leaves the
     * rest null. limit must not exceed 12, or a thirteenth match throws
     * ArrayIndexOutOfBoundsException; step keeps within this by capping the count.
     */
    public Buff[] collectUnits(int limit, int typeId)
    {
        Buff[] inv = Player.getLocalPlayer().inventory;
        Buff[] out = new Buff[12];
        int idx = 0;
        for (int gid = 0; gid < inv.length; gid++)
        {
            // limit > 0 stops taking items once the quota is met, though the loop still scans the
            // rest of the inventory.
            if (inv[gid] != null && inv[gid].info.typeId == typeId && !inv[gid].upgraded && limit > 0)
            {
                out[idx++] = inv[gid];
                limit--;
            }
        }

        return out;
    }
}
