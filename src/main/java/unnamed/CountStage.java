package unnamed;

public class CountStage extends Behavior {
    private static String nextSceneKey;
    private static int bestCount;
    private static String title;
    private static boolean pending;

    static {
        CountStage.initStrings();
    }

    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] res = new byte[len];
        byte[] key = new byte[] {
        };
        int i;
        for(i = 0; i < len; ++i) {
            res[i] = (byte)((encoded[i] & 0xFF ^ 13 * i & 0xFF ^ key[i * 7 + 3 & 15] & 0xFF) - (key[i & 15] & 0xFF) & 0xFF);
        }

        int csum = 0;
        for(i = 0; i < len; ++i) {
            csum = csum * 31 + (res[i] & 0xFF) & 65535;
        }

        int expected = (encoded[len] & 0xFF) << 8 | encoded[len + 1] & 0xFF;
        if(csum != expected) {
            return "";
        }

        try {
            return new String(res, 0, len, "UTF-8");
        }
        catch(Exception ex) {
            return "";
        }
    }

    @Override
    public String toString() {
        return CountStage.title;
    }

    public void run() {
        super.reset();
        currentStage = 24;
        currentLevel = 0;
        CountStage.bestCount = Player.itemCount(220);
        CountStage.pending = true;
    }

    @Override
    protected void update() {
        if(Behavior.isDone()) {
            this.finish(true);
        }
        else if(currentStage == Constants.expectedStage) {
            if(Player.itemCount(220) >= 150) {
                GameBot.sendChat(CountStage.nextSceneKey);
                GameBot.historyString = null;
                return;
            }
            if(Player.current().tileX != 365 || Player.current().tileY != 335) {
                Player.teleport(365,335);
                return;
            }
            if(CountStage.pending) {
                Account.getInstance().fight(Player.findItem(219).targetId);
                Bot.sleep(1000);
                CountStage.pending = false;
            }
            if(Player.itemCount(220) > CountStage.bestCount) {
                CountStage.bestCount = Player.itemCount(220);
                CountStage.pending = true;
            }
        }
        else {
            this.goTo(24, -1, -1, -1);
        }
    }

    private static void initStrings() {
        CountStage.nextSceneKey = CountStage.decodeString(new byte[] {
        });
        CountStage.title = CountStage.decodeString(new byte[] {
        });
    }
}
