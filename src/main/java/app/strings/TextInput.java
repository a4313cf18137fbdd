/*
 * Implements a one-line text field for keypad devices. handleKey turns key codes into edits: once
 * a letter key code has been seen it inserts characters directly, and otherwise digit keys cycle
 * through per-key character strings in multi-tap style. tick commits the pending character when
 * repeatTimer runs out, advances the cursor blink and opens a native MIDP TextBox when a pointer
 * release lands inside the field. Edits keep text, cursorPos, the mode-2 asterisk mask and the
 * horizontal scroll in step through updateMask and adjustScroll, and paint and paintWithClip draw
 * from that state.
 */
package app.strings;

import javax.microedition.lcdui.Command;

import lib.Display;
import lib.TextBox;

public final class TextInput implements ActionListener {
    /**
     * Field rectangle; tick hit-tests pointer releases against it and both paint methods draw the
     * frame inside it.
     */
    public int x, y, maxWidth, maxHeight;
    public boolean hasFocus;
    public boolean enabled;
    public String label = "";
    public String defaultText;
    private String text = "";
    /**
     * Insertion point in text, from 0 to text.length(); the cursor is drawn after the measured
     * width of the text before it.
     */
    private int cursorPos;
    /**
     * Shared by all instances; each constructor resets it to the main font's line height plus 1.
     */
    private static int cursorHeight;
    /**
     * Counts ticks for blinking: the cursor shows while blinkTick / 5 is even, so it is on for 5
     * ticks and off for 5.
     */
    private int blinkTick;
    public static GameMidlet midlet;
    /**
     * Defaults to 500; insertions stop at this length and openTextBox passes it on as the TextBox
     * maximum.
     */
    private int maxLength;
    /**
     * Horizontal text offset, kept at or below 0 by adjustScroll, so text only ever shifts left.
     */
    private int scrollOffset;
    /**
     * Ticks left before a multi-tap character commits. While it is above 0 the cursor is hidden
     * and mode 2 shows the last character unmasked.
     */
    private int repeatTimer;
    // -1984 marks "no previous key"
    private int lastKey;
    /**
     * Position within the current key's character string during multi-tap cycling.
     */
    private int charIndex;
    /**
     * Ticks that the cursor stays solid after a cursor move, bypassing the blink.
     */
    private int blinkTimer;
    /**
     * Mode 0 uses multiTapTable and mode 1 inserts characters directly. Modes 2 and 3 use
     * altMultiTapTable and accept only ASCII letters and digits; mode 2 also masks the text.
     */
    private int inputMode;
    private String maskedText;
    private static String saveKey;
    /**
     * Set once any key code from 65 to 122 arrives and saved under saveKey; while it is true,
     * handleKey inserts printable codes directly.
     */
    public static boolean hasTyped;
    private String displayText;
    /**
     * Delete entry built with action id 1000, the one id handleEvent acts on.
     */
    public MenuItem timer;
    /**
     * Key code 11 cycles shiftState instead of typing.
     */
    private static int shiftKey;
    private static String cancelLabel;
    /**
     * 0 gives lowercase, 1 uppercase until the next character commits, 2 uppercase, and 3 the last
     * character of the key's string.
     */
    private int shiftState;
    public String hint;
    public static GameCanvas2 cache;
    private Command command;
    private boolean dirty;
    /**
     * Indexed by keyCode - 48: entries 0 to 9 serve the digit keys, and 10 and 11 serve '*' and
     * '#' after handleKey remaps them.
     */
    private static String[] multiTapTable;
    private static String[] altMultiTapTable;
    /**
     * Selects the repeatDelays entry that sets repeatTimer after a multi-tap press.
     */
    private static int repeatIndex;
    private static final int[] repeatDelays;
    private static String keyChars1, keyChars2, keyChars3, keyChars4, keyChars5, keyChars6, keyChars7, keyChars8, keyChars9;
    private static String altKeyChars2, altKeyChars3, altKeyChars4, altKeyChars6, altKeyChars8, altKeyChars9;
    private static String extraText1, extraText2, extraText3, extraText4;

    public final String getText() {
        return this.text;
    }

    @Override
    public final void handleEvent(int i, Object sender) {
        // Only action 1000, the id of the delete MenuItem, is handled; it removes the character
        // before the cursor.
        switch (i) {
            case 1000:
                this.deleteChar();
                break;
            default:
                break;
        }
    }

    public final void setText(String s) {
        // A null string is ignored. Otherwise any multi-tap cycle is cancelled and the cursor
        // moves to the end, with the mask rebuilt before adjustScroll measures it.
        if (s != null) {
            this.lastKey = -1984;
            this.repeatTimer = 0;
            this.charIndex = 0;
            this.text = s;
            this.displayText = s;
            this.updateMask();
            this.cursorPos = s.length();
            this.adjustScroll();
        }
    }

    public TextInput() {
        this.dirty = false;
        this.defaultText = "";
        this.text = "";
        this.maskedText = "";
        this.displayText = "";
        this.cursorPos = 0;
        this.blinkTick = 0;
        this.maxLength = 500;
        this.scrollOffset = 0;
        this.lastKey = -1984;
        this.repeatTimer = 0;
        this.charIndex = 0;
        this.blinkTimer = 10;
        this.inputMode = 0;
        this.shiftState = 0;
        this.hint = "";
        this.text = "";
        // Font metrics are read here, since the static block leaves cursorHeight at 0.
        cursorHeight = Fonts.main.getLineHeight() + 1;
        this.timer = new MenuItem(Tables.deleteLabel, this, 1000, null);
        // A stored 1 restores direct typing from an earlier session; hasTyped is static, so it
        // then applies to every field.
        if (SaveStore.loadByte(saveKey) == 1) {
            hasTyped = true;
        }
    }

    public final void tick() {
        ++this.blinkTick;
        // When repeatTimer reaches 0 the pending multi-tap character commits. The cycle restarts,
        // a one-shot shift ends unless the last key was the shift key itself, and lastKey is
        // cleared so the next press starts a new character.
        if (this.repeatTimer > 0) {
            --this.repeatTimer;
            if (this.repeatTimer == 0) {
                this.charIndex = 0;
                if (this.shiftState == 1 && this.lastKey != shiftKey) {
                    this.shiftState = 0;
                }
                this.lastKey = -1984;
                this.updateMask();
            }
        }
        if (this.blinkTimer > 0) {
            --this.blinkTimer;
        }
        if (GameCanvas.pointerReleased) {
            if (GameCanvas.currentScreen == MenuScreen2.instance) {
                if (MenuScreen2.instance == null) {
                    MenuScreen2.instance = new MenuScreen2();
                }
                // Fields inside MenuScreen2 scroll with it, so the hit rectangle is shifted up by
                // the menu's scrollY. A release outside drops focus; one inside opens the native
                // editor.
                int n = MenuScreen2.instance.scrollBar.scrollY;
                if (!GameCanvas.isPointerInRect(this.x, this.y - n, this.maxWidth, this.maxHeight)) {
                    this.hasFocus = false;
                    return;
                }
                this.openTextBox();
                return;
            }
            if (GameCanvas.isPointerInRect(this.x, this.y, this.maxWidth, this.maxHeight)) {
                this.openTextBox();
                return;
            }
            this.hasFocus = false;
        }
    }

    public static boolean isAlphanumeric(char c) {
        // Checks ASCII ranges only: 'Z' is true, while accented letters and '_' are false.
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        byte[] keyData = new byte[]{};
        // len leaves out the two checksum bytes. Each byte is unmasked from its index and two
        // keyData positions, then hash = (hash * 31 + byte) & 0xFFFF. For example, decoded bytes 1
        // and 2 give 1 and then 31 + 2 = 33, which must equal the big-endian value of the last two
        // bytes.
        int len = encoded.length - 2;
        int hash = 0;
        byte[] decoded = new byte[len];
        int i = 0;
        while (i < len) {
            decoded[i] = (byte)((encoded[i] & 0xFF ^ i * 13 & 0xFF ^ keyData[(i * 7 + 3 & 0xF)] & 0xFF) - (keyData[i & 0xF] & 0xFF) & 0xFF);
            ++i;
        }
        i = 0;
        while (i < len) {
            hash = hash * 31 + (decoded[i] & 0xFF) & 0xFFFF;
            ++i;
        }
        int stored = (encoded[len] & 0xFF) << 8 | (encoded[len + 1] & 0xFF);
        if (hash != stored) {
            return "";
        }
        // A failing UTF-8 conversion also yields an empty string.
        try {
            return new String(decoded, 0, len, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    private void updateMask() {
        // Only mode 2 rebuilds the mask, one '*' per character. For example, text "abc" with
        // cursor 3 and a running repeatTimer gives "**c", revealing the character just typed.
        if (this.inputMode == 2) {
            this.maskedText = "";
            int i = 0;
            while (i < this.text.length()) {
                this.maskedText = this.maskedText + "*";
                ++i;
            }
            if (this.repeatTimer > 0 && this.cursorPos > 0) {
                this.maskedText = this.maskedText.substring(0, this.cursorPos - 1) + this.text.charAt(this.cursorPos - 1) + this.maskedText.substring(this.cursorPos, this.maskedText.length());
            }
        }
    }

    public final void paint(ScaledGraphics g) {
        boolean hf = this.hasFocus;
        // Empty text shows defaultText instead, as a placeholder; the text is centred vertically
        // by (maxHeight - line height) / 2.
        this.displayText = this.inputMode == 2 ? this.maskedText : this.text;
        if (this.displayText.equals("")) {
            this.displayText = this.defaultText;
        }
        PanelDraw.drawButton(g, hf, this.x, this.y, this.maxWidth, this.x + 4 + this.scrollOffset, this.y + (this.maxHeight - Fonts.main.getLineHeight()) / 2, this.displayText);
        g.setDrawColor(0);
        // The cursor needs focus and no pending multi-tap character. It shows solid while
        // blinkTimer runs and otherwise on ticks 0-4 of every 10, as a 1-wide grey (0xAAAAAA) bar
        // placed after the measured text before the cursor.
        if (this.hasFocus && this.repeatTimer == 0 && (this.blinkTimer > 0 || this.blinkTick / 5 % 2 == 0)) {
            g.setDrawColor(11184810);
            g.fillScaledRect(this.x + 5 + this.scrollOffset + Fonts.main.measureText(this.displayText.substring(0, this.cursorPos)) - 1, this.y + (this.maxHeight - cursorHeight) / 2 + 1, 1, cursorHeight);
        }
    }

    static {
        // initStrings must run first, because the tables below copy the keyChars references now
        // and later assignments would not reach them.
        TextInput.initStrings();
        repeatIndex = 2;
        repeatDelays = new int[]{};
        cursorHeight = 0;
        // Entry 0 is a space then '0', and entries 10 and 11 are '*' and '#'. The alternate table
        // keeps fixed '0' and '1' entries and reuses keyChars5 and keyChars7.
        multiTapTable = new String[]{" 0", keyChars1, keyChars2, keyChars3, keyChars4, keyChars5, keyChars6, keyChars7, keyChars8, keyChars9, "*", "#"};
        altMultiTapTable = new String[]{"0", "1", altKeyChars2, altKeyChars3, altKeyChars4, keyChars5, altKeyChars6, keyChars7, altKeyChars8, altKeyChars9, "0", "0"};
        String[] s = new String[]{extraText1, extraText2, extraText3, extraText4};
        shiftKey = 11;
        int[][] iarr = new int[][]{};
    }

    private static void initStrings() {
        // Each string comes from decodeString, which returns an empty string whenever the stored
        // checksum does not match.
        cancelLabel = TextInput.decodeString(new byte[]{});
        saveKey = TextInput.decodeString(new byte[]{});
        keyChars1 = TextInput.decodeString(new byte[]{});
        keyChars2 = TextInput.decodeString(new byte[]{});
        keyChars3 = TextInput.decodeString(new byte[]{});
        keyChars4 = TextInput.decodeString(new byte[]{});
        keyChars5 = TextInput.decodeString(new byte[]{});

        // Elements left unassigned stay 0, since Java zero-fills new arrays; the last two bytes
        // are the checksum that decodeString compares.
        byte[] encoded = new byte[53];
        encoded[0] = 44;
        encoded[1] = -118;
        encoded[2] = -18;
        encoded[3] = -115;
        encoded[4] = -112;
        encoded[5] = -88;
        encoded[6] = 68;
        encoded[7] = 86;
        encoded[8] = 67;
        encoded[9] = 11;
        encoded[10] = -38;
        encoded[11] = -43;
        encoded[12] = 27;
        encoded[13] = -115;
        encoded[14] = -91;
        encoded[15] = -16;
        encoded[16] = 86;
        encoded[17] = -100;
        encoded[18] = -112;
        encoded[19] = -40;
        encoded[20] = -34;
        encoded[21] = 38;
        encoded[22] = 12;
        encoded[23] = -63;
        encoded[24] = 19;
        encoded[25] = 59;
        encoded[26] = -16;
        encoded[27] = 39;
        encoded[28] = -15;
        encoded[29] = -105;
        encoded[30] = -65;
        encoded[31] = -110;
        encoded[32] = 120;
        encoded[33] = -126;
        encoded[35] = 54;
        encoded[36] = 120;
        encoded[37] = 16;
        encoded[38] = -62;
        encoded[39] = -55;
        encoded[40] = -1;
        encoded[41] = -115;
        encoded[42] = -82;
        encoded[43] = 25;
        encoded[44] = 79;
        encoded[45] = 75;
        encoded[46] = 47;
        encoded[47] = 4;
        encoded[48] = -114;
        encoded[49] = 15;
        encoded[50] = -91;
        encoded[51] = 10;
        encoded[52] = -29;
        keyChars6 = TextInput.decodeString(encoded);
        keyChars7 = TextInput.decodeString(new byte[]{});
        keyChars8 = TextInput.decodeString(new byte[]{});
        keyChars9 = TextInput.decodeString(new byte[]{});
        altKeyChars2 = TextInput.decodeString(new byte[]{});
        altKeyChars3 = TextInput.decodeString(new byte[]{});
        altKeyChars4 = TextInput.decodeString(new byte[]{});
        altKeyChars6 = TextInput.decodeString(new byte[]{});
        altKeyChars8 = TextInput.decodeString(new byte[]{});
        altKeyChars9 = TextInput.decodeString(new byte[]{});
        extraText1 = TextInput.decodeString(new byte[]{});
        // Five bytes give three bytes of text and two of checksum.
        byte[] encoded2 = new byte[5];
        encoded2[1] = -66;
        encoded2[2] = -30;
        encoded2[4] = 66;
        extraText2 = TextInput.decodeString(encoded2);
        byte[] encoded3 = new byte[5];
        encoded3[1] = -34;
        encoded3[2] = 2;
        encoded3[3] = -4;
        encoded3[4] = 66;
        extraText3 = TextInput.decodeString(encoded3);
        extraText4 = TextInput.decodeString(new byte[]{});
    }

    public final void openTextBox() {
        TextBox tb;
        // Command types 4 and 3 are MIDP's OK and CANCEL; TextInputListener receives both commands
        // along with this field and the box.
        this.command = new Command(Tables.okLabel, 4, 0);
        (tb = new TextBox(this.hint, "", this.maxLength, 0)).addCommand(this.command);
        tb.addCommand(new Command(cancelLabel, 3, 0));
        tb.setCommandListener(new TextInputListener(this, tb));
        try {
            // These are MIDP constraints: 65536 is PASSWORD for mode 2, 2 is NUMERIC for mode 1,
            // and 0 is ANY otherwise. A rejected value is printed and the box keeps its default.
            if (this.inputMode == 2) {
                tb.setConstraints(65536);
            } else if (this.inputMode == 1) {
                tb.setConstraints(2);
            } else {
                tb.setConstraints(0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The current text is loaded after the constraints, and the box replaces the current
        // screen of midlet's Display, so midlet must be set first.
        tb.setString(this.text);
        tb.setMaxSize(this.maxLength);
        Display.getDisplay(midlet).setCurrent(tb);
    }

    public final void deleteChar() {
        // Removes the character before the cursor: "abc" with cursor 2 becomes "ac" with cursor 1,
        // and at cursor 0 nothing changes.
        if (this.cursorPos > 0 && this.text.length() > 0) {
            this.text = this.text.substring(0, this.cursorPos - 1) + this.text.substring(this.cursorPos, this.text.length());
            --this.cursorPos;
            this.adjustScroll();
            this.updateMask();
        }
    }

    private void adjustScroll() {
        // Mode 2 measures maskedText, so widths follow the asterisks.
        this.displayText = this.inputMode == 2 ? this.maskedText : this.text;
        // If the text is scrolled but now ends left of maxWidth - 17, it is pulled right so that
        // its end sits at maxWidth - 10.
        if (this.scrollOffset < 0 && Fonts.main.measureText(this.displayText) + this.scrollOffset < this.maxWidth - 4 - 13) {
            this.scrollOffset = this.maxWidth - 10 - Fonts.main.measureText(this.displayText);
        }
        // A cursor at or left of the visible start is placed 40 units in, and one at or past
        // maxWidth - 12 is placed at maxWidth - 18. For example, with maxWidth 100, a width of 120
        // before the cursor and offset 0: 120 >= 88, so offset = 100 - 10 - 120 - 8 = -38 and the
        // cursor lands at 82.
        if (this.scrollOffset + Fonts.main.measureText(this.displayText.substring(0, this.cursorPos)) <= 0) {
            this.scrollOffset = -Fonts.main.measureText(this.displayText.substring(0, this.cursorPos));
            this.scrollOffset = this.scrollOffset + 40;
        } else if (this.scrollOffset + Fonts.main.measureText(this.displayText.substring(0, this.cursorPos)) >= this.maxWidth - 12) {
            this.scrollOffset = this.maxWidth - 10 - Fonts.main.measureText(this.displayText.substring(0, this.cursorPos)) - 8;
        }
        // Clamping keeps short text left-aligned, so the 40-unit jump never moves text right of
        // its start.
        if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
        }
    }

    public final void paintWithClip(ScaledGraphics g) {
        // The full-screen clip lets the titled frame draw whole; the inner clip set afterwards
        // keeps the cursor inside the field's border.
        g.setScaledClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        boolean hf = this.hasFocus;
        this.displayText = this.inputMode == 2 ? this.maskedText : this.text;
        if (this.displayText.equals("")) {
            this.displayText = this.defaultText;
        }
        PanelDraw.drawTitledButton(g, hf, this.x, this.y, this.maxWidth, this.maxHeight, this.x + 4 + this.scrollOffset, this.y + (this.maxHeight - Fonts.main.getLineHeight()) / 2, this.displayText);
        g.setScaledClip(this.x + 3, this.y + 1, this.maxWidth - 4, this.maxHeight - 4);
        g.setDrawColor(0);
        if (this.hasFocus && this.repeatTimer == 0 && (this.blinkTimer > 0 || this.blinkTick / 5 % 2 == 0)) {
            g.setDrawColor(11184810);
            g.fillScaledRect(this.x + 5 + this.scrollOffset + Fonts.main.measureText(this.displayText.substring(0, this.cursorPos)) - 1, this.y + (this.maxHeight - cursorHeight) / 2 + 1, 1, cursorHeight);
        }
    }

    public final void setMaxLength(int n) {
        // Only later insertions are limited; existing text is not shortened.
        this.maxLength = n;
    }

    public final void setInputMode(int n) {
        this.inputMode = n;
    }

    public final boolean handleKey(int keyCode) {
        // Delete keys remove the character before the cursor
        if (keyCode == 8 || keyCode == -8 || keyCode == 204) {
            this.deleteChar();
            return true;
        }
        // Any key code from 65 ('A') to 122 ('z') turns on direct input and stores 1 under
        // saveKey, so later sessions start in it.
        if (keyCode >= 65 && keyCode <= 122 && !hasTyped) {
            hasTyped = true;
            SaveStore.saveByte(saveKey, 1);
        }
        if (hasTyped) {
            // A second '-' (45) while repeatTimer is below the configured delay turns the
            // character before the cursor into '_' and clears lastKey, so a third press inserts
            // '-' again.
            if (keyCode == 45) {
                if (keyCode == this.lastKey && this.repeatTimer < repeatDelays[repeatIndex]) {
                    this.text = this.text.substring(0, this.cursorPos - 1) + '_' + this.text.substring(this.cursorPos);
                    this.displayText = this.text;
                    this.updateMask();
                    this.adjustScroll();
                    this.lastKey = -1984;
                    return false;
                }
                this.lastKey = 45;
            }
            // In direct mode every printable code from 32 up is inserted as it is; lower codes,
            // such as cursor and shift keys, fall through.
            if (keyCode >= 32) {
                this.insertChar(keyCode);
                return false;
            }
        }
        if (keyCode == shiftKey) {
            // Shift cycles 0, 1, 2, 3, 0. Setting repeatTimer to 1 lets the next tick clear
            // lastKey while keeping shiftState 1, because lastKey is still the shift key at that
            // point.
            ++this.shiftState;
            if (this.shiftState > 3) {
                this.shiftState = 0;
            }
            this.repeatTimer = 1;
            this.lastKey = keyCode;
            return false;
        }
        // '*' and '#' follow the digit keys in the multi-tap tables
        if (keyCode == 42) {
            keyCode = 58;
        }
        if (keyCode == 35) {
            keyCode = 59;
        }
        // The digits '0' to '9' plus the remapped '*' and '#' give table indexes 0 to 11.
        if (keyCode >= 48 && keyCode <= 59) {
            if (this.inputMode == 0 || this.inputMode == 2 || this.inputMode == 3) {
                char ch;
                String[] table;
                if (this.inputMode == 2 || this.inputMode == 3) {
                    table = altMultiTapTable;
                } else {
                    table = multiTapTable;
                }
                // Pressing the same key again before tick clears lastKey cycles its string.
                // charIndex advances modulo the string length, for example from 3 back to 0 for a
                // length-4 string, and the character before the cursor is replaced without moving
                // the cursor.
                if (keyCode == this.lastKey) {
                    this.charIndex = (this.charIndex + 1) % table[keyCode - 48].length();
                    char c = table[keyCode - 48].charAt(this.charIndex);
                    // shiftState 0 lowers the character, 1 and 2 raise it, and 3 takes the key
                    // string's last character whatever charIndex is.
                    if (this.shiftState == 0) {
                        ch = Character.toLowerCase(c);
                    } else if (this.shiftState == 1) {
                        ch = Character.toUpperCase(c);
                    } else if (this.shiftState == 2) {
                        ch = Character.toUpperCase(c);
                    } else {
                        ch = table[keyCode - 48].charAt(table[keyCode - 48].length() - 1);
                    }
                    String s = this.text.substring(0, this.cursorPos - 1) + ch;
                    if (this.cursorPos < this.text.length()) {
                        s = s + this.text.substring(this.cursorPos, this.text.length());
                    }
                    this.text = s;
                    // Each press restarts the commit timer, so cycling can go on.
                    this.repeatTimer = repeatDelays[repeatIndex];
                    this.updateMask();
                } else if (this.text.length() < this.maxLength) {
                    // shiftState 1 falls back to lowercase when lastKey still holds a key, that
                    // is, when tick has not yet cleared the previous press.
                    if (this.shiftState == 1 && this.lastKey != -1984) {
                        this.shiftState = 0;
                    }
                    this.charIndex = 0;
                    char c = table[keyCode - 48].charAt(this.charIndex);
                    if (this.shiftState == 0) {
                        ch = Character.toLowerCase(c);
                    } else if (this.shiftState == 1) {
                        ch = Character.toUpperCase(c);
                    } else if (this.shiftState == 2) {
                        ch = Character.toUpperCase(c);
                    } else {
                        ch = table[keyCode - 48].charAt(table[keyCode - 48].length() - 1);
                    }
                    String s = this.text.substring(0, this.cursorPos) + ch;
                    if (this.cursorPos < this.text.length()) {
                        s = s + this.text.substring(this.cursorPos, this.text.length());
                    }
                    this.text = s;
                    this.repeatTimer = repeatDelays[repeatIndex];
                    ++this.cursorPos;
                    this.updateMask();
                    this.adjustScroll();
                } else {
                    this.lastKey = -1984;
                    return true;
                }
                this.lastKey = keyCode;
            } else if (this.inputMode == 1) {
                // Numeric mode inserts the key's character directly, and repeatTimer 1 hides the
                // cursor for one tick.
                this.insertChar(keyCode);
                this.repeatTimer = 1;
            }
            return true;
        }
        // Any other key ends a multi-tap cycle.
        this.charIndex = 0;
        this.lastKey = -1984;
        // Key codes 14 and 15 move the cursor left and right and keep it solid for 10 ticks. At
        // either end nothing moves and true is returned. Code 19 deletes.
        if (keyCode == 14) {
            if (this.cursorPos > 0) {
                --this.cursorPos;
                this.adjustScroll();
                this.blinkTimer = 10;
                return false;
            }
        } else if (keyCode == 15) {
            if (this.cursorPos < this.text.length()) {
                ++this.cursorPos;
                this.adjustScroll();
                this.blinkTimer = 10;
                return false;
            }
        } else {
            if (keyCode == 19) {
                this.deleteChar();
                return false;
            }
            // Codes not handled above are recorded in lastKey.
            this.lastKey = keyCode;
        }
        return true;
    }

    private void insertChar(int c) {
        // Modes 2 and 3 accept only ASCII letters and digits, and a full text refuses all input;
        // for example, '_' in mode 3 is dropped.
        if ((this.inputMode == 2 || this.inputMode == 3) && !(c >= 48 && c <= 57 || c >= 65 && c <= 90 || c >= 97 && c <= 122) || this.text.length() >= this.maxLength) {
            return;
        }
        // The character goes in at the cursor, which then moves past it: "ac" with cursor 1 and
        // 'b' gives "abc" with cursor 2.
        String s = this.text.substring(0, this.cursorPos) + (char)c;
        if (this.cursorPos < this.text.length()) {
            s = s + this.text.substring(this.cursorPos, this.text.length());
        }
        this.text = s;
        ++this.cursorPos;
        this.updateMask();
        this.adjustScroll();
    }

    static {
        new SyncVector();
    }
}
