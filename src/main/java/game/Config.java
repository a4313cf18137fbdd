/*
 * Static map registry and current position. maps holds LevelData keyed by Integer map id, and the
 * flag helpers test bits of a map's flags. init restores the empty state, and release drops one
 * map's images along with the whole image cache.
 */
package game;

import java.util.Hashtable;

public final class Config
{
    private static final int TASK_MAP = 1;
    private static final int ANY_ZONE = 2;
    private static final int OCCUPIED = 4;

    public static int currentMap = -1;
    public static int currentZone = -1;
    public static String mapName = "";
    public static byte currentLevel;
    public static int maxX;
    public static int infoX;
    public static int infoY;
    public static int topLineValue;
    public static int middleLineValue;
    public static ObjectMap imageCache = new ObjectMap();
    public static Hashtable maps = new Hashtable();

    static
    {
        new SyncList();
    }

    public static void init()
    {
        currentMap = -1;
        currentZone = -1;
        mapName = "";
        maxX = 0;
        imageCache = new ObjectMap();
        maps = new Hashtable();
    }

    public static LevelData tileAt(final int mapId)
    {
        return (LevelData)maps.get(new Integer(mapId));
    }

    public static boolean isValidMap(final int mapId)
    {
        return hasFlag(mapId, TASK_MAP);
    }

    public static boolean isValidType(final int mapId)
    {
        return hasFlag(mapId, ANY_ZONE);
    }

    public static boolean isOccupied(final int mapId)
    {
        return hasFlag(mapId, OCCUPIED);
    }

    /**
     * An unknown id is always false. Example: flags 5 makes a map a task map and occupied, but not
     * any-zone.
     */
    private static boolean hasFlag(final int mapId, final int flag)
    {
        final LevelData map = tileAt(mapId);
        return map != null && (map.flags & flag) != 0;
    }

    public static void clearTarget()
    {
        final Player self = Player.getLocalPlayer();
        self.target = null;
        self.selectedEntity = null;
        self.selectedMover = null;
    }

    public static void release(final int stageId)
    {
        final LevelData map = tileAt(stageId);
        if (map != null)
        {
            map.images = null;
        }
        // The whole image cache is cleared even when stageId names no known map.
        imageCache.map.clear();
    }
}
