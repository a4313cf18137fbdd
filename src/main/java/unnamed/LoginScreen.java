/*
 * Runs the login and registration screen, a HUD screen with user and password entry fields, plus
 * repeat-password and invite fields in extended (registration) mode. The constructor lays out the
 * fields and picks a random background level. show or startExtendedMode then reset the mode and
 * load that level. Each frame, release advances the animations and soft-key choice, handleInput
 * moves focus, and render draws the panel and placeholder labels. handleCommand reacts to the
 * numbered MenuItem commands this screen creates, sending registration through the checks of
 * command 2002 before login calls Account.register.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LoginScreen extends GameHud implements Listener {
    private String[] lines;
    private static LoginScreen instance;
    /**
     * Focus slot: 0 user field, 1 password field, 2 repeat field (or the options toggle outside
     * extended mode), 3 invite field; handleInput keeps it in 0..3.
     */
    private int focusIndex;
    public static boolean enabled;
    /**
     * The four entry fields share one column and width, each placed 35 pixels below the previous
     * one.
     */
    private TextEntry userField;
    private TextEntry passwordField;
    private TextEntry repeatField;
    private TextEntry inviteField;
    /**
     * currentY eases toward targetY in release, starting at -50 each time the screen is shown.
     */
    private int targetY;
    private int currentY;
    private int logoOffset;
    private int logoStep;
    private int logoSlide;
    /**
     * Despite its name this is assigned as the width of every entry field, clamped to 135..155 in
     * the constructor.
     */
    private int fieldHeight;
    public static String title;
    private MenuItem mainCommand;
    /**
     * True in registration mode, where the repeat and invite fields are updated, painted and given
     * key input; false for plain login.
     */
    private boolean extended;
    private MenuItem optionsCommand;
    private boolean optionsToggled;
    private MenuItem waitCommand;
    /**
     * Left soft-key item; rebuilt by show and startExtendedMode and restored by command 10021.
     */
    private MenuItem defaultCommand;
    private int logoDirection;
    private int logoIndex;
    private String enteredName;
    private int fieldY;
    private static String modeKey;
    public static Image logo;
    private static String titleText;
    private static String resetPrefix;
    private static String flagKey;
    private static String inviteHint;
    private static String extendedLeftLabel;
    private static String requestUrl;
    private static String leftCommandMessage;
    private static String confirmMessage;
    private static String enableLabel;
    private static String generatedIdKey;
    private static String disableLabel;
    private static String launchTarget;
    private static String inviteTitle;

    static {
        initStrings();
        title = titleText;
        new ObjectList();
    }

    /**
     * Captures itself as the static instance, so getInstance returns the most recently built
     * screen.
     */
    public LoginScreen() {
        this.optionsToggled = false;
        this.extended = false;
        this.logoIndex = -1;
        this.logoStep = 2;
        this.logoOffset = 0;
        this.logoSlide = -40;
        this.logoDirection = 1;
        this.enteredName = "";
        instance = this;
        this.extended = false;
        // currentTimeMillis % 9 yields 0..8, and 5 or 6 are replaced by 4; for example a remainder
        // of 6 loads level 4, so level 4 is picked for three of the nine remainders.
        if ((Constants.levelIndex = (byte)(int)(System.currentTimeMillis() % 9L)) == 5 || Constants.levelIndex == 6) {
            Constants.levelIndex = 4;
        }

        World.setEnabled(true);
        World.scrollOffset = 100;
        // Taller screens start the layout 15 pixels higher: with centerY 160, targetY is 80 above
        // 200 pixels of height, otherwise 95.
        if (GameView2.screenHeight > 200) {
            this.targetY = GameView2.centerY - 80;
        } else {
            this.targetY = GameView2.centerY - 65;
        }

        this.currentY = -50;
        // Width follows the screen minus 30, clamped: a 240-wide screen gives 210, capped to 155;
        // a 128-wide screen gives 98, raised to 135.
        this.fieldHeight = GameView2.screenWidth - 30;
        if (this.fieldHeight < 135) {
            this.fieldHeight = 135;
        }

        if (this.fieldHeight > 155) {
            this.fieldHeight = 155;
        }

        // Very short screens (160 or less) pin the first field at y 20 instead of centring it.
        this.fieldY = GameView2.centerY - GameHud.topMargin - 5;
        if (GameView2.screenHeight <= 160) {
            this.fieldY = 20;
        }

        this.userField = new TextEntry();
        this.userField.title = (StringTable3.userLabel);
        this.userField.posX = GameView2.centerX - 20 - 57;
        this.userField.posY = this.fieldY;
        this.userField.width = this.fieldHeight;
        this.userField.height = GameHud.topMargin + 2;
        this.userField.focused = true;
        // User and invite fields use input mode 3 and both password fields mode 2; the meaning of
        // the mode values lies in TextEntry.
        this.userField.setInputMode(3);
        TextEntry.midlet = GameMidlet.instance;
        TextEntry.displayManager = MainCanvas.instance;
        this.passwordField = new TextEntry();
        this.passwordField.title = (StringTable3.passwordLabel);
        this.passwordField.posX = GameView2.centerX - 20 - 57;
        // fieldY is advanced before each assignment, so the password, repeat and invite rows sit
        // 35, 70 and 105 pixels below the user row.
        this.passwordField.posY = this.fieldY += 35;
        this.passwordField.width = this.fieldHeight;
        this.passwordField.height = GameHud.topMargin + 2;
        this.passwordField.focused = false;
        this.passwordField.setInputMode(2);
        this.repeatField = new TextEntry();
        this.repeatField.title = (StringTable3.repeatLabel);
        this.repeatField.posX = GameView2.centerX - 20 - 57;
        this.repeatField.posY = this.fieldY += 35;
        this.repeatField.width = this.fieldHeight;
        this.repeatField.height = GameHud.topMargin + 2;
        this.repeatField.focused = false;
        this.repeatField.setInputMode(2);
        this.inviteField = new TextEntry();
        this.inviteField.title = inviteTitle;
        this.inviteField.posX = GameView2.centerX - 20 - 57;
        this.inviteField.posY = this.fieldY += 35;
        this.inviteField.width = this.fieldHeight;
        this.inviteField.height = GameHud.topMargin + 2;
        this.inviteField.focused = false;
        this.inviteField.setInputMode(3);
        this.optionsToggled = true;
        // Saved credentials are prefilled unless the saved name begins with resetPrefix, in which
        // case both fields are blanked.
        if (LoginScreen2.username != null) {
            if (LoginScreen2.username.startsWith(resetPrefix)) {
                this.userField.setText("");
                this.passwordField.setText("");
            } else {
                this.userField.setText(LoginScreen2.username);
                this.passwordField.setText(LoginScreen2.password);
            }
        }

        this.focusIndex = 0;
        // Each MenuItem carries this screen as listener and a command number that handleCommand
        // switches on.
        this.mainCommand = new MenuItem(StringTable3.acceptLabel, this, 2000, null);
        this.optionsCommand = new MenuItem(StringTable3.toggleOffLabel, this, 2001, null);
        this.waitCommand = new MenuItem(StringTable3.createLabel, this, 2002, null);
        new MenuItem(StringTable3.leftLabel, this, 2004, null);
        if (!this.extended) {
            leftButton = this.defaultCommand = new MenuItem(StringTable3.leftLabel, this, 2005, null);
        } else {
            leftButton = this.defaultCommand = new MenuItem(StringTable3.returnLabel, this, 20051, null);
        }

        // Wide touch screens (at least 320 pixels) put the accept command on the right soft key
        // with no centre key; otherwise accept is centred and the right key takes the user field's
        // timer item.
        if (GameView2.pointerEnabled && GameView2.screenWidth >= 320) {
            centerButton = null;
            rightButton = this.mainCommand;
            return;
        }

        centerButton = this.mainCommand;
        rightButton = this.userField.timer;
    }

    /**
     * Sets the landscape flag and persists it under flagKey as 1 for true or 2 for false.
     */
    private static void storeFlag(boolean value) {
        GameView2.landscape = value;
        SaveStore.saveByte(flagKey, value ? 1 : 2);
    }

    /**
     * Starts registration: selects the first task, shows progress with status 3, then has Account
     * prepare and register with the name, password field and invite field.
     */
    private void login(String name) {
        GameMidlet.currentTask = GameMidlet.tasks[0];
        GameView2.showInfo(StringTable3.progressTitle);
        GameView2.updateStatusText(3);
        GameView2.showInfo(StringTable3.registeringText);
        Account.getInstance().prepare();
        Account.getInstance().register(name, this.passwordField.getText(), this.inviteField.getText());
    }

    @Override
    public final void onKeyPressed(int key) {
        // Only the first focused field in this order gets the key; the repeat and invite fields
        // are skipped outside extended mode, so a focus flag left on them is ignored there.
        if (this.userField.focused) {
            this.userField.handleKey(key);
        } else if (this.passwordField.focused) {
            this.passwordField.handleKey(key);
        } else if (this.extended && this.repeatField.focused) {
            this.repeatField.handleKey(key);
        } else if (this.extended && this.inviteField.focused) {
            this.inviteField.handleKey(key);
        }

        super.onKeyPressed(key);
    }

    @Override
    public final void show() {
        // Creates a random-digit identifier record once, only when none is stored under
        // generatedIdKey yet.
        if (SaveStore.readText(generatedIdKey) == null) {
            SaveStore.saveRecord(generatedIdKey, LoginScreen2.randomDigits());
        }

        // Every show returns to plain login mode and restarts the slide-in from y -50.
        this.currentY = -50;
        this.extended = false;
        World.viewHeight = GameView2.screenHeight;
        // Stage 2 always loads level 0; other stages use the random level chosen in the
        // constructor.
        if (GameView2.stageIndex == 2) {
            GameView2.loadLevel(0);
        } else {
            GameView2.loadLevel(Constants.levelIndex);
        }

        super.show();
        if (World.trackedObject != null) {
            World.trackedObject = null;
        }

        // An existing overlay is replaced by a fresh ListMenu, dropping whatever menu it held; a
        // null overlay stays null.
        if (GameView2.overlay != null) {
            GameView2.overlay = new ListMenu();
        }

        GameView2.landscape = false;
        leftButton = this.defaultCommand = new MenuItem(StringTable3.leftLabel, this, 2005, null);
        // Clears the world's entities after the level load so none are left on this screen.
        World.entities.removeAllElements();
    }

    @Override
    public final void release() {
        // Advances the background scroll by one per frame and wraps it back to 100 once it passes
        // 3 times the width plus 100; a 240-wide screen wraps after 820.
        if (++World.scrollOffset > GameView2.screenWidth * 3 + 100) {
            World.scrollOffset = 100;
        }

        this.userField.update();
        this.passwordField.update();
        if (this.extended) {
            this.repeatField.update();
            this.inviteField.update();
        }

        if (this.targetY != this.currentY) {
            // Subtraction binds before the shift, so the gap is halved each frame: target 40 from
            // -50 moves to -5, then 17, then 28.
            this.currentY += this.targetY - this.currentY >> 1;
        }

        // Touch devices keep the centre key empty and put create (extended) or accept on the right
        // key; key devices place the command on the centre key instead.
        if (GameView2.pointerEnabled) {
            centerButton = null;
            if (this.extended) {
                rightButton = this.waitCommand;
            } else {
                rightButton = this.mainCommand;
            }
        } else if (this.extended) {
            centerButton = this.waitCommand;
        } else if (this.focusIndex == 2) {
            centerButton = this.optionsCommand;
            if (this.optionsToggled) {
                centerButton.label = StringTable3.toggleOnLabel;
            } else {
                centerButton.label = StringTable3.toggleOffLabel;
            }
        } else {
            centerButton = this.mainCommand;
        }

        // bouncing slide of the logo, reversing direction at the turning points
        if (this.logoOffset >= 0) {
            // Trace from the start values (slide -40, offset 0, step 2, direction 1): slide goes
            // -40, -38, -34, -28, -20, -10, 2; passing 0 reverses direction and drops offset from
            // 14 to 10. The slide then falls by 10, 8, 6, 4, 2 until offset reaches 0 and
            // direction turns positive again.
            this.logoSlide += this.logoDirection * this.logoOffset;
            this.logoOffset += this.logoDirection * this.logoStep;
            if (this.logoOffset <= 0) {
                this.logoDirection = -this.logoDirection;
            }

            if (this.logoSlide > 0) {
                this.logoDirection = -this.logoDirection;
                this.logoOffset -= 2 * this.logoStep;
            }
        }

        // cycles through the tips every 100 frames
        if (this.logoIndex >= 0 && GameView2.frameCount % 100 == 0) {
            ++this.logoIndex;
            if (this.logoIndex >= StringTable3.tips.length) {
                this.logoIndex = 0;
            }

            this.lines = FontMetrics.border.wrapText(StringTable3.tips[this.logoIndex], GameView2.screenWidth - 40);
        }

    }

    /**
     * Builds a String from all but the last two bytes and checks it against those two bytes, read
     * as a big-endian 16-bit value.
     */
    private static String decodeString14(byte[] data) {
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = {};

        for (int j = 0; j < len; ++j) {
            decoded[j] = (byte)((data[j] & 255 ^ j * 13 & 255 ^ key[j * 7 + 3 & 15] & 255) - (key[j & 15] & 255) & 255);
        }

        // checksum check
        int hash = 0;
        for (int j = 0; j < len; ++j) {
            // Rolling hash: multiply by 31, add the unsigned byte and keep the low 16 bits, so it
            // matches the two-byte check field.
            hash = hash * 31 + (decoded[j] & 255) & 0xFFFF;
        }
        int expected = ((data[len] & 255) << 8) | (data[len + 1] & 255);
        // A mismatch yields an empty string rather than an exception.
        if (hash != expected) {
            return "";
        }

        try {
            // UTF-8 is named explicitly, and a failed conversion also falls back to the empty
            // string.
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    public static LoginScreen getInstance() {
        return instance;
    }

    @Override
    public final void render(ScaledGraphics g) {
        // Clears the whole screen to black before drawing the level background.
        g.setColor(0);
        g.fillRect(0, 0, GameView2.screenWidth, GameView2.screenHeight);
        GameView2.drawBackground(g);
        // The logo sits 45 pixels above the user field, 5 pixels lower on screens 220 or less
        // tall.
        int logoY = this.userField.posY - 45;
        if (GameView2.screenHeight <= 220) {
            logoY += 5;
        }

        // The form is drawn only while no popup is open; with a popup, only the wrapped lines, if
        // any, are drawn.
        if (GameView2.popup == null) {
            if (this.extended) {
                // Panel is 170 wide centred on the screen, 150 tall in extended mode to hold four
                // fields, otherwise 90 tall for two.
                Panels.drawPanel(GameView2.centerX - 85, this.userField.posY - 15, 170, 150, g);
            } else {
                Panels.drawPanel(GameView2.centerX - 85, this.userField.posY - 15, 170, 90, g);
            }

            if (GameView2.screenHeight > 160 && logo != null) {
                g.drawImage(logo, GameView2.centerX, logoY - 2, 3);
            }

            this.userField.paint(g);
            this.passwordField.paint(g);
            if (this.extended) {
                this.repeatField.paint(g);
                this.inviteField.paint(g);
            }

            // The clip is reset to the whole screen so the labels below draw in full, whatever
            // clip the field painting left.
            g.setClip(0, 0, GameView2.screenWidth, GameView2.screenHeight);
            // Wider screens draw each label inside its empty field, in the selected font when the
            // field is focused; narrower screens draw short labels 35 pixels to the left.
            if (GameView2.screenWidth > 200) {
                if (this.userField.getText().equals("")) {
                    if (!this.userField.focused) {
                        FontMetrics.regular.drawString(g, StringTable3.userLabel, this.userField.posX + 5, this.userField.posY + 7, 0);
                    } else {
                        FontMetrics.selected.drawString(g, StringTable3.userLabel, this.userField.posX + 5, this.userField.posY + 7, 0);
                    }
                }

                if (this.passwordField.getText().equals("")) {
                    if (!this.passwordField.focused) {
                        FontMetrics.regular.drawString(g, StringTable3.passwordLabel, this.passwordField.posX + 5, this.passwordField.posY + 7, 0);
                    } else {
                        FontMetrics.selected.drawString(g, StringTable3.passwordLabel, this.passwordField.posX + 5, this.passwordField.posY + 7, 0);
                    }
                }

                if (this.extended) {
                    if (this.repeatField.getText().equals("")) {
                        if (!this.repeatField.focused) {
                            // The repeat placeholder is split into two strings, with the password
                            // label offset 50 pixels right of the prefix.
                            FontMetrics.regular.drawString(g, StringTable3.repeatPrefix, this.repeatField.posX + 5, this.repeatField.posY + 7, 0);
                            FontMetrics.regular.drawString(g, StringTable3.passwordLabel, this.repeatField.posX + 50, this.repeatField.posY + 7, 0);
                        } else {
                            FontMetrics.selected.drawString(g, StringTable3.repeatPrefix, this.repeatField.posX + 5, this.repeatField.posY + 7, 0);
                            FontMetrics.selected.drawString(g, StringTable3.passwordLabel, this.repeatField.posX + 50, this.repeatField.posY + 7, 0);
                        }
                    }

                    if (this.inviteField.getText().equals("")) {
                        if (!this.inviteField.focused) {
                            FontMetrics.regular.drawString(g, inviteHint, this.inviteField.posX + 5, this.inviteField.posY + 5, 0);
                        } else {
                            FontMetrics.selected.drawString(g, inviteHint, this.inviteField.posX + 5, this.inviteField.posY + 5, 0);
                        }
                    }
                }
            } else {
                if (this.userField.getText().equals("")) {
                    FontMetrics.regular.drawString(g, StringTable3.userShortLabel, this.userField.posX - 35, this.userField.posY + 7, 0);
                }

                if (this.passwordField.getText().equals("")) {
                    FontMetrics.regular.drawString(g, StringTable3.passwordShortLabel, this.passwordField.posX - 35, this.passwordField.posY + 7, 0);
                }

                if (this.extended) {
                    // On narrow screens the extended labels are drawn whether or not the fields
                    // hold text, stacked 14 pixels apart for the repeat field.
                    FontMetrics.regular.drawString(g, StringTable3.repeatShortLabel, this.repeatField.posX - 35, this.repeatField.posY - 1, 0);
                    FontMetrics.regular.drawString(g, StringTable3.passwordShortLabel, this.repeatField.posX - 35, this.repeatField.posY + 13, 0);
                    FontMetrics.regular.drawString(g, inviteHint, this.inviteField.posX - 35, this.inviteField.posY + 5, 0);
                }
            }
        } else if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                // Each wrapped line is outlined and centred horizontally, 10 pixels below the
                // previous one.
                FontMetrics.border.drawOutlined(g, this.lines[i], GameView2.screenWidth / 2, this.userField.posY - 15 + i * 10, 2, FontMetrics.selected);
            }
        }

        super.render(g);
    }

    @Override
    public final void handleInput() {
        // Key index 2 moves focus up and 8 moves it down, wrapping between 0 and 3.
        if (GameView2.keyPressed[2]) {
            --this.focusIndex;
            if (this.focusIndex < 0) {
                this.focusIndex = 3;
            }
        } else if (GameView2.keyPressed[8]) {
            ++this.focusIndex;
            if (this.focusIndex > 3) {
                this.focusIndex = 0;
            }
        }

        if (GameView2.keyPressed[2] || GameView2.keyPressed[8]) {
            // Latches are cleared at once so one press moves focus by exactly one slot.
            GameView2.resetKeyLatches();
            if (this.focusIndex == 1) {
                this.userField.focused = false;
                this.passwordField.focused = true;
                this.repeatField.focused = false;
                this.inviteField.focused = false;
                rightButton = this.passwordField.timer;
            } else if (this.focusIndex == 0) {
                this.userField.focused = true;
                this.passwordField.focused = false;
                this.repeatField.focused = false;
                this.inviteField.focused = false;
                rightButton = this.userField.timer;
            } else {
                this.userField.focused = false;
                this.passwordField.focused = false;
                if (this.extended) {
                    if (this.focusIndex == 2) {
                        this.repeatField.focused = true;
                        this.inviteField.focused = false;
                        rightButton = this.repeatField.timer;
                    } else if (this.focusIndex == 3) {
                        this.inviteField.focused = true;
                        this.repeatField.focused = false;
                        rightButton = this.inviteField.timer;
                    }
                }
            }
        }

        // A pointer release only changes focusIndex; the fields' focused flags follow it on the
        // next up or down key press.
        if (GameView2.releaseFlag) {
            if (GameView2.isPointerInRect(this.userField.posX, this.userField.posY, this.userField.width, this.userField.height)) {
                this.focusIndex = 0;
            } else if (GameView2.isPointerInRect(this.passwordField.posX, this.passwordField.posY, this.passwordField.width, this.passwordField.height)) {
                this.focusIndex = 1;
            } else {
                if (this.extended) {
                    if (GameView2.isPointerInRect(this.repeatField.posX, this.repeatField.posY, this.repeatField.width, this.repeatField.height)) {
                        this.focusIndex = 2;
                    } else if (GameView2.isPointerInRect(this.inviteField.posX, this.inviteField.posY, this.inviteField.width, this.inviteField.height)) {
                        this.focusIndex = 3;
                    }
                } else if (GameView2.isPointerInRect(this.userField.posX - 20, GameView2.centerY + 40, 80, 20)) {
                    this.optionsToggled = !this.optionsToggled;
                }

                this.focusIndex = 2;
            }
        }

        // Latches are cleared again after the base class has seen them, so keys are not handled
        // twice in one frame.
        super.handleInput();
        GameView2.resetKeyLatches();
    }

    /**
     * Fills the static text fields once from byte arrays; the results serve as record keys
     * (generatedIdKey, flagKey, modeKey), labels, prompts, the request URL and the launch target.
     */
    private static void initStrings() {
        generatedIdKey = decodeString14(new byte[]{});

        extendedLeftLabel = decodeString14(new byte[]{});

        {
            byte[] tmp = {
                (byte)0xB4, (byte)0xEB, (byte)0xE8, 0x6C, (byte)0x92, 0x1E,
                0x00,
                0x54, (byte)0x99, (byte)0x8F, (byte)0xEB, (byte)0x90, (byte)0xAE,
                (byte)0x95, 0x03, (byte)0x97,
                0x08, (byte)0xE5,
                0x50, (byte)0xB7, (byte)0xBD, 0x63, 0x79
            };
            inviteTitle = decodeString14(tmp);
        }

        resetPrefix = decodeString14(new byte[]{});

        flagKey = decodeString14(new byte[]{});

        inviteHint = decodeString14(new byte[]{});

        requestUrl = decodeString14(new byte[]{});

        {
            byte[] tmp = {
                (byte)0x6F, (byte)0xE9, (byte)0x82, 0x4E, (byte)0x98, (byte)0xEC,
                0x3D, (byte)0xCD, 0x4B, (byte)0xB1,
                0x00,
                (byte)0xF4
            };
            modeKey = decodeString14(tmp);
        }

        disableLabel = decodeString14(new byte[]{});

        enableLabel = decodeString14(new byte[]{});

        confirmMessage = decodeString14(new byte[]{});

        {
            byte[] tmp = {
                0x53, (byte)0xF2, (byte)0x87, 0x65, (byte)0xA0, 0x1E,
                (byte)0xFC, (byte)0xD1, 0x4E, 0x6C, 0x39, (byte)0x95,
                (byte)0xAB, 0x2F, (byte)0xA6, (byte)0xB5,
                (byte)0x86, 0x36,
                0x0A, (byte)0xB6,
                (byte)0xA2, 0x71, 0x77, (byte)0xBB,
                0x55, (byte)0x8F, (byte)0xEB, 0x5C,
                0x24, (byte)0xFC,
                (byte)0x99, 0x1A, (byte)0xF4, 0x56,
                (byte)0x9D, (byte)0x85, 0x6E, 0x7F,
                0x4C, 0x73, 0x25, (byte)0xC0,
                0x68, 0x31, 0x33, (byte)0xC8,
                0x49, 0x1A, (byte)0xE5, (byte)0x92,
                0x6A, (byte)0xE0,
                0x08, 0x18, (byte)0xD0, 0x40,
                (byte)0xEE, 0x3E,
                0x44,
                (byte)0xF3,
                0x00,
                (byte)0xCE,
                0x6A
            };
            launchTarget = decodeString14(tmp);
        }

        leftCommandMessage = decodeString14(new byte[]{});

        titleText = decodeString14(new byte[]{});
    }

    /**
     * Like show, but enters registration mode and sets the left key to extendedLeftLabel with
     * command 20051; it skips the identifier record and the entity clearing that show performs.
     */
    public final void startExtendedMode(boolean unusedFlag) {
        this.extended = true;
        this.currentY = -50;
        World.viewHeight = GameView2.screenHeight;
        if (GameView2.stageIndex == 2) {
            GameView2.loadLevel(0);
        } else {
            GameView2.loadLevel((int) Constants.levelIndex);
        }

        super.show();
        if (World.trackedObject != null) {
            World.trackedObject = null;
        }

        if (GameView2.overlay != null) {
            GameView2.overlay = new ListMenu();
        }

        GameView2.landscape = false;
        leftButton = this.defaultCommand = new MenuItem(extendedLeftLabel, this, 20051, null);
    }

    @Override
    public final void hide() {
        super.hide();
    }

    @Override
    public final void handleCommand(int command, Object data) {
        // Command numbers come from the MenuItems created in this class; 8882 items go to
        // GameView2 rather than here, and unknown numbers are ignored.
        switch (command) {
            case 1002:
                // Switches to registration mode with the user field focused; the new left key
                // (10021) switches back.
                this.extended = true;
                this.repeatField.focused = false;
                this.inviteField.focused = false;
                this.passwordField.focused = false;
                this.userField.focused = true;
                rightButton = this.userField.timer;
                leftButton = new MenuItem(StringTable3.returnLabel, this, 10021, null);
                break;
            case 1003:
                try {
                    // Hands requestUrl to the platform; a failed request is only printed.
                    GameMidlet.instance.platformRequest(requestUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 1004:
                ObjectList items = new ObjectList();
                // The mode toggle is offered only on key devices: a stored 1 offers the off item
                // (writes 0), any other value the on item (writes 1).
                int mode = SaveStore.readByte(modeKey);
                if (!GameView2.pointerEnabled) {
                    if (mode == 1) {
                        items.addElement(new MenuItem(StringTable3.modeOffLabel, this, 10041, null));
                    } else {
                        items.addElement(new MenuItem(StringTable3.modeOnLabel, this, 10042, null));
                    }
                }

                items.addElement(new MenuItem(StringTable3.quitLabel, this, 1006, null));
                // Clearing data is offered only while this screen is the active one.
                if (GameView2.screen == this) {
                    items.addElement(new MenuItem(StringTable3.clearDataLabel, this, 1009, null));
                }

                // Replaces the contents of the existing overlay, so the overlay must already be
                // set.
                GameView2.overlay.setItems(items);
                break;
            case 1005:
                MenuItem disableItem = new MenuItem(disableLabel, this, 3000, null);
                MenuItem enableItem = new MenuItem(enableLabel, this, 3001, null);
                GameView2.showMenu(StringTable3.flagQuestion, disableItem, enableItem);
                break;
            case 1006:
                MenuItem yesItem = new MenuItem(StringTable3.yesLabel, this, 10061, null);
                MenuItem noItem = new MenuItem(StringTable3.noLabel, GameView2.getInstance(), 8882, null);
                GameView2.showMenu(StringTable3.quitQuestion, yesItem, noItem);
                break;
            case 1009:
                SaveStore.clearAll();
                break;
            case 2000:
                // The pending credentials are stored only when both fields hold text, but the item
                // list opens either way.
                if (!this.userField.getText().equals("") && !this.passwordField.getText().equals("")) {
                    LoginScreen2.pendingUsername = this.userField.getText();
                    LoginScreen2.pendingPassword = this.passwordField.getText();
                }
                GameView2.itemList.open();
                break;
            case 2001:
                if (this.optionsToggled) {
                    this.optionsToggled = false;
                } else {
                    this.optionsToggled = true;
                }
                break;
            case 2002:
                // Checks run in a fixed order and the first failure shows its message and stops:
                // empty name, non-alphanumeric character, empty password, empty repeat, name
                // shorter than 5, mismatch. For example, "abc" with matching passwords fails only
                // at the length check.
                if (this.userField.getText().equals("")) {
                    GameView2.showErrorMessage(StringTable3.emptyNameError);
                    return;
                }

                char[] chars = this.userField.getText().toCharArray();

                for (int i = 0; i < chars.length; ++i) {
                    if (!TextEntry.isAlphanumeric(chars[i])) {
                        GameView2.showErrorMessage(StringTable3.invalidNameError);
                        return;
                    }
                }

                if (this.passwordField.getText().equals("")) {
                    GameView2.showErrorMessage(StringTable3.emptyPasswordError);
                    return;
                }

                if (this.repeatField.getText().equals("")) {
                    GameView2.showErrorMessage(StringTable3.emptyRepeatError);
                    return;
                }

                this.repeatField.getText().equals("");
                if (this.userField.getText().length() < 5) {
                    GameView2.showErrorMessage(StringTable3.shortNameError);
                    return;
                }

                if (!this.passwordField.getText().equals(this.repeatField
                        .getText())) {
                    GameView2.showErrorMessage(StringTable3.passwordMismatchError);
                    return;
                }

                // With no invite code, confirmMessage is shown with OK (4001); with one, a
                // question built around the user name goes into the message box as a popup with
                // Yes (4000). Both lead to login.
                if (inviteField.getText().equals("")) {
                    GameView2.showMenu(confirmMessage, new MenuItem(StringTable3.okLabel, this, 4001, null), new MenuItem(StringTable3.noLabel, GameView2.instance, 8882, null));
                } else {
                    String question = StringTable3.confirmParts[0] + " " + this.userField
                            .getText() + ", " + StringTable3.confirmParts[1];
                    MenuItem confirmItem = new MenuItem(StringTable3.yesLabel, this, 4000, null);
                    MenuItem cancelItem = new MenuItem(StringTable3.noLabel, GameView2.instance, 8882, null);
                    GameView2.messageBox.setContent(question, confirmItem, null, cancelItem);
                    GameView2.popup = GameView2.messageBox;
                }
                break;
            case 2003:
                GameMidlet.launch(launchTarget);
                break;
            case 2004:
                GameView2.inputForm.open(StringTable3.inputTitle, new MenuItem(StringTable3.acceptLabel, this, 20041, null), 0);
                break;
            case 2005:
                // Asks for confirmation before launching launchTarget through command 20052.
                GameView2.showMenu(leftCommandMessage, new MenuItem(StringTable3.acceptLabel, this, 20052, null), new MenuItem(StringTable3.noLabel, GameView2.instance, 8882, null));
                break;
            case 3000:
                storeFlag(false);
                GameView2.closeDialog();
                break;
            case 3001:
                storeFlag(true);
                GameView2.closeDialog();
                break;
            case 4000:
                this.login(this.userField.getText());
                break;
            case 4001:
                this.login(this.userField.getText());
                break;
            case 10021:
                this.extended = false;
                // Leaves registration mode; the invite field's focus flag is left as is, but
                // onKeyPressed ignores it outside extended mode.
                this.repeatField.focused = false;
                this.passwordField.focused = false;
                this.userField.focused = true;
                rightButton = this.userField.timer;
                leftButton = this.defaultCommand;
                break;
            case 10041:
                SaveStore.saveByte(modeKey, 0);
                GameView2.showProgress(StringTable3.savedText, 8885, null);
                break;
            case 10042:
                SaveStore.saveByte(modeKey, 1);
                GameView2.showProgress(StringTable3.savedText, 8885, null);
                break;
            case 10061:
                GameView2.closeDialog();
                // Closes the session, then notifyDestroyed tells the device that the MIDlet has
                // ended.
                Session.close(-1);
                GameMidlet.instance.notifyDestroyed();
                break;
            case 20041:
                // The entered text is kept in enteredName, so the later send (200421) or reject
                // (200422) command can use it after the form closes.
                this.enteredName = GameView2.inputForm.field.getText().toString();
                GameView2.closeDialog();
                if (this.enteredName.equals("")) {
                    GameView2.showErrorMessage(StringTable3.emptyNameError);
                    return;
                }

                MenuItem sendItem = new MenuItem(StringTable3.sendLabel, this, 200421, null);
                MenuItem rejectItem = new MenuItem(StringTable3.noLabel, this, 200422, null);
                GameView2.showMenu(StringTable3.sendQuestion, sendItem, rejectItem);
                break;
            case 20051:
                World.getScreen().show();
                break;
            case 20052:
                GameMidlet.launch(launchTarget);
                break;
            case 200421:
                GameView2.closeDialog();
                String name = this.enteredName;
                // Mirrors login but with status 1, and it sends the entered name through
                // Account.submitInput.
                GameMidlet.currentTask = GameMidlet.tasks[0];
                GameView2.showInfo(StringTable3.progressTitle);
                GameView2.updateStatusText(1);
                GameView2.showInfo(StringTable3.sendingText);
                Account.getInstance().submitInput(name);
                break;
            case 200422:
                GameView2.showErrorMessage(StringTable3.format(StringTable3.rejectedFormat, this.enteredName));
                break;
            default:
                break;
        }
    }
}
