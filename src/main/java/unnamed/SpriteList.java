/*
 * Keeps a list of AnimatedSprite effects. Each prune call advances every sprite one step, removes
 * finished ones, and then empties the list for the pairs (kind 0, code 14) and (kind 1, code 0).
 * The two render methods draw each sprite at the given point, using paintCurrent for the
 * background and paintCurrentFrame for the foreground. Looping sprites are moved height + 4 px
 * lower. The two prune methods have the same body.
 */
package unnamed;

public class SpriteList {

	public ObjectList elements;

	static {
		new ObjectList();
	}

	public SpriteList() {
		this.elements = new ObjectList();
	}

	/**
	 * Null entries are skipped, and a sprite is removed only after its advance reports it
	 * finished.
	 */
	public final void pruneEffects(byte kind, int code) {
		for (int index = 0; index < this.elements.size(); ++index) {
			AnimatedSprite sprite;
			if ((sprite = (AnimatedSprite) this.elements.elementAt(index)) == null)
				continue;
			sprite.advance();
			if (!sprite.finished)
				continue;
			this.elements.removeElement(sprite);
		}
		// Clearing happens after the advance pass, so the effects still step once in this call.
		if ((kind == 0) && (code == 14))
			this.elements.removeAllElements();
		if ((kind == 1) && (code == 0))
			this.elements.removeAllElements();
	}

	public final void renderBackground(ScaledGraphics g, int x, int y, int height) {
		for (int index = 0; index < this.elements.size(); ++index) {
			AnimatedSprite sprite;
			if ((sprite = (AnimatedSprite) this.elements.elementAt(index)) != null) {
				int px = x;
				int py = y;
				// For example, with y 100 and height 30, a looping sprite is drawn at 134.
				if (sprite.looping)
					py += height + 4;
				sprite.paintCurrent(g, px, py);
			}
		}
	}

	public final void renderForeground(ScaledGraphics g, int x, int y, int height) {
		for (int index = 0; index < this.elements.size(); ++index) {
			AnimatedSprite sprite;
			if ((sprite = (AnimatedSprite) this.elements.elementAt(index)) != null) {
				int px = x;
				int py = y;
				if (sprite.looping)
					py += height + 4;
				sprite.paintCurrentFrame(g, px, py);
			}
		}
	}

	/**
	 * Identical to pruneEffects, including the two pairs that clear the list.
	 */
	public final void pruneEffectsAlt(byte kind, int code) {
		for (int index = 0; index < this.elements.size(); ++index) {
			AnimatedSprite sprite;
			if ((sprite = (AnimatedSprite) this.elements.elementAt(index)) == null)
				continue;
			sprite.advance();
			if (!sprite.finished)
				continue;
			this.elements.removeElement(sprite);
		}
		if ((kind == 0) && (code == 14))
			this.elements.removeAllElements();
		if ((kind == 1) && (code == 0))
			this.elements.removeAllElements();
	}
}
