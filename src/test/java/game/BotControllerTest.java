/*
 * Unit tests of BotController's static helpers, run without a server: the stack of tasks,
 * fixed-size short slot lists where -1 marks a free entry, tracking by item type and the
 * comma-separated int list. These tests share BotController's static state; only the first one
 * calls reset.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BotControllerTest {

   /**
    * A task that counts its onResume calls and does nothing when stepped.
    */
   private static class CountingTask extends Behavior {
      int resumed;

      public void onResume() {
         ++this.resumed;
      }

      protected void step() {
      }
   }

   @Test
   public void pushedTasksRunInStackOrder() {
      BotController.reset();
      CountingTask first = new CountingTask();
      CountingTask second = new CountingTask();
      BotController.pushState(first);
      BotController.pushState(second);
      assertSame(second, BotController.currentState);
      assertSame(first, BotController.popState());
      assertSame(first, BotController.currentState);
      // first was resumed twice over the two pushes and the pop.
      assertEquals(2, first.resumed);
      assertNull(BotController.popState());
      assertNull(BotController.currentState);
   }

   @Test
   public void slotListsAddClearAndCompact() {
      // Adding 7 again leaves the list as it is; clearing leaves a -1 hole, and compacting moves
      // later entries up into it.
      short[] list = new short[]{-1, -1, -1, -1};
      BotController.addSlot(list, 7);
      BotController.addSlot(list, 9);
      BotController.addSlot(list, 7);
      BotController.addSlot(list, 11);
      assertArrayEquals(new short[]{7, 9, 11, -1}, list);
      BotController.clearSlot(list, 9);
      assertArrayEquals(new short[]{7, -1, 11, -1}, list);
      BotController.compactSlots(list);
      assertArrayEquals(new short[]{7, 11, -1, -1}, list);
   }

   @Test
   public void trackAndUntrackUseTheItemType() {
      Buff item = new Buff();
      item.info = new ItemInfo((short)42, (byte)0, (byte)0, "", "", (byte)0, (short)0, (short)0, false);
      BotController.track(item);
      assertEquals(42, BotController.trackedTypes[0]);
      BotController.untrack(item);
      assertEquals(-1, BotController.trackedTypes[0]);
      BotController.addIgnored(42);
      assertEquals(42, BotController.ignoredTypes[0]);
      // Takes 42 off the static ignore list again, so later tests do not see it.
      BotController.clearSlot(BotController.ignoredTypes, 42);
   }

   @Test
   public void intListRoundTrips() {
      // Spaces are trimmed and the non-number x is skipped; the parsed list is kept, and
      // getIntsAsString prints it back.
      assertArrayEquals(new int[]{3, -5, 120}, BotController.parseIntArray(" 3, -5,x,120 "));
      assertEquals("3,-5,120", BotController.getIntsAsString());
      BotController.parseIntArray(BotController.getIntsAsString());
      assertEquals("3,-5,120", BotController.getIntsAsString());
      BotController.parseIntArray("");
      assertEquals("", BotController.getIntsAsString());
   }
}
