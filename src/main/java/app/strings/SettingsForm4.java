/*
 * Lets the user edit six numeric settings and two two-option choices, and persists them between
 * runs. The static initializer fills the label and key strings and then loads the left-hand flag;
 * the constructor seeds each widget from the current static values. loadSettings reads five ints
 * and then one long, in the same order commandAction writes them, so the two must change together.
 * On OK the inputs are parsed into the static fields and saved; every command then returns the
 * display to the game canvas.
 */
package app.strings;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

// Form for editing and persisting a set of numeric settings and two
// on/off choices.
public class SettingsForm4 extends Form implements CommandListener {

    private static String formTitle;
    private static String cellWidthLabel;
    private static String modeLabel;
    private static String choiceFirst;
    private static String choiceSecond;
    private static String leftHandLabel;
    private static String cellHeightLabel;
    private static String lineThicknessLabel;
    private static String maxItemsLabel;
    private static String frameDelayLabel;
    private static String timeLimitLabel;
    private static String hintText;
    private static String okLabel;
    private static String cancelLabel;
    /**
     * These defaults stay in effect until loadSettings or a successful OK overwrites them.
     */
    public static int cellWidth = 20;
    public static int cellHeight = 23;
    public static int lineThickness = 2;
    public static int maxItems = 100;
    public static int frameDelay = 216;
    public static long timeLimit = 80L;
    public static boolean useLeftHand;
    /**
     * The three key fields are set by initStrings and used only as SaveStore keys.
     */
    private static String settingsRecordKey;
    private static String modeKey;
    private static String leftHandKey;
    private static String savedText;
    private ChoiceGroup modeChoice;
    private ChoiceGroup leftHandChoice;
    private TextField cellWidthField;
    private TextField cellHeightField;
    private TextField lineThicknessField;
    private TextField maxItemsField;
    private TextField frameDelayField;
    private TextField timeLimitField;
    private Command okCommand;

    static {
        // Must run before the next line, because leftHandKey is null until initStrings assigns it.
        initStrings();
        useLeftHand = SaveStore.loadByte(leftHandKey) == 1;
        new ClassInitHook();
    }

    public SettingsForm4() {
        super(formTitle);
        // Choice type 1 is EXCLUSIVE, so exactly one option is selected; index 0 (choiceFirst)
        // means on. The TextFields below use constraint 2 (NUMERIC) with at most 9 characters.
        this.append(this.modeChoice = new ChoiceGroup(modeLabel, 1, new String[]{choiceFirst, choiceSecond}, null));
        this.append(this.leftHandChoice = new ChoiceGroup(leftHandLabel, 1, new String[]{choiceFirst, choiceSecond}, null));
        this.append(this.cellWidthField = new TextField(cellWidthLabel, String.valueOf(cellWidth), 9, 2));
        this.append(this.cellHeightField = new TextField(cellHeightLabel, String.valueOf(cellHeight), 9, 2));
        this.append(this.lineThicknessField = new TextField(lineThicknessLabel, String.valueOf(lineThickness), 9, 2));
        this.append(this.maxItemsField = new TextField(maxItemsLabel, String.valueOf(maxItems), 9, 2));
        this.append(this.frameDelayField = new TextField(frameDelayLabel, String.valueOf(frameDelay), 9, 2));
        this.append(this.timeLimitField = new TextField(timeLimitLabel, String.valueOf(timeLimit), 9, 2));
        this.append(hintText);
        // Command types 4 and 7 are OK and EXIT. The cancel command is not kept, so it matches no
        // branch in commandAction and only reaches the final display switch.
        this.addCommand(this.okCommand = new Command(okLabel, 4, 0));
        this.addCommand(new Command(cancelLabel, 7, 0));
        this.setCommandListener(this);
        // Index 0 marks the mode as enabled, matching how commandAction reads it back.
        this.modeChoice.setSelectedIndex(BotRunner.modeEnabled ? 0 : 1, true);
        this.leftHandChoice.setSelectedIndex(useLeftHand ? 0 : 1, true);
    }

    // read settings if any stored record exists
    static void loadSettings() {
        byte[] rec;
        // A null record means nothing was saved yet, and the defaults are kept.
        if ((rec = SaveStore.loadRecord(settingsRecordKey)) != null) {
            java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(rec);
            java.io.DataInputStream dis = new java.io.DataInputStream(bais);
            try {
                // Each read assigns immediately, so a short or damaged record leaves the earlier
                // fields updated and the later ones unchanged. For example, a 12-byte record sets
                // cellWidth, cellHeight and lineThickness, then fails on maxItems.
                cellWidth = dis.readInt();
                cellHeight = dis.readInt();
                lineThickness = dis.readInt();
                maxItems = dis.readInt();
                frameDelay = dis.readInt();
                timeLimit = dis.readLong();
                dis.close();
                bais.close();
            } catch (Exception ex) {
                // ignore, defaults remain
            }
        }
    }

    @Override
    public void commandAction(Command c, Displayable d) {
        if (c == this.okCommand) {
            java.io.OutputStream bos = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bos);
            try {
                // The mode is stored before any field is parsed. If the cell width text is "abc",
                // parseInt throws at the next step. The mode is then already saved, but no numeric
                // value or left-hand flag changes, and no record is written. A failure on a later
                // field leaves the earlier statics updated but unsaved.
                BotRunner.modeEnabled = this.modeChoice.getSelectedIndex() == 0;
                // Off is stored as -1 rather than 0; the static initializer treats only 1 as on.
                SaveStore.saveByte(modeKey, BotRunner.modeEnabled ? 1 : -1);
                cellWidth = Integer.parseInt(this.cellWidthField.getString());
                cellHeight = Integer.parseInt(this.cellHeightField.getString());
                lineThickness = Integer.parseInt(this.lineThicknessField.getString());
                maxItems = Integer.parseInt(this.maxItemsField.getString());
                frameDelay = Integer.parseInt(this.frameDelayField.getString());
                timeLimit = Long.parseLong(this.timeLimitField.getString());
                useLeftHand = this.leftHandChoice.getSelectedIndex() == 0;
                SaveStore.saveByte(leftHandKey, useLeftHand ? 1 : -1);
                // The record is 28 bytes: five 4-byte ints followed by one 8-byte long.
                dos.writeInt(cellWidth);
                dos.writeInt(cellHeight);
                dos.writeInt(lineThickness);
                dos.writeInt(maxItems);
                dos.writeInt(frameDelay);
                dos.writeLong(timeLimit);
                SaveStore.saveRecord(settingsRecordKey, ((java.io.ByteArrayOutputStream) bos).toByteArray());
                dos.flush();
                bos.flush();
                BotRunner.sendMessage(savedText);
            } catch (Exception ex) {
                // ignore, best effort persist the settings
            }
        }
        // This runs for every command, including OK after a failed save.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
    }

    // Simple XOR-based decoder for strings stored as obfuscated byte arrays.
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] payload = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; ++i) {
            payload[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255)
                    - (key[i & 15] & 255) & 255);
        }
        // The checksum is a 16-bit rolling hash, checksum*31 + byte, masked to 0xFFFF. It is
        // compared with the last two input bytes read big-endian. For example, payload bytes 1 and
        // 2 give 1, then 1*31+2 = 33, so the trailing bytes must be 0 and 33.
        int checksum = 0;
        for (int i = 0; i < length; ++i) {
            checksum = checksum * 31 + (payload[i] & 255) & '\uffff';
        }
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            // A checksum mismatch yields an empty string, so a bad table produces a blank label
            // rather than an exception.
            return "";
        }
        try {
            return new String(payload, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Runs once, from the static initializer. Each assignment feeds either a form label or a
     * SaveStore key used by loadSettings and commandAction.
     */
    private static void initStrings() {
        byte[] t = new byte[27];
        t[0] = 27; t[1] = 28; t[2] = -66; t[3] = -29; t[4] = 100; t[5] = -17; t[6] = 118; t[7] = 91; t[8] = -78; t[9] = 64; t[10] = 42; t[11] = -113; t[12] = 96; t[13] = -94; t[14] = 41; t[16] = 62; t[17] = -61; t[18] = 71; t[19] = 46; t[20] = -113; t[21] = 78; t[22] = -10; t[23] = -46; t[24] = -76; t[25] = 65; t[26] = -52;
        formTitle = decodeString(t);
        byte[] t1 = new byte[0];
        modeLabel = decodeString(t1);
        byte[] t2 = new byte[0];
        choiceFirst = decodeString(t2);
        byte[] t3 = new byte[0];
        choiceSecond = decodeString(t3);
        byte[] t4 = new byte[0];
        leftHandLabel = decodeString(t4);
        byte[] t5 = new byte[0];
        cellWidthLabel = decodeString(t5);
        byte[] t6 = new byte[0];
        cellHeightLabel = decodeString(t6);
        byte[] t7 = new byte[0];
        lineThicknessLabel = decodeString(t7);
        byte[] t8 = new byte[0];
        maxItemsLabel = decodeString(t8);
        byte[] t9 = new byte[0];
        frameDelayLabel = decodeString(t9);
        byte[] t10 = new byte[22];
        t10[0] = 12; t10[2] = -65; t10[3] = -74; t10[4] = -78; t10[5] = -25; t10[6] = 112; t10[7] = -26; t10[8] = -103; t10[9] = -107; t10[10] = 103; t10[11] = -110; t10[12] = 55; t10[13] = -107; t10[14] = 87; t10[15] = -91; t10[16] = -86; t10[17] = -111; t10[18] = 72; t10[19] = 41; t10[20] = 6; t10[21] = 82;
        timeLimitLabel = decodeString(t10);
        byte[] t11 = new byte[0];
        hintText = decodeString(t11);
        byte[] t12 = new byte[0];
        okLabel = decodeString(t12);
        byte[] t13 = new byte[0];
        cancelLabel = decodeString(t13);
        byte[] t14 = new byte[0];
        settingsRecordKey = decodeString(t14);
        byte[] t15 = new byte[0];
        modeKey = decodeString(t15);
        byte[] t16 = new byte[0];
        leftHandKey = decodeString(t16);
        byte[] t17 = new byte[0];
        savedText = decodeString(t17);
    }
}
