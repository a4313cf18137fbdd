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

public final class NameListScreen implements CommandListener {

    private static NameListScreen instance;

    private static String screenKey;

    private Command playCommand;
    private Command addCommand;
    private Command deleteCommand;
    private Command saveCommand;
    private Command cancelCommand;

    private List nameList;
    private TextField nameInput;

    private static String title;
    private static String emptyMessage;
    private static String addLabel;
    private static String deleteLabel;
    private static String backLabel;
    private static String playLabel;
    private static String defaultNames;
    private static String addTitle;
    private static String nameLabel;
    private static String storeName;

    private Image icon;

    private Form addForm;
    private Form emptyForm;

    private static String charset;
    private static String iconPath;

    private static Vector names;


    public NameListScreen() {
        loadNames();

        this.playCommand = new Command(playLabel, Command.EXIT, 1);
        this.addCommand = new Command(addLabel, Command.SCREEN, 1);
        this.deleteCommand = new Command(deleteLabel, Command.SCREEN, 2);
        this.saveCommand = new Command("", Command.OK, 1);
        this.cancelCommand = new Command(backLabel, Command.EXIT, 1);
    }

    public static NameListScreen getInstance() {
        if (instance == null) {
            instance = new NameListScreen();
        }

        return instance;
    }

    public final void showNameList() {
        if (names.size() <= 0) {
            this.emptyForm = new Form(title);
            this.emptyForm.append(emptyMessage);
            this.emptyForm.addCommand(this.playCommand);
            this.emptyForm.addCommand(this.addCommand);
            this.emptyForm.setCommandListener(this);

            Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);

            return;
        }

        try {
            this.icon = Image.createImage(iconPath);
        } catch (Exception error) {
        }

        this.nameList = new List(title, 3);

        for (int idx = 0; idx < names.size(); idx++) {
            String name = (String)names.elementAt(idx);

            this.nameList.append(name, this.icon);
        }

        this.nameList.addCommand(this.playCommand);
        this.nameList.addCommand(this.addCommand);
        this.nameList.addCommand(this.deleteCommand);
        this.nameList.setCommandListener(this);

        Display.getDisplay(GameMidlet.instance).setCurrent(this.nameList);
    }

    @Override
    public final void commandAction(Command c, Displayable d) {
        if (c == this.playCommand) {
            deleteStore(storeName);

            if (names.size() <= 0) {
                writeRecord(1, "");
            } else {
                StringBuffer buf = new StringBuffer();

                for (int i = 0; i < names.size(); i++) {
                    String nm = (String)names.elementAt(i);

                    buf.append(nm.replace('-', '\u0001') + "-");
                }

                writeRecord(1, buf.toString());
            }

            Display.getDisplay(GameMidlet.instance).setCurrent(GameScreen.instance);

            BotController.sendChat(screenKey);
        }

        if (c == this.addCommand) {
            this.addForm = new Form(addTitle);

            this.nameInput = new TextField(nameLabel, null, 5000, 0);
            this.addForm.append(this.nameInput);
            this.addForm.addCommand(this.saveCommand);
            this.addForm.addCommand(this.cancelCommand);
            this.addForm.setCommandListener(this);

            Display.getDisplay(GameMidlet.instance).setCurrent(this.addForm);
        }

        if (c == this.deleteCommand) {
            int selected;
            if ((selected = this.nameList.getSelectedIndex()) < 0) {
                return;
            }
            String deletedName = this.nameList.getString(selected);

            this.nameList.delete(selected);

            for (int i = 0; i < names.size(); i++) {
                if (deletedName.equals((String)names.elementAt(i))) {
                    names.removeElementAt(i);

                    break;
                }
            }
        }

        if (c == this.cancelCommand) {
            this.showNameList();
        }

        if (c == this.saveCommand) {
            String enteredName;

            if (!(enteredName = this.nameInput.getString()).equals("")) {
                names.addElement(enteredName);
            }

            this.showNameList();
        }
    }

    private static void deleteStore(String name) {
        try {
            RecordStore.beleteRecordStore(name);
        } catch (Exception error) {
        }
    }

    private static void writeRecord(int recordID, String values) {
        try {
            javax.microedition.rms.RecordStore store;
            byte[] emptyData;
            int recordCount;

            if ((recordCount = (store = RecordStore.bpenRecordStore(storeName, true)).getNumRecords()) <= 0) {
                emptyData = new byte[0];

                for (int i = 0; i < 1 - recordCount; i++) {
                    store.addRecord(emptyData, 0, 0);
                }
            }

            byte[] recordData;
            store.setRecord(1, recordData = charset.length() == 0 ? values.getBytes() : values.getBytes(charset), 0, recordData.length);
            store.closeRecordStore();
        } catch (Exception error) {
        }
    }

    private static String readRecord(int recordID, String defaultValue) {
        try {
            javax.microedition.rms.RecordStore store = RecordStore.bpenRecordStore(storeName, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return charset.length() == 0 ? new String(data) : new String(data, charset);
        } catch (Exception error) {
            return defaultValue;
        }
    }

    private static void loadNames() {
        String stored;

        if (!(stored = readRecord(1, defaultNames)).equals(defaultNames)) {
            String token = "-";
            Vector parts = new Vector();

            String[] result;

            String removed;

            if (!stored.endsWith(removed = token)) {
                stored = stored + removed;
            }

            int idx;

            for (int pos = 0; (idx = stored.indexOf(removed, pos)) != -1; pos = idx + removed.length()) {
                parts.addElement(stored.substring(pos, idx).replace('\u0001', '-'));
            }

            parts.copyInto(result = new String[parts.size()]);

            for (int i = 0; i < result.length; i++) {
                names.addElement(result[i]);
            }
        }
    }

    public static boolean hasName(String name) {
        return names.contains(Encoder.encode(name));
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) { try {
        byte[] xorKey = new byte[]{
        };

        int len = encoded.length - 2;

        byte[] buf = new byte[len];

        for (int i = 0; i < len; i++) {
            buf[i] = (byte)(((int)(encoded[i + 0]) & 255)
                    ^ i * 13 & 255
                    ^ (int)(xorKey[i * 7 + 3 & 15]) & 255);
            buf[i] = (byte)(((int)(buf[i]) & 255)
                    - ((int)(xorKey[i & 15]) & 255)
                    & 255);
        }

        int hash = 0;

        for (int i = 0; i < len; i++) {
            hash = hash * 31 + ((int)(buf[i]) & 255) & 65535;
        }

        if (hash != ((((int)(encoded[len]) & 255) << 8)
                | (int)(encoded[len + 1]) & 255)) {
            return "";
        }

        try {
            return new String(buf, 0, 0 + len, "UTF-8");
        } catch (Exception error) {
            return "";
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

    private static void initStrings() {
        playLabel = decodeString(new byte[]{});
        addLabel = decodeString(new byte[]{});
        deleteLabel = decodeString(new byte[]{});
        backLabel = decodeString(new byte[]{});
        title = decodeString(new byte[]{});
        emptyMessage = decodeString(new byte[]{});
        iconPath = decodeString(new byte[]{});
        storeName = decodeString(new byte[]{});
        screenKey = decodeString(new byte[]{});
        addTitle = decodeString(new byte[]{});
        nameLabel = decodeString(new byte[]{});
        defaultNames = decodeString(new byte[]{});
        charset = decodeString(new byte[]{});
    }

    static {
        initStrings();
        names = BotController.friendNames;
        instance = new NameListScreen();
        new SyncList();
    }
}
