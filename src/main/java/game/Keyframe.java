/*
 * One animation step: parallel arrays giving, for each piece, its x and y offset and the Frame to
 * draw.
 */
package game;

public final class Keyframe {

    public short[] offsetsX;
    public short[] offsetsY;
    public byte[] frameIndices;
    public byte[] extra;
    public byte[] pixelData;

    static {
        new SyncList();
    }
}
