/*
 * Repeats count times: sends command 30 with zero arguments, clears the action state, refreshes
 * the network client, then sleeps BotController.level milliseconds.
 */
package game;

public class CountdownTask implements Runnable
{
    public CountdownTask(int count)
    {
        this.count = count;
    }

    public void run()
    {
        for (int i = 0; i < count; i++)
        {
            Game.sendCommand(30, 0, 0);
            Game.actionState = 0;
            NetworkClient.getInstance().refresh();
            try
            {
                Thread.sleep(BotController.level);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // The check runs after the sleep, so with maxRepeats 2 the loop stops after its fourth
            // pass, at i = 3.
            if (i > BotController.maxRepeats)
            {
                return;
            }
        }
    }

    private int count;
}
