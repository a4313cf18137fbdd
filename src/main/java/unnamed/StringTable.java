package unnamed;

import java.util.Hashtable;

public final class StringTable extends Hashtable {
    static {
        new ObjectList();
    }

    public final synchronized Object putValue(String key, Object value) {
        return super.put(key, value);
    }
    public final synchronized Object getValue(String key) {
        return super.get(key);
    }
    @Override
    public final synchronized Object remove(Object key) {
    	return super.remove(key);
    }
    @Override
    public final synchronized void clear() {
        super.clear();
    }
}
