/*
 * Holds public integer edge, offset, scale, centre and size values plus an index, with no methods
 * of its own.
 */
package game;

public final class Bounds2 {

    public int right;

    public int bottom;

    public int top;

    public int left;

    public int offsetX;

    public int offsetY;

    public int scaleX;

    public int scaleY;

    public int centerX;

    public int centerY;

    public int height;

    public int width;

    public int index;

    static {
        new SyncList();
    }
}
