/*
 * Holds an item's kind, labels, values and level, with its description and name wrapped into lines
 * at width 155 by Sender.fontC on construction.
 */
package game;

public final class Item
{
	public String[] descriptionLines;
	public int kind;
	public String[] nameLines;
	public String[] labels;
	public short[] values;
	public short level;

	static
	{
		new SyncList();
	}

	/**
	 * nameId is not stored.
	 */
	public Item(short nameId, byte kind, String descr, String name, String[] labels, short[] values, short level)
	{
		this.kind = kind;
		this.descriptionLines = Sender.fontC.wrapLines(descr, 155);
		this.nameLines = Sender.fontC.wrapLines(name, 155);
		this.labels = labels;
		this.values = values;
		this.level = level;
	}
}
