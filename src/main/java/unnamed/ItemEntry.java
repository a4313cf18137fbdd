/*
 * Holds a text label, a column and row position, and a selection flag that starts false.
 */
package unnamed;

public final class ItemEntry
{
    public boolean selected = false;
    public short col, row;
    public String label;

    static
    {
        new Bootstrap();
    }
    
    public ItemEntry(String str, short y, short x)
    {
        row = y;
        col = x;
        label = str;
    }
}
