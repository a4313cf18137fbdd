package unnamed;

public final class CountdownLabel{
    public short imageId;
    private byte mode;
    public String label;
    long endTime;
    public boolean expired;
    public short variant;
    
    private static String separator;
    
    static{
        initStrings();
        new Initializer();
    }

    public CountdownLabel(short imageId,short variant,long duration,String label,byte mode){
        endTime=(System.currentTimeMillis()+(duration*1000L));
        this.label=label;
        this.imageId=imageId;
        this.variant=variant;
        this.mode=mode;
        
        if(this.mode==0){
            this.endTime=duration;
        }
    }
    
    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decryptTimerString(byte[]encrypted){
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
    }

    public final void checkExpired(){
        if(mode==1){
            long remaining=System.currentTimeMillis()-endTime;
            if(remaining>=0L){
                expired=true;
            }
        }
    }

    public final void draw(ScaledGraphics graphics,int x,int y){
        if(variant==-1){
            if(mode!=1){
                Fonts.shadowFont.drawString(graphics,label,x+1,y+1,1);
                Fonts.textFont.drawString(graphics,label,x,y,1);
                return;
            }
            int timeLeft=(int)((endTime-System.currentTimeMillis())/1000L);
            if(timeLeft>0){
                Fonts.shadowFont.drawString(graphics,label+separator+formatTime(timeLeft),x-5,y+1,1);
                Fonts.textFont.drawString(graphics,label+separator+formatTime(timeLeft),x-4,y,1);
                return;
            }
            return;
        }
        CachedImage2 cachedImage;
        if((cachedImage=(CachedImage2)ImageCache2.cache.get(String.valueOf(imageId)))==null){
            cachedImage=new CachedImage2();
            ImageCache2.cache.put(String.valueOf(imageId),cachedImage);
            cachedImage.image=ImageDecoder.decode(SaveStore.loadRecord(String.valueOf(imageId)));
            if(cachedImage.image==null){
                cachedImage.accessedAt=System.currentTimeMillis();
                Account.getInstance().requestImage(imageId);
            }
        }else if(cachedImage.image==null&&System.currentTimeMillis()-cachedImage.accessedAt>60000L){
            // retry a missing image at most once a minute
            cachedImage.accessedAt=System.currentTimeMillis();
            Account.getInstance().requestImage(imageId);
        }
        if(cachedImage!=null&&cachedImage.image!=null){
            int textWidth;
            if(mode==0){
                textWidth=Fonts.shadowFont.stringWidth(label+separator);
                graphics.drawImage(cachedImage.image,x-textWidth-(cachedImage.image.getWidth()<<1),y+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
                Fonts.shadowFont.drawString(graphics,label,(x-textWidth-(cachedImage.image.getWidth()<<1)+1+ScaledGraphics.getImageWidth(cachedImage.image)),y+1+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
                Fonts.textFont.drawString(graphics,label,x-textWidth-(cachedImage.image.getWidth()<<1)+ScaledGraphics.getImageWidth(cachedImage.image),y+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
            }else if(mode==1){
                int timeLeft=(int)((endTime-System.currentTimeMillis())/1000L);
                textWidth=Fonts.shadowFont.stringWidth(formatTime(timeLeft)+":");
                graphics.drawImage(cachedImage.image,x-textWidth-(cachedImage.image.getWidth()<<1),y+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
                Fonts.shadowFont.drawString(graphics,separator+formatTime(timeLeft),x-textWidth-(cachedImage.image.getWidth()<<1)+1+ScaledGraphics.getImageWidth(cachedImage.image),y+1+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
                Fonts.textFont.drawString(graphics,separator+formatTime(timeLeft),x-textWidth-(cachedImage.image.getWidth()<<1)+ScaledGraphics.getImageWidth(cachedImage.image),y+ScaledGraphics.getImageHeight(cachedImage.image)/4,0);
            }
        }
    }

    private static String formatTime(int seconds){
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
        separator=decryptTimerString(new byte[]{});
    }

}
