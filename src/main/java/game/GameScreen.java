/*
 * Full-screen canvas that passes painting, pointer and key events to one GameScene listener.
 * Pointer coordinates are divided by scale before they are passed on. When scale is not 1, the
 * size getters report the stored scaled size. setListener must run before any event arrives,
 * because every handler calls the listener.
 */
package game;

import javax.microedition.lcdui.Graphics;

import lib.Canvas;

public final class GameScreen
  extends Canvas
{
  private int scaledHeight;
  private int scaledWidth;
  public GameScene listener;
  public static GameScreen instance = null;
  private int scale = 1;

  static
  {
    new SyncList();
  }

  public GameScreen()
  {
    setFullScreenMode(true);
    // Sets the shared ScaledGraphics scale to 1, which matches this canvas's starting scale.
    ScaledGraphics.scale = 1;
  }


  public final void setListener(GameScene paramComponent)
  {
    listener = paramComponent;
  }



  protected final void pointerReleased(int paramInt, int paramInt2) {
    // At scale 2, a release at 200,100 reaches the listener as 100,50. Integer division rounds
    // toward zero.
    int localInt1 = paramInt / scale;
    int localInt2 = paramInt2 / scale;
    listener.moveBy(localInt1, localInt2);
  }

  public final int getScreenWidth()
  {
    // At scale 1 the canvas's own width is used; otherwise the stored scaledWidth.
    if (scale == 1)
      return getWidth();
    return scaledWidth;
  }

  protected final void pointerDragged(int paramInt1, int paramInt2)
  {
    int i = paramInt1 / scale;
    int j = paramInt2 / scale;
    listener.setPosition(i, j);
  }


  @Override
  protected final void PAINT(Graphics g)
  {
    listener.paintContent(g);
  }

  protected final void pointerPressed(int paramInt1, int paramInt2) {
    int i = paramInt1 / scale;
    int j = paramInt2 / scale;
    listener.setScroll(i, j);
  }

  public final int getScreenHeight()
  {
    if (scale == 1) {
      return getHeight();
    }
    return scaledHeight;
  }

  @Override
  protected final void leyPressed(int paramInt) {
    listener.setWidth(paramInt);
  }

  @Override
  protected final void leyReleased(int paramInt) {
    listener.setHeight(paramInt);
  }
}
