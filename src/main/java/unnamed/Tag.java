/*
 * Pairs an Info entry with a value and builds its display text lazily by replacing "#" in the
 * template.
 */
package unnamed;

public final class Tag {
   public Info data;
   public int value;
   private String text;

   /**
    * Text is built once and cached. Types 62, 64 and 70 show value/1000 as a float, so 1500 gives
    * 1.5. Later changes to value are not reflected.
    */
   public final String getLabel() {
      if (this.text == null) {
         if (this.data.type != 62 && this.data.type != 64 && this.data.type != 70) {
            this.text = Util.replaceAll(this.data.template, "#", String.valueOf(this.value));
         } else {
            float scaled = (float)this.value / 1000.0F;
            this.text = Util.replaceAll(this.data.template, "#", String.valueOf(scaled));
         }
      }

      return this.text;
   }

   static {
      new Bootstrap();
   }
}
