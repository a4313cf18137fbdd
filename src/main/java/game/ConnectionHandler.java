/*
 * Runs the write loop: once a cipher key has been set, it takes packets from the client's pending
 * queue in arrival order and sends them one at a time. While there is no key or the queue is
 * empty, it polls every 20 ms until the client disconnects.
 */
package game;

final class ConnectionHandler implements Runnable {

   final NetworkClient2 client;

   ConnectionHandler(NetworkClient2 client) {
      this.client = client;
      // Replaces the client's pending queue with a new empty list when the handler is built.
      NetworkClient2.setPendingPackets(client, new SyncList());
   }

   private boolean keyReceived() {
      // Locks on the client so the key check sees a value set by another thread.
      synchronized(this.client) {
         return this.client.cipherKey != null;
      }
   }

   public final void run() {
      SyncList queue = NetworkClient2.getPendingPackets(this.client);

      try {
         while(this.client.connected) {
            if(this.keyReceived() && queue.size() > 0) {
               PacketBuffer packet = (PacketBuffer)queue.elementAt(0);
               queue.removeElementAt(0);
               NetworkClient2.sendPacket(this.client, packet);
            } else {
               Thread.sleep(20L);
            }
         }
      } catch (InterruptedException e) {
      }

   }
}
