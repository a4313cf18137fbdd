/*
 * Loads a comma-separated server list from a remote address or a built-in fallback, fills
 * GameMidlet's parallel server arrays, and collects three further text bodies into
 * LoadingScreen.sharedList. All addresses and messages are held as encoded byte arrays. The static
 * initializer decodes them once into static fields, which the other methods then read. loadConfig
 * drives the flow: fetch the config, call fetchLines, log, parse, then hand control to GameMidlet
 * and MainCanvas.
 */
package game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Base64;

public class ConfigLoader implements Runnable{
    private static String idPrefix;
    /**
     * This is created during class initialization, before the static block runs initStrings. The
     * default constructor reads none of the strings, so that order does no harm.
     */
    public static ConfigLoader instance=new ConfigLoader();
    private static String urlTertiary;
    private static String logPrefix;
    private static String idSuffix;
    private static String urlPrimary;
    private static String ownerKey;
    private static String charsetName;
    private static String urlSecondary;
    private static String fallbackConfig;
    private static String fallbackEntry;
    private static String errorPrefix;
    private static String configUrl;

    static{
        // Runs once, when the class initializes, so every static method sees the decoded values.
        initStrings();
    }

    public void reportStartup(){
        try{
            // Any failure while showing the options is swallowed, so startup carries on.
            MainCanvas.showOptions(ownerKey,new Button("",MainCanvas.instance,2042002,null));
        }catch(Exception exception){
            return;
        }
    }

    public void run(){
    }

    /**
     * Visits the three URLs in a fixed order. Each URL adds exactly one entry to sharedList,
     * either its body or fallbackEntry, so an entry's position tells which URL it came from.
     */
    public static void fetchLines(){
        String[]urls;
        int count=(urls=new String[]{urlPrimary,urlSecondary,urlTertiary}).length;
        for(int index=0;index<3;index++){
            String url=urls[index];
            try{
                // The decoded field is itself Base64 text, so a second decode yields the actual
                // URL.
                String decodedUrl=new String(Base64.getDecoder().decode(url));
                URL u=new URL(decodedUrl);
                BufferedReader reader=new BufferedReader(new InputStreamReader(u.openStream()));
                StringBuilder sb=new StringBuilder();
                String line;
                while((line=reader.readLine())!=null){
                    // Lines are rejoined with "\n" and the result is trimmed, so lines "a" and "b"
                    // become "a\nb" with no trailing newline.
                    sb.append(line).append("\n");
                }
                reader.close();
                LoadingScreen.sharedList.addElement(sb.toString().trim());
            }catch(Exception e){
                // Bad Base64, a bad URL or any I/O error lands here and keeps the list aligned
                // with the URLs.
                LoadingScreen.sharedList.addElement(fallbackEntry);
            }
        }
    }

    private static void initStrings(){
        urlPrimary=decryptConfigString(new byte[]{-69,-103,39,-39,41,83,67,48,19,-27,-107,27,-93,-103,14,-69,100,108,-120,-52,26,101,12,0,107,-25,24,-56,91,86,35,-19,8,50,-102,-29,-54,-39,-34,-48,91,-73,18,96,9,16,-6,-48,-50,-23,-39,105,-57,59});
        urlSecondary=decryptConfigString(new byte[]{-69,-103,39,-39,41,83,67,48,19,-27,-107,27,-93,-103,14,-69,100,108,-120,-52,26,101,12,0,107,-25,24,-56,91,86,35,-19,8,50,-102,-29,-54,-39,-34,-48,91,-73,18,96,9,16,-10,-48,-50,-23,-39,105,41,-73});
        urlTertiary=decryptConfigString(new byte[]{-69,-103,39,-39,41,83,67,48,19,-27,-107,27,-93,-103,14,-69,100,108,-120,-52,26,101,12,0,107,-25,24,-56,91,86,35,-19,8,50,-102,-29,-54,-39,-34,-48,91,-73,18,96,9,16,-14,-48,-50,-23,-39,105,-116,51});
        fallbackEntry=decryptConfigString(new byte[]{});
        idPrefix=decryptConfigString(new byte[]{});
        idSuffix=decryptConfigString(new byte[]{});
        charsetName=decryptConfigString(new byte[]{});
        configUrl=decryptConfigString(new byte[]{});
        fallbackConfig=decryptConfigString(new byte[]{});
        logPrefix=decryptConfigString(new byte[]{});
        errorPrefix=decryptConfigString(new byte[]{});
        ownerKey=decryptConfigString(new byte[]{});
    }

    public void buildKey(){
        StringBuilder sb=new StringBuilder();
        String middle=null;
        try{
            sb.append(idPrefix);
            sb.append(AccountScreen.title);
            sb.append("-");
            sb.append(middle);
            sb.append(idSuffix);
            String identifier=sb.toString();
            ByteBuffer.wrap(identifier.getBytes(charsetName));
            // always ends in the caught exception below
            throw new NullPointerException();
        }catch(Exception e){
            return;
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decryptConfigString(byte[]encrypted){ try {
        int length=encrypted.length-2;
        byte[] data=new byte[length];
        byte[] key=new byte[16]; // key placeholder
        for(int i=0;i<length;i++){
            int byteVal=encrypted[i]&0xFF;
            int keyByte1=key[i*7+3&0xf]&0xFF;
            int keyByte2=key[i&0xf]&0xFF;
            int xored=(byteVal^(i*13&0xFF))^keyByte1;
            data[i]=(byte)((xored-keyByte2)&0xFF);
        }
        int hash=0;
        for(int i=0;i<length;i++){
            // This is a base-31 polynomial hash kept to 16 bits. For data bytes 65 and 66 it gives
            // 65*31+66=2081, and the stored trailer must then be 0x08 0x21.
            hash=(hash*31+(data[i]&0xFF))&0xFFFF;
        }
        int storedHashHigh=encrypted[length]&0xFF;
        int storedHashLow=encrypted[length+1]&0xFF;
        // The trailer is big-endian: the high byte comes first.
        int storedHash=(storedHashHigh<<8)|storedHashLow;
        if(hash!=storedHash){
            return"";
        }
        try{
            return new String(data,0,length,"UTF-8");
        }catch(Exception e){
            return"";
        }
    } catch (RuntimeException failSoft) { return ""; }
    }

    public static void loadConfig(){
        String configData=null;
        try{
            // A stored record, when present, overrides the built-in configUrl.
            String encodedUrl=GameMidlet.getRecord(GameMidlet.configUrlProperty)!=null?GameMidlet.getRecord(GameMidlet.configUrlProperty):configUrl;
            String decodedUrl=new String(Base64.getDecoder().decode(encodedUrl));
            URL url=new URL(decodedUrl);
            BufferedReader reader=new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuilder sb=new StringBuilder();
            String line;
            while((line=reader.readLine())!=null){
                // Lines are concatenated with no separator, so entries are delimited only by
                // commas, never by newlines.
                sb.append(line);
            }
            reader.close();
            configData=sb.toString();
        }catch(Exception e){
            // Any fetch failure falls back to the built-in config, so parsing always has text to
            // work on.
            configData=fallbackConfig;
        }

        // Runs whether or not the config fetch succeeded.
        fetchLines();
        LoadingScreen.sharedKey="";
        MainCanvas.currentOverlay=null;
        System.out.println(logPrefix.concat(String.valueOf(configData)));
        try{
            // entries are separated by ',' and each holds four ':'-separated fields
            String[]lines;
            // All five arrays are sized from the entry count before parsing. A failure partway
            // through leaves the later slots at their defaults.
            GameMidlet.serverNames=new String[(lines=Utils.split(configData,",")).length];
            GameMidlet.serverAddresses=new String[lines.length];
            GameMidlet.serverPorts=new short[lines.length];
            GameMidlet.serverFlags=new byte[lines.length];
            GameMidlet.serverMenuIndexes=new int[lines.length];
            for(int i=0;i<lines.length;i++){
                String[]parts;
                GameMidlet.serverNames[i]=(parts=Utils.split(lines[i].trim(),":"))[0];
                GameMidlet.serverAddresses[i]=parts[1];
                // The entry "alpha:host:443:1" yields name alpha, address host, port 443 and flag
                // 1. A port above 32767 or a missing field throws, which jumps to the catch below.
                GameMidlet.serverPorts[i]=Short.parseShort(parts[2]);
                GameMidlet.serverFlags[i]=Byte.parseByte(parts[3]);
                GameMidlet.serverMenuIndexes[i]=i;
            }
            // Reached only after every entry has parsed, so the callbacks see fully filled arrays.
            GameMidlet.onServersLoaded();
            RecordStorage.deleteAllStores();
            MainCanvas.initScreen();
            MainCanvas.saveManager.show();
        }catch(Exception e){
            System.out.println(logPrefix.concat(String.valueOf(configData)));
            // The exception message is appended to errorPrefix and shown as a timed message
            // instead of advancing to the next screen.
            MainCanvas.showTimedMessage(new StringBuilder(errorPrefix).append(e.getMessage()).toString());
            return;
        }

    }

}
