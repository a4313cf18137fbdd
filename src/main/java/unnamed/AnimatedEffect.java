/*
 * Draws and steps a short frame animation at a fixed point: paint picks a frame strip from
 * GameState by type and cuts out frame frameIndex, while advance moves frameIndex on every call
 * for type 0 and on every second call for types 1 to 5. Neither method bounds or resets
 * frameIndex.
 */
package unnamed;

public final class AnimatedEffect {
	private int x;
	private int y;
	private int type;
	public int frameIndex = 0;
	private int ticks;
	static {
		new ObjectList();
	}
	public AnimatedEffect(int startX, int startY, int effectType) {
		ticks = 0;
		x = startX;
		y = startY;
		type = effectType;
	}
	public final void paint(ScaledGraphics graphics) {
		if (type == 0) {
			// Frames are stacked vertically, so frame n starts at source y n*3. Types 3 and 4 use
			// frameIndex << 3, which is the same as n*8, e.g. frame 2 starts at y 16.
			graphics.drawRegion(GameState.dotFrames, 0, frameIndex * 3, 3, 3, 0, x, y, 0);
		} else if (type == 1) {
			graphics.drawRegion(GameState.burstFrames, 0, frameIndex * 20, 20, 20, 0, x, y, 33);
		} else if (type == 2) {
			graphics.drawRegion(GameState.iconFrames, 0, frameIndex * 15, 14, 15, 0, x + 20, y + 4, 20);
		} else if (type == 3) {
			graphics.drawRegion(GameState.smallIconFrames, 0, frameIndex << 3, 8, 8, 0, x + 20, y + 4, 20);
		} else if (type == 4) {
			graphics.drawRegion(GameState.altSmallIconFrames, 0, frameIndex << 3, 8, 8, 0, x + 20, y + 4, 20);
		} else if (type == 5) {
			graphics.drawRegion(GameState.squareIconFrames, 0, frameIndex * 14, 14, 14, 0, x + 20, y + 4, 20);
		}
	}
	public final void advance() {
		if (type == 1) {
			++ticks;
			if (ticks % 2 == 0) {
				++frameIndex;
			}
		} else if (type == 0) {
			++frameIndex;
		} else if (type == 2 || type == 3 || type == 4 || type == 5) {
			++ticks;
			if (ticks % 2 == 0) {
				++frameIndex;
			}
		}
	}
}
