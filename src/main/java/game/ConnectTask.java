package game;

import javax.microedition.io.SocketConnection;

import lib.Connector;

final class ConnectTask implements Runnable {

   private final NetworkClient2 client;
   private final String host;

   ConnectTask(NetworkClient2 client, String host) {
      this.client = client;
      this.host = host;
   }

   public final void run() {
      try {
         this.client.socket = (SocketConnection)Connector.open(this.host);
         this.client.input = this.client.socket.openDataInputStream();
         NetworkClient2.setOutput(this.client, this.client.socket.openDataOutputStream());
         this.client.connected = true;
         this.client.lastActivityMillis = System.currentTimeMillis();
         this.client.readThread = new Thread(new ReadTask(this.client, this.client.input));
         this.client.readThread.start();
         this.client.writeThread = new Thread(NetworkClient2.getHandler(this.client));
         this.client.writeThread.start();
      } catch (Exception e) {
         e.printStackTrace();
         NetworkClient2.closeAllFor(this.client);
      }

   }
}
