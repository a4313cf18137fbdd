/*
 * Runs on its own thread and asks NetworkClient for buffs at level.level, one per sessionLimit
 * interval, until bonusLevel requests are made, the screen stops being a Game, or BotController
 * reports no empty slot.
 */
package game;

public class TimedSpawner implements Runnable {
	private long lastTick;
	private int spawned;
	private Buff level;
	public TimedSpawner(final Buff buff) {
		this.spawned = 0;
		this.level = buff;
	}
	@Override
	public void run() {
		while(this.spawned < MenuController.bonusLevel && MainCanvas.currentScreen instanceof Game && (BotController.countEmptySlots() > 0)) {
			// lastTick starts at 0, so the first request goes out at once.
			if(System.currentTimeMillis() - this.lastTick >= MenuController.sessionLimit) {
				NetworkClient.getInstance().requestBuff(this.level.level);
				++this.spawned;
				GameHelper.sleepFor(MenuController.sessionLimit);
				this.lastTick = System.currentTimeMillis();
			}
		}
	}
	static {
		new SyncList();
	}
}
