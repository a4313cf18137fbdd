/*
 * Form that edits game settings held in static fields. Defaults are set at class init, and
 * loadSettings replaces the numeric ones from a stored record. The constructor copies the current
 * values into two on/off choice groups and six numeric text fields. On the save command,
 * commandAction parses every field back into the statics, stores the two choices as single bytes
 * and writes the numbers as one record, in the order loadSettings reads them. Every command then
 * returns the display to GameScreen.instance.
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

// 設定画面
public class SettingsForm4 extends Form implements CommandListener{
	private static String screenLimitLabel;
	private TextField livesField;
	public static long timeLimit;
	public static int screenLimit;
	private static String flagLabel;
	private static String enemySpeedLabel;
	private static String optionOff;
	private static String livesLabel;
	private ChoiceGroup musicChoice;
	private TextField timeLimitField;
	public static int enemySpeed;
	private static String optionOn;
	public static int playerSpeed;
	public static int lives;
	private static String backCommandLabel;
	private static String flagKey;
	private TextField playerSpeedField;
	private TextField scoreLimitField;
	private static String hintText;
	private static String playerSpeedLabel;
	private static String timeLimitLabel;
	private static String nextScreenKey;
	public static int scoreLimit;
	private static String scoreLimitLabel;
	private ChoiceGroup flagChoice;
	private static String saveCommandLabel;
	private TextField screenLimitField;
	private TextField enemySpeedField;
	private static String settingsKey;
	private static String titleText;
	private static String musicLabel;
	public static boolean flag;
	private static String musicKey;
	private Command saveCommand;

	static{
		// Labels are decoded first, because flagKey must be set before the flag record is read
		// below.
		initStrings();
		// These defaults stay in effect until loadSettings or a save replaces them.
		playerSpeed = 20;
		enemySpeed = 23;
		lives = 2;
		scoreLimit = 100;
		screenLimit = 216;
		timeLimit = 80L;
		// True only when the stored byte is 1; saving writes 1 or -1.
		flag = RecordStorage.readByte(flagKey) == 1;
		new SyncList();
	}

	public SettingsForm4(){
		super(titleText);
		// Choice type 1 is EXCLUSIVE; index 0 means on and 1 means off.
		append(musicChoice = new ChoiceGroup(musicLabel, 1, new String[] { optionOn, optionOff }, null));
		append(flagChoice = new ChoiceGroup(flagLabel, 1, new String[] { optionOn, optionOff }, null));
		// Constraint 2 is NUMERIC, with at most 9 characters.
		append(playerSpeedField = new TextField(playerSpeedLabel, String.valueOf(playerSpeed), 9, 2));
		append(enemySpeedField = new TextField(enemySpeedLabel, String.valueOf(enemySpeed), 9, 2));
		append(livesField = new TextField(livesLabel, String.valueOf(lives), 9, 2));
		append(scoreLimitField = new TextField(scoreLimitLabel, String.valueOf(scoreLimit), 9, 2));
		append(screenLimitField = new TextField(screenLimitLabel, String.valueOf(screenLimit), 9, 2));
		append(timeLimitField = new TextField(timeLimitLabel, String.valueOf(timeLimit), 9, 2));
		append(hintText);
		// Type 4 is OK and 7 is EXIT; only the OK command triggers saving.
		addCommand(saveCommand = new Command(saveCommandLabel, 4, 0));
		addCommand(new Command(backCommandLabel, 7, 0));
		setCommandListener(this);
		// The first choice shows BotController.autoEnabled and the second shows flag.
		musicChoice.setSelectedIndex(BotController.autoEnabled ? 0 : 1, true);
		flagChoice.setSelectedIndex(flag ? 0 : 1, true);
	}

	@Override
	public void commandAction(Command cmd, Displayable d){
		if(cmd == saveCommand){
			OutputStream ms = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(ms);
			try{
				// Values are assigned one by one. If a field fails to parse, the statics and byte
				// record written before it are already updated, later ones keep their values, no
				// settings record is written and the exception is ignored. E.g. an empty lives
				// field updates only autoEnabled, playerSpeed and enemySpeed.
				BotController.autoEnabled = musicChoice.getSelectedIndex() == 0;
				RecordStorage.saveByte(musicKey, BotController.autoEnabled ? 1 : -1);
				playerSpeed = Integer.parseInt(playerSpeedField.getString());
				enemySpeed = Integer.parseInt(enemySpeedField.getString());
				lives = Integer.parseInt(livesField.getString());
				scoreLimit = Integer.parseInt(scoreLimitField.getString());
				screenLimit = Integer.parseInt(screenLimitField.getString());
				timeLimit = Long.parseLong(timeLimitField.getString());
				flag = flagChoice.getSelectedIndex() == 0;
				RecordStorage.saveByte(flagKey, flag ? 1 : -1);
				// Record layout is five big-endian ints followed by one long, 28 bytes in all,
				// matching the read order in loadSettings.
				out.writeInt(playerSpeed);
				out.writeInt(enemySpeed);
				out.writeInt(lives);
				out.writeInt(scoreLimit);
				out.writeInt(screenLimit);
				out.writeLong(timeLimit);
				RecordStorage.saveRecord(settingsKey, ((ByteArrayOutputStream) ms).toByteArray());
				out.flush();
				ms.flush();
				// Reached only when every step above succeeded.
				BotController.sendChat(nextScreenKey);
			}catch(Exception e){
			}
		}
		// Runs for every command, whether or not a save happened.
		Display.getDisplay(GameMidlet.instance).setCurrent(GameScreen.instance);
	}

	/**
	 * Each label and storage key is decoded once, at class initialization.
	 */
	private static void initStrings(){
		byte[] encrypted = new byte[] { 27, 28, -66, -29, 100, -17, 118, 91, -78, 64, 42, -113, 96, -94, 41, 0, 62, -61, 71, 46, -113, 78, -10, -46, -76, 65, -52 };
		titleText = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		musicLabel = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		optionOn = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		optionOff = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		flagLabel = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		playerSpeedLabel = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		enemySpeedLabel = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		livesLabel = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		scoreLimitLabel = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		screenLimitLabel = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] { 12, 0, -65, -74, -78, -25, 112, -26, -103, -107, 103, -110, 55, -107, 87, -91, -86, -111, 72, 41, 6, 82 };
		timeLimitLabel = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		hintText = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		saveCommandLabel = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		backCommandLabel = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		settingsKey = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		musicKey = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		flagKey = SettingsForm4.decodeString(encrypted);
		encrypted = new byte[] {};
		nextScreenKey = SettingsForm4.decodeString(encrypted);
	}

	static void loadSettings(){
		byte[] data = RecordStorage.loadRecord(settingsKey);
		// With no stored record, the defaults stay in place.
		if(data == null) return;
		ByteArrayInputStream istream = new ByteArrayInputStream(data);
		DataInputStream input = new DataInputStream(istream);
		try{
			// A short record stops at the first failing read; values read before it stay set and
			// the exception is ignored, e.g. a 12-byte record sets only playerSpeed, enemySpeed
			// and lives.
			playerSpeed = input.readInt();
			enemySpeed = input.readInt();
			lives = input.readInt();
			scoreLimit = input.readInt();
			screenLimit = input.readInt();
			timeLimit = input.readLong();
			input.close();
			istream.close();
		}catch(Exception e){
		}
	}

	// 埋め込み文字列を復号する（チェックサム不一致なら空文字）
	private static String decodeString(byte[] data){ try {
		// Same scheme as GameScreen2's decoder: a per-index XOR with (i * 13) & 0xFF, a key XOR
		// and a subtraction modulo 256, then a 16-bit hash h = (h * 31 + b) & 0xFFFF compared with
		// the last two input bytes, high byte first. A UTF-8 failure or any runtime exception also
		// gives the empty string.
		int dlen = data.length;
		int len = dlen - 2;
		byte[] raw = new byte[len];
		byte[] key = new byte[] {};
		int i = 0;
		while(i < len){
			int xored = (data[i] & 0xFF) ^ ((i * 13) & 0xFF);
			xored ^= (key[(i * 7 + 3) & 15] & 0xFF);
			raw[i] = (byte) (((xored - (key[i & 15] & 0xFF))) & 0xFF);
			i++;
		}
		int calcChecksum = 0;
		for(i = 0; i < len; i++){
			calcChecksum = ((calcChecksum * 31) + (raw[i] & 0xFF)) & 0xFFFF;
		}
		int storedChecksum = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if(calcChecksum != storedChecksum) return "";
		try{
			return new String(raw, 0, len, "UTF-8");
		}catch(Exception e){
			return "";
		}
	} catch (RuntimeException failSoft) { return ""; }
	}
}
