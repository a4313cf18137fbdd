/*
 * Saves and loads small values in the device record store, with one store per name and the value
 * kept in record 1. saveRecord and saveRecordLogged add record 1 on the first save and overwrite
 * it afterwards, loadRecord returns it or null, and the byte and text helpers wrap those calls.
 * Store names and the text charset are decoded into static fields when the class loads, and
 * deleteAllStores removes the thirteen named stores.
 */
package game;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    private static String storeName1;
    private static String storeName2;
    private static String storeName3;
    private static String storeName4;
    private static String storeName5;
    private static String storeName6;
    private static String storeName7;
    private static String storeName8;
    private static String storeName9;
    private static String charsetName;
    private static String storeName10;
    private static String storeName11;
    private static String storeName12;
    private static String storeName13;

    static {
        initStoreNames();
        new SyncList();
    }
    public static void saveByte(final String s, final int n) {
        try {
            // Only the low 8 bits of n are kept.
            saveRecord(s, new byte[] { (byte)n });
        }
        catch (Exception ex) {}
    }
    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(final byte[] array) { try {
        // Uses the same scheme as MainMenu.decodeString4, with a big-endian 16-bit checksum in the
        // last two bytes that must match the decoded payload.
        final int arrayLength = array.length - 2;
        final byte[] decoded = new byte[arrayLength];
        final byte[] key = {}; // placeholder key
        for (int i = 0; i < arrayLength; ++i) {
            decoded[i] = (byte)((((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < arrayLength; ++j) {
            checksum = checksum * 31 + (decoded[j] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((array[arrayLength] & 0xFF) << 8 | (array[arrayLength + 1] & 0xFF))) {
            return "";
        }
        String text = null;
        try {
            text = new String(decoded, 0, arrayLength, "UTF-8");
        }
        catch (Exception ex) {}
        return (text == null) ? "" : text;
    } catch (RuntimeException failSoft) { return ""; }
    }
    public static void saveRecordLogged(final String s, final byte[] array) {
        try {
            RecordStore store;
            // Names pass through String.valueOf, so a null name becomes the text "null". An
            // existing store has its record 1 overwritten, and a new store gets its first record
            // added, which the record store numbers 1.
            if ((store = lib.RecordStore.bpenRecordStore("".concat(String.valueOf(s)), true)).getNumRecords() > 0) {
                store.setRecord(1, array, 0, array.length);
            }
            else {
                store.addRecord(array, 0, array.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {
            // Unlike saveRecord, this method prints failures instead of ignoring them silently.
            ex.printStackTrace();
        }
    }
    public static void saveText(final String s, final String s2) {
        try {
            // Falls back to the platform default encoding when the decoded charset is not
            // supported.
            saveRecord(s, s2.getBytes(charsetName));
        }
        catch (Exception ex) {
            saveRecord(s, s2.getBytes());
        }
    }
    public static void deleteAllStores() {
        // Each store is deleted in its own try, so a missing store does not stop the others from
        // being deleted.
        deleteStore(storeName10);
        deleteStore(storeName12);
        deleteStore(storeName2);
        deleteStore(storeName4);
        deleteStore(storeName3);
        deleteStore(storeName1);
        deleteStore(storeName7);
        deleteStore(storeName6);
        deleteStore(storeName11);
        deleteStore(storeName9);
        deleteStore(storeName13);
        deleteStore(storeName5);
        deleteStore(storeName8);
    }
    private static void deleteStore(final String s) {
        try {
            lib.RecordStore.beleteRecordStore("".concat(String.valueOf(s)));
        }
        catch (Exception ex) {}
    }
    private static void initStoreNames() {
        // Runs from the static initializer, so charsetName and every store name are set before any
        // method uses them. A failed checksum leaves that field empty.
        charsetName = decodeString(new byte[] {});
        storeName10 = decodeString(new byte[] {});
        storeName12 = decodeString(new byte[] {});
        storeName2 = decodeString(new byte[] {});
        storeName4 = decodeString(new byte[] {});
        storeName3 = decodeString(new byte[] {});
        storeName1 = decodeString(new byte[] {});
        storeName7 = decodeString(new byte[] {});
        storeName6 = decodeString(new byte[] {});
        storeName11 = decodeString(new byte[] {});
        storeName9 = decodeString(new byte[] {});
        storeName13 = decodeString(new byte[] {});
        storeName5 = decodeString(new byte[] {});
        storeName8 = decodeString(new byte[] {});
    }
    public static int readByte(final String s) {
        final byte[] loadRecord;
        if ((loadRecord = loadRecord(s)) == null) {
            // -1 means there is no record. Stored bytes come back signed, so a saved 200 reads as
            // -56.
            return -1;
        }
        return loadRecord[0];
    }
    public static String readText(final String s) {
        final byte[] loadRecord;
        if ((loadRecord = loadRecord(s)) == null) {
            return null;
        }
        try {
            // Decoding mirrors saveText, including the fallback to the default charset.
            return new String(loadRecord, charsetName);
        }
        catch (Exception ex) {
            return new String(loadRecord);
        }
    }
    public static void saveRecord(final String s, final byte[] array) {
        try {
            RecordStore store;
            if ((store = lib.RecordStore.bpenRecordStore("".concat(String.valueOf(s)), true)).getNumRecords() > 0) {
                store.setRecord(1, array, 0, array.length);
            }
            else {
                store.addRecord(array, 0, array.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    public static byte[] loadRecord(final String s) {
        try {
            final RecordStore store;
            // The store is opened without creating it, so a missing store or record throws and the
            // method returns null.
            final byte[] record = (store = lib.RecordStore.bpenRecordStore("".concat(String.valueOf(s)), false)).getRecord(1);
            store.closeRecordStore();
            return record;
        }
        catch (Exception ex) {
            return null;
        }
    }
}
