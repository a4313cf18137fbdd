/*
 * Holds x, y and tier, narrowed to shorts so larger ints wrap, plus level and flags bytes that
 * start at 0.
 */
package unnamed;

public final class Position {
   public byte flags = 0;
   public byte level;
   public short tier;
   public short x;
   public short y;

   static {
      new ObjectList();
   }

   public Position(int x, int y, int tier) {
      this.tier = (short)tier;
      this.x = (short)x;
      this.y = (short)y;
   }
}
