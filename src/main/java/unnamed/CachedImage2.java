package unnamed;

import javax.microedition.lcdui.Image;

public final class CachedImage2 {
    public Image image;
    public long accessedAt;
    public long createdAt;

    static {
        new ObjectList();
    }
    
    public CachedImage2() {
        this.image = null;
        this.accessedAt = 0;
        this.createdAt = System.currentTimeMillis();
    }
}
