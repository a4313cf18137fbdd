/*
 * Loading the class constructs a SyncList; startAll starts NetworkClient2's connect thread, and
 * sendSms runs an SmsSender on a new thread.
 */
package game;

public final class GameLauncher{
    static{
        new SyncList();
    }

    public static void startAll(){
        NetworkClient2.instance.connectThread.start();
    }

    public static void sendSms(String message,String address,Button onSuccess,Button onFailure){
        new Thread(new SmsSender(address,message,address,onSuccess,onFailure)).start();
    }
    

}
