/*
 * Runs a timed buff exchange at the map and zone where the task was created, travelling back there
 * whenever the player has left. When the shared game event is active on that spot, it requests
 * twelve buffs, sets the game command to 1, waits for status 1 and then five more seconds,
 * confirms the buffs, sets command 2 and holds until the event ends. Every wait returns early once
 * the event stops, and a finished player ends the task.
 */
package game;

public class BonusTask extends Behavior {

	private static String label;

	/**
	 * The location is fixed here, so later steps compare against where the task was created, not
	 * where the player is now.
	 */
	BonusTask() {
		super.reset();
		mapId = Config.currentMap;
		zoneId = Config.currentZone;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	protected void step() {
		if (isDone(Player.getLocalPlayer())) {
			abort(false);
		} else {
			if (mapId == Config.currentMap && zoneId == Config.currentZone) {
				if (Game.eventActive) {
					// The counter is reset and a fresh twelve-slot array is passed in, so each
					// event round fills its own buffs.
					Game.getInstance().counter = 0;
					Game.eventBuffs = new Buff[12];
					NetworkClient.getInstance().requestBuffs((byte) 0, Game.eventBuffs);
					Game.getInstance().command = 1;
					// wait for the status to switch to 1
					while (Game.getInstance().status != 1) {
						GameHelper.sleepFor(100L);
						if (!Game.eventActive) {
							return;
						}
					}
					// After the status flips, the buffs are held for 5000 ms before being
					// confirmed, polled every 100 ms.
					long stamp = System.currentTimeMillis();

					while (System.currentTimeMillis() - stamp < 5000L) {
						GameHelper.sleepFor(100L);
						if (!Game.eventActive) {
							return;
						}
					}

					NetworkClient.getInstance().confirmBuffs();
					Game.getInstance().command = 2;
					// This blocks the calling thread until the event flag clears, so one round
					// runs per event.
					while (Game.eventActive) {
						GameHelper.sleepFor(100L);
					}
				}
			} else {
				travelTo(mapId, zoneId, -1, -1);
			}
		}
	}

	/**
	 * Each byte is XORed with (i*13) and a key byte, then another key byte is subtracted. A 16-bit
	 * rolling checksum (×31) is then checked against the last two bytes, high byte first. Any
	 * mismatch or runtime failure yields an empty string.
	 */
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

	static {
		label = decodeString(new byte[] {});
		new SyncList();
	}
}
