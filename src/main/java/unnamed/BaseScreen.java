/*
 * Base for screens with up to three soft-key actions. keyPressed records key codes into
 * GameView2's held and pressed slots, and updateButtons turns a pressed slot, or a touch on the
 * matching MenuItem, into one activate call. paint draws the shared top bar and item slots over
 * the full screen.
 */
package unnamed;

public abstract class BaseScreen {
	MenuItem rightSoftKey;
	MenuItem fireKey;
	MenuItem leftSoftKey;
	static {
		new ObjectList();
	}
	public void updateButtons() {
		// Press, pointer and release state is cleared before activate, so a single press triggers
		// the action only once.
		if (fireKey != null && (GameView2.keyPressed[5] || GameHud.isTouched(fireKey))) {
			GameView2.keyPressed[5] = false;
			GameView2.pointerHeld = false;
			GameHud.pressedSlot = -1;
			GameView2.releaseFlag = false;
			if (fireKey != null) {
				fireKey.activate();
			}
			GameHud.pressedSlot = -1;
		}
		if (rightSoftKey != null && (GameView2.keyPressed[12] || GameHud.isTouched(rightSoftKey))) {
			GameView2.keyPressed[12] = false;
			GameView2.pointerHeld = false;
			GameHud.pressedSlot = -1;
			GameView2.releaseFlag = false;
			if (rightSoftKey != null) {
				rightSoftKey.activate();
			}
			GameHud.pressedSlot = -1;
		}
		if (leftSoftKey != null && (GameView2.keyPressed[13] || GameHud.isTouched(leftSoftKey))) {
			GameView2.keyPressed[13] = false;
			GameView2.pointerHeld = false;
			GameView2.releaseFlag = false;
			GameHud.pressedSlot = -1;
			if (leftSoftKey != null) {
				leftSoftKey.activate();
			}
			GameHud.pressedSlot = -1;
		}
		// Latches are reset after all three checks, whether or not anything fired.
		GameView2.resetKeyLatches();
		GameView2.clearKeyHeld();
	}
	public void paint(ScaledGraphics graphics) {
		// Undoes any translation and resets the clip to the whole screen, so the bars are drawn in
		// screen coordinates.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, GameView2.screenWidth, GameView2.screenHeight);
		Panels.drawTopBar(graphics);
		Panels.drawItemSlots(graphics, rightSoftKey, fireKey, leftSoftKey);
	}
	public void keyPressed(int keyCode) {
		// Two codes map to each slot: -5 or 10 to slot 5 (fireKey), -6 or -21 to 12
		// (rightSoftKey), -7 or -22 to 13 (leftSoftKey), -1 or -38 to 2, and -2 or -39 to 8. Other
		// codes are ignored.
		switch (keyCode) {
			case -5:
			case 10:
				GameView2.keyHeld[5] = true;
				GameView2.keyPressed[5] = true;
				break;
			case -6:
			case -21:
				GameView2.keyHeld[12] = true;
				GameView2.keyPressed[12] = true;
				break;
			case -7:
			case -22:
				GameView2.keyHeld[13] = true;
				GameView2.keyPressed[13] = true;
				break;
			case -1:
			case -38:
				GameView2.keyHeld[2] = true;
				GameView2.keyPressed[2] = true;
				break;
			case -2:
			case -39:
				GameView2.keyHeld[8] = true;
				GameView2.keyPressed[8] = true;
		}
	}
}
