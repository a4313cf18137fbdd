/*
 * Checks Player, Config and Entity rules in isolation. Each test starts from Player.reset and
 * Config.init, fills static tables or the local player's fields directly, calls one rule and
 * asserts the outcome. Calls that may also reach the network are wrapped to ignore a
 * RuntimeException, so only the local state they change is checked.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayerRulesTest {

   /**
    * Builds a stack of type typeId. The rules read level as the item's handle and speed as its
    * stack count: findItem(219) gives level 8, and getCount sums speed.
    */
   private static Buff item(int typeId, int handle, int count) {
      Buff buff = new Buff();
      buff.info = new ItemInfo((short)typeId, (byte)16, (byte)0, "", "", (byte)0, (short)0, (short)0, true);
      buff.level = handle;
      buff.speed = count;
      return buff;
   }

   @Before
   public void freshPlayer() {
      Player.reset();
      Config.init();
   }

   @Test
   public void inventoryCountsFindsAndIndexesItems() {
      Player self = Player.getLocalPlayer();
      self.inventory = new Buff[]{null, item(220, 7, 40), item(219, 8, 1), item(220, 9, 25), null};
      // The two 220 stacks add up, 40 + 25 = 65, and null slots are skipped. A missing type counts
      // 0, indexes to -1 and finds null.
      assertEquals(65, Player.getCount(220));
      assertEquals(1, Player.getCount(219));
      assertEquals(0, Player.getCount(267));
      // indexOfItem gives the first slot holding the type, so 1 rather than 3.
      assertEquals(1, self.indexOfItem(220));
      assertEquals(2, self.indexOfItem(219));
      assertEquals(-1, self.indexOfItem(267));
      assertEquals(8, Player.findItem(219).level);
      assertNull(Player.findItem(267));
   }

   @Test
   public void questRecordsAreFoundByKind() {
      Animation2 tower = new Animation2((byte)0, 3, 10, "", "", 5, 40);
      Animation2 hunt = new Animation2((byte)1, 0, 8, "", "", 12, 7);
      Player.getLocalPlayer().questLog.addElement(tower);
      Player.getLocalPlayer().questLog.addElement(hunt);
      // findSlot(k) returns the quest record built with k as its first argument, or null when none
      // matches.
      assertSame(hunt, Player.findSlot(1));
      assertSame(tower, Player.findSlot(0));
      assertNull(Player.findSlot(2));
   }

   @Test
   public void mapLookupsAnswerFromTheMapTable() {
      LevelData town = new LevelData();
      town.flags = 1;
      LevelData field = new LevelData();
      field.flags = 6;
      Config.maps.put(new Integer(1), town);
      Config.maps.put(new Integer(24), field);
      assertSame(town, Config.tileAt(1));
      assertNull(Config.tileAt(99));
      assertTrue(Config.isValidMap(1));
      // Map 24 is in the table yet is not a valid map, while isValidType and isOccupied hold for
      // it; an absent map such as 99 is never valid.
      assertFalse(Config.isValidMap(24));
      assertFalse(Config.isValidMap(99));
      assertTrue(Config.isValidType(24));
      assertTrue(Config.isOccupied(24));
      assertFalse(Config.isOccupied(1));
   }

   @Test
   public void walkingChangesPixelAndTilePosition() {
      Player self = Player.getLocalPlayer();
      try {
         Player.walkTo(3, 4);
      } catch (RuntimeException offline) {
      }
      assertEquals(3, self.tileX);
      assertEquals(4, self.tileY);
      // Tile 3 maps to pixel 3 × 24 + 12 = 84, the centre of a 24-pixel tile.
      assertEquals(3 * 24 + 12, self.posX);
      assertEquals(4 * 24 + 12, self.posY);
      try {
         Player.moveTo(365, 335);
      } catch (RuntimeException offline) {
      }
      assertEquals(365, self.posX);
      assertEquals(335, self.posY);
      // Pixels map back to tiles by whole division: 365 / 24 = 15 (360 to 383) and 335 / 24 = 13
      // (312 to 335).
      assertEquals(15, self.tileX);
      assertEquals(13, self.tileY);
   }

   @Test
   public void usingAPotionSpendsOneFromItsStack() {
      Player self = Player.getLocalPlayer();
      self.inventory = new Buff[]{item(300, 5, 2)};
      try {
         self.useSkill(16);
      } catch (RuntimeException offline) {
      }
      // A stack of 2 drops to 1, and the last use clears the slot to null rather than leaving a
      // count of 0.
      assertEquals(1, self.inventory[0].speed);
      try {
         self.useSkill(16);
      } catch (RuntimeException offline) {
      }
      assertNull(self.inventory[0]);
   }

   @Test
   public void entityTakesItsNameFromTheTemplate() {
      Entity template = new Entity((short)0, false, false, false, false, false, (short)0, 1, 10, 10, 0, (short)0, (short)0, (byte)0, (byte)2, false, false);
      template.name = "t";
      Entity.templates = new Entity[]{template};
      // Built with id -1, the entity takes the template's name but keeps its own hp 30, maxHp 50,
      // position (100, 60), kind 2 and status 4.
      Entity e = new Entity((short)-1, false, false, false, false, false, (short)0, 1, 30, 50, 1, (short)100, (short)60, (byte)4, (byte)2, true, false);
      assertEquals("t", e.name);
      assertEquals(30, e.hp);
      assertEquals(50, e.maxHp);
      assertEquals(100, e.posX);
      assertEquals(60, e.posY);
      assertEquals(2, e.kind);
      assertEquals(4, e.status);
   }
}
