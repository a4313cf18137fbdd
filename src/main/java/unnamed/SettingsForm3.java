/*
 * Shows a settings form with four exclusive choice groups, a two-item multiple choice group and a
 * numeric level field, all seeded from static fields, and stores those fields as one record
 * through SaveStore. The static block fills the label strings before any instance exists.
 * loadSettings copies a stored record into the statics, and the constructor shows the statics on
 * screen. The OK command reads the screen back, writes the record and reports success. Every
 * command then returns the display to MainCanvas.instance, so the statics carry the settings
 * between this form and the rest of the game.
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

public class SettingsForm3 extends Form implements CommandListener {
   /**
    * Current settings live in static fields, so each new form instance and other classes see the
    * last loaded or saved values; levelValue starts at 5 until a record or the OK command replaces
    * it.
    */
   public static boolean soundOn = false;
   private static boolean speedEnabled = false;
   public static int selectedMode;
   public static int selectedDifficulty;
   public static int selectedSpeed;
   public static int levelValue = 5;
   public static int selectedFps;
   private TextField levelField;
   private ChoiceGroup speedGroup;
   private ChoiceGroup modeGroup;
   private ChoiceGroup difficultyGroup;
   private ChoiceGroup fpsGroup;
   private ChoiceGroup soundGroup;
   private Command okCommand;
   private static String settingsStoreKey;
   private static String fpsGroupTitle;
   private static String fpsOptionA;
   private static String fpsOptionB;
   private static String modeGroupTitle;
   private static String modeOptionA;
   private static String modeOptionB;
   private static String modeOptionC;
   private static String modeOptionD;
   private static String soundGroupTitle;
   private static String soundOptionA;
   private static String soundOptionB;
   private static String speedGroupTitle;
   private static String speedOptionB;
   private static String speedOptionD;
   private static String speedGroupTitle2;
   private static String speedOptionA;
   private static String speedOptionC;
   private static String levelFieldLabel;
   private static String settingsTitle;
   private static String backCommandLabel;
   private static String okCommandLabel;
   private static String savedMessage;

   public SettingsForm3() {
      super(settingsTitle);
      // ChoiceGroup type 1 is EXCLUSIVE, so this group and the next three each hold exactly one
      // selection.
      this.append(this.fpsGroup = new ChoiceGroup(fpsGroupTitle, 1, new String[]{fpsOptionA, fpsOptionB}, null));
      this.append(this.modeGroup = new ChoiceGroup(modeGroupTitle, 1, new String[]{modeOptionA, modeOptionB, modeOptionC, modeOptionD}, null));
      this.append(this.difficultyGroup = new ChoiceGroup(soundGroupTitle, 1, new String[]{soundOptionA, soundOptionB}, null));
      this.append(this.speedGroup = new ChoiceGroup(speedGroupTitle, 1, new String[]{speedOptionD, speedOptionB}, null));
      // Type 2 is MULTIPLE: item 0 maps to speedEnabled and item 1 to soundOn, and each can be
      // ticked independently of the other.
      this.append(this.soundGroup = new ChoiceGroup(speedGroupTitle2, 2, new String[]{speedOptionA, speedOptionC}, null));
      // Constraint 2 is NUMERIC with at most 9 characters, so any accepted text fits in an int.
      this.append(this.levelField = new TextField(levelFieldLabel, String.valueOf(levelValue), 9, 2));
      // Command type 4 is OK and type 7 is EXIT; commandAction only tests for okCommand, so the
      // second command closes the form without saving.
      this.addCommand(this.okCommand = new Command(okCommandLabel, 4, 0));
      this.addCommand(new Command(backCommandLabel, 7, 0));
      this.setCommandListener(this);
      // Selections are restored after the appends. Each stored index must lie inside its group, 0
      // to 3 for the mode group and 0 or 1 for the others, or setSelectedIndex throws
      // IndexOutOfBoundsException.
      this.modeGroup.setSelectedIndex(selectedMode, true);
      this.difficultyGroup.setSelectedIndex(selectedDifficulty, true);
      this.speedGroup.setSelectedIndex(selectedSpeed, true);
      this.soundGroup.setSelectedIndex(0, speedEnabled);
      this.soundGroup.setSelectedIndex(1, soundOn);
      this.fpsGroup.setSelectedIndex(selectedFps, true);
   }

   /**
    * Reads the record in the exact order commandAction writes it: four ints, two booleans and one
    * int, 22 bytes in all. A missing record leaves every static untouched. A short or damaged
    * record stops at the failing read, because the exception is swallowed: values already read are
    * kept and the rest keep their old values.
    */
   static void loadSettings() {
      byte[] data;
      if ((data = SaveStore.loadRecord(settingsStoreKey)) != null) {
         ByteArrayInputStream byteStream;
         DataInputStream in = new DataInputStream(byteStream = new ByteArrayInputStream(data));

         try {
            selectedMode = in.readInt();
            selectedDifficulty = in.readInt();
            selectedSpeed = in.readInt();
            levelValue = in.readInt();
            speedEnabled = in.readBoolean();
            soundOn = in.readBoolean();
            selectedFps = in.readInt();
            in.close();
            byteStream.close();
         } catch (Exception e) {
         }

      }
   }

   // Decodes an obfuscated string; the last two bytes hold a 16-bit checksum of the result.
   private static String decodeString(byte[] data) {
      // For each byte i, the input is XORed with the low byte of i*13 and with key[(i*7+3)&15],
      // and then key[i&15] is subtracted modulo 256; at i=2, for example, the XOR uses key[1] and
      // the subtraction uses key[2].
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{0, -97, -6, 76, 43, 124, -99, -13, -2, -13, 109, -113, 25, -103, -95, -46};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      // Rolling hash with base 31, kept to 16 bits: decoded bytes 65,66 give 65, then
      // 65*31+66=2081, so the trailer would need to be 0x08,0x21.
      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      // The trailer is read big-endian; a mismatch returns an empty string rather than throwing.
      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      if (command == this.okCommand) {
         ByteArrayOutputStream byteStream;
         DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());

         // The statics are updated one by one before anything is written. If parseInt fails on an
         // empty field, mode, difficulty and speed already hold the new choices while the rest
         // keep their old values; nothing is saved and no message is shown.
         try {
            selectedMode = this.modeGroup.getSelectedIndex();
            selectedDifficulty = this.difficultyGroup.getSelectedIndex();
            selectedSpeed = this.speedGroup.getSelectedIndex();
            levelValue = Integer.parseInt(this.levelField.getString());
            speedEnabled = this.soundGroup.isSelected(0);
            soundOn = this.soundGroup.isSelected(1);
            selectedFps = this.fpsGroup.getSelectedIndex();
            // Write order must match loadSettings exactly, or stored values land in the wrong
            // fields on the next load.
            out.writeInt(selectedMode);
            out.writeInt(selectedDifficulty);
            out.writeInt(selectedSpeed);
            out.writeInt(levelValue);
            out.writeBoolean(speedEnabled);
            out.writeBoolean(soundOn);
            out.writeInt(selectedFps);
            SaveStore.saveRecord(settingsStoreKey, byteStream.toByteArray());
            out.flush();
            byteStream.flush();
            EventLog.showMessage(savedMessage);
         } catch (Exception e) {
         }
      }

      // Runs for every command, including after a caught failure, so the form always closes.
      Display.getDisplay(GameMidlet.midlet).setCurrent(MainCanvas.instance);
   }

   /**
    * Called from the static block, so every label is set before the constructor reads it.
    */
   private static void initStrings() {
      settingsTitle = decodeString(new byte[0]);
      fpsGroupTitle = decodeString(new byte[0]);
      fpsOptionA = decodeString(new byte[0]);
      fpsOptionB = decodeString(new byte[0]);
      modeGroupTitle = decodeString(new byte[0]);
      modeOptionA = decodeString(new byte[0]);
      modeOptionB = decodeString(new byte[0]);
      modeOptionC = decodeString(new byte[0]);
      modeOptionD = decodeString(new byte[0]);
      soundGroupTitle = decodeString(new byte[0]);
      soundOptionA = decodeString(new byte[0]);
      soundOptionB = decodeString(new byte[0]);
      speedGroupTitle = decodeString(new byte[0]);
      speedOptionD = decodeString(new byte[0]);
      speedOptionB = decodeString(new byte[0]);
      speedGroupTitle2 = decodeString(new byte[0]);
      speedOptionA = decodeString(new byte[0]);
      speedOptionC = decodeString(new byte[0]);
      levelFieldLabel = decodeString(new byte[0]);
      okCommandLabel = decodeString(new byte[]{0, 5, 47, 24, -119, 63});
      backCommandLabel = decodeString(new byte[0]);
      settingsStoreKey = decodeString(new byte[0]);
      savedMessage = decodeString(new byte[]{0, 5, 47, 24, -83, 3, -73, -29, -128, -100, 64, -81, -107, 91, -110, -100, -68, -93, 23, 6, 29, 102, -126, 19, -42, 9, -128, -94, 31, 27, -1});
   }

   static {
      initStrings();
      new Bootstrap();
   }
}
