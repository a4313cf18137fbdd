package app.strings;

public class RepeatTask implements Runnable
{
    public RepeatTask(int count)
    {
        this.count = count;
    }

    public void run()
    {
        for (int i = 0; i < count; i++)
        {
            GameState.sendCommand(30, 0, 0);
            GameState.lockState = 0;
            Network.getInstance().ping();
            try
            {
                Thread.sleep(BotRunner.pollDelay);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            if (i > BotRunner.stopAfter)
            {
                return;
            }
        }
    }

    private int count;
}
