/*
 * Shows a framed menu over the game background whose keyboard and pointer handling cover two rows;
 * confirming it clears saved data and resets the client. show() must run before render or
 * handleInput, because it sets the panel geometry and the soft-key items those use. Key presses
 * toggle the highlighted row. A pointer release inside the rows picks a row and fires action 1000
 * directly. A static byte is also kept in SaveStore under a key decoded when the class loads.
 */
package unnamed;

public final class MenuScreen extends GameHud implements Listener {
    private int selectedIndex = -1;
    private int left;
    private int top;
    private int width;
    private int height;
    private static String storageKey;

    static {
        initStrings();
        new ObjectList();
    }

    private static void initStrings() {
        storageKey = decodeString13(new byte[]{});
    }

    /**
     * The last two bytes of encoded hold a big-endian 16-bit check value. Each remaining byte is
     * unmasked with a position-dependent XOR and subtraction, then hashed as h = h*31 + b mod
     * 65536. The result is returned as UTF-8 only when the hash matches; otherwise the method
     * returns an empty string.
     */
    private static String decodeString13(byte[] encoded) {
        final int i = encoded.length - 2;
        final byte[] array = new byte[i];
        final byte[] array2 = {};
        for (int j = 0; j < i; ++j) {
            array[j] = (byte) ((((encoded[j] & 0xFF) ^ ((j * 13) & 0xFF)) ^ (array2[(j * 7 + 3) & 0xF] & 0xFF))
                    - (array2[j & 0xF] & 0xFF));
        }
        int n = 0;
        for (int k = 0; k < i; ++k) {
            n = (n * 31 + (array[k] & 0xFF)) & 0xFFFF;
        }
        if (n != (((encoded[i] & 0xFF) << 8) | (encoded[i + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array, 0, i, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public final void release() {
        // The counter climbs once per release and drops back to 100 once it passes three screen
        // widths plus 100; on a 320-wide screen it resets when it reaches 1061.
        if (++GameState.tickCounter > GameView2.screenWidth * 3 + 100) {
            GameState.tickCounter = 100;
        }
        super.release();
    }

    @Override
    public final void handleInput() {
        // Any of keys 2, 4, 6 or 8 toggles between rows 0 and 1; from -1 the first press selects
        // row 0.
        if (GameView2.keyPressed[2] || GameView2.keyPressed[4] || GameView2.keyPressed[6] || GameView2.keyPressed[8]) {
            this.selectedIndex = (this.selectedIndex == 0) ? 1 : 0;
        }
        // The hit area covers two 35-pixel rows starting 45 below the panel top, and row =
        // (pointerY - (top + 45)) / 35, so pointerY = top + 80 picks row 1.
        if (GameView2.releaseFlag && GameView2.isPointerInRect(left + 10, top + 45, width - 10, 35 * 2)) {
            if (GameView2.pointerHeld) {
                this.selectedIndex = (GameView2.pointerY - (top + 45)) / 35;
            }
            this.handleAction(1000, null);
        }
        super.handleInput();
        // Latches are cleared only after super.handleInput, so the base class still sees this
        // frame's presses.
        GameView2.resetKeyLatches();
    }

    /**
     * Reads the byte stored under storageKey; setStoredValue writes the same key.
     */
    public static int getStoredValue() {
        return SaveStore.readByte(MenuScreen.storageKey);
    }

    @Override
    public final void render(final ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameView2.screenWidth, GameView2.screenHeight);
        GameView2.drawBackground(g);
        Panels.drawPanel(left, top, width, height, g);
        g.setColor(Panels.colorGreen);
        // The title badge reaches 12 pixels left and 10 pixels right of the measured title text
        // around centerX. It is filled green, then outlined red.
        g.fillRoundRect(GameView2.centerX - FontMetrics.font.measure(StringTable3.titleText) / 2 - 12, top + 7,
                FontMetrics.font.measure(StringTable3.titleText) + 22, 24, 6, 6);
        g.setColor(Panels.colorRed);
        g.drawRoundRect(GameView2.centerX - FontMetrics.font.measure(StringTable3.titleText) / 2 - 12, top + 7,
                FontMetrics.font.measure(StringTable3.titleText) + 22, 24, 6, 6);
        FontMetrics.font.drawString(g, StringTable3.titleText, GameView2.centerX, top + 12, 2);
        String[] menuLabels = StringTable3.menuLabels;
        int menuY = top + 35 + 15;
        // Rows are 28 pixels high at a 35-pixel pitch starting at top + 50. The selected row is
        // repainted red over the green fill.
        for (int i = 0; i < menuLabels.length; ++i) {
            g.setColor(Panels.colorGreen);
            g.fillRect(left + 10, menuY + i * 35, width - 20, 28);
            g.setColor(5720393);
            g.drawRect(left + 10, menuY + i * 35, width - 20, 28);
            if (i == this.selectedIndex) {
                g.setColor(Panels.colorRed);
                g.fillRect(left + 10, menuY + i * 35, width - 20, 28);
                g.setColor(11053224);
                g.drawRect(left + 10, menuY + i * 35, width - 20, 28);
            }
            FontMetrics.textFont.drawString(g, menuLabels[i], left + width / 2, menuY + i * 35 + 8, 2);
        }
        super.render(g);
        Panels.drawItemSlots(g, leftButton, centerButton, rightButton);
    }

    @Override
    public final void handleAction(final int n, final Object o) {
        switch (n) {
            case 1000: {
                // Closes any popup, calls SaveStore.clearAll, rebuilds the views, selects server 0
                // and empties the item list. selectedIndex is not consulted, so either row leads
                // here.
                GameView2.popup = null;
                SaveStore.clearAll();
                GameView2.initViews();
                LoginScreen2.selectServer(0);
                GameView2.itemList.clear();
                break;
            }
        }
    }

    @Override
    public final void show() {
        GameState.savedHeight = GameView2.screenHeight;
        // Stage 2 loads level 0; otherwise the level is chosen by Constants.variant as it stood
        // before the new value is picked below.
        if (GameView2.stageIndex == 2) {
            GameView2.loadLevel(0);
        } else {
            GameView2.loadLevel(Constants.variant);
        }
        super.show();
        if (GameState.pendingState != null) {
            GameState.pendingState = null;
        }
        // The new variant is the current time modulo 9, with 5 and 6 remapped to 4, so it lands in
        // 0-4 or 7-8.
        if ((Constants.variant = (byte) (System.currentTimeMillis() % 9L)) == 5 || Constants.variant == 6) {
            Constants.variant = 4;
        }
        GameState.setFlag(true);
        GameState.tickCounter = 100;
        // The panel is 170 by 175, or 126 by 160 on 128-wide screens or screens at most 208 high.
        // It is centred, then nudged up 10 on screens at most 250 high.
        this.width = 170;
        this.height = 35 * 3 + 70;
        if (GameView2.screenWidth == 128 || GameView2.screenHeight <= 208) {
            this.width = 126;
            this.height = 160;
        }
        this.left = GameView2.screenWidth / 2 - this.width / 2;
        this.top = GameView2.screenHeight / 2 - this.height / 2;
        if (GameView2.screenHeight <= 250) {
            this.top -= 10;
        }
        // With a pointer, the centre soft key has no label. Both soft keys move near the bottom
        // centre on screens at least 320 wide.
        this.centerButton = new MenuItem(GameView2.pointerEnabled ? "" : StringTable3.centerLabel, this, 1000, null);
        this.rightButton = new MenuItem(StringTable3.rightLabel, GameView2.instance, 8885, null);
        // -1 leaves no row highlighted until the pointer picks one; keyboard users start on row 0.
        this.selectedIndex = -1;
        if (!GameView2.pointerEnabled) {
            this.selectedIndex = 0;
        }
        if (GameView2.pointerEnabled && GameView2.screenWidth >= 320) {
            this.centerButton.x = GameView2.screenWidth / 2 - 35;
            this.rightButton.x = GameView2.screenWidth / 2 + 88;
            this.centerButton.y = this.rightButton.y = GameView2.screenHeight - 26;
        }
    }

    public static void setStoredValue(final int n) {
        SaveStore.saveByte(MenuScreen.storageKey, n);
    }
}
