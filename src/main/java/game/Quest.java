/*
 * Holds a quest's kind, index, current step and an initially empty step list.
 */
package game;

public final class Quest {
    public int kind;
    public int index;
    public int step;
    public int[] steps = new int[0];

    static {
        new SyncList();
    }
}
