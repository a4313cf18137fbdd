package game;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import lib.Display;

public class GameMidlet extends MIDlet {
    static final String serversProperty = "Game-Servers";
    private static final String defaultServers = "local:127.0.0.1:5555";

    public static GameMidlet instance;
    public static String[] serverNames;
    public static String[] serverHosts;
    public static int[] serverPorts;
    public static String[] serverAddresses;
    public static int[] serverMenuIndexes;
    public static String serverAddress;
    public static String serverHost;
    public static int serverPort;
    public static int storageMode;
    private boolean destroyed;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (GameScreen.instance == null) {
            loadServers(getAppProperty(serversProperty));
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
        MainCanvas.running = false;
        if (!destroyed) {
            destroyed = true;
            notifyDestroyed();
        }
    }

    public static void loadServers(String list) {
        if (list == null || list.trim().length() == 0) {
            list = defaultServers;
        }
        Vector names = new Vector();
        Vector hosts = new Vector();
        Vector ports = new Vector();
        int start = 0;
        while (start < list.length()) {
            int end = list.indexOf(',', start);
            if (end < 0) {
                end = list.length();
            }
            String entry = list.substring(start, end).trim();
            int first = entry.indexOf(':');
            int second = entry.indexOf(':', first + 1);
            if (first > 0 && second > first + 1) {
                int third = entry.indexOf(':', second + 1);
                try {
                    ports.addElement(Integer.valueOf(entry.substring(second + 1, third < 0 ? entry.length() : third).trim()));
                    names.addElement(entry.substring(0, first).trim());
                    hosts.addElement(entry.substring(first + 1, second).trim());
                } catch (NumberFormatException e) {
                }
            }
            start = end + 1;
        }
        if (names.size() == 0 && !list.equals(defaultServers)) {
            loadServers(defaultServers);
            return;
        }
        serverNames = new String[names.size()];
        serverHosts = new String[names.size()];
        serverPorts = new int[names.size()];
        for (int i = 0; i < serverNames.length; i++) {
            serverNames[i] = (String) names.elementAt(i);
            serverHosts[i] = (String) hosts.elementAt(i);
            serverPorts[i] = ((Integer) ports.elementAt(i)).intValue();
        }
        onServersLoaded();
    }

    public static void onServersLoaded() {
        serverAddresses = new String[serverHosts.length];
        serverMenuIndexes = new int[serverHosts.length];
        for (int i = 0; i < serverHosts.length; i++) {
            serverAddresses[i] = serverHosts[i];
            serverMenuIndexes[i] = i;
        }
        serverAddress = serverAddresses[0];
        serverHost = serverHosts[0];
        serverPort = serverPorts[0];
    }

    public static String getRecord(String name) {
        try {
            return instance.getAppProperty(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static void openLink(String url) {
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
