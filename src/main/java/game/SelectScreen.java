/*
 * Runs a character-creation screen where the player types a name and cycles through a group
 * (pageIndex) and an option within it (col), with a composite sprite preview. Input arrives three
 * ways: soft and touch buttons dispatch command ids 8000–8003 into handleAction, keys are polled
 * in handleInput, and raw key codes go to the text box through onKey. Selection lives in static
 * fields shared by the single lazily built instance, so render and handleAction always see what
 * handleInput last changed. Confirming sends the name, group and resolved id to NetworkClient.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class SelectScreen extends GameScreen2 implements Listener {

    private static String errorMessage;
    /**
     * Focused row: 0 is the name box, 1 the group selector, 2 the option selector; handleInput
     * wraps it over StringTable.selectRows.
     */
    private static int row;
    private static int col;
    private int lastAction;
    private Button prevButton;
    private static TextInput banner;
    private Button nextButton;
    private static SelectScreen instance;
    private static int pageIndex;

    /**
     * Maps a group and option to a sprite set id for the class layer of the preview and for the id
     * sent on confirm; rows are indexed by pageIndex, columns by col.
     */
    private static int[][] ids = new int[][]{};
    /**
     * Per-group sprite set indices for the player and mount layers of the preview, indexed by
     * pageIndex.
     */
    private static int[] defaultIndices = new int[]{9, 0};
    private static int[] slotIndices = new int[]{10, 1};

    static {
        // Runs once on class load, before any instance exists, so errorMessage is ready for
        // render's catch block.
        initErrorMessage();
        new SyncList();
    }

    public SelectScreen() {
        // On 128-pixel-wide screens the panel is 128x120 at the top; otherwise a 170x190 panel is
        // centred against a 220-pixel height, e.g. on 240x320 that gives panelX 35 and panelY 50.
        if (MainCanvas.screenWidth == 128) {
            Game.setPanelSize(128, 120);
            Game.panelX = (MainCanvas.screenWidth - 128) / 2;
            Game.panelY = 0;
        } else {
            Game.setPanelSize(170, 190);
            Game.panelX = (MainCanvas.screenWidth - 170) / 2;
            Game.panelY = (MainCanvas.screenHeight - 220) / 2;
        }
        pageIndex = 1;
        banner = new TextInput();
        banner.title = StringTable.nameLabel;
        banner.boxWidth = 100;
        banner.x = Game.panelX + 45;
        // The centred x overrides the previous line; it uses boxWidth 100 even on small screens,
        // but render recomputes x from the final width every frame.
        banner.x = Game.panelX + Game.panelWidth / 2 - banner.boxWidth / 2;
        banner.y = Game.panelY + 62;
        if (MainCanvas.screenWidth == 128) {
            banner.boxWidth = 60;
        }
        banner.boxHeight = 26;
        banner.active = true;
        banner.setInputType(0);
        pageIndex = 1;
        col = 0;
        // Command ids 8000–8003 are the cases handled in handleAction.
        centerButton = new Button(StringTable.confirmLabel, this, 8000, null);
        leftButton = new Button(StringTable.backLabel, this, 8001, null);
        // The group and option buttons sit centred at panelY+100 and panelY+140; render gives them
        // labels every frame.
        prevButton = new Button("", this, 8002, null, Game.panelX + Game.panelWidth / 2 - GameScreen2.buttonWidth / 2, Game.panelY + 70 + 30);
        nextButton = new Button("", this, 8003, null, Game.panelX + Game.panelWidth / 2 - GameScreen2.buttonWidth / 2, Game.panelY + 70 + 70);
        rightButton = banner.handler;
    }

    /**
     * Unmasks each byte with its position and a 16-entry key table, then checks a 16-bit rolling
     * checksum (hash*31 + byte) against the last two input bytes, read big-endian. A checksum
     * mismatch, a decoding error or any runtime exception yields an empty string instead of
     * throwing.
     */
    private static String decodeString2(byte[] decodedLength2) { try {
        int length2 = decodedLength2.length - 2;
        byte decoded2[] = new byte[length2];
        byte[] keys = new byte[]{};
        for (int k2 = 0; k2 < length2; k2++) {
            decoded2[k2] = (byte) ((decodedLength2[k2] & 255 ^ k2 * 13 & 255 ^ keys[k2 * 7 + 3 & 15] & 255) - (keys[k2 & 15] & 255) & 255);
        }
        int expectedChecksum = 0;
        for (int k = 0; k < length2; k++) {
            expectedChecksum = (expectedChecksum * 31 + (decoded2[k] & 255)) & 65535;
        }
        int checksum = (decodedLength2[length2] & 255) << 8 | decodedLength2[length2 + 1] & 255;
        if (checksum != expectedChecksum) {
            return "";
        }
        try {
            return new String(decoded2, 0, length2, "UTF-8");
        } catch (Exception e5) {
            return "";
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

    @Override
    public final void handleAction(int cmd, Object arg) {
        switch (cmd) {
            case 8000: {
                // When ids holds no entry for the current group and option, the raw col index is
                // sent in place of a mapped id.
                NetworkClient.getInstance().start(banner.getText(), pageIndex, pageIndex < ids.length && col < ids[pageIndex].length ? ids[pageIndex][col] : col);
                break;
            }
            case 8001: {
                if (Commands.getInstance().active) {
                    MainCanvas.saveManager.show();
                    break;
                }
                Commands.getInstance().open();
                break;
            }
            case 8002: {
                // Besides stepping the group, this moves keyboard focus to the group row; since
                // lastAction equals row here, pageIndex is decremented and wraps to the last group
                // below 0.
                lastAction = 1;
                row = 1;
                if (lastAction != row || --pageIndex >= 0) break;
                pageIndex = StringTable.groupNames.length - 1;
                break;
            }
            case 8003: {
                // Moves focus to the option row and advances col, wrapping to 0 past the last
                // entry of optionNames[0].
                lastAction = 2;
                row = 2;
                if (lastAction != row || ++col <= StringTable.optionNames[0].length - 1) break;
                col = 0;
                break;
            }
        }
    }

    @Override
    public final void handleInput() {
        // Key slots 2 and 8 move focus up and down, wrapping at both ends of selectRows.
        if (MainCanvas.keyPressed[2]) {
            if (--row < 0) {
                row = StringTable.selectRows.length - 1;
            }
        }
        if (MainCanvas.keyPressed[8] && ++row >= StringTable.selectRows.length) {
            row = 0;
        }
        if (row == 0) {
            // Only the name row exposes the text box's handler as the right soft button; the group
            // row clears it.
            rightButton = banner.handler;
            banner.onUpdate();
        }
        if (row == 1) {
            if (MainCanvas.keyPressed[4] && --pageIndex < 0) {
                pageIndex = StringTable.groupNames.length - 1;
            }
            if (MainCanvas.keyPressed[6] && ++pageIndex > StringTable.groupNames.length - 1) {
                pageIndex = 0;
            }
            rightButton = null;
        }
        if (row == 2) {
            // Option counts are taken from optionNames[0] for every group.
            if (MainCanvas.keyPressed[4] && --col < 0) {
                col = StringTable.optionNames[0].length - 1;
            }
            if (MainCanvas.keyPressed[6] && ++col > StringTable.optionNames[0].length - 1) {
                col = 0;
            }
        }
        // A pointer release over the band near the name box focuses row 0.
        if (MainCanvas.releasePending && MainCanvas.isPointerInArea(Game.panelX + 5, Game.panelY + 65, Game.panelWidth - 5, GameScreen2.padding)) {
            row = 0;
        }
        super.handleInput();
        // Held and pressed keys are cleared after each poll so one press acts only once.
        MainCanvas.clearKeyHeld();
        MainCanvas.clearKeys();
    }

    @Override
    public final void render(ScaledGraphics gr) {
        try {
            MainCanvas.drawBackground(gr);
            DialogRenderer.drawPanel(Game.panelX, Game.panelY, Game.panelWidth, Game.panelHeight, gr);
            // Vertical spacing between rows; halved to 20 on 128-wide screens.
            int yStep = 40;
            if (MainCanvas.screenWidth == 128) {
                yStep = 20;
            }
            try {
                int className = ids[pageIndex][col];
                int playerId = defaultIndices[pageIndex];
                int mountId = SelectScreen.slotIndices[pageIndex];
                SpriteSet classSprite = Game.spriteSets[className];
                SpriteSet playerSprite = Game.spriteSets[playerId];
                SpriteSet mountSprite = Game.spriteSets[mountId];
                int rx = MainCanvas.screenWidth / 2;
                int ry = Game.panelY + 50;
                // Each layer is drawn from frameOffsets[0][layer] = {frame index, x offset, y
                // offset}, with y subtracted; player goes first, then mount, then class on top.
                SpriteCache.drawSpriteBlend(gr, playerSprite.frames[Player.frameOffsets[0][1][0]].imageId, rx + Player.frameOffsets[0][1][1] + playerSprite.frames[Player.frameOffsets[0][1][0]].offsetX, ry - Player.frameOffsets[0][1][2] + playerSprite.frames[Player.frameOffsets[0][1][0]].offsetY, 0, 0);
                SpriteCache.drawSpriteBlend(gr, mountSprite.frames[Player.frameOffsets[0][2][0]].imageId, rx + Player.frameOffsets[0][2][1] + mountSprite.frames[Player.frameOffsets[0][2][0]].offsetX, ry - Player.frameOffsets[0][2][2] + mountSprite.frames[Player.frameOffsets[0][2][0]].offsetY, 0, 0);
                SpriteCache.drawSpriteBlend(gr, classSprite.frames[Player.frameOffsets[0][0][0]].imageId, rx + Player.frameOffsets[0][0][1] + classSprite.frames[Player.frameOffsets[0][0][0]].offsetX, ry - Player.frameOffsets[0][0][2] + classSprite.frames[Player.frameOffsets[0][0][0]].offsetY, 0, 0);
            } catch (Exception e) {
            }
            if (!MainCanvas.touchDevice) {
                for (int i = 0; i < StringTable.selectRows.length; ++i) {
                    if (row != i) continue;
                    int offsetY = i > 0 ? -5 : 0;
                    // Arrow sprites flank the focused row and shift 1 pixel inward on frames where
                    // frameCounter % 7 is 4, 5 or 6, giving a pulse; rows after the first are
                    // raised 5 pixels.
                    SpriteCache.drawSpriteBlend(gr, 989, Game.panelX + 10 + (MainCanvas.frameCounter % 7 > 3 ? 1 : 0), Game.panelY + 76 + i * yStep + offsetY, 2, Graphics.HCENTER | Graphics.VCENTER);
                    SpriteCache.drawSpriteBlend(gr, 989, Game.panelX + Game.panelWidth - 15 - (MainCanvas.frameCounter % 7 > 3 ? 1 : 0), Game.panelY + 76 + i * yStep + offsetY, 0, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (MainCanvas.touchDevice) {
                prevButton.label = StringTable.groupNames[pageIndex];
                prevButton.paint(gr);
                nextButton.label = StringTable.optionNames[pageIndex][col];
                nextButton.paint(gr);
            } else {
                DialogRenderer.drawFrame(prevButton.x, prevButton.y, prevButton.width, prevButton.height, gr);
                if (row == 1) {
                    gr.setColor(DialogRenderer.colorFocus);
                    gr.fillRect(prevButton.x, prevButton.y, prevButton.width, prevButton.height);
                    DialogRenderer.drawFrame(prevButton.x, prevButton.y, prevButton.width, prevButton.height, gr);
                }
                DialogRenderer.drawFrame(nextButton.x, nextButton.y, nextButton.width, nextButton.height, gr);
                if (row == 2) {
                    gr.setColor(DialogRenderer.colorFocus);
                    gr.fillRect(nextButton.x, nextButton.y, nextButton.width, nextButton.height);
                    DialogRenderer.drawFrame(nextButton.x, nextButton.y, nextButton.width, nextButton.height, gr);
                }
                // Labels sit at panelY+66 plus one or two row steps, e.g. 106 and 146 with yStep
                // 40.
                Sender.fontF.drawText(gr, StringTable.groupNames[pageIndex], Game.panelX + 85, Game.panelY + 66 + yStep, 2);
                Sender.fontF.drawText(gr, StringTable.optionNames[pageIndex][col], Game.panelX + 85, Game.panelY + 66 + (yStep << 1), 2);
            }
            // Reposition the name box every frame so its centring reflects the final boxWidth set
            // in the constructor.
            banner.x = Game.panelX + Game.panelWidth / 2 - banner.boxWidth / 2;
            banner.y = Game.panelY + 62;
            banner.placeholder = StringTable.nameLabel;
            banner.paintClipped(gr);
            super.render(gr);
            gr.setColor(0);
        } catch (Exception e) {
            // Errors during drawing are logged and swallowed so one bad frame does not stop the
            // screen.
            System.out.println(errorMessage);
            e.printStackTrace();
        }
    }

    @Override
    public final void onExit() {
        // Advances the shared camera each call and wraps it to 100 once it passes three screen
        // widths plus 100, e.g. past 820 on a 240-wide screen.
        if (++Game.cameraX > MainCanvas.screenWidth * 3 + 100) {
            Game.cameraX = 100;
        }
        // On touch screens at least 320 wide, the soft buttons go in a row 26 pixels above the
        // bottom edge, at offsets -160, -35 and +88 from centre.
        if (MainCanvas.touchDevice && MainCanvas.screenWidth >= 320) {
            if (leftButton != null) {
                leftButton.x = MainCanvas.screenWidth / 2 - 160;
                leftButton.y = MainCanvas.screenHeight - 26;
            }
            if (centerButton != null) {
                centerButton.x = MainCanvas.screenWidth / 2 - 35;
                centerButton.y = MainCanvas.screenHeight - 26;
            }
            if (rightButton != null) {
                rightButton.x = MainCanvas.screenWidth / 2 + 88;
                rightButton.y = MainCanvas.screenHeight - 26;
            }
        }
        if (nextButton != null) {
            nextButton.tryActivate();
        }
        if (prevButton != null) {
            prevButton.tryActivate();
        }
    }

    @Override
    public final void onKey(int key) {
        // Raw key codes always reach the text box, whichever row has focus.
        banner.handleKey(key);
    }

    private static void initErrorMessage() {
        errorMessage = decodeString2(new byte[]{});
    }

    @Override
    public final void show() {
        // Seeds a varied starting selection from the frame counter: group 0 or 1 and option 0 to
        // 3.
        pageIndex = MainCanvas.frameCounter % 2;
        col = MainCanvas.frameCounter % 4;
        super.show();
    }

    public static SelectScreen getInstance() {
        if (instance == null) {
            instance = new SelectScreen();
        }
        return instance;
    }

}
