/*
 * Plays a frame animation taken from GameState.effectAnimations as an entry in the shared effects
 * list. The effect can sit at a fixed point, sit at a point and face a given direction, or follow
 * a player. Each spawn method fills in one new instance and adds it to that list. Each call to
 * update advances one frame, and removes the effect when its loop count runs out or its deadline
 * passes. The draw method places the current frame relative to the position. Removing an animation
 * whose cellCount is 120 also turns off GameView2.shaking.
 */
package unnamed;

public final class AnimatedEffect2 extends Effect
{
	private ShapeList frames;
	private int frameIndex;
	private short lifeCounter;
	private int offsetX;
	private int offsetY;
	private int direction;
	private Player target;
	private long expireTime;

	static
	{
		new ObjectList();
	}

	public AnimatedEffect2()
	{
		direction = 1;
		lifeCounter = 0;
		expireTime = 0;
	}

	public static void spawn(int animation, int x, int y, int loops)
	{
		AnimatedEffect2 tmp = new AnimatedEffect2();
		tmp.frames = (GameState.effectAnimations[animation]);
		tmp.offsetX = (x);
		tmp.offsetY = (y);
		tmp.lifeCounter = (short) loops;
		effects.addElement(tmp);
	}

	@Override
	public final void draw(ScaledGraphics g)
	{
		if (target != null)
		{
			offsetX = target.posX;
			offsetY = target.posY;
		}
		// A direction of -1 negates the frame's horizontal offset, so a base x of 100 and a part
		// offset of 5 give a drawX of 95; any direction other than 1 also passes transform 2
		// instead of 0.
		int drawX = offsetX + frames.parts[frameIndex].offsetX * direction;
		int drawY = offsetY + frames.parts[frameIndex].offsetY;

		if (GameView2.isInViewport(drawX, drawY))
		{
			ImageCache2.drawScaled(g, frames.parts[frameIndex].image, drawX, drawY, direction == 1 ? 0 : 2, 3);
		}
	}

	public static void spawnAttached(int animation, Player player, int loops)
	{
		AnimatedEffect2 tmp = new AnimatedEffect2();
		tmp.frames = (GameState.effectAnimations[animation]);
		tmp.target = player;
		tmp.lifeCounter = (short) loops;
		effects.addElement(tmp);
	}

	public static void spawnWithDirection(int animation, int x, int y, int loops, byte dir)
	{
		AnimatedEffect2 tmp = new AnimatedEffect2();
		tmp.frames = GameState.effectAnimations[animation];
		tmp.offsetX = x;
		tmp.offsetY = y;
		tmp.lifeCounter = (short) loops;
		tmp.direction = dir;
		effects.addElement(tmp);
	}

	@Override
	public final void update()
	{
		if (expireTime != 0)
		{
			// In timed mode the frames wrap around endlessly, and only the deadline set by
			// spawnTimed ends the effect.
			if (++frameIndex >= frames.parts.length)
				frameIndex = 0;

			if (System.currentTimeMillis() - expireTime > 0)
			{
				if (frames.cellCount == 120)
					GameView2.shaking = false;
				effects.removeElement(this);
			}
		}
		else
		{
			// In loop mode, with 4 frames and 2 loops, lifeCounter drops to 1 on the 4th update
			// and to 0 on the 8th, and the effect is removed then; a loop count of 0 also ends
			// after one pass.
			if (++frameIndex >= frames.parts.length)
			{
				if (--lifeCounter <= 0)
				{
					if (frames.cellCount == 120)
						GameView2.shaking = false;
					effects.removeElement(this);
				}
				else
				{
					frameIndex = 0;
				}
			}
		}

		// drop effects whose player has left the scene
		if (GameView2.frameCount % 11 == 0 && target != null
				&& !(target == Player.getLocalPlayer() || GameState.players.contains(target)))
		{
			effects.removeElement(this);
		}
	}

	public static void spawnTimed(int animation, Player player, int seconds)
	{
		AnimatedEffect2 tmp = new AnimatedEffect2();
		tmp.frames = (GameState.effectAnimations[animation]);
		tmp.target = player;
		tmp.expireTime = System.currentTimeMillis() + seconds * 1000;
		effects.addElement(tmp);
	}
}
