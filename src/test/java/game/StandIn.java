package game;

import org.microemu.MIDletBridge;

import server.GameServer;

/**
 * GameMidlet started in MicroEmulator (Emulator.startMidlet) with its server-list download pointed at the stand-in
 * game server (stubs/server) on an ephemeral port of this machine; the program's classes are reached by
 * name through Emulator, keys go in through the display as the phone's.
 */
final class StandIn {
    static final int DOWN = -2;
    static GameServer server;

    static void start() throws Exception {
        server = new GameServer(0).start();
        Emulator.startMidlet("game.GameMidlet", listUrl(server.getListUrl()));
        waitForScreen("ServerSelectScreen");
    }

    /** The JAD line that points the client's server-list download at url (Base64, as the client decodes it). */
    static String listUrl(String url) {
        return "Server-List-Url: " + java.util.Base64.getEncoder().encodeToString(url.getBytes()) + "\n";
    }

    static void stop() throws Exception {
        try {
            Emulator.call(Emulator.call("NetworkClient2", "getInstance", new Object[0]), "reset", new Object[0]);
            Emulator.stopMidlet();
        } finally {
            server.stop();
        }
    }

    static Object get(Object target, String name) throws Exception {
        return Emulator.get(target, name);
    }

    static int number(Object target, String name) throws Exception {
        return ((Number) Emulator.get(target, name)).intValue();
    }

    static Object self() throws Exception {
        return Emulator.call("Player", "getLocalPlayer", new Object[0]);
    }

    /** Fires a screen's action as its button or key does. */
    static void action(Object listener, int code) throws Exception {
        Emulator.call(listener, "handleAction", new Object[] {Integer.valueOf(code), null});
    }

    static Object screen(String holder) throws Exception {
        return Emulator.get("MainCanvas", holder);
    }

    static String currentScreen() throws Exception {
        Object screen = Emulator.get("MainCanvas", "currentScreen");
        return screen == null ? "" : screen.getClass().getName().substring("game.".length());
    }

    static void waitForScreen(final String name) throws Exception {
        waitFor("screen " + name, new Emulator.Condition() {
            public boolean ready() throws Exception {
                return currentScreen().equals(name);
            }
        });
    }

    static void waitFor(String what, Emulator.Condition condition) throws Exception {
        if (!Emulator.waitFor(condition, 15000)) {
            throw new AssertionError("timed out waiting for " + what + " (screen " + currentScreen() + ")");
        }
    }

    /** Types text on the phone's keys. */
    static void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            Emulator.key(text.charAt(i));
        }
    }

    static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** Quick play from the title, then a new character named name: the path a new user takes into the world. */
    static void enterAsNewGuest(String name) throws Exception {
        action(screen("saveManager"), 1000);
        waitForScreen("SelectScreen");
        type(name);
        action(Emulator.call("SelectScreen", "getInstance", new Object[0]), 8000);
        waitForScreen("Game");
    }
}
