/*
 * Places an icon on a 24-pixel grid and draws it from the shared image cache, keyed by the icon id
 * as a string. Column 2, row 1 gives pixel (60, 51), and anchor 33 (bottom plus horizontal centre)
 * puts the icon's bottom centre there.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapIcon {
    public int iconId;
    private int pixelX;
    private int pixelY;

    static {
        new ObjectList();
    }

    public MapIcon(int col, int row) {
        this.pixelX = col * 24 + 12;
        this.pixelY = row * 24 + 24 + 3;
    }

    public final void draw(ScaledGraphics g) {
        // Nothing is drawn when GameView2.lowMemory is set or the cache has no image for this id.
        if (!GameView2.lowMemory && this.loadIcon() != null) {
            g.drawImage((Image) this.loadIcon(), this.pixelX, this.pixelY, 33);
        }
    }

    private Object loadIcon() {
        Object icon;
        if ((icon = Constants.imageCache.get(String.valueOf(this.iconId))) != null) {
            return icon;
        }
        return null;
    }
}
