/*
 * Mutable record of a type code, an amount and a level.
 */
package game;

public final class Cell {
    public byte type;
    public short amount;
    public byte level;

    static {
        new SyncList();
    }
}
