/*
 * Plain holder for sprite geometry, frame animation and offset values that other code reads and
 * writes directly.
 */
package app.strings;

public final class Layout {
    public int maxX;
    public int minY;
    public int frameIndex;
    public int frameCount;
    public int speed;
    public int offsetY;
    public int offsetX;
    public int height;
    public int delay;
    public int kind;
    public int minX;
    public int maxY;
    public int width;

    static {
        new Bootstrap();
    }
}
