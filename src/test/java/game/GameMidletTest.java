/*
 * Runs GameMidlet inside the headless emulator, drives it only with key codes, and reads its state
 * through Emulator's reflection helpers. Each test starts the MIDlet on the title screen, with the
 * server list coming either from a local HTTP server serving a fixed two-entry list or from a
 * GameServer's list URL. The stop method ends the MIDlet and the HTTP server after every test.
 * Most tests finish with assertNothingThrown, which renders the current screen and overlay
 * offscreen and fails if anything printed "Exception" or "Error".
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import server.GameServer;

/** GameMidlet started in MicroEmulator as the phone starts it, then driven with the phone keys. */
public class GameMidletTest {
    /**
     * Key codes are sent as the device would send them; digit keys elsewhere are passed as their
     * characters, since MIDP number-key codes equal the ASCII digits.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Set only by start(boolean); stop shuts it down and clears it, so it stays null for tests
     * that start from another list.
     */
    private static HttpServer lists;

    /** Starts on a server list of two entries, downloaded over HTTP from this machine. */
    private static void start(boolean keypadOnly) throws Exception {
        // Port 0 picks a free port, which is read back to build the list URL.
        lists = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lists.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Every request gets the same two-entry list, whatever its path.
                byte[] list = "one:127.0.0.1:5001:0, two:127.0.0.2:5002:1".getBytes();
                exchange.sendResponseHeaders(200, list.length);
                exchange.getResponseBody().write(list);
                exchange.close();
            }
        });
        lists.start();
        start("http://127.0.0.1:" + lists.getAddress().getPort() + "/", keypadOnly);
    }

    private static void start(String listUrl, boolean keypadOnly) throws Exception {
        Emulator.startMidlet("game.GameMidlet", StandIn.listUrl(listUrl), keypadOnly);
        // Fails after 10 s if ServerSelectScreen never becomes the current screen.
        assertTrue("title screen reached", Emulator.waitFor(new Emulator.Condition() {
            public boolean ready() throws Exception {
                return onScreen("ServerSelectScreen");
            }
        }, 10000));
    }

    @After
    public void stop() throws Exception {
        Emulator.stopMidlet();
        if (lists != null) {
            // A delay of 0 stops the HTTP server at once.
            lists.stop(0);
            lists = null;
        }
    }

    private static boolean onScreen(String name) throws Exception {
        // Compares the exact class from the MIDlet's loader, so a subclass of the named screen
        // does not count.
        Object screen = Emulator.get("MainCanvas", "currentScreen");
        return screen != null && screen.getClass() == Emulator.type(name);
    }

    @Test(timeout = 30000)
    public void startsToTheTitleScreenWithTheServerListTheStandInServes() throws Exception {
        GameServer server = new GameServer(0).start();
        try {
            start(server.getListUrl(), false);
            assertTrue("loading screen passed", Emulator.get("LoadingScreen", "instance") != null);
            // The list comes from the GameServer, so exactly its one name, host and port are
            // expected.
            assertArrayEquals(new String[] {GameServer.NAME}, (String[]) Emulator.get("GameMidlet", "serverNames"));
            assertEquals(GameServer.DEFAULT_HOST, Emulator.get("GameMidlet", "serverAddress"));
            assertEquals(server.getPort(), Emulator.get("GameMidlet", "serverPort"));
            assertEquals("three remote lines, each the fallback as their addresses are hidden", 3, ((java.util.Vector) Emulator.get("LoadingScreen", "sharedList")).size());
            assertTrue((Boolean) Emulator.get("MainCanvas", "running"));
            assertNothingThrown();
        } finally {
            server.stop();
        }
    }

    @Test(timeout = 30000)
    public void staysOnTheLoadingScreenWithAMessageWhenTheListCannotBeDownloaded() throws Exception {
        // Binding port 0 and closing the socket at once yields a port that most likely has no
        // listener, so the list download fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        Emulator.startMidlet("game.GameMidlet", StandIn.listUrl("http://127.0.0.1:" + port + "/"));
        assertTrue("error shown", Emulator.waitFor(new Emulator.Condition() {
            public boolean ready() throws Exception {
                Object overlay = Emulator.get("MainCanvas", "currentOverlay");
                // The error must be the messageDialog itself as the overlay, not merely some
                // overlay.
                return overlay != null && overlay == Emulator.get("MainCanvas", "messageDialog");
            }
        }, 10000));
        assertTrue(onScreen("LoadingScreen"));
        // The first address slot stays null because no list line was taken from the failed
        // download.
        assertTrue("no server taken from the failed list", ((String[]) Emulator.get("GameMidlet", "serverAddresses"))[0] == null);
    }

    @Test(timeout = 30000)
    public void choosesTheSecondServerWithTheKeysAndKeepsItInRms() throws Exception {
        start(false);
        // Three downs and FIRE open the server list in shopPanel; two more downs and FIRE then
        // pick the second entry.
        keys(new int[] {DOWN, DOWN, DOWN, FIRE});
        Object menu = Emulator.get("MainCanvas", "shopPanel");
        assertTrue("server list open", (Boolean) Emulator.get(menu, "active"));
        keys(new int[] {DOWN, DOWN, FIRE});
        // The pause lets the pick be applied and stored before it is read back.
        Thread.sleep(300);
        assertEquals("127.0.0.2", Emulator.get("GameMidlet", "serverHost"));
        assertEquals(5002, Emulator.get("GameMidlet", "serverPort"));
        assertEquals(1, Emulator.call("RecordStorage", "readByte", new Object[] {""}));
        // Clearing the port in memory and then restoring shows that 5002 comes back from the
        // record store, not from the field.
        Emulator.set("GameMidlet", "serverPort", 0);
        Emulator.call("ServerSelectScreen", "restoreSavedServer", new Object[0]);
        assertEquals(5002, Emulator.get("GameMidlet", "serverPort"));
        assertNothingThrown();
    }

    @Test(timeout = 30000)
    public void opensTheLogInFormAndTypesIntoItsFields() throws Exception {
        start(false);
        // Two downs and FIRE open the account form; digit keys type into the focused field and
        // DOWN moves to the next field.
        keys(new int[] {DOWN, DOWN, FIRE});
        assertTrue(onScreen("AccountScreen"));
        Object form = Emulator.get("MainCanvas", "currentScreen");
        keys(new int[] {'1', '2', '3'});
        keys(new int[] {DOWN, '4', '5'});
        assertEquals("123", Emulator.call(Emulator.get(form, "nameField"), "getText", new Object[0]));
        assertEquals("45", Emulator.call(Emulator.get(form, "passwordField"), "getText", new Object[0]));
        // Right soft leaves the form, and the typed name is kept as pendingServer on the title
        // screen.
        keys(new int[] {RIGHT_SOFT});
        assertTrue(onScreen("ServerSelectScreen"));
        assertEquals("123", Emulator.get("ServerSelectScreen", "pendingServer"));
        assertNothingThrown();
    }

    @Test(timeout = 30000)
    public void opensTheRegisterFormFromTheFormsMenuAndChecksWhatIsTyped() throws Exception {
        start(false);
        // Left soft on the form opens its menu, where the second entry switches the form to
        // register mode.
        keys(new int[] {DOWN, DOWN, FIRE, LEFT_SOFT});
        assertTrue("form menu open", (Boolean) Emulator.get(Emulator.get("MainCanvas", "shopPanel"), "active"));
        keys(new int[] {DOWN, FIRE});
        Thread.sleep(200);
        Object form = Emulator.get("MainCanvas", "currentScreen");
        assertTrue((Boolean) Emulator.get(form, "registerMode"));
        // The fields come in the order name, password, confirm and email; on submit the form
        // refuses the name 123, as the overlay shows.
        keys(new int[] {'1', '2', '3', DOWN, '4', '5', DOWN, '4', '5', DOWN, '6'});
        assertEquals("45", Emulator.call(Emulator.get(form, "confirmField"), "getText", new Object[0]));
        assertEquals("6", Emulator.call(Emulator.get(form, "emailField"), "getText", new Object[0]));
        keys(new int[] {RIGHT_SOFT});
        assertTrue("short name refused", Emulator.get("MainCanvas", "currentOverlay") != null);
        assertNothingThrown();
    }

    @Test(timeout = 30000)
    public void switchesTheSoundOffFromTheFormsMenu() throws Exception {
        start(false);
        // The third entry of the forms menu asks about sound, and left soft answers so that music
        // is switched off.
        keys(new int[] {DOWN, DOWN, FIRE, LEFT_SOFT, DOWN, DOWN, FIRE});
        Thread.sleep(200);
        assertTrue("sound question shown", Emulator.get("MainCanvas", "currentOverlay") != null);
        keys(new int[] {LEFT_SOFT});
        assertEquals(Boolean.FALSE, Emulator.get("MainCanvas", "musicOn"));
        // The record store then holds 2, and the question is closed.
        assertEquals(2, Emulator.call("RecordStorage", "readByte", new Object[] {""}));
        assertTrue(Emulator.get("MainCanvas", "currentOverlay") == null);
        assertNothingThrown();
    }

    @Test(timeout = 30000)
    public void wipesTheLocalDataFromTheSettingsMenu() throws Exception {
        start(false);
        // A settings choice first stores 1, so the wipe below has a record to remove.
        keys(new int[] {DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE});
        Thread.sleep(200);
        assertEquals(1, Emulator.call("RecordStorage", "readByte", new Object[] {""}));
        keys(new int[] {UP, FIRE, LEFT_SOFT, DOWN, DOWN, DOWN, FIRE});
        Thread.sleep(200);
        keys(new int[] {DOWN, DOWN, FIRE});
        Thread.sleep(200);
        // After the wipe, readByte gives -1.
        assertEquals(-1, Emulator.call("RecordStorage", "readByte", new Object[] {""}));
        assertNothingThrown();
    }

    @Test(timeout = 30000)
    public void exitsWithTheRightSoftKeyOnTheTitleScreen() throws Exception {
        start(false);
        // Right soft on the title screen ends the main loop and destroys the MIDlet.
        keys(new int[] {RIGHT_SOFT});
        assertEquals(Boolean.FALSE, Emulator.get("MainCanvas", "running"));
        assertEquals(Boolean.TRUE, Emulator.get(Emulator.get("GameMidlet", "instance"), "destroyed"));
        assertNothingThrown();
    }

    @Test(timeout = 30000)
    public void switchesTheGraphicsOptionOnAKeypadPhone() throws Exception {
        // With keypadOnly the device reports no pointer events, the case this graphics option is
        // tested on.
        start(true);
        keys(new int[] {DOWN, FIRE, LEFT_SOFT, DOWN, DOWN, FIRE});
        Thread.sleep(200);
        keys(new int[] {FIRE});
        Thread.sleep(200);
        assertEquals(1, Emulator.call("RecordStorage", "readByte", new Object[] {""}));
        // Checked before the last FIRE, after which running is false.
        assertNothingThrown();
        keys(new int[] {FIRE});
        assertEquals(Boolean.FALSE, Emulator.get("MainCanvas", "running"));
    }

    /** Nothing printed a throwable, and the screen as it stands draws without throwing. */
    static void assertNothingThrown() throws Exception {
        // Draws onto a 176 by 220 offscreen image; ScaledGraphics comes from the MIDlet's loader,
        // so render receives the class it expects.
        Image image = Image.createImage(176, 220);
        Object g = Emulator.type("ScaledGraphics").getConstructor(new Class[] {Graphics.class}).newInstance(new Object[] {image.getGraphics()});
        Emulator.call(Emulator.get("MainCanvas", "currentScreen"), "render", new Object[] {g});
        Object overlay = Emulator.get("MainCanvas", "currentOverlay");
        if (overlay != null) {
            Emulator.call(overlay, "render", new Object[] {g});
        }
        // Game.drawOverlay is called statically and draws last.
        Emulator.call("Game", "drawOverlay", new Object[] {g});
        String out = Emulator.output();
        // Any printed text containing Exception or Error fails the test, with the whole output as
        // the message, even if it was not a stack trace.
        assertTrue(out, out.indexOf("Exception") < 0 && out.indexOf("Error") < 0);
    }

    private static void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            // Keys go strictly in order, each taking about 240 ms.
            Emulator.key(codes[i]);
        }
    }
}
