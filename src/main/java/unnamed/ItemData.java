/*
 * Mutable record of a name, a count and a tag, with no behaviour of its own.
 */
package unnamed;

public final class ItemData {

	public String name;
	public int count;
	public String tag;

	static {
		new ObjectList();
	}

	public ItemData() {
	}
}
