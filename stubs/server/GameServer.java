// Stand-in for the game server, written from the client's code (the real server can't be had).
// It also serves the client's server list over HTTP (GET /servers: "name:host:port:flags", its own host and port).
// Usage: java -cp target/test-classes server.GameServer [PORT [LIST_PORT [HOST]]]   (defaults 5555, 5556, 127.0.0.1)
// Tests start it in-process: new GameServer(0).start(), then getPort() and getListUrl().
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class GameServer implements Runnable {
    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 5555;
    public static final String NAME = "local";

    private final String host;
    private final int requestedPort;
    private final int requestedListPort;
    private HttpServer listServer;
    private final World world = new World();
    private ServerSocket serverSocket;
    private volatile boolean running;

    public GameServer(int port) {
        this(DEFAULT_HOST, port, 0);
    }

    public GameServer(String host, int port, int listPort) {
        this.host = host;
        this.requestedPort = port;
        this.requestedListPort = listPort;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int listPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        GameServer server = new GameServer(args.length > 2 ? args[2] : DEFAULT_HOST, port, listPort);
        try {
            server.start();
        } catch (IOException e) {
            System.out.println("stand-in game server: can't listen on " + server.host + ":" + port + " or " + listPort + " (" + e.getMessage() + ")");
            System.exit(1);
        }
        System.out.println("stand-in game server listening on " + server.host + ":" + server.getPort() + ", server list at " + server.getListUrl());
    }

    public synchronized GameServer start() throws IOException {
        serverSocket = bind(requestedPort, 0);
        listServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), requestedListPort), 0);
        listServer.createContext("/servers", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] list = (NAME + ":" + host + ":" + getPort() + ":0").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, list.length);
                OutputStream out = exchange.getResponseBody();
                out.write(list);
                out.close();
            }
        });
        listServer.start();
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

    /** Port 0 takes a free port below 32768: the client reads a server's port as a signed short. */
    private ServerSocket bind(int port, int tries) throws IOException {
        ServerSocket socket = new ServerSocket();
        try {
            socket.bind(new InetSocketAddress(InetAddress.getByName(host), port != 0 ? port : 10000 + new Random().nextInt(22000)));
            return socket;
        } catch (IOException e) {
            socket.close();
            if (port != 0 || tries > 50) {
                throw e;
            }
            return bind(port, tries + 1);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Where the client downloads the server list from (the MIDlet property GameMidlet reads, Base64-encoded). */
    public String getListUrl() {
        return "http://" + host + ":" + listServer.getAddress().getPort() + "/servers";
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
        if (listServer != null) {
            listServer.stop(0);
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        dropConnections();
    }
}
