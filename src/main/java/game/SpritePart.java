/*
 * Holds one image id together with its x and y drawing offsets.
 */
package game;

public final class SpritePart {
    public int imageId;
    public int offsetX;
    public int offsetY;
}
