/*
 * Runs a login and registration menu. The constructor lays out four text inputs and the command
 * buttons. activate or enterRegisterMode then prepares the background stage and soft keys, after
 * which handleInput, onKeyPressed, onDestroy and paint take input, advance the animation and draw.
 * The registering flag switches between a two-field login form and a four-field registration form,
 * and it decides which fields get ticks, keys, pointer focus and drawing. Buttons carry numeric
 * ids that come back into handleCommand, which validates input, opens dialogs, writes settings to
 * SaveStore and starts a login or name submission through Network.
 */
package app.strings;

import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends HudScreen implements ActionListener {
    public static boolean showHint;
    /**
     * Optional logo; paint draws it only when it is set and the screen is taller than 160.
     */
    public static Image logo;
    /**
     * Assigned from the decoded titleText when the class loads.
     */
    public static String title;
    /**
     * The most recently constructed screen, returned by getInstance.
     */
    private static MainMenuScreen instance;
    private TextInput nameField;
    private TextInput passwordField;
    private TextInput emailField;
    private TextInput serverField;
    private Button playCommand;
    /**
     * Focused row: 0 name, 1 password, 2 retype, 3 server. handleInput keeps it in 0..3 by
     * wrapping.
     */
    private int focusIndex;
    private Button settingsCommand;
    private Button exitCommand;
    private Button backCommand;
    private String[] helpLines;
    /**
     * currentY eases toward targetY on each update, and every activation resets it to -50.
     */
    private int currentY;
    private int targetY;
    /**
     * Running y used while stacking the fields, each one 35 pixels below the previous one.
     */
    private int fieldY;
    /**
     * Screen width minus 30, clamped to 135..155.
     */
    private int fieldWidth;
    /**
     * Flipped by command 2001 or by a tap on the strip below the fields; it picks the settings
     * button label when row 2 has focus.
     */
    private boolean nameSwitchOn = false;
    /**
     * True in registration mode, where the retype and server fields are active and drawn.
     */
    private boolean registering = false;
    /**
     * Index into StringTable.tips; a negative value turns tip rotation off.
     */
    private int bannerIndex = -1;
    /**
     * Name read from the page dialog by command 20041, later used by 200421 and 200422.
     */
    private String registeredName = "";
    /**
     * Bounce state: the offset starts at -40 and climbs with a velocity that grows by bounceSpeed
     * each frame, and the direction flips at the top and the bottom.
     */
    private int bounceOffset = -40;
    private int bounceSpeed = 2;
    private int bounceVel = 0;
    private int bounceDir = 1;

    /**
     * Keys, labels and the request url, filled by initStrings from encoded byte arrays before
     * anything else reads them.
     */
    private static String cacheKey;
    private static String titleText;
    private static String registerBackLabel;
    private static String confirmTitle;
    private static String serverHint;
    private static String nameHint;
    private static String requestUrl;
    private static String toggleKey;
    private static String offLabel;
    private static String onLabel;
    private static String linkTarget;
    private static String clearPrefix;
    private static String settingKey;
    private static String linkPrompt;

    static {
        // initStrings must run first so that title copies an already decoded titleText.
        initStrings();
        title = titleText;
        new SyncVector();
    }

    public MainMenuScreen() {
        // Published at once so getInstance returns this screen even before it is activated.
        instance = this;
        registering = false;

        // Milliseconds modulo 9 give 0..8, and 5 and 6 are mapped to 4, so the stage ends up as
        // one of 0-4, 7 or 8.
        Config.stageIndex = (byte) (System.currentTimeMillis() % 9L);
        if (Config.stageIndex == 5 || Config.stageIndex == 6) {
            Config.stageIndex = 4;
        }
        GameState.init(true);
        // Starts at 100, the same value the per-frame update wraps back to.
        GameState.scrollX = 100;

        // Taller screens place the panel higher; for example, height 320 gives halfHeight 160 and
        // targetY 80.
        if (GameCanvas.screenHeight > 200) {
            targetY = GameCanvas.halfHeight - 80;
        } else {
            targetY = GameCanvas.halfHeight - 65;
        }

        // -50 starts the slide-in above the top edge.
        currentY = -50;
        fieldWidth = GameCanvas.screenWidth - 30;

        // For example, width 240 gives 210, clamped down to 155; width 128 gives 98, raised to
        // 135.
        if (fieldWidth < 135) {
            fieldWidth = 135;
        }
        if (fieldWidth > 155) {
            fieldWidth = 155;
        }

        // Screens 160 or less tall pin the first field at y 20, giving rows at 20, 55, 90 and 125.
        fieldY = GameCanvas.halfHeight - HudScreen.rowHeight - 5;
        if (GameCanvas.screenHeight <= 160) {
            fieldY = 20;
        }

        nameField = new TextInput();
        nameField.hint = StringTable.usernameHint;
        // All four fields share x = halfWidth - 77, for example 43 on a 240-wide screen.
        nameField.x = GameCanvas.halfWidth - 20 - 57;
        nameField.y = fieldY;
        nameField.maxWidth = fieldWidth;
        nameField.maxHeight = HudScreen.rowHeight + 2;
        // Only the name field starts focused, which matches focusIndex 0.
        nameField.hasFocus = true;
        nameField.setInputMode(3);
        // Static hooks shared by every TextInput, set here.
        TextInput.midlet = GameMidlet.instance;
        TextInput.canvas = GameCanvas2.instance;

        fieldY += 35;
        passwordField = new TextInput();
        passwordField.hint = StringTable.passwordHint;
        passwordField.x = GameCanvas.halfWidth - 20 - 57;
        passwordField.y = fieldY;
        passwordField.maxWidth = fieldWidth;
        passwordField.maxHeight = HudScreen.rowHeight + 2;
        passwordField.hasFocus = false;
        passwordField.setInputMode(2);

        fieldY += 35;
        emailField = new TextInput();
        emailField.hint = StringTable.confirmHint;
        emailField.x = GameCanvas.halfWidth - 20 - 57;
        emailField.y = fieldY;
        emailField.maxWidth = fieldWidth;
        emailField.maxHeight = HudScreen.rowHeight + 2;
        emailField.hasFocus = false;
        emailField.setInputMode(2);

        fieldY += 35;
        serverField = new TextInput();
        serverField.hint = serverHint;
        serverField.x = GameCanvas.halfWidth - 20 - 57;
        serverField.y = fieldY;
        serverField.maxWidth = fieldWidth;
        serverField.maxHeight = HudScreen.rowHeight + 2;
        serverField.hasFocus = false;
        serverField.setInputMode(3);

        // Starting true means the settings button first shows toggleOnLabel.
        nameSwitchOn = true;
        // Credentials left by ServerSelectScreen prefill the login fields, unless the stored name
        // starts with clearPrefix, in which case both fields are emptied.
        if (ServerSelectScreen.userName != null) {
            if (ServerSelectScreen.userName.startsWith(clearPrefix)) {
                nameField.setText("");
                passwordField.setText("");
            } else {
                nameField.setText(ServerSelectScreen.userName);
                passwordField.setText(ServerSelectScreen.password);
            }
        }

        focusIndex = 0;
        // These ids come back into handleCommand: 2000 logs in, 2001 toggles, 2002 runs the
        // registration checks.
        playCommand = new Button(StringTable.okLabel, this, 2000, null);
        settingsCommand = new Button(StringTable.toggleLabel, this, 2001, null);
        backCommand = new Button(StringTable.submitLabel, this, 2002, null);
        new Button(StringTable.moreLabel, this, 2004, null);

        // registering was set false just above, so this always builds the 2005 button.
        if (!registering) {
            leftAction = exitCommand = new Button(StringTable.moreLabel, this, 2005, null);
        } else {
            leftAction = exitCommand = new Button(StringTable.backLabel, this, 20051, null);
        }

        // Large touch screens put login on the right soft key and leave the centre empty;
        // otherwise login is the centre key and the right key belongs to the name field.
        if (GameCanvas.pointerSupported && GameCanvas.screenWidth >= 320) {
            centerAction = null;
            rightAction = playCommand;
        } else {
            centerAction = playCommand;
            rightAction = nameField.actionButton;
        }
    }

    public static MainMenuScreen getInstance() {
        return instance;
    }

    /**
     * Sets the canvas flag and persists it under settingKey, storing 1 for true and 2 for false.
     */
    private static void saveSoundSetting(boolean enabled) {
        GameCanvas.useAltTitle = enabled;
        SaveStore.saveByte(settingKey, enabled ? 1 : 2);
    }

    /**
     * Selects the first entry, shows the wait and login notices, then prepares the network and
     * sends the name. The password and server text are read live from their fields, not passed in.
     */
    private void submitLogin(String username) {
        GameMidlet.selectedEntry = GameMidlet.entries[0];
        GameCanvas.showNotice(StringTable.waitText);
        GameCanvas.updateTitle(3);
        GameCanvas.showNotice(StringTable.loginText);
        Network.getInstance().prepare();
        Network.getInstance().login(username, passwordField.getText(), serverField.getText());
    }

    /**
     * Decodes one label: each byte is XORed with its index times 13 and with a key byte, then a
     * second key byte is subtracted, all modulo 256. The final two bytes are not decoded.
     */
    private static String decodeString8(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] plain = new byte[len];
        byte[] key = new byte[]{};

        for (int k = 0; k < len; k++) {
            plain[k] = (byte) ((encoded[k] & 0xFF ^ k * 13 & 0xFF ^ key[k * 7 + 3 & 0xF] & 0xFF) - (key[k & 0xF] & 0xFF) &
                    0xFF);
        }

        // the last two bytes hold a checksum of the decoded text
        int checksum = 0;
        // A rolling hash times 31, kept to 16 bits. For example, bytes 65 and 66 give 65, then
        // 65*31+66 = 2081, which must match stored bytes 0x08 and 0x21.
        for (int m = 0; m < len; m++) {
            checksum = checksum * 31 + (plain[m] & 0xFF) & 0xFFFF;
        }

        // A checksum mismatch or a UTF-8 failure gives an empty string instead of an exception.
        if (checksum != ((encoded[len] & 0xFF) << 8 | encoded[len + 1] & 0xFF)) {
            return "";
        } else {
            try {
                return new String(plain, 0, len, "UTF-8");
            } catch (Exception ex) {
                return "";
            }
        }
    }

    /**
     * Runs from the static initializer and assigns every static label field that paint and
     * handleCommand read later.
     */
    private static void initStrings() {
        cacheKey = decodeString8(new byte[]{});
        registerBackLabel = decodeString8(new byte[]{});
        serverHint = decodeString8(new byte[]{-76, -21, -24, 108, -110, 30, 0, 84, -103, -113, -21, -112, -82, -107, 3,
                -105, 8, -27, 80, -73, -67, 99, 121});
        clearPrefix = decodeString8(new byte[]{});
        settingKey = decodeString8(new byte[]{});
        nameHint = decodeString8(new byte[]{});
        requestUrl = decodeString8(new byte[]{});
        toggleKey = decodeString8(new byte[]{111, -23, -126, 78, -104, -20, 61, -51, 75, -79, 0, -12});
        offLabel = decodeString8(new byte[]{});
        onLabel = decodeString8(new byte[]{});
        confirmTitle = decodeString8(new byte[]{});
        linkTarget = decodeString8(new byte[]{83, -14, -121, 101, -96, 30, -4, -47, 78, 108, 57, -107, -85, 47, -90, -75,
                -122, 54, 10, -74, -94, 113, 119, -69, 85, -113, -21, 92, 36, -4, -103, 26, -12, 86, -99, -123, 110, 127,
                76, 115, 37, -64, 104, 49, 51, -56, 73, 26, -27, -110, 106, -32, 8, 24, -48, 64, -18, 62, 68, -13, 0,
                -50, 106});
        linkPrompt = decodeString8(new byte[]{});
        titleText = decodeString8(new byte[]{});
    }

    /**
     * Prepares the screen each time it becomes current and puts it back into login mode.
     */
    @Override
    public final void activate() {
        // on the first launch, store a generated id
        if (SaveStore.loadText(cacheKey) == null) {
            SaveStore.saveText(cacheKey, ServerSelectScreen.generateDeviceId());
        }
        // Restarts the slide-in from above the screen.
        currentY = -50;
        registering = false;
        GameState.viewHeight = GameCanvas.screenHeight;
        // Stage 2 is replaced by stage 0; any other stage gives way to the randomly chosen
        // Config.stageIndex.
        if (GameCanvas.stageId == 2) {
            GameCanvas.setStage(0);
        } else {
            GameCanvas.setStage(Config.stageIndex);
        }
        super.activate();
        if (GameState.activeItem != null) {
            GameState.activeItem = null;
        }
        // An existing message box is swapped for an empty ScrollMenu; a null one stays null.
        if (GameCanvas.messageBox != null) {
            GameCanvas.messageBox = new ScrollMenu();
        }
        GameCanvas.useAltTitle = false;
        // Restores the 2005 left key, replacing the 20051 back key that registration mode
        // installs.
        leftAction = exitCommand = new Button(StringTable.moreLabel, this, 2005, null);
        GameState.pendingList.removeAllElements();
    }

    @Override
    public final void onDestroy() {
        // The background scroll wraps to 100 once it passes screenWidth*3+100, for example 820 on
        // a 240-wide screen.
        if (++GameState.scrollX > GameCanvas.screenWidth * 3 + 100) {
            GameState.scrollX = 100;
        }

        // The retype and server fields tick only during registration, matching what paint draws.
        nameField.tick();
        passwordField.tick();
        if (registering) {
            emailField.tick();
            serverField.tick();
        }

        // Each frame moves half the remaining gap using an arithmetic shift. From -50 toward 40
        // the steps are -5, 17, 28, 34, 37, 38, 39; a gap of 1 shifts to 0, so it holds at 39.
        if (targetY != currentY) {
            currentY += targetY - currentY >> 1;
        }

        // Soft keys are rebuilt every frame. Touch screens put submit or login on the right.
        // Keypad screens put the registration submit in the centre, or the toggle when row 2 has
        // focus, and login otherwise.
        if (GameCanvas.pointerSupported) {
            centerAction = null;
            if (registering) {
                rightAction = backCommand;
            } else {
                rightAction = playCommand;
            }
        } else if (registering) {
            centerAction = backCommand;
        } else if (focusIndex == 2) {
            centerAction = settingsCommand;
            // The toggle label mirrors nameSwitchOn.
            if (nameSwitchOn) {
                centerAction.label = StringTable.toggleOnLabel;
            } else {
                centerAction.label = StringTable.toggleLabel;
            }
        } else {
            centerAction = playCommand;
        }

        // bounce animation, active only while bounceVel is not negative
        if (bounceVel >= 0) {
            // From offset -40 and velocity 0 the offsets go -40, -38, -34, -28, -20, -10, 2. At 2
            // the direction flips and the velocity drops by 4, then the offset falls through -8 to
            // -28, where the velocity reaches 0 and the direction flips again.
            bounceOffset += bounceDir * bounceVel;
            bounceVel += bounceDir * bounceSpeed;
            if (bounceVel <= 0) {
                bounceDir = -bounceDir;
            }
            if (bounceOffset > 0) {
                bounceDir = -bounceDir;
                bounceVel -= 2 * bounceSpeed;
            }
        }

        // Every 100th frame the tip index advances cyclically and the tip is rewrapped to the
        // screen width minus 40.
        if (bannerIndex >= 0 && GameCanvas.frameCounter % 100 == 0) {
            bannerIndex++;
            if (bannerIndex >= StringTable.tips.length) {
                bannerIndex = 0;
            }
            helpLines = Fonts.fontLabel.wrapTextToArray(StringTable.tips[bannerIndex], GameCanvas.screenWidth - 40);
        }
    }

    @Override
    public final void handleInput() {
        // Key slot 2 moves focus down the index and slot 8 moves it up, wrapping: below 0 goes to
        // 3, above 3 goes to 0.
        if (GameCanvas.keyPressed[2]) {
            focusIndex--;
            if (focusIndex < 0) {
                focusIndex = 3;
            }
        } else if (GameCanvas.keyPressed[8]) {
            focusIndex++;
            if (focusIndex > 3) {
                focusIndex = 0;
            }
        }

        // Focus flags and the right soft key change only here. Out of registration, rows 2 and 3
        // just clear name and password focus, so key presses then reach no field.
        if (GameCanvas.keyPressed[2] || GameCanvas.keyPressed[8]) {
            // Clears the keys once the move is taken, before the base screen handles input.
            GameCanvas.resetKeys();
            if (focusIndex == 1) {
                nameField.hasFocus = false;
                passwordField.hasFocus = true;
                emailField.hasFocus = false;
                serverField.hasFocus = false;
                rightAction = passwordField.actionButton;
            } else if (focusIndex == 0) {
                nameField.hasFocus = true;
                passwordField.hasFocus = false;
                emailField.hasFocus = false;
                serverField.hasFocus = false;
                rightAction = nameField.actionButton;
            } else {
                nameField.hasFocus = false;
                passwordField.hasFocus = false;
                if (registering) {
                    if (focusIndex == 2) {
                        emailField.hasFocus = true;
                        serverField.hasFocus = false;
                        rightAction = emailField.actionButton;
                    } else if (focusIndex == 3) {
                        serverField.hasFocus = true;
                        emailField.hasFocus = false;
                        rightAction = serverField.actionButton;
                    }
                }
            }
        }

        if (GameCanvas.pointerReleased) {
            // A tap inside the name or password box selects row 0 or 1.
            if (GameCanvas.isPointerInRect(nameField.x, nameField.y, nameField.maxWidth, nameField.maxHeight)) {
                focusIndex = 0;
            } else if (GameCanvas.isPointerInRect(passwordField.x, passwordField.y, passwordField.maxWidth, passwordField.maxHeight)) {
                focusIndex = 1;
            } else {
                if (registering) {
                    if (GameCanvas.isPointerInRect(emailField.x, emailField.y, emailField.maxWidth, emailField.maxHeight)) {
                        focusIndex = 2;
                    } else if (GameCanvas.isPointerInRect(serverField.x, serverField.y, serverField.maxWidth, serverField.maxHeight)) {
                        focusIndex = 3;
                    }
                } else if (GameCanvas.isPointerInRect(nameField.x - 20, GameCanvas.halfHeight + 40, 80, 20)) {
                    nameSwitchOn = !nameSwitchOn;
                }

                focusIndex = 2;
            }
        }

        // Base handling runs before the final reset, so it still sees this frame's keys.
        super.handleInput();
        GameCanvas.resetKeys();
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        // Sends the key to the first focused field in the order name, password, retype, server;
        // the last two take keys only while registering. The base screen receives the key as well.
        if (nameField.hasFocus) {
            nameField.handleKey(keyCode);
        } else if (passwordField.hasFocus) {
            passwordField.handleKey(keyCode);
        } else if (registering && emailField.hasFocus) {
            emailField.handleKey(keyCode);
        } else if (registering && serverField.hasFocus) {
            serverField.handleKey(keyCode);
        }
        super.onKeyPressed(keyCode);
    }

    @Override
    public final void paint(ScaledGraphics g) {
        // Clears to black and draws the stage, then draws either the form or, while a dialog is
        // open, the wrapped tip lines.
        g.setDrawColor(0);
        g.fillScaledRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawStage(g);

        // baseY sits 45 above the name field, 5 lower on screens up to 220 tall, and places the
        // logo.
        int baseY = nameField.y - 45;
        if (GameCanvas.screenHeight <= 220) {
            baseY += 5;
        }

        if (GameCanvas.activeDialog == null) {
            if (registering) {
                // A panel height of 150 covers four rows in registration; 90 covers two.
                PanelDraw.drawPanel(GameCanvas.halfWidth - 85, nameField.y - 15, 170, 150, g);
            } else {
                PanelDraw.drawPanel(GameCanvas.halfWidth - 85, nameField.y - 15, 170, 90, g);
            }

            if (GameCanvas.screenHeight > 160 && logo != null) {
                g.drawScaledImage(logo, GameCanvas.halfWidth, baseY - 2, 3);
            }

            nameField.paintWithClip(g);
            passwordField.paintWithClip(g);
            if (registering) {
                emailField.paintWithClip(g);
                serverField.paintWithClip(g);
            }

            // Resets the clip after the fields' clipped painting so the placeholders can draw
            // anywhere.
            g.setScaledClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // Wide screens (over 200) draw placeholders inside empty fields, in fontMenu when
            // focused and fontBold otherwise. Narrow screens draw short labels 35 pixels left of
            // the fields.
            if (GameCanvas.screenWidth > 200) {
                if (nameField.getText().equals("")) {
                    if (!nameField.hasFocus) {
                        Fonts.fontBold.drawText(g, StringTable.usernameHint, nameField.x + 5, nameField.y + 7, 0);
                    } else {
                        Fonts.fontMenu.drawText(g, StringTable.usernameHint, nameField.x + 5, nameField.y + 7, 0);
                    }
                }

                if (passwordField.getText().equals("")) {
                    if (!passwordField.hasFocus) {
                        Fonts.fontBold.drawText(g, StringTable.passwordHint, passwordField.x + 5, passwordField.y + 7, 0);
                    } else {
                        Fonts.fontMenu.drawText(g, StringTable.passwordHint, passwordField.x + 5, passwordField.y + 7, 0);
                    }
                }

                if (registering) {
                    if (emailField.getText().equals("")) {
                        if (!emailField.hasFocus) {
                            // The retype placeholder has two parts: the retype label, then the
                            // password hint 45 pixels further right.
                            Fonts.fontBold.drawText(g, StringTable.retypeLabel, emailField.x + 5, emailField.y + 7, 0);
                            Fonts.fontBold.drawText(g, StringTable.passwordHint, emailField.x + 50, emailField.y + 7, 0);
                        } else {
                            Fonts.fontMenu.drawText(g, StringTable.retypeLabel, emailField.x + 5, emailField.y + 7, 0);
                            Fonts.fontMenu.drawText(g, StringTable.passwordHint, emailField.x + 50, emailField.y + 7, 0);
                        }
                    }

                    if (serverField.getText().equals("")) {
                        if (!serverField.hasFocus) {
                            Fonts.fontBold.drawText(g, nameHint, serverField.x + 5, serverField.y + 5, 0);
                        } else {
                            Fonts.fontMenu.drawText(g, nameHint, serverField.x + 5, serverField.y + 5, 0);
                        }
                    }
                }
            } else {
                if (nameField.getText().equals("")) {
                    Fonts.fontBold.drawText(g, StringTable.usernameShort, nameField.x - 35, nameField.y + 7, 0);
                }

                if (passwordField.getText().equals("")) {
                    Fonts.fontBold.drawText(g, StringTable.passwordShort, passwordField.x - 35, passwordField.y + 7, 0);
                }

                // On narrow screens these registration labels are drawn whether or not the fields
                // are empty.
                if (registering) {
                    Fonts.fontBold.drawText(g, StringTable.retypeShort, emailField.x - 35, emailField.y - 1, 0);
                    Fonts.fontBold.drawText(g, StringTable.passwordShort, emailField.x - 35, emailField.y + 13, 0);
                    Fonts.fontBold.drawText(g, nameHint, serverField.x - 35, serverField.y + 5, 0);
                }
            }
        } else if (helpLines != null) {
            // Tip lines are centred and spaced 10 pixels apart, starting 15 above the name field.
            for (int idx = 0; idx < helpLines.length; idx++) {
                Fonts.fontLabel.drawTextShadowed(g, helpLines[idx], GameCanvas.screenWidth / 2, nameField.y - 15 + idx * 10, 2,
                        Fonts.fontMenu);
            }
        }

        super.paint(g);
    }

    @Override
    public final void handleCommand(int actionId, Object data) {
        // Dispatches button ids. Cancel buttons carry 8882 and go to the canvas rather than to
        // this method.
        switch (actionId) {
            case 1002:
                // 1002 enters registration with the name field focused, and the left key becomes
                // back (10021).
                registering = true;
                emailField.hasFocus = false;
                serverField.hasFocus = false;
                passwordField.hasFocus = false;
                nameField.hasFocus = true;
                rightAction = nameField.actionButton;
                leftAction = new Button(StringTable.backLabel, this, 10021, null);
                break;
            case 1003:
                try {
                    GameMidlet.instance.platformRequest(requestUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1004:
                // Builds the options list: on keypad devices an enable or disable entry chosen by
                // the stored toggle byte (1 means enabled), then exit, then clear data, but only
                // while this screen is current.
                SyncVector items = new SyncVector();
                int soundSetting = SaveStore.loadByte(toggleKey);
                if (!GameCanvas.pointerSupported) {
                    if (soundSetting == 1) {
                        items.addElement(new Button(StringTable.disableLabel, this, 10041, null));
                    } else {
                        items.addElement(new Button(StringTable.enableLabel, this, 10042, null));
                    }
                }
                items.addElement(new Button(StringTable.exitLabel, this, 1006, null));
                if (GameCanvas.currentScreen == this) {
                    items.addElement(new Button(StringTable.clearDataLabel, this, 1009, null));
                }
                GameCanvas.messageBox.setItems(items);
                break;
            case 1005:
                GameCanvas.showDialogWith(StringTable.choicePrompt, new Button(offLabel, this, 3000, null),
                        new Button(onLabel, this, 3001, null));
                break;
            case 1006:
                GameCanvas.showDialogWith(StringTable.exitPrompt,
                        new Button(StringTable.yesLabel, this, 10061, null),
                        new Button(StringTable.cancelLabel, GameCanvas.getInstance(), 8882, null));
                break;
            case 1009:
                SaveStore.deleteAll();
                return;
            case 2000:
                // Credentials are handed on only if both fields are non-empty; the session store
                // is activated either way.
                if (!nameField.getText().equals("") && !passwordField.getText().equals("")) {
                    ServerSelectScreen.pendingUserName = nameField.getText();
                    ServerSelectScreen.pendingPassword = passwordField.getText();
                }
                GameCanvas.sessionStore.activate();
                break;
            case 2001:
                if (nameSwitchOn) {
                    nameSwitchOn = false;
                } else {
                    nameSwitchOn = true;
                }
                break;
            case 2002:
                // Registration checks run in order and stop at the first failure: non-empty name,
                // alphanumeric characters, non-empty password, non-empty retype, name length at
                // least 5, matching passwords. For example, "abc1" passes the first four checks
                // and fails on length.
                if (nameField.getText().equals("")) {
                    GameCanvas.showNoticeText(StringTable.emptyNameError);
                    return;
                }
                char[] chars = nameField.getText().toCharArray();
                for (int idx = 0; idx < chars.length; idx++) {
                    if (!TextInput.isAlphanumeric(chars[idx])) {
                        GameCanvas.showNoticeText(StringTable.invalidNameError);
                        return;
                    }
                }
                if (passwordField.getText().equals("")) {
                    GameCanvas.showNoticeText(StringTable.emptyPasswordError);
                    return;
                }
                if (emailField.getText().equals("")) {
                    GameCanvas.showNoticeText(StringTable.emptyRetypeError);
                    return;
                }
                emailField.getText().equals("");
                if (nameField.getText().length() < 5) {
                    GameCanvas.showNoticeText(StringTable.shortNameError);
                    return;
                }
                if (!passwordField.getText().equals(emailField.getText())) {
                    GameCanvas.showNoticeText(StringTable.mismatchError);
                    return;
                }
                // A filled server field gets a confirmation naming the user (yes is 4000); an
                // empty one shows the agreement dialog (4001). Both ids lead to submitLogin.
                if (!serverField.getText().equals("")) {
                    GameCanvas.dialogScreen.show(StringTable.confirmParts[0] + " " + nameField.getText() + ", " + StringTable.confirmParts[1],
                            new Button(StringTable.yesLabel, this, 4000, null), null,
                            new Button(StringTable.cancelLabel, GameCanvas.instance, 8882, null));
                    GameCanvas.activeDialog = GameCanvas.dialogScreen;
                    return;
                }
                GameCanvas.showDialogWith(confirmTitle,
                        new Button(StringTable.agreeLabel, this, 4001, null),
                        new Button(StringTable.cancelLabel, GameCanvas.instance, 8882, null));
                break;
            case 2003:
                GameMidlet.request(linkTarget);
                break;
            case 2004:
                GameCanvas.pageDialog.show(StringTable.inputPrompt, new Button(StringTable.okLabel, this, 20041, null), 0);
                break;
            case 2005:
                GameCanvas.showDialogWith(linkPrompt,
                        new Button(StringTable.okLabel, this, 20052, null),
                        new Button(StringTable.cancelLabel, GameCanvas.instance, 8882, null));
                break;
            case 3000:
                // 3000 and 3001 persist the choice from the 1005 dialog and close it.
                saveSoundSetting(false);
                GameCanvas.clearSelection();
                break;
            case 3001:
                saveSoundSetting(true);
                GameCanvas.clearSelection();
                break;
            case 4000:
                submitLogin(nameField.getText());
                break;
            case 4001:
                submitLogin(nameField.getText());
                break;
            case 10021:
                registering = false;
                emailField.hasFocus = false;
                passwordField.hasFocus = false;
                nameField.hasFocus = true;
                rightAction = nameField.actionButton;
                leftAction = exitCommand;
                break;
            case 10041:
                // 10041 stores 0 and 10042 stores 1 under toggleKey; menu 1004 reads this byte to
                // pick its next entry.
                SaveStore.saveByte(toggleKey, 0);
                GameCanvas.showStatus(StringTable.savedNotice, 8885, null);
                break;
            case 10042:
                SaveStore.saveByte(toggleKey, 1);
                GameCanvas.showStatus(StringTable.savedNotice, 8885, null);
                break;
            case 10061:
                GameCanvas.clearSelection();
                MenuScreen.setSavedLevel(-1);
                GameMidlet.instance.notifyDestroyed();
                break;
            case 20041:
                // Takes the page dialog text and rejects an empty name; otherwise it asks whether
                // to send (200421) or cancel (200422).
                registeredName = GameCanvas.pageDialog.input.getText().toString();
                GameCanvas.clearSelection();
                if (registeredName.equals("")) {
                    GameCanvas.showNoticeText(StringTable.emptyNameError);
                    return;
                }
                GameCanvas.showDialogWith(StringTable.sendPrompt, new Button(StringTable.sendLabel, this, 200421, null),
                        new Button(StringTable.cancelLabel, this, 200422, null));
                break;
            case 20051:
                // 20051 is the back key from enterRegisterMode and reactivates the GameState
                // instance.
                GameState.getInstance().activate();
                break;
            case 20052:
                GameMidlet.request(linkTarget);
                break;
            case 200421:
                // The same setup as submitLogin, but with title mode 1 and submitName instead of
                // login.
                GameCanvas.clearSelection();
                String name = registeredName;
                GameMidlet.selectedEntry = GameMidlet.entries[0];
                GameCanvas.showNotice(StringTable.waitText);
                GameCanvas.updateTitle(1);
                GameCanvas.showNotice(StringTable.requestText);
                Network.getInstance().submitName(name);
                break;
            case 200422:
                // On cancel, the entered name is shown through nameTemplate.
                GameCanvas.showNoticeText(StringTable.joinWithHash(StringTable.nameTemplate, registeredName));
                break;
        }
    }

    /**
     * Reactivates this screen in registration mode.
     */
    public final void enterRegisterMode(boolean registering) {
        // Repeats activate's stage and dialog setup but sets registering and puts
        // registerBackLabel on the left key with id 20051. It skips the device id and pending-list
        // steps and leaves field focus as it was.
        this.registering = true;
        currentY = -50;
        GameState.viewHeight = GameCanvas.screenHeight;
        if (GameCanvas.stageId == 2) {
            GameCanvas.setStage(0);
        } else {
            GameCanvas.setStage(Config.stageIndex);
        }
        super.activate();
        if (GameState.activeItem != null) {
            GameState.activeItem = null;
        }
        if (GameCanvas.messageBox != null) {
            GameCanvas.messageBox = new ScrollMenu();
        }
        GameCanvas.useAltTitle = false;
        leftAction = exitCommand = new Button(registerBackLabel, this, 20051, null);
    }

    @Override
    public final void onPause() {
        // Adds nothing to the base pause handling.
        super.onPause();
    }
}
