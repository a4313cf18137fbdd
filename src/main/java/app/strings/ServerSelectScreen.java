/*
 * Shows the start menu where the player plays as guest, manages an account, picks a server, or
 * logs in with saved or pending credentials. activate lays out the panel and chooses three or four
 * row labels depending on whether a user name is saved or pending, and the two rows of menuItems
 * line up with those label sets. handleInput and paint share the same 35-pixel rows, onDestroy
 * keeps centerAction on the highlighted item, and onCommand handles the commands those items fire.
 * Credentials and the chosen server index persist through Settings, loaded in the static
 * initializer once initStrings has set the storage keys.
 */
package app.strings;

public final class ServerSelectScreen extends HudScreen implements ActionListener {
    /**
     * Row texts, rebuilt on every activate: three without a saved or pending user name, four with
     * one.
     */
    private static String[] labels;
    public static String userName;
    public static String password;
    private static String deviceIdKey;
    /**
     * Credentials entered but not yet used; they replace userName and password, and are saved,
     * only when command 1003 or 10001 runs.
     */
    public static String pendingUserName;
    public static String pendingPassword;
    private static String guestPassword;
    private static String loginTag;
    private static String userNameKey;
    private static String passwordKey;
    private int width;
    private int height;
    /**
     * -1 means no row is highlighted, the starting state on pointer devices.
     */
    private int selectedIndex = -1;
    private int originX;
    private int originY;
    private static MenuItem firstMenuItem;
    private static MenuItem accountItem;
    private static MenuItem serverItem;
    private static MenuItem loginItem;
    /**
     * Row 0 serves the three-label menu and row 1 the four-label menu with loginItem in front; the
     * items are shared between both rows and built only once.
     */
    private static MenuItem[][] menuItems;
    private static String serverIndexKey;
    private static String guestPrefix;
    private static String rightActionLabel;

    static {
        // initStrings must run first because the loads right after use the keys it sets; missing
        // stored values become empty strings.
        initStrings();
        userName = Settings.loadText(userNameKey);
        password = Settings.loadText(passwordKey);
        pendingUserName = "";
        pendingPassword = "";
        firstMenuItem = null;
        accountItem = null;
        loginItem = null;
        serverItem = null;
        menuItems = null;
        if (userName == null) {
            userName = "";
        }

        if (password == null) {
            password = "";
        }

        new SyncVector();
    }

    private static int selectedServerIndex;

    /**
     * Falls back to server 0 when the stored index is outside the list; with three servers, a
     * stored 5 or -1 selects server 0.
     */
    public static void loadSelectedServer() {
        selectedServerIndex = Settings.loadByte(serverIndexKey);
        if (selectedServerIndex < 0 || selectedServerIndex > GameMidlet.serverNames.length - 1) {
            selectServer(0);
            return;
        }

        selectServer(selectedServerIndex);
    }

    /**
     * Sets title 5 only when not yet logged in, then shows the default notice; every login path
     * calls this first.
     */
    private void prepareLogin() {
        if (!NetworkManager.getInstance().loggedIn) {
            GameScreen.updateTitle(5);
        }

        GameScreen.showDefaultNotice();
    }

    private static void initStrings() {
        serverIndexKey = decodeString(new byte[]{});
        rightActionLabel = decodeString(new byte[]{});
        deviceIdKey = decodeString(new byte[]{});
        guestPrefix = decodeString(new byte[]{});
        // Seven bytes give decodeString five payload bytes followed by the two checksum bytes it
        // compares.
        byte[] encoded = new byte[7];
        encoded[0] = -2;
        encoded[1] = -113;
        encoded[2] = -120;
        encoded[3] = -109;
        encoded[4] = -11;
        encoded[6] = 51;
        guestPassword = decodeString(encoded);
        loginTag = decodeString(new byte[]{});
        userNameKey = decodeString(new byte[]{});
        passwordKey = decodeString(new byte[]{});
    }

    @Override
    public final void handleInput() {
        // Keys 2 and 4 move up and keys 8 and 6 move down, each wrapping around; with four labels,
        // up from row 0 gives row 3.
        if (GameScreen.keyPressed[2] || GameScreen.keyPressed[4]) {
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = labels.length - 1;
            }
        } else if (GameScreen.keyPressed[8] || GameScreen.keyPressed[6]) {
            this.selectedIndex++;
            if (this.selectedIndex > labels.length - 1) {
                this.selectedIndex = 0;
            }
        }

        // Taps count only inside the list area, 170 pixels high from originY + 45.
        if (GameScreen.pointerReleased
                && GameScreen.isPointerInRect(this.originX + 10, this.originY + 45, this.width - 10, 170)) {
            // On touch the row comes from the pointer: a tap 80 pixels below originY + 45 gives 80
            // / 35 = 2, the third row.
            if (GameScreen.touchActive) {
                // Each row is 35 pixels high
                this.selectedIndex = (GameScreen.pointerY - (this.originY + 45)) / 35;
            }

            // The menu row is chosen the same way as the labels, and the bounds check skips firing
            // when nothing is highlighted or the index is past that row.
            if (userName.equals("") && pendingUserName.equals("")) {
                if (this.selectedIndex >= 0 && this.selectedIndex < menuItems[0].length) {
                    menuItems[0][this.selectedIndex].fire();
                }
            } else if (this.selectedIndex >= 0 && this.selectedIndex < menuItems[1].length) {
                menuItems[1][this.selectedIndex].fire();
            }
        }

        super.handleInput();
        // Keys are cleared only after super.handleInput has seen them.
        GameScreen.resetKeys();
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setDrawColor(0);
        g.fillScaledRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawStage(g);
        g.drawScaledImage(MainMenuScreen.logo,
                GameScreen.halfWidth - MainMenuScreen.logo.getWidth() / 2,
                this.originY + 10 - MainMenuScreen.logo.getHeight() / 2, 0);
        // On devices without pointer support, a message box position of -1 becomes 0 before
        // drawing.
        if (!GameScreen.pointerSupported && GameScreen.messageBox.timeLeft == -1) {
            GameScreen.messageBox.timeLeft = 0;
        }

        // Rows start at originY + 50, 35 pixels apart and 28 high; the highlighted row gets a
        // second fill in fillColor over the shadow fill.
        int y = this.originY + 50;
        for (int i = 0; i < labels.length; i++) {
            g.setDrawColor(PanelDraw.shadowColor);
            g.fillScaledRect(this.originX + 10, y + i * 35, this.width - 20, 28);
            PanelDraw.drawBorder(this.originX + 10, y + i * 35, this.width - 20, 28, g);
            if (i == this.selectedIndex) {
                g.setDrawColor(PanelDraw.fillColor);
                g.fillScaledRect(this.originX + 10, y + i * 35, this.width - 20, 28);
                PanelDraw.drawBorder(this.originX + 10, y + i * 35, this.width - 20, 28, g);
            }

            if (i < labels.length) {
                // The server row is index 2 in the three-label menu and index 3 in the four-label
                // menu; both append the server name looked up from the stored index.
                if (userName.equals("") && pendingUserName.equals("")) {
                    if (i == 2) {
                        String serverName = GameMidlet.serverNames[Settings.loadByte(serverIndexKey)];
                        Fonts.fontBold.drawText(g, labels[i] + serverName,
                                this.originX + this.width / 2, y + i * 35 + 8, 2);
                    } else {
                        Fonts.fontBold.drawText(g, labels[i], this.originX + this.width / 2, y + i * 35 + 8, 2);
                    }
                } else if (i == 0) {
                    Fonts.fontBold.drawText(g, labels[i]
                                    + (!pendingUserName.equals("") ? ": " + pendingUserName :
                                    (userName.startsWith(guestPrefix) ? "" : ": " + userName)),
                            this.originX + this.width / 2, y + i * 35 + 8, 2);
                } else if (i == 3) {
                    String serverName = GameMidlet.serverNames[Settings.loadByte(serverIndexKey)];
                    Fonts.fontBold.drawText(g, labels[i] + serverName, this.originX + this.width / 2, y + i * 35 + 8, 2);
                } else {
                    Fonts.fontBold.drawText(g, labels[i], this.originX + this.width / 2, y + i * 35 + 8, 2);
                }
            }
        }

        // Soft-key slots are drawn only while no dialog is open.
        if (GameScreen.activeDialog == null) {
            PanelDraw.drawSlots(g, leftAction, centerAction, rightAction);
        }

        super.paint(g);
    }

    /**
     * Drops a live login before switching, stores the index, copies host, server code and port
     * from the parallel arrays, resets the language to 0 and moves the message box to the server's
     * list position.
     */
    public static void selectServer(int index) {
        if (NetworkManager.getInstance().isLoggedIn()) {
            NetworkManager.getInstance().resetConnection();
        }

        selectedServerIndex = index;
        Settings.saveByte(serverIndexKey, index);
        GameMidlet.currentHost = GameMidlet.serverHosts[selectedServerIndex];
        GameMidlet.currentServerCode = GameMidlet.serverCodes[selectedServerIndex];
        GameMidlet.currentPort = GameMidlet.serverPorts[selectedServerIndex];
        StringTable.setLanguage(0);
        GameScreen.messageBox.timeLeft = GameMidlet.serverListPositions[selectedServerIndex];
    }

    @Override
    public final void onDestroy() {
        // Keeps centerAction on the highlighted item, with the same menu row choice as
        // handleInput.
        if (userName.equals("") && pendingUserName.equals("")) {
            if (this.selectedIndex >= 0 && this.selectedIndex < menuItems[0].length) {
                centerAction = menuItems[0][this.selectedIndex];
            }
        } else if (this.selectedIndex >= 0 && this.selectedIndex < menuItems[1].length) {
            centerAction = menuItems[1][this.selectedIndex];
        }

        // idleTicks counts up on each call and jumps back to 100 once it passes three screen
        // widths plus 100; on a 240-pixel screen that limit is 820.
        GameState.idleTicks++;
        if (GameState.idleTicks > GameScreen.screenWidth * 3 + 100) {
            GameState.idleTicks = 100;
        }

        super.onDestroy();
    }

    @Override
    public final void onCommand(int command, Object data) {
        // Commands from 20000 upward pick a server by index
        if (command >= 20000) {
            // Same effect as selectServer except that the language is not reset and the message
            // box is hidden; 20002 selects server 2, which also becomes the message box position.
            if (NetworkManager.getInstance().isLoggedIn()) {
                NetworkManager.getInstance().resetConnection();
            }

            int serverIndex = command - 20000;
            GameScreen.messageBox.active = false;
            GameMidlet.currentHost = GameMidlet.serverHosts[serverIndex];
            GameMidlet.currentServerCode = GameMidlet.serverCodes[serverIndex];
            GameMidlet.currentPort = GameMidlet.serverPorts[serverIndex];
            Settings.saveByte(serverIndexKey, serverIndex);
            GameScreen.messageBox.timeLeft = serverIndex;
        } else {
            switch (command) {
                case 1000:
                    // isGuestAccount is also true for an empty name, so the extra check limits the
                    // confirm dialog to a stored guest name; confirming sends 10001 back here,
                    // cancelling sends 8882 to GameScreen.
                    if (isGuestAccount() && !userName.equals("")) {
                        GameScreen.showDialogWith(StringTable.confirmTitle,
                                new MenuItem(StringTable.loginOption, this, 10001, null),
                                new MenuItem(StringTable.cancelOption, GameScreen.instance, 8882, null));
                        return;
                    }
                    prepareLogin();

                    // A guest login always sends the user id "-1" with guestPassword and loginTag.
                    AccountService.getInstance().login("-1", guestPassword, loginTag);
                    return;
                case 1001:
                    // Confirmation through 10004 is asked only for a stored guest name with
                    // nothing pending; otherwise the world view opens at once.
                    if (isGuestAccount() && !userName.equals("") && pendingUserName.equals("")) {
                        GameScreen.showDialogWith(StringTable.confirmTitle,
                                new MenuItem(StringTable.exitOption, this, 10004, null),
                                new MenuItem(StringTable.cancelOption, GameScreen.instance, 8882, null));
                        return;
                    }

                    GameScreen.worldView.enter();
                    return;
                case 1002:
                    ServerSelectScreen screen = this;
                    SyncVector options = new SyncVector();

                    // Each server becomes an option whose command is 20000 plus its index, so
                    // picking one comes back through the 20000 branch.
                    for (int i = 0; i < GameMidlet.serverNames.length; i++) {
                        options.addElement(new MenuItem(GameMidlet.serverNames[i], screen, i + 20000, null));
                    }

                    GameScreen.messageBox.setOptions(options);
                    // Without a stored index, or on pointer devices, the list opens without a
                    // preselected position.
                    if (Settings.loadByte(serverIndexKey) == -1 || GameScreen.pointerSupported) {
                        break;
                    }

                    GameScreen.messageBox.timeLeft = GameMidlet.serverListPositions[Settings.loadByte(serverIndexKey)];
                    return;
                case 1003:
                    prepareLogin();
                    // Pending credentials, when present, replace and persist the saved ones before
                    // the login uses them.
                    if (!pendingUserName.equals("")) {
                        userName = pendingUserName;
                        password = pendingPassword;
                        pendingUserName = "";
                        pendingPassword = "";
                        Settings.saveText(userNameKey, userName);
                        Settings.saveText(passwordKey, password);
                    }

                    AccountService.getInstance().login(userName, password, loginTag);
                    return;
                case 10001:
                    prepareLogin();
                    // The guest login is sent first; pending credentials are still moved into the
                    // saved ones afterwards.
                    AccountService.getInstance().login("-1", guestPassword, loginTag);
                    if (!pendingUserName.equals("")) {
                        userName = pendingUserName;
                        password = pendingPassword;
                        pendingUserName = "";
                        pendingPassword = "";
                        Settings.saveText(userNameKey, userName);
                        Settings.saveText(passwordKey, password);
                        return;
                    }
                    break;
                case 10004:
                    // Closes the confirm dialog before entering the world view.
                    GameScreen.activeDialog = null;
                    GameScreen.worldView.enter();
                    return;
                default:
                    break;
            }
        }
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] plain = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int v = (encoded[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF);
            plain[i] = (byte) ((v - (key[i & 0xF] & 0xFF)) & 0xFF);
        }

        int checkSum = 0;
        for (int i = 0; i < len; i++) {
            checkSum = (checkSum * 31 + (plain[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (checkSum != expected) {
            return "";
        }

        try {
            return new String(plain, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the id from twelve nextRandomRange(0, 9) values, each appended as its decimal string.
     */
    public static String generateDeviceId() {
        String deviceId = "";

        for (int i = 0; i < 12; i++) {
            String digit = Integer.toString(TrigMath.nextRandomRange(0, 9));
            deviceId = deviceId + digit;
        }

        return deviceId;
    }

    @Override
    public final void activate() {
        GameState.viewHeight = GameScreen.screenHeight;
        // Stage 2 is replaced by stage 0; any other stage switches to the backdrop variant picked
        // on the previous activation.
        if (GameScreen.stageId == 2) {
            GameScreen.setStage(0);
        } else {
            GameScreen.setStage(Backdrop.variant);
        }

        super.activate();
        if (GameState.pendingTask != null) {
            GameState.pendingTask = null;
        }

        // Picks the variant for the next activation from the clock, 0 to 8, with 5 and 6 mapped to
        // 4.
        Backdrop.variant = (byte) (System.currentTimeMillis() % 9L);
        if (Backdrop.variant == 5 || Backdrop.variant == 6) {
            Backdrop.variant = 4;
        }

        GameState.setActive(true);
        GameState.idleTicks = 100;
        // The panel is 170 by 175, or 126 by 160 on 128-wide screens or screens up to 208 high,
        // and is centred on screen.
        this.width = 170;
        this.height = 175;
        if (GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
            this.width = 126;
            this.height = 160;
        }

        this.originX = GameScreen.screenWidth / 2 - this.width / 2;
        this.originY = GameScreen.screenHeight / 2 - this.height / 2;
        if (GameScreen.screenHeight <= 250) {
            this.originY -= 10;
        }

        // The right soft key sends 8885 to GameScreen; on pointer screens at least 320 wide it
        // sits 88 pixels right of centre.
        rightAction = new MenuItem(rightActionLabel, GameScreen.instance, 8885, null);
        leftAction = null;
        this.selectedIndex = -1;
        // Key devices start with the first row highlighted, pointer devices with none.
        if (!GameScreen.pointerSupported) {
            this.selectedIndex = 0;
        }

        if (GameScreen.pointerSupported && GameScreen.screenWidth >= 320) {
            rightAction.x = GameScreen.screenWidth / 2 + 88;
        }

        // Items are built once and reused on later activations; on pointer devices their text is
        // empty.
        if (firstMenuItem == null) {
            firstMenuItem = new MenuItem(GameScreen.pointerSupported ? "" : StringTable.startOption, this,
                    1000, null);
            accountItem = new MenuItem(GameScreen.pointerSupported ? "" : StringTable.startOption, this,
                    1001, null);
            serverItem = new MenuItem(GameScreen.pointerSupported ? "" : StringTable.startOption, this, 1002, null);
            loginItem =
                    new MenuItem(GameScreen.pointerSupported ? "" : StringTable.startOption, this, 1003, null);
            menuItems = new MenuItem[][]{{firstMenuItem, accountItem, serverItem},
                    {loginItem, firstMenuItem, accountItem, serverItem}};
        }

        // A saved or pending name adds the login row in front, matching row 1 of menuItems.
        if (userName != null && !userName.equals("") || !pendingUserName.equals("")) {
            labels = new String[]{StringTable.loginOption, StringTable.playNowOption, StringTable.accountOption,
                    StringTable.serverOption};
        } else {
            labels = new String[]{StringTable.playNowOption, StringTable.accountOption, StringTable.serverOption};
        }

        // The host defaults to the first server and takes the stored one only when the stored
        // index is in range.
        GameScreen.messageBox.timeLeft = 0;
        GameMidlet.currentHost = GameMidlet.serverHosts[0];
        if (Settings.loadByte(serverIndexKey) >= 0
                && Settings.loadByte(serverIndexKey) < GameMidlet.serverHosts.length) {
            GameScreen.messageBox.timeLeft = Settings.loadByte(serverIndexKey);
            GameMidlet.currentHost = GameMidlet.serverHosts[Settings.loadByte(serverIndexKey)];
        }

        // A device id is generated and stored only when none is saved yet.
        if (Settings.loadText(deviceIdKey) == null) {
            Settings.saveText(deviceIdKey, generateDeviceId());
        }
    }

    /**
     * True for names starting with guestPrefix and for an empty name; false when userName is null.
     */
    public static boolean isGuestAccount() {
        return userName != null && (userName.startsWith(guestPrefix) || userName.equals(""));
    }
}
