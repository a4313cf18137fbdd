package game;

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

public final class FavoritesScreen implements CommandListener {
    private static FavoritesScreen instance; 

    private static void initTextConstants() {
        saveLabel = decodeText(new byte[]{});
        addLabel = decodeText(new byte[]{});
        deleteLabel = decodeText(new byte[]{});
        cancelLabel = decodeText(new byte[]{});
        emptyTitle = decodeText(new byte[]{});
        iconPath = decodeText(new byte[]{});
        listTitle = decodeText(new byte[]{});
        storeName = decodeText(new byte[]{});
        targetKey = decodeText(new byte[]{});
        addTitle = decodeText(new byte[]{});
        fieldLabel = decodeText(new byte[]{});
        defaultData = decodeText(new byte[]{});
        charsetName = decodeText(new byte[]{});
    }

    private Command addCommand;
    private Command deleteCommand;
    private Command okCommand;
    private Command cancelCommand;
    private Form addForm;
    private Form emptyForm;
    private static Vector items;
    private Command saveCommand;
    private TextField inputField;
    private Image icon;
    private List itemList;

    private static String storeName;
    private static String charsetName;
    private static String saveLabel;
    private static String addLabel;
    private static String deleteLabel;
    private static String cancelLabel;
    private static String emptyTitle;
    private static String iconPath;
    private static String listTitle;
    private static String addTitle;
    private static String fieldLabel;
    private static String defaultData;
    private static String targetKey;

    static {
        initTextConstants();
        items = new Vector();
        instance = new FavoritesScreen();
        new SyncList();
    }

    public FavoritesScreen() {
        loadItems();

        saveCommand = new Command(saveLabel, 7, 1);
        addCommand = new Command(addLabel, 1, 1);
        deleteCommand = new Command(deleteLabel, 1, 2);
        okCommand = new Command("", 4, 1);
        cancelCommand = new Command(cancelLabel, 7, 1);

    }

    public final void showItems() {
        if (items.size() <= 0) {
            emptyForm = new Form(emptyTitle);
            emptyForm.addCommand(saveCommand);
            emptyForm.addCommand(addCommand);
            emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(emptyForm);
            return;
        }

        try {

            icon = Image.createImage(iconPath);

        } catch (Exception e) {

        }
        itemList = new List(listTitle, 3);

        for (int i = 0; i < items.size(); i++) {
            String item = (String) items.elementAt(i);
            itemList.append(item, icon);

        }

        itemList.addCommand(saveCommand);
        itemList.addCommand(addCommand);
        itemList.addCommand(deleteCommand);
        itemList.setCommandListener(this);
        Display.getDisplay(GameMidlet.instance).setCurrent(itemList);
    }

    public static FavoritesScreen getInstance() {
        if (instance == null) {
            instance = new FavoritesScreen();

        }

        return instance;
    }



    @Override
    public final void commandAction(Command c, Displayable s) {

        if (c == saveCommand) {
            deleteStore(storeName);
            if (items.size() <= 0) {
                writeRecord(1, "");
            } else {
                StringBuffer all = new StringBuffer();
                for (int i = 0; i < items.size(); i++) {
                    String item = (String) items.elementAt(i);
                    all.append(item.replace('-', '\u0001') + "-");
                }
                writeRecord(1, all.toString());
            }

            Display.getDisplay(GameMidlet.instance).setCurrent(GameScreen.instance);
            BotController.sendChat(targetKey);

        }

        if (c == addCommand) {
            addForm = new Form(addTitle);
            inputField = new TextField(fieldLabel, null, 5000, 0);
            addForm.append(inputField);
            addForm.addCommand(okCommand);
            addForm.addCommand(cancelCommand);
            addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(addForm);


        }

        if (c == this.deleteCommand) {
            int index = itemList.getSelectedIndex();
            if (index < 0) {
                return;
            }
            String selectedItem = itemList.getString(index);

            itemList.delete(index);
            for (int i = 0; i < items.size(); i++) {
                if (selectedItem.equals((String) items.elementAt(i))) {
                    items.removeElementAt(i);
                    return;
                }
            }
            return;
        }

        if (c == cancelCommand) {
            showItems();
            return;
        }

        if (c == okCommand) {
            String itemText = inputField.getString();

            if (!itemText.equals("")) items.addElement(itemText);
            showItems();
            return;
        }
    }

    
    private static void deleteStore(String name) {
        try {
            RecordStore.beleteRecordStore(name);
        } catch (Exception e) {

        }
    }

    // Splits the stored record on '-' and adds each part to the item list;
    // a '-' inside an entry is stored as '\u0001'.
    private static void loadItems() {
        String rawData;
        if (!(rawData = readRecord(1, defaultData)).equals(defaultData)) {
            String sep = "-";
            Vector temp = new Vector();
            String delimiter = sep;

            if (!rawData.endsWith(sep)) rawData = rawData + sep;

            int start = 0;
            for (int end = rawData.indexOf(sep); end != -1; end = rawData.indexOf(delimiter, start)) {
                temp.addElement(rawData.substring(start, end).replace('\u0001', '-'));
                start = end + delimiter.length();
            }

            String[] arr = new String[temp.size()];
            temp.copyInto(arr);

            for (int j = 0; j < arr.length; j++) {
                items.addElement(arr[j]);
            }
        }
    }

    
    public static boolean containsItem(String item) {
        return items.contains(Encoder.encode(item));
    }

    private static String readRecord(int index, String fallback) {

        try {
            javax.microedition.rms.RecordStore rs = RecordStore.bpenRecordStore(storeName, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return charsetName.length() == 0 ? new String(data) : new String(data, charsetName);

        } catch (Exception e) {
            return fallback;
        }
    }

    private static void writeRecord(int index, String value) {

        try {
            javax.microedition.rms.RecordStore rs = RecordStore.bpenRecordStore(storeName, true);
            int count = rs.getNumRecords();
            if (count <= 0) {
                byte[] empty = new byte[0];
                for (int i = 0; i < 1 - count; i++) {
                    rs.addRecord(empty, 0, 0);

                }

            }

            byte[] bytes = charsetName.length() == 0 ? value.getBytes() : value.getBytes(charsetName);
            rs.setRecord(1, bytes, 0, bytes.length);
            rs.closeRecordStore();

        } catch (Exception e) {

        }

    }

    // Decodes an encoded string constant; the last two bytes hold a checksum,
    // and an empty string is returned if it does not match.
    private static String decodeText(byte[] data) { try {
        int len = data.length - 2;
        byte[] plain = new byte[len];
        byte[] key = {};

        for (int i = 0; i < len; i++) {
            int c = data[i] & 0xff;
            c ^= (i * 13) & 0xff;
            c ^= key[(i * 7 + 3) & 0xf] & 0xff;
            c = (c - (key[i & 0xf] & 0xff)) & 0xff;
            plain[i] = (byte) c;

        }

        int h = 0;
        for (int i = 0; i < len; i++) h = (h * 31 + (plain[i] & 0xff)) & 0xffff;

        int expected = ((data[len] & 0xff) << 8) | (data[len + 1] & 0xff);

        if (h != expected) return "";

        try {

            return new String(plain, 0, len, "UTF-8");

        } catch (Exception e) {

            return "";

        }

    } catch (RuntimeException failSoft) { return ""; }
    }


}
