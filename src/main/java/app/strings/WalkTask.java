package app.strings;

public class WalkTask extends BaseController
{
    public int mode;

    public void configure(int mode)
    {
        super.reset();
        this.targetMap = Config.mapId;
        this.targetSection = Config.mapSection;
        this.mode = mode;
    }

    public String toString()
    {
        return (new StringBuilder(walkPrefix)).append(mode != 1 ? walkOffLabel : walkOnLabel).append(")").toString();
    }

    @Override
    protected void tick()
    {
        if (isDone(Player.getSelf()))
        {
            stop(true);
            return;
        }
        if (Player.autoRun && (Config.mapId != targetMap || Config.mapSection != targetSection))
        {
            go(targetMap, targetSection, -1, -1);
            return;
        } else
        {
            setStage(mode);
            return;
        }
    }

    private static String walkPrefix;
    private static String walkOnLabel;
    private static String walkOffLabel;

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
        walkPrefix = decodeString(new byte[] {});

        walkOnLabel = decodeString(new byte[] {});

        walkOffLabel = decodeString(new byte[] {});
    }
}
