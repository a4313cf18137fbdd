// Stand-in for the game server, written from the client's code: builds one message payload in the
// order game/NetworkClient.dispatch reads it.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Message {
    public final byte command;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public Message(byte command) {
        this.command = command;
    }

    public Message b(int value) {
        try {
            out.writeByte(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Message s(int value) {
        try {
            out.writeShort(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Message i(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Message l(long value) {
        try {
            out.writeLong(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Message z(boolean value) {
        try {
            out.writeBoolean(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Message t(String value) {
        try {
            out.writeUTF(value == null ? "" : value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Message raw(byte[] value) {
        bytes.write(value, 0, value.length);
        return this;
    }

    public byte[] payload() {
        return bytes.toByteArray();
    }
}
