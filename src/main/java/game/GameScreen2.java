/*
 * Base for screens with three soft-key buttons along the bottom edge. render draws a header line
 * and then one set of soft keys, chosen by precedence: a current MessagePopup first, else a
 * visible InputPanel, else this screen's own buttons when no overlay or shop panel is active. On
 * Game screens it also draws three info lines. handleInput turns keys 5, 12 and 13, or taps found
 * by isButtonHit, into fire() calls on the center, left or right button, redirecting to the
 * InputPanel's ok, cancel or send button while that panel is visible. activeButton and the layout
 * sizes are static, shared by every instance.
 */
package game;

import java.util.Random;

// ソフトキー付き画面の基底クラス
public class GameScreen2{
	public Button leftButton;
	private static String countLabel;
	/**
	 * Slot under the pointer as set by isButtonHit: -1 none, 0 left, 1 center, 2 right;
	 * handleInput resets it to -1 after firing.
	 */
	public static int activeButton;
	public Button rightButton;
	public static int padding;
	private static String middleLineLabel;
	public static int tick;
	public static int buttonWidth;
	/**
	 * Starts at 22; updateButtonHeight later sets 26 on touch devices, else 24.
	 */
	public static int buttonHeight;
	private static String topLineLabel;
	public Button centerButton;

	static{
		initStrings();
		new Random();
		tick = 0;
		// One text line plus 8 pixels, e.g. a 12-pixel glyph gives 20.
		padding = Sender.fontP.getGlyphHeight() + 8;
		// Reads ScaledGraphics.scale when this class initializes, so it is 70 at scale 1 and 140
		// at scale 2.
		buttonWidth = 70 * ScaledGraphics.scale;
		buttonHeight = 22;
		activeButton = -1;
		new SyncList();
	}

	public void render(ScaledGraphics g){
		// Undoes the current translation so the drawing below uses screen coordinates; the clip
		// then covers the whole screen plus one extra row.
		g.translate(-g.getOffsetX(), -g.getOffsetY());
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight + 1);
		DialogRenderer.drawHeaderLine(g);
		// Only one soft-key set is drawn; the first matching case wins.
		if(MessagePopup.current != null)
			DialogRenderer.drawSlots(g, null, MessagePopup.current.nextPopup, null);
		else if(InputPanel.getInstance().visible)
			DialogRenderer.drawSlots(g, InputPanel.getInstance().cancelButton, InputPanel.getInstance().okButton, InputPanel.getInstance().sendButton);
		else if(MainCanvas.currentOverlay == null && !MainCanvas.shopPanel.active)
			DialogRenderer.drawSlots(g, leftButton, centerButton, rightButton);
		if(MainCanvas.currentScreen instanceof Game){
			Sender.fontK.drawTextShadowed(g, new StringBuilder(topLineLabel).append(Config.topLineValue).toString(), Config.infoX + 5, Config.infoY + 5, 0, Sender.fontL);
			Sender.fontK.drawTextShadowed(g, new StringBuilder(middleLineLabel).append(Config.middleLineValue).toString(), Config.infoX + 5, Config.infoY + 15, 0, Sender.fontL);
			// Shows the local player's count as current/max, e.g. 3 and 10 give "3/10" after the
			// label.
			Sender.fontK.drawTextShadowed(g, new StringBuilder(countLabel).append(Player.getLocalPlayer().currentCount).append("/").append(Player.getLocalPlayer().maxCount).toString(), Config.infoX + 5, Config.infoY + 25, 0, Sender.fontL);
		}
	}

	public void onEnter(){
	}

	public void onExit(){
	}

	// 埋め込み文字列を復号する（チェックサム不一致なら空文字）
	private static String decodeString(byte[] data){ try {
		// Each decoded byte undoes an XOR with (i * 13) & 0xFF, a second XOR with the key byte at
		// (i * 7 + 3) & 15 and a subtraction of the key byte at i & 15, all modulo 256. The last
		// two input bytes are not decoded; they hold the checksum.
		int len = data.length;
		int realLen = len - 2;
		byte[] raw = new byte[realLen];
		byte[] key = new byte[] {};
		int i = 0;
		while(i < realLen){
			int xored = (data[i] & 0xFF) ^ ((i * 13) & 0xFF);
			xored ^= (key[(i * 7 + 3) & 15] & 0xFF);
			raw[i] = (byte) (((xored - (key[i & 15] & 0xFF))) & 0xFF);
			i++;
		}
		int calcChecksum = 0;
		for(i = 0; i < realLen; i++){
			// Rolling hash h = (h * 31 + b) mod 65536, e.g. decoded bytes 1, 2 give 1 and then 33.
			calcChecksum = ((calcChecksum * 31) + (raw[i] & 0xFF)) & 0xFFFF;
		}
		// The checksum is stored high byte first, so trailing bytes 0x00, 0x21 give 33; a failed
		// UTF-8 conversion or any runtime exception also yields the empty string.
		int storedChecksum = ((data[realLen] & 0xFF) << 8) | (data[realLen + 1] & 0xFF);
		if(calcChecksum != storedChecksum) return "";
		try{
			return new String(raw, 0, realLen, "UTF-8");
		}catch(Exception e){
			return "";
		}
	} catch (RuntimeException failSoft) { return ""; }
	}

	public void onKey(int key){
	}

	public static boolean isButtonHit(Button btn){
		if(btn == null) return false;
		// A button with both x and y nonzero uses its own position and hit test; any other button
		// is matched against the fixed soft-key slots below.
		if(btn.y != 0 && btn.x != 0) return btn.isPointerOver();
		if(MainCanvas.currentOverlay != null){
			// Slots start at screenHeight - buttonHeight - 5 and are buttonHeight + 10 tall; the
			// center slot's x is (screenWidth - buttonWidth) >> 1, e.g. (240 - 70) >> 1 = 85.
			// Hovering sets activeButton even without a tap, and a hit needs both tapPending and
			// releasePending.
			if(MainCanvas.currentOverlay.firstButton != null && MainCanvas.isPointerInArea((MainCanvas.screenWidth - buttonWidth) >> 1, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)){
				activeButton = 1;
				if(btn == MainCanvas.currentOverlay.firstButton && MainCanvas.tapPending && MainCanvas.releasePending) return true;
			}
			if(((BaseScreen) MainCanvas.currentOverlay).secondButton != null && MainCanvas.isPointerInArea(0, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)){
				activeButton = 0;
				if(btn == ((BaseScreen) MainCanvas.currentOverlay).secondButton && MainCanvas.tapPending && MainCanvas.releasePending) return true;
			}
			if(((BaseScreen) MainCanvas.currentOverlay).thirdButton != null && MainCanvas.isPointerInArea(MainCanvas.screenWidth - buttonWidth, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)){
				activeButton = 2;
				// The right slot also accepts the InputPanel's send button.
				if((btn == ((BaseScreen) MainCanvas.currentOverlay).thirdButton || btn == InputPanel.getInstance().sendButton) && MainCanvas.tapPending && MainCanvas.releasePending) return true;
			}
		}else{
			if(btn == MainCanvas.currentScreen.leftButton && MainCanvas.isPointerInArea(0, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)){
				activeButton = 0;
				if(MainCanvas.tapPending && MainCanvas.releasePending) return true;
			}
			if(btn == MainCanvas.currentScreen.rightButton && MainCanvas.isPointerInArea(MainCanvas.screenWidth - buttonWidth, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)){
				activeButton = 2;
				if(MainCanvas.tapPending && MainCanvas.releasePending) return true;
			}
			// While a MessagePopup is current, any button passed in counts as the center button.
			if((btn == MainCanvas.currentScreen.centerButton || MessagePopup.current != null) && MainCanvas.isPointerInArea((MainCanvas.screenWidth - buttonWidth) >> 1, MainCanvas.screenHeight - buttonHeight - 5, buttonWidth, buttonHeight + 10)){
				activeButton = 1;
				if(MainCanvas.tapPending && MainCanvas.releasePending) return true;
			}
		}
		return false;
	}

	private static void initStrings(){
		byte[] encoded = new byte[] {};
		topLineLabel = GameScreen2.decodeString(encoded);
		encoded = new byte[] {};
		middleLineLabel = GameScreen2.decodeString(encoded);
		encoded = new byte[] {};
		countLabel = GameScreen2.decodeString(encoded);
	}

	public static void updateButtonHeight(){
		if(MainCanvas.touchDevice){
			buttonHeight = 26;
			return;
		}
		buttonHeight = 24;
	}

	/**
	 * Key state is cleared first so a press that opened this screen is not seen again; onEnter is
	 * called on the screen being replaced, before this one becomes current.
	 */
	public void show(){
		MainCanvas.clearKeys();
		MainCanvas.clearKeyHeld();
		if(MainCanvas.currentScreen != null) MainCanvas.currentScreen.onEnter();
		MainCanvas.currentScreen = this;
		GameScreen.instance.setFullScreenMode(true);
	}

	public void handleInput(){
		// Hit tests use the current screen's buttons, but the buttons fired are this instance's.
		// Each branch clears its key flag, activeButton and releasePending so one press or tap
		// fires only once.
		if(MainCanvas.keyPressed[5] || GameScreen2.isButtonHit(MainCanvas.currentScreen.centerButton)){
			MainCanvas.keyPressed[5] = false;
			GameScreen2.activeButton = -1;
			MainCanvas.releasePending = false;
			if(InputPanel.getInstance().visible){
				if(InputPanel.getInstance().okButton != null) InputPanel.getInstance().okButton.fire();
			}else{
				if(centerButton != null) centerButton.fire();
			}
		}
		if(MainCanvas.keyPressed[12] || GameScreen2.isButtonHit(MainCanvas.currentScreen.leftButton)){
			MainCanvas.keyPressed[12] = false;
			GameScreen2.activeButton = -1;
			MainCanvas.releasePending = false;
			if(InputPanel.getInstance().visible){
				if(InputPanel.getInstance().cancelButton != null) InputPanel.getInstance().cancelButton.fire();
			}else{
				if(leftButton != null) leftButton.fire();
			}
		}
		if(MainCanvas.keyPressed[13] || GameScreen2.isButtonHit(MainCanvas.currentScreen.rightButton)){
			MainCanvas.keyPressed[13] = false;
			GameScreen2.activeButton = -1;
			MainCanvas.releasePending = false;
			if(InputPanel.getInstance().visible){
				if(InputPanel.getInstance().sendButton != null) InputPanel.getInstance().sendButton.fire();
				// After send fires, this screen's right button is not fired.
				return;
			} if(rightButton != null) rightButton.fire();
		}
	}
}
