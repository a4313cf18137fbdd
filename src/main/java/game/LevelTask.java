/*
 * Drives a level-by-level run through a series of numbered chat options, tracking progress in a
 * slot read from the player. The level is static and is updated from chat lines by parseLevel, and
 * a level above 20 ends the run. On a valid map each step starts a level, finishes it once the
 * slot's offsetX reaches offsetY, or restarts it. On any other map, the step either travels, seeks
 * frameWidth or completes.
 */
package game;

public final class LevelTask extends Behavior {

	/**
	 * Shared by all instances and written by parseLevel and restart, so one parsed line affects
	 * every running task.
	 */
	private static int level;

	private Animation2 session;

	private static String[] markers;
	private static String markerStart;
	private static String markerLevel;
	private static String markerEnd;

	private static String logPrefix;
	private static String logSuffix;
	private static String noAccountMessage;
	private static String finishedMessage;
	private static String runningMessage;
	private static String overLevelMessage;
	private static String levelLabel;

	public static boolean enabled;

	@Override
	public final void step() {
		if (level > 20) {
			BotController.sendChat(overLevelMessage);
			BotController.popState();
		} else if (isDone(Player.getLocalPlayer())) {
			Behavior.abort(false);
		} else if (Config.isValidMap(Config.currentMap)) {
			// With no slot, the step announces level+1, picks option 0 and pauses before reading
			// slot 0.
			if (session == null) {
				BotController.sendChat(logPrefix + (level + 1) + logSuffix);
				Game.chooseOption((byte) 25, (byte) 1, (byte) 0);
				Pacer.blockFor2s();
				session = Player.findSlot(0);
			} else if (session.offsetX >= session.offsetY) {
				// Option 2 is only picked when a free slot exists. Otherwise the message repeats
				// on every step until one frees up.
				if (BotController.countEmptySlots() > 0) {
					BotController.sendChat(finishedMessage + level
							+ logSuffix);
					Game.chooseOption((byte) 25, (byte) 1, (byte) 2);
					// Clearing the slot makes the next step start the following level.
					session = null;
				} else {
					BotController.sendChat(noAccountMessage);
				}
			} else {
				BotController.sendChat(runningMessage + level + logSuffix);
				Game.chooseOption((byte) 25, (byte) 1, (byte) 3);
				Config.clearTarget();
				changeZone(zoneId);
			}
		} else {
			// frameHeight is compared as a map id. A missing slot or any other map sends the
			// player to mapId, falling back to map 1.
			if (session == null || Config.currentMap != session.frameHeight) {
				if (Config.currentMap != mapId) {
					if (!Config.isValidMap(mapId)) {
						mapId = 1;
					}
					travelTo(mapId, -2, -1, -1);
				}
			} else if (session.offsetX >= session.offsetY) {
				Behavior.complete();
			} else {

				seek(session.frameWidth, 1);
			}
		}

	}

	@Override
	public final String toString() {
		return levelLabel + level + logSuffix;
	}

	/**
	 * An exact match on markers[0] forces level 21, which stops the next step. Otherwise the text
	 * between markers[1] and the next markers[2] is trimmed and parsed, so a line "…A 7 B…" with
	 * markers A and B sets the level to 7.
	 */
	public static void parseLevel(String line) {
		if (line.equals(markers[0])) {
			level = 21;
			Pacer.wakeTwoSecondWait();
			return;
		}
		int p = line.indexOf(markers[1]);
		if (p < 0) {
			return;
		}
		int end = line.indexOf(markers[2], p + markers[1].length());
		if (end < 0) {
			return;
		}
		line = line.substring(p + markers[1].length(), end).trim();
		try {
			level = Integer.parseInt(line);
		} catch (NumberFormatException e) {
			// Non-numeric text leaves the level unchanged.
			;
		}
	}

	@Override
	public final void onResume() {
		// The slot is re-read after a pause, so progress from the pause is not lost.
		session = Player.findSlot(0);
	}

	private static String decodeString(byte[] raw) { try {
		final int realLen = raw.length - 2;
		final byte[] decoded = new byte[realLen];
		final byte[] key = {};
		for (int i = 0; i < realLen; i++) {
			decoded[i] = (byte) ((((raw[i] & 0xFF) ^ ((i * 13) & 0xFF)
					^ (key[((i * 7) + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF))
					& 0xFF);
		}
		// verify checksum
		int chk = 0;
		for (int i = 0; i < realLen; i++) {
			chk = (chk * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}
		if (chk != (((raw[realLen] & 0xFF) << 8) | (raw[realLen + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(decoded, 0, realLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	} catch (RuntimeException failSoft) { return ""; }
	}

	/**
	 * Resets the shared level to 0 and keeps the current map only when it is valid, else map 1.
	 */
	public final void restart() {
		level = 0;
		session = Player.findSlot(0);
		super.reset();
		if (Config.isValidMap(Config.currentMap)) {
			mapId = Config.currentMap;
		} else {
			mapId = 1;
		}
	}

	static {
		markerStart = decodeString(new byte[] {});
		markerLevel = decodeString(new byte[] {});
		markerEnd = decodeString(new byte[] {});
		logPrefix = decodeString(new byte[] {});
		logSuffix = decodeString(new byte[] {});
		noAccountMessage = decodeString(new byte[] {});
		finishedMessage = decodeString(new byte[] {});
		runningMessage = decodeString(new byte[] {});
		overLevelMessage = decodeString(new byte[] {});
		levelLabel = decodeString(new byte[] {});
		// The array's order matters to parseLevel: an exact-match line, then the opening and
		// closing delimiters around the number.
		markers = new String[] { markerStart, markerLevel, markerEnd, };
		new SyncList();
	}
}
