/*
 * Keeps the player at the map and area saved when setMode was last called and applies a numeric
 * mode each tick. runCycle recovers first, walks back to the saved spot when Player.autoReturn is
 * on and the player has drifted, and otherwise calls applyMode.
 */
package unnamed;

public class ModeTask extends Behavior {
	private static String labelPrefix;
	private static String activeLabel;
	private static String inactiveLabel;

	static {
		initStringsG();

		new ObjectList();
	}

	/**
	 * Only the value 1 picks activeLabel in toString; any other value shows inactiveLabel.
	 */
	public int mode;

	@Override
	protected void runCycle() {
		if (needsRecovery(Player.getInstance())) {
			recover(true);
			return;
		}

		if (Player.autoReturn && (Constants.currentMap != targetMap || Constants.currentArea != targetArea)) {
			goToMap(targetMap, targetArea, -1, -1);
			return;
		}

		applyMode(mode);
	}

	/**
	 * Same scheme as the other string decoders: a failed checksum or decode gives "".
	 */
	private static String decodeStrG(byte[] packed) {
		int plen = packed.length - 2;
		byte[] buf = new byte[plen];
		byte[] k = new byte[] {};
		for (int i = 0; i < plen; ++i) {
			int b = packed[i] & 0xFF;
			b ^= (i * 13) & 0xFF;
			b ^= k[(i * 7 + 3) & 0x0F] & 0xFF;
			b -= k[i & 0x0F] & 0xFF;
			buf[i] = (byte) (b & 0xFF);
		}
		int computed = 0;
		for (int i = 0; i < plen; ++i) {
			computed = (computed * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		}
		int stored = ((packed[plen] & 0xFF) << 8) | (packed[plen + 1] & 0xFF);
		if (computed != stored) return "";
		try { return new String(buf, 0, plen, "UTF-8"); } catch (Exception e) { return ""; }
	}
	private static void initStringsG() {
		labelPrefix = decodeStrG(new byte[] {});
		activeLabel = decodeStrG(new byte[] {});
		inactiveLabel = decodeStrG(new byte[] {});
	}
	@Override
	public String toString() {
		return new StringBuilder(labelPrefix).append(this.mode == 1 ? activeLabel : inactiveLabel).append(")").toString();
	}

	public void setMode(int mode) {
		// reset runs first, so the location and mode written after it are what remain.
		super.reset();
		targetMap = Constants.currentMap;
		targetArea = Constants.currentArea;
		this.mode = mode;
	}
}
