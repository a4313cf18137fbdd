/*
 * A single-line text field for a phone keypad. handleKey turns key codes into edits, using
 * multi-tap tables for digit keys, or inserting characters directly once a letter key has been
 * seen. A tap on the box hands editing to a native TextBox. handleKey opens a multi-tap window by
 * setting repeatCount, and onUpdate, called once per tick, counts it down and closes the window,
 * so both share text, cursorPos, lastKey, repeatCount and multiTapIndex. paintText or paintClipped
 * draw the box, the scrolled text and a blinking cursor, while adjustScroll keeps the cursor
 * inside the box and updateMask keeps password mode's starred copy in step.
 */
package game;

import javax.microedition.lcdui.Command;

import lib.Display;
import lib.TextBox;

public final class TextInput
  implements Listener
{
	/**
	 * Cleared when a pointer release lands outside the box; the paint methods draw the cursor only
	 * while it is true.
	 */
	public boolean active;
	public int x;
	public int y;
	public int boxWidth;
	public int boxHeight;
	public Button handler;
	public boolean focused;
	public static GameScreen screenHolder;
	public static GameMidlet midlet;
	/**
	 * Once true, handleKey inserts every key code of 32 or more as a character instead of using
	 * multi-tap; the flag is persisted through RecordStorage.
	 */
	public static boolean letterInputUnlocked;
	public String title;
	public String placeholder = "";
	public String label = "";

	private String text = "";
	private String maskedText = "";
	private String displayText = "";
	/**
	 * Index in text where the next character goes; setText, inserts, deletes and cursor moves keep
	 * it within 0 to text.length().
	 */
	private int cursorPos = 0;
	/**
	 * Counted up in onUpdate; the cursor shows while blinkTimer / 5 is even, so it is on for 5
	 * ticks and off for 5.
	 */
	private int blinkTimer = 0;
	private int maxLength = 500;
	/**
	 * Horizontal text shift in pixels, zero or negative, applied to both text and cursor drawing.
	 */
	private int scrollOffset = 0;
	// -1984 marks "no previous key"
	private int lastKey = -1984;
	/**
	 * Ticks left in the current multi-tap window; while it is above zero the cursor is hidden and
	 * a repeated key cycles the last character.
	 */
	private int repeatCount = 0;
	/**
	 * Position, within the current key's string, of the character being cycled.
	 */
	private int multiTapIndex = 0;
	private Command okCommand;
	/**
	 * Ticks for which the cursor stays solid after a cursor move.
	 */
	private int cursorBlink = 10;
	/**
	 * 0 is multi-tap, 1 digits only, 2 masked with the alternate table, 3 the alternate table
	 * unmasked; it also picks the native TextBox constraints.
	 */
	private int inputType = 0;
	/**
	 * 0 is lower case, 1 upper case for one character, 2 upper case, 3 the last character of the
	 * key's string.
	 */
	private int caseMode = 0;

	/**
	 * Static, so each constructor call resets it from fontP for every instance.
	 */
	private static int cursorHeight;
	private static String[] multiTapChars;
	private static final int[] repeatDelays;
	private static int delayIndex;
	private static String[] altMultiTapChars;
	private static int caseCycleKey;

	public TextInput()
	{
		this.title = "";
		this.text = "";
		// Each new instance recomputes the shared cursor height from the current fontP glyph
		// height.
		cursorHeight = Sender.fontP.getGlyphHeight() + 1;

		// Event id 1000 comes back through handleAction, which deletes one character.
		this.handler = new Button(StringTable.deleteLabel, this, 1000, null);

		// A stored 1 means a letter key was seen in an earlier session.
		int unlocked = RecordStorage.readByte(inputUnlockKey);
		if (unlocked == 1) {
			letterInputUnlocked = true;
		}
	}

	public final String getText() {
		return this.text;
	}

	/**
	 * Limits later inserts only; existing longer text is kept.
	 */
	public final void setMaxLength(int value) {
		this.maxLength = value;
	}

	/**
	 * Replaces the whole text and clears any multi-tap window, so the next key starts a new
	 * character; the cursor goes to the end, and null is ignored.
	 */
	public final void setText(String value) {
		if (value != null) {
			this.lastKey = -1984;
			this.repeatCount = 0;
			this.multiTapIndex = 0;
			this.text = value;
			this.displayText = value;
			updateMask();
			this.cursorPos = value.length();
			adjustScroll();
		}
	}

	/**
	 * Only event 1000, from the delete button, is acted on.
	 */
	@Override
	public final void handleAction(int eventId, Object args) {
		switch (eventId) {
		case 1000:
			this.deleteChar();
			return;
		}
	}

	/**
	 * Must run once per tick: it closes multi-tap windows, times the cursor blink and handles taps
	 * on the box.
	 */
	public final void onUpdate() {
		this.blinkTimer += 1;

		if (this.repeatCount > 0) {
			this.repeatCount -= 1;
			// The window has expired: forgetting the key commits the character, and rebuilding the
			// mask lets password mode star it again.
			if (this.repeatCount == 0) {
				this.multiTapIndex = 0;

				// A one-character capital lapses unless the case key opened the window, so mode 1
				// survives the one-tick window set after cycling.
				if ((this.caseMode == 1) && (this.lastKey != caseCycleKey)) {
					this.caseMode = 0;
				}
				this.lastKey = -1984;

				updateMask();
			}
		}
		if (this.cursorBlink > 0) {
			this.cursorBlink -= 1;
		}

		// On a pointer release, a tap inside the box opens the native editor and a tap outside
		// deactivates the field.
		if (MainCanvas.releasePending)
			if (MainCanvas.currentScreen == MainMenu.instance) {
				if (MainMenu.instance == null) {
					MainMenu.instance = new MainMenu();
				}
				// On the main menu the box scrolls with the menu, so its y is shifted up by the
				// scroller offset before hit testing.
				int ty = MainMenu.instance.scroller.offset;
				if (MainCanvas.isPointerInArea(this.x, this.y - ty, this.boxWidth, this.boxHeight))
					openTextBox();
				else
					this.active = false;
			}
			else if (MainCanvas.isPointerInArea(this.x, this.y, this.boxWidth, this.boxHeight))
				openTextBox();
			else
				this.active = false;
	}

	/**
	 * True only for ASCII digits and letters; any other character returns false.
	 */
	public static boolean isAlphanumeric(char c)
	{
		if (((c >= '0') && (c <= '9')) || 
			((c >= 'A') && (c <= 'Z')) || 
			((c >= 'a') && (c <= 'z'))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the decoded text, or "" if anything fails. The last two bytes are a big-endian
	 * 16-bit checksum. Each earlier byte is XORed with (i * 13) & 0xFF and a key byte, and then
	 * another key byte is subtracted. The result must match a rolling hash h = h * 31 + b kept to
	 * 16 bits.
	 */
	private static String decryptString(byte[] data)
	{ try {
		int len = data.length - 2;
		byte[] buf = new byte[len];
		byte[] keyBytes = new byte[]{};

		for (int i = 0; i < len; i++) {
			int code = data[i] & 0xFF;
			code ^= i * 13 & 0xFF;
			buf[i] = ((byte)(code ^ keyBytes[(i * 7 + 3 & 0xF)] & 0xFF));
			buf[i] = ((byte)((buf[i] & 0xFF) - (keyBytes[(i & 0xF)] & 0xFF)));
		}

		int checksum = 0;
		for (int i = 0; i < len; i++) {
			checksum = checksum * 31 + (buf[i] & 0xFF) & 0xFFFF;
		}

		int expected = (data[len] & 0xFF) << 8 | data[(len + 1)] & 0xFF;
		// A mismatch yields the empty string rather than garbled text.
		if (checksum != expected) {
			return "";
		}
		try {
			return new String(buf, 0, len, "UTF-8");
		}
		catch (Exception e) {
			return "";
		}
	} catch (RuntimeException failSoft) { return ""; }
	}

	/**
	 * Only mode 2 rebuilds maskedText, as one '*' per character; during a multi-tap window the
	 * character before the cursor shows in clear, so text "abc" with the cursor at 3 gives "**c".
	 */
	private void updateMask()
	{
		if (this.inputType == 2) {
			this.maskedText = "";
			for (int i = 0; i < this.text.length(); i++)
				this.maskedText += "*";
			if ((this.repeatCount > 0) && (this.cursorPos > 0)) {
				this.maskedText = (this.maskedText.substring(0, this.cursorPos - 1) + this.text.charAt(this.cursorPos - 1) + 
					this.maskedText.substring(this.cursorPos, this.maskedText.length()));
			}
		}
	}

	/**
	 * Draws through drawTitleBar with the text starting 4 pixels in, plus scrollOffset, and
	 * centred vertically; the placeholder stands in when the shown text is empty.
	 */
	public final void paintText(ScaledGraphics g) {
		boolean isFocused = this.active;

		if (this.inputType == 2)
			this.displayText = this.maskedText;
		else
			this.displayText = this.text;
		if (this.displayText.equals(""))
			this.displayText = this.placeholder;
		DialogRenderer.drawTitleBar(g, isFocused, this.x, this.y, this.boxWidth, this.x + 4 + this.scrollOffset, this.y + 
			(this.boxHeight - Sender.fontP.getGlyphHeight()) / 2, this.displayText);

		g.setColor(0);

		// The cursor is hidden during a multi-tap window; otherwise it is solid while cursorBlink
		// is positive and blinks after that.
		if ((this.active) && (this.repeatCount == 0) && (
			(this.cursorBlink > 0) || (this.blinkTimer / 5 % 2 == 0)))
			{
			g.setColor(11184810);
			// A 1-pixel-wide bar in grey 0xAAAAAA, placed just past the width of the text before
			// the cursor.
			g.fillRect(this.x + 5 + this.scrollOffset + 
				Sender.fontP.measureWidth(this.displayText.substring(0, this.cursorPos)) - 1, this.y + (
				this.boxHeight - cursorHeight) / 
				2 + 1, 1, cursorHeight);
		}
	}

	/**
	 * Recomputes scrollOffset from the shown text so the cursor stays visible, then clamps it to
	 * zero or less; it must run after text or cursorPos changes.
	 */
	private void adjustScroll() {
		if (this.inputType == 2)
			this.displayText = this.maskedText;
		else
			this.displayText = this.text;
		// If the text is scrolled but now ends more than 17 pixels short of the right edge, slide
		// it back so it ends at boxWidth - 10.
		if ((this.scrollOffset < 0) && (
			this.scrollOffset + Sender.fontP.measureWidth(this.displayText) < this.boxWidth - 4 - 13)) {
			this.scrollOffset = (this.boxWidth - 10 - Sender.fontP.measureWidth(this.displayText));
		}

		// When the cursor is at or left of the box's left edge, shift the text so the cursor sits
		// 40 pixels in.
		if (this.scrollOffset + Sender.fontP.measureWidth(this.displayText.substring(0, this.cursorPos)) <= 0) {
			this.scrollOffset = (-Sender.fontP.measureWidth(this.displayText.substring(0, this.cursorPos)));
			this.scrollOffset += 40;
		}
		else if (this.scrollOffset + 
			Sender.fontP.measureWidth(this.displayText.substring(0, this.cursorPos)) >= this.boxWidth - 12) {
			// When the cursor is within 12 pixels of the right edge, shift it to boxWidth - 18:
			// with boxWidth 100 and 120 pixels before the cursor, scrollOffset becomes 100 - 10 -
			// 120 - 8 = -38 and the cursor is drawn at x + 86.
			this.scrollOffset = (this.boxWidth - 10 - 
				Sender.fontP.measureWidth(this.displayText.substring(0, this.cursorPos)) - 8);
		}

		// The text never shifts right of its start.
		if (this.scrollOffset > 0)
			this.scrollOffset = 0;
	}

	/**
	 * Works like paintText but uses drawTitleBarWide, which also takes boxHeight. The clip is
	 * opened to the whole screen for the frame, then narrowed to the box interior for the cursor,
	 * and is left narrowed on return.
	 */
	public final void paintClipped(ScaledGraphics g)
	{
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		boolean isFocused = this.active;

		if (this.inputType == 2)
			this.displayText = this.maskedText;
		else
			this.displayText = this.text;
		if (this.displayText.equals(""))
			this.displayText = this.placeholder;
		DialogRenderer.drawTitleBarWide(g, isFocused, this.x, this.y, this.boxWidth, this.boxHeight, this.x + 4 + this.scrollOffset, this.y + 
			(this.boxHeight - Sender.fontP.getGlyphHeight()) / 2, this.displayText);
		g.setClip(this.x + 3, this.y + 1, this.boxWidth - 4, this.boxHeight - 4);

		g.setColor(0);

		if ((this.active) && (this.repeatCount == 0) && (
			(this.cursorBlink > 0) || (this.blinkTimer / 5 % 2 == 0)))
			{
			g.setColor(11184810);
			g.fillRect(this.x + 5 + this.scrollOffset + 
				Sender.fontP.measureWidth(this.displayText.substring(0, this.cursorPos)) - 1, this.y + (
				this.boxHeight - cursorHeight) / 
				2 + 1, 1, cursorHeight);
		}
	}

	/**
	 * Takes effect on the next key, paint or openTextBox; maskedText is not rebuilt here.
	 */
	public final void setInputType(int type) {
		this.inputType = type;
	}

	/**
	 * Returns true for keys 8, -8 and 204, for multi-tap digit keys reaching the end, and for keys
	 * that change nothing. It returns false for direct inserts, case cycling, cursor moves, key 19
	 * and digits whose table entry is empty.
	 */
	public final boolean handleKey(int key) {
		if ((key == 8) || (key == -8) || (key == 204)) {
			deleteChar();
			return true;
		}

		// Any key code from 65 to 122 means a full keyboard is present; the flag is saved so later
		// sessions skip multi-tap as well.
		if ((key >= 65) && (key <= 122) && (letterInputUnlocked == false)) {
			letterInputUnlocked = true;
			RecordStorage.saveByte(inputUnlockKey, 1);
		}

		if (letterInputUnlocked) {
			// A second '-' while lastKey is still 45 and repeatCount is below repeatDelay() turns
			// the '-' before the cursor into '_' instead of adding another.
			if (key == 45)
			{
				if ((key == this.lastKey) && (this.repeatCount < repeatDelay())) {
					this.text = (this.text.substring(0, this.cursorPos - 1) + '_' + this.text.substring(this.cursorPos));
					this.displayText = this.text;
					updateMask();
					adjustScroll();
					this.lastKey = -1984;
					return false;
				}
				this.lastKey = 45;
			}
			// Keys below 32 fall through to the case, navigation and delete handling.
			if (key >= 32) {
				insertChar(key);
				return false;
			}
		}
		// Cycles caseMode through 0, 1, 2, 3 and back to 0; a one-tick window lets onUpdate see
		// the case key as lastKey and keep mode 1.
		if (key == caseCycleKey) {
			this.caseMode += 1;
			if (this.caseMode > 3) {
				this.caseMode = 0;
			}
			this.repeatCount = 1;
			this.lastKey = key;
			return false;
		}
		// '*' (42) and '#' (35) become 58 and 59, so keys 48 to 59 map to table indexes 0 to 11;
		// '*' reads entry 10.
		if (key == 42) {
			key = 58;
		}
		if (key == 35) {
			key = 59;
		}

		if ((key >= 48) && (key <= 59)) {
			// Mode 1 inserts the digit itself with a one-tick window; input types other than 0 to
			// 3 ignore digit keys.
			if ((this.inputType != 0) && (this.inputType != 2) && (this.inputType != 3)) {
				if (this.inputType == 1)
				{
					insertChar(key);
					this.repeatCount = 1;
				}
			} else {
				String[] charSet;
				if ((this.inputType == 2) || (this.inputType == 3)) {
					charSet = altMultiTapChars;
				}
				else {
					charSet = multiTapChars;
				}

				// A key whose table string is empty types its own digit.
				if (charSet[(key - 48)].length() == 0) {
					insertChar(key);
					return false;
				}
				// lastKey holds the key only until onUpdate closes the window, so a repeat within
				// it replaces the character before the cursor with the next one in the key's
				// string, wrapping at the end.
				if (key == this.lastKey)
				{
					this.multiTapIndex = 
						((this.multiTapIndex + 1) % charSet[(key - 48)].length());
					char c = charSet[(key - 48)].charAt(this.multiTapIndex);
					// Mode 3 ignores the tap count and takes the string's last character, so key
					// '0' with " 0" gives '0'; the new-character branch below applies the same
					// rule.
					if (this.caseMode == 0)
					{
						c = Character.toLowerCase(c);
					}
					else if (this.caseMode == 1)
					{
						c = Character.toUpperCase(c);
					}
					else if (this.caseMode == 2)
					{
						c = Character.toUpperCase(c);
					}
					else
					{
						c = charSet[(key - 48)].charAt(charSet[(key - 48)].length() - 1);
					}
					String newText = this.text.substring(0, this.cursorPos - 1) + c;
					if (this.cursorPos < this.text.length()) {
						newText = newText + this.text.substring(this.cursorPos, this.text.length());
					}
					this.text = newText;
					// Each tap restarts the window.
					this.repeatCount = repeatDelay();
					updateMask();
				}
				else if (this.text.length() < this.maxLength) {
					// Mode 1 drops to 0 once a new key follows one still remembered, so it
					// capitalises only one character.
					if ((this.caseMode == 1) && (this.lastKey != -1984)) {
						this.caseMode = 0;
					}
					this.multiTapIndex = 0;
					char c = charSet[(key - 48)].charAt(this.multiTapIndex);
					if (this.caseMode == 0)
					{
						c = Character.toLowerCase(c);
					}
					else if (this.caseMode == 1)
					{
						c = Character.toUpperCase(c);
					}
					else if (this.caseMode == 2)
					{
						c = Character.toUpperCase(c);
					}
					else
					{
						c = charSet[(key - 48)].charAt(charSet[(key - 48)].length() - 1);
					}
					String newText = this.text.substring(0, this.cursorPos) + c;
					if (this.cursorPos < this.text.length()) {
						newText = newText + this.text.substring(this.cursorPos, this.text.length());
					}
					this.text = newText;
					this.repeatCount = repeatDelay();
					this.cursorPos += 1;
					updateMask();
					adjustScroll();
				}
				else {
					// At maxLength the key is dropped and the window forgotten.
					this.lastKey = -1984;
					return true;
				}

				// Remembering the key lets its next press cycle the character instead of adding
				// one.
				this.lastKey = key;
			}
		}
		else {
			// Any other key ends multi-tap cycling; 14 and 15 move the cursor left and right, and
			// 19 deletes.
			this.multiTapIndex = 0;
			this.lastKey = -1984;
			if (key == 14) {
				if (this.cursorPos > 0) {
					this.cursorPos -= 1;
					adjustScroll();
					this.cursorBlink = 10;
					return false;
				}
			} else if (key == 15) {
				if (this.cursorPos < this.text.length()) {
					this.cursorPos += 1;
					adjustScroll();
					this.cursorBlink = 10;
					return false;
				}
			} else {
				if (key == 19) {
					deleteChar();
					return false;
				}
				this.lastKey = key;
			}
		}
		// Reached by unhandled keys, by 14 or 15 at either end of the text, and by multi-tap digit
		// keys.
		return true;
	}

	/**
	 * Length in ticks of a multi-tap window, read from repeatDelays at delayIndex, or 1 when the
	 * index is past the table's end.
	 */
	private static int repeatDelay() {
		return delayIndex < repeatDelays.length ? repeatDelays[delayIndex] : 1;
	}

	/**
	 * Inserts the key's character at the cursor unless text is at maxLength; modes 2 and 3 accept
	 * only ASCII digits and letters.
	 */
	private void insertChar(int key) {
		if ((this.inputType == 2) || (this.inputType == 3)) {
			if (((key < 48) || (key > 57)) && (
				((key < 65) || (key > 90)) && ((key < 97) || (key > 122)))) {
				return;
			}
		}

		if (this.text.length() < this.maxLength) {
			String newText = this.text.substring(0, this.cursorPos) + (char)key;
			if (this.cursorPos < this.text.length()) {
				newText = newText + this.text.substring(this.cursorPos, this.text.length());
			}
			this.text = newText;
			this.cursorPos += 1;
			updateMask();
			adjustScroll();
		}
	}

	/**
	 * Removes the character before the cursor; at position 0 or on empty text nothing happens.
	 */
	public final void deleteChar() {
		if ((this.cursorPos > 0) && (this.text.length() > 0)) {
			this.text = (this.text.substring(0, this.cursorPos - 1) + this.text.substring(this.cursorPos, this.text.length()));
			this.cursorPos -= 1;
			adjustScroll();
			updateMask();
		}
	}

	/**
	 * Hands editing to a native TextBox prefilled with the text and limited to maxLength, with
	 * InputListener receiving the commands; lcdui command type 4 is OK and 3 is CANCEL.
	 */
	public final void openTextBox() {
		this.okCommand = new Command(StringTable.okLabel, 4, 0);

		TextBox box = new TextBox(this.title, "", this.maxLength, 0);
		box.addCommand(this.okCommand);
		box.addCommand(new Command(backCommandLabel, 3, 
			0));
		box.setCommandListener(new InputListener(this, box));
		try
		{
			// In MIDP's TextField constants 65536 is PASSWORD, 2 NUMERIC and 0 ANY; if setting
			// them throws, the error is printed and the box is still shown.
			if (this.inputType == 2)
				box.setConstraints(65536);
			else if (this.inputType == 1)
				box.setConstraints(2);
			else
				box.setConstraints(0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		box.setString(this.text);
		box.setMaxSize(this.maxLength);
		// midlet must be set before this runs, since the box is shown through its Display.
		Display.getDisplay(midlet).setCurrent(box);
	}

	/**
	 * Fills the static label and key-table strings through decryptString.
	 */
	private static void initStrings()
	{
		backCommandLabel = decryptString(new byte[]{});
		inputUnlockKey = decryptString(new byte[]{});
		keyChars1 = decryptString(new byte[]{});
		keyChars2 = decryptString(new byte[]{});
		keyChars3 = decryptString(new byte[]{});
		keyChars4 = decryptString(new byte[]{});
		keyChars5 = decryptString(new byte[]{});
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
		keyChars6 = decryptString(encoded);
		keyChars7 = decryptString(new byte[]{});
		keyChars8 = decryptString(new byte[]{});
		keyChars9 = decryptString(new byte[]{});
		altKeyChars2 = decryptString(new byte[]{});
		altKeyChars3 = decryptString(new byte[]{});
		altKeyChars4 = decryptString(new byte[]{});
		altKeyChars6 = decryptString(new byte[]{});
		altKeyChars8 = decryptString(new byte[]{});
		altKeyChars9 = decryptString(new byte[]{});
		caseName0 = decryptString(new byte[]{});
		byte[] encoded2 = new byte[5];
		encoded2[1] = -66;
		encoded2[2] = -30;
		encoded2[4] = 66;
		caseName1 = decryptString(encoded2);
		byte[] encoded3 = new byte[5];
		encoded3[1] = -34;
		encoded3[2] = 2;
		encoded3[3] = -4;
		encoded3[4] = 66;
		caseName2 = decryptString(encoded3);
		caseName3 = decryptString(new byte[]{});
	}

	private static String backCommandLabel;

	/**
	 * Record key under which the letter-input flag is stored.
	 */
	private static String inputUnlockKey;

	private static String keyChars1;

	private static String keyChars2;

	private static String keyChars3;

	private static String keyChars4;

	private static String keyChars5;

	private static String keyChars6;

	private static String keyChars7;

	private static String keyChars8;

	private static String keyChars9;

	private static String altKeyChars2;

	private static String altKeyChars3;

	private static String altKeyChars4;

	private static String altKeyChars6;

	private static String altKeyChars8;

	private static String altKeyChars9;

	private static String caseName0;

	private static String caseName1;

	private static String caseName2;

	private static String caseName3;

	/**
	 * initStrings runs first because the tables below read the strings it sets.
	 */
	static
	{
		initStrings();
		delayIndex = 2;

		// repeatDelay() reads this table at delayIndex.
		repeatDelays = new int[] {};

		// Recomputed from the font by each constructor.
		cursorHeight = 0;

		// Indexed by key code minus 48: entries 0 to 9 serve the digit keys, 10 '*' and 11 '#';
		// key '0' cycles a space, then '0'.
		multiTapChars = new String[] {
			" 0", 
			keyChars1, 
			keyChars2, 
			keyChars3, 
			keyChars4, 
			keyChars5, 
			keyChars6, 
			keyChars7, 
			keyChars8, 
			keyChars9, 
			"*", 
			"#" 
		};

		// Used in modes 2 and 3, where '*' and '#' both type '0' and entries 5 and 7 reuse the
		// main table's strings.
		altMultiTapChars = new String[] { 
			"0", 
			"1", 
			altKeyChars2, 
			altKeyChars3, 
			altKeyChars4, 
			keyChars5, 
			altKeyChars6, 
			keyChars7, 
			altKeyChars8, 
			altKeyChars9, 
			"0", 
			"0" 
		};

		String[] caseNames = new String[] { caseName0, caseName1, caseName2, caseName3 };

		// Key code 11 cycles caseMode in handleKey.
		caseCycleKey = 11;
		new SyncList();

		int[][] uiLayout = {};
	}
}
