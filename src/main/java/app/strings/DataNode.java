/*
 * Parses a packet into shared static tables of DataNode records, each keyed by the decimal string
 * of a signed 16-bit key. Three tables read one shared entry count, then a pending table of bare
 * key/width pairs, then three tables sharing a second count, and last an image table whose values
 * are six int arrays instead of nodes. Top-level nodes carry a width and a children table whose
 * nodes carry only index and flags. The tables must arrive in exactly this order, because each
 * read continues where the previous one stopped.
 */
package app.strings;

public final class DataNode {

   /**
    * Filled only on top-level nodes; child nodes keep an empty table.
    */
   public Constants children;
   /**
    * Set only on child nodes; top-level nodes keep 0.
    */
   public int index;
   /**
    * Set only on top-level nodes; child nodes keep the int default 0.
    */
   public int width;
   public int flags;
   public static Constants mainTable = new Constants();
   public static Constants subTable = new Constants();
   public static Constants groupTable = new Constants();
   /**
    * Not cleared at the start of loadData, so its entries carry over between loads.
    */
   private static Constants pendingTable;
   public static Constants extraTable;
   public static Constants itemTable;
   public static Constants spriteTable;
   public static Constants imageTable;

   static {
      extraTable = new Constants();
      itemTable = new Constants();
      spriteTable = new Constants();
      pendingTable = new Constants();
      imageTable = new Constants();
      new SyncVector();
   }

   public DataNode() {
      this.children = new Constants();
      this.index = 0;
      this.flags = 0;
   }

   // Reads all node tables from the packet; any read error stops loading silently.
   public static void loadData(PacketBuffer buffer) {
      try {
         // Clearing comes before any read, so a failed load leaves only the entries parsed so far
         // and none from the previous load.
         DataNode.groupTable.entries.clear();
         DataNode.mainTable.entries.clear();
         DataNode.subTable.entries.clear();
         DataNode.spriteTable.entries.clear();
         DataNode.extraTable.entries.clear();
         DataNode.itemTable.entries.clear();
         DataNode.imageTable.entries.clear();

         // Unsigned, so 0 to 255; the main, sub and group tables each read this many entries.
         int firstCount = buffer.getInput().readUnsignedByte();

         for(int i = 0; i < firstCount; ++i) {
            byte entryLength = buffer.getInput().readByte();
            // Read as signed, so a raw 65535 is stored under the key -1.
            short key = buffer.getInput().readShort();
            short width = buffer.getInput().readShort();
            DataNode node;
            (node = new DataNode()).width = width;

            // Each pass reads three shorts. An entryLength of 8 gives j = 0 and 3, so two
            // children; 2 or less, or a negative byte, gives none.
            for(int j = 0; j < entryLength - 2; j += 3) {
               short childKey = buffer.getInput().readShort();
               short childIndex = buffer.getInput().readShort();
               short childFlags = buffer.getInput().readShort();
               DataNode child;
               (child = new DataNode()).index = childIndex;
               child.flags = childFlags;
               node.children.put(String.valueOf(childKey), child);
            }

            DataNode.mainTable.put(String.valueOf(key), node);
         }

         // Same layout and count as the loop above, filling subTable.
         for(int i = 0; i < firstCount; ++i) {
            byte entryLength = buffer.getInput().readByte();
            short key = buffer.getInput().readShort();
            short width = buffer.getInput().readShort();
            DataNode node;
            (node = new DataNode()).width = width;

            for(int j = 0; j < entryLength - 2; j += 3) {
               short childKey = buffer.getInput().readShort();
               short childIndex = buffer.getInput().readShort();
               short childFlags = buffer.getInput().readShort();
               DataNode child;
               (child = new DataNode()).index = childIndex;
               child.flags = childFlags;
               node.children.put(String.valueOf(childKey), child);
            }

            DataNode.subTable.put(String.valueOf(key), node);
         }

         for(int i = 0; i < firstCount; ++i) {
            byte entryLength = buffer.getInput().readByte();
            short key = buffer.getInput().readShort();
            short width = buffer.getInput().readShort();
            DataNode node;
            (node = new DataNode()).width = width;

            for(int j = 0; j < entryLength - 2; j += 3) {
               short childKey = buffer.getInput().readShort();
               short childIndex = buffer.getInput().readShort();
               short childFlags = buffer.getInput().readShort();
               DataNode child;
               (child = new DataNode()).index = childIndex;
               child.flags = childFlags;
               node.children.put(String.valueOf(childKey), child);
            }

            DataNode.groupTable.put(String.valueOf(key), node);
         }

         int pendingCount = buffer.getInput().readUnsignedByte();

         // Steps by two, so a count of 4 reads two key/width pairs and 5 reads three; these nodes
         // get no children.
         for(int i = 0; i < pendingCount; i += 2) {
            short key = buffer.getInput().readShort();
            short width = buffer.getInput().readShort();
            DataNode node;
            (node = new DataNode()).width = width;
            pendingTable.put(String.valueOf(key), node);
         }

         // A second unsigned count, shared by the extra, item and sprite tables.
         int secondCount = buffer.getInput().readUnsignedByte();

         for(int i = 0; i < secondCount; ++i) {
            byte entryLength = buffer.getInput().readByte();
            short key = buffer.getInput().readShort();
            short width = buffer.getInput().readShort();
            DataNode node;
            (node = new DataNode()).width = width;

            for(int j = 0; j < entryLength - 2; j += 3) {
               short childKey = buffer.getInput().readShort();
               short childIndex = buffer.getInput().readShort();
               short childFlags = buffer.getInput().readShort();
               DataNode child;
               (child = new DataNode()).index = childIndex;
               child.flags = childFlags;
               node.children.put(String.valueOf(childKey), child);
            }

            DataNode.extraTable.put(String.valueOf(key), node);
         }

         for(int i = 0; i < secondCount; ++i) {
            byte entryLength = buffer.getInput().readByte();
            short key = buffer.getInput().readShort();
            short width = buffer.getInput().readShort();
            DataNode node;
            (node = new DataNode()).width = width;

            for(int j = 0; j < entryLength - 2; j += 3) {
               short childKey = buffer.getInput().readShort();
               short childIndex = buffer.getInput().readShort();
               short childFlags = buffer.getInput().readShort();
               DataNode child;
               (child = new DataNode()).index = childIndex;
               child.flags = childFlags;
               node.children.put(String.valueOf(childKey), child);
            }

            DataNode.itemTable.put(String.valueOf(key), node);
         }

         for(int i = 0; i < secondCount; ++i) {
            byte entryLength = buffer.getInput().readByte();
            short key = buffer.getInput().readShort();
            short width = buffer.getInput().readShort();
            DataNode node;
            (node = new DataNode()).width = width;

            for(int j = 0; j < entryLength - 2; j += 3) {
               short childKey = buffer.getInput().readShort();
               short childIndex = buffer.getInput().readShort();
               short childFlags = buffer.getInput().readShort();
               DataNode child;
               (child = new DataNode()).index = childIndex;
               child.flags = childFlags;
               node.children.put(String.valueOf(childKey), child);
            }

            DataNode.spriteTable.put(String.valueOf(key), node);
         }

         // Each image entry holds six arrays of shorts.
         byte imageCount = buffer.getInput().readByte();

         for(int i = 0; i < imageCount; ++i) {
            short key = buffer.getInput().readShort();
            int[][] frames = new int[6][];

            for(int j = 0; j < 6; ++j) {
               // A frame length of 128 or more reads as negative, so array creation throws and the
               // catch ends loading with the images read so far.
               byte frameLength = buffer.getInput().readByte();
               frames[j] = new int[frameLength];

               for(int k = 0; k < frameLength; ++k) {
                  frames[j][k] = buffer.getInput().readShort();
               }
            }

            DataNode.imageTable.put(String.valueOf(key), frames);
         }

      } catch (Exception e) {
      }
   }
}
