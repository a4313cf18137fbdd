/*
 * Connects a plain socket to the test server's port and uses the first frame read as the Wire's
 * key. It then starts a daemon thread that appends every later frame to a shared buffer, while the
 * constructor logs in and starts a hero with the given name. The constructor returns only once the
 * world knows that hero and counts exactly two players online. heard() searches the buffer under
 * the same lock the reader appends under, and close() ends the reader by making its blocked read
 * fail.
 */
package game;

import java.io.IOException;
import java.net.Socket;

import server.GameServer;
import server.Message;
import server.Protocol;
import server.World;
import server.Wire;

/** A second player on its own connection, speaking the wire protocol as the client does. */
final class Peer implements Runnable {
    private final Socket socket;
    private final Wire wire;
    private final StringBuffer heard = new StringBuffer();

    Peer(String name) throws Exception {
        socket = new Socket(GameServer.DEFAULT_HOST, StandIn.server.getPort());
        wire = new Wire(socket.getInputStream(), socket.getOutputStream());
        wire.useKey(wire.read());
        Thread reader = new Thread(this);
        reader.setDaemon(true);
        reader.start();
        send(new Message(Protocol.LOGIN).t("-1").t("").t(""));
        send(new Message(Protocol.START).t(name).i(0).i(0));
        final String who = name;
        StandIn.waitFor("the peer in the world", new Emulator.Condition() {
            public boolean ready() throws Exception {
                World.Hero other = StandIn.server.getWorld().hero(who);
                return other != null && StandIn.server.getWorld().online() == 2;
            }
        });
    }

    void send(Message message) throws IOException {
        wire.write(message.command, message.payload());
    }

    void say(String text, int channel) throws IOException {
        send(new Message(Protocol.SEND_TYPED_TEXT).s(100).t(text).i(channel));
    }

    synchronized boolean heard(String text) {
        return heard.indexOf(text) >= 0;
    }

    public void run() {
        try {
            while (true) {
                byte[] payload = wire.read();
                synchronized (this) {
                    // ISO-8859-1 maps each byte to one char, so any payload decodes without loss.
                    heard.append(new String(payload, "ISO-8859-1"));
                }
            }
        } catch (IOException e) {
        }
    }

    void close() throws IOException {
        socket.close();
    }
}
