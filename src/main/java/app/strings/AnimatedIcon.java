/*
 * Draws one small animated sprite at a fixed position and steps its frame counter. The kind value
 * picks one of the GameState sheets, and frame times the cell height gives the vertical offset
 * into that sheet's strip. The caller is expected to call advanceAnimation once per tick and
 * drawIcon on each paint. Nothing in this class wraps frame back to zero.
 */
package app.strings;

public final class AnimatedIcon {

    private int posY;
    private int posX;
    private int kind;
    public int frame = 0;
    private int tickCount = 0;

    static {
        new SyncVector();
    }

    /**
     * The position and kind are fixed here. Only frame and the private tick counter change
     * afterwards.
     */
    public AnimatedIcon(int posX, int posY, int kind) {
        this.posX = posX;
        this.posY = posY;
        this.kind = kind;
    }

    /**
     * Kinds 2 to 5 are drawn 20 pixels right of and 4 pixels below the stored position, while
     * kinds 0 and 1 are drawn exactly at it. For example, kind 1 at frame 3 reads the 20x20 cell
     * starting at source y 60.
     */
    public final void drawIcon(ScaledGraphics g) {
        if (kind == 0) {
            // Dot icon 3x3
            g.drawScaledRegion(GameState.dotSheet, 0, frame * 3, 3, 3, 0, posX, posY, 0);
        } else if (kind == 1) {
            // Big animated sprite 20x20
            g.drawScaledRegion(GameState.bigSheet, 0, frame * 20, 20, 20, 0, posX, posY, 33);
        } else if (kind == 2) {
            // Medium animated sprite 14x15
            g.drawScaledRegion(GameState.mediumSheet, 0, frame * 15, 14, 15, 0, posX + 20, posY + 4, 20);
        } else if (kind == 3) {
            // Small sprite 8x8
            g.drawScaledRegion(GameState.smallSheet, 0, frame << 3, 8, 8, 0, posX + 20, posY + 4, 20);
        } else if (kind == 4) {
            // frame << 3 equals frame * 8, so frame 2 reads the 8x8 cell at source y 16.
            g.drawScaledRegion(GameState.smallSheet2, 0, frame << 3, 8, 8, 0, posX + 20, posY + 4, 20);
        } else if (kind == 5) {
            g.drawScaledRegion(GameState.mediumSheet2, 0, frame * 14, 14, 14, 0, posX + 20, posY + 4, 20);
        }
    }

    /**
     * Kinds 1 to 5 advance every second call (tickCount 1 leaves frame alone, 2 increments it),
     * kind 0 advances on every call, and any other kind never animates.
     */
    public final void advanceAnimation() {
        if (kind == 1) {
            // Slow sprite 2 ticks per frame
            tickCount++;
            if (tickCount % 2 == 0) {
                frame++;
            }
        } else if (kind == 0) {
            // Dot increments every tick
            frame++;
        } else if (kind == 2 || kind == 3 || kind == 4 || kind == 5) {
            // Other sprites 2 ticks per frame
            tickCount++;
            if (tickCount % 2 == 0) {
                frame++;
            }
        }
    }

}
