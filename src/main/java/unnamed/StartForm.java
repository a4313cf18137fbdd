/*
 * Offers a form that turns automatic mode on or off and picks one of two levels, seeded from
 * EventLog's autoEnabled and autoLevel. The static block decodes every label before any instance
 * exists. On the start command, the second mode option stops a running automatic mode. The first
 * option clears a pending TargetAction, enables automatic mode, resets its counters and start
 * time, and reports the level and current position. Every command then returns the display to
 * MainCanvas.instance.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

public class StartForm extends Form implements CommandListener {
   private ChoiceGroup modeGroup;
   private ChoiceGroup levelGroup;
   private Command startCommand;
   private static String startTitle;
   private static String modeGroupTitle;
   private static String modeOptionB;
   private static String levelGroupTitle;
   private static String levelOptionA;
   private static String levelOptionB;
   private static String startCommandLabel;
   private static String backCommandLabel;
   private static String stopMessage;
   private static String stopMessageTwo;
   private static String replaceWarning;
   private static String replacedMessage;
   private static String levelNameA;
   private static String levelNameB;
   private static String startMessagePrefixTwo;
   private static String startMessagePrefix;
   private static String startMessageMid;
   private static String startMessageEnd;

   public StartForm() {
      super(startTitle);
      // The first option shows modeGroupTitle as its text; index 0 means automatic mode on and
      // index 1 means off, matching the selection set below.
      this.append(this.modeGroup = new ChoiceGroup(modeGroupTitle, 1, new String[]{modeGroupTitle, modeOptionB}, null));
      this.append(this.levelGroup = new ChoiceGroup(levelGroupTitle, 1, new String[]{levelOptionA, levelOptionB}, null));
      this.addCommand(this.startCommand = new Command(startCommandLabel, 4, 0));
      this.addCommand(new Command(backCommandLabel, 7, 0));
      this.setCommandListener(this);
      // autoLevel must be 0 or 1, the only indices this group has, or setSelectedIndex throws.
      this.modeGroup.setSelectedIndex(EventLog.autoEnabled ? 0 : 1, true);
      this.levelGroup.setSelectedIndex(EventLog.autoLevel, true);
   }

   // Decodes an obfuscated string; the last two bytes hold a 16-bit checksum of the result.
   private static String decodeString(byte[] data) {
      // Uses the same per-byte scheme and 16-bit base-31 checksum as the settings form's decoder,
      // but with this class's own key array.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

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
      if (command == this.startCommand) {
         int modeIndex = this.modeGroup.getSelectedIndex();
         int levelIndex = this.levelGroup.getSelectedIndex();
         // Stopping acts only when automatic mode is running, so choosing off while it is already
         // off shows nothing.
         if (modeIndex == 1) {
            if (EventLog.autoEnabled) {
               EventLog.autoEnabled = false;
               EventLog.showMessage(stopMessage);
               EventLog.logMessage(stopMessageTwo);
            }
         } else {
            // An active TargetAction is dropped before automatic mode takes over, with a warning
            // shown and logged.
            if (EventLog.currentAction instanceof TargetAction) {
               EventLog.showMessage(replaceWarning);
               EventLog.currentAction = null;
               EventLog.logMessage(replacedMessage);
            }

            // Choosing on while already running still resets runCount, runTotal and the start
            // time, which restarts the run statistics.
            EventLog.autoEnabled = true;
            EventLog.autoLevel = levelIndex;
            EventLog.runCount = 0L;
            EventLog.runTotal = 0L;
            EventLog.runStartTime = System.currentTimeMillis();
            // Any level index other than 0 uses levelNameB.
            String levelName = levelIndex == 0 ? levelNameA : levelNameB;
            EventLog.showMessage(new StringBuilder(startMessagePrefixTwo).append(levelName).append(")").toString());
            // The log line is built as prefix, level name, middle text, Player.location, end text,
            // then posX,posY and a closing parenthesis.
            EventLog.logMessage(new StringBuilder(startMessagePrefix).append(levelName).append(startMessageMid).append(Player.location).append(startMessageEnd).append(GameState.getInstance().posX).append(",").append(GameState.getInstance().posY).append(")").toString());
         }
      }

      // Runs for every command, so the back command simply closes the form.
      Display.getDisplay(GameMidlet.midlet).setCurrent(MainCanvas.instance);
   }

   private static void initStrings() {
      startTitle = decodeString(new byte[0]);
      modeGroupTitle = decodeString(new byte[0]);
      modeOptionB = decodeString(new byte[0]);
      levelGroupTitle = decodeString(new byte[0]);
      levelOptionA = decodeString(new byte[0]);
      levelOptionB = decodeString(new byte[0]);
      startCommandLabel = decodeString(new byte[0]);
      backCommandLabel = decodeString(new byte[0]);
      stopMessage = decodeString(new byte[0]);
      stopMessageTwo = decodeString(new byte[0]);
      replaceWarning = decodeString(new byte[0]);
      replacedMessage = decodeString(new byte[0]);
      levelNameA = decodeString(new byte[0]);
      levelNameB = decodeString(new byte[0]);
      startMessagePrefixTwo = decodeString(new byte[0]);
      startMessagePrefix = decodeString(new byte[0]);
      startMessageMid = decodeString(new byte[0]);
      startMessageEnd = decodeString(new byte[0]);
   }

   static {
      initStrings();
   }
}
