/*
 * On exit, re-initialises the main canvas screen and then shows the loading screen.
 */
package game;

public class MenuScreen extends GameScreen2
{
  static
  {
    new SyncList();
  }

  @Override
  public final void onExit()
  {
    MainCanvas.initScreen();
    LoadingScreen.getInstance().show();
  }
}
