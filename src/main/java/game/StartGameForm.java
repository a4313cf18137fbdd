/*
 * Form for switching BotController's automatic mode on or off and choosing which of two modes it
 * runs. The constructor preselects both groups from BotController's current fields. On start,
 * picking the second state option stops auto mode. Otherwise any TileAction state is dropped, auto
 * mode is enabled with fresh counters, and a chat line and a printed line name the mode, the map
 * and the local player's tile. Every command ends by showing GameScreen.
 */
package game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

public class StartGameForm extends Form implements CommandListener {

    private ChoiceGroup stateChoice;
    private ChoiceGroup modeChoice;
    private Command startCommand;
    private static String titleText;
    private static String stateOption1;
    private static String stateOption2;
    private static String modeLabel;
    private static String modeOption1;
    private static String modeOption2;
    private static String startCommandText;
    private static String backCommandText;
    private static String stopLog;
    private static String stopInfo;
    private static String replaceLog;
    private static String replaceInfo;
    private static String modeNameA;
    private static String modeNameB;
    private static String statusPrefix;
    private static String infoPrefix;
    private static String infoModeEnd;
    private static String infoMiddle;


    public StartGameForm() {
        super(titleText);
        // The state group uses its first option text as its own label.
        stateChoice = new ChoiceGroup(stateOption1, ChoiceGroup.EXCLUSIVE, new String[] { stateOption1, stateOption2 }, null);
        append(stateChoice);
        modeChoice = new ChoiceGroup(modeLabel, ChoiceGroup.EXCLUSIVE, new String[] { modeOption1, modeOption2 }, null);
        append(modeChoice);
        startCommand = new Command(startCommandText, Command.OK, 0);
        addCommand(startCommand);
        addCommand(new Command(backCommandText, Command.EXIT, 0));
        setCommandListener(this);
        // Index 0 means enabled and index 1 means disabled; commandAction reads the same mapping
        // back.
        stateChoice.setSelectedIndex(BotController.autoEnabled ? 0 : 1, true);
        // autoMode must be 0 or 1 to match the two mode options.
        modeChoice.setSelectedIndex(BotController.autoMode, true);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] bytes) { try {
        // Uses the same payload-plus-two-byte-checksum layout and transform as the settings form,
        // but with this class's own key array. It returns an empty string on any runtime failure.
        int length = bytes.length - 2;
        byte[] decoded = new byte[length];
        short numb = 13;
        byte[] key = {};
        int y = 0;

        int z;
        for(z = 0; z < length; ++z) {
            decoded[z] = (byte)((bytes[z] & 255 ^ numb * z & 255 ^ key[z * 7 + 3 & 15] & 255) - (key[z & 15] & 255) & 255);
        }

        for(z = 0; z < length; ++z) {
            y = 31 * y + (decoded[z] & 255) & '\uffff';
        }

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
     * Only startCommand changes BotController state; the exit command just returns to GameScreen.
     */
    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == startCommand) {
            int stateSelectedIndex = stateChoice.getSelectedIndex();
            int modeSelectedIndex = modeChoice.getSelectedIndex();
            String mode;

            // Stopping acts only when auto mode is on, so choosing stop again sends no chat and
            // prints nothing.
            if (stateSelectedIndex == 1) {
                if (BotController.autoEnabled) {
                    BotController.autoEnabled = false;
                    BotController.sendChat(stopLog);
                    BotController.printLine(stopInfo);
                }
            } else {
                // An active TileAction is reported and cleared before auto mode starts. Other
                // states are left in place.
                if (BotController.currentState instanceof TileAction) {
                    BotController.sendChat(replaceLog);
                    BotController.currentState = null;
                    BotController.printLine(replaceInfo);
                }

                BotController.autoEnabled = true;
                BotController.autoMode = modeSelectedIndex;
                // The counter, total and start time reset on every start, including a restart
                // while auto mode is already enabled.
                BotController.autoCounter = 0L;
                BotController.autoTotal = 0L;
                BotController.autoStartTime = System.currentTimeMillis();
                // Index 0 picks modeNameA; any other index picks modeNameB.
                mode = modeSelectedIndex == 0 ? modeNameA: modeNameB;
                BotController.sendChat(new StringBuilder(statusPrefix).append(mode).append(")").toString());
                // The printed line is infoPrefix, mode, infoModeEnd, the map name, infoMiddle,
                // then tileX,tileY and a closing bracket. It calls getLocalPlayer twice and uses
                // the result directly.
                BotController.printLine(new StringBuilder(infoPrefix).append(mode).append(infoModeEnd).append(Config.mapName).append(infoMiddle).append(Player.getLocalPlayer().tileX).append(",").append(Player.getLocalPlayer().tileY).append(")").toString());
            }
        }

        Display.getDisplay(GameMidlet.instance).setCurrent(GameScreen.instance);
    }

    /**
     * Runs once from the static block, so the title and option texts exist before the constructor
     * reads them.
     */
    private static void initStrings() {
        titleText = decodeText(new byte[]{});
        stateOption1 = decodeText(new byte[]{});
        stateOption2 = decodeText(new byte[]{});
        modeLabel = decodeText(new byte[]{});
        modeOption1 = decodeText(new byte[]{});
        modeOption2 = decodeText(new byte[]{});
        startCommandText = decodeText(new byte[]{});
        backCommandText = decodeText(new byte[]{});
        stopLog = decodeText(new byte[]{});
        stopInfo = decodeText(new byte[]{});
        replaceLog = decodeText(new byte[]{});
        replaceInfo = decodeText(new byte[]{});
        modeNameA = decodeText(new byte[]{});
        modeNameB = decodeText(new byte[]{});
        statusPrefix = decodeText(new byte[]{});
        infoPrefix = decodeText(new byte[]{});
        infoModeEnd = decodeText(new byte[]{});
        infoMiddle = decodeText(new byte[]{});
    }

    static {
        initStrings();
    }
}
