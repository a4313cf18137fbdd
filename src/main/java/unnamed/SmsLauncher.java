package unnamed;

public final class SmsLauncher{
    static{
        new Initializer();
    }

    public static void startWorker(){
        NetworkConnection.instance.connectThread.start();
    }

    public static void sendAsync(String message,String address,MenuItem onSuccess,MenuItem onFailure){
        new Thread(new SmsSender(address,message,address,onSuccess,onFailure)).start();
    }
    

}
