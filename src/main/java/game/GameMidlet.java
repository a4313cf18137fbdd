/*
 * Application entry point for the MIDP runtime. The first startApp builds the GameScreen, the
 * MainCanvas singleton and the menu, and starts the canvas thread. Every startApp then makes the
 * GameScreen current. Static fields hold a server list, and onServersLoaded makes its first entry
 * the current server. getRecord and openLink let other classes call MIDlet services through the
 * static instance.
 */
package game;

import javax.microedition.midlet.MIDlet;

import lib.Display;

public class GameMidlet extends MIDlet {
    static final String configUrlProperty = "Server-List-Url";

    public static GameMidlet instance;
    public static String[] serverNames;
    public static String[] serverHosts;
    public static short[] serverPorts;
    public static byte[] serverFlags;
    public static String[] serverAddresses;
    public static int[] serverMenuIndexes;
    public static String serverAddress;
    public static String serverHost;
    public static int serverPort;
    public static int storageMode;
    private boolean destroyed;

    /**
     * Publishes the runtime-created MIDlet so the static helpers below can reach it.
     */
    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // Only the first start builds the screens and thread; a resume after pauseApp just makes
        // the existing screen current again.
        if (GameScreen.instance == null) {
            GameScreen.instance = new GameScreen();
            MainCanvas.getInstance();
            new MenuScreen().show();
            MainCanvas.instance.startThread();
        }
        Display.getDisplay(this).setCurrent(GameScreen.instance);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Clears the canvas loop flag before the runtime is told the application is gone.
        MainCanvas.running = false;
        // The destroyed flag makes repeated destroyApp calls report destruction to the runtime
        // once.
        if (!destroyed) {
            destroyed = true;
            notifyDestroyed();
        }
    }

    /**
     * Needs non-empty serverAddresses and serverPorts. serverHosts becomes the same array as
     * serverAddresses, so entry 0 supplies both serverAddress and serverHost.
     */
    public static void onServersLoaded() {
        serverHosts = serverAddresses;
        serverAddress = serverAddresses[0];
        serverHost = serverHosts[0];
        serverPort = serverPorts[0];
    }

    /**
     * Reads an application property; any exception, including one from a null instance, is turned
     * into a null result.
     */
    public static String getRecord(String name) {
        try {
            return instance.getAppProperty(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hands the URL to the platform; failures are printed, not rethrown, and platformRequest's
     * boolean result is ignored.
     */
    public static void openLink(String url) {
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
