/*
 * Plain holder that pairs a text string and a title string with an integer value.
 */
package app.strings;

public final class LabelRecord {
   public String text;
   public int value;
   public String title;

   static {
      new SyncVector();
   }
}
