package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.PacketBuffer;

/**
 * A plain stand-in for the game's server, not a rebuilt one: Java SE, this machine's loopback only. It listens where
 * the client dials (socket 30000; the HTTP channel on 8079, as unnamed.PacketReceiver speaks it), keeps accounts,
 * roles and each role's state in memory, and answers each request that a job sends from that and from the request,
 * in the layout the client's readers expect. Packets that no job has reached yet are logged and left unanswered.
 * Start: mvn -q compile exec:java@server [-Dexec.args="--no-socket --lottery --level 20"] (--no-socket leaves the
 * socket closed, so the client falls back to the HTTP channel; --lottery holds the login lottery open; --level N sets
 * the level new roles start at).
 */
public class GameServer {
    public static final int SOCKET_PORT = 30000, HTTP_PORT = 8079;

    public interface Handler {
        void handle(GameServer server, Session session, PacketBuffer in) throws Exception;
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Role> roles = new LinkedHashMap<>();
    final List<Session> sessions = new ArrayList<>();
    private final Map<String, Session> httpSessions = new HashMap<>();
    /** Every packet received, in order, for the tests to look at. */
    public final List<PacketBuffer> received = new ArrayList<>();
    private ServerSocket serverSocket;
    private HttpServer http, photoHttp;
    int nextId = 1001;
    /** Whether the login lottery (an activity the operator opens) is open: then it greets each role entering. */
    public boolean loginLottery;
    /** The level new roles start at (1 unless set). */
    public int startLevel = 1;

    public GameServer() {
        Login.register(this);
        World.register(this);
        Security.register(this);
        Items.register(this);
        Crafts.register(this);
        Market.register(this);
        Billing.register(this);
        Profile.register(this);
        Skills.register(this);
        Pets.register(this);
        Achievements.register(this);
        Chat.register(this);
        Mails.register(this);
        Ranks.register(this);
        Friends.register(this);
        Photos.register(this);
        Rewards.register(this);
        Teams.register(this);
        Kingdoms.register(this);
        Lottery.register(this);
        Instances.register(this);
        Battles.register(this);
        Tasks.register(this);
    }

    public static void main(String[] args) throws IOException {
        java.util.List<String> options = java.util.Arrays.asList(args);
        boolean socket = !options.contains("--no-socket");
        GameServer server = new GameServer().start(socket);
        server.loginLottery = options.contains("--lottery");
        if (options.contains("--level"))
            server.startLevel = Integer.parseInt(options.get(options.indexOf("--level") + 1));
        System.out.println("stand-in game server on loopback: " + (socket ? "socket " + SOCKET_PORT + ", " : "")
                + "http " + HTTP_PORT + ", photos " + Photos.PORT);
    }

    public void on(int type, Handler handler) {
        handlers.put(type, handler);
    }

    public GameServer start(boolean socket) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        if (socket) {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(loopback, SOCKET_PORT));
            Thread accept = new Thread(this::acceptLoop, "accept");
            accept.setDaemon(true);
            accept.start();
        }
        http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        http.createContext("/", this::answerHttp);
        http.start();
        photoHttp = HttpServer.create(new InetSocketAddress(loopback, Photos.PORT), 0);
        photoHttp.createContext("/photo", e -> Photos.answer(this, e));
        photoHttp.start();
        return this;
    }

    public void stop() {
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
        }
        if (http != null)
            http.stop(0);
        if (photoHttp != null)
            photoHttp.stop(0);
        synchronized (this) {
            for (Session s : sessions)
                s.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket.getOutputStream());
                synchronized (this) {
                    sessions.add(session);
                }
                session.socket = socket;
                Thread reader = new Thread(() -> readLoop(session, socket), "session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Session session, Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readUnsignedShort();
                short type = in.readShort();
                byte[] body = new byte[length - 4];
                in.readFully(body);
                dispatch(session, new PacketBuffer(type, body));
            }
        } catch (IOException e) {
            synchronized (this) {
                sessions.remove(session);
                if (session.role != null)
                    session.role.leftAt = System.currentTimeMillis();
            }
            session.close();
        }
    }

    /** GET /A?S=account&T=counter&Q=seq[&A=role][&P=key...]&D=hex of the packets; answers [s32 T][s16 n][n packets]. */
    private void answerHttp(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Session session;
        synchronized (this) {
            String key = query.getOrDefault("S", "0");
            session = httpSessions.get(key);
            if (session == null) {
                session = new Session(null);
                for (Account a : accounts.values())
                    if (String.valueOf(a.id).equals(key))
                        session.account = a;
                httpSessions.put(key, session);
                sessions.add(session);
            }
        }
        byte[] data = hex(query.getOrDefault("D", ""));
        for (int p = 0; p + 4 <= data.length;) {
            int length = ((data[p] & 255) << 8) | (data[p + 1] & 255);
            short type = (short) (((data[p + 2] & 255) << 8) | (data[p + 3] & 255));
            byte[] body = new byte[length - 4];
            System.arraycopy(data, p + 4, body, 0, body.length);
            dispatch(session, new PacketBuffer(type, body));
            p += length;
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        List<byte[]> packets = session.drain();
        Out head = new Out(0).i(++session.counter).s(packets.size());
        answer.write(head.body());
        for (byte[] packet : packets)
            answer.write(packet);
        exchange.sendResponseHeaders(200, answer.size());
        try (OutputStream out = exchange.getResponseBody()) {
            answer.writeTo(out);
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    synchronized void dispatch(Session session, PacketBuffer packet) {
        received.add(packet);
        Handler handler = handlers.get((int) packet.getType());
        if (handler == null) {
            System.out.println("stand-in: packet " + packet.getType() + " has no handler yet, left unanswered");
            return;
        }
        try {
            handler.handle(this, session, packet);
        } catch (Exception e) {
            System.out.println("stand-in: packet " + packet.getType() + " failed: " + e);
        } finally {
            packet.rewind();
        }
    }

    /** The packets received of one type, for the tests. */
    public synchronized List<PacketBuffer> received(int type) {
        List<PacketBuffer> out = new ArrayList<>();
        for (PacketBuffer p : received)
            if (p.getType() == type)
                out.add(p);
        return out;
    }

    /** The session a role plays in, or null when it is not online. */
    synchronized Session sessionOf(Role role) {
        for (Session s : sessions)
            if (s.role == role)
                return s;
        return null;
    }

    /** The other roles online in the scene of this one. */
    synchronized List<Role> othersInScene(Role role) {
        List<Role> others = new ArrayList<>();
        for (Session s : sessions)
            if (s.role != null && s.role != role && s.role.sceneId == role.sceneId && !others.contains(s.role))
                others.add(s.role);
        return others;
    }

    /** A new account, as registering (5001) makes one. */
    public synchronized Account addAccount(String name, String password) {
        Account account = new Account(nextId++, name, password, (int) (Math.random() * 1000000));
        accounts.put(name, account);
        return account;
    }

    Account account(String name) {
        return accounts.get(name);
    }

    /** The role of that name, or null. */
    Role roleNamed(String name) {
        for (Role r : roles.values())
            if (r.name.equals(name))
                return r;
        return null;
    }

    /** One client's connection: a socket, or the HTTP channel's queue of packets for its next answer. */
    public static class Session {
        Account account;
        Role role;
        Socket socket;
        private final OutputStream out;
        private final List<byte[]> queue = new ArrayList<>();
        int counter;

        Session(OutputStream out) {
            this.out = out;
        }

        public void send(Out packet) {
            byte[] bytes = packet.toPacket();
            if (out == null) {
                synchronized (queue) {
                    queue.add(bytes);
                }
                return;
            }
            try {
                synchronized (out) {
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        List<byte[]> drain() {
            synchronized (queue) {
                List<byte[]> packets = new ArrayList<>(queue);
                queue.clear();
                return packets;
            }
        }

        void close() {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
            }
        }
    }
}
