package app.strings;

public class AttackTask2 extends BaseController
{
    public AttackTask2(int targetId)
    {
        reset();
        this.targetId = targetId;
    }

    public String toString()
    {
        return attackLabel;
    }

    @Override
    protected void tick()
    {
        if (isDone(Player.getSelf()))
        {
            stop(false);
            return;
        }
        if (GameState.findUnit(5) != null && (Math.abs(GameState.findUnit(5).posX - Player.getSelf().posX) > 22 || Math.abs(GameState.findUnit(5).posY - Player.getSelf().posY) > 22))
        {
            Player.setPosition(GameState.findUnit(5).posX, GameState.findUnit(5).posY);
        }
        GameState.getSession().setAction(4);
        if (BotRunner.queueSize() > 0)
        {
            for (int i = 0; i < Player.getSelf().slots.length; i++)
            {
                GameItem e = Player.getSelf().slots[i];
                if (targetId == -1)
                {
                    if (e != null)
                    {
                        Network.getInstance().useItem(e.count);
                        GameUtil.sleep(10L);
                    }
                    continue;
                }
                if (e != null && e.definition.typeId == targetId)
                {
                    Network.getInstance().useItem(e.count);
                    GameUtil.sleep(10L);
                }
            }
        }
        GameUtil.sleep(1000L);
        BotRunner.currentTask = null;
        return;
    }

    private int targetId;
    private static String attackLabel;

    static
    {
        initStrings();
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
        attackLabel = decodeString(new byte[] {});
    }
}
