/*
 * Runs a static one-line scrolling message bar. enqueue adds messages to a FIFO queue capped at 11
 * entries, after tryMerge has had a chance to drop repeats or join messages that share an
 * 8-character prefix. advance is stepped once per tick through states: 0 slides the text in from
 * the right, 2 holds it for duration ticks, 3 scrolls it out to the left, 4 pauses 10 ticks, and 5
 * loads the next message or clears current. draw paints the bar only while a message is current
 * and no active dialog has a main button.
 */
package app.strings;

public final class Ticker {

   private static SyncVector queue = new SyncVector();
   /**
    * Starts in 5, the waiting state. offset is the screen x where the text begins.
    */
   private static int state = 5;
   private static int baseX = 2;
   private static int barHeight = 20;
   private static int stateTicks;
   private static int offset;
   private static int textWidth;
   private static TickerMessage current;

   public static void advance() {
      if(state == 0) {
         // Moves a third of the remaining distance each tick, truncated toward zero. With width
         // 240 and baseX 2 the offset goes 240, 161, 108, 73 and so on. It snaps to baseX+2 once
         // within 3 pixels, before the step could shrink to zero.
         offset += (baseX - offset) / 3;
         if(offset - baseX < 3) {
            offset = baseX + 2;
            state = 2;
            stateTicks = 0;
         }
      } else if(state == 2) {
         ++stateTicks;
         if(stateTicks > current.duration) {
            state = 3;
            stateTicks = 0;
         }
      } else if(state == 3) {
         // Moves 6 pixels per tick once the text's end is 20 pixels inside the right edge. Before
         // that it moves 2, so long text creeps until its tail shows.
         if(offset + textWidth < baseX + GameCanvas.screenWidth - 20) {
            offset -= 6;
         } else {
            offset -= 2;
         }

         if(offset + textWidth < baseX) {
            state = 4;
            stateTicks = 0;
         }
      } else if(state == 4) {
         ++stateTicks;
         if(stateTicks > 10) {
            state = 5;
            stateTicks = 0;
         }
      } else if(state == 5) {
         if(queue.size() > 0) {
            TickerMessage next = (TickerMessage)queue.firstElement();
            queue.removeElementAt(0);
            // A message equal to the current text is discarded without showing it. The state stays
            // 5, so the next tick takes the following entry.
            if(current != null && next.text.equals(current.text)) {
               return;
            }

            current = next;
            textWidth = next.font.measureText(current.text);
            stateTicks = 0;
            state = 0;
            offset = GameCanvas.screenWidth;
            return;
         }

         // An empty queue clears current, which hides the bar in draw.
         current = null;
      }

   }

   public static void enqueue(String message) {
      if(!tryMerge(message)) {
         // On touch devices draw later overwrites baseX anyway.
         if(GameCanvas.screenWidth == 128) {
            baseX = 1;
         }

         // The oldest entry is dropped while more than 10 are queued.
         if(queue.size() > 10) {
            queue.removeElementAt(0);
         }

         queue.addElement(new TickerMessage(message));
      }

   }

   private static boolean tryMerge(String message) {
      // An exact repeat of the current or last queued text counts as merged and is dropped. Texts
      // shorter than 8 characters are never merged.
      if(current != null && current.text != null && message.equals(current.text)) {
         return true;
      } else if(queue.size() > 0 && message.equals(((TickerMessage)queue.lastElement()).text)) {
         return true;
      } else if(message.length() < 8) {
         return false;
      } else if(current != null && current.text != null && state < 3 && current.text.length() >= 8 && message.substring(0, 8).equals(current.text.substring(0, 8))) {
         int pos = 7;

         // Scanning starts at index 7 and stops at the first digit or differing character, and the
         // rest of the new text is appended. For example, current "Received 5 coins" and new
         // "Received 3 gems" become "Received 5 coins, 3 gems".
         while(pos < message.length() && pos < current.text.length() && (message.charAt(pos) < 48 || message.charAt(pos) > 57) && message.charAt(pos) == current.text.charAt(pos)) {
            ++pos;
         }

         String suffix = message.substring(pos, message.length());
         current.text += ", " + suffix;
         // Restarts the hold, so the joined text stays visible for the full duration. This only
         // applies while the current message is still sliding in or holding (state below 3).
         state = 2;
         stateTicks = 0;
         return true;
      } else {
         String lastText;
         // Same joining against the last queued message. If either string ends before a digit or
         // difference is found, the message still counts as merged and nothing is appended.
         if(queue.size() > 0 && (lastText = ((TickerMessage)queue.lastElement()).text).length() >= 8 && message.substring(0, 8).equals(lastText.substring(0, 8))) {
            int pos = 7;

            while(true) {
               while(pos < message.length() && pos < lastText.length()) {
                  if(message.charAt(pos) >= 48 && message.charAt(pos) <= 57 || message.charAt(pos) != lastText.charAt(pos)) {
                     String suffix = message.substring(pos, message.length());
                     ((TickerMessage)queue.lastElement()).text = new StringBuffer(String.valueOf(lastText)).append(", ").append(suffix).toString();
                     return true;
                  }

                  ++pos;
               }

               return true;
            }
         } else {
            return false;
         }
      }
   }

   public static boolean isIdle() {
      // True only with no message pending and the machine waiting in state 5.
      return state == 5 && queue.size() == 0;
   }

   public static void draw(Graphics2 graphics) {
      int x = baseX;
      int y = GameCanvas.screenHeight - 23;
      int width = GameCanvas.screenWidth;
      // On touch devices the bar is inset 130 pixels (wide screens) or 80 pixels from each side
      // and raised to H-60. baseX follows so the next slide-in ends beside the panel.
      if(GameCanvas.pointerSupported) {
         if(GameCanvas.screenWidth >= 450) {
            x = 130;
            width = GameCanvas.screenWidth - (x << 1);
         } else {
            x = 80;
            width = GameCanvas.screenWidth - (x << 1) - 10;
         }

         y = GameCanvas.screenHeight - 60;
         baseX = x + 2;
      }

      // Hidden while an active dialog shows a main button, which shares the bottom row.
      if(current != null && (GameCanvas.activeDialog == null || GameCanvas.activeDialog.mainActor == null)) {
         graphics.setScaledClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         if(GameCanvas.pointerSupported) {
            PanelDraw.drawPanel(x, y - 4, width + 10, barHeight + 8, graphics);
         } else {
            graphics.setDrawColor(0);
            graphics.fillScaledRect(x - 2, y, width + 2, barHeight);
         }

         // Clips to the bar so the scrolling text is cut off at its edges.
         graphics.setScaledClip(x, y, width, barHeight);
         current.font.drawText(graphics, current.text, offset, y + 3, 0);
      }

   }

   /**
    * Same merge and queue-cap rules as the one-argument enqueue, but with a chosen font and hold
    * time.
    */
   public static void enqueue(String message, int duration, Fonts font) {
      if(!tryMerge(message)) {
         if(GameCanvas.screenWidth == 128) {
            baseX = 1;
         }

         if(queue.size() > 10) {
            queue.removeElementAt(0);
         }

         queue.addElement(new TickerMessage(message, font, duration));
      }

   }

   static {
      new SyncVector();
   }
}
