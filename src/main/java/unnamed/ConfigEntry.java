/*
 * Parses configuration tables from one packet into static ObjectCache maps, each keyed by the
 * decimal string of a short key. loadTables clears the maps and then reads sections in a fixed
 * order that must match the packet layout. First come three blocks of `count` entries for byName,
 * byCode and byId, then a block of roots. Next come three blocks of cnt3 entries for byKind,
 * byGroup and byType, and last a block of layouts with six int arrays per key. Each parsed entry
 * stores key2 as levelIndex and a children map of ConfigEntry records that carry count and flag.
 */
package unnamed;

public final class ConfigEntry
{
    /**
     * count and flag are filled only on child records; top-level entries keep 0 in both.
     */
    public int count;
    public int flag;
    public int levelIndex;
    public static ObjectCache byId;
    public static ObjectCache byName;
    public static ObjectCache byCode;
    public static ObjectCache byKind;
    public static ObjectCache byGroup;
    public static ObjectCache byType;
    public static ObjectCache layouts;
    /**
     * Per-instance map from the decimal string of a child id to its ConfigEntry. Only loadTables
     * fills it.
     */
    public ObjectCache children;
    private static ObjectCache roots;

    static
    {
        byName = new ObjectCache();
        byCode = new ObjectCache();
        byId = new ObjectCache();
        byKind = new ObjectCache();
        byGroup = new ObjectCache();
        byType = new ObjectCache();
        roots = new ObjectCache();
        layouts = new ObjectCache();
        new Bootstrap();
    }

    public ConfigEntry()
    {
        children = new ObjectCache();
        count = 0;
        flag = 0;
    }

    /**
     * The packet input must be positioned at the start of the table data, because every section is
     * read in sequence with no markers between them. One misread length shifts every read that
     * follows.
     */
    public static void loadTables(Packet packet)
    {
        try
        {
            byId.map.clear();
            byName.map.clear();
            byCode.map.clear();
            byType.map.clear();
            byKind.map.clear();
            byGroup.map.clear();
            layouts.map.clear();
            // Read as an unsigned byte, so between 0 and 255. The same count serves all three of
            // the first sections.
            int count = packet.getInput().readUnsignedByte();
            for (int i = 0; i < count; i++)
            {
                // size is a signed byte. The loop reads one triple of shorts (id, count, flag) for
                // each j below size-2, stepping by 3. For example, size 8 runs j=0 and j=3, which
                // is two triples. A size of 2 or less reads none.
                int size = (int)packet.getInput().readByte();
                // key1 becomes the map key as text (for example -3 becomes "-3"), and key2 becomes
                // levelIndex.
                short key1 = packet.getInput().readShort();
                short key2 = packet.getInput().readShort();
                ConfigEntry entry;
                (entry = new ConfigEntry()).levelIndex = key2;
                ConfigEntry child;
                for (int j = 0; j < size - 2; j += 3)
                {
                    short id = packet.getInput().readShort();
                    short val = packet.getInput().readShort();
                    short extra = packet.getInput().readShort();
                    (child = new ConfigEntry()).count = val;
                    child.flag = extra;
                    entry.children.put(String.valueOf(id), child);
                }
                // After this block the input sits at the next section, which the following loop
                // reads into byCode.
                byName.put(String.valueOf(key1), entry);
            }
            for (int i = 0; i < count; i++)
            {
                int size = (int)packet.getInput().readByte();
                short key1 = packet.getInput().readShort();
                short key2 = packet.getInput().readShort();
                ConfigEntry entry;
                (entry = new ConfigEntry()).levelIndex = key2;
                ConfigEntry child;
                for (int j = 0; j < size - 2; j += 3)
                {
                    short id = packet.getInput().readShort();
                    short val = packet.getInput().readShort();
                    short extra = packet.getInput().readShort();
                    (child = new ConfigEntry()).count = val;
                    child.flag = extra;
                    entry.children.put(String.valueOf(id), child);
                }
                byCode.put(String.valueOf(key1), entry);
            }
            for (int i = 0; i < count; i++)
            {
                int size = (int)packet.getInput().readByte();
                short key1 = packet.getInput().readShort();
                short key2 = packet.getInput().readShort();
                ConfigEntry entry;
                (entry = new ConfigEntry()).levelIndex = key2;
                ConfigEntry child;
                for (int j = 0; j < size - 2; j += 3)
                {
                    short id = packet.getInput().readShort();
                    short val = packet.getInput().readShort();
                    short extra = packet.getInput().readShort();
                    (child = new ConfigEntry()).count = val;
                    child.flag = extra;
                    entry.children.put(String.valueOf(id), child);
                }
                byId.put(String.valueOf(key1), entry);
            }
            // This loop steps i by 2 but reads one pair of shorts per pass, so a cnt2 of 6 reads
            // three root entries (i = 0, 2 and 4). Root entries have no children.
            int cnt2 = packet.getInput().readUnsignedByte();
            for (int i = 0; i < cnt2; i += 2)
            {
                short key1 = packet.getInput().readShort();
                short key2 = packet.getInput().readShort();
                ConfigEntry entry;
                (entry = new ConfigEntry()).levelIndex = key2;
                roots.put(String.valueOf(key1), entry);
            }
            // cnt3 is shared by the byKind, byGroup and byType sections that follow.
            int cnt3 = packet.getInput().readUnsignedByte();
            for (int i = 0; i < cnt3; i++)
            {
                int size = (int)packet.getInput().readByte();
                short key1 = packet.getInput().readShort();
                short key2 = packet.getInput().readShort();
                ConfigEntry entry;
                (entry = new ConfigEntry()).levelIndex = key2;
                ConfigEntry child;
                for (int j = 0; j < size - 2; j += 3)
                {
                    short id = packet.getInput().readShort();
                    short val = packet.getInput().readShort();
                    short extra = packet.getInput().readShort();
                    (child = new ConfigEntry()).count = val;
                    child.flag = extra;
                    entry.children.put(String.valueOf(id), child);
                }
                byKind.put(String.valueOf(key1), entry);
            }
            for (int i = 0; i < cnt3; i++)
            {
                int size = (int)packet.getInput().readByte();
                short key1 = packet.getInput().readShort();
                short key2 = packet.getInput().readShort();
                ConfigEntry entry;
                (entry = new ConfigEntry()).levelIndex = key2;
                ConfigEntry child;
                for (int j = 0; j < size - 2; j += 3)
                {
                    short id = packet.getInput().readShort();
                    short val = packet.getInput().readShort();
                    short extra = packet.getInput().readShort();
                    (child = new ConfigEntry()).count = val;
                    child.flag = extra;
                    entry.children.put(String.valueOf(id), child);
                }
                byGroup.put(String.valueOf(key1), entry);
            }
            for (int i = 0; i < cnt3; i++)
            {
                int size = (int)packet.getInput().readByte();
                short key1 = packet.getInput().readShort();
                short key2 = packet.getInput().readShort();
                ConfigEntry entry;
                (entry = new ConfigEntry()).levelIndex = key2;
                ConfigEntry child;
                for (int j = 0; j < size - 2; j += 3)
                {
                    short id = packet.getInput().readShort();
                    short val = packet.getInput().readShort();
                    short extra = packet.getInput().readShort();
                    (child = new ConfigEntry()).count = val;
                    child.flag = extra;
                    entry.children.put(String.valueOf(id), child);
                }
                byType.put(String.valueOf(key1), entry);
            }
            // Read as a signed byte, so a value above 127 comes out negative and the loop reads no
            // layouts.
            byte cnt4 = packet.getInput().readByte();
            for (int i = 0; i < cnt4; i++)
            {
                short key1 = packet.getInput().readShort();
                // Each of the six rows has its own signed-byte length. A negative length throws
                // when the array is allocated, and the catch below handles it.
                int[][] arr = new int[6][];
                for (int j = 0; j < 6; j++)
                {
                    byte len = packet.getInput().readByte();
                    arr[j] = new int[len];
                    for (int k = 0; k < len; k++)
                    {
                        // Each short is widened to int with its sign kept.
                        arr[j][k] = packet.getInput().readShort();
                    }
                }
                layouts.put(String.valueOf(key1), arr);
            }

        }
        catch (Exception e)
        {
            // Any read failure ends the load silently. Maps cleared above keep only the entries
            // read before the failure.
            return;
        }
    }
}
