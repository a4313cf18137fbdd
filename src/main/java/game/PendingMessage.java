/*
 * One ticker queue entry: text, drawing font and hold length in steps, with fontJ and 20 by
 * default.
 */
package game;

public final class PendingMessage {
	public String text;
	Sender style;
	public int duration;

	static {
		new SyncList();
	}

	public PendingMessage(String text) {
		style = Sender.fontJ;
		this.text = text;
		duration = 20;
	}

	public PendingMessage(String info, Sender font, int len) {
		style = font;
		text = info;
		duration = len;
	}
}
