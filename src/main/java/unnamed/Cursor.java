/*
 * Holds a value bounded by minValue and maxValue. It starts at maxValue, unfinished, with spacing
 * 3, and no method here changes it.
 */
package unnamed;

public final class Cursor {
    public int current;
    public boolean finished;
    public int minValue;
    public int maxValue;
    public int spacing;

    static {
        new ObjectList();
    }

    public Cursor(int minValue, int maxValue) {
        this.spacing = 3;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.current = maxValue;
        this.finished = false;
    }
}
