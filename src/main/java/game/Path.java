/*
 * Array of Nodes plus a separate count of how many are in use.
 */
package game;

public final class Path {
    public int nodeCount;
    public Node[] nodes;

    static {
        new SyncList();
    }
}
