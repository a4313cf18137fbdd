/*
 * Bitmap fonts: each instance pairs a string of glyph characters with an atlas image and a table
 * of glyph rectangles read from a resource, and a character's position in that string selects its
 * rectangle. The static initializer builds the shared font instances from strings produced by
 * decodeString, so every font is loaded when the class is first initialized. Drawing, measuring
 * and wrapping all look characters up the same way and map any unknown character to the first
 * glyph. measureText supplies the width that drawText uses for right and centre alignment, and
 * wrapText uses it to break text into lines at spaces or, when a line has none, mid-word.
 */
package app.strings;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Fonts {

    /**
     * The main glyph-character string, decoded once when the class loads; the static initializer
     * copies it into charset for most fonts.
     */
    private static final String charsetMain = decodeString(new byte[]{
            -84, 40, 2, 63, -3, 10, -82, 108, 43, 51, -67, -122, -21, -60, 94, -117,
            61, -49, -9, -23, -42, 84, -12, 59, -95, 78, -87, 96, 104, 19, 71, -39,
            50, -122, -69, -43, 43, -96, 58, 67, -35, -58, -74, 80, -66, -93, 52, -81,
            31, -30, 2, 32, -36, -87, -63, -115, -51, 33, 95, -128, -114, -11, -94, -26,
            97, -71, -53, -6, 46, 59, -38, 40, 99, 88, 124, 64, 103, 52, -124, 13,
            38, -123, 98, -105, 9, -56, -120, 114, 78, -104, 65, -2, 95, 115, -69, -35,
            -42, 115, -78, -89, 71, 57, 81, -119, 127, 97, 53, -7, -7, -67, -4, 13,
            -33, 35, 96, -98, -75, 77, -86, -69, -21, 85, -33, -5, 127, -109, 30, -97,
            -96, 121, 8, 86, -18, 17, -102, 107, 7, -127, -21, -57, 43, -120, 0, -81,
            105, -53, -13, 62, -43, 39, -24, 29, -83, 14, 89, -66, 100, -51, 108, -83,
            79, -77, -128, 14, 5, -51, 58, -53, 107, 120, 27, 24, 34, 61, 82, 55,
            33, 9, -104, -102, -109, -13, 36, -47, 103, 72, 37, -26, 117, 62, -110, 46,
            57, -108, 14, 80, -92, -5, 114, -127, 23, 2, -15, -56, -25, -69, 54, 106,
            -84, 105, 56, 38, 115, 19, -80, 113, -57, 60, 69, -122, -39, 13, 44, -115,
            -102, 48, -86, 48, -57, -71, -48, -13, -35, 30, 95, -112, 125, -43, -110, -9,
            11, 98, -100, 126, 61, -55, 8, -10, -115, 97, 36, -34, 21, -19, -115, 60,
            8, 90, 82, -121, 114, 89, 49, 20, 125, -79, 36, -16, 30, 114, 50, 22,
            -22, 75, 67, -66, 84, -54, 74, -104, -24, -88, -20, -37, -41, -92, -3, -99,
            -106, 12, 83, -16, 14, 26, -21, -35, 63, 0, -109, -117, -121, -108, 61, 109,
            70, -20, -62, 55, -22, 75, -79, 81, -28, 45, -91, 102, -56, 45, 76, -98,
            47, -45, -15, 46, 37, 60, 125, -65, 26, -32, 115, 100, 69, 106, 114, -41,
            -44, -108, -83, 126, 21, -32, -111, 75, -42, -36, 88, 114, 53, 67, -92, 110,
            -113, 115, 71, -80, 127, 57, 80, 90, 127, 119, 53, -10, -88, -67, -4, 30,
            -33, 35, 113, -98, -75, 92, -86, -69, -6, -11, -90, 64, -51, -92, -30, -89,
            80, 121, 8, 43, 3, 3, -37, 65, -41, -39, -58, -32, 54, -109, 39, 57,
            89, -30, 0, -10, 51, 83, -115, 13, 106, 40, 107, 95, 114, 31, -126, -57,
            4, -39, -88, -41, -29, -93, 7, -31, -73, -83, -11, 54, 72, 112, -37, -107,
            -7, 77, 66, -72, 108, 41, 64, -4, 77, -82, -50, 0, 13, 66, -83, -53,
            24, 1});
    private static final String charsetDefault = decodeString(new byte[]{});
    private static final String emptyText = decodeString(new byte[]{});
    private static final String charsetSmall = decodeString(new byte[]{});
    private static final String charsetMedium = decodeString(new byte[]{});
    private static final String charsetLarge = decodeString(new byte[]{});
    private static final String charsetBold = decodeString(new byte[]{});
    private static final String charsetMono = decodeString(new byte[]{(byte) -67, (byte) 102, (byte) -60, (byte) -5, (byte) 62, (byte) 23, (byte) 111, (byte) 65, (byte) -6, (byte) 10, (byte) 105, (byte) 112, (byte) -71, (byte) -9, (byte) -75, (byte) -77, (byte) 53, (byte) -70, (byte) 46, (byte) 34, 0, (byte) 68, (byte) 59, 36, (byte) -85, (byte) -40, 16});
    private static final String charsetHigh = decodeString(new byte[]{});
    private static final String charsetPlain = decodeString(new byte[]{});
    private static final String charsetIndex = decodeString(new byte[]{});
    private static final String charsetList = decodeString(new byte[]{});
    private static final String charsetCaption = decodeString(new byte[]{});
    private static final String charsetMenu = decodeString(new byte[]{});
    private static final String charsetButton = decodeString(new byte[]{(byte) -67, (byte) 102, (byte) -60, (byte) -5, (byte) 62, (byte) 23, (byte) 111, (byte) 65, (byte) -6, (byte) 10, (byte) 105, (byte) 112, (byte) -71, (byte) -9, (byte) -80, (byte) 94, (byte) 59, (byte) -76, (byte) -9, (byte) 45, 0, (byte) -113, (byte) 9, (byte) 126});
    private static final String charsetInput = decodeString(new byte[]{});
    private static final String charsetStatus = decodeString(new byte[]{});
    private static final String charsetSymbol = decodeString(new byte[]{});
    private static final String resourceSymbol = decodeString(new byte[]{});
    private static final String resourceBase = decodeString(new byte[]{});
    private static final String resourceNarrow = decodeString(new byte[]{});
    private static final String resourcePathSuffix = decodeString(new byte[]{});
    private static final String resourceWide = decodeString(new byte[]{});
    private static final String resourceItalic = decodeString(new byte[]{(byte) -67, (byte) 102, (byte) -60, (byte) -5, (byte) 62, (byte) 23, (byte) 101, (byte) 45, (byte) -31, (byte) 25, (byte) 81, (byte) 65, (byte) -71, (byte) 7, (byte) -123, (byte) 73, (byte) 59, (byte) -66, (byte) -9, (byte) 45, 0, (byte) -113, (byte) -128, (byte) 57});
    private static final String resourceOutline = decodeString(new byte[]{(byte) -67, (byte) 102, (byte) -60, (byte) -5, (byte) 62, (byte) 23, (byte) 101, (byte) 45, (byte) -31, (byte) 25, (byte) 81, (byte) 65, (byte) -71, (byte) 55, (byte) -117, (byte) 69, (byte) 40, (byte) -75, (byte) -9, (byte) 45, 0, (byte) -113, (byte) 122, (byte) 95});
    private static final String resourceHint = decodeString(new byte[]{});
    /**
     * Shared glyph string set in the static initializer before any font is built; each instance
     * keeps its own reference in glyphChars.
     */
    private static String charset;
    /**
     * The index of a character in this string is the index of its rectangle in glyphRects.
     */
    private String glyphChars;
    /**
     * Added after every glyph, including the last, so measured widths include one trailing gap; a
     * negative value packs glyphs tighter.
     */
    private int letterSpacing;
    private String imagePath;
    private Image glyphImage;
    /**
     * Four shorts per glyph: [2] is the advance width that measureText sums, [3] the height that
     * becomes lineHeight, and [0] and [1] are passed with them to drawScaledRegion.
     */
    private int[][] glyphRects;
    private int lineHeight;
    public static Fonts fontDefault;
    public static Fonts fontSmall;
    public static Fonts fontMedium;
    public static Fonts fontLarge;
    public static Fonts fontBold;
    public static Fonts fontMono;
    public static Fonts fontTitle;
    public static Fonts fontHeader;
    public static Fonts fontLabel;
    public static Fonts fontCaption;
    public static Fonts fontMenu;
    public static Fonts fontButton;
    public static Fonts fontInput;
    public static Fonts fontStatus;
    public static Fonts fontSymbol;
    public static Fonts fontNarrow;
    public static Fonts fontWide;
    public static Fonts fontItalic;
    public static Fonts fontOutline;
    public static Fonts fontHint;

    /**
     * Loads the atlas image first, then reads the rectangle table from rectPath; any failure is
     * printed rather than thrown, so a font can exist with a null or partly filled glyphRects.
     */
    private Fonts(String charsetStr, String imgPath, String rectPath, int letterSpacing) {
        try {
            this.glyphChars = charsetStr;
            this.letterSpacing = letterSpacing;
            this.imagePath = imgPath;
            loadImage();
            DataInputStream dataIn = null;
            try {
                dataIn = new DataInputStream(this.getClass().getResourceAsStream(rectPath));
                // Table format: a big-endian short count, then four big-endian shorts per glyph in
                // the order stored below.
                this.glyphRects = new int[dataIn.readShort()][];
                for (int i = 0; i < this.glyphRects.length; ++i) {
                    this.glyphRects[i] = new int[4];
                    this.glyphRects[i][0] = dataIn.readShort();
                    this.glyphRects[i][1] = dataIn.readShort();
                    this.glyphRects[i][2] = dataIn.readShort();
                    this.glyphRects[i][3] = dataIn.readShort();
                    // Overwritten on every pass, so lineHeight ends as the height of the last
                    // glyph in the table; an empty table leaves it 0.
                    this.lineHeight = this.glyphRects[i][3];
                }
            } catch (Exception ex) {
                try {
                    dataIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception regEx) {
            regEx.printStackTrace();
        }
    }

    /**
     * Fetches the atlas by imagePath through GameCanvas; the constructor calls it, and it can be
     * called again after releaseImage to restore the image.
     */
    public void loadImage() {
        this.glyphImage = GameCanvas.loadImage(imagePath);
    }

    /**
     * Drops only the image reference; rectangles and glyph characters remain, so measureText and
     * wrapText still work, but drawing passes a null image until loadImage runs again.
     */
    public void releaseImage() {
        this.glyphImage = null;
    }

    public int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Anchor 0 starts the text at startX, 1 ends it at startX, and any other value centres it:
     * width 13 centred at 100 starts at 100 - (13 >> 1) = 94.
     */
    public void drawText(ScaledGraphics g, String text, int startX, int y, int anchor) {
        int x;
        int len = text.length();
        if (anchor == 0) {
            x = startX;
        } else if (anchor == 1) {
            x = startX - this.measureText(text);
        } else {
            x = startX - (this.measureText(text) >> 1);
        }
        for (int i = 0; i < len; ++i) {
            int index;
            // A character missing from glyphChars falls back to glyph 0, so index is never -1 and
            // the check below always passes.
            if ((index = this.glyphChars.indexOf(text.charAt(i))) == -1) {
                index = 0;
            }
            if (index >= 0) {
                g.drawScaledRegion(this.glyphImage, this.glyphRects[index][0], this.glyphRects[index][1], this.glyphRects[index][2], this.glyphRects[index][3], 0, x, y, 20);
            }
            // Advances by glyph width plus letterSpacing, the same step measureText sums, so
            // alignment and drawn width agree.
            x += this.glyphRects[index][2] + this.letterSpacing;
        }
    }

    /**
     * Sums width plus letterSpacing for every character, so the gap after the last glyph counts
     * too: widths 5 and 6 with spacing 1 give 5+1+6+1 = 13. Empty text gives 0.
     */
    public int measureText(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            int index;
            if ((index = this.glyphChars.indexOf(text.charAt(i))) == -1) {
                index = 0;
            }
            width += this.glyphRects[index][2] + this.letterSpacing;
        }
        return width;
    }
    /**
     * Draws each glyph three times: from shadowFont's image one pixel right and one pixel down,
     * then from this font's image on top. All three use this font's rectangles, so shadowFont's
     * atlas must place glyphs at the same positions.
     */
    public void drawTextShadowed(ScaledGraphics g, String text, int startX, int y, int anchor, Fonts shadowFont) {
        int x;
        int len = text.length();
        if (anchor == 0) {
            x = startX;
        } else if (anchor == 1) {
            x = startX - this.measureText(text);
        } else {
            x = startX - (this.measureText(text) >> 1);
        }
        for (int i = 0; i < len; ++i) {
            int index;
            if ((index = this.glyphChars.indexOf(text.charAt(i))) == -1) {
                index = 0;
            }
            if (index >= 0) {
                g.drawScaledRegion(shadowFont.glyphImage, glyphRects[index][0], glyphRects[index][1], glyphRects[index][2], glyphRects[index][3], 0, x + 1, y, 20);
                g.drawScaledRegion(shadowFont.glyphImage, glyphRects[index][0], glyphRects[index][1], glyphRects[index][2], glyphRects[index][3], 0, x, y + 1, 20);
                g.drawScaledRegion(this.glyphImage, this.glyphRects[index][0], this.glyphRects[index][1], this.glyphRects[index][2], this.glyphRects[index][3], 0, x, y, 20);
            }
            x += this.glyphRects[index][2] + this.letterSpacing;
        }
    }

    /**
     * Appends one character at a time and re-measures; a newline ends the current line, even an
     * empty one. When a line grows past maxWidth it is cut at its last space, which is dropped,
     * and scanning resumes after that space.
     */
    public final SyncVector wrapText(String text, int maxWidth) {
        SyncVector result;
        String part = "";
        result = new SyncVector();
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '\n') {
                result.addElement(part);
                part = "";
            } else {
                part += text.charAt(i);
                if (this.measureText(part) > maxWidth) {
                    int lastSpace;
                    // Scans back for the last space in the over-wide part; lastSpace ends at -1
                    // when there is none.
                    for (lastSpace = part.length() - 1; lastSpace >= 0 && part.charAt(lastSpace) != ' '; --lastSpace) {
                    }
                    // No space: cut before the last character, and the extra --i makes the loop
                    // read that character again for the next line. A one-character part gets
                    // max(0, 1) = 1, so a glyph wider than maxWidth becomes its own line instead
                    // of stalling the loop.
                    if (lastSpace < 0) {
                        lastSpace = Math.max(part.length() - 1, 1);
                        --i;
                    }
                    result.addElement(part.substring(0, lastSpace));
                    // Rewinds i to the space's position in text; with the ++i here and at the loop
                    // end, scanning restarts just after it. Example: part "ab cd" overflows at
                    // text index 9 with its space at part index 2, so i = 9 - 3 + 1 = 7, then 8
                    // after the loop, which is 'c'.
                    i -= part.length() - lastSpace;
                    ++i;
                    part = "";
                }
                // The final part is added only when the last character is reached without a wrap
                // and it holds non-space text, so trailing blank text yields no line.
                if (i == text.length() - 1 && !part.trim().equals("")) {
                    result.addElement(part);
                }
            }
            ++i;
        }
        return result;
    }

    // Decodes an obfuscated string; returns "" if the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        // The last two bytes are a checksum, so data needs at least two bytes and len is the
        // payload size.
        int len = data.length - 2;
        byte[] out = new byte[len];

        byte[] key = {};

        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xFF;
            // Position term: i = 20 gives 260 & 0xFF = 4.
            int k1 = (i * 13) & 0xFF;
            // Both key indexes are masked to 0..15, and for each i they normally pick different
            // slots, e.g. 3 and 0 when i = 0.
            int k2 = key[(i * 7 + 3) & 0x0F] & 0xFF;
            int k3 = key[i & 0x0F] & 0xFF;
            // XORs with the position term and one key byte, then subtracts another key byte,
            // keeping the low 8 bits.
            out[i] = (byte) ((b ^ k1 ^ k2) - k3 & 0xFF);
        }

        int cs = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash over the decoded bytes, kept to 16 bits: bytes 65 and 66 give 65*31 +
            // 66 = 2081.
            cs = (cs * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        // The trailing two bytes are read big-endian, so 2081 is stored as 0x08, 0x21.
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (cs != expected) {
            return "";
        }

        try {
            // The decoded bytes are read as UTF-8; an encoding failure also yields an empty
            // string.
            return new String(out, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Gives the same lines as wrapText, copied into an array sized to the vector through toString.
     */
    public String[] wrapTextToArray(String text, int maxWidth) {
        SyncVector vec = wrapText(text, maxWidth);
        String[] result = new String[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            result[i] = vec.elementAt(i).toString();
        }
        return result;
    }

    static {
        // Field initializers above run first in textual order, so charsetMain is decoded before
        // this copy and before the fonts below read charset.
        charset = charsetMain;

        // These six fonts read their rectangles from emptyText.
        fontDefault = new Fonts(charset, charsetDefault, emptyText, 0);
        fontSmall = new Fonts(charset, charsetSmall, emptyText, 0);
        fontMedium = new Fonts(charset, charsetMedium, emptyText, 0);
        fontLarge = new Fonts(charset, charsetLarge, emptyText, 0);
        fontBold = new Fonts(charset, charsetBold, emptyText, 0);
        fontMono = new Fonts(charset, charsetMono, emptyText, 0);

        // These eight share the charsetPlain rectangle table, each with its own image.
        fontTitle = new Fonts(charset, charsetHigh, charsetPlain, 0);
        fontHeader = new Fonts(charset, charsetIndex, charsetPlain, 0);
        fontLabel = new Fonts(charset, charsetList, charsetPlain, 0);
        fontCaption = new Fonts(charset, charsetCaption, charsetPlain, 0);
        fontMenu = new Fonts(charset, charsetMenu, charsetPlain, 0);
        fontButton = new Fonts(charset, charsetButton, charsetPlain, 0);
        fontInput = new Fonts(charset, charsetInput, charsetPlain, 0);
        fontStatus = new Fonts(charset, charsetStatus, charsetPlain, 0);

        // A letterSpacing of -1 moves each following glyph one pixel left.
        fontSymbol = new Fonts(charset, charsetSymbol, resourceSymbol, -1);

        // These five use resourceBase as their glyph characters and share the resourcePathSuffix
        // table.
        fontNarrow = new Fonts(resourceBase, resourceNarrow, resourcePathSuffix, 0);
        fontWide = new Fonts(resourceBase, resourceWide, resourcePathSuffix, 0);

        fontItalic = new Fonts(resourceBase, resourceItalic, resourcePathSuffix, 0);
        fontOutline = new Fonts(resourceBase, resourceOutline, resourcePathSuffix, 0);
        fontHint = new Fonts(resourceBase, resourceHint, resourcePathSuffix, 0);

        new SyncVector();
    }
}
