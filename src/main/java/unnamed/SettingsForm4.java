/*
 * An LCDUI form for editing a block of numeric settings, plus two on/off choices held in public
 * statics. The static initializer sets defaults and reads the stored placement byte. The
 * constructor fills the form from the current statics. On save, commandAction parses the fields
 * back into the statics, stores the two flags as single bytes and the six numbers as one record,
 * and calls GameBot.sendChat. Every command then returns the display to MainCanvas. loadSettings
 * reads that record back in the same field order.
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

public class SettingsForm4
  extends Form
  implements CommandListener
{
  private ChoiceGroup modeChoice;
  private ChoiceGroup placementChoice;
  private TextField widthField;
  private TextField heightField;
  private TextField spacingField;
  private TextField speedField;
  private TextField distanceField;
  private TextField timeLimitField;
  private Command saveCommand;
  /**
   * Defaults 20, 23, 2, 100 and 216; replaced by loadSettings or a successful save.
   */
  public static int indexWidth, indexHeight, spacing, speed, maxDistance;
  public static long timeLimit;
  /**
   * True only when the stored byte is 1; save writes 1 or -1.
   */
  public static boolean useLeftPlacement;
  private static String title;
  private static String modeLabel;
  private static String choiceOn;
  private static String choiceOff;
  private static String placementLabel;
  private static String widthLabel;
  private static String heightLabel;
  private static String spacingLabel;
  private static String speedLabel;
  private static String timeLimitLabel;
  private static String hint;
  private static String saveCaption;
  private static String backCaption;
  private static String storageKey;
  private static String modeKey;
  private static String placementKey;
  private static String screenKey;
  private static String fieldLabelDistance;
  
  static
  {
	  // Must come first because placementKey is needed by the readByte call below.
	  initStrings();
    indexWidth = 20;
    indexHeight = 23;
    spacing = 2;
    speed = 100;
    maxDistance = 216;
    timeLimit = 80L;
    useLeftPlacement = (SaveStore.readByte(placementKey) == 1);
    new ObjectList();
  }
  
  public SettingsForm4()
  {
    super(title);
    // Choice type 1 is EXCLUSIVE; index 0 is the on choice and 1 the off choice.
    this.modeChoice = new ChoiceGroup(modeLabel, 1, new String[] { choiceOn, choiceOff }, null);
    this.placementChoice = new ChoiceGroup(placementLabel, 1, new String[] { choiceOn, choiceOff }, null);
    // Constraint 2 is NUMERIC with at most 9 characters, so 999999999 still fits in an int; an
    // empty field makes parseInt throw on save.
    this.widthField = new TextField(widthLabel, String.valueOf(indexWidth), 9, 2);
    this.heightField = new TextField(heightLabel, String.valueOf(indexHeight), 9, 2);
    this.spacingField = new TextField(spacingLabel, String.valueOf(spacing), 9, 2);
    this.speedField = new TextField(speedLabel, String.valueOf(speed), 9, 2);
    this.distanceField = new TextField(fieldLabelDistance, String.valueOf(maxDistance), 9, 2);
    this.timeLimitField = new TextField(timeLimitLabel, String.valueOf(timeLimit), 9, 2);
    
    append(this.modeChoice);
    append(this.placementChoice);
    append(this.widthField);
    append(this.heightField);
    append(this.spacingField);
    append(this.speedField);
    append(this.distanceField);
    append(this.timeLimitField);
    append(hint);
    
    // Type 4 is OK and type 7 is EXIT; both invoke commandAction, but only this one saves.
    this.saveCommand = new Command(saveCaption, 4, 0);
    addCommand(this.saveCommand);
    addCommand(new Command(backCaption, 7, 0));
    setCommandListener(this);
    // Index 0 (on) is shown selected when autoFlagH is true.
    this.modeChoice.setSelectedIndex(GameBot.autoFlagH ? 0 : 1, true);
    this.placementChoice.setSelectedIndex(useLeftPlacement ? 0 : 1, true);
  }
  
  @Override
  public void commandAction(Command command, Displayable displayable)
  {
    if (command == this.saveCommand)
    {
      ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(dataOut);
      try
      {
        // The mode flag is stored before any parsing. If, say, the height field is empty,
        // indexWidth is already updated, the later statics keep their old values, and neither the
        // placement byte nor the record is written.
        GameBot.autoFlagH = (this.modeChoice.getSelectedIndex() == 0);
        SaveStore.saveByte(modeKey, GameBot.autoFlagH ? 1 : -1);
        indexWidth = Integer.parseInt(this.widthField.getString());
        indexHeight = Integer.parseInt(this.heightField.getString());
        spacing = Integer.parseInt(this.spacingField.getString());
        speed = Integer.parseInt(this.speedField.getString());
        maxDistance = Integer.parseInt(this.distanceField.getString());
        timeLimit = Long.parseLong(this.timeLimitField.getString());
        useLeftPlacement = (this.placementChoice.getSelectedIndex() == 0);
        SaveStore.saveByte(placementKey, useLeftPlacement ? 1 : -1);
        // Five ints and a long make a 28-byte record, read back in this order by loadSettings.
        out.writeInt(indexWidth);
        out.writeInt(indexHeight);
        out.writeInt(spacing);
        out.writeInt(speed);
        out.writeInt(maxDistance);
        out.writeLong(timeLimit);
        // DataOutputStream writes straight into the byte array stream, so toByteArray already
        // holds all 28 bytes before the flushes.
        SaveStore.saveRecord(storageKey, dataOut.toByteArray());
        out.flush();
        dataOut.flush();
        // Runs only when every parse and store above succeeded.
        GameBot.sendChat(screenKey);
      }
      catch (Exception e) {}
    }
    // Reached for every command, including after a failed save.
    Display.getDisplay(GameMidlet.midlet).setCurrent(MainCanvas.instance);
  }
  
  private static void initStrings()
  {
    title = decodeString(new byte[] { 27, 28, -66, -29, 100, -17, 118, 91, -78, 64, 42, -113, 96, -94, 41, 0, 62, -61, 71, 46, -113, 78, -10, -46, -76, 65, -52 });
    modeLabel = decodeString(new byte[] {});
    choiceOn = decodeString(new byte[] {});
    choiceOff = decodeString(new byte[] {});
    placementLabel = decodeString(new byte[] {});
    widthLabel = decodeString(new byte[] {});
    heightLabel = decodeString(new byte[] {});
    spacingLabel = decodeString(new byte[] {});
    speedLabel = decodeString(new byte[] {});
    fieldLabelDistance = decodeString(new byte[] {});
    timeLimitLabel = decodeString(new byte[] { 12, 0, -65, -74, -78, -25, 112, -26, -103, -107, 103, -110, 55, -107, 87, -91, -86, -111, 72, 41, 6, 82 });
    hint = decodeString(new byte[] {});
    saveCaption = decodeString(new byte[] {});
    backCaption = decodeString(new byte[] {});
    storageKey = decodeString(new byte[] {});
    modeKey = decodeString(new byte[] {});
    placementKey = decodeString(new byte[] {});
    screenKey = decodeString(new byte[] {});
  }
  
  static void loadSettings()
  {
    // A null record leaves the current values unchanged. A short record stops with an exception
    // partway, keeping the fields already read. The two flag bytes are not read here.
    byte[] data = SaveStore.loadRecord(storageKey);
    if (data != null)
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);
      try
      {
        indexWidth = dis.readInt();
        indexHeight = dis.readInt();
        spacing = dis.readInt();
        speed = dis.readInt();
        maxDistance = dis.readInt();
        timeLimit = dis.readLong();
        dis.close();
        bais.close();
      }
      catch (Exception e) {}
    }
  }
  
  // Decodes an obfuscated string; returns an empty string if the checksum does not match.
  private static String decodeString(byte[] data)
  {
    // Same layout as in GameHud: payload bytes followed by a two-byte big-endian checksum.
    int len = data.length - 2;
    byte[] buf = new byte[len];
    byte[] key = new byte[] {};
    for (int i = 0; i < len; i++)
    {
      int dataByte = data[i] & 0xFF;
      dataByte ^= i * 13 & 0xFF;
      dataByte ^= key[((i * 7 + 3) & 0xF)] & 0xFF;
      // Subtraction is masked to 0..255 before the narrowing cast.
      buf[i] = (byte)(dataByte - (key[(i & 0xF)] & 0xFF) & 0xFF);
    }
    int cs = 0;
    for (int i = 0; i < len; i++)
    {

      int b = buf[i] & 0xFF;
      // Keeps the running value (cs*31 + b) to 16 bits.
      cs = (cs * 31 + b & 0xFFFF);
    }
    int expected = data[len] & 0xFF;
    expected = expected << 8 | data[(len + 1)] & 0xFF;
    // A mismatch gives an empty string instead of an exception.
    if (cs != expected) {
      return "";
    }
    try
    {
      return new String(buf, 0, buf.length, "UTF-8");
    }
    catch (Exception e) {}
    return "";
  }
}
