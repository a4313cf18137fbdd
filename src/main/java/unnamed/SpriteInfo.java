/*
 * Holds one actor definition: its kind, its label, and three GameState.partSets indices that
 * ActorSprite.paint reads.
 */
package unnamed;

public final class SpriteInfo {
    public int kind;
    public String label;
    public int variant;
    public int frameCountA;
    public int frameCountB;
    public String[][] frames;

    static {
        new ClassLoadHook();
    }
}
