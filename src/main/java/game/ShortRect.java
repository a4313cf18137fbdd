/*
 * Stores a rectangle as four short edges, which the constructor takes in the order left, top,
 * right, bottom.
 */
package game;

public final class ShortRect
{
	public short left;
	public short bottom;
	public short top;
	public short right;

	static
	{
		new SyncList();
	}

	public ShortRect(short left, short top, short right, short bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
