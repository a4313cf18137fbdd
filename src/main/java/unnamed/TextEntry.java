/*
 * Single-line text field for keypad or pointer input: handleKey edits an internal string with
 * multi-tap digit cycling, direct character keys and cursor keys; update advances per-frame timers
 * and opens the native TextBox on a tap inside the field; paint or paintText draws the text and a
 * scrolled caret. Edits pass through insertChar, deleteChar or the multi-tap branch, then
 * updateMask rebuilds the starred copy for mode 2 and updateScroll keeps the caret inside the box.
 * Multi-tap state is lastKey, cycleIndex and keyRepeatTimer: a repeated key inside the timer
 * window replaces the previous character instead of adding one. The static letterEntered flag,
 * persisted through SaveStore, is shared by every instance and switches handleKey to direct
 * character insertion.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import lib.Display;
import lib.TextBox;

public final class TextEntry implements Listener {
	public boolean enabled;
	/**
	 * Frames left in the multi-tap window; while positive the caret is hidden and, in mode 2, the
	 * last typed character stays visible. Reaching zero in update ends the window.
	 */
	private int keyRepeatTimer;
	/**
	 * Length limit checked before each insertion and also handed to the native TextBox.
	 */
	private int maxLength;
	/**
	 * Caret index into text, from 0 to text.length(); the character just before it is the one
	 * deleted or replaced by a repeated tap.
	 */
	private int cursorPos;
	/**
	 * 0 uses multiTapChars, 1 inserts keypad key codes as they are, 2 masks the text and uses
	 * altMultiTapChars, 3 uses altMultiTapChars unmasked; modes 2 and 3 also limit insertChar to
	 * ASCII letters and digits.
	 */
	private int inputMode;
	private boolean dirty;
	private Command okCommand;
	// -1984 marks that no key is pending
	private int lastKey;
	/**
	 * Caret height in pixels, one more than the font height; static, so each constructor call sets
	 * it for all instances.
	 */
	private static int cursorHeight;
	/**
	 * The string last chosen for drawing: text, maskedText or the placeholder.
	 */
	private String displayText;
	/**
	 * Starred copy of text, rebuilt only while inputMode is 2.
	 */
	private String maskedText;
	/**
	 * Position inside the current key's character list during a multi-tap sequence.
	 */
	private int cycleIndex;
	/**
	 * Horizontal text shift in pixels, held at or below zero so long text slides left to keep the
	 * caret visible.
	 */
	private int scrollOffset;
	/**
	 * Frames during which the caret is drawn steadily; set to 10 after each cursor move.
	 */
	private int blinkTimer;
	/**
	 * Counts update calls; the caret blink is derived from it divided by 5.
	 */
	private int frameCounter;
	/**
	 * Multi-tap window lengths in frames, indexed by repeatDelayIndex.
	 */
	private static final int[] repeatDelays;
	private static int repeatDelayIndex;
	private String text;
	/**
	 * 0 lower case, 1 one capital then back to 0, 2 upper case until toggled again, 3 the last
	 * character of the key's list; cycled by caseToggleKey.
	 */
	private int caseMode;
	public String title;
	public String defaultText;
	public String placeholder;
	/**
	 * Label of the type-3 command added in openTextBox.
	 */
	private static String cancelLabel = decodeString(new byte[]{});
	/**
	 * SaveStore key under which letterEntered is stored as the byte 1.
	 */
	private static String inputFlagKey = decodeString(new byte[]{});
	/**
	 * Each keyCharsN fills slot N of multiTapChars; the altKeyChars strings fill the matching
	 * slots of altMultiTapChars.
	 */
	private static String keyChars1 = decodeString(new byte[]{});
	private static String keyChars2 = decodeString(new byte[]{});
	private static String keyChars3 = decodeString(new byte[]{});
	private static String keyChars4 = decodeString(new byte[]{});
	private static String keyChars5 = decodeString(new byte[]{});
	private static String keyChars6 = decodeString(new byte[]{
		(byte) 44,
		(byte) 138,
		(byte) 238,
		(byte) 141,
		(byte) 144,
		(byte) 168,
		(byte) 68,
		(byte) 86,
		(byte) 67,
		(byte) 11,
		(byte) 218,
		(byte) 213,
		(byte) 27,
		(byte) 141,
		(byte) 165,
		(byte) 240,
		(byte) 86,
		(byte) 156,
		(byte) 144,
		(byte) 216,
		(byte) 222,
		(byte) 38,
		(byte) 12,
		(byte) 193,
		(byte) 19,
		(byte) 59,
		(byte) 240,
		(byte) 39,
		(byte) 241,
		(byte) 151,
		(byte) 191,
		(byte) 146,
		(byte) 120,
		(byte) 130,
		(byte) 0,
		(byte) 54,
		(byte) 120,
		(byte) 16,
		(byte) 194,
		(byte) 201,
		(byte) 255,
		(byte) 141,
		(byte) 174,
		(byte) 25,
		(byte) 79,
		(byte) 75,
		(byte) 47,
		(byte) 4,
		(byte) 142,
		(byte) 15,
		(byte) 165,
		(byte) 10,
		(byte) 227
	});
	private static String keyChars7 = decodeString(new byte[]{});
	private static String keyChars8 = decodeString(new byte[]{});
	private static String keyChars9 = decodeString(new byte[]{});
	private static String altKeyChars2 = decodeString(new byte[]{});
	private static String altKeyChars3 = decodeString(new byte[]{});
	private static String altKeyChars4 = decodeString(new byte[]{});
	private static String altKeyChars6 = decodeString(new byte[]{});
	private static String altKeyChars8 = decodeString(new byte[]{});
	private static String altKeyChars9 = decodeString(new byte[]{});
	private static String modeLabel0 = decodeString(new byte[]{});
	private static String modeLabel1 = decodeString(new byte[]{(byte) 0, (byte) 190, (byte) 226, (byte) 0, (byte) 66});
	private static String modeLabel2 = decodeString(new byte[]{(byte) 0, (byte) 222, (byte) 2, (byte) 252, (byte) 66});
	private static String modeLabel3 = decodeString(new byte[]{});
	/**
	 * Field bounds in pixels, used both for drawing and for the tap hit test in update.
	 */
	public int posX;
	public int posY;
	public int width;
	public int height;
	/**
	 * Built with event id 1000 and this field as its listener; handleEvent maps that id to
	 * deleteChar.
	 */
	public MenuItem timer;
	public static MainCanvas displayManager;
	/**
	 * Key code 11 cycles caseMode instead of entering a character.
	 */
	private static int caseToggleKey = 11;
	/**
	 * Once set, every key code of 32 or more, digits included, is inserted directly instead of
	 * going through multi-tap.
	 */
	public static boolean letterEntered;
	/**
	 * Selects the highlighted frame and whether the caret is drawn; update clears it on a tap
	 * outside the field.
	 */
	public boolean focused;
	/**
	 * openTextBox reaches the Display through this, so it must be set before a tap opens the box.
	 */
	public static GameMidlet midlet;
	// Characters cycled through per key 0-9, '*' and '#'
	private static String[] multiTapChars = new String[]{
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
	// Character set used by masked and restricted input modes
	private static String[] altMultiTapChars = new String[]{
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

	/**
	 * Starts empty with the caret at 0, no pending key and a 500-character limit, and restores
	 * letterEntered when the saved flag is 1.
	 */
	public TextEntry() {
		this.defaultText = "";
		this.placeholder = "";
		this.text = "";
		this.maskedText = "";
		this.displayText = "";
		this.dirty = false;
		this.cursorPos = 0;
		this.frameCounter = 0;
		this.maxLength = 500;
		this.scrollOffset = 0;
		this.lastKey = -1984;
		this.keyRepeatTimer = 0;
		this.cycleIndex = 0;
		// The caret starts in its steady phase for 10 frames.
		this.blinkTimer = 10;
		this.inputMode = 0;
		this.caseMode = 0;
		this.title = "";
		this.text = "";
		cursorHeight = 1 + FontMetrics.font.getHeight();
		this.timer = new MenuItem(StringTable3.timerLabel, this, 1000, null);
		// letterEntered is static, so the saved flag turns on direct input for every instance.
		if (SaveStore.readByte(inputFlagKey) == 1) {
			letterEntered = true;
		}

	}

	public final String getText() {
		return this.text;
	}

	/**
	 * Only id 1000 does anything; other ids are ignored.
	 */
	@Override
	public final void handleEvent(int eventId, Object data) {
		switch (eventId) {
			case 1000:
				this.deleteChar();
				return;
			default:
		}
	}

	/**
	 * Replaces the whole text, ends any multi-tap sequence and puts the caret at the end; null is
	 * ignored. updateMask runs before cursorPos moves, but keyRepeatTimer is already 0, so no
	 * character is revealed and the old position is never read.
	 */
	public final void setText(String newText) {
		if (newText != null) {
			this.lastKey = -1984;
			this.keyRepeatTimer = 0;
			this.cycleIndex = 0;
			this.text = newText;
			this.displayText = newText;
			this.updateMask();
			this.cursorPos = newText.length();
			this.updateScroll();
		}
	}

	/**
	 * Called once per frame: advances the blink counters, closes an expired multi-tap window, then
	 * handles a pointer release by opening the native box on a tap inside the field or dropping
	 * focus on a tap outside.
	 */
	public final void update() {
		this.frameCounter++;
		if (this.keyRepeatTimer > 0) {
			--this.keyRepeatTimer;
			// When the window closes, the next press of the same key starts a new character, a
			// one-shot capital reverts unless the last key was the toggle itself, and the mask
			// hides the revealed character again.
			if (this.keyRepeatTimer == 0) {
				this.cycleIndex = 0;
				if (this.caseMode == 1 && this.lastKey != caseToggleKey) {
					this.caseMode = 0;
				}

				this.lastKey = -1984;
				this.updateMask();
			}
		}

		if (this.blinkTimer > 0) {
			--this.blinkTimer;
		}

		if (GameView2.releaseFlag) {
			int listTop;
			// On the main menu the hit test subtracts the menu list's top offset from posY; for
			// example, posY 200 with a list top of 50 tests y 150.
			if (GameView2.screen == MainMenu.instance) {
				if (MainMenu.instance == null) {
					MainMenu.instance = new MainMenu();
				}

				listTop = MainMenu.instance.menuList.top;
				if (!GameView2.isPointerInRect(this.posX, this.posY - listTop, this.width, this.height)) {
					this.focused = false;
					return;
				}

				this.openTextBox();
				return;
			}

			if (GameView2.isPointerInRect(this.posX, this.posY, this.width, this.height)) {
				this.openTextBox();
				return;
			}

			this.focused = false;
			return;
		}

	}

	/**
	 * True only for ASCII 0-9, A-Z and a-z; any other character, accented letters included, gives
	 * false.
	 */
	public static boolean isAlphanumeric(char c) {
		return c >= 48 && c <= 57 || c >= 65 && c <= 90 || c >= 97 && c <= 122;
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields ""
	private static String decodeString(byte[] data) {
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = new byte[]{};

		for (int i = 0; i < length; ++i) {
			// Each byte is XORed with the low byte of i*13 and with one key byte, then a second
			// key byte is subtracted, all modulo 256.
			decoded[i] = (byte) (((data[i] & 255 ^ (i * 13 & 255)) ^ (key[7 * i + 3 & 15] & 255)) - (key[i & 15] & 255) & 255);
		}

		length = 0;

		for (int i = 0; i < decoded.length; ++i) {
			// Reuses length as a 16-bit rolling hash, h = (31*h + b) & 0xFFFF, compared below with
			// the two trailing bytes read big-endian.
			length = 31 * length + (decoded[i] & 255) & '\uffff';
		}

		if (length != ((data[decoded.length] & 255) << 8 | data[decoded.length + 1] & 255)) {
			return "";
		} else {
			try {
				return new String(decoded, 0, decoded.length, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}
	}

	/**
	 * Acts only in mode 2: rebuilds maskedText as one '*' per character, then, inside a multi-tap
	 * window, shows the real character just before the caret. Example: text "abc", cursorPos 3,
	 * timer running gives "**c". Other modes leave maskedText unchanged.
	 */
	private void updateMask() {
		if (this.inputMode == 2) {
			this.maskedText = "";

			for (int i = 0; i < this.text.length(); ++i) {
				this.maskedText = this.maskedText + "*";
			}

			// Briefly reveal the character just typed
			if (this.keyRepeatTimer > 0 && this.cursorPos > 0) {
				this.maskedText = this.maskedText.substring(0, this.cursorPos - 1) + this.text.charAt(this.cursorPos - 1) + this.maskedText.substring(this.cursorPos, this.maskedText.length());
				return;
			}
		}

	}

	/**
	 * Draws the field with drawTitleBar at the current scroll offset and no clip, then the caret;
	 * an empty shown text is replaced by the placeholder.
	 */
	public final void paintText(ScaledGraphics g) {
		boolean isFocused = this.focused;
		if (this.inputMode == 2) {
			this.displayText = this.maskedText;
		} else {
			this.displayText = this.text;
		}

		if (this.displayText.equals("")) {
			this.displayText = this.placeholder;
		}

		Panels.drawTitleBar(g, isFocused, this.posX, this.posY, this.width, 4 + this.scrollOffset + this.posX, this.posY + (this.height - FontMetrics.font.getHeight()) / 2, this.displayText);
		g.setColor(0);
		// The caret is hidden during a multi-tap window; otherwise it stays on while blinkTimer
		// runs, then shows on frames 0-4, hides on 5-9, and so on.
		if (this.focused && this.keyRepeatTimer == 0 && (this.blinkTimer > 0 || this.frameCounter / 5 % 2 == 0)) {
			g.setColor(11184810);
			// Caret x is posX + scrollOffset + 5 plus the width of the text before the caret,
			// minus 1. Example: posX 10, scrollOffset -13, prefix 95 px gives 10 - 13 + 5 + 95 - 1
			// = 96.
			g.fillRect(5 + this.scrollOffset + this.posX + FontMetrics.font.stringWidth(this.displayText.substring(0, this.cursorPos)) - 1, this.posY + (this.height - cursorHeight) / 2 + 1, 1, cursorHeight);
		}

	}

	/**
	 * Hands editing to a native TextBox titled with title, preloaded with text and limited to
	 * maxLength, and makes it the current Display screen; a TextBoxListener built with this field
	 * and the box receives its commands.
	 */
	public final void openTextBox() {
		// Command type 4 is MIDP's OK, and type 3 below is CANCEL.
		this.okCommand = new Command(StringTable3.okLabel, 4, 0);
		TextBox box;
		(box = new TextBox(this.title, "", this.maxLength, 0)).addCommand(this.okCommand);
		box.addCommand(new Command(cancelLabel, 3, 0));
		box.setCommandListener(new TextBoxListener(this, box));

		try {
			// 65536, 2 and 0 are the MIDP PASSWORD, NUMERIC and ANY constraint values; mode 3
			// falls to ANY. If setting fails, the error is printed and the box keeps the 0 it was
			// built with.
			if (this.inputMode == 2) {
				box.setConstraints(65536);
			} else if (this.inputMode == 1) {
				box.setConstraints(2);
			} else {
				box.setConstraints(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		box.setString(this.text);
		box.setMaxSize(this.maxLength);
		Display.getDisplay(midlet).setCurrent(box);
	}

	/**
	 * Removes the character before the caret and steps the caret back; does nothing at position 0
	 * or on empty text.
	 */
	public final void deleteChar() {
		if (this.cursorPos > 0 && this.text.length() > 0) {
			this.text = this.text.substring(0, this.cursorPos - 1) + this.text.substring(this.cursorPos, this.text.length());
			--this.cursorPos;
			this.updateScroll();
			this.updateMask();
		}

	}

	/**
	 * Keeps the caret inside the box by adjusting scrollOffset: text shifted left that now ends
	 * short of the right edge is pulled back right; a caret left of the start makes the text jump
	 * so the caret sits 40 px in; a caret near the right edge shifts the text so the caret sits
	 * width - 18 px in; finally any positive offset is clamped to 0.
	 */
	private void updateScroll() {
		if (this.inputMode == 2) {
			this.displayText = this.maskedText;
		} else {
			this.displayText = this.text;
		}

		if (this.scrollOffset < 0 && FontMetrics.font.stringWidth(this.displayText) + this.scrollOffset < this.width - 4 - 13) {
			this.scrollOffset = this.width - 10 - FontMetrics.font.stringWidth(this.displayText);
		}

		if (this.scrollOffset + FontMetrics.font.stringWidth(this.displayText.substring(0, this.cursorPos)) <= 0) {
			this.scrollOffset = -FontMetrics.font.stringWidth(this.displayText.substring(0, this.cursorPos));
			this.scrollOffset += 40;
		} else if (this.scrollOffset + FontMetrics.font.stringWidth(this.displayText.substring(0, this.cursorPos)) >= this.width - 12) {
			// Example: width 100, prefix 95 px, offset 0; 95 >= 88, so the offset becomes 100 - 10
			// - 95 - 8 = -13 and the caret lands at 82.
			this.scrollOffset = this.width - 10 - FontMetrics.font.stringWidth(this.displayText.substring(0, this.cursorPos)) - 8;
		}

		if (this.scrollOffset > 0) {
			this.scrollOffset = 0;
		}

	}

	/**
	 * Like paintText, but draws the wide title bar with the full height and restricts the caret to
	 * the inner area; the clip is reset to the whole screen first and is left at the inner area
	 * afterwards.
	 */
	public final void paint(ScaledGraphics g) {
		g.setClip(0, 0, GameView2.screenWidth, GameView2.screenHeight);
		boolean isFocused = this.focused;
		if (this.inputMode == 2) {
			this.displayText = this.maskedText;
		} else {
			this.displayText = this.text;
		}

		if (this.displayText.equals("")) {
			this.displayText = this.placeholder;
		}

		Panels.drawTitleBarWide(g, isFocused, this.posX, this.posY, this.width, this.height, 4 + this.scrollOffset + this.posX, this.posY + (this.height - FontMetrics.font.getHeight()) / 2, this.displayText);
		g.setClip(this.posX + 3, this.posY + 1, this.width - 4, this.height - 4);
		g.setColor(0);
		if (this.focused && this.keyRepeatTimer == 0 && (this.blinkTimer > 0 || this.frameCounter / 5 % 2 == 0)) {
			g.setColor(11184810);
			g.fillRect(5 + this.scrollOffset + this.posX + FontMetrics.font.stringWidth(this.displayText.substring(0, this.cursorPos)) - 1, this.posY + (this.height - cursorHeight) / 2 + 1, 1, cursorHeight);
		}

	}

	public final void setInputMode(int inputMode) {
		this.inputMode = inputMode;
	}

	/**
	 * Existing text longer than the new limit is kept; only further insertions are blocked.
	 */
	public final void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * Handles one key code. Returns false after a direct insertion, a '-' to '_' swap, a case
	 * toggle, an actual cursor move or a delete via 19; returns true after a keypad digit, a
	 * backspace code or any other key.
	 */
	public final boolean handleKey(int keyCode) {
		if (keyCode != 8 && keyCode != -8 && keyCode != 204) {
			// The first key code in 65-122 switches every instance to direct insertion and saves
			// the flag so new instances restore it.
			if (keyCode >= 65 && keyCode <= 122 && !letterEntered) {
				letterEntered = true;
				SaveStore.saveByte(inputFlagKey, 1);
			}

			if (letterEntered) {
				if (keyCode == 45) {
					// When lastKey is still 45 and the timer is below the current delay, the
					// character before the caret becomes '_' instead of another '-' being
					// inserted.
					if (keyCode == this.lastKey && this.keyRepeatTimer < repeatDelays[repeatDelayIndex]) {
						this.text = this.text.substring(0, this.cursorPos - 1) + '_' + this.text.substring(this.cursorPos);
						this.displayText = this.text;
						this.updateMask();
						this.updateScroll();
						this.lastKey = -1984;
						return false;
					}

					this.lastKey = 45;
				}

				// Codes below 32 fall through to the keypad handling below.
				if (keyCode >= 32) {
					this.insertChar(keyCode);
					return false;
				}
			}

			// Cycles caseMode 0, 1, 2, 3, 0 and opens a one-frame window, so update's timeout sees
			// lastKey as the toggle and keeps a pending one-shot capital.
			if (keyCode == caseToggleKey) {
				++this.caseMode;
				if (this.caseMode > 3) {
					this.caseMode = 0;
				}

				this.keyRepeatTimer = 1;
				this.lastKey = keyCode;
				return false;
			} else {
				// '*' and '#' map to the slots after '9'
				if (keyCode == 42) {
					keyCode = 58;
				}

				if (keyCode == 35) {
					keyCode = 59;
				}

				// After the remap, keyCode - 48 indexes the character tables from 0 to 11.
				if (keyCode >= 48 && keyCode <= 59) {
					// Mode 1 inserts the key's own character, and a timer of 1 hides the caret for
					// one frame; modes above 3 do nothing here.
					if (this.inputMode != 0 && this.inputMode != 2 && this.inputMode != 3) {
						if (this.inputMode == 1) {
							this.insertChar(keyCode);
							this.keyRepeatTimer = 1;
						}
					} else {
						String[] chars;
						if (this.inputMode == 2 || this.inputMode == 3) {
							chars = altMultiTapChars;
						} else {
							chars = multiTapChars;
						}

						char ch;
						// Same key inside the window: cycleIndex advances with wrap-around and
						// overwrites the character before the caret. Example: key '0' uses " 0",
						// so presses give ' ', then change it to '0', then back to ' '.
						if (keyCode == this.lastKey) {
							this.cycleIndex = (this.cycleIndex + 1) % chars[keyCode - 48].length();
							ch = chars[keyCode - 48].charAt(this.cycleIndex);
							if (this.caseMode == 0) {
								ch = Character.toLowerCase(ch);
							} else if (this.caseMode == 1) {
								ch = Character.toUpperCase(ch);
							} else if (this.caseMode == 2) {
								ch = Character.toUpperCase(ch);
							} else {
								// caseMode 3 always gives the list's last character, whatever
								// cycleIndex is.
								ch = chars[keyCode - 48].charAt(chars[keyCode - 48].length() - 1);
							}

							String newText = this.text.substring(0, this.cursorPos - 1) + ch;
							if (this.cursorPos < this.text.length()) {
								newText = newText + this.text.substring(this.cursorPos, this.text.length());
							}

							this.text = newText;
							this.keyRepeatTimer = repeatDelays[repeatDelayIndex];
							this.updateMask();
						} else if (this.text.length() < this.maxLength) {
							// A one-shot capital ends when a different key follows while the
							// previous sequence is still open.
							if (this.caseMode == 1 && this.lastKey != -1984) {
								this.caseMode = 0;
							}

							this.cycleIndex = 0;
							ch = chars[keyCode - 48].charAt(this.cycleIndex);
							if (this.caseMode == 0) {
								ch = Character.toLowerCase(ch);
							} else if (this.caseMode == 1) {
								ch = Character.toUpperCase(ch);
							} else if (this.caseMode == 2) {
								ch = Character.toUpperCase(ch);
							} else {
								ch = chars[keyCode - 48].charAt(chars[keyCode - 48].length() - 1);
							}

							String newText = this.text.substring(0, this.cursorPos) + ch;
							if (this.cursorPos < this.text.length()) {
								newText = newText + this.text.substring(this.cursorPos, this.text.length());
							}

							this.text = newText;
							this.keyRepeatTimer = repeatDelays[repeatDelayIndex];
							++this.cursorPos;
							this.updateMask();
							this.updateScroll();
						} else {
							this.lastKey = -1984;
							return true;
						}

						this.lastKey = keyCode;
					}

					return true;
				} else {
					// Any other key ends the multi-tap sequence. Keys 14 and 15 move the caret
					// left and right and restart the steady-caret period; 19 deletes.
					this.cycleIndex = 0;
					this.lastKey = -1984;
					if (keyCode == 14) {
						if (this.cursorPos > 0) {
							--this.cursorPos;
							this.updateScroll();
							this.blinkTimer = 10;
							return false;
						}
					} else if (keyCode == 15) {
						if (this.cursorPos < this.text.length()) {
							++this.cursorPos;
							this.updateScroll();
							this.blinkTimer = 10;
							return false;
						}
					} else {
						if (keyCode == 19) {
							this.deleteChar();
							return false;
						}

						// Unhandled codes are kept in lastKey and return true.
						this.lastKey = keyCode;
					}

					return true;
				}
			}
		} else {
			// Key codes 8, -8 and 204 all act as backspace, checked before any other handling.
			this.deleteChar();
			return true;
		}
	}

	/**
	 * Inserts keyCode as a character at the caret and advances it, only while the text is under
	 * maxLength; in modes 2 and 3 only ASCII letters and digits pass. Example: text "ab", caret 1,
	 * key 'x' gives "axb" with the caret at 2.
	 */
	private void insertChar(int keyCode) {
		if ((this.inputMode != 2 && this.inputMode != 3 || keyCode >= 48 && keyCode <= 57 || keyCode >= 65 && keyCode <= 90 || keyCode >= 97 && keyCode <= 122) && this.text.length() < this.maxLength) {
			String newText = this.text.substring(0, this.cursorPos) + (char) keyCode;
			if (this.cursorPos < this.text.length()) {
				newText = newText + this.text.substring(this.cursorPos, this.text.length());
			}

			this.text = newText;
			++this.cursorPos;
			this.updateMask();
			this.updateScroll();
		}

	}

	static {
		repeatDelays = new int[]{};
		// Index 2 picks the repeatDelays entry used for every multi-tap window and for the '-'
		// check.
		repeatDelayIndex = 2;
		String[] modeLabels = {modeLabel0, modeLabel1, modeLabel2, modeLabel3};
		int[][] emptyTable = {};
		new ClassLoadHook();
	}
}
