/*
 * Small mutable record of a point with a flags byte, an extra byte and an owner id that defaults
 * to -1.
 */
package app.strings;

public final class PositionData {
   public int x;
   public int y;
   public byte flags = 0;
   public byte extra;
   public short ownerId = -1;

   static {
      new SyncVector();
   }

   public PositionData(int posX, int posY) {
      this.x = posX;
      this.y = posY;
   }

   /**
    * tempByte keeps only its low 8 bits, so 300 is stored as 44.
    */
   public PositionData(int posX, int posY, int tempByte) {
      this.x = posX;
      this.y = posY;
      this.extra = (byte)tempByte;
   }

   public PositionData() {
   }
}
