/*
 * One point of a Path, with x, y and a cost.
 */
package game;

public final class Node {
    public int cost;
    public int x;
    public int y;

    static {
        new SyncList();
    }
}
