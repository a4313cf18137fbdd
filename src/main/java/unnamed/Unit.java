/*
 * Holds a placed unit: its type from UnitTypeRegistry, a base position, a current position and
 * per-axis offsets equal to a quarter of the distance between them.
 */
package unnamed;

public final class Unit {
    public UnitType type;
    public int baseX;
    public int baseY;
    public int currentX;
    public int currentY;
    public int offsetX;
    public int offsetY;
    public boolean active;
    public byte state;
    public CachedImage2 target;
    public long elapsed;
    public int typeId;

    static {
        new ObjectList();
    }

    /**
     * offsetX is a quarter of the x distance rounded down by the shift, so a distance of 10 gives
     * 2 and -10 gives -3. offsetY is a fixed 5, and state stays 0.
     */
    public Unit(short typeId, short typeKey, int fromX, int baseY, int x, int y) {
        this.active = false;
        this.elapsed = 0L;
        this.typeId = typeId;
        this.type = UnitTypeRegistry.get(typeKey);
        this.baseX = fromX;
        this.baseY = baseY;
        this.currentX = x;
        this.currentY = y;
        this.offsetX = x - fromX >> 2;
        this.offsetY = 5;
    }

    /**
     * Starts at rest, with base and current positions equal and state 1.
     */
    public Unit(short typeId, short typeKey, int x, int y) {
        this.active = false;
        this.elapsed = 0L;
        this.typeId = typeId;
        this.type = UnitTypeRegistry.get(typeKey);
        this.currentX = x;
        this.baseX = x;
        this.currentY = y;
        this.baseY = y;
        this.state = 1;
    }

    /**
     * Keeps the base position, recomputes both offsets as a quarter of the distance from base to
     * the new position, and sets state 2.
     */
    public final void moveTo(int x, int y) {
        this.currentX = x;
        this.currentY = y;
        this.offsetX = x - this.baseX >> 2;
        this.offsetY = y - this.baseY >> 2;
        this.state = 2;
    }
}
