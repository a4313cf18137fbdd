/*
 * Groups event, layer and index arrays. Construction records the current wall-clock time in
 * milliseconds as startTime and sets elapsed to zero.
 */
package unnamed;

public final class Track {

	public Tile2[] events;
	public Frame[] layers;
	public short[] indices;
	public long startTime;
	public long elapsed;

	static {
		new ObjectList();
	}

	public Track() {
		this.elapsed = 0L;
		this.startTime = System.currentTimeMillis();
	}
}
