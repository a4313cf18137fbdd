/*
 * Holds one animation's drawing layer, start offset, image and sound paths and frame size as
 * public fields, all set once by the constructor.
 */
package game;

public final class Animation2
{
	public int layer;
	public int offsetX;
	public int offsetY;
	public String soundPath;
	public String imagePath;
	public int frameWidth;
	public int frameHeight;

	static
	{
		new SyncList();
	}

	/**
	 * The byte layer widens to the int field.
	 */
	public Animation2(byte layer, int startX, int startY, String imagePath, String soundPath, int frameWidth, int frameHeight)
	{
		this.offsetX = startX;
		this.offsetY = startY;
		this.layer = layer;
		this.imagePath = imagePath;
		this.soundPath = soundPath;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}
}
