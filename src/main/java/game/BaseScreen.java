/*
 * Holds up to three optional buttons for a screen, fires them from keys or pointer hits, and draws
 * them. onKey records raw key codes into the shared MainCanvas key arrays. updateButtons later
 * consumes slots 5, 12 and 13 to fire the first, second and third button. render draws a header
 * line plus the three slots.
 */
package game;

public abstract class BaseScreen {
  static {
    new SyncList();
  }

  Button secondButton;
  Button firstButton;
  Button thirdButton;

  public void updateButtons() {
    // Each button fires on its key slot or a pointer hit. The key, pointer and release flags are
    // cleared first, so one press fires only once. activeButton is reset again after fire, so it
    // ends at -1 whatever fire did.
    if (firstButton != null && (MainCanvas.keyPressed[5] || GameScreen2.isButtonHit(firstButton))) {
      MainCanvas.keyPressed[5] = false;
      MainCanvas.pointerDown = false;
      GameScreen2.activeButton = -1;
      MainCanvas.releasePending = false;
      if (firstButton != null) {
        firstButton.fire();
      }

      GameScreen2.activeButton = -1;
    }

    if (secondButton != null && (MainCanvas.keyPressed[12] || GameScreen2.isButtonHit(secondButton))) {
      MainCanvas.keyPressed[12] = false;
      MainCanvas.pointerDown = false;
      GameScreen2.activeButton = -1;
      MainCanvas.releasePending = false;
      if (secondButton != null) {
        secondButton.fire();
      }

      GameScreen2.activeButton = -1;
    }

    if (thirdButton != null && (MainCanvas.keyPressed[13] || GameScreen2.isButtonHit(thirdButton))) {
      MainCanvas.keyPressed[13] = false;
      MainCanvas.pointerDown = false;
      MainCanvas.releasePending = false;
      GameScreen2.activeButton = -1;
      if (thirdButton != null) {
        thirdButton.fire();
      }

      GameScreen2.activeButton = -1;
    }

    // All keys are cleared at the end, so a press that matched no button is dropped rather than
    // kept for the next update.
    MainCanvas.clearKeys();
    MainCanvas.clearKeyHeld();
  }

  public void render(ScaledGraphics g) {
    // Cancels any current translation so drawing starts at the screen origin, then clips to the
    // full screen.
    g.translate(-g.getOffsetX(), -g.getOffsetY());
    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    DialogRenderer.drawHeaderLine(g);
    DialogRenderer.drawSlots(g, secondButton, firstButton, thirdButton);
  }

  public void onKey(int keyCode) {
    // Each pair of codes sets both the held and pressed flag of one slot.
    switch (keyCode) {
      case -2:
      case -39:
        MainCanvas.keyHeld[8] = true;
        MainCanvas.keyPressed[8] = true;
        break;
      case -1:
      case -38:
        MainCanvas.keyHeld[2] = true;
        MainCanvas.keyPressed[2] = true;
        break;
      case -7:
      case -22:
        MainCanvas.keyHeld[13] = true;
        MainCanvas.keyPressed[13] = true;
        break;
      case -6:
      case -21:
        MainCanvas.keyHeld[12] = true;
        MainCanvas.keyPressed[12] = true;
        break;
      case -5:
      case 10:
        MainCanvas.keyHeld[5] = true;
        MainCanvas.keyPressed[5] = true;
    }
  }
}
