/*
 * Opens and deletes MIDP record stores through static helpers that run each name through storeName
 * first.
 */
package lib;

import javax.microedition.rms.RecordStoreException;

public class RecordStore {
    private static final String emptyName = "store";

    public static javax.microedition.rms.RecordStore bpenRecordStore(String name, boolean create) throws RecordStoreException {
        return javax.microedition.rms.RecordStore.openRecordStore(storeName(name), create);
    }

    public static void beleteRecordStore(String name) throws RecordStoreException {
        javax.microedition.rms.RecordStore.deleteRecordStore(storeName(name));
    }

    private static String storeName(String name) {
        // A null or empty name maps to "store", so both helpers address that same store in either
        // case.
        if (name == null || name.length() == 0) {
            return emptyName;
        }
        return name;
    }
}
