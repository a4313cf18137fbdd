/*
 * Treats an image as rows of equal height and draws one row by index. The row count is the image
 * height divided by rowHeight, rounded down, so a 50-pixel image with rowHeight 16 has rows 0 to 2
 * and its last 2 pixels are never drawn.
 */
package game;

import javax.microedition.lcdui.Image;

public final class TileStrip
{
	private Image image;
	private int width;
	private int rowHeight;
	private int height;
	private int rowCount;
	private int[] rowOffsets;

	static
	{
		new SyncList();
	}
	
	public TileStrip(Image img, int width, int rowHeight)
	{
		this.image = img;
		this.width = width;
		this.rowHeight = rowHeight;
		this.height = image.getHeight();
		this.rowCount = this.height/rowHeight;
		this.rowOffsets = new int[this.rowCount];
		
		for(int i=0;i<rowCount;i++)
		{
			this.rowOffsets[i] = i*rowHeight;
		}
	}
	
	/**
	 * An out-of-range row draws nothing instead of failing.
	 */
	public final void drawRow(int row, int x, int y, int transform, int anchor, ScaledGraphics g)
	{
		if((row < 0) || (row >= this.rowCount))
		{
			return;
		}
		
		g.drawRegion(this.image, 0, this.rowOffsets[row], this.width, this.rowHeight, transform, x, y, anchor);
	}
}
