/*
 * Runs the client's network layer. It keeps either a socket session or an HTTP polling receiver
 * (`dialog`) and sends packets. On the socket they go out at once; for HTTP they are queued and
 * carried by the next request as the D parameter. It also decodes every packet the server returns.
 * Outgoing packets come from the many build methods and go through `sendPacket` or `sendRequest`.
 * `sendWithTimeouts` then repaints and sleeps in 50 ms steps until a reply, a timeout or a lost
 * channel ends the wait. Incoming socket packets are collected in `actionQueue` by `queueRetry`,
 * while HTTP ones come from `dialog.drainPackets`. `processPackets` dispatches both by type to
 * handlers that update `GameActions`/`MainCanvas`. A handler that accepts a reply records it with
 * `setLastPacket`, which is how a blocking caller learns it succeeded and where it reads the body.
 * `drawWaitDialog` reads `connecting`, `statusMessage` and `connectStartTime`, which `connect` and
 * `sendWithTimeouts` set around their loops.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PacketBuilder {
    // 网络层静态工具类
    // 功能：管理 Socket 与 HTTP 两种连接的建立与断开、包的发送与排队、
    //       位置同步与心跳，以及阻塞式请求的等待。
    // Socket 地址使用 30000 端口，HTTP 地址使用 8079 端口。
    public static String statusText;
    // 默认服务器主机名（Data.token 非空时改用它）
    static String loginHost = "login.game.example";
    /**
     * These public byte codes are plain mutable fields, not constants. `defaultRole` is the one
     * that moves: `handleLoginResult` sets it to `STATE_ERROR` on a negative result, and several
     * handlers set it to `STATE_LOGGED_IN`.
     */
    public static byte stateIdle = 0;
    public static byte STATE_ERROR = 1;
    public static byte STATE_LOGGED_IN = 2;
    /**
     * Starts at 0, the same value as `stateIdle`. Within this class it is written by
     * `handleLoginResult`, `handleRoleChange`, `handleEventReply` and `describeReportEx`, each
     * under its own packet condition.
     */
    public static byte defaultRole = 0;
    /* ==================== 包队列与重试状态 ==================== */
    private static byte prevState;
    public static byte STATE_CONNECTING = (1);
    /**
     * The value `queueRetry` stores in `pendingCode`. The wait loops in `sendWithTimeouts` only
     * test `pendingCode` for non-zero, so any non-zero value acts as a sign that data arrived.
     */
    static byte STATE_RETRY = 2;
    /**
     * Cleared at the start of each `sendWithTimeouts` call and again each time the wait loop
     * reacts to it. Several packets queued between two checks therefore cause a single refresh of
     * the hint.
     */
    public static byte pendingCode;
    public static boolean connecting = false;                              // 是否处于阻塞等待（连接或请求）中
    /**
     * `drawWaitDialog` measures its seconds count and progress bar from this value.
     * `sendWithTimeouts` moves it forward whenever data arrives, which restarts the on-screen
     * counter but not the timeouts, whose deadlines are computed once when the wait starts.
     */
    public static long connectStartTime;                                   // 等待开始时间戳（毫秒）
    /**
     * Incremented only on a timeout inside `sendWithTimeouts`. It is reset to 0 by any wait that
     * ends on a reply or an idle receiver, and by `clearPending`, so three timeouts without
     * success in between cut both channels.
     */
    private static byte connectFailCount;                                      // 连续超时次数（≥3 时断开全部连接）
    /**
     * `connect` and `sendWithTimeouts` put this same default text back when their loops finish,
     * replacing whatever hint was shown during the wait.
     */
    public static String statusMessage = "请稍候...";                                     // 等待期间的提示文本
    /* ==================== 连接类型与当前通道 ==================== */
    // 当前连接方式：1=Socket（长连接），2=HTTP（短轮询）
    private static int connectType = (1);
    public static int counter = (0);                                   // HTTP 请求中的 T 参数
    public static PacketBuffer ackPacket = null;
    // 记录的包类型 ID（-1 表示无）
    private static int pendingId = -1;
    // 与 pendingId 一同记录的包对象
    private static PacketBuffer pendingPacket = null;
    // 下次发送心跳/同步的时间戳（毫秒）
    public static long lastTime;
    // 待随 HTTP 请求一并发送的包队列
    private static Vector pendingList = new Vector();
    // 上次上报的角色坐标（仅变化时上报）
    private static byte lastX, lastY;
    // HTTP 请求序列号（Q 参数，循环 1-9）
    private static byte querySeq;
    /**
     * Base URL for HTTP requests, ending in '?' so `buildRequest` can append "S=" straight after
     * it. `connect` sets it from the `httpUrl` argument when HTTP is already up, or from the
     * `TreeNode` label after a fresh HTTP connection.
     */
    private static String currentHost = null;
    /**
     * Its presence is what the class treats as HTTP mode. `sendRequest` queues requests on it,
     * `heartbeat` waits while it is busy and picks the 10-second interval, and `processPackets`
     * drains replies from it when there is no socket session.
     */
    public static PacketReceiver dialog = null;
    // 下次发送 Socket 心跳的时间戳（毫秒）
    private static long lastTick;
    /**
     * Non-null means Socket mode. `sendPacket` and `sendRequest` then write to it directly, and
     * `processPackets` reads `actionQueue` instead of `dialog`. `connect` installs it and
     * `closeSocket` clears it.
     */
    public static SocketSession socketSession = null;
    /**
     * Incoming packets in Socket mode. `queueRetry` appends them and `processPackets` drains them,
     * while `containsQueuedAction` scans the queue during a socket wait to decide when the wait
     * may end.
     */
    private static Vector actionQueue = new Vector();
    /**
     * Latch for the large-download hint in `loadImageBatch`. It starts true and is cleared the
     * first time the hint is shown, so the hint appears at most once while the class stays loaded.
     */
    private static boolean active = true;

    /** 绘制网络连接等待对话框 */
    public static void drawWaitDialog(Graphics g) {
        // Reads `statusMessage` and `connectStartTime`, which `connect` and `sendWithTimeouts` set
        // before their loops. Both loops call `repaintCanvas` every 50 ms while waiting.
        String hint = statusMessage;
        // 超过 10 秒追加已等待的秒数
        long elapsed = System.currentTimeMillis() - connectStartTime;
        // Whole seconds: 10999 ms gives 10, which is not above 10, so the count is first appended
        // at 11000 ms, e.g. "(11)".
        int secs = (int) (elapsed / 1000);
        boolean longWait = secs > 10;
        if (longWait) hint = hint + "(" + secs + ")";

        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int boxW = GameUtil.font.stringWidth(hint) + 10;
        // The box is never narrower than `MainCanvas.centerX`, so a short hint still gets a frame
        // of reasonable size.
        if (boxW < MainCanvas.centerX) boxW = MainCanvas.centerX;
        int boxH = GameUtil.fontHeight + 10;
        // Centres the box: for example a 240-pixel-wide screen and a 120-pixel box give boxX =
        // (240 - 120) / 2 = 60.
        int boxX = (MainCanvas.screenWidth - boxW) / 2;
        int boxY = (MainCanvas.screenHeight - boxH) / 2;
        UiPainter.drawFramedPanel(g, boxX, boxY, boxW, boxH, new int[]{0xFFE7A5, 0x553322}, null, null, null, -1, -1);
        g.setColor(0x553322);
        // Anchor 17 is `Graphics.HCENTER | Graphics.TOP`, so the text is centred on `centerX` with
        // its top half a line above `centerY`.
        g.drawString(hint, MainCanvas.centerX, MainCanvas.centerY - GameUtil.halfFontHeight, 17);
        // 未显示秒数时在文字下方绘制进度条
        if (!longWait && elapsed > 0) {
            // One pixel per 100 ms: after 3500 ms the bar is 35 pixels wide, and it stops growing
            // at the box width.
            long barLen = elapsed / 100;
            int barW = (int) barLen;
            if (barW >= boxW) barW = boxW;
            int barY = MainCanvas.centerY + GameUtil.halfFontHeight;
            // Subtracting half the width centres the bar on `centerX`, so it grows outward from
            // the middle just below the text.
            int barX = MainCanvas.centerX - barW / 2;
            g.setColor(0x553322);
            g.fillRect(barX, barY, barW, 2);
        }
    }

    // ---- 包队列管理 ----

    /**
     * 清空待发送包队列并重置状态
     */
    public static void clearPending() {
        // Drops every queued packet without sending it. The recorded reply is also forgotten so it
        // cannot satisfy the next wait, and the consecutive-timeout count starts again from zero.
        pendingList.removeAllElements();
        resetState();
        connectFailCount = 0;
    }

    /**
     * 清空记录的包类型与包对象（不清队列）
     */
    private static void resetState() {
        // -1 is not a type used by any packet built here, so after this a `sendWithTimeouts`
        // comparison fails until some handler records a real reply.
        pendingId = -1;
        pendingPacket = null;
    }

    /**
     * 记录包类型 ID 与包对象，供 sendWithTimeouts 校验
     */
    private static void setLastPacket(int typeId, PacketBuffer pb) {
        // Called by `processPackets`' handlers once a reply is accepted. If several accepted
        // replies arrive in one batch the last one wins, since each call overwrites both fields.
        pendingId = typeId;
        pendingPacket = pb;
    }

    /**
     * 获取当前记录的包
     */
    public static PacketBuffer getLastPacket() {
        // After a true result from `sendBlocking` or `sendWithTimeouts`, callers read the reply
        // body from here. The next `sendRequest` clears it, so it has to be read before sending
        // again.
        return pendingPacket;
    }

    // ---- 数据发送 ----

    /**
     * 发送包：Socket 模式直接发送，否则入队
     */
    public static void sendPacket(PacketBuffer pb) {
        // A null packet is ignored here rather than queued, so `pendingList` receives no null from
        // this method.
        if (pb == null) return;
        // With an HTTP receiver, and also with no connection at all, the packet waits in
        // `pendingList` until `buildRequest` runs; nothing is sent immediately in either case.
        if (socketSession != null) {
            // Socket 模式下直接发送
            sendRequest(pb);
        } else {
            // 否则先入队，随下一次 HTTP 请求发送
            pendingList.addElement(pb);
        }
    }

    /**
     * 编码并打包数据包。
     * 先封装队列中所有待发包（若 sendQueued=true），再封装当前包，
     * 最终编码为字符串；出错时返回 null。
     */
    public static String encodePackets(PacketBuffer pb, boolean sendQueued) {
        // Queued packets are written first and in queue order, then `pb`, so the server receives
        // them in the order they were produced.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStream os = new DataOutputStream(bos);
        String result = null;
        try {
            // 依次写入队列中所有待发包
            if (sendQueued) {
                for (int i = 0; i < pendingList.size(); i++) {
                    PacketBuffer qpb = (PacketBuffer) pendingList.elementAt(i);
                    if (qpb != null) {
                        byte[] data = qpb.toPacket();
                        if (data != null) {
                            os.write(data);
                        }
                    }
                }
                // 队列已消费，清空
                pendingList.removeAllElements();
            }

            // 附加本次主包
            if (pb != null) {
                byte[] data = pb.toPacket();
                // A packet whose `toPacket()` returns null contributes nothing, the same as null
                // entries in the queue.
                if (data != null) os.write(data);
            }

            byte[] raw = bos.toByteArray();
            // The concatenated bytes are turned into text by `Util.encodeBytes` so they can be
            // placed in the URL's D parameter.
            result = Util.encodeBytes(raw);

        } catch (Exception e) {
        } finally {
            // Both streams are closed quietly whether or not encoding succeeded.
            Util.closeQuietly(bos);
            Util.closeQuietly(os);
        }
        // null after any exception, in which case `buildRequest` leaves the D parameter out of the
        // URL altogether.
        return result;
    }

    // ---- 心跳与位置同步 ----

    /**
     * 每帧调用的心跳驱动。
     * 每 5~10 秒发送一次位置 + KeepAlive 包。
     */
    public static void heartbeat() {
        // Nothing happens until now reaches `lastTime`; because `lastTime` starts at 0 the first
        // call after start-up fires at once.
        long now = System.currentTimeMillis();
        if (now < lastTime) return;
        // While the HTTP receiver still has work in flight the beat is postponed without moving
        // `lastTime`, so it is tried again on the very next call.
        if (dialog != null) {
            if (dialog.isBusy()) return;
        }

        // Both packets go through `sendPacket`: on the socket they are written at once, otherwise
        // they only enter `pendingList` here and leave with the request built below.
        sendPosition();
        sendKeepAlive();
        
        if (dialog != null) {
            // `buildRequest` drains `pendingList` into this request, so one HTTP call carries the
            // position, keep-alive and heartbeat packets together.
            sendRequest(buildHeartbeat());
            // 更新下次心跳时间（10秒）
            lastTime = System.currentTimeMillis() + 10000;
            
        } else {
            // 非 HTTP 模式：5 秒后再次上报
            lastTime = System.currentTimeMillis() + 5000;  // 5s
        }
    }

    /**
     * 记录当前玩家坐标（供位置同步时比对变化）
     */
    public static void recordPosition() {
        // Sets the baseline cell, so `sendPosition` stays silent until the player moves away from
        // this cell.
        Unit2 player = GameActions.player;
        if (player == null) return;
        lastX = (byte) player.getColumn();
        lastY = (byte) player.getRow();
    }

    /**
     * 若玩家位置发生变化，则发送位置同步包
     */
    public static void sendPosition() {
        Unit2 player = GameActions.player;
        if (player == null) return;
        // 0x1F is 31, the same state `handlePositionUpdate` checks; no position is reported while
        // that state is active.
        if (MainCanvas.currentState == 0x1F) return;
        // A displaced player is skipped; the first call after `isDisplaced()` turns false reports
        // the cell if it differs from the baseline.
        if (player.isDisplaced()) return;
        int cx = player.getColumn();
        int cy = player.getRow();
        byte bx = (byte) cx, by = (byte) cy;
        // Only a change of cell is reported, so standing still costs no traffic.
        if (bx == lastX && by == lastY) return;
        // Type 10504 carries two bytes, column then row, truncated to bytes exactly as the stored
        // baseline is.
        PacketBuffer pb = new PacketBuffer(10504);
        pb.writeByte(bx);
        pb.writeByte(by);
        sendPacket(pb);
        // The baseline moves as soon as the packet is handed to `sendPacket`, whether it was
        // written to the socket or only queued.
        lastX = bx;
        lastY = by;
    }

    /**
     * 发送 KeepAlive（心跳空包）
     */
    private static void sendKeepAlive() {
        // Same state guard as `sendPosition`. Type 10505 has an empty body here, while 10505
        // packets from the server are decoded by `handlePositionUpdate`.
        if (MainCanvas.currentState == 0x1F) return;
        sendPacket(new PacketBuffer(10505));
    }

    /**
     * 关闭 HTTP 连接，释放资源
     */
    private static void closeHttp() {
        // `running` is cleared before `close()`, and the field is nulled in every case, so after
        // this call the class is no longer in HTTP mode.
        if (dialog != null) {
            dialog.running = false;
            dialog.close();
        }
        dialog = null;
    }

    // ---- Socket 通道管理 ----

    /**
     * 定期 Socket Ping 保活（15s 一次）
     */
    public static void sendPeriodic() {
        // Socket mode only; HTTP mode gets its periodic request from `heartbeat()` instead.
        if (socketSession == null) return;
        long now = System.currentTimeMillis();
        // `lastTick` starts at 0, so the first ping goes out on the first call that finds a
        // session.
        if (now < lastTick) return;
        sendRequest(buildHeartbeat());
        // The next ping is timed from when this send returned, not from the scheduled time, so
        // slow sends push the schedule back.
        lastTick = System.currentTimeMillis() + 15000;  // 15s
    }

    /**
     * 关闭 Socket 连接，释放流资源
     */
    public static void closeSocket() {
        if (socketSession != null) {
            try {
                // Flag 4 is set on the session before its streams are closed. Any exception from
                // either call is swallowed, so the field below is cleared even when closing fails.
                socketSession.setFlag(true, (byte) 4);
                socketSession.closeStreams();
            } catch (Exception e) {
            }
            socketSession = null;
        }
    }

    /**
     * 判断当前 Socket 连接是否可用（不为空且 URL 匹配）
     */
    public static boolean isSocketConnected() {
        // A session opened for another host, for example before `Data.token` changed, counts as
        // not connected even while its streams are open.
        if ((socketSession == null) || (socketSession.url == null) ||
            (!socketSession.url.equals(buildSocketUrl()))) {
            return false;
        }
        return true;
    }

    // ---- HTTP 通道管理 ----

    /**
     * 用默认地址建立连接（HTTP 地址为 8079 端口）
     */
    public static boolean connectHttp() {
        // Same host choice as `buildSocketUrl`, so both URLs passed to `connect` point at the same
        // server.
        String host = loginHost;
        if (!Util.isEmpty(Data.token)) host = Data.token;
        String httpUrl = "http://" + host + ":" + 8079 + "/A?";
        // The socket URL is built fresh here so `connect` can compare it with the URL of an open
        // session.
        return connect(httpUrl, buildSocketUrl());
    }

    /**
     * 构建 Socket 连接 URL（socket://host:端口）
     */
    private static String buildSocketUrl() {
        String host = loginHost;
        if (!Util.isEmpty(Data.token)) host = Data.token;
        // Always built from the current token, which is why comparing it with `socketSession.url`
        // detects a change of host.
        return "socket://" + host + ":" + 30000;
    }

    /**
     * 建立网络连接。
     * 优先尝试 Socket（长连接），超时后启动 HTTP 连接任务。
     * 连接过程中更新等待提示文本。
     *
     * @param httpUrl   HTTP 轮询地址
     * @param socketUrl Socket 直连地址
     */
    public static boolean connect(String httpUrl, String socketUrl) {
        // 已连接时无需重连
        boolean httpAlive = connectType == 2 && dialog != null;
        // `socketAlive` only looks at the mode and the object; whether that session serves the
        // requested URL is checked in the second early return.
        boolean socketAlive = connectType == 1 && socketSession != null;
        // An HTTP connection that is already up wins without any network traffic: a leftover
        // socket is closed and `httpUrl` becomes the base for later requests.
        if (httpAlive) {
            if (socketSession != null) {
                ChatMessage.sendText("Socket连接中，http为什么还打开??");
            }
            closeSocket();
            currentHost = httpUrl;
            return true;
        }

        // The socket is reused only when its URL equals both the requested `socketUrl` and the URL
        // built from the current host. A leftover HTTP receiver is then closed and nothing new is
        // opened.
        if (socketAlive && socketSession.url != null && socketUrl != null &&
                socketSession.url.equals(socketUrl)) {
            if (socketUrl.equals(buildSocketUrl())) {
                if (dialog != null) {
                    ChatMessage.sendText("Socket连接中，http为什么还打开??");
                }
                closeHttp();
                return true;
            }
        }

        // 创建本次连接的请求对象
        TreeNode nodeRef = TreeNode.create(httpUrl, socketUrl);
        // From here `nodeRef` is the attempt's shared state. `id` is used as the deadline and
        // `kind` reports the HTTP outcome: 0 while pending, 1 on success. `description` is what
        // the socket is opened with, and `label` becomes `currentHost` on HTTP success.
        connecting = true;
        statusMessage = "连接中,请耐心等候...";
        connectStartTime = System.currentTimeMillis();

        // 关闭旧连接
        closeHttp();
        // Old channels are closed before the new socket opens, so the `socketAlive` flag computed
        // earlier is the only record that a socket existed.
        closeSocket();

        // 设置截止时间（12s）；若原先已有 Socket 则再加时
        nodeRef.id = System.currentTimeMillis() + (12 * 1000);
        // A prior socket doubles the window from 12 to 24 seconds, e.g. a start at time t gives a
        // deadline of t + 24000. In that case the loop below never starts the HTTP task.
        if (socketAlive == true) nodeRef.id += (12 * 1000);

        // 打开 Socket 连接
        SocketSession session = SocketSession.open(nodeRef.description);
        // Ensures `ConnectTask.startConnect` is called at most once per `connect` call.
        boolean httpStarted = false;

        // 循环等待 Socket 就绪或 HTTP 连接结果
        while (true) {
            // The loop ends only on a socket that is ready and has flag 1, or as soon as the HTTP
            // task writes any non-zero value into `nodeRef.kind`.
            if ((session.hasFlag((byte) 1) && session.isReady()) || nodeRef.kind != 0) break;

            // 超过截止时间且原先无 Socket 时，启动 HTTP 连接任务
            if (httpStarted == false && socketAlive == false &&
                    System.currentTimeMillis() >= nodeRef.id) {
                // The socket attempt keeps running after HTTP starts, so both race. After the loop
                // a ready socket is preferred even if HTTP reported success in the same pass.
                httpStarted = true;
                ConnectTask.startConnect(nodeRef);
            }
            // 处理事件并等待
            MainCanvas.instance.repaintCanvas();
            // Each pass repaints so `drawWaitDialog` can show progress, then sleeps 50 ms; the
            // 12-second socket window is about 240 passes.
            Util.sleep(50L);  // 50ms 轮询间隔
        }

        // Wait state is restored before the outcome is examined, so the wait box goes away on
        // every outcome.
        connecting = false;
        statusMessage = "请稍候...";

        // 检查连接结果
        if (session.isReady()) {
            closeHttp();  // Socket 成功，关闭 HTTP
            connectType = 1;  // 标记为 Socket 模式
            session.thread = null;
            socketSession = session;
            return true;
        }

        // HTTP 连接成功，切换为 HTTP 模式
        if (nodeRef.kind == 1) {
            // `closeSocket` clears any installed session, and `session.disconnect()` tears down
            // the local socket attempt that did not become ready.
            closeSocket();
            session.disconnect();  // 关闭失败的 Socket
            connectType = 2;  // 标记为 HTTP 模式
            // `PacketReceiver.reset()` runs before the receiver is created; a new receiver is made
            // only if `dialog` is not already set.
            PacketReceiver.reset();
            // `nodeRef.label`, not the `httpUrl` argument, becomes the base URL that `sendRequest`
            // passes to `buildRequest`.
            currentHost = nodeRef.label;

            if (dialog == null) dialog = new PacketReceiver();
            return true;
        }

        // Neither channel succeeded (`kind` set to a value other than 1): the socket attempt is
        // dropped and false returned, leaving both channels closed.
        session.disconnect();
        return false;
    }

    /**
     * 断开当前所有网络连接（HTTP + Socket）
     */
    public static void disconnect() {
        // Unlike `clearPending`, it leaves `pendingList` and `pendingId` untouched, so packets
        // queued so far stay queued for a later HTTP request.
        closeHttp();
        closeSocket();
    }

    /**
     * 发送请求包（Socket 或 HTTP 模式均支持）
     *
     * @param pb 要发送的二进制包，Socket 模式下为 null 时返回 null
     */
    public static ResourceEntry sendRequest(PacketBuffer pb) {
        // Every send, heartbeats included, first clears the recorded reply, so a reply recorded
        // before this point cannot satisfy a wait for this request.
        resetState();
        ResourceEntry req = null;
        if (socketSession != null) {
            // In Socket mode a null packet is dropped before anything is written.
            if (pb == null) {
                return null;
            }
            boolean isSuccess = socketSession.sendPacket(pb);
            // A failed socket write only shows the busy hint; the packet is neither retried nor
            // queued.
            if (!isSuccess) {
                ScreenBuilder.setBusyHint();
                return null;
            }
            // Socket sends have no request object, so the result is null on success as well as on
            // failure, and callers cannot tell these apart from the return value.
            return null;
        }
        // In HTTP mode `pb` may be null; the request then carries only the queued packets, if any.
        if (dialog != null) {
            String url = currentHost;
            req = buildRequest(url, pb);
            dialog.addRequest(req);
        }
        // null when neither a socket nor a receiver exists; `pb` is then dropped, unlike
        // `sendPacket`, which would have queued it.
        return req;
    }

    // ---- HTTP 请求构建 ----

    /**
     * 构建 HTTP 请求 URL。
     * 依次拼接 S、T、Q 参数，已有玩家 ID 时拼接 A/P，否则拼接 P、L、G、C、E、N，
     * 最后按需拼接 M 与包数据 D。
     */
    public static ResourceEntry buildRequest(String baseUrl, PacketBuffer pb) {
        // 自增序列号（循环 1-9）
        if (++querySeq >= 10) querySeq = 1;

        // 拼接 URL 参数
        String url = baseUrl + "S=" + GameActions.characterLevel;
        // S is `GameActions.characterLevel` and P below is `GameActions.lastSyncTime`, the two
        // values a successful 5002 reply stores in `handleServerInfo`; T is the public `counter`
        // field.
        url += "&T=" + counter;
        // `querySeq` wraps through the increment above: requests carry 1 to 9 and the tenth after
        // start-up carries Q=1 again.
        url += "&Q=" + querySeq;           // 序列号

        // 包类型决定后续参数
        int pid = -1;
        // With no packet `pid` stays -1, which is neither 2 nor 10001, so a logged-in role still
        // gets the A parameter.
        if (pb != null) pid = pb.getType();

        int roleId = GameActions.getPlayerId();
        // A positive player id selects the logged-in parameter set; 0 or a negative id falls
        // through to the pre-login set below.
        if (roleId > 0) {
            // Types 2 and 10001 (the requests built by `buildGameLoginPacket` and
            // `buildRoleListPacket`) send P instead of A even when a role id is known.
            if (pid != 2 && pid != 10001) {
                url += "&A=" + roleId;
                // 类型 3 的包额外附加 P
                if (pid == 3)
                    url += "&P=" + GameActions.lastSyncTime;
            } else {
                url += "&P=" + GameActions.lastSyncTime;
            }

        } else {
            // 无玩家 ID：附加默认参数
            url += "&P=" + GameActions.lastSyncTime;
            // Pre-login requests identify the client with fixed values; G and E repeat the 1000
            // and 320200 that `buildHandshakePacket` also writes.
            url += "&L=0";
            url += "&G=1000";
            // C is `GameActions.loginStage`, the same value `buildGameLoginPacket` writes as its
            // third int.
            url += "&C=" + GameActions.loginStage;
            url += "&E=" + (320200);
            url += "&N=" + (1);
        }

        // 队列非空时附加 M=0
        if (pendingList.size() > 0) url += "&M=0";

        // 附加包数据段（若有）
        String packetData = encodePackets(pb, true);
        // M had to be decided before `encodePackets` ran, since that call empties `pendingList`. D
        // then holds the queued packets followed by `pb`, encoded as text.
        if (packetData != null) {
            url += "&D=" + packetData;
        }

        // The finished URL is wrapped in a `ResourceEntry`; `sendRequest` hands it to the
        // receiver, and `sendWithTimeouts` later asks `dialog.isDone` about this same object.
        ResourceEntry request = new ResourceEntry(url);
        return request;
    }

    /**
     * 阻塞发送并等待确认（超时均为 90 秒）
     */
    public static boolean sendBlocking(PacketBuffer pb) {
        // Both timeouts are 90 seconds; what counts as a successful reply is decided in
        // `sendWithTimeouts`.
        return sendWithTimeouts(pb, 90, 90);
    }

    /**
     * 阻塞发送包并循环等待服务器响应，等待期间更新提示文本。
     *
     * @param pb             要发送的包
     * @param totalTimeoutSec 总超时秒数（Socket 模式实际固定按 90 秒计算）
     * @param connTimeoutSec HTTP 模式下的超时秒数
     */
    public static boolean sendWithTimeouts(PacketBuffer pb, int totalTimeoutSec, int connTimeoutSec) {
        // A null packet returns false before any wait state is touched, so no wait box appears.
        if (pb == null) {
            return false;
        }
        connecting = true;
        connectStartTime = System.currentTimeMillis();
        long totalTimeoutMs = connectStartTime + 90 * 1000;
        // Only the HTTP branch uses this deadline. Both deadlines are fixed here and do not move
        // when `connectStartTime` is refreshed later in the loop.
        long connTimeoutMs = connTimeoutSec * 1000 + connectStartTime;
        // Sent after the wait state is set, so a slow socket write already shows the wait box. In
        // HTTP mode the returned entry is what `isDone` is asked about.
        ResourceEntry request = sendRequest(pb);
        // The caller's hint is saved so it can be restored once the temporary receive text has
        // been shown long enough.
        String tempStatus = statusMessage;
        int unlockCounter = 0;
        // Any `pendingCode` left over from before this call is discarded, so only packets arriving
        // during this wait refresh the hint.
        pendingCode = 0;

        while (true) {
            // The mode is re-checked on every pass, so if the receiver disappears mid-wait the
            // loop continues in the socket branch.
            if (dialog != null) {
                // 检查连接超时
                if (System.currentTimeMillis() >= connTimeoutMs) {
                    ++connectFailCount;
                    // The message shows the running count, so a third timeout in a row reports 3
                    // and then triggers the reset below.
                    ChatLog.addEventText(GameUtil.fillPlaceholder("连接超时%U", new StringBuffer().append(connectFailCount).append("").toString()));
                    break;
                }

                // 无待处理请求
                if (!dialog.isBusy()) {
                    // An idle receiver ends the wait and clears the timeout count, but the result
                    // still depends on whether a reply of the sent type was recorded.
                    connectFailCount = 0;
                    break;
                }

                // 收到响应
                if (dialog.isDone(request)) {
                    // The request's own completion ends the wait; nothing is decoded in this loop,
                    // since replies are handled by `processPackets` after it.
                    connectFailCount = 0;
                    break;
                }

                // 收到数据时刷新提示并重置计时
                if (pendingCode != 0) {
                    // Five more passes of 50 ms keep the receive text up for about a quarter
                    // second after the last packet before the saved hint returns.
                    unlockCounter = 5;
                    statusMessage = "接收数据";
                    pendingCode = 0;
                    // Restarting `connectStartTime` restarts the seconds count and progress bar in
                    // `drawWaitDialog`, without extending either deadline.
                    connectStartTime = System.currentTimeMillis();
                } else if (unlockCounter > 0) {
                    unlockCounter--;
                } else {
                    statusMessage = tempStatus;
                }

            } else {
                // Socket 模式
                if (System.currentTimeMillis() >= totalTimeoutMs) {
                    ++connectFailCount;
                    // Same timeout handling as the HTTP branch, measured against the fixed
                    // 90-second deadline.
                    ChatLog.addEventText(GameUtil.fillPlaceholder("连接超时%U", new StringBuffer().append(connectFailCount).append("").toString()));
                    break;
                }

                // A missing or not-ready socket ends the wait at once without counting as a
                // timeout; the final result then depends on what was recorded.
                if (socketSession == null) {
                    break;
                }
                if (!socketSession.isReady()) {
                    break;
                }

                // 尝试接收同步包
                if (containsQueuedAction(pb.getType(), true)) {
                    // The wait ends as soon as the reply type, or one of the other types
                    // `containsQueuedAction` checks, is queued. The packet itself is decoded
                    // afterwards by `processPackets`, not here.
                    connectFailCount = 0;
                    break;
                }

                // 收到数据时刷新提示并重置计时
                if (pendingCode != 0) {
                    unlockCounter = 5;
                    statusMessage = "接收数据";
                    pendingCode = 0;
                    connectStartTime = System.currentTimeMillis();
                } else if (unlockCounter > 0) {
                    unlockCounter--;
                } else {
                    statusMessage = tempStatus;
                }
            }

            // 驱动 UI 继续渲染
            MainCanvas.instance.repaintCanvas();
            // 50 ms per pass: a 90-second wait spans about 1800 passes, each one repainting the
            // wait box.
            Util.sleep(50L);
        }

        // 清理等待状态
        connecting = false;
        statusMessage = "请稍候...";
        // Replies collected during the wait are decoded now, on this thread. Their handlers call
        // `setLastPacket`, which decides the result below.
        processPackets();

        // 连续超时过多：断开全部连接并重新初始化
        boolean needReset = false;
        // Three consecutive timeouts close both channels and show the busy hint. The result is
        // then false even if `processPackets` just recorded a matching reply.
        if (connectFailCount < 3) {
            needReset = false;
        } else {
            closeHttp();
            closeSocket();
            ScreenBuilder.setBusyHint();
            needReset = true;
        }

        if (needReset == true) {
            return false;
        }

        // 校验记录的包类型是否为本次包类型
        boolean ackOk = pendingId == pb.getType();

        // Success means the last recorded packet has the sent type. For example, sending 10002
        // succeeds only if case 10002 reached `setLastPacket(10002, ...)`, which it does not for a
        // non-zero status or an out-of-range slot.
        return ackOk;
    }

    /**
     * 将包加入 actionQueue，并置 pendingCode。
     */
    public static void queueRetry(PacketBuffer pb) {
        // `Vector.addElement` locks the vector itself, and `processPackets` drains it inside
        // `synchronized (actionQueue)`. A packet added from another thread is therefore either in
        // the drained copy or left for the next call.
        pendingCode = STATE_RETRY;
        actionQueue.addElement(pb);
    }

    // Takes the packets received since the last call and dispatches each one by its opcode.
    public static void processPackets() {
       PacketBuffer[] packets;
       PacketBuffer packet;
       int index;
       packets = null;
       // Socket mode reads `actionQueue`; otherwise the HTTP receiver hands over its buffered
       // packets. With neither channel nothing is processed, and queued socket packets remain
       // queued.
       if (socketSession != null) {
          // Copying and clearing happen under the same lock that `Vector.addElement` takes, so no
          // packet can be added between the copy and the clear and then be lost.
          synchronized (actionQueue) {
             if (actionQueue.isEmpty()) {
                return;
             }
             packets = new PacketBuffer[actionQueue.size()];

             for (index = 0; index < packets.length; ++index) {
                packets[index] = (PacketBuffer) actionQueue.elementAt(index);
             }

             actionQueue.removeAllElements();
          }
       } else {
          if (dialog == null) {
             return;
          }

          packets = dialog.drainPackets();
       }

       if (packets == null) {
          return;
       }

       // Packets are handled in arrival order, and null slots in the array are skipped.
       for (index = 0; index < packets.length; ++index) {
          if ((packet = packets[index]) != null) {
             // The try covers a single packet: if its handler throws, the alert below is shown and
             // the loop moves on to the next packet.
             try {
                // Each case reads fields in wire order; every packet is its own buffer, so what
                // one case reads does not affect the next packet.
                switch (packet.getType()) {
                // Reply to type 1, the type `buildConnectPacket` and `buildPlayerStatus` send. A
                // non-zero status is shown as a notice; zero is recorded for the waiting caller,
                // positioned after the status byte.
                case 1: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      ScreenBuilder.showNotice(TextTable.getText(14), pkt.readString(), true);
                   } else {

                      setLastPacket(1, pkt);
                   }
                   break;
                }
                // Reply to `buildGameLoginPacket`. Error status -13 switches to state 65 and
                // passes the trailing bytes to `showLoginNotice`. Any other error switches to
                // state 127, after the message is stored in `MainCanvas.pendingText`.
                case 2: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      MainCanvas.pendingText = pkt.readString();
                      if (status == -13) {
                         GameActions.requestState(65);
                         GameActions.showLoginNotice(pkt.readBytes(), (byte) 1);
                      } else {
                         GameActions.requestState(127);
                      }
                   } else {

                      // On success the body is: server id, then five feature groups (a flag byte
                      // plus one or two numbers each), then a full state block read by
                      // `applyStateChange`.
                      GameActions.serverId = pkt.readInt();
                      byte taskFlag = pkt.readByte();
                      int taskValue = pkt.readInt();

                      // Each group is kept as an int array in the order read, e.g. `taskConfig` =
                      // {flag, value} with the flag widened from its byte.
                      int[] taskConfig = new int[] {taskFlag, taskValue};
                      GameActions.taskConfig = taskConfig;
                      byte shopFlag = pkt.readByte();
                      int shopValue = pkt.readInt();
                      int shopLimit = pkt.readInt();

                      int[] shopConfig = new int[] {shopFlag, shopValue, shopLimit};
                      GameActions.shopConfig = shopConfig;
                      byte mailFlag = pkt.readByte();
                      int mailValue = pkt.readInt();

                      int[] mailConfig = new int[] {mailFlag, mailValue};
                      GameActions.mailConfig = mailConfig;
                      byte guildFlag = pkt.readByte();
                      // The guild group's second value is a short on the wire, unlike the int
                      // values of the other groups.
                      short guildValue = pkt.readShort();

                      int[] guildConfig = new int[] {guildFlag, guildValue};
                      GameActions.guildConfig = guildConfig;
                      byte worldFlag = pkt.readByte();
                      int worldValue = pkt.readInt();

                      int[] worldConfig = new int[] {worldFlag, worldValue};
                      GameActions.worldConfig = worldConfig;
                      // `applyStateChange` consumes the rest of the login body; its flag int
                      // decides how many more blocks are read.
                      applyStateChange(pkt);
                      // When the player's attribute 106 is at least 10, a local kind-102
                      // notification is added that expires one day (86400000 ms) from now. Nothing
                      // is read from the packet for it.
                      if (GameActions.player != null && GameActions.player.getAttribute(106) >= 10) {
                         Quest3 invitation = Quest3.createFull(-2, 0, (byte) 102,
                               System.currentTimeMillis() + 86400000L, "\u65e5\u5e38", "\u6d3b\u52a8\u5217\u8868", "",
                               "");
                         GameActions.addNotification(invitation);
                      }

                      // Pending events are cleared only on a successful login, just before the
                      // reply is recorded.
                      PendingEvent.clearQueue();
                      setLastPacket(2, pkt);
                   }
                   break;
                }
                // Reply to type 3, sent by `buildExitPacket` and `buildVisibility`. The line byte
                // comes before the status, and on success `GameActions.selectLine` uses it after
                // the reply is recorded.
                case 3: {
                   PacketBuffer pkt = packet;
                   byte line = packet.readByte();
                   byte status;
                   if ((status = pkt.readByte()) != 0) {
                      ScreenBuilder.showNotice(TextTable.getText(14), pkt.readString(), (byte) 5, true);
                   } else {

                      setLastPacket(3, pkt);
                      GameActions.selectLine(line, false);
                   }
                   break;
                }
                // Type 5, the type `buildWarp` sends. The first byte is skipped and the text is
                // shown as a notice; nothing is recorded. Type 5 is also one of the packets that
                // end a socket wait in `containsQueuedAction`.
                case 5: {
                   PacketBuffer pkt = packet;
                   packet.readByte();
                   String message = pkt.readString();
                   ScreenBuilder.showNotice(TextTable.getText(14), message, (byte) 5, true);
                   break;
                }
                case 5000:
                   // Reply to `buildHandshakePacket`; `handleSystemNotice` chooses among three
                   // layouts by the first byte.
                   handleSystemNotice(packet);
                   break;
                // Reply to `buildRegisterPacket`. Status -13 passes trailing bytes to
                // `showLoginNotice`, and -16 stores a returned name in `GameActions.lastName`. For
                // errors other than -13 the info box is chained to screen 213 when that screen
                // exists.
                case 5001: {
                   PacketBuffer pkt = packet;

                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      ScreenBuilder tip = ScreenBuilder.showInfo(pkt.readString());
                      if (status == -13) {
                         GameActions.showLoginNotice(pkt.readBytes(), (byte) 2);
                      } else {
                         if (status == -16) {
                            GameActions.lastName = pkt.readString();
                         }

                         if (tip != null) {
                            tip.setNext(ScreenBuilder.findById(213));
                         }
                      }
                   } else {

                      setLastPacket(5001, pkt);
                   }
                   break;
                }
                case 5002:
                   // Reply to `buildAccountPacket`.
                   handleServerInfo(packet);
                   break;
                // Replies in this list are recorded unread for the waiting caller; any status they
                // carry is left for that caller to interpret.
                case 5003:
                case 5015:
                case 5017:
                case 10006:
                case 10007:
                case 10011:
                case 10519:
                case 10521:
                case 10534:
                case 10535:
                case 11028:
                case 11038:
                case 11039:
                case 11042:
                case 11043:
                case 11050:
                case 11053:
                case 11055:
                case 11062:
                case 11063:
                case 11064:
                case 11065:
                case 11067:
                case 11071:
                case 11073:
                case 11077:
                case 11080:
                case 11083:
                case 11097:
                case 11098:
                case 11099:
                case 11102:
                case 11103:
                case 11106:
                case 11107:
                case 11109:
                case 11111:
                case 11113:
                case 11120:
                case 11121:
                case 11125:
                case 11126:
                case 11130:
                case 11146:
                case 11147:
                case 11148:
                case 11149:
                case 11150:
                case 11151:
                case 11506:
                case 11508:
                case 11509:
                case 11519:
                case 11520:
                case 11521:
                case 11524:
                case 11527:
                case 11528:
                case 12005:
                case 12026:
                case 12032:
                case 12033:
                case 12034:
                case 12035:
                case 12036:
                case 12037:
                case 12039:
                case 12040:
                case 12041:
                case 12042:
                case 12044:
                case 12510:
                case 12511:
                case 12513:
                case 12514:
                case 12517:
                case 12518:
                case 12519:
                case 12520:
                case 12521:
                case 12522:
                case 12523:
                case 12524:
                case 12525:
                case 12527:
                case 12528:
                case 12529:
                case 12530:
                case 12532:
                case 13001:
                case 13533:
                case 13537:
                case 13548:
                case 13551:
                case 13552:
                case 14001:
                case 14002:
                case 14012:
                case 14013:
                case 14015:
                case 14534:
                case 14551:
                case 14553:
                case 14554:
                case 14556:
                case 14557:
                case 14558:
                case 14559:
                case 14565:
                case 14566:
                case 14567:
                case 14568:
                case 14569:
                case 14570:
                case 14571:
                case 14572:
                case 14573:
                case 14574:
                case 14576:
                case 14577:
                case 14578:
                case 14582:
                case 14583:
                case 14586:
                case 15009:
                case 15012:
                case 15016:
                case 15031:
                case 15038:
                case 15505:
                case 15514:
                case 15515:
                case 15516:
                case 15517:
                case 16008:
                case 16009:
                case 16010:
                case 16011:
                case 16012:
                case 16013:
                case 16014:
                case 16015:
                case 16016:
                case 16017:
                case 17001:
                case 17002:
                case 17003:
                case 17006:
                case 17007:
                case 17501:
                case 17502:
                case 17503:
                case 17504:
                case 17505:
                   dispatchPacket(packet);
                   break;
                case 5007:
                   // Reply to `buildAccountQueryPacket`.
                   handleMapObjects(packet);
                   break;
                // Reply to `buildPlainRequestF`: the first byte is skipped whatever its value and
                // the packet is recorded.
                case 5008: {
                   PacketBuffer pkt = packet;
                   packet.readByte();
                   setLastPacket(pkt.getType(), pkt);
                   break;
                }
                // Replies in this list start with a status byte read by `dispatchPacketChecked`. A
                // negative status shows the next text as info; zero or positive records the packet
                // positioned after the status.
                case 5009:
                case 5010:
                case 5011:
                case 5012:
                case 10005:
                case 10008:
                case 10010:
                case 10014:
                case 11029:
                case 11030:
                case 11031:
                case 11033:
                case 11059:
                case 11066:
                case 11068:
                case 11069:
                case 11072:
                case 11081:
                case 11090:
                case 11092:
                case 11105:
                case 11510:
                case 11511:
                case 11512:
                case 11513:
                case 11514:
                case 11515:
                case 11516:
                case 11517:
                case 11518:
                case 12017:
                case 12018:
                case 12019:
                case 12024:
                case 12025:
                case 12029:
                case 12030:
                case 13534:
                case 13535:
                case 13536:
                case 13544:
                case 13545:
                case 13546:
                case 13547:
                case 14007:
                case 14008:
                case 14009:
                case 14010:
                case 14016:
                case 14017:
                case 15018:
                case 15019:
                case 15023:
                case 15024:
                case 15025:
                case 15026:
                case 15028:
                case 15029:
                case 15030:
                case 15032:
                case 15033:
                case 15036:
                case 15037:
                case 16006:
                case 16007:
                case 16018:
                   dispatchPacketChecked(packet);
                   break;
                case 10001:
                   // Reply to `buildRoleListPacket`.
                   handleItemList(packet);
                   break;
                // Reply to `buildCreateRolePacket`. On success the new profile fills
                // `GameActions.slotRoles` at `selectedSlot`. A slot outside 0 to length-1 shows an
                // error instead, the reply is not recorded, and the creating wait fails.
                case 10002: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      ScreenBuilder error = ScreenBuilder.showNotice(TextTable.getText(14), pkt.readString(), true);
                      ScreenBuilder next;
                      if ((next = ScreenBuilder.findById(18)) != null) {
                         error.setNext(next);
                      }
                   } else {

                      // The slot is checked before the profile is read, so e.g. `selectedSlot` -1
                      // leaves the profile in the packet unread.
                      if (GameActions.selectedSlot < 0 || GameActions.selectedSlot >= GameActions.slotRoles.length) {
                         ScreenBuilder.showNotice(TextTable.getText(14), "\u521b\u5efa\u5931\u8d25,\u6570\u7ec4\u8d8a\u754c", true);
                         break;
                      }

                      GameActions.slotRoles[GameActions.selectedSlot] = readPlayerProfile(pkt);
                      setLastPacket(10002, pkt);
                   }
                   break;
                }
                // Reply to `buildEnterRolePacket`. Only the short after the status is kept: it is
                // copied into a new packet of the same type, which is rewound and recorded instead
                // of the received one.
                case 10003: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      ScreenBuilder.showNotice(TextTable.getText(14), pkt.readString(), true);
                   } else {

                      short value = pkt.readShort();
                      PacketBuffer reply;
                      (reply = new PacketBuffer(pkt.getType())).writeShort(value);
                      reply.rewind();
                      setLastPacket(10003, reply);
                   }
                   break;
                }
                case 10004: {
                   // Reply to `buildDeleteRolePacket`; it uses the same status pattern as case 1.
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      ScreenBuilder.showNotice(TextTable.getText(14), pkt.readString(), true);
                   } else {

                      setLastPacket(10004, pkt);
                   }
                   break;
                }
                // A further status-checked list, handled exactly like the one above through
                // `dispatchPacketChecked`.
                case 10009:
                case 10522:
                case 10523:
                case 10524:
                case 11034:
                case 11040:
                case 11041:
                case 11044:
                case 11045:
                case 11048:
                case 11049:
                case 11051:
                case 11052:
                case 11054:
                case 11056:
                case 11057:
                case 11060:
                case 11078:
                case 11502:
                case 11503:
                case 11505:
                case 11507:
                case 12020:
                case 12022:
                case 13538:
                case 13539:
                case 13540:
                case 14520:
                case 14522:
                case 14524:
                case 14528:
                case 14531:
                case 14532:
                case 14533:
                case 14543:
                case 14544:
                case 14546:
                case 15042:
                case 15047:
                case 15048:
                case 15049:
                case 15050:
                case 15051:
                case 15052:
                case 15053:
                case 15054:
                case 15056:
                case 15057:
                case 15058:
                case 15059:
                case 15060:
                case 15061:
                case 15062:
                case 15065:
                case 15067:
                case 15068:
                case 15069:
                case 15070:
                   dispatchPacketChecked(packet);
                   break;
                case 10012: {
                   PacketBuffer pkt = packet;
                   // `ChannelRecord.readRecords` consumes the body before the packet is recorded,
                   // so the waiting caller gets a packet that has already been read.
                   ChannelRecord.readRecords(packet);

                   setLastPacket(10012, pkt);
                   break;
                }
                // A unit entering view: it is decoded into a new Unit2 of kind 3 and added. A
                // refresh with code 64 is posted for its attached object if it has one, and one
                // with code 32 for the unit itself.
                case 10501: {
                   PacketBuffer pkt = packet;
                   Unit2 created = new Unit2((byte) 3);
                   Unit2 unit = readUnitState(pkt, created);

                   GameActions.addUnit(unit);
                   if (unit.getAttached() != null) {
                      RefreshWorker.post(64, unit);
                   }

                   RefreshWorker.post(32, unit);
                   break;
                }
                case 10502: {
                   PacketBuffer pkt = packet;
                   int unitId;
                   Unit2 unit;
                   // The unit is removed only if it is known; the looked-up reference itself is
                   // not used further.
                   if ((unit = GameActions.findUnit(unitId = packet.readInt())) != null) {
                      GameActions.removeUnit(unitId);
                   }
                   break;
                }
                // Reply to `buildStateRequest` and `buildFullStateRequest`. A negative status goes
                // to chat and nothing is recorded. Zero applies the state block before recording,
                // and a positive status records the packet without applying anything.
                case 10503: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ChatMessage.sendText(pkt.readString());
                      break;
                   }

                   if (status == 0) {
                      applyStateChange(pkt);
                   }

                   setLastPacket(pkt.getType(), pkt);
                   break;
                }
                case 10505:
                   // Positions of other units; 10505 is also the type `sendKeepAlive` sends.
                   handlePositionUpdate(packet);
                   break;
                // Reply to `buildJumpPacket`. An error sends the text to chat and clears the
                // player's path. Success applies a state block and records the packet.
                case 10506: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      ChatMessage.sendText(pkt.readString());
                      Hero player;
                      if ((player = GameActions.player) != null) {
                         player.clearPath();
                      }
                      break;
                   }

                   applyStateChange(pkt);
                   setLastPacket(pkt.getType(), pkt);
                   break;
                }
                case 10507: {
                   PacketBuffer pkt = packet;
                   int unitId;
                   Unit2 unit;
                   // HP and MP update for a known unit; `onLifeChanged` runs only when the new
                   // values change what `isDead()` reports, and `refresh` runs in every case.
                   if ((unit = GameActions.findUnit(unitId = packet.readInt())) != null) {
                      boolean wasDead = unit.isDead();
                      unit.setHp(pkt.readInt());
                      unit.setMp(pkt.readInt());
                      unit.setMaxHp(pkt.readInt());
                      if (wasDead != unit.isDead()) {
                         unit.onLifeChanged();
                      }

                      unit.refresh();
                   }
                   break;
                }
                // An invitation or request from another unit. Every field is read before the kind
                // is examined, so the early exits below leave nothing half-read.
                case 10508: {
                   PacketBuffer pkt = packet;
                   int requestId = packet.readInt();
                   byte kind = pkt.readByte();
                   int senderId = pkt.readInt();
                   String body = pkt.readString();
                   String from = pkt.readString();
                   String note = pkt.readString();
                   // The server sends the time left in milliseconds; adding the current time turns
                   // it into an absolute expiry for the notification and box.
                   long expireAt = System.currentTimeMillis() + (long) pkt.readInt();
                   String title = "\u6807\u9898";
                   Unit2 sender = GameActions.findUnit(senderId);
                   // Kinds 1 to 3 need the sender to be known. If it is not, `continue` jumps to
                   // the next packet of the outer loop, so neither a notification nor a message
                   // box is created.
                   switch (kind) {
                   case 1:
                      title = TextTable.getText(18);
                      if (sender == null) {
                         continue;
                      }
                      break;
                   case 2:
                      title = TextTable.getText(16);
                      if (sender == null) {
                         continue;
                      }
                      break;
                   case 3:
                      title = TextTable.getText(22);
                      if (sender == null) {
                         continue;
                      }
                      break;
                   case 4:
                      title = TextTable.getText(134);
                      break;
                   case 5:
                      title = "\u62bc\u9556\u4efb\u52a1";
                      break;
                   case 6:
                      title = TextTable.getText(207);
                      break;
                   case 7:
                      title = "\u7533\u8bf7\u5165\u56fd";
                      break;
                   case 8:
                      title = "\u7ed3\u5a5a";
                   }

                   // Kind 5 gets no notification, only the message box below.
                   if (kind != 5) {
                      Quest3 invitation;
                      invitation = Quest3.createFull(requestId, senderId, kind, expireAt, title, body, from, note);
                      GameActions.addNotification(invitation);
                   }

                   // Kind 7 gets only the notification. For every other kind, existing boxes
                   // matching (14, 2) are removed first. The new box gets kind 3 for 5, 4 for 8, 5
                   // for 6 and 2 otherwise, and kind 5 also clears flag 16.
                   if (kind != 7) {
                      Object unused = null;
                      ScreenBuilder.removeMatching(14, 2);
                      ScreenBuilder request;
                      if ((request = ScreenBuilder.createMessageBox(title, body, from, note, expireAt, new Integer(requestId))) != null) {
                         if (kind == 5) {
                            request.setKind((short) 3);
                            request.setFlag(false, 16);
                         } else if (kind == 8) {
                            request.setKind((short) 4);
                         } else if (kind == 6) {
                            request.setKind((short) 5);
                         } else {
                            request.setKind((short) 2);
                         }

                         // Flag 512 is added when `GameTables.isMarkedOther` accepts the
                         // invitation kind.
                         if (GameTables.isMarkedOther(kind)) {
                            request.setFlag(true, 512);
                         }
                      }
                   }
                   break;
                }
                case 10509: {
                   PacketBuffer pkt = packet;
                   // Routes a server text by kind: 3 to an alert, 4 to the event log, 5 to chat
                   // with the extra true argument, anything else to plain chat.
                   byte kind = packet.readByte();
                   String message = pkt.readString();
                   if (kind == 3) {
                      ScreenBuilder.showAlert(message);
                   } else if (kind == 4) {
                      ChatLog.addEventText(message);
                   } else if (kind == 5) {
                      ChatMessage.sendText(message, true);
                   } else {
                      ChatMessage.sendText(message);
                   }
                   break;
                }
                // Reply to `buildTeamPacket`: on success a state block follows the status and is
                // applied before recording.
                case 10510: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      ScreenBuilder.showNotice(TextTable.getText(14), pkt.readString(), true);
                   } else {

                      applyStateChange(pkt);
                      setLastPacket(pkt.getType(), pkt);
                   }
                   break;
                }
                case 10511:
                   // Reply to `buildTeamActionPacket`.
                   handleServerMessage(packet);
                   break;
                case 10512:
                case 10513:
                case 10514:
                   // Replies to `buildTeamQueryPacket`, `buildNotePacket` and `buildReplyPacket`.
                   handleNoticeDispatch(packet);
                   break;
                case 10515:
                case 15017:
                   handleNameUpdate(packet);
                   break;
                case 10516:
                   handleStatUpdate(packet);
                   break;
                // Reply to `buildMapQueryPacket`: only a negative status is acted on; any other
                // reply is neither applied nor recorded.
                case 10517: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showInfo(pkt.readString());
                   }
                   break;
                }
                // Recorded unread, like the first unchecked list.
                case 10518:
                case 10525:
                case 11504:
                case 12021:
                case 14527:
                case 14536:
                case 14537:
                case 14538:
                case 14539:
                case 14541:
                case 14549:
                case 14550:
                case 15041:
                case 15044:
                case 15045:
                case 15046:
                case 15055:
                case 15063:
                case 15064:
                case 15066:
                case 15071:
                case 15072:
                case 15073:
                case 15074:
                case 15075:
                case 15076:
                   dispatchPacket(packet);
                   break;
                // Reply to `buildShortArrayPair`: a leading boolean selects whether compressed or
                // plain resource entries follow.
                case 10520: {
                   PacketBuffer pkt = packet;
                   boolean open;
                   if (open = packet.readBoolean()) {
                      ResourceCache.readCompressed(pkt);
                   } else {

                      ResourceCache.readEntries(pkt);
                   }
                   break;
                }
                case 10527:
                   GameActions.handleSceneData(packet);
                   break;
                case 11003:
                   handlePlayerStats(packet);
                   break;
                case 11004:
                   handleRoleChange(packet);
                   break;
                case 11005: {
                   PacketBuffer pkt = packet;
                   // Both fields are read before the lookup, so an unknown unit still consumes its
                   // state byte.
                   int unitId = packet.readInt();
                   byte state = pkt.readByte();
                   Unit2 unit;
                   if ((unit = GameActions.findUnit(unitId)) != null) {
                      unit.setState(state);
                   }
                   break;
                }
                // Reply to `buildRequestById`: the first byte is skipped whatever its value and
                // the packet is recorded.
                case 11006: {
                   PacketBuffer pkt = packet;
                   packet.readByte();
                   setLastPacket(pkt.getType(), pkt);
                   break;
                }
                case 11007:
                   onMailList(packet);
                   break;
                case 11008:
                   onMailRead(packet);
                   break;
                case 11009:
                   onMailSent(packet);
                   break;
                case 11010:
                   onMailText(packet);
                   break;
                case 11011:
                   onMailClaim(packet);
                   break;
                case 11012:
                   onBuyMarketItemResult(packet);
                   break;
                case 11013:
                   onBuyFromSellerListResult(packet);
                   break;
                case 11014:
                   onAnnouncement(packet);
                   break;
                // Replies to the skill builders (11015 to 11019) and the guild builders (11021,
                // 11022).
                case 11015:
                case 11016:
                case 11017:
                case 11018:
                case 11019:
                case 11021:
                case 11022: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showInfo(pkt.readString());
                   } else {

                      setLastPacket(pkt.getType(), pkt);
                   }
                   break;
                }
                // Reply to `buildChannelJoin`, recorded without any status check.
                case 11020:
                   setLastPacket(packet.getType(), packet);
                   break;
                case 11023:
                   setLastPacket(11023, packet);
                   break;
                // Reply to `buildMixedRequest`. The status here is an int, and on success the
                // packet is rewound before recording, unlike the byte-status cases that record it
                // just after the status.
                case 11024: {
                   PacketBuffer pkt = packet;
                   int result;
                   if ((result = packet.readInt()) < 0) {
                      ScreenBuilder.showAlert(pkt.readString());
                   } else {

                      pkt.rewind();
                      setLastPacket(11024, pkt);
                   }
                   break;
                }
                case 11025:
                   handleAchievementReward(packet);
                   break;
                case 11026:
                   setLastPacket(11026, packet);
                   break;
                // Reply to `buildShortRequest`.
                case 11027: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showAlert(pkt.readString());
                   } else {

                      setLastPacket(11027, pkt);
                   }
                   break;
                }
                case 11037:
                   onPacket11037(packet);
                   break;
                // Recorded unread, like the unchecked lists above.
                case 11047:
                case 13541:
                case 13542:
                case 13543:
                case 16004:
                case 16005:
                   setLastPacket(packet.getType(), packet);
                   break;
                case 11058: {
                   PacketBuffer pkt = packet;
                   int unitId;
                   Unit2 unit;
                   // The level byte is read only when the unit exists; for an unknown unit it
                   // stays unread.
                   if ((unit = GameActions.findUnit(unitId = packet.readInt())) != null) {
                      unit.setLevel(pkt.readByte());
                      unit.refresh();
                   }
                   break;
                }
                case 11075:
                   onPacket11075(packet);
                   break;
                case 11108:
                   Lottery.loadState(packet);
                   break;
                case 11110:
                case 11112:
                   MessageEntry.handleResponse(packet);
                   break;
                case 11114:
                   PendingEvent.readEvent(packet);
                   break;
                case 11115:
                   TimedBonus.onPacket(packet);
                   break;
                case 11116:
                   GameActions.handleUnitData(packet);
                   break;
                case 11142:
                   ServerStatus.handleResponse(packet);
                   break;
                case 11501:
                   setLastPacket(11501, packet);
                   break;
                case 11522:
                   onOpenStall(packet);
                   break;
                case 11523:
                   onCloseStall(packet);
                   break;
                case 11525:
                   onStallView(packet);
                   break;
                case 11526:
                   onStallRefresh(packet);
                   break;
                // Reply to `buildItemAction`/`buildItemActionEx`. A negative status goes to
                // `GameActions.showError` together with the packet; success rewinds and records
                // it.
                case 12001: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      GameActions.showError(pkt, status);
                   } else {

                      pkt.rewind();
                      setLastPacket(pkt.getType(), pkt);
                   }
                   break;
                }
                case 12003:
                   handleLoginStart(packet);
                   break;
                case 12004:
                   handleLogout(packet);
                   break;
                case 12006:
                   handleFriendOp(packet);
                   break;
                case 12007:
                   onOpenPlainStall(packet);
                   break;
                case 12008:
                   onClosePlainStall(packet);
                   break;
                case 12010:
                   onStallRemoveItem(packet);
                   break;
                case 12011:
                   onStallBuyItem(packet);
                   break;
                case 12012:
                   onStallExit(packet);
                   break;
                case 12013:
                   onStallItemSold(packet);
                   break;
                case 12014:
                   onUnitImageChange(packet);
                   break;
                case 12015:
                   handleCommandReply(packet);
                   break;
                case 12016: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showInfo(pkt.readString());
                   } else {

                      setLastPacket(pkt.getType(), pkt);
                   }
                   break;
                }
                // Full repair result: the new copper total replaces the old one and the difference
                // is shown as the cost. For example 500 before and 320 after gives 180; if copper
                // went up, the cost part is left out.
                case 12023: {
                   PacketBuffer pkt = packet;
                   Hero player;
                   if ((player = GameActions.player) != null) {
                      int copper = pkt.readInt();
                      int spent = player.copper - copper;
                      player.copper = copper;
                      player.setAttribute(13, copper);
                      Inventory.sumRepairCost(player, (short) -1, false);
                      ScreenBuilder.showStateFour();
                      String message = "\u8eab\u4e0a\u88c5\u5907\u5168\u90e8\u4fee\u7406\u6210\u529f!";
                      if (spent >= 0) {
                         message = new StringBuffer().append(message)
                               .append(GameUtil.fillPlaceholder("\u5171\u82b1\u8d39%U\u94dc\u5e01",
                                     new StringBuffer().append(spent).append("").toString())).toString();
                      }

                      ChatLog.addTip(message);
                   }
                   break;
                }
                case 12027:
                   GameActions.handleEquipData(packet);
                   break;
                case 12031: {
                   PacketBuffer pkt = packet;
                   short sceneId;
                   GameActions.setSceneId(sceneId = packet.readShort());
                   break;
                }
                case 12043:
                   handleEventReply(packet);
                   break;
                case 12502:
                   handleLoginResult(packet);
                   break;
                // Replies to `buildSetFlag2` and `buildSetLevel`. On success the rest is a battle
                // start read by `initBattle`; on error while in state 55 the arena is left.
                case 12503:
                case 12508: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showNotice(TextTable.getText(14), pkt.readString(), true);
                      if (MainCanvas.currentState == 55) {
                         ArenaManager.leaveArena();
                      }
                   } else {

                      initBattle(pkt);
                   }
                   break;
                }
                case 12504:
                   // Battle start pushed without a status byte, also one of the types that end a
                   // socket wait.
                   initBattle(packet);
                   break;
                case 12506:
                   handleBattleUpdate(packet);
                   break;
                // Replies to `buildIdRequest2` and `buildValueSend`: only a non-zero status has a
                // message to show, and nothing is recorded.
                case 12507:
                case 13501: {
                   PacketBuffer pkt = packet;
                   byte status;

                   if ((status = packet.readByte()) != 0) {
                      String message;
                      ChatMessage.sendText(message = pkt.readString(), true);
                   }
                   break;
                }
                // Reply to `buildGetStatus`: ends the current battle screen if there is one; the
                // body is not read.
                case 12509: {
                   PacketBuffer pkt = packet;
                   BattleScreen task;
                   if (packet != null && (task = MainCanvas.battleScreen) != null) {
                      task.endBattle();
                   }
                   break;
                }
                case 12512:
                   TowerChallenge.open(packet, false);
                   break;
                case 12515:
                   TowerChallenge.exit(false);
                   break;
                case 12516:
                   TowerChallenge.onServerResponse(packet);
                   break;
                case 12531:
                   ChallengeState.onRefreshReply(packet);
                   break;
                case 13002:
                   onQuestReply(packet);
                   break;
                case 13502:
                   handleTeamJoin(packet);
                   break;
                case 13503:
                   handleTeamLeave(packet);
                   break;
                case 13504:
                   handleMemberRemove(packet);
                   break;
                case 13505:
                   handleMemberDelete(packet);
                   break;
                case 13506:
                   handleNoticeReply(packet);
                   break;
                case 13507:
                   handleTextResult(packet);
                   break;
                case 13508:
                   applyItemUpdate(packet);
                   break;
                case 13509:
                   handleVipCheck(packet);
                   break;
                case 13510:
                case 13511:
                case 13512:
                case 13513:
                case 13514:
                case 13515:
                case 13550:
                   readItemList(packet);
                   break;
                case 13516:
                   onItemEditReply(packet);
                   break;
                case 13517:
                   onItemSendReply(packet);
                   break;
                case 13518:
                   onItemCellReply(packet);
                   break;
                case 13519:
                   onGoldReply(packet);
                   break;
                case 13520:
                   onClaimReply(packet);
                   break;
                case 13521:
                   onBuyReply(packet);
                   break;
                case 13522:
                   onSellReply(packet);
                   break;
                case 13523:
                   onCollectReply(packet);
                   break;
                case 13524:
                   onRefreshReply(packet);
                   break;
                case 13525:
                   onTradeReply(packet);
                   break;
                case 13526:
                   onRewardReply(packet);
                   break;
                case 13527:
                   onBatchOpReply(packet);
                   break;
                case 13528:
                   onLockReply(packet);
                   break;
                case 13529:
                   onUnlockReply(packet);
                   break;
                case 13530:
                   onTaskOpReply(packet);
                   break;
                case 13531:
                   onNoticeReply(packet);
                   break;
                case 13532:
                   onCountReply(packet);
                   break;
                case 14003:
                case 14006:
                   handleStatusResult(packet);
                   break;
                case 14004:
                case 14005:
                   handleStatusResult(packet);
                   break;
                case 14011:
                   SkillItem.readFormation(packet);
                   break;
                case 14014:
                   SkillItem.readActiveFormation(packet);
                   break;
                case 14501:
                   handleMapList(packet);
                   break;
                case 14502:
                   handleSwapResult(packet);
                   break;
                case 14503:
                   handleMoveResult(packet);
                   break;
                case 14504:
                   handleCloseWindow(packet);
                   break;
                case 14505:
                   handleTaskComplete(packet);
                   break;
                case 14506:
                   handleTaskTake(packet);
                   break;
                case 14507:
                   showRewardPrompt(packet);
                   break;
                // Opens a panel: three player attributes, then a mode byte that picks the loader
                // (0 `TaskUnit`, 1 `BattleTeam`). Any other mode passes a null panel to
                // `setActiveUnit`.
                case 14508: {
                   PacketBuffer pkt = packet;
                   Hero player;
                   if ((player = GameActions.player) != null) {
                      if (GameActions.storeData == null) {
                         GameActions.storeData = new StoreData();
                      }

                      player.setAttribute(11, pkt.readInt());
                      player.setAttribute(12, pkt.readInt());
                      player.setAttribute(13, pkt.readInt());
                      byte mode;
                      TaskUnit.resultCode = mode = pkt.readByte();
                      Sprite profession = null;
                      Unit2 partner;
                      // The partner's graphic is preferred. The player's own is used when there is
                      // no partner, the partner is not loaded, or its `createGraphic` returns
                      // null.
                      if (player.hasPartner() && (partner = GameActions.findUnit(player.getPartnerId())) != null) {
                         profession = partner.createGraphic(false);
                      }

                      if (profession == null) {
                         profession = player.createGraphic(false);
                      }

                      TaskUnit panel = null;
                      if (mode == 0) {
                         panel = TaskUnit.load(pkt, profession);
                      } else if (mode == 1) {
                         panel = BattleTeam.load(pkt, profession);
                      }

                      MainCanvas.setActiveUnit(panel, mode);
                   }
                   break;
                }
                case 14509: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showInfo(pkt.readString());
                   } else {

                      setLastPacket(14509, pkt);
                   }
                   break;
                }
                case 14510: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showInfo(pkt.readString());
                   } else {

                      pkt.rewind();
                      setLastPacket(14510, pkt);
                   }
                   break;
                }
                // Reply to `buildAuctionCancel`: recorded first, then handed with the active unit
                // to `TaskUnit.handleResult`, which gets the same buffer.
                case 14511: {
                   PacketBuffer pkt = packet;
                   setLastPacket(14511, pkt);

                   TaskUnit shop = MainCanvas.getActiveUnit();
                   TaskUnit.handleResult(pkt, shop);
                   break;
                }
                case 14512:
                   setLastPacket(packet.getType(), packet);
                   break;
                // Reply to `buildAuctionBid`: an error is shown, but the packet is recorded in
                // both cases, so a wait for 14513 ends true either way.
                case 14513: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showInfo(pkt.readString());
                   }

                   setLastPacket(pkt.getType(), pkt);
                   break;
                }
                case 14514: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showInfo(pkt.readString());
                   } else {

                      setLastPacket(14514, pkt);
                   }
                   break;
                }
                case 14515:
                   setLastPacket(14515, packet);
                   break;
                case 14516: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showInfo(pkt.readString());
                   } else {

                      setLastPacket(14516, pkt);
                   }
                   break;
                }
                case 14517: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showAlert(pkt.readString());
                   } else {

                      pkt.rewind();
                      setLastPacket(14517, pkt);
                   }
                   break;
                }
                case 14518:
                   TeamDungeon.enter(packet);
                   break;
                case 14519:
                   TeamDungeon.handlePacket(packet);
                   break;
                // Battle result: the honour points are added to the player's `bonusT`, and the
                // `won` flag selects which message template is filled with them.
                case 14523: {
                   PacketBuffer pkt = packet;
                   if (packet != null) {
                      boolean won = pkt.readBoolean();
                      int honor = pkt.readInt();
                      Hero player;
                      if ((player = GameActions.player) != null) {
                         player.bonusT += honor;
                      }

                      Object unused = null;
                      String message;
                      if (!won) {
                         message = GameUtil.fillPlaceholder("\u5c3d\u7ba1\u4f60\u5728\u8fd9\u573a\u6218\u5f79\u4e2d\u6709\u7740\u51fa\u5f69\u7684\u8868\u73b0\uff0c\u4f46\u8fd9\u5e76\u4e0d\u8db3\u4ee5\u5f71\u54cd\u6218\u5c40\uff0c\u6218\u6597\u5931\u8d25\u4e86\uff0c\u602a\u7269\u5927\u519b\u653b\u9677\u4e86\u6211\u4eec\u7684\u57ce\u6c60\u3002\n\u672c\u573a\u6218\u5f79\u83b7\u5f97/c00FF00\u8363\u8a89\u79ef\u5206%U/p",
                               (new StringBuffer()).append(honor).append("").toString());
                      } else {

                         message = GameUtil.fillPlaceholder("\u7531\u4e8e\u4f60\u5728\u8fd9\u573a\u6218\u5f79\u4e2d\u7684\u51fa\u5f69\u8868\u73b0\uff0c\u4f60\u4eec\u7684\u519b\u961f\u51fb\u9000\u4e86\u602a\u7269\u5927\u519b\uff01\u6218\u6597\u80dc\u5229\u4e86\uff0c\u6240\u6709\u53c2\u6218\u7684\u73a9\u5bb6\u5747\u83b7\u5f972\u500d\u79ef\u5206\uff01\n\u672c\u573a\u6218\u5f79\u83b7\u5f97/c00FF00\u8363\u8a89\u79ef\u5206%U/p",
                               (new StringBuffer()).append(honor).append("").toString());
                      }

                      GameActions.showNotice(TextTable.getText(15), message);
                   }
                   break;
                }
                case 14526:
                   ArenaManager.handleEndNotice(packet);
                   break;
                case 14529:
                   ArenaManager.handleResult(packet);
                   break;
                case 14535:
                   setLastPacket(14535, packet);
                   break;
                case 14540:
                   ArenaManager.handleStatus(packet);
                   break;
                // Siege update: when `readState` returns true the battle is kept and re-bound to
                // its renderer with stat bars; false ends the siege battle.
                case 14542: {
                   PacketBuffer pkt = packet;
                   if (packet != null && MainCanvas.siegeBattle != null) {
                      if (MainCanvas.siegeBattle.readState(pkt)) {
                         PageNavigator host;
                         if (MainCanvas.siegeBattle.scene != null && (host = MainCanvas.siegeBattle.scene.getRenderer()) != null) {
                            host.setSiegeBattle(MainCanvas.siegeBattle);
                            ScreenBuilder.applyStatBars(MainCanvas.siegeBattle.scene, false);
                         }
                      } else {

                         SiegeBattle.endBattle(false);
                      }
                   }
                   break;
                }
                case 14545: {
                   PacketBuffer pkt = packet;
                   Hero player;
                   // `warState` is set first; a true `started` flag then ends the siege view and
                   // opens page 0.
                   if (packet != null && (player = GameActions.player) != null) {
                      boolean started = pkt.readBoolean();
                      player.warState = pkt.readByte();
                      if (started) {
                         SiegeBattle.endBattle(true);
                         ScreenBuilder.openPage((byte) 0);
                      }
                   }
                   break;
                }
                case 14547:
                   SiegeBattle.open(false, packet);
                   break;
                case 14548:
                   SiegeBattle.applyReward(packet);
                   break;
                case 14555:
                   ActivityInfo.handleMessage(packet);
                   break;
                // Replies to the 15001–15022 query and command builders further down, all handled
                // by `onCommandReply`.
                case 15001:
                case 15002:
                case 15003:
                case 15005:
                case 15006:
                case 15007:
                case 15008:
                case 15010:
                case 15011:
                case 15013:
                case 15014:
                case 15015:
                case 15020:
                case 15021:
                case 15022:
                case 15034:
                case 15077:
                   onCommandReply(packet);
                   break;
                case 15004:
                   onIndexedReply(packet);
                   break;
                // Reply to `buildFlagLongRequest`. On success a reward block read by
                // `handlePackInfo` comes before the war score int, so these two reads must stay in
                // this order.
                case 15027: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showInfo(pkt.readString());
                   } else {

                      handlePackInfo(pkt);
                      int score = pkt.readInt();
                      Hero player;
                      if ((player = GameActions.player) != null) {
                         player.warScore = score;
                      }

                      setLastPacket(pkt.getType(), pkt);
                   }
                   break;
                }
                // Country change for the player: a positive id means the player joined
                // `countryName`, zero or below means removal, and each case gets its own coloured
                // chat line.
                case 15035: {
                   PacketBuffer pkt = packet;
                   int countryId = pkt.readInt();
                   String countryName = pkt.readString();
                   byte rank = pkt.readByte();
                   Unit2 self;
                   (self = GameActions.player).setCount(countryId);
                   self.setTitle(countryName);
                   self.setKind(rank);
                   Object unused = null;
                   String message;
                   if (countryId > 0) {
                      message = ColorText.wrapColor(GameUtil.fillPlaceholder("\u4f60\u6210\u529f\u52a0\u5165\u56fd\u5bb6%U\uff01", countryName), 65280);
                   } else {

                      message = ColorText.wrapColor("\u4f60\u5df2\u7ecf\u88ab\u8e22\u51fa\u56fd\u5bb6\uff01", 16711680);
                   }

                   ChatMessage.sendText(message, true);
                   break;
                }
                // Reply to `buildFlagRequestB`: a `WarBattle` is built from the body; only a
                // successful `readWarState` installs it and switches to state 50.
                case 15039: {
                   PacketBuffer pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ScreenBuilder.showInfo(pkt.readString());
                   } else {

                      WarBattle war;
                      if (!(war = new WarBattle()).readWarState(pkt)) {
                         ScreenBuilder.showInfo("\u8fdb\u5165\u56fd\u6218\u521d\u59cb\u5316\u5931\u8d25\uff01");
                      } else {

                         MainCanvas.warBattle = war;
                         GameActions.requestState(50);
                      }
                   }
                   break;
                }
                case 15040:
                   WarBattle.handleTurnPacket(packet);
                   break;
                case 15043:
                   WarBattle.handleUpdatePacket(packet);
                   break;
                case 15501:
                   onPlayerUpdate(packet);
                   break;
                case 15502:
                   onHire(packet);
                   break;
                case 15503:
                   onHireOption(packet);
                   break;
                case 15504:
                   onHireRelease(packet);
                   break;
                case 15506:
                   onHireExpiryCheck(packet);
                   break;
                case 15507:
                   onHireRenew(packet);
                   break;
                case 15508:
                   onHireSetting(packet);
                   break;
                case 15509:
                   onHirelingUpdate(packet);
                   break;
                case 15510:
                   onHireCancel(packet);
                   break;
                case 15511:
                   onNamedItemReply(packet);
                   break;
                case 15512:
                   onTypedPacketReply(packet);
                   break;
                case 15513:
                   Hireling.clearSlots(packet);
                   break;
                case 16019:
                   GameActions.handleExtraData(packet);
                }
             } catch (Exception e) {
                ScreenBuilder.showAlert("\u8bf7\u68c0\u67e5\u7248\u672c\u662f\u5426\u6700\u65b0\u6216\u8005\u8054\u7cfb\u5ba2\u670d\uff01\n\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000\n\u90ae\u7bb1:service@support.example");
             }
          }
       }
    }

    // True while a packet of the given type, or of one of the blocking types, is still queued.
    private static final boolean containsQueuedAction(short kind, boolean relogin) {
        // Scans the whole queue and returns on the first match; null entries are skipped.
        for (int i = 0; i < actionQueue.size(); i++) {
            PacketBuffer packet = (PacketBuffer) actionQueue.elementAt(i);
            if (packet == null) {
                continue;
            }
            short type = packet.getType();
            // Besides the awaited type, these also end a socket wait: a battle start (12504), a
            // panel (14508), a war start (15039), a dungeon entry (14518), arena status (14540), a
            // siege opening (14547), a tower opening (12512) and a state reply (10503). Each has
            // its own case in `processPackets`.
            if (type == kind
                    || type == 12504
                    || type == 14508
                    || type == 15039
                    || type == 14518
                    || type == 14525
                    || type == 14540
                    || type == 14547
                    || type == 12512
                    || type == 10503) {
                return true;
            }
            // Type 5, the server-message case, ends any socket wait as well.
            if (type == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records a reply without reading it, so the caller sees the packet from its current position.
     */
    private static final void dispatchPacket(PacketBuffer packet) {
        setLastPacket(packet.getType(), packet);
    }

    /**
     * A negative status means the next field is a message, shown as info, and nothing is recorded.
     * Zero or positive records the packet positioned after the status byte.
     */
    private static final void dispatchPacketChecked(PacketBuffer packet) {
        byte status = packet.readByte();
        if (status < 0) {
            ScreenBuilder.showInfo(packet.readString());
            return;
        }
        setLastPacket(packet.getType(), packet);
    }

    /**
     * Three layouts share type 5000, picked by the first byte. 1 is a confirm box whose choice 10
     * exits with the second string. 2 is a plain alert. Any other value is the full handshake
     * reply below, and only that layout is recorded.
     */
    private static final void handleSystemNotice(PacketBuffer packet) {
        byte panType = packet.readByte();
        if (panType == 1) {
            String title = packet.readString();
            String title2 = packet.readString();
            short choice;
            if ((choice = ScreenBuilder.showMessageBox(TextTable.getText(15), title, 3)) == 10) {
                MainCanvas.exitWith(title2);
            }
            return;
        } else if (panType == 2) {
            ScreenBuilder.showAlert(packet.readString());
            return;
        }
        // A second mode byte: 1 means a notice follows, either a confirm box (exit with the third
        // string on choice 10) or a plain alert.
        if ((panType = packet.readByte()) == 1) {
            boolean hasConfirm;
            if (hasConfirm = packet.readBoolean()) {
                String caption = packet.readString();
                String text = packet.readString();
                String clientSignature = packet.readString();
                short choice;
                if ((choice = ScreenBuilder.showMessageBox(caption, text, 3)) == 10) MainCanvas.exitWith(clientSignature);
            } else
                ScreenBuilder.showAlert(packet.readString());
        }
        // Then a count of string triples, gathered for `GameActions.pendingItems`; an empty list
        // stores null rather than an empty vector.
        panType = packet.readByte();

        Vector v = new Vector();
        for (byte i = 0; i < panType; i++) {
            String first = packet.readString();
            String second = packet.readString();
            String nchallenge = packet.readString();
            v.addElement(new String[]{first, second, nchallenge});
        }

        String token = packet.readString();
        // A non-blank token replaces `Data.token` and is saved, which changes the host
        // `buildSocketUrl` and `connectHttp` use for the next connection.
        if (!Util.isBlank(token)) {
            Data.token = token;
            Data.saveSettings();
        }
        if (v.size() > 0) {
            GameActions.pendingItems = v;
        } else {
            GameActions.pendingItems=null;
        }
        setLastPacket(5000, packet);
    }


    /**
     * Reply to `buildAccountPacket`. Status 0 carries the session values used in every later HTTP
     * URL (`characterLevel` as S, `lastSyncTime` as P); any other status is an error text.
     */
    private static final void handleServerInfo(PacketBuffer packet) {
        byte panType;
        if ((panType = packet.readByte()) == 0) {
            GameActions.characterLevel = packet.readLong();
            GameActions.lastSyncTime = packet.readInt();
            statusText = packet.readString();
            // If reading `features` throws, the values read before it are kept and the reply is
            // still recorded.
            try {
                GameActions.features = packet.readInt();
                EnchantOps.enabled = Util.hasBit(256, GameActions.features);
                // the account's security lock: verifyLock asks for it before a guarded action
                GameActions.setFlag(Util.hasBit(1024, GameActions.features), 2);
            } catch (Exception e) {
            }
            setLastPacket(5002, packet);
            return;
        }
        ScreenBuilder.showNotice(TextTable.getText(14), packet.readString(), true);
    }

    /**
     * Reply to `buildAccountQueryPacket`: rebuilds `TreeNode.ALL_NODES` from scratch, each entry a
     * header followed by its own count of detail children.
     */
    private static final void handleMapObjects(PacketBuffer packet) {
        byte panType;
        panType = packet.readByte();
        // The list is replaced before reading, so if a read throws halfway it holds only the
        // entries read so far.
        TreeNode.ALL_NODES = new Vector();

        for (byte i = 0; i < panType; i++) {
            TreeNode target = TreeNode.readHeader(packet);
            byte childCount = packet.readByte();

            for (byte j = 0; j < childCount; j++) {
                target.addChild(TreeNode.readDetail(packet));
            }
            TreeNode.ALL_NODES.addElement(target);
        }
        setLastPacket(5007, packet);
    }

    /**
     * Replaces `MainCanvas.allItems` with one profile per entry; the count is a signed byte, so at
     * most 127 entries are read and a negative count reads none.
     */
    private static final void handleItemList(PacketBuffer packet) {
        byte panType;
        panType = packet.readByte();
        MainCanvas.allItems = new Vector();

        PlayerProfile unit;
        for (byte i = 0; i < panType; i++) {
            unit = readPlayerProfile(packet);
            MainCanvas.allItems.addElement(unit);
        }
        setLastPacket(10001, packet);
    }

    /**
     * Each entry is id, x, y and category. The local player and unknown ids are skipped, but their
     * fields are still read so the buffer stays aligned.
     */
    private static final void handlePositionUpdate(PacketBuffer packet) {
        Unit2 other;
        short total = packet.readShort();
        // In state 31 every position is applied as a jump instead of a scripted move.
        boolean p_back = MainCanvas.currentState == 31;
        short count = 0;
        int myid = GameActions.getPlayerId();

        for (int i = 0; i < total; i++) {
            int id = packet.readInt();
            byte x = packet.readByte();
            byte y = packet.readByte();
            byte category = packet.readByte();
            if (id != myid && (other = GameActions.findUnit(id)) != null) {
                other.setCategory(category);
                if (!other.isDisplaced()) {
                    // Only the first five eligible units get a scripted move; later units jump
                    // straight to the cell. Units outside the player's slot also jump when either
                    // axis differs by more than 6, e.g. column 10 to 20. Units in the same slot
                    // get a move while the limit allows.
                    if (count >= 5) {
                        other.setGridPos(x, y);
                    } else if (p_back) {
                        other.setGridPos(x, y);
                    } else if (!Unit2.sameSlot(GameActions.player, other) && (Math.abs(other.getColumn() - x) > 6 || Math.abs(other.getRow() - y) > 6)) {
                        other.setGridPos(x, y);
                    } else {
                        count++;
                        other.addAction(ScriptAction.createBranch(id, x, y));
                    }
                }
            }
        }
    }


    /**
     * Pairs of (code, text): codes 66, 67 and 69 set `nameA`, `nameB` and `nickname`, and other
     * codes are ignored. Values are read even without a player, so the buffer stays aligned.
     */
    private static final void handleNameUpdate(PacketBuffer packet) {
        byte panType = packet.readByte();
        Hero localPlayer = GameActions.player;

        for (byte i = 0; i < panType; i++) {
            short code = packet.readShort();
            String value = packet.readString();
            if (localPlayer != null) {
                switch (code) {
                    case 66:
                        localPlayer.nameA = value;
                        break;
                    case 67:
                        localPlayer.nameB = value;
                        break;
                    case 69:
                        localPlayer.nickname = value;
                }
            }
        }
    }

    /**
     * Pairs of (attribute key, int value) forwarded to `setAttribute`; they are consumed even when
     * there is no player.
     */
    private static final void handleStatUpdate(PacketBuffer packet) {
        byte panType = packet.readByte();
        Hero localPlayer = GameActions.player;

        for (byte i = 0; i < panType; i++) {
            short key = packet.readShort();
            int value = packet.readInt();
            if (localPlayer != null) {
                localPlayer.setAttribute(key, value);
            }
        }
    }

    /**
     * Reply to `buildShortPairs` (type 11003). With status 0 but no player, the method returns
     * before reading further and without recording, so a wait for it fails.
     */
    private static final void handlePlayerStats(PacketBuffer packet) {
        byte panType;
        if ((panType = packet.readByte()) == 0) {
            Hero localPlayer = GameActions.player;
            if (localPlayer == null) {
                return;
            }

            // Fixed order on the wire: a short, two ints, five shorts, then three ints.
            localPlayer.critChance = packet.readShort();
            localPlayer.attack = packet.readInt();
            localPlayer.defense = packet.readInt();
            localPlayer.bonusC = packet.readShort();
            localPlayer.bonusD = packet.readShort();
            localPlayer.bonusE = packet.readShort();
            localPlayer.bonusF = packet.readShort();
            localPlayer.bonusG = packet.readShort();
            localPlayer.goldA = packet.readInt();
            localPlayer.goldB = packet.readInt();
            localPlayer.copper = packet.readInt();

            setLastPacket(11003, packet);

        } else {
            ScreenBuilder.showNotice(TextTable.getText(14), packet.readString(), true);
        }
    }


    /**
     * Parses an item block in mode -1 for its side effects; the text stays attached to the packet
     * through `appendFirstText`.
     */
    public static void showMessage(PacketBuffer packet) {
        formatItemMessage(packet, -1);
    }


    /**
     * Applies an item block to the player's board and builds one line per changed item. The text
     * is returned and also attached to `p` with `appendFirstText`, so callers can fetch it later
     * with `getFirstText`. Without a player or board nothing is read and "" is returned.
     */
    public static String formatItemMessage(PacketBuffer p, int mode) {
        GameItem item;
        Hero owner;
        if ((owner = GameActions.player) == null) {
            return "";
        }

        Inventory board;
        if ((board = owner.board) == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        byte count;
        // Entry type 1 adds a newly decoded item at slot n. Type 2 adds n to the `category` count
        // of the item at an unsigned slot index. Other entry types read nothing more.
        count = p.readByte();
        item = null;
        byte n;
        for (int i = 0; i < count; i++) {
            byte type = p.readByte();
            n = p.readByte();
            if (type == 1) {
                p.readByte();
                item = GameItem.decodeFull(p);
                owner.board.addItemAt(item, (short) n);

            } else if (type == 2) {
                p.readInt();
                // `& 0xFF` maps the slot byte to 0..255, e.g. byte -2 becomes slot 254.
                if ((item = board.getItemAt(p.readByte() & 0xFF)) != null) {
                    item.category = (short) (item.category + n);
                }
            }

            // A line is produced only for a positive n with an item in hand; the item may be the
            // one from the previous entry if this entry's type was neither 1 nor 2.
            if (n > 0 && item != null) {
                boolean shortname = true;
                // Screens of at most 320 by 320 pass false to `getDisplayName`, larger screens
                // pass true.
                if (MainCanvas.screenWidth <= 320 && MainCanvas.screenHeight <= 320) {
                    shortname = false;
                }
                buffer.append(item.getDisplayName(shortname) + TextTable.getText(64) + n);
                // Mode 0 adds the player's status text for the item and mode 2 adds a line for
                // skill items; modes -1, 1 and 3 add nothing extra.
                if (mode == 0) {
                    owner.appendStatus(item.itemId, buffer);
                }

                if (mode == 2 && item.isSkillItem()) {
                    buffer.append("\n恭喜你获得了新宠物");
                }
                buffer.append("\n");
            }
        }
        p.appendFirstText(buffer.toString());
        return buffer.toString();
    }


    /**
     * Reads a pet progress block and applies it to `owner`. Every field is read whether or not
     * `owner` is null and only the updates are skipped, so callers can pass a missing pet.
     */
    public static final void appendPetInfo(PacketBuffer p, Hero owner, StringBuffer buffer) {
        int petXp;
        if ((petXp = p.readInt()) > 0) {
            buffer.append(ColorText.wrapColor("宠物经验+", 16776960) + petXp + "\n");
        }
        // Attribute 0 receives `petXp` even when it is zero or negative; only the text line needs
        // a positive value.
        if (owner != null) owner.setAttribute(0, petXp);

        byte potential;
        if ((potential = p.readByte()) > 0) {
            short level = p.readShort();
            byte growth;
            if ((growth = p.readByte()) > 0) {
                buffer.append(ColorText.wrapColor("宠物成长等级+", 16776960) + growth + "\n");
            }

            short limhp = 0;
            short limmp = 0;
            short limfury = 0;
            short limattack = 0;
            short limdefense = 0;
            // The five limit values are present only when growth is positive. Otherwise they stay
            // 0 and are still written to attributes 6 to 10 below.
            if (growth > 0) {
                limhp = p.readShort();
                limmp = p.readShort();
                limfury = p.readShort();
                limattack = p.readShort();
                limdefense = p.readShort();
            }
            int xp = p.readInt();
            int skillxp = p.readInt();

            byte crit = p.readByte();
            byte skillCount = p.readByte();
            Vector skills = new Vector();

            for (int j = 0; j < skillCount; j++) {
                skills.addElement(SkillItem.readItem(p));
            }

            if (owner != null) {
                owner.setAttribute(106, potential);
                owner.setAttribute(5, level);

                owner.setAttribute(83, growth);
                owner.setAttribute(6, limhp);

                owner.setAttribute(7, limmp);
                owner.setAttribute(8, limfury);

                owner.setAttribute(9, limattack);
                owner.setAttribute(10, limdefense);

                owner.setAttribute(5001, xp);
                owner.setAttribute(5002, skillxp);

                owner.critChance = (short) (crit);
                for (int i = 0; i < skills.size(); i++) {
                    SkillItem skill;
                    if ((skill = (SkillItem) skills.elementAt(i)) != null) {
                        // Each decoded skill is equipped in order, and `refillMoves` then runs
                        // once for the whole set.
                        owner.equipItem(skill);
                    }
                }
                owner.refillMoves();
            }
        }
    }


    /**
     * Parses a reward block into the tip stored in `MainCanvas.pendingTip`. Wire order: copper,
     * level block, full-bag flag, optional pet block, effects, optional move block, item block.
     * Nothing is read when there is no player.
     */
    public static final void handlePackInfo(PacketBuffer p) {
        Hero owner;
        if ((owner = GameActions.player) == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        int copper;
        if ((copper = p.readInt()) > 0) {
            owner.setAttribute(13, copper);
            buffer.append(ColorText.wrapColor("铜 ", 16776960) + copper + "    ");
        }

        applyLevelUp(p, owner, buffer);

        boolean fullBag = p.readBoolean();
        boolean hasPet;
        if (hasPet = p.readBoolean()) {
            // The pet block is read even when the player has no attached pet; `appendPetInfo` then
            // only consumes it.
            appendPetInfo(p, (Hero) owner.getAttached(), buffer);
        }

        byte effectCount;
        if ((effectCount = p.readByte()) > 0) {
            // `potionCount` sums the effect amounts and is stored in attribute 18 only when
            // positive, e.g. amounts 2 and 3 give 5.
            byte potionCount = 0;

            int[] effectTypes = new int[effectCount];
            int[] effectAmounts = new int[effectCount];

            for (int i = 0; i < effectCount; i++) {
                effectTypes[i] = p.readShort();
                effectAmounts[i] = p.readByte();
                potionCount += effectAmounts[i];
            }
            StringBuffer effectBuffer = new StringBuffer();
            owner.appendEffects(effectTypes, effectAmounts, effectBuffer);

            if (effectBuffer.toString().trim().length() > 0)
                buffer.append(effectBuffer.toString());

            if (potionCount > 0) owner.setAttribute(18, potionCount);
        }

        // Optional move block: unit type 1 updates the active unit as a `BattleTeam`, 0 as a
        // `TaskUnit`. An attribute block follows whatever the type.
        if (p.readBoolean()) {
            TaskUnit unit = MainCanvas.getActiveUnit();
            byte unitType = p.readByte();
            if (unitType == 1) {
                BattleTeam.readMove(p, (BattleTeam) unit);
            } else if (unitType == 0) {
                TaskUnit.applyRemoteMove(p, unit);
            }
            handleAttributeUpdate(p);
        }

        formatItemMessage(p, 0);
        buffer.append(p.getFirstText());

        if (fullBag) {
            // A full bag is reported first; otherwise fewer than six free slots produces the
            // nearly-full warning.
            buffer.append(ColorText.wrapColor("背包已满", 16711680 & 0xFFFFFF) + "\n");
        } else if (owner.board.countFreeSlots() < 6)
            buffer.append(ColorText.wrapColor("背包将满", 16711680 & 0xFFFFFF) + "\n");

        int currentHp;
        // `currentHp <= 0` is tested first, so the division never divides by zero. With attribute
        // 29 at 100, hp 20 gives 100/20 = 5 > 4 and adds the warning, while hp 21 gives 4 and does
        // not.
        if ((currentHp = owner.getAttribute(2)) <= 0 || owner.getAttribute(29) / currentHp > 4) {
            buffer.append(ColorText.wrapColor("HP低于25%", 16711680 & 0xFFFFFF) + "\n");
        }
        MainCanvas.pendingTip = buffer.toString();
    }

    /**
     * Parses an item-use result: status, message, consumed item, optional buff, two ints, three
     * currency changes and an optional item block. The collected text is shown on the active unit
     * only when there is text and such a unit exists.
     */
    public static final void handleAttributeUpdate(PacketBuffer packet) {
        Hero hero;
        if ((hero = GameActions.player) == null) {
            return;
        }

        Inventory board;
        if ((board = hero.board) == null) {
            return;
        }

        byte result = packet.readByte();
        if (result < 0) {
            return;
        }

        StringBuffer message = new StringBuffer();
        String extra;
        if (!Util.isBlank(extra = packet.readString())) {
            message.append(extra + "\n");
        }

        short itemId;
        // A negative item id means nothing was consumed; otherwise an int is skipped and the stack
        // is reduced by the following byte.
        if ((itemId = packet.readShort()) >= 0) {
            packet.readInt();
            board.reduceStack(itemId, (int) packet.readByte());
        }

        short buffKey;
        if ((buffKey = packet.readShort()) > 0) {
            short value = packet.readShort();
            boolean handled;
            // Effects that `GameTables.applyTypedEffect` handles are only described. Others become
            // a bonus on the hero and are described through the BUFF template.
            if (handled = GameTables.applyTypedEffect(hero, buffKey, value)) {
                message.append(GameTables.describeEffect(buffKey, value) + "\n");
            } else {
                hero.addBonus(buffKey, value);
                message.append(GameUtil.fillPlaceholder("获得BUFF%U\n", GameTables.describeEffect(buffKey, value)));
            }
        }

        hero.refillMoves();

        int hp = packet.readInt();
        int mp = packet.readInt();
        // The two ints go into `attack` and `defense`, the same fields `readCharacter` and
        // `handleBattleUpdate` fill from their hp and mp values.
        hero.attack = hp;
        hero.defense = mp;

        int copperChange = packet.readInt();
        // A null buffer is passed, so these currency gains do not add to `message`.
        hero.appendGainText(11, copperChange, (StringBuffer) null);

        int goldChange = packet.readInt();
        hero.appendGainText(12, goldChange, (StringBuffer) null);

        int prestigeChange = packet.readInt();
        hero.appendGainText(13, prestigeChange, (StringBuffer) null);

        boolean hasItems;
        if (hasItems = packet.readBoolean()) {
            formatItemMessage(packet, 0);
            message.append(packet.getFirstText());
        }

        if (!Util.isBlank(message.toString()) && MainCanvas.getActiveUnit() != null) {
            MainCanvas.getActiveUnit().setNotice(message.toString());
        }
    }


    /**
     * Reply type 12502. A negative code logs the error with its number and sets `defaultRole` to
     * `STATE_ERROR`. Code 2 adds a reward block and card counts. Then come a flag that may clear
     * `linkedId`, an expired-hireling list, a logged-in flag and a flag that may clear
     * `linkedState`.
     */
    private static final void handleLoginResult(PacketBuffer p) {
        int resultCode;
        if ((resultCode = p.readByte()) < 0) {
            String error = p.readString();
            // The error text and the code, as a decimal string, fill the two slots of the
            // template.
            ChatLog.addEventText(GameUtil.fillTemplate("%U,错误码%U", new String[]{error, "" + resultCode}));
            defaultRole = STATE_ERROR;
            return;
        } else if (resultCode == 2) {
            handlePackInfo(p);
            applyCardCounts(p);
        }

        int flag = p.readBoolean() ? 1 : 0;
        if (flag == 0 && GameActions.player != null) {
            GameActions.player.linkedId = -1;
        }
        removeExpiredHirelings(p);

        if (p.readBoolean()) defaultRole = STATE_LOGGED_IN;
        flag = p.readBoolean() ? 1 : 0;

        if (flag == 0 && GameActions.player != null) GameActions.player.linkedState = 0;

        GameActions.resetActionQueue(false, false);
        ScreenBuilder.showStateTwo();
        ScreenBuilder.showStateFour();
    }


    /**
     * Decodes one battle participant. If the id is the local player, the player or a copy of it is
     * returned with the battle values; otherwise a new `Unit` carries all decoded fields.
     */
    public static final Hero readCharacter(PacketBuffer packet) {
        int characterId = packet.readInt();
        byte replacementFlag = packet.readByte();
        String characterName = packet.readString();
        byte slot = packet.readByte();
        int hp = packet.readInt();
        int maxHp = packet.readInt();
        int mp = packet.readInt();
        int maxMp = packet.readInt();
        int energy = packet.readInt();
        int grade;
        int bonusValue = 0;
        int penalty = 0;
        // Kinds 1, 2 and 4 send only the grade; every other kind also sends a bonus value and a
        // penalty.
        switch (replacementFlag) {
            case 1:
            case 2:
            case 4:
                grade = packet.readInt();
                break;
            default: {
                grade = packet.readInt();
                bonusValue = packet.readInt();
                penalty = packet.readInt();
            }
        }

        short squadSlot = -1;
        boolean usesVariantTemplate = false;
        // Only kind 5 carries the squad slot and whether a variant template is used.
        if (replacementFlag == 5) {
            squadSlot = packet.readShort();
            usesVariantTemplate = packet.readBoolean();
        }
        int statusValue = packet.readInt();
        int trainingPoints = packet.readInt();
        SkillItem skill = null;
        boolean hasSkill;
        if (hasSkill = packet.readBoolean()) skill = SkillItem.readItemSimple(packet);
        short speed = packet.readShort();

        Hero hero;
        if ((hero = GameActions.player) != null && hero.getId() == characterId) {
            // Kind 4 returns a copy, so the battle values do not overwrite the live player object;
            // a null copy drops the participant.
            if (replacementFlag == 4) {
                Hero copy;
                if ((copy = (Hero) hero.copy()) == null) {
                    return null;
                }
                copy.slot = slot;
                copy.energy = energy;
                copy.attack = hp;
                copy.defense = mp;
                return copy;
            }
            // Kind 5 looks up the companion by `squadSlot` in the player's equipment. Without the
            // variant template it is copied once first. In both cases a further copy is returned,
            // with `source` pointing at the object it was copied from.
            if (replacementFlag == 5) {
                Hero companion;
                if ((companion = (Hero) hero.findEquipment(squadSlot)) == null) {
                    return null;
                }
                if (!usesVariantTemplate && (companion = (Hero) companion.copy()) == null) {
                    return null;
                }
                Hero clone = (Hero) companion.copy();
                clone.source = companion;
                clone.slot = slot;
                clone.energy = energy;
                clone.attack = hp;
                clone.defense = mp;
                return clone;
            }
            // Any other kind writes the battle values into the live player object and returns it.
            hero.slot = slot;
            hero.energy = energy;
            hero.attack = hp;
            hero.defense = mp;
            return hero;
        }

        Unit pet = new Unit();
        pet.setKind(replacementFlag);
        pet.setId(characterId);
        pet.setName(characterName);
        pet.slot = slot;
        pet.attack = hp;
        pet.cacheA = maxHp;
        pet.defense = mp;
        pet.cacheB = maxMp;
        pet.energy = energy;
        // The grade is narrowed to a byte for `setPower`, e.g. 300 becomes 44.
        pet.setPower((byte) grade);
        pet.setBonusValue(bonusValue);
        pet.setPenalty(penalty);
        pet.statusValue = statusValue;
        pet.trainingPoints = trainingPoints;
        pet.gearA = skill;
        pet.setSpeed(speed);
        return pet;
    }


    /**
     * Builds a `BattleController` from a battle-start body and switches to state 30. The first int
     * is skipped, and `deadline` is milliseconds from now.
     */
    public static final void initBattle(PacketBuffer packet) {
        packet.readInt();
        byte mode = packet.readByte();
        byte outcome = packet.readByte();
        byte turnCount = packet.readByte();
        int deadline = packet.readInt();
        int pendingCount = packet.readInt();
        int delayTicks = packet.readInt();

        // Units are placed by their own slot into 34 positions. A null result or a slot outside
        // 0..33 is dropped, and a later unit with the same slot replaces an earlier one.
        Hero[] units = new Hero[34];
        byte unitCount = packet.readByte();
        Hero unit;
        for (int i = 0; i < unitCount; i++) {
            if ((unit = readCharacter(packet)) != null && unit.slot >= 0 && unit.slot < units.length)
                units[unit.slot] = unit;
        }

        BattleController ctx;
        (ctx = BattleController.createSimple(0L, units, null)).setMode(mode);
        ctx.setOutcome(outcome);
        ctx.turnCount = turnCount;
        ctx.deadline = System.currentTimeMillis() + deadline;
        ctx.pendingCount = pendingCount;
        ctx.delayTicks = delayTicks;
        ctx.setActed(false);

        MainCanvas.battleController = ctx;
        GameActions.requestState(30);
    }

    /**
     * Reply type 12506 (`buildSelectType`). The status is read before the controller and screen
     * checks, and the method returns silently if either is missing.
     */
    private static final void handleBattleUpdate(PacketBuffer packet) {

        byte status;
        status = packet.readByte();
        BattleController bcontext;
        if ((bcontext = MainCanvas.battleController) == null) {
            return;
        }

        BattleScreen gamecontext;
        if ((gamecontext = MainCanvas.battleScreen) == null) {
            return;
        }
        // Flag 64 on the battle screen is cleared for every update that gets this far, errors
        // included.
        gamecontext.setFlag(64, false);

        if (status < 0) {
            ScreenBuilder.showNotice(TextTable.getText(14), packet.readString(), true);
            return;

        } else if (status == 0 && packet.readByte() != 4) {
            // Status 0 reads a sub byte: anything but 4 only updates `pendingCount`. Sub 4, and
            // any positive status, continue to the full turn update below.
            bcontext.pendingCount = packet.readInt();
            return;
        }

        byte state = packet.readByte();
        byte turnCount = packet.readByte();
        int deadline = packet.readInt();
        int pendingCount = packet.readInt();

        bcontext.setOutcome(state);
        bcontext.turnCount = turnCount;
        bcontext.deadline = System.currentTimeMillis() + (long) deadline;
        bcontext.pendingCount = pendingCount;
        bcontext.setActed(false);

        // Per-slot stats: key, hp, mp, energy, health and points. Slots without a unit are read
        // and skipped.
        byte slots = packet.readByte();
        for (byte i = 0; i < slots; i++) {
            byte key = packet.readByte();
            int hp = packet.readInt();
            int mp = packet.readInt();
            int energy = packet.readInt();
            int health = packet.readInt();
            int points = packet.readInt();

            Hero unit = (Hero) bcontext.unitAt(key);
            if (unit != null) {
                unit.attack = hp;
                unit.defense = mp;
                unit.energy = energy;
                unit.setHealth(health);
                unit.trainingPoints = points;
            }
        }

        // Actions arrive as byte arrays and are turned into `ScriptAction`s in order.
        int actionCount = packet.readByte();

        for (byte i = 0; i < actionCount; i++) {
            ScriptAction action = ScriptAction.fromBytes(packet.readBytes());
            bcontext.addAction(action);
        }

        gamecontext.prepareBattle();
        // A non-zero outcome ends the battle: the timer is reset and the result block is parsed.
        if (state != 0) {
            gamecontext.resetTimer();
            boolean flag;
            Hero localPlayer;

            if (flag = packet.readBoolean()) {
                byte sub;

                // Sub 4 carries arena points and rank; any other value carries a reward block
                // followed by card counts.
                if ((sub = packet.readByte()) == 4) {
                    int arenaPoints = packet.readInt();
                    int arenaRank = packet.readInt();
                    if ((localPlayer = GameActions.player) != null) {
                        localPlayer.bonusU = arenaPoints;
                        localPlayer.arenaRank = arenaRank;
                    }
                } else {
                    handlePackInfo(packet);
                    applyCardCounts(packet);
                }
            }

            if (!(flag = packet.readBoolean()) && (localPlayer = GameActions.player) != null) {
                localPlayer.linkedId = -1;
            }

            if (!(flag = packet.readBoolean()) && (localPlayer = GameActions.player) != null) {
                localPlayer.linkedState = 0;
            }

            removeExpiredHirelings(packet);
            GameActions.resetActionQueue(false, true);
            ScreenBuilder.showStateTwo();
            ScreenBuilder.showStateFour();
        }
    }

	/**
	 * `num1` joins the team of `id`. Nothing happens if the team unit is unknown, and the chat
	 * line appears only when `addMember` reports success and the team shares the player's slot.
	 */
	private static final void handleTeamJoin(PacketBuffer packet)
	{
		int num1 = packet.readInt();
		int id;
		Unit2 djMember;
		if ((djMember = GameActions.findUnit(id = packet.readInt())) == null)
			return;
		Unit2 djSelf = GameActions.findUnit(num1);
		boolean sameTeam;
		if ((sameTeam = djMember.addMember(djSelf)) && Unit2.sameSlot(GameActions.player, djMember))
		{
			int num2 = GameActions.getPlayerId();
			ScreenBuilder.showStateTwo();
			// A participant that is the player is named by `TextTable` entry 214; others get their
			// name wrapped in colour.
			String team1 = (djSelf != null) ? ((num1 == num2) ? TextTable.getText(214) : ColorText.wrapColor(djSelf.getName(), 65280)) : "\u961f\u5458"; // 队员
			String team2 = (djMember != null) ? ((id == num2) ? TextTable.getText(214) : ColorText.wrapColor(djMember.getName(), 65280)) : "\u961f\u957f"; // 队长
			String msg = GameUtil.fillTemplate("%U\u5df2\u7ecf\u52a0\u5165%U\u7684\u961f\u4f0d", new String[] { team1, team2 });
			ChatMessage.sendText(msg, true);
		}
	}

	/**
	 * `id2` leaves `id1`'s team and is placed at (`posX`, `posY`).
	 */
	private static final void handleTeamLeave(PacketBuffer packet)
	{
		int id1 = packet.readInt();
		int id2 = packet.readInt();
		byte posX = packet.readByte();
		byte posY = packet.readByte();
		Unit2 djMember = GameActions.findUnit(id1);
		Unit2 djLeader = GameActions.findUnit(id2);
		// The slot check is made before the removal below.
		boolean sameTeam = Unit2.sameSlot(GameActions.player, djMember);
		if (djMember != null) djMember.removeUnitById(id2);
		if (djLeader != null) djLeader.setGridPos(posX, posY);
		if (sameTeam)
		{
			int num = GameActions.getPlayerId();
			ScreenBuilder.showStateTwo();
			String team1 = (djLeader != null) ? ((id2 == num) ? TextTable.getText(214) : ColorText.wrapColor(djLeader.getName(), 65280)) : "\u961f\u5458"; // 队员
			String team2 = (djMember != null) ? ((id1 == num) ? TextTable.getText(214) : ColorText.wrapColor(djMember.getName(), 65280)) : "\u961f\u957f"; // 队长
			String msg = GameUtil.fillTemplate("%U\u5df2\u7ecf\u79bb\u5f00%U\u7684\u961f\u4f0d", new String[] { team1, team2 });
			ChatMessage.sendText(msg, true);
		}
	}

	/**
	 * Reply to `buildRequestList` (13507): a non-zero status is an alert, zero is recorded.
	 */
	private static final void handleTextResult(PacketBuffer packet)
	{
		byte result;
		if ((result = packet.readByte()) != 0)
		{
			ScreenBuilder.showAlert(packet.readString());
		}
		else
		{
			setLastPacket(13507, packet);
		}
	}

	/**
	 * Removes one unit, then applies a team-link list through `refreshTeamLinks`.
	 */
	private static final void handleMemberRemove(PacketBuffer packet)
	{
		int id;
		GameActions.removeUnit(id = packet.readInt());
		refreshTeamLinks(packet);
	}

	private static final void handleMemberDelete(PacketBuffer packet)
	{
		int id;
		GameActions.removeUnit(id = packet.readInt());
	}

	private static final void handleNoticeReply(PacketBuffer packet)
	{
		// Reply to `buildTypedValue` (13506).
		byte result;
		if ((result = packet.readByte()) != 0)
		{
			ScreenBuilder.showNotice(TextTable.getText(14), packet.readString(), true);
		}
		else
		{
			setLastPacket(13506, packet);
		}
	}

	/**
	 * Applies a state block. The header is a scene id (an int, followed by a short when
	 * `GameTables.isIdRange10000To15000` accepts it), the player's cell, then a flag int listing
	 * which blocks follow. With no player nothing is read.
	 */
	public static void applyStateChange(PacketBuffer packet)
	{
		Hero hero;
		if ((hero = GameActions.player) == null)
			return;
		int id = packet.readInt();
		int shownId = id;
		// For an id the check accepts, the short becomes `baseSceneId`, while the int id is still
		// what the 64 and 256/512 blocks compare and pass on.
		if (GameTables.isIdRange10000To15000(id))
			shownId = packet.readShort();
		GameActions.baseSceneId = (short) shownId;
		hero.setGridPos(packet.readByte(), packet.readByte());
		int flags = packet.readInt();
		// Taken before the loop because the map block needs to know whether a hero block was
		// present, which chooses between states 16 and 15.
		boolean hasHeroState = (flags & 2) != 0;
		// every set bit of flags is followed by its own block of data, lowest bit first
		for (int b = 0; b < 32; ++b)
		{
			// `mask` holds exactly one bit, so each pass matches at most one case. Bits without a
			// case read nothing, so data may only accompany the bits handled here.
			int mask = flags & (1 << b);
			if (mask != 0)
			{
				switch(mask)
				{
					case 2:
						readHeroState(packet, hero);
						break;
					case 4:
						hero.rawData = packet.readBytes();
						break;
					case 8:
					{
						if (hero != null)
						{
							// Bit 8 replaces the creature array with ten empty slots, then adds
							// each decoded creature.
							hero.creatures = new Quest5[10];
							byte slotCount = packet.readByte();
							for (int i = 0; i < slotCount; i++)
							{
								hero.addCreature(Quest5.fromBytes(packet.readBytes()));
							}
						}
						break;
					}
					case 16:
					{
						// Bit 16: the whole gear list is read before the inventory is created or
						// cleared, then placed in one step.
						Vector gears = readGearList(packet);
						Inventory gearSet;
						if ((gearSet = hero.board) == null)
						{
							gearSet = new Inventory(hero);
							hero.board = gearSet;
						}
						else
						{
							gearSet.clearAll();
						}
						gearSet.placeAll(gears);
						GameActions.refreshHero();
						break;
					}
					case 32:
						// Bit 32: skills, each followed by its level byte.
						hero.items = readSkillList(packet, true);
						break;
					case 64:
					{
						// Bit 64: the actor list. The map is cleared only when the current scene
						// id differs from this block's id.
						if (GameActions.getSceneId() != id)
						{
							GameActions.clearMap();
						}
						short actorCount = packet.readShort();
						Unit2[] actors = new Unit2[actorCount];
						for (int i = 0; i < actorCount; i++)
						{
							actors[i] = readUnitState(packet, new Unit2((byte) 3));
						}
						// Previous actors are looked up with `findUnit` while the new table is
						// still local. Graphics can therefore be carried over before the table is
						// installed.
						Hashtable table = new Hashtable();
						for (int i = 0; i < actors.length; i++)
						{
							Unit2 actor;
							if ((actor = actors[i]) != null)
							{
								Unit2 previous;
								if ((previous = GameActions.findUnit(actor.getId())) != null)
								{
									// keep what was already loaded for an actor that stays on the map
									actor.setGraphic(previous.getGraphic());
									Sprite look;
									// An attached object's graphic is reused only when both actors
									// have an attached object with the same code.
									if (previous.getAttached() != null && actor.getAttached() != null && (look = previous.getAttached().getGraphic()) != null
											&& previous.getAttached().getCode() == actor.getAttached().getCode())
									{
										actor.getAttached().setGraphic(look);
										actor.getAttached().syncGraphic();
									}
								}
								table.put(new Integer(actor.getId()), actor);
							}
						}
						GameActions.activeActors = table;
						for (int i = 0; i < actors.length; i++)
						{
							Unit2 actor;
							if ((actor = actors[i]) != null)
							{
								// Refreshes are posted only for graphics still missing after the
								// carry-over: 64 for attached objects, 32 for the actor itself.
								if (actor.getAttached() != null && actor.getAttached().getGraphic() == null)
								{
									RefreshWorker.post(64, actor);
								}
								if (actor.getGraphic() == null)
								{
									RefreshWorker.post(32, actor);
								}
							}
						}
						// The player's member list is cleared, then the following team-link list
						// rebuilds it.
						hero.clearMembers();
						refreshTeamLinks(packet);
						int targetId;
						// With a positive `targetId`, a landmark target is refreshed, directly if
						// it is the player and through `RefreshWorker` otherwise. Without a
						// target, the player is refreshed if it is a landmark.
						if ((targetId = hero.targetId) > 0)
						{
							Unit2 target;
							if ((target = GameActions.findUnit(targetId)) != null && target.isLandmark())
							{
								if (target.getId() == GameActions.getPlayerId())
								{
									target.refresh();
								}
								else
								{
									RefreshWorker.post(32, target);
								}
							}
						}
						else if (hero.isLandmark())
						{
							hero.refresh();
						}
						break;
					}
					case 256:
					case 512:
					{
						// Bits 256 and 512: map bytes, name and province, then an effect id. Tiles
						// of the current scene are copied into the new map before it replaces
						// `GameActions.currentScene`.
						TileMap map = loadMapData(packet.readBytes(), packet.readString(), packet.readString(), id);
						Effect.start(packet.readByte());
						if (map != null)
						{
							map.copyTilesFrom(GameActions.currentScene);
						}
						GameActions.currentScene = map;
						if (hasHeroState)
						{
							GameActions.requestState(16);
						}
						else
						{
							GameActions.requestState(15);
						}
						break;
					}
					case 1024:
					{
						// Bit 1024: a script blob. A non-empty one is decoded with `ByteCodec`,
						// and a decode failure passes null to `Quest2.parseQuests`.
						byte[] script = packet.readBytes();
						try
						{
							if (script.length > 0)
							{
								script = ByteCodec.decode(script);
							}
						}
						catch (Exception ex)
						{
							script = null;
						}
						GameActions.setEntities(Quest2.parseQuests(script));
						GameActions.onMapScriptsChanged();
						GameActions.refreshAll(false, true);
						break;
					}
					case 2048:
						readCharacterProfiles(packet);
						break;
					case 4096:
						// Bit 4096: script branches follow only when at least one unit was read.
						if (readUnits(packet))
						{
							readScriptBranches(packet);
						}
						break;
					case 8192:
						loadImageBatch(packet);
						break;
					case 16384:
					{
						// Bit 16384: map name and two map values; the name is applied only when a
						// scene exists.
						String mapName = packet.readString();
						TileMap map;
						if ((map = GameActions.currentScene) != null && mapName != null)
						{
							map.name = mapName;
						}
						GameActions.mapPrimaryValue = packet.readInt();
						GameActions.mapSecondaryValue = packet.readInt();
						break;
					}
					case 32768:
					{
						// Bit 32768: like 16384, but with a region id first and two mode bytes
						// last.
						GameActions.regionId = packet.readInt();
						String mapName = packet.readString();
						GameActions.mapPrimaryValue = packet.readInt();
						GameActions.mapSecondaryValue = packet.readInt();
						GameActions.mapPrimaryMode = packet.readByte();
						GameActions.mapSecondaryMode = packet.readByte();
						TileMap map;
						if ((map = GameActions.currentScene) != null && mapName != null)
						{
							map.name = mapName;
						}
						break;
					}
					case 65536:
						// Bit 65536: the announcement is stored and queued as a prompt.
						GameActions.announcement = packet.readString();
						MainCanvas.queuePrompt("\u6e38\u620f\u516c\u544a", GameActions.announcement); // 游戏公告
						break;
					case 1048576:
					{
						// Bit 1048576: a quick list, then an optional full item that becomes
						// `gearA` on the player and on its attached pet; without it both are
						// cleared.
						Vector quickList = SkillItem.readItemList(packet);
						boolean hasDetail = packet.readBoolean();
						Hero pet = (ItemBox) hero.getAttached();
						if (hasDetail)
						{
							hero.gearA = SkillItem.readItemFull(packet);
							if (null != pet)
							{
								pet.gearA = hero.gearA;
							}
						}
						else
						{
							hero.gearA = null;
							if (null != pet)
							{
								pet.gearA = null;
							}
						}
						hero.events = quickList;
						break;
					}
					case 4194304:
						// Bit 4194304: activity info, present only when the boolean is true.
						if (packet.readBoolean())
						{
							ActivityInfo.read(packet);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Builds a `TileMap` for `mapId`. Empty or null bytes give an empty map with layer and name
	 * set. Otherwise the bytes are decoded and parsed, and a parse failure returns null.
	 */
	private static final TileMap loadMapData(byte[] body, String mapName, String province, int mapId)
	{
		TextTable.setWelcomeText(province);
		if (body != null && body.length > 0)
		{
			try
			{
				// If decoding throws, the original bytes are parsed as they are.
				body = ByteCodec.decode(body);
			}
			catch (Exception ex)
			{
			}
			ByteArrayInputStream buffer = new ByteArrayInputStream(body);
			DataInputStream buffer2 = new DataInputStream(buffer);
			try
			{
				TileMap map;
				if ((map = TileMap.readFrom(buffer2)) != null)
				{
					map.setLayer(mapId);
					map.name = mapName;
				}
				return map;
			}
			catch (Exception ex2)
			{
				return null;
			}
			finally
			{
				// The streams are closed after the return value is computed, on success and
				// failure alike.
				Util.closeQuietly(buffer);
				Util.closeQuietly(buffer2);
			}
		}
		TileMap map = new TileMap();
		map.setLayer(mapId);
		map.name = mapName;
		return map;
	}

	private static final void loadImageBatch(PacketBuffer packet)
	{
		// Count and id are read unsigned: a count byte of -56 means 200 images, and an id short of
		// -1 means 65535.
		int count = packet.readByte() & 0xFF;
		int size = 0;
		for (int i = 0; i < count; ++i)
		{
			int id = packet.readShort() & 0xFFFF;
			byte[] data;
			if ((data = packet.readBytes()).length > 0)
			{
				size += data.length;
				// Only non-empty images are cached, so an empty entry never replaces an image
				// already in `byteCache`.
				ResourceLoader.byteCache.put(new Integer(id), data);
			}
		}
		// Three images of 10000 bytes total 30000, which reaches 28000 and shows the hint, but
		// only the first time.
		if (active && size >= 28000)
		{
			active = false;
			MainCanvas.queuePrompt(null, "跳图加载资源过大，建议在/cffff00'系统'/p->/cffff00'游戏设置'/p->/cffff00'画面设置'/p里"
					+ "将/cffff00<地图资源>/p设置为/cffff00简单/关闭/p，既省流量又流畅！");
		}
	}

	/**
	 * A zero or negative count reads nothing and returns false, which makes `applyStateChange`
	 * skip the script branches.
	 */
	public static boolean readUnits(PacketBuffer packet)
	{
		byte count;
		if ((count = packet.readByte()) <= 0)
			return false;
		for (int i = 0; i < count; ++i)
		{
			Unit unit;
			Unit.read(unit = new Unit(), packet);
			GameActions.registerUnit(unit);
		}
		return true;
	}

	public static void readScriptBranches(PacketBuffer packet)
	{
		// Skills are read first and shared, since every branch is decoded against the same list; a
		// branch whose id matches no scene unit is read and discarded.
		byte skillCount = packet.readByte();
		Vector skills = new Vector();
		for (int i = 0; i < skillCount; ++i)
		{
			skills.addElement(SkillItem.readItem(packet));
		}
		byte branchCount = packet.readByte();
		for (int i = 0; i < branchCount; ++i)
		{
			ScriptBranch branch = ScriptBranch.read(packet, skills);
			Unit unit;
			if ((unit = GameActions.findSceneUnit(branch.id)) != null)
			{
				unit.setOwner(branch);
			}
		}
	}

	public static void readCharacterProfiles(PacketBuffer packet)
	{
		// Each decoded profile is registered with `GameActions` in the order received.
		byte count = packet.readByte();
		for (int i = 0; i < count; ++i)
		{
			GameActions.registerProfile(CharacterProfile.decode(packet));
		}
	}

	/**
	 * Replaces the hero's attachments: `detachAll`, then the hero fields and a pet. Each hireling
	 * that follows has an expiry in milliseconds from now and a paired detail record. A true
	 * dragon flag sets bit 8192.
	 */
	public static void readHeroState(PacketBuffer packet, Hero hero)
	{
		if (hero == null)
		{
			hero = new Hero();
		}
		hero.detachAll();
		Hero.decodeInto(packet, hero);
		hero.attach(ItemBox.readPet(packet, hero));
		byte hirelingCount = packet.readByte();
		for (int i=0; i<hirelingCount; ++i)
		{
			Hireling hireling = new Hireling();
			hireling.itemId = packet.readShort();
			hireling.expireTime = System.currentTimeMillis() + packet.readInt();
			Hireling.readDetails(packet, hireling);
			hireling.pairedItem = Hireling.readDetails(packet, new Hireling());
			hero.addEquipment(hireling);
		}
		boolean hasDragon = packet.readBoolean();
		if (hasDragon)
		{
			hero.setBits(true, 8192);
		}
		hero.refresh();
		ScreenBuilder.showStateFour();
		GameActions.refreshHero();
	}

	/**
	 * Decodes a visible unit into the given Unit2 and returns that same object: base fields, a
	 * building attachment, equipment pairs, then caption, sub value and image id.
	 */
	private static Unit2 readUnitState(PacketBuffer packet, Unit2 unit)
	{
		Unit2.readFrom(packet, unit);
		unit.attach(ItemBox.readBuilding(packet, unit));
		byte equipCount = packet.readByte();
		for (int i = 0; i < equipCount; ++i)
		{
			Hireling equip = new Hireling();
			equip.itemId = packet.readShort();
			Hireling.readUpdate(equip, packet);
			equip.pairedItem = Hireling.readUpdate(new Hireling(), packet);
			unit.addEquipment(equip);
		}
		unit.setCaption(packet.readString());
		unit.setSub(packet.readInt());
		unit.setImageId(packet.readShort());
		return unit;
	}

	/**
	 * A list of teams, each a leader id with member ids. Members are added only when the leader is
	 * known. The slot display refreshes once at the end if the player was leader or member in any
	 * applied team.
	 */
	private static final void refreshTeamLinks(PacketBuffer packet)
	{
		short count = packet.readShort();
		boolean containsSelf = false;
		int playerId = GameActions.getPlayerId();
		for (int i = 0; i < count; ++i)
		{
			int leaderId;
			Unit2 leader = GameActions.findUnit(leaderId = packet.readInt());
			byte memberCount = packet.readByte();
			for (int j = 0; j < memberCount; ++j)
			{
				int memberId;
				Unit2 member = GameActions.findUnit(memberId = packet.readInt());
				if (leader != null)
				{
					leader.addMember(member);
					if (leaderId == playerId || memberId == playerId)
					{
						containsSelf = true;
					}
				}
			}
		}
		if (containsSelf)
		{
			ScreenBuilder.showStateTwo();
		}
	}

	public static Vector readGearList(PacketBuffer packet)
	{
		// A short count followed by full item records, decoded in order.
		short count = packet.readShort();
		Vector gears = new Vector();
		for (int i = 0; i < count; ++i)
		{
			gears.addElement(GameItem.decodeFull(packet));
		}
		return gears;
	}

	public static Vector readSkillList(PacketBuffer packet, boolean withLevel)
	{
		// When `withLevel` is true, a level byte follows each skill record and overwrites that
		// skill's level.
		short count = packet.readShort();
		Vector skills = new Vector();
		for (int i = 0; i < count; ++i)
		{
			SkillItem skill = SkillItem.readItem(packet);
			if (withLevel)
			{
				skill.level = packet.readByte();
			}
			skills.addElement(skill);
		}
		return skills;
	}

	/**
	 * Reads one role profile as sent in the role-list reply and the role-creation reply. Optional
	 * fields depend on flag bits read just before them.
	 */
	private static PlayerProfile readPlayerProfile(PacketBuffer packet)
	{
		PlayerProfile profile = new PlayerProfile();
		profile.setId(packet.readInt());
		profile.setName(packet.readString());
		profile.setSide(packet.readByte());
		profile.setRange(packet.readByte());
		profile.setLevel(packet.readByte());
		profile.setLevel(packet.readByte());
		profile.setMapName(packet.readString());
		profile.setCode(packet.readInt());
		profile.setSub(packet.readInt());
		profile.setMeta(packet.readInt());
		profile.setFlags(packet.readInt());
		if (profile.hasFlag(4))
		{
			// Flag 4: an expiry in minutes, e.g. 90 becomes now + 5,400,000 ms; for any short
			// value the product fits in an int.
			profile.setExpireTime(System.currentTimeMillis() + packet.readShort() * 60000);
		}
		if (profile.hasFlag(512))
		{
			// Flag 512: a boolean, followed by an expiry in minutes and a note only when it is
			// false.
			boolean flag = packet.readBoolean();
			if (!flag)
			{
				profile.addFlag(512);
				profile.setExpireTime(System.currentTimeMillis() + packet.readShort() * 60000);
				profile.setNote(packet.readString());
			}
		}
		if (profile.hasFlag(1024))
		{
			profile.setReady((byte) 1);
		}
		if (profile.hasFlag(524288))
		{
			profile.setSpecial(true);
		}
		return profile;
	}

	private static PacketBuffer buildMapIdPacket()
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(16001)).writeShort((short) GameActions.getSceneId());
		return packet;
	}

	/**
	 * Type 5000, answered through `handleSystemNotice`. `b` is the only caller-chosen value. The
	 * rest are the fixed numbers that pre-login HTTP URLs send as G and E, plus `clientCode` and
	 * `channelId`.
	 */
	public static PacketBuffer buildHandshakePacket(byte b)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(5000)).writeShort((short) 1000);
		packet.writeInt(320200);
		packet.writeInt(GameActions.clientCode);
		packet.writeByte((byte) 0);
		packet.writeString(GameActions.channelId);
		packet.writeByte(b);
		packet.writeByte((byte) 1);
		return packet;
	}

	/**
	 * Type 5002, answered by `handleServerInfo`: user name and password as strings, then
	 * `channelId`, an empty string and two zero bytes.
	 */
	public static PacketBuffer buildAccountPacket(String userName, String password)
	{
		PacketBuffer packet = new PacketBuffer(5002);
		packet.writeString(userName);
		packet.writeString(password);
		packet.writeString(GameActions.channelId);
		packet.writeString("");
		packet.writeByte((byte) 0);
		packet.writeByte((byte) 0);
		return packet;
	}

	/**
	 * Type 5007 with an empty body, answered by `handleMapObjects`.
	 */
	public static PacketBuffer buildAccountQueryPacket()
	{
		PacketBuffer packet;
		return (packet = new PacketBuffer(5007));
	}

	/**
	 * Type 1 with the account id and key, answered through case 1; `buildPlayerStatus` uses the
	 * same type with a different body.
	 */
	public static PacketBuffer buildConnectPacket()
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(1)).writeInt(GameActions.accountId);
		packet.writeInt(GameActions.accountKey);
		packet.writeByte((byte) 0);
		packet.writeInt(320200);
		packet.writeByte((byte) 1);
		return packet;
	}

	public static PacketBuffer buildRoleListPacket()
	{
		PacketBuffer packet;
		return (packet = new PacketBuffer(10001));
	}

	/**
	 * Writes side, range and level as bytes, code, sub and meta as ints, then the name. A null
	 * profile yields null, which `sendPacket` ignores.
	 */
	public static PacketBuffer buildCreateRolePacket(PlayerProfile profile)
	{
		if (profile == null)
		{
			return null;
		}
		byte sex = profile.getSide();
		byte job = profile.getRange();
		byte race = profile.getLevel();
		int headId = profile.getCode();
		int bodyId = profile.getSub();
		int weaponId = profile.getMeta();
		String name = profile.getName();
		PacketBuffer packet;
		(packet = new PacketBuffer(10002)).writeByte(sex);
		packet.writeByte(job);
		packet.writeByte(race);
		packet.writeInt(headId);
		packet.writeInt(bodyId);
		packet.writeInt(weaponId);
		packet.writeString(name);
		return packet;
	}

	/**
	 * Type 10003; the reply keeps only one short, see case 10003.
	 */
	public static PacketBuffer buildEnterRolePacket(int playerId)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(10003)).writeInt(playerId);
		return packet;
	}

	/**
	 * Type 10004, answered through case 10004's status check.
	 */
	public static PacketBuffer buildDeleteRolePacket(int playerId)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(10004)).writeInt(playerId);
		return packet;
	}

	/**
	 * Type 16006, whose reply goes through `dispatchPacketChecked`.
	 */
	public static PacketBuffer buildNameCheckPacket(String name)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(16006)).writeString(name);
		return packet;
	}

	/**
	 * Type 2, one of the two types for which `buildRequest` sends P instead of A. It writes the
	 * player id, a fixed int, `loginStage` (also sent as C), an empty string, a byte 1, the name
	 * and two more empty strings.
	 */
	public static PacketBuffer buildGameLoginPacket(int playerId, String name)
	{
		int clientId = GameActions.loginStage;
		PacketBuffer packet;
		(packet = new PacketBuffer(2)).writeInt(playerId);
		packet.writeInt(5308478);
		packet.writeInt(clientId);
		packet.writeString("");
		packet.writeByte((byte) 1);
		packet.writeString(name);
		String s = "";
		String s2 = "";
		packet.writeString(s);
		packet.writeString(s2);
		return packet;
	}

	/**
	 * Type 3; for this type `buildRequest` adds P after A, and the reply is read by case 3.
	 */
	public static PacketBuffer buildExitPacket(byte b)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(3)).writeByte(b);
		return packet;
	}

	/**
	 * Type 5001: the device name comes from `GameActions` rather than a parameter, and an empty
	 * string sits between it and `edition`.
	 */
	public static PacketBuffer buildRegisterPacket(String name, String address, String alias, String edition, String mac, int timeout)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(5001)).writeString(name);
		packet.writeString(address);
		packet.writeString(alias);
		packet.writeString(GameActions.deviceName);
		packet.writeString("");
		packet.writeString(edition);
		packet.writeString(mac);
		packet.writeInt(timeout);
		return packet;
	}

	/**
	 * 5243006 is 4194304 + 1048576 + 126, i.e. bits 2, 4, 8, 16, 32, 64, 1048576 and 4194304, all
	 * blocks `applyStateChange` handles. Bit 1024 is added only when no entities are loaded yet.
	 */
	public static PacketBuffer buildFullStateRequest()
	{
		int flags = 5243006;
		if (GameActions.getEntities() == null)
		{
			flags |= 1024;
		}
		return buildStateRequest(flags, true);
	}

	/**
	 * Type 10503: scene id, flag, the requested block bits, a count of short map ids, and a final
	 * zero byte. The ids are filled only when bit 8192 is requested and map data exists.
	 */
	public static PacketBuffer buildStateRequest(int bitmask, boolean flag)
	{
		PacketBuffer packet = new PacketBuffer(10503);
		packet.writeShort((short) GameActions.getSceneId());
		packet.writeBoolean(flag);
		packet.writeInt(bitmask);
		short[] arr = null;
		if ((bitmask & 8192) != 0)
		{
			arr = ResourceLoader.getCurrentMapData();
		}
		if (arr == null)
		{
			packet.writeByte((byte) 0);
		}
		else
		{
			packet.writeByte((byte) arr.length);
			for (int i = 0; i < arr.length; ++i)
			{
				packet.writeShort(arr[i]);
			}
		}
		packet.writeByte((byte) 0);
		return packet;
	}

	/**
	 * Type 10517: the id is narrowed to a short; the reply only matters when its status is
	 * negative.
	 */
	public static PacketBuffer buildMapQueryPacket(int playerId)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(10517)).writeShort((short) playerId);
		return packet;
	}

	/**
	 * Type 10506, answered by case 10506; the id goes out as a short followed by the two bytes.
	 */
	public static PacketBuffer buildJumpPacket(int playerId, byte mapIdA, byte mapIdB, int duration)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(10506)).writeShort((short) playerId);
		packet.writeByte(mapIdA);
		packet.writeByte(mapIdB);
		packet.writeInt(64);
		return packet;
	}

	public static PacketBuffer buildTeamPacket(int skillId, int targetId)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(10510)).writeInt(skillId);
		packet.writeInt(64);
		return packet;
	}

	/**
	 * Type 10511, answered by `handleServerMessage`.
	 */
	public static PacketBuffer buildTeamActionPacket(int playerId)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(10511)).writeInt(playerId);
		return packet;
	}

	/**
	 * Reply to `buildTeamActionPacket`: a negative type shows the text as a coloured tip;
	 * otherwise the reply is recorded.
	 */
	private static final void handleServerMessage(PacketBuffer packet)
	{
		byte type;
		if ((type = packet.readByte()) < 0)
		{
			String message;
			ChatLog.addTip(ColorText.wrapColor(message = packet.readString(), 16711680));
		}
		else
		{
			setLastPacket(packet.getType(), packet);
		}
	}

	/**
	 * Type 10513, answered by `handleNoticeDispatch` like 10512 and 10514.
	 */
	public static PacketBuffer buildNotePacket(int flag, String data)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(10513)).writeInt(flag);
		packet.writeString(data);
		return packet;
	}

	public static PacketBuffer buildReplyPacket(int id, String data)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(10514)).writeInt(id);
		packet.writeString(data);
		return packet;
	}

	public static PacketBuffer buildTeamQueryPacket(int data)
	{
		PacketBuffer packet;
		(packet = new PacketBuffer(10512)).writeInt(data);
		return packet;
	}

	/**
	 * Negative status: the text is an alert. Otherwise the packet is recorded after the status
	 * byte.
	 */
	private static final void handleNoticeDispatch(PacketBuffer packet)
	{
		byte ok;
		if ((ok = packet.readByte()) < 0)
		{
			ScreenBuilder.showAlert(packet.readString());
		}
		else
		{
			setLastPacket(packet.getType(), packet);
		}
	}

	/**
	 * Type 11004: if the id matches the current scene, `defaultRole` becomes `STATE_LOGGED_IN`;
	 * the body is only that int.
	 */
	private static final void handleRoleChange(PacketBuffer packet)
	{
		int mapId = packet.readInt();
		if (GameActions.getSceneId() == mapId)
		{
			defaultRole = STATE_LOGGED_IN;
		}
	}

    /**
     * Type 11003, answered by `handlePlayerStats`: each non-null entry is written as its first
     * short, then its second short widened to an int.
     */
    public static PacketBuffer buildShortPairs(Vector vector)
    {
        if (vector == null)
        {
            return null;
        }
        PacketBuffer pkt = new PacketBuffer(11003);
        pkt.writeByte((byte) vector.size());
        for (int i = 0; i < vector.size(); i++)
        {
            short[] t = (short[]) vector.elementAt(i);
            if (t == null)
            {
                continue;
            }
            pkt.writeShort(t[0]);
            pkt.writeInt(t[1]);
        }
        return pkt;
    }

    public static PacketBuffer buildItemAction(byte kind, byte sub, GameItem item, short index)
    {
        return buildItemActionEx(kind, sub, item, index, false);
    }

    /**
     * Type 12001: after kind, sub and item kind, sub 1 writes `index` as a byte, 4 the item id,
     * and 6 `index` as a short. For other subs only fusion materials get the short index. The
     * overlap flag closes every packet.
     */
    public static PacketBuffer buildItemActionEx(byte kind, byte sub, GameItem item, short index, boolean overlap)
    {
        if (item == null)
        {
            return null;
        }
        PacketBuffer pkt = new PacketBuffer(12001);
        pkt.writeByte(kind);
        pkt.writeByte(sub);
        pkt.writeByte((byte) item.kind);
        if (sub == 1)
        {
            pkt.writeByte((byte) index);
        }
        else if (sub == 4)
        {
            pkt.writeInt(item.itemId);
        }
        else if (sub == 6)
        {
            pkt.writeShort(index);
        }
        else if (item.isFusionMaterial())
        {
            pkt.writeShort(index);
        }
        pkt.writeBoolean(overlap);
        return pkt;
    }

    public static PacketBuffer buildSkillCast(byte skillType, short skillIndex, int targetMask, boolean special, boolean confirmed)
    {
        // Type 12015, answered by `handleCommandReply`.
        PacketBuffer pkt = new PacketBuffer(12015);
        pkt.writeByte(skillType);
        pkt.writeShort(skillIndex);
        pkt.writeInt(targetMask);
        pkt.writeBoolean(true);
        pkt.writeBoolean(confirmed);
        return pkt;
    }

    /**
     * Type 12043: on the same scene the player moves to the cell; on a different scene
     * `defaultRole` becomes `STATE_LOGGED_IN` instead.
     */
    public static final void handleEventReply(PacketBuffer pkt)
    {
        int mapId = pkt.readInt();
        byte gx = pkt.readByte();
        byte gy = pkt.readByte();
        if (GameActions.getSceneId() == mapId)
        {
            Unit2 player = GameActions.player;
            if (player != null)
            {
                player.setGridPos(gx, gy);
            }
        }
        else
        {
            defaultRole = PacketBuilder.STATE_LOGGED_IN;
        }
    }

    /**
     * Negative result: the text is shown as info and nothing is recorded; otherwise the packet is
     * recorded after the result byte.
     */
    private static final void handleCommandReply(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result < 0)
        {
            String errorText = pkt.readString();
            ScreenBuilder.showInfo(errorText);
            return;
        }
        setLastPacket(pkt.getType(), pkt);
    }

    /**
     * Type 12501 with an empty body, sent by `heartbeat` with an HTTP receiver and by
     * `sendPeriodic` on the socket.
     */
    public static PacketBuffer buildHeartbeat()
    {
        return new PacketBuffer(12501);
    }

    public static PacketBuffer buildSetFlag2(int value)
    {
        // Type 12503; a successful reply continues as a battle start read by `initBattle`.
        PacketBuffer pkt = new PacketBuffer(12503);
        pkt.writeShort((short) value);
        return pkt;
    }

    public static PacketBuffer buildSetLevel(int level)
    {
        PacketBuffer pkt = new PacketBuffer(12508);
        pkt.writeInt(level);
        return pkt;
    }

    public static PacketBuffer buildGetStatus()
    {
        return new PacketBuffer(12509);
    }

    /**
     * The second array is announced by a boolean, so the reader knows whether a second byte block
     * follows.
     */
    public static PacketBuffer buildBlobSend(byte type, byte[] primary, byte[] secondary)
    {
        PacketBuffer pkt = new PacketBuffer(12505);
        pkt.writeByte(type);
        pkt.writeBytes(primary);
        if (secondary == null)
        {
            pkt.writeBoolean(false);
        }
        else
        {
            pkt.writeBoolean(true);
            pkt.writeBytes(secondary);
        }
        return pkt;
    }

    public static PacketBuffer buildSelectType(byte type)
    {
        // Type 12506, answered by `handleBattleUpdate`.
        PacketBuffer pkt = new PacketBuffer(12506);
        pkt.writeByte(type);
        return pkt;
    }

    public static PacketBuffer buildValueSend(byte valueType, int value)
    {
        PacketBuffer pkt = new PacketBuffer(13501);
        pkt.writeInt(value);
        pkt.writeByte(valueType);
        return pkt;
    }

    public static PacketBuffer buildIdRequest2(int targetId)
    {
        PacketBuffer pkt = new PacketBuffer(12507);
        pkt.writeInt(targetId);
        return pkt;
    }

    public static PacketBuffer buildRequestList()
    {
        return new PacketBuffer(13507);
    }

    /**
     * Type 13506: the value is a byte for type 1, an int for 2 and 4, and absent for any other
     * type.
     */
    public static PacketBuffer buildTypedValue(byte valueType, int value)
    {
        PacketBuffer pkt = new PacketBuffer(13506);
        pkt.writeByte(valueType);
        switch (valueType)
        {
            case 1:
                pkt.writeByte((byte) value);
                break;
            case 2:
                pkt.writeInt(value);
                break;
            case 4:
                pkt.writeInt(value);
                break;
            default:
                break;
        }
        return pkt;
    }

    public static PacketBuffer buildTargetType(int targetId, byte action)
    {
        PacketBuffer pkt = new PacketBuffer(10508);
        pkt.writeInt(targetId);
        pkt.writeByte(action);
        return pkt;
    }

    public static PacketBuffer buildRequestById(int targetId)
    {
        PacketBuffer pkt = new PacketBuffer(11006);
        pkt.writeInt(targetId);
        return pkt;
    }

    public static PacketBuffer buildItemQuery(short index)
    {
        PacketBuffer pkt = new PacketBuffer(14001);
        pkt.writeShort(index);
        return pkt;
    }

    public static PacketBuffer buildSlotUse(int itemId, byte zone)
    {
        PacketBuffer pkt = new PacketBuffer(14003);
        pkt.writeInt(itemId);
        pkt.writeByte(zone);
        return pkt;
    }

    public static PacketBuffer buildSlotClear(int itemId, byte zone)
    {
        PacketBuffer pkt = new PacketBuffer(14006);
        pkt.writeInt(itemId);
        pkt.writeByte(zone);
        return pkt;
    }

    /**
     * Replies to `buildSlotUse`, `buildSlotClear` and `buildRoomJoin` (14003 to 14006).
     */
    private static final void handleStatusResult(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result < 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.showNotice(TextTable.getText(14), msg, true);
        }
        else
        {
            setLastPacket(pkt.getType(), pkt);
        }
    }

    /**
     * Starts as 14004 and switches to 14005 when `selfJoin` is false; `role` is 1 for a hero whose
     * type is 4, otherwise 0.
     */
    public static PacketBuffer buildRoomJoin(Hero hero, int value, boolean selfJoin)
    {
        PacketBuffer pkt = new PacketBuffer(14004);
        if (!selfJoin)
        {
            pkt.setType((short) 14005);
        }
        byte role = 0;
        if (hero != null && hero.getType() == 4)
        {
            role = 1;
        }
        pkt.writeByte(role);
        pkt.writeInt(value);
        return pkt;
    }

    /**
     * Prices are appended only when `GameTables.isSpecialItemId` accepts the key; the flag written
     * before them tells the reader whether they follow.
     */
    public static PacketBuffer buildPlayerInfo(short key, SkillItem skillItem)
    {
        if (skillItem == null)
        {
            return null;
        }
        boolean special = GameTables.isSpecialItemId(key);
        PacketBuffer pkt = new PacketBuffer(14002);
        pkt.writeShort(key);
        pkt.writeInt(skillItem.itemId);
        pkt.writeInt(skillItem.level);
        pkt.writeBoolean(special);
        if (special)
        {
            pkt.writeInt(skillItem.goldCost);
            pkt.writeInt(skillItem.silverCost);
            pkt.writeInt(skillItem.copperCost);
        }
        return pkt;
    }

    /**
     * Sends the keys of `GameActions.itemTable` and `objectTable`, each list prefixed by its byte
     * count. Hashtable enumeration order is unspecified, so the keys appear in no particular
     * order.
     */
    public static PacketBuffer buildMapList(short key)
    {
        PacketBuffer pkt = new PacketBuffer(14501);
        pkt.writeShort(key);
        short[] itemKeys = new short[GameActions.itemTable.size()];
        int idx = 0;
        Enumeration keys = GameActions.itemTable.keys();
        while (keys.hasMoreElements())
        {
            itemKeys[idx++] = ((Integer) keys.nextElement()).shortValue();
        }
        pkt.writeByte((byte) itemKeys.length);
        for (int i = 0; i < itemKeys.length; i++)
        {
            pkt.writeShort(itemKeys[i]);
        }
        short[] objKeys = new short[GameActions.objectTable.size()];
        idx = 0;
        keys = GameActions.objectTable.keys();
        while (keys.hasMoreElements())
        {
            objKeys[idx++] = ((Integer) keys.nextElement()).shortValue();
        }
        pkt.writeByte((byte) objKeys.length);
        for (int i = 0; i < objKeys.length; i++)
        {
            pkt.writeShort(objKeys[i]);
        }
        return pkt;
    }

    /**
     * Reply 14501: on success the packet is rewound before recording.
     */
    private static final void handleMapList(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result < 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.showNotice(TextTable.getText(14), msg, true);
        }
        else
        {
            pkt.rewind();
            setLastPacket(pkt.getType(), pkt);
        }
    }

    public static PacketBuffer buildSwapItems(short a, short b)
    {
        PacketBuffer pkt = new PacketBuffer(14502);
        pkt.writeShort(a);
        pkt.writeShort(b);
        return pkt;
    }

    /**
     * Reply to `buildSwapItems`: a success carries card counts, which are applied before
     * recording.
     */
    private static final void handleSwapResult(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result != 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.showNotice(TextTable.getText(14), msg, true);
            return;
        }
        applyCardCounts(pkt);
        setLastPacket(14502, pkt);
    }

    public static PacketBuffer buildMoveItem(short from, short to, int mode)
    {
        PacketBuffer pkt = new PacketBuffer(14503);
        pkt.writeShort(from);
        pkt.writeShort(to);
        pkt.writeInt(mode);
        return pkt;
    }

    /**
     * Reply to `buildMoveItem`: after the card counts, a report block is parsed against
     * `Quest5.lastQuestId` and shown as a tip, then the packet is recorded.
     */
    private static final void handleMoveResult(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result != 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.showNotice(TextTable.getText(14), msg, true);
            return;
        }
        applyCardCounts(pkt);
        Hero hero = GameActions.player;
        int baseId = Quest5.lastQuestId;
        PacketBuffer buf = pkt;
        String text = describeReportEx(hero, baseId, buf, true);
        setLastPacket(14503, pkt);
    }

    /**
     * Type 14505: card counts, then a report for `taskId`, then the task is announced in chat and
     * removed from the player. A negative id stops before anything else is read.
     */
    private static final void handleTaskComplete(PacketBuffer pkt)
    {
        Hero hero = GameActions.player;
        if (hero == null)
        {
            return;
        }
        short taskId = pkt.readShort();
        if (taskId < 0)
        {
            return;
        }
        applyCardCounts(pkt);
        PacketBuffer buf = pkt;
        String text = describeReportEx(hero, taskId, buf, true);
        Quest5 task;
        if ((task = hero.findCreature(taskId)) != null)
        {
            // `charCount` is how many wide characters fit across the screen, and twice that is the
            // tip limit, e.g. 240 / 12 = 20 gives 40. Longer messages also get a truncated tip;
            // the chat line is added in every case.
            int charCount = MainCanvas.screenWidth / GameUtil.cjkCharWidth;
            String msg = GameUtil.fillTemplate("【完成任务/c00ff00%U/p】%U", new String[]
                    {
                        task.name, task.hint
                    });
            if (msg.length() > charCount * 2)
            {
                ChatLog.addTip(msg.substring(0, charCount * 2) + "...");
            }
            ChatMessage chat = new ChatMessage(6, -1, "", msg, (byte) 0);
            ChatMessage.addMessage(chat, false);
            hero.removeCreature(task);
        }
        GameActions.refresh(false);
        if (hero.hasPendingMail())
        {
            ScreenBuilder.showAlert("更多的奖励已发到您的任务邮箱，请及时领取！");
        }
    }

    /**
     * Type 14506: a boolean chooses between a report for an existing task id and a new task in
     * bytes, which is added and announced as in `handleTaskComplete`.
     */
    private static final void handleTaskTake(PacketBuffer pkt)
    {
        Hero hero = GameActions.player;
        if (hero == null)
        {
            return;
        }
        applyCardCounts(pkt);
        boolean hasId = pkt.readBoolean();
        if (hasId)
        {
            short taskId = pkt.readShort();
            if (taskId < 0)
            {
                return;
            }
            PacketBuffer buf = pkt;
            String text = describeReportEx(hero, taskId, buf, true);
        }
        else
        {
            byte[] raw = pkt.readBytes();
            Quest5 task = Quest5.fromBytes(raw);
            hero.addCreature(task);
            int charCount = MainCanvas.screenWidth / GameUtil.cjkCharWidth;
            String msg = GameUtil.fillTemplate("【接取任务/c00ff00%U/p】%U", new String[]
                    {
                        task.name, task.title
                    });
            if (msg.length() > charCount * 2)
            {
                ChatLog.addTip(msg.substring(0, charCount * 2) + "...");
            }
            ChatMessage chat = new ChatMessage(6, -1, "", msg, (byte) 0);
            ChatMessage.addMessage(chat, false);
        }
        GameActions.refresh(false);
    }

    /**
     * Pairs of (sprite id, count); unknown ids are read and skipped.
     */
    private static final void applyCardCounts(PacketBuffer pkt)
    {
        byte count = pkt.readByte();
        for (int i = 0; i < count; i++)
        {
            byte cardId = pkt.readByte();
            byte cards = pkt.readByte();
            Quest2 sprite;
            if ((sprite = GameActions.findSpriteById(cardId, false)) != null)
            {
                sprite.setMode2(cards);
            }
        }
    }

    /**
     * Reads the experience and level layout, appending a text line for each gain to `msg`. The
     * fields after the level byte are present only when it is positive, and the same holds for the
     * second level byte.
     */
    public static void applyLevelUp(PacketBuffer pkt, Hero hero, StringBuffer msg)
    {
        if (pkt == null || hero == null)
        {
            return;
        }
        int exp;
        if ((exp = pkt.readInt()) > 0)
        {
            hero.setAttribute(0, exp);
            String text = GameUtil.fillPlaceholder("/cFFFF00经验%U/p\n", exp + "");
            msg.append(text);
        }
        int level;
        if ((level = pkt.readByte()) > 0)
        {
            String text = GameUtil.fillPlaceholder("/c00FF00恭喜你升了%U级/p", level + "");
            msg.append(text);
            hero.setAttribute(106, level);
            int maxHp = pkt.readInt();
            int maxMp = pkt.readInt();
            hero.setAttribute(5001, maxHp);
            hero.setAttribute(5002, maxMp);
            int skillPt;
            if ((skillPt = pkt.readShort()) > 0)
            {
                hero.setAttribute(5, skillPt);
                String sn = ColorText.wrapColor("技能点", 16776960);
                msg.append(sn + skillPt + "\n");
            }
            int aptPt;
            if ((aptPt = pkt.readByte()) > 0)
            {
                hero.setAttribute(4, aptPt);
                String an = ColorText.wrapColor("属性点", 16776960);
                msg.append(an + aptPt + "\n");
                hero.setBits(true, 16384);
            }
        }
        int antiBit;
        if ((antiBit = pkt.readInt()) > 0)
        {
            hero.setAttribute(119, antiBit);
            String ag = GameUtil.fillPlaceholder("/cFFFF00传奇经验%U/p\n", antiBit + "");
            msg.append(ag);
        }
        int level2;
        if ((level2 = pkt.readByte()) > 0)
        {
            String text = GameUtil.fillPlaceholder("/c00FF00恭喜你升了传奇等级%U级/p", level2 + "");
            msg.append(text);
            hero.setAttribute(118, level2);
            int lp = pkt.readInt();
            int lmp = pkt.readInt();
            hero.setAttribute(5003, lp);
            hero.setAttribute(5004, lmp);
        }
        // After any level gain the overlay and screens refresh. For range 3 with attribute 106
        // equal to 2, a guide may open and the method returns before `queueFlag`.
        if (level > 0 || level2 > 0)
        {
            UiPainter.initOverlay();
            hero.refillMoves();
            ScreenBuilder.showStateFour();
            ScreenBuilder.showStateTwo();
            if (hero.getRange() == 3 && hero.getAttribute(106) == 2)
            {
                if (GameActions.hasFlag(65536) && !GameActions.hasFlag(32))
                {
                    GameActions.showGuide(20);
                }
                return;
            }
            MainCanvas.queueFlag(1, true);
            if (hero.getRange() == 3 || hero.getRange() == 5)
            {
                ScreenBuilder.updateMenuButtons(PathFinder.game);
            }
        }
    }

    public static final String describeReport(Hero hero, int itemArg, PacketBuffer pkt)
    {
        // Same as `describeReportEx` with the top tip shown.
        return describeReportEx(hero, itemArg, pkt, true);
    }

    /**
     * Parses a task report: optional card bit, costs, currency gains, level block, pet block,
     * consumed items, item block, a flag and an optional city block. It returns the summary and,
     * when `showTip` is true, adds it as a top tip.
     */
    public static final String describeReportEx(Hero hero, int itemArg, PacketBuffer pkt, boolean showTip)
    {
        if (hero == null)
        {
            return "";
        }
        boolean hasCardData = pkt.readBoolean();
        if (hasCardData)
        {
            // set this id's bit in the hero's bit array
            short cardId = (short) itemArg;
            byte[] bits = hero.rawData;
            if (cardId >= 0 && bits != null)
            {
                // Sets bit `cardId` in the player's byte array, e.g. `cardId` 13 sets bit 5 of
                // byte 1; indices past the array are ignored.
                int byteIndex = cardId / 8;
                int bitIndex = cardId % 8;
                if (byteIndex >= 0 && byteIndex < bits.length)
                {
                    bits[byteIndex] |= 1 << bitIndex;
                }
            }
        }
        Inventory board = hero.board;
        if (board == null)
        {
            // Without a board the method returns here, leaving the rest of the report unread.
            return "";
        }
        StringBuffer summary = new StringBuffer();
        short gold1 = pkt.readShort();
        int leaf = pkt.readInt();
        int silver = pkt.readInt();
        // Costs are passed to `setAttribute` negated, and only positive costs are applied.
        if (gold1 > 0)
        {
            hero.setAttribute(11, -gold1);
        }
        if (leaf > 0)
        {
            hero.setAttribute(12, -leaf);
        }
        if (silver > 0)
        {
            hero.setAttribute(13, -silver);
        }
        int gold = pkt.readInt();
        if (gold > 0)
        {
            hero.setAttribute(12, gold);
            String text = Unit2.getCurrencyName(12) + gold + " ";
            summary.append(ColorText.wrapColor(text, 16776960));
        }
        int silver2 = pkt.readInt();
        if (silver2 > 0)
        {
            hero.setAttribute(13, silver2);
            String text = Unit2.getCurrencyName(13) + silver2 + " ";
            summary.append(ColorText.wrapColor(text, 16776960));
        }
        applyLevelUp(pkt, hero, summary);
        boolean hasPet = pkt.readBoolean();
        if (hasPet)
        {
            Object petKey = GameActions.player.getAttached();
            appendPetInfo(pkt, (Hero) petKey, summary);
        }
        byte itemCount = pkt.readByte();
        for (int i = 0; i < itemCount; i++)
        {
            int itemId = pkt.readInt();
            byte biginfo = pkt.readByte();
            byte repeat = pkt.readByte();
            // The slot byte is read unsigned, and the int before it is read and not used.
            board.reduceStack((short) Util.toUnsigned(biginfo), repeat);
        }
        formatItemMessage(pkt, 1);
        summary.append(pkt.getFirstText());
        boolean gotItem = pkt.readBoolean();
        // A true flag for a player whose id equals `GameActions.lastSlot` sets `defaultRole` to
        // `STATE_LOGGED_IN`.
        if (gotItem && hero.getId() == GameActions.lastSlot)
        {
            defaultRole = PacketBuilder.STATE_LOGGED_IN;
        }
        // The city block is one int followed by nine shorts. Each positive value adds a line, and
        // the national-prosperity line also shows the extra amount when that is positive.
        boolean hasCity = pkt.readBoolean();
        if (hasCity)
        {
            int cityValue;
            if ((cityValue = pkt.readInt()) > 0)
            {
                String text = GameUtil.fillPlaceholder("贡献度%U\n", cityValue + "");
                summary.append(text);
            }
            short prosperity;
            if ((prosperity = pkt.readShort()) > 0)
            {
                String text = GameUtil.fillPlaceholder("城市繁荣度%U\n", prosperity + "");
                summary.append(text);
            }
            short strength;
            if ((strength = pkt.readShort()) > 0)
            {
                String text = GameUtil.fillPlaceholder("城市军力%U\n", strength + "");
                summary.append(text);
            }
            short land;
            if ((land = pkt.readShort()) > 0)
            {
                String text = GameUtil.fillPlaceholder("国家土地%U\n", land + "");
                summary.append(text);
            }
            short npro = pkt.readShort();
            short adden = pkt.readShort();
            if (npro > 0)
            {
                String addStr = "";
                if (adden > 0)
                {
                    addStr = ColorText.wrapColor("+" + adden, 65280);
                }
                String text = GameUtil.fillPlaceholder("国家繁荣度%U\n", npro + addStr);
                summary.append(text);
            }
            short nchp;
            if ((nchp = pkt.readShort()) > 0)
            {
                String text = GameUtil.fillPlaceholder("国家民众数%U\n", nchp + "");
                summary.append(text);
            }
            short nwd;
            if ((nwd = pkt.readShort()) > 0)
            {
                String text = GameUtil.fillPlaceholder("国家木材%U\n", nwd + "");
                summary.append(text);
            }
            short nst;
            if ((nst = pkt.readShort()) > 0)
            {
                String text = GameUtil.fillPlaceholder("国家石材%U\n", nst + "");
                summary.append(text);
            }
            short nir;
            if ((nir = pkt.readShort()) > 0)
            {
                String text = GameUtil.fillPlaceholder("国家铁矿%U\n", nir + "");
                summary.append(text);
            }
            short nsp;
            if ((nsp = pkt.readShort()) > 0)
            {
                String text = GameUtil.fillPlaceholder("国家军力%U\n", nsp + "");
                summary.append(text);
            }
        }
        String text = summary.toString();
        if (showTip)
        {
            ChatLog.addTopTip(text, 0);
        }
        ScreenBuilder.showStateFour();
        return text;
    }

    public static PacketBuffer buildCloseWindow(short key)
    {
        PacketBuffer pkt = new PacketBuffer(14504);
        pkt.writeShort(key);
        return pkt;
    }

    /**
     * Reply to `buildCloseWindow`: success applies card counts before recording.
     */
    private static final void handleCloseWindow(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result != 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.showNotice(TextTable.getText(14), msg, true);
        }
        else
        {
            applyCardCounts(pkt);
            setLastPacket(14504, pkt);
        }
    }

    public static PacketBuffer buildLoginStart()
    {
        // Type 12003 with a fixed int 16, answered by `handleLoginStart`.
        PacketBuffer pkt = new PacketBuffer(12003);
        pkt.writeInt(16);
        return pkt;
    }

    /**
     * A non-zero result shows the text as a notice; zero applies card counts and records the
     * packet.
     */
    private static void handleLoginStart(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result != 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.showNotice(TextTable.getText(14), msg, true);
        }
        else
        {
            applyCardCounts(pkt);
            setLastPacket(12003, pkt);
        }
    }

    public static PacketBuffer buildLogout(short key)
    {
        // Type 12004, answered by `handleLogout`.
        PacketBuffer pkt = new PacketBuffer(12004);
        pkt.writeShort(key);
        return pkt;
    }

    private static void handleLogout(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result != 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.showNotice(TextTable.getText(14), msg, true);
        }
        else
        {
            setLastPacket(12004, pkt);
        }
    }

    /**
     * Prices follow only when `GameTables.isRange22000` accepts the key; the boolean before them
     * says so.
     */
    public static PacketBuffer buildFriendAdd(short key, EquipItem item, int mode)
    {
        boolean special = GameTables.isRange22000(key);
        PacketBuffer pkt = new PacketBuffer(12005);
        pkt.writeShort(key);
        pkt.writeInt(item.itemId);
        pkt.writeByte((byte) mode);
        pkt.writeBoolean(special);
        if (special)
        {
            pkt.writeInt(item.goldCoins);
            pkt.writeInt(item.goldLeaves);
            pkt.writeInt(item.copperCoins);
        }
        return pkt;
    }

    public static PacketBuffer buildFriendOp(short key, int arg1, short arg2, byte op)
    {
        PacketBuffer pkt = new PacketBuffer(12006);
        pkt.writeShort(key);
        pkt.writeInt(arg1);
        pkt.writeShort(arg2);
        pkt.writeByte(op);
        return pkt;
    }

    /**
     * Reply to `buildFriendOp`: the coin gain goes through `appendGainText` with attribute 13.
     * Without a player the reply is not recorded.
     */
    private static void handleFriendOp(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result < 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.showNotice(TextTable.getText(14), msg, true);
            return;
        }
        int coin = pkt.readInt();
        Hero hero = GameActions.player;
        if (hero == null)
        {
            return;
        }
        hero.appendGainText(13, coin, null);
        setLastPacket(12006, pkt);
    }

    /**
     * Type 13509; only channel 5 carries a target id. The reply is handled by `handleVipCheck`.
     */
    public static PacketBuffer buildChatMessage(int channel, String text, int targetId)
    {
        PacketBuffer pkt = new PacketBuffer(13509);
        pkt.writeByte((byte) channel);
        pkt.writeString(text);
        if (channel == 5)
        {
            pkt.writeInt(targetId);
        }
        return pkt;
    }

    /**
     * Reply to `buildChatMessage(int, String, int)`: if the given pack slot holds item 40017, one
     * is removed from its stack.
     */
    private static final void handleVipCheck(PacketBuffer pkt)
    {
        short offset = pkt.readShort();
        Hero hero = GameActions.player;
        if (hero == null)
        {
            return;
        }
        Inventory inv = hero.board;
        if (inv == null)
        {
            return;
        }
        if (!inv.isPackIndex(offset))
        {
            return;
        }
        GameItem item = inv.getItemAt(offset);
        if (item != null && item.itemId == 40017)
        {
            inv.reduceStack(offset, 1);
        }
    }

    /**
     * Chat packets 13510–13515 and 13550. Each entry is id, name, flags, an optional role byte,
     * text and extra text. Optional arrays and a count follow, selected by flag bits 4, 8 and 128.
     */
    private static final void readItemList(final PacketBuffer packet) {
        for (int itemCount = packet.readByte() & 0xFF, index = 0; index < itemCount; ++index) {
            final int idValue = packet.readInt();
            String name = packet.readString();
            byte role = 0;
            final short flagValue = packet.readShort();
            // The role byte is present when flag bit 256 or 4096 is set.
            if (Util.hasBit(256, flagValue) || Util.hasBit(4096, flagValue)) {
                role = packet.readByte();
            }
            final String messageText = packet.readString();
            final String extraText = packet.readString();
            int channel = 1;
            final short typeValue = packet.getType();
            Object title = null;
            // The packet type picks the channel: 13510 → 1 (or 11 with no name when bit 8192 is
            // set), 13511 → 2, 13512 → 3, 13513 → 4, 13514 → 5, 13515 → 6, 13550 → 7. For 13511
            // and 13513 a known unit's name replaces the one sent.
            switch (typeValue) {
                case 13510: {
                    if (Util.hasBit(8192, flagValue)) {
                        channel = 11;
                        name = "";
                        break;
                    }
                    channel = 1;
                    break;
                }
                case 13511: {
                    channel = 2;
                    final Unit2 unit = GameActions.findUnit(idValue);
                    if (unit != null) {
                        name = unit.getName();
                    }
                    break;
                }
                case 13512: {
                    channel = 3;
                    break;
                }
                case 13513: {
                    channel = 4;
                    final Unit2 unit = GameActions.findUnit(idValue);
                    if (unit != null) {
                        name = unit.getName();
                    }
                    break;
                }
                case 13514: {
                    channel = 5;
                    // Private messages from others add the sender to the recent list and, unless
                    // flag bit 2 is set, raise player flag 32768.
                    if (idValue != GameActions.getPlayerId()) {
                        final Unit2 sender = new Unit2(idValue, name);
                        sender.setStance(role);
                        sender.setLabel(extraText);
                        ChatMessage.addRecent(sender);
                        if (!Util.hasBit(2, flagValue)) {
                            GameActions.updateFlags(GameActions.player, 32768, true);
                        }
                    }
                    break;
                }
                case 13515: {
                    channel = 6;
                    break;
                }
                case 13550: {
                    channel = 7;
                    break;
                }
                default:
                    break;
            }
            final ChatMessage chatMessage = new ChatMessage(channel, idValue, name, messageText, role);
            chatMessage.flags = flagValue;
            chatMessage.setExtra(extraText);
            if (Util.hasBit(4, flagValue)) {
                chatMessage.imageIds = new short[packet.readByte()];
                for (int imageIndex = 0; imageIndex < chatMessage.imageIds.length; ++imageIndex) {
                    chatMessage.imageIds[imageIndex] = Util.toUnsigned(packet.readByte());
                }
            }
            if (Util.hasBit(8, flagValue)) {
                chatMessage.faceIds = new short[packet.readByte()];
                for (int faceIndex = 0; faceIndex < chatMessage.faceIds.length; ++faceIndex) {
                    chatMessage.faceIds[faceIndex] = packet.readShort();
                }
            }
            if (Util.hasBit(128, flagValue)) {
                chatMessage.count = packet.readInt();
            }
            // Bit 64 shows a chat tip and adds the message with false. Types 13513 and 13514 also
            // get a tip and `addMessage(..., false)`, and all others use the one-argument
            // `addMessage`.
            if (Util.hasBit(64, flagValue)) {
                ChatLog.addChatTip(chatMessage.buildDisplayText());
                ChatMessage.addMessage(chatMessage, false);
            }
            else if (typeValue != 13513 && typeValue != 13514) {
                ChatMessage.addMessage(chatMessage);
            }
            else {
                ChatLog.addTip(chatMessage.buildDisplayText());
                ChatMessage.addMessage(chatMessage, false);
            }
        }
    }

    /**
     * Type 15501: replaces a known non-player unit's building attachment, updating the new
     * attachment's graphic first.
     */
    private static void onPlayerUpdate(final PacketBuffer packet) {
        final int readInt;
        final Unit2 unit;
        if ((unit = GameActions.findUnit(readInt = packet.readInt())) == null) {
            return;
        }
        if (unit.getId() == GameActions.getPlayerId()) {
            return;
        }
        final Unit2 readBuilding;
        if ((readBuilding = ItemBox.readBuilding(packet, unit)) != null) {
            readBuilding.updateGraphic();
        }
        unit.attach(readBuilding);
    }

    /**
     * Type 11007: two bytes then a short, answered by `onMailList`.
     */
    public static PacketBuffer buildMailListRequest(final int code, final byte b, final short n) {
        final PacketBuffer packetBuffer = new PacketBuffer(11007);
        packetBuffer.writeByte((byte)code);
        packetBuffer.writeByte(b);
        packetBuffer.writeShort(n);
        return packetBuffer;
    }

    /**
     * The status here is a short; on success the packet is rewound before recording.
     */
    private static void onMailList(final PacketBuffer packetBuffer) {
        final short short1;
        if ((short1 = packetBuffer.readShort()) < 0) {
            ScreenBuilder.showNotice(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        packetBuffer.rewind();
        setLastPacket(11007, packetBuffer);
    }

    public static PacketBuffer buildMailRead(final long n) {
        final PacketBuffer packetBuffer = new PacketBuffer(11008);
        packetBuffer.writeLong(n);
        return packetBuffer;
    }

    /**
     * A negative status shows a notice; otherwise the packet is recorded after the status byte.
     */
    private static void onMailRead(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showNotice(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        setLastPacket(11008, packetBuffer);
    }

    public static PacketBuffer buildSendMail(final Mail mail, final int n) {
        return buildSendMail(mail, (byte)1, n, null, null);
    }

    public static PacketBuffer buildSendMail(final Mail mail, final String s) {
        return buildSendMail(mail, (byte)2, -1, s, null);
    }

    public static PacketBuffer buildSendMailByText(final Mail mail, final String s) {
        return buildSendMail(mail, (byte)3, -1, null, s);
    }

    /**
     * Body: text, three gifts, three fees, the attachments, then a recipient (type 1 an int id,
     * type 2 a name string). Type-3 text is turned into an id with `GameTables.parseCoordinate`
     * and sent as type 1.
     */
    private static PacketBuffer buildSendMail(final Mail mail, byte value, int hireType, final String s, final String s2) {
        if (mail == null) {
            return null;
        }
        final PacketBuffer packetBuffer = new PacketBuffer(11009);
        packetBuffer.writeString(mail.getContent());
        packetBuffer.writeInt(mail.goldGift);
        packetBuffer.writeInt(mail.goldLeafGift);
        packetBuffer.writeInt(mail.copperGift);
        packetBuffer.writeInt(mail.goldFee);
        packetBuffer.writeInt(mail.goldLeafFee);
        packetBuffer.writeInt(mail.copperFee);
        byte b = 0;
        final GameItem[] items;
        // Only non-null attachments are counted and written, each as kind, id and a category byte.
        if ((items = mail.attachments) != null && items.length > 0) {
            for (int i = 0; i < items.length; ++i) {
                if (items[i] != null) {
                    ++b;
                }
            }
        }
        packetBuffer.writeByte(b);
        if (b > 0) {
            for (int j = 0; j < items.length; ++j) {
                final GameItem gameItem;
                if ((gameItem = items[j]) != null) {
                    packetBuffer.writeInt(gameItem.kind);
                    packetBuffer.writeInt(gameItem.itemId);
                    packetBuffer.writeByte((byte)gameItem.category);
                }
            }
        }
        // a textual recipient is resolved to an id and sent as such
        if (value == 3) {
            hireType = GameTables.parseCoordinate(s2, GameActions.getPlayerId());
            value = 1;
        }
        packetBuffer.writeByte(value);
        switch (value) {
            case 1: {
                packetBuffer.writeInt(hireType);
                break;
            }
            case 2: {
                packetBuffer.writeString(s);
                break;
            }
            default:
                break;
        }
        return packetBuffer;
    }

    private static void onMailSent(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showNotice(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        setLastPacket(11009, packetBuffer);
    }

    /**
     * Type 11014: adds a kind-100 notification that expires 120 seconds from now, using the long
     * id narrowed to an int.
     */
    private static void onAnnouncement(final PacketBuffer packetBuffer) {
        final long longValue = packetBuffer.readLong();
        final String string = packetBuffer.readString();
        GameActions.updateFlags(GameActions.player, 8192, true);
        final Quest3 createFull;
        GameActions.addNotification(createFull = Quest3.createFull((int)longValue, 0, (byte)100, System.currentTimeMillis() + 120000L, TextTable.getText(86), string, "", ""));
    }

    public static PacketBuffer buildMailText(final int n, final String s) {
        final PacketBuffer packetBuffer = new PacketBuffer(11010);
        packetBuffer.writeByte((byte)n);
        packetBuffer.writeString(s);
        return packetBuffer;
    }

    private static void onMailText(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showNotice(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        setLastPacket(11010, packetBuffer);
    }

    public static PacketBuffer buildMailClaim(final Mail mail, final int n) {
        if (mail == null) {
            return null;
        }
        final PacketBuffer packetBuffer = new PacketBuffer(11011);
        packetBuffer.writeLong(mail.mailId);
        packetBuffer.writeBoolean(mail.hasFlag(64));
        packetBuffer.writeBoolean(true);
        packetBuffer.writeInt(n);
        return packetBuffer;
    }

    /**
     * The three currency gains are collected into a text stored with `appendSecondText`, then the
     * item block is parsed in mode 3 before recording.
     */
    private static void onMailClaim(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showNotice(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        final Hero player;
        if ((player = GameActions.player) == null) {
            return;
        }
        final StringBuffer sb = new StringBuffer();
        player.appendGainText(11, packetBuffer.readInt(), sb);
        player.appendGainText(12, packetBuffer.readInt(), sb);
        player.appendGainText(13, packetBuffer.readInt(), sb);
        packetBuffer.appendSecondText(sb.toString());
        formatItemMessage(packetBuffer, 3);
        setLastPacket(11011, packetBuffer);
    }

    /**
     * Builds type 11012 with a long id; the reply is handled by `onBuyMarketItemResult`.
     */
    public static PacketBuffer onBuyMarketItem(final long n) {
        final PacketBuffer packetBuffer = new PacketBuffer(11012);
        packetBuffer.writeLong(n);
        return packetBuffer;
    }

    private static void onBuyMarketItemResult(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showNotice(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        setLastPacket(11012, packetBuffer);
    }

    /**
     * Builds type 11013 with a long id; the reply is handled by `onBuyFromSellerListResult`.
     */
    public static PacketBuffer onBuyFromSellerList(final long n) {
        final PacketBuffer packetBuffer = new PacketBuffer(11013);
        packetBuffer.writeLong(n);
        return packetBuffer;
    }

    private static void onBuyFromSellerListResult(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showNotice(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        setLastPacket(11013, packetBuffer);
    }

    public static PacketBuffer buildHire(final short n) {
        final PacketBuffer packetBuffer = new PacketBuffer(15502);
        packetBuffer.writeShort(n);
        return packetBuffer;
    }

    private static void onHire(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showNotice(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        setLastPacket(15502, packetBuffer);
    }

    public static PacketBuffer buildHireOption(final int n, final byte b, final short n2) {
        final PacketBuffer packetBuffer = new PacketBuffer(15503);
        packetBuffer.writeShort((short)n);
        packetBuffer.writeByte(b);
        packetBuffer.writeShort(n2);
        return packetBuffer;
    }

    /**
     * 15503 replies are recorded without a status check.
     */
    private static void onHireOption(final PacketBuffer packetBuffer) {
        setLastPacket(15503, packetBuffer);
    }

    public static PacketBuffer buildHireRelease(final short n) {
        final PacketBuffer packetBuffer = new PacketBuffer(15504);
        packetBuffer.writeShort(n);
        return packetBuffer;
    }

    /**
     * The status is an int; on success the packet is rewound before recording.
     */
    private static void onHireRelease(final PacketBuffer packetBuffer) {
        final int int1;
        if ((int1 = packetBuffer.readInt()) < 0) {
            ScreenBuilder.showInfo(packetBuffer.readString());
            return;
        }
        packetBuffer.rewind();
        setLastPacket(15504, packetBuffer);
    }

    public static PacketBuffer buildHireRenew(final int n, final short n2) {
        final PacketBuffer packetBuffer = new PacketBuffer(15507);
        packetBuffer.writeInt(n);
        packetBuffer.writeShort(n2);
        return packetBuffer;
    }

    private static void onHireRenew(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showInfo(packetBuffer.readString());
            return;
        }
        setLastPacket(15507, packetBuffer);
    }

    /**
     * Prices follow only when `GameTables.isRange21000` accepts the key.
     */
    public static PacketBuffer buildHirelingUpdate(final short n, final Hireling hireling, final boolean b) {
        final boolean initialized = GameTables.isRange21000(n);
        final PacketBuffer packetBuffer = new PacketBuffer(15505);
        packetBuffer.writeShort(n);
        packetBuffer.writeShort(hireling.itemId);
        packetBuffer.writeBoolean(b);
        packetBuffer.writeBoolean(initialized);
        if (initialized) {
            packetBuffer.writeInt(hireling.goldA);
            packetBuffer.writeInt(hireling.goldB);
            packetBuffer.writeInt(hireling.copper);
        }
        return packetBuffer;
    }

    /**
     * Another unit's hireling changes: op 2 adds a hireling decoded from the rest, any other op
     * removes the one with that id. Updates about the player are ignored.
     */
    private static void onHirelingUpdate(final PacketBuffer packetBuffer) {
        final int int1;
        if ((int1 = packetBuffer.readInt()) == GameActions.getPlayerId()) {
            return;
        }
        final Unit2 unit;
        if ((unit = GameActions.findUnit(int1)) == null) {
            return;
        }
        final int int2 = packetBuffer.readInt();
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) == 2) {
            final Hireling hireling = new Hireling();
            hireling.itemId = (short)int2;
            Hireling.readUpdate(hireling, packetBuffer);
            hireling.setGraphic(hireling.createGraphic(false));
            unit.addEquipment(hireling);
            return;
        }
        unit.removeEquipment(unit.findEquipment(int2));
    }

    public static PacketBuffer buildHireExpiryCheck() {
        final PacketBuffer packetBuffer = new PacketBuffer(15506);
        return packetBuffer;
    }

    /**
     * Expired hirelings are removed before the reply is recorded.
     */
    private static void onHireExpiryCheck(final PacketBuffer packetBuffer) {
        removeExpiredHirelings(packetBuffer);
        setLastPacket(15506, packetBuffer);
    }

    /**
     * A list of (flag, id, name): the flag is skipped, and each hireling the player still has is
     * removed with an event message. Entries are read even without a player.
     */
    private static void removeExpiredHirelings(final PacketBuffer packetBuffer) {
        final Unit2 player = GameActions.player;
        final byte byte1 = packetBuffer.readByte();
        for (int i = 0; i < byte1; ++i) {
            packetBuffer.readBoolean();
            final short short1 = packetBuffer.readShort();
            final String string = packetBuffer.readString();
            final Unit2 hireling;
            if (player != null && (hireling = player.findEquipment(short1)) != null) {
                player.removeEquipment(hireling);
                ChatLog.addEventText(GameUtil.fillPlaceholder("您的佣兵<%U>雇佣时间已过！", string));
            }
        }
    }

    public static PacketBuffer buildHireSetting(final short n, final boolean b, final byte b2) {
        final PacketBuffer packetBuffer = new PacketBuffer(15508);
        packetBuffer.writeShort(n);
        packetBuffer.writeBoolean(b);
        packetBuffer.writeByte(b2);
        return packetBuffer;
    }

    private static void onHireSetting(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showInfo(packetBuffer.readString());
            return;
        }
        setLastPacket(15508, packetBuffer);
    }

    public static PacketBuffer buildHireCancel(final short n) {
        final PacketBuffer packetBuffer = new PacketBuffer(15510);
        packetBuffer.writeShort(n);
        return packetBuffer;
    }

    private static void onHireCancel(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showInfo(packetBuffer.readString());
            return;
        }
        setLastPacket(15510, packetBuffer);
    }

    /**
     * Both fields are read first, so an unknown unit still consumes them.
     */
    private static void onUnitImageChange(final PacketBuffer packetBuffer) {
        final int int1 = packetBuffer.readInt();
        final short short1 = packetBuffer.readShort();
        final Unit2 unit;
        if ((unit = GameActions.findUnit(int1)) == null) {
            return;
        }
        unit.setImageId(short1);
        unit.updateGraphic();
    }

    /**
     * Every item must be an `EquipItem` or the build fails. The enchant cost is the sum of
     * effect1Value × category: 5 × 3 plus 2 × 4 gives 23, and with a score of 30 the packet
     * carries 7.
     */
    public static PacketBuffer buildOpenStall(final String s, final Vector vector) {
        if (vector == null || vector.size() < 0) {
            return null;
        }
        final Unit2 player = GameActions.player;
        if (null == player) {
            return null;
        }
        int n5;
        for (int i = n5 = 0; i < vector.size(); ++i) {
            final GameItem gameItem = (GameItem)vector.elementAt(i);
            if (!(gameItem instanceof EquipItem)) {
                return null;
            }
            final GameItem equipItem;
            if ((equipItem = (EquipItem)gameItem) != null) {
                n5 += equipItem.effect1Value * equipItem.category;
            }
        }
        if (n5 > player.getScore()) {
            ScreenBuilder.showAlert("摆摊失败！身上附魔值不够。");
            return null;
        }
        final PacketBuffer packetBuffer;
        (packetBuffer = new PacketBuffer(11522)).writeString(s);
        packetBuffer.writeInt(player.getScore() - n5);
        final byte b;
        packetBuffer.writeByte(b = (byte)vector.size());
        for (int j = 0; j < b; ++j) {
            final EquipItem equipItem2;
            if ((equipItem2 = (EquipItem)vector.elementAt(j)) == null) {
                return null;
            }
            packetBuffer.writeInt(equipItem2.itemId);
            packetBuffer.writeByte((byte)equipItem2.category);
            packetBuffer.writeInt(equipItem2.kind);
            packetBuffer.writeInt(equipItem2.goldCoins);
            packetBuffer.writeInt(equipItem2.copperCoins);
        }
        return packetBuffer;
    }

    /**
     * Same item layout as `buildOpenStall`, without the enchant cost and score.
     */
    public static PacketBuffer buildOpenPlainStall(final String s, final Vector vector) {
        if (vector == null || vector.size() < 0) {
            return null;
        }
        final PacketBuffer packetBuffer;
        (packetBuffer = new PacketBuffer(12007)).writeString(s);
        final byte b;
        packetBuffer.writeByte(b = (byte)vector.size());
        for (int i = 0; i < b; ++i) {
            final EquipItem equipItem;
            if ((equipItem = (EquipItem)vector.elementAt(i)) == null) {
                return null;
            }
            packetBuffer.writeInt(equipItem.itemId);
            packetBuffer.writeByte((byte)equipItem.category);
            packetBuffer.writeInt(equipItem.kind);
            packetBuffer.writeInt(equipItem.goldCoins);
            packetBuffer.writeInt(equipItem.copperCoins);
        }
        return packetBuffer;
    }

    private static void onOpenStall(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showInfo(packetBuffer.readString());
            return;
        }
        setLastPacket(11522, packetBuffer);
    }

    public static PacketBuffer buildCloseStall() {
        final PacketBuffer packetBuffer;
        return packetBuffer = new PacketBuffer(11523);
    }

    /**
     * Reply 11523: gains, a sales list and an enchant cost are read in that order, then the stall
     * state is cleared and a summary shown before recording.
     */
    private static void onCloseStall(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showInfo(packetBuffer.readString());
            return;
        }
        final Hero player;
        if ((player = GameActions.player) == null) {
            return;
        }
        player.appendGainText(11, packetBuffer.readInt(), (StringBuffer)null);
        player.appendGainText(13, packetBuffer.readInt(), (StringBuffer)null);
        final StringBuffer sb = new StringBuffer();
        final String describeSales = describeSales(packetBuffer);
        final int n = packetBuffer.readInt();
        if (Util.isBlank(describeSales)) {
            sb.append("摆摊期间没有卖出物品！");
        }
        else {
            sb.append(describeSales);
        }
        if (n > 0) {
            sb.append(GameUtil.fillPlaceholder("消耗附魔值: %U", new StringBuffer().append(n).append("").toString()));
        }
        player.setSpecial(false);
        Inventory.applyToAll(player, 2);
        Inventory.applyToAll(player, 0);
        GameActions.sceneItems = null;
        ScreenBuilder.showNotice("摆摊结束", sb.toString());
        ScreenBuilder.refreshScreen();
        setLastPacket(11523, packetBuffer);
    }

    public static PacketBuffer buildStallRefresh() {
        final PacketBuffer packetBuffer;
        return packetBuffer = new PacketBuffer(11526);
    }

    private static void onStallRefresh(final PacketBuffer packetBuffer) {
        setLastPacket(11526, packetBuffer);
    }

    private static void onOpenPlainStall(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showInfo(packetBuffer.readString());
            return;
        }
        setLastPacket(12007, packetBuffer);
    }

    public static PacketBuffer buildClosePlainStall() {
        final PacketBuffer packetBuffer;
        return packetBuffer = new PacketBuffer(12008);
    }

    /**
     * Like `onCloseStall`, but the reply has no enchant cost.
     */
    private static void onClosePlainStall(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showInfo(packetBuffer.readString());
            return;
        }
        final Hero player;
        if ((player = GameActions.player) == null) {
            return;
        }
        player.appendGainText(11, packetBuffer.readInt(), (StringBuffer)null);
        player.appendGainText(13, packetBuffer.readInt(), (StringBuffer)null);
        final StringBuffer sb = new StringBuffer();
        String describeSales;
        if (Util.isBlank(describeSales = describeSales(packetBuffer))) {
            sb.append("摆摊期间没有卖出物品！");
        }
        else {
            sb.append(describeSales);
        }
        player.setSpecial(false);
        Inventory.applyToAll(player, 2);
        Inventory.applyToAll(player, 0);
        GameActions.sceneItems = null;
        ScreenBuilder.showNotice("摆摊结束", sb.toString());
        ScreenBuilder.refreshScreen();
        setLastPacket(12008, packetBuffer);
    }

    private static void onStallView(final PacketBuffer packetBuffer) {
        setLastPacket(11525, packetBuffer);
    }

    public static PacketBuffer buildStallView(final int n) {
        final PacketBuffer setCode;
        (setCode = new PacketBuffer(11525)).writeInt(n);
        return setCode;
    }

    public static PacketBuffer buildStallRemoveItem(final int n) {
        final PacketBuffer setCode;
        (setCode = new PacketBuffer(12010)).writeInt(n);
        return setCode;
    }

    private static void onStallRemoveItem(final PacketBuffer packetBuffer) {
        setLastPacket(12010, packetBuffer);
    }

    public static PacketBuffer buildStallBuyItem(final int n, final GameItem gameItem) {
        if (gameItem == null) {
            return null;
        }
        final PacketBuffer packetBuffer;
        (packetBuffer = new PacketBuffer(12011)).writeInt(n);
        packetBuffer.writeInt(gameItem.kind);
        packetBuffer.writeByte((byte)gameItem.category);
        packetBuffer.writeInt(gameItem.itemId);
        return packetBuffer;
    }

    private static void onStallBuyItem(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showInfo(packetBuffer.readString());
            return;
        }
        final Hero player;
        if ((player = GameActions.player) == null) {
            return;
        }
        player.appendGainText(11, packetBuffer.readInt(), (StringBuffer)null);
        player.appendGainText(13, packetBuffer.readInt(), (StringBuffer)null);
        setLastPacket(12011, packetBuffer);
    }

    /**
     * Type 12013: all fields are read before the player checks. The sold count is removed from the
     * board and the scene items, currencies are set from the new totals, and the enchant value is
     * subtracted when present.
     */
    private static void onStallItemSold(final PacketBuffer packetBuffer) {
        final short short1 = packetBuffer.readShort();
        packetBuffer.readInt();
        final byte byte1 = packetBuffer.readByte();
        final int int2 = packetBuffer.readInt();
        final int int3 = packetBuffer.readInt();
        final boolean boolean1 = packetBuffer.readBoolean();
        int receiveEnchant = 0;
        if (boolean1) {
            receiveEnchant = packetBuffer.readInt();
        }
        final Hero player;
        if ((player = GameActions.player) == null) {
            return;
        }
        final Inventory stall;
        if ((stall = player.board) == null) {
            return;
        }
        stall.reduceStack(short1, (int)byte1);
        GameActions.consumeItem(GameActions.sceneItems, short1, byte1);
        player.setAttribute(11, int2);
        player.setAttribute(13, int3);
        if (boolean1) {
            player.setScore(player.getScore() - receiveEnchant);
        }
        ChatLog.addEventText("摊位物品被购买!");
    }

    public static PacketBuffer buildStallExit() {
        final PacketBuffer packetBuffer;
        return packetBuffer = new PacketBuffer(12012);
    }

    private static void onStallExit(final PacketBuffer packetBuffer) {
        setLastPacket(12012, packetBuffer);
    }

    /**
     * Each entry is item name, count, gold, copper and two strings. The two strings are read while
     * the template array is built, left to right, so the first read fills the first slot. Totals
     * are appended only when positive.
     */
    public static String describeSales(final PacketBuffer packetBuffer) {
        final short short1 = packetBuffer.readShort();
        final StringBuffer sb = new StringBuffer();
        int n5 = 0;
        int n6 = 0;
        for (int i = 0; i < short1; ++i) {
            final String string = packetBuffer.readString();
            final byte byte1 = packetBuffer.readByte();
            final int n7;
            n5 += (n7 = packetBuffer.readInt());
            final int n8;
            n6 += (n8 = packetBuffer.readInt());
            sb.append(GameUtil.fillTemplate("[%U] %U共花费%U买走你的%U\n", new String[] { new StringBuffer().append(packetBuffer.readString()).append("").toString(), packetBuffer.readString(), new StringBuffer().append((n7 > 0) ? ColorText.wrapColor(new StringBuffer().append("黄金").append(n7).toString(), 16776960) : "").append((n8 > 0) ? ColorText.wrapColor(new StringBuffer().append("铜币").append(n8).toString(), 12867346) : "").toString(), new StringBuffer().append(string).append(" x ").append(byte1).toString() }));
        }
        if (n5 > 0 || n6 > 0) {
            sb.append(GameUtil.fillPlaceholder("总计:%U", new StringBuffer().append((n5 > 0) ? new StringBuffer().append(ColorText.wrapColor(new StringBuffer().append("黄金").append(n5).toString(), 16776960)).append(" ").toString() : "").append((n6 > 0) ? new StringBuffer().append(ColorText.wrapColor(new StringBuffer().append("铜币").append(n6).toString(), 12867346)).append(" ").toString() : "").toString()));
        }
        return sb.toString();
    }

    /**
     * Apply a remote update to an existing unit.
     * Reads id, detail string and flag byte from packet.
     */
    private static void applyItemUpdate(PacketBuffer packet) {
        int id = packet.readInt();
        String text = packet.readString();
        byte value = packet.readByte();
        Unit2 unit;
        if ((unit = GameActions.findUnit(id)) == null) {
            return;
        }
        unit.detail = text;
        unit.setFlag(value);
        unit.setSpecial(true);
    }


    /**
     * Type 13518: kind, mode, id and two ints; a null item yields null.
     */
    public static PacketBuffer buildItemCell(GameItem item, byte mode, int x, int y) {
        if (item == null) {
            return null;
        }
        PacketBuffer packet;
        (packet = new PacketBuffer(13518)).writeInt(item.kind);
        packet.writeByte(mode);
        packet.writeInt(item.itemId);
        packet.writeInt(x);
        packet.writeInt(y);
        return packet;
    }

    private static void onItemCellReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showAlert(p.readString());
            return;
        }
        setLastPacket(13518, p);
    }

    public static PacketBuffer buildGoldRequest(long l) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13519)).writeLong(l);
        return packet;
    }

    /**
     * An item block is parsed in mode -1 before recording.
     */
    private static void onGoldReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showAlert(p.readString());
            return;
        }
        PacketBuffer reply;
        formatItemMessage(reply = p, -1);
        setLastPacket(13519, p);
    }

    public static PacketBuffer buildClaimRequest() {
        PacketBuffer packet;
        return packet = new PacketBuffer(13520);
    }

    private static void onClaimReply(PacketBuffer p) {
        setLastPacket(13520, p);
    }

    public static PacketBuffer buildItemEdit(byte b, byte b1, byte b2, byte b3, byte b4, String s, short i, int i1) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13516)).writeByte(b);
        packet.writeByte(b1);
        packet.writeByte(b2);
        packet.writeByte(b3);
        packet.writeByte(b4);
        packet.writeString(s);
        packet.writeShort(i);
        packet.writeInt(i1);
        return packet;
    }

    /**
     * The status is an int; the packet is rewound before recording.
     */
    private static void onItemEditReply(PacketBuffer p) {
        int status;
        if ((status = p.readInt()) < 0) {
            ScreenBuilder.showAlert(p.readString());
            return;
        }
        p.rewind();
        setLastPacket(13516, p);
    }


    public static PacketBuffer buildItemSend(long l) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13517)).writeLong(l);
        return packet;
    }

    /**
     * Item block, then gains for attributes 11 and 13, then recording.
     */
    private static void onItemSendReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showAlert(p.readString());
            return;
        }
        Hero hero;
        if ((hero = GameActions.player) == null) {
            return;
        }
        PacketBuffer reply;
        formatItemMessage(reply = p, -1);
        int amount = p.readInt();
        int kind = 11;
        hero.appendGainText(kind, amount, null);
        amount = p.readInt();
        kind = 13;
        hero.appendGainText(kind, amount, null);
        setLastPacket(13517, p);
    }

    /**
     * Type 13527: only the first two quantities are written, after kind, n and item id.
     */
    public static PacketBuffer buildBatchOp(GameItem item, int n, int[] quantities) {
        if (item == null || quantities == null) {
            return null;
        }
        PacketBuffer packet;
        (packet = new PacketBuffer(13527)).writeInt(item.kind);
        packet.writeByte((byte)n);
        packet.writeInt(item.itemId);
        packet.writeInt(quantities[0]);
        packet.writeInt(quantities[1]);
        return packet;
    }

    private static void onBatchOpReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        p.rewind();
        setLastPacket(13527, p);
    }

    public static PacketBuffer buildRewardRequest(long l, int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13526)).writeLong(l);
        packet.writeShort((short)i);
        return packet;
    }

    /**
     * Each consumed entry is slot, amount and an int that is read and not used. The shown total
     * sums the amounts, e.g. 3 and 2 give 5. The two ints after the list become attributes 11 and
     * 13.
     */
    private static void onRewardReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        Hero hero;
        if ((hero = GameActions.player) == null) {
            return;
        }
        Inventory board;
        if ((board = hero.board) == null) {
            return;
        }
        short total = 0;
        byte count = p.readByte();
        int i = 0;
        while (i < count) {
            short slot = p.readShort();
            byte amount = p.readByte();
            p.readInt();
            total = (short)(total + amount);
            board.reduceStack(slot, (int) amount);
            i++;
        }
        int gold = p.readInt();
        int copper = p.readInt();
        hero.setAttribute(11, gold);
        hero.setAttribute(13, copper);
        ScreenBuilder.showAlert(GameUtil.fillTemplate("成功供应物品%U个,获得%U", new String[]{total + "", (gold > 0 ? Unit2.getCurrencyName(11) + gold + " " : "") + (copper > 0 ? Unit2.getCurrencyName(13) + copper + " " : "")}));
        setLastPacket(13526, p);
    }


    /**
     * Type 13525: the two bytes in the middle are always 1, whatever `b1` and `b2` hold.
     */
    public static PacketBuffer buildTradeRequest(byte b, int i, byte b1, byte b2, short i1, int i2) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13525)).writeByte(b);
        packet.writeInt(i);
        packet.writeByte((byte)1);
        packet.writeByte((byte)1);
        packet.writeShort(i1);
        packet.writeInt(i2);
        return packet;
    }

    /**
     * The status is an int; the packet is rewound before recording.
     */
    private static void onTradeReply(PacketBuffer p) {
        int status;
        if ((status = p.readInt()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        p.rewind();
        setLastPacket(13525, p);
    }

    public static PacketBuffer buildRefreshRequest() {
        PacketBuffer packet;
        return packet = new PacketBuffer(13524);
    }

    private static void onRefreshReply(PacketBuffer p) {
        setLastPacket(13524, p);
    }

    public static PacketBuffer buildCollectRequest(long l) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13523)).writeLong(l);
        return packet;
    }

    /**
     * The first short is either a negative error code or the number of items collected, which
     * appears in the alert.
     */
    private static void onCollectReply(PacketBuffer p) {
        short collected;
        if ((collected = p.readShort()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        PacketBuffer reply;
        formatItemMessage(reply = p, -1);
        ScreenBuilder.showAlert(GameUtil.fillPlaceholder("成功提取收购到的物品%U个", collected + ""));
        setLastPacket(13523, p);
    }


    public static PacketBuffer buildBuyRequest(int i, short i1, int i2, int i3) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13521)).writeInt(i);
        packet.writeShort(i1);
        packet.writeInt(i2);
        packet.writeInt(i3);
        return packet;
    }

    private static void onBuyReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        setLastPacket(13521, p);
    }

    public static PacketBuffer buildSellRequest(long l) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13522)).writeLong(l);
        return packet;
    }

    private static void onSellReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        setLastPacket(13522, p);
    }


    public static PacketBuffer buildLockRequest(int type) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13528)).writeByte((byte)type);
        return packet;
    }

    private static void onLockReply(PacketBuffer p) {
        setLastPacket(13528, p);
    }


    public static PacketBuffer buildUnlockRequest(byte b, byte b1, short i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13529)).writeByte(b);
        packet.writeByte(b1);
        packet.writeShort(i);
        return packet;
    }

    private static void onUnlockReply(PacketBuffer p) {
        setLastPacket(13529, p);
    }


    public static PacketBuffer buildTaskStep(byte b, int i) {
        return buildTaskOp(b, (byte)1, i, null, null);
    }


    public static PacketBuffer buildTaskText(byte b, String s) {
        return buildTaskOp(b, (byte)2, -1, s, null);
    }

    // The sub-type selects which one of the optional values is written
    private static PacketBuffer buildTaskOp(byte b, byte b1, int i, String s, String s1) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13530)).writeByte(b);
        packet.writeByte(b1);
        // Sub-type 3 writes `s1`; any other sub-type writes nothing after the sub-type byte.
        switch(b1) {
            case 1:
                packet.writeInt(i);
                break;
            case 2:
                packet.writeString(s);
                break;
            case 3:
                packet.writeString(s1);
        }
        return packet;
    }

    private static void onTaskOpReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        setLastPacket(13530, p);
    }

    public static PacketBuffer buildNoticeRequest(byte b, int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13531)).writeByte(b);
        packet.writeInt(i);
        return packet;
    }

    private static void onNoticeReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        setLastPacket(13531, p);
    }

    public static PacketBuffer buildCountRequest(int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13532)).writeInt(i);
        return packet;
    }

    private static void onCountReply(PacketBuffer p) {
        setLastPacket(13532, p);
    }

    public static PacketBuffer buildRoomEnter(int i, int i1, int i2, int i3) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15009)).writeInt(i);
        packet.writeInt(64);
        packet.writeInt(i2);
        packet.writeInt(i3);
        return packet;
    }

    public static PacketBuffer buildRoomLeave() {
        PacketBuffer p1;
        return p1 = new PacketBuffer(15015);
    }

    public static PacketBuffer buildNameQuery2(String s) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15001)).writeString(s);
        return packet;
    }

    public static PacketBuffer buildIdQuery(int id) {
        PacketBuffer p1;
        (p1 = new PacketBuffer(15003)).writeInt(id);
        return p1;
    }

    public static PacketBuffer buildCheckQuery(int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15011)).writeInt(i);
        return packet;
    }


    /**
     * Starts as 15006 and becomes 15005 when `b` is true; both replies go through
     * `onCommandReply`.
     */
    public static PacketBuffer buildFlagQuery(int i, boolean b) {
        PacketBuffer packet = new PacketBuffer(15006);
        if (b) {
            packet.setType((short)15005);
        }
        packet.writeInt(i);
        return packet;
    }

    public static PacketBuffer buildToggle(boolean b) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15077)).writeBoolean(b);
        return packet;
    }

    public static PacketBuffer buildLevelQuery(int i, short i1) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15007)).writeInt(i);
        packet.writeShort(i1);
        return packet;
    }

    public static PacketBuffer buildScoreQuery(int i, int i1, int i2) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15008)).writeInt(i);
        packet.writeInt(i1);
        packet.writeInt(i2);
        return packet;
    }

    public static PacketBuffer buildRankQuery(int i) {
        PacketBuffer packet = new PacketBuffer(15010);
        packet.writeInt(i);
        return packet;
    }

    public static PacketBuffer buildSlotQuery(int i, byte b) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15002)).writeInt(i);
        packet.writeByte(b);
        return packet;
    }

    public static PacketBuffer buildChatMessage(String s) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15034)).writeString(s);
        return packet;
    }

    public static PacketBuffer buildStateA(int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15020)).writeByte((byte)i);
        return packet;
    }

    public static PacketBuffer buildStateB(int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15021)).writeByte((byte)i);
        return packet;
    }

    public static PacketBuffer buildPlayerAction(int i, byte b, short i1, int i2, byte b1) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15016)).writeInt(i);
        packet.writeByte(b);
        packet.writeShort(i1);
        packet.writeInt(i2);
        packet.writeByte(b1);
        return packet;
    }

    public static PacketBuffer buildItemCount(short i, int num) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15012)).writeShort(i);
        packet.writeInt(num);
        return packet;
    }

    public static PacketBuffer buildMarkRead(int i, boolean b) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15013)).writeInt(i);
        packet.writeBoolean(b);
        return packet;
    }

    public static PacketBuffer buildStateC(int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15014)).writeInt(i);
        return packet;
    }


    public static PacketBuffer buildAmountQuery(byte b, short i, int i1) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15004)).writeByte(b);
        packet.writeShort(i);
        packet.writeInt(i1);
        return packet;
    }

    // One page of the relation list (screen 82): list mode, page size, page number.
    public static PacketBuffer buildRelationPage(int mode, int pageSize, int page) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15005)).writeByte((byte)mode);
        packet.writeShort((short)page);
        packet.writeInt(pageSize);
        return packet;
    }

    /**
     * `buildCommand` writes the 15022 header and sub-command byte, then the caller's field is
     * appended.
     */
    public static PacketBuffer buildTextCommand(String s) {
        PacketBuffer packet;
        (packet = buildCommand((byte)1)).writeString(s);
        return packet;
    }

    public static PacketBuffer buildSubmitByte(byte b) {
        PacketBuffer packet;
        (packet = buildCommand((byte)9)).writeByte(b);
        return packet;
    }

    public static PacketBuffer buildCommandTen(int i, int n, int i2, boolean flag) {
        PacketBuffer packet;
        (packet = buildCommand((byte)10)).writeInt(i);
        packet.writeInt(n);
        packet.writeInt(i2);
        packet.writeBoolean(false);
        return packet;
    }

    public static PacketBuffer buildCommand(byte kind) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15022)).writeByte(kind);
        return packet;
    }

    public static PacketBuffer buildCommandArg(byte b, int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15022)).writeByte((byte)3);
        packet.writeByte((byte)i);
        return packet;
    }

    /**
     * Negative status: the text is shown as info; otherwise the packet is recorded after the
     * status byte.
     */
    private static void onCommandReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        setLastPacket(p.getType(), p);
    }

    /**
     * Same as `onCommandReply`, but the status is an int.
     */
    private static void onIndexedReply(PacketBuffer p) {
        int status;
        if ((status = p.readInt()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        setLastPacket(p.getType(), p);
    }

    public static PacketBuffer buildNamedItem(int i, String s) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15511)).writeShort((short) i);
        packet.writeString(s);
        return packet;
    }

    private static void onNamedItemReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        setLastPacket(15511, p);
    }

    /**
     * `args` must hold the boxed types each case casts to: 1 and 5 an Integer and a Short, 2 a
     * Long, 3 a Long and a Short, 4 an Integer. A mismatch throws `ClassCastException`, and other
     * values of `i` write only the type byte.
     */
    public static PacketBuffer buildTypedPacket(int i, Object[] args) {
        if (args == null) {
            return null;
        }
        PacketBuffer packet;
        (packet = new PacketBuffer(15512)).writeByte((byte)i);
        int count = 0;
        int n2 = 0;
        long l = 0;
        switch(i) {
            case 1:
            case 5:
                packet.writeInt(((Integer)args[0]).intValue());
                packet.writeShort(((Short)args[1]).shortValue());
                break;
            case 2:
                packet.writeLong(((Long)args[0]).longValue());
                break;
            case 3:
                packet.writeLong(((Long)args[0]).longValue());
                packet.writeShort(((Short)args[1]).shortValue());
                break;
            case 4:
                packet.writeInt(((Integer)args[0]).intValue());
        }
        return packet;
    }

    private static void onTypedPacketReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        setLastPacket(15512, p);
    }

    // Asks the player whether to claim the listed rewards now
    private static void showRewardPrompt(PacketBuffer p) {
        boolean hasReward;
        // Only a true flag reads the title and reward list; the alert ends with the claim
        // question.
        if (hasReward = p.readBoolean()) {
            String title = p.readString() + "\n";
            String body = title + describeRewards(p);
            String message;
            ScreenBuilder.showAlert(message = body + "\n是否现在领取？\n（通过任务菜单可随时领取奖励）");
        }
    }

    /**
     * A count of zero or less means currency only: gold and copper ints, each listed when
     * positive. A positive count lists items, each preceded by a presence flag; absent items read
     * nothing further.
     */
    private static String describeRewards(PacketBuffer p) {
        StringBuffer buffer = new StringBuffer();
        if (p == null) {
            return "";
        }
        byte n = p.readByte();
        if (n <= 0) {
            int gold = p.readInt();
            int copper = p.readInt();
            if (gold > 0) {
                buffer.append(gold + ColorText.wrapColor("金叶", 10144511) + "\n");
            }
            if (copper > 0) {
                buffer.append(copper + ColorText.wrapColor("铜币", 12867346) + "\n");
            }
        } else {
            boolean present;
            GameItem item;
            for (int i = 0; i < n; i++) {
                if (present = p.readBoolean()) {
                    item = new GameItem();
                    item.itemName = p.readString();
                    item.colorIndex = (short) p.readByte();
                    item.quality = p.readByte();
                    item.category = p.readShort();
                    buffer.append(item.getShortDescription() + "\n");
                }
            }
        }
        return buffer.toString();
    }

    public static PacketBuffer buildQuestStart(int type, int id, int count) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13001)).writeByte((byte)type);
        packet.writeShort((short)id);
        packet.writeInt(count);
        return packet;
    }

    public static PacketBuffer buildQuestCheck(short i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13002)).writeShort(i);
        return packet;
    }

    private static void onQuestReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.showInfo(p.readString());
            return;
        }
        setLastPacket(p.getType(), p);
    }


    /**
     * Type 1 again, but with the player's id, name and type, then `b`, `i` and `PhotoItem.mode`;
     * null without a player.
     */
    public static PacketBuffer buildPlayerStatus(byte b, int i) {
        Unit2 unit;
        if ((unit = GameActions.player) == null) {
            return null;
        }
        PacketBuffer packet;
        (packet = new PacketBuffer(1)).writeInt(unit.getId());
        packet.writeString(unit.getName());
        packet.writeByte(unit.getType());
        packet.writeByte(b);
        packet.writeInt(i);
        packet.writeByte(PhotoItem.mode);
        return packet;
    }

    public static PacketBuffer buildVisibility(int i, boolean b) {
        PacketBuffer packet;
        (packet = new PacketBuffer(3)).writeInt(i);
        packet.writeBoolean(b);
        return packet;
    }

    public static PacketBuffer buildLevelUp(int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(4)).writeInt(i);
        return packet;
    }


    /**
     * Type 5; the reply is shown by case 5 and also ends any socket wait.
     */
    public static PacketBuffer buildWarp(int i, int i1, int i2) {
        PacketBuffer packet;
        (packet = new PacketBuffer(5)).writeInt(i);
        packet.writeInt(i2);
        packet.writeShort((short)i1);
        packet.writeBoolean(true);
        packet.writeInt(320200);
        return packet;
    }

    /**
     * The name string is written only for a non-zero `i`.
     */
    public static PacketBuffer buildChannelJoin(int i, String s, int i1, int num, byte b) {
        PacketBuffer packet;
        (packet = new PacketBuffer(11020)).writeByte((byte)i);
        if (i != 0) {
            packet.writeString(s);
        }
        packet.writeInt(num);
        packet.writeShort((short)i1);
        packet.writeByte(b);
        return packet;
    }

    public static PacketBuffer buildGuildInvite(short i, byte b, byte b1, String s) {
        PacketBuffer packet;
        (packet = new PacketBuffer(11021)).writeShort(i);
        packet.writeByte(b);
        packet.writeByte(b1);
        packet.writeString(s);
        return packet;
    }

    public static PacketBuffer buildGuildKick(int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(11022)).writeInt(i);
        return packet;
    }


    public static PacketBuffer buildSkillUse(int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(11015)).writeInt(i);
        return packet;
    }


    public static PacketBuffer buildSkillLevel(int i, byte b) {
        PacketBuffer packet;
        (packet = new PacketBuffer(11016)).writeInt(i);
        packet.writeByte(b);
        return packet;
    }


    public static PacketBuffer buildSkillName(int i, String s) {
        PacketBuffer packet;
        (packet = new PacketBuffer(11017)).writeInt(i);
        packet.writeString(s);
        return packet;
    }


    public static PacketBuffer buildSkillToggle(int i, boolean b) {
        PacketBuffer packet;
        (packet = new PacketBuffer(11018)).writeInt(i);
        packet.writeBoolean(b);
        return packet;
    }

    public static PacketBuffer buildSkillReset(int i) {
        PacketBuffer packet;
        (packet = new PacketBuffer(11019)).writeInt(i);
        return packet;
    }

    public static PacketBuffer buildMailRequest(int custom) {
        PacketBuffer packet;
        (packet = new PacketBuffer(12016)).writeInt(custom);
        return packet;
    }
    
    // Pay channel 2: asks the server for the instructions of one pay item (defineId); the answer is one text.
    public static PacketBuffer buildDefineQuery(int defineId) {
        PacketBuffer packet;
        (packet = new PacketBuffer(17003)).writeInt(defineId);
        return packet;
    }

    public static PacketBuffer buildRawBytes(byte[] data) {
        PacketBuffer packet = new PacketBuffer(11501);
        packet.writeByte((byte)data.length);
        for (int i = 0; i < data.length; i++) {
            packet.writeByte(data[i]);
        }
        return packet;
    }

    // Each group holds four shorts per entry
    public static final void applyBlockUpdates(PacketBuffer packet) {
        byte groupCount = packet.readByte();
        for(int i = 0; i < groupCount; ++i) {
            short key = Util.toUnsigned(packet.readByte());
            int entryCount = packet.readByte();
            // `entryCount << 2` sizes the array for four values per entry, e.g. 3 entries give 12
            // shorts: a signed byte, an unsigned byte, a short and a signed byte each.
            short[] values = new short[entryCount << 2];
            int pos = 0;
            for(int j = 0; j < entryCount; ++j) {
                values[pos++] = (short)packet.readByte();
                values[pos++] = Util.toUnsigned(packet.readByte());
                values[pos++] = packet.readShort();
                values[pos++] = (short)packet.readByte();
            }
            GameActions.putShortArray(key, values);
        }
    }

    public static PacketBuffer buildAuctionList() {
        PacketBuffer p;
        return p = new PacketBuffer(14512);
    }

    public static PacketBuffer buildAuctionBid(int id) {
        PacketBuffer p1;
        (p1 = new PacketBuffer(14513)).writeShort((short)id);
        return p1;
    }

    public static PacketBuffer buildAuctionCreate(int first, int second) {
        PacketBuffer p1;
        (p1 = new PacketBuffer(14510)).writeByte((byte) first);
        p1.writeByte((byte) second);
        return p1;
    }

    public static PacketBuffer buildAuctionCancel(int id) {
        PacketBuffer p1;
        (p1 = new PacketBuffer(14511)).writeShort((short)id);
        return p1;
    }

    public static PacketBuffer buildAuctionClaim(int id) {
        PacketBuffer p1;
        (p1 = new PacketBuffer(14514)).writeShort((short)id);
        return p1;
    }

    public static PacketBuffer buildAuctionRefresh() {
        PacketBuffer p;
        return p = new PacketBuffer(14509);
    }

    public static PacketBuffer buildByteShortRequest(int action, int value)

    {
        // Type 14515, recorded by its case without a status check; 14535 below works the same way.
        PacketBuffer buffer = new PacketBuffer(14515);
        buffer.writeByte((byte)action);
        buffer.writeShort((short)value);
        return buffer;
    }

    public static PacketBuffer buildByteShortRequestB(int action, int value)

    {
        PacketBuffer buffer = new PacketBuffer(14535);
        buffer.writeByte((byte)action);
        buffer.writeShort((short)value);
        return buffer;
    }

    public static PacketBuffer buildIntRequest(int value)

    {
        // Type 14516: a negative status shows info, otherwise the reply is recorded.
        PacketBuffer buffer = new PacketBuffer(14516);
        buffer.writeInt(value);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestA()

    {
        // Type 11023 with an empty body, recorded by its case.
        PacketBuffer buffer = new PacketBuffer(11023);
        return buffer;
    }

    public static PacketBuffer buildMixedRequest(int b1, int b2, int intVal, int shortVal)

    {
        // Type 11024, whose reply has an int status and is rewound on success.
        PacketBuffer buffer = new PacketBuffer(11024);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        buffer.writeInt(intVal);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildShortByteRequest(int shortVal, int b)

    {
        // Type 11025, answered by `handleAchievementReward`.
        PacketBuffer buffer = new PacketBuffer(11025);
        buffer.writeShort((short)shortVal);
        buffer.writeByte((byte)b);
        return buffer;
    }

    /**
     * Reply to `buildShortByteRequest` (11025). The leading byte doubles as the number of rewards
     * taken when it is not negative.
     */
    private static void handleAchievementReward(PacketBuffer buffer)

    {
        byte type = buffer.readByte();
        // A negative count means the server sent an error message instead
        if (type < 0)
        {
            ScreenBuilder.showAlert(buffer.readString());
            return;
        }
        Hero hero = GameActions.player;
        if (hero == null)
        {
            return;
        }
        StringBuffer content = new StringBuffer();
        // Next come three currency ints, a level block, achievement points, titles, a full-bag
        // flag and an item block, in that order.
        int count = type;
        content.append(GameUtil.fillPlaceholder("\u4f60\u4e00\u5171\u9886\u53d6\u4e86%U\u4e2a\u6210\u5c31\u5956\u52b1!\n", count + ""));
        if ((count = buffer.readInt()) > 0)
        {
            hero.setAttribute(11, count);
            content.append(Unit2.getCurrencyName(11) + count + "\n");
        }
        if ((count = buffer.readInt()) > 0)
        {
            hero.setAttribute(12, count);
            content.append(Unit2.getCurrencyName(12) + count + "\n");
        }
        if ((count = buffer.readInt()) > 0)
        {
            hero.setAttribute(13, count);
            content.append(Unit2.getCurrencyName(13) + count + "\n");
        }
        applyLevelUp(buffer, hero, content);
        if ((count = buffer.readInt()) > 0)
        {
            content.append(GameUtil.fillPlaceholder("\u83b7\u5f97\u6210\u5c31\u70b9\u6570/cFFFF00%U/p\n", count + ""));
        }
        type = buffer.readByte();
        for (int i = 0; i < type; i++)
        {
            content.append(GameUtil.fillPlaceholder("\u83b7\u5f97\u6210\u5c31\u79f0\u53f7:/c00FF00%U/p\n", buffer.readString()));
        }
        if (buffer.readBoolean())
        {
            content.append("\u4f60\u7684\u80cc\u5305\u5df2\u6ee1,\u90e8\u5206\u5956\u52b1\u65e0\u6cd5\u9886\u53d6,\u8bf7\u91cd\u65b0\u6574\u7406\u80cc\u5305\u518d\u9886\u53d6!");
        }
        formatItemMessage(buffer, 0);
        content.append(buffer.getFirstText());
        ScreenBuilder.showNotice("\u6210\u5c31\u5956\u52b1", content.toString());
        ScreenBuilder.showStateFour();
        setLastPacket(11025, buffer);
    }

    public static PacketBuffer buildPlainRequestB()

    {
        PacketBuffer buffer = new PacketBuffer(11026);
        return buffer;
    }

    public static PacketBuffer buildShortRequest(int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(11027);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestC()

    {
        PacketBuffer buffer = new PacketBuffer(14517);
        return buffer;
    }

    public static PacketBuffer buildModeShortByte(int mode, int shortVal)

    {
        // Type 10518 with sub-byte 1 and an extra byte; `buildModeShort` sends sub-byte 2 without
        // it. Both replies are recorded unread.
        PacketBuffer buffer = new PacketBuffer(10518);
        buffer.writeByte((byte)1);
        buffer.writeShort((short)mode);
        buffer.writeByte((byte)shortVal);
        return buffer;
    }

    public static PacketBuffer buildModeShort(int mode)

    {
        PacketBuffer buffer = new PacketBuffer(10518);
        buffer.writeByte((byte)2);
        buffer.writeShort((short)mode);
        return buffer;
    }

    public static PacketBuffer buildByteArrayRequest(byte[] data)

    {
        // Type 10519: a null array is sent as count 0.
        PacketBuffer buffer = new PacketBuffer(10519);
        if (data == null)
        {
            buffer.writeByte((byte)0);
            return buffer;
        }
        buffer.writeByte((byte)data.length);
        for (int l = 0; l < data.length; l++)
        {
            buffer.writeByte(data[l]);
        }

        return buffer;
    }

    public static PacketBuffer buildShortArrayPair(short[] array1, short[] array2)

    {
        // `array1` is required; `array2` may be null and is then sent as count 0. The reply goes
        // to `ResourceCache`.
        PacketBuffer buffer = new PacketBuffer(10520);
        buffer.writeByte((byte)array1.length);
        for (int l = 0; l < array1.length; l++)
        {
            buffer.writeShort(array1[l]);
        }

        if (array2 == null)
        {
            buffer.writeByte((byte)0);
            return buffer;
        }
        buffer.writeByte((byte)array2.length);
        for (int l = 0; l < array2.length; l++)
        {
            buffer.writeShort(array2[l]);
        }

        return buffer;
    }

    public static PacketBuffer buildPlainRequestD()

    {
        PacketBuffer buffer = new PacketBuffer(12024);
        return buffer;
    }

    public static PacketBuffer buildByteShortEx(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(12025);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestE()

    {
        PacketBuffer buffer = new PacketBuffer(12017);
        return buffer;
    }

    public static PacketBuffer buildByteShortRecord(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(12018);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildShortByteIntPair(int shortVal, int b, int intVal1, int intVal2)

    {
        PacketBuffer buffer = new PacketBuffer(15024);
        buffer.writeShort((short)shortVal);
        buffer.writeByte((byte)b);
        buffer.writeInt(intVal1);
        buffer.writeInt(intVal2);
        return buffer;
    }

    public static PacketBuffer buildLongRequest(long longVal)

    {
        PacketBuffer buffer = new PacketBuffer(15025);
        buffer.writeLong(longVal);
        return buffer;
    }

    public static PacketBuffer buildFlagRequest(boolean flag)

    {
        PacketBuffer buffer = new PacketBuffer(15026);
        buffer.writeBoolean(flag);
        return buffer;
    }

    public static PacketBuffer buildFlagLongRequest(boolean flag, long longVal)

    {
        // Type 15027; its reply carries a reward block and a war score.
        PacketBuffer buffer = new PacketBuffer(15027);
        buffer.writeBoolean(flag);
        buffer.writeLong(longVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestF()

    {
        // Type 5008 with an empty body; its reply's first byte is skipped and the packet recorded.
        PacketBuffer buffer = new PacketBuffer(5008);
        return buffer;
    }

    public static PacketBuffer buildIntByteRequest(int intVal, int b)

    {
        PacketBuffer buffer = new PacketBuffer(15018);
        buffer.writeInt(intVal);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildIntOnlyRequest(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15019);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildByteRequest(int b)

    {
        PacketBuffer buffer = new PacketBuffer(15028);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestG()

    {
        PacketBuffer buffer = new PacketBuffer(15030);
        return buffer;
    }

    /**
     * Elements must be Integers; each is narrowed to a short.
     */
    public static PacketBuffer buildVectorRequest(int b, Vector vecInts)

    {
        if (vecInts == null)
        {
            return null;
        }
        PacketBuffer buffer = new PacketBuffer(15029);
        buffer.writeByte((byte)b);
        buffer.writeByte((byte)vecInts.size());
        for (int l = 0; l < vecInts.size(); l++)
        {
            buffer.writeShort(((Integer)vecInts.elementAt(l)).shortValue());
        }

        return buffer;
    }

    /**
     * The two shorts go out as `c` then `a`, followed by the int `b` and the flag.
     */
    public static PacketBuffer buildQuadRequest(int a, int b, int c, boolean flag)

    {
        PacketBuffer buffer = new PacketBuffer(15031);
        buffer.writeShort((short)c);
        buffer.writeShort((short)a);
        buffer.writeInt(b);
        buffer.writeBoolean(flag);
        return buffer;
    }

    /**
     * `vecInts` must not be null; each Integer is written as a full int.
     */
    public static PacketBuffer buildShortVectorRequest(int shortVal, Vector vecInts)

    {
        PacketBuffer buffer = new PacketBuffer(15032);
        buffer.writeShort((short)shortVal);
        buffer.writeByte((byte)vecInts.size());
        for (int l = 0; l < vecInts.size(); l++)
        {
            buffer.writeInt(((Integer)vecInts.elementAt(l)).intValue());
        }

        return buffer;
    }

    public static PacketBuffer buildIntRequestC(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(11030);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestH()

    {
        PacketBuffer buffer = new PacketBuffer(15036);
        return buffer;
    }

    public static PacketBuffer buildByteIntRequest(int b, int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15023);
        buffer.writeByte((byte)b);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestI()

    {
        PacketBuffer buffer = new PacketBuffer(11031);
        return buffer;
    }

    public static PacketBuffer buildIntAnd64Request(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(13533);
        buffer.writeInt(intVal);
        buffer.writeInt(64);
        return buffer;
    }

    public static PacketBuffer buildIntShortArrayRequest(int intVal, short[] array)

    {
        PacketBuffer buffer = new PacketBuffer(13534);
        buffer.writeInt(intVal);
        if (array == null)
        {
            buffer.writeByte((byte)0);
            return buffer;
        }
        buffer.writeByte((byte)array.length);
        for (int l = 0; l < array.length; l++)
        {
            buffer.writeByte((byte)array[l]);
        }

        return buffer;
    }

    public static PacketBuffer buildIntShortArrayWide(int intVal, short[] array)

    {
        PacketBuffer buffer = new PacketBuffer(13535);
        buffer.writeInt(intVal);
        if (array == null)
        {
            buffer.writeByte((byte)0);
            return buffer;
        }
        buffer.writeByte((byte)array.length);
        for (int l = 0; l < array.length; l++)
        {
            buffer.writeShort(array[l]);
        }

        return buffer;
    }

    public static PacketBuffer buildPlainRequestJ()

    {
        PacketBuffer buffer = new PacketBuffer(15037);
        return buffer;
    }

    public static PacketBuffer buildIntRequestD(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(13536);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildIntRequestE(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(13537);
        buffer.writeInt(intVal);
        return buffer;
    }

    /**
     * Type 5003 with `GameActions.lastMessage`, `defaultLabel` and an empty string; the reply is
     * recorded unread.
     */
    public static PacketBuffer buildDefaultNameRequest()

    {
        PacketBuffer buffer = new PacketBuffer(5003);
        buffer.writeString(GameActions.lastMessage);
        buffer.writeString(GameActions.defaultLabel);
        buffer.writeString("");
        return buffer;
    }

    public static PacketBuffer buildByteByteRequest(int b1, int b2)

    {
        PacketBuffer buffer = new PacketBuffer(10005);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        return buffer;
    }

    public static PacketBuffer buildStringRequest(String str)

    {
        PacketBuffer buffer = new PacketBuffer(10007);
        buffer.writeString(str);
        return buffer;
    }

    // Pushed by the server (nothing in the client sends 11036 or 11074, and no reader of these packets is left):
    // both are handed on as the last answer, like the other packets of this range.
    private static void onPacket11037(PacketBuffer packet)
    {
        setLastPacket(11037, packet);
    }

    private static void onPacket11075(PacketBuffer packet)
    {
        setLastPacket(11075, packet);
    }

    public static PacketBuffer buildNamedShortRequest(String str, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(11038);
        buffer.writeShort((short)shortVal);
        buffer.writeString(str);
        return buffer;
    }

    public static PacketBuffer buildFourStringRequest(String s1, String s2, String s3, String s4)

    {
        PacketBuffer buffer = new PacketBuffer(10006);
        buffer.writeString(s1);
        buffer.writeString(s2);
        buffer.writeString(s3);
        buffer.writeString(s4);
        return buffer;
    }

    /**
     * The flag selects the type, true 10008 and false 10010; both replies are status-checked.
     */
    public static PacketBuffer buildThreeStringRequest(String s1, String s2, String s3, boolean flag)

    {
        int code = 10008;
        if (!flag)
        {
            code = 10010;
        }
        PacketBuffer buffer = new PacketBuffer(code);
        buffer.writeString(s1);
        buffer.writeString(s2);
        buffer.writeString(s3);
        return buffer;
    }

    public static PacketBuffer buildTwoStringRequest(String s1, String s2)

    {
        PacketBuffer buffer = new PacketBuffer(5009);
        buffer.writeString(s1);
        buffer.writeString(s2);
        return buffer;
    }

    public static PacketBuffer buildStringRequestB(String str)

    {
        PacketBuffer buffer = new PacketBuffer(5010);
        buffer.writeString(str);
        return buffer;
    }

    public static PacketBuffer buildTwoStringRequestB(String s1, String s2)

    {
        PacketBuffer buffer = new PacketBuffer(5011);
        buffer.writeString(s1);
        buffer.writeString(s2);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestK()

    {
        PacketBuffer buffer = new PacketBuffer(15038);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestL()

    {
        PacketBuffer buffer = new PacketBuffer(15033);
        return buffer;
    }

    public static PacketBuffer buildFlagRequestB(boolean flag)

    {
        // Type 15039; the reply starts a war battle through `WarBattle.readWarState`.
        PacketBuffer buffer = new PacketBuffer(15039);
        buffer.writeBoolean(flag);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestM()

    {
        // Type 15040, whose reply goes to `WarBattle.handleTurnPacket`.
        PacketBuffer buffer = new PacketBuffer(15040);
        return buffer;
    }

    public static PacketBuffer buildByteByteShortRequest(int b1, int b2, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15041);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildByteIntRequestB(int b, int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15042);
        buffer.writeByte((byte)b);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestN()

    {
        PacketBuffer buffer = new PacketBuffer(15044);
        return buffer;
    }

    public static PacketBuffer buildShortRequestB(int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15045);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildByteByteShortRequestB(int b1, int b2, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15046);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildByteByteShortRequestC(int b1, int b2, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15076);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildIntIntIntFlagRequest(int i1, int i2, int i3, boolean flag)

    {
        PacketBuffer buffer = new PacketBuffer(15047);
        buffer.writeInt(i1);
        buffer.writeInt(i2);
        buffer.writeInt(i3);
        buffer.writeBoolean(flag);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestO()

    {
        PacketBuffer buffer = new PacketBuffer(15051);
        return buffer;
    }

    public static PacketBuffer buildByteRequestB(int b)

    {
        PacketBuffer buffer = new PacketBuffer(15048);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestP()

    {
        PacketBuffer buffer = new PacketBuffer(15052);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestQ()

    {
        PacketBuffer buffer = new PacketBuffer(15049);
        return buffer;
    }

    public static PacketBuffer buildByteRequestC(byte b)

    {
        PacketBuffer buffer = new PacketBuffer(15050);
        buffer.writeByte(b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestR()

    {
        PacketBuffer buffer = new PacketBuffer(10521);
        return buffer;
    }

    public static PacketBuffer buildIntRequestF(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(10522);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildIntAnd64RequestB(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(10523);
        buffer.writeInt(intVal);
        buffer.writeInt(64);
        return buffer;
    }

    public static PacketBuffer buildIntAnd64RequestC(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(10524);
        buffer.writeInt(intVal);
        buffer.writeInt(64);
        return buffer;
    }

    public static PacketBuffer buildMinusOneRequest(int mode)

    {
        PacketBuffer buffer = new PacketBuffer(15053);
        buffer.writeByte((byte)-1);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestS()

    {
        PacketBuffer buffer = new PacketBuffer(15054);
        return buffer;
    }

    public static PacketBuffer buildMixedRequestB(int a, int b, int c, int d)

    {
        PacketBuffer buffer = new PacketBuffer(15055);
        buffer.writeByte((byte)c);
        buffer.writeShort((short)d);
        buffer.writeByte((byte)a);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildIntFlagByteRequest(int intVal, boolean flag, byte extra)

    {
        PacketBuffer buffer = new PacketBuffer(15056);
        buffer.writeInt(intVal);
        buffer.writeBoolean(flag);
        buffer.writeByte(extra);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestT()

    {
        PacketBuffer buffer = new PacketBuffer(15057);
        return buffer;
    }

    public static PacketBuffer buildIntRequestG(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15059);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestU()

    {
        PacketBuffer buffer = new PacketBuffer(15060);
        return buffer;
    }

    public static PacketBuffer buildIntByteByteRequest(int intVal, int b1, int b2)

    {
        PacketBuffer buffer = new PacketBuffer(15061);
        buffer.writeInt(intVal);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        return buffer;
    }

    public static PacketBuffer buildStringRequestC(String str)

    {
        PacketBuffer buffer = new PacketBuffer(15062);
        buffer.writeString(str);
        return buffer;
    }

    public static PacketBuffer buildByteShortRequestD(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15063);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestV()
    {
        PacketBuffer buffer = new PacketBuffer(15064);
        return buffer;
    }

    public static PacketBuffer buildByteByteShortRequestD(int b1, int b2, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15066);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildIntRequestH(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15065);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildIntFlagRequest(int intVal, boolean flag)

    {
        PacketBuffer buffer = new PacketBuffer(15067);
        buffer.writeInt(intVal);
        buffer.writeBoolean(flag);
        return buffer;
    }

    public static PacketBuffer buildIntRequestI(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15068);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestW()

    {
        PacketBuffer buffer = new PacketBuffer(15069);
        return buffer;
    }

    public static PacketBuffer buildIntRequestJ(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15070);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildIntRequestK(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15058);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildByteShortRequestE(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15071);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildByteShortRequestF(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15073);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildByteShortRequestG(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15072);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildLongByteRequest(long longVal, byte extra)

    {
        PacketBuffer buffer = new PacketBuffer(11034);
        buffer.writeLong(longVal);
        buffer.writeByte(extra);
        return buffer;
    }

    public static PacketBuffer buildShortRequestC(short shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(11503);
        buffer.writeShort(shortVal);
        return buffer;
    }

    /**
     * The `hasSynthesisText` result is written as a byte and the price last; a null item yields
     * null.
     */
    public static PacketBuffer buildItemSendRequest(short shortVal, EquipItem item, short shortVal2, int intVal)

    {
        if (item == null)
        {
            return null;
        }
        int price = item.getPrice();
        int flag = item.hasSynthesisText();
        PacketBuffer buffer = new PacketBuffer(11504);
        buffer.writeShort(shortVal);
        buffer.writeInt(item.itemId);
        buffer.writeShort(shortVal2);
        buffer.writeInt(intVal);
        buffer.writeByte((byte)flag);
        buffer.writeInt(price);
        return buffer;
    }

    public static PacketBuffer buildByteRequestD(byte b)

    {
        PacketBuffer buffer = new PacketBuffer(11505);
        buffer.writeByte(b);
        return buffer;
    }

    public static PacketBuffer buildShortRequestD(short shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(12020);
        buffer.writeShort(shortVal);
        return buffer;
    }

    public static PacketBuffer buildShortIntByteRequest(short shortVal, int intVal, int b)

    {
        PacketBuffer buffer = new PacketBuffer(12021);
        buffer.writeShort(shortVal);
        buffer.writeInt(intVal);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestX()

    {
        // Type 14518, whose reply enters the team dungeon and also ends a socket wait.
        PacketBuffer buffer = new PacketBuffer(14518);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestY()

    {
        PacketBuffer buffer = new PacketBuffer(14519);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestZ()

    {
        // Type 14542, whose reply is the siege update handled in its case.
        PacketBuffer buffer = new PacketBuffer(14542);
        return buffer;
    }

    public static PacketBuffer buildFixed64Request()

    {
        PacketBuffer buffer = new PacketBuffer(13538);
        buffer.writeInt(64);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAA()

    {
        PacketBuffer buffer = new PacketBuffer(13539);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAB()

    {
        PacketBuffer buffer = new PacketBuffer(13540);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAC()

    {
        PacketBuffer buffer = new PacketBuffer(14544);
        return buffer;
    }

    public static PacketBuffer buildByteRequestE(int b)

    {
        PacketBuffer buffer = new PacketBuffer(14543);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAD()

    {
        PacketBuffer buffer = new PacketBuffer(14546);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAE()

    {
        PacketBuffer buffer = new PacketBuffer(14522);
        return buffer;
    }

    public static PacketBuffer buildByteRequestF(int b)

    {
        PacketBuffer buffer = new PacketBuffer(14520);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAF()

    {
        PacketBuffer buffer = new PacketBuffer(14524);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAG()

    {
        // Type 14526, answered by `ArenaManager.handleEndNotice`.
        PacketBuffer buffer = new PacketBuffer(14526);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAH()

    {
        PacketBuffer buffer = new PacketBuffer(14528);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAI()

    {
        // Type 12516, answered by `TowerChallenge.onServerResponse`.
        PacketBuffer buffer = new PacketBuffer(12516);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAJ()

    {
        PacketBuffer buffer = new PacketBuffer(11078);
        return buffer;
    }
}
