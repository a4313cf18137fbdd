/*
 * Holds a grid cell's position, the row it started on, a life count starting at three and an
 * active flag that starts false.
 */
package app.strings;

public final class Cell
{
  public int lives = 3;
  public int x;
  public int y;
  public int startY;
  public boolean active;

  static
  {
    new SyncVector();
  }

  public Cell(int x, int y)
  {
    this.x = x;
    this.y = y;
    this.startY = y;
    this.active = false;
  }
}
