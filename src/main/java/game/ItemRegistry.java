/*
 * Maps item type ids to ItemInfo in one static ObjectMap shared program-wide; register stores each
 * entry under its typeId and get looks it up by the same boxed short key.
 */
package game;

public final class ItemRegistry {
    public static ObjectMap registry = new ObjectMap();

    static {
        new SyncList();
    }

    public ItemRegistry() {
    }

    public static ItemInfo get(short id) {
        return (ItemInfo)registry.get(Short.valueOf(id));
    }

    public static short getStatValue(short id) {
        return get(id).stat;
    }

    public static void register(ItemInfo info) {
        registry.put(Short.valueOf(info.typeId), info);
    }
}
