package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PacketBuilder {
    // 网络层静态工具类
    // 功能：管理 Socket 与 HTTP 两种连接的建立与断开、包的发送与排队、
    //       位置同步与心跳，以及阻塞式请求的等待。
    // Socket 地址使用 30000 端口，HTTP 地址使用 8079 端口。
    public static String statusText;
    // 默认服务器主机名（SaveData.token 非空时改用它）
    private static String loginHost = "login.game.example";
    public static byte stateIdle = 0;
    public static byte STATE_ERROR = 1;
    public static byte STATE_LOGGED_IN = 2;
    public static byte defaultRole = 0;
    /* ==================== 包队列与重试状态 ==================== */
    private static byte prevState;
    public static byte STATE_CONNECTING = (1);
    private static byte STATE_RETRY = 2;
    public static byte pendingCode;
    public static boolean connecting = false;                              // 是否处于阻塞等待（连接或请求）中
    public static long connectStartTime;                                   // 等待开始时间戳（毫秒）
    private static byte connectFailCount;                                      // 连续超时次数（≥3 时断开全部连接）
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
    private static String currentHost = null;
    public static Config dialog = null;
    // 下次发送 Socket 心跳的时间戳（毫秒）
    private static long lastTick;
    public static NetConnection socketSession = null;
    private static Vector actionQueue = new Vector();
    private static boolean active = true;

    /** 绘制网络连接等待对话框 */
    public static void drawWaitDialog(Graphics g) {
        String hint = statusMessage;
        // 超过 10 秒追加已等待的秒数
        long elapsed = System.currentTimeMillis() - connectStartTime;
        int secs = (int) (elapsed / 1000);
        boolean longWait = secs > 10;
        if (longWait) hint = hint + "(" + secs + ")";

        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int boxW = GameUtil.font.stringWidth(hint) + 10;
        if (boxW < MainCanvas.centerX) boxW = MainCanvas.centerX;
        int boxH = GameUtil.fontHeight + 10;
        int boxX = (MainCanvas.screenWidth - boxW) / 2;
        int boxY = (MainCanvas.screenHeight - boxH) / 2;
        UiPainter.drawFramedPanel(g, boxX, boxY, boxW, boxH, new int[]{0xFFE7A5, 0x553322}, null, null, null, -1, -1);
        g.setColor(0x553322);
        g.drawString(hint, MainCanvas.centerX, MainCanvas.centerY - GameUtil.halfFontHeight, 17);
        // 未显示秒数时在文字下方绘制进度条
        if (!longWait && elapsed > 0) {
            long barLen = elapsed / 100;
            int barW = (int) barLen;
            if (barW >= boxW) barW = boxW;
            int barY = MainCanvas.centerY + GameUtil.halfFontHeight;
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
        pendingList.removeAllElements();
        resetState();
        connectFailCount = 0;
    }

    /**
     * 清空记录的包类型与包对象（不清队列）
     */
    private static void resetState() {
        pendingId = -1;
        pendingPacket = null;
    }

    /**
     * 记录包类型 ID 与包对象，供 sendWithTimeouts 校验
     */
    private static void setLastPacket(int typeId, PacketBuffer pb) {
        pendingId = typeId;
        pendingPacket = pb;
    }

    /**
     * 获取当前记录的包
     */
    public static PacketBuffer getLastPacket() {
        return pendingPacket;
    }

    // ---- 数据发送 ----

    /**
     * 发送包：Socket 模式直接发送，否则入队
     */
    public static void sendPacket(PacketBuffer pb) {
        if (pb == null) return;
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
                if (data != null) os.write(data);
            }

            byte[] raw = bos.toByteArray();
            result = Util.encodeBytes(raw);

        } catch (Exception e) {
        } finally {
            Util.closeQuietly(bos);
            Util.closeQuietly(os);
        }
        return result;
    }

    // ---- 心跳与位置同步 ----

    /**
     * 每帧调用的心跳驱动。
     * 每 5~10 秒发送一次位置 + KeepAlive 包。
     */
    public static void heartbeat() {
        long now = System.currentTimeMillis();
        if (now < lastTime) return;
        if (dialog != null) {
            if (dialog.isBusy()) return;
        }

        sendPosition();
        sendKeepAlive();
        
        if (dialog != null) {
            sendRequest(buildPing());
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
        if (MainCanvas.state == 0x1F) return;
        if (player.isDisplaced()) return;
        int cx = player.getColumn();
        int cy = player.getRow();
        byte bx = (byte) cx, by = (byte) cy;
        if (bx == lastX && by == lastY) return;
        PacketBuffer pb = new PacketBuffer(10504);
        pb.writeByte(bx);
        pb.writeByte(by);
        sendPacket(pb);
        lastX = bx;
        lastY = by;
    }

    /**
     * 发送 KeepAlive（心跳空包）
     */
    private static void sendKeepAlive() {
        if (MainCanvas.state == 0x1F) return;
        sendPacket(new PacketBuffer(10505));
    }

    /**
     * 关闭 HTTP 连接，释放资源
     */
    private static void closeHttp() {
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
        if (socketSession == null) return;
        long now = System.currentTimeMillis();
        if (now < lastTick) return;
        sendRequest(buildPing());
        lastTick = System.currentTimeMillis() + 15000;  // 15s
    }

    /**
     * 关闭 Socket 连接，释放流资源
     */
    public static void closeSocket() {
        if (socketSession != null) {
            try {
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
        String host = loginHost;
        if (!Util.isEmpty(SaveData.token)) host = SaveData.token;
        String httpUrl = "http://" + host + ":" + 8079 + "/A?";
        return connect(httpUrl, buildSocketUrl());
    }

    /**
     * 构建 Socket 连接 URL（socket://host:端口）
     */
    private static String buildSocketUrl() {
        String host = loginHost;
        if (!Util.isEmpty(SaveData.token)) host = SaveData.token;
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
        boolean socketAlive = connectType == 1 && socketSession != null;
        if (httpAlive) {
            if (socketSession != null) {
                ChatMessage.sendText("Socket连接中，http为什么还打开??");
            }
            closeSocket();
            currentHost = httpUrl;
            return true;
        }

        if (socketAlive && socketSession.url != null && socketUrl != null &&
                socketSession.url.equals(socketUrl)) {
            if (!socketUrl.equals(buildSocketUrl())) {
                if (dialog != null) {
                    ChatMessage.sendText("Socket连接中，http为什么还打开??");
                }
                closeHttp();
                return true;
            }
        }

        // 创建本次连接的请求对象
        TreeNode nodeRef = TreeNode.create(httpUrl, socketUrl);
        connecting = true;
        statusMessage = "连接中,请耐心等候...";
        connectStartTime = System.currentTimeMillis();

        // 关闭旧连接
        closeHttp();
        closeSocket();

        // 设置截止时间（12s）；若原先已有 Socket 则再加时
        nodeRef.id = System.currentTimeMillis() + (12 * 1000);
        if (socketAlive == true) nodeRef.id += (12 * 1000);

        // 打开 Socket 连接
        NetConnection session = NetConnection.open(nodeRef.description);
        boolean httpStarted = false;

        // 循环等待 Socket 就绪或 HTTP 连接结果
        while (true) {
            if ((session.hasFlag((byte) 1) && session.isReady()) || nodeRef.kind != 0) break;

            // 超过截止时间且原先无 Socket 时，启动 HTTP 连接任务
            if (httpStarted == false && socketAlive == false &&
                    System.currentTimeMillis() >= nodeRef.id) {
                httpStarted = true;
                ConnectTask.startConnect(nodeRef);
            }
            // 处理事件并等待
            MainCanvas.instance.refresh();
            Util.sleep(50L);  // 50ms 轮询间隔
        }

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
            closeSocket();
            session.disconnect();  // 关闭失败的 Socket
            connectType = 2;  // 标记为 HTTP 模式
            Config.reset();
            currentHost = nodeRef.label;

            if (dialog == null) dialog = new Config();
            return true;
        }

        session.disconnect();
        return false;
    }

    /**
     * 断开当前所有网络连接（HTTP + Socket）
     */
    public static void disconnect() {
        closeHttp();
        closeSocket();
    }

    /**
     * 发送请求包（Socket 或 HTTP 模式均支持）
     *
     * @param pb 要发送的二进制包，Socket 模式下为 null 时返回 null
     */
    public static ResourceEntry sendRequest(PacketBuffer pb) {
        resetState();
        ResourceEntry req = null;
        if (socketSession != null) {
            if (pb == null) {
                return null;
            }
            boolean isSuccess = socketSession.sendPacket(pb);
            if (!isSuccess) {
                ScreenBuilder.initResources();
                return null;
            }
            return null;
        }
        if (dialog != null) {
            String url = currentHost;
            req = buildRequest(url, pb);
            dialog.addRequest(req);
        }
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
        url += "&T=" + counter;
        url += "&Q=" + querySeq;           // 序列号

        // 包类型决定后续参数
        int pid = -1;
        if (pb != null) pid = pb.getType();

        int roleId = GameActions.getPlayerId();
        if (roleId > 0) {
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
            url += "&L=0";
            url += "&G=1000";
            url += "&C=" + GameActions.loginStage;
            url += "&E=" + (320200);
            url += "&N=" + (1);
        }

        // 队列非空时附加 M=0
        if (pendingList.size() > 0) url += "&M=0";

        // 附加包数据段（若有）
        String packetData = encodePackets(pb, true);
        if (packetData != null) {
            url += "&D=" + packetData;
        }

        ResourceEntry request = new ResourceEntry(url);
        return request;
    }

    /**
     * 阻塞发送并等待确认（超时均为 90 秒）
     */
    public static boolean sendBlocking(PacketBuffer pb) {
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
        if (pb == null) {
            return false;
        }
        connecting = true;
        connectStartTime = System.currentTimeMillis();
        long totalTimeoutMs = connectStartTime + 90 * 1000;
        long connTimeoutMs = connTimeoutSec * 1000 + connectStartTime;
        ResourceEntry request = sendRequest(pb);
        String tempStatus = statusMessage;
        int unlockCounter = 0;
        pendingCode = 0;

        while (true) {
            if (dialog != null) {
                // 检查连接超时
                if (System.currentTimeMillis() >= connTimeoutMs) {
                    ++connectFailCount;
                    TipManager.addEventText(GameUtil.fillPlaceholder("连接超时%U", new StringBuffer().append(connectFailCount).append("").toString()));
                    break;
                }

                // 无待处理请求
                if (!dialog.isBusy()) {
                    connectFailCount = 0;
                    break;
                }

                // 收到响应
                if (dialog.isDone(request)) {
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

            } else {
                // Socket 模式
                if (System.currentTimeMillis() >= totalTimeoutMs) {
                    ++connectFailCount;
                    TipManager.addEventText(GameUtil.fillPlaceholder("连接超时%U", new StringBuffer().append(connectFailCount).append("").toString()));
                    break;
                }

                if (socketSession == null) {
                    break;
                }
                if (!socketSession.isReady()) {
                    break;
                }

                // 尝试接收同步包
                if (buildSyncPacket(pb.getType(), true)) {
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
            MainCanvas.instance.refresh();
            Util.sleep(50L);
        }

        // 清理等待状态
        connecting = false;
        statusMessage = "请稍候...";
        finishRequest();

        // 连续超时过多：断开全部连接并重新初始化
        boolean needReset = false;
        if (connectFailCount < 3) {
            needReset = false;
        } else {
            closeHttp();
            closeSocket();
            ScreenBuilder.initResources();
            needReset = true;
        }

        if (needReset == true) {
            return false;
        }

        // 校验记录的包类型是否为本次包类型
        boolean ackOk = pendingId == pb.getType();

        return ackOk;
    }

    /**
     * 将包加入 actionQueue，并置 pendingCode。
     */
    public static void queueRetry(PacketBuffer pb) {
        pendingCode = STATE_RETRY;
        actionQueue.addElement(pb);
    }
}
