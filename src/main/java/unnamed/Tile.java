/*
 * Holds a grid position, flags, a level and a target id. Every constructor starts with flags 0 and
 * targetId -1, and the two-argument one leaves the level at 0.
 */
package unnamed;

public final class Tile {

    public int x;
    public int y;
    public byte flags;
    public byte level;
    public short targetId;

    static {
        new ObjectList();
    }

    public Tile() {
        this.flags = 0;
        this.targetId = -1;
    }

    public Tile(int x, int y, int level) {
        this.flags = 0;
        this.targetId = -1;
        this.x = x;
        this.y = y;
        // The level is narrowed to a byte, so values above 127 wrap, for example 200 becomes -56.
        this.level = (byte)level;
    }

    public Tile(int x, int y) {
        this.flags = 0;
        this.targetId = -1;
        this.x = x;
        this.y = y;
    }
}
