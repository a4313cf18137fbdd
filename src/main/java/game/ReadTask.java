/*
 * Reads framed packets from a client's input stream on its own thread until reading fails. The
 * first KEY frame seen before a key is set installs the cipher key, turning on decryption when it
 * is non-empty; every other frame is handed to PacketBuffer. When the loop ends, the client is
 * closed only if this stream is still its current input.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

final class ReadTask implements Runnable {

   private final NetworkClient2 client;
   private final DataInputStream input;
   byte command;

   ReadTask(NetworkClient2 client, DataInputStream input) {
      this.client = client;
      this.input = input;
   }

   public final void run() {
      try {
         while(true) {
            byte[] payload = this.readFrame();
            this.client.lastActivityMillis = System.currentTimeMillis();
            if(this.client.cipherKey == null && this.command == NetworkClient.KEY) {
               synchronized(this.client) {
                  this.client.encrypted = payload.length > 0;
                  this.client.cipherKey = payload;
               }
            } else {
               try {
                  new PacketBuffer(this.command, payload);
               } catch (RuntimeException e) {
                  e.printStackTrace();
               }
            }
         }
      } catch (Exception e) {
         if(this.client.input == this.input) {
            boolean wasLoggedIn = this.client.loggedIn;
            NetworkClient2.closeAllFor(this.client);
            if(wasLoggedIn) {
               GameHelper.printStatus();
            }
         }
      }

   }

   private byte next(boolean encrypted) throws IOException {
      byte value = this.input.readByte();
      return encrypted ? NetworkClient2.decryptByte(this.client, value) : value;
   }

   final byte[] readFrame() throws IOException {
      // The flag is read once per frame so the whole frame is decoded the same way; a newly
      // installed key applies from the next frame.
      boolean encrypted = this.client.encrypted;
      this.command = this.next(encrypted);
      int length;
      if(this.command != -31 && encrypted) {
         // Big-endian length from two decrypted bytes, each masked to 0..255: bytes 0x01 and 0x2C
         // give 300.
         length = (this.next(true) & 255) << 8 | this.next(true) & 255;
      } else {
         length = this.input.readUnsignedShort();
      }

      byte[] payload = new byte[length];
      this.input.readFully(payload);
      if(encrypted) {
         for(int i = 0; i < length; ++i) {
            payload[i] = NetworkClient2.decryptByte(this.client, payload[i]);
         }
      }

      return payload;
   }
}
