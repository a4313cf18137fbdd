/*
 * Holds the bot's global state and runs behaviors. tick, called from outside, requests one step of
 * currentState, and a single worker thread performs it. pushState and popState manage a stack of
 * behaviors, calling onResume on each one that becomes current. The class also keeps ten-slot
 * short lists of priority, ignored and tracked item types, where -1 marks a free slot and changes
 * are saved through GameHelper.saveState. It also provides inventory queries for the behaviors.
 */
package game;

public final class BotController implements Runnable {

	public static BotController instance;
	public static Behavior currentState;
	private static SyncList stateStack;
	private static Thread worker;
	private static Object lock;
	/**
	 * Set by tick and cleared by the worker after a step; it is volatile because both threads read
	 * and write it.
	 */
	private static volatile boolean stepPending;
	private volatile boolean running;

	public static BattleScheduler nextTask;
	public static TutorialQuest panel;
	public static CollectQuest taskA;
	public static RepeatQuest taskB;

	/**
	 * -1 marks a free slot in each of these lists.
	 */
	public static short[] priorityTypes;
	public static short[] ignoredTypes;
	public static short[] trackedTypes;
	private static int[] intValues;

	public static int primaryThreshold;
	public static int secondaryThreshold;
	public static int pollInterval;
	public static long minWaitTime;
	public static long maxWaitTime;
	public static int displayMode;
	public static int level;
	public static int sessionCount;
	public static int maxRepeats;
	public static int firstValue;
	public static int secondValue;

	public static boolean flagB;
	public static boolean flagC;
	public static boolean flagH;
	public static boolean flagK;
	public static boolean toggleJ;
	public static boolean useCustomGamepadPos;
	public static boolean useCustomGamepadPos2;
	public static int customGamepadX;
	public static int customGamepadY;
	public static boolean routeFlag;
	public static boolean stopFlag;
	public static boolean choiceA;

	public static boolean autoEnabled;
	public static int autoMode;
	public static long autoCounter;
	public static long autoTotal;
	public static long autoStartTime;
	private static Behavior autoStartedTask;

	public static boolean rosterActive;
	public static SyncList friendNames;
	/**
	 * One list of saved points for each map id from 0 to 255, read by Behavior.applySaved.
	 */
	public static SyncList[] savedXs;
	private static long lastReportTime;

	static {
		lock = new Object();
		stateStack = new SyncList();
		instance = new BotController();
		priorityTypes = emptyList(10);
		ignoredTypes = emptyList(10);
		trackedTypes = emptyList(10);
		intValues = new int[0];
		pollInterval = 60;
		minWaitTime = 1000L;
		maxWaitTime = 3000L;
		maxRepeats = 999;
		friendNames = new SyncList();
		savedXs = new SyncList[256];
		for (int i = 0; i < savedXs.length; i++) {
			savedXs[i] = new SyncList();
		}
		nextTask = new BattleScheduler();
		panel = new TutorialQuest();
		taskA = new CollectQuest();
		taskB = new RepeatQuest();
		new SyncList();
	}

	private static short[] emptyList(int size) {
		short[] list = new short[size];
		for (int i = 0; i < size; i++) {
			list[i] = -1;
		}
		return list;
	}

	/**
	 * Auto mode starts only on a tick where autoCounter is still 0. That tick bumps the counter,
	 * starts the roster thread and pushes an auto task if nothing is running.
	 */
	public static void tick() {
		if (autoEnabled && autoCounter == 0L) {
			autoCounter++;
			rosterActive = true;
			new Thread(new RosterBroadcastTask()).start();
			if (currentState == null) {
				autoStartedTask = autoTask();
				pushState(autoStartedTask);
			}
		} else if (!autoEnabled) {
			rosterActive = false;
			// Disabling pops the auto task only if it is still current, so a task pushed on top of
			// it stays.
			if (autoStartedTask != null && currentState == autoStartedTask) {
				popState();
				autoStartedTask = null;
			}
		}
		// At most one step is outstanding; a tick while one is pending is dropped.
		if (currentState == null || stepPending) {
			return;
		}
		stepPending = true;
		// On the first tick, or after the worker has exited, a new worker starts and finds
		// stepPending already set.
		if (worker == null || !worker.isAlive()) {
			instance.running = true;
			worker = new Thread(instance);
			worker.start();
			return;
		}
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Chooses the chase behavior when SettingsForm4.flag is set; otherwise it uses one that first
	 * saves the current position.
	 */
	private static Behavior autoTask() {
		if (SettingsForm4.flag) {
			ChaseState camp = new ChaseState();
			camp.resetState();
			return camp;
		}
		PositionSaver hunt = new PositionSaver();
		hunt.savePosition();
		return hunt;
	}

	public final void run() {
		while (this.running) {
			if (stepPending) {
				// currentState is read once, so a push or pop during the step cannot switch tasks
				// mid-step. Exceptions are printed and do not end the loop.
				Behavior task = currentState;
				try {
					if (task != null) {
						task.step();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				stepPending = false;
			}
			synchronized (lock) {
				try {
					// Checked again under the lock so a step requested since the last check is not
					// slept through. The 1 s timeout also lets the loop see running turn false.
					if (!stepPending) {
						lock.wait(1000L);
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public final void stop() {
		this.running = false;
		stepPending = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * With no current behavior the stack is emptied first, and pushing the current behavior again
	 * does not add it twice.
	 */
	public static void pushState(Behavior task) {
		if (currentState == null) {
			stateStack.removeAllElements();
		} else if (currentState != task) {
			stateStack.addElement(currentState);
		}
		currentState = task;
		if (task != null) {
			task.onResume();
		}
	}

	/**
	 * An empty stack leaves no current behavior and returns null.
	 */
	public static Behavior popState() {
		if (stateStack.isEmpty()) {
			currentState = null;
			return null;
		}
		currentState = (Behavior) stateStack.lastElement();
		stateStack.removeElementAt(stateStack.size() - 1);
		currentState.onResume();
		return currentState;
	}

	public static void reset() {
		stateStack.removeAllElements();
		currentState = null;
		stopFlag = false;
		autoEnabled = false;
		rosterActive = false;
	}

	/**
	 * Scans bag slots in order and pushes at most one task. A tracked type goes to a trade with
	 * the first listed friend that GameHelper finds. An ignored type is discarded when toggleJ is
	 * set. A tracked type with no friend found falls through to the discard check.
	 */
	public static void unloadBag() {
		Buff[] inventory = Player.getLocalPlayer().inventory;
		for (int i = 0; i < inventory.length; i++) {
			if (inventory[i] == null) {
				continue;
			}
			int typeId = inventory[i].info.typeId;
			if (indexOf(trackedTypes, typeId) >= 0) {
				for (int j = 0; j < friendNames.size(); j++) {
					String name = (String) friendNames.elementAt(j);
					if (GameHelper.findByName(name) != null) {
						pushState(new TradeTask(name, typeId));
						return;
					}
				}
			}
			if (toggleJ && indexOf(ignoredTypes, typeId) >= 0) {
				pushState(new DiscardTask(typeId));
				return;
			}
		}
	}

	public static void returnHome() {
		// Does nothing when auto return is off or a return is already current.
		if (Player.autoReturn && !(currentState instanceof ReturnHomeTask)) {
			ReturnHomeTask task = new ReturnHomeTask();
			task.configure(autoMode);
			pushState(task);
		}
	}

	public static void travelTo(String name) {
		Player target = GameHelper.findByName(name);
		if (target != null) {
			Player.moveTo(target.posX, target.posY);
			GameHelper.sleepFor(500L);
		}
	}

	public static void pushPosition(int typeId, int ownerId) {
		TileAction task = new TileAction();
		task.setTile(typeId, Config.currentMap, Config.currentZone);
		pushState(task);
	}

	/**
	 * Writes to the first menu tab as a text log. Any runtime failure there, such as a tab of
	 * another type, falls back to standard output.
	 */
	public static void sendChat(String text) {
		try {
			((TextLog) MenuModel.getInstance().tabs.elementAt(0)).appendMessage(text);
		} catch (RuntimeException e) {
			printLine(text);
		}
	}

	public static void printLine(String text) {
		System.out.println(text);
	}

	/**
	 * Prints the current behavior and the seconds since autoStartTime, at most once per
	 * pollInterval seconds (60 by default).
	 */
	public static void reportPeriodically() {
		long now = System.currentTimeMillis();
		if (now - lastReportTime < pollInterval * 1000L) {
			return;
		}
		lastReportTime = now;
		printLine(new StringBuilder().append(currentState).append(' ').append((now - autoStartTime) / 1000L).toString());
	}

	public static void sendPacket(PacketBuffer packet) {
		// Sub-command packets go to the music player, and all others go to the network client.
		if (packet.type == NetworkClient.SUB_COMMAND) {
			MainCanvas.musicPlayer.handlePacket(packet);
			return;
		}
		NetworkClient.getInstance().dispatch(packet);
	}

	/**
	 * Ignores negative values and duplicates. When no slot is free the value is dropped and
	 * nothing is saved.
	 */
	public static void addSlot(short[] list, int value) {
		if (value < 0 || indexOf(list, value) >= 0) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i] < 0) {
				list[i] = (short) value;
				GameHelper.saveState();
				return;
			}
		}
	}

	/**
	 * Frees every slot holding the value and saves even when none matched.
	 */
	public static void clearSlot(short[] list, int value) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == value) {
				list[i] = -1;
			}
		}
		GameHelper.saveState();
	}

	/**
	 * Moves used slots to the front in order: [-1, 5, -1, 7] becomes [5, 7, -1, -1].
	 */
	public static void compactSlots(short[] list) {
		int next = 0;
		for (int i = 0; i < list.length; i++) {
			if (list[i] >= 0) {
				list[next++] = list[i];
			}
		}
		while (next < list.length) {
			list[next++] = -1;
		}
		GameHelper.saveState();
	}

	private static int indexOf(short[] list, int value) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public static void track(Buff item) {
		if (item != null) {
			addSlot(trackedTypes, item.info.typeId);
		}
	}

	public static void untrack(Buff item) {
		if (item != null) {
			clearSlot(trackedTypes, item.info.typeId);
		}
	}

	public static void untrackId(int typeId) {
		clearSlot(trackedTypes, typeId);
	}

	public static void addIgnored(int typeId) {
		addSlot(ignoredTypes, typeId);
	}

	/**
	 * Splits on commas, trims each part and skips empty or non-numeric ones, so "1, x,,3" gives
	 * [1, 3] and null gives an empty array. The result also replaces the stored values that
	 * getIntsAsString joins.
	 */
	public static int[] parseIntArray(String text) {
		SyncList parts = new SyncList();
		int start = 0;
		text = text == null ? "" : text;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == ',') {
				String part = text.substring(start, i).trim();
				if (part.length() > 0) {
					try {
						parts.addElement(Integer.valueOf(part));
					} catch (NumberFormatException e) {
					}
				}
				start = i + 1;
			}
		}
		intValues = new int[parts.size()];
		for (int i = 0; i < intValues.length; i++) {
			intValues[i] = ((Integer) parts.elementAt(i)).intValue();
		}
		return intValues;
	}

	public static String getIntsAsString() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < intValues.length; i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(intValues[i]);
		}
		return text.toString();
	}

	/**
	 * True only for non-null info whose type is not in the ignored list.
	 */
	public static boolean isProtected(ItemInfo info) {
		return info != null && indexOf(ignoredTypes, info.typeId) < 0;
	}

	/**
	 * Upgraded units are left out of the count.
	 */
	public static int countUnits(int typeId) {
		Buff[] inventory = Player.getLocalPlayer().inventory;
		int count = 0;
		for (int i = 0; i < inventory.length; i++) {
			if (inventory[i] != null && inventory[i].info.typeId == typeId && !inventory[i].upgraded) {
				count++;
			}
		}
		return count;
	}

	public static Buff findUnit(int itemId) {
		int index = indexOfUnit(itemId);
		return index < 0 ? null : Player.getLocalPlayer().inventory[index];
	}

	public static boolean hasUnit(int itemId) {
		return indexOfUnit(itemId) >= 0;
	}

	public static int indexOfUnit(int itemId) {
		Buff[] inventory = Player.getLocalPlayer().inventory;
		for (int i = 0; i < inventory.length; i++) {
			if (inventory[i] != null && inventory[i].info.typeId == itemId) {
				return i;
			}
		}
		return -1;
	}

	public static int countEmptySlots() {
		Buff[] inventory = Player.getLocalPlayer().inventory;
		int count = 0;
		for (int i = 0; i < inventory.length; i++) {
			if (inventory[i] == null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * True when at least four bag entries are of tracked types; several entries of one type each
	 * count.
	 */
	public static boolean hasFourUnits() {
		Buff[] inventory = Player.getLocalPlayer().inventory;
		int count = 0;
		for (int i = 0; i < inventory.length; i++) {
			if (inventory[i] != null && indexOf(trackedTypes, inventory[i].info.typeId) >= 0) {
				count++;
			}
		}
		return count >= 4;
	}
}
