/*
 * Holds one item definition. The constructor maps a type index from 0 to 6 onto a fixed type id
 * and copies the other arguments unchanged.
 */
package unnamed;

public final class ItemSpec {

	public int typeId;
	public int cost;
	public int duration;
	public String label;
	public int level;
	public boolean visible;
	public int slot;

	static {
		new ObjectList();
	}

	public ItemSpec(int typeIndex, int cost, int duration, String label, int level, boolean visible) {
		// An index outside 0 to 6 matches no case, so typeId stays 0. The slot field is not set by
		// this constructor.
		switch (typeIndex) {
			case 0:
				this.typeId = 647;
				break;
			case 1:
				this.typeId = 1182;
				break;
			case 2:
				this.typeId = 1181;
				break;
			case 3:
				this.typeId = 643;
				break;
			case 4:
				this.typeId = 645;
				break;
			case 5:
				this.typeId = 676;
				break;
			case 6:
				this.typeId = 1119;
				break;
		}
		this.cost = cost;
		this.duration = duration;
		this.label = label;
		this.level = level;
		this.visible = visible;
	}
}
