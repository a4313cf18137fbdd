package unnamed;

public class TargetBot extends Behavior {
    private static String label;
    private int itemType;

    static {
        initStrings();
    }

    public TargetBot(int t) {
        initialize();
        itemType = t;
    }

    private static void initStrings() {
        label = decodeText(new byte[]{-119, -18, 52, 52, -92, -102, -72, -85, -88, 70, -61, 0, -9});
    }

    /**
     * Drops inventory items of the configured type; -1 drops every item.
     */
    @Override
    protected void runTick() {
        if (isBlocked(Player.getPlayer())) {
            setBlocked(false);
        } else {
            if (GameState.getPlayerAt(5) != null && (Math.abs(GameState.getPlayerAt(5).posX - Player.getPlayer().posX) > 22 || Math.abs(GameState.getPlayerAt(5).posY - Player.getPlayer().posY) > 22)) {
                Player.teleportTo(GameState.getPlayerAt(5).posX, GameState.getPlayerAt(5).posY);
            }
            GameState.getScreen().selectTab(4);

            if (GameBot.getItemCount() > 0) {
                for (int i = 0; i < Player.getPlayer().inventory.length; ++i) {
                    GameItem gi = Player.getPlayer().inventory[i];
                    if (itemType == -1) {
                        if (gi != null) {
                            Account.getAccount().dropItem(gi.maxValue);
                            Bot.sleep(10L);
                        }
                        continue;
                    }
                    if (gi == null || gi.definition.typeId != itemType) continue;
                    Account.getAccount().dropItem(gi.maxValue);
                    Bot.sleep(10L);
                }
            }

            Bot.sleep(1000L);
            GameBot.historyText = null;
        }
    }

    @Override
    public String toString() {
        return label;
    }

    private static String decodeText(byte[] data) {
        int n = data.length - 2;
        byte[] buf = new byte[n];
        byte[] k = {};

        for (int i = 0; i < n; i++) {
            int a = data[i] & 0xFF;
            int b = (i * 13) & 0xFF;
            int c = k[(i * 7 + 3) & 0xF] & 0xFF;
            int d = k[i & 0xF] & 0xFF;
            buf[i] = (byte) (((a ^ b ^ c) - d) & 0xFF);
        }

        // the last two bytes hold a 16-bit checksum of the decoded text
        int sum = 0;
        for (int i = 0; i < n; i++) {
            sum = (sum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[n] & 0xFF) << 8) | (data[n + 1] & 0xFF);
        if (sum != expected) return "";
        try {
            return new String(buf, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
