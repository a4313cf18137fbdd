/*
 * Moves the player. captureState records the current tile as the start point and puts the target
 * at the NONE sentinels. processInput then runs each tick. It finishes with success when the
 * player is active and busy. It walks from the stored start to the target while the player is busy
 * and a target coordinate is set. Otherwise it requests a path from the player's world position
 * and sets state -1. resolveTarget always returns the entity at the player's tile; in auto mode
 * with a non-empty slot group it first calls setTarget.
 */
package unnamed;

public class MoveAction extends Behavior
{
    private static String label;

    static
    {
        initStrings();
        new Bootstrap();
    }

    @Override
    public final String toString()
    {
        return label;
    }

    @Override
    protected final GameObject resolveTarget(Player player, int s1, int slot, Player update, boolean pathFlag)
    {
        // Both branches return the same lookup; the condition only decides whether setTarget runs
        // first.
        if (GameBot.autoMode && GameBot.slotGroups[Constants.NONE_X].size() > 0)
        {
            setTarget(slot, pathFlag);
            return Behavior.findEntity(player.tileX, player.tileY);
        }
        return Behavior.findEntity(player.tileX, player.tileY);
    }

    public final void captureState()
    {
        // reset() runs before the start tile is recorded, so inherited state cannot overwrite the
        // new start point.
        reset();
        targetX = Constants.NONE_X;
        targetY = Constants.NONE_Y;
        startX = Player.current().tileX;
        startY = Player.current().tileY;
    }

    private static void initStrings()
    {
        label = decodeString(new byte[] {
        });
    }

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data)
    {
        // Decodes the same way as the other actions: a position-dependent XOR and subtract, a
        // 16-bit ×31 checksum, and a big-endian check in the last two bytes.
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[] {};
        for (int pos = 0; pos < len; pos++)
        {
            int v = data[pos] & 0xFF;
            v ^= (pos * 13) & 0xFF;
            v ^= key[(pos * 7 + 3) & 0xF] & 0xFF;
            v -= key[pos & 0xF] & 0xFF;
            out[pos] = (byte)(v & 0xFF);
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
    public final void processInput()
    {
        if (isPlayerActive(Player.current()))
        {
            if (Player.busy)
            {
                finish(true);
            }
        }
        else if (Player.busy && (targetX != Constants.NONE_X || targetY != Constants.NONE_Y))
        {
            moveTo(targetX, targetY, startX, startY);
        }
        else
        {
            moveTo(-1, findPath(Player.worldX, Player.worldY, Player.worldZ));
            setState(-1);
        }
    }
}
