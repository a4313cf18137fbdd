/*
 * Holds an image with its creation time, set by the constructor, and a last-use time that starts
 * at zero.
 */
package game;

import javax.microedition.lcdui.Image;

public final class CachedImage
{
  public Image image = null;
  public long createdAt;
  public long lastUsedAt = 0L;

  static
  {
    new SyncList();
  }

  public CachedImage()
  {
    createdAt = System.currentTimeMillis();
  }
}
