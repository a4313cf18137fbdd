/*
 * Pairs a shared Effect template with an x position, a delay and a duration in whole seconds.
 */
package game;

public final class TimedEffect {
   public static Effect[] templates;
   public short delay;
   public Effect template;
   public int x;
   public int duration;

   static {
      new SyncList();
   }

   public TimedEffect(byte templateIndex, int x, int durationMillis, short delay) {
      // templates must be filled before construction; as a byte, an index above 127 arrives
      // negative.
      this.template = templates[templateIndex];
      this.x = x;
      // Milliseconds are truncated to seconds, so 2500 gives 2 and anything below 1000 gives 0.
      this.duration = durationMillis / 1000;
      this.delay = delay;
   }
}
