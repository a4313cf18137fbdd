package app.strings;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class TitleScreen extends HudScreen {
    private String title = "";
    private int left;
    private int top;
    private int width;
    private int height;
    private int frame;
    private int phase = 0;
    private long startTime;
    public static SyncVector pending = new SyncVector();
    private static String currentKey = null;
    private static TitleScreen instance;

    // string table
    private static String dataBlob;
    public static String baseUrl;
    private static String defaultKey;
    private static String blobSeparator;
    private static String promptKey;
    private static String lookupKey;

    static {
        initStrings();
        new SyncVector();
    }

    public TitleScreen() {
        this.startTime = 0L;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    private static Image decodeImage(byte[] data) {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            return Image.createImage(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static TitleScreen getInstance() {
        decodeImage(decodeBytes(dataBlob, 0));
        MainMenuScreen.logo = decodeImage(decodeBytes(dataBlob, 1));
        pending = new SyncVector();
        startLoader();
        if (instance == null) {
            instance = new TitleScreen();
        }
        return instance;
    }

    private static void startLoader() {
        new Thread(new TextUtil()).start();
    }

    private static byte[] decodeBytes(String blob, int n) {
        if (GameMidlet.getProperty(blob) == null) return null;
        String[] parts = GameMidlet.getProperty(blob).split(blobSeparator);
        byte[] result = new byte[parts[n].split(",").length];
        for (int i = 0; i < result.length; i++) {
            String val = parts[n].split(",")[i];
            if (!val.equals(""))
                try {
                    result[i] = Byte.parseByte(val);
                } catch (Exception e) {
                }
        }
        return result;
    }

    @Override
    public final void activate() {
        GameState.viewHeight = GameCanvas.screenHeight;
        if (GameCanvas.stageId == 2) {
            GameCanvas.setStage(0);
        } else {
            GameCanvas.setStage(Config.randomStage);
        }
        super.activate();
        if (GameState.currentMap != null) {
            GameState.currentMap = null;
        }
        Config.randomStage = (byte) ((int) (System.currentTimeMillis() % 9L));
        if (Config.randomStage == 5 || Config.randomStage == 6) {
            Config.randomStage = 4;
        }
        GameState.reset(true);
        GameState.loadPercent = 100;
        this.width = 120;
        this.height = 38;
        this.left = GameCanvas.screenWidth / 2 - this.width / 2;
        this.top = GameCanvas.screenHeight / 2 - this.height / 2 + 22;
        this.frame = 0;
        if (currentKey == null) {
            currentKey = defaultKey;
        }
        ConfigLoader.loadConfig();
    }

    private static void initStrings() {
        dataBlob = decodeString11(new byte[] {});
        blobSeparator = decodeString11(new byte[] {});
        defaultKey = decodeString11(new byte[] {});
        promptKey = decodeString11(new byte[] {});
        lookupKey = decodeString11(new byte[] {});
    }

    @Override
    public final void paint(ScaledGraphics g) {
    }

    public final void checkLoginAndOpen() {
        if (SaveStore.loadRecord(lookupKey) != null) {
            ConfigLoader.instance.sendStartup();
        } else {
            GameCanvas.pageDialog.open(promptKey, new Button("", GameCanvas.instance, 2042001, null), 0);
            GameCanvas.pageDialog.input.setText("");
        }
    }

    /**
     * Decodes an obfuscated string; returns an empty string when the checksum does not match.
     */
    private static String decodeString11(byte[] d) {
        int len = d.length - 2, hash = 0;
        byte[] k = new byte[] {};
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (((d[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF) & 0xFF);
        }
        for (int i = 0; i < len; i++) {
            hash = hash * 31 + (out[i] & 0xFF) & 0xFFFF;
        }
        if (hash != ((d[len] & 0xFF) << 8 | (d[len + 1]) & 0xFF)) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
