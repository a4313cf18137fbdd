/*
 * Sends one text message on a background Runnable and reports the outcome through one of two
 * Button callbacks. The message type and log strings are decoded once at class load with the same
 * checksum scheme used elsewhere.
 */
package game;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import lib.Connector;

final class SmsSender implements Runnable{
    private static String messageType, logPrefix, logSeparator;
    static{
        initStrings();
    }

    private final String address;
    private final String message;
    private final String tag;
    private final Button onSuccess;
    private final Button onFailure;

    /**
     * The address is used both to open the connection and as the message's destination.
     */
    SmsSender(String address, String message, String tag, Button onSuccess, Button onFailure){
        this.address=address;
        this.message=message;
        this.tag=tag;
        this.onSuccess=onSuccess;
        this.onFailure=onFailure;
    }

    public final void run(){
        try{
            MessageConnection connection=(MessageConnection) Connector.open(address);
            TextMessage textMessage=(TextMessage) connection.newMessage(messageType);
            textMessage.setAddress(address);
            textMessage.setPayloadText(message);
            connection.send(textMessage);
            System.out.println(new StringBuilder(logPrefix).append(message).append(logSeparator).append(tag).toString());
            // This fires only after the send and the log line have both completed.
            onSuccess.fire();
        }catch(Exception exception){
            // Any exception fires onFailure, including one from opening, sending or onSuccess.fire
            // itself, so both callbacks can run.
            onFailure.fire();
        }
    }

    private static void initStrings(){
        messageType=decodeString(new byte[]{});
        logPrefix=decodeString(new byte[]{});
        logSeparator=decodeString(new byte[]{});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[]encrypted){ try {
        int length=encrypted.length-2;
        byte[] data=new byte[length];
        byte[] key= {};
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

}
