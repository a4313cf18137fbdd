/*
 * Stores x, y and z as shorts, so constructor values outside the short range wrap; for example,
 * 40000 becomes -25536.
 */
package game;

public final class Position2{
    public short z;
    public byte flags;
    public byte dir;
    public short y;
    public short x;

    static {
        new SyncList();
    }
    public Position2(int x, int y, int z) {
        this.flags = 0;
        this.z = (short)z;
        this.x = (short)x;
        this.y = (short)y;
    }
}
