/*
 * Holds a slot index, a row count and a column count; the two-argument constructor leaves colCount
 * at zero.
 */
package game;

public final class GridCell
{
  public int colCount;
  public int rowCount;
  public int slotIndex;

  static
  {
    new SyncList();
  }

  public GridCell(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    slotIndex = paramInt1;
    rowCount = paramInt2;
    colCount = paramInt3;
  }

  public GridCell(int paramInt1, int paramInt2)
  {
    slotIndex = paramInt1;
    rowCount = paramInt2;
  }
}
