/*
 * Keeps one shared menu, built lazily by getInstance, that holds a list of ChatLog entries with a
 * selected index and a separate list of unique name strings. The constructor seeds four logs from
 * StringTable with type codes 0, 1, 3 and 4. Logs added later through addItem or updateItem get
 * code 2 and go at the end. reset drops the shared menu, so the next getInstance rebuilds the four
 * defaults.
 */
package app.strings;

public final class OptionsMenu {

   public SyncVector items;
   public static boolean soundOn;
   public int selectedIndex = 0;
   public static boolean musicOn;
   /**
    * No duplicates: addName skips a name already present, and removeName removes its one copy.
    */
   public SyncVector names = new SyncVector();
   public static boolean vibrateOn;
   private static OptionsMenu instance;
   public static boolean enabled;

   static {
      new SyncVector();
   }

   public OptionsMenu() {
      this.items = new SyncVector();
      this.items.addElement(new ChatLog(StringTable.firstLogTexts[0], 0));
      this.items.addElement(new ChatLog(StringTable.secondLogTexts[0], 1));
      this.items.addElement(new ChatLog(StringTable.thirdLogTexts[0], 3));
      this.items.addElement(new ChatLog(StringTable.fourthLogTexts[0], 4));
      // findItem returns the first log whose name equals the title, so these texts go to the logs
      // added just above.
      ChatLog chatLog = this.findItem(StringTable.thirdLogTexts[0]);
      // Concatenating with an empty string turns a null table entry into the text null.
      chatLog.addText(StringTable.thirdLogTexts[1] + "");
      chatLog.addText(StringTable.thirdLogTexts[2] + "");
      chatLog.addText(StringTable.thirdLogTexts[3] + "");
      chatLog = this.findItem(StringTable.secondLogTexts[0]);
      chatLog.addText(StringTable.secondLogTexts[1] + "");
      chatLog = this.findItem(StringTable.fourthLogTexts[0]);
      chatLog.addText(StringTable.fourthLogTexts[1] + "");
      chatLog = this.findItem(StringTable.firstLogTexts[0]);
      chatLog.addText(StringTable.firstLogTexts[1] + "");
   }

   public final void addName(String name) {
      for(int i = 0; i < this.names.size(); ++i) {
         String existing = (String)this.names.elementAt(i);
         if(existing.equals(name)) {
            return;
         }
      }

      this.names.addElement(name);
   }

   public final boolean containsName(String name) {
      for(int i = 0; i < this.names.size(); ++i) {
         String existing = (String)this.names.elementAt(i);
         if(existing.equals(name)) {
            return true;
         }
      }

      return false;
   }

   public final void setSelected(ChatLog chatLog) {
      // getSelected later indexes items with this value, so the log should already be in items.
      this.selectedIndex = this.items.indexOf(chatLog);
   }

   public final ChatLog getSelected() {
      return (ChatLog)this.items.elementAt(this.selectedIndex);
   }

   // Wraps around to the first item.
   public final void selectNext() {
      ++this.selectedIndex;
      // With four items, index 3 becomes 4, which exceeds 3, so it wraps to 0; an empty list also
      // yields 0.
      if(this.selectedIndex > this.items.size() - 1) {
         this.selectedIndex = 0;
      }

   }

   public final ChatLog addItem(String name) {
      ChatLog chatLog = new ChatLog(name, 2);
      // The new-log text is added only when pointer input is not supported.
      if(!GameCanvas.pointerSupported) {
         chatLog.addText(StringTable.newLogText + "");
      }

      this.items.addElement(chatLog);
      return chatLog;
   }

   public final void setSelectedIndex(int selectedIndex) {
      this.selectedIndex = selectedIndex;
   }

   public final void removeName(String name) {
      for(int i = 0; i < this.names.size(); ++i) {
         String existing = (String)this.names.elementAt(i);
         if(existing.equals(name)) {
            this.names.removeElementAt(i);
            return;
         }
      }

   }

   // Wraps around to the last item.
   public final void selectPrevious() {
      --this.selectedIndex;
      if(this.selectedIndex < 0) {
         // On an empty list this gives -1, as selectLast does.
         this.selectedIndex = this.items.size() - 1;
      }

   }

   public final void selectLast() {
      this.selectedIndex = this.items.size() - 1;
   }

   public static OptionsMenu getInstance() {
      // After reset, the next call builds a fresh menu, which discards added names, extra logs and
      // the selection.
      if(instance == null) {
         instance = new OptionsMenu();
         return instance;
      } else {
         return instance;
      }
   }

   public static void reset() {
      instance = null;
   }

   // Adds the pair to the named item, creating the item when missing.
   public final void updateItem(String name, String first, String second) {
      ChatLog chatLog;
      if((chatLog = this.findItem(name)) == null) {
         chatLog = this.addItem(name);
      }

      chatLog.addPair(first, second);
   }

   /**
    * Returns the first log with an equal name; updateItem treats null as absent and creates the
    * log.
    */
   public final ChatLog findItem(String name) {
      for(int i = 0; i < this.items.size(); ++i) {
         ChatLog chatLog;
         if((chatLog = (ChatLog)this.items.elementAt(i)).name.equals(name)) {
            return chatLog;
         }
      }

      return null;
   }
}
