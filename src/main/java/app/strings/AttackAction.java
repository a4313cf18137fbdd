/*
 * Runs one bot task per turn: configure stores an item id and a mode and clears the target, then
 * updateTurn either walks toward a set target or acts in place. Acting in place, it first uses any
 * watched inventory items while the runner's count is five or less. Past that count, mode 0 starts
 * an action on the unit whose id is in the shared selectedUnitId, or drops the configured item
 * when no such unit exists, and mode 1 keeps dropping that item.
 */
package app.strings;

public class AttackAction extends BaseController {

   /**
    * Item id passed to BotRunner.hasItem and getItem before each drop or unit action.
    */
   private int range;
   /**
    * Only 0 and 1 have an effect in updateTurn; with any other value the in-place branch does
    * nothing once the count exceeds five.
    */
   private int mode;
   /**
    * Static, so every instance shares one chosen unit id, which findTargetUnit matches and mode 0
    * passes to startAction.
    */
   public static int selectedUnitId;
   private static String missingMessage;
   private static String label;

   static {
      initStrings();
      new SyncVector();
      new SyncVector();
   }

   /**
    * The target goes to the NO_TARGET sentinels so the next updateTurn acts in place instead of
    * walking; reset runs before these writes, so any value it sets for them is overwritten.
    */
   public void configure(int targetItem, int actionMode) {
      super.reset();
      this.range = targetItem;
      this.targetX = Config.NO_TARGET_X;
      this.targetY = Config.NO_TARGET_Y;
      this.mode = actionMode;
   }

   @Override
   public String toString() {
      return label;
   }

   // Returns the last matching entity with the selected id, or null.
   private static Animation2 findTargetUnit() {
      Animation2 found = null;

      for(int i = 0; i < GameState.entities.size(); ++i) {
         Animation2 entity;
         // Entities of kind 0 or 1 never match, and the scan does not stop, so a later match
         // replaces an earlier one.
         if((entity = (Animation2)GameState.entities.elementAt(i)).kind != 0 && entity.kind != 1 && entity.id == selectedUnitId) {
            found = entity;
         }
      }

      return found;
   }

   /**
    * Returns true at the first inventory slot holding an item not flagged copied whose definition
    * id equals a positive watch id; watch ids of zero or less are ignored.
    */
   boolean hasTargetsInRange() {
      Player player = Player.getPlayer();

      for(int i = 0; i < player.inventory.length; ++i) {
         GameItem item = player.inventory[i];

         for(int j = 0; j < BotRunner.watchIds.length; ++j) {
            if(item != null && BotRunner.watchIds[j] > 0 && item.definition.defId == BotRunner.watchIds[j] && !item.copied) {
               return true;
            }
         }
      }

      return false;
   }

   private static void initStrings() {
      missingMessage = decodeString(new byte[]{});
      label = decodeString(new byte[]{});
   }

   /**
    * Uses the same match test as hasTargetsInRange but does not stop at a hit: each matching slot
    * and watch id pair sends one useItem and waits 50 ms, so an id listed twice uses the item
    * twice.
    */
   void notifyTargets() {
      Player player = Player.getPlayer();

      for(int i = 0; i < player.inventory.length; ++i) {
         GameItem item = player.inventory[i];

         for(int j = 0; j < BotRunner.watchIds.length; ++j) {
            if(item != null && BotRunner.watchIds[j] > 0 && item.definition.defId == BotRunner.watchIds[j] && !item.copied) {
               Network.getInstance().useItem(item.count);
               GameUtil.sleep(50L);
            }
         }
      }

   }

   // Decodes an embedded string; a checksum mismatch yields an empty string.
   private static String decodeString(byte[] encoded) {
      // The last two bytes hold the checksum. For payload byte i, the unsigned value is XORed with
      // (i*13)&255 and key[(3+i*7)&15], then key[i&15] is subtracted; for example, byte 2 uses
      // key[1] and key[2].
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((256 + encoded[i] & 255 ^ i * 13 & 255 ^ key[3 + i * 7 & 15]) - key[i & 15]);
      }

      int hash = 0;

      for(int i = 0; i < length; ++i) {
         // A rolling hash kept to 16 bits: payload bytes 1 and 2 give 1, then 31*1+2 = 33.
         hash = 65535 & (hash * 31 + (decoded[i] + 256 & 255));
      }

      // The high byte comes first, so trailing bytes 0 and 33 give 33 and accept that example.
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
      // While the player is busy, the task ends with finish(false) only on a stop request;
      // otherwise the turn just waits.
      if(this.isPlayerBusy(player)) {
         if(Player.stopRequested) {
            this.finish(false);
         }

      } else if(player.hasPending && Player.waitFlag) {
         stopTask();
      } else {
         if(this.targetX == Config.NO_TARGET_X && this.targetY == Config.NO_TARGET_Y) {
            // At a count of five or less, the watched items are used and the turn ends here, so
            // neither mode runs.
            if(BotRunner.getCount() <= 5) {
               if(this.hasTargetsInRange()) {
                  this.notifyTargets();
                  GameUtil.sleep(200L);
               }

               return;
            }

            if(this.mode == 0) {
               if(BotRunner.hasItem(this.range)) {
                  // With no matching unit, the item is dropped and the turn waits 300 ms;
                  // otherwise the action aims at the selected unit from the player's position.
                  if(findTargetUnit() == null) {
                     Network.getInstance().dropItem(BotRunner.getItem(this.range).count);
                     GameUtil.sleep(300L);
                  } else {
                     this.startAction(selectedUnitId, this.findTarget(Player.posX, Player.posY, Player.posZ));
                  }
               } else {
                  BotRunner.sendMessage(missingMessage);
                  BotRunner.currentTask = null;
               }
            }

            // Mode 1 drops the item on every turn with only a 25 ms pause, and ends the same way
            // when the item runs out.
            if(this.mode == 1) {
               if(BotRunner.hasItem(this.range)) {
                  Network.getInstance().dropItem(BotRunner.getItem(this.range).count);
                  GameUtil.sleep(25L);
               } else {
                  BotRunner.sendMessage(missingMessage);
                  BotRunner.currentTask = null;
               }
            }
         } else {
            this.walkTo(this.targetX, this.targetY, -1, -1);
         }

      }
   }
}
