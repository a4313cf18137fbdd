/*
 * Static drawing helpers for dialog chrome: outlined panels, highlight and shadow fills, message
 * boxes, soft-key slots along the bottom edge, tiled title bars and a bottom strip. Every helper
 * draws into a ScaledGraphics and reads the palette and headerHeight set in the static
 * initializer. Most helpers branch on MainCanvas.touchDevice. Touch layouts add corner and top
 * ornaments and draw button background images; key layouts draw plain text labels. drawMessage is
 * the only instance method, and it builds on drawPanel.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogRenderer
{
    /**
     * The palette fields are public, static and mutable. Each helper reads them at draw time, so
     * changing a value restyles every later frame.
     */
    public static int colorDark;
    public static int colorFocus;
    public static int colorDeep;
    public static int colorAccent;
    public static int colorWhite;
    /**
     * Height of the bottom strip that drawHeaderLine draws; 24 after class load.
     */
    public static int headerHeight;

    /**
     * Draws three nested outlines, offset 2, 1 and 0 pixels outward from the box, in three
     * colours. The interior is not filled; drawPanel draws the same outline on top of a fill.
     */
    public static void drawFrame(final int x, final int y, final int width, final int height, final ScaledGraphics g)
    {
        g.setColor(0);
        g.drawRect(x - 2, y - 2, width + 3, height + 3);
        g.setColor(13948116);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        g.setColor(5720393);
        g.drawRect(x, y, width - 1, height - 1);
        if (MainCanvas.touchDevice)
        {
            // On touch devices one corner image is placed at all four corners. The top-left uses
            // anchor 20 (TOP|LEFT); the other three use drawRegion with transform values 2, 1 and
            // 3 and the matching anchors. A second image is centred on the top edge, 4 px above
            // it.
            g.drawImage(MainCanvas.buttonImages[0], x - 4, y - 3, 20);
            g.drawRegion(MainCanvas.buttonImages[0], 0, 0, MainCanvas.buttonImageWidth, MainCanvas.buttonImageHeight, 2, x + width + 4, y - 3, Graphics.TOP | Graphics.RIGHT);
            g.drawRegion(MainCanvas.buttonImages[0], 0, 0, MainCanvas.buttonImageWidth, MainCanvas.buttonImageHeight, 1, x - 4, y + height + 3, Graphics.BOTTOM | Graphics.LEFT);
            g.drawRegion(MainCanvas.buttonImages[0], 0, 0, MainCanvas.buttonImageWidth, MainCanvas.buttonImageHeight, 3, x + width + 4, y + height + 3, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(MainCanvas.buttonImages[1], x + width / 2, y - 4, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Fills the box with colorFocus. fillShadow does the same with colorDark.
     */
    public static void fillHighlight(final int x, final int y, final int width, final int height, final ScaledGraphics g)
    {
        g.setColor(DialogRenderer.colorFocus);
        g.fillRect(x, y, width, height);
    }

    /**
     * Without an image, draws a panel and centres each line at x + width/2, one glyph height
     * apart. With an image, the panel grows upward by the image height. The image is drawn with
     * anchor 33 (HCENTER|BOTTOM) at 4 px above the box centre, and every text line moves up by the
     * image height so the text sits above it.
     */
    public final void drawMessage(final ScaledGraphics g, int x, int y, final int width, final int height, final String[] lines, final Image image)
    {
        if (image == null)
        {
            drawPanel(x, y, width, height, g);
            // For example, with a 12-pixel glyph height the first line is drawn at y+8 and the
            // second at y+20.
            y += 20 - Sender.fontF.getGlyphHeight();
            for (int i = 0; i < lines.length; ++i)
            {
                Sender.fontF.drawText(g, lines[i], x + width / 2, y, 2);
                y += Sender.fontF.getGlyphHeight();
            }
        }
        else
        {
            drawPanel(x, y - image.getHeight(), width, height + image.getHeight(), g);
            g.drawImage(image, x + width / 2, y + height / 2 - 4, 33);
            y += 20 - Sender.fontF.getGlyphHeight();
            for (int j = 0; j < lines.length; ++j)
            {
                Sender.fontF.drawText(g, lines[j], x + width / 2, y - image.getHeight(), 2);
                y += Sender.fontF.getGlyphHeight();
            }
        }
    }

    /**
     * Draws up to three soft-key slots: left, centre and right. A null button is skipped. Touch
     * devices use fontP with a 3 px text drop; other devices use fontF with a 1 px drop.
     */
    public static void drawSlots(final ScaledGraphics g, final Button button, final Button button2, final Button button3)
    {
        final Sender sender = MainCanvas.touchDevice ? Sender.fontP : Sender.fontF;
        final int n = MainCanvas.touchDevice ? 3 : 1;
        if (!MainCanvas.touchDevice)
        {
            if (button != null)
            {
                sender.drawText(g, button.label, 5, MainCanvas.screenHeight - GameScreen2.buttonHeight + 4 + n, 0);
            }
            if (button2 != null)
            {
                sender.drawText(g, button2.label, MainCanvas.screenCenterX, MainCanvas.screenHeight - GameScreen2.buttonHeight + 4 + n, 2);
            }
            if (button3 != null)
            {
                if (button3.image != null)
                {
                    g.drawImage(button3.image, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 11, 10);
                }
                else
                {
                    sender.drawText(g, button3.label, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - GameScreen2.buttonHeight + 4 + n, 1);
                }
            }
        }
        else
        {
            // On touch devices, a button whose label measures zero width is skipped. A button with
            // positive x and y paints itself where it is. Any other button gets a background image
            // at a fixed slot position, the selected image when GameScreen2.activeButton equals
            // the slot index 0, 1 or 2, with its label centred over it.
            if (button != null && sender.measureWidth(button.label) > 0)
            {
                if (button.y > 0 && button.x > 0)
                {
                    button.paint(g);
                }
                else
                {
                    if (GameScreen2.activeButton == 0)
                    {
                        g.drawImage(Game.buttonSelectedImage, 1, MainCanvas.screenHeight - GameScreen2.buttonHeight + 1, 0);
                    }
                    else
                    {
                        g.drawImage(Game.buttonImage, 1, MainCanvas.screenHeight - GameScreen2.buttonHeight + 1, 0);
                    }
                    // The left background starts at x 1 with its label centred at x 35. The centre
                    // slot uses screenCenterX-35 and screenCenterX the same way, and the right
                    // slot uses screenWidth-71 and screenWidth-35.
                    sender.drawText(g, button.label, 35, MainCanvas.screenHeight - GameScreen2.buttonHeight + 4 + n, 2);
                }
            }
            if (button2 != null && sender.measureWidth(button2.label) > 0)
            {
                if (button2.y > 0 && button2.x > 0)
                {
                    button2.paint(g);
                }
                else
                {
                    if (GameScreen2.activeButton == 1)
                    {
                        g.drawImage(Game.buttonSelectedImage, MainCanvas.screenCenterX - 35, MainCanvas.screenHeight - GameScreen2.buttonHeight + 1, 0);
                    }
                    else
                    {
                        g.drawImage(Game.buttonImage, MainCanvas.screenCenterX - 35, MainCanvas.screenHeight - GameScreen2.buttonHeight + 1, 0);
                    }
                    sender.drawText(g, button2.label, MainCanvas.screenCenterX, MainCanvas.screenHeight - GameScreen2.buttonHeight + 4 + n, 2);
                }
            }
            if (button3 != null && sender.measureWidth(button3.label) > 0)
            {
                if (button3.y > 0 && button3.x > 0)
                {
                    button3.paint(g);
                }
                else
                {
                    if (GameScreen2.activeButton == 2)
                    {
                        g.drawImage(Game.buttonSelectedImage, MainCanvas.screenWidth - 71, MainCanvas.screenHeight - GameScreen2.buttonHeight + 1, 0);
                    }
                    else
                    {
                        g.drawImage(Game.buttonImage, MainCanvas.screenWidth - 71, MainCanvas.screenHeight - GameScreen2.buttonHeight + 1, 0);
                    }
                    sender.drawText(g, button3.label, MainCanvas.screenWidth - 35, MainCanvas.screenHeight - GameScreen2.buttonHeight + 4 + n, 2);
                }
            }
        }
    }

    /**
     * Fills the box with colorDark first, then draws the same three outlines and touch ornaments
     * as drawFrame over the fill.
     */
    public static void drawPanel(final int x, final int y, final int width, final int height, final ScaledGraphics g)
    {
        g.setColor(DialogRenderer.colorDark);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x - 2, y - 2, width + 3, height + 3);
        g.setColor(13948116);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        g.setColor(5720393);
        g.drawRect(x, y, width - 1, height - 1);
        if (MainCanvas.touchDevice)
        {
            g.drawImage(MainCanvas.buttonImages[0], x - 4, y - 3, 20);
            g.drawRegion(MainCanvas.buttonImages[0], 0, 0, MainCanvas.buttonImageWidth, MainCanvas.buttonImageHeight, 2, x + width + 4, y - 3, Graphics.TOP | Graphics.RIGHT);
            g.drawRegion(MainCanvas.buttonImages[0], 0, 0, MainCanvas.buttonImageWidth, MainCanvas.buttonImageHeight, 1, x - 4, y + height + 3, Graphics.BOTTOM | Graphics.LEFT);
            g.drawRegion(MainCanvas.buttonImages[0], 0, 0, MainCanvas.buttonImageWidth, MainCanvas.buttonImageHeight, 3, x + width + 4, y + height + 3, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(MainCanvas.buttonImages[1], x + width / 2, y - 4, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Tiles 29x27 regions taken from Game.tabImage. A left cap goes at x, a right cap at
     * x+width-29, one middle tile at x+width-58, and (width-58)/29 more middle tiles starting at
     * x+29. The selected state takes its tiles from source y 81, 108 and 135; the unselected state
     * from 0, 27 and 54. Example: width 150 gives 3 tiles at x+29, x+58 and x+87, the fixed tile
     * at x+92 and the cap at x+121, so widths that are not multiples of 29 are still covered.
     */
    public static void drawTitleBar(final ScaledGraphics g, final boolean selected, final int x, final int y, final int width, final int textX, final int textY, final String s)
    {
        g.setColor(0);
        if (selected)
        {
            g.drawRegion(Game.tabImage, 0, 81, 29, 27, 0, x, y, 0);
            g.drawRegion(Game.tabImage, 0, 135, 29, 27, 0, x + width - 29, y, 0);
            g.drawRegion(Game.tabImage, 0, 108, 29, 27, 0, x + width - 58, y, 0);
            for (int i = 0; i < (width - 58) / 29; ++i)
            {
                g.drawRegion(Game.tabImage, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
            }
        }
        else
        {
            g.drawRegion(Game.tabImage, 0, 0, 29, 27, 0, x, y, 0);
            g.drawRegion(Game.tabImage, 0, 54, 29, 27, 0, x + width - 29, y, 0);
            g.drawRegion(Game.tabImage, 0, 27, 29, 27, 0, x + width - 58, y, 0);
            for (int j = 0; j < (width - 58) / 29; ++j)
            {
                g.drawRegion(Game.tabImage, 0, 27, 29, 27, 0, x + 29 + j * 29, y, 0);
            }
        }
        // The text is drawn after the tiles, so it sits on top of them.
        Sender.fontF.drawText(g, s, textX, textY, 0);
    }

    public static void fillShadow(final int x, final int y, final int width, final int height, final ScaledGraphics scaledGraphics)
    {
        scaledGraphics.setColor(DialogRenderer.colorDark);
        scaledGraphics.fillRect(x, y, width, height);
    }

    /**
     * Tiles exactly as drawTitleBar does, then sets a clip inset 3 px from the left and 1 px from
     * the top before drawing the text, so long titles are cut at the bar. Nothing here restores
     * the clip, so later drawing on the same graphics is clipped too.
     */
    public static void drawTitleBarWide(final ScaledGraphics g, final boolean selected, final int x, final int y, final int width, final int height, final int textX, final int textY, final String s)
    {
        g.setColor(0);
        if (selected)
        {
            g.drawRegion(Game.tabImage, 0, 81, 29, 27, 0, x, y, 0);
            g.drawRegion(Game.tabImage, 0, 135, 29, 27, 0, x + width - 29, y, 0);
            g.drawRegion(Game.tabImage, 0, 108, 29, 27, 0, x + width - 58, y, 0);
            for (int i = 0; i < (width - 58) / 29; ++i)
            {
                g.drawRegion(Game.tabImage, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
            }
        }
        else
        {
            g.drawRegion(Game.tabImage, 0, 0, 29, 27, 0, x, y, 0);
            g.drawRegion(Game.tabImage, 0, 54, 29, 27, 0, x + width - 29, y, 0);
            g.drawRegion(Game.tabImage, 0, 27, 29, 27, 0, x + width - 58, y, 0);
            for (int j = 0; j < (width - 58) / 29; ++j)
            {
                g.drawRegion(Game.tabImage, 0, 27, 29, 27, 0, x + 29 + j * 29, y, 0);
            }
        }
        g.setClip(x + 3, y + 1, width - 4, height - 4);
        Sender.fontF.drawText(g, s, textX, textY, 0);
    }

    /**
     * Draws only on key devices. Fills a strip headerHeight+1 high from screenHeight-headerHeight,
     * then a one-pixel line one row below the strip's top. With headerHeight 24 the strip starts
     * at screenHeight-24 and the line at screenHeight-23.
     */
    public static void drawHeaderLine(final ScaledGraphics g)
    {
        if (!MainCanvas.touchDevice)
        {
            g.setColor(0);
            g.fillRect(0, MainCanvas.screenHeight - DialogRenderer.headerHeight, MainCanvas.screenWidth, DialogRenderer.headerHeight + 1);
            g.setColor(8947848);
            g.fillRect(0, MainCanvas.screenHeight - (DialogRenderer.headerHeight - 1), MainCanvas.screenWidth, 1);
        }
    }

    static {
        DialogRenderer.colorDark = 6562304;
        DialogRenderer.colorFocus = 9581056;
        DialogRenderer.colorDeep = 3937280;
        DialogRenderer.colorAccent = 15224576;
        DialogRenderer.colorWhite = 16777215;
        DialogRenderer.headerHeight = 24;
        new SyncList();
    }
}
