/*
 * Holds one skill's cooldown timing, value ranges and effect parts, and draws its icon with a
 * cooldown shade. Range and damage can be replaced for all skills at once through flags in
 * EventLog.
 */
package unnamed;

public final class Skill {
   public short id;
   public boolean active = false;
   public Sprite owner;
   public Tag[] parts;
   public long lastUsedAt;
   public int minValue;
   public int maxValue;
   public int baseValue;
   public int bonusValue;
   public int fallbackRange;
   public int fallbackDamage;
   public int cooldownMs;

   /**
    * The EventLog override wins whenever its flag is set; otherwise the skill's own fallback is
    * used. getDamage follows the same rule.
    */
   public final int getRange() {
      return EventLog.rangeOverridden ? EventLog.rangeOverride : this.fallbackRange;
   }

   public final int getDamage() {
      return EventLog.damageOverridden ? EventLog.damageOverride : this.fallbackDamage;
   }

   public final boolean isCoolingDown() {
      return System.currentTimeMillis() - this.lastUsedAt < this.cooldownMs;
   }

   // Draws the skill icon and, while cooling down, a shade that shrinks as the cooldown runs out.
   public final void drawCooldown(int x, int y, ScaledGraphics graphics) {
      ImageCache2.drawScaled(graphics, this.owner.height, x, y, 0, Layout.anchor);
      long elapsed;
      // elapsed*18 is computed in long arithmetic. With a 3000 ms cooldown and 1000 ms elapsed,
      // the offset is 6, so the 18-pixel shade around (x, y) starts 6 pixels lower and is 12
      // pixels high.
      if ((elapsed = System.currentTimeMillis() - this.lastUsedAt) < (long)this.cooldownMs) {
         graphics.setColor(3355443);
         // While active, the shade alternates every 3 frames: frameCount mod 6 values of 3 to 5
         // pick the lighter 0x444444 over 0x333333.
         if (this.active && GameView2.frameCount % 6 > 2) {
            graphics.setColor(4473924);
         }

         int offset = (int)(elapsed * 18L / (long)this.cooldownMs);
         graphics.fillRect(x - 9, y - 9 + offset, 18, 18 - offset);
      } else {
         // active is cleared only here, when a draw finds the cooldown over.
         this.active = false;
      }
   }

   static {
      new Bootstrap();
   }
}
