/*
 * A lazily created single instance whose open asks the network client for status with command code
 * 1.
 */
package game;

public final class Commands {
    public static final int QUERY_STATUS = 1;
    private static Commands instance;
    public boolean active;

    static {
        new SyncList();
    }

    public static Commands getInstance() {
        if (instance == null) {
            instance = new Commands();
        }
        return instance;
    }

    public final void open() {
        NetworkClient.getInstance().command(QUERY_STATUS);
    }
}
