/*
 * Plain mutable rectangle with extra offset and flags fields. Both constructors zero offset, and
 * the default one also puts the corner at 0,0.
 */
package game;

public final class Bounds {
    public int flags;
    public int height;
    public int offset;
    public int y;
    public int width;
    public int x;

    static {
        new SyncList();
    }
    public Bounds() {
        this.offset = 0;
        this.x = 0;
        this.y = 0;
    }
    public Bounds(final int x, final int y) {
        this.offset = 0;
        this.x = x;
        this.y = y;
    }
}
