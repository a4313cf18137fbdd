/*
 * Renders text with bitmap fonts. Each font pairs a sprite sheet image with a glyph table read
 * from a binary resource, plus a charset string whose character positions index that table. A
 * static initializer first fills the charset and resource-name fields through decode, then builds
 * the shared font instances from them. Measuring, drawing, shadowed drawing and wrapping all map
 * each character to a glyph row and advance by its width plus the font's spacing, so alignment and
 * wrapping match what the draw methods advance. The image can be dropped and reloaded while the
 * glyph table stays in place.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Custom bitmap font renderer.
 * Loads glyph regions from resource files and draws text
 * by slicing glyph regions from a single font sprite sheet.
 * Supports regular drawing, shadowed drawing, and text wrapping.
 */
public final class Sender {

    /**
     * One row per glyph, holding the x, y, width and height of its region in the sprite sheet; the
     * row index is the character's position in charset.
     */
    private int[][] glyphs;
    private Image image;
    /**
     * Lookup string: the position of a character here selects its glyph row, and characters not
     * present fall back to row 0.
     */
    private String charset;
    /**
     * Pixels added after every glyph's width when advancing; a negative value makes neighbouring
     * glyphs overlap.
     */
    private int spacing;

    /**
     * Set from the height column of the last glyph read, so it assumes all glyphs in the table
     * share one height.
     */
    private int glyphHeight;

    /**
     * Kept after construction so loadImage can fetch the sheet again after unloadImage has dropped
     * it.
     */
    private String imageName;

    /**
     * Loads the image before reading the glyph table, because the fallback at the end depends on
     * whether the image arrived. Several fonts pass the same widthsFile, so they share one glyph
     * layout and differ only in their sprite sheet.
     */
    private Sender(String charset, String imageName, String widthsFile, int spacing, byte dummy) {
        try {
            this.charset = charset;
            this.spacing = spacing;
            this.imageName = imageName;

            DataInputStream in = null;

            // Must run after imageName is assigned, since loadImage reads that field.
            loadImage();

            try {
                in = new DataInputStream(getClass().getResourceAsStream(widthsFile));
                // Each glyph entry: x, y, width and height of its region in the sprite sheet
                glyphs = new int[in.readShort()][];
                // The table starts with a short glyph count followed by four shorts per glyph, all
                // big-endian as DataInputStream reads them; a count of 3 means 2 + 3 * 4 * 2 = 26
                // bytes in total.
                for (int i = 0; i < glyphs.length; i++) {
                    glyphs[i] = new int[4];
                    glyphs[i][0] = in.readShort();
                    glyphs[i][1] = in.readShort();
                    glyphs[i][2] = in.readShort();
                    glyphs[i][3] = in.readShort();
                    glyphHeight = glyphs[i][3];
                }
            } catch (Exception e) {
                // The stream is closed only on this failure path; a read error leaves the rows
                // read so far, with later rows still null.
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without an image the font is reduced to a single zero-sized glyph row with zero spacing
        // and height, so measureWidth yields 0 for text whose characters map to row 0.
        if (image == null) {
            glyphs = new int[][] {new int[4]};
            glyphHeight = this.spacing = 0;
        }
    }

//<editor-fold defaultstate="collapsed" desc="Font Definitions">
    public static Sender fontC;
    public static Sender fontB6;
    public static Sender fontD;
    public static Sender fontE;
    public static Sender fontF;
    public static Sender fontG;
    public static Sender fontH;
    public static Sender fontI;
    public static Sender fontJ;
    public static Sender fontK;
    public static Sender fontL;
    public static Sender fontM;
    public static Sender fontN;
    public static Sender fontO;

    public static Sender fontP;

    public static Sender fontQ;
    public static Sender fontR;
    public static Sender fontS;
    public static Sender fontT;
    public static Sender fontU;

    /**
     * These charset and resource-name fields are empty until initStrings fills them at the top of
     * the static block, so no font may be built before that call.
     */
    private static String charsetMain;
    private static String charsetMainText;
    private static String imageC;
    private static String resourceA;
    private static String imageB6;
    private static String imageD;
    private static String imageE;
    private static String imageF;
    private static String imageG;
    private static String imageH;
    private static String resourceB;
    private static String imageI;
    private static String imageJ;
    private static String imageK;
    private static String imageL;
    private static String imageM;
    private static String imageN;
    private static String imageO;
    private static String imageP;
    private static String resourceP;
    private static String charsetSmall;
    private static String imageQ;
    private static String resourceQ;
    private static String imageR;
    private static String imageS;
    private static String imageT;
    private static String imageU;

//</editor-fold>

    static {
        // Has to come first: every constructor below reads the strings that initStrings assigns.
        initStrings();
        charsetMain = charsetMainText;

        // Fonts C to G share the resourceA glyph table and differ only by sprite sheet, so their
        // text measures identically.
        fontC = new Sender(charsetMain, imageC, resourceA, 0, (byte) 0);
        fontB6 = new Sender(charsetMain, imageB6, resourceA, 0, (byte) 0);
        fontD = new Sender(charsetMain, imageD, resourceA, 0, (byte) 0);
        fontE = new Sender(charsetMain, imageE, resourceA, 0, (byte) 0);
        fontF = new Sender(charsetMain, imageF, resourceA, 0, (byte) 0);
        fontG = new Sender(charsetMain, imageG, resourceA, 0, (byte) 0);

        // Fonts H to O share the resourceB glyph table in the same way.
        fontH = new Sender(charsetMain, imageH, resourceB, 0, (byte) 0);
        fontI = new Sender(charsetMain, imageI, resourceB, 0, (byte) 0);
        fontJ = new Sender(charsetMain, imageJ, resourceB, 0, (byte) 0);
        fontK = new Sender(charsetMain, imageK, resourceB, 0, (byte) 0);
        fontL = new Sender(charsetMain, imageL, resourceB, 0, (byte) 0);
        fontM = new Sender(charsetMain, imageM, resourceB, 0, (byte) 0);
        fontN = new Sender(charsetMain, imageN, resourceB, 0, (byte) 0);
        fontO = new Sender(charsetMain, imageO, resourceB, 0, (byte) 0);

        // Spacing -1 pulls each following glyph one pixel left, so a glyph of width 6 advances the
        // pen by 5.
        fontP = new Sender(charsetMain, imageP, resourceP, -1, (byte) 0);

        // The remaining fonts use a second charset with its own glyph table, resourceQ, so their
        // character-to-row mapping differs from the fonts above.
        String font2 = charsetSmall;

        fontQ = new Sender(font2, imageQ, resourceQ, 0, (byte) 0);
        fontR = new Sender(font2, imageR, resourceQ, 0, (byte) 0);
        fontS = new Sender(font2, imageS, resourceQ, 0, (byte) 0);
        fontT = new Sender(font2, imageT, resourceQ, 0, (byte) 0);
        fontU = new Sender(font2, imageU, resourceQ, 0, (byte) 0);

        new SyncList();

    }

    // Splits text into lines no wider than wrapWidth, breaking at spaces where possible
    public final SyncList wrap(String text, int wrapWidth) {
        // Lines are built one character at a time and measured after each addition, so the cost
        // grows with the square of the line length.
        SyncList lines = new SyncList();
        String line = "";
        for (int i = 0; i < text.length(); i++) {
            // An explicit newline ends the current line as is, even if it is empty, so blank lines
            // in the text are kept.
            if (text.charAt(i) == '\n') {
                lines.addElement(line);
                line = "";
            } else {
                line += text.charAt(i);
                // Example with glyphs 5 pixels wide, spacing 0 and wrapWidth 12 on "ab cd": adding
                // the space gives "ab " at 15 > 12, the space is found at k = 2, "ab" is emitted,
                // and i is moved back so the next pass starts on 'c'.
                if (measureWidth(line) > wrapWidth) {
                    int k;
                    for (k = line.length() - 1; k >= 0; k--) {
                        if (line.charAt(k) == ' ') {
                            break;
                        }
                    }
                    // No space on the line, so the break is forced before the character that
                    // overflowed. For "abcd" under the same widths, "abc" overflows, k becomes 2,
                    // "ab" is emitted, and i winds back so 'c' is read again. The max with 1 keeps
                    // at least one character per line.
                    if (k < 0) {
                        k = Math.max(line.length() - 1, 1);
                        i--;
                    }
                    lines.addElement(line.substring(0, k));
                    // Winds i back so that, after the loop's own increment, scanning resumes just
                    // after the break point; at a space break this skips the space itself.
                    i -= line.length() - k;
                    i++;
                    line = "";
                }
                // Flushes the last line when the final character is reached, unless it is only
                // spaces; text ending in a newline has already been flushed, so no empty line is
                // appended.
                if (i == text.length() - 1 && !line.trim().equals("")) {
                    lines.addElement(line);
                }
            }
        }
        // Empty text yields an empty list.
        return lines;
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decode(byte[] data) { try {
        // The last two bytes of data are a checksum over the decoded bytes, so only the bytes
        // before them are transformed.
        int len = data.length - 2;
        byte[] bytes = new byte[len];
        byte[] XORStr = {};
        for (int i = 0; i < len; i++) {
            // Each output byte depends on the input byte, its index i and two entries of the key
            // table picked from i.
            bytes[i] = (byte) ((((data[i] & 0xFF) ^ ((13 * i) & 0xFF) ^ (XORStr[((7 * i) + 3) & 0xF] & 0xFF)) - (XORStr[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling 16-bit hash: c = (c * 31 + b) & 0xFFFF, so decoded bytes 1, 2 give 1 and
            // then 33.
            checksum = ((checksum * 31) + (int) (bytes[i] & 0xFF)) & 0xFFFF;
        }
        // The stored checksum is read big-endian, high byte first, from the final two bytes.
        int expectedChecksum = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expectedChecksum) {
            return "";
        }
        try {
            // The decoded bytes are read as UTF-8, so a character may span several bytes.
            String result = new String(bytes, 0, len, "UTF-8");
            return result;
        } catch (Exception e) {
            return "";
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

    /**
     * Assigns every charset and resource-name field from decode; any field whose data fails the
     * checksum or raises a runtime error is set to the empty string.
     */
    private static void initStrings() {
        byte[] buflat = new byte[450];
        buflat[0] = -84; buflat[1] = 40; buflat[2] = 2; buflat[3] = 63; buflat[4] = -3; buflat[5] = 10; buflat[6] = -82; buflat[7] = 108; buflat[8] = 43; buflat[9] = 51; buflat[10] = -67; buflat[11] = -122; buflat[12] = -21; buflat[13] = -60; buflat[14] = 94; buflat[15] = -117; buflat[16] = 61; buflat[17] = -49; buflat[18] = -9; buflat[19] = -23; buflat[20] = -42; buflat[21] = 84; buflat[22] = -12; buflat[23] = 59; buflat[24] = -95; buflat[25] = 78; buflat[26] = -87; buflat[27] = 96; buflat[28] = 104; buflat[29] = 19; buflat[30] = 71; buflat[31] = -39; buflat[32] = 50; buflat[33] = -122; buflat[34] = -69; buflat[35] = -43; buflat[36] = 43; buflat[37] = -96; buflat[38] = 58; buflat[39] = 67; buflat[40] = -35; buflat[41] = -58; buflat[42] = -74; buflat[43] = 80; buflat[44] = -66; buflat[45] = -93; buflat[46] = 52; buflat[47] = -81; buflat[48] = 31; buflat[49] = -30; buflat[50] = 2; buflat[51] = 32; buflat[52] = -36; buflat[53] = -87; buflat[54] = -63; buflat[55] = -115; buflat[56] = -51; buflat[57] = 33; buflat[58] = 95; buflat[59] = -128; buflat[60] = -114; buflat[61] = -11; buflat[62] = -94; buflat[63] = -26; buflat[64] = 97; buflat[65] = -71; buflat[66] = -53; buflat[67] = -6; buflat[68] = 46; buflat[69] = 59; buflat[70] = -38; buflat[71] = 40; buflat[72] = 99; buflat[73] = 88; buflat[74] = 124; buflat[75] = 64; buflat[76] = 103; buflat[77] = 52; buflat[78] = -124; buflat[79] = 13; buflat[80] = 38; buflat[81] = -123; buflat[82] = 98; buflat[83] = -105; buflat[84] = 9; buflat[85] = -56; buflat[86] = -120; buflat[87] = 114; buflat[88] = 78; buflat[89] = -104; buflat[90] = 65; buflat[91] = -2; buflat[92] = 95; buflat[93] = 115; buflat[94] = -69; buflat[95] = -35; buflat[96] = -42; buflat[97] = 115; buflat[98] = -78; buflat[99] = -89; buflat[100] = 71; buflat[101] = 57; buflat[102] = 81; buflat[103] = -119; buflat[104] = 127; buflat[105] = 97; buflat[106] = 53; buflat[107] = -7; buflat[108] = -7; buflat[109] = -67; buflat[110] = -4; buflat[111] = 13; buflat[112] = -33; buflat[113] = 35; buflat[114] = 96; buflat[115] = -98; buflat[116] = -75; buflat[117] = 77; buflat[118] = -86; buflat[119] = -69; buflat[120] = -21; buflat[121] = 85; buflat[122] = -33; buflat[123] = -5; buflat[124] = 127; buflat[125] = -109; buflat[126] = 30; buflat[127] = -97; buflat[128] = -96; buflat[129] = 121; buflat[130] = 8; buflat[131] = 86; buflat[132] = -18; buflat[133] = 17; buflat[134] = -102; buflat[135] = 107; buflat[136] = 7; buflat[137] = -127; buflat[138] = -21; buflat[139] = -57; buflat[140] = 43; buflat[141] = -120; buflat[143] = -81; buflat[144] = 105; buflat[145] = -53; buflat[146] = -13; buflat[147] = 62; buflat[148] = -43; buflat[149] = 39; buflat[150] = -24; buflat[151] = 29; buflat[152] = -83; buflat[153] = 14; buflat[154] = 89; buflat[155] = -66; buflat[156] = 100; buflat[157] = -51; buflat[158] = 108; buflat[159] = -83; buflat[160] = 79; buflat[161] = -77; buflat[162] = -128; buflat[163] = 14; buflat[164] = 5; buflat[165] = -51; buflat[166] = 58; buflat[167] = -53; buflat[168] = 107; buflat[169] = 120; buflat[170] = 27; buflat[171] = 24; buflat[172] = 34; buflat[173] = 61; buflat[174] = 82; buflat[175] = 55; buflat[176] = 33; buflat[177] = 9; buflat[178] = -104; buflat[179] = -102; buflat[180] = -109; buflat[181] = -13; buflat[182] = 36; buflat[183] = -47; buflat[184] = 103; buflat[185] = 72; buflat[186] = 37; buflat[187] = -26; buflat[188] = 117; buflat[189] = 62; buflat[190] = -110; buflat[191] = 46; buflat[192] = 57; buflat[193] = -108; buflat[194] = 14; buflat[195] = 80; buflat[196] = -92; buflat[197] = -5; buflat[198] = 114; buflat[199] = -127; buflat[200] = 23; buflat[201] = 2; buflat[202] = -15; buflat[203] = -56; buflat[204] = -25; buflat[205] = -69; buflat[206] = 54; buflat[207] = 106; buflat[208] = -84; buflat[209] = 105; buflat[210] = 56; buflat[211] = 38; buflat[212] = 115; buflat[213] = 19; buflat[214] = -80; buflat[215] = 113; buflat[216] = -57; buflat[217] = 60; buflat[218] = 69; buflat[219] = -122; buflat[220] = -39; buflat[221] = 13; buflat[222] = 44; buflat[223] = -115; buflat[224] = -102; buflat[225] = 48; buflat[226] = -86; buflat[227] = 48; buflat[228] = -57; buflat[229] = -71; buflat[230] = -48; buflat[231] = -13; buflat[232] = -35; buflat[233] = 30; buflat[234] = 95; buflat[235] = -112; buflat[236] = 125; buflat[237] = -43; buflat[238] = -110; buflat[239] = -9; buflat[240] = 11; buflat[241] = 98; buflat[242] = -100; buflat[243] = 126; buflat[244] = 61; buflat[245] = -55; buflat[246] = 8; buflat[247] = -10; buflat[248] = -115; buflat[249] = 97; buflat[250] = 36; buflat[251] = -34; buflat[252] = 21; buflat[253] = -19; buflat[254] = -115; buflat[255] = 60; buflat[256] = 8; buflat[257] = 90; buflat[258] = 82; buflat[259] = -121; buflat[260] = 114; buflat[261] = 89; buflat[262] = 49; buflat[263] = 20; buflat[264] = 125; buflat[265] = -79; buflat[266] = 36; buflat[267] = -16; buflat[268] = 30; buflat[269] = 114; buflat[270] = 50; buflat[271] = 22; buflat[272] = -22; buflat[273] = 75; buflat[274] = 67; buflat[275] = -66; buflat[276] = 84; buflat[277] = -54; buflat[278] = 74; buflat[279] = -104; buflat[280] = -24; buflat[281] = -88; buflat[282] = -20; buflat[283] = -37; buflat[284] = -41; buflat[285] = -92; buflat[286] = -3; buflat[287] = -99; buflat[288] = -106; buflat[289] = 12; buflat[290] = 83; buflat[291] = -16; buflat[292] = 14; buflat[293] = 26; buflat[294] = -21; buflat[295] = -35; buflat[296] = 63; buflat[298] = -109; buflat[299] = -117; buflat[300] = -121; buflat[301] = -108; buflat[302] = 61; buflat[303] = 109; buflat[304] = 70; buflat[305] = -20; buflat[306] = -62; buflat[307] = 55; buflat[308] = -22; buflat[309] = 75; buflat[310] = -79; buflat[311] = 81; buflat[312] = -28; buflat[313] = 45; buflat[314] = -91; buflat[315] = 102; buflat[316] = -56; buflat[317] = 45; buflat[318] = 76; buflat[319] = -98; buflat[320] = 47; buflat[321] = -45; buflat[322] = -15; buflat[323] = 46; buflat[324] = 37; buflat[325] = 60; buflat[326] = 125; buflat[327] = -65; buflat[328] = 26; buflat[329] = -32; buflat[330] = 115; buflat[331] = 100; buflat[332] = 69; buflat[333] = 106; buflat[334] = 114; buflat[335] = -41; buflat[336] = -44; buflat[337] = -108; buflat[338] = -83; buflat[339] = 126; buflat[340] = 21; buflat[341] = -32; buflat[342] = -111; buflat[343] = 75; buflat[344] = -42; buflat[345] = -36; buflat[346] = 88; buflat[347] = 114; buflat[348] = 53; buflat[349] = 67; buflat[350] = -92; buflat[351] = 110; buflat[352] = -113; buflat[353] = 115; buflat[354] = 71; buflat[355] = -80; buflat[356] = 127; buflat[357] = 57; buflat[358] = 80; buflat[359] = 90; buflat[360] = 127; buflat[361] = 119; buflat[362] = 53; buflat[363] = -10; buflat[364] = -88; buflat[365] = -67; buflat[366] = -4; buflat[367] = 30; buflat[368] = -33; buflat[369] = 35; buflat[370] = 113; buflat[371] = -98; buflat[372] = -75; buflat[373] = 92; buflat[374] = -86; buflat[375] = -69; buflat[376] = -6; buflat[377] = -11; buflat[378] = -90; buflat[379] = 64; buflat[380] = -51; buflat[381] = -92; buflat[382] = -30; buflat[383] = -89; buflat[384] = 80; buflat[385] = 121; buflat[386] = 8; buflat[387] = 43; buflat[388] = 3; buflat[389] = 3; buflat[390] = -37; buflat[391] = 65; buflat[392] = -41; buflat[393] = -39; buflat[394] = -58; buflat[395] = -32; buflat[396] = 54; buflat[397] = -109; buflat[398] = 39; buflat[399] = 57; buflat[400] = 89; buflat[401] = -30; buflat[403] = -10; buflat[404] = 51; buflat[405] = 83; buflat[406] = -115; buflat[407] = 13; buflat[408] = 106; buflat[409] = 40; buflat[410] = 107; buflat[411] = 95; buflat[412] = 114; buflat[413] = 31; buflat[414] = -126; buflat[415] = -57; buflat[416] = 4; buflat[417] = -39; buflat[418] = -88; buflat[419] = -41; buflat[420] = -29; buflat[421] = -93; buflat[422] = 7; buflat[423] = -31; buflat[424] = -73; buflat[425] = -83; buflat[426] = -11; buflat[427] = 54; buflat[428] = 72; buflat[429] = 112; buflat[430] = -37; buflat[431] = -107; buflat[432] = -7; buflat[433] = 77; buflat[434] = 66; buflat[435] = -72; buflat[436] = 108; buflat[437] = 41; buflat[438] = 64; buflat[439] = -4; buflat[440] = 77; buflat[441] = -82; buflat[442] = -50; buflat[444] = 13; buflat[445] = 66; buflat[446] = -83; buflat[447] = -53; buflat[448] = 24; buflat[449] = 1;
        // The main charset string is decoded here and later copied into charsetMain in the static
        // block.
        charsetMainText = decode(buflat);
        imageC = decode(new byte[] {});
        resourceA = decode(new byte[] {});
        imageB6 = decode(new byte[] {});
        imageD = decode(new byte[] {});
        imageE = decode(new byte[] {});
        imageF = decode(new byte[] {});
        byte[] buflat4 = new byte[27];
        buflat4[0] = -67; buflat4[1] = 102; buflat4[2] = -60; buflat4[3] = -5; buflat4[4] = 62; buflat4[5] = 23; buflat4[6] = 111; buflat4[7] = 65; buflat4[8] = -6; buflat4[9] = 10; buflat4[10] = 105; buflat4[11] = 112; buflat4[12] = -71; buflat4[13] = -9; buflat4[14] = -75; buflat4[15] = -77; buflat4[16] = 53; buflat4[17] = -70; buflat4[18] = 46; buflat4[19] = 34; buflat4[21] = 68; buflat4[22] = 59; buflat4[23] = 36; buflat4[24] = -85; buflat4[25] = -40; buflat4[26] = 16;
        imageG = decode(buflat4);
        imageH = decode(new byte[] {});
        resourceB = decode(new byte[] {});
        imageI = decode(new byte[] {});
        imageJ = decode(new byte[] {});
        imageK = decode(new byte[] {});
        imageL = decode(new byte[] {});
        byte[] buflat6 = new byte[24];
        buflat6[0] = -67; buflat6[1] = 102; buflat6[2] = -60; buflat6[3] = -5; buflat6[4] = 62; buflat6[5] = 23; buflat6[6] = 111; buflat6[7] = 65; buflat6[8] = -6; buflat6[9] = 10; buflat6[10] = 105; buflat6[11] = 112; buflat6[12] = -71; buflat6[13] = -9; buflat6[14] = -80; buflat6[15] = 94; buflat6[16] = 59; buflat6[17] = -76; buflat6[18] = -9; buflat6[19] = 45; buflat6[21] = -113; buflat6[22] = 9; buflat6[23] = 126;
        imageM = decode(buflat6);
        imageN = decode(new byte[] {});
        imageO = decode(new byte[] {});
        imageP = decode(new byte[] {});
        resourceP = decode(new byte[] {});
        charsetSmall = decode(new byte[] {});
        imageQ = decode(new byte[] {});
        resourceQ = decode(new byte[] {});
        imageR = decode(new byte[] {});
        byte[] buflat11 = new byte[24];
        buflat11[0] = -67; buflat11[1] = 102; buflat11[2] = -60; buflat11[3] = -5; buflat11[4] = 62; buflat11[5] = 23; buflat11[6] = 101; buflat11[7] = 45; buflat11[8] = -31; buflat11[9] = 25; buflat11[10] = 81; buflat11[11] = 65; buflat11[12] = -71; buflat11[13] = 7; buflat11[14] = -123; buflat11[15] = 73; buflat11[16] = 59; buflat11[17] = -66; buflat11[18] = -9; buflat11[19] = 45; buflat11[21] = -113; buflat11[22] = -128; buflat11[23] = 57;
        imageS = decode(buflat11);
        byte[] buflat12 = new byte[24];
        buflat12[0] = -67; buflat12[1] = 102; buflat12[2] = -60; buflat12[3] = -5; buflat12[4] = 62; buflat12[5] = 23; buflat12[6] = 101; buflat12[7] = 45; buflat12[8] = -31; buflat12[9] = 25; buflat12[10] = 81; buflat12[11] = 65; buflat12[12] = -71; buflat12[13] = 55; buflat12[14] = -117; buflat12[15] = 69; buflat12[16] = 40; buflat12[17] = -75; buflat12[18] = -9; buflat12[19] = 45; buflat12[21] = -113; buflat12[22] = 122; buflat12[23] = 95;
        imageT = decode(buflat12);
        imageU = decode(new byte[] {});

    }

    /**
     * Loads the font sprite sheet from resources.
     */
    public final void loadImage() {
        // The constructor calls this once. Calling it again after unloadImage restores drawing
        // without rereading the glyph table.
        image = MainCanvas.loadImage(imageName);
    }

    /**
     * Releases the font sprite sheet from memory.
     */
    public final void unloadImage() {
        // Only the image is dropped; glyphs, spacing and height stay, so measureWidth and wrap
        // keep working while the draw methods skip every glyph.
        image = null;
    }

    /**
     * Returns the height of a single glyph in this font.
     *
     * @return glyph height in pixels
     */
    public final int getGlyphHeight() {
        // This is the height of the last glyph in the table, or 0 when the image was missing at
        // construction.
        return glyphHeight;
    }

/**
     * Returns the rendered width of the given string in this font.
     *
     * @param str text to measure
     * @return total width in pixels including inter-character spacing
     */
    public final int measureWidth(String str) {
        // Spacing is added after every character including the last, so with widths 4 and 2 and
        // spacing -1, "Hi" measures 4 - 1 + 2 - 1 = 4.
        int measuredWidth = 0;
        for (int i = 0; i < str.length(); i++) {
            int ch;

            // Characters missing from charset are measured as glyph row 0, the same substitution
            // the draw methods make.
            if ((ch = charset.indexOf(str.charAt(i))) == -1) {
                ch = 0;
            }
            measuredWidth += glyphs[ch][2] + spacing;
        }

        return measuredWidth;
    }

    /**
     * Draws text at the specified position with the given alignment using the current image.
     *
     * @param g graphics context
     * @param str text to draw
     * @param x X coordinate (interpreted based on alignment mode)
     * @param y Y coordinate (top of text)
     * @param alignment 0=left, 1=right, other=center
     */
    public final void drawText(ScaledGraphics g, String str, int x, int y, int alignment) {
        int strLen = str.length();
        // Right alignment subtracts the full width, and any other value subtracts half of it:
        // centring a 31-pixel string at x = 100 gives 100 - 15 = 85, since the shift rounds down.
        x = (alignment == 0) ? x : ((alignment == 1) ? (x - measureWidth(str)) : (x - (measureWidth(str) >> 1)));
        for (int i = 0; i < strLen; i++) {
            int ch;

            if ((ch = charset.indexOf(str.charAt(i))) == -1) {
                ch = 0;
            }

            // When the image is missing the glyph is not drawn, but the pen still advances below,
            // so positions stay consistent with measureWidth.
            if (ch >= 0 && image != null) {
                // The source rectangle comes from this font's glyph row. Anchor 20 is the MIDP
                // TOP|LEFT value (16 | 4), which makes y the top edge of the glyph.
                g.drawRegion(image, glyphs[ch][0], glyphs[ch][1], glyphs[ch][2], glyphs[ch][3], 0, x, y, 20);
            }
            x += glyphs[ch][2] + spacing;
        }
    }

    /**
     * Draws text with a shadow: each glyph is first drawn from the shadow font's image
     * one pixel to the right and one pixel down, then from this font's image on top.
     *
     * @param g graphics context
     * @param str text to draw
     * @param x X coordinate (interpreted based on alignment mode)
     * @param y Y coordinate (top of text)
     * @param alignment 0=left, 1=right, other=center
     * @param textFontName Sender used for the shadow effect
     */
    public final void drawTextShadowed(ScaledGraphics g, String str, int x, int y, int alignment, Sender textFontName) {
        int strLen = str.length();
        // Alignment uses this font's width only; the shadow copies add one pixel to the right and
        // one below that are not counted.
        x = (alignment == 0) ? x : ((alignment == 1) ? (x - measureWidth(str)) : (x - (measureWidth(str) >> 1)));

        for (int i = 0; i < strLen; i++) {
            int ch;

            if ((ch = charset.indexOf(str.charAt(i))) == -1) {
                ch = 0;
            }

            // Both this font's image and the shadow font's image must be present, otherwise the
            // whole glyph, shadow included, is skipped.
            if (ch >= 0 && image != null && textFontName.image != null) {
                // The shadow comes from textFontName's sheet but uses this font's glyph rows, so
                // the two sheets must place glyphs identically. It is drawn as two copies, one
                // shifted right and one shifted down, rather than a single diagonal offset.
                g.drawRegion(textFontName.image, glyphs[ch][0], glyphs[ch][1], glyphs[ch][2], glyphs[ch][3], 0, x + 1, y, 20);
                g.drawRegion(textFontName.image, glyphs[ch][0], glyphs[ch][1], glyphs[ch][2], glyphs[ch][3], 0, x, y + 1, 20);
                // Drawn last so the main glyph covers the overlapping parts of both shadow copies.
                g.drawRegion(image, glyphs[ch][0], glyphs[ch][1], glyphs[ch][2], glyphs[ch][3], 0, x, y, 20);
            }
            x += glyphs[ch][2] + spacing;
        }
    }

    /**
     * Wraps text into lines of specified maximum width and returns them as a string array.
     *
     * @param text text to wrap
     * @param maxWidth maximum width in pixels per line
     * @return array of wrapped line strings
     */
    public final String[] wrapLines(String text, int maxWidth) {
        // Wraps through wrap, so the same space-breaking and newline rules apply.
        SyncList lines = wrap(text, maxWidth);
        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            // Each list element is turned into a String with toString, which keeps the lines in
            // the order wrap produced them.
            result[i] = lines.elementAt(i).toString();
        }

        return result;
    }

}
