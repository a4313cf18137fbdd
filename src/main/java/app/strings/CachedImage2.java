package app.strings;

import javax.microedition.lcdui.Image;

public final class CachedImage2 {
    public Image image = null;
    public long lastUsedTime = 0L;
    public long createdTime;

    static {
        new SyncVector();
    }

    public CachedImage2() {
        this.createdTime = System.currentTimeMillis();
    }
}
