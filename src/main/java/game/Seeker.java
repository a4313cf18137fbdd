/*
 * Moves a point in two phases: with state 0 or 4 and above it homes on the first player and leaves
 * Game.seekers once inside that player's hit box; states 1 to 3 fall ballistically until the
 * vertical speed reaches 6, then switch to homing.
 */
package game;

public final class Seeker {
	private int dx;
	private int dy;
	private int x;
	private int y;
	private int targetX;
	private int targetY;
	private int frame;
	private int state;
	private int angle;
	private static int[] frameSequence = new int[] { 4, 1, 4 };
	public final void step() {
		if(this.state <= 0 || this.state >= 4) {
			final Player player = (Player) Game.players.elementAt(0);
			this.targetX = player.posX;
			this.targetY = player.posY - player.hitRangeY;
			this.x += this.dx;
			this.y += this.dy;
			++this.angle;
			// angle rises by one per step and goes with the direction to scaleCos and scaleSin, so
			// the velocity is re-aimed every step.
			this.dx = MathUtil.scaleCos(MathUtil.angleOf(this.targetX - this.x, this.targetY - this.y), this.angle);
			this.dy = MathUtil.scaleSin(MathUtil.angleOf(this.targetX - this.x, this.targetY - this.y), this.angle);
			++this.frame;
			// frame cycles 0 to 3, wrapping at frameSequence[0], which is 4.
			if(this.frame == Seeker.frameSequence[0]) {
				this.frame = 0;
			}
			if(this.x < this.targetX + player.hitRangeX && this.x > this.targetX - player.hitRangeX && this.y < this.targetY + player.hitRangeY && this.y > this.targetY - player.hitRangeY) {
				Game.seekers.removeElement(this);
			}
			return;
		}
		this.x += this.dx;
		this.y += this.dy;
		// dy grows by 2 per step and dx eases toward -2..2; dy hits exactly 6 only from an even
		// start, e.g. -4, -2, 0, 2, 4, 6.
		this.dy += 2;
		if(this.dx < -2) {
			++this.dx;
		}
		if(this.dx > 2) {
			--this.dx;
		}
		if(this.dy == 6) {
			// State 2 goes to 0 and other falling states to 4, both homing, aimed at the last
			// stored targetX and targetY.
			if(this.state == 2) {
				this.state = 0;
			} else {
				this.state = 4;
			}
			this.angle = 11;
			this.dx = MathUtil.scaleCos(MathUtil.angleOf(this.targetX - this.x, this.targetY - this.y), this.angle);
			this.dy = MathUtil.scaleSin(MathUtil.angleOf(this.targetX - this.x, this.targetY - this.y), this.angle);
		}
	}
	static {
		new SyncList();
	}
}
