/*
 * Carries a name, row and column counts, flags, a slot index, a names array, and an array of
 * Cooldown cells with their count.
 */
package game;

public final class Layout {

    public int count;

    public Cooldown[] cells;

    public String name;

    public int rows;

    public int columns;

    public byte flags;

    public int slotIndex;

    public String[] names;

    static {
        new SyncList();
    }
}
