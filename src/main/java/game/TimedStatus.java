/*
 * Models a status line with an optional item icon and an optional countdown. Mode 1 turns the
 * duration in seconds into a wall-clock deadline; checkExpired compares against it, and paint
 * shows it as remaining time. Mode 0 keeps the raw duration and shows static text. paint draws
 * text only for slot -1; otherwise it also fetches the item image through SpriteCache, local
 * record storage or a network request.
 */
package game;

public final class TimedStatus{
    public short itemId;
    private byte mode;
    public String text;
    long deadline;
    public boolean expired;
    public short slot;
    
    private static String separator;
    
    static{
        initStrings();
        new SyncList();
    }

    public TimedStatus(short itemId,short slot,long duration,String text,byte mode){
        // Example: duration 30 at time T gives T+30000 ms, which mode 1 uses; mode 0 replaces it
        // with the raw 30 below.
        deadline=(System.currentTimeMillis()+(duration*1000L));
        this.text=text;
        this.itemId=itemId;
        this.slot=slot;
        this.mode=mode;
        
        if(this.mode==0){
            this.deadline=duration;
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

    public final void checkExpired(){
        // Only mode 1 can set expired, and once set it is never cleared here.
        if(mode==1){
            // This is now minus deadline, so it becomes non-negative the moment the deadline is
            // reached.
            long remaining=System.currentTimeMillis()-deadline;
            if(remaining>=0L){
                expired=true;
            }
        }
    }

    public final void paint(ScaledGraphics g,int x,int y){
        if(slot==-1){
            if(mode!=1){
                // Draws with fontT one pixel down and right first, then with fontF at the exact
                // point on top.
                Sender.fontT.drawText(g,text,x+1,y+1,1);
                Sender.fontF.drawText(g,text,x,y,1);
                return;
            }
            // Integer division truncates: 1500 ms left gives 1, while 900 ms gives 0 and nothing
            // is drawn.
            int timeLeft=(int)((deadline-System.currentTimeMillis())/1000L);
            if(timeLeft>0){
                Sender.fontT.drawText(g,text+separator+formatDuration(timeLeft),x-5,y+1,1);
                Sender.fontF.drawText(g,text+separator+formatDuration(timeLeft),x-4,y,1);
                return;
            }
            return;
        }
        CachedImage cachedImage;
        // Entries are keyed by the item id as a decimal string; a new entry is stored before
        // loading, so a failed load is not repeated every frame.
        if((cachedImage=(CachedImage)SpriteCache.bitmapCache.get(String.valueOf(itemId)))==null){
            cachedImage=new CachedImage();
            SpriteCache.bitmapCache.put(String.valueOf(itemId),cachedImage);
            cachedImage.image=Encoder.decodeImage(RecordStorage.loadRecord(String.valueOf(itemId)));
            if(cachedImage.image==null){
                // Stamping the request time makes the retry branch below wait a full minute after
                // this first request.
                cachedImage.lastUsedAt=System.currentTimeMillis();
                NetworkClient.getInstance().requestImage(itemId);
            }
        }else if(cachedImage.image==null&&System.currentTimeMillis()-cachedImage.lastUsedAt>60000L){
            // retry a missing image at most once a minute
            cachedImage.lastUsedAt=System.currentTimeMillis();
            NetworkClient.getInstance().requestImage(itemId);
        }
        if(cachedImage!=null&&cachedImage.image!=null){
            int textWidth;
            // Modes other than 0 and 1 draw nothing when a slot is set.
            if(mode==0){
                textWidth=Sender.fontT.measureWidth(text+separator);
                // The icon sits left of x by the measured text width plus twice the image width,
                // lowered by a quarter of the image height.
                g.drawImage(cachedImage.image,x-textWidth-(cachedImage.image.getWidth()<<1),y+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
                Sender.fontT.drawText(g,text,(x-textWidth-(cachedImage.image.getWidth()<<1)+1+ScaledGraphics.getImageWidth(cachedImage.image)),y+1+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
                Sender.fontF.drawText(g,text,x-textWidth-(cachedImage.image.getWidth()<<1)+ScaledGraphics.getImageWidth(cachedImage.image),y+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
            }else if(mode==1){
                int timeLeft=(int)((deadline-System.currentTimeMillis())/1000L);
                textWidth=Sender.fontT.measureWidth(formatDuration(timeLeft)+":");
                g.drawImage(cachedImage.image,x-textWidth-(cachedImage.image.getWidth()<<1),y+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
                Sender.fontT.drawText(g,separator+formatDuration(timeLeft),x-textWidth-(cachedImage.image.getWidth()<<1)+1+ScaledGraphics.getImageWidth(cachedImage.image),y+1+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
                Sender.fontF.drawText(g,separator+formatDuration(timeLeft),x-textWidth-(cachedImage.image.getWidth()<<1)+ScaledGraphics.getImageWidth(cachedImage.image),y+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
            }
        }
    }

    /**
     * Example: 3725 gives hours 1, minutes 2 and "1:2", dropping the seconds; 125 gives "2:5", 45
     * gives "45" and -5 gives "0:-5". Neither part is zero-padded.
     */
    private static String formatDuration(int seconds){
        int secs=seconds%60;
        int minutes=seconds/60;
        int displayMinutes=minutes%60;
        int hours=minutes/60;
        if(hours>0){
            return hours+":"+displayMinutes;
        }
        if(displayMinutes>0){
            return displayMinutes+":"+secs;
        }
        if(secs<0){
            return"0:"+String.valueOf(secs);
        }
        return String.valueOf(secs);
    }

    private static void initStrings(){
        separator=decodeString(new byte[]{});
    }

}
