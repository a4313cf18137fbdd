/*
 * Static helpers. They split and replace by literal substring, format durations and thousands,
 * draw numbers from one shared Random, read length-prefixed bytes, request a link by SMS and open
 * a URL, which then ends the app. The SMS text prefix is decoded once in the static block.
 */
package game;

import java.io.DataInputStream;
import java.util.Random;

public final class Utils
{
  private static Random random = new Random();

  private static String messagePrefix;

  /**
   * Splits on a literal delimiter and keeps empty pieces: split("a,,b", ",") gives {"a","","b"},
   * and input without the delimiter gives a one-element array.
   */
  public static String[] split(String paramString1, String paramString2)
  {
    SyncList localSyncList = new SyncList();

    for (int i = paramString1.indexOf(paramString2); i >= 0; 
      i = paramString1.indexOf(paramString2)) {
      String str = paramString1.substring(0, i);
      localSyncList.addElement(str);
      paramString1 = paramString1.substring(i + paramString2.length());
    }

    localSyncList.addElement(paramString1);

    String[] arrayOfString = new String[localSyncList.size()];
    if (localSyncList.size() > 0) {
      for (int j = 0; j < localSyncList.size(); j++) {
        arrayOfString[j] = ((String)localSyncList.elementAt(j));
      }
    }
    return arrayOfString;
  }

  /**
   * The text is the prefix followed by the id. The two buttons carry ids 88827 and 88828 for the
   * canvas to handle.
   */
  public static void requestLink(String phone, short id)
  {
    GameLauncher.sendSms(
      phone, 
      messagePrefix.concat(String.valueOf(id)), 
      new Button("", MainCanvas.getInstance(), 
      88827, null), 
      new Button("", 
      MainCanvas.getInstance(), 
      88828, null));
  }

  /**
   * Under an hour the result is zero-padded mm:ss, so 125 gives 02:05. Past an hour it joins hours
   * and minutes; past a day it joins days and hours, and minutes are dropped.
   */
  public static String formatDuration(int seconds) {
    String result = "";

    int minutes = 0;
    if (seconds >= 60) {
      minutes = seconds / 60;
      seconds %= 60;
    }

    int hours = 0;
    if (minutes >= 60) {
      hours = minutes / 60;
      minutes %= 60;
    }

    int days = 0;
    if (hours >= 24) {
      days = hours / 24;
      hours %= 24;
    }

    if (days > 0) {
      result = result + days;
      result = result + "";
      result = result + hours;
      result = result + "";
    } else if (hours > 0) {
      result = result + hours;
      result = result + "";
      result = result + minutes;
      result = result + "'";
    } else {
      if (minutes > 9)
        result = result + minutes;
      else {
        result = result + "0" + minutes;
      }
      result = result + ":";
      if (seconds > 9)
        result = result + seconds;
      else {
        result = result + "0" + seconds;
      }
    }
    return result;
  }

  /**
   * Reads a 4-byte big-endian length, then that many bytes. Any exception, including a negative
   * length, is printed and gives null.
   */
  public static byte[] readLengthPrefixedCopy(PacketBuffer reader)
  {
    try
    {
      byte[] data = new byte[reader.getInput().readInt()];
      reader.getInput().read(data);
      return data;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static int nextRandom(int bound)
  {
    return random.nextInt(bound);
  }

  public static byte[] readLengthPrefixed(PacketBuffer reader) {
    try {
      byte[] data = new byte[reader.getInput().readInt()];
      reader.getInput().read(data);
      return data;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Same as readLengthPrefixed, but on a plain DataInputStream.
   */
  public static byte[] readLengthPrefixedStream(DataInputStream in) {
    try {
      byte[] data = new byte[in.readInt()];
      in.read(data);
      return data;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * v and min don't affect the result. nextInt(14) gives 0..13, and subtracting 7 gives -7..6.
   */
  public static int randomOffset(int v, int min)
  {
    int max = 7;
    int rand = random.nextInt(max * 2);
    return 0 + (rand - max);
  }

  private static void initStrings()
  {
    byte[] keySeed = new byte[0];
    messagePrefix = decodeString(keySeed);
  }

  /**
   * destroyApp(true) is in the finally block, so it runs after both a successful and a failed
   * platform request.
   */
  public static void openUrl(String url)
  {
    try {
      String platformUrl = url;
      GameMidlet.instance.platformRequest(platformUrl);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    } finally {
      GameMidlet.instance.destroyApp(true);
    }
  }

  // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
  private static String decodeString(byte[] keySeed)
  { try {
    int length = keySeed.length - 2;
    byte[] data = new byte[length];
    byte[] key = { };
    for (int i = 0; i < length; i++) {
      data[i] = (byte)(
        (keySeed[i] & 0xFF ^ i * 13 & 0xFF ^ key[(i * 7 + 3 & 0xF)] & 0xFF) - 
        (key[(i & 0xF)] & 0xFF) & 0xFF);
    }

    int hash = 0;
    for (int i = 0; i < length; i++) {
      hash = (hash * 31 + (data[i] & 0xFF) & 0xFFFF);
    }

    int result = (keySeed[length] & 0xFF) << 8 | keySeed[(length + 1)] & 0xFF;
    if (hash != result) {
      return "";
    }
    try {
      return new String(data, 0, length, "UTF-8"); } catch (Exception e) {
    }
    return "";
  } catch (RuntimeException failSoft) { return ""; }
  }

  /**
   * Replaces every occurrence from left to right, and inserted text is never rescanned:
   * ("aaa","a","ab") gives "ababab".
   */
  public static String replaceAll(String text, String find, String replacement)
  {
    StringBuffer output = new StringBuffer();

    for (int i = text.indexOf(find); i != -1; i = text.indexOf(find)) {
      String part = text.substring(0, i);
      output.append(part + replacement);
      text = text.substring(i + find.length());
    }
    output.append(text);
    return output.toString();
  }

  /**
   * Inserts "." every three digits from the right and keeps a leading minus: "-1234567" gives
   * "-1.234.567", and "" gives "".
   */
  public static String formatThousands(String value) {
    String formatted = "";
    if (value.equals("")) {
      return formatted;
    }
    String sign = "";
    if (value.charAt(0) == '-') {
      sign = "-";
      value = value.substring(1);
    }

    for (int i = value.length() - 1; i >= 0; i--) {
      if (((value.length() - 1 - i) % 3 != 0) || 
        (value.length() - 1 - i <= 0))
        formatted = value.charAt(i) + formatted;
      else
        formatted = value.charAt(i) + "." + formatted;
    }

    return sign + formatted;
  }

  /**
   * Inclusive at both ends, so (3,5) picks from 3..5. An equal or reversed pair returns
   * minInclusive.
   */
  public static int randomBetween(int minInclusive, int maxInclusive)
  {
    int range;
    return (range = maxInclusive - minInclusive) >= 1 ? minInclusive + 
      random.nextInt(range + 1) : minInclusive;
  }

  static
  {
    // The SMS prefix is decoded here, before any helper can use it.
    initStrings();
    new SyncList();
  }
}
