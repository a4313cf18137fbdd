/*
 * Runs short-lived animated effects that live in the shared `tasks` list. Each spawn method builds
 * an instance, takes its animation from `Game.animations` and appends it. `update` steps the frame
 * on each tick and removes the effect when its lifetime ends. `render` draws the current path
 * node, offset from a fixed point or from a followed player. Lifetime is either a count of full
 * animation cycles or a wall-clock deadline, chosen by whether `expireTimeMillis` is zero.
 */
package game;

public final class Effect2 extends Task {

   private Player target;
   /**
    * Counts whole passes through the path, not frames. For example, 3 on a 10-node path lasts 30
    * updates. Spawn methods truncate the given int to short.
    */
   private short lifetimeFrames = 0;
   private Path animation;
   private int posY;
   private int frameIndex;
   /**
    * 1 draws unmirrored. Any other value negates the node x offsets and draws with transform 2.
    */
   private int direction = 1;
   /**
    * Zero selects cycle-count mode. A nonzero value is an absolute `currentTimeMillis` deadline
    * set only by `spawnTimed`.
    */
   private long expireTimeMillis = 0L;
   private int posX;


   static {
      new SyncList();
   }

   public static void spawnAt(int animationId, int x, int y, int frames) {
      Effect2 effect = new Effect2();
      effect.animation = Game.animations[animationId];
      effect.posX = x;
      effect.posY = y;
      effect.lifetimeFrames = (short)frames;
      tasks.addElement(effect);
   }

   public final void render(ScaledGraphics g) {
      // An attached effect copies the player's position on each render so it moves with the
      // player.
      if(this.target != null) {
         this.posX = this.target.posX;
         this.posY = this.target.posY;
      }

      // Multiplying the node x offset by `direction` makes mirrored effects extend to the opposite
      // side of the anchor.
      int drawX = this.posX + this.animation.nodes[this.frameIndex].x * this.direction;
      int drawY = this.posY + this.animation.nodes[this.frameIndex].y;
      if(MainCanvas.isInView(drawX, drawY)) {
         SpriteCache.drawSpriteBlend(g, this.animation.nodes[this.frameIndex].cost, drawX, drawY, this.direction == 1?0:2, 3);
      }
   }

   public static void spawnAttached(int animationId, Player player, int frames) {
      Effect2 effect = new Effect2();
      effect.animation = Game.animations[animationId];
      effect.target = player;
      effect.lifetimeFrames = (short)frames;
      tasks.addElement(effect);
   }

   public static void spawnDirected(int animationId, int x, int y, int frames, byte direction) {
      Effect2 effect = new Effect2();
      effect.animation = Game.animations[animationId];
      effect.posX = x;
      effect.posY = y;
      effect.lifetimeFrames = (short)frames;
      effect.direction = direction;
      tasks.addElement(effect);
   }

   public final void update() {
      if(this.expireTimeMillis != 0L) {
         ++this.frameIndex;
         if(this.frameIndex >= this.animation.nodes.length) {
            this.frameIndex = 0;
         }

         // In deadline mode the frames loop until the time passes, and `lifetimeFrames` is never
         // read.
         if(System.currentTimeMillis() - this.expireTimeMillis > 0L) {
            // In both modes, ending an effect whose animation has `nodeCount` 120 also clears
            // `MainCanvas.shakeActive`.
            if(this.animation.nodeCount == 120) {
               MainCanvas.shakeActive = false;
            }

            tasks.removeElement(this);
         }
      } else {
         ++this.frameIndex;
         if(this.frameIndex >= this.animation.nodes.length) {
            --this.lifetimeFrames;
            if(this.lifetimeFrames <= 0) {
               if(this.animation.nodeCount == 120) {
                  MainCanvas.shakeActive = false;
               }

               tasks.removeElement(this);
            } else {
               this.frameIndex = 0;
            }
         }
      }

      // Drop effects whose target player is no longer visible.
      if(MainCanvas.frameCounter % 11 == 0 && this.target != null && this.target != Player.getLocalPlayer() && !Game.players.contains(this.target)) {
         // The check runs only on ticks where `frameCounter` is a multiple of 11. Effects on the
         // local player are exempt.
         tasks.removeElement(this);
      }

   }

   public static void spawnTimed(int animationId, Player player, int seconds) {
      Effect2 effect = new Effect2();
      effect.animation = Game.animations[animationId];
      effect.target = player;
      // `seconds * 1000` is computed in int and then widened. For example, 5 gives a deadline 5000
      // ms after now.
      effect.expireTimeMillis = System.currentTimeMillis() + (long)(seconds * 1000);
      tasks.addElement(effect);
   }
}
