/*
 * A Runnable that sends a lookup for slotId. If unit 13 exists and is not type 15, the lookup
 * carries -1, and the local player first moves to the unit when it is more than 22 away on either
 * axis. Otherwise, only on maps 99, 103 and 134 to 137, it sends the BotController index of unit
 * 37, or of unit 35 if 37 is absent. In every other case it returns without sending, and after a
 * send it sleeps 100 ms.
 */
package game;

final class TargetLookupTask
	implements Runnable
{
	private final int slotId;

	TargetLookupTask(int slotId)
	{
		this.slotId = slotId;
	}

	@Override
	public final void run()
	{
		int lookupId = -1;
		Player player = Game.findUnit(13);

		if ((player != null) && (player.typeId != 15)) {
			if ((Math.abs(player.posX - Player.getLocalPlayer().posX) > 22) || 
				(Math.abs(player.posY - Player.getLocalPlayer().posY) > 22)) {
				Player.moveTo(player.posX, player.posY);
			}
		}
		else
		{
			if ((Config.currentMap == 99) || (Config.currentMap == 103) || 
				(Config.currentMap == 134) || (Config.currentMap == 135) || 
				(Config.currentMap == 136) || (Config.currentMap == 137)) {
				int partnerIndex = BotController.indexOfUnit(37);
				if (partnerIndex < 0)
					partnerIndex = BotController.indexOfUnit(35);
				if (partnerIndex >= 0)
					lookupId = partnerIndex; else
					return;
			}
			else {
				return;
			}
		}

		NetworkClient.getInstance().sendLookup(this.slotId, lookupId);
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	static {
		new SyncList();
	}
}
