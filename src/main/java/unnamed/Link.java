/*
 * Entry in GameState.links that pairs a label with a sprite picked from a type code. One
 * constructor stores an amount and a limit; the other ties the entry to a player id and resolves
 * its owner. removeById and refreshOwners keep owner in step with the players GameState can find.
 */
package unnamed;

public final class Link {
   public int amount;
   public Player owner;
   public boolean hidden;
   public int limit;
   public int id;
   public String label;
   public short spriteId;

   static {
      new ObjectList();
   }

   public Link(byte type, int amount, String label, int limit) {
      // Type codes 0 to 6 each pick a sprite; any other code leaves spriteId at 0.
      switch(type) {
      case 0:
         this.spriteId = 647;
         break;
      case 1:
         this.spriteId = 1182;
         break;
      case 2:
         this.spriteId = 1181;
         break;
      case 3:
         this.spriteId = 643;
         break;
      case 4:
         this.spriteId = 645;
         break;
      case 5:
         this.spriteId = 676;
         break;
      case 6:
         this.spriteId = 1119;
      }

      this.label = label;
      this.amount = amount;
      this.limit = limit;
   }

   public Link(int id, byte type, String label, boolean hidden) {
      this.id = id;
      this.hidden = hidden;
      switch(type) {
      case 0:
         this.spriteId = 647;
         break;
      case 1:
         this.spriteId = 1182;
         break;
      case 2:
         this.spriteId = 1181;
         break;
      case 3:
         this.spriteId = 643;
         break;
      case 4:
         this.spriteId = 645;
         break;
      case 5:
         this.spriteId = 676;
         break;
      case 6:
         this.spriteId = 1119;
      }

      this.label = label;
      // The local player is matched directly, so findPlayer is not used for it.
      if(id == Player.local().id) {
         this.owner = Player.local();
      } else {
         this.owner = GameState.findPlayer(id);
      }

   }

   public static void removeById(int id) {
      Link link;
      for(int i = 0; i < GameState.links.size(); ++i) {
         // Only the first entry whose id matches loses its owner, and the entry stays in the list.
         if((link = (Link)GameState.links.elementAt(i)).id == id) {
            link.owner = null;
            break;
         }
      }

   }

   public static void refreshOwners() {
      for(int i = 0; i < GameState.links.size(); ++i) {
         Link link;
         // Entries for the local player are skipped, so they keep Player.local(); every other
         // entry takes whatever findPlayer returns now.
         if((link = (Link)GameState.links.elementAt(i)).id != Player.local().id) {
            link.owner = GameState.findPlayer(link.id);
         }
      }

   }
}
