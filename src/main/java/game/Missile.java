/*
 * Projectiles live in Task.tasks and are advanced by update and drawn by render each frame. Mode 0
 * missiles steer toward a Player and call its onHit on contact; mode 1 missiles steer toward a
 * NamedRecord and set its selected flag. Headings are degrees, and velocity is speed times
 * MathUtil cos or sin shifted right by 10. The static power from the last spawnHoming call, with
 * the static frame and effects list, is shared by every missile and sets the look and trail of all
 * enemy missiles.
 */
package game;

import java.util.Vector;

public final class Missile extends Task {
	private int x;
	private int y;
	private short speed;
	private int heading;
	private Player target;
	private boolean fromPlayer;
	private int kind;
	private boolean alive;
	private NamedRecord source;
	private int ownerId;
	private int variant;
	private int frameIndex;
	private int vx;
	private int vy;
	private int age;
	private int frameColumn;
	private static byte[] frameOffsets;
	private static int[] frames;
	private static int frame;
	private static Vector effects;
	private static int[] thresholds;
	private int burstCount;
	private static int power;
	private int mode;
	private Missile(final int x, final int y, final boolean fromPlayer, final short power, final int kind, final int ownerId, final int variant,
			final Player target) {
		// Speed starts at 256 and grows by 1024 per homing step while below 8192: 256, 1280, ...,
		// 7424, 8448, so it settles at 8448.
		this.speed = 256;
		this.frameColumn = 0;
		this.alive = false;
		this.burstCount = 1;
		this.mode = 0;
		this.x = x;
		this.y = y;
		this.fromPlayer = fromPlayer;
		this.kind = kind;
		this.ownerId = ownerId;
		this.variant = variant;
		this.target = target;
		if(fromPlayer) {
			// burstCount was set to 1 just above, so a player missile always starts at heading 90;
			// the counter change touches only this instance's field.
			this.setHeading(this.burstCount * 90);
			++this.burstCount;
			if(this.burstCount > 3) {
				this.burstCount = 1;
			}
			return;
		}
		// Enemy missiles start at heading 240 when right of the target's posX, else 300.
		if(x > target.posX) {
			this.setHeading(240);
			return;
		}
		this.setHeading(300);
	}
	private Missile(final int x, final int y, final NamedRecord source) {
		this.speed = 256;
		this.frameColumn = 0;
		this.alive = false;
		this.burstCount = 1;
		this.mode = 1;
		this.x = x;
		this.y = y;
		this.source = source;
		if(x > source.rank) {
			this.setHeading(240);
		} else {
			this.setHeading(300);
		}
		// The heading from setHeading above is overridden: mode 1 missiles always start at 180,
		// and vx and vy are recomputed to match.
		this.heading = 180;
		this.speed = 256;
		this.vx = this.speed * MathUtil.cos(this.heading) >> 10;
		this.vy = this.speed * MathUtil.sin(this.heading) >> 10;
	}
	@Override
	public final void render(final ScaledGraphics graphics) {
		if(this.fromPlayer) {
			// blink is used only by kind 114, which shows its first sprite for 4 of every 7
			// frames.
			final int blink = MainCanvas.frameCounter % 7;
			if(this.kind == 114) {
				if(blink < 4) {
					SpriteCache.drawSpriteBlend(graphics, 1299, this.x, this.y, 0, 3);
				} else {
					SpriteCache.drawSpriteBlend(graphics, 1307, this.x, this.y, 0, 3);
				}
				return;
			}
			if(this.kind == 115) {
				// Four sprites of 4 frames each cycle over 20 frames, and phases 16 to 19 draw
				// nothing; kind 116 cycles over 17, so it is blank 1 frame in 17.
				final int phase = MainCanvas.frameCounter % 20;
				if(phase < 4) {
					SpriteCache.drawSpriteBlend(graphics, 1379, this.x, this.y, 0, 3);
				} else if(phase < 8) {
					SpriteCache.drawSpriteBlend(graphics, 1380, this.x, this.y, 0, 3);
				} else if(phase < 12) {
					SpriteCache.drawSpriteBlend(graphics, 1379, this.x, this.y, 0, 3);
				} else if(phase < 16) {
					SpriteCache.drawSpriteBlend(graphics, 1382, this.x, this.y, 0, 3);
				}
			} else if(this.kind == 116) {
				final int phase = MainCanvas.frameCounter % 17;
				if(phase < 4) {
					SpriteCache.drawSpriteBlend(graphics, 1399, this.x, this.y, 0, 3);
				} else if(phase < 8) {
					SpriteCache.drawSpriteBlend(graphics, 1400, this.x, this.y, 0, 3);
				} else if(phase < 12) {
					SpriteCache.drawSpriteBlend(graphics, 1401, this.x, this.y, 0, 3);
				} else if(phase < 16) {
					SpriteCache.drawSpriteBlend(graphics, 1402, this.x, this.y, 0, 3);
				}
			} else if(this.kind == 139) {
				final int phase = MainCanvas.frameCounter % 20;
				if(phase < 4) {
					SpriteCache.drawSpriteBlend(graphics, 1459, this.x, this.y, 0, 3);
				} else if(phase < 8) {
					SpriteCache.drawSpriteBlend(graphics, 1380, this.x, this.y, 0, 3);
				} else if(phase < 12) {
					SpriteCache.drawSpriteBlend(graphics, 1461, this.x, this.y, 0, 3);
				} else if(phase < 16) {
					SpriteCache.drawSpriteBlend(graphics, 1382, this.x, this.y, 0, 3);
				}
			} else if(this.kind == 144 || this.kind == 163) {
				final int phase = MainCanvas.frameCounter % 20;
				if(phase < 4) {
					SpriteCache.drawSpriteBlend(graphics, 1459, this.x, this.y, 0, 3);
				} else if(phase < 8) {
					SpriteCache.drawSpriteBlend(graphics, 1380, this.x, this.y, 0, 3);
				} else if(phase < 12) {
					SpriteCache.drawSpriteBlend(graphics, 1461, this.x, this.y, 0, 3);
				} else if(phase < 16) {
					SpriteCache.drawSpriteBlend(graphics, 1382, this.x, this.y, 0, 3);
				}
			}
		} else {
			// Enemy missiles take their cell size from the shared power: above 100 a 31x23 cell
			// whose second offset steps by 23 per frameColumn, 51 to 100 a 14x14 cell, 1 to 50 an
			// 8x8 cell; power 0 or below draws nothing.
			if(Missile.power > 100) {
				graphics.drawRegion(Game.missileImage, 0, this.frameColumn * 23, 31, 23, Missile.frame, this.x, this.y, 0);
			} else if(Missile.power > 50 && Missile.power <= 100) {
				graphics.drawRegion(Game.missileImage, 0, 0, 14, 14, Missile.frame, this.x, this.y, 0);
			} else if(Missile.power > 30 && Missile.power <= 50) {
				graphics.drawRegion(Game.missileImage, 0, 0, 8, 8, Missile.frame, this.x, this.y, 0);
			} else if(Missile.power > 0 && Missile.power <= 30) {
				graphics.drawRegion(Game.missileImage, 0, 0, 8, 8, Missile.frame, this.x, this.y, 0);
			}
			// effects is static, so each enemy missile draws the whole shared trail, not just
			// icons it added.
			for(int i = 0; i < Missile.effects.size(); ++i) {
				final StatusIcon icon = (StatusIcon) Missile.effects.elementAt(i);
				if(icon != null) {
					icon.draw(graphics);
				}
			}
		}
	}
	private void setHeading(final int heading) {
		this.heading = heading;
		// Keeps vx and vy in step with the new heading and the current speed.
		this.vx = this.speed * MathUtil.cos(heading) >> 10;
		this.vy = this.speed * MathUtil.sin(heading) >> 10;
	}
	@Override
	public final void update() {
		// Every tick adds one trail icon at the current position, its type picked by the same
		// power tiers as render; the loop at the end drops icons once their frame passes 3.
		if(Missile.power > 100) {
			final StatusIcon icon = new StatusIcon(this.x, this.y, 2);
			Missile.effects.addElement(icon);
		} else if(Missile.power > 50 && Missile.power <= 100) {
			final StatusIcon icon2 = new StatusIcon(this.x, this.y, 5);
			Missile.effects.addElement(icon2);
		} else if(Missile.power > 30 && Missile.power <= 50) {
			final StatusIcon icon3 = new StatusIcon(this.x, this.y, 4);
			Missile.effects.addElement(icon3);
		} else if(Missile.power > 0 && Missile.power <= 30) {
			final StatusIcon icon4 = new StatusIcon(this.x, this.y, 3);
			Missile.effects.addElement(icon4);
		}
		if(this.target != null) {
			int dx = this.target.posX - this.x;
			int dy = this.target.posY - (this.target.height >> 1) - this.y;
			// age is raised again in the mode 0 block below, so a missile with a target ages by 2
			// per tick and passes 60 after about 30 ticks.
			++this.age;
			if((MathUtil.absolute(dx) >= 16 || MathUtil.absolute(dy) >= 16) && this.age <= 60) {
				final int angle = MathUtil.angleOf(dx, dy);
				// Turning happens only when the target is within 90 degrees of the heading or more
				// than 64 pixels away (64*64 = 4096); a gap under 15 snaps, otherwise the heading
				// turns 15 the shorter way. Example: heading 350 and angle 10 differ by -340,
				// below -180, so 350+15 is passed to normalizeAngle.
				if(Math.abs(angle - this.heading) < 90 || dx * dx + dy * dy > 4096) {
					if(Math.abs(angle - this.heading) < 15) {
						this.heading = angle;
					} else if(angle - this.heading >= 0 && angle - this.heading < 180 || angle - this.heading < -180) {
						this.heading = MathUtil.normalizeAngle(this.heading + 15);
					} else {
						this.heading = MathUtil.normalizeAngle(this.heading - 15);
					}
				}
				if(this.speed < 8192) {
					this.speed += 1024;
				}
				this.vx = this.speed * MathUtil.cos(this.heading) >> 10;
				this.vy = this.speed * MathUtil.sin(this.heading) >> 10;
				// The step is (offset to target plus velocity) >> 10, so movement mixes a share of
				// the remaining gap with the velocity; dx and dy are replaced by the step before
				// the sprite angle uses them.
				dx = dx + this.vx >> 10;
				this.x += dx;
				dy = dy + this.vy >> 10;
				this.y += dy;
				// The vertical step is negated before angleOf; the thresholds table maps the angle
				// to a sprite index, and an index of 16 or more wraps to 0.
				final int angle2 = MathUtil.angleOf(dx, -dy);
				int frameIndex = 0;
				for(int i = 0; i < Missile.thresholds.length - 1; ++i) {
					if(angle2 >= Missile.thresholds[i] && angle2 <= Missile.thresholds[i + 1]) {
						frameIndex = i;
						if(i >= 16) {
							frameIndex = 0;
						}
						break;
					}
				}
				this.frameIndex = frameIndex;
				this.frameColumn = Missile.frameOffsets[this.frameIndex];
				// frame is static, so the last missile to steer sets the frame every enemy missile
				// uses in render.
				Missile.frame = Missile.frames[this.frameIndex];
			}
		}
		int toX = 0;
		int toY = 0;
		if(this.mode == 0) {
			toX = this.target.posX - this.x;
			toY = this.target.posY - 10 - this.y;
			++this.age;
			// Targets in action 5 or 14 pull the missile halfway to their position at once.
			if(this.target.action == 5 || this.target.action == 14) {
				this.x += (this.target.posX - this.x) / 2;
				this.y += (this.target.posY - this.y) / 2;
			}
			// Contact means within 16 pixels on both axes of a point 10 above posY; past 60 age
			// the hit lands anyway, and returning after removal skips the movement below.
			if((MathUtil.absolute(toX) < 16 && MathUtil.absolute(toY) < 16) || this.age > 60) {
				this.target.onHit(this.ownerId, this.variant, this.fromPlayer, this.kind);
				Task.tasks.removeElement(this);
				return;
			}
		} else if(this.mode == 1) {
			toX = this.source.rank - this.x;
			toY = this.source.price - 10 - this.y;
			++this.age;
			if((MathUtil.absolute(toX) < 16 && MathUtil.absolute(toY) < 16) || this.age > 60) {
				// Mode 1 uses rank and price as the aim point, and arrival only sets selected
				// before removal.
				this.source.selected = true;
				Task.tasks.removeElement(this);
				return;
			}
		}
		final int angle3 = MathUtil.angleOf(toX, toY);
		// Same turning rule as above on the mode-specific offset; vx and vy are not recomputed
		// here, so the new heading reaches the velocity only at the next homing step.
		if(Math.abs(angle3 - this.heading) < 90 || toX * toX + toY * toY > 4096) {
			if(Math.abs(angle3 - this.heading) < 15) {
				this.heading = angle3;
			} else if(angle3 - this.heading >= 0 && angle3 - this.heading < 180 || angle3 - this.heading < -180) {
				this.heading = MathUtil.normalizeAngle(this.heading + 15);
			} else {
				this.heading = MathUtil.normalizeAngle(this.heading - 15);
			}
		}
		toX = toX + this.vx >> 10;
		this.x += toX;
		toY = toY + this.vy >> 10;
		this.y += toY;
		// Each missile's update ticks the whole shared list, so with several missiles an icon
		// advances several times per frame.
		for(int j = 0; j < Missile.effects.size(); ++j) {
			final StatusIcon icon5 = (StatusIcon) Missile.effects.elementAt(j);
			icon5.tick();
			if(icon5.frame > 3) {
				Missile.effects.removeElementAt(j);
			}
		}
	}
	public static void spawnHoming(final int n, final int n2, final boolean b, final short power, final int n3, final int n4, final int n5,
			final Player player) {
		// power is static, so this call changes the look and trail tier of every live enemy
		// missile, not just the new one.
		Missile.power = power;
		Task.tasks.addElement(new Missile(n, n2, b, power, n3, n4, n5, player));
	}
	public static void spawnFromSource(final int n, final int n2, final NamedRecord namedRecord) {
		// Mode 1 missiles take no power and leave the shared power unchanged.
		Task.tasks.addElement(new Missile(n, n2, namedRecord));
	}
	static {
		Missile.frame = 0;
		Missile.effects = new Vector();
		Missile.frameOffsets = new byte[0];
		Missile.frames = new int[0];
		Missile.thresholds = new int[0];
		new SyncList();
	}
}
