/*
 * Builds a settings form with three checkboxes and four numeric fields. On save it parses the
 * fields into static settings, stores them through SaveStore and sends a message through
 * BotRunner. The static initializer must run first: it fills the label and key strings that the
 * constructor and commandAction read, and it restores the second and third checkbox flags from
 * storage. The first checkbox mirrors BotRunner.option1Enabled rather than a field of this class.
 * Both commands return the display to GameCanvas2.instance.
 */
package app.strings;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class OptionsForm extends Form implements CommandListener {
   private ChoiceGroup optionsGroup;
   private TextField widthField;
   /**
    * Width, height, difficulty and mine count are static, so their values carry over between form
    * instances. Width and height start at 0; the static block sets the other two to 2 and 15.
    */
   public static int widthValue;
   private TextField heightField;
   public static int heightValue;
   private TextField difficultyField;
   public static int difficulty = 2;
   private TextField mineCountField;
   public static int mineCount = 15;
   private static String formTitle;
   private static String optionsLabel;
   private static String choiceItem0;
   private static String choiceItem1;
   private static String choiceItem2;
   private static String widthLabel;
   private static String heightLabel;
   private static String difficultyLabel;
   private static String mineCountLabel;
   private static String hintText;
   private static String saveCommandLabel;
   private static String backCommandLabel;
   private Command saveCommand;
   private static String option1Key;
   private static String option2Key;
   private static String option3Key;
   private static String settingsKey;
   private static String reloadKey;
   public static boolean option2Enabled;
   public static boolean option3Enabled;

   /**
    * Every label and storage key comes from decodeString, where a checksum mismatch yields an
    * empty string instead of an exception.
    */
   private static void initStrings() {
      formTitle = decodeString(new byte[0]);
      optionsLabel = decodeString(new byte[0]);
      choiceItem0 = decodeString(new byte[0]);
      choiceItem1 = decodeString(new byte[0]);
      choiceItem2 = decodeString(new byte[0]);
      widthLabel = decodeString(new byte[0]);
      heightLabel = decodeString(new byte[0]);
      difficultyLabel = decodeString(new byte[0]);
      mineCountLabel = decodeString(new byte[0]);
      hintText = decodeString(new byte[0]);
      saveCommandLabel = decodeString(new byte[0]);
      backCommandLabel = decodeString(new byte[0]);
      option1Key = decodeString(new byte[0]);
      option2Key = decodeString(new byte[0]);
      option3Key = decodeString(new byte[0]);
      settingsKey = decodeString(new byte[0]);
      reloadKey = decodeString(new byte[0]);
   }

   public OptionsForm() {
      super(formTitle);
      // Choice type 2 is Choice.MULTIPLE, so the three entries are independent checkboxes. Their
      // indices match the flags set at the end of the constructor.
      this.optionsGroup = new ChoiceGroup(optionsLabel, 2, new String[]{choiceItem0, choiceItem1, choiceItem2}, null);
      this.append(this.optionsGroup);
      // Each field takes up to 9 characters under constraint 2, TextField.NUMERIC, and is
      // prefilled with the current static value.
      this.append(this.widthField = new TextField(widthLabel, String.valueOf(widthValue), 9, 2));
      this.append(this.heightField = new TextField(heightLabel, String.valueOf(heightValue), 9, 2));
      this.append(this.difficultyField = new TextField(difficultyLabel, String.valueOf(difficulty), 9, 2));
      this.append(this.mineCountField = new TextField(mineCountLabel, String.valueOf(mineCount), 9, 2));
      this.append(hintText);
      // Command type 4 is OK and type 7 is EXIT. Only the save command is kept in a field, because
      // commandAction tells the two apart by identity.
      this.addCommand(this.saveCommand = new Command(saveCommandLabel, 4, 0));
      this.addCommand(new Command(backCommandLabel, 7, 0));
      this.setCommandListener(this);
      // Indices 0, 1 and 2 map to option1, option2 and option3.
      this.optionsGroup.setSelectedIndex(0, BotRunner.option1Enabled);
      this.optionsGroup.setSelectedIndex(1, option2Enabled);
      this.optionsGroup.setSelectedIndex(2, option3Enabled);
   }

   // Decodes an obfuscated string; returns "" when the trailing checksum does not match
   private static String decodeString(byte[] data) {
      // The last two bytes of data hold the checksum, so only the bytes before them are decoded.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      int index;
      for(index = 0; index < length; ++index) {
         // Each byte is XORed with the low byte of index times 13 and with one key byte, then has
         // a second key byte subtracted, and the result is kept within 0 to 255.
         decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(index = 0; index < length; ++index) {
         // Rolling hash with multiplier 31, masked to 16 bits after every step. This lets it be
         // compared with the two stored bytes, which are read high byte first.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            // The decoded bytes are read as UTF-8; if that encoding fails, the method also returns
            // an empty string.
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public void showScreen() {
      // Makes this form the current screen of the application's midlet.
      Display.getDisplay(GameMidlet.midlet).setCurrent(this);
   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      if (command == this.saveCommand) {
         try {
            // Fields are parsed one at a time straight into the statics, so earlier values stick
            // when a later field fails. For example, width 12 with an empty height sets widthValue
            // to 12, leaves heightValue as it was, and skips all saving and the reload message.
            widthValue = Integer.parseInt(this.widthField.getString());
            heightValue = Integer.parseInt(this.heightField.getString());
            difficulty = Integer.parseInt(this.difficultyField.getString());
            mineCount = Integer.parseInt(this.mineCountField.getString());
            BotRunner.option1Enabled = this.optionsGroup.isSelected(0);
            option2Enabled = this.optionsGroup.isSelected(1);
            option3Enabled = this.optionsGroup.isSelected(2);
            // Flags are stored as 1 for on and -1 for off, which is what the static block reads
            // back.
            SaveStore.saveByte(option1Key, BotRunner.option1Enabled ? 1 : -1);
            SaveStore.saveByte(option2Key, option2Enabled ? 1 : -1);
            SaveStore.saveByte(option3Key, option3Enabled ? 1 : -1);
            // All four numbers go into one semicolon-separated record, for example 10;12;2;15.
            SaveStore.saveText(settingsKey, widthValue + ";" + heightValue + ";" + difficulty + ";" + mineCount);
            BotRunner.sendMessage(reloadKey);
         } catch (NumberFormatException e) {
         }
      }

      // Runs for both commands and after a failed parse, so the user always leaves the form.
      Display.getDisplay(GameMidlet.midlet).setCurrent(GameCanvas2.instance);
   }

   static {
      // Strings must be decoded before SaveStore is queried, because the keys come from them. The
      // defaults given at declaration are assigned again here.
      initStrings();
      mineCount = 15;
      difficulty = 2;
      // Only a stored 1 turns an option on: 1 gives true, and -1 or any other value gives false.
      option2Enabled = SaveStore.loadByte(option2Key) == -1 ? false : SaveStore.loadByte(option2Key) == 1;
      option3Enabled = SaveStore.loadByte(option3Key) == 1;
      new SyncVector();
   }
}
