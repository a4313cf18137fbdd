package game;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import lib.Display;
import lib.Form;
import lib.List;

public final class WordListMenu implements CommandListener {
   private static WordListMenu instance;
   private static Vector words = new Vector();
   private List wordList;
   private static String exitLabel;
   private static String addLabel;
   private static String deleteLabel;
   private static String cancelLabel;
   private static String title;
   private static String exitMessage;
   private Form addForm;
   private Form emptyForm;
   private TextField inputField;
   private Command cmdExit;
   private Command cmdAdd;
   private Command cmdDelete;
   private Command cmdOk;
   private Command cmdCancel;
   private Image icon;
   private static String inputLabel;
   private static String recordStore;
   private static String encoding;
   private static String missingRecord;
   private static String addTitle;
   private static String emptyMessage;
   private static String iconPath;

   static {
      initStrings();
      instance = new WordListMenu();
      new SyncList();
   }

   public WordListMenu() {
      loadWords();
      this.cmdExit = new Command(exitLabel, 7, 1);
      this.cmdAdd = new Command(addLabel, 1, 1);
      this.cmdDelete = new Command(deleteLabel, 1, 2);
      this.cmdOk = new Command("", 4, 1);
      this.cmdCancel = new Command(cancelLabel, 7, 1);
   }

   @Override
   public final void commandAction(Command command, Displayable display) {
      if (command == this.cmdExit) {
         deleteStore(recordStore);
         StringBuffer buffer;
         int k;
         if (words.size() <= 0) {
            writeRecord(1, "");
         } else {
            buffer = new StringBuffer();

            for(k = 0; k < words.size(); ++k) {
               String word = (String)words.elementAt(k);
               buffer.append(word.replace('-', '\u0001') + "-");
            }

            writeRecord(1, buffer.toString());
         }

         Display.getDisplay(GameMidlet.instance).setCurrent(GameScreen.instance);
         BotController.sendChat(exitMessage);
      }

      if (command == this.cmdAdd) {
         this.addForm = new Form(addTitle);
         this.inputField = new TextField(inputLabel, null, '\u1388', 0);
         this.addForm.append(this.inputField);
         this.addForm.addCommand(this.cmdOk);
         this.addForm.addCommand(this.cmdCancel);
         this.addForm.setCommandListener(this);
         Display.getDisplay(GameMidlet.instance).setCurrent(this.addForm);
      }

      if (command == this.cmdDelete) {
         int index = this.wordList.getSelectedIndex();
         if (index < 0) {
            return;
         }
         String selected = this.wordList.getString(index);
         this.wordList.delete(index);

         for(int k = 0; k < words.size(); ++k) {
            if (selected.equals((String)words.elementAt(k))) {
               words.removeElementAt(k);
               break;
            }
         }
      }

      if (command == this.cmdCancel) {
         showWordList();
      }

      if (command == this.cmdOk) {
         String entered;
         if (!(entered = this.inputField.getString()).equals("")) {
            words.addElement(entered);
         }

         showWordList();
      }

   }

   private static void writeRecord(int recordId, String value) {
      try {
         RecordStore store;
         int numRecords = (store = lib.RecordStore.bpenRecordStore(recordStore, true)).getNumRecords();
         if (numRecords <= 0) {
            byte[] empty = new byte[0];

            for(int i = 0; i < 1 - numRecords; ++i) {
               store.addRecord(empty, 0, empty.length);
            }
         }

         byte[] bytes = encoding.length() == 0 ? value.getBytes() : value.getBytes(encoding);
         store.setRecord(1, bytes, 0, bytes.length);
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   public static boolean containsWord(String word) {
      word = Encoder.encode(word);
      return words.contains(word);
   }

   private static void loadWords() {
      String saved;
      if (!(saved = readRecord(1, missingRecord)).equals(missingRecord)) {
         String separator = "-";
         Vector parts = new Vector();
         String delimiter = separator;
         if (!saved.endsWith(separator)) {
            saved = saved + separator;
         }

         int start = 0;

         for(int end = saved.indexOf(separator); end != -1; end = saved.indexOf(delimiter, start)) {
            parts.addElement(saved.substring(start, end).replace('\u0001', '-'));
            start = end + delimiter.length();
         }

         String[] items;
         parts.copyInto(items = new String[parts.size()]);

         for(int j = 0; j < items.length; ++j) {
            words.addElement(items[j]);
         }

      }
   }

   private static String readRecord(int recordId, String fallback) {
      String out;
      try {
         RecordStore store = lib.RecordStore.bpenRecordStore(recordStore, false);
         byte[] data = store.getRecord(1);
         store.closeRecordStore();
         out = encoding.length() == 0 ? new String(data) : new String(data, encoding);
      } catch (Exception e) {
         out = fallback;
      }
      return out;
   }

   private static String decodeString(byte[] encoded) { try {
      int len = encoded.length - 2;
      byte[] output = new byte[len];

      // Decrypt using XOR key
      byte[] key = {};
      for (int i = 0; i < len; i++) {
         int encryptedByte = (encoded[i] & 0xFF) ^ (i * 13 & 0xFF);
         output[i] = (byte) ((encryptedByte ^ (key[i * 7 + 3 & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF) & 0xFF);
      }

      // Calculate checksum to verify integrity
      int checksum = 0;
      for (int i = 0; i < len; i++) {
         checksum = checksum * 31 + (output[i] & 0xFF) & 0xFFFF;
      }

      // Extract expected checksum from last 2 bytes
      int expectedChecksum = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);

      if (checksum != expectedChecksum) {
         return "";
      }

      try {
         return new String(output, 0, len, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   } catch (RuntimeException failSoft) { return ""; }
   }

   public static WordListMenu getInstance() {
      if (instance == null) {
         instance = new WordListMenu();
      }

      return instance;
   }

   private static void deleteStore(String name) {
      try {
         lib.RecordStore.beleteRecordStore(name);
      } catch (Exception e) {
      }
   }

   private static void initStrings() {
      byte[] titleData = new byte[]{};
      title = decodeString(titleData);
      byte[] messageData = new byte[]{};
      exitMessage = decodeString(messageData);
      byte[] missingData = new byte[]{};
      missingRecord = decodeString(missingData);
      byte[] cancelData = new byte[]{};
      cancelLabel = decodeString(cancelData);
      byte[] encodingData = new byte[]{};
      encoding = decodeString(encodingData);
      byte[] labelData = new byte[]{};
      inputLabel = decodeString(labelData);
      addLabel = decodeString(new byte[]{});
      deleteLabel = decodeString(new byte[]{});
      exitLabel = decodeString(new byte[]{});
      byte[] storeData = new byte[]{};
      recordStore = decodeString(storeData);
      byte[] emptyData = new byte[]{};
      emptyMessage = decodeString(emptyData);
      addTitle = decodeString(new byte[]{});
      iconPath = decodeString(new byte[]{});
   }

   public final void showWordList() {
      if (words.size() <= 0) {
         this.emptyForm = new Form(title);
         this.emptyForm.append(emptyMessage);
         this.emptyForm.addCommand(this.cmdExit);
         this.emptyForm.addCommand(this.cmdAdd);
         this.emptyForm.setCommandListener(this);
         Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);
      } else {
         try {
            this.icon = Image.createImage(iconPath);
         } catch (Exception e) {
         }

         this.wordList = new List(title, 3);

         for(int i = 0; i < words.size(); ++i) {
            String word = (String)words.elementAt(i);
            this.wordList.append(word, this.icon);
         }

         this.wordList.addCommand(this.cmdExit);
         this.wordList.addCommand(this.cmdAdd);
         this.wordList.addCommand(this.cmdDelete);
         this.wordList.setCommandListener(this);
         Display.getDisplay(GameMidlet.instance).setCurrent(this.wordList);
      }
   }
}
