/*
 * Keeps a list of FrameAnimation items that are stepped once per update and drawn in two layers.
 * updateAndReset, and updateAndResetCopy with the same steps, advances every animation and drops
 * those that report finished. It then empties the whole list for two mode/state pairs. paintBack
 * draws each item's overlay and paintFront its base, so callers pair the two around whatever sits
 * between the layers; looping animations are drawn lower than one-shot ones.
 */
package game;

public class ActorManager {
   public SyncList items = new SyncList();

   static {
      new SyncList();
   }

   public final void updateAndReset(byte mode, int state) {
      int index;
      FrameAnimation animation;
      // Removing inside this forward loop shifts later elements down one place, so the item right
      // after a removed one is not stepped until the next call.
      for(index = 0; index < this.items.size(); ++index) {
         if((animation = (FrameAnimation)this.items.elementAt(index)) != null) {
            animation.advanceFrame();
            if(animation.finished) {
               this.items.removeElement(animation);
            }
         }
      }

      // After stepping, mode 0 with state 14, or mode 1 with state 0, discards every remaining
      // animation, finished or not.
      if(mode == 0 && state == 14) {
         this.items.removeAllElements();
      }

      if(mode == 1 && state == 0) {
         this.items.removeAllElements();
      }

   }

   public final void paintBack(ScaledGraphics g, int x, int y, int offset) {
      for(int index = 0; index < this.items.size(); ++index) {
         FrameAnimation animation;
         if((animation = (FrameAnimation)this.items.elementAt(index)) != null) {
            int drawY = y;
            // Only looping animations follow the offset: y = 100 and offset = 10 draws at 114,
            // while a one-shot animation stays at 100.
            if(animation.loop) {
               drawY = y + offset + 4;
            }

            animation.drawCurrentOverlay(g, x, drawY);
         }
      }

   }

   public final void paintFront(ScaledGraphics g, int x, int y, int offset) {
      for(int index = 0; index < this.items.size(); ++index) {
         FrameAnimation animation;
         if((animation = (FrameAnimation)this.items.elementAt(index)) != null) {
            int drawY = y;
            if(animation.loop) {
               drawY = y + offset + 4;
            }

            animation.drawCurrentBase(g, x, drawY);
         }
      }

   }

   /**
    * Performs exactly the same steps as updateAndReset, including the two full-clear cases.
    */
   public final void updateAndResetCopy(byte mode, int state) {
      int index;
      FrameAnimation animation;
      for(index = 0; index < this.items.size(); ++index) {
         if((animation = (FrameAnimation)this.items.elementAt(index)) != null) {
            animation.advanceFrame();
            if(animation.finished) {
               this.items.removeElement(animation);
            }
         }
      }

      if(mode == 0 && state == 14) {
         this.items.removeAllElements();
      }

      if(mode == 1 && state == 0) {
         this.items.removeAllElements();
      }

   }
}
