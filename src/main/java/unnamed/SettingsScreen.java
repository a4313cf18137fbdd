/*
 * Builds an LCDUI form for an on/off mode, three per-group enable flags and three percentage
 * thresholds, all kept in static fields so they outlive the form. The constructor fills the
 * widgets from those statics. On Save, commandAction copies the widgets back, serialises them into
 * a SaveStore record and sends a chat message; every command then returns the display to
 * MainCanvas. loadSettings reads the same record in the same field order. isBelowThreshold uses
 * the statics to test whether a GameObject's w has fallen to its group's percentage of maxW.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class SettingsScreen extends Form implements CommandListener {
    private TextField secondField;
    private static String thirdLabel;
    private static boolean thirdEnabled;
    /**
     * Percent of maxW for group 0. It is entered through a three-character numeric field, so
     * values such as -99 or 999 can arrive.
     */
    private static int firstThreshold;
    private static String saveLabel;
    private static String firstLabel;
    private TextField firstField;
    private static int thirdThreshold;
    private Command saveCommand;
    private static boolean secondEnabled;
    private static String secondLabel;
    private TextField thirdField;
    private ChoiceGroup enabledGroup;
    private static String settingsKey;
    private static int secondThreshold;
    private static String enabledItemFirst;
    private static String enabledItemThird;
    private static String enabledGroupLabel;
    private static String modeItemOn;
    private static String modeItemOff;
    private static String returnKey;
    private static String title;
    private static String cancelLabel;
    private static String modeGroupLabel;
    /**
     * Master switch: while false, isBelowThreshold returns false for every object.
     */
    static boolean enabled;
    private static String enabledItemSecond;
    private static boolean firstEnabled;
    private ChoiceGroup modeGroup;

    static {
        // Defaults are mode off, all three groups enabled and each threshold at 60 percent;
        // loadSettings may overwrite them.
        initStrings();
        SettingsScreen.firstEnabled = true;
        SettingsScreen.secondEnabled = true;
        SettingsScreen.thirdEnabled = true;
        SettingsScreen.enabled = false;
        SettingsScreen.firstThreshold = 60;
        SettingsScreen.secondThreshold = 60;
        SettingsScreen.thirdThreshold = 60;
    }

    public SettingsScreen() {
        super(SettingsScreen.title);
        // Mode is an exclusive choice in which index 0 means on. The group list is
        // multiple-choice, with one box per group in the order first, second, third.
        this.append(this.modeGroup = new ChoiceGroup(SettingsScreen.modeGroupLabel, 1,
                new String[]{SettingsScreen.modeItemOn, SettingsScreen.modeItemOff}, null));
        this.append(this.enabledGroup = new ChoiceGroup(SettingsScreen.enabledGroupLabel, 2, new String[]{
                SettingsScreen.enabledItemFirst, SettingsScreen.enabledItemSecond, SettingsScreen.enabledItemThird},
                null));
        // Each threshold field uses TextField.NUMERIC with a maximum of three characters.
        this.append(this.firstField = new TextField(SettingsScreen.firstLabel,
                String.valueOf(SettingsScreen.firstThreshold), 3, 2));
        this.append(this.secondField = new TextField(SettingsScreen.secondLabel,
                String.valueOf(SettingsScreen.secondThreshold), 3, 2));
        this.append(this.thirdField = new TextField(SettingsScreen.thirdLabel,
                String.valueOf(SettingsScreen.thirdThreshold), 3, 2));
        // Save is an OK-type command, and the other command is EXIT-type. Both reach
        // commandAction, and only saveCommand stores anything.
        this.addCommand(this.saveCommand = new Command(SettingsScreen.saveLabel, 4, 244));
        this.addCommand(new Command(SettingsScreen.cancelLabel, 7, 244));
        this.setCommandListener((CommandListener) this);
        final ChoiceGroup modeGroup = this.modeGroup;
        // Index 0 is the "on" item, so enabled maps to 0 and disabled to 1.
        final int n = SettingsScreen.enabled ? 0 : 1;
        modeGroup.setSelectedIndex(n, true);
        this.enabledGroup.setSelectedIndex(0, SettingsScreen.firstEnabled);
        this.enabledGroup.setSelectedIndex(1, SettingsScreen.secondEnabled);
        this.enabledGroup.setSelectedIndex(2, SettingsScreen.thirdEnabled);
    }

    private static void initStrings() {
        title = decodeString(new byte[]{});
        modeGroupLabel = decodeString(new byte[]{});
        modeItemOn = decodeString(new byte[]{});
        modeItemOff = decodeString(new byte[]{});
        enabledGroupLabel = decodeString(new byte[]{});
        enabledItemFirst = decodeString(new byte[]{});
        enabledItemSecond = decodeString(new byte[]{});
        enabledItemThird = decodeString(new byte[]{});
        firstLabel = decodeString(new byte[]{});
        secondLabel = decodeString(new byte[]{});
        thirdLabel = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        settingsKey = decodeString(new byte[]{});
        returnKey = decodeString(new byte[]{});
    }

    /**
     * Uses the same checksum-verified unmasking as MenuScreen.decodeString13. It returns an empty
     * string when the trailing 16-bit check fails or UTF-8 decoding throws.
     */
    private static String decodeString(byte[] encoded) {
        final int i = encoded.length - 2;
        final byte[] array = new byte[i];
        final byte[] array2 = {};
        for (int j = 0; j < i; ++j) {
            array[j] = (byte) ((((encoded[j] & 0xFF) ^ ((j * 13) & 0xFF)) ^ (array2[(j * 7 + 3) & 0xF] & 0xFF))
                    - (array2[j & 0xF] & 0xFF));
        }
        int n = 0;
        for (int k = 0; k < i; ++k) {
            n = (n * 31 + (array[k] & 0xFF)) & 0xFFFF;
        }
        if (n != (((encoded[i] & 0xFF) << 8) | (encoded[i + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array, 0, i, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public void commandAction(final Command command, final Displayable displayable) {
        if (command == this.saveCommand) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                // An unparsable threshold throws from parseInt. The fields already assigned keep
                // their new values, the save and the chat message are skipped, the exception is
                // printed, and the display still switches back.
                SettingsScreen.enabled = (this.modeGroup.getSelectedIndex() == 0);
                SettingsScreen.firstEnabled = this.enabledGroup.isSelected(0);
                SettingsScreen.secondEnabled = this.enabledGroup.isSelected(1);
                SettingsScreen.thirdEnabled = this.enabledGroup.isSelected(2);
                SettingsScreen.firstThreshold = Integer.parseInt(this.firstField.getString());
                SettingsScreen.secondThreshold = Integer.parseInt(this.secondField.getString());
                SettingsScreen.thirdThreshold = Integer.parseInt(this.thirdField.getString());
                // The record layout is four booleans (mode, first, second, third) followed by
                // three big-endian ints, 4 + 12 = 16 bytes; loadSettings must read them in exactly
                // this order.
                dataOutputStream.writeBoolean(SettingsScreen.enabled);
                dataOutputStream.writeBoolean(SettingsScreen.firstEnabled);
                dataOutputStream.writeBoolean(SettingsScreen.secondEnabled);
                dataOutputStream.writeBoolean(SettingsScreen.thirdEnabled);
                dataOutputStream.writeInt(SettingsScreen.firstThreshold);
                dataOutputStream.writeInt(SettingsScreen.secondThreshold);
                dataOutputStream.writeInt(SettingsScreen.thirdThreshold);
                // DataOutputStream writes straight through to the byte array, so toByteArray
                // already holds all 16 bytes before the flush calls.
                SaveStore.saveRecord(SettingsScreen.settingsKey, byteArrayOutputStream.toByteArray());
                dataOutputStream.flush();
                byteArrayOutputStream.flush();
                GameBot.sendChat(SettingsScreen.returnKey);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // This runs for every command, including the EXIT-type one, which leaves the statics
        // unchanged and drops any edits made in the widgets.
        Display.getDisplay(GameMidlet.midlet).setCurrent((Displayable) MainCanvas.instance);
    }

    /**
     * A missing record keeps the current statics. A short record stops at the failing read, keeps
     * the fields read so far and ignores the exception.
     */
    static void loadSettings() {
        final byte[] loadRecord = SaveStore.loadRecord(SettingsScreen.settingsKey);
        if (loadRecord == null) {
            return;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(loadRecord);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            SettingsScreen.enabled = dataInputStream.readBoolean();
            SettingsScreen.firstEnabled = dataInputStream.readBoolean();
            SettingsScreen.secondEnabled = dataInputStream.readBoolean();
            SettingsScreen.thirdEnabled = dataInputStream.readBoolean();
            SettingsScreen.firstThreshold = dataInputStream.readInt();
            SettingsScreen.secondThreshold = dataInputStream.readInt();
            SettingsScreen.thirdThreshold = dataInputStream.readInt();
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false for null or when the master switch is off. Otherwise only groups 0-2 can
     * match, each needing its own flag and w <= maxW * threshold / 100. With threshold 60 and maxW
     * 500, any w of 300 or less matches.
     */
    public static boolean isBelowThreshold(final GameObject gameObject) {
        return gameObject != null && SettingsScreen.enabled && ((gameObject.group == 0
                && SettingsScreen.firstEnabled && gameObject.w <= gameObject.maxW * (SettingsScreen.firstThreshold / 100.0))
                || (gameObject.group == 1 && SettingsScreen.secondEnabled && gameObject.w <= gameObject.maxW * (SettingsScreen.secondThreshold / 100.0))
                || (gameObject.group == 2 && SettingsScreen.thirdEnabled && gameObject.w <= gameObject.maxW * (SettingsScreen.thirdThreshold / 100.0)));
    }
}
