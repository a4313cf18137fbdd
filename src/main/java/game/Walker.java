/*
 * Progress along a Path; currentCost reads the cost of the node at stepIndex, which must lie
 * within the path's nodes array.
 */
package game;

public final class Walker {

    public Path path;
    public boolean finished;
    public Player state;
	public int stepIndex;
	public Entity target;

    static {
        new SyncList();
    }

    public final int currentCost() {
        return this.path.nodes[this.stepIndex].cost;
    }
}
