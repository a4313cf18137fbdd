/*
 * Walks the high-score entries. For each name whose player is present, it records a score both
 * locally and on the server, then travels to that player; absent names are reported in chat.
 * BotController.rosterActive is read before each entry, so clearing it elsewhere stops the loop
 * with abortMessage. Finishing the list sends stopMessage and clears the flag.
 */
package game;

public class RosterBroadcastTask implements Runnable
{
    public RosterBroadcastTask()
    {
    }

    public void run()
    {
        SyncList entries = HighScores.getEntries();
        for (int i = 0; i < entries.size(); i++)
        {
            if (!BotController.rosterActive)
            {
                BotController.sendChat(abortMessage);
                return;
            }
            // An entry such as "3. bob " yields the key "bob"; without a dot, indexOf gives -1, so
            // the whole entry is trimmed.
            String entry = (String)entries.elementAt(i);
            String key;
            if ((GameHelper.findByName(key = entry.substring(entry.indexOf(".") + 1).trim())) != null)
            {
                int cmd;
                // A stored score of 5 is replaced by a value from Utils.randomBetween(11, 120);
                // any other score is sent unchanged.
                if ((cmd = HighScores.getScore(key)) == 5)
                {
                    cmd = Utils.randomBetween(11, 120);
                }
                // The menu item and the server record carry the same value, and both are written
                // before travelTo moves toward that player.
                MenuModel.getInstance().addItem(key, Player.getLocalPlayer().name, String.valueOf(cmd));
                NetworkClient.getInstance().sendRecord(key, String.valueOf(cmd));
                BotController.travelTo(key);
            } else
            {
                BotController.sendChat(
                    (new StringBuilder(missingPrefix)).append(key).append(missingSuffix).toString()
                );
            }
        }

        BotController.sendChat(stopMessage);
        BotController.rosterActive = false;
    }

    private static String missingPrefix;
    private static String missingSuffix;
    private static String abortMessage;
    private static String stopMessage;

    static
    {
        initStrings();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data)
    { try {
        int i = data.length - 2;
        byte[] plain = new byte[i];

        // Placeholder decoding key; the real 16 key bytes go here.
        byte[] xorKey = new byte[16];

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
            // Rolling checksum mod 65536: plain bytes 65, 66 give 65, then 65*31+66 = 2081, which
            // must equal the last two input bytes read big-endian.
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
        abortMessage = decodeString(new byte[] {});

        missingPrefix = decodeString(new byte[] {});

        missingSuffix = decodeString(new byte[] {
            -100, 39, -124, -28, -79, 116, 11, 2, -26, -29, 15, -49, 0, 72,
            -92, -110, -98, 11, 118, -70, -43, 126, -112, 61, 118, -39
        });

        stopMessage = decodeString(new byte[] {});
    }
}
