/*
 * Plain mutable holder of three counters, a text string that starts empty and a link to a Buff
 * owner.
 */
package game;

public final class Record {
    public int depth;
    public int extra;
    public int count;
    public Buff owner;
    public String text = "";

    static {
        new SyncList();
    }

    public Record() {
    }
}
