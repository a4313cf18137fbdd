/*
 * Holds an array of sprite parts and an array of sprite ids.
 */
package game;

public final class SpriteSet {
    public SpritePart[] frames;
    public int[] spriteIds;
}
