/*
 * Animated reward sprites kept in Game.popups, moved by tick and drawn by paint. Type 1 rises from
 * its spawn point, then flies to a Player and removes itself on arrival or after a timeout. Type 2
 * is five sprites that drift upward while swaying within 20 pixels of the spawn x, until one
 * passes above y 0.
 */
package game;

public final class ScorePopup {
	private int time;
	private int[] offsetsX;
	private int[] offsetsY;
	private int[] directions;
	private int x;
	private int y;
	private int baseX;
	private int baseY;
	private int type;
	private int lifetime;
	private Player target;
	public ScorePopup(final int x, final int y, final Player target) {
		this.x = x;
		this.y = y;
		this.baseX = x;
		// The rise stops 20 plus a nextRandom(40) amount above the spawn point.
		this.baseY = y - (MathUtil.nextRandom(40) + 20);
		this.time = 1;
		this.type = 1;
		this.target = target;
	}
	public ScorePopup(final int x, final int y) {
		this.time = 1;
		this.type = 2;
		this.baseX = x;
		this.baseY = y;
		this.offsetsX = new int[5];
		this.offsetsY = new int[5];
		this.directions = new int[5];
		this.lifetime = 300;
		for(int i = 0; i < this.offsetsX.length; ++i) {
			this.offsetsX[i] = MathUtil.randomRange(x - 20, x + 20);
			this.offsetsY[i] = y - 10;
			// Even-indexed sprites start moving right and odd ones left.
			this.directions[i] = ((i % 2 == 0) ? 1 : (-1));
		}
	}
	public final void paint(final ScaledGraphics graphics) {
		if(this.type == 1) {
			// Values 3 and 4 of frameCounter % 5 show sprite 1433, values 0 to 2 show 1434, a
			// 2-to-3 flicker.
			if(MainCanvas.frameCounter % 5 > 2) {
				SpriteCache.drawSpriteBlend(graphics, 1433, this.x, this.y, 0, 3);
			} else {
				SpriteCache.drawSpriteBlend(graphics, 1434, this.x, this.y, 0, 3);
			}
		} else {
			for(int i = 0; i < this.offsetsX.length; ++i) {
				if(MainCanvas.frameCounter % 5 > 2) {
					SpriteCache.drawSpriteBlend(graphics, 1433, this.offsetsX[i], this.offsetsY[i], 0, 3);
				} else {
					SpriteCache.drawSpriteBlend(graphics, 1434, this.offsetsX[i], this.offsetsY[i], 0, 3);
				}
			}
		}
	}
	public final void tick() {
		if(this.type == 1) {
			if(this.target == null) {
				Game.popups.removeElement(this);
				return;
			}
			if(this.time == 1) {
				if(this.y > this.baseY) {
					this.y -= 2;
					// 1 - frameCounter % 3 gives +1, 0, -1 in turn, a small wobble while rising.
					this.x += 1 - MainCanvas.frameCounter % 3;
				} else {
					this.time = 2;
				}
				// lifetime is reset on every rising tick, so the 100-tick countdown starts only
				// once homing begins.
				this.lifetime = 100;
			} else {
				--this.lifetime;
				// When 50 or more away on both axes it closes a tenth of the gap per tick;
				// otherwise a quarter.
				if(MathUtil.absolute(this.target.posX - this.x) >= 50 && MathUtil.absolute(this.target.posY - this.y) >= 50) {
					this.x += (this.target.posX - this.x) / 10;
					this.y += (this.target.posY - this.y) / 10;
				} else {
					this.x += (this.target.posX - this.x) / 4;
					this.y += (this.target.posY - this.y) / 4;
				}
				// Past its lifetime it snaps to the target's middle and stays there five more
				// ticks before removal.
				if(this.lifetime < 0) {
					this.x = this.target.posX;
					this.y = this.target.posY - (this.target.height) / 2;
					if(this.lifetime < -5) {
						Game.popups.removeElement(this);
						return;
					}
				} else if(MathUtil.absolute(this.target.posX - this.x) < 10 && MathUtil.absolute(this.target.posY - this.y) < 10) {
					Game.popups.removeElement(this);
					return;
				}
			}
		} else if(this.type == 2) {
			for(int i = 0; i < this.offsetsX.length; ++i) {
				// Each sprite rises 0 to 4 pixels per tick, from frameCounter % 5, and reverses on
				// reaching baseX minus or plus 20.
				this.offsetsY[i] -= MainCanvas.frameCounter % 5;
				if(this.directions[i] == -1) {
					--this.offsetsX[i];
				} else {
					++this.offsetsX[i];
				}
				if(this.offsetsX[i] <= this.baseX - 20 || this.offsetsX[i] >= this.baseX + 20) {
					final int[] directions = this.directions;
					final int index = i;
					directions[index] = -directions[index];
				}
				if(this.offsetsY[i] < 0) {
					// One sprite above y 0 removes the whole popup.
					Game.popups.removeElement(this);
				}
			}
		}
	}
	static {
		new SyncList();
	}
}
