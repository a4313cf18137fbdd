/*
 * Keeps one on-screen banner as static state. show stores a non-null title with an optional
 * subtitle and a duration, the two sticky variants also set sticky, paint draws the current
 * banner, and reset clears it all.
 */
package game;

public final class Banner2 {
    public static boolean sticky;
    public static int duration;
    private static String title;
    static boolean active;
    private static String subtitle;

    static {
        new SyncList();
    }
    public static void showSticky() {
        show(StringTable.stickyMessage, null, 5000);
        sticky = true;
    }
    public static void show(String title, String subtitle, int duration) {
        // A null title leaves the previous banner and its flags untouched.
        if (title != null) {
            Banner2.active = true;
            Banner2.title = title;
            Banner2.subtitle = subtitle;
            Banner2.duration = duration;
        }
    }
    public static void showTitle(String title) {
        Banner2.show(title, null, 5000);
        sticky = true;
    }
    public static void paint(ScaledGraphics graphics) {
        int width;
        String title = Banner2.title;
        // A pending title from Hud overrides the stored one, but only for drawing.
        if (Hud.pendingTitle != null) {
            title = Hud.pendingTitle;
        }
        // A sticky banner starts at duration 5000 and stays hidden until duration is 4990 or less.
        // Any banner is hidden while the game is paused.
        if (active && (!sticky || duration <= 4990) && !Game.paused) {
            width = 128;
            DialogRenderer.drawPanel(MainCanvas.screenCenterX - width / 2, 10, width, 40, graphics);
            if (sticky) {
                // The cursor sits 10 pixels left of where the title would start if centred, while
                // the text itself is shifted 5 pixels right.
                MainCanvas.drawCursor(MainCanvas.screenCenterX - Sender.fontP.measureWidth(title) / 2 - 10, 30, graphics, false);
                Sender.fontP.drawText(graphics, title, MainCanvas.screenCenterX + 5, 23, 2);
            } else if (subtitle != null) {
                Sender.fontP.drawText(graphics, title, MainCanvas.screenCenterX, 18, 2);
                Sender.fontC.drawText(graphics, subtitle, MainCanvas.screenCenterX, 32, 2);
            } else {
                Sender.fontP.drawText(graphics, title, MainCanvas.screenCenterX, 23, 2);
            }
        }
    }
    public static void reset() {
        title = "";
        subtitle = null;
        sticky = false;
        duration = 0;
        active = false;
    }
}
