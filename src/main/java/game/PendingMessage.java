package game;

public final class PendingMessage {
	public String text;
	BitmapFont style;
	public int duration;

	static {
		new SyncList();
	}

	public PendingMessage(String text) {
		style = BitmapFont.DEFAULT_FONT;
		this.text = text;
		duration = 20;
	}

	public PendingMessage(String info, BitmapFont font, int len) {
		style = font;
		text = info;
		duration = len;
	}
}
