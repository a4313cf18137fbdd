/*
 * Login form screen with seven text inputs stacked 50 pixels apart inside a centred 200-pixel
 * panel, under eight labels decoded once when the class loads. handleInput moves the selection
 * with two keys or the pointer and activates the matching input, and onKey passes key codes to
 * whichever input is active. onExit advances the background scroll and ticks the inputs and the
 * scroller, and render draws it all each frame. Pressing the left button calls handleAction, which
 * sends the seven input texts to NetworkClient.login and switches to the game screen.
 */
package game;

public final class MainMenu extends GameScreen2 implements Listener {
    private int top;
    /**
     * Index of the highlighted row. Keys can reach values from 0 to labels.length, and only
     * indexes below items.length map to an input.
     */
    private int selected;
    private static String menuLabel7;
    private int itemX;
    private static String menuLabel8;
    private static String menuLabel1;
    /**
     * Eight labels serve seven inputs, so the last label has no input below it.
     */
    private String[] labels;
    private TextInput[] items;
    public PointerOffset scroller;
    /**
     * Last constructed menu, which each constructor call overwrites.
     */
    public static MainMenu instance;
    private int itemWidth;
    private String[] values;
    private static String menuLabel6;
    private static String menuLabel5;
    private int height;
    private static String menuLabel3;
    private static String menuLabel4;
    private int width;
    private int left;
    private static String menuLabel2;

    static {
        // Labels must be decoded before any constructor copies them into the labels array.
        initMenuLabels();
        new SyncList();
    }
    public MainMenu() {
        this.items = new TextInput[7];
        this.labels = new String[] { MainMenu.menuLabel1, MainMenu.menuLabel2, MainMenu.menuLabel3, MainMenu.menuLabel4, MainMenu.menuLabel5, MainMenu.menuLabel6, MainMenu.menuLabel7, MainMenu.menuLabel8 };
        // Starting text for each input; only the first seven entries are used.
        this.values = new String[] { "", "", "", "", "", "", "", "" };
        this.scroller = new PointerOffset();
        MainMenu.instance = this;
        // The panel is 200 wide and centred horizontally, and inputs are 40 narrower. For example,
        // on a 240-wide screen left is 20 and itemX is 40.
        this.left = MainCanvas.screenCenterX - 100;
        this.top = 10;
        this.width = 200;
        this.height = MainCanvas.screenHeight - 40;
        this.itemWidth = this.width - 40;
        this.itemX = MainCanvas.screenCenterX - this.itemWidth / 2;
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = new TextInput();
            this.items[i].title = this.labels[i];
            this.items[i].x = this.itemX;
            // Input i sits at y = (i + 1) * 50, the same row spacing that render uses for labels
            // and for the scroller's item height.
            this.items[i].y = (i + 1) * 50;
            this.items[i].boxWidth = this.itemWidth;
            this.items[i].boxHeight = GameScreen2.padding + 2;
            this.items[i].active = false;
            this.items[i].setInputType(3);
            this.items[i].setText(this.values[i]);
            // Only the first input starts active, which matches the initial selected value of 0.
            if (i == 0) {
                this.items[i].active = true;
            }
        }
        // Action id 1 is the only id that handleAction reacts to.
        this.leftButton = new Button(StringTable.gameTitle, this, 1, null);
    }
    @Override
    public final void handleAction(final int n, final Object o) {
        switch (n) {
            case 1: {
                // Arguments follow input order, items 0 to 6, and the login call happens before
                // the menu is left.
                NetworkClient.getInstance().login(this.items[0].getText(), this.items[1].getText(), this.items[2].getText(), this.items[3].getText(), this.items[4].getText(), this.items[5].getText(), this.items[6].getText());
                MainCanvas.menuActive = false;
                Game.getInstance().show();
            }
        }
    }
    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString4(final byte[] array) { try {
        // The last two bytes hold a big-endian 16-bit checksum over the decoded bytes, and the
        // rest is the payload.
        final int arrayLength = array.length - 2;
        final byte[] decoded = new byte[arrayLength];
        final byte[] key = {}; // placeholder key
        for (int i = 0; i < arrayLength; ++i) {
            // Each byte is XORed with the low byte of i * 13 and with the key byte at (i * 7 + 3)
            // & 15. The key byte at i & 15 is then subtracted, all modulo 256.
            decoded[i] = (byte)((((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < arrayLength; ++j) {
            // Rolling hash kept to 16 bits. For decoded bytes 1 and 2 it is 1, then 1 * 31 + 2 =
            // 33, so the trailing bytes must be 0 and 33.
            checksum = checksum * 31 + (decoded[j] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((array[arrayLength] & 0xFF) << 8 | (array[arrayLength + 1] & 0xFF))) {
            return "";
        }
        String text = null;
        try {
            text = new String(decoded, 0, arrayLength, "UTF-8");
        }
        catch (Exception ex) {}
        // An unsupported charset leaves text null, which gives an empty result. Any runtime error
        // during decoding does the same through the outer catch.
        return (text == null) ? "" : text;
    } catch (RuntimeException failSoft) { return ""; }
    }
    @Override
    public final void render(final ScaledGraphics scaledGraphics) {
        // Colour 0 fills the whole screen before the background and panel are drawn over it.
        scaledGraphics.setColor(0);
        scaledGraphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        MainCanvas.drawBackground(scaledGraphics);
        DialogRenderer.drawPanel(this.left, this.top, this.width, this.height, scaledGraphics);
        Sender.fontI.drawText(scaledGraphics, StringTable.gameTitle, MainCanvas.screenCenterX, this.top + 10, 2);
        // Configured every frame with one 50-pixel row per label in the area under the title, so
        // size changes need no separate setup.
        this.scroller.configure(this.labels.length, 50, this.left, this.top + 25, this.width, this.height - 25, true, 0);
        this.scroller.drawBar(scaledGraphics, this.left, this.top + 25, this.width, this.height - 25);
        for (int i = 0; i < this.labels.length; ++i) {
            // The last label uses a different font. Every label is drawn 13 pixels above its input
            // row.
            if (i != this.labels.length - 1) {
                Sender.fontJ.drawText(scaledGraphics, this.labels[i], MainCanvas.screenCenterX, (i + 1) * 50 - 13, 2);
            }
            else {
                Sender.fontM.drawText(scaledGraphics, this.labels[i], MainCanvas.screenCenterX, (i + 1) * 50 - 13, 2);
            }
        }
        for (int j = 0; j < this.items.length; ++j) {
            this.items[j].paintText(scaledGraphics);
        }
        super.render(scaledGraphics);
    }
    @Override
    public final void onExit() {
        super.onExit();
        // The background scroll advances one step per call and wraps back to 100 once it passes
        // three screen widths plus 100. For example, on a 240-wide screen it wraps after passing
        // 820.
        if (++Game.cameraX > MainCanvas.screenWidth * 3 + 100) {
            Game.cameraX = 100;
        }
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].onUpdate();
        }
        new Input();
        final Input input;
        // Only a press or release on the scroller changes the selection, and the value is
        // truncated to a byte.
        if ((input = this.scroller.poll()).pressed || input.released) {
            this.selected = (byte)input.value;
        }
        this.scroller.update();
        input.getClass();
        // A selection of -1 deactivates every input, so keys reach no input until a new one is
        // chosen.
        if (this.selected == -1) {
            for (int j = 0; j < this.items.length; ++j) {
                this.items[j].active = false;
            }
        }
    }
    @Override
    public final void onKey(final int n) {
        super.onKey(n);
        // Keys reach only active inputs, and the selection code keeps at most one input active at
        // a time.
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i].active) {
                this.items[i].handleKey(n);
            }
        }
    }
    /**
     * Each label is decoded from its byte table, and a table whose checksum fails yields an empty
     * label.
     */
    private static void initMenuLabels() {
        MainMenu.menuLabel1 = decodeString4(new byte[] {});
        final byte[] array2;
        (array2 = new byte[24])[0] = 92;
        array2[1] = 51;
        array2[2] = 112;
        array2[3] = 102;
        array2[4] = -119;
        array2[5] = -101;
        array2[6] = -5;
        array2[7] = -28;
        array2[8] = 36;
        array2[9] = -58;
        array2[10] = 86;
        array2[11] = 46;
        array2[12] = 36;
        array2[13] = -92;
        array2[14] = -19;
        array2[15] = -70;
        array2[16] = 111;
        array2[17] = 60;
        array2[18] = 112;
        array2[19] = -1;
        array2[20] = -78;
        array2[22] = -110;
        array2[23] = -104;
        MainMenu.menuLabel2 = decodeString4(array2);
        MainMenu.menuLabel3 = decodeString4(new byte[] {});
        MainMenu.menuLabel4 = decodeString4(new byte[] {});
        MainMenu.menuLabel5 = decodeString4(new byte[] {});
        MainMenu.menuLabel6 = decodeString4(new byte[] {});
        MainMenu.menuLabel7 = decodeString4(new byte[] {});
        final byte[] array8;
        (array8 = new byte[56])[0] = 120;
        array8[1] = -20;
        array8[2] = -15;
        array8[3] = 76;
        array8[4] = 64;
        array8[5] = -41;
        array8[6] = 64;
        array8[7] = 49;
        array8[8] = -114;
        array8[9] = 89;
        array8[10] = 19;
        array8[11] = -3;
        array8[12] = 81;
        array8[13] = -38;
        array8[14] = -68;
        array8[15] = 28;
        array8[16] = 57;
        array8[17] = -79;
        array8[18] = 106;
        array8[19] = 54;
        array8[20] = -81;
        array8[22] = 54;
        array8[23] = 97;
        array8[24] = 62;
        array8[25] = 105;
        array8[26] = -115;
        array8[27] = -94;
        array8[28] = 82;
        array8[29] = -90;
        array8[30] = -115;
        array8[31] = -59;
        array8[32] = -109;
        array8[33] = 39;
        array8[34] = 16;
        array8[35] = 6;
        array8[36] = 127;
        array8[37] = -16;
        array8[38] = -19;
        array8[39] = -113;
        array8[40] = -18;
        array8[41] = 57;
        array8[42] = -77;
        array8[43] = 93;
        array8[44] = -127;
        array8[45] = 70;
        array8[46] = -87;
        array8[47] = 108;
        array8[48] = 2;
        array8[49] = 74;
        array8[50] = 12;
        array8[51] = -15;
        array8[52] = -64;
        array8[53] = -97;
        array8[54] = -123;
        array8[55] = -40;
        MainMenu.menuLabel8 = decodeString4(array8);
    }
    @Override
    public final void show() {
        super.show();
        // The scroller position is reset each time the menu is shown.
        this.scroller.reset();
    }
    @Override
    public final void handleInput() {
        // The key at index 2 decrements and the key at index 8 increments, wrapping between 0 and
        // labels.length. For example, going down from 0 gives 8 and going up from 8 gives 0.
        if (MainCanvas.keyPressed[2]) {
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.labels.length;
            }
            this.scroller.scrollTo(this.selected * this.scroller.itemHeight);
        }
        else if (MainCanvas.keyPressed[8]) {
            ++this.selected;
            if (this.selected > this.labels.length) {
                this.selected = 0;
            }
            this.scroller.scrollTo(this.selected * this.scroller.itemHeight);
        }
        // After either key, keys are cleared, all inputs are deactivated, and only the input at
        // the new index is activated. Indexes 7 and 8 leave no input active.
        if (MainCanvas.keyPressed[2] || MainCanvas.keyPressed[8]) {
            MainCanvas.clearKeys();
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].active = false;
            }
            if (this.selected < this.items.length) {
                this.items[this.selected].active = true;
            }
            this.scroller.scrollTo(this.selected * this.scroller.itemHeight);
        }
        // A pointer release inside the panel selects the input whose box contains it, without
        // changing which input is active.
        if (MainCanvas.isPointerInArea(this.left, this.top, this.width, this.height) && MainCanvas.releasePending) {
            for (int i = 0; i < this.items.length; ++i) {
                if (MainCanvas.isPointerInArea(this.items[i].x, this.items[i].y, this.items[i].boxWidth, this.items[i].boxHeight)) {
                    this.selected = i;
                }
            }
        }
        // Keys are cleared again after the base class has handled them.
        super.handleInput();
        MainCanvas.clearKeys();
    }
}
