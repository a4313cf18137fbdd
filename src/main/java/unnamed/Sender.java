/*
 * Renders text with bitmap fonts. Each instance pairs a character list with a glyph table and an
 * atlas image, and it draws a string by copying one source rectangle per character. The glyph
 * table is read from a data resource and holds one source rectangle per glyph. The static
 * initializer first fills the path and character strings through initStrings and then builds every
 * shared font from them, so those strings must be set before any constructor runs. Fonts in the
 * same set share one glyph table but load different images. measureWidth drives alignment in both
 * draw methods and line breaking in wrapText, and wrapLines turns the wrapped lines into an array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Sender {
    private static String charsetB;
    private static String charsetA;
    private static String decodedCharsetA;

    private static String setAData;
    private static String setBData;
    private static String condensedData;
    private static String altData;

    private static String setAImage0;
    private static String setAImage1;
    private static String setAImage2;
    private static String setAImage3;
    private static String setAImage4;
    private static String setAImage5;
    private static String setBImage0;
    private static String setBImage1;
    private static String setBImage2;
    private static String setBImage3;
    private static String setBImage4;
    private static String setBImage5;
    private static String setBImage6;
    private static String setBImage7;
    private static String condensedImage;
    private static String altImage0;
    private static String altImage1;
    private static String altImage2;
    private static String altImage3;
    private static String altImage4;

    /**
     * Height of the last glyph read from the table, or zero if the table has no rows.
     */
    private int lineHeight;
    /**
     * One row per glyph, in the same order as chars: x, y, width and height of its rectangle in
     * the image, each read as a signed 16-bit value.
     */
    private int[][] glyphs;
    private Image image;
    /**
     * A character's position in this string selects its glyph row; characters not found use row 0.
     */
    private String chars;
    private String imagePath;
    /**
     * Added after every glyph's width, including the last, both when drawing and when measuring.
     */
    private int spacing;

    public static Sender altFont1;
    public static Sender altFont0;
    public static Sender setBFont4;
    public static Sender setBFont3;
    public static Sender condensedFont;
    public static Sender setBFont1;
    public static Sender setBFont0;
    public static Sender setAFont5;
    public static Sender altFont3;
    public static Sender altFont2;
    public static Sender setBFont7;
    public static Sender altFont4;
    public static Sender setAFont2;
    public static Sender setAFont0;
    public static Sender setBFont6;
    public static Sender setAFont1;
    public static Sender setBFont2;
    public static Sender setAFont4;
    public static Sender setAFont3;
    public static Sender setBFont5;

    static {
        // Must run first, because the constructors below read the image, data and character
        // strings it sets.
        initStrings();
        charsetA = decodedCharsetA;
        setAFont0 = new Sender(charsetA, setAImage0, setAData, 0, (byte) 0);
        setAFont1 = new Sender(charsetA, setAImage1, setAData, 0, (byte) 0);
        setAFont2 = new Sender(charsetA, setAImage2, setAData, 0, (byte) 0);
        setAFont3 = new Sender(charsetA, setAImage3, setAData, 0, (byte) 0);
        setAFont4 = new Sender(charsetA, setAImage4, setAData, 0, (byte) 0);
        setAFont5 = new Sender(charsetA, setAImage5, setAData, 0, (byte) 0);
        setBFont0 = new Sender(charsetA, setBImage0, setBData, 0, (byte) 0);
        setBFont1 = new Sender(charsetA, setBImage1, setBData, 0, (byte) 0);
        setBFont2 = new Sender(charsetA, setBImage2, setBData, 0, (byte) 0);
        setBFont3 = new Sender(charsetA, setBImage3, setBData, 0, (byte) 0);
        setBFont4 = new Sender(charsetA, setBImage4, setBData, 0, (byte) 0);
        setBFont5 = new Sender(charsetA, setBImage5, setBData, 0, (byte) 0);
        setBFont6 = new Sender(charsetA, setBImage6, setBData, 0, (byte) 0);
        setBFont7 = new Sender(charsetA, setBImage7, setBData, 0, (byte) 0);
        // Spacing -1 makes each glyph start one pixel before the previous one ends; with widths 5
        // and 6, "ab" measures 9 instead of 11.
        condensedFont = new Sender(charsetA, condensedImage, condensedData, -1, (byte) 0);
        altFont0 = new Sender(charsetB, altImage0, altData, 0, (byte) 0);
        altFont1 = new Sender(charsetB, altImage1, altData, 0, (byte) 0);
        altFont2 = new Sender(charsetB, altImage2, altData, 0, (byte) 0);
        altFont3 = new Sender(charsetB, altImage3, altData, 0, (byte) 0);
        altFont4 = new Sender(charsetB, altImage4, altData, 0, (byte) 0);
        new ObjectList();
    }

    /**
     * Stores the fields and loads the image before reading the glyph table, so a failed table read
     * still leaves chars, spacing and image in place. The final byte argument is not read.
     */
    private Sender(String chars, String imagePath, String dataPath, int spacing, byte unused) {
        try {
            this.chars = chars;
            this.spacing = spacing;
            this.imagePath = imagePath;
            reloadImage();

            DataInputStream dis = null;
            try {
                dis = new DataInputStream(getClass().getResourceAsStream(dataPath));
                // The table starts with a 16-bit glyph count, followed by four 16-bit values per
                // glyph.
                this.glyphs = new int[dis.readShort()][];

                for (int i = 0; i < this.glyphs.length; i++) {
                    this.glyphs[i] = new int[4];
                    this.glyphs[i][0] = dis.readShort();
                    this.glyphs[i][1] = dis.readShort();
                    this.glyphs[i][2] = dis.readShort();
                    this.glyphs[i][3] = dis.readShort();
                    // Overwritten on every row, so the last glyph's height is the one kept.
                    this.lineHeight = this.glyphs[i][3];
                }
            } catch (Exception e) {
                // Any read failure ends up here: the stream is closed and glyphs keeps only the
                // rows filled so far, with later rows left null.
                try {
                    dis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds lines one character at a time. Each '\n' ends a line, even an empty one. Once the
     * line grows wider than maxWidth, it is cut back to its last space or, if it has none, to just
     * before the newest character. Then i is rewound so the cut-off characters are read again.
     */
    public final ObjectList wrapText(String text, int maxWidth) {
        ObjectList result = new ObjectList();
        String line = "";
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                result.addElement(line);
                line = "";
            } else {
                line = line + text.charAt(i);
                // Width is measured after adding the character, so a line that overflows already
                // contains the character that caused it.
                if (this.measureWidth(line) > maxWidth) {
                    int breakAt;
                    // Search backwards for the last space to break on.
                    for (breakAt = line.length() - 1; breakAt >= 0 && line.charAt(breakAt) != ' '; breakAt--) {
                    }
                    // No space was found, so the break goes before the overflowing character. For
                    // a one-character line, breakAt becomes 1 and that character is kept on its
                    // own, so the loop still advances.
                    if (breakAt < 0) {
                        breakAt = Math.max(line.length() - 1, 1);
                        i--;
                    }
                    result.addElement(line.substring(0, breakAt));
                    // Rewinds so the loop's increment lands on the first character after the
                    // break. With "ab cd" overflowing at 'd' and breakAt 2, i moves back three
                    // places and then forward one, so 'c' comes next and the space is dropped.
                    // Without a space, the extra i-- makes the overflowing character start the
                    // next line.
                    i = i - (line.length() - breakAt) + 1;
                    line = "";
                }
                // Flushes the remaining text at the end of input. A remainder of only spaces is
                // dropped, and a trailing '\n' adds no empty last line.
                if (i == text.length() - 1 && !line.trim().equals("")) {
                    result.addElement(line);
                }
            }
        }
        return result;
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        // The last two bytes hold a big-endian 16-bit checksum; every byte before them is payload.
        int length = data.length - 2;
        byte[] bytes = new byte[length];
        byte[] key = new byte[0];
        for (int i = 0; i < length; i++) {
            int value = data[i] & 0xff;
            // Each payload byte is XORed with the low byte of i*13, then mixed with two key bytes
            // picked by its index, and masked back to 0..255.
            value ^= (i * 13) & 0xff;
            value ^= key[(i * 7 + 3) & 0xf] & 0xff;
            value -= key[i & 0xf] & 0xff;
            bytes[i] = (byte) (value & 0xff);
        }

        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash over the decoded bytes, kept to 16 bits; decoded bytes 1 and 2 give 1,
            // then 1*31+2 = 33.
            checksum = (checksum * 31 + (bytes[i] & 0xff)) & 0xffff;
        }

        int expected = (data[length] & 0xff) << 8 | (data[length + 1] & 0xff);
        if (checksum != expected) {
            return "";
        }
        try {
            // Decoding as UTF-8 allows characters outside ASCII; a decoding failure also yields
            // the empty string.
            return new String(bytes, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fills every static path and character string by running decodeString on a byte table. The
     * results are only stored here, and the static initializer reads them afterwards.
     */
    private static void initStrings() {
        byte[] data = new byte[]{
                -84, 40, 2, 63, -3, 10, -82, 108, 43, 51, -67, -122, -21, -60, 94, -117,
                61, -49, -9, -23, -42, 84, -12, 59, -95, 78, -87, 96, 104, 19,
                71, -39, 50, -122, -69, -43, 43, -96, 58, 67, -35, -58, -74, 80,
                -66, -93, 52, -81, 31, -30, 2, 32, -36, -87, -63, -115, -51, 33,
                95, -128, -114, -11, -94, -26, 97, -71, -53, -6, 46, 59, -38, 40,
                99, 88, 124, 64, 103, 52, -124, 13, 38, -123, 98, -105, 9, -56,
                -120, 114, 78, -104, 65, -2, 95, 115, -69, -35, -42, 115, -78, -89,
                71, 57, 81, -119, 127, 97, 53, -7, -7, -67, -4, 13, -33, 35,
                96, -98, -75, 77, -86, -69, -21, 85, -33, -5, 127, -109, 30, -97,
                -96, 121, 8, 86, -18, 17, -102, 107, 7, -127, -21, -57, 43, -120,
                0, -81, 105, -53, -13, 62, -43, 39, -24, 29, -83, 14, 89, -66,
                100, -51, 108, -83, 79, -77, -128, 14, 5, -51, 58, -53, 107, 120,
                27, 24, 34, 61, 82, 55, 33, 9, -104, -102, -109, -13, 36, -47,
                103, 72, 37, -26, 117, 62, -110, 46, 57, -108, 14, 80, -92, -5,
                114, -127, 23, 2, -15, -56, -25, -69, 54, 106, -84, 105, 56, 38,
                115, 19, -80, 113, -57, 60, 69, -122, -39, 13, 44, -115, -102, 48,
                -86, 48, -57, -71, -48, -13, -35, 30, 95, -112, 125, -43, -110, -9,
                11, 98, -100, 126, 61, -55, 8, -10, -115, 97, 36, -34, 21, -19,
                -115, 60, 8, 90, 82, -121, 114, 89, 49, 20, 125, -79, 36, -16,
                30, 114, 50, 22, -22, 75, 67, -66, 84, -54, 74, -104, -24, -88,
                -20, -37, -41, -92, -3, -99, -106, 12, 83, -16, 14, 26, -21, -35,
                63, 0, -109, -117, -121, -108, 61, 109, 70, -20, -62, 55, -22, 75,
                -79, 81, -28, 45, -91, 102, -56, 45, 76, -98, 47, -45, -15, 46,
                37, 60, 125, -65, 26, -32, 115, 100, 69, 106, 114, -41, -44, -108,
                -83, 126, 21, -32, -111, 75, -42, -36, 88, 114, 53, 67, -92, 110,
                -113, 115, 71, -80, 127, 57, 80, 90, 127, 119, 53, -10, -88, -67,
                -4, 30, -33, 35, 113, -98, -75, 92, -86, -69, -6, -11, -90, 64,
                -51, -92, -30, -89, 80, 121, 8, 43, 3, 3, -37, 65, -41, -39,
                -58, -32, 54, -109, 39, 57, 89, -30, 0, -10, 51, 83, -115, 13,
                106, 40, 107, 95, 114, 31, -126, -57, 4, -39, -88, -41, -29, -93,
                7, -31, -73, -83, -11, 54, 72, 112, -37, -107, -7, 77, 66, -72,
                108, 41, 64, -4, 77, -82, -50, 0, 13, 66, -83, -53, 24, 1,
        };
        decodedCharsetA = decodeString(data);
        setAImage0 = decodeString(new byte[]{});
        setAData = decodeString(new byte[]{});
        setAImage1 = decodeString(new byte[]{});
        setAImage2 = decodeString(new byte[]{});
        setAImage3 = decodeString(new byte[]{});
        setAImage4 = decodeString(new byte[]{});
        byte[] data1 = new byte[]{
                -67, 102, -60, -5, 62, 23, 111, 65, -6, 10, 105, 112, -71, -9,
                -75, -77, 53, -70, 46, 34, 0, 68, 59, 36, -85, -40, 16,
        };
        setAImage5 = decodeString(data1);
        setBImage0 = decodeString(new byte[]{});
        setBData = decodeString(new byte[]{});
        setBImage1 = decodeString(new byte[]{});
        setBImage2 = decodeString(new byte[]{});
        setBImage3 = decodeString(new byte[]{});
        setBImage4 = decodeString(new byte[]{});
        byte[] data2 = new byte[]{
                -67, 102, -60, -5, 62, 23, 111, 65, -6, 10, 105, 112, -71, -9,
                -80, 94, 59, -76, -9, 45, 0, -113, 9, 126,
        };
        setBImage5 = decodeString(data2);
        setBImage6 = decodeString(new byte[]{});
        setBImage7 = decodeString(new byte[]{});
        condensedImage = decodeString(new byte[]{});
        condensedData = decodeString(new byte[]{});
        charsetB = decodeString(new byte[]{});
        altImage0 = decodeString(new byte[]{});
        altData = decodeString(new byte[]{});
        altImage1 = decodeString(new byte[]{});
        byte[] data3 = new byte[]{
                -67, 102, -60, -5, 62, 23, 101, 45, -31, 25, 81, 65, -71, 7,
                -123, 73, 59, -66, -9, 45, 0, -113, -128, 57,
        };
        altImage2 = decodeString(data3);
        byte[] data4 = new byte[]{
                -67, 102, -60, -5, 62, 23, 101, 45, -31, 25, 81, 65, -71, 55,
                -117, 69, 40, -75, -9, 45, 0, -113, 122, 95,
        };
        altImage3 = decodeString(data4);
        altImage4 = decodeString(new byte[]{});
    }

    /**
     * Loads the image from imagePath through GameView2.loadImage. The constructor uses it for the
     * first load, and it restores the image after releaseImage.
     */
    public final void reloadImage() {
        this.image = GameView2.loadImage(this.imagePath);
    }

    /**
     * Drops only the image reference; imagePath and the glyph table stay, so reloadImage can load
     * the image again.
     */
    public final void releaseImage() {
        this.image = null;
    }

    /**
     * Vertical size of one line of text, taken from the glyph table.
     */
    public final int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Alignment 0 treats x as the left edge, 1 treats it as the right edge, and any other value
     * treats it as the center, using the measured width.
     */
    public final void drawText(ScaledGraphics g, String text, int x, int y, int alignment) {
        int length = text.length();
        int xx;
        if (alignment == 0) {
            xx = x;
        } else if (alignment == 1) {
            xx = x - this.measureWidth(text);
        } else {
            // Halves the width with a shift, so a width of 11 starts the text at x - 5.
            xx = x - (this.measureWidth(text) >> 1);
        }

        for (int i = 0; i < length; i++) {
            int index;
            // Characters missing from chars draw glyph 0 rather than being skipped.
            if ((index = this.chars.indexOf(text.charAt(i))) == -1) {
                index = 0;
            }
            if (index >= 0) {
                // Anchor 20 equals Graphics.TOP | Graphics.LEFT in MIDP.
                g.drawRegion(this.image, this.glyphs[index][0], this.glyphs[index][1],
                        this.glyphs[index][2], this.glyphs[index][3], 0, xx, y, 20);
            }
            // Advances by glyph width plus spacing, the same step measureWidth sums, so the
            // aligned start matches the drawn width.
            xx += this.glyphs[index][2] + this.spacing;
        }
    }

    /**
     * Sums width plus spacing for every character, counting unknown characters as glyph 0. The
     * trailing spacing after the last glyph is included, and an empty string gives 0.
     */
    public final int measureWidth(String text) {
        int length = text.length();
        int totalWidth = 0;
        for (int i = 0; i < length; i++) {
            int index;
            if ((index = this.chars.indexOf(text.charAt(i))) == -1) {
                index = 0;
            }
            totalWidth += this.glyphs[index][2] + this.spacing;
        }
        return totalWidth;
    }

    /**
     * Uses this font's glyph rectangles on shadow's image, so both fonts need the same layout for
     * the shadow to match. Shadow copies are drawn one pixel right and one pixel down before the
     * main glyph is drawn over them.
     */
    public final void drawTextWithShadow(ScaledGraphics g, String text, int x, int y, int alignment, Sender shadow) {
        int length = text.length();
        int xx;
        if (alignment == 0) {
            xx = x;
        } else if (alignment == 1) {
            xx = x - this.measureWidth(text);
        } else {
            xx = x - (this.measureWidth(text) >> 1);
        }

        for (int i = 0; i < length; i++) {
            int index;
            if ((index = this.chars.indexOf(text.charAt(i))) == -1) {
                index = 0;
            }
            if (index >= 0) {
                g.drawRegion(shadow.image, this.glyphs[index][0], this.glyphs[index][1],
                        this.glyphs[index][2], this.glyphs[index][3], 0, xx + 1, y, 20);
                g.drawRegion(shadow.image, this.glyphs[index][0], this.glyphs[index][1],
                        this.glyphs[index][2], this.glyphs[index][3], 0, xx, y + 1, 20);
                g.drawRegion(this.image, this.glyphs[index][0], this.glyphs[index][1],
                        this.glyphs[index][2], this.glyphs[index][3], 0, xx, y, 20);
            }
            xx += this.glyphs[index][2] + this.spacing;
        }
    }

    /**
     * Calls wrapText and copies each element's toString into an array of the same size and order.
     */
    public final String[] wrapLines(String text, int maxWidth) {
        ObjectList wrapped = this.wrapText(text, maxWidth);
        String[] lines = new String[wrapped.size()];
        for (int i = 0; i < wrapped.size(); i++) {
            lines[i] = wrapped.elementAt(i).toString();
        }
        return lines;
    }
}
