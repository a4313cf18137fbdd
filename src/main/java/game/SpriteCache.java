/*
 * Turns sprite ids into pixels from two sources. A table loaded from a record gives, for each id,
 * a sheet index and a source x, y, width and height into five sheet images loaded by loadSheets.
 * Ids outside the table, or whose row fails the size check, fall back to a per-id image in
 * bitmapCache. That image is read from record storage or requested from the network, with the
 * request repeated at most once a minute while it is missing. storeBitmap fills the cache when
 * data arrives, and evictStaleBitmaps drops entries not drawn for three minutes.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteCache
{
    public short offsetX;
    public short offsetY;
    public short clipWidth;
    public short clipHeight;
    
    private static String spriteDataPath;
    /**
     * Empty until loadSpriteTable runs. Until then every id fails the first check and goes
     * straight to the bitmap path without touching sheets.
     */
    public static int[][] spriteTable = new int[0][5];
    private static Image[] sheets;
    
    private static String sheetPathA;
    private static String sheetPathB;
    private static String sheetPathC;
    private static String sheetPathD;
    private static String sheetPathE;
    public static Hashtable bitmapCache;
    
    /**
     * Keeps the offsets and clip size as shorts; the id argument is not stored.
     */
    public SpriteCache(final int id, final int x, final int y, final int width, final int height)
    {
        this.offsetX = (short)x;
        this.offsetY = (short)y;
        this.clipWidth = (short)width;
        this.clipHeight = (short)height;
    }
    
    /**
     * Exists to reload the table; reloadSpriteTable calls it for that.
     */
    public SpriteCache()
    {
        loadSpriteTable();
    }
    
    /**
     * The record holds a signed short count, then for each entry an unsigned byte sheet index and
     * four signed shorts: x, y, width and height. On any failure the trace is printed. If the new
     * array was already allocated it stays, with the unread rows all zero.
     */
    private static void loadSpriteTable()
    {
        try
        {
            final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(RecordStorage.loadRecord(SpriteCache.spriteDataPath)));
            SpriteCache.spriteTable = new int[stream.readShort()][5];
            for (int i = 0; i < SpriteCache.spriteTable.length; ++i)
            {
                SpriteCache.spriteTable[i][0] = stream.readUnsignedByte();
                SpriteCache.spriteTable[i][1] = stream.readShort();
                SpriteCache.spriteTable[i][2] = stream.readShort();
                SpriteCache.spriteTable[i][3] = stream.readShort();
                SpriteCache.spriteTable[i][4] = stream.readShort();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * After this call, drawing an id served by a sheet needs loadSheets to have run again.
     */
    public static void unloadSheets()
    {
        SpriteCache.sheets = null;
        System.gc();
    }
    
    public static void reloadSpriteTable()
    {
        new SpriteCache();
    }
    
    public static void drawSprite(final ScaledGraphics scaledGraphics, final int id, final int x, final int y, final int transform, final int anchor, final int frame)
    {
        // An id is drawn from its sheet only if it is within the table, its x and width are each
        // below the sheet width, and its y and height are each below the sheet height. Otherwise
        // the per-id image is used.
        if (id >= SpriteCache.spriteTable.length || SpriteCache.spriteTable[id][1] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getWidth() || SpriteCache.spriteTable[id][3] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getWidth() || SpriteCache.spriteTable[id][2] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getHeight() || SpriteCache.spriteTable[id][4] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getHeight())
        {
            CachedImage bitmap;
            // The first miss caches an entry at once, even when storage has no image. Later calls
            // therefore take the retry branch instead of reading storage every frame, and a
            // network request goes out only when decoding gives null.
            if ((bitmap = (CachedImage)SpriteCache.bitmapCache.get(String.valueOf(id))) == null)
            {
                bitmap = new CachedImage();
                SpriteCache.bitmapCache.put(String.valueOf(id), bitmap);
                bitmap.image = Encoder.decodeImage(RecordStorage.loadRecord(String.valueOf(id)));
                if (bitmap.image == null)
                {
                    bitmap.lastUsedAt = System.currentTimeMillis();
                    NetworkClient.getInstance().requestImage(id);
                }
            }
            else if (bitmap.image == null && System.currentTimeMillis() - bitmap.lastUsedAt > 60000L)
            {
                bitmap.lastUsedAt = System.currentTimeMillis();
                NetworkClient.getInstance().requestImage(id);
            }
            if (bitmap != null)
            {
                if (bitmap.image != null)
                {
                    // An image taller than 35 px is split into three equal frames, and frame picks
                    // one. For example, a 60 px image gives 20 px frames, and frame 2 starts at y
                    // 40. The transform and anchor arguments are not used here; this path always
                    // draws with transform 0 and anchor 3.
                    if (bitmap.image.getHeight() > 35)
                    {
                        // Tall images hold three frames stacked vertically.
                        final int width = bitmap.image.getWidth();
                        final int frameHeight = bitmap.image.getHeight() / 3;
                        scaledGraphics.drawRegion(bitmap.image, 0, frame * frameHeight, width, frameHeight, 0, x, y, 3);
                    }
                    else
                    {
                        scaledGraphics.drawRegion(bitmap.image, 0, 0, bitmap.image.getWidth(), bitmap.image.getHeight(), 0, x, y, 3);
                    }
                }
                // createdAt is refreshed on every call, even while the image is missing, so it
                // records the last access that evictStaleBitmaps checks.
                bitmap.createdAt = System.currentTimeMillis();
            }
        }
        else
        {
            scaledGraphics.drawRegion(SpriteCache.sheets[SpriteCache.spriteTable[id][0]], SpriteCache.spriteTable[id][1], SpriteCache.spriteTable[id][2], SpriteCache.spriteTable[id][3], SpriteCache.spriteTable[id][4], 0, x, y, 3);
        }
    }
    
    /**
     * The position in this array is the sheet index stored in the table: 0 is sheetPathB through 3
     * sheetPathE, and 4 is sheetPathA. The old array is released and garbage collection requested
     * first, so the old and new sheets are not both held.
     */
    public static void loadSheets()
    {
        SpriteCache.sheets = null;
        System.gc();
        SpriteCache.sheets = new Image[] { MainCanvas.loadImage(SpriteCache.sheetPathB), MainCanvas.loadImage(SpriteCache.sheetPathC), MainCanvas.loadImage(SpriteCache.sheetPathD), MainCanvas.loadImage(SpriteCache.sheetPathE), MainCanvas.loadImage(SpriteCache.sheetPathA) };
        Image.createRGBImage(new int[] { -2013265920 }, 1, 1, true);
    }
    
    /**
     * Runs from the static initializer, before bitmapCache is created.
     */
    private static void initStrings()
    {
        SpriteCache.sheetPathB = decodeString(new byte[] {});
        SpriteCache.sheetPathC = decodeString(new byte[] {});
        SpriteCache.sheetPathD = decodeString(new byte[] {});
        SpriteCache.sheetPathE = decodeString(new byte[] {});
        SpriteCache.sheetPathA = decodeString(new byte[] {});
        SpriteCache.spriteDataPath = decodeString(new byte[] {});
    }
    
    /**
     * Removes entries whose createdAt is more than 180 s old. Any exception ends the pass quietly,
     * and the remaining entries wait for the next call.
     */
    public static void evictStaleBitmaps()
    {
        try
        {
            final Enumeration keys = SpriteCache.bitmapCache.keys();
            while (keys.hasMoreElements())
            {
                final String s = (String)keys.nextElement();
                final CachedImage bitmap = (CachedImage)SpriteCache.bitmapCache.get(s);
                if (System.currentTimeMillis() - bitmap.createdAt > 180000L)
                {
                    SpriteCache.bitmapCache.remove(s);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Same lookup and network retry as drawSprite, but transform and anchor are passed through and
     * the fallback image is always drawn whole, with no frame split.
     */
    public static void drawSpriteBlend(final ScaledGraphics scaledGraphics, final int id, final int x, final int y, final int transform, final int anchor)
    {
        if (id >= SpriteCache.spriteTable.length || SpriteCache.spriteTable[id][1] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getWidth() || SpriteCache.spriteTable[id][3] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getWidth() || SpriteCache.spriteTable[id][2] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getHeight() || SpriteCache.spriteTable[id][4] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getHeight())
        {
            CachedImage bitmap;
            if ((bitmap = (CachedImage)SpriteCache.bitmapCache.get(String.valueOf(id))) == null)
            {
                bitmap = new CachedImage();
                SpriteCache.bitmapCache.put(String.valueOf(id), bitmap);
                bitmap.image = Encoder.decodeImage(RecordStorage.loadRecord(String.valueOf(id)));
                if (bitmap.image == null)
                {
                    bitmap.lastUsedAt = System.currentTimeMillis();
                    NetworkClient.getInstance().requestImage(id);
                }
            }
            else if (bitmap.image == null && System.currentTimeMillis() - bitmap.lastUsedAt > 60000L)
            {
                bitmap.lastUsedAt = System.currentTimeMillis();
                NetworkClient.getInstance().requestImage(id);
            }
            if (bitmap != null)
            {
                if (bitmap.image != null)
                {
                    scaledGraphics.drawRegion(bitmap.image, 0, 0, bitmap.image.getWidth(), bitmap.image.getHeight(), transform, x, y, anchor);
                }
                bitmap.createdAt = System.currentTimeMillis();
            }
        }
        else
        {
            scaledGraphics.drawRegion(SpriteCache.sheets[SpriteCache.spriteTable[id][0]], SpriteCache.spriteTable[id][1], SpriteCache.spriteTable[id][2], SpriteCache.spriteTable[id][3], SpriteCache.spriteTable[id][4], transform, x, y, anchor);
        }
    }
    
    // Decodes an encoded string literal; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(final byte[] array)
    { try {
        // Works exactly like the decoder in ActionTask. For example, decoded bytes 1 then 2 give
        // checksum 1, then 31*1+2 = 33. Any runtime exception, as well as a mismatch, gives an
        // empty string.
        final int length = array.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = new byte[0];
        for (int i = 0; i < length; ++i)
        {
            decoded[i] = (byte)((array[i] & 0xFF ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < length; ++j)
        {
            checksum = (checksum * 31 + (decoded[j] & 0xFF) & 0xFFFF);
        }
        if (checksum != ((array[length] & 0xFF) << 8 | (array[length + 1] & 0xFF)))
        {
            return "";
        }
        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex)
        {
            return "";
        }
    } catch (RuntimeException failSoft) { return ""; }
    }
    
    /**
     * Creates or overwrites the cache entry for id with the decoded image. Unless
     * GameMidlet.storageMode is 1, it also saves the raw bytes under the id string, so a later
     * first miss finds them in storage.
     */
    public static void storeBitmap(final int id, final byte[] array)
    {
        CachedImage bitmap;
        if ((bitmap = (CachedImage)SpriteCache.bitmapCache.get(String.valueOf(id))) == null)
        {
            bitmap = new CachedImage();
            SpriteCache.bitmapCache.put(String.valueOf(id), bitmap);
        }
        bitmap.image = Encoder.decodeImage(array);
        if (GameMidlet.storageMode != 1)
        {
            RecordStorage.saveRecordLogged(String.valueOf(id), array);
        }
    }
    
    /**
     * Returns the table's height column. There is no bounds check, so id must be inside the table.
     */
    public static int getClipHeight(final int id)
    {
        return SpriteCache.spriteTable[id][4];
    }
    
    /**
     * Returns true at once for ids drawn from a sheet. For fallback ids it is true only once the
     * cached image exists. The first call for an id starts the load and returns false even if
     * storage held the image, so a later call is needed to see true.
     */
    public static boolean isSpriteReady(final int id)
    {
        if (id >= SpriteCache.spriteTable.length || SpriteCache.spriteTable[id][1] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getWidth() || SpriteCache.spriteTable[id][3] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getWidth() || SpriteCache.spriteTable[id][2] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getHeight() || SpriteCache.spriteTable[id][4] >= SpriteCache.sheets[SpriteCache.spriteTable[id][0]].getHeight())
        {
            CachedImage bitmap;
            if ((bitmap = (CachedImage)SpriteCache.bitmapCache.get(String.valueOf(id))) == null)
            {
                bitmap = new CachedImage();
                SpriteCache.bitmapCache.put(String.valueOf(id), bitmap);
                bitmap.image = Encoder.decodeImage(RecordStorage.loadRecord(String.valueOf(id)));
                if (bitmap.image == null)
                {
                    bitmap.lastUsedAt = System.currentTimeMillis();
                    NetworkClient.getInstance().requestImage(id);
                }
                return false;
            }
            if (bitmap.image != null)
            {
                return true;
            }
            if (bitmap.image == null && System.currentTimeMillis() - bitmap.lastUsedAt > 60000L)
            {
                bitmap.lastUsedAt = System.currentTimeMillis();
                NetworkClient.getInstance().requestImage(id);
                return false;
            }
            return false;
        }
        return true;
    }
    
    static {
        // The paths are decoded and the cache created here, before any static method can run.
        initStrings();
        SpriteCache.bitmapCache = new Hashtable();
        new SyncList();
    }
}
