/*
 * Turns a map cell into pixel coordinates and draws the cached image for its key there, unless
 * reduced mode is on or no image is cached.
 */
package app.strings;

import javax.microedition.lcdui.Image;

public final class MapIcon
{
  private int x;
  private int y;
  public int imageKey;

  static
  {
    new SyncVector();
  }

  public MapIcon(int cellX, int cellY)
  {
    // Cells are 24 pixels apart: cell (2,1) gives x = 2*24+12 = 60, the cell's centre, and y =
    // 1*24+24+3 = 51.
    this.x = (cellX * 24 + 12);
    this.y = (cellY * 24 + 24 + 3);
  }

  public final void draw(ScaledGraphics g)
  {
    if ((!GameCanvas.reducedMode) && (findImage() != null))
    {
      Image iconImage = (Image)findImage();
      g.drawScaledImage(iconImage, this.x, this.y, 33);
    }
  }

  private Object findImage()
  {
    Object obj;
    // The cache is looked up by the decimal text of imageKey, so key 7 reads entry "7".
    if ((obj = Config.imageCache.get(String.valueOf(this.imageKey))) != null)
      return obj;
    return null;
  }
}
