/*
 * Record whose constructor loads title and subtitle arrays by key from two string readers, each
 * with the fixed argument 155, and stores the given options, weights, order and type.
 */
package unnamed;

public final class StringTable2 {
	public short order;
	public int type;
	public String[] titles;
	public String[] subtitles;
	public String[] options;
	public short[] weights;

	static {
		new ClassLoadHook();
	}

	public StringTable2(short id, byte type, String titleKey, String subtitleKey, String[] options, short[] weights, short order) {
		this.type = type;
		this.titles = FontMetrics.stringsA.readStrings(titleKey, 155);
		this.subtitles = FontMetrics.stringsB.readStrings(subtitleKey, 155);
		this.options = options;
		this.weights = weights;
		this.order = order;
	}
}
