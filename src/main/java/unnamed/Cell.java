/*
 * Plain data holder for a slot's index, count, owning item, label and extra value; label starts as
 * an empty string.
 */
package unnamed;

public final class Cell {
    public int index;
    public int count;
    public GameItem owner;
    public String label;
    public int extra;

    static {
        new ObjectList();
    }

    public Cell() {
        this.label = "";
    }
}
