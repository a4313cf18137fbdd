/*
 * Cache slot pairing an image that may still be missing with the time in seconds ImageLoader uses
 * to space retries.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ImageEntry {

    public long loadTime;
    public Image image;

    static {
        new SyncList();
    }
}
