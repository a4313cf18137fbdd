/*
 * Plain holder pairing two strings with an integer value.
 */
package game;

public final class NamedValue {
   public String label;
   public String name;
   public int value;

   static {
      new SyncList();
   }
}
