package app.strings;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;
import lib.List;
import lib.RecordStore;

public final class PlayerNameMenu implements CommandListener {

  private List nameList;
  private Image icon;
  private static Vector names;
  private Command backCommand;
  private Command addCommand;
  private Command deleteCommand;
  private Command saveCommand;
  private TextField nameField;
  private Form addForm;
  private Form emptyForm;
  private static PlayerNameMenu instance;
  private Command cancelCommand;

  // ========= Strings =========
  private static String backLabel;
  private static String addLabel;
  private static String deleteLabel;
  private static String cancelLabel;
  private static String listTitle;
  private static String emptyMessage;
  private static String iconPath;
  private static String recordStoreName;
  private static String saveHint;
  private static String addTitle;
  private static String nameLabel;
  private static String defaultValue;
  private static String charsetName;

  public PlayerNameMenu() {
    loadNames();
    backCommand = new Command(backLabel, 7, 1);
    addCommand = new Command(addLabel, 1, 1);
    deleteCommand = new Command(deleteLabel, 1, 2);
    saveCommand = new Command("", 4, 1);
    cancelCommand = new Command(cancelLabel, 7, 1);
  }

  public static boolean hasName(String name) {
    return names.contains(TextUtil.normalize(name));
  }

  private static void loadNames() {
    String compressedData = readStore(1, defaultValue);
    if (compressedData.equals(defaultValue)) {
      return; // nothing stored
    }

    String separator = "-";
    Vector res = new Vector();

    // ensure a trailing separator, then split into names
    String str = separator;
    if (!compressedData.endsWith(separator)) {
      compressedData = compressedData + separator;
    }

    int startIndex = 0;
    int endIndex = compressedData.indexOf(separator);

    while (endIndex != -1) {
      res.addElement(compressedData.substring(startIndex, endIndex).replace('\u0001', '-'));
      startIndex = endIndex + str.length();
      endIndex = compressedData.indexOf(str, startIndex);
    }

    String result[] = new String[res.size()];
    res.copyInto(result);

    for (int i = 0; i < result.length; i++) {
      names.addElement(result[i]);
    }
  }

  private static String decodeText(byte[] v) {
    int len = v.length - 2;
    byte[] s = new byte[len];

    byte[] t = new byte[] {};

    for (int i = 0; i < len; i++) {
      int b = v[i] & 0xFF;
      b = (b ^ (i * 13) & 0xFF) & 0xFF;

      int t1b = t[(i * 7 + 3) & 15] & 0xFF;
      b = (b ^ t1b) & 0xFF;

      int t2b = t[i & 15] & 0xFF;
      b = (b - t2b) & 0xFF;

      s[i] = (byte) b;
    }

    int hash = 0;
    for (int i = 0; i < len; i++) {
      hash = (hash * 31 + (s[i] & 0xFF));
      hash &= 0xFFFF;
    }
    int stored = ((v[len] & 0xFF) << 8) | (v[len + 1] & 0xFF);
    if (hash != stored) {
      return "";
    }

    try {
      return new String(s, 0, s.length, "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }

  private static void deleteStore(String store) {
    try {
      RecordStore.celeteRecordStore(store);
    } catch (Exception e) {
    }
  }

  public final void showMenu() {
    if (names.size() <= 0) {
      emptyForm = new Form(listTitle);
      emptyForm.append(emptyMessage);
      emptyForm.addCommand(backCommand);
      emptyForm.addCommand(addCommand);
      emptyForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.instance).setCurrent(emptyForm);
    } else {
      try {
        icon = Image.createImage(iconPath);
      } catch (Exception e) {
      }
      nameList = new List(listTitle, 3);
      for (int i = 0; i < names.size(); i++) {
        String name = (String) names.elementAt(i);
        nameList.append(name, icon);
      }
      nameList.addCommand(backCommand);
      nameList.addCommand(addCommand);
      nameList.addCommand(deleteCommand);
      nameList.setCommandListener(this);
      Display.getDisplay(GameMidlet.instance).setCurrent(nameList);
    }
  }

  static {
    initStrings();
    names = new Vector();
    instance = new PlayerNameMenu();
    new SyncVector();
  }

  private static void initStrings() {
    backLabel = decodeText(new byte[] {});
    addLabel = decodeText(new byte[] {});
    deleteLabel = decodeText(new byte[] {});
    cancelLabel = decodeText(new byte[] {});
    listTitle = decodeText(new byte[] {});
    emptyMessage = decodeText(new byte[] {});
    iconPath = decodeText(new byte[] {});
    recordStoreName = decodeText(new byte[] {});
    saveHint = decodeText(new byte[] {});
    addTitle = decodeText(new byte[] {});
    nameLabel = decodeText(new byte[] {});
    defaultValue = decodeText(new byte[] {});
    charsetName = decodeText(new byte[] {});
  }

  @Override
  public final void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      deleteStore(recordStoreName);
      if (names.size() <= 0) {
        writeStore(1, "");
      } else {
        StringBuffer compressedData = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
          String name = (String) names.elementAt(i);
          compressedData.append(name.replace('-', '\u0001') + "-");
        }
        writeStore(1, compressedData.toString());
      }
      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
      BotRunner.sendMessage(saveHint);
    }
    if (c == addCommand) {
      addForm = new Form(addTitle);
      nameField = new TextField(nameLabel, null, 5000, 0);
      addForm.append(nameField);
      addForm.addCommand(saveCommand);
      addForm.addCommand(cancelCommand);
      addForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
    }
    if (c == deleteCommand) {
      int idx = nameList.getSelectedIndex();
      if (idx < 0) {
        return;
      }
      String name = nameList.getString(idx);
      nameList.delete(idx);
      for (int i = 0; i < names.size(); i++) {
        if (name.equals((String) names.elementAt(i))) {
          names.removeElementAt(i);
          return;
        }
      }
    } else if (c == cancelCommand) {
      showMenu();
    }
    if (c == saveCommand) {
      String name = nameField.getString();
      if (!name.equals("")) {
        names.addElement(name);
      }
      showMenu();
    }
  }

  public static PlayerNameMenu getInstance() {
    if (instance == null) {
      instance = new PlayerNameMenu();
    }
    return instance;
  }

  private static String readStore(int storeID, String defaultValue) {
    try {
      javax.microedition.rms.RecordStore store = RecordStore.cpenRecordStore(recordStoreName, false);
      int firstRecord = 1;

      byte[] bytes = store.getRecord(firstRecord);
      store.closeRecordStore();
      String recordData = new String(bytes, charsetName);
      return recordData;

    } catch (Exception e) {
    }
    return defaultValue;
  }

  private static void writeStore(int recordID, String data) {
    try {
      javax.microedition.rms.RecordStore store = RecordStore.cpenRecordStore(recordStoreName, true);
      int numRecords = store.getNumRecords();
      int firstRecord = 1;
      if (numRecords <= 0) {
        byte[] emptyBytes = new byte[] {};

        for (int i = 0; i < firstRecord - numRecords; i++) {
          store.addRecord(emptyBytes, 0, 0);
        }
      }
      byte[] bytes = data.getBytes(charsetName);
      store.setRecord(firstRecord, bytes, 0, bytes.length);
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

}
