/*
 * A map unit with a resolved type, a base and a target position, step offsets and a state code.
 * moveTo retargets a unit and sets state 2.
 */
package app.strings;

public final class Unit
{
  public byte state;
  public long timer = 0L;

  public int typeId;
  public CachedImage2 sprite;

  public int baseX;
  public int baseY;
  public int targetX;
  public int targetY;

  public int offsetX;
  public int offsetY;
  public boolean moving = false;

  public UnitType type;

  static
  {
    new SyncVector();
  }

  public Unit(short unitId, short typeId, int currentX, int unitY, int targetX, int targetY)
  {
    this.typeId = unitId;
    this.type = UnitTypes.get(typeId);
    this.baseX = currentX;
    this.baseY = unitY;
    this.targetX = targetX;
    this.targetY = targetY;
    // The x offset is a quarter of the distance, using a shift that rounds toward negative
    // infinity: a distance of -10 gives -3. The y offset is fixed at 5.
    this.offsetX = (targetX - currentX) >> 2;
    this.offsetY = 5;
  }

  public Unit(short unitId, short typeId, int x, int y)
  {
    this.typeId = unitId;
    this.type = UnitTypes.get(typeId);
    this.targetX = x;
    this.baseX = x;
    this.targetY = y;
    this.baseY = this.targetY;
    // A unit placed in position starts in state 1, with base equal to target.
    this.state = 1;
  }

  public final void moveTo(int x, int y)
  {
    this.targetX = x;
    this.targetY = y;
    // The base is left unchanged. Both offsets are a quarter of the distance from the base to the
    // new target.
    this.offsetX = (x - this.baseX) >> 2;
    this.offsetY = (y - this.baseY) >> 2;
    this.state = 2;
  }
}
