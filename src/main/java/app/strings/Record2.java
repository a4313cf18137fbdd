/*
 * Plain holder for a grid column and row, a category, a label and a note, a count and a speed, all
 * filled by the constructor; the byte category widens to int.
 */
package app.strings;

public final class Record2 {
    public int column;
    public int row;
    public int category;
    public String label;
    public String note;
    public int count;
    public int speed;

    public Record2(byte category, int col, int i, String key, String text, int delta, int speed) {
        this.column = col;
        this.row = i;
        this.category = category;
        this.label = key;
        this.note = text;
        this.count = delta;
        this.speed = speed;
    }

    static {
        new SyncVector();
    }
}
