/*
 * Runs account flows end to end: the client runs inside Emulator, while StandIn hosts a game
 * server that is started before and stopped after each test. Tests fire numbered actions on
 * screens, type into fields and poll until a screen or field changes. They then compare client
 * fields with the server's World records.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.Protocol;
import server.World;

/** Start-up jobs J05-J08 and J15 from the title screen, against the stand-in game server. */
public class AccountJobsTest {

    @Before
    public void start() throws Exception {
        StandIn.start();
    }

    @After
    public void stop() throws Exception {
        StandIn.stop();
    }

    @Test(timeout = 60000)
    public void quickPlayLogsInAsANewGuestAndOpensCharacterCreation() throws Exception {
        // Action 1000 on the save manager starts quick play, and the test then waits for
        // SelectScreen.
        StandIn.action(StandIn.screen("saveManager"), 1000);
        StandIn.waitForScreen("SelectScreen");

        // The user name is read from currentServer and must match a guest account whose password
        // equals pendingName.
        String user = (String) StandIn.get("ServerSelectScreen", "currentServer");
        World.Account account = StandIn.server.getWorld().account(user);
        assertNotNull("the guest account the server made is the saved one", account);
        assertTrue(account.guest);
        assertEquals(account.password, StandIn.get("ServerSelectScreen", "pendingName"));
        // NetworkClient2 is reached by calling its getInstance through the emulator.
        assertTrue((Boolean) StandIn.get(Emulator.call("NetworkClient2", "getInstance", new Object[0]), "loggedIn"));
        GameMidletTest.assertNothingThrown();
    }

    @Test(timeout = 60000)
    public void createsACharacterAndEntersTheWorld() throws Exception {
        StandIn.enterAsNewGuest("hero7");

        // After the helper returns, the client's own unit must match the server hero on name, id,
        // x, map and gold.
        World.Hero hero = StandIn.server.getWorld().hero("hero7");
        assertNotNull("the server made the character", hero);
        Object self = StandIn.self();
        assertEquals("hero7", StandIn.get(self, "name"));
        assertEquals(hero.id, StandIn.number(self, "id"));
        assertEquals(hero.x, StandIn.number(self, "posX"));
        assertEquals(hero.map, StandIn.number("Config", "currentMap"));
        assertTrue("the map's units arrived", ((Vector) StandIn.get("Game", "players")).size() > 0);
        assertEquals(hero.gold, StandIn.number(self, "balance"));
    }

    @Test(timeout = 60000)
    public void registersAnAccountFromTheAccountScreen() throws Exception {
        // Action 1001 opens AccountScreen; after action 1002, the name and two password entries
        // are typed, with DOWN moving to the next field.
        StandIn.action(StandIn.screen("saveManager"), 1001);
        StandIn.waitForScreen("AccountScreen");
        Object form = StandIn.screen("playerData");
        StandIn.action(form, 1002);
        StandIn.type("alice5");
        Emulator.key(StandIn.DOWN);
        StandIn.type("secret");
        Emulator.key(StandIn.DOWN);
        StandIn.type("secret");
        // With no e-mail entered, 2002 raises an overlay, and 4001 answers it to go on.
        StandIn.action(form, 2002);
        assertNotNull("no e-mail: asks to go on", StandIn.get("MainCanvas", "currentOverlay"));
        StandIn.action(form, 4001);

        // The register reply counts as arrived once pendingServer holds the new name, and nextName
        // then holds the password.
        StandIn.waitFor("the register answer", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return "alice5".equals(StandIn.get("ServerSelectScreen", "pendingServer"));
            }
        });
        World.Account account = StandIn.server.getWorld().account("alice5");
        assertNotNull(account);
        assertEquals("secret", account.password);
        assertEquals("secret", StandIn.get("ServerSelectScreen", "nextName"));
        assertNotNull("the result is shown", StandIn.get("MainCanvas", "currentOverlay"));
    }

    @Test(timeout = 60000)
    public void logsInWithTheFormThenPlays() throws Exception {
        // The account exists on the server before the client acts, so the form performs a login
        // rather than a registration.
        StandIn.server.getWorld().addAccount("bobby5", "pass12");
        StandIn.action(StandIn.screen("saveManager"), 1001);
        StandIn.waitForScreen("AccountScreen");
        StandIn.type("bobby5");
        Emulator.key(StandIn.DOWN);
        StandIn.type("pass12");
        // Action 2000 logs in from the form. The name sits in pendingServer until play (1003)
        // moves it to currentServer and leaves pendingServer empty.
        StandIn.action(StandIn.screen("playerData"), 2000);
        StandIn.waitForScreen("ServerSelectScreen");
        assertEquals("bobby5", StandIn.get("ServerSelectScreen", "pendingServer"));

        StandIn.action(StandIn.screen("saveManager"), 1003);
        StandIn.waitForScreen("SelectScreen");
        assertEquals("bobby5", StandIn.get("ServerSelectScreen", "currentServer"));
        assertEquals("", StandIn.get("ServerSelectScreen", "pendingServer"));
        assertTrue((Boolean) StandIn.get(Emulator.call("NetworkClient2", "getInstance", new Object[0]), "loggedIn"));
    }

    @Test(timeout = 60000)
    public void wrongPasswordIsRefused() throws Exception {
        StandIn.server.getWorld().addAccount("carol5", "right1");
        // Fields are set directly instead of through the form, giving a known name with a wrong
        // password before play.
        Emulator.set("ServerSelectScreen", "pendingServer", "carol5");
        Emulator.set("ServerSelectScreen", "nextName", "wrong1");
        StandIn.action(StandIn.screen("saveManager"), 1003);
        final Object dialog = StandIn.screen("messageDialog");
        // The lines reference is kept so the wait compares by identity, ending once the dialog
        // holds a different object.
        final Object connecting = StandIn.get(dialog, "lines");
        StandIn.waitFor("the refusal shown in place of the connecting message", new Emulator.Condition() {
            public boolean ready() throws Exception {
                return StandIn.get(dialog, "lines") != connecting;
            }
        });
        // One LOGIN on the first session shows the refusal caused no second attempt, and the
        // absent hero shows character creation never started.
        assertEquals(1, StandIn.server.sessions().get(0).received(Protocol.LOGIN));
        assertEquals("ServerSelectScreen", StandIn.currentScreen());
        assertFalse((Boolean) StandIn.get(Emulator.call("NetworkClient2", "getInstance", new Object[0]), "loggedIn"));
        assertNull(StandIn.server.getWorld().account("carol5").hero);
    }

    /**
     * Allows 90 seconds, against 60 elsewhere, since the world is entered twice.
     */
    @Test(timeout = 90000)
    public void playsAgainWithTheSavedAccount() throws Exception {
        StandIn.enterAsNewGuest("hero8");
        final String user = (String) StandIn.get("ServerSelectScreen", "currentServer");
        // Action 12008 on the world screen leads back to ServerSelectScreen, and the next 1003
        // plays with the saved account.
        StandIn.action(Emulator.get("Game", "worldScreen"), 12008);
        StandIn.waitForScreen("ServerSelectScreen");

        StandIn.action(StandIn.screen("saveManager"), 1003);
        StandIn.waitForScreen("Game");
        assertEquals("hero8", StandIn.get(StandIn.self(), "name"));
        assertEquals(user, StandIn.get("ServerSelectScreen", "currentServer"));
        assertEquals(1, StandIn.server.getWorld().online());
    }
}
