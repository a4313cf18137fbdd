/*
 * Runnable that, for one slot, checks the player returned by GameState.findPlayer(13) and moves
 * the local player toward it when it is far away. It then sends a network request for the slot
 * with a preferred slot and pauses for 100 ms.
 */
package app.strings;

final class PositionPoller implements Runnable {
    private final int slotId;

    PositionPoller(int slotId) {
        this.slotId = slotId;
    }

    @Override
    public final void run() {
        Player target = GameState.findPlayer(13);
        int preferredSlot = -1;
        // A missing player, or one in state 15, only goes on for the six listed map ids, using
        // BotRunner's slot for 37 and else for 35. Otherwise the run ends without any request.
        if (target == null || target.state == 15) {
            if (Config.mapId == 99 || Config.mapId == 103 || Config.mapId == 134 || Config.mapId == 135 || Config.mapId == 136 || Config.mapId == 137) {
                preferredSlot = BotRunner.findSlot(37);
                if (preferredSlot < 0) {
                    preferredSlot = BotRunner.findSlot(35);
                }
                if (preferredSlot < 0) {
                    return;
                }
            } else {
                return;
            }
        } else if (Math.abs(target.posX - Player.getLocal().posX) > 22 || Math.abs(target.posY - Player.getLocal().posY) > 22) {
            Player.moveTo(target.posX, target.posY);
        }
        Network.getInstance().request(this.slotId, preferredSlot);
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }

    static {
        new SyncVector();
    }
}
