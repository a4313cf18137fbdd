/*
 * Sells bag items at a shop in one pass, then ends itself. It moves within 22 units on each axis
 * of NPC 5 when farther, opens shop 4 and, if a free slot exists, sells either every bag item
 * (targetType -1) or only those of targetType. It then sleeps 1 s and clears GameBot.currentTask.
 */
package unnamed;

public class UnitCleaner extends Behavior {
	private int targetType;
	private static String label;

	static {
		initStringsL();
	}

	public UnitCleaner(int targetType) {
		reset();
		this.targetType = targetType;
	}

	@Override
	public String toString() {
		return label;
	}

	private static void initStringsL() {
		label = decodeStrL(new byte[] {});
	}

	private static String decodeStrL(byte[] packed) {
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

	@Override
	protected void runCycle() {
		if (needsRecovery(Player.getInstance())) {
			recover(false);
			return;
		}

		if (GameState.findNpc(5) != null && (Math.abs(GameState.findNpc(5).posX - Player.getInstance().posX) > 22 || Math.abs(GameState.findNpc(5).posY - Player.getInstance().posY) > 22)) {
			Player.moveTo(GameState.findNpc(5).posX, GameState.findNpc(5).posY);
		}

		GameState.getInstance().openShop(4);

		// With no free slot nothing is sold, and the task still ends below.
		if (GameBot.countFreeSlots() > 0) {
			for (int i = 0; i < Player.getInstance().bag.length; i++) {
				GameItem card = Player.getInstance().bag[i];

				if (this.targetType == -1) {
					if (card != null) {
						// The item's maxValue is passed as its slot index; the 10 ms pause spaces
						// out sell requests.
						Account.getInstance().sellItem(card.maxValue);
						Bot.sleep(10);
					}
				} else if (card != null && card.definition.id == this.targetType) {
					Account.getInstance().sellItem(card.maxValue);
					Bot.sleep(10);
				}

			}
		}
		Bot.sleep(1000);
		GameBot.currentTask = null;
	}
}
