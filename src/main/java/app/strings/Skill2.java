/*
 * Describes one skill of a Zone: its id, the effects it carries, its screen positions and a
 * cooldown timed from startTime. drawCooldown draws the owner's icon and shades it while
 * isCoolingDown holds, clearing active once the cooldown has passed. EventLog's fixed coordinates,
 * when enabled, override the fallback position.
 */
package app.strings;

public final class Skill2 {
    public short id;
    public Zone owner;
    public int fallbackX;
    public int fallbackY;
    public int iconX;
    public int iconY;
    public long startTime;
    public int cooldownMs;
    public boolean active = false;
    public Effect2[] effects;
    public int baseX;
    public int baseY;

    public final int getDisplayX() {
        if (EventLog.fixedXEnabled) {
            return EventLog.fixedX;
        }
        return fallbackX;
    }

    public final int getDisplayY() {
        if (EventLog.fixedYEnabled) {
            return EventLog.fixedY;
        }
        return fallbackY;
    }

    /**
     * Example: with cooldownMs 1000 and 400 ms elapsed, 400 < 1000 gives true.
     */
    public final boolean isCoolingDown() {
        return System.currentTimeMillis() - startTime < cooldownMs;
    }

    // Draws the icon and, while cooling down, a shade that shrinks as the cooldown runs out.
    public final void drawCooldown(int offsetX, int offsetY,
            ScaledGraphics g) {
        ImageCache2.drawSpriteFrame(g, owner.imageId,
                offsetX, offsetY, 0, Colors.spriteColor);
        long elapsed;
        if ((elapsed = System.currentTimeMillis() - startTime) < cooldownMs) {
            g.setDrawColor(3355443);
            // While active, the shade switches to the lighter colour for 3 of every 6 frames
            // (remainders 3 to 5), which makes it blink.
            if (active && GameCanvas.frameCounter % 6 > 2) {
                g.setDrawColor(4473924);
            }
            // Scales elapsed time to 0..17 over the 18-pixel icon. With 500 of 1000 ms elapsed,
            // progress is 9, so the shade starts 9 pixels lower and is 9 pixels tall.
            int progress = (int) ((elapsed * 18L) / cooldownMs);
            g.fillScaledRect(offsetX - 9,
                    offsetY - 9 + progress, 18, 18 - progress);
        } else {
            // Active is cleared only when drawing happens after the cooldown has ended.
            active = false;
        }
    }

    static {
        new Bootstrap();
    }
}
