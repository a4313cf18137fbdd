/*
 * Shows a settings form whose choices and limit field start from static fields. On save, it copies
 * the form back into those statics and stores them as one record. loadSettings reads that record
 * in the same order that commandAction writes it: speed, sound, music and limit as ints, the two
 * flags as booleans, then mode as an int. All labels come from decodeText during class
 * initialisation. Every command ends by switching the display to GameScreen.
 */
package game;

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
    private ChoiceGroup modeChoice;
    private ChoiceGroup speedChoice;
    private ChoiceGroup soundChoice;
    private ChoiceGroup musicChoice;
    private ChoiceGroup flagsChoice;
    private TextField limitField;
    private Command saveCommand;
    /**
     * These selection statics outlive any form instance, so each new form shows the last loaded or
     * saved choices.
     */
    public static int speedIndex;
    public static int soundIndex;
    public static int musicIndex;
    /**
     * Stays 5 until a record is loaded or a save parses the field.
     */
    public static int limit = 5;
    public static boolean flagB = false;
    private static boolean flagA = false;
    public static int modeIndex;
    private static String titleText;
    private static String modeLabel;
    private static String modeOption1;
    private static String modeOption2;
    private static String speedLabel;
    private static String speedOption1;
    private static String speedOption2;
    private static String speedOption3;
    private static String speedOption4;
    private static String soundLabel;
    private static String soundOption1;
    private static String soundOption2;
    private static String musicLabel;
    private static String musicOption1;
    private static String musicOption2;
    private static String flagsLabel;
    private static String flagOption1;
    private static String flagOption2;
    private static String limitLabel;
    private static String saveCommandText;
    private static String backCommandText;
    private static String recordName;
    private static String savedMessage;

    public SettingsForm3() {
        super(titleText);
        // Choice type 1 is exclusive, so exactly one option is selected.
        modeChoice = new ChoiceGroup(modeLabel, 1, new String[] { modeOption1, modeOption2 }, null);
        append(modeChoice);
        speedChoice = new ChoiceGroup(speedLabel, 1, new String[] { speedOption1, speedOption2, speedOption3, speedOption4 }, null);
        append(speedChoice);
        soundChoice = new ChoiceGroup(soundLabel, 1, new String[] { soundOption1, soundOption2 }, null);
        append(soundChoice);
        musicChoice = new ChoiceGroup(musicLabel, 1, new String[] { musicOption1, musicOption2 }, null);
        append(musicChoice);
        // Type 2 allows multiple selection, so each flag is ticked on its own.
        flagsChoice = new ChoiceGroup(flagsLabel, 2, new String[] { flagOption1, flagOption2 }, null);
        append(flagsChoice);
        // Constraint 2 is numeric input, with at most 9 characters.
        limitField = new TextField(limitLabel, String.valueOf(limit), 9, 2);
        append(limitField);
        // Type 4 is OK and type 7 below is EXIT. commandAction tells them apart only by comparing
        // against saveCommand.
        saveCommand = new Command(saveCommandText, 4, 0);
        addCommand(saveCommand);
        addCommand(new Command(backCommandText, 7, 0));
        setCommandListener(this);

        // Stored indexes must fit the option counts: 0 to 3 for speed and 0 to 1 for the other
        // exclusive groups.
        speedChoice.setSelectedIndex(speedIndex, true);
        soundChoice.setSelectedIndex(soundIndex, true);
        musicChoice.setSelectedIndex(musicIndex, true);
        // On the multiple group, the boolean sets or clears each box separately.
        flagsChoice.setSelectedIndex(0, flagA);
        flagsChoice.setSelectedIndex(1, flagB);
        modeChoice.setSelectedIndex(modeIndex, true);
    }

    /**
     * Leaves the statics unchanged when no record exists. If a record is short or corrupt, reading
     * stops at the first failing read, and the values assigned before it are kept.
     */
    static void loadSettings() {
        byte[] dataBytes;
        if ((dataBytes = RecordStorage.loadRecord(recordName)) != null) {
            ByteArrayInputStream input = new ByteArrayInputStream(dataBytes);
            DataInputStream dataIn = new DataInputStream(input);
            try {
                speedIndex = dataIn.readInt();
                soundIndex = dataIn.readInt();
                musicIndex = dataIn.readInt();
                limit = dataIn.readInt();
                flagA = dataIn.readBoolean();
                flagB = dataIn.readBoolean();
                modeIndex = dataIn.readInt();
                dataIn.close();
                input.close();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] bytes) { try {
        // The last two bytes hold the checksum, so the payload is the first length bytes. Any
        // runtime failure, such as an array shorter than two bytes, makes the method return an
        // empty string rather than throw during class initialisation.
        int length = bytes.length - 2;
        byte[] decoded = new byte[length];
        short numb = 13;
        byte[] key = new byte[] { (byte) 0, (byte) -97,
                (byte) -6, (byte) 76, (byte) 43, (byte) 124, (byte) -99,
                (byte) -13, (byte) -2, (byte) -13, (byte) 109,
                (byte) -113, (byte) 25, (byte) -103, (byte) -95, (byte) -46 };
        int y = 0;

        int z;
        for (z = 0; z < length; ++z) {
            // Each byte is XORed with 13*z and with key[(7z+3) mod 16]; then key[z mod 16] is
            // subtracted, and the result is kept to 8 bits.
            decoded[z] = (byte) ((bytes[z] & 255 ^ numb * z & 255 ^ key[z * 7 + 3 & 15] & 255) - (key[z & 15] & 255) & 255);
        }

        for (z = 0; z < length; ++z) {
            // A 31-multiplier rolling hash over the decoded bytes, truncated to 16 bits after each
            // step.
            y = 31 * y + (decoded[z] & 255) & '\uffff';
        }

        // The stored checksum is big-endian, high byte first. For example, bytes 0x12 and 0x34
        // give 0x1234.
        z = (bytes[length] & 255) << 8 | bytes[length + 1] & 255;
        if (y != z) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

    /**
     * Save copies the widgets into the statics, serialises them, stores the record and then sends
     * savedMessage. Any other command only returns to GameScreen.
     */
    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            OutputStream  s = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(s);

            try {
                speedIndex = speedChoice.getSelectedIndex();
                soundIndex = soundChoice.getSelectedIndex();
                musicIndex = musicChoice.getSelectedIndex();
                // An empty or non-numeric limit throws here, after the speed, sound and music
                // statics were already updated. The catch then skips the write, the save and the
                // message.
                limit = Integer.parseInt(limitField.getString());
                flagA = flagsChoice.isSelected(0);
                flagB = flagsChoice.isSelected(1);
                modeIndex = modeChoice.getSelectedIndex();
                // This write order must stay identical to the read order in loadSettings.
                dataOut.writeInt(speedIndex);
                dataOut.writeInt(soundIndex);
                dataOut.writeInt(musicIndex);
                dataOut.writeInt(limit);
                dataOut.writeBoolean(flagA);
                dataOut.writeBoolean(flagB);
                dataOut.writeInt(modeIndex);
                byte[] data = ((ByteArrayOutputStream)s).toByteArray();
                RecordStorage.saveRecord(recordName, data);
                dataOut.flush();
                s.flush();
                BotController.sendChat(savedMessage);
            } catch (Exception e) {
            }
        }

        // Reached after a successful save, a failed save and the back command alike.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameScreen.instance);
    }

    /**
     * Runs once from the static block, so every label, option, command text, the record name and
     * the message are set before any constructor or loadSettings call reads them.
     */
    private static void initStrings() {
        titleText = decodeText(new byte[]{});
        modeLabel = decodeText(new byte[]{});
        modeOption1 = decodeText(new byte[]{});
        modeOption2 = decodeText(new byte[]{});
        speedLabel = decodeText(new byte[]{});
        speedOption1 = decodeText(new byte[]{});
        speedOption2 = decodeText(new byte[]{});
        speedOption3 = decodeText(new byte[]{});
        speedOption4 = decodeText(new byte[]{});
        soundLabel = decodeText(new byte[]{});
        soundOption1 = decodeText(new byte[]{});
        soundOption2 = decodeText(new byte[]{});
        musicLabel = decodeText(new byte[]{});
        musicOption1 = decodeText(new byte[]{});
        musicOption2 = decodeText(new byte[]{});
        flagsLabel = decodeText(new byte[]{});
        flagOption1 = decodeText(new byte[]{});
        flagOption2 = decodeText(new byte[]{});
        limitLabel = decodeText(new byte[]{});
        saveCommandText = decodeText(new byte[]{(byte) 0, (byte) 5, (byte) 47, (byte) 24, (byte) -119, (byte) 63});
        backCommandText = decodeText(new byte[]{});
        recordName = decodeText(new byte[]{});
        savedMessage = decodeText(new byte[]{(byte) 0, (byte) 5, (byte) 47, (byte) 24, (byte) -83, (byte) 3, (byte) -73, (byte) -29, (byte) -128, (byte) -100, (byte) 64, (byte) -81, (byte) -107, (byte) 91, (byte) -110, (byte) -100, (byte) -68, (byte) -93, (byte) 23, (byte) 6, (byte) 29, (byte) 102, (byte) -126, (byte) 19, (byte) -42, (byte) 9, (byte) -128, (byte) -94, (byte) 31, (byte) 27, (byte) -1});
    }

    static {
        initStrings();
        new SyncList();
    }
}
