/*
 * Drives a hunting routine whose map follows the player's level tier. For level 90 and up (code
 * 157) it instead runs a three-stage sequence over maps 157, 158 and 159. runCycle is the per-tick
 * entry: it defers to recovery, leaves any party, then runs the stages, hunts on the target map,
 * or travels to it. Stage progress sits in six static flags shared by every instance, so
 * resetState must clear them before a new run. stopSession and checkLaunch share the static
 * sessionRunning and joinPending flags to end the run or join the event.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

// Runs the level-based hunting cycle and the three-map event phases.
public class CycleController extends Behavior {
	/**
	 * stopSession proceeds only while this is true, and clears it once done.
	 */
	public static boolean sessionRunning;
	/**
	 * While set, stopSession returns at once; checkLaunch clears it after joining the event.
	 */
	public static boolean joinPending;

	private long lastWaitTime;
	private long lastTickTime;

	private static boolean phase3Armed; // Phase 3 trigger: allowed after phase1 & phase2
	private static boolean phase3; // phase3 completed
	private static boolean phase2Armed;
	private static boolean phase2;
	/**
	 * Each stage's armed flag is set when a category-19 mob is seen on its map. The matching done
	 * flag is set on a later tick once none is left, so a stage cannot finish without having seen
	 * one.
	 */
	private static boolean phase1Armed;
	private static boolean phase1;

	static {
		initStringsI();

		new ObjectList();
	}

	// True if a mob of category 19 is on the map.
	public static boolean hasTargetUnit() {
		for (int i = 0; i < GameState.mobs.size(); i++) {
			Unit unit = (Unit) GameState.mobs.elementAt(i);
			if (unit.type.category == 19) {
				return true;
			}
		}
		return false;
	}

	// Returns the map code for the player's current level tier, or -1.
	public static int getLevelCode() {
		if (Player.getInstance().level >= 30 && Player.getInstance().level <= 39) {
			return 91;
		} else if (Player.getInstance().level >= 40 && Player.getInstance().level <= 49) {
			return 94;
		} else if (Player.getInstance().level >= 50 && Player.getInstance().level <= 59) {
			return 105;
		} else if (Player.getInstance().level >= 60 && Player.getInstance().level <= 69) {
			return 114;
		} else if (Player.getInstance().level >= 70 && Player.getInstance().level <= 89) {
			return 125;
		} else if (Player.getInstance().level >= 90) {
			return 157;
		}
		return -1;
	}

	// Approximates the distance with an integer square root (Babylonian method).
	public static int approximateDistance(int x1, int y1, int x2, int y2) {
		int dist = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		if (dist <= 0)
			return 0;
		int x = (dist + 1) / 2;
		int px;
		do {
			px = x;
			x = (x / 2) + (dist / (x * 2));
		} while ((px - x) > 1 || (px - x) < -1);

		return x;
	}

	/**
	 * Rebuilds the run from the current level: the target map is re-read, so a level-up between
	 * runs moves the hunt, and all stage flags restart at stage one.
	 */
	public void resetState() {
		super.reset();

		super.targetMap = getLevelCode();
		targetMapName = Constants.getMapName(getLevelCode());
		super.targetArea = -2;
		lastTickTime = System.currentTimeMillis();

		phase1 = false;
		phase2 = false;
		phase3 = false;
		phase1Armed = false;
		phase2Armed = false;
		phase3Armed = false;

		if (paused)
			paused = false;
	}

	// Attacks the nearest matching mob closer than 115.
	public static void selectNearestTarget() {
		int nearestDistance = 115;
		Unit nearestUnit = null;
		Player player = Player.getInstance();

		for (int i = 0; i < GameState.mobs.size(); i++) {

			Unit unit = (Unit) GameState.mobs.elementAt(i);
			int distance = CycleController.approximateDistance(player.posX, player.posY, unit.currentX, unit.currentY);
			// && binds tighter than ||, so "status type 1 and mob 218" is a single alternative to
			// shouldRetreat.
			if ((nearestDistance == -1 || distance < nearestDistance) && (GameBot.shouldRetreat(unit.type) || player.status.type == 1 && unit.type.id == 218)
					&& (GameBot.countFreeSlots() > 2 || unit.type.category == 19 || unit.type.requiresItem && GameBot.hasUnit(unit.type.id))) {
				nearestDistance = distance;
				nearestUnit = unit;
			}

		}

		if (nearestUnit != null) {
			Account.getInstance().attackMob(nearestUnit.typeId);
		}

	}

	/**
	 * Every read builds a fresh Calendar in the timeZoneId zone, so hour and minute come from that
	 * zone, not the host's.
	 */
	public static int getCalendarField(int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		return calendar.get(field);
	}

	@Override
	protected void runCycle() {
		if (needsRecovery(Player.getInstance())) {
			recover(false);
			return;
		}

		// A party of more than one member is left before any hunting this tick.
		if (GameState.party.size() > 1)
			Account.getInstance().leaveParty();

		if (getLevelCode() == 157) {
			runPhases();
			return;
		}

		if (Constants.currentMap == super.targetMap) {
			hunt(-1, findMob(Player.huntMobId, Player.huntRadius, Player.huntFilter));
			return;
		}

		goToMap(super.targetMap, super.targetArea, -1, -1);
	}

	/**
	 * Fires only during minute 1 of the hour after EventSchedule.timer; with timer 20 that is
	 * 21:01. It joins with a list holding only this player, then clears joinPending and pops the
	 * bot state.
	 */
	public static void checkLaunch() {
		int currentHour = CycleController.getCalendarField(Calendar.HOUR_OF_DAY);
		int currentMinutes = CycleController.getCalendarField(Calendar.MINUTE);

		if (joinPending && !sessionRunning && currentHour == EventSchedule.timer + 1 && currentMinutes == 1) {
			ObjectList players = new ObjectList();
			players.addElement(Player.getInstance());

			Account.getInstance().joinEvent(new ObjectList(), players, 2);
			joinPending = false;
			GameBot.popState();
		}
	}

	/**
	 * Uses the same tiers as getLevelCode and gives "" below 30; toString appends it to the label.
	 */
	public static String getLevelLabel() {
		if (Player.getInstance().level >= 30 && Player.getInstance().level <= 39) {
			return "35";
		} else if (Player.getInstance().level >= 40 && Player.getInstance().level <= 49) {
			return "45";
		} else if (Player.getInstance().level >= 50 && Player.getInstance().level <= 59) {
			return "55";
		} else if (Player.getInstance().level >= 60 && Player.getInstance().level <= 69) {
			return "65";
		} else if (Player.getInstance().level >= 70 && Player.getInstance().level <= 89) {
			return "75";
		} else if (Player.getInstance().level >= 90) {
			return "95";
		}
		return "";
	}

	/**
	 * Each call does at most one step: travel, mark a stage done, hunt, or attack. It returns
	 * right away, so the stages advance over many ticks.
	 */
	private void runPhases() {
		int hour = CycleController.getCalendarField(Calendar.HOUR_OF_DAY);
		int minutes = CycleController.getCalendarField(Calendar.MINUTE);
		// On any of the three maps, an eventTime of 0 wipes all stage progress and points the
		// target back at 157.
		if (Constants.currentMap == 157 || Constants.currentMap == 158 || Constants.currentMap == 159) {
			if (Player.eventTime == 0) {
				if (phase1 || phase2 || phase3 || phase1Armed || phase2Armed || phase3Armed) {
					phase1 = false;
					phase2 = false;
					phase3 = false;
					phase1Armed = false;
					phase2Armed = false;
					phase3Armed = false;
					super.targetMap = 157;
				}
			}
		}

		if (!phase1 && !phase2 && !phase3) {

			if (Constants.currentMap != 157) {
				goToMap(157, -2, -1, -1);
				return;
			}

			// The done check comes before the hunt, so once the stage is armed, an empty map
			// completes it and does not start a new hunt.
			if (!hasTargetUnit() && phase1Armed) {
				phase1 = true;
				Bot.sleep(250);
				return;
			}

			if (!phase1Armed && !hasTargetUnit()) {
				hunt(199, -1);
				return;
			}

			if (hasTargetUnit()) {
				phase1Armed = true;
				selectNearestTarget();
				return;
			}
		} else if (phase1 && !phase2 && !phase3) {

			if (Constants.currentMap != 158) {
				goToMap(158, -2, -1, -1);
				return;
			}

			if (!hasTargetUnit() && phase2Armed) {
				phase2 = true;
				Bot.sleep(250);
				return;
			}

			if (!phase2Armed && !hasTargetUnit()) {
				hunt(200, -1);
				return;
			}

			if (hasTargetUnit()) {
				phase2Armed = true;
				selectNearestTarget();
				return;
			}
		} else if (phase1 && phase2 && !phase3) {
			if (Constants.currentMap != 159) {
				goToMap(159, -2, -1, -1);
				return;
			}

			if (phase3Armed && !hasTargetUnit()) {
				phase3 = true;
				Bot.sleep(250);
				return;
			}

			if (!phase3Armed && !hasTargetUnit()) {
				// The wait window is the timer hour plus the first minuteLimit minutes of the next
				// hour; timer 20 with limit 10 covers 20:00 to 21:09.
				if (hour == EventSchedule.timer || (hour == EventSchedule.timer + 1 && minutes < EventSchedule.minuteLimit)) {

					// Below 61 it keeps hunting. Otherwise, at most every 30 s, it posts
					// waitMessage, tries checkLaunch and stops the session.
					if (Player.eventTime < 61) {
						hunt(198, -1);
						return;
					} else {
						if (System.currentTimeMillis() - lastWaitTime >= 30000L) {
							GameBot.sendChat(waitMessage);
							lastWaitTime = System.currentTimeMillis();
							checkLaunch();
							stopSession();
						}
					}
				} else {
					hunt(198, -1);
				}
			}
			if (hasTargetUnit()) {
				phase3Armed = true;
				selectNearestTarget();
				return;
			}
		} else if (phase1 && phase2 && phase3) {
			if (Constants.currentMap != 157 && Constants.currentMap != 158 && Constants.currentMap != 159) {
				goToMap(157, -2, -1, -1);
				return;
			}

			if (System.currentTimeMillis() - lastWaitTime >= 30000L) {
				GameBot.sendChat(resumeMessage);
				lastWaitTime = System.currentTimeMillis();
				checkLaunch();
				stopSession();
			}
		}

	}

	/**
	 * Does nothing unless a session is running and no join is pending. It pops the bot state
	 * before clearing sessionRunning.
	 */
	public static void stopSession() {
		if (!sessionRunning || joinPending)
			return;
		GameBot.popState();

		Bot.sleep(1000L);
		Bot.printStatus();
		sessionRunning = false;
	}

	private static String timeZoneId;
	private static String waitMessage;
	private static String resumeMessage;
	private static String prefix;

	public static boolean paused;

	/**
	 * Runs from the static initializer, so the strings are set before any instance or static
	 * method uses them.
	 */
	private static void initStringsI() {
		timeZoneId = decodeStrI(new byte[] {});
		waitMessage = decodeStrI(new byte[] {});
		resumeMessage = decodeStrI(new byte[] {});
		prefix = decodeStrI(new byte[] {});
	}

	/**
	 * Each byte is XORed with a position-derived value and with a key byte, then the key byte is
	 * subtracted. A 16-bit hash (times 31 per byte) is checked against the last two bytes, read
	 * big-endian; a mismatch or a decoding error gives "".
	 */
	private static String decodeStrI(byte[] packed) {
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
		return new StringBuilder(prefix).append(getLevelLabel()).toString();
	}
}
