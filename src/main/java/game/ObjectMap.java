/*
 * Stores objects by key in a Hashtable; get returns null for an unknown key, and a null key or
 * value throws.
 */
package game;

import java.util.Hashtable;

public final class ObjectMap {
    public Hashtable map = new Hashtable();

    public final void put(Object key, Object value) {
        this.map.put(key, value);
    }

    public final Object get(Object key) {
        return this.map.get(key);
    }
}
