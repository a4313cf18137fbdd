/*
 * Plain record of a name, a size and a string value.
 */
package unnamed;

public final class Entry {
   public String name;
   public int size;
   public String value;

   static {
      new ObjectList();
   }
}
