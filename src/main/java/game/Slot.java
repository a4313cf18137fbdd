/*
 * Records a row and a level and copies the level into initialLevel at construction; capacity
 * starts at 3 and dirty at false.
 */
package game;

public final class Slot {
    public int capacity = 3;
    public int level;
    public int row;
    public int initialLevel;
    public boolean dirty;

    static {
        new SyncList();
    }

    public Slot(int row, int level) {
        this.row = row;
        this.level = level;
        this.initialLevel = level;
        this.dirty = false;
    }
}
