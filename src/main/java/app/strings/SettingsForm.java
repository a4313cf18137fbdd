/*
 * Edits an automatic mode made of an on/off choice, three per-kind toggles and three percentage
 * thresholds, all kept in static fields and stored as one record. loadSettings restores the
 * statics from that record, and isBelowThreshold reads them to test whether a target of kind 0, 1
 * or 2 has HP at or below its kind's percentage of max HP. The constructor fills the widgets from
 * the current statics, so settings should be loaded before the form is built. Saving copies the
 * widgets back, writes the record and sends a notice, and every command then returns the display
 * to the game canvas. The static initialiser sets the labels and the record key.
 */
package app.strings;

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

public class SettingsForm extends Form
  implements CommandListener
{
  private static String titleText;
  private static String modeLabelText;
  private static String modeValueAuto;
  private static String modeValueManual;
  private static String tierTogglesLabel;
  private static String tierToggle0Text;
  private static String tierToggle1Text;
  private static String tierToggle2Text;
  private static String threshold0Text;
  private static String threshold1Text;
  private static String threshold2Text;
  private static String saveCommandText;
  private static String backCommandText;
  private static String saveKey;
  private static String savedText;
  private ChoiceGroup modeChoice;
  private ChoiceGroup tierToggles;
  private TextField threshold0Field;
  private TextField threshold1Field;
  private TextField threshold2Field;
  private Command saveCommand;
  /**
   * False means manual mode: isBelowThreshold then returns false for every target.
   */
  static boolean enabled = false;
  private static boolean enableTier0 = true;
  private static boolean enableTier1 = true;
  private static boolean enableTier2 = true;
  /**
   * Thresholds are percentages of max HP and default to 60.
   */
  private static int threshold0 = 60;

  private static int threshold1 = 60;
  private static int threshold2 = 60;

  static void loadSettings()
  {
    byte[] data;
    // With no stored record, the defaults stay in place.
    if ((data = SaveStore.loadRecord(saveKey)) != null)
    {
      ByteArrayInputStream buffer = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(buffer);
      try
      {
        // The read order must match the write order in commandAction: four booleans, then three
        // ints.
        enabled = in.readBoolean();
        enableTier0 = in.readBoolean();
        enableTier1 = in.readBoolean();
        enableTier2 = in.readBoolean();
        threshold0 = in.readInt();
        threshold1 = in.readInt();
        threshold2 = in.readInt();
        in.close();
        buffer.close();
      }
      catch (Exception ex)
      {
      }
    }
  }

  public static boolean isBelowThreshold(Animation2 target)
  {
    if ((target != null) && (enabled))
    {
      // The comparison is done in doubles: with maxHp 200 and a threshold of 60 the limit is 120,
      // so hp 120 passes and 121 does not.
      if ((target.kind == 0) && (enableTier0) && (target.hp <= target.maxHp * (threshold0 / 100.0)))
        return true;
      if ((target.kind == 1) && (enableTier1) && (target.hp <= target.maxHp * (threshold1 / 100.0)))
        return true;
      // Kinds other than 0, 1 and 2 always give false.
      return (target.kind == 2) && (enableTier2) && (target.hp <= target.maxHp * (threshold2 / 100.0));
    }
    return false;
  }

  public SettingsForm()
  {
    super(titleText);
    // Type 1 is an exclusive choice. Index 0 stands for auto (enabled) and index 1 for manual.
    this.modeChoice = new ChoiceGroup(modeLabelText, 1, new String[] { modeValueAuto, modeValueManual }, null);
    append(this.modeChoice);
    // Type 2 allows several selections, one per kind 0 to 2.
    this.tierToggles = new ChoiceGroup(tierTogglesLabel, 2, new String[] { tierToggle0Text, tierToggle1Text, tierToggle2Text }, null);
    append(this.tierToggles);
    // Numeric fields up to three characters long, so thresholds can be entered from 0 to 999.
    this.threshold0Field = new TextField(threshold0Text, String.valueOf(threshold0), 3, 2);
    append(this.threshold0Field);
    this.threshold1Field = new TextField(threshold1Text, String.valueOf(threshold1), 3, 2);
    append(this.threshold1Field);
    this.threshold2Field = new TextField(threshold2Text, String.valueOf(threshold2), 3, 2);
    append(this.threshold2Field);
    // Save is an OK-type command and back an EXIT-type command, both at priority 244.
    this.saveCommand = new Command(saveCommandText, 4, 244);
    addCommand(this.saveCommand);
    addCommand(new Command(backCommandText, 7, 244));
    setCommandListener(this);
    this.modeChoice.setSelectedIndex(enabled ? 0 : 1, true);
    this.tierToggles.setSelectedIndex(0, enableTier0);
    this.tierToggles.setSelectedIndex(1, enableTier1);
    this.tierToggles.setSelectedIndex(2, enableTier2);
  }

  @Override
  public void commandAction(Command command, Displayable displayable)
  {
    if (command == this.saveCommand)
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      try
      {
        // The statics are updated before anything is written. If a threshold field is empty or not
        // a number, parseInt throws, the fields already assigned stay changed in memory, and no
        // record is saved and no notice sent.
        enabled = (this.modeChoice.getSelectedIndex() == 0);
        enableTier0 = this.tierToggles.isSelected(0);
        enableTier1 = this.tierToggles.isSelected(1);
        enableTier2 = this.tierToggles.isSelected(2);
        threshold0 = Integer.parseInt(this.threshold0Field.getString());
        threshold1 = Integer.parseInt(this.threshold1Field.getString());
        threshold2 = Integer.parseInt(this.threshold2Field.getString());
        out.writeBoolean(enabled);
        out.writeBoolean(enableTier0);
        out.writeBoolean(enableTier1);
        out.writeBoolean(enableTier2);
        out.writeInt(threshold0);
        out.writeInt(threshold1);
        out.writeInt(threshold2);
        SaveStore.saveRecord(saveKey, buffer.toByteArray());
        out.flush();
        buffer.flush();
        BotRunner.sendMessage(savedText);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    // Every command ends here, back included and also after a failed save.
    Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
  }

  private static void initStrings() {
    titleText = decodeString(new byte[]{});
    modeLabelText = decodeString(new byte[]{});
    modeValueAuto = decodeString(new byte[]{});
    modeValueManual = decodeString(new byte[]{});
    tierTogglesLabel = decodeString(new byte[]{});
    tierToggle0Text = decodeString(new byte[]{});
    tierToggle1Text = decodeString(new byte[]{});
    tierToggle2Text = decodeString(new byte[]{});
    threshold0Text = decodeString(new byte[]{});
    threshold1Text = decodeString(new byte[]{});
    threshold2Text = decodeString(new byte[]{});
    saveCommandText = decodeString(new byte[]{});
    backCommandText = decodeString(new byte[]{});
    saveKey = decodeString(new byte[]{});
    savedText = decodeString(new byte[]{});
  }

  // Decodes an obfuscated string; the last two bytes hold a checksum, mismatch yields ""
  private static String decodeString(byte[] encoded) {
    int len = encoded.length - 2;
    byte[] output = new byte[len];
    byte[] key = new byte[]{};

    int k;
    for(k = 0; k < len; ++k) {
      int e = encoded[k] & 255;
      int o = k * 13 & 255;
      int ko = key[k * 7 + 3 & 15] & 255;
      int ki = key[k & 15] & 255;
      output[k] = (byte)(((e ^ o) ^ ko) - ki & 255);
    }

    k = 0;

    // Each decoded byte is folded in as check*31+byte, kept to 16 bits by the 0xFFFF mask, and
    // compared with the two big-endian trailing bytes.
    for(int i = 0; i < len; ++i) {
      k = (k * 31 + (output[i] & 255)) & '\uffff';
    }

    int readCheck = (encoded[len] & 255) << 8 | encoded[len + 1] & 255;
    if (k != readCheck) {
      return "";
    } else {
      try {
        return new String(output, 0, len, "UTF-8");
      } catch (Exception ex) {
        return "";
      }
    }
  }

  static
  {
    // Static field initialisers run before this block, and the constructor relies on the label
    // texts it sets.
    initStrings();
  }
}
