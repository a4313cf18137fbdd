package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class TitleScreen extends GameHud {
    private long startTime;
    private int y;
    private int x;
    private int width;
    private int height;
    private int frame;
	
    private String caption;
    private int timerTicks;
    public static String banner;

    public static ObjectList pending;

    private static String fieldSeparator;

    private static String saveKey;
    private static String promptKey;

    private static TitleScreen instance;
    private static String defaultTitleText;

    private static String fallbackTitle;
    private static String resourceKeys;

    static {
        TitleScreen.initStrings();
        TitleScreen.fallbackTitle = null;
        TitleScreen.pending = new ObjectList();
        new ObjectList();
    }
    
    public TitleScreen() {
        super();
        this.caption = "";
        this.timerTicks = 0;
        this.startTime = 0;
    }
	
    @Override
    public final void release() {
        super.release();
    }

    public static TitleScreen getInstance() {
        byte[] imageBytes = TitleScreen.loadBytes(TitleScreen.resourceKeys, 0);
        TitleScreen.toImage(imageBytes);
        imageBytes = TitleScreen.loadBytes(TitleScreen.resourceKeys, 1);
        LoginScreen.logo = TitleScreen.toImage(imageBytes);
        TitleScreen.pending = new ObjectList();
        TitleScreen.startLoader();
        if(TitleScreen.instance == null) {
            TitleScreen.instance = new TitleScreen();
        }

        return TitleScreen.instance;
    }

    private static void startLoader() {
        new Thread(new ImageDecoder()).start();
    }

    // Parses the comma-separated byte list stored at the given index of a property value
    private static byte[] loadBytes(String identifier, int index) {
        if(GameMidlet.getProperty(identifier) == null) {
            return null;
        }

        String[] parts = GameMidlet.getProperty(identifier).split(TitleScreen.fieldSeparator)[index].split(",");
        byte[] bytes = new byte[parts.length];
        for(int i = 0; i < parts.length; ++i) {
            if(!parts[i].equals("")) {
                try {
                    bytes[i] = Byte.parseByte(parts[i]);
                }
                catch(Exception ex) {
                }

            }
        }

        return bytes;
    }

    private static Image toImage(byte[] data) {
        Image bitmap;
        try {
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            bitmap = Image.createImage(input);

        }
        catch(Exception exception) {
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public final void render(ScaledGraphics graphics) {
    }

    @Override
    public final void show() {
        GameState.savedHeight = GameView2.screenHeight;
        if(GameView2.stageIndex == 2) {
        	GameView2.loadLevel(0);
        }
        else {
        	GameView2.loadLevel(Constants.levelChoice);
        }

        super.show();
        if(GameState.pendingState != null) {
            GameState.pendingState = null;
        }

        Constants.levelChoice = (byte)(System.currentTimeMillis() % ((long)9));
        if(Constants.levelChoice == ((byte)5) || Constants.levelChoice == 6) {
            Constants.levelChoice = (byte)4;
        }

        GameState.setEnabled(true);
        GameState.pendingCount = 100;
        this.width = 120;
        this.height = 38;
        this.x = GameView2.screenWidth / 2 - this.width / 2;
        this.y = GameView2.screenHeight / 2 - this.height / 2 + 22;
        this.frame = 0;
        if(TitleScreen.fallbackTitle == null) {
            TitleScreen.fallbackTitle = TitleScreen.defaultTitleText;
        }

        ConfigLoader.loadConfig();
    }

    private static void initStrings() {
        TitleScreen.resourceKeys = TitleScreen.decodeString16(new byte[] {
        });
        TitleScreen.fieldSeparator = TitleScreen.decodeString16(new byte[] {
        });
        TitleScreen.defaultTitleText = TitleScreen.decodeString16(new byte[] {
        });
        TitleScreen.saveKey = TitleScreen.decodeString16(new byte[] {
        });
        TitleScreen.promptKey = TitleScreen.decodeString16(new byte[] {
        });
    }

    private static String decodeString16(byte[] encoded) {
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

    public final void continueGame() {
        if(SaveStore.loadRecord(TitleScreen.saveKey) != null) {
            ConfigLoader.instance.register();
        }
        else {
            GameView2.inputForm.addItem(TitleScreen.promptKey, new MenuItem("", GameView2.instance, 2042001, null), 0);
            GameView2.inputForm.field.setText("");
        }
    }
}
