/*
 * Holds one item entry: its slot, cost, title, amount and enabled flag, with the constructor
 * turning a small type code into a kind value.
 */
package app.strings;

public final class ItemDef {
   public int amount;
   public String title;
   public int kind;
   public int slot;
   public int cost;
   public int stock;
   public boolean enabled;

   static {
      new SyncVector();
   }

   /**
    * Type codes 0 to 6 each map to a fixed kind value, so type 2 gives 1181. Any other code leaves
    * kind at its default of 0.
    */
   public ItemDef(int type, int slot, int cost, String title, int amount, boolean enabled) {
      switch(type) {
      case 0:
         this.kind = 647;
         break;
      case 1:
         this.kind = 1182;
         break;
      case 2:
         this.kind = 1181;
         break;
      case 3:
         this.kind = 643;
         break;
      case 4:
         this.kind = 645;
         break;
      case 5:
         this.kind = 676;
         break;
      case 6:
         this.kind = 1119;
      }

      this.slot = slot;
      this.cost = cost;
      this.title = title;
      this.amount = amount;
      this.enabled = enabled;
   }
}
