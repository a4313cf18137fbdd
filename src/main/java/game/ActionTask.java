package game;

public class ActionTask implements Runnable
{
    private Buff owner;
    private long lastTickTime;
    
    ActionTask(final Buff owner)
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
                if (!(MainCanvas.currentScreen instanceof World))
                {
                    return;
                }
                if (System.currentTimeMillis() - this.lastTickTime >= MenuController.sessionLimit)
                {
                    NetworkClient.getInstance().sendAction(this.owner.actionId);
                    Thread.sleep(MenuController.sessionLimit);
                    this.lastTickTime = System.currentTimeMillis();
                    if (++ticks >= this.owner.repeatCount)
                    {
                        break;
                    }
                    continue;
                }
            } while (EventLog.pendingCount() > 0);
        }
        catch (InterruptedException ex) { }
    }

    static {
        new SyncList();
    }
}
