package unnamed;
import java.util.Vector;

public final class PacketBuilder {

    public static String statusText;

    private static String loginHost = "auth.server.example";

    public static byte stateIdle = 0;
    public static byte STATE_ERROR = 1;
    public static byte STATE_LOGGED_IN = 2;
    public static byte defaultRole = 0;
    public static byte STATE_CONNECTING = 1;
    private static byte STATE_RETRY = 2;

    public static boolean connecting = false;

    private static int pendingId = -1;
    private static PacketBuffer pendingPacket = null;
    public static long lastTime;

    private static Vector pendingList = new Vector();

    private static byte lastX = 0;
    private static byte lastY = 0;

    private static String currentHost = null;
    public static Config dialog = null;

    private static long lastTick = 0;

    private static Vector actionQueue = new Vector();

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
            ScreenBuilder.openPopup(p.readString());
            return;
        }
        setLastPacket(13518, p);
    }

    public static PacketBuffer buildGoldRequest(long l) {
        PacketBuffer packet;
        (packet = new PacketBuffer(13519)).writeLong(l);
        return packet;
    }

    private static void onGoldReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.openPopup(p.readString());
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

    private static void onItemEditReply(PacketBuffer p) {
        int status;
        if ((status = p.readInt()) < 0) {
            ScreenBuilder.openPopup(p.readString());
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

    private static void onItemSendReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.openPopup(p.readString());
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
            ScreenBuilder.openDialog(p.readString());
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

    private static void onRewardReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.openDialog(p.readString());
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
        ScreenBuilder.openPopup(GameUtil.fillTemplate("成功供应物品%U个,获得%U", new String[]{total + "", (gold > 0 ? Unit2.getCurrencyName(11) + gold + " " : "") + (copper > 0 ? Unit2.getCurrencyName(13) + copper + " " : "")}));
        setLastPacket(13526, p);
    }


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

    private static void onTradeReply(PacketBuffer p) {
        int status;
        if ((status = p.readInt()) < 0) {
            ScreenBuilder.openDialog(p.readString());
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

    private static void onCollectReply(PacketBuffer p) {
        short collected;
        if ((collected = p.readShort()) < 0) {
            ScreenBuilder.openDialog(p.readString());
            return;
        }
        PacketBuffer reply;
        formatItemMessage(reply = p, -1);
        ScreenBuilder.openPopup(GameUtil.fillPlaceholder("成功提取收购到的物品%U个", collected + ""));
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
            ScreenBuilder.openDialog(p.readString());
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
            ScreenBuilder.openDialog(p.readString());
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
            ScreenBuilder.openDialog(p.readString());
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
            ScreenBuilder.openDialog(p.readString());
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

    private static void onCommandReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.openDialog(p.readString());
            return;
        }
        setLastPacket(p.getType(), p);
    }

    private static void onIndexedReply(PacketBuffer p) {
        int status;
        if ((status = p.readInt()) < 0) {
            ScreenBuilder.openDialog(p.readString());
            return;
        }
        setLastPacket(p.getType(), p);
    }

    public static PacketBuffer buildNamedItem(short i, String s) {
        PacketBuffer packet;
        (packet = new PacketBuffer(15511)).writeShort(i);
        packet.writeString(s);
        return packet;
    }

    private static void onNamedItemReply(PacketBuffer p) {
        byte status;
        if ((status = p.readByte()) < 0) {
            ScreenBuilder.openDialog(p.readString());
            return;
        }
        setLastPacket(15511, p);
    }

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
            ScreenBuilder.openDialog(p.readString());
            return;
        }
        setLastPacket(15512, p);
    }

    // Asks the player whether to claim the listed rewards now
    private static void showRewardPrompt(PacketBuffer p) {
        boolean hasReward;
        if (hasReward = p.readBoolean()) {
            String title = p.readString() + "\n";
            String body = title + describeRewards(p);
            String message;
            PromptDialog.show(message = body + "\n是否现在领取？\n（通过任务菜单可随时领取奖励）");
        }
    }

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
                buffer.append(gold + RichText.wrapColor("金叶", 10144511) + "\n");
            }
            if (copper > 0) {
                buffer.append(copper + RichText.wrapColor("铜币", 12867346) + "\n");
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
            ScreenBuilder.openDialog(p.readString());
            return;
        }
        setLastPacket(p.getType(), p);
    }


    public static PacketBuffer buildPlayerStatus(byte b, int i) {
        Unit2 unit;
        if ((unit = GameActions.player) == null) {
            return null;
        }
        PacketBuffer packet;
        (packet = new PacketBuffer(1)).writeInt(unit.getUnitId());
        packet.writeString(unit.getUnitName());
        packet.writeByte(unit.getUnitType());
        packet.writeByte(b);
        packet.writeInt(i);
        packet.writeByte(ChatTarget.mode);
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


    public static PacketBuffer buildWarp(int i, int i1, int i2) {
        PacketBuffer packet;
        (packet = new PacketBuffer(5)).writeInt(i);
        packet.writeInt(i2);
        packet.writeShort((short)i1);
        packet.writeBoolean(true);
        packet.writeInt(320200);
        return packet;
    }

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
            short key = Util.toShort(packet.readByte());
            int entryCount = packet.readByte();
            short[] values = new short[entryCount << 2];
            int pos = 0;
            for(int j = 0; j < entryCount; ++j) {
                values[pos++] = (short)packet.readByte();
                values[pos++] = Util.toShort(packet.readByte());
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

}
