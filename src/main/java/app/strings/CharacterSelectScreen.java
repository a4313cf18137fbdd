/*
 * Lets the player pick a name, a main selection and a sub-selection, and previews the matching
 * sprites before sending them over the network. The constructor sizes the panel and builds the
 * name field and two chooser buttons. handleInput and onAction move the static focusRow,
 * selectedIndex and selectedSub, and paint reads the same fields to draw the preview and labels.
 * The confirm action sends the name text, selectedIndex and the choices entry picked by both
 * indices. Because the selection fields are static, every instance and the singleton from
 * getInstance share them.
 */
package app.strings;

/**
 * Screen for setting player character appearance (sprite selection and name).
 */
public final class CharacterSelectScreen extends HudScreen implements ActionListener {
    /**
     * Printed by paint's outer catch before the stack trace; filled by initErrorPrefix in the
     * static initializer.
     */
    private static String errorPrefix;
    private static int selectedSub;
    /**
     * Row that has focus: 0 is the name field, 1 the selectedIndex chooser, 2 the selectedSub
     * chooser; the wrap in handleInput keeps it within StringTable.rows.
     */
    private static int focusRow;
    /**
     * Rows are picked by selectedIndex and columns by selectedSub; the chosen value is both the
     * sent id and the main preview sprite sheet index.
     */
    private static int[][] choices;
    private MenuItem leftButton;
    private static TextInput panel;
    private int lastPressed = 0;
    /**
     * Indexed by selectedIndex to pick the sheet for the first layered preview part;
     * rightSpriteIds works the same for the second.
     */
    private static int[] leftSpriteIds;
    private MenuItem rightButton;
    private static int[] rightSpriteIds;
    private static CharacterSelectScreen instance;
    private static int selectedIndex;

    public CharacterSelectScreen() {
        // A 128-pixel-wide screen gets a 128x120 area flush to the top; any other width gets
        // 170x190, centred horizontally and placed as if 220 pixels tall.
        if (GameCanvas.screenWidth == 128) {
            GameState.setSize(128, 120);
            GameState.originX = (GameCanvas.screenWidth - 128) / 2;
            GameState.originY = 0;
        } else {
            GameState.setSize(170, 190);
            GameState.originX = (GameCanvas.screenWidth - 170) / 2;
            GameState.originY = (GameCanvas.screenHeight - 220) / 2;
        }

        selectedIndex = 1;
        panel = new TextInput();
        panel.hint = StringTable.defaultLabel;
        panel.maxWidth = 100;
        panel.x = GameState.originX + 45;
        // Centres the field using the 100-pixel width; on a 128 screen the width later drops to
        // 60, so paint recomputes x (64 - 30 = 34 there instead of 14).
        panel.x = GameState.originX + GameState.areaWidth / 2 - panel.maxWidth / 2;
        panel.y = GameState.originY + 62;

        if (GameCanvas.screenWidth == 128) {
            panel.maxWidth = 60;
        }

        panel.maxHeight = 26;
        panel.hasFocus = true;
        panel.setInputMode(0);
        selectedIndex = 1;
        selectedSub = 0;
        centerAction = new MenuItem(StringTable.confirmLabel, this, 8000, null);
        leftAction = new MenuItem(StringTable.backLabel, this, 8001, null);
        // Both chooser buttons are centred horizontally, 30 and 70 pixels below the field's base
        // row (originY + 100 and + 140).
        leftButton = new MenuItem("", this, 8002, null,
                GameState.originX + GameState.areaWidth / 2 - HudScreen.buttonWidth / 2,
                GameState.originY + 70 + 30);
        rightButton = new MenuItem("", this, 8003, null,
                GameState.originX + GameState.areaWidth / 2 - HudScreen.buttonWidth / 2,
                GameState.originY + 70 + 70);
        // The right soft key starts as the text field's own item because focus starts on row 0.
        rightAction = panel.softKeyItem;
    }

    /**
     * Unscrambles all but the last two bytes, then checks a 16-bit rolling hash (checksum * 31 +
     * byte, masked to 65535) against those two bytes read big-endian; a mismatch or a failed UTF-8
     * decode yields an empty string.
     */
    private static String decodeBytes(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        for (int index = 0; index < length; ++index) {
            // Each byte is XORed with its position times 13, XORed with one key byte and then
            // reduced by another, all kept in 0..255.
            int value = (data[index] & 255) ^ index * 13 & 255;
            value ^= key[(index * 7 + 3) & 15] & 255;
            value -= key[index & 15] & 255;
            decoded[index] = (byte) (value & 255);
        }

        int checksum = 0;

        for (int j = 0; j < length; ++j) {
            checksum = (checksum * 31 + (decoded[j] & 255)) & 65535;
        }

        int expected = ((data[length] & 255) << 8) | (data[length + 1] & 255);
        if (checksum != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    @Override
    public final void onAction(int actionId, Object data) {
        switch (actionId) {
            case 8000:
                // Case 8000 falls into default, which only breaks, so the send is its only effect.
                Network.get().send(panel.getText(), selectedIndex, choices[selectedIndex][selectedSub]);
            default:
                break;
            case 8001:
                // With a pending command the session store is saved; otherwise the pending command
                // is submitted.
                if (Commands.getInstance().hasPending) {
                    GameCanvas.sessionStore.save();
                } else {
                    Commands.getInstance().submit();
                }
                break;
            case 8002:
                // A tap on the first chooser focuses row 1 and steps selectedIndex backward,
                // wrapping from 0 to the last name.
                lastPressed = 1;
                focusRow = 1;
                if (lastPressed == focusRow) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = StringTable.names.length - 1;
                    }
                }
                break;
            case 8003:
                lastPressed = 2;
                focusRow = 2;
                if (lastPressed == focusRow) {
                    // A tap on the second chooser focuses row 2 and steps selectedSub forward,
                    // wrapping past the last entry of subNames[0] back to 0.
                    ++selectedSub;
                    if (selectedSub > StringTable.subNames[0].length - 1) {
                        selectedSub = 0;
                    }
                }
        }

    }

    @Override
    public final void handleInput() {
        // Key flags 2 and 8 move focus up and down through StringTable.rows with wrap-around, e.g.
        // from row 0 up to the last row.
        if (GameCanvas.keyPressed[2]) {
            --focusRow;
            if (focusRow < 0) {
                focusRow = StringTable.rows.length - 1;
            }
        }

        if (GameCanvas.keyPressed[8]) {
            ++focusRow;
            if (focusRow >= StringTable.rows.length) {
                focusRow = 0;
            }
        }

        // Only row 0 updates the text field and restores its soft key; row 1 clears the right soft
        // key, and row 2 leaves it as it was.
        if (focusRow == 0) {
            rightAction = panel.softKeyItem;
            panel.update();
        }

        if (focusRow == 1) {
            // Flags 4 and 6 step the focused chooser down or up, wrapping at either end.
            if (GameCanvas.keyPressed[4]) {
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = StringTable.names.length - 1;
                }
            }

            if (GameCanvas.keyPressed[6]) {
                ++selectedIndex;
                if (selectedIndex > StringTable.names.length - 1) {
                    selectedIndex = 0;
                }
            }

            rightAction = null;
        }

        if (focusRow == 2) {
            if (GameCanvas.keyPressed[4]) {
                --selectedSub;
                if (selectedSub < 0) {
                    selectedSub = StringTable.subNames[0].length - 1;
                }
            }

            if (GameCanvas.keyPressed[6]) {
                ++selectedSub;
                if (selectedSub > StringTable.subNames[0].length - 1) {
                    selectedSub = 0;
                }
            }
        }

        // Tapping the name field row moves focus back to it
        if (GameCanvas.pointerReleased) {
            // Hit box starts 5 pixels into the area and 65 below its top, roughly the name field's
            // row, and is one row tall.
            int left = GameState.originX + 5;
            int top = GameState.originY + 65;
            int width = GameState.areaWidth - 5;
            int height = HudScreen.rowHeight;
            if (GameCanvas.isPointerInRect(left, top, width, height)) {
                focusRow = 0;
            }
        }

        // Key flags are cleared only after the base class has handled input, so it still sees this
        // call's presses.
        super.handleInput();
        GameCanvas.clearKeyDown();
        GameCanvas.resetKeys();
    }

    @Override
    public final void paint(ScaledGraphics g) {
        try {
            GameCanvas.drawStage(g);
            PanelDraw.drawPanel(GameState.originX, GameState.originY, GameState.areaWidth, GameState.areaHeight, g);
            int rowSpacing = 40;
            if (GameCanvas.screenWidth == 128) {
                rowSpacing = 20;
            }

            // Sprite lookups sit in their own try so a bad index skips only the preview, not the
            // rest of the panel.
            try {
                int pose = 0;
                // spriteLayout[pose][part] holds a frame index, an x offset and a y offset; each
                // part is drawn at screen centre plus x offset plus the frame's offsetX, and at
                // originY + 50 minus y offset plus the frame's offsetY.
                int spriteSubTypeId = choices[selectedIndex][selectedSub];
                int leftSpriteId = leftSpriteIds[selectedIndex];
                int rightSpriteId = rightSpriteIds[selectedIndex];
                SpriteSheet mainSheet = GameState.spriteSheets[spriteSubTypeId];
                SpriteSheet leftSheet = GameState.spriteSheets[leftSpriteId];
                SpriteSheet rightSheet = GameState.spriteSheets[rightSpriteId];
                int RectCenterX = GameCanvas.screenWidth / 2;
                int offsetY = GameState.originY + 50;
                ImageCache2.drawSpriteFrame(g, leftSheet.frames[Player.spriteLayout[pose][1][0]].image,
                        RectCenterX + Player.spriteLayout[pose][1][1]
                                + leftSheet.frames[Player.spriteLayout[pose][1][0]].offsetX,
                        offsetY - Player.spriteLayout[pose][1][2]
                                + leftSheet.frames[Player.spriteLayout[pose][1][0]].offsetY,
                        0, 0);
                ImageCache2.drawSpriteFrame(g, rightSheet.frames[Player.spriteLayout[pose][2][0]].image,
                        RectCenterX + Player.spriteLayout[pose][2][1]
                                + rightSheet.frames[Player.spriteLayout[pose][2][0]].offsetX,
                        offsetY - Player.spriteLayout[pose][2][2]
                                + rightSheet.frames[Player.spriteLayout[pose][2][0]].offsetY,
                        0, 0);
                // The main sheet is drawn last so it lies over the two other parts.
                ImageCache2.drawSpriteFrame(g, mainSheet.frames[Player.spriteLayout[pose][0][0]].image,
                        RectCenterX + Player.spriteLayout[pose][0][1]
                                + mainSheet.frames[Player.spriteLayout[pose][0][0]].offsetX,
                        offsetY - Player.spriteLayout[pose][0][2]
                                + mainSheet.frames[Player.spriteLayout[pose][0][0]].offsetY,
                        0, 0);
            } catch (Exception e) {
            }

            // Without a pointer, blinking arrows flank the focused row; frameCounter % 7 > 3
            // shifts each arrow one pixel inward for four of every seven frames.
            if (!GameCanvas.pointerSupported) {
                for (int row = 0; row < StringTable.rows.length; ++row) {
                    if (focusRow == row) {
                        int rowOffset = 0;
                        if (row > 0) {
                            rowOffset = -5;
                        }

                        int arrowX = 10;
                        if (GameCanvas.frameCounter % 7 > 3) {
                            arrowX += 1;
                        }

                        // Arrow y is originY + 76 + row * rowSpacing, lifted 5 pixels for rows
                        // past 0; with spacing 40, row 2 lands at originY + 151.
                        ImageCache2.drawSpriteFrame(g, 989, GameState.originX + arrowX,
                                GameState.originY + 76 + row * rowSpacing + rowOffset, 2, Colors.selectionColor);
                        arrowX = GameState.originX + GameState.areaWidth - 15;
                        if (GameCanvas.frameCounter % 7 > 3) {
                            arrowX -= 1;
                        }

                        ImageCache2.drawSpriteFrame(g, 989, arrowX,
                                GameState.originY + 76 + row * rowSpacing + rowOffset, 0, Colors.selectionColor);
                    }
                }
            }

            // Pointer screens show the choices as button labels; key screens draw boxed rows
            // instead, filling the box of the focused chooser and writing the labels at originY +
            // 66 plus one or two row spacings.
            if (GameCanvas.pointerSupported) {
                leftButton.label = StringTable.names[selectedIndex];
                leftButton.paint(g);
                rightButton.label = StringTable.subNames[selectedIndex][selectedSub];
                rightButton.paint(g);
            } else {
                PanelDraw.drawBorder(leftButton.x, leftButton.y, leftButton.width, leftButton.height, g);
                if (focusRow == 1) {
                    g.setDrawColor(PanelDraw.fillColor);
                    g.fillScaledRect(leftButton.x, leftButton.y, leftButton.width, leftButton.height);
                    PanelDraw.drawBorder(leftButton.x, leftButton.y, leftButton.width, leftButton.height, g);
                }

                PanelDraw.drawBorder(rightButton.x, rightButton.y, rightButton.width, rightButton.height, g);
                if (focusRow == 2) {
                    g.setDrawColor(PanelDraw.fillColor);
                    g.fillScaledRect(rightButton.x, rightButton.y, rightButton.width, rightButton.height);
                    PanelDraw.drawBorder(rightButton.x, rightButton.y, rightButton.width, rightButton.height, g);
                }

                Fonts.fontBold.drawText(g, StringTable.names[selectedIndex],
                        GameState.originX + 85, GameState.originY + 66 + rowSpacing, 2);
                Fonts.fontBold.drawText(g, StringTable.subNames[selectedIndex][selectedSub],
                        GameState.originX + 85, GameState.originY + 66 + (rowSpacing << 1), 2);
            }

            // Position is recomputed on every paint because maxWidth may have changed after the
            // constructor set it.
            panel.x = GameState.originX + GameState.areaWidth / 2 - panel.maxWidth / 2;
            panel.y = GameState.originY + 62;
            panel.defaultText = StringTable.defaultLabel;
            panel.paintWithClip(g);
            super.paint(g);
            g.setDrawColor(0);
        } catch (Exception e) {
            System.out.println(errorPrefix);
            e.printStackTrace();
        }

    }

    @Override
    public final void onDestroy() {
        // frameTick counts up each call and drops back to 100 once it passes three screen widths
        // plus 100, e.g. past 820 on a 240-wide screen.
        ++GameState.frameTick;
        if (GameState.frameTick > GameCanvas.screenWidth * 3 + 100) {
            GameState.frameTick = 100;
        }

        // On pointer screens at least 320 wide, the three soft keys sit 26 pixels above the
        // bottom, at centre - 160, centre - 35 and centre + 88.
        if (GameCanvas.pointerSupported && GameCanvas.screenWidth >= 320) {
            if (leftAction != null) {
                leftAction.x = GameCanvas.screenWidth / 2 - 160;
                leftAction.y = GameCanvas.screenHeight - 26;
            }

            if (centerAction != null) {
                centerAction.x = GameCanvas.screenWidth / 2 - 35;
                centerAction.y = GameCanvas.screenHeight - 26;
            }

            if (rightAction != null) {
                rightAction.x = GameCanvas.screenWidth / 2 + 88;
                rightAction.y = GameCanvas.screenHeight - 26;
            }
        }

        if (rightButton != null) {
            rightButton.handlePress();
        }

        if (leftButton != null) {
            leftButton.handlePress();
        }

    }

    @Override
    public final void onKeyPressed(int keyCode) {
        // Every key code goes to the name field, whichever row has focus.
        panel.handleKey(keyCode);
    }

    private static void initErrorPrefix() {
        byte[] encoded = new byte[]{};
        errorPrefix = decodeBytes(encoded);
    }

    @Override
    public final void activate() {
        // Starts with a selection from the frame counter: at frame 7, selectedIndex is 1 and
        // selectedSub is 3.
        selectedIndex = GameCanvas.frameCounter % 2;
        selectedSub = GameCanvas.frameCounter % 4;
        super.activate();
    }

    /**
     * Built on first request and then reused.
     */
    public static CharacterSelectScreen getInstance() {
        if (instance == null) {
            instance = new CharacterSelectScreen();
        }

        return instance;
    }

    static {
        // Runs before the arrays are set, so errorPrefix is ready before any paint can print it.
        initErrorPrefix();
        choices = new int[][]{};
        // Two entries each, matching the 0 or 1 selectedIndex that activate picks: index 0 uses
        // sheets 9 and 10, index 1 uses sheets 0 and 1.
        leftSpriteIds = new int[]{9, 0};
        rightSpriteIds = new int[]{10, 1};
        new SyncVector();
    }
}
