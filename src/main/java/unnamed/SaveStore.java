/*
 * Wraps MIDP record stores as named slots that hold one value each, in record 1. Saves overwrite
 * that record, or add it when the store is empty; loads open a store without creating it. The
 * charset name and thirteen store names come from decode at class load, and clearAll deletes all
 * thirteen stores. A missing value reads as -1 or null, and failed writes are swallowed or only
 * printed.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class SaveStore {
   private static String charsetName;
   private static String storeName1;
   private static String storeName10;
   private static String storeName11;
   private static String storeName12;
   private static String storeName13;
   private static String storeName2;
   private static String storeName3;
   private static String storeName4;
   private static String storeName5;
   private static String storeName6;
   private static String storeName7;
   private static String storeName8;
   private static String storeName9;

   static {
      initStoreNames();
      new ObjectList();
   }

   public static int readByte(String name) {
      byte[] data;
      // The first byte comes back signed, so a stored 200 reads as -56, and -1 is also what a
      // missing store gives.
      return (data = loadRecord(name)) == null?-1:data[0];
   }

   public static String readText(String name) {
      byte[] data;
      if((data = loadRecord(name)) == null) {
         return null;
      } else {
         try {
            // Decodes with charsetName and falls back to the platform default charset if that
            // fails.
            return new String(data, charsetName);
         } catch (Exception e) {
            return new String(data);
         }
      }
   }

   public static void saveRecord(String name, byte[] data) {
      try {
         RecordStore store;
         // The create flag is true, so the first save makes the store; if it already holds
         // records, record 1 is overwritten.
         if((store = lib.RecordStore.apenRecordStore("".concat(String.valueOf(name)), true)).getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         // Failures are silent, so callers cannot tell that a save did not happen.
         ;
      }
   }

   public static void saveByte(String name, int value) {
      try {
         // Only the low 8 bits are kept, e.g. 300 is saved as 44.
         saveRecord(name, new byte[]{(byte)value});
      } catch (Exception e) {
         ;
      }
   }

   // the last two bytes of the input hold a checksum of the decoded text
   private static String decode(byte[] encoded) {
      int length = encoded.length - 2;
      byte[] output = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         // Each byte is XORed with (i*13)&255 and a key byte, then another key byte is subtracted,
         // all kept to 8 bits.
         output[i] = (byte)(((encoded[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         checksum = checksum * 31 + (output[i] & 255) & '\uffff';
      }

      // A mismatch with the trailing big-endian pair, or a failed UTF-8 conversion, yields an
      // empty string.
      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(output, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Same write path as saveRecord, except that failures print a stack trace.
    */
   public static void saveBytes(String name, byte[] data) {
      try {
         RecordStore store;
         if((store = lib.RecordStore.apenRecordStore("".concat(String.valueOf(name)), true)).getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void saveText(String name, String text) {
      try {
         // Text is encoded with charsetName; null text or an unsupported charset prints a trace
         // and saves nothing.
         saveRecord(name, text.getBytes(charsetName));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void clearAll() {
      // A failure on one store is swallowed in deleteStore, so the remaining deletions still run.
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

   private static void deleteStore(String name) {
      try {
         lib.RecordStore.aeleteRecordStore("".concat(String.valueOf(name)));
      } catch (Exception e) {
         ;
      }
   }

   private static void initStoreNames() {
      // Runs from the static initializer, so the names are set before any store call.
      charsetName = decode(new byte[]{});
      storeName10 = decode(new byte[]{});
      storeName12 = decode(new byte[]{});
      storeName2 = decode(new byte[]{});
      storeName4 = decode(new byte[]{});
      storeName3 = decode(new byte[]{});
      storeName1 = decode(new byte[]{});
      storeName7 = decode(new byte[]{});
      storeName6 = decode(new byte[]{});
      storeName11 = decode(new byte[]{});
      storeName9 = decode(new byte[]{});
      storeName13 = decode(new byte[]{});
      storeName5 = decode(new byte[]{});
      storeName8 = decode(new byte[]{});
   }

   public static byte[] loadRecord(String name) {
      try {
         RecordStore store;
         // Opened without creating, so a missing store or an empty one throws here and loadRecord
         // returns null.
         byte[] record = (store = lib.RecordStore.apenRecordStore("".concat(String.valueOf(name)), false)).getRecord(1);
         store.closeRecordStore();
         return record;
      } catch (Exception e) {
         return null;
      }
   }
}
