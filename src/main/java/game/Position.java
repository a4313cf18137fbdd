/*
 * Holds x and y coordinates with an optional level; slot starts at -1 and state at 0.
 */
package game;

public final class Position {
   public byte level;
   public int x;
   public int y;
   public short slot = -1;
   public byte state = 0;

   static {
      new SyncList();
   }

   public Position(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public Position(int x, int y, int level) {
      this.x = x;
      this.y = y;
      // level is cast to byte, so 300 becomes 44.
      this.level = (byte)level;
   }

   public Position() {
   }
}
