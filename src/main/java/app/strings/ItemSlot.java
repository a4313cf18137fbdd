/*
 * Controller for an action on a type id at a target position, labelled from Animation2.table. Each
 * updateTurn first handles optional timed restarts of the runner's cycle task. With no target set,
 * it then pauses, hands an existing target to the player, or starts an action with its type id
 * from the player's position. With a target set, it walks there.
 */
package app.strings;

public class ItemSlot extends BaseController {

   /**
    * Index into Animation2.table; values outside 1 to table.length-1 fall back to the default
    * text.
    */
   public int typeId;
   private static String suffix;
   private static String prefix;
   private static String defaultText;

   static {
      initStrings();
      new SyncVector();
   }

   @Override
   public String toString() {
      // When showSuffix is false, both branches end with an empty suffix.
      String shownSuffix = BotRunner.showSuffix?suffix:"";
      // Example: a typeId of 0, or one equal to the table length, gives defaultText followed by
      // the suffix.
      return this.typeId > 0 && this.typeId < Animation2.table.length?prefix + Animation2.table[this.typeId].text + shownSuffix:defaultText.concat(String.valueOf(shownSuffix));
   }

   private static void initStrings() {
      suffix = decodeString(new byte[]{});
      prefix = decodeString(new byte[]{});
      defaultText = decodeString(new byte[]{});
   }

   public void setTarget(int typeId, int targetX, int targetY) {
      super.reset();
      this.targetX = targetX;
      this.targetY = targetY;
      this.typeId = typeId;
      // levelData is looked up from the target x alone.
      this.levelData = Config.lookup(targetX);
   }

   // Decodes an embedded string; a checksum mismatch yields an empty string.
   private static String decodeString(byte[] encoded) {
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((256 + encoded[i] & 255 ^ i * 13 & 255 ^ key[3 + i * 7 & 15]) - key[i & 15]);
      }

      int hash = 0;

      for(int i = 0; i < length; ++i) {
         hash = 65535 & (hash * 31 + (decoded[i] + 256 & 255));
      }

      int expected = (encoded[length] + 256 & 255) << 8 | encoded[length + 1] + 256 & 255;
      if(hash != expected) {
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
   protected void updateTurn() {
      Player player = Player.getPlayer();
      if(isPlayerBusy(player)) {
         if(Player.stopRequested) {
            this.finish(true);
         }

      } else {
         if(OptionsForm.option2Enabled) {
            // Restart the cycle task at the configured hour and minute.
            if(CycleTask.getCalendarField(11) == OptionsForm.widthValue && CycleTask.getCalendarField(12) == OptionsForm.heightValue) {
               // Level code 157 also sets relogPending and clears running before the restart.
               if(CycleTask.getLevelCode() == 157) {
                  CycleTask.relogPending = true;
                  CycleTask.running = false;
               }

               BotRunner.cycleTask.restart();
               BotRunner.startTask(BotRunner.cycleTask);
               return;
            }

            // One hour after the configured time, and only at level code 157, the two flags are
            // reversed and the task restarts again.
            if(CycleTask.getCalendarField(11) == OptionsForm.widthValue + 1 && CycleTask.getCalendarField(12) == OptionsForm.heightValue && CycleTask.getLevelCode() == 157) {
               CycleTask.relogPending = false;
               CycleTask.running = true;
               BotRunner.cycleTask.restart();
               BotRunner.startTask(BotRunner.cycleTask);
               return;
            }

            if(OptionsForm.option3Enabled) {
               // With option 3 on, an enabled cycle task restarts on every turn before any
               // targeting.
               if(CycleTask.enabled) {
                  BotRunner.cycleTask.restart();
                  BotRunner.startTask(BotRunner.cycleTask);
                  return;
               }

               // At the difficulty hour and mineCount minute, item 280 is dropped, but the turn
               // goes on into targeting.
               if(CycleTask.getCalendarField(11) == OptionsForm.difficulty && CycleTask.getCalendarField(12) == OptionsForm.mineCount && BotRunner.hasItem(280) && !CycleTask.enabled) {
                  Network.getInstance().dropItem(BotRunner.getItem(280).count);
                  GameUtil.sleep(200L);
               }
            }
         }

         if(this.targetX == Config.NO_TARGET_X && this.targetY == Config.NO_TARGET_Y) {
            // All four conditions must hold to pause; otherwise the state is set to -1 before
            // choosing a target.
            if(Player.autoFlag && BotRunner.hasItems() && BotRunner.getCount() <= 5 && !Config.isBlocked(Config.NO_TARGET_X)) {
               pauseTask();
            } else {
               this.setState(-1);
               // An existing target from getTarget goes to the player instead of starting a new
               // action.
               if(BotRunner.autoEnabled && this.getTarget() != null) {
                  Player.getPlayer().target = this.getTarget();
                  this.setAction(-1);
               } else {
                  this.startAction(this.typeId, this.findTarget(Player.posX, Player.posY, Player.posZ));
               }

            }
         } else {
            // The stored player tile is the second pair here, and setTarget does not change it.
            this.walkTo(this.targetX, this.targetY, this.playerX, this.playerY);
         }
      }
   }
}
