/*
 * Runs one combat step of the bot on each processInput call. When the player is active, it only
 * ends the behavior, and only if the player is busy. Otherwise it handles death, hands off
 * matching inventory items when free slots run low, uses the unit in the configured slot, or moves
 * toward a target. configure must run first: it sets the slot and the priority mode and puts the
 * target coordinates at the NONE sentinels, which processInput reads as "no fixed destination".
 * targetId and the decoded strings are static, so every instance shares them.
 */
package unnamed;

public class AttackAction extends Behavior
{
    private int slot;
    /**
     * Static and shared by all instances. findPriorityTarget compares entity ids with it, and
     * processInput passes it to moveTo as the destination.
     */
    public static int targetId;
    /**
     * Selects the mode of the no-destination branch: 0 searches and then uses the slot's unit, and
     * 1 uses the unit directly. Any other value does nothing in that branch after the free-slot
     * check.
     */
    private int priority;
    private static String errorMessage;
    private static String label;

    static
    {
        // initStrings runs first, so label and errorMessage are set before any instance can return
        // or send them.
        initStrings();
        new Bootstrap();
        new Bootstrap();
    }

    public void configure(int idx, int s1)
    {
        // reset() comes before the assignments, so inherited Behavior state is cleared without
        // overwriting the values set here.
        reset();
        slot = idx;
        targetX = Constants.NONE_X;
        targetY = Constants.NONE_Y;
        priority = s1;
    }

    @Override
    public String toString()
    {
        return label;
    }

    private static GameObject findPriorityTarget()
    {
        // Later matches overwrite earlier ones, so the result is the last matching entity in list
        // order. Kinds 0 and 1 never match, and an empty list gives null.
        GameObject best = null;
        for (int i = 0; i < GameState.entities.size(); i++)
        {
            GameObject obj;
            if ((obj = (GameObject)GameState.entities.elementAt(i)).kind != 0
                    && obj.kind != 1 && obj.id == targetId)
            {
                best = obj;
            }
        }
        return best;
    }

    boolean hasPendingTarget()
    {
            // Returns true as soon as any non-null, non-cloned item has a typeId equal to a
            // positive entry of GameBot.slotTypes. Entries of zero or less never match.
            Player player = Player.current();
            for (int i = 0; i < player.items.length; i++)
            {
                GameItem item = player.items[i];
                for (int s2 = 0; s2 < GameBot.slotTypes.length; s2++)
                {
                    if (item != null && GameBot.slotTypes[s2] > 0 && item.definition.typeId == GameBot.slotTypes[s2] && !(item.cloned))
                    {
                        return true;
                    }
                }
            }
        return false;
    }

    private static void initStrings()
    {
        errorMessage = decodeString(new byte[] {});
        label = decodeString(new byte[] {});
    }

    void notifyTargets()
    {
        // Uses the same match as hasPendingTarget but sends every match through sendItem and waits
        // 50 ms after each one. An item that matches two slotTypes entries is sent twice.
        Player player = Player.current();
        for (int s3 = 0; s3 < player.items.length; s3++)
        {
            GameItem item = player.items[s3];
            for (int s2 = 0; s2 < GameBot.slotTypes.length; s2++)
            {
                if (item != null && GameBot.slotTypes[s2] > 0 && item.definition.typeId == GameBot.slotTypes[s2] && !(item.cloned))
                {
                    Account.getInstance().sendItem(item.maxValue);
                    Bot.sleep(50L);
                }
            }
        }
    }

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data)
    {
        // The last two bytes hold a 16-bit checksum, so only the bytes before them are decoded.
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[] {};
        for (int pos = 0; pos < len; pos++)
        {
            int v = data[pos] & 0xFF;
            // For each position, XOR with the low byte of pos*13, XOR with the key byte at
            // (pos*7+3) mod 16, and subtract the key byte at pos mod 16. For example, pos 2 uses
            // XOR 26 and key indexes 1 and 2.
            v ^= (pos * 13) & 0xFF;
            v ^= key[(pos * 7 + 3) & 0xF] & 0xFF;
            v -= key[pos & 0xF] & 0xFF;
            out[pos] = (byte)(v & 0xFF);
        }
        int check = 0;
        for (int i = 0; i < len; i++)
        {
            // Rolling hash, times 31 and masked to 16 bits. For example, bytes 1 and 2 give 1*31+2
            // = 33.
            check = ((check * 31) + (out[i] & 0xFF)) & 0xFFFF;
        }
        // The stored checksum is big-endian: high byte first, then low byte.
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
        // While the player is active, this tick does nothing except finish(false) when the player
        // is busy.
        if (isPlayerActive(Player.current()))
        {
            if (Player.busy)
            {
                finish(false);
            }
        }
        else
        {
            // Death with a pending flag takes precedence, and the return keeps the rest of the
            // tick from running.
            if (Player.current().dead && Player.hasPending)
            {
                handleDeath();
                return;
            }
            if (targetX == Constants.NONE_X && targetY == Constants.NONE_Y)
            {
                // With 5 or fewer free slots, the tick only hands off matching items, waiting 200
                // ms after sending them, and then returns, so no unit is used until more slots are
                // free.
                if (GameBot.countFreeSlots() <= 5)
                {
                    if (hasPendingTarget())
                    {
                        notifyTargets();
                        Bot.sleep(200L);
                    }
                    return;
                }
                if (priority == 0)
                {
                    // In mode 0 the unit is used only while no entity carries targetId. Once one
                    // appears, the player paths toward it instead.
                    if (GameBot.hasUnit(slot))
                    {
                        if (findPriorityTarget() == null)
                        {
                            Account.getInstance().useItem(GameBot.findUnit(slot).maxValue);
                            Bot.sleep(300L);
                        }
                        else
                        {
                            moveTo(AttackAction.targetId, findPath(Player.worldX, Player.worldY, Player.worldZ));
                        }
                    }
                    else
                    {
                        // A missing unit sends the error text to chat and clears
                        // GameBot.pendingHistory.
                        GameBot.sendChat(errorMessage);
                        GameBot.pendingHistory = null;
                    }
                    
                }
                if (priority == 1)
                {
                    // Mode 1 skips the entity search and uses the unit every tick, with only a 25
                    // ms pause between uses.
                    if (GameBot.hasUnit(slot))
                    {
                        Account.getInstance().useItem(GameBot.findUnit(slot).maxValue);
                        Bot.sleep(25L);
                    }
                    else
                    {
                        GameBot.sendChat(errorMessage);
                        GameBot.pendingHistory = null;
                    }
                }
            }
            else
            {
                // A fixed destination is set, so the player moves to it without a start point,
                // passing -1 for both.
                moveTo(targetX, targetY, -1, -1);
            }
        }
    }
}
