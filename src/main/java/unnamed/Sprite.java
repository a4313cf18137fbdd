/*
 * Data holder for a named sprite's kind, size, row count, skills and labels.
 */
package unnamed;

public final class Sprite {
   public String name;
   public byte kind;
   public int width;
   public int height;
   public int rowCount;
   public Skill[] skills;
   public String[] labels;

   static {
      new Bootstrap();
   }
}
