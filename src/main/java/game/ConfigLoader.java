package game;

public class ConfigLoader implements Runnable{
    private static String idPrefix;
    public static ConfigLoader instance=new ConfigLoader();
    private static String logPrefix;
    private static String idSuffix;
    private static String ownerKey;
    private static String charsetName;
    private static String errorPrefix;

    static{
        initStrings();
    }

    public void reportStartup(){
        try{
            MainCanvas.showOptions(ownerKey,new Button("",MainCanvas.instance,2042002,null));
        }catch(Exception exception){
            return;
        }
    }

    public void run(){
    }

    private static void initStrings(){
        idPrefix=decodeString(new byte[]{});
        idSuffix=decodeString(new byte[]{});
        charsetName=decodeString(new byte[]{});
        logPrefix=decodeString(new byte[]{});
        errorPrefix=decodeString(new byte[]{});
        ownerKey=decodeString(new byte[]{});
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
            String name=sb.toString();
            name.getBytes(charsetName);
            // always ends in the caught exception below
            throw new NullPointerException();
        }catch(Exception e){
            return;
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[]encrypted){ try {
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
            hash=(hash*31+(data[i]&0xFF))&0xFFFF;
        }
        int storedHashHigh=encrypted[length]&0xFF;
        int storedHashLow=encrypted[length+1]&0xFF;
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
        String configData=GameMidlet.getRecord(GameMidlet.serversProperty);
        MainCanvas.currentOverlay=null;
        System.out.println(logPrefix.concat(String.valueOf(configData)));
        try{
            GameMidlet.loadServers(configData);
            RecordStorage.deleteAllStores();
            MainCanvas.initScreen();
            MainCanvas.saveManager.show();
        }catch(Exception e){
            System.out.println(logPrefix.concat(String.valueOf(configData)));
            MainCanvas.showTimedMessage(new StringBuilder(errorPrefix).append(e.getMessage()).toString());
            return;
        }

    }

}
