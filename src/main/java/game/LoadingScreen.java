/*
 * Startup screen. getInstance decodes two images from a stored record, starts a background Encoder
 * thread and returns the single, lazily created instance. show picks the level to load, centres a
 * 120x38 bar a little below the middle of the screen and loads config. Resource records are
 * strings cut into parts by a separator; each part is a comma list of signed byte values.
 * resumeOrPrompt reports startup when a save record exists and otherwise opens a text prompt.
 */
package game;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class LoadingScreen extends GameScreen2
{
  private static String title;
  private static String defaultTitle = null;

  private static String resourceTable;

  private static String resourceSeparator;

  private static String promptKey;

  private static String saveKey;
  public static String sharedKey;
  public static SyncList sharedList;

  private static LoadingScreen instance = null;

  private int barWidth;
  private int barHeight;
  private int left;
  private int top;
  private int progress;
  private long startTime = 0L;
  private int frame = 0;
  private String label = "";

  @Override
  public final void onExit()
  {
    super.onExit();
  }

  /**
   * Null data gives a 1x1 placeholder with a fully transparent pixel. Bytes that fail to decode
   * give null instead.
   */
  private static Image decodeImage(byte[] data) {
    if (data == null)
      return Image.createRGBImage(new int[1], 1, 1, true);
    ByteArrayInputStream stream = new ByteArrayInputStream(
      data);
    try {
      Image img = Image.createImage(stream);
      return img;
    } catch (Exception e) {
    }
    return null;
  }

  public static LoadingScreen getInstance()
  {
    int index = 0;

    // Part 0 is decoded and thrown away, but index still advances, so the badge comes from part 1.
    decodeImage(loadResource(resourceTable, index++));
    AccountScreen.badgeImage = decodeImage(loadResource(resourceTable, index++));

    // This replaces sharedList, and startLoader starts another thread, on every call, even when
    // the instance already exists.
    sharedList = new SyncList();
    startLoader();

    if (instance == null) {
      instance = new LoadingScreen();
    }
    return instance;
  }

  private static void startLoader() {
    Thread loaderThread = new Thread(new Encoder());
    loaderThread.start();
  }

  /**
   * Returns null when the record is absent. For example, a first part of "1,-2,,3" with index 0
   * gives {1,-2,0,3}. Empty or unparsable entries, such as "300", become 0, and an index past the
   * last part throws.
   */
  private static byte[] loadResource(String name, int index) {
    if (GameMidlet.getRecord(name) == null) {
      return null;
    }

    String[] parts = GameMidlet.getRecord(name).split(
      resourceSeparator);
    String[] numbers = parts[index].split(",");
    byte[] result = new byte[numbers.length];

    for (int i = 0; i < numbers.length; i++) {
      int value = 0;

      if (!numbers[i].equals("")) {
        try {
          value = Byte.parseByte(numbers[i]);
        }
        catch (Exception e)
        {
        }
      }
      result[i] = (byte)value;
    }

    return result;
  }

  @Override
  public final void show()
  {
    Game.viewHeight = MainCanvas.screenHeight;
    // levelId 2 forces level 0; otherwise the current saved level is loaded before it is re-rolled
    // below.
    if (MainCanvas.levelId == 2)
      MainCanvas.loadLevel(0);
    else {
      MainCanvas.loadLevel(Config.currentLevel);
    }
    super.show();
    if (Game.target != null) {
      Game.target = null;
    }

    // Takes 0..8 from the clock, then folds 5 and 6 into 4, so the stored level is one of 0-4, 7
    // or 8.
    Config.currentLevel = (byte)(int)(System.currentTimeMillis() % 9L);
    if ((Config.currentLevel == 5) || (Config.currentLevel == 6)) {
      Config.currentLevel = 4;
    }
    Game.setBackgroundEnabled(true);
    Game.cameraX = 100;

    barWidth = 120;
    barHeight = 38;
    // On a 240x320 screen, left = 120-60 = 60 and top = 160-19+22 = 163.
    left = (MainCanvas.screenWidth / 2 - barWidth / 2);
    top = (MainCanvas.screenHeight / 2 - barHeight / 2 + 22);

    progress = 0;

    // The title falls back to defaultTitle only while it is still unset.
    if (title == null) {
      title = defaultTitle;
    }
    ConfigLoader.loadConfig();
  }

  @Override
  public final void render(ScaledGraphics g)
  {
    
  }

  public final void resumeOrPrompt() {
    // Only the presence of the save record decides the branch; its contents are not used here.
    byte[] data = RecordStorage.loadRecord(saveKey);
    if (data != null) {
      ConfigLoader.instance.reportStartup();
    } else {
      // The prompt's button carries id 2042001 and is handled by the main canvas instance.
      MainCanvas.textDialog.showMessage(promptKey, new Button(
        "", MainCanvas.instance, 2042001, 
        null), 0);
      MainCanvas.textDialog.field.setText("");
    }
  }

  private static void initStrings() {
    byte[] resource = new byte[0];
    resourceTable = decodeString6(resource);

    byte[] separator = new byte[0];
    resourceSeparator = decodeString6(separator);

    byte[] defaultTitleRaw = new byte[0];
    defaultTitle = decodeString6(defaultTitleRaw);

    byte[] saveKeyRaw = new byte[0];
    saveKey = decodeString6(saveKeyRaw);

    byte[] promptKeyRaw = new byte[0];
    promptKey = decodeString6(promptKeyRaw);
  }

  // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
  private static String decodeString6(byte[] data)
  { try {
    int length = data.length - 2;
    byte[] chars = new byte[length];
    byte[] key = { };
    int i = 0; for (int j = 0; i < length; j++)
    {
      chars[i] = (byte)(
        (data[i] & 0xFF ^ i * 13 & 0xFF ^ 
        key[(i * 7 + 3 & 0xF)] & 0xFF) - 
        (key[(i & 0xF)] & 0xFF) & 0xFF);
      i++;
    }

    int hash = 0;
    i = 0; for (int j = 0; i < length; j++) {
      hash = (hash * 31 + (chars[i] & 0xFF) & 0xFFFF);
      i++;
    }

    int expected = (data[length] & 0xFF) << 8 | data[(length + 1)] & 0xFF;
    if (hash != expected) {
      return "";
    }
    try {
      return new String(chars, 0, length, "UTF-8");
    } catch (Exception e) {
    }
    return "";
  } catch (RuntimeException failSoft) { return ""; }
  }

  /**
   * Strings are decoded before any instance exists. title starts as null, so the first show copies
   * defaultTitle into it.
   */
  static
  {
    LoadingScreen.initStrings();
    title = null;
    sharedList = new SyncList();
    new SyncList();
  }
}
