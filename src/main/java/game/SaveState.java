package game;

public final class SaveState {
   public Frame[] triggers;
   public short[] indexTable;
   public Keyframe[] nodes;
   public long startTime;
   public long playTime = 0L;

   static {
      new SyncList();
   }

   public SaveState() {
      this.startTime = System.currentTimeMillis();
   }
}
