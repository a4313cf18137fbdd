package app.strings;

public class TargetTask extends BaseController {
    private static String labelName;
    private int targetId;

    static {
        initLabelName();
    }

    public TargetTask(final int targetId) {
        this.reset();
        this.targetId = targetId;
    }

    // Decodes an encoded string literal; yields "" when the trailing checksum does not match
    private static String decodeString(final byte[] array) {
        final int n = array.length - 2;
        final byte[] bytes = new byte[n];
        final byte[] key = {};
        for (int i = 0; i < n; ++i) {
            bytes[i] = (byte) ((((array[i] & 0xFF) ^ (i * 13 & 0xFF)) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < n; ++j) {
            hash = (hash * 31 + (bytes[j] & 0xFF)) % 65536;
        }
        if (hash != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(bytes, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private static void initLabelName() {
        TargetTask.labelName = decodeString(new byte[] { -119, -18, 52, 52, -92, -102, -72, -85, -88, 70, -61, 0, -9 });
    }

    @Override
    protected void update() {
        if (BaseController.isFinishedFor(Player.current())) {
            BaseController.setFinished(false);
            return;
        }
        if (GameState.findByKind(5) != null && (Math.abs(GameState.findByKind(5).posX - Player.current().posX) > 22 || Math.abs(GameState.findByKind(5).posY - Player.current().posY) > 22)) {
            Player.moveTo(GameState.findByKind(5).posX, GameState.findByKind(5).posY);
        }
        GameState.session().setMode(4);
        if (BotRunner.itemCount() > 0) {
            for (int i = 0; i < Player.current().items.length; ++i) {
                final Item item = Player.current().items[i];
                if (this.targetId == -1) {
                    if (item != null) {
                        Network.getInstance().useItem(item.count);
                        Clock.sleep(10L);
                    }
                }
                else if (item != null && item.definition.id == this.targetId) {
                    Network.getInstance().useItem(item.count);
                    Clock.sleep(10L);
                }
            }
        }
        Clock.sleep(1000L);
        BotRunner.currentTask = null;
    }

    @Override
    public String toString() {
        return TargetTask.labelName;
    }
}
