package app.strings;

public class NameLookupTask implements Runnable
{
    public NameLookupTask()
    {
    }

    public void run()
    {
        SyncVector entries = SettingsStore.listEntries();
        for (int i = 0; i < entries.size(); i++)
        {
            if (!BotRunner.loaderActive)
            {
                BotRunner.sendMessage(abortMessage);
                return;
            }
            String entry = (String)entries.elementAt(i);
            String key;
            if ((GameUtil.findPlayer(key = entry.substring(entry.indexOf(".") + 1).trim())) != null)
            {
                int cmd;
                if ((cmd = SettingsStore.getValue(key)) == 5)
                {
                    cmd = Utils.randomInRange(11, 120);
                }
                OptionsMenu.getInstance().updateItem(key, Player.getSelf().name, String.valueOf(cmd));
                Network.getInstance().sendKv(key, String.valueOf(cmd));
                BotRunner.recordEntry(key);
            } else
            {
                BotRunner.sendMessage(
                    (new StringBuilder(missingPrefix)).append(key).append(missingSuffix).toString()
                );
            }
        }

        BotRunner.sendMessage(doneMessage);
        BotRunner.loaderActive = false;
    }

    private static String missingPrefix;
    private static String missingSuffix;
    private static String abortMessage;
    private static String doneMessage;

    static
    {
        initStrings();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data)
    {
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
        abortMessage = decodeString(new byte[] {});

        missingPrefix = decodeString(new byte[] {});

        missingSuffix = decodeString(new byte[] {
            -100, 39, -124, -28, -79, 116, 11, 2, -26, -29, 15, -49, 0, 72,
            -92, -110, -98, 11, 118, -70, -43, 126, -112, 61, 118, -39
        });

        doneMessage = decodeString(new byte[] {});
    }
}
