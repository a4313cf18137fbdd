package unnamed;

public final class Point {
    public int x;
    public int y;
    public int z;

    static {
        new ObjectList();
    }
	
    public Point(int x, int y) {
        this.x = 0;
        this.y = 0;
        this.z = 0;
        this.x = x;
        this.y = y;
    }
	
    public Point(int x, int y, int width, int height) {
        this.x = 0;
        this.y = 0;
        this.z = 0;
        this.x = x;
        this.y = y;
        this.z = width;
    }
}
