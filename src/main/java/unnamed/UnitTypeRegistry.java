/*
 * Maps short ids to UnitType entries in a shared ObjectCache keyed by boxed Short. register stores
 * each entry under its own id, and get and getPrice look entries up by that id.
 */
package unnamed;

public final class UnitTypeRegistry {
    public static ObjectCache cache = new ObjectCache();

    static {
        new ObjectList();
    }

    public static UnitType get(short id) {
        return (UnitType) UnitTypeRegistry.cache.get(Short.valueOf(id));
    }

    public static short getPrice(short id) {
        return UnitTypeRegistry.get(id).price;
    }

    public static void register(UnitType entry) {
        UnitTypeRegistry.cache.put(Short.valueOf(entry.id), entry);
    }
}
