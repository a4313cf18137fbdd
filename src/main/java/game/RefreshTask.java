/*
 * Repeatedly sends the owner's level as an action while the game screen is shown, sleeping
 * sessionLimit milliseconds after each send. It stops after owner.speed sends, when the screen
 * changes, when countEmptySlots returns zero or less, or when interrupted.
 */
package game;

public class RefreshTask implements Runnable
{
    private Buff owner;
    private long lastTickTime;
    
    RefreshTask(final Buff owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        try
        {
            int ticks = 0;
            do
            {
                if (!(MainCanvas.currentScreen instanceof Game))
                {
                    return;
                }
                // lastTickTime starts at 0, so the first pass sends at once.
                if (System.currentTimeMillis() - this.lastTickTime >= MenuController.sessionLimit)
                {
                    NetworkClient.getInstance().sendAction(this.owner.level);
                    Thread.sleep(MenuController.sessionLimit);
                    this.lastTickTime = System.currentTimeMillis();
                    if (++ticks >= this.owner.speed)
                    {
                        break;
                    }
                    continue;
                }
            } while (BotController.countEmptySlots() > 0);
        }
        catch (InterruptedException ex) { }
    }

    static {
        new SyncList();
    }
}
