/*
 * LCDUI form for a filter that flags entities whose hit points fall to a percentage of their
 * maximum, with its own switch and threshold for each of entity types 0, 1 and 2. The settings
 * live in static fields shared by every form instance. The constructor fills the controls from
 * them, the save command reads the controls back, writes a record and sends a chat message, and
 * loadSettings restores them from that record. matchesFilter reads the same statics, so it sees a
 * change as soon as it is saved or loaded.
 */
package game;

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

public class SettingsForm extends Form implements CommandListener {
   /**
    * While false, matchesFilter returns false for every entity.
    */
   static boolean modeActive = false;
   private static boolean alert1Enabled = true;
   private static boolean alert2Enabled = true;
   private static boolean alert3Enabled = true;
   /**
    * Thresholds are percentages of maxHp, 60 until changed.
    */
   private static int percent1 = 60;
   private static int percent2 = 60;
   private static int percent3 = 60;
   private ChoiceGroup modeGroup;
   private ChoiceGroup alertGroup;
   private TextField firstField;
   private TextField secondField;
   private TextField thirdField;
   private Command saveCommand;
   private static String title;
   private static String modeGroupLabel;
   private static String modeOnText;
   private static String modeOffText;
   private static String alertGroupLabel;
   private static String alertOption1Text;
   private static String alertOption2Text;
   private static String alertOption3Text;
   private static String firstFieldLabel;
   private static String secondFieldLabel;
   private static String thirdFieldLabel;
   private static String saveCommandLabel;
   private static String backCommandLabel;
   private static String settingsKey;
   private static String savedMessage;

   static {
      // Labels and the storage key must exist before any constructor or loadSettings call uses
      // them.
      initStrings();
   }

   private static void initStrings() {
      title = decodeString(new byte[]{});
      modeGroupLabel   = decodeString(new byte[]{});
      modeOnText       = decodeString(new byte[]{});
      modeOffText      = decodeString(new byte[]{});
      alertGroupLabel  = decodeString(new byte[]{});
      alertOption1Text = decodeString(new byte[]{});
      alertOption2Text = decodeString(new byte[]{});
      alertOption3Text = decodeString(new byte[]{});
      firstFieldLabel  = decodeString(new byte[]{});
      secondFieldLabel = decodeString(new byte[]{});
      thirdFieldLabel  = decodeString(new byte[]{});
      saveCommandLabel = decodeString(new byte[]{});
      backCommandLabel = decodeString(new byte[]{});
      settingsKey      = decodeString(new byte[]{});
      savedMessage     = decodeString(new byte[]{});
   }

   public SettingsForm() {
      super(title);
      // Choice type 1 is EXCLUSIVE: index 0 means the filter is on, index 1 off.
      this.modeGroup = new ChoiceGroup(modeGroupLabel, 1, new String[]{modeOnText, modeOffText}, null);
      this.append(this.modeGroup);
      // Choice type 2 is MULTIPLE, giving one independent checkbox each for entity types 0, 1 and
      // 2.
      this.alertGroup = new ChoiceGroup(alertGroupLabel, 2, new String[]{alertOption1Text, alertOption2Text, alertOption3Text}, null);
      this.append(this.alertGroup);
      // Max size 3 with constraint 2 (NUMERIC) keeps each entry to three characters of integer
      // input.
      this.firstField = new TextField(firstFieldLabel, String.valueOf(percent1), 3, 2);
      this.append(this.firstField);
      this.secondField = new TextField(secondFieldLabel, String.valueOf(percent2), 3, 2);
      this.append(this.secondField);
      this.thirdField = new TextField(thirdFieldLabel, String.valueOf(percent3), 3, 2);
      this.append(this.thirdField);
      // Command type 4 is SCREEN and 7 is EXIT; both share priority 244.
      this.saveCommand = new Command(saveCommandLabel, 4, 244);
      this.addCommand(this.saveCommand);
      this.addCommand(new Command(backCommandLabel, 7, 244));
      this.setCommandListener(this);
      // Selections are applied after the items exist; modeActive true maps to index 0.
      this.modeGroup.setSelectedIndex(modeActive ? 0 : 1, true);
      this.alertGroup.setSelectedIndex(0, alert1Enabled);
      this.alertGroup.setSelectedIndex(1, alert2Enabled);
      this.alertGroup.setSelectedIndex(2, alert3Enabled);
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
   private static String decodeString(byte[] data) { try {
      int length = data.length - 2;
      byte decoded[] = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)(((data[i] & 255 ^ i * 13 & 255) ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255));
      }

      int hash = 0;

      for(int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 255) & '\uffff';
      }

      if(hash != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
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

   @Override
   public void commandAction(Command command, Displayable displayable) {
      // Any other command, including back, skips storing and only returns to the game screen.
      if(command == this.saveCommand) {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         try {
            // The statics change as each control is read, so if a field fails to parse, the
            // earlier values are already changed in memory but no record is written.
            modeActive = this.modeGroup.getSelectedIndex() == 0;
            alert1Enabled = this.alertGroup.isSelected(0);
            alert2Enabled = this.alertGroup.isSelected(1);
            alert3Enabled = this.alertGroup.isSelected(2);
            percent1 = Integer.parseInt(this.firstField.getString());
            percent2 = Integer.parseInt(this.secondField.getString());
            percent3 = Integer.parseInt(this.thirdField.getString());
            // The record holds four booleans and then three ints in this order; loadSettings reads
            // them in the same order, so both must change together.
            out.writeBoolean(modeActive);
            out.writeBoolean(alert1Enabled);
            out.writeBoolean(alert2Enabled);
            out.writeBoolean(alert3Enabled);
            out.writeInt(percent1);
            out.writeInt(percent2);
            out.writeInt(percent3);
            // The bytes are taken before flush; DataOutputStream writes straight through to the
            // ByteArrayOutputStream, so the array is already complete.
            RecordStorage.saveRecord(settingsKey, bytes.toByteArray());
            out.flush();
            bytes.flush();
            BotController.sendChat(savedMessage);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Returns to the game screen whether or not saving succeeded.
      Display.getDisplay(GameMidlet.instance).setCurrent(GameScreen.instance);
   }

   static void loadSettings() {
      byte[] data;
      // With no stored record, the current values stay as they are.
      if((data = RecordStorage.loadRecord(settingsKey)) != null) {
         ByteArrayInputStream bytes;
         DataInputStream in = new DataInputStream(bytes = new ByteArrayInputStream(data));

         try {
            modeActive = in.readBoolean();
            alert1Enabled = in.readBoolean();
            alert2Enabled = in.readBoolean();
            alert3Enabled = in.readBoolean();
            percent1 = in.readInt();
            percent2 = in.readInt();
            percent3 = in.readInt();
            in.close();
            bytes.close();
         } catch (Exception e) {
            ;
         }

      }
   }

   public static boolean matchesFilter(Entity entity) {
      if(entity != null && modeActive) {
         // Each type uses its own switch and threshold in double arithmetic, e.g. with maxHp 200
         // and percent 50, hp 100 matches and 101 does not; types other than 0, 1 and 2 never
         // match.
         return entity.type == 0 && alert1Enabled && (double)entity.hp <= (double)entity.maxHp * ((double)percent1 / 100.0D) || entity.type == 1 && alert2Enabled && (double)entity.hp <= (double)entity.maxHp * ((double)percent2 / 100.0D) || entity.type == 2 && alert3Enabled && (double)entity.hp <= (double)entity.maxHp * ((double)percent3 / 100.0D);
      } else {
         return false;
      }
   }
}
