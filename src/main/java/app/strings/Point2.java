package app.strings;

public final class Point2 {
    public int x;
    public int y;
    public int index;

    static {
        new SyncVector();
    }

    public Point2(int x, int y, int index, int extra) {
        this.x = x;
        this.y = y;
        this.index = index;
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
