package unnamed;

public class ReturnToCityStage extends Behavior {
    private static String nextSceneKey;
    private static String title;
    
    static {
        ReturnToCityStage.initStrings();
    }

    @Override
    public String toString() {
        return ReturnToCityStage.title;
    }

    @Override
    protected void update() {
        if(Player.current().health <= 0) {
            this.finish(true);
        }
        else {
            if(Player.current().indexOfItem(267) == -1) {
                if(Player.current().indexOfItem(266) == -1) {
                    GameState.enterArea(20, 0, 0);
                    Account.getInstance().useSkill(20, 0, 0);
                    Bot.sleep(1000);
                    return;
                }

                Player.teleport(GameState.getArea(20).x, GameState.getArea(20).y + 168);
                Bot.sleep(500);
                Account.getInstance().fight(Player.findItem(266).targetId);
                Bot.sleep(2500);
                return;
            }

            GameBot.sendChat(ReturnToCityStage.nextSceneKey);
            GameBot.historyString = null;
        }
    }

    private static void initStrings() {
        ReturnToCityStage.nextSceneKey = ReturnToCityStage.decodeString(new byte[] {
        });
        ReturnToCityStage.title = ReturnToCityStage.decodeString(new byte[] {
        });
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

    public final void resetStage() {
        super.reset();
    }
}
