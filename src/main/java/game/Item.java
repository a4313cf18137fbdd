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

	public Item(short nameId, byte kind, String descr, String name, String[] labels, short[] values, short level)
	{
		this.kind = kind;
		this.descriptionLines = BitmapFont.descriptionFont.wrap(descr, 155);
		this.nameLines = BitmapFont.nameFont.wrap(name, 155);
		this.labels = labels;
		this.values = values;
		this.level = level;
	}
}
