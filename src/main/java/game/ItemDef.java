/*
 * Holds one item entry: an icon id chosen from a type code, plus grid column, count, label, cost
 * and an enabled flag. The constructor never sets slot, so it stays 0 until assigned elsewhere.
 */
package game;

public final class ItemDef {
   public int iconId;
   public int count;
   public int column;
   public String label;
   public int cost;
   public int slot;
   public boolean enabled;

   static {
      new SyncList();
   }

   public ItemDef(int type, int column, int count, String label, int cost, boolean enabled) {
      // Type codes 0 to 6 each pick a fixed icon id; any other type leaves iconId at 0.
      switch(type) {
      case 0:
         this.iconId = 647;
         break;
      case 1:
         this.iconId = 1182;
         break;
      case 2:
         this.iconId = 1181;
         break;
      case 3:
         this.iconId = 643;
         break;
      case 4:
         this.iconId = 645;
         break;
      case 5:
         this.iconId = 676;
         break;
      case 6:
         this.iconId = 1119;
      default:
      }

      this.column = column;
      this.count = count;
      this.label = label;
      this.cost = cost;
      this.enabled = enabled;
   }
}
