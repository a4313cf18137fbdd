/*
 * Base class for bot behaviors. BotController's worker calls step on the current behavior, and
 * subclasses build each step from the helpers here for travel, target search and target
 * reservation. Instance fields describe one behavior's goal and are restored by reset, which the
 * constructor calls. The cooldown and the candidate and selection lists are static and shared by
 * every behavior. In a typical step, seek tries collectWanted first, then finds the closest
 * matching entity and passes it to reserve. reserve walks closer and sends the entity once the
 * shared cooldown allows.
 */
package game;

public abstract class Behavior {

	public static Cooldown cooldown;
	public static SyncList candidates;
	public static SyncList selection;

	public int posX;
	public int posY;
	public int startX;
	public int startY;
	public int targetScreen;
	public int targetRow;
	public int targetA;
	public int targetB;
	public int mapId;
	public int zoneId;
	public int level;
	public int state;
	public int type;
	public int subtype;
	public boolean typeValid;
	public boolean active;
	public LevelData tile;
	private Entity target;
	private int wantedType;
	private int seekType;
	private int savedIndex;

	static {
		// posX and posY (40 each) are the per-axis distances reserve tolerates before walking
		// toward a target. The 1000 ms duration belongs to the Cooldown whose isRunning gates each
		// send.
		cooldown = new Cooldown();
		cooldown.posX = 40;
		cooldown.posY = 40;
		cooldown.padX = 5;
		cooldown.durationMs = 1000;
		candidates = new SyncList();
		selection = new SyncList();
		new SyncList();
	}

	/**
	 * Calls reset so every new behavior starts with unset targets.
	 */
	public Behavior() {
		reset();
	}

	protected abstract void step();

	/**
	 * -1 marks an unset coordinate, id or type, and 0 marks an unset counter. A seekType of -1
	 * makes entityAt accept any type.
	 */
	public void reset() {
		posX = -1;
		posY = -1;
		startX = -1;
		startY = -1;
		targetScreen = -1;
		targetRow = -1;
		targetA = -1;
		targetB = -1;
		mapId = -1;
		zoneId = -1;
		level = 0;
		state = 0;
		type = -1;
		subtype = -1;
		typeValid = false;
		active = false;
		tile = null;
		target = null;
		wantedType = -1;
		seekType = -1;
		savedIndex = 0;
	}

	/**
	 * pushState and popState call this whenever the behavior becomes current, so candidates left
	 * by another behavior are dropped.
	 */
	public void onResume() {
		clearTargets();
	}

	/**
	 * A null player counts as not done.
	 */
	public static boolean isDone(Player player) {
		return player != null && player.hp <= 0;
	}

	/**
	 * With resume true, pushes the return-home task when that is allowed and pauses 1 s. Otherwise
	 * it returns to the behavior below.
	 */
	public static void abort(boolean resume) {
		if (resume) {
			BotController.returnHome();
			GameHelper.sleepFor(1000L);
			return;
		}
		BotController.popState();
	}

	public static void complete() {
		// Drops the current behavior without touching the stack. The next pushState then sees no
		// current behavior and empties the stack.
		BotController.currentState = null;
	}

	public static void clearTargets() {
		candidates.removeAllElements();
		selection.removeAllElements();
	}

	/**
	 * Does at most one thing per call, in this order: request the map, switch zone, or walk to (x,
	 * y). A negative zone accepts any zone and becomes 0 in a map request, and a negative x or y
	 * skips the walk.
	 */
	protected void travelTo(int map, int zone, int x, int y) {
		Player self = Player.getLocalPlayer();
		if (Config.currentMap != map) {
			requestMap(map, zone < 0 ? 0 : zone);
			return;
		}
		if (zone >= 0 && Config.currentZone != zone) {
			changeZone(zone);
			return;
		}
		if (x >= 0 && y >= 0 && (self.posX != x || self.posY != y)) {
			Player.moveTo(x, y);
			GameHelper.sleepFor(200L);
		}
	}

	protected void changeZone(int zone) {
		// A negative zone re-requests the current zone.
		requestMap(Config.currentMap, zone < 0 ? Config.currentZone : zone);
	}

	private static void requestMap(int map, int zone) {
		// Pacer.blockFor2s holds the worker thread after both requests are sent.
		Game.sendCommand(map, zone, 0);
		NetworkClient.getInstance().spawn(map, zone, 0);
		Pacer.blockFor2s();
	}

	/**
	 * Each nonzero value sets one bit of a 0-7 mask: (5, 0, 2) gives 1 | 4 = 5.
	 */
	protected static int packPosition(int first, int second, int third) {
		return (first != 0 ? 1 : 0) | (second != 0 ? 2 : 0) | (third != 0 ? 4 : 0);
	}

	/**
	 * A non-negative type makes later seek calls walk to and select a matching unfinished mover
	 * instead of hunting.
	 */
	protected void setAction(int itemType) {
		wantedType = itemType;
	}

	protected void seek(int monsterType, int mode) {
		if (collectWanted()) {
			return;
		}
		Player self = Player.getLocalPlayer();
		seekType = monsterType;
		// resolveTile ignores its player, other and advance arguments here and returns entityAt's
		// result; subclasses can override it.
		target = resolveTile(self, self.posX, self.posY, null, false);
		// With no match, wait 200 ms and try again on the next step.
		if (target == null) {
			GameHelper.sleepFor(200L);
			return;
		}
		reserve(mode);
	}

	protected void select(int monsterType) {
		Player self = Player.getLocalPlayer();
		seekType = monsterType;
		target = entityAt(self.posX, self.posY);
	}

	/**
	 * A target whose hp has fallen to 0 or below is forgotten, so callers get null for it.
	 */
	protected Entity getTarget() {
		if (target != null && target.hp <= 0) {
			target = null;
		}
		return target;
	}

	protected void reserve(int mode) {
		Entity found = getTarget();
		if (found == null) {
			return;
		}
		Player self = Player.getLocalPlayer();
		// Too far on either axis, so walk toward it; the send is still attempted in the same call.
		if (Math.abs(self.posX - found.posX) > cooldown.posX || Math.abs(self.posY - found.posY) > cooldown.posY) {
			Player.moveTo(found.posX, found.posY);
			GameHelper.sleepFor(200L);
		}
		if (cooldown.isRunning()) {
			GameHelper.sleepFor(100L);
			return;
		}
		// Only this one candidate is sent. A negative mode becomes 1, and the shared cooldown
		// restarts after each send.
		clearTargets();
		candidates.addElement(found);
		NetworkClient.getInstance().sendTargets(candidates, selection, mode < 0 ? 1 : mode);
		cooldown.startTime = System.currentTimeMillis();
		cooldown.active = true;
	}

	protected Entity resolveTile(Player player, int x, int y, Player other, boolean advance) {
		return entityAt(x, y);
	}

	/**
	 * Picks the closest entity by Manhattan distance |dx| + |dy|. Null, dead and kind 0 or 1
	 * entities are skipped, as are other types when seekType is set. On ties, the earlier entity
	 * wins.
	 */
	protected Entity entityAt(int x, int y) {
		Entity nearest = null;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < Game.entities.size(); i++) {
			Entity entity = (Entity) Game.entities.elementAt(i);
			if (entity == null || entity.hp <= 0 || entity.kind == 0 || entity.kind == 1) {
				continue;
			}
			if (seekType >= 0 && entity.typeId != seekType) {
				continue;
			}
			int distance = Math.abs(entity.posX - x) + Math.abs(entity.posY - y);
			if (distance < best) {
				best = distance;
				nearest = entity;
			}
		}
		return nearest;
	}

	/**
	 * Returns true after handling the first matching mover, so seek skips hunting on that step.
	 */
	private boolean collectWanted() {
		if (wantedType < 0) {
			return false;
		}
		for (int i = 0; i < Game.movers.size(); i++) {
			Mover mover = (Mover) Game.movers.elementAt(i);
			if (mover != null && !mover.done && mover.info != null && mover.info.typeId == wantedType) {
				Player.moveTo(mover.targetX, mover.targetY);
				NetworkClient.getInstance().select(mover.id);
				GameHelper.sleepFor(300L);
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the saved points of the current map. With advance it steps to the next point and wraps
	 * around; otherwise it picks abs(index) mod the count. Example: three points and index -4
	 * choose point 1.
	 */
	protected void applySaved(int index, boolean advance) {
		SyncList points = BotController.savedXs[Config.currentMap];
		if (points.size() == 0) {
			return;
		}
		if (advance) {
			savedIndex = (savedIndex + 1) % points.size();
		} else {
			savedIndex = Math.abs(index) % points.size();
		}
		Position point = (Position) points.elementAt(savedIndex);
		Player self = Player.getLocalPlayer();
		if (self.posX != point.x || self.posY != point.y) {
			Player.moveTo(point.x, point.y);
			GameHelper.sleepFor(200L);
		}
	}

	/**
	 * Next row with wraparound: 3 becomes 4, and 9 becomes 0.
	 */
	protected void chooseSlot(int row) {
		targetRow = row + 1 < 10 ? row + 1 : 0;
	}

	protected void advanceTurn() {
		Player.getLocalPlayer().clearPending();
		GameHelper.sleepFor(200L);
	}

	/**
	 * unloadBag may push a trade or discard task before the 1 s pause.
	 */
	protected void waitTurn() {
		BotController.unloadBag();
		GameHelper.sleepFor(1000L);
	}

	/**
	 * Sends the stance, then leaves this behavior for the one below it.
	 */
	protected void applyMode(int mode) {
		NetworkClient.getInstance().sendStance(mode);
		BotController.popState();
	}

	protected void holdPosition() {
		GameHelper.sleepFor(500L);
	}
}
