package unnamed;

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

public final class ItemListScreen implements CommandListener {
    private Command backCommand;
    private static String backLabel;
    private Image icon;
    private static String charsetName;
    private Command doneCommand;
    private Form emptyForm;
    private static String emptyFormTitle;
    private TextField inputField;
    private List itemList;
    private static Vector items;
    private Form addForm;
    private Command submitCommand;
    private static String listTitle;
    private static String iconPath;
    private static String inputHint;
    private static String recordStoreName;
    private static String nextScreenKey;
    private static String addFormTitle;
    private static String defaultValue;
    private static String removeLabel;
    private static String addLabel;
    private static String doneLabel;
    private Command removeCommand;
    private Command addCommand;
    private static ItemListScreen instance;

    private static String loadSavedData(int recordId, String fallback) {
        try {
            javax.microedition.rms.RecordStore store = RecordStore.apenRecordStore(ItemListScreen.recordStoreName, false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return new String(record, ItemListScreen.charsetName);
        } catch (Exception e) {
            return fallback;
        }
    }

    public final void showScreen() {
        if (items.size() <= 0) {
            this.emptyForm = new Form(emptyFormTitle);
            this.emptyForm.addCommand(this.doneCommand);
            this.emptyForm.addCommand(this.addCommand);
            this.emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(this.emptyForm);
        } else {
            try {
                this.icon = Image.createImage(iconPath);
            } catch (Exception e) {
                ;
            }

            this.itemList = new List(listTitle, 3);

            for (int index = 0; index < items.size(); ++index) {
                String item = (String) items.elementAt(index);
                this.itemList.append(item, this.icon);
            }

            this.itemList.addCommand(this.doneCommand);
            this.itemList.addCommand(this.addCommand);
            this.itemList.addCommand(this.removeCommand);
            this.itemList.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(this.itemList);
        }
    }

    public ItemListScreen() {
        loadItems();
        this.doneCommand = new Command(doneLabel, 7, 1);
        this.addCommand = new Command(addLabel, 1, 1);
        this.removeCommand = new Command(removeLabel, 1, 2);
        this.submitCommand = new Command("", 4, 1);
        this.backCommand = new Command(backLabel, 7, 1);
    }

    public static ItemListScreen getInstance() {
        if (instance == null) {
            instance = new ItemListScreen();
        }

        return instance;
    }

    private static void initStrings() {
        byte[] encoded = new byte[]{};
        doneLabel = decodeBytes(encoded);
        encoded = new byte[]{};
        addLabel = decodeBytes(encoded);
        encoded = new byte[]{};
        removeLabel = decodeBytes(encoded);
        encoded = new byte[]{};
        backLabel = decodeBytes(encoded);
        encoded = new byte[]{};
        emptyFormTitle = decodeBytes(encoded);
        encoded = new byte[]{};
        iconPath = decodeBytes(encoded);
        encoded = new byte[]{};
        listTitle = decodeBytes(encoded);
        encoded = new byte[]{};
        recordStoreName = decodeBytes(encoded);
        encoded = new byte[]{};
        nextScreenKey = decodeBytes(encoded);
        encoded = new byte[]{};
        addFormTitle = decodeBytes(encoded);
        encoded = new byte[]{};
        inputHint = decodeBytes(encoded);
        encoded = new byte[]{};
        defaultValue = decodeBytes(encoded);
        encoded = new byte[]{};
        charsetName = decodeBytes(encoded);
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        String text;
        if (command == this.doneCommand) {
            deleteRecordStore(recordStoreName);
            String data;
            int index;
            if (items.size() <= 0) {
                data = "";
                saveRecord(1, data);
            } else {
                StringBuffer buffer = new StringBuffer();

                for (index = 0; index < items.size(); ++index) {
                    data = (String) items.elementAt(index);
                    buffer.append(data.replace('-', '\u0001') + "-");
                }

                data = buffer.toString();
                saveRecord(1, data);
            }

            Display.getDisplay(GameMidlet.midlet).setCurrent(MainCanvas.instance);
            EventLog.logEvent(nextScreenKey);
        }

        if (command == this.addCommand) {
            this.addForm = new Form(addFormTitle);
            this.inputField = new TextField(inputHint, null, 5000, 0);
            this.addForm.append(this.inputField);
            this.addForm.addCommand(this.submitCommand);
            this.addForm.addCommand(this.backCommand);
            this.addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(this.addForm);
        }

        if (command == this.removeCommand) {
            int selectedIndex = this.itemList.getSelectedIndex();
            if (selectedIndex < 0) {
                return;
            }
            text = this.itemList.getString(selectedIndex);
            this.itemList.delete(selectedIndex);

            for (int index = 0; index < items.size(); ++index) {
                String item = (String) items.elementAt(index);
                if (text.equals(item)) {
                    items.removeElementAt(index);
                    return;
                }
            }
        }

        if (command == this.backCommand) {
            this.showScreen();
        }

        if (command == this.submitCommand) {
            text = this.inputField.getString();
            if (!text.equals("")) {
                items.addElement(text);
            }

            this.showScreen();
        }
    }

    private static void deleteRecordStore(String name) {
        try {
            RecordStore.aeleteRecordStore(name);
        } catch (Exception e) {
            ;
        }
    }

    // Restores the saved items, stored as one "-"-separated string;
    // a '-' inside an entry is stored as '\u0001'.
    private static void loadItems() {
        String saved = loadSavedData(1, defaultValue);
        if (!saved.equals(defaultValue)) {
            String separator = "-";
            Vector parts = new Vector();
            String delimiter = separator;
            if (!saved.endsWith(separator)) {
                saved = saved + separator;
            }

            int start;
            int end;
            int index;
            for (start = 0; (end = saved.indexOf(delimiter, start)) != -1; start = end + delimiter.length()) {
                index = end;
                String part = saved.substring(start, index).replace('\u0001', '-');
                parts.addElement(part);
            }

            String[] partArray = new String[parts.size()];
            parts.copyInto(partArray);

            for (index = 0; index < partArray.length; ++index) {
                items.addElement(partArray[index]);
            }
        }

    }

    public static boolean containsItem(String name) {
        return items.contains(TextUtil.normalize(name));
    }

    private static void saveRecord(int recordId, String data) {
        try {
            javax.microedition.rms.RecordStore store = RecordStore.apenRecordStore(recordStoreName, true);
            int numRecords = store.getNumRecords();
            if (numRecords <= 0) {
                byte[] empty = new byte[0];

                for (int index = 0; index < 1 - numRecords; ++index) {
                    store.addRecord(empty, 0, 0);
                }
            }

            byte[] bytes = data.getBytes(charsetName);
            store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception e) {
            ;
        }

    }

    // Decodes an encoded string constant; the last two bytes hold a checksum of the decoded text.
    private static String decodeBytes(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        for (int index = 0; index < length; ++index) {
            decoded[index] = (byte) ((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255)
                    - (key[index & 15] & 255) & 255);
        }

        int checksum = 0;
        for (int index = 0; index < length; ++index) {
            checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
        }

        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    static {
        initStrings();
        items = new Vector();
        instance = new ItemListScreen();
        new Bootstrap();
    }
}
