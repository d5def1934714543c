/*
 * Runs server connection checks and processes connection responses on background threads.
 * startConnect starts a one-off task that sends a heartbeat to a server entry and records whether
 * the server answered with status 200. enqueueResponse feeds responses to one shared, long-lived
 * task that sleeps until a response arrives. Both paths go through handleResponse, which applies
 * the response's proxy setting, then reports success or, on failure, may toggle the proxy mode.
 * stop ends the shared task and clears it, so the next enqueued response starts a fresh thread.
 */
package unnamed;

/**
 * Background task for attempting to connect to the server.
 * Handles toggling between proxy and direct connection.
 */
public final class ConnectTask implements Runnable {

    private TreeNode server; // Server to connect to
    /**
     * Only the state-1 response-handling task is stored here; tasks created by startConnect are
     * never kept.
     */
    private static ConnectTask instance = null; // Shared response-handling task
    private boolean running; // Task is running
    private boolean waiting; // Task is waiting
    /**
     * The constructor sets -1, so run does nothing until a factory method sets 0 or 1.
     */
    private byte state; // 0=connect, 1=handle response
    /**
     * Single-slot mailbox that holds at most one pending response; handleResponse clears it after
     * processing.
     */
    private ResourceEntry response; // Response packet

    public ConnectTask() {
        this.running = true;
        this.waiting = false;
        this.state = -1;
    }

    /**
     * Notifies only when the state-1 loop is actually blocked in wait; the method is synchronized
     * because notify requires holding the monitor.
     */
    private synchronized void wakeUp() {
        if (this.waiting) {
            notify();
        }
    }

    public static void stop() {
        if (instance != null) {
            instance.running = false;
            instance.wakeUp();
            // Clearing the reference makes the next enqueueResponse start a new thread instead of
            // handing work to a task that is exiting.
            instance = null;
        }
    }

    public static void startConnect(TreeNode server) {
        ConnectTask task = new ConnectTask();
        task.server = server;
        task.state = 0;
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Returns false when the shared task still holds an unprocessed response, so the new response
     * is refused rather than overwriting the pending one.
     */
    public static boolean enqueueResponse(ResourceEntry response) {
        if (instance == null) {
            instance = new ConnectTask();
            instance.response = response;
            instance.state = 1;
            Thread thread = new Thread(instance);
            thread.start();
            return true;
        }

        if (instance.response != null) {
            return false;
        }

        instance.response = response;
        instance.wakeUp();
        return true;
    }

    public final void run() {

        switch (this.state) {
        case 0: {
            try {
                ConnectTask task = this;
                if (task.server == null) {
                    return;
                }

                // Skips the heartbeat when a socket session already exists.
                if (PacketBuilder.socketSession != null) {
                    return;
                }

                String host = task.server.label;

                ConnectTask current = task;
                PacketBuilder.statusMessage = "尝试连接2,请耐心等候...";
                PacketBuilder.connectStartTime = System.currentTimeMillis();

                ResourceEntry response = PacketBuilder.buildRequest(host, PacketBuilder.buildHeartbeat());
                current.response = response;
                // Passing true means a failed heartbeat does not toggle the proxy if a socket
                // session has been opened in the meantime.
                current.handleResponse(true);

                // Status 200 marks the server as reachable
                boolean ok = (response.protocolId == 200) ? true : false;
                // Reads the local response because handleResponse has already cleared the field;
                // the server's kind becomes 1 when it answered 200 and 2 otherwise.
                if (ok == true) {
                    task.server.kind = 1;
                } else {
                    task.server.kind = 2;
                }

                task.server = null;
            } catch (Exception e) {
            }
            break;
        }

        case 1: {
            ConnectTask task = this;
            while (task.running) {
                synchronized (task) {
                    if (task.response == null) {
                        try {
                            task.waiting = true;
                            task.wait();
                            task.waiting = false;
                        } catch (Exception e) {
                        }
                        // stop wakes the task with no response, so this check exits instead of
                        // looping back into wait.
                        if (!task.running) {
                            return;
                        }
                    }
                }

                // Processing runs outside the synchronized block, so the monitor is not held
                // during the proxy and status calls.
                if (task.response != null) {
                    task.handleResponse(false);
                }
            }
            break;
        }

        }

    }
    
    /**
     * Always returns true. It applies the response's proxy first. On a non-200 result with the
     * proxy unlocked, it flips the mode, shows the new on/off state in the status message,
     * restarts the connect timer and re-applies the proxy. It finally sets flag 4 on the response
     * and frees the slot.
     */
    private final boolean handleResponse(boolean isAutoSelect) {
        if (this.response == null) {
            return true;
        }
        this.applyProxy();
        if (this.response.protocolId == 200) {
            PacketReceiver.onConnectSuccess();
        } else if (!PacketReceiver.proxyLocked) {
            boolean shouldToggle = true;
            if (isAutoSelect && PacketBuilder.socketSession != null) {
                shouldToggle = false;
            }
            if (shouldToggle) {
                PacketReceiver.toggleProxy();
                String modeText = PacketReceiver.useProxy ? "开" : "关";
                PacketBuilder.statusMessage = GameUtil.fillPlaceholder("切换代理(%U),请耐心等候...", modeText);
                PacketBuilder.connectStartTime = System.currentTimeMillis();
                this.applyProxy();
            }
        }
        this.response.setFlag(true, 4);
        this.response = null;
        return true;
    }

    private final void applyProxy() {
        if (this.response == null) {
            return;
        }
        // With flag 2 set, the response supplies its own proxy value in extraData; otherwise the
        // proxy is set to false.
        if (this.response.hasFlag(2)) {
            PacketReceiver.setProxy(this.response, this.response.extraData);
        } else {
            PacketReceiver.setProxy(this.response, false);
        }
    }
}
