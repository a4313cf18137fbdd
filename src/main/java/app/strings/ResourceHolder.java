/*
 * Groups frame and sprite arrays with an id table and records its creation time in milliseconds.
 */
package app.strings;

public final class ResourceHolder {
   public long startTime;
   public long elapsed = 0L;
   public SpriteFrames[] frames;
   public FramePart[] sprites;
   public short[] ids;

   static {
      new SyncVector();
   }

   public ResourceHolder() {
      this.startTime = System.currentTimeMillis();
   }
}
