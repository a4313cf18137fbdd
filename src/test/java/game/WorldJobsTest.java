package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.Protocol;
import server.Session;
import server.World;

/** In-world jobs J17, J14 and J29 against the stand-in game server. */
public class WorldJobsTest {
    /**
     * The keypad character '6' is passed straight to the display's keyPressed and keyReleased.
     */
    private static final int RIGHT = '6';

    @Before
    public void start() throws Exception {
        StandIn.start();
        StandIn.enterAsNewGuest("walker");
    }

    @After
    public void stop() throws Exception {
        // Releasing first means a test that failed mid-walk leaves no key held down before client
        // and server stop.
        StandIn.release(RIGHT);
        StandIn.stop();
    }

    @Test(timeout = 60000)
    public void walksAboutTheMapAndOntoTheNext() throws Exception {
        final Object self = StandIn.self();
        final World.Hero hero = StandIn.server.getWorld().hero("walker");
        final int startX = StandIn.number(self, "posX");
        // A new guest starts on map 0.
        assertEquals(0, StandIn.number("Config", "currentMap"));

        StandIn.press(RIGHT);
        // The step counts only when the client's x has grown and the server's hero x matches it,
        // so the move reached the server.
        StandIn.waitFor("a step east on client and server", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number(self, "posX") > startX && hero.x == StandIn.number(self, "posX");
            }
        });
        // The key is still held, so walking goes on until the client switches to map 1.
        StandIn.waitFor("the walk onto the next map", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.number("Config", "currentMap") == 1;
            }
        });
        StandIn.release(RIGHT);

        // The server's hero agrees on the map, not only the client.
        assertEquals(1, hero.map);
        assertEquals("Game", StandIn.currentScreen());
        Vector units = (Vector) StandIn.get("Game", "players");
        assertTrue("the field's monsters are shown", units.size() > 0);
        // The first unit listed on the new map carries the monster side constant.
        assertEquals(Protocol.UNIT_MONSTER, StandIn.number(units.elementAt(0), "side"));
    }

    @Test(timeout = 60000)
    public void leavesTheWorldBackToTheTitle() throws Exception {
        // This fires the world screen's action 12008 as its button would; the test expects it to
        // end on the server select screen.
        StandIn.action(Emulator.get("Game", "worldScreen"), 12008);
        StandIn.waitForScreen("ServerSelectScreen");

        // Leaving empties the unit and route lists and clears the local player instance.
        assertTrue(((Vector) StandIn.get("Game", "players")).isEmpty());
        assertTrue(((Vector) StandIn.get("Game", "routes")).isEmpty());
        assertNull(Emulator.get("Player", "instance"));
        // The server sees the disconnect on its own thread, so this is waited for rather than
        // asserted at once.
        StandIn.waitFor("the server to see the player leave", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.server.getWorld().online() == 0;
            }
        });
    }

    @Test(timeout = 90000)
    public void reconnectsAfterTheServerDropsTheConnection() throws Exception {
        Emulator.set("Player", "flagAo", Boolean.TRUE);
        // The bot state is set before the drop, so it is in place when the connection closes.
        Emulator.set("BotController", "currentState", Emulator.type("ReturnState").newInstance());
        StandIn.server.dropConnections();

        // The client first falls back to the title, then reaches the world again without any key
        // input.
        StandIn.waitFor("the title after the drop", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.currentScreen().equals("ServerSelectScreen");
            }
        });
        StandIn.waitForScreen("Game");
        assertEquals("walker", StandIn.get(StandIn.self(), "name"));
        assertEquals(1, StandIn.server.getWorld().online());
        Session session = StandIn.server.sessions().get(0);
        assertTrue("logged in again", session.received(Protocol.LOGIN) == 1);
    }
}
