/*
 * Shows a form where the player turns a mode on or off and picks one of its two variants. The
 * form's state is written into EventLog's static fields, and messages are sent through EventLog.
 * The form's labels are static strings decoded once in the static initializer, before any instance
 * can use them. Each command returns the display to the game canvas.
 */
package app.strings;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

public class ModeSelectForm extends Form implements CommandListener {
    private static String modeName2;
    private static String optionTitle;
    private static String modeOption2Text;
    private static String startCommandLabel;
    private static String leaveNotice;
    private static String optionOption1Text;
    private static String stopMsg;
    private static String formTitle;
    private ChoiceGroup variantGroup;
    private Command startCommand;
    private static String modeName1;
    private static String stateMsgMiddle;
    private static String startMsgPrefix;
    private static String coordSeparator;
    private static String stopNotice;
    private static String optionOption2Text;
    private static String modeTitle;
    private static String leaveMsg;
    private ChoiceGroup modeGroup;
    private static String backCommandLabel;
    private static String stateMsgPrefix;

    /**
     * The mode group's index 0 means on and index 1 means off. The form opens showing the current
     * EventLog state.
     */
    public ModeSelectForm() {
        super(formTitle);
        append(modeGroup = new ChoiceGroup(modeTitle, ChoiceGroup.EXCLUSIVE,
                new String[]{modeTitle, modeOption2Text}, null));
        append(variantGroup = new ChoiceGroup(optionTitle, ChoiceGroup.EXCLUSIVE,
                new String[]{optionOption1Text, optionOption2Text}, null));
        addCommand(startCommand = new Command(startCommandLabel, Command.OK, 0));
        addCommand(new Command(backCommandLabel, Command.EXIT, 0));
        setCommandListener(this);
        modeGroup.setSelectedIndex(EventLog.modeEnabled ? 0 : 1, true);
        variantGroup.setSelectedIndex(EventLog.modeVariant, true);
    }

    static {
        // Runs before the first constructor call, so formTitle and the choice labels are set by
        // the time super(formTitle) reads them.
        initStrings();
    }

    // Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] data) {
        // The last two bytes are the checksum and are not part of the text, so the output is two
        // bytes shorter than the input.
        int len = data.length - 2;
        byte[] plain = new byte[len];
        byte[] table = new byte[0];
        for (int k = 0; k < len; k++) {
            // Each byte is XORed with the low byte of k*13 and with a table byte at index
            // (k*7+3)&0xF. A second table byte at index k&0xF is then subtracted, and the result
            // is kept in 0..255.
            plain[k] = (byte) ((data[k] & 0xFF ^ (k * 13) & 0xFF ^ table[(k * 7 + 3) & 0xF] & 0xFF) - (table[k & 0xF] & 0xFF) & 0xFF);
        }
        int sum = 0;
        for (int m = 0; m < len; m++) {
            // Rolling hash kept to 16 bits. Example: the plain bytes 1, 2 give 0*31+1 = 1, then
            // 1*31+2 = 33.
            sum = (sum * 31 + (plain[m] & 0xFF)) & 0xFFFF;
        }
        // The stored checksum is read big-endian: the high byte at data[len], the low byte at
        // data[len+1].
        if (sum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(plain, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Only the start command changes state. The exit command falls through to the display
        // switch.
        if (command == startCommand) {
            int selectedIndex = modeGroup.getSelectedIndex();
            int selectedIndex1 = variantGroup.getSelectedIndex();
            // Index 1 turns the mode off. The messages are sent only if the mode was on, so
            // choosing off again does nothing.
            if (selectedIndex == 1) {
                if (EventLog.modeEnabled) {
                    EventLog.modeEnabled = false;
                    EventLog.sendMessage(stopMsg);
                    EventLog.logEvent(stopNotice);
                }
            } else {
                // Before the mode starts, an ItemSlot task in progress is dropped, and the player
                // is told it was left.
                if (EventLog.currentTask instanceof ItemSlot) {
                    EventLog.sendMessage(leaveNotice);
                    EventLog.currentTask = null;
                    EventLog.logEvent(leaveMsg);
                }
                EventLog.modeEnabled = true;
                EventLog.modeVariant = selectedIndex1;
                // Starting resets the session counters and restarts the session clock, even if the
                // mode was already on.
                EventLog.sessionCount = 0L;
                EventLog.sessionTotal = 0L;
                EventLog.sessionStart = System.currentTimeMillis();
                // Variant 0 uses modeName1 and any other index uses modeName2. The same name goes
                // into both the message and the log line.
                String modeName = selectedIndex1 == 0 ? modeName1 : modeName2;
                EventLog.sendMessage(startMsgPrefix + modeName + ")");
                // The log entry records where the mode started: the map name and the player's tile
                // x,y.
                EventLog.logEvent(stateMsgPrefix + modeName + stateMsgMiddle + Config.mapName
                        + coordSeparator + Player.getInstance().tileX + "," + Player.getInstance().tileY
                        + ")");
            }
        }
        // Both commands end here, returning to the game canvas.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
    }

    private static void initStrings() {
        formTitle = decodeString(new byte[0]);
        modeTitle = decodeString(new byte[0]);
        modeOption2Text = decodeString(new byte[0]);
        optionTitle = decodeString(new byte[0]);
        optionOption1Text = decodeString(new byte[0]);
        optionOption2Text = decodeString(new byte[0]);
        startCommandLabel = decodeString(new byte[0]);
        backCommandLabel = decodeString(new byte[0]);
        stopMsg = decodeString(new byte[0]);
        stopNotice = decodeString(new byte[0]);
        leaveNotice = decodeString(new byte[0]);
        leaveMsg = decodeString(new byte[0]);
        modeName1 = decodeString(new byte[0]);
        modeName2 = decodeString(new byte[0]);
        startMsgPrefix = decodeString(new byte[0]);
        stateMsgPrefix = decodeString(new byte[0]);
        stateMsgMiddle = decodeString(new byte[0]);
        coordSeparator = decodeString(new byte[0]);
    }
}
