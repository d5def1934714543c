/*
 * Runs an HTTP request worker on its own thread, started by the constructor, and offers static
 * helpers for one-off requests. addRequest queues entries under the object's monitor and wakes the
 * thread. run takes the entries in order and fetches each by GET through request. It moves the
 * packets from a 200 response into a separate list guarded by that list's own monitor, then sets
 * flag 1 on the entry, which isDone reads. Callers poll isBusy, isDone and drainPackets. close
 * stops the loop, clears the queue and closes any open connection.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

import com.hz.GameMIDlet;

/**
 * HTTP 通道的轮询线程（Socket 连接失败时使用，地址为 8079 端口）。
 * 依次发送 PacketBuilder 排入的请求，把每个应答里的包
 * （[int T][short 个数]，每个包 [u16 长度][u16 类型][数据]）交回 PacketBuilder。
 * 静态部分记录是否经移动网关代理（CMWAP）访问，以及该方式是否已确认可用。
 */
public final class PacketReceiver implements Runnable {

    // 是否经代理网关访问
    public static boolean useProxy = false;
    // 已确认当前方式可用，不再切换
    public static boolean proxyLocked = false;
    // 代理网关地址（host:port）取自 JAD 属性 "proxy"；未设置时即使 useProxy 为真也直连
    private static final String PROXY_PROPERTY = "proxy";

    /**
     * Cleared by close; the loop checks it before each request and again before keeping a
     * response, so a response that finishes after close is dropped.
     */
    public boolean running = true;
    // 待发送的请求（ResourceEntry）
    private final Vector requests = new Vector();
    // 已收到、尚未取走的包（PacketBuffer）
    private final Vector packets = new Vector();
    // 正在发送的请求
    private ResourceEntry current = null;
    /**
     * Set only while a request started by run is open, so close can close it from another thread.
     */
    private HttpConnection connection = null;

    public PacketReceiver() {
        new Thread(this).start();
    }

    /** 新的 HTTP 会话开始：服务器的 T 计数从头算起 */
    public static void reset() {
        PacketBuilder.counter = 0;
    }

    /** 当前方式连接成功，锁定之 */
    public static void onConnectSuccess() {
        proxyLocked = true;
    }

    /** 切换直连 / 代理 */
    public static void toggleProxy() {
        useProxy = !useProxy;
    }

    /** 按当前代理方式发送请求，请求体为 body（为 null 时用 GET） */
    public static void setProxy(ResourceEntry entry, byte[] body) {
        request(entry, body, null);
    }

    /** 按当前代理方式发送请求；post 为真时以 entry.extraData 为请求体 */
    public static void setProxy(ResourceEntry entry, boolean post) {
        request(entry, post ? entry.extraData : null, null);
    }

    /**
     * 发送一个 HTTP 请求，把状态码写入 entry.protocolId，应答内容写入 entry.data。
     * 经代理时把主机名放进 X-Online-Host，请求发往网关。
     */
    private static void request(ResourceEntry entry, byte[] body, PacketReceiver owner) {
        // Cleared first so that a failed or non-200 request leaves data null.
        entry.data = null;
        String url = entry.name;
        String host = null;
        String gateway;
        if (useProxy && url.startsWith("http://") && (gateway = proxyGateway()) != null) {
            int slash = url.indexOf('/', 7);
            if (slash < 0) {
                slash = url.length();
            }
            host = url.substring(7, slash);
            url = "http://" + gateway + url.substring(slash);
        }
        HttpConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // The connection is published to owner before any I/O, so close can interrupt a
            // blocked request.
            conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            if (owner != null) {
                owner.connection = conn;
            }
            if (body != null) {
                conn.setRequestMethod(HttpConnection.POST);
                conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            } else {
                conn.setRequestMethod(HttpConnection.GET);
            }
            if (host != null) {
                conn.setRequestProperty("X-Online-Host", host);
            }
            conn.setRequestProperty("Accept", "*/*");
            if (body != null) {
                out = conn.openOutputStream();
                out.write(body);
                out.flush();
            }
            // Only status 200 reads the body; any other code leaves data null.
            entry.protocolId = conn.getResponseCode();
            if (entry.protocolId == HttpConnection.HTTP_OK) {
                in = conn.openInputStream();
                byte[] chunk = new byte[1024];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    if (n > 0) {
                        buffer.write(chunk, 0, n);
                        // 收到数据，等待提示改为"接收数据"
                        PacketBuilder.pendingCode = PacketBuilder.STATE_RETRY;
                    }
                }
                entry.data = buffer.toByteArray();
            }
        } catch (Exception e) {
            // Any exception, including one caused by close shutting the connection, records -1, so
            // run sees no 200 and still marks the entry done.
            entry.protocolId = -1;
        } finally {
            Util.closeQuietly(out);
            Util.closeQuietly(in);
            Util.closeQuietly(buffer);
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            // Cleared in finally, so once a request ends close finds no connection to close.
            if (owner != null) {
                owner.connection = null;
            }
        }
    }

    /** 配置的代理网关地址，没有配置时返回 null */
    private static String proxyGateway() {
        try {
            String gateway = ((MIDlet) GameMIDlet.instance).getAppProperty(PROXY_PROPERTY);
            // A missing or empty property yields null, and so does any exception while reading it,
            // which makes request connect directly.
            return Util.isEmpty(gateway) ? null : gateway;
        } catch (Exception e) {
            return null;
        }
    }

    /** 排入一个请求 */
    public void addRequest(ResourceEntry entry) {
        synchronized (this) {
            requests.addElement(entry);
            // Wakes the worker if it is waiting in run on this monitor.
            notifyAll();
        }
    }

    /** 还有请求未完成 */
    public boolean isBusy() {
        synchronized (this) {
            // current covers the request in flight after it has left the queue, so an empty queue
            // alone does not mean idle.
            return current != null || !requests.isEmpty();
        }
    }

    /** 该请求已得到应答（或已失败） */
    public boolean isDone(ResourceEntry entry) {
        return entry != null && entry.hasFlag(1);
    }

    /** 取走收到的全部包，没有时返回 null */
    public PacketBuffer[] drainPackets() {
        // The packets list uses its own lock, so draining never waits on the queue monitor.
        synchronized (packets) {
            if (packets.isEmpty()) {
                return null;
            }
            PacketBuffer[] result = new PacketBuffer[packets.size()];
            packets.copyInto(result);
            // Copying and clearing under one lock means no packet added by run is lost or returned
            // twice.
            packets.removeAllElements();
            return result;
        }
    }

    /** 停止轮询，断开正在进行的请求 */
    public void close() {
        running = false;
        synchronized (this) {
            // Dropped entries never get flag 1, so isDone stays false for them.
            requests.removeAllElements();
            notifyAll();
        }
        HttpConnection conn = connection;
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    public void run() {
        while (running) {
            ResourceEntry entry;
            synchronized (this) {
                if (requests.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                    // Rechecks running and the queue after each wakeup, so a wakeup from close
                    // ends the loop and a spurious one just waits again.
                    continue;
                }
                entry = (ResourceEntry) requests.elementAt(0);
                requests.removeElementAt(0);
                current = entry;
            }
            // Worker requests always use GET; entry.extraData is not sent on this path.
            request(entry, null, this);
            if (running && entry.protocolId == HttpConnection.HTTP_OK) {
                PacketBuffer[] received = entry.readAllPackets();
                if (received != null) {
                    synchronized (packets) {
                        for (int i = 0; i < received.length; i++) {
                            // Null slots in the returned array are skipped.
                            if (received[i] != null) {
                                packets.addElement(received[i]);
                            }
                        }
                    }
                }
            }
            // Set whether the request succeeded or failed, or its response was dropped after
            // close, so isDone turns true for every entry run has taken.
            entry.setFlag(true, 1);
            synchronized (this) {
                current = null;
            }
        }
    }
}
