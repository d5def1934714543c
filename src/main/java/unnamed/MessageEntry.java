/*
 * Loads the message list, marks one entry through request 11111, and tracks whether the list may
 * be refreshed. handleResponse reads a refresh flag from a server packet, reloads the list only
 * while screen 161 is open, and stores the flag. loadList clears the flag before requesting 11113
 * and showing the parsed entries. Every change to refreshed goes through setRefreshed, which also
 * updates the menu buttons.
 */
package unnamed;

import java.util.Vector;

public final class MessageEntry {

    public static boolean refreshed = false;

    /**
     * 响应结果
     */
    public static void handleResponse(PacketBuffer bp) {
        boolean isRefreshed = bp.readBoolean();
        // 获取指定界面
        ScreenBuilder mgr = ScreenBuilder.findById(161);
        // The list reloads only when screen 161 exists; loadList sets the flag to false, and the
        // call below then sets it back to the received value.
        if (isRefreshed && mgr != null) {
            MessageEntry.loadList();
        }
        // 是否可以刷新
        MessageEntry.setRefreshed(isRefreshed);
    }

    /**
     * 发送标记操作
     */
    public static void sendAction(int id) {
        // 标记已读
        PacketBuffer buf = new PacketBuffer(11111);
        buf.writeInt(id);

        // 是否成功
        if (false == PacketBuilder.sendBlocking(buf)) {
            return;
        }
        // 最新反馈信息
        PacketBuffer bp = PacketBuilder.getLastPacket();
        if (null == bp) {
            return;
        }
        // 跳过状态字节
        bp.readByte();
        // 显示读取信息
        ScreenBuilder.showAlert(bp.readString());
    }

    /**
     * 发送请求
     */
    public static void loadList() {
        // 重置刷新标记
        MessageEntry.setRefreshed(false);
        // 获取列表
        PacketBuffer buf = new PacketBuffer(11113);
        if (!PacketBuilder.sendBlocking(buf)) {
            return;
        }
        // 最新反馈信息
        PacketBuffer bp = PacketBuilder.getLastPacket();
        if (null == bp) {
            return;
        }
        // 是否成功解析
        byte status;
        if((status = bp.readByte()) < 0){
            ScreenBuilder.showAlert(bp.readString());
            return;
        }
        // 解析列表
        Vector entries = new Vector();
        int count = bp.readInt();
        for (int i = 0; i < count; ++i) {
            // Each entry is preceded by a presence flag and only flagged entries are parsed, so
            // count can be larger than the shown list.
            if(bp.readBoolean() ){
                MessageEntry item = MessageEntry.create(bp);
                if (null != item) {
                    entries.addElement(item);
                }
            }
        }
        // 显示列表
        ScreenBuilder.showEntries(entries);
    }

    public Unit2 info;
    public boolean valid;

    /**
     * 解析
     */
    private static MessageEntry create(PacketBuffer bp) {
        if (null == bp) {
            return null;
        }

        // 创建模型
        MessageEntry msg = new MessageEntry();
        msg.info = new Unit2((byte)3);
        msg.info.setId((int) bp.readInt());
        msg.info.setName(bp.readString());
        msg.info.setSide(bp.readByte());
        msg.info.setCode(bp.readInt());
        msg.info.setSub(bp.readInt());
        msg.info.setMeta(bp.readInt());
        // This long is read only to move past it.
        bp.readLong();
        msg.valid = bp.readBoolean();
        return msg;
    }

    /**
     * 是否可以刷新
     */
    private static void setRefreshed(boolean key) {
        // Setting the flag alone does not change the UI; the button update below follows every
        // change.
        MessageEntry.refreshed = key;
        // 为了刷新
        ScreenBuilder.updateMenuButtons(PathFinder.game);
    }
}
