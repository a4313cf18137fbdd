/*
 * Draws one cooldown slot and shades its icon until durationMs has passed since startTime. While
 * the cooldown runs and active is set, the shading blinks. The draw position can be replaced by
 * BotController's custom gamepad coordinates.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Cooldown {
    
    public int posX;
    
    public int posY;

    public int padX;

    public int padY;

    public int slotWidth;

    public int slotHeight;

    public Layout layout;

    public short id;

    public int durationMs;

    public boolean active = false; 

    public long startTime;

    public Label[] labels;

    static {
        new SyncList();
    }

    public final void draw(final int x, final int y, final ScaledGraphics g) {
        SpriteCache.drawSpriteBlend(g, layout.rows, x, y, 0, Graphics.HCENTER | Graphics.VCENTER);
        final long elapsed;
        if ((elapsed = System.currentTimeMillis() - startTime) < durationMs) {
            // Shade the 18x18 icon area while the cooldown is running
            g.setColor(3355443);
            // When frameCounter mod 6 is 3, 4 or 5, the second colour is used, so an active
            // cooldown's shade blinks in three-frame halves.
            if (active && MainCanvas.frameCounter % 6 > 2) {
                g.setColor(4473924);
            }
            // The shading shrinks from the top as time passes. For example, 500 ms elapsed of 1000
            // gives filled 9, so only the lower 9 of the 18 rows stay shaded.
            final int filled = (int) (elapsed * 18L / durationMs);
            g.fillRect(x - 9, y - 9 + filled, 18, 18 - filled);
            return;
        }
        // active is cleared only by a draw call made after expiry.
        active = false;
    }

    public final int getPosX() {
        if (BotController.useCustomGamepadPos) {
            return BotController.customGamepadX;
        }
        return posX;
    }

    public final int getPosY() {
        if (BotController.useCustomGamepadPos2) {
            return BotController.customGamepadY;
        }
        return posY;
    }

    /**
     * Uses the same elapsed test as draw, but does not clear active.
     */
    public final boolean isRunning() {
        if (System.currentTimeMillis() - startTime < durationMs) {
            return true;
        }
        return false;
    }
}
