/*
 * Turns a tile coordinate into a pixel anchor, then draws the image cached under the marker's id
 * there unless offline mode is on or no image is cached.
 */
package game;

import javax.microedition.lcdui.Image;

public final class MapMarker {
    private int x;
    private int y;
    public int id;

    static {
        new SyncList();
    }

    public MapMarker(int tileX, int tileY) {
        // Tiles are 24 pixels: x is the tile's horizontal centre and y sits 3 pixels below the
        // tile's bottom edge, e.g. tile (2,1) gives (60, 51).
        this.x = tileX * 24 + 12;
        this.y = tileY * 24 + 24 + 3;
    }

    public final void draw(ScaledGraphics g) {
        if (!MainCanvas.offlineMode && getImage() != null) {
            // In MIDP anchor terms 33 is BOTTOM (32) plus HCENTER (1), so the image stands centred
            // on the computed point.
            g.drawImage((Image)this.getImage(), this.x, this.y, 33);
        }
    }

    private Object getImage() {
        Object img;
        if ((img = Config.imageCache.get(String.valueOf(this.id))) != null) {
            return img;
        }
        return null;
    }
}
