package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class UiSupportTest {

   @Test
   public void chatLinesAddedToATabAreInItsLog() {
      TextLog tab = new TextLog("tab", 2);
      tab.appendMessage("first");
      tab.appendPrefixed("bob", "second");
      assertEquals(2, tab.lines.size());
      assertEquals("first", tab.lines.elementAt(0));
      // appendPrefixed joins the sender and the text with ": ".
      assertEquals("bob: second", tab.lines.elementAt(1));
      assertEquals(2, tab.state);
   }

   @Test
   public void popupShowsForItsTimeThenExpires() {
      MessagePopup.show("note", 3, null);
      MessagePopup popup = MessagePopup.current;
      assertNotNull(popup);
      // show attaches a nextPopup action, which is fired later in this test to dismiss the popup
      // early.
      assertNotNull(popup.nextPopup);
      // The time of 3 is counted in update calls: the popup is still current after two calls and
      // is cleared by the third.
      MessagePopup.update();
      MessagePopup.update();
      assertSame(popup, MessagePopup.current);
      MessagePopup.update();
      assertNull(MessagePopup.current);

      MessagePopup.show("again", 20, null);
      // Firing nextPopup clears the popup long before its 20 updates run out.
      MessagePopup.current.nextPopup.fire();
      assertNull(MessagePopup.current);
   }

   @Test
   public void formatPutsTheValueAtTheMarker() {
      // The '#' marker is replaced by the value; an empty pattern yields the bare value.
      assertEquals("a-X-b", StringTable.format("a-#-b", "X"));
      assertEquals("X", StringTable.format("", "X"));
      // After loading language 1, the asserts pin the table shapes: 8 labels, 4 option names in
      // the second group, and an empty fourth gamma tab entry.
      StringTable.loadLanguage(1);
      assertEquals(1, StringTable.language);
      assertEquals(8, StringTable.labels.length);
      assertEquals(4, StringTable.optionNames[1].length);
      assertEquals("", StringTable.tabGamma[3]);
   }

   @Test
   public void objectMapRoundTripsAndScrollerFollowsTarget() {
      ObjectMap map = new ObjectMap();
      Object value = new Object();
      map.put("7", value);
      // Keys of different types, String and Short, live in one map.
      map.put(Short.valueOf((short)3), "three");
      assertSame(value, map.get("7"));
      assertEquals("three", map.get(Short.valueOf((short)3)));
      // Clearing the map field directly empties lookups, so get reads through that field.
      map.map.clear();
      assertNull(map.get("7"));

      PointerOffset scroller = new PointerOffset();
      scroller.configure(8, 50, 0, 35, 200, 100, true, 0);
      // Asked for 300, the offset settles at 250 within 20 updates under this configuration.
      scroller.scrollTo(300);
      for (int i = 0; i < 20; i++) {
         scroller.update();
      }
      assertEquals(250, scroller.offset);
      scroller.reset();
      assertEquals(0, scroller.offset);
   }
}
