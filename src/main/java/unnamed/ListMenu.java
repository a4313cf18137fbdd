/*
 * Shows a horizontal row of menu entries, each itemHeight pixels wide, that can be scrolled
 * sideways with keys or with pointer drags and flicks. setItems installs a list and resets the
 * layout and scroll state. handleInput runs every frame: it reads key latches and pointer state,
 * moves the selection and sets scroll targets. updateScroll then eases the visible offset toward
 * the target, decays flings, slides the panel into place and, when a countdown ends, activates the
 * selected entry. render draws the entries shifted by the scroll offset. The scroll fields are
 * static, so every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ListMenu implements MessageListener {

	private ObjectList items;
	private MenuItem backItem = new MenuItem(StringTable3.backItemLabel, 0);
	public int selected;
	public boolean active;
	private int itemHeight;
	private int panelHeight;
	private int leftX;
	private int viewBottom;
	private int maxDragY;
	boolean locked;
	private int itemY;
	private MenuItem exitItem = GameView2.pointerEnabled ? null : new MenuItem(StringTable3.exitItemLabel, 0, GameView2.screenWidth - 71, GameView2.screenHeight - GameHud.barHeight + 1);
	/**
	 * Rebuilt on every handleInput call. It is only non-null in edit mode without pointer input,
	 * when the selected label is a Menu entry of type 2; key 5 then sends its removal message
	 * 1000.
	 */
	private MenuItem pendingItem = null;
	/**
	 * Current horizontal pixel offset of the row. Dragging can push it past 0 or maxScroll, and
	 * the release handling pulls it back.
	 */
	private static int scrollPos;
	/**
	 * Offset that scrollPos eases toward in updateScroll, kept between 0 and maxScroll.
	 */
	private static int scrollTarget;
	/**
	 * Total row width minus screen width. setItems clamps it at 0 when the row fits on screen.
	 */
	private static int maxScroll;
	private static Image itemImage;
	private static Image highlightImage;
	/**
	 * Set to 50 in setItems and halved on each updateScroll until it reaches 0.
	 */
	private static int decayTimer;
	/**
	 * Pixels per frame scaled by 100. Each update moves the target by velocity / 100 and keeps 90
	 * percent of the velocity.
	 */
	private int flingVelocity;
	private boolean dragging;
	private int dragFrames;
	private int scrollSpeed;
	private int scrollFraction;
	/**
	 * Last three pointer x samples while dragging, newest at index 0. Their differences give the
	 * flick speed on release.
	 */
	private int[] touchHistory = new int[3];
	/**
	 * Counted down in handleInput. While it is above 0, a release outside the row does not close
	 * the menu.
	 */
	public byte cooldown;
	/**
	 * Despite its name it stores the pointer x where the drag began. It is set to -1000 once a
	 * selection has been made from it, so the same selection is not made again.
	 */
	private int dragStartY;
	/**
	 * Frames left before updateScroll closes the menu and activates the selected entry. 0 means
	 * nothing is pending.
	 */
	private int pauseTimer;
	public boolean soundPending;
	/**
	 * True when a fling was still moving as the drag began. Such a touch only stops the fling and
	 * is not taken as a tap.
	 */
	private boolean wasFlinging;

	private static String strItemImageName;
	private static String strHighlightImageName;

	public ListMenu() {
	}

	private static void initStrings() {

		strItemImageName = decodeString(new byte[] {});
		strHighlightImageName = decodeString(new byte[] {});
	}

	@Override
	public final void onMessage(int what, Object payload) {
		// Message 1000 removes one option. It drops the entry from Menu, then rebuilds the row as
		// one entry per remaining Menu item (action 12001 with its index) followed by the two
		// fixed entries.
		if (what == 1000) {
			ChatLog entry = (ChatLog) payload;
			this.items.removeAllElements();
			Menu.getInstance().removeOption(entry.name);
			Menu.getInstance().items.removeElement(entry);
			for (int index = 0; index < Menu.getInstance().items.size(); ++index) {
				ChatLog option;
				option = (ChatLog) Menu.getInstance().items.elementAt(index);
				this.items.addElement(new MenuItem(option.name, null, 12001, Integer.valueOf(index)));
			}
			this.items.addElement(new MenuItem(StringTable3.fixedEntryLabel, null, 12006, null));
			this.items.addElement(new MenuItem(StringTable3.finalEntryLabel, null, 12008, null));
			for (int index = 0; index < this.items.size(); ++index) {
				MenuItem item;
				item = (MenuItem) this.items.elementAt(index);
				// Labels wider than the item width minus an 8 px margin are wrapped into lines.
				// render draws those lines instead of the single label.
				if (FontMetrics.regular.stringWidth(item.label) > this.itemHeight - 8)
					item.lines = FontMetrics.regular.wrap(item.label, this.itemHeight - 8);
			}
			maxScroll = this.items.size() * this.itemHeight - GameView2.screenWidth;
			// Centres the selected entry on screen. For example, with selected 3, itemHeight 60
			// and screenWidth 240, the target is 180 + 60 - 120 = 120, then clamped to
			// 0..maxScroll.
			if ((ListMenu.scrollTarget = this.selected * this.itemHeight + this.itemHeight - GameView2.screenWidth / 2) > ListMenu.maxScroll)
				ListMenu.scrollTarget = ListMenu.maxScroll;
			if (ListMenu.scrollTarget < 0)
				ListMenu.scrollTarget = 0;
			// At the first or last entry the offset jumps straight to the target instead of
			// easing.
			if ((this.selected == this.items.size() - 1) || (this.selected == 0))
				ListMenu.scrollPos = ListMenu.scrollTarget;
		}
	}

	public final void updateScroll() {
		// Flick motion applies only while the finger is up. For example, a velocity of 1000 moves
		// the target 10, then 9, then 8 px and stops once the velocity falls below 100 in size.
		// scrollPos follows directly only while the target was not clamped.
		if ((this.flingVelocity != 0) && (!this.dragging)) {
			if ((ListMenu.scrollTarget += this.flingVelocity / 100) < 0)
				ListMenu.scrollTarget = 0;
			else if (ListMenu.scrollTarget > ListMenu.maxScroll)
				ListMenu.scrollTarget = ListMenu.maxScroll;
			else
				ListMenu.scrollPos = ListMenu.scrollTarget;
			this.flingVelocity = this.flingVelocity * 9 / 10;
			if ((this.flingVelocity < 100) && (this.flingVelocity > -100))
				this.flingVelocity = 0;
		}
		// Eases in 1/16 pixel steps: the speed is four times the gap, and the remainder is kept in
		// scrollFraction. For example, a gap of 3 gives 12/16, so no move; the next frame gives
		// 24/16, so it moves 1 px and keeps 8.
		if ((ListMenu.scrollPos != ListMenu.scrollTarget) && (!this.dragging)) {
			this.scrollSpeed = ListMenu.scrollTarget - ListMenu.scrollPos << 2;
			this.scrollFraction += this.scrollSpeed;
			ListMenu.scrollPos += this.scrollFraction >> 4;
			this.scrollFraction &= 15;
		}
		// Slides the panel up to viewBottom, halving the gap each frame with at least 1 px. For
		// example, a gap of 10 moves 5, then 2, then 1 px.
		if (this.itemY > this.viewBottom) {
			int step;
			if ((step = this.itemY - this.viewBottom >> 1) <= 0)
				step = 1;
			this.itemY -= step;
		}
		// Halving from 50 gives 25, 12, 6, 3, 1 and then 0.
		if ((ListMenu.decayTimer != 0) && ((ListMenu.decayTimer >>= 1) < 0))
			ListMenu.decayTimer = 0;
		// While the countdown runs, edit mode is forced off each frame. When it reaches zero the
		// menu closes and the selected entry is activated, unless the selection is -1.
		if (this.pauseTimer > 0) {
			--this.pauseTimer;
			GameState.editMode = false;
			if (this.pauseTimer == 0) {
				this.active = false;
				MenuItem item;
				if ((this.selected >= 0) && ((item = (MenuItem) this.items.elementAt(this.selected)) != null))
					item.activate();
			}
		}
	}

	/**
	 * Decodes one string. Each of the first length - 2 bytes is XORed with (i * 13) and one key
	 * byte, and then another key byte is subtracted. The last two bytes hold a big-endian 16-bit
	 * check value, computed as hash * 31 + byte mod 65536 over the decoded bytes. A mismatch, or a
	 * failure in the UTF-8 conversion, returns an empty string.
	 */
	private static String decodeString(byte[] data) {
		int len = data.length - 2;
		byte[] buf = new byte[len];
		byte[] key = new byte[] {  };
		for (int i = 0; i < len; i++) {
			buf[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
		}
		int hh = 0;
		for (int i = 0; i < len; i++) {
			hh = (hh * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (hh != expected) {
			return "";
		}
		try {
			return new String(buf, 0, len, "UTF-8");
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * The lock, sound, bubble and banner state are reset before the emptiness check. An empty list
	 * then returns early and leaves the previous items, activity and selection in place.
	 */
	public final void setItems(ObjectList items) {
		this.locked = false;
		this.soundPending = false;
		SpeechBubble.current = null;
		Banner.reset();
		if (items.size() == 0)
			return;
		this.items = items;
		// The fixed 60 px is both each entry's width and the panel height.
		this.itemHeight = 60;
		this.panelHeight = this.itemHeight;
		for (int index = 0; index < items.size(); ++index) {
			MenuItem item;
			item = (MenuItem) items.elementAt(index);
			if (FontMetrics.regular.stringWidth(item.label) > this.itemHeight - 8)
				item.lines = FontMetrics.regular.wrap(item.label, this.itemHeight - 8);
		}
		// Centres the row. For example, 3 entries on a 240 px screen give (240 - 180) / 2 = 30. A
		// row wider than the screen starts at x = 1.
		this.leftX = (GameView2.screenWidth - items.size() * this.itemHeight) / 2;
		if (this.leftX <= 0)
			this.leftX = 1;
		// The panel sits above the header, plus 3 px more with pointer input. itemY starts here,
		// so updateScroll has nothing to slide.
		this.viewBottom = GameView2.screenHeight - this.panelHeight - (Panels.headerHeight + 1);
		if (GameView2.pointerEnabled)
			this.viewBottom -= 3;
		this.itemY = this.viewBottom;
		this.active = true;
		this.selected = 0;
		if ((ListMenu.maxScroll = this.items.size() * this.itemHeight - GameView2.screenWidth) < 0)
			ListMenu.maxScroll = 0;
		ListMenu.scrollPos = ListMenu.scrollTarget = 0;
		ListMenu.decayTimer = 50;
		// Width of the touch zone passed to isPointerIn: the row width minus 1, capped at
		// screenWidth - 2.
		this.maxDragY = items.size() * this.itemHeight - 1;
		if (this.maxDragY > GameView2.screenWidth - 2)
			this.maxDragY = GameView2.screenWidth - 2;
		// With pointer input nothing starts selected (-1), so a tap chooses the entry.
		if (GameView2.pointerEnabled)
			this.selected = -1;
	}

	/**
	 * Runs once per frame while the menu is active. Keys 2 or 4 step the selection left and keys 8
	 * or 6 step it right, both wrapping around. Key 5 confirms, key 12 goes back, and key 13 or
	 * the exit item closes the menu.
	 */
	public final void handleInput() {
		if (!this.active)
			return;
		if (this.cooldown > 0)
			--this.cooldown;
		boolean moved;
		moved = false;
		if ((!GameView2.keyPressed[2]) && (!GameView2.keyPressed[4])) {
			if ((!GameView2.keyPressed[8]) && (!GameView2.keyPressed[6])) {
				if (GameView2.keyPressed[5]) {
					// A pending removal entry is routed to GameState when that is its listener,
					// otherwise to onMessage here. Without one, a 2-frame countdown lets
					// updateScroll activate the selection.
					if (this.pendingItem != null) {
						if (this.pendingItem.actionId > 0)
							if (this.pendingItem.listener == GameState.getInstance())
								GameState.getInstance().handleAction(this.pendingItem.actionId, this.pendingItem.data);
							else
								this.onMessage(this.pendingItem.actionId, this.pendingItem.data);
					}
					else
						this.pauseTimer = 2;
				}
				else if (GameView2.keyPressed[12]) {
					if (this.backItem.actionId > 0)
						this.onMessage(this.backItem.actionId, this.backItem.data);
					else
						this.pauseTimer = 2;
				}
				else if ((!this.locked) && ((GameView2.keyPressed[13]) || (GameHud.isTouched(this.exitItem)))) {
					// Closing sends the pending action once, then clears soundPending so it is not
					// sent again.
					this.active = false;
					Banner.reset();
					if (this.soundPending) {
						Account.getInstance().sendAction((byte) 1, Player.getInstance().state.character.id, GameView2.overlay.code, 0);
						this.soundPending = false;
					}
				}
			}
			else {
				moved = true;
				++this.selected;
				if (this.selected > this.items.size() - 1)
					this.selected = 0;
			}
		}
		else {
			moved = true;
			--this.selected;
			if (this.selected < 0)
				this.selected = this.items.size() - 1;
		}
		this.pendingItem = null;
		if (GameState.editMode && !GameView2.pointerEnabled && this.selected != -1) {
			ChatLog entry;
			MenuItem item;
			item = (MenuItem) this.items.elementAt(this.selected);
			if ((entry = Menu.getInstance().findItem(item.label)) != null && entry.type == 2)
				this.pendingItem = new MenuItem(StringTable3.removeOptionLabel, this, 1000, entry);
		}
		if (moved) {
			if ((ListMenu.scrollTarget = this.selected * this.itemHeight + this.itemHeight - GameView2.screenWidth / 2) > ListMenu.maxScroll)
				ListMenu.scrollTarget = ListMenu.maxScroll;
			if (ListMenu.scrollTarget < 0)
				ListMenu.scrollTarget = 0;
			if ((this.selected == this.items.size() - 1) || (this.selected == 0))
				ListMenu.scrollPos = ListMenu.scrollTarget;
		}
		// A release outside the row closes the menu, but only after the cooldown, when not locked
		// and when no drag is in progress. The release flag is consumed so it does not count
		// twice.
		if ((this.cooldown <= 0) && (!this.locked) && (GameView2.releaseFlag) && (!GameView2.isPointerIn(this.leftX, this.viewBottom, this.maxDragY, this.panelHeight)) && (!this.dragging)) {
			this.dragStartY = 0;
			this.dragFrames = 0;
			this.dragging = false;
			this.active = false;
			GameView2.releaseFlag = false;
			return;
		}
		if (GameView2.pointerActive) {
			// A press inside the row starts a drag. The history is filled with the current x so
			// that the first delta is 0.
			if ((!this.dragging) && (GameView2.isPointerIn(this.leftX, this.viewBottom, this.maxDragY, this.panelHeight))) {
				for (int index = 0; index < this.touchHistory.length; ++index)
					this.touchHistory[index] = GameView2.pointerX;
				this.dragStartY = GameView2.pointerX;
				this.dragging = true;
				this.wasFlinging = this.flingVelocity != 0;
				this.flingVelocity = 0;
			}
			else if (this.dragging) {
				++this.dragFrames;
				// Holding still at the start point for more than 5 frames selects the entry under
				// the pointer. For example, with target 120, x 100 and leftX 1, (120 + 100 - 1) /
				// 60 = 3.
				if ((this.dragFrames > 5) && (this.dragStartY == GameView2.pointerX) && (!this.wasFlinging)) {
					this.dragStartY = -1000;
					this.selected = (ListMenu.scrollTarget + GameView2.pointerX - this.leftX) / this.itemHeight;
				}
				int delta;
				// Any movement since the last sample clears the selection, so a drag never
				// activates an entry.
				if (((delta = GameView2.pointerX - this.touchHistory[0]) != 0) && (this.selected != -1))
					this.selected = -1;
				for (int index = this.touchHistory.length - 1; index > 0; --index) {
					int[] arr = this.touchHistory;
					int[] source = this.touchHistory;
					int prevIndex = index - 1;
					int value = source[prevIndex];
					arr[index] = value;
				}
				this.touchHistory[0] = GameView2.pointerX;
				// The row moves opposite to the finger, with the target clamped. While scrollPos
				// is out of bounds it moves only half the delta, which gives a stretch effect.
				if ((ListMenu.scrollTarget -= delta) < 0)
					ListMenu.scrollTarget = 0;
				if (ListMenu.scrollTarget > ListMenu.maxScroll)
					ListMenu.scrollTarget = ListMenu.maxScroll;
				if ((ListMenu.scrollPos < 0) || (ListMenu.scrollPos > ListMenu.maxScroll))
					delta /= 2;
				ListMenu.scrollPos -= delta;
			}
		}
		if ((GameView2.releaseFlag) && (this.dragging)) {
			int delta = GameView2.pointerX - this.touchHistory[0];
			GameView2.releaseFlag = false;
			// A tap is a release within 20 px of both the last sample and the start point, when no
			// fling was interrupted. It selects the entry under the pointer and activates it after
			// 10 frames.
			if ((MathUtils.absValue(delta) < 20) && (MathUtils.absValue(GameView2.pointerX - this.dragStartY) < 20) && (!this.wasFlinging)) {
				this.flingVelocity = 0;
				ListMenu.scrollTarget = ListMenu.scrollPos;
				if (ListMenu.scrollTarget > ListMenu.maxScroll)
					ListMenu.scrollTarget = ListMenu.maxScroll;
				this.dragStartY = -1000;
				this.selected = (ListMenu.scrollTarget + GameView2.pointerX - this.leftX) / this.itemHeight;
				this.dragFrames = 0;
				this.pauseTimer = 10;
			}
			else if ((this.selected != -1) && (this.dragFrames > 5)) {
				this.dragFrames = 0;
				this.pauseTimer = 1;
			}
			else if ((this.selected == -1) && (!this.wasFlinging)) {
				if (ListMenu.scrollPos < 0)
					ListMenu.scrollTarget = 0;
				else if (ListMenu.scrollPos > ListMenu.maxScroll)
					ListMenu.scrollTarget = ListMenu.maxScroll;
				else {
					int sum;
					int clamped;
					// The sum telescopes to x minus the oldest sample. For example, a finger
					// moving from 150 to 120 gives -30, which is clamped to -10, so the velocity
					// is 1000 and the row scrolls right.
					if ((sum = GameView2.pointerX - this.touchHistory[0] + (this.touchHistory[0] - this.touchHistory[1]) + (this.touchHistory[1] - this.touchHistory[2])) > 10)
						clamped = 10;
					else if (sum < -10)
						clamped = -10;
					else
						clamped = 0;
					this.flingVelocity = -clamped * 100;
				}
			}
			this.dragging = false;
			this.dragFrames = 0;
			GameView2.releaseFlag = false;
		}
		// Reached on every path except the early returns for an inactive menu or an outside
		// release.
		GameView2.resetKeyLatches();
		GameView2.clearKeyHeld();
	}

	public final void render(ScaledGraphics graphics) {
		try {

			// Resets to the origin, then shifts left by scrollPos, so entries are drawn at row
			// positions.
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			graphics.translate(-scrollPos, 0);
			// Both branches draw the same way, except that without pointer input everything is 23
			// px higher.
			if (GameView2.pointerEnabled) {
				for (int index = 0; index < this.items.size(); ++index) {
					if (index == this.selected)
						graphics.drawImage(ListMenu.highlightImage, this.leftX + index * this.itemHeight + 1, this.itemY + 1, 0);
					else
						graphics.drawImage(ListMenu.itemImage, this.leftX + index * this.itemHeight + 1, this.itemY + 1, 0);
					String[] lines;
					if ((lines = ((MenuItem) this.items.elementAt(index)).lines) == null)
						lines = new String[] { ((MenuItem) this.items.elementAt(index)).label };
					// Centres the label lines vertically at 14 px each. For example, 2 lines in a
					// 60 px panel start (60 - 28) / 2 + 1 = 17 px below itemY.
					int y = this.itemY + (this.panelHeight - lines.length * 14) / 2 + 1;
					for (int line = 0; line < lines.length; ++line)
						if (GameState.editMode) {
							// In edit mode, labels that are Menu options blink, using the accent
							// font on frames 6 to 9 of every 10.
							if (Menu.getInstance().hasOption(lines[line]))
								if (GameView2.frameCount % 10 > 5)
									FontMetrics.accent.drawString(graphics, lines[line], this.leftX + index * this.itemHeight + this.itemHeight / 2 - 2, y + line * 14, 2);
								else
									FontMetrics.regular.drawString(graphics, lines[line], this.leftX + index * this.itemHeight + this.itemHeight / 2 - 2, y + line * 14, 2);
							else
								FontMetrics.regular.drawString(graphics, lines[line], this.leftX + index * this.itemHeight + this.itemHeight / 2 - 2, y + line * 14, 2);
						}
						else
							FontMetrics.regular.drawString(graphics, lines[line], this.leftX + index * this.itemHeight + this.itemHeight / 2 - 2, y + line * 14, 2);
				}
			}
			else {
				for (int index = 0; index < this.items.size(); ++index) {
					if (index == this.selected)
						graphics.drawImage(ListMenu.highlightImage, this.leftX + index * this.itemHeight + 1, this.itemY + 1 - 23, 0);
					else
						graphics.drawImage(ListMenu.itemImage, this.leftX + index * this.itemHeight + 1, this.itemY + 1 - 23, 0);
					String[] lines;
					if ((lines = ((MenuItem) this.items.elementAt(index)).lines) == null)
						lines = new String[] { ((MenuItem) this.items.elementAt(index)).label };
					int y = this.itemY + (this.panelHeight - lines.length * 14) / 2 + 1 - 23;
					for (int line = 0; line < lines.length; ++line)
						if (GameState.editMode) {
							if (Menu.getInstance().hasOption(lines[line]))
								if (GameView2.frameCount % 10 > 5)
									FontMetrics.accent.drawString(graphics, lines[line], this.leftX + index * this.itemHeight + this.itemHeight / 2 - 2, y + line * 14, 2);
								else
									FontMetrics.regular.drawString(graphics, lines[line], this.leftX + index * this.itemHeight + this.itemHeight / 2 - 2, y + line * 14, 2);
							else
								FontMetrics.regular.drawString(graphics, lines[line], this.leftX + index * this.itemHeight + this.itemHeight / 2 - 2, y + line * 14, 2);
						}
						else
							FontMetrics.regular.drawString(graphics, lines[line], this.leftX + index * this.itemHeight + this.itemHeight / 2 - 2, y + line * 14, 2);
				}
			}
			// Resets the translation so that later drawing is not shifted.
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		}
		catch (Exception e) {
			// Any exception skips the rest of this frame's drawing.
			e.printStackTrace();

			return;
		}

	}

	static {
		// The strings must be decoded before the two images are loaded by those names.
		ListMenu.initStrings();
		ListMenu.itemImage = GameView2.loadImage(ListMenu.strItemImageName);
		ListMenu.highlightImage = GameView2.loadImage(ListMenu.strHighlightImageName);
		new ObjectList();
	}
}
