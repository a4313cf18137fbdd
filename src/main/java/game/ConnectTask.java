/*
 * Opens a socket to the host on its own thread, wires the socket's data streams into the shared
 * client, then starts three threads: a reader running ReadTask, a writer running the client's
 * handler, and a heartbeat running beat(). Any failure while connecting prints the trace and
 * closes everything on the client. The heartbeat keeps running only while the client stays
 * connected on the socket it started with.
 */
package game;

import javax.microedition.io.SocketConnection;

import lib.Connector;

final class ConnectTask implements Runnable {

   /**
    * Thirty seconds; beat() sleeps this long between checks and closes the socket after three
    * times this with no activity.
    */
   static final long HEARTBEAT_MILLIS = 30000L;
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
         // connected and lastActivityMillis are set before any thread starts, because the writer
         // loop runs only while connected is true and beat() measures quiet time from this stamp.
         this.client.connected = true;
         this.client.lastActivityMillis = System.currentTimeMillis();
         this.client.readThread = new Thread(new ReadTask(this.client, this.client.input));
         this.client.readThread.start();
         this.client.writeThread = new Thread(NetworkClient2.getHandler(this.client));
         this.client.writeThread.start();
         this.client.heartbeatThread = new Thread(new Runnable() {
            public void run() {
               ConnectTask.this.beat();
            }
         });
         this.client.heartbeatThread.start();
      } catch (Exception e) {
         e.printStackTrace();
         NetworkClient2.closeAllFor(this.client);
      }

   }

   // Quiet for a heartbeat: an empty key frame for the server to echo; quiet for three: the link is closed as lost.
   final void beat() {
      // The socket is captured here, so once client.socket is replaced by a newer link this loop
      // sees the mismatch and ends.
      SocketConnection socket = this.client.socket;
      try {
         while(this.client.connected && this.client.socket == socket) {
            Thread.sleep(HEARTBEAT_MILLIS);
            long quiet = System.currentTimeMillis() - this.client.lastActivityMillis;
            // Example: 95000 ms of quiet is at least 90000, so the socket is closed; 40000 ms only
            // queues a frame.
            if(quiet >= HEARTBEAT_MILLIS * 3L) {
               socket.close();
            } else if(quiet >= HEARTBEAT_MILLIS) {
               this.client.queuePacket(new PacketBuffer(NetworkClient.KEY));
            }
         }
      } catch (Exception e) {
      }

   }
}
