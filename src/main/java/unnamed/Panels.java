/*
 * Paints shared interface chrome with a ScaledGraphics: framed panels, message boxes, soft-key
 * buttons, tiled title bars and a bottom strip. drawFrame and drawPanel draw the same three nested
 * outlines. When GameView2.pointerEnabled is set they also add corner pieces from cursorImages[0],
 * turned with transforms 1, 2 and 3, plus a top piece. Layout reads GameView2 screen fields, and
 * GameState.panelSheet and the button backgrounds must be loaded before drawing. drawTitleBarWide
 * leaves a clip set, so its caller must reset it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Panels {
    /**
     * Colours are 0xRRGGBB integers passed to setColor.
     */
    public static int colorDark = 6562304;
    public static int colorRed = 9581056;
    public static int colorGreen = 3937280;
    public static int colorGold = 15224576;
    public static int colorWhite = 16777215;
    /**
     * Height of the strip that drawTopBar paints at the bottom of the screen.
     */
    public static int headerHeight = 24;

    static {
        new ClassLoadHook();
    }

    public static void drawFrame(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(0);
        // Black, light and dark outlines step inward by one pixel each; drawRect covers width+1
        // pixels, so width+3 drawn from x-2 ends at x+width+1.
        g.drawRect(x - 2, y - 2, width + 3, height + 3);
        g.setColor(13948116);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        g.setColor(5720393);
        g.drawRect(x, y, width - 1, height - 1);
        if (GameView2.pointerEnabled) {
            // The top-left piece is drawn untransformed; the other three reuse the same piece with
            // transforms 2, 1 and 3 and Layout anchors so that they meet the opposite edges.
            g.drawImage(GameView2.cursorImages[0], x - 4, y - 3, 20);
            g.drawRegion(GameView2.cursorImages[0], 0, 0, GameView2.cursorWidth, GameView2.cursorHeight, 2, x + width + 4, y - 3, Layout.cornerTopRight);
            g.drawRegion(GameView2.cursorImages[0], 0, 0, GameView2.cursorWidth, GameView2.cursorHeight, 1, x - 4, y + height + 3, Layout.cornerBottomLeft);
            g.drawRegion(GameView2.cursorImages[0], 0, 0, GameView2.cursorWidth, GameView2.cursorHeight, 3, x + width + 4, y + height + 3, Layout.cornerBottomRight);
            g.drawImage(GameView2.cursorImages[1], x + width / 2, y - 4, Layout.anchorTop);
        }
    }

    public static void fillBox(int x, int y, int w, int h, ScaledGraphics g) {
        g.setColor(colorRed);
        g.fillRect(x, y, w, h);
    }

    /**
     * The only instance method; it reads no instance state.
     */
    public final void drawMessage(ScaledGraphics g, int x, int y, int width, int height, String[] lines, Image icon) {
        int y2;
        int i;
        if (icon == null) {
            Panels.drawPanel(x, y, width, height, g);
            // The first line's top sits 20 pixels below y minus one line height; with a 12-pixel
            // font and y 100 it starts at 108, and each further line is 12 lower.
            y2 = y + 20 - FontMetrics.textFont.getHeight();
            for (i = 0; i < lines.length; ++i) {
                FontMetrics.textFont.drawText(g, lines[i], x + width / 2, y2, 2);
                y2 += FontMetrics.textFont.getHeight();
            }
        } else {
            // With an icon the panel grows upward by the icon height and the text moves up by the
            // same amount, while the icon, anchored 33, sits just above the vertical middle of the
            // original box.
            Panels.drawPanel(x, y - icon.getHeight(), width, height + icon.getHeight(), g);
            g.drawImage(icon, x + width / 2, y + height / 2 - 4, 33);
            y2 = y + 20 - FontMetrics.textFont.getHeight();
            for (i = 0; i < lines.length; ++i) {
                FontMetrics.textFont.drawText(g, lines[i], x + width / 2, y2 - icon.getHeight(), 2);
                y2 += FontMetrics.textFont.getHeight();
            }
        }
    }

    public static void drawItemSlots(ScaledGraphics g, MenuItem i1, MenuItem i2, MenuItem i3) {
        FontMetrics font = GameView2.pointerEnabled ? FontMetrics.titleFont : FontMetrics.textFont;
        int yOffset = GameView2.pointerEnabled ? 3 : 1;
        // Without a pointer, labels are plain text along the bottom: left-aligned at 5, centred,
        // and right-aligned at the screen edge, with an icon taking the right label's place when
        // present.
        if (!GameView2.pointerEnabled) {
            if (i1 != null) {
                font.drawText(g, i1.label, 5, GameView2.screenHeight - GameHud.buttonHeight + 4 + yOffset, 0);
            }
            if (i2 != null) {
                font.drawText(g, i2.label, GameView2.centerX, GameView2.screenHeight - GameHud.buttonHeight + 4 + yOffset, 2);
            }
            if (i3 != null) {
                if (i3.icon != null) {
                    g.drawImage(i3.icon, GameView2.screenWidth - 5, GameView2.screenHeight - 11, 10);
                } else {
                    font.drawText(g, i3.label, GameView2.screenWidth - 5, GameView2.screenHeight - GameHud.buttonHeight + 4 + yOffset, 1);
                }
            }
            return;
        }
        // With a pointer, an item whose label has zero width is skipped. An item with positive x
        // and y draws itself; otherwise a button background is drawn, highlighted when
        // GameHud.pressedSlot equals the slot number 0, 1 or 2.
        if (i1 != null && font.getTextWidth(i1.label) > 0) {
            if (i1.x > 0 && i1.y > 0) {
                i1.draw(g);
            } else {
                if (GameHud.pressedSlot == 0) {
                    g.drawImage(GameState.selectedBg, 1, GameView2.screenHeight - GameHud.buttonHeight + 1, 0);
                } else {
                    g.drawImage(GameState.plainBg, 1, GameView2.screenHeight - GameHud.buttonHeight + 1, 0);
                }
                // The label is centred at 35, the middle of a button that starts at x 1.
                font.drawText(g, i1.label, 35, GameView2.screenHeight - GameHud.buttonHeight + 4 + yOffset, 2);
            }
        }
        if (i2 != null && font.getTextWidth(i2.label) > 0) {
            if (i2.x > 0 && i2.y > 0) {
                i2.draw(g);
            } else {
                if (GameHud.pressedSlot == 1) {
                    // The centre button starts 35 left of centerX, so its label, centred at
                    // centerX, sits in the middle of the button.
                    g.drawImage(GameState.selectedBg, GameView2.centerX - 35, GameView2.screenHeight - GameHud.buttonHeight + 1, 0);
                } else {
                    g.drawImage(GameState.plainBg, GameView2.centerX - 35, GameView2.screenHeight - GameHud.buttonHeight + 1, 0);
                }
                font.drawText(g, i2.label, GameView2.centerX, GameView2.screenHeight - GameHud.buttonHeight + 4 + yOffset, 2);
            }
        }
        if (i3 != null && font.getTextWidth(i3.label) > 0) {
            if (i3.x > 0 && i3.y > 0) {
                i3.draw(g);
            } else {
                if (GameHud.pressedSlot == 2) {
                    // The right button starts 71 from the right edge, and its label is centred 35
                    // from that edge.
                    g.drawImage(GameState.selectedBg, GameView2.screenWidth - 71, GameView2.screenHeight - GameHud.buttonHeight + 1, 0);
                } else {
                    g.drawImage(GameState.plainBg, GameView2.screenWidth - 71, GameView2.screenHeight - GameHud.buttonHeight + 1, 0);
                }
                font.drawText(g, i3.label, GameView2.screenWidth - 35, GameView2.screenHeight - GameHud.buttonHeight + 4 + yOffset, 2);
            }
        }
    }

    /**
     * Fills with colorDark, then draws the same outlines and corner pieces as drawFrame.
     */
    public static void drawPanel(int x, int y, int w, int h, ScaledGraphics g) {
        g.setColor(colorDark);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        g.drawRect(x - 2, y - 2, w + 3, h + 3);
        g.setColor(13948116);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
        g.setColor(5720393);
        g.drawRect(x, y, w - 1, h - 1);
        if (GameView2.pointerEnabled) {
            g.drawImage(GameView2.cursorImages[0], x - 4, y - 3, 20);
            g.drawRegion(GameView2.cursorImages[0], 0, 0, GameView2.cursorWidth, GameView2.cursorHeight, 2, x + w + 4, y - 3, Layout.cornerTopRight);
            g.drawRegion(GameView2.cursorImages[0], 0, 0, GameView2.cursorWidth, GameView2.cursorHeight, 1, x - 4, y + h + 3, Layout.cornerBottomLeft);
            g.drawRegion(GameView2.cursorImages[0], 0, 0, GameView2.cursorWidth, GameView2.cursorHeight, 3, x + w + 4, y + h + 3, Layout.cornerBottomRight);
            g.drawImage(GameView2.cursorImages[1], x + w / 2, y - 4, Layout.anchorTop);
        }
    }

    public static void fillPanel(int x, int y, int w, int h, ScaledGraphics g) {
        g.setColor(colorDark);
        g.fillRect(x, y, w, h);
    }

    /**
     * labelOffsetX and labelOffsetY are absolute positions, not offsets from x and y.
     */
    public static void drawTitleBar(ScaledGraphics g, boolean enabled, int x, int y, int w, int labelOffsetX, int labelOffsetY, String label) {
        g.setColor(0);
        if (enabled) {
            // Tiles are 29 by 27 from column 0 of panelSheet; enabled bars use rows 81, 108 and
            // 135 for left cap, middle and right cap, disabled bars use 0, 27 and 54.
            g.drawRegion(GameState.panelSheet, 0, 81, 29, 27, 0, x, y, 0);
            g.drawRegion(GameState.panelSheet, 0, 135, 29, 27, 0, x + w - 29, y, 0);
            // The middle tile at w-58 covers whatever the loop leaves uncovered. Example: w 150
            // gives (150-58)/29 = 3 loop tiles reaching x+116, the extra tile spans x+92 to x+121,
            // and the right cap starts at x+121.
            g.drawRegion(GameState.panelSheet, 0, 108, 29, 27, 0, x + w - 58, y, 0);
            for (int i = 0; i < (w - 58) / 29; ++i) {
                g.drawRegion(GameState.panelSheet, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
            }
        } else {
            g.drawRegion(GameState.panelSheet, 0, 0, 29, 27, 0, x, y, 0);
            g.drawRegion(GameState.panelSheet, 0, 54, 29, 27, 0, x + w - 29, y, 0);
            g.drawRegion(GameState.panelSheet, 0, 27, 29, 27, 0, x + w - 58, y, 0);
            for (int i = 0; i < (w - 58) / 29; ++i) {
                g.drawRegion(GameState.panelSheet, 0, 27, 29, 27, 0, x + 29 + i * 29, y, 0);
            }
        }
        FontMetrics.textFont.drawText(g, label, labelOffsetX, labelOffsetY, 0);
    }

    public static void drawTitleBarWide(ScaledGraphics g, boolean enabled, int x, int y, int w, int h, int labelOffsetX, int labelOffsetY, String label) {
        g.setColor(0);
        if (enabled) {
            g.drawRegion(GameState.panelSheet, 0, 81, 29, 27, 0, x, y, 0);
            g.drawRegion(GameState.panelSheet, 0, 135, 29, 27, 0, x + w - 29, y, 0);
            g.drawRegion(GameState.panelSheet, 0, 108, 29, 27, 0, x + w - 58, y, 0);
            for (int i = 0; i < (w - 58) / 29; ++i) {
                g.drawRegion(GameState.panelSheet, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
            }
        } else {
            g.drawRegion(GameState.panelSheet, 0, 0, 29, 27, 0, x, y, 0);
            g.drawRegion(GameState.panelSheet, 0, 54, 29, 27, 0, x + w - 29, y, 0);
            g.drawRegion(GameState.panelSheet, 0, 27, 29, 27, 0, x + w - 58, y, 0);
            for (int i = 0; i < (w - 58) / 29; ++i) {
                g.drawRegion(GameState.panelSheet, 0, 27, 29, 27, 0, x + 29 + i * 29, y, 0);
            }
        }
        // The clip stays set after return, limiting later drawing to the inside of the bar until
        // it is reset.
        g.setClip(x + 3, y + 1, w - 4, h - 4);
        FontMetrics.textFont.drawText(g, label, labelOffsetX, labelOffsetY, 0);
    }

    /**
     * Draws only without a pointer: a black strip headerHeight tall at the bottom of the screen,
     * with a grey line one pixel below its top.
     */
    public static void drawTopBar(ScaledGraphics g) {
        if (!GameView2.pointerEnabled) {
            g.setColor(0);
            g.fillRect(0, GameView2.screenHeight - headerHeight, GameView2.screenWidth, headerHeight + 1);
            g.setColor(8947848);
            g.fillRect(0, GameView2.screenHeight - (headerHeight - 1), GameView2.screenWidth, 1);
        }
    }
}
