/*
 * Eases a view point toward the arena's focus object or focus player and draws a direction sprite
 * at it. update takes its target from whichever focus is set, moves currentX and currentY toward
 * it, and calls reset when there is no focus or the view has settled; reset clears the arena's
 * locked target and calls onCameraReset. paint picks the sprite from the direction between the
 * current and target points.
 */
package game;

public final class SmoothFollower {
	public int shakeTimer;
	public int currentX, currentY;
	private int targetX, targetY;
	private int velX, velY, accelX, accelY;
	private Player arena;
	private SpriteSet spriteSet;
	private static byte[] sampleIndices = new byte[0];
	private static int[] sampleOffsets = new int[0];
	private static int[] distanceThresholds = new int[0];
	private void reset() {
		this.arena.lockedTarget = null;
		this.velX = this.velY = 0;
		this.accelX = this.accelY = 0;
		this.targetX = this.targetY = 0;
		this.currentX = this.currentY = 0;
		this.arena.onCameraReset();
		// applyAutoFocus runs only after onCameraReset and only when the arena's autoFocus is set.
		if(this.arena.autoFocus) this.arena.applyAutoFocus();
	}
	public SmoothFollower(Player a, SpriteSet v) {
		this.shakeTimer = 0;
		this.spriteSet = null;
		this.arena = a;
		this.spriteSet = v;
	}
	public final void paint(ScaledGraphics graphics) {
		// The vertical gap is negated before angleOf; the threshold table maps the angle to a row
		// of sampleIndices and sampleOffsets, and an index of 16 or more falls back to 0.
		int value = MathUtil.angleOf(this.targetX - this.currentX, -(this.targetY - this.currentY));
		int frameIndex = 0;
		for(int index = 0; index < SmoothFollower.distanceThresholds.length - 1; ++index) {
			if(value >= SmoothFollower.distanceThresholds[index] && value <= SmoothFollower.distanceThresholds[index + 1]) {
				frameIndex = index;
				if(index >= 16) frameIndex = 0;
				break;
			}
		}
		// Any exception from the table lookups or the draw, such as an index outside a table,
		// skips drawing for this frame.
		try {
			SpriteCache.drawSpriteBlend(graphics, this.spriteSet.spriteIds[SmoothFollower.sampleIndices[frameIndex]], this.currentX, this.currentY,
					SmoothFollower.sampleOffsets[frameIndex], 3);
		} catch(Exception exception) {}
	}
	public final void update() {
		if(this.arena.focusObject != null || this.arena.focusPlayer != null) {
			if(this.arena.focusObject != null) {
				this.targetX = this.arena.focusObject.centerX;
				// The aim point sits a quarter of the focus height above its centre or position.
				this.targetY = this.arena.focusObject.centerY - (this.arena.focusObject.height) / 4;
			} else if(this.arena.focusPlayer != null) {
				this.targetX = this.arena.focusPlayer.posX;
				this.targetY = this.arena.focusPlayer.posY - (this.arena.focusPlayer.height) / 4;
			}
			int dx = this.targetX - this.currentX;
			int dy = this.targetY - this.currentY;
			int shift = 4;
			// A combined offset under 60 uses shift 3, an eighth of the velocity per step, instead
			// of shift 4, a sixteenth.
			if(dx + dy < 60) shift = 3;
			else if(dx + dy < 30) shift = 2;
			if(this.currentX != this.targetX) {
				// Within 4 pixels on an axis the view snaps straight to the target.
				if(dx > 0 && dx < 5) {
					this.currentX = this.targetX;
				} else if(dx < 0 && dx > -5) {
					this.currentX = this.targetX;
				} else {
					// Example with an x offset of 50 and no y offset: shift 3, accel 200, velocity
					// 200, x moves 200 >> 3 = 25, half the gap, and 200 & 15 = 8 carries to the
					// next step.
					this.accelX = this.targetX - this.currentX << 2;
					this.velX += this.accelX;
					this.currentX += this.velX >> shift;
					// Masking keeps only the low four bits, so the carried velocity stays 0 to 15
					// even when it was negative.
					this.velX &= 15;
				}
			}
			if(this.currentY != this.targetY) {
				if(dy > 0 && dy < 5) {
					this.currentY = this.targetY;
				} else if(dy < 0 && dy > -5) {
					this.currentY = this.targetY;
				} else {
					this.accelY = this.targetY - this.currentY << 2;
					this.velY += this.accelY;
					this.currentY += this.velY >> shift;
					this.velY &= 15;
				}
			}
			// The settle box reaches a quarter of the focus width and height on each side of the
			// target.
			int minX = 0, minY = 0, maxX = 0, maxY = 0;
			if(this.arena.focusObject != null) {
				minX = this.targetX - (this.arena.focusObject.width) / 4;
				maxX = this.targetX + (this.arena.focusObject.width) / 4;
				minY = this.targetY - (this.arena.focusObject.height) / 4;
				maxY = this.targetY + (this.arena.focusObject.height) / 4;
			} else if(this.arena.focusPlayer != null) {
				minX = this.targetX - (this.arena.focusPlayer.width) / 4;
				maxX = this.targetX + (this.arena.focusPlayer.width) / 4;
				minY = this.targetY - (this.arena.focusPlayer.height) / 4;
				maxY = this.targetY + (this.arena.focusPlayer.height) / 4;
			}
			if(this.shakeTimer > 0) --this.shakeTimer;
			// While the shake timer runs and the view is outside the target box, no reset happens
			if(this.shakeTimer != 0 && (this.currentX < minX || this.currentX > maxX || this.currentY < minY || this.currentY > maxY)) {
				return;
			}
		}
		// Reached with no focus, when shakeTimer is zero, or when the view is inside the box;
		// reset zeroes currentX, currentY and the target, so the next update eases from 0, 0.
		this.reset();
	}
	static {
		new SyncList();
	}
}
