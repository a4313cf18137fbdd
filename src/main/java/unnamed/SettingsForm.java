/*
 * Edits four numeric settings and three on/off options in an LCDUI form. Class initialisation
 * decodes all labels and storage keys, sets defaults for ticks and speed, and reads two of the
 * options from SaveStore. The constructor fills the form from the current static values. On Save
 * the fields are parsed into the static values and GameBot.optionOne, the options are stored as
 * bytes, the numbers are stored as one text entry, and a reload string goes through
 * GameBot.sendChat. Either command then returns the display to MainCanvas.instance.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class SettingsForm extends Form implements CommandListener {

	private ChoiceGroup optionGroup;
	private TextField valueFieldA;
	private TextField valueFieldB;
	private TextField valueFieldC;
	private TextField valueFieldD;
	private Command saveCommand;
	/**
	 * These four numbers are static, so every form shows and edits the same values. gridWidth and
	 * gridHeight start at 0 because nothing here sets them.
	 */
	public static int gridWidth;
	public static int gridHeight;
	public static int ticks;
	public static int speed;
	public static boolean optionTwo;
	public static boolean optionThree;

	private static String strTitle;
	private static String strGroupLabel;
	private static String strOptionTextA;
	private static String strOptionTextB;
	private static String strOptionTextC;
	private static String strLabelValueA;
	private static String strLabelValueB;
	private static String strLabelValueC;
	private static String strLabelValueD;
	private static String strHintText;
	private static String strSaveLabel;
	private static String strCancelLabel;
	private static String strKeyFirstOption;
	private static String strKeyOptionTwo;
	private static String strKeyOptionThree;
	private static String strSaveKey;
	private static String strReloadKey;

	static {
		// Must run first, because the SaveStore reads below use decoded keys.
		initStrings();
		ticks = 2;
		speed = 15;

		// Only a stored 1 gives true; -1 and any other value give false.
		optionTwo = SaveStore.readByte(strKeyOptionTwo) == -1 ? false : SaveStore.readByte(strKeyOptionTwo) == 1;
		optionThree = SaveStore.readByte(strKeyOptionThree) == 1;
		new ObjectList();
	}

	public SettingsForm() {
		super(strTitle);
		// Three independent checkboxes, whose states are set at the end of the constructor.
		this.append(this.optionGroup = new ChoiceGroup(strGroupLabel,
				ChoiceGroup.MULTIPLE, new String[] {strOptionTextA, strOptionTextB, strOptionTextC
				}, null));
		// Numeric fields limited to 9 characters, pre-filled with the current static values.
		this.append(this.valueFieldA = new TextField(strLabelValueA,
				String.valueOf(gridWidth), 9, TextField.NUMERIC));
		this.append(this.valueFieldB = new TextField(strLabelValueB,
				String.valueOf(gridHeight), 9, TextField.NUMERIC));
		this.append(this.valueFieldC = new TextField(strLabelValueC,
				String.valueOf(ticks), 9, TextField.NUMERIC));
		this.append(this.valueFieldD = new TextField(strLabelValueD,
				String.valueOf(speed), 9, TextField.NUMERIC));
		this.append(strHintText);
		this.addCommand(this.saveCommand = new Command(strSaveLabel,
				Command.OK, 0));
		this.addCommand(new Command(strCancelLabel, Command.EXIT, 0));
		this.setCommandListener(this);
		// Checkbox 0 mirrors GameBot.optionOne rather than a field of this class.
		this.optionGroup.setSelectedIndex(0, GameBot.optionOne);
		this.optionGroup.setSelectedIndex(1, optionTwo);
		this.optionGroup.setSelectedIndex(2, optionThree);
	}

	/**
	 * Uses the same decoding scheme and check value as ListMenu.decodeString, and returns an empty
	 * string on mismatch.
	 */
	private static String decodeString(byte[] data) {
		int len = data.length - 2;
		byte[] buf = new byte[len];
		byte[] key = new byte[] {  };
		for (int i = 0; i < len; i++) {
			buf[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
		}
		int hh = 0;
		for (int i = 0; i < len; i++) {
			hh = (hh * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (hh != expected) {
			return "";
		}
		try {
			return new String(buf, 0, len, "UTF-8");
		}
		catch (Exception e) {
			return "";
		}
	}

	private static void initStrings() {

		strTitle = decodeString(new byte[] {});
		strGroupLabel = decodeString(new byte[] {});
		strOptionTextA = decodeString(new byte[] {});
		strOptionTextB = decodeString(new byte[] {});
		strOptionTextC = decodeString(new byte[] {});
		strLabelValueA = decodeString(new byte[] {});
		strLabelValueB = decodeString(new byte[] {});
		strLabelValueC = decodeString(new byte[] {});
		strLabelValueD = decodeString(new byte[] {});
		strHintText = decodeString(new byte[] {});
		strSaveLabel = decodeString(new byte[] {});
		strCancelLabel = decodeString(new byte[] {});
		strKeyFirstOption = decodeString(new byte[] {});
		strKeyOptionTwo = decodeString(new byte[] {});
		strKeyOptionThree = decodeString(new byte[] {});
		strSaveKey = decodeString(new byte[] {});
		strReloadKey = decodeString(new byte[] {});
	}

	/**
	 * Makes this form current on the display of GameMidlet.instance.
	 */
	public void show() {
		Display.getDisplay(GameMidlet.instance).setCurrent(this);
	}

	@Override
	public void commandAction(Command command, Displayable displayable) {
		if (command == this.saveCommand)
			try {
				SettingsForm.gridWidth = Integer.parseInt(this.valueFieldA
						.getString());
				SettingsForm.gridHeight = Integer.parseInt(this.valueFieldB
						.getString());
				SettingsForm.ticks = Integer.parseInt(this.valueFieldC
						.getString());
				SettingsForm.speed = Integer.parseInt(this.valueFieldD
						.getString());
				GameBot.optionOne = this.optionGroup.isSelected(0);
				optionTwo = this.optionGroup.isSelected(1);
				optionThree = this.optionGroup.isSelected(2);
				// Options are stored as 1 for on and -1 for off, matching the checks in the static
				// initialiser.
				SaveStore.saveByte(strKeyFirstOption,
						GameBot.optionOne ? 1 : -1);
				SaveStore.saveByte(strKeyOptionTwo,
						optionTwo ? 1 : -1);
				SaveStore.saveByte(strKeyOptionThree,
						optionThree ? 1 : -1);
				// Stored as one text entry with semicolons between values, for example
				// "10;20;2;15".
				SaveStore.saveText(strSaveKey,
						gridWidth + ";" + gridHeight + ";" + ticks + ";"
								+ speed);
				GameBot.sendChat(strReloadKey);
			}
			catch (NumberFormatException e) {}
		// Reached after either command and after a failed parse.
		Display.getDisplay(GameMidlet.instance).setCurrent(
				MainCanvas.instance);
	}

}
