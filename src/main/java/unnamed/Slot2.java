/*
 * Plain holder of a kind, a count and an index.
 */
package unnamed;

public final class Slot2 {
   public byte kind;
   public byte count;
   public short index;

   static {
      new ObjectList();
   }
}
