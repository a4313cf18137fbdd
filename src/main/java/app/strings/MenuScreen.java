/*
 * A confirmation dialog drawn over the stage. activate sizes and centres the panel, picks the
 * stage and sets up the confirm and back soft keys. handleInput moves the selection with keys or a
 * pointer tap, and paint draws the panel, title and rows and highlights the selected row.
 * Confirming runs command 1000, which clears the dialog, deletes all saved records, rebuilds the
 * world, selects server 0 and resets the session store, whatever row is selected. The static
 * savedKey names the byte record that getSavedLevel and setSavedLevel share.
 */
package app.strings;

public final class MenuScreen extends HudScreen
  implements ActionListener
{
  private int width;
  private int height;
  private int left;
  private int top;
  private int selected = -1;
  private static String savedKey;

  public MenuScreen()
  {
  }

  @Override
  public final void onDestroy()
  {
    // The counter wraps back to 100 once it passes three screen widths plus 100; on a 240-wide
    // screen it resets after passing 820.
    if (++GameState.tickCounter > GameCanvas.screenWidth * 3 + 100)
      GameState.tickCounter = 100;
    super.onDestroy();
  }

  static
  {
    // savedKey must be set here, before any call to getSavedLevel or setSavedLevel uses it.
    initStrings();
    new SyncVector();
  }

  @Override
  public final void handleInput() {
    // Any of keys 2, 4, 6 or 8 flips the selection between rows 0 and 1; from the unselected -1
    // the first press gives 0.
    if (GameCanvas.keyPressed[2] || GameCanvas.keyPressed[4] || GameCanvas.keyPressed[6] || GameCanvas.keyPressed[8])
      this.selected = (this.selected == 0 ? 1 : 0);
    // The hit area starts 45 pixels below the panel top and is 70 pixels tall, which is two
    // 35-pixel rows.
    if ((GameCanvas.pointerReleased) && (GameCanvas.isPointerInRect(this.left + 10, this.top + 45, this.width - 10, 70)))
    {
      if (GameCanvas.touchActive)
        this.selected = ((GameCanvas.pointerY - (this.top + 45)) / 35);
      // A released tap inside the area confirms at once, and the command does not read which row
      // was chosen.
      onCommand(1000, null);
    }
    super.handleInput();
    // Key state is cleared only after the base class has handled this frame's input.
    GameCanvas.resetKeys();
  }

  public static int getSavedLevel()
  {
    return SaveStore.loadByte(savedKey);
  }

  private static void initStrings() {
    savedKey = decodeString7(new byte[]{});
  }

  // Decodes an obfuscated string; the last two bytes hold a checksum, mismatch yields ""
  private static String decodeString7(byte[] encoded) {
    // The encoded array needs at least two bytes, because the last two hold the checksum and are
    // left out of the output.
    int len = encoded.length - 2;
    byte[] output = new byte[len];
    byte[] key = new byte[]{};

    int i;
    for (i = 0; i < len; i++) {
      int e = encoded[i] & 255;
      int o = i * 13 & 255;
      int ko = key[i * 7 + 3 & 15] & 255;
      int ki = key[i & 15] & 255;
      int d = (e ^ o) ^ ko;
      d = (d - ki) & 255;
      output[i] = (byte) d;
    }

    i = 0;
    // Each decoded byte is folded in as check*31+byte, kept to 16 bits; bytes 1 and 2 give 1*31+2
    // = 33.
    for (int j = 0; j < len; j++) {
      i = (i * 31 + (output[j] & 255)) & 65535;
    }

    // The stored checksum is read big-endian from the two trailing bytes.
    int readCheck = ((encoded[len] & 255) << 8) | (encoded[len + 1] & 255);
    if (i != readCheck) {
      return "";
    } else {
      try {
        return new String(output, 0, len, "UTF-8");
      } catch (Exception ex) {
        return "";
      }
    }
  }

  @Override
  public final void paint(ScaledGraphics g) {
    // The whole screen is cleared to black before the stage and panel are drawn.
    g.setDrawColor(0);
    g.fillScaledRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    GameCanvas.drawStage(g);
    PanelDraw.drawPanel(this.left, this.top, this.width, this.height, g);
    g.setDrawColor(PanelDraw.shadowColor);
    // The title badge starts 12 pixels left of the centred text and is the text width plus 22
    // wide, so it ends 10 pixels past the text.
    g.fillScaledRoundRect(GameCanvas.halfWidth - Fonts.fontSymbol.measureText(StringTable.menuTitle) / 2 - 12, this.top + 7, Fonts.fontSymbol.measureText(StringTable.menuTitle) + 22, 24, 6, 6);
    g.setDrawColor(PanelDraw.fillColor);
    g.drawScaledRoundRect(GameCanvas.halfWidth - Fonts.fontSymbol.measureText(StringTable.menuTitle) / 2 - 12, this.top + 7, Fonts.fontSymbol.measureText(StringTable.menuTitle) + 22, 24, 6, 6);
    Fonts.fontSymbol.drawText(g, StringTable.menuTitle, GameCanvas.halfWidth, this.top + 12, 2);
    String[] menuItems = StringTable.menuOptions;
    // Rows start 50 below the top with a 35-pixel pitch and a 28-pixel box, inside the input hit
    // area that begins at 45.
    int menuY = this.top + 50;
    for (int i = 0; i < menuItems.length; i++) {
      g.setDrawColor(PanelDraw.shadowColor);
      g.fillScaledRect(this.left + 10, menuY + i * 35, this.width - 20, 28);
      g.setDrawColor(5720393);
      g.drawScaledRect(this.left + 10, menuY + i * 35, this.width - 20, 28);
      // The selected row is painted over with the fill colour and a lighter border; with -1 no row
      // is highlighted.
      if (i == this.selected) {
        g.setDrawColor(PanelDraw.fillColor);
        g.fillScaledRect(this.left + 10, menuY + i * 35, this.width - 20, 28);
        g.setDrawColor(11053224);
        g.drawScaledRect(this.left + 10, menuY + i * 35, this.width - 20, 28);
      }
      Fonts.fontBold.drawText(g, menuItems[i], this.left + this.width / 2, menuY + i * 35 + 8, 2);
    }
    super.paint(g);
    // The soft-key slots are drawn last, so they sit above the panel.
    PanelDraw.drawSlots(g, this.leftAction, this.centerAction, this.rightAction);
  }

  @Override
  public final void onCommand(int command, Object arg) {
    switch (command) {
      // Only command 1000 is handled. The dialog is cleared and the saved records deleted before
      // the world is rebuilt.
      case 1000:
        GameCanvas.activeDialog = null;
        SaveStore.deleteAll();
        GameCanvas.initWorld();
        ServerSelectScreen.selectServer(0);
        GameCanvas.sessionStore.reset();
        break;
    }
  }

  @Override
  public final void activate() {
    GameState.slideOffset = GameCanvas.screenHeight;
    // Stage 2 falls back to stage 0. Otherwise the stage index rolled on the previous activation
    // is used, and it is rolled again below.
    if (GameCanvas.stageId == 2) {
      GameCanvas.setStage(0);
    } else {
      GameCanvas.setStage(Config.stageIndex);
    }

    super.activate();
    if (GameState.pending != null) {
      GameState.pending = null;
    }

    // Time modulo 9 gives 0 to 8. Values 5 and 6 are mapped to 4, so 4 comes up three times as
    // often as the others.
    Config.stageIndex = (byte)((int)(System.currentTimeMillis() % 9L));
    if (Config.stageIndex == 5 || Config.stageIndex == 6) {
      Config.stageIndex = 4;
    }

    GameState.setReady(true);
    GameState.tickCounter = 100;
    this.width = 170;
    this.height = 175;
    // Screens 128 wide or at most 208 tall get a smaller 126x160 panel.
    if (GameCanvas.screenWidth == 128 || GameCanvas.screenHeight <= 208) {
      this.width = 126;
      this.height = 160;
    }

    // The panel is centred: on 240x320 it gives left 120-85 = 35 and top 160-87 = 73.
    this.left = (GameCanvas.screenWidth / 2 - this.width / 2);
    this.top = (GameCanvas.screenHeight / 2 - this.height / 2);
    if (GameCanvas.screenHeight <= 250) {
      this.top -= 10;
    }

    // Pointer devices get an empty confirm label, because tapping a row confirms.
    this.centerAction = new MenuItem(GameCanvas.pointerSupported ? "" : StringTable.confirmLabel, this, 1000, null);
    this.rightAction = new MenuItem(StringTable.backLabel, GameCanvas.instance, 8885, null);
    // Pointer devices start with no selection; key devices preselect row 0.
    this.selected = -1;
    if (!GameCanvas.pointerSupported) {
      this.selected = 0;
    }

    // On pointer screens at least 320 wide, the soft keys move to 26 pixels above the bottom, at
    // 35 left and 88 right of centre.
    if (GameCanvas.pointerSupported && GameCanvas.screenWidth >= 320) {
      this.centerAction.x = GameCanvas.screenWidth / 2 - 35;
      this.rightAction.x = GameCanvas.screenWidth / 2 + 88;
      this.centerAction.y = this.rightAction.y = GameCanvas.screenHeight - 26;
    }

  }

  public static void setSavedLevel(int value)
  {
    SaveStore.saveByte(savedKey, value);
  }
}
