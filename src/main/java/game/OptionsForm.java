/*
 * Shows a settings form with three independent checkboxes and four numeric fields, and saves the
 * choices. The static block fills all labels and record keys, sets defaults for settingThree and
 * settingFour, and reloads optionB and optionC from RecordStorage. The constructor copies the
 * static settings and the three flags into its controls. On the save command, commandAction parses
 * the fields, stores each flag as a byte and the four numbers as one text record, then sends a
 * chat message; either command returns the display to GameScreen.
 */
package game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class OptionsForm extends Form implements CommandListener {
   public static boolean optionC;
   private ChoiceGroup optionsGroup;
   private TextField firstField;
   private TextField secondField;
   private TextField thirdField;
   private TextField fourthField;
   private Command saveCommand;
   public static int settingFour;
   public static int settingThree;
   public static int settingTwo;
   public static int settingOne;
   public static boolean optionB;
   private static String titleText;
   private static String choiceLabel;
   private static String choiceOptionA;
   private static String choiceOptionB;
   private static String choiceOptionC;
   private static String firstLabel;
   private static String secondLabel;
   private static String thirdLabel;
   private static String fourthLabel;
   private static String hintText;
   private static String saveLabel;
   private static String cancelLabel;
   private static String prefKeyA;
   private static String prefKeyB;
   private static String prefKeyC;
   private static String settingsKey;
   private static String saveStoreKey;

   static {
      // Must run first: the reads below use prefKeyB and prefKeyC, which initStrings assigns.
      initStrings();
      settingFour = 15;
      settingThree = 2;
      // A stored 1 means true; -1 and any other byte read as false, the same result as optionC's
      // test below.
      optionB = RecordStorage.readByte(prefKeyB) == -1?false:RecordStorage.readByte(prefKeyB) == 1;
      optionC = RecordStorage.readByte(prefKeyC) == 1;
      new SyncList();
   }

   public OptionsForm() {
      super(titleText);
      // ChoiceGroup type 2 is MULTIPLE in MIDP, so each option toggles on its own; indexes 0, 1
      // and 2 map to choiceA, optionB and optionC here and in commandAction.
      this.append(this.optionsGroup = new ChoiceGroup(choiceLabel, 2, new String[]{choiceOptionA, choiceOptionB, choiceOptionC}, null));
      // Constraint 2 is NUMERIC, and the 9-character limit keeps any entry, at most 999999999,
      // inside int range for Integer.parseInt.
      this.append(this.firstField = new TextField(firstLabel, String.valueOf(settingOne), 9, 2));
      this.append(this.secondField = new TextField(secondLabel, String.valueOf(settingTwo), 9, 2));
      this.append(this.thirdField = new TextField(thirdLabel, String.valueOf(settingThree), 9, 2));
      this.append(this.fourthField = new TextField(fourthLabel, String.valueOf(settingFour), 9, 2));
      this.append(hintText);
      // Command types 4 and 7 are OK and EXIT in MIDP; only saveCommand is compared in
      // commandAction, so any other command acts as cancel.
      this.addCommand(this.saveCommand = new Command(saveLabel, 4, 0));
      this.addCommand(new Command(cancelLabel, 7, 0));
      this.setCommandListener(this);
      this.optionsGroup.setSelectedIndex(0, BotController.choiceA);
      this.optionsGroup.setSelectedIndex(1, optionB);
      this.optionsGroup.setSelectedIndex(2, optionC);
   }

   // Decodes an obfuscated string; an empty string is returned when the checksum does not match.
   private static String decodeString(byte[] data) { try {
      // The last two bytes hold a big-endian checksum, so only the first length bytes carry text;
      // input shorter than two bytes ends in the catch and gives "".
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};

      for(int index = 0; index < length; ++index) {
         // Each byte is XORed with index * 13 and one key byte, then has a second key byte
         // subtracted, all modulo 256.
         decoded[index] = (byte)(((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255)) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         // Rolling hash: multiply by 31, add the byte, keep the low 16 bits.
         checksum = checksum * 31 + (decoded[index] & 255) & 0xffff;
      }

      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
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
    * Assigns every label and record key used by the form and its static block.
    */
   private static void initStrings() {
      titleText = decodeString(new byte[]{});
      choiceLabel = decodeString(new byte[]{});
      choiceOptionA = decodeString(new byte[]{});
      choiceOptionB = decodeString(new byte[]{});
      choiceOptionC = decodeString(new byte[]{});
      firstLabel = decodeString(new byte[]{});
      secondLabel = decodeString(new byte[]{});
      thirdLabel = decodeString(new byte[]{});
      fourthLabel = decodeString(new byte[]{});
      hintText = decodeString(new byte[]{});
      saveLabel = decodeString(new byte[]{});
      cancelLabel = decodeString(new byte[]{});
      prefKeyA = decodeString(new byte[]{});
      prefKeyB = decodeString(new byte[]{});
      prefKeyC = decodeString(new byte[]{});
      settingsKey = decodeString(new byte[]{});
      saveStoreKey = decodeString(new byte[]{});
   }

   public void show() {
      // Hands this form to the MIDlet's display, replacing the current screen.
      Display.getDisplay(GameMidlet.instance).setCurrent(this);
   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      if(command == this.saveCommand) {
         try {
            // Fields are parsed in order; if a later one fails, earlier settings already hold the
            // new numbers, but the flags are unchanged and nothing is stored.
            settingOne = Integer.parseInt(this.firstField.getString());
            settingTwo = Integer.parseInt(this.secondField.getString());
            settingThree = Integer.parseInt(this.thirdField.getString());
            settingFour = Integer.parseInt(this.fourthField.getString());
            BotController.choiceA = this.optionsGroup.isSelected(0);
            optionB = this.optionsGroup.isSelected(1);
            optionC = this.optionsGroup.isSelected(2);
            // Flags are written as 1 for true and -1 for false, matching the read in the static
            // block.
            RecordStorage.saveByte(prefKeyA, BotController.choiceA?(byte)1:-1);
            RecordStorage.saveByte(prefKeyB, optionB?(byte)1:-1);
            RecordStorage.saveByte(prefKeyC, optionC?(byte)1:-1);
            // Written as one semicolon-separated record, e.g. "0;0;2;15" for untouched fields with
            // the defaults set above.
            RecordStorage.saveText(settingsKey, settingOne + ";" + settingTwo + ";" + settingThree + ";" + settingFour);
            BotController.sendChat(saveStoreKey);
         } catch (NumberFormatException e) {
         }
      }

      // Runs after a save, after a parse failure and for cancel alike.
      Display.getDisplay(GameMidlet.instance).setCurrent(GameScreen.instance);
   }
}
