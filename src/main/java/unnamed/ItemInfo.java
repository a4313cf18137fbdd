/*
 * Mutable record of an item's position, kind, label, hint, cost and level; the constructor copies
 * each argument and widens the byte kind to int.
 */
package unnamed;

public final class ItemInfo {
	public int posX;
	public int posY;
	public int kind;
	public String label;
	public String hint;
	public int cost;
	public int level;

	static {
		new ClassLoadHook();
	}

	public ItemInfo(byte kind, int posX, int posY, String label, String hint, int cost, int level) {
		this.posX = posX;
		this.posY = posY;
		this.kind = kind;
		this.label = label;
		this.hint = hint;
		this.cost = cost;
		this.level = level;
	}
}
