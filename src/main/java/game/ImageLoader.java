/*
 * Finds numbered images through imageCache. It tries record storage, then a resource path built
 * from the number, then a server request, and storeImage fills the slot when the server's bytes
 * arrive. Each number gets one slot that is reused, so a caller holding it sees the image once it
 * arrives. Remote attempts are spaced by loadTime in seconds, one round per ten seconds at most.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
	public static ObjectMap imageCache = new ObjectMap();
	public static ObjectMap bigCache = new ObjectMap();
	
    private static String recordPrefix;
    private static String remotePrefix;
    private static String remoteSuffix;

    static {
        initStrings();
        new SyncList();
    }
	
    private static void initStrings() {
        recordPrefix = decodeString(new byte[]{});
        remotePrefix = decodeString(new byte[]{});
        remoteSuffix = decodeString(new byte[]{});
    }
	
    /**
     * The last two bytes must hold a 16-bit checksum of the decoded body; a mismatch or any error
     * gives an empty string.
     */
    private static String decodeString(byte[] bytes) { try {
        int length; int n;
        byte[] out = new byte[((length = (n = bytes.length) - 2))];
        byte[] key = new byte[]{};
        int i;
        for(i = 0; i < length; ++i)
            out[i] = (byte)(((bytes[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255)
            - (key[i & 15] & 255)) & 255);
        int checksum = 0;
        for(i = 0; i < length; ++i)
            checksum = checksum * 31 + (out[i] & 255) & '\uffff';
        if(checksum != ((bytes[length] & 255) << 8 | bytes[length + 1] & 255)) return "";
        try {
            return new String(out, 0, length, "UTF-8");
        } catch(Exception e) {}
        return "";
    } catch (RuntimeException failSoft) { return ""; }
    }

    /**
     * Returns the cached slot at once when its image is present. Otherwise record storage is read
     * again on every call, and only when that fails and more than ten seconds have passed since
     * loadTime does it try the resource path and then, if connected, the server. The slot returned
     * may still hold no image; null comes back only after an exception.
     */
    public static ImageEntry loadImage(short image) {
        try {
            ImageEntry imageEntry = (ImageEntry)imageCache.get(String.valueOf(image));
            if(imageEntry != null && imageEntry.image != null) {
                System.currentTimeMillis();
            } else {
                if(imageEntry == null) {
                    imageEntry = new ImageEntry();
                    imageCache.put(String.valueOf(image), imageEntry);
                }

                imageEntry.image = Encoder.decodeImage(RecordStorage.loadRecord(recordPrefix + String.valueOf(image)));
                // A new slot has loadTime 0, so its first miss goes straight to the remote steps.
                if(imageEntry.image == null && (System.currentTimeMillis() / 1000L - (long)imageEntry.loadTime) > 10L) {
                    imageEntry.loadTime = (int)(System.currentTimeMillis() / 1000L);
                    // Negative numbers skip the resource path and go only to the server.
                    if(image >= 0) {
                        imageEntry.image = MainCanvas.loadImage(new StringBuilder(remotePrefix).append(image).append(remoteSuffix).toString());
                    }

                    if(imageEntry.image == null) {
                        if(NetworkClient2.getInstance().isConnected()) {
                            NetworkClient.getInstance().requestImage(image);
                            imageEntry.loadTime = (int)(System.currentTimeMillis() / 1000L);
                        }
                    }

                    System.currentTimeMillis();
                }
            }

            return imageEntry;
        } catch(Exception e) {}

        return null;
    }

    /**
     * Stores the server's bytes in the slot for the number, creating it if needed. An empty
     * payload leaves the image unset and restarts loadImage's ten-second wait, so the server is
     * not asked again at once. Bad image data is silently ignored.
     */
    public static void storeImage(short image, byte[] data) {
        ImageEntry imageEntry;
        try {
            imageEntry = (ImageEntry)imageCache.get(String.valueOf(image));
            if(imageEntry == null) {
                imageEntry = new ImageEntry();
            }

            imageCache.put(String.valueOf(image), imageEntry);
            if(data.length > 0) {
                imageEntry.image = Image.createImage(data, 0, data.length);
            } else {
                imageEntry.loadTime = (int)(System.currentTimeMillis() / 1000L);

            }

            System.currentTimeMillis();
        } catch(Exception e) {}
    }
}
