package app.strings;

import java.io.DataInputStream;
import java.util.Random;

public final class Utils {
    private static Random random = new Random();
    private static String numberPrefix;

    public static String[] split(String text, String separator) {
        SyncVector parts = new SyncVector();
        int index = text.indexOf(separator);

        for (; index >= 0; index = (text = text.substring(index + separator.length())).indexOf(separator)) {
            parts.addElement(text.substring(0, index));
        }

        parts.addElement(text);
        String[] result = new String[parts.size()];
        if (parts.size() > 0) {
            for (int i = 0; i < parts.size(); ++i) {
                result[i] = (String) parts.elementAt(i);
            }
        }

        return result;
    }

    public static void openLink(String url, short timeout) {
        Launcher.sendAsync(url, numberPrefix.concat(String.valueOf(timeout)), new Button("", GameCanvas.getInstance(), 88827, null), new Button("", GameCanvas.getInstance(),
                88828, null));
    }

    public static String formatDuration(int seconds) {
        int minutes = 0;
        int hours = 0;
        int days = 0;
        String result = "";
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
        }
        if (hours >= 24) {
            days = hours / 24;
            hours %= 24;
        }
        if (days > 0) {
            result = result + days + "";
            result = result + hours + "";
        } else if (hours > 0) {
            result = result + hours + "";
            result = result + minutes + "'";
        } else {
            result = minutes <= 9 ? result + "0" + minutes : result + minutes;
            result = result + ":";
            result = seconds <= 9 ? result + "0" + seconds : result + seconds;
        }
        return result;
    }

    public static void openPlatformUrl(String url) {
        try {
            GameMidlet.instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GameMidlet.instance.notifyDestroyed();
        }
    }

    public static String replaceAll(String text, String from, String to) {
        StringBuffer result = new StringBuffer();
        int idx;
        while ((idx = text.indexOf(from)) != -1) {
            result.append(text.substring(0, idx) + to);
            text = text.substring(idx + from.length());
        }
        result.append(text);
        return result.toString();
    }

    public static String formatWithCommas(String number) {
        String result = "";
        String sign = "";
        if (number.equals("")) {
            return result;
        } else {
            if (number.charAt(0) == '-') {
                sign = "-";
                number = number.substring(1);
            }
            for (int i = number.length() - 1; i >= 0; i--) {
                if ((number.length() - 1 - i) % 3 == 0 && number.length() - 1 - i > 0) {
                    result = number.charAt(i) + "." + result;
                } else {
                    result = number.charAt(i) + result;
                }
            }
            return sign + result;
        }
    }

    public static int nextRandom(int bound) {
        return random.nextInt(bound);
    }

    public static byte[] readByteArray(PacketBuffer stream) {
        try {
            byte[] data = new byte[stream.getInput().readInt()];
            stream.getInput().read(data);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readBlock(PacketBuffer stream) {
        try {
            byte[] data = new byte[stream.getInput().readInt()];
            stream.getInput().read(data);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readByteArray(DataInputStream stream) {
        try {
            byte[] data = new byte[stream.readInt()];
            stream.read(data);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int randomInRange(int min, int max) {
        return min >= max ? min : min + random.nextInt(max - min + 1);
    }

    public static int randomOffset(int x, int y) {
        return -7 + random.nextInt(14);
    }

    static {
        initStrings();

        new SyncVector();
    }

    /**
     * Decodes an obfuscated string; returns an empty string when the checksum does not match.
     */
    private static String decodeString(byte[] d) {
        int len = d.length - 2, hash = 0;
        byte[] k = new byte[] {};
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) out[i] = (byte) (((d[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF) & 0xFF);
        for (int i = 0; i < len; i++) hash = hash * 31 + (out[i] & 0xFF) & 0xFFFF;
        if (hash != ((d[len] & 0xFF) << 8 | (d[len + 1]) & 0xFF)) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        numberPrefix = decodeString(new byte[] {});
    }
}
