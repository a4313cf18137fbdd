package app.strings;

import java.util.Hashtable;

public final class SyncHashtable extends Hashtable {
    static {
        new SyncVector();
    }

    @Override
    public final synchronized void clear() {
        super.clear();
    }

    public final synchronized Object putValue(String key, Object value) {
        return super.put(key, value);
    }

    @Override
    public final synchronized Object remove(Object key) {
        return super.remove(key);
    }

    public final synchronized Object getValue(String key) {
        return super.get(key);
    }
}
