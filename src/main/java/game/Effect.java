/*
 * Plain holder for an effect's duration, kind and intensity.
 */
package game;

public final class Effect {
    public int duration;
    public byte kind;
    public byte intensity;

    static {
        new SyncList();
    }
}
