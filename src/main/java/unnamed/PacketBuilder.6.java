package unnamed;
import java.util.Vector;

public final class PacketBuilder {
    public static String statusText;
    public static byte stateIdle, STATE_ERROR,
            STATE_LOGGED_IN;
    public static byte defaultRole;
    public static byte STATE_CONNECTING;
    public static boolean connecting;
    public static int counter;
    private static int pendingId;
    private static PacketBuffer pendingPacket;
    private static Vector pendingList;
    private static byte lastX;
    public static Config dialog;

    private static final void readItemList(final PacketBuffer packet) {
        for (int itemCount = packet.readByte() & 0xFF, index = 0; index < itemCount; ++index) {
            final int idValue = packet.readInt();
            String name = packet.readString();
            byte role = 0;
            final short flagValue = packet.readShort();
            if (Util.hasBit(256, flagValue) || Util.hasBit(4096, flagValue)) {
                role = packet.readByte();
            }
            final String messageText = packet.readString();
            final String extraText = packet.readString();
            int channel = 1;
            final short typeValue = packet.getType();
            Object title = null;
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
                    final Unit2 unit = GameActions.getUnit(idValue);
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
                    final Unit2 unit = GameActions.getUnit(idValue);
                    if (unit != null) {
                        name = unit.getName();
                    }
                    break;
                }
                case 13514: {
                    channel = 5;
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
                    chatMessage.imageIds[imageIndex] = Util.toShort(packet.readByte());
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
            if (Util.hasBit(64, flagValue)) {
                TipManager.addChatTip(chatMessage.buildDisplayText());
                ChatMessage.addMessage(chatMessage, false);
            }
            else if (typeValue != 13513 && typeValue != 13514) {
                ChatMessage.addMessage(chatMessage);
            }
            else {
                TipManager.addTip(chatMessage.buildDisplayText());
                ChatMessage.addMessage(chatMessage, false);
            }
        }
    }

    private static void onPlayerUpdate(final PacketBuffer packet) {
        final int readInt;
        final Unit2 unit;
        if ((unit = GameActions.getUnit(readInt = packet.readInt())) == null) {
            return;
        }
        if (unit.getId() == GameActions.getPlayerId()) {
            return;
        }
        final Unit2 readBuilding;
        if ((readBuilding = Pet.readBuilding(packet, unit)) != null) {
            readBuilding.updateGraphic();
        }
        unit.attach(readBuilding);
    }

    public static PacketBuffer buildMailListRequest(final int code, final byte b, final short n) {
        final PacketBuffer packetBuffer = new PacketBuffer(11007);
        packetBuffer.writeByte((byte)code);
        packetBuffer.writeByte(b);
        packetBuffer.writeShort(n);
        return packetBuffer;
    }

    private static void onMailList(final PacketBuffer packetBuffer) {
        final short short1;
        if ((short1 = packetBuffer.readShort()) < 0) {
            UiManager.openWindowWithFlag(TextTable.getText(14), packetBuffer.readString(), true);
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

    private static void onMailRead(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            UiManager.openWindowWithFlag(TextTable.getText(14), packetBuffer.readString(), true);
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

    private static PacketBuffer buildSendMail(final Mail mail, byte value, int hireType, final String s, final String s2) {
        if (mail == null) {
            return null;
        }
        final PacketBuffer packetBuffer = new PacketBuffer(11009);
        packetBuffer.writeString(mail.getContent());
        packetBuffer.writeInt(mail.gold);
        packetBuffer.writeInt(mail.copper);
        packetBuffer.writeInt(mail.enchant);
        packetBuffer.writeInt(mail.requestGold);
        packetBuffer.writeInt(mail.requestCopper);
        packetBuffer.writeInt(mail.requestEnchant);
        byte b = 0;
        final GameItem[] items;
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
            UiManager.openWindowWithFlag(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        setLastPacket(11009, packetBuffer);
    }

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
            UiManager.openWindowWithFlag(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        setLastPacket(11010, packetBuffer);
    }

    public static PacketBuffer buildMailClaim(final Mail mail, final int n) {
        if (mail == null) {
            return null;
        }
        final PacketBuffer packetBuffer = new PacketBuffer(11011);
        packetBuffer.writeInt(mail.mailId);
        packetBuffer.writeBoolean(mail.hasFlag(64));
        packetBuffer.writeBoolean(true);
        packetBuffer.writeInt(n);
        return packetBuffer;
    }

    private static void onMailClaim(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            UiManager.openWindowWithFlag(TextTable.getText(14), packetBuffer.readString(), true);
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

    public static PacketBuffer onBuyMarketItem(final long n) {
        final PacketBuffer packetBuffer = new PacketBuffer(11012);
        packetBuffer.writeLong(n);
        return packetBuffer;
    }

    private static void onBuyMarketItemResult(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            UiManager.openWindowWithFlag(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        setLastPacket(11012, packetBuffer);
    }

    public static PacketBuffer onBuyFromSellerList(final long n) {
        final PacketBuffer packetBuffer = new PacketBuffer(11013);
        packetBuffer.writeLong(n);
        return packetBuffer;
    }

    private static void onBuyFromSellerListResult(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            UiManager.openWindowWithFlag(TextTable.getText(14), packetBuffer.readString(), true);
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
            UiManager.openWindowWithFlag(TextTable.getText(14), packetBuffer.readString(), true);
            return;
        }
        setLastPacket(15502, packetBuffer);
    }

    public static PacketBuffer buildHireOption(final short n, final byte b, final short n2) {
        final PacketBuffer packetBuffer = new PacketBuffer(15503);
        packetBuffer.writeShort(n);
        packetBuffer.writeByte(b);
        packetBuffer.writeShort(n2);
        return packetBuffer;
    }

    private static void onHireOption(final PacketBuffer packetBuffer) {
        setLastPacket(15503, packetBuffer);
    }

    public static PacketBuffer buildHireRelease(final short n) {
        final PacketBuffer packetBuffer = new PacketBuffer(15504);
        packetBuffer.writeShort(n);
        return packetBuffer;
    }

    private static void onHireRelease(final PacketBuffer packetBuffer) {
        final int int1;
        if ((int1 = packetBuffer.readInt()) < 0) {
            UiManager.openDialog(packetBuffer.readString());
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
            UiManager.openDialog(packetBuffer.readString());
            return;
        }
        setLastPacket(15507, packetBuffer);
    }

    public static PacketBuffer buildHirelingUpdate(final short n, final Hireling hireling, final boolean b) {
        final boolean initialized = GameTables.isRange21000(n);
        final PacketBuffer packetBuffer = new PacketBuffer(15505);
        packetBuffer.writeShort(n);
        packetBuffer.writeShort(hireling.itemId);
        packetBuffer.writeBoolean(b);
        packetBuffer.writeBoolean(initialized);
        if (initialized) {
            packetBuffer.writeInt(hireling.bonusOne);
            packetBuffer.writeInt(hireling.bonusTwo);
            packetBuffer.writeInt(hireling.bonusThree);
        }
        return packetBuffer;
    }

    private static void onHirelingUpdate(final PacketBuffer packetBuffer) {
        final int int1;
        if ((int1 = packetBuffer.readInt()) == GameActions.getPlayerId()) {
            return;
        }
        final Unit2 unit;
        if ((unit = GameActions.getUnit(int1)) == null) {
            return;
        }
        final int int2 = packetBuffer.readInt();
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) == 2) {
            final Hireling hireling = new Hireling();
            hireling.itemId = (short)int2;
            Hireling.readUpdate(packetBuffer, hireling);
            hireling.formatTimeLeft(hireling.checkExpired(false));
            unit.addEquipment(hireling);
            return;
        }
        unit.removeEquipment(unit.findEquipment(int2));
    }

    public static PacketBuffer buildHireExpiryCheck() {
        final PacketBuffer packetBuffer = new PacketBuffer(15506);
        return packetBuffer;
    }

    private static void onHireExpiryCheck(final PacketBuffer packetBuffer) {
        removeExpiredHirelings(packetBuffer);
        setLastPacket(15506, packetBuffer);
    }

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
                TipManager.addEventText(GameUtil.fillPlaceholder("您的佣兵<%U>雇佣时间已过！", string));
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
            UiManager.openDialog(packetBuffer.readString());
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
            UiManager.openDialog(packetBuffer.readString());
            return;
        }
        setLastPacket(15510, packetBuffer);
    }

    private static void onUnitImageChange(final PacketBuffer packetBuffer) {
        final int int1 = packetBuffer.readInt();
        final short short1 = packetBuffer.readShort();
        final Unit2 unit;
        if ((unit = GameActions.getUnit(int1)) == null) {
            return;
        }
        unit.setImageId(short1);
        unit.updateGraphic();
    }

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
        if (n5 > player.getEnchantValue()) {
            UiManager.openPopup("摆摊失败！身上附魔值不够。");
            return null;
        }
        final PacketBuffer packetBuffer;
        (packetBuffer = new PacketBuffer(11522)).writeString(s);
        packetBuffer.writeInt(player.getEnchantValue() - n5);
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
            UiManager.openDialog(packetBuffer.readString());
            return;
        }
        setLastPacket(11522, packetBuffer);
    }

    public static PacketBuffer buildCloseStall() {
        final PacketBuffer packetBuffer;
        return packetBuffer = new PacketBuffer(11523);
    }

    private static void onCloseStall(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            UiManager.openDialog(packetBuffer.readString());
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
        player.setOnline(false);
        Stall.setMode(player, 2);
        Stall.setMode(player, 0);
        GameActions.sceneItems = null;
        UiManager.openWindowNamed("摆摊结束", sb.toString());
        UiManager.refreshScreen();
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
            UiManager.openDialog(packetBuffer.readString());
            return;
        }
        setLastPacket(12007, packetBuffer);
    }

    public static PacketBuffer buildClosePlainStall() {
        final PacketBuffer packetBuffer;
        return packetBuffer = new PacketBuffer(12008);
    }

    private static void onClosePlainStall(final PacketBuffer packetBuffer) {
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            UiManager.openDialog(packetBuffer.readString());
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
        player.setOnline(false);
        Stall.setMode(player, 2);
        Stall.setMode(player, 0);
        GameActions.sceneItems = null;
        UiManager.openWindowNamed("摆摊结束", sb.toString());
        UiManager.refreshScreen();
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
            UiManager.openDialog(packetBuffer.readString());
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
        final Stall stall;
        if ((stall = player.stall) == null) {
            return;
        }
        stall.reduceStack(short1, (int)byte1);
        GameActions.consumeItem(GameActions.sceneItems, short1, byte1);
        player.setAttribute(11, int2);
        player.setAttribute(13, int3);
        if (boolean1) {
            player.setEnchantValue(player.getEnchantValue() - receiveEnchant);
        }
        TipManager.addEventText("摊位物品被购买!");
    }

    public static PacketBuffer buildStallExit() {
        final PacketBuffer packetBuffer;
        return packetBuffer = new PacketBuffer(12012);
    }

    private static void onStallExit(final PacketBuffer packetBuffer) {
        setLastPacket(12012, packetBuffer);
    }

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
            sb.append(GameUtil.fillTemplate("[%U] %U共花费%U买走你的%U\n", new String[] { new StringBuffer().append(packetBuffer.readString()).append("").toString(), packetBuffer.readString(), new StringBuffer().append((n7 > 0) ? RichText.wrapColor(new StringBuffer().append("黄金").append(n7).toString(), 16776960) : "").append((n8 > 0) ? RichText.wrapColor(new StringBuffer().append("铜币").append(n8).toString(), 12867346) : "").toString(), new StringBuffer().append(string).append(" x ").append(byte1).toString() }));
        }
        if (n5 > 0 || n6 > 0) {
            sb.append(GameUtil.fillPlaceholder("总计:%U", new StringBuffer().append((n5 > 0) ? new StringBuffer().append(RichText.wrapColor(new StringBuffer().append("黄金").append(n5).toString(), 16776960)).append(" ").toString() : "").append((n6 > 0) ? new StringBuffer().append(RichText.wrapColor(new StringBuffer().append("铜币").append(n6).toString(), 12867346)).append(" ").toString() : "").toString()));
        }
        return sb.toString();
    }
    
    static {
        PacketBuilder.stateIdle = 0;
        PacketBuilder.STATE_ERROR = 1;
        PacketBuilder.STATE_LOGGED_IN = 2;
        PacketBuilder.defaultRole = 0;
        PacketBuilder.STATE_CONNECTING = 1;
        PacketBuilder.connecting = false;
        PacketBuilder.counter = 0;
        PacketBuilder.pendingId = -1;
        PacketBuilder.pendingPacket = null;
        PacketBuilder.pendingList = new Vector();
        PacketBuilder.dialog = null;
    }
}
