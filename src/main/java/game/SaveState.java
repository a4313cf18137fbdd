/*
 * Groups frames, a sequence and keyframes, stamping createdAt with the construction time in
 * milliseconds.
 */
package game;

public final class SaveState {
   public Frame[] frames;
   public short[] sequence;
   public Keyframe[] keyframes;
   public long createdAt;
   public long lastRequestTime = 0L;

   static {
      new SyncList();
   }

   public SaveState() {
      this.createdAt = System.currentTimeMillis();
   }
}
