/*
 * Shows and stores the game settings: level, difficulty, speed, control orientation, music and
 * vibration toggles, and a numeric time limit. The values live in static fields. loadSettings
 * fills them from a stored record, the constructor preselects the form from them, and the save
 * command copies the form back and rewrites the record. The record's field order is shared by the
 * reader and the writer, so the two must change together. Labels come from decodeString, which the
 * static initializer calls before it sets the defaults.
 */
package app.strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class SettingsForm3 extends Form implements CommandListener {
    private static boolean musicOn;
    public static int levelIndex;
    public static int speedIndex;
    private static String speedTitle;
    private static String orientationTitle;
    private static String soundTitle;
    private static String soundOption1Text;
    public static int difficulty;
    private static String soundOption2Text;
    private static String levelOption1Text;
    private static String difficultyOption2Text;
    private static String difficultyOption1Text;
    private ChoiceGroup soundGroup;
    private static String timeLabel;
    private static String speedOption1Text;
    private static String formTitle;
    private ChoiceGroup levelGroup;
    private static String levelTitle;
    private static String difficultyOption3Text;
    public static int timeLimit;
    private static String levelOption2Text;
    private static String orientationOption2Text;
    private static String orientationOption1Text;
    private static String speedOption2Text;
    private TextField timeLimitField;
    private static String difficultyOption4Text;
    public static int controlIndex;
    private static String settingsStoreKey;
    private static String backCommandLabel;
    private ChoiceGroup difficultyGroup;
    private Command saveCommand;
    public static boolean vibrationOn;
    private static String saveCommandLabel;
    private static String difficultyTitle;
    private ChoiceGroup orientationGroup;
    private ChoiceGroup speedGroup;
    private static String savedNotice;

    /**
     * Controls are preselected from the static fields, so running loadSettings before building the
     * form makes it show the stored values.
     */
    public SettingsForm3() {
        super(formTitle);
        append(levelGroup = new ChoiceGroup(levelTitle, ChoiceGroup.EXCLUSIVE, new String[]{levelOption1Text, levelOption2Text}, null));
        append(difficultyGroup = new ChoiceGroup(difficultyTitle, ChoiceGroup.EXCLUSIVE, new String[]{difficultyOption1Text, difficultyOption2Text, difficultyOption3Text, difficultyOption4Text}, null));
        append(speedGroup = new ChoiceGroup(speedTitle, ChoiceGroup.EXCLUSIVE, new String[]{speedOption1Text, speedOption2Text}, null));
        append(orientationGroup = new ChoiceGroup(orientationTitle, ChoiceGroup.EXCLUSIVE, new String[]{orientationOption1Text, orientationOption2Text}, null));
        // A MULTIPLE group, so its two entries toggle independently. Index 0 is music and index 1
        // is vibration.
        append(soundGroup = new ChoiceGroup(soundTitle, ChoiceGroup.MULTIPLE, new String[]{soundOption1Text, soundOption2Text}, null));
        // Numeric entry of at most 9 characters, starting with the current timeLimit.
        append(timeLimitField = new TextField(timeLabel, String.valueOf(timeLimit), 9, TextField.NUMERIC));
        addCommand(saveCommand = new Command(saveCommandLabel, Command.OK, 0));
        addCommand(new Command(backCommandLabel, Command.EXIT, 0));
        setCommandListener(this);
        difficultyGroup.setSelectedIndex(difficulty, true);
        speedGroup.setSelectedIndex(speedIndex, true);
        orientationGroup.setSelectedIndex(controlIndex, true);
        soundGroup.setSelectedIndex(0, musicOn);
        soundGroup.setSelectedIndex(1, vibrationOn);
        levelGroup.setSelectedIndex(levelIndex, true);
    }

    // Reads the stored settings record; the field order matches commandAction.
    static void loadSettings() {
        byte[] data;
        if ((data = SaveStore.loadRecord(settingsStoreKey)) != null) {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(stream);
            // If the record is shorter than expected, a read throws part way. Fields read before
            // that point keep their new values, the rest keep their old ones, and the exception is
            // swallowed.
            try {
                difficulty = dataStream.readInt();
                speedIndex = dataStream.readInt();
                controlIndex = dataStream.readInt();
                timeLimit = dataStream.readInt();
                musicOn = dataStream.readBoolean();
                vibrationOn = dataStream.readBoolean();
                levelIndex = dataStream.readInt();
                dataStream.close();
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    static {
        // The strings are decoded first. The defaults are then a 5 time limit with music and
        // vibration off, and a later loadSettings overwrites them.
        initStrings();
        timeLimit = 5;
        vibrationOn = false;
        musicOn = false;
        new Bootstrap();
    }

    // Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] data) {
        // The two trailing checksum bytes are excluded from the output length.
        int len = data.length - 2;
        byte[] plain = new byte[len];
        // The table has 16 entries, matching the & 0xF masks that index it. Entry 0 stays at its
        // default zero.
        byte[] key = new byte[16];
        key[1] = -97;
        key[2] = -6;
        key[3] = 76;
        key[4] = 43;
        key[5] = 124;
        key[6] = -99;
        key[7] = -13;
        key[8] = -2;
        key[9] = -13;
        key[10] = 109;
        key[11] = -113;
        key[12] = 25;
        key[13] = -103;
        key[14] = -95;
        key[15] = -46;
        byte[] table = key;
        for (int k = 0; k < len; k++) {
            // For each byte k: XOR with the low byte of k*13 and with table[(k*7+3)&0xF], subtract
            // table[k&0xF], then wrap to one byte.
            plain[k] = (byte) ((data[k] & 0xFF ^ (k * 13) & 0xFF ^ table[(k * 7 + 3) & 0xF] & 0xFF) - (table[k & 0xF] & 0xFF) & 0xFF);
        }
        int sum = 0;
        for (int m = 0; m < len; m++) {
            // 16-bit rolling hash, sum*31 plus each byte. The plain bytes 1, 2 give 33.
            sum = (sum * 31 + (plain[m] & 0xFF)) & 0xFFFF;
        }
        // A mismatch against the big-endian pair in the last two bytes returns "" rather than
        // garbled text.
        if (sum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            // UTF-8 decoding. Any exception also yields "".
            return new String(plain, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Only the save command writes. The back command discards the form's edits and just
        // returns to the canvas.
        if (command == saveCommand) {
            OutputStream outStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(outStream);
            try {
                // The static fields are updated before anything is written, so they hold the new
                // values even if the save fails later.
                difficulty = difficultyGroup.getSelectedIndex();
                speedIndex = speedGroup.getSelectedIndex();
                controlIndex = orientationGroup.getSelectedIndex();
                // Empty or non-numeric text throws here. Difficulty, speed and control are already
                // updated, but the rest are not, nothing is stored, and no notice is sent.
                timeLimit = Integer.parseInt(timeLimitField.getString());
                musicOn = soundGroup.isSelected(0);
                vibrationOn = soundGroup.isSelected(1);
                levelIndex = levelGroup.getSelectedIndex();
                // The write order must match loadSettings: five ints and two booleans, 5*4+2 = 22
                // bytes.
                dataStream.writeInt(difficulty);
                dataStream.writeInt(speedIndex);
                dataStream.writeInt(controlIndex);
                dataStream.writeInt(timeLimit);
                dataStream.writeBoolean(musicOn);
                dataStream.writeBoolean(vibrationOn);
                dataStream.writeInt(levelIndex);
                // The record is stored under settingsStoreKey, the same key loadSettings reads.
                SaveStore.saveRecord(settingsStoreKey, ((ByteArrayOutputStream) outStream).toByteArray());
                dataStream.flush();
                outStream.flush();
                // Sent only when every step above succeeded.
                EventLog.sendMessage(savedNotice);
            } catch (Exception e) {
            }
        }
        // Reached for both commands and after a failed save.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
    }

    /**
     * Most labels are decoded here from empty arrays. The save label and the saved notice are
     * decoded from the built arrays below.
     */
    private static void initStrings() {
        formTitle = decodeString(new byte[0]);
        levelTitle = decodeString(new byte[0]);
        levelOption1Text = decodeString(new byte[0]);
        levelOption2Text = decodeString(new byte[0]);
        difficultyTitle = decodeString(new byte[0]);
        difficultyOption1Text = decodeString(new byte[0]);
        difficultyOption2Text = decodeString(new byte[0]);
        difficultyOption3Text = decodeString(new byte[0]);
        difficultyOption4Text = decodeString(new byte[0]);
        speedTitle = decodeString(new byte[0]);
        speedOption1Text = decodeString(new byte[0]);
        speedOption2Text = decodeString(new byte[0]);
        orientationTitle = decodeString(new byte[0]);
        orientationOption1Text = decodeString(new byte[0]);
        orientationOption2Text = decodeString(new byte[0]);
        soundTitle = decodeString(new byte[0]);
        soundOption1Text = decodeString(new byte[0]);
        soundOption2Text = decodeString(new byte[0]);
        timeLabel = decodeString(new byte[0]);
        // Six bytes, of which the last two are the checksum, leaving a 4-byte string.
        byte[] saveLabelData = new byte[6];
        saveLabelData[1] = 5;
        saveLabelData[2] = 47;
        saveLabelData[3] = 24;
        saveLabelData[4] = -119;
        saveLabelData[5] = 63;
        saveCommandLabel = decodeString(saveLabelData);
        backCommandLabel = decodeString(new byte[0]);
        settingsStoreKey = decodeString(new byte[0]);
        // Thirty-one bytes, of which the last two are the checksum, leaving 29 bytes of text.
        byte[] savedNoticeData = new byte[31];
        savedNoticeData[1] = 5;
        savedNoticeData[2] = 47;
        savedNoticeData[3] = 24;
        savedNoticeData[4] = -83;
        savedNoticeData[5] = 3;
        savedNoticeData[6] = -73;
        savedNoticeData[7] = -29;
        savedNoticeData[8] = -128;
        savedNoticeData[9] = -100;
        savedNoticeData[10] = 64;
        savedNoticeData[11] = -81;
        savedNoticeData[12] = -107;
        savedNoticeData[13] = 91;
        savedNoticeData[14] = -110;
        savedNoticeData[15] = -100;
        savedNoticeData[16] = -68;
        savedNoticeData[17] = -93;
        savedNoticeData[18] = 23;
        savedNoticeData[19] = 6;
        savedNoticeData[20] = 29;
        savedNoticeData[21] = 102;
        savedNoticeData[22] = -126;
        savedNoticeData[23] = 19;
        savedNoticeData[24] = -42;
        savedNoticeData[25] = 9;
        savedNoticeData[26] = -128;
        savedNoticeData[27] = -94;
        savedNoticeData[28] = 31;
        savedNoticeData[29] = 27;
        savedNoticeData[30] = -1;
        savedNotice = decodeString(savedNoticeData);
    }
}
