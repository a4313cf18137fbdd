package unnamed;

import java.io.DataInputStream;
import java.util.Random;

public final class Util {
    private static String keyPrefix;
    
    static {
        initStrings();
        new ObjectList();
    }

    public static String[] split(String in, String delim) {
        String s = in;
        ObjectList vector = new ObjectList();
        int index = in.indexOf(delim);
        while(index >= 0) {
            vector.addElement(s.substring(0, index));
            s = s.substring(index + delim.length());
            index = s.indexOf(delim);
        }

        vector.addElement(s);
        String[] result = new String[vector.size()];
        if(vector.size() > 0) {
            for(int i = 0; i < vector.size(); ++i) {
                result[i] = (String)vector.elementAt(i);
            }
        }

        return result;
    }

    public static void showConfirm(String text, short keyId) {
        SmsLauncher.sendAsync(text, keyPrefix + keyId, new MenuItem("", GameView2.getInstance(),88827, null), new MenuItem("", GameView2.getInstance(), 88828, null));
    }

    public static String formatTime(int seconds) {
        int minutes = 0;
        if(seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }

        int hours = 0;
        if(minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
        }

        int days = 0;
        if(hours >= 24) {
            days = hours / 24;
            hours %= 24;
        }

        String s = "";
        if(days > 0) {
            s += days;
            s += "";
            s += hours;
            s += "";
        }
        else if(hours > 0) {
            s += hours;
            s += "";
            s += minutes;
            s += "\'";
        }
        else {
            if(minutes > 9) {
                s += minutes;
            }
            else {
                s = s + "0" + minutes;
            }

            s += ":";
            if(seconds > 9) {
                s += seconds;
            }
            else {
                s = s + "0" + seconds;
            }
        }

        return s;
    }

    public static byte[] readByteArray2(Packet packet) {
        try {
            byte[] data = new byte[packet.getInput().readInt()];
            packet.getInput().read(data);
            return data;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private static Random random = new Random();

    public static int randomInt(int range) {
        return Util.random.nextInt(range);
    }
    
    public static byte[] readByteArray(Packet packet) {
        try {
            byte[] data = new byte[packet.getInput().readInt()];
            packet.getInput().read(data);
            return data;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] readBytes(DataInputStream input) {
        try {
            byte[] data = new byte[input.readInt()];
            input.read(data);
            return data;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int randomRange(int min, int max) {
        if(min >= max) {
            return min;
        }

        int delta = max - min + 1;
        int n = Util.random.nextInt(delta);
        return min + n;
    }

    public static int randomOffset(int x, int y) {
        return -7 + Util.random.nextInt(14);
    }
    
    private static void initStrings() {
        keyPrefix = decodeString(new byte[] {});
    }
    
    public static void openPlatformUrl(String url) {
        try {
            GameMidlet.instance.platformRequest(url);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            GameMidlet.instance.notifyDestroyed();
        }
    }

    public static String replaceAll(String source, String target, String replacement) {
        String rest = source;
        StringBuffer buffer = new StringBuffer();
        int index;
        while((index = rest.indexOf(target)) != -1) {
            buffer.append(rest.substring(0, index) + replacement);
            rest = rest.substring(index + target.length());
        }

        buffer.append(rest);
        return buffer.toString();
    }

    public static String formatNumber(String number) {
        String s = "";
        String signal = "";
        if(number.equals("")) {
            return s;
        }

        if(number.charAt(0) == '-') {
            signal = "-";
            number = number.substring(1);
        }

        for(int k = number.length() - 1; k >= 0; --k) {
            if((number.length() - 1 - k) % 3 == 0 && number.length() - 1 - k > 0) {
                s = number.charAt(k) + "." + s;
            }
            else {
                s = number.charAt(k) + s;
            }
        }

        s = signal + s;
        return s;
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
}
