/*
 * Walks the local player toward the nearest unit of type 5, sets the game state to 4, then drops
 * inventory items through the network client with a 10 ms pause between drops. After a one-second
 * wait it clears BotController.currentState. A targetType of -1 drops every occupied slot, and any
 * other value drops only items whose info.typeId matches. The step ends early through abort(false)
 * when isDone reports the local player finished.
 */
package game;

public class DiscardTask extends Behavior
{
    public DiscardTask(int targetType)
    {
        reset();
        this.targetType = targetType;
    }

    public String toString()
    {
        return discardLabel;
    }

    @Override
    protected void step()
    {
        if (isDone(Player.getLocalPlayer()))
        {
            abort(false);
            return;
        }
        // A move is sent only when the unit is more than 22 away on either axis, the same reach
        // Game.openNpc uses.
        if (Game.findUnit(5) != null && (Math.abs(Game.findUnit(5).posX - Player.getLocalPlayer().posX) > 22 || Math.abs(Game.findUnit(5).posY - Player.getLocalPlayer().posY) > 22))
        {
            Player.moveTo(Game.findUnit(5).posX, Game.findUnit(5).posY);
        }
        Game.getInstance().setState(4);
        // When countEmptySlots reports zero, nothing is dropped, but the wait and the state reset
        // still happen.
        if (BotController.countEmptySlots() > 0)
        {
            for (int i = 0; i < Player.getLocalPlayer().inventory.length; i++)
            {
                Buff e = Player.getLocalPlayer().inventory[i];
                if (targetType == -1)
                {
                    if (e != null)
                    {
                        // The drop request passes the item's level field as its argument.
                        NetworkClient.getInstance().dropItem(e.level);
                        GameHelper.sleepFor(10L);
                    }
                    continue;
                }
                if (e != null && e.info.typeId == targetType)
                {
                    NetworkClient.getInstance().dropItem(e.level);
                    GameHelper.sleepFor(10L);
                }
            }
        }
        GameHelper.sleepFor(1000L);
        BotController.currentState = null;
        return;
    }

    private int targetType;
    private static String discardLabel;

    static
    {
        initStrings();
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
            // Base-31 rolling hash kept to 16 bits: for plain bytes 1 and 2 it gives 1*31+2 = 33.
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
        discardLabel = decodeString(new byte[] {});
    }
}
