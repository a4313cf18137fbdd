/*
 * Unit tests of the client's world lookups: nearest unit of a type, lookup by id and by name, and
 * clearing the world lists. Each test starts from Player.reset and Game.clearEntities, which empty
 * the static state. The unit helper adds each built Player to Game.players, where the lookups
 * search.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class WorldRulesTest {

   private static Player unit(int id, int typeId, String name, int x, int y) {
      Player player = new Player();
      player.id = id;
      player.typeId = typeId;
      player.name = name;
      player.posX = x;
      player.posY = y;
      Game.players.addElement(player);
      return player;
   }

   @Before
   public void emptyWorld() {
      Player.reset();
      Game.clearEntities();
   }

   @Test
   public void nearestUnitOfATypeIsFound() {
      Player self = Player.getLocalPlayer();
      self.posX = 200;
      self.posY = 200;
      unit(1, 5, "far", 400, 200);
      // Both units have type 5, and with self at (200,200), "near" at (230,210) is closer than
      // "far" at (400,200).
      Player near = unit(2, 5, "near", 230, 210);
      unit(3, 13, "other", 200, 201);
      assertSame(near, Game.findUnit(5));
      // The closest unit of all, at (200,201), is found only when its own type, 13, is asked for.
      assertEquals(3, Game.findUnit(13).id);
      assertNull(Game.findUnit(7));
   }

   @Test
   public void unitsAreFoundByIdAndByName() {
      Player bob = unit(41, 0, "bob", 10, 10);
      unit(42, 0, "ann", 20, 10);
      assertSame(bob, Game.findPlayer(41));
      assertSame(bob, Game.findByName("bob"));
      assertEquals(42, Game.findByName("ann").id);
      assertNull(Game.findPlayer(43));
      assertNull(Game.findByName("eve"));
   }

   @Test
   public void resetClearsTheWorldLists() {
      unit(1, 5, "a", 0, 0);
      Game.entities.addElement(new Object());
      Game.allies.addElement(new Object());
      Game.items = new Buff[]{new Buff()};
      // Setting selectedUnit to 0 lets the test show clearEntities putting it back to -1.
      Game.selectedUnit = 0;
      Game.clearEntities();
      assertEquals(0, Game.players.size());
      assertEquals(0, Game.entities.size());
      assertEquals(0, Game.allies.size());
      // The items array is set to null, not to an empty array.
      assertNull(Game.items);
      assertEquals(-1, Game.selectedUnit);
      assertNull(Game.findUnit(5));
   }
}
