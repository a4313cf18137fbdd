// Stand-in for the game server, written from the client's code (the real server can't be had).
// Usage: java -cp target/test-classes server.GameServer [PORT [HOST]]   (defaults 5555, 127.0.0.1)
// Tests start it in-process: new GameServer(0).start(), then getPort().
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class GameServer implements Runnable {
    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 5555;

    private final String host;
    private final int requestedPort;
    private final World world = new World();
    private ServerSocket serverSocket;
    private volatile boolean running;

    public GameServer(int port) {
        this(DEFAULT_HOST, port);
    }

    public GameServer(String host, int port) {
        this.host = host;
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GameServer server = new GameServer(args.length > 1 ? args[1] : DEFAULT_HOST, port);
        server.start();
        System.out.println("stand-in game server on " + server.host + ":" + server.getPort());
    }

    public synchronized GameServer start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), requestedPort));
        running = true;
        Thread accept = new Thread(this, "game-server-accept");
        accept.start();
        Thread ticker = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    world.tick(System.currentTimeMillis());
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "game-server-tick");
        ticker.setDaemon(true);
        ticker.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public World getWorld() {
        return world;
    }

    public void run() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                Session session = new Session(socket, world);
                synchronized (world) {
                    world.sessions.add(session);
                }
                Thread thread = new Thread(session, "game-server-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    /** Closes every client connection, as a server restart would; the server keeps listening. */
    public void dropConnections() {
        List<Session> open;
        synchronized (world) {
            open = new ArrayList<Session>(world.sessions);
        }
        for (Session session : open) {
            session.close();
        }
    }

    /** A restart announced seconds ahead: every client counts it down (COUNTDOWN) and logs in again when it runs
     *  out; a second later the connections it was announced to are closed. */
    public void restart(final int seconds) {
        final List<Session> open = sessions();
        for (Session session : open) {
            session.send(new Message(Protocol.COUNTDOWN).i(seconds));
        }
        Thread closer = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(seconds * 1000L + 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                for (Session session : open) {
                    session.close();
                }
            }
        }, "game-server-restart");
        closer.setDaemon(true);
        closer.start();
    }

    public List<Session> sessions() {
        synchronized (world) {
            return new ArrayList<Session>(world.sessions);
        }
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        dropConnections();
    }
}
