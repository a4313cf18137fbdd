package game;

public final class SelectScreen extends GameScreen2 implements Listener {

    private static String errorMessage;
    private static int row;
    private static int col;
    private int lastAction;
    private Button prevButton;
    private static TextInput banner;
    private Button nextButton;
    private static SelectScreen instance;
    private static int pageIndex;

    private static int[][] ids = new int[][]{};
    private static int[] defaultIndices = new int[]{9, 0};
    private static int[] slotIndices = new int[]{10, 1};

    static {
        initErrorMessage();
        new Bootstrap();
    }

    public SelectScreen() {
        if (GameScreen.screenWidth == 128) {
            World.setPanelSize(128, 120);
            World.panelX = (GameScreen.screenWidth - 128) / 2;
            World.panelY = 0;
        } else {
            World.setPanelSize(170, 190);
            World.panelX = (GameScreen.screenWidth - 170) / 2;
            World.panelY = (GameScreen.screenHeight - 220) / 2;
        }
        pageIndex = 1;
        banner = new TextInput();
        banner.title = Tables.nameLabel;
        banner.boxWidth = 100;
        banner.x = World.panelX + 45;
        banner.x = World.panelX + World.panelWidth / 2 - banner.boxWidth / 2;
        banner.y = World.panelY + 62;
        if (GameScreen.screenWidth == 128) {
            banner.boxWidth = 60;
        }
        banner.boxHeight = 26;
        banner.active = true;
        banner.setInputType(0);
        pageIndex = 1;
        col = 0;
        centerButton = new Button(Tables.confirmLabel, this, 8000, null);
        leftButton = new Button(Tables.backLabel, this, 8001, null);
        prevButton = new Button("", this, 8002, null, World.panelX + World.panelWidth / 2 - GameScreen2.buttonWidth / 2, World.panelY + 70 + 30);
        nextButton = new Button("", this, 8003, null, World.panelX + World.panelWidth / 2 - GameScreen2.buttonWidth / 2, World.panelY + 70 + 70);
        rightButton = banner.handler;
    }

    private static String decodeString2(byte[] decodedLength2) {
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
    }

    @Override
    public final void onCommand(int cmd, Object arg) {
        switch (cmd) {
            case 8000: {
                Battle.getInstance().start(banner.getText(), pageIndex, ids[pageIndex][col]);
                break;
            }
            case 8001: {
                if (Commands.getInstance().active) {
                    GameScreen.saveManager.open();
                    break;
                }
                Commands.getInstance().open();
                break;
            }
            case 8002: {
                lastAction = 1;
                row = 1;
                if (lastAction != row || --pageIndex >= 0) break;
                pageIndex = Tables.groupNames.length - 1;
                break;
            }
            case 8003: {
                lastAction = 2;
                row = 2;
                if (lastAction != row || ++col <= Tables.optionNames[0].length - 1) break;
                col = 0;
                break;
            }
        }
    }

    @Override
    public final void handleInput() {
        if (GameScreen.keyPressed[2]) {
            if (--row < 0) {
                row = Tables.selectRows.length - 1;
            }
        }
        if (GameScreen.keyPressed[8] && ++row >= Tables.selectRows.length) {
            row = 0;
        }
        if (row == 0) {
            rightButton = banner.handler;
            banner.onUpdate();
        }
        if (row == 1) {
            if (GameScreen.keyPressed[4] && --pageIndex < 0) {
                pageIndex = Tables.groupNames.length - 1;
            }
            if (GameScreen.keyPressed[6] && ++pageIndex > Tables.groupNames.length - 1) {
                pageIndex = 0;
            }
            rightButton = null;
        }
        if (row == 2) {
            if (GameScreen.keyPressed[4] && --col < 0) {
                col = Tables.optionNames[0].length - 1;
            }
            if (GameScreen.keyPressed[6] && ++col > Tables.optionNames[0].length - 1) {
                col = 0;
            }
        }
        if (GameScreen.releasePending && GameScreen.isPointerInArea(World.panelX + 5, World.panelY + 65, World.panelWidth - 5, GameScreen2.padding)) {
            row = 0;
        }
        super.handleInput();
        GameScreen.clearKeyHeld();
        GameScreen.clearKeys();
    }

    @Override
    public final void render(ScaledGraphics gr) {
        try {
            GameScreen.drawBackground(gr);
            Panel.drawPanel(World.panelX, World.panelY, World.panelWidth, World.panelHeight, gr);
            int yStep = 40;
            if (GameScreen.screenWidth == 128) {
                yStep = 20;
            }
            int className = ids[pageIndex][col];
            int playerId = defaultIndices[pageIndex];
            int mountId = SelectScreen.slotIndices[pageIndex];
            SpriteSet classSprite = World.spriteSets[className];
            SpriteSet playerSprite = World.spriteSets[playerId];
            SpriteSet mountSprite = World.spriteSets[mountId];
            int rx = GameScreen.screenWidth / 2;
            int ry = World.panelY + 50;
            SpriteCache.drawSpriteBlend(gr, playerSprite.frames[GameState.poseOffsets[0][1][0]].imageId, rx + GameState.poseOffsets[0][1][1] + playerSprite.frames[GameState.poseOffsets[0][1][0]].offsetX, ry - GameState.poseOffsets[0][1][2] + playerSprite.frames[GameState.poseOffsets[0][1][0]].offsetY, 0, 0);
            SpriteCache.drawSpriteBlend(gr, mountSprite.frames[GameState.poseOffsets[0][2][0]].imageId, rx + GameState.poseOffsets[0][2][1] + mountSprite.frames[GameState.poseOffsets[0][2][0]].offsetX, ry - GameState.poseOffsets[0][2][2] + mountSprite.frames[GameState.poseOffsets[0][2][0]].offsetY, 0, 0);
            SpriteCache.drawSpriteBlend(gr, classSprite.frames[GameState.poseOffsets[0][0][0]].imageId, rx + GameState.poseOffsets[0][0][1] + classSprite.frames[GameState.poseOffsets[0][0][0]].offsetX, ry - GameState.poseOffsets[0][0][2] + classSprite.frames[GameState.poseOffsets[0][0][0]].offsetY, 0, 0);
            if (!GameScreen.touchDevice) {
                for (int i = 0; i < Tables.selectRows.length; ++i) {
                    if (row != i) continue;
                    int offsetY = i > 0 ? -5 : 0;
                    SpriteCache.drawSpriteBlend(gr, 989, World.panelX + 10 + (GameScreen.frameCounter % 7 > 3 ? 1 : 0), World.panelY + 76 + i * yStep + offsetY, 2, Theme.arrowStyle);
                    SpriteCache.drawSpriteBlend(gr, 989, World.panelX + World.panelWidth - 15 - (GameScreen.frameCounter % 7 > 3 ? 1 : 0), World.panelY + 76 + i * yStep + offsetY, 0, Theme.arrowStyle);
                }
            }
            if (GameScreen.touchDevice) {
                prevButton.label = Tables.groupNames[pageIndex];
                prevButton.paint(gr);
                nextButton.label = Tables.optionNames[pageIndex][col];
                nextButton.paint(gr);
            } else {
                Panel.drawFrame(prevButton.y, prevButton.x, prevButton.width, prevButton.height, gr);
                if (row == 1) {
                    gr.setColor(Panel.colorFocus);
                    gr.fillRect(prevButton.y, prevButton.x, prevButton.width, prevButton.height);
                    Panel.drawFrame(prevButton.y, prevButton.x, prevButton.width, prevButton.height, gr);
                }
                Panel.drawFrame(nextButton.y, nextButton.x, nextButton.width, nextButton.height, gr);
                if (row == 2) {
                    gr.setColor(Panel.colorFocus);
                    gr.fillRect(nextButton.y, nextButton.x, nextButton.width, nextButton.height);
                    Panel.drawFrame(nextButton.y, nextButton.x, nextButton.width, nextButton.height, gr);
                }
                Sender.font.drawString(gr, Tables.groupNames[pageIndex], World.panelX + 85, World.panelY + 66 + yStep, 2);
                Sender.font.drawString(gr, Tables.optionNames[pageIndex][col], World.panelX + 85, World.panelY + 66 + (yStep << 1), 2);
            }
            banner.x = World.panelX + World.panelWidth / 2 - banner.boxWidth / 2;
            banner.y = World.panelY + 62;
            banner.placeholder = Tables.nameLabel;
            banner.paintClipped(gr);
            super.render(gr);
            gr.setColor(0);
        } catch (Exception e) {
            System.out.println(errorMessage);
            e.printStackTrace();
        }
    }

    @Override
    public final void onExit() {
        if (++World.scrollOffset > GameScreen.screenWidth * 3 + 100) {
            World.scrollOffset = 100;
        }
        if (GameScreen.touchDevice && GameScreen.screenWidth >= 320) {
            if (leftButton != null) {
                leftButton.y = GameScreen.screenWidth / 2 - 160;
                leftButton.x = GameScreen.screenHeight - 26;
            }
            if (centerButton != null) {
                centerButton.y = GameScreen.screenWidth / 2 - 35;
                centerButton.x = GameScreen.screenHeight - 26;
            }
            if (rightButton != null) {
                rightButton.y = GameScreen.screenWidth / 2 + 88;
                rightButton.x = GameScreen.screenHeight - 26;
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
        banner.handleKey(key);
    }

    private static void initErrorMessage() {
        errorMessage = decodeString2(new byte[]{});
    }

    @Override
    public final void show() {
        pageIndex = GameScreen.frameCounter % 2;
        col = GameScreen.frameCounter % 4;
        super.show();
    }

    public static SelectScreen getInstance() {
        if (instance == null) {
            instance = new SelectScreen();
        }
        return instance;
    }

}
