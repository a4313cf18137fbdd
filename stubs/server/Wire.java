// Stand-in for the game server, written from the client's code (game/NetworkClient2, game/ReadTask):
// one frame is [command: byte][length: unsigned short, big-endian][payload]. The server sends its key
// first, in clear, as command 0; from then on every byte both ways is XORed with the rolling key, with
// separate read and write positions, except the two length bytes of command -31, which go in clear.
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Wire {
    public static final byte KEY = 0;
    public static final byte CLEAR_LENGTH = -31;

    private final DataInputStream in;
    private final DataOutputStream out;
    private byte[] key;
    private int readPos;
    private int writePos;
    public byte command;

    public Wire(InputStream in, OutputStream out) {
        this.in = new DataInputStream(new BufferedInputStream(in));
        this.out = new DataOutputStream(new BufferedOutputStream(out));
    }

    /** Sends the key in clear; every later frame is XORed with it. An empty key leaves the frames in clear. */
    public synchronized void sendKey(byte[] key) throws IOException {
        out.writeByte(KEY);
        out.writeShort(key.length);
        out.write(key);
        out.flush();
        this.key = key.length > 0 ? key : null;
        writePos = 0;
        readPos = 0;
    }

    /** The client's side of {@link #sendKey}: the key read from the first frame. */
    public synchronized void useKey(byte[] key) {
        this.key = key.length > 0 ? key : null;
        writePos = 0;
        readPos = 0;
    }

    public synchronized void write(byte command, byte[] payload) throws IOException {
        out.writeByte(encrypt(command));
        if (command == CLEAR_LENGTH || key == null) {
            out.writeShort(payload.length);
        } else {
            out.writeByte(encrypt((byte) (payload.length >> 8)));
            out.writeByte(encrypt((byte) payload.length));
        }
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = encrypt(payload[i]);
        }
        out.write(bytes);
        out.flush();
    }

    /** Reads one frame; the command is left in {@link #command}. */
    public byte[] read() throws IOException {
        command = decrypt(in.readByte());
        int length;
        if (command == CLEAR_LENGTH || key == null) {
            length = in.readUnsignedShort();
        } else {
            length = (decrypt(in.readByte()) & 255) << 8 | decrypt(in.readByte()) & 255;
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        for (int i = 0; i < length; i++) {
            payload[i] = decrypt(payload[i]);
        }
        return payload;
    }

    private byte encrypt(byte value) {
        if (key == null) {
            return value;
        }
        value = (byte) (value ^ key[writePos]);
        writePos = (writePos + 1) % key.length;
        return value;
    }

    private byte decrypt(byte value) {
        if (key == null) {
            return value;
        }
        value = (byte) (value ^ key[readPos]);
        readPos = (readPos + 1) % key.length;
        return value;
    }
}
