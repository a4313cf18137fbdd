/*
 * Controller that, when a stop is requested and a target is set, walks using the player tile
 * stored by resetState; otherwise it starts an action with id -1 from the player's position. Its
 * tile lookup calls cancelMove while pathing is on and the selected path list is non-empty, and
 * returns the player's current tile in both cases.
 */
package app.strings;

public class CancelMove extends BaseController {

   private static String label;

   static {
      initStrings();
      new SyncVector();
   }

   @Override
   public final String toString() {
      return label;
   }

   /**
    * Index Config.NO_TARGET_X selects which path list is checked before cancelling.
    */
   @Override
   protected final Animation2 findTile(Player player, int column, int row, Player otherPlayer, boolean flag) {
    if (BotRunner.pathingEnabled && BotRunner.pathLists[Config.NO_TARGET_X].size() > 0) {
        this.cancelMove(row, flag);
        return BaseController.getTileAt(player.tileX, player.tileY);
    } else {
        return BaseController.getTileAt(player.tileX, player.tileY);
    }
}

   // Targets the player's current tile.
   public final void resetState() {
      // playerX and playerY become the second coordinate pair that updateTurn passes to walkTo.
      super.reset();
      this.targetX = Config.NO_TARGET_X;
      this.targetY = Config.NO_TARGET_Y;
      this.playerX = Player.getPlayer().tileX;
      this.playerY = Player.getPlayer().tileY;
   }

   private static void initStrings() {
      label = decodeString(new byte[]{});
   }

   // Decodes an embedded string; a checksum mismatch yields an empty string.
   private static String decodeString(byte[] encoded) {
      // Uses the same byte transform and 16-bit checksum as AttackAction.decodeString.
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
   public final void updateTurn() {
    Player player = Player.getPlayer();
    if (this.isPlayerBusy(player)) {
        if (Player.stopRequested) {
            // Passes true here, where AttackAction passes false.
            this.finish(true);
        }
    } else {
        // resetState clears the target to the sentinels, so this walk happens only after other
        // code sets targetX or targetY.
        if (Player.stopRequested && (this.targetX != Config.NO_TARGET_X || this.targetY != Config.NO_TARGET_Y)) {
            this.walkTo(this.targetX, this.targetY, this.playerX, this.playerY);
        } else {
            this.startAction(-1, this.findTarget(Player.posX, Player.posY, Player.posZ));
            this.setState(-1);
        }
    }
}
}
