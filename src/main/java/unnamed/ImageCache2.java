/*
 * Draws images by resource id from one of two sources. Ids whose table entry fits inside its atlas
 * image are cut straight from the five atlases. Any other id goes through cache, a Hashtable keyed
 * by the id as a string, filled from SaveStore or, when no stored record decodes, requested
 * through Account and supplied later by storeImage. loadTable and loadImages must both have run
 * before any draw or isLoaded call, since the fit test reads table and images. Each cached draw
 * stamps createdAt, and evictStale drops entries not drawn for three minutes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache2 {
    private static String encodedImage0;
    private static String encodedImage1;
    private static String encodedImage2;
    private static String encodedImage3;
    private static String encodedImage4;
    private static String encodedTableData;
    /**
     * The five atlases, indexed by column 0 of table; null between releaseImages and loadImages.
     */
    private static Image[] images;
    /**
     * One row per atlas resource: atlas index, then source x, source y, width and height, in the
     * order drawRegion takes them.
     */
    public static int[][] table;
    /**
     * Maps String.valueOf(resourceId) to CachedImage2; an entry is created on first lookup even
     * while its image is missing, which is what lets repeat requests be spaced out.
     */
    public static Hashtable cache;
    public short posX;
    public short posY;
    public short width;
    public short height;

    /**
     * The n argument is not stored; the four values are narrowed to short, so inputs beyond 32767
     * wrap.
     */
    public ImageCache2(int n, int x, int y, int w, int h) {
        this.posX = (short)x;
        this.posY = (short)y;
        this.width = (short)w;
        this.height = (short)h;
    }

    /**
     * Building an instance only reloads the shared table; it sets no instance fields.
     */
    public ImageCache2() {
        ImageCache2.loadTable();
    }

    private static void loadTable() {
        try {
            DataInputStream stream;
            // The layout is a short entry count, then for each entry one unsigned byte and four
            // shorts, nine bytes per entry.
            int entryCount = (stream = new DataInputStream(new ByteArrayInputStream(SaveStore.loadRecord(encodedTableData)))).readShort();
            table = new int[entryCount][5];
            for (int i = 0; i < entryCount; ++i) {
                ImageCache2.table[i][0] = stream.readUnsignedByte();
                ImageCache2.table[i][1] = stream.readShort();
                ImageCache2.table[i][2] = stream.readShort();
                ImageCache2.table[i][3] = stream.readShort();
                ImageCache2.table[i][4] = stream.readShort();
            }
        }
        catch (Exception e) {
            // If reading fails after the array is allocated, the remaining rows stay zero; if it
            // fails earlier, table keeps its previous value.
            e.printStackTrace();
        }
    }

    public static void releaseImages() {
        images = null;
        // Dropping the atlases before asking for collection lets their memory be reclaimed before
        // loadImages allocates new ones.
        System.gc();
    }

    public static void reload() {
        ImageCache2.loadTable();
    }

    public static void drawSprite(ScaledGraphics g, int resourceId, int x, int y, int transform, int anchor, int frame) {
        // An id falls back to the per-resource cache when it lies past the table, or when its x,
        // y, width or height is not smaller than the atlas width or height; with a 256-wide atlas,
        // a width of 256 already counts as not fitting.
        if (resourceId >= table.length || table[resourceId][1] >= images[table[resourceId][0]].getWidth() || table[resourceId][3] >= images[table[resourceId][0]].getWidth() || table[resourceId][2] >= images[table[resourceId][0]].getHeight() || table[resourceId][4] >= images[table[resourceId][0]].getHeight()) {
            CachedImage2 entry;
            // The entry is created and stored before loading, so a failed decode is remembered
            // instead of retried on every frame.
            if ((entry = (CachedImage2)cache.get(String.valueOf(resourceId))) == null) {
                entry = new CachedImage2();
                cache.put(String.valueOf(resourceId), entry);
                byte[] data = SaveStore.loadRecord(String.valueOf(resourceId));
                entry.image = ImageDecoder.decode(data);
                // When no stored record decodes, the image is requested and accessedAt is stamped
                // for the 60-second retry below.
                if (entry.image == null) {
                    entry.accessedAt = System.currentTimeMillis();
                    Account.getInstance().requestImage(resourceId);
                }
            } else if (entry.image == null && System.currentTimeMillis() - entry.accessedAt > 60000L) {
                entry.accessedAt = System.currentTimeMillis();
                Account.getInstance().requestImage(resourceId);
            }
            if (entry == null) {
                return;
            }
            // This path draws with transform 0 and anchor 3 whatever the caller passed.
            if (entry.image != null) {
                // tall images hold three frames stacked vertically
                if (entry.image.getHeight() > 35) {
                    // Example: a 40-wide, 90-tall image gives fh 30, so frame 2 cuts rows 60 to
                    // 89.
                    int fw = entry.image.getWidth();
                    int fh = entry.image.getHeight() / 3;
                    g.drawRegion(entry.image, 0, frame * fh, fw, fh, 0, x, y, 3);
                } else {
                    g.drawRegion(entry.image, 0, 0, entry.image.getWidth(), entry.image.getHeight(), 0, x, y, 3);
                }
            }
            // Stamped even while the image is absent, so a pending entry stays in cache as long as
            // it keeps being drawn.
            entry.createdAt = System.currentTimeMillis();
            return;
        }
        // Atlas path: draws the table rectangle at x, y with transform 0 and anchor 3, again
        // regardless of the arguments.
        g.drawRegion(images[table[resourceId][0]], table[resourceId][1], table[resourceId][2], table[resourceId][3], table[resourceId][4], 0, x, y, 3);
    }

    public static void loadImages() {
        // Releasing first keeps the old and new atlases from being held at once.
        ImageCache2.releaseImages();
        // This order fixes the atlas indices 0 to 4 that column 0 of table refers to.
        images = new Image[]{GameView2.loadImage(encodedImage0), GameView2.loadImage(encodedImage1), GameView2.loadImage(encodedImage2), GameView2.loadImage(encodedImage3), GameView2.loadImage(encodedImage4)};
        Image.createRGBImage(new int[]{-2013265920}, 1, 1, true);
    }

    private static void initEncodedStrings() {
        encodedImage0 = ImageCache2.decodeString(new byte[0]);
        encodedImage1 = ImageCache2.decodeString(new byte[0]);
        encodedImage2 = ImageCache2.decodeString(new byte[0]);
        encodedImage3 = ImageCache2.decodeString(new byte[0]);
        encodedImage4 = ImageCache2.decodeString(new byte[0]);
        encodedTableData = ImageCache2.decodeString(new byte[0]);
    }

    static {
        // The strings must be set before loadTable or loadImages run, since both read them.
        ImageCache2.initEncodedStrings();
        cache = new Hashtable();
        new ClassLoadHook();
    }

    /**
     * Anything not drawn within 180000 ms is removed, so on its next use it is read from SaveStore
     * or requested again.
     */
    public static void evictStale() {
        try {
            Enumeration keys = cache.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                CachedImage2 entry = (CachedImage2)cache.get(key);
                if (System.currentTimeMillis() - entry.createdAt <= 180000L) continue;
                cache.remove(key);
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Same lookup as drawSprite, but both paths honour the caller's transform and anchor, and a
     * cached image is always drawn whole.
     */
    public static void drawScaled(ScaledGraphics g, int resourceId, int x, int y, int transform, int anchor) {
        if (resourceId >= table.length || table[resourceId][1] >= images[table[resourceId][0]].getWidth() || table[resourceId][3] >= images[table[resourceId][0]].getWidth() || table[resourceId][2] >= images[table[resourceId][0]].getHeight() || table[resourceId][4] >= images[table[resourceId][0]].getHeight()) {
            CachedImage2 entry;
            if ((entry = (CachedImage2)cache.get(String.valueOf(resourceId))) == null) {
                entry = new CachedImage2();
                cache.put(String.valueOf(resourceId), entry);
                byte[] data = SaveStore.loadRecord(String.valueOf(resourceId));
                entry.image = ImageDecoder.decode(data);
                if (entry.image == null) {
                    entry.accessedAt = System.currentTimeMillis();
                    Account.getInstance().requestImage(resourceId);
                }
            } else if (entry.image == null && System.currentTimeMillis() - entry.accessedAt > 60000L) {
                entry.accessedAt = System.currentTimeMillis();
                Account.getInstance().requestImage(resourceId);
            }
            if (entry == null) {
                return;
            }
            if (entry.image != null) {
                g.drawRegion(entry.image, 0, 0, entry.image.getWidth(), entry.image.getHeight(), transform, x, y, anchor);
            }
            entry.createdAt = System.currentTimeMillis();
            return;
        }
        g.drawRegion(images[table[resourceId][0]], table[resourceId][1], table[resourceId][2], table[resourceId][3], table[resourceId][4], transform, x, y, anchor);
    }

    /**
     * Each output byte mixes the input byte with its position and two key bytes; the last two
     * input bytes carry a big-endian 16-bit checksum of the output.
     */
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];
        byte[] keyBytes = new byte[]{};
        for (int i = 0; i < len; ++i) {
            decoded[i] = (byte)((encoded[i] & 255 ^ i * 13 & 255 ^ keyBytes[i * 7 + 3 & 15] & 255) - (keyBytes[i & 15] & 255));
        }
        int hash = 0;
        for (int i = 0; i < len; ++i) {
            // A rolling hash kept to 16 bits at each step; bytes 1 and 2 give 1*31+2 = 33.
            hash = hash * 31 + (decoded[i] & 255) & 0xFFFF;
        }
        int stored = (encoded[len] & 255) << 8 | encoded[len + 1] & 255;
        // A checksum mismatch yields an empty string rather than an exception.
        if (hash != stored) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Replaces any cached image for this id with the decoded data, so later draws use it at once.
     */
    public static void storeImage(int resourceId, byte[] data) {
        CachedImage2 entry;
        if ((entry = (CachedImage2)cache.get(String.valueOf(resourceId))) == null) {
            entry = new CachedImage2();
            cache.put(String.valueOf(resourceId), entry);
        }
        entry.image = ImageDecoder.decode(data);
        // Raw bytes are saved under the id unless storageMode is 1, so a later
        // SaveStore.loadRecord for that id can find them.
        if (GameMidlet.storageMode != 1) {
            SaveStore.saveBytes(String.valueOf(resourceId), data);
        }
    }

    /**
     * Returns the region height column; frameId must be below table.length.
     */
    public static int getTileHeight(int frameId) {
        return table[frameId][4];
    }

    /**
     * Reports whether an id can be drawn now and starts loading it when it cannot: atlas ids
     * report true, a first lookup creates the entry and reports false, and later lookups report
     * true once the image exists.
     */
    public static boolean isLoaded(int resourceId) {
        CachedImage2 entry;
        if (resourceId >= table.length || table[resourceId][1] >= images[table[resourceId][0]].getWidth() || table[resourceId][3] >= images[table[resourceId][0]].getWidth() || table[resourceId][2] >= images[table[resourceId][0]].getHeight() || table[resourceId][4] >= images[table[resourceId][0]].getHeight()) {
            if ((entry = (CachedImage2)cache.get(String.valueOf(resourceId))) == null) {
                entry = new CachedImage2();
                cache.put(String.valueOf(resourceId), entry);
                byte[] data = SaveStore.loadRecord(String.valueOf(resourceId));
                entry.image = ImageDecoder.decode(data);
                if (entry.image == null) {
                    entry.accessedAt = System.currentTimeMillis();
                    Account.getInstance().requestImage(resourceId);
                }
                return false;
            }
            if (entry.image != null) {
                return true;
            }
            if (entry.image == null && System.currentTimeMillis() - entry.accessedAt > 60000L) {
                entry.accessedAt = System.currentTimeMillis();
                Account.getInstance().requestImage(resourceId);
                return false;
            }
        }
        return true;
    }
}
