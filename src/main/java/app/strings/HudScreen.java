package app.strings;

import java.util.Random;

// Base screen: draws the title bar and the three soft-key slots at the
// bottom, and handles the soft keys by keyboard or pointer.
public class HudScreen {
    public static int state = 0;
    public MenuItem leftAction;
    public MenuItem centerAction;
    public MenuItem rightAction;
    public static int rowHeight;
    public static int buttonWidth;
    public static int buttonHeight;
    public static int activeSide;
    private static String firstLabel;
    private static String secondLabel;
    private static String thirdLabel;

    static {
        initStrings();
        new Random();
        rowHeight = 8 + Fonts.fontSymbol.getLineHeight();
        buttonWidth = 70 * ScaledGraphics.scale;
        buttonHeight = 22;
        activeSide = -1;
        new ClassInitHook();
    }

    // Main HUD painting routine: draws the title bar, the three soft-key
    // slots (from the tooltip, the chat panel or this screen), and a few
    // status lines when the current screen is the game screen.
    public void paint(ScaledGraphics g) {
        g.translateScaled(-g.getOriginX(), -g.getOriginY());
        g.setScaledClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight + 1);
        PanelDraw.drawTitleBar(g);
        if (Tooltip.current != null) {
            PanelDraw.drawSlots(g, null, Tooltip.current.timer, null);
        } else if (ChatPanel.getInstance().visible) {
            PanelDraw.drawSlots(g, ChatPanel.getInstance().backButton, ChatPanel.getInstance().closeButton, ChatPanel.getInstance().sendButton);
        } else if (GameCanvas.activeDialog == null && !GameCanvas.messageBox.active) {
            PanelDraw.drawSlots(g, this.leftAction, this.centerAction, this.rightAction);
        }
        if (GameCanvas.currentScreen instanceof GameState) {
            Fonts.fontCaption.drawTextShadowed(g, String.valueOf(firstLabel) + Config.primaryStat, Config.posX + 5, Config.posY + 5, 0, Fonts.fontMenu);
            Fonts.fontCaption.drawTextShadowed(g, String.valueOf(secondLabel) + Config.secondaryStat, Config.posX + 5, Config.posY + 15, 0, Fonts.fontMenu);
            Fonts.fontCaption.drawTextShadowed(g, String.valueOf(thirdLabel) + Player.getStats().currentValue + "/" + Player.getStats().maxValue, Config.posX + 5, Config.posY + 25, 0, Fonts.fontMenu);
        }
    }

    // Called on the previous screen when another screen is activated.
    public void onPause() {
    }

    public void onDestroy() {
    }

    // Decode an obfuscated byte array into a UTF-8 string. The last two
    // bytes hold a checksum; on mismatch an empty string is returned.
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] payload = new byte[length];
        byte[] key = new byte[0];

        int i;
        for(i = 0; i < length; ++i) {
            payload[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        i = 0;
        for(int offset = 0; offset < length; ++offset) {
            i = i * 31 + (payload[offset] & 255) & '\uffff';
        }

        if (i != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(payload, 0, length, "UTF-8");
            } catch (Exception ex) {
                return "";
            }
        }
    }

    // Make this the current screen: resets key state, pauses the previous
    // screen and switches the canvas to full-screen mode.
    public void activate() {
        GameCanvas.resetKeys();
        GameCanvas.clearKeyDown();
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.onPause();
        }

        GameCanvas.currentScreen = this;
        GameCanvas2.instance.setFullScreenMode(true);
    }

    public void onKeyPressed(int key) {
    }

    // Checks the soft keys (keyboard or pointer) and fires the matching
    // MenuItem or ChatPanel action.
    public void handleInput() {
        if (GameCanvas.keyPressed['\u0005'] || isTapped(GameCanvas.currentScreen.centerAction)) {
            GameCanvas.keyPressed['\u0005'] = false;
            activeSide = -1;
            GameCanvas.pointerReleased = false;
            if (ChatPanel.getInstance().visible) {
                if (ChatPanel.getInstance().closeButton != null) {
                    ChatPanel.getInstance().closeButton.fire();
                }
            } else if (this.centerAction != null) {
                this.centerAction.fire();
            }
        }

        if (GameCanvas.keyPressed['\f'] || isTapped(GameCanvas.currentScreen.leftAction)) {
            GameCanvas.keyPressed['\f'] = false;
            activeSide = -1;
            GameCanvas.pointerReleased = false;
            if (ChatPanel.getInstance().visible) {
                if (ChatPanel.getInstance().backButton != null) {
                    ChatPanel.getInstance().backButton.fire();
                }
            } else if (this.leftAction != null) {
                this.leftAction.fire();
            }
        }

        if (GameCanvas.keyPressed['\r'] || isTapped(GameCanvas.currentScreen.rightAction)) {
            GameCanvas.keyPressed['\r'] = false;
            activeSide = -1;
            GameCanvas.pointerReleased = false;
            if (ChatPanel.getInstance().visible) {
                if (ChatPanel.getInstance().sendButton != null) {
                    ChatPanel.getInstance().sendButton.fire();
                }
            } else if (this.rightAction != null) {
                this.rightAction.fire();
            }
        }

    }

    // Returns true when the pointer is released over the soft-key area of
    // the given MenuItem; records the hovered slot in activeSide.
    public static boolean isTapped(MenuItem menuitem) {
        if (menuitem == null) {
            return false;
        } else if (menuitem.x != 0 && menuitem.y != 0) {
            return menuitem.updateHover();
        } else {
            if (GameCanvas.activeDialog != null) {
                if (GameCanvas.activeDialog.mainActor != null && GameCanvas.isPointerInRect(GameCanvas.screenWidth - buttonWidth >> 1, GameCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    activeSide = 1;
                    if (menuitem == GameCanvas.activeDialog.mainActor && GameCanvas.touchActive && GameCanvas.pointerReleased) {
                        return true;
                    }
                }

                if (((Scene) GameCanvas.activeDialog).sideActor != null && GameCanvas.isPointerInRect(0, GameCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    activeSide = 0;
                    if (menuitem == ((Scene) GameCanvas.activeDialog).sideActor && GameCanvas.touchActive && GameCanvas.pointerReleased) {
                        return true;
                    }
                }

                if (((Scene) GameCanvas.activeDialog).overlayActor != null && GameCanvas.isPointerInRect(GameCanvas.screenWidth - buttonWidth, GameCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    activeSide = 2;
                    if ((menuitem == ((Scene) GameCanvas.activeDialog).overlayActor || menuitem == ChatPanel.getInstance().sendButton) && GameCanvas.touchActive && GameCanvas.pointerReleased) {
                        return true;
                    }
                }
            } else {
                if (menuitem == GameCanvas.currentScreen.leftAction && GameCanvas.isPointerInRect(0, GameCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    activeSide = 0;
                    if (GameCanvas.touchActive && GameCanvas.pointerReleased) {
                        return true;
                    }
                }

                if (menuitem == GameCanvas.currentScreen.rightAction && GameCanvas.isPointerInRect(GameCanvas.screenWidth - buttonWidth, GameCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    activeSide = 2;
                    if (GameCanvas.touchActive && GameCanvas.pointerReleased) {
                        return true;
                    }
                }

                if ((menuitem == GameCanvas.currentScreen.centerAction || Tooltip.current != null) && GameCanvas.isPointerInRect(GameCanvas.screenWidth - buttonWidth >> 1, GameCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    activeSide = 1;
                    if (GameCanvas.touchActive && GameCanvas.pointerReleased) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    // Populate the three status-label strings from encoded byte arrays.
    private static void initStrings() {
        byte[] first = new byte[0];
        firstLabel = decodeString(first);
        byte[] second = new byte[0];
        secondLabel = decodeString(second);
        byte[] third = new byte[0];
        thirdLabel = decodeString(third);
    }

    // recalculate the height of soft-key buttons based on whether pointer
    // input is supported.
    public static void updateButtonHeight() {
        if (GameCanvas.pointerSupported) {
            buttonHeight = 26;
        } else {
            buttonHeight = 24;
        }

    }
}
