/*
 * Describes one spawn. It takes its prototype from the shared static table by index and stores its
 * duration in whole seconds, so 2500 ms becomes 2.
 */
package unnamed;

public final class Spawn {

	public Slot prototype;
	public int lane;
	public int durationSec;
	public short count;
	public static Slot[] prototypes;

	static {
		new ObjectList();
	}

	public Spawn(byte prototypeIndex, int lane, int durationMs, short count) {
		this.prototype = Spawn.prototypes[prototypeIndex];
		this.lane = lane;
		this.durationSec = durationMs / 1000;
		this.count = count;
	}
}
