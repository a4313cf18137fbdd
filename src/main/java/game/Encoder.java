/*
 * Static helpers: decodeImage turns encoded image bytes into an Image and gives null for null,
 * empty or undecodable input, while encode trims text and maps null to an empty string.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Encoder implements Runnable {
    public static Vector bannedWords = new Vector();

    public static Image decodeImage(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encode(String text) {
        return text == null ? "" : text.trim();
    }

    @Override
    public void run() {
    }
}
