/*
 * Shows one queued message at a time in a strip near the bottom of the screen, using static state.
 * step advances a state machine: 0 slides the text in from the right, 2 holds it for the message's
 * duration, 3 scrolls it out to the left, 4 pauses ten steps and 5 takes the next queued message.
 * enqueue drops or merges repeats before queueing. render draws the current text at the ticker's x
 * position.
 */
package game;

public final class MessageTicker {
	private static int boxHeight = 20;
	private static int state = 5;
	private static int textWidth;
	private static PendingMessage current;
	private static int x;
	private static int timer;
	private static int targetX = 2;
	private static SyncList queue = new SyncList();

	static {
		new SyncList();
	}

	public static void step() {
		if (state == 0) {
			// Closes a third of the gap each step. For example, x 240 with targetX 2 moves to 240
			// + (2 - 240) / 3 = 161.
			x += (targetX - x) / 3;
			if (x - targetX < 3) {
				x = targetX + 2;
				state = 2;
				timer = 0;
				return;
			}
		} else {
			if (state == 2) {
				if (++timer > current.duration) {
					state = 3;
					timer = 0;
					return;
				}
			} else {
				if (state == 3) {
					// Scrolls 6 pixels per step once the text end is inside the screen, and 2
					// pixels before that.
					if (x + textWidth < targetX + MainCanvas.screenWidth - 20)
						x -= 6;
					else
						x -= 2;
					if (x + textWidth < targetX) {
						state = 4;
						timer = 0;
						return;
					}
				} else {
					if (state == 4) {
						if (++timer > 10) {
							state = 5;
							timer = 0;
							return;
						}
					} else {
						if (state == 5) {
							if (queue.size() > 0) {
								PendingMessage info = (PendingMessage) queue
										.firstElement();
								queue.removeElementAt(0);
								// A message equal to the one just shown is discarded, and the
								// ticker stays in state 5 to try again on the next step.
								if (current != null && info.text.equals(current.text))
									return;
								current = info;
								textWidth = info.style.measureWidth(current.text);
								timer = 0;
								state = 0;
								x = MainCanvas.screenWidth;
								return;
							}
							// With nothing queued the current message is dropped, so render draws
							// nothing.
							current = null;
						}
					}
				}
			}
		}
	}

	public static void enqueue(String text) {
		if (tryMerge(text))
			return;
		if (MainCanvas.screenWidth == 128)
			targetX=1;
		// Drops the oldest entry first, so the queue never holds more than 11 messages.
		if (queue.size() > 10) {
			queue.removeElementAt(0);
		}
		queue.addElement(new PendingMessage(text));
	}

	// Drops duplicates and appends messages sharing the first 8 characters to the previous one.
	private static boolean tryMerge(String text) {
		if (current != null && current.text != null
				&& text.equals(current.text)) {
			return true;
		}
		
		// Exact repeats of the current message or of the last queued one are dropped.
		if (queue.size() > 0 && text.equals(((PendingMessage) queue.lastElement()).text))
			return true;

		int i = 0;
		if (text.length() < 8)
			return false;

		// New text can be appended to the current message only while it is sliding in or holding
		// (states 0 and 2).
		if (current != null && current.text != null && state < 3) {
			if (current.text.length() >= 8) {
				String sub = text.substring(0, 8);
				String sub2 = current.text.substring(0, 8);
				if (sub.equals(sub2)) {
					// Example: current "Received 12 gold" and new "Received 30 gold" share their
					// first eight characters. The scan from index 7 stops at the digit 3, so
					// current becomes "Received 12 gold, 30 gold".
					i = 7;
					while( i < text.length() && i < current.text.length()) {
						char c = text.charAt(i);
						if (c>='0' && c<='9')
							break;
						if (!(c==current.text.charAt(i)))
							break;
						i++;
					}
					String s = text.substring(i, text.length());
					current.text = current.text + ", " + s;
					// Merging restarts the hold, so the longer text stays up for a full duration.
					state = 2;
					timer = 0;
					return true;
				}
			}
		}
		
		// Applies the same merge to the last queued entry, without changing the state.
		if (queue.size() > 0) {
			String temp = ((PendingMessage) queue.lastElement()).text;
			if (temp.length() >= 8) {
				String sub = text.substring(0, 8);
				String sub2 = temp.substring(0, 8);
				if (sub.equals(sub2)) {
					i = 7;
					while( i < text.length() && i < temp.length()) {
						char c = text.charAt(i);
						if (c>='0' && c<='9')
							break;
						if (!(c==temp.charAt(i)))
							break;
						i++;
					}
					String s = text.substring(i, text.length());
					((PendingMessage) queue.lastElement()).text = temp + ", " + s;
					return true;
				}
			}
		}
		
		return false;
	}

	public static boolean isIdle() {
		if (state == 5 && queue.size() == 0)
			return true;
		return false;
	}

	public static void render(ScaledGraphics g) {
		// The local x and y place the box, while the text uses the static MessageTicker.x set by
		// step.
		int x = targetX;
		int y = MainCanvas.screenHeight - 23;
		int w = MainCanvas.screenWidth;
		if (MainCanvas.touchDevice) {
			if (MainCanvas.screenWidth >= 450) {
				x = 130;
				w = MainCanvas.screenWidth - 260;
			} else {
				x = 80;
				w = MainCanvas.screenWidth - 160 - 10;
			}
			y = MainCanvas.screenHeight - 60;
			// On touch screens targetX follows the box position, so later slide-ins stop just
			// inside the box.
			targetX = x+2;
		}
		// The ticker is hidden while an overlay with a first button is open.
		if (current != null && (MainCanvas.currentOverlay == null || MainCanvas.currentOverlay.firstButton==null)) {
			g.setClip(0, 0, MainCanvas.screenWidth,	MainCanvas.screenHeight);
			if (MainCanvas.touchDevice)
				DialogRenderer.drawPanel(x, y-4, w + 10, boxHeight + 8, g);
			else {
				g.setColor(0);
				g.fillRect(x - 2, y, w + 2, boxHeight);
			}
			g.setClip(x, y, w, boxHeight);
			current.style.drawText(g, current.text, MessageTicker.x, y + 3, 0);
		}
	}

	/**
	 * Works like enqueue(String) but with a chosen font and a hold of len steps.
	 */
	public static void enqueue(String info, int len, Sender font) {
		if (tryMerge(info))
			return;

		if (MainCanvas.screenWidth == 128)
			targetX=1;
		if (queue.size() > 10) {
			queue.removeElementAt(0);
		}
		queue.addElement(new PendingMessage(info, font, len));
	}
}
