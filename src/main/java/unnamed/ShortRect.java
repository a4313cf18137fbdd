/*
 * Mutable rectangle stored as four 16-bit edges; the constructor copies them in the order left,
 * top, right, bottom.
 */
package unnamed;

public final class ShortRect {
	public short left;
	public short top;
	public short right;
	public short bottom;

	static {
		new ClassLoadHook();
	}

	public ShortRect(short left, short top, short right, short bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
