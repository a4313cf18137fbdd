/*
 * Ticker queue entry holding text, font and hold time in ticks. The short constructor defaults to
 * fontLabel and 20 ticks.
 */
package app.strings;

public final class TickerMessage {

   public String text;
   Fonts font;
   public int duration;

   public TickerMessage(String text) {
      this.font = Fonts.fontLabel;
      this.text = text;
      this.duration = 20;
   }

   public TickerMessage(String text, Fonts font, int duration) {
      this.font = font;
      this.text = text;
      this.duration = duration;
   }

   static {
      new SyncVector();
   }
}
