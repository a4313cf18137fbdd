/*
 * Mutable record of a message text, its sender and a priority.
 */
package game;

public final class Notice {
    public String text;
    public String sender;
    public int priority;

    static {
        new SyncList();
    }
}
