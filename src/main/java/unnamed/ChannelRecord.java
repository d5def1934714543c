/*
 * Requests and receives channel records. sendRequest writes the screen size key, a mode and the
 * login stage into a 10012 packet, so setSizeKey must be called first. readRecords parses the
 * reply: with index 1, each present entry is published to MainCanvas and the menu buttons and
 * photo are refreshed. tickTimer is called per frame and hides the published record after about
 * 200 calls.
 */
package unnamed;

import java.util.Vector;

public final class ChannelRecord {
    public byte[] data;
    public String name;
    public String info;
    private Vector entries;
    private static byte mode = 0;
    private static String sizeKey;
    private static int counter = 0;
    private static int frameCount = 0;

    /**
     * Builds the key as width x height, e.g. 240 and 320 give "240x320".
     */
    public static void setSizeKey(int width, int height) {
        sizeKey = new StringBuffer().append(width).append("x").append(height).toString();
    }

    public static void sendRequest(byte mode) {
        PacketBuffer packet;
        (packet = new PacketBuffer(10012)).writeString(sizeKey);
        packet.writeByte(mode);
        packet.writeInt((int) GameActions.loginStage);
        PacketBuilder.sendRequest(packet);
    }

    public static boolean readRecords(PacketBuffer packet) {
        if (packet == null) {
            return false;
        }
        packet.readInt();
        byte index = packet.readByte(); // 入口索引
        byte id;
        // A negative id marks a failed reply: its message string is read and false is returned.
        if ((id = packet.readByte()) < 0) {
            packet.readString();
            return false;
        }
        byte size = packet.readByte();
        ChannelRecord record = null;
        if (0 == index) {
            (record = new ChannelRecord()).entries = new Vector();
        }
        for (int i = 0; i < size; ++i) {
            // Each slot starts with a boolean that says whether an entry follows.
            if (packet.readBoolean()) {
                ChannelRecord entry;
                if (packet == null) {
                    entry = null;
                } else {
                    (entry = new ChannelRecord()).data = packet.readBytes();
                    entry.name = packet.readString();
                    entry.info = packet.readString();
                    GameUtil.createRecoloredImage(entry.data, null);
                }

                ChannelRecord targetObj = entry;
                if (entry != null) {
                    if (0 == index && record != null) {
                        record.entries.addElement(targetObj);
                    }

                    // With index 1, each present entry replaces the previous one, so the last
                    // entry wins. The shown flag and UI refresh happen only when its data is
                    // non-empty.
                    if (1 == index) {
                        MainCanvas.channelRecord = targetObj;
                        if (targetObj.data != null && MainCanvas.channelRecord.data.length > 0) {
                            MainCanvas.channelRecordShown = true;
                            ScreenBuilder.updateMenuButtons(PathFinder.game);
                            ScreenBuilder.updatePhoto(PathFinder.game);
                        }
                    }
                }
            }
        }

        return true;
    }

    public static void tickTimer() {
        // 显示约 200 帧后自动隐藏
        if (MainCanvas.channelRecord != null && ++ChannelRecord.frameCount > 200) {
            ChannelRecord.frameCount = 0;
            MainCanvas.channelRecord = null;
            MainCanvas.channelRecordShown = false;
            ScreenBuilder.updateMenuButtons(PathFinder.game);
        }
    }
}
