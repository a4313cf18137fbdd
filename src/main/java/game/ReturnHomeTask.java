/*
 * Remembers a map and zone, then on each step either walks back there or applies a stored mode.
 * configure takes Config.currentMap and Config.currentZone as the target and must run before step.
 * step aborts when the local player counts as done. It travels while Player.autoReturn is set and
 * the position differs, and otherwise calls applyMode.
 */
package game;

public class ReturnHomeTask extends Behavior
{
    /**
     * Value 1 picks walkOnLabel in toString, and the same value is later handed to applyMode.
     */
    public int mode;

    public void configure(int mode)
    {
        super.reset();
        // The target is the position at call time, so later map changes do not move it.
        this.targetScreen = Config.currentMap;
        this.targetRow = Config.currentZone;
        this.mode = mode;
    }

    public String toString()
    {
        return (new StringBuilder(walkPrefix)).append(mode != 1 ? walkOffLabel : walkOnLabel).append(")").toString();
    }

    @Override
    protected void step()
    {
        if (isDone(Player.getLocalPlayer()))
        {
            abort(true);
            return;
        }
        // With autoReturn off, the task applies the mode wherever the player stands.
        if (Player.autoReturn && (Config.currentMap != targetScreen || Config.currentZone != targetRow))
        {
            travelTo(targetScreen, targetRow, -1, -1);
            return;
        } else
        {
            applyMode(mode);
            return;
        }
    }

    private static String walkPrefix;
    private static String walkOnLabel;
    private static String walkOffLabel;

    static
    {
        initStrings();
        new SyncList();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data)
    { try {
        // The last two bytes hold a checksum, so the text is two bytes shorter; input of fewer
        // than two bytes throws here and the outer catch returns an empty result.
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
        walkPrefix = decodeString(new byte[] {});

        walkOnLabel = decodeString(new byte[] {});

        walkOffLabel = decodeString(new byte[] {});
    }
}
