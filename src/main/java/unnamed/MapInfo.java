/*
 * Requests map lists from the server and carries out map teleports, using blocking request/reply
 * packets. loadEntries sends request 16008 with a type byte and returns a container MapInfo whose
 * own fields stay at their defaults; its entries vector holds one MapInfo per map record in the
 * reply. teleportToMap may first ask the player to confirm the scroll cost, then sends request
 * 10525. On success it reduces the stack in the slot the reply names and passes the rest of the
 * reply to PacketBuilder.handleEventReply.
 */
package unnamed;

import java.util.Vector;

public final class MapInfo {
    public int mapId;
    public int minLevel;
    public byte type;
    public String name = "";
    public String description = "";
    public byte flag;
    public byte rank;
    public int reward;
    public Vector entries;

    /**
     * Returns null when the send fails or no reply packet is available; a count of zero gives an
     * empty entries vector.
     */
    public static MapInfo loadEntries(byte type) {
        PacketBuffer requestPacket;
        (requestPacket = new PacketBuffer(16008)).writeByte(type);
        if (!PacketBuilder.sendBlocking(requestPacket)) {
            return null;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return null;
        }
        MapInfo mapInfo;
        (mapInfo = new MapInfo()).entries = new Vector();
        byte entryCount;
        // The count is a signed byte, so at most 127 entries; a negative count is treated as none.
        if ((entryCount = response.readByte()) > 0) {
            for (int i = 0; i < entryCount; i++) {
                MapInfo item;
                item = new MapInfo();

                int mapId = response.readInt();
                // The fields must be read in the server's order: int id, a skipped byte, int
                // level, byte type, two strings, a skipped int, then byte flag, byte rank and int
                // reward.
                response.readByte();
                int minLevel = response.readInt();
                byte mapType = response.readByte();
                item.name = response.readString();
                item.description = response.readString();
                response.readInt();
                byte flag = response.readByte();
                byte rank = response.readByte();
                int reward = response.readInt();
                item.mapId = mapId;
                item.minLevel = minLevel;
                item.type = mapType;
                item.flag = flag;
                item.rank = rank;
                item.reward = reward;
                mapInfo.entries.addElement(item);
            }
        }

        return mapInfo;
    }

    public static void teleportToMap(int mapId, int requiredScrolls) {
        // Stays true unless the player can be targeted or has a VIP level above 0; only then is
        // the confirmation dialog shown.
        boolean needsReset = true;
        Hero player3;
        if ((player3 = GameActions.player) == null) {
            return;
        }
        if (GameActions.canBeTargeted(player3) || player3.getVipLevel() > 0) {
            needsReset = false;
        }
        if (requiredScrolls > 0 && needsReset) {
            // The scroll count becomes a string and fills the %U placeholder in the prompt; any
            // dialog result other than 10 cancels before anything is sent.
            String message2 = new StringBuffer().append(requiredScrolls).append("").toString();
            short result = ScreenBuilder.showMessageBox(TextTable.getText(15), GameUtil.fillPlaceholder("传送到该地图需要消耗传送石/cFF0000%U/p个，是否确认?\n/c00ff00(注：VIP不消耗传送石。)/p", message2), 3);
            if (result != 10) {
                return;
            }
        }

        PacketBuffer packet;
        (packet = new PacketBuffer(10525)).writeInt(mapId);
        // A fixed second int of 64 follows the map id in the request.
        packet.writeInt(64);
        if (!PacketBuilder.sendBlocking(packet)) {
            return;
        }
        if ((packet = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        byte resultCode;
        // A nonzero result code means the reply carries a message string; it is shown as an alert
        // and handleEventReply is not called.
        if ((resultCode = packet.readByte()) != 0) {
            ScreenBuilder.showAlert(packet.readString());
            return;
        }
        byte itemCount;
        if ((itemCount = packet.readByte()) > 0) {
            // The slot index and item id come before whatever handleEventReply reads from the rest
            // of the packet.
            short slotIndex = packet.readShort();
            int itemId = packet.readInt();
            Hero player22;
            if ((player22 = GameActions.player) == null) {
                return;
            }
            if (player22.board == null) {
                return;
            }
            GameItem item;
            // When the slot is empty or holds a different item id, defaultRole is set to
            // STATE_ERROR; the stack reduction below runs in both cases.
            if ((item = player22.board.getItemAt((int) slotIndex)) == null || item.itemId != itemId) {
                PacketBuilder.defaultRole = PacketBuilder.STATE_ERROR;
            }

            player22.board.reduceStack(slotIndex, requiredScrolls);
        }
        // Reached on success with or without an item slot; the packet is positioned after the
        // fields read above.
        PacketBuilder.handleEventReply(packet);
    }
}
