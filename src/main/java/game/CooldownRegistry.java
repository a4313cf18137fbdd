/*
 * Keeps Cooldown objects in a static map keyed by their id boxed as Short. get must be given the
 * id the cooldown had when it was put.
 */
package game;

public final class CooldownRegistry {

    private static ObjectMap cache = new ObjectMap();

    static {
        new SyncList();
    }

    public static Cooldown get(final short id) {
        return (Cooldown) cache.get(Short.valueOf(id));
    }

    public static void put(final Cooldown cooldown) {
        cache.put(Short.valueOf(cooldown.id), cooldown);
    }
}
