/*
 * Dialog anchored to the bottom of the screen. It word-wraps a message, places up to three buttons
 * in a row near the bottom edge, and draws them through the base screen after its panel and text.
 * setMessage must run before render, which reads the wrapped lines. showDialog loads the default
 * message and makes this dialog the current overlay. closeTimer, when set, counts down once per
 * updateButtons call.
 */
package game;

public final class MessageDialog extends BaseScreen
{

  private int padding = 30;
  public int closeTimer;
  private int contentHeight;
  public boolean showIcon;
  private String[] lines;

  static
  {
    new SyncList();
  }

  public MessageDialog()
  {
    // Screens 176 px wide or narrower get 10 px side margins instead of 30.
    if (MainCanvas.screenWidth <= 176) {
      padding = 10;
    }
  }

  public final void showDialog() {
    setMessage(StringTable.defaultMessage, null, null, null);
    MainCanvas.currentOverlay = this;
  }

  @Override
  public final void render(ScaledGraphics g) {
    // The panel's bottom sits 38 px above the screen's bottom, which leaves room for the button
    // row at height-26.
    int i = MainCanvas.screenHeight - contentHeight - 38;
    DialogRenderer.drawPanel(padding, i, 
      MainCanvas.screenWidth - (padding << 1), 
      contentHeight, g);

    // Centres the text block: an 80 px panel holding 3 lines of 14 px starts the text (80-42)/2-2
    // = 17 px below the panel's top.
    i += (contentHeight - lines.length * Sender.fontP.getGlyphHeight()) / 2 - 2;
    if (showIcon) {
      i += 8;
      MainCanvas.drawCursor(MainCanvas.screenCenterX, i - 12, g, false);
    }

    for (int j = 0; j < lines.length; j++) {
      Sender.fontP.drawText(g, lines[j], 
        MainCanvas.screenCenterX, i, 2);
      i += Sender.fontP.getGlyphHeight();
    }
    super.render(g);
  }

  @Override
  public final void updateButtons() {
    if (closeTimer > 0) {
      closeTimer -= 1;
      // A timer set to 3 drops to 2 on the first call; on the second it reaches 1, clears the
      // selection and zeroes.
      if (closeTimer == 1) {
        MainCanvas.clearSelection();
        closeTimer = 0;
      }
    }
    super.updateButtons();
  }

  public final void setMessage(String paramString, Button paramButton1, Button paramButton2, Button paramButton3)
  {
    // The wrap width is the screen width minus both margins and a further 40 px: a 240 px screen
    // with 30 px padding gives 140.
    lines = Sender.fontP.wrapLines(paramString, MainCanvas.screenWidth - ((padding << 1) + 40));
    // The parameters map out of order: the first goes to secondButton and the second to
    // firstButton.
    secondButton = paramButton1;
    firstButton = paramButton2;
    thirdButton = paramButton3;

    // With a middle button, the buttons sit at centre-115, centre-35 and centre+45. Without one,
    // the other two sit at centre-80 and centre+10.
    if (paramButton2 != null) {
      firstButton.x = (MainCanvas.screenWidth / 2 - 35);
      firstButton.y = (MainCanvas.screenHeight - 26);

      if (paramButton1 != null) {
        secondButton.x = (MainCanvas.screenWidth / 2 - 115);
        secondButton.y = (MainCanvas.screenHeight - 26);
      }
      if (paramButton3 != null) {
        thirdButton.x = (MainCanvas.screenWidth / 2 + 45);
        thirdButton.y = (MainCanvas.screenHeight - 26);
      }
    } else {
      if (paramButton1 != null) {
        secondButton.x = (MainCanvas.screenWidth / 2 - 80);
        secondButton.y = (MainCanvas.screenHeight - 26);
      }
      if (paramButton3 != null) {
        thirdButton.x = (MainCanvas.screenWidth / 2 + 10);
        thirdButton.y = (MainCanvas.screenHeight - 26);
      }
    }
    showIcon = false;
    contentHeight = 80;

    // Up to four lines keep the fixed 80 px height; five or more grow it to fit, so 5 lines of 14
    // px give 90.
    if (lines.length >= 5) {
      contentHeight = (lines.length * Sender.fontP.getGlyphHeight() + 20);
    }
  }
}
