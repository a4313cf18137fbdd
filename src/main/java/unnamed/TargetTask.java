/*
 * Gives every non-cloned inventory item of one definition id to a named player, up to 12 per
 * trade. While such items remain, it walks toward the player or requests a trade every 5 s; once a
 * trade opens it offers, waits, confirms and waits for the window to close. When none remain it
 * posts stopMessage and clears GameBot.currentTask.
 */
package unnamed;

public class TargetTask extends Behavior {
	private int type;
	private String targetName;
	private long lastNotifyTime;

	private static String stopMessage;
	private static String labelPrefix;

	static {
		initStringsH();

		new ObjectList();
	}

	public TargetTask(String targetName, int type) {
		super.reset();
		this.targetName = targetName;
		this.type = type;
	}

	private static String decodeStrH(byte[] packed) {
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
	public String toString() {
		return new StringBuilder(labelPrefix).append(this.type).append("/").append(this.targetName).toString();
	}

	@Override
	protected void runCycle() {
		if (needsRecovery(Player.getInstance())) {
			recover(false);
			return;
		}

		if (GameBot.hasUnit(this.type)) {
			GameItem[] units = new GameItem[12];
			Player target = Bot.findPlayerByName(targetName);

			if (target != null) {
				// Closeness is a 50-unit box on each axis, not a radius.
				if (Math.abs(target.posX - Player.getInstance().posX) > 50 || Math.abs(target.posY - Player.getInstance().posY) > 50) {
					Player.moveTo(target.posX, target.posY);
				} else {
					// Trade requests are throttled to one per 5 s while in range.
					if (System.currentTimeMillis() - lastNotifyTime >= 5000L) {
						Account.getInstance().requestTrade(target.id);
						lastNotifyTime = System.currentTimeMillis();
					}
				}
			}

			if (GameState.tradeOpen) {
				int count = GameBot.countUnits(this.type);

				// Capped at 12 to match the fixed array that findUnitsOfType fills.
				if (count >= 12) {
					count = 12;
				}

				GameItem[] findUnits;
				findUnits = findUnitsOfType(count, this.type);

				GameState.getInstance().lockState = 0;
				Account.getInstance().offerItems(0, GameState.offeredItems = findUnits);

				GameState.getInstance().readyState = 1;

				// If the trade closes during this 5 s wait, the tick returns without confirming,
				// and a later tick starts over.
				long start = System.currentTimeMillis();
				while (System.currentTimeMillis() - start < 5000) {
					Bot.sleep(100);
					if (!GameState.tradeOpen)
						return;
				}

				Account.getInstance().confirmTrade();

				GameState.getInstance().readyState = 1;
				start = System.currentTimeMillis();

				// Traded items leave the inventory
				for (int i = 0; i < 12; i++) {
					if (findUnits[i] != null) {
						// maxValue serves as the item's inventory slot index.
						int index = findUnits[i].maxValue;
						Player.getInstance().inventory[index] = null;
					}
				}

				while (GameState.tradeOpen) {
					Bot.sleep(200);
				}

			}

			return;
		}

		GameBot.sendChat(stopMessage);
		GameBot.currentTask = null;
	}

	private static void initStringsH() {
		stopMessage = decodeStrH(new byte[] {});
		labelPrefix = decodeStrH(new byte[] {});
	}

	/**
	 * Fills the array from the front with matching, non-cloned items; once amount hits 0, later
	 * matches are skipped. Callers pass at most 12, the array's size.
	 */
	public GameItem[] findUnitsOfType(int amount, int type) {
		GameItem[] units = Player.getInstance().inventory;

		GameItem[] tempCards = new GameItem[12];
		int index = 0;

		for (int i = 0; i < units.length; i++) {
			if (units[i] != null && units[i].definition.id == type && !units[i].cloned && amount > 0) {
				tempCards[index++] = units[i];
				amount--;
			}
		}

		return tempCards;
	}
}
