/*
 * Draws the heads-up layer over the game screen and turns key presses or pointer taps into
 * activations of three bottom soft-button slots (left, center, right). render resets the origin
 * and clip and draws the top bar. It then picks which three MenuItems fill the slots: a speech
 * bubble comes first, then a visible text input panel, then this object's own buttons. When the
 * current screen is a GameState, it also writes three caption lines. handleInput checks key codes
 * 5, 12 and 13 or isTouched for each slot, and isTouched records the slot under the pointer in the
 * shared static pressedSlot.
 */
package unnamed;

import java.util.Random;

public class GameHud
{
    public static int tick;
    /**
     * Font height plus 8, fixed once at class load.
     */
    public static int topMargin;
    /**
     * Read from ScaledGraphics.scale only at class load, so a later change to scale does not
     * resize the hit areas.
     */
    public static int buttonWidth;
    /**
     * Starts at 22 and is set to 26 or 24 by updateLayout; until that runs, isTouched uses 22.
     */
    public static int buttonHeight;
    private static String captionFirst;
    private static String captionSecond;
    private static String captionThird;
    /**
     * -1 means no slot; isTouched writes 0, 1 or 2 for the left, center or right screen region,
     * and handleInput resets it to -1 after an activation.
     */
    public static int pressedSlot;
    
    
    public MenuItem centerButton;
    public MenuItem leftButton;
    public MenuItem rightButton;
    

    static 
    {
        // Runs before the other assignments so the captions exist by the time render uses them;
        // topMargin also needs FontMetrics.font to be ready at this point.
        initStrings();
        new Random();
        tick = 0;
        topMargin = FontMetrics.font.getHeight() + 8;
        buttonWidth = 70 * ScaledGraphics.scale;
        buttonHeight = 22;
        pressedSlot = -1;
        new ObjectList();
    }

    public void render(ScaledGraphics graphics)
    {
        // Moves the origin back to the top-left so the absolute screen coordinates below land
        // where intended.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // The clip is one pixel taller than the screen height.
        graphics.setClip(0, 0, GameView2.screenWidth, GameView2.screenHeight + 1);
        Panels.drawTopBar(graphics);
        // Only one slot set is drawn: a speech bubble fills just the center slot with its
        // pageTask; otherwise a visible text panel supplies its three tasks; with a popup or shown
        // overlay and neither of those, no slots are drawn.
        if (SpeechBubble.instance != null)
        {
            Panels.drawItemSlots(graphics, null, SpeechBubble.instance.pageTask, null);
        }
        else if (TextInputPanel.getInstance().visible)
        {
            Panels.drawItemSlots(graphics, TextInputPanel.getInstance().sendTask, TextInputPanel.getInstance().pendingTask, TextInputPanel.getInstance().refreshTask);
        }
        else if (GameView2.popup == null && !GameView2.overlay.shown)
        {
            Panels.drawItemSlots(graphics, this.leftButton, this.centerButton, this.rightButton);
        }

        if (GameView2.screen instanceof GameState)
        {
            // Lines step down 10 units from hudY + 5; the third shows current/max, e.g. 12/20.
            FontMetrics.hudRenderer.drawText(graphics, captionFirst + Constants.firstValue, Constants.hudX + 5, Constants.hudY + 5, 0, FontMetrics.textColor);
            FontMetrics.hudRenderer.drawText(graphics, captionSecond + Constants.secondValue, Constants.hudX + 5, Constants.hudY + 15, 0, FontMetrics.textColor);
            FontMetrics.hudRenderer.drawText(graphics, captionThird + Player.getStats().currentValue + "/" + Player.getStats().maxValue, Constants.hudX + 5, Constants.hudY + 25, 0, FontMetrics.textColor);
        }
    }

    /**
     * No-op; show() calls hide() on the screen it replaces, so replacing a GameHud does no
     * cleanup.
     */
    public void hide()
    {
    }

    public void release()
    {
    }

    // Decodes an obfuscated string; returns an empty string if the checksum does not match.
    private static String decodeString(byte[] data)
    {
        // The last two bytes of data hold the checksum, so only the leading len bytes are payload.
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[] {};
        int i = 0;

        // Each pass unmixes one byte until i reaches len; then the checksum step runs and every
        // path returns.
        while (true)
        {
            if (i < len)
            {
                // Because & binds tighter than ^, the byte is XORed with (i*13)&255 and one key
                // byte, then a second key byte is subtracted modulo 256.
                buf[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[(i * 7 + 3) & 15] & 255) - (key[i & 15] & 255) & 255);
                ++i;
                continue;
            }

            int checksum = 0;

            for (int j = 0; j < len; ++j)
            {
                byte b = buf[j];
                // + binds tighter than &, so the running value is (checksum*31 + b) kept to 16
                // bits; for payload bytes 1 and 2 it goes 1, then 33.
                checksum = checksum * 31 + (b & 255) & '\uffff';
            }

            // The stored checksum is big-endian: 33 would be the bytes 0 and 33.
            if (checksum != ((data[len] & 255) << 8 | data[len + 1] & 255))
            {
                return "";
            }

            try
            {
                return new String(buf, 0, buf.length, "UTF-8");
            }
            catch (Exception e)
            {
                return "";
            }
        }
    }

    public void onKeyPressed(int keyCode)
    {
    }

    /**
     * Items with non-zero x and y use their own hit test. Otherwise each slot is a fixed rectangle
     * buttonWidth wide and buttonHeight+10 tall at y = screenHeight - buttonHeight - 5. Example:
     * width 240, buttonWidth 70 gives x 0, 85 and 170. A hit only marks pressedSlot; true needs
     * both pointerHeld and releaseFlag.
     */
    public static boolean isTouched(MenuItem item)
    {
        if (item == null)
        {
            return false;
        }
        else if (item.x != 0 && item.y != 0)
        {
            return item.isTouched();
        }
        else
        {
        	if (GameView2.popup != null) {
        		// With a popup, pressedSlot is set whenever the popup has that key and the pointer
        		// is in the region, even if item is a different object.
        		if (GameView2.popup.fireKey != null && GameView2.isPointerInRect((GameView2.screenWidth - buttonWidth) >> 1, GameView2.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    pressedSlot = 1;

                    if (item == GameView2.popup.fireKey &&
                        GameView2.pointerHeld &&
                        GameView2.releaseFlag) {
                        return true;
                    }
                }
        		
        		// The popup must be a BaseScreen here. Its rightSoftKey is tested against the left
        		// region as slot 0, and its leftSoftKey against the right region as slot 2.
        		if (((BaseScreen)GameView2.popup).rightSoftKey != null && 
        				GameView2.isPointerInRect(0, GameView2.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
        			pressedSlot = 0;
                    if (item ==  ((BaseScreen)GameView2.popup).rightSoftKey &&
                        GameView2.pointerHeld && GameView2.releaseFlag) {
                        return true;
                    }
                }
            
        		if (((BaseScreen)GameView2.popup).leftSoftKey != null && GameView2.isPointerInRect(GameView2.screenWidth - buttonWidth, GameView2.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    pressedSlot = 2;

                    // The right region also accepts the text panel's refreshTask.
                    if ((item == ((BaseScreen)GameView2.popup).leftSoftKey || item == TextInputPanel.getInstance().refreshTask) &&
                        GameView2.pointerHeld && GameView2.releaseFlag) {
                        return true;
                    }
                }
            }
        	else
        	{
            	if (item == GameView2.screen.leftButton && GameView2.isPointerInRect(0, GameView2.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    pressedSlot = 0;

                    if (GameView2.pointerHeld &&
                        GameView2.releaseFlag) {
                        return true;
                    }
                }

                if (item == GameView2.screen.rightButton && GameView2.isPointerInRect(GameView2.screenWidth - buttonWidth, GameView2.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    pressedSlot = 2;

                    if (GameView2.pointerHeld && GameView2.releaseFlag) {
                        return true;
                    }
                }

                // While a speech bubble exists, any item passed in counts for the center region.
                if ((item == GameView2.screen.centerButton || SpeechBubble.instance != null) && GameView2.isPointerInRect((GameView2.screenWidth - buttonWidth) >> 1, GameView2.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)) {
                    pressedSlot = 1;

                    if (GameView2.pointerHeld && GameView2.releaseFlag) {
                        return true;
                    }
                }
            }
        	
            return false;
        }
    }

    private static void initStrings()
    {
        captionFirst = decodeString(new byte[] {});
        captionSecond = decodeString(new byte[] {});
        captionThird = decodeString(new byte[] {});
    }

    /**
     * Gives pointer devices a taller button, and with it a taller hit rectangle in isTouched.
     */
    public static void updateLayout()
    {
        if (GameView2.pointerEnabled)
        {
            buttonHeight = 26;
        }
        else
        {
            buttonHeight = 24;
        }
    }

    public void show()
    {
        // Clears key state first so a press that opened this screen is not seen again by
        // handleInput.
        GameView2.resetKeyLatches();
        GameView2.clearKeyHeld();
        if (GameView2.screen != null)
        {
            GameView2.screen.hide();
        }

        GameView2.screen = this;
        // Full-screen mode is requested on every show.
        MainCanvas.instance.setFullScreenMode(true);
    }

    /**
     * The three checks run in order: center, left, right. Hit tests use GameView2.screen's
     * buttons, but activation uses this object's buttons or the text panel's tasks. Clearing
     * releaseFlag after one activation makes later isTouched calls in the same pass return false,
     * though a latched key can still fire another slot.
     */
    public void handleInput()
    {
        if (GameView2.keyPressed[5] || isTouched(GameView2.screen.centerButton))
        {
            GameView2.keyPressed[5] = false;
            pressedSlot = -1;
            GameView2.releaseFlag = false;

            // While the text panel is visible, its tasks take over the slots, matching render:
            // pendingTask center, sendTask left, refreshTask right.
            if (TextInputPanel.getInstance().visible)
            {
                if (TextInputPanel.getInstance().pendingTask != null)
                {
                    TextInputPanel.getInstance().pendingTask.activate();
                }
            }
            else if (this.centerButton != null)
            {
                this.centerButton.activate();
            }
        }

        if (GameView2.keyPressed[12] || isTouched(GameView2.screen.leftButton))
        {
            GameView2.keyPressed[12] = false;
            pressedSlot = -1;
            GameView2.releaseFlag = false;
            if (TextInputPanel.getInstance().visible)
            {
                if (TextInputPanel.getInstance().sendTask != null)
                {
                    TextInputPanel.getInstance().sendTask.activate();
                }
            }
            else if (this.leftButton != null)
            {
                this.leftButton.activate();
            }
        }

        if (GameView2.keyPressed[13] || isTouched(GameView2.screen.rightButton))
        {
            GameView2.keyPressed[13] = false;
            pressedSlot = -1;
            GameView2.releaseFlag = false;
            if (TextInputPanel.getInstance().visible)
            {
                if (TextInputPanel.getInstance().refreshTask != null)
                {
                    TextInputPanel.getInstance().refreshTask.activate();
                }

                // Stops here so the HUD's rightButton is not also activated while the panel is
                // visible.
                return;
            }

            if (this.rightButton != null)
            {
                this.rightButton.activate();
            }
        }
    }
}
