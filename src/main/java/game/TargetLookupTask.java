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
		Player player = game.Game.findActor(13);

		if ((player != null) && (player.type != 15)) {
			if ((Math.abs(player.tileX - Player.getLocalPlayer().tileX) > 22) || 
				(Math.abs(player.tileY - Player.getLocalPlayer().tileY) > 22)) {
				Player.moveTo(player.tileX, player.tileY);
			}
		}
		else
		{
			if ((Config.mapId == 99) || (Config.mapId == 103) || 
				(Config.mapId == 134) || (Config.mapId == 135) || 
				(Config.mapId == 136) || (Config.mapId == 137)) {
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
