/*
 * Holds a label with short cost and power values and a selected flag that starts false.
 */
package app.strings;

public final class NamedEntry2 {

   public String label;
   public boolean selected = false;
   public short cost;
   public short power;

   static {
      new SyncVector();
   }

   public NamedEntry2(String label, short cost, short power) {
      this.cost = cost;
      this.power = power;
      this.label = label;
   }
}
