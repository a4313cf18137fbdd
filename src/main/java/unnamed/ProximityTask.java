/*
 * Runnable that uses one slot. If entity 13 exists and is not kind 15, the player first moves to
 * it when it is more than 22 tiles away on either axis, and the slot is used with index -1.
 * Otherwise, only for the listed unit types, the slot is used on unit 37, falling back to 35; if
 * neither exists nothing happens. Each use is followed by a 100 ms sleep.
 */
package unnamed;

final class ProximityTask implements Runnable {
	private final int slotId;

	static {
		new ClassLoadHook();
	}

	ProximityTask(int slotId) {
		this.slotId = slotId;
	}

	@Override
	public final void run() {
		Player entity = GameState.findEntity(13);
		int unitIndex = -1;
		if (entity != null && entity.kind != 15) {
			if (Math.abs(entity.tileX - Player.getSelf().tileX) > 22 || Math.abs(entity.tileY - Player.getSelf().tileY) > 22) {
				Player.moveTo(entity.tileX, entity.tileY);
			}
		} else {
			if (Constants.unitType != 99 && Constants.unitType != 103 && Constants.unitType != 134 && Constants.unitType != 135 && Constants.unitType != 136 && Constants.unitType != 137) {
				return;
			}

			int index;
			if ((index = GameBot.indexOfUnit(37)) < 0) {
				if ((index = GameBot.indexOfUnit(35)) < 0) {
					return;
				}

				unitIndex = index;
			} else {
				unitIndex = index;
			}
		}

		Account.getInstance().useSlot(slotId, unitIndex);

		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
