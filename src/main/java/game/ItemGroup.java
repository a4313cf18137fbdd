/*
 * Holds a name, an array of Layout items and a separate count.
 */
package game;

public final class ItemGroup
{
  public String name;
  public Layout[] items;
  public int count;

  static
  {
    new SyncList();
  }
}
