/*
 * Holds a mutable rectangle as four public short coordinates, the minimum and maximum on each
 * axis, all set together by the constructor.
 */
package app.strings;

public final class Bounds {
    public short minX;
    public short minY;
    public short maxX;
    public short maxY;

    public Bounds(short minX, short minY, short maxX, short maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    static {
        new SyncVector();
    }
}
