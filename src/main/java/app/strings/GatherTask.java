package app.strings;

public class GatherTask extends BaseController
{
    public GatherTask(String name, int level)
    {
        super.reset();
        this.name = name;
        this.level = level;
    }

    public String toString()
    {
        return (new StringBuilder(labelPrefix)).append(level).append("/").append(name).toString();
    }

    @Override
    protected void tick()
    {
        if (isDone(Player.getSelf()))
        {
            stop(false);
            return;
        }
        if (BotRunner.isTracked(level))
        {
            GameItem all[] = new GameItem[12];
            Player target;
            if ((target = GameUtil.findPlayer(name)) != null)
            {
                if (Math.abs(target.posX - Player.getSelf().posX) > 50 || Math.abs(target.posY - Player.getSelf().posY) > 50)
                {
                    Player.setPosition(target.posX, target.posY);
                }
                else if (System.currentTimeMillis() - lastNotifyTime >= 5000L)
                {
                    Network.getInstance().selectUnit(target.playerId);
                    lastNotifyTime = System.currentTimeMillis();
                }
            }
            if (GameState.busy)
            {
                int i = BotRunner.countOf(level);
                i = i < 12 ? BotRunner.countOf(level) : 12;
                GameState.getSession().pending = 0;
                GameState.selected = all = collectUnits(i, level);
                Network.getInstance().sendSlots(0, GameState.selected);
                GameState.getSession().mode = 1;
                long waitStart = System.currentTimeMillis();
                do
                {
                    if (System.currentTimeMillis() - waitStart >= 5000L)
                    {
                        break;
                    }
                    GameUtil.sleep(100L);
                    if (!GameState.busy)
                    {
                        return;
                    }
                } while (true);
                Network.getInstance().flush();
                GameState.getSession().mode = 1;
                System.currentTimeMillis();
                for (int j = 0; j < 12; j++)
                {
                    if (all[j] != null)
                    {
                        int k = all[j].count;
                        Player.getSelf().inventory[k] = null;
                    }
                }

                while (GameState.busy)
                {
                    GameUtil.sleep(200L);
                }
            }
            return;
        } else
        {
            BotRunner.sendMessage(logMessage);
            BotRunner.currentTask = null;
            return;
        }
    }

    private static String labelPrefix;
    private int level;
    private static String logMessage;
    private String name;
    private long lastNotifyTime;

    static
    {
        initStrings();
        new SyncVector();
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
        logMessage = decodeString(new byte[] {});

        labelPrefix = decodeString(new byte[] {});
    }

    public GameItem[] collectUnits(int limit, int typeId)
    {
        GameItem[] inv = Player.getSelf().inventory;
        GameItem[] out = new GameItem[12];
        int idx = 0;
        for (int gid = 0; gid < inv.length; gid++)
        {
            if (inv[gid] != null && inv[gid].definition.typeId == typeId && !inv[gid].copied && limit > 0)
            {
                out[idx++] = inv[gid];
                limit--;
            }
        }

        return out;
    }
}
