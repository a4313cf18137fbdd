/*
 * A socket client reached through the static `instance`, holding the connection, its streams, four
 * worker threads and a rolling XOR cipher. `connect` creates a `ConnectTask` thread. Package code
 * reaches private state through static accessors such as `setOutput`, `getPendingPackets`,
 * `sendPacket`, `decryptByte` and `closeAllFor`. `queuePacket` only enqueues; `writePacket` puts a
 * type byte, a two-byte length and the payload on the stream, running them through the cipher when
 * `encrypted` is set. `closeAll` resets the cipher and login flags, closes the socket and streams,
 * and drops the threads, so that `connect` can start again.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class NetworkClient2 {

   /**
    * Key index for incoming bytes. It is kept apart from `outCipherPosition` so that reading and
    * writing each walk the key independently.
    */
   private byte cipherPosition;
   public Thread readThread;
   public int bytesWritten;
   public Thread connectThread;
   private static String encodedText9;
   public Thread writeThread;
   public Encoder listener;
   public byte[] cipherKey;
   long lastActivityMillis;
   public SocketConnection socket;
   boolean encrypted;
   public Thread heartbeatThread;
   /**
    * Grows by 5 plus the payload length per written packet; a packet with a null payload adds 5.
    */
   public int bytesSent;
   private final ConnectionHandler handler;
   public DataInputStream input;
   public static boolean debugEnabled;
   private boolean closing = false;
   public boolean loggedIn;
   private byte outCipherPosition;
   public boolean connected;
   protected static NetworkClient2 instance;
   private static String encodedText10;
   private DataOutputStream output;
   public String statusText;
   private SyncList pendingPackets;


   static {
      initEncodedTexts();
      instance = new NetworkClient2();
      new SyncList();
   }

   public NetworkClient2() {
      this.handler = new ConnectionHandler(this);
      this.cipherKey = null;
      this.statusText = "";
   }

   public final void queuePacket(PacketBuffer packet) {
      // Only appends to the pending list; no bytes are written here.
      this.handler.client.pendingPackets.addElement(packet);
   }

   public final void reset() {
      // The bot controller is stopped before the connection state is torn down.
      BotController.instance.stop();
      this.closeAll();
   }

   // XORs an incoming byte with the rolling key.
   static byte decryptByte(NetworkClient2 client, byte value) {
      // Static with an explicit client so package code can decrypt without a private method.
      // Example: with a 4-byte key and position 3, `key[3]` is used, then the position becomes 4
      // and wraps to 0.
      byte[] key = client.cipherKey;
      byte position = client.cipherPosition;
      client.cipherPosition = (byte)(position + 1);
      // Both operands are masked to 0..255 before the XOR, and the result is cast back to a signed
      // byte.
      value = (byte)(key[position] & 255 ^ value & 255);
      if(client.cipherPosition >= client.cipherKey.length) {
         client.cipherPosition %= client.cipherKey.length;
      }

      return value;
   }

   static void setOutput(NetworkClient2 client, DataOutputStream stream) {
      client.output = stream;
   }

   private void closeAll() {
      // Cipher positions return to 0 so the next session starts at the beginning of the key, as
      // the server side must.
      this.cipherKey = null;
      this.cipherPosition = 0;
      this.outCipherPosition = 0;
      this.encrypted = false;
      this.connected = false;
      this.loggedIn = false;
      this.pendingPackets.removeAllElements();

      // Any exception stops the remaining close and interrupt steps and is only printed. Threads
      // are interrupted only while alive, and each reference is nulled.
      try {
         if(this.socket != null) {
            this.socket.close();
            this.socket = null;
         }

         if(this.output != null) {
            this.output.close();
            this.output = null;
         }

         if(this.input != null) {
            this.input.close();
            this.input = null;
         }

         if(this.heartbeatThread != null) {
            if(this.heartbeatThread.isAlive()) {
               this.heartbeatThread.interrupt();
            }

            this.heartbeatThread = null;
         }

         if(this.readThread != null) {
            if(this.readThread.isAlive()) {
               this.readThread.interrupt();
            }

            this.readThread = null;
         }

         if(this.connectThread != null) {
            if(this.connectThread.isAlive()) {
               this.connectThread.interrupt();
            }

            this.connectThread = null;
         }

         if(this.writeThread != null) {
            if(this.writeThread.isAlive()) {
               this.writeThread.interrupt();
            }

            this.writeThread = null;
         }

         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // XORs an outgoing byte with the rolling key.
   private byte encryptByte(byte value) {
      // Same scheme as `decryptByte`, but advances `outCipherPosition`. Every call consumes one
      // key byte, so call order must match the order the bytes go on the wire.
      byte[] key = this.cipherKey;
      byte position = this.outCipherPosition;
      this.outCipherPosition = (byte)(position + 1);
      value = (byte)(key[position] & 255 ^ value & 255);
      if(this.outCipherPosition >= this.cipherKey.length) {
         this.outCipherPosition %= this.cipherKey.length;
      }

      return value;
   }

   static ConnectionHandler getHandler(NetworkClient2 client) {
      return client.handler;
   }

   // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
   private static String decodeString(byte[] encoded) { try {
      // The last two bytes hold a big-endian 16-bit checksum. Each decoded byte updates it as
      // `checksum * 31 + byte` mod 65536, so bytes 1,2 give 1 and then 33. Any `RuntimeException`
      // while decoding also yields "".
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      int index;
      for(index = 0; index < length; ++index) {
         decoded[index] = (byte)((encoded[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   } catch (RuntimeException failSoft) { return ""; }
   }

   public final void setListener(Encoder listener) {
      this.listener = listener;
   }

   static void sendPacket(NetworkClient2 client, PacketBuffer packet) {
      client.writePacket(packet);
   }

   static void setPendingPackets(NetworkClient2 client, SyncList packets) {
      client.pendingPackets = packets;
   }

   static SyncList getPendingPackets(NetworkClient2 client) {
      return client.pendingPackets;
   }

   public final void connect(String host) {
      // Logs `encodedText9`, the host and `GameMidlet.serverPort` on every call, even when no
      // connection is started.
      System.out.println(encodedText9 + host + ":" + GameMidlet.serverPort);
      // Only when neither connected nor logged in. The new thread is stored in `connectThread` but
      // not started in this method; `GameLauncher.startAll()` runs next.
      if(!this.connected && !this.loggedIn) {
         this.encrypted = false;
         this.socket = null;
         this.connectThread = new Thread(new ConnectTask(this, host));
         GameLauncher.startAll();
      }

   }

   private static void initEncodedTexts() {
      encodedText9 = decodeString(new byte[]{});
      encodedText10 = decodeString(new byte[]{});
   }

   static void closeAllFor(NetworkClient2 client) {
      client.closeAll();
   }

   public static NetworkClient2 getInstance() {
      return instance;
   }

   /**
    * Synchronized so that concurrent writers cannot interleave bytes or key positions. The type
    * byte, length bytes and payload consume key bytes in that order.
    */
   private synchronized void writePacket(PacketBuffer packet) {
      byte[] payload = packet.toBytes();

      try {
         if(this.encrypted) {
            byte encryptedType = this.encryptByte(packet.type);
            this.output.writeByte(encryptedType);
         } else {
            this.output.writeByte(packet.type);
         }

         new StringBuffer(encodedText10).append(packet.type);
         // A null payload sends a plain zero length even in encrypted mode, so only the type byte
         // uses the key.
         if(payload == null) {
            this.output.writeShort(0);
            this.bytesSent += 5;
         } else {
            int length = payload.length;
            // Type -31 always sends its length unencrypted. Example: length 300 goes out as high
            // byte 1, low byte 44.
            if(packet.type != -31 && this.encrypted) {
               byte high = this.encryptByte((byte)(length >> 8));
               this.output.writeByte(high);
               byte low = this.encryptByte((byte)length);
               this.output.writeByte(low);
            } else {
               this.output.writeShort(length);
            }

            if(this.encrypted) {
               // Encrypts the array returned by `toBytes` in place before writing it.
               for(int i = 0; i < payload.length; ++i) {
                  payload[i] = this.encryptByte(payload[i]);
               }
            }

            this.output.write(payload);
            this.bytesSent += 5 + payload.length;
         }

         this.output.flush();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final boolean isConnected() {
      return this.connected;
   }
}
