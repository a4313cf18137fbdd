/*
 * Describes a unit type. The display name has the id added in parentheses, and the category code
 * sets the class: ground for 0 to 15, air for 23 to 25, and neither for other codes.
 */
package app.strings;

public final class UnitType
{
  public short id;
  public byte category;
  public byte size;

  public String displayName;
  public String description;
  public byte radius;
  public short cost;
  public short speed;
  public boolean hidden;

  static
  {
    new SyncVector();
  }

  public UnitType(short idx, byte groundIdx, byte airIdx, String name, String allianceIdx, byte grouped, short cost, short costIdx, boolean herdable)
  {
    this.id = idx;
    this.category = groundIdx;
    this.size = airIdx;
    // A name "A" with id 7 gives "A (7)".
    this.displayName = (name + " (" + this.id + ")");
    this.description = allianceIdx;
    this.radius = grouped;
    this.cost = cost;
    this.speed = costIdx;
    this.hidden = herdable;
  }

  public final boolean isGround()
  {
    // Both bounds are inclusive, so category 15 is ground and 16 is not.
    return (this.category >= 0) && (this.category <= 15);
  }

  public final boolean isAir()
  {
    return (this.category >= 23) && (this.category <= 25);
  }
}
