/*
 * A plain record linking an owner item to a text and three integer values.
 */
package app.strings;

public final class Entry
{
  public GameItem owner;
  public String text = "";
  public int rank;
  public int count;
  public int extra;

  static
  {
    new SyncVector();
  }
}
