/*
 * Describes one moving object with its item type, start and target points and per-step deltas. One
 * constructor sets up a move toward a target, the other places it at rest with state 1, and
 * setTarget starts a new move with state 2.
 */
package game;

public final class Mover {
    public int id;
    public ItemInfo info;
    public boolean done = false;
    public CachedImage animation;
    public long timer = 0L;
    public byte state;
    public int targetY;
    public int startY;
    public int targetX;
    public int startX;
    public int deltaY;
    public int deltaX;

    static {
        new SyncList();
    }

    public Mover(short id, short itemId, int currentX, int startY, int targetX, int targetY) {
        this.id = id;
        this.info = ItemRegistry.get(itemId);
        this.startX = currentX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        // The horizontal step is a quarter of the distance by arithmetic shift, which rounds
        // toward negative infinity, e.g. moving from 10 to 3 gives -7 >> 2 = -2.
        this.deltaX = targetX - currentX >> 2;
        // The vertical step is a fixed 5, whatever targetY is.
        this.deltaY = 5;
    }

    public Mover(short id, short itemId, int x, int y) {
        this.id = id;
        this.info = ItemRegistry.get(itemId);
        this.targetX = this.startX = x;
        this.targetY = this.startY = y;
        this.state = 1;
    }

    public final void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        // Both deltas are measured from startX and startY, which this method leaves unchanged.
        this.deltaX = x - this.startX >> 2;
        this.deltaY = y - this.startY >> 2;
        this.state = 2;
    }
}
