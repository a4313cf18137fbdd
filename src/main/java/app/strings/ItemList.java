/*
 * Keeps a list of SpriteAnimation objects that are advanced and pruned on each update and drawn in
 * two passes at a given position. updateItems and refreshItems do the same work. Each one steps
 * every animation and drops the finished ones. For two specific type and value pairs it then
 * clears the whole list.
 */
package app.strings;

public class ItemList {
   /**
    * Holds SpriteAnimation instances; every method here skips null entries.
    */
   public SyncVector items = new SyncVector();

   static {
      new SyncVector();
   }

   public final void updateItems(byte type, int value) {
      int index = 0;

      SpriteAnimation item;
      // The size is read again on each pass because removal shrinks the list. After a removal, the
      // next element slides into the current index and is stepped over, so it only advances on the
      // following call.
      while(index < this.items.size()) {
         item = (SpriteAnimation)this.items.elementAt(index);
         if (item != null) {
            item.advanceFrame();
            if (item.finished) {
               this.items.removeElement(item);
            }
         }

         ++index;
      }

      // Clearing happens after the advance pass. For type 0 with value 14, or type 1 with value 0,
      // every animation is stepped once and then all of them are discarded.
      if (type == 0 && value == 14) {
         this.items.removeAllElements();
      }

      if (type == 1 && value == 0) {
         this.items.removeAllElements();
      }

   }

   public final void paintBack(ScaledGraphics g, int x, int y, int offset) {
      int index = 0;

      while(true) {
         if (index < this.items.size()) {
            SpriteAnimation item;
            if ((item = (SpriteAnimation)this.items.elementAt(index)) != null) {
               int drawY = y;
               // Looping animations are drawn lower by offset plus 4. With y 100 and offset 10
               // they land at 114, while the others stay at 100.
               if (item.loop) {
                  drawY = y + offset + 4;
               }

               item.drawCurrentLayerN(g, x, drawY);
            }

            ++index;
            continue;
         }

         return;
      }
   }

   /**
    * Uses the same placement rule as paintBack, but draws the layer chosen by drawCurrentLayerU
    * instead of drawCurrentLayerN.
    */
   public final void paintFront(ScaledGraphics g, int x, int y, int offset) {
      int index = 0;

      while(true) {
         if (index < this.items.size()) {
            SpriteAnimation item;
            if ((item = (SpriteAnimation)this.items.elementAt(index)) != null) {
               int drawY = y;
               if (item.loop) {
                  drawY = y + offset + 4;
               }

               item.drawCurrentLayerU(g, x, drawY);
            }

            ++index;
            continue;
         }

         return;
      }
   }

   /**
    * Matches updateItems step for step, so a change to one should be copied to the other.
    */
   public final void refreshItems(byte type, int value) {
      int index = 0;

      SpriteAnimation item;
      while(index < this.items.size()) {
         item = (SpriteAnimation)this.items.elementAt(index);
         if (item != null) {
            item.advanceFrame();
            if (item.finished) {
               this.items.removeElement(item);
            }
         }

         ++index;
      }

      if (type == 0 && value == 14) {
         this.items.removeAllElements();
      }

      if (type == 1 && value == 0) {
         this.items.removeAllElements();
      }

   }
}
