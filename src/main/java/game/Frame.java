/*
 * Source rectangle of one sprite-sheet piece, filled by parseSprite and read by render.
 */
package game;

public final class Frame {
    public int width;
    public int height;
    public int srcX;
    public int srcY;

    static {
        new SyncList();
    }
}
