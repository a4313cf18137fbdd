/*
 * Keeps one server connection: its socket streams, worker threads, outgoing packet queue and a
 * byte key applied by XOR to traffic once encryption is switched on. writePacket frames each
 * packet as a type byte, a two-byte length and the payload, passing them through encryptByte.
 * decryptByte serves the read side with its own key position. Other classes in the package reach
 * the private streams, queue and teardown through the static accessors, and closeConnection resets
 * the key, flags, queue, streams and threads in one pass. The single shared instance is built in
 * the static initializer.
 */
package app.strings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class NetworkManager {
    /**
     * While true, writePacket passes outgoing bytes through encryptByte, which indexes cipherKey,
     * so cipherKey must be set before this is switched on.
     */
    boolean encrypted;
    public byte[] cipherKey;
    /**
     * Read and write positions advance independently, one step per byte in each direction, so both
     * ends must handle bytes in the same order for the key positions to stay aligned.
     */
    private byte readKeyPosition;
    private byte writeKeyPosition;
    public boolean busy;
    private DataOutputStream output;
    public DataInputStream input;
    private SyncVector outgoingQueue;
    public SocketConnection socket;
    public int bytesSent;
    public boolean loggedIn;
    private final ConnectionSession session = new ConnectionSession(this);
    public String serverAddress = "";
    public Thread connectThread;
    public Thread heartbeatThread;
    public Thread listenerThread;
    public Thread senderThread;
    private boolean reconnecting = false;
    public static boolean active;
    public int retryCount;
    public TextUtil listener;
    long lastActivity;

    private static String connectLogPrefix;

    private static String packetLogPrefix;

    static {
        connectLogPrefix = decodeString(new byte[]{});
        packetLogPrefix = decodeString(new byte[]{});

        instance = new NetworkManager();
        new SyncVector();
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match
    private static String decodeString(byte[] encoded) {
        // The last two input bytes are a big-endian checksum and everything before them is
        // payload; the & 0xF masks index the key modulo 16.
        int len = encoded.length - 2;
        byte[] plain = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int v = (encoded[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF);
            plain[i] = (byte) ((v - (key[i & 0xF] & 0xFF)) & 0xFF);
        }

        // A rolling hash kept to 16 bits: for payload bytes 1 and 2 it goes 0 * 31 + 1 = 1, then 1
        // * 31 + 2 = 33, which must equal the trailing pair.
        int checkSum = 0;
        for (int i = 0; i < len; i++) {
            checkSum = (checkSum * 31 + (plain[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (checkSum != expected) {
            return "";
        }

        try {
            return new String(plain, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Writes type, length and payload; XORs them with the cipher key once encryption is on
    private synchronized void writePacket(PacketBuffer packet) {
        byte[] data = packet.toBytes();

        try {
            if (this.encrypted) {
                byte encryptedType = this.encryptByte(packet.messageType);
                this.output.writeByte(encryptedType);
            } else {
                this.output.writeByte(packet.messageType);
            }

            new StringBuffer(packetLogPrefix).append(packet.messageType);
            // A null payload goes out as a zero length with no body, and bytesSent is still
            // charged the fixed 5 bytes.
            if (data == null) {
                this.output.writeShort(0);
                this.bytesSent += 0 + 5;
            } else {
                int dataLength = data.length;
                // Type -31 always carries its length unkeyed, even on an encrypted link, so those
                // two bytes do not advance writeKeyPosition.
                if (packet.messageType != -31 && this.encrypted) {
                    byte highByte = this.encryptByte((byte) (dataLength >> 8));
                    this.output.writeByte(highByte);
                    byte lowByte = this.encryptByte((byte) dataLength);
                    this.output.writeByte(lowByte);
                } else {
                    this.output.writeShort(dataLength);
                }

                if (this.encrypted) {
                    // Payload bytes are keyed in place, so the array returned by toBytes holds the
                    // keyed bytes afterwards.
                    for (int i = 0; i < data.length; i++) {
                        data[i] = this.encryptByte(data[i]);
                    }
                }

                this.output.write(data);
                this.bytesSent += 0 + 5 + data.length;
            }

            this.output.flush();
            return;
        } catch (IOException e) {
            // Write failures are only printed; the caller gets no signal and the connection state
            // is left as it is.
            e.printStackTrace();
            return;
        }
    }

    /**
     * XORs one byte with the key at writeKeyPosition and steps the position, wrapping it by modulo
     * once it reaches the key length; with a 4-byte key, position 3 uses key[3] and then returns
     * to 0.
     */
    private byte encryptByte(byte b) {
        byte result = this.cipherKey[this.writeKeyPosition++];
        result = (byte) ((result & 255) ^ (b & 255));
        if (this.writeKeyPosition >= this.cipherKey.length) {
            this.writeKeyPosition %= this.cipherKey.length;
        }

        return result;
    }

    /**
     * Adds the packet to the queue reached through the session's network reference instead of
     * writing it, leaving the send to whatever drains that queue.
     */
    public final void enqueue(PacketBuffer packet) {
        this.session.network.outgoingQueue.addElement(packet);
    }

    /**
     * Read-side counterpart of encryptByte with readKeyPosition and the same wrap; XOR with the
     * same key byte gives back the original value.
     */
    static byte decryptByte(NetworkManager handler, byte data) {
        byte key = handler.cipherKey[handler.readKeyPosition++];
        key = (byte) ((key & 255) ^ (data & 255));
        if (handler.readKeyPosition >= handler.cipherKey.length) {
            handler.readKeyPosition %= handler.cipherKey.length;
        }

        return key;
    }

    public final void resetConnection() {
        // BotRunner is stopped before the teardown runs.
        BotRunner.instance.stop();
        closeConnection();
    }

    /**
     * Ignored while logged in or busy; otherwise clears encryption and the old socket reference,
     * wraps a ConnectTask for the address in the connect thread, and calls Launcher.startWorker.
     */
    public final void connect(String address) {
        System.out.println(connectLogPrefix + address + ":" + GameMidlet.currentPort);
        if (!this.loggedIn && !this.busy) {
            this.encrypted = false;
            this.socket = null;
            this.connectThread = new Thread(new ConnectTask(this, address));
            Launcher.startWorker();
        }
    }

    /**
     * Key state and flags are reset before any I/O, so even if a close below throws, the next
     * connect starts unencrypted at key position 0. A thrown exception skips the remaining closes
     * and interrupts and is only printed. outgoingQueue must already be set, since it is emptied
     * first.
     */
    private void closeConnection() {
        this.cipherKey = null;
        this.readKeyPosition = 0;
        this.writeKeyPosition = 0;
        this.encrypted = false;
        this.loggedIn = false;
        this.busy = false;
        this.outgoingQueue.removeAllElements();

        try {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }

            if (this.output != null) {
                this.output.close();
                this.output = null;
            }

            if (this.input != null) {
                this.input.close();
                this.input = null;
            }

            // Each worker thread is interrupted only if still alive, and its reference is dropped
            // either way.
            if (this.heartbeatThread != null) {
                if (this.heartbeatThread.isAlive()) {
                    this.heartbeatThread.interrupt();
                }

                this.heartbeatThread = null;
            }

            if (this.listenerThread != null) {
                if (this.listenerThread.isAlive()) {
                    this.listenerThread.interrupt();
                }

                this.listenerThread = null;
            }

            if (this.connectThread != null) {
                if (this.connectThread.isAlive()) {
                    this.connectThread.interrupt();
                }

                this.connectThread = null;
            }

            if (this.senderThread != null) {
                if (this.senderThread.isAlive()) {
                    this.senderThread.interrupt();
                }

                this.senderThread = null;
            }

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static NetworkManager instance;

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * These static accessors give other classes the private queue, output stream, teardown and
     * send; setOutput and setOutgoingQueue must run before writePacket or closeConnection use
     * those fields.
     */
    static SyncVector getOutgoingQueue(NetworkManager handler) {
        return handler.outgoingQueue;
    }

    static void setOutgoingQueue(NetworkManager handler, SyncVector queue) {
        handler.outgoingQueue = queue;
    }

    static void disconnectFrom(NetworkManager handler) {
        handler.closeConnection();
    }

    static void setOutput(NetworkManager handler, DataOutputStream output) {
        handler.output = output;
    }

    static void sendPacket(NetworkManager handler, PacketBuffer packet) {
        handler.writePacket(packet);
    }

    public final boolean isLoggedIn() {
        return this.loggedIn;
    }

    public NetworkManager() {
        this.cipherKey = null;
    }

    static ConnectionSession getSession(NetworkManager handler) {
        return handler.session;
    }

    public final void setListener(TextUtil listener) {
        this.listener = listener;
    }
}
