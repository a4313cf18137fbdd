/*
 * Plain data holder for one level's fields, plus two shared 17-entry tables indexed alike across
 * levels; the static initializer fills every layerIds row with four -1 values before any instance
 * exists.
 */
package game;

import javax.microedition.lcdui.Image;

public final class LevelData {
	public static int[] backgroundColors = new int[17];
	public static int[][] layerIds = new int[17][];
	public byte[] data;
	public String name;
	public int count;
	public byte flag;
	public byte kind;
	public byte version;
	public byte[] bytes;
	public byte[] palette;
	public short flags;
	public byte state;
	public Keyframe[] parts;
	public Frame[] animations;
	public byte[][] frames;
	public byte[][] tiles;
	public Image[] images;
	public LevelData() {
		this.state = 0;
		// tiles starts with four null rows and bytes with four zero bytes.
		this.tiles = new byte[4][];
		this.bytes = new byte[4];
	}
	static {
		for (int i = 0; i < layerIds.length; i++)
			layerIds[i] = new int[] {-1, -1, -1, -1};
		new SyncList();
	}
}
