/*
 * Six int stat fields with bonus starting at 0; the no-argument constructor zeroes base and
 * minValue, and the other constructor sets them.
 */
package unnamed;

public final class Stats {
   public int maxValue;
   public int bonus = 0;
   public int base;
   public int minValue;
   public int current;
   public int delta;

   static {
      new ObjectList();
   }

   public Stats() {
      this.base = 0;
      this.minValue = 0;
   }

   public Stats(int base, int minValue) {
      this.base = base;
      this.minValue = minValue;
   }
}
