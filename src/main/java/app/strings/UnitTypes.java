/*
 * A static registry of UnitType entries keyed by their id boxed as a Short. register stores a type
 * under its own id, get looks one up, and getCost expects the id to be registered already.
 */
package app.strings;

public final class UnitTypes
{
  public static Constants registry = new Constants();

  static
  {
    new SyncVector();
  }

  public static UnitType get(short id)
  {
    return (UnitType)registry.get(Short.valueOf(id));
  }

  public static short getCost(short idx)
  {
    UnitType unitType = get(idx);
    return unitType.cost;
  }

  public static void register(UnitType type)
  {
    registry.put(Short.valueOf(type.id), type);
  }
}
