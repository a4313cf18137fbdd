/*
 * Plays animations as short effects on the shared Effect.activeEffects list, at a fixed point,
 * scaled, or following a player. Effects built with a non-zero expireTime loop until that time
 * passes, and the others run a set number of passes; update advances one frame per call and
 * removes the effect itself. Every eleventh frame an effect attached to a player other than the
 * current one is also dropped once that player is missing from GameState.activeTargets.
 */
package app.strings;

public final class SpriteEffect extends Effect {
    private int x;
    private int y;
    private Animation animation;
    private short remainingLoops = 0;
    private int frameIndex;
    private Player target;
    /**
     * Multiplies only the horizontal frame offset; any value other than 1 also switches the draw
     * flag from 0 to 2.
     */
    private int scale = 1;
    private long expireTime = 0L;

    static {
        new SyncVector();
    }

    public static void addAttachedEffect(int animationId, Player target, int loops) {
        SpriteEffect effect;
        (effect = new SpriteEffect()).animation = GameState.animations[animationId];
        effect.target = target;
        // The loop count is narrowed to a short.
        effect.remainingLoops = (short) loops;
        Effect.activeEffects.addElement(effect);
    }

    public static void addEffect(int animationId, int x, int y, int loops) {
        SpriteEffect effect;
        (effect = new SpriteEffect()).animation = GameState.animations[animationId];
        effect.x = x;
        effect.y = y;
        effect.remainingLoops = (short) loops;
        Effect.activeEffects.addElement(effect);
    }

    public static void addScaledEffect(int animationId, int x, int y, int loops, byte scale) {
        SpriteEffect effect;
        (effect = new SpriteEffect()).animation = GameState.animations[animationId];
        effect.x = x;
        effect.y = y;
        effect.remainingLoops = (short) loops;
        effect.scale = scale;
        Effect.activeEffects.addElement(effect);
    }

    public static void addTimedEffect(int animationId, Player target, int seconds) {
        SpriteEffect effect;
        (effect = new SpriteEffect()).animation = GameState.animations[animationId];
        effect.target = target;
        // A non-zero expireTime switches update to timed mode; 3 seconds gives now plus 3000 ms.
        effect.expireTime = System.currentTimeMillis() + (long) (seconds * 1000);
        Effect.activeEffects.addElement(effect);
    }

    @Override
    public final void draw(ScaledGraphics g) {
        // An attached effect copies the player's position on each draw, so x and y are set only
        // for unattached effects.
        if (this.target != null) {
            this.x = this.target.posX;
            this.y = this.target.posY;
        }

        int drawX = this.x + this.animation.frames[this.frameIndex].offsetX * this.scale;
        int drawY = this.y + this.animation.frames[this.frameIndex].offsetY;
        if (GameScreen.isInView(drawX, drawY)) {
            ImageCache2.drawSpriteFrame(g, this.animation.frames[this.frameIndex].spriteIndex, drawX, drawY, this.scale == 1 ? 0 : 2, 3);
        }
    }

    @Override
    public final void update() {
        if (this.expireTime != 0L) {
            this.frameIndex++;
            if (this.frameIndex >= this.animation.frames.length) {
                this.frameIndex = 0;
            }

            if (System.currentTimeMillis() - this.expireTime > 0L) {
                // Removing an animation whose count is 120 also clears GameScreen.flashActive.
                if (this.animation.count == 120) {
                    GameScreen.flashActive = false;
                }

                Effect.activeEffects.removeElement(this);
            }

            if (GameScreen.frameCounter % 11 == 0 && this.target != null && this.target != Player.current()) {
                if (!GameState.activeTargets.contains(this.target)) {
                    Effect.activeEffects.removeElement(this);
                }
            }
        } else {
            this.frameIndex++;
            if (this.frameIndex >= this.animation.frames.length) {
                // Each full pass costs one loop: with 4 frames and loops 2, the first wrap leaves
                // 1 and restarts at frame 0, the second reaches 0 and removes the effect; a count
                // of 0 or less ends after the first pass.
                this.remainingLoops--;
                if (this.remainingLoops <= 0) {
                    if (this.animation.count == 120) {
                        GameScreen.flashActive = false;
                    }

                    Effect.activeEffects.removeElement(this);
                } else {
                    this.frameIndex = 0;
                }
            }

            if (GameScreen.frameCounter % 11 == 0 && this.target != null && this.target != Player.current()) {
                if (!GameState.activeTargets.contains(this.target)) {
                    Effect.activeEffects.removeElement(this);
                }
            }
        }
    }
}
