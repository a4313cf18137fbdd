/*
 * Form that edits two numbers held in BotController, pre-filling both fields with the current
 * values. Pressing save parses both fields, stores them and sends a chat message. If only the
 * second field fails to parse, the first value has already been stored, and an error alert appears
 * instead of the game screen. Every other command returns straight to the game screen.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Alert;
import lib.AlertType;
import lib.Display;
import lib.Form;

public final class SettingsForm2 extends Form implements CommandListener {
    private final Command saveCommand;
    private final TextField firstField;
    private final TextField secondField;
    private static String titleText;
    private static String firstLabel;
    private static String secondLabel;
    private static String saveLabel;
    private static String cancelLabel;
    private static String saveEventText;
    private static String errorTitle;
    private static String errorMessage;

    static { initStrings(); }

    public SettingsForm2() {
        super(titleText);

        // Ten characters allow 9999999999, which overflows int, so parseInt throws and the error
        // alert appears.
        this.append(firstField = new TextField(firstLabel, String.valueOf(BotController.firstValue), 10, 2)); // TextField.NUMERIC
        this.append(secondField = new TextField(secondLabel, String.valueOf(BotController.secondValue), 10, 2)); // TextField.NUMERIC

        // Only the save command is kept, because commandAction checks it by identity; every other
        // command falls through to the game screen.
        this.addCommand(this.saveCommand = new Command(saveLabel, Command.OK, 0));
        this.addCommand(new Command(cancelLabel, Command.EXIT, 0));

        this.setCommandListener(this);
    }

    private static void initStrings() {
        titleText = decodeString(new byte[]{});
        firstLabel = decodeString(new byte[]{});
        secondLabel = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        saveEventText = decodeString(new byte[]{});
        errorTitle = decodeString(new byte[]{});
        errorMessage = decodeString(new byte[]{});
    }

    public final void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

	@Override
	public final void commandAction(Command c, Displayable d) {
		if(c == this.saveCommand)
		{
			try
			{
				BotController.firstValue = Integer.parseInt(this.firstField.getString());
				BotController.secondValue = Integer.parseInt(this.secondField.getString());
				// Reached only after both values have parsed and been stored.
				BotController.sendChat(saveEventText);
			}
			catch(Exception e)
			{
				Display.getDisplay(GameMidlet.instance).setCurrent(
					new Alert(errorTitle, 
						errorMessage, null, AlertType.ERROR));
				
				// The return skips the switch to the game screen below, so the alert stays in
				// front.
				return;
			}
		}

        Display.getDisplay(GameMidlet.instance).setCurrent(GameScreen.instance);
    }

    /**
     * The last two bytes must hold a 16-bit checksum of the decoded body; a mismatch or any error
     * gives an empty string.
     */
    private static String decodeString(byte[] bytes) { try {
        int length; int n;
        byte[] out = new byte[((length = (n = bytes.length) - 2))];
        byte[] key = new byte[]{};
        int i;
        for(i = 0; i < length; ++i)
            out[i] = (byte)(((bytes[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255)
            - (key[i & 15] & 255)) & 255);
        int checksum = 0;
        for(i = 0; i < length; ++i)
            checksum = checksum * 31 + (out[i] & 255) & '\uffff';
        if(checksum != ((bytes[length] & 255) << 8 | bytes[length + 1] & 255)) return "";
        try {
            return new String(out, 0, length, "UTF-8");
        } catch(Exception e) {}
        return "";
    } catch (RuntimeException failSoft) { return ""; }
    }
}
