/*
 * Keeps one on-screen banner in static state: show stores the title, optional subtitle and
 * duration and marks it shown, draw paints a panel at the top centre, and reset clears it. At draw
 * time a non-null Constants.bannerOverride replaces the stored title.
 */
package unnamed;

public final class Banner {
   public static boolean active;
   public static int duration;
   static boolean shown;
   private static String subtitle;
   private static String title;

   static {
      new ObjectList();
   }

   public static void showDefault() {
      show(StringTable3.defaultBanner, null, 5000);
      // Setting active after show makes draw put a cursor mark beside the title instead of drawing
      // it as plain centred text.
      active = true;
   }

   public static void show(String text, String subText, int time) {
      if (text != null) {
         shown = true;
         title = text;
         subtitle = subText;
         duration = time;
      }

   }

   public static void showTitle(String text) {
      show(text, null, 5000);
      active = true;
   }

   public static void draw(ScaledGraphics graphics) {
      String text = title;
      if(Constants.bannerOverride != null) {
         text = Constants.bannerOverride;
      }

      // Nothing is drawn until shown is set or while the hide flag is on; an active banner also
      // waits until duration is 4990 or less, so a fresh 5000 ms one is held back.
      if(shown && (!active || duration <= 4990) && !GameState.hideBanner) {
         Panels.drawPanel(GameView2.centerX - 64, 10, 128, 40, graphics);
         if(active) {
            // The cursor sits 10 pixels left of the centred title, e.g. a 60-pixel title at
            // centerX 120 puts it at x 80.
            GameView2.drawCursor(GameView2.centerX - FontMetrics.titleFont.stringWidth(text) / 2 - 10, 30, graphics, false);
            FontMetrics.titleFont.drawString(graphics, text, GameView2.centerX + 5, 23, 2);
         } else if(subtitle != null) {
            FontMetrics.titleFont.drawString(graphics, text, GameView2.centerX, 18, 2);
            FontMetrics.subtitleFont.drawString(graphics, subtitle, GameView2.centerX, 32, 2);
         } else {
            FontMetrics.titleFont.drawString(graphics, text, GameView2.centerX, 23, 2);
         }
      }

   }

   public static void reset() {
      // After reset the title is an empty string, not null.
      title = "";
      subtitle = null;
      active = false;
      duration = 0;
      shown = false;
   }
}
