package unnamed;
import java.util.Enumeration;
import java.util.Vector;

public final class PacketBuilder
{
    public static String statusText;
    private static String loginHost = "server.example";
    public static byte STATUS_IDLE = 0;
    public static byte STATUS_ERROR = 1;
    public static byte STATUS_LOGGED_IN = 2;
    public static byte defaultRole = 0;
    public static byte CONNECT_STAGE_CONNECTING = 1;
    private static byte CONNECT_STAGE_RETRY = 2;
    public static boolean connecting = false;
    private static int pendingId = -1;
    private static boolean active = true;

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

    public static PacketBuffer buildItemActionEx(byte kind, byte sub, GameItem item, short index, boolean overlap)
    {
        if (item == null)
        {
            return null;
        }
        PacketBuffer pkt = new PacketBuffer(12001);
        pkt.writeByte(kind);
        pkt.writeByte(sub);
        pkt.writeByte(item.kind);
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
        PacketBuffer pkt = new PacketBuffer(12015);
        pkt.writeByte(skillType);
        pkt.writeShort(skillIndex);
        pkt.writeInt(targetMask);
        pkt.writeBoolean(true);
        pkt.writeBoolean(confirmed);
        return pkt;
    }

    private static final void handleEventReply(PacketBuffer pkt)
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
            defaultRole = PacketBuilder.STATUS_LOGGED_IN;
        }
    }

    private static final void handleCommandReply(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result < 0)
        {
            String errorText = pkt.readString();
            ScreenBuilder.openDialog(errorText);
            return;
        }
        setLastPacket(pkt.getType(), pkt);
    }

    public static PacketBuffer buildHeartbeat()
    {
        return new PacketBuffer(12501);
    }

    public static PacketBuffer buildSetFlag2(int value)
    {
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

    private static final void handleStatusResult(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result < 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.openWindowWithFlag(TextTable.getText(14), msg, true);
        }
        else
        {
            setLastPacket(pkt.getType(), pkt);
        }
    }

    public static PacketBuffer buildRoomJoin(Hero hero, int value, boolean selfJoin)
    {
        PacketBuffer pkt = new PacketBuffer(14004);
        if (!selfJoin)
        {
            pkt.setType((short) 14005);
        }
        byte role = 0;
        if (hero != null && hero.getRoleType() == 4)
        {
            role = 1;
        }
        pkt.writeByte(role);
        pkt.writeInt(value);
        return pkt;
    }

    private static final void handleSystemNotice(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result < 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.openWindowWithFlag(TextTable.getText(14), msg, true);
        }
        else
        {
            setLastPacket(pkt.getType(), pkt);
        }
    }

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

    private static final void handleMapList(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result < 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.openWindowWithFlag(TextTable.getText(14), msg, true);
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

    private static final void handleSwapResult(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result != 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.openWindowWithFlag(TextTable.getText(14), msg, true);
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

    private static final void handleMoveResult(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result != 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.openWindowWithFlag(TextTable.getText(14), msg, true);
            return;
        }
        applyCardCounts(pkt);
        Hero hero = GameActions.player;
        int baseId = Quest5.lastQuestId;
        PacketBuffer buf = pkt;
        String text = describeReportEx(hero, baseId, buf, true);
        setLastPacket(14503, pkt);
    }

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
            int charCount = MainCanvas.viewWidth / GameUtil.cjkCharWidth;
            String msg = GameUtil.fillTemplate("【完成任务/c00ff00%U/p】%U", new String[]
                    {
                        task.name, task.hint
                    });
            if (msg.length() > charCount * 2)
            {
                TipManager.showTip(msg.substring(0, charCount * 2) + "...");
            }
            ChatMessage chat = new ChatMessage(6, -1, "", msg, (byte) 0);
            ChatMessage.addMessage(chat, false);
            hero.removeCreature(task);
        }
        GameActions.refresh(false);
        if (hero.hasPendingMail())
        {
            ScreenBuilder.openPopup("更多的奖励已发到您的任务邮箱，请及时领取！");
        }
    }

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
            int charCount = MainCanvas.viewWidth / GameUtil.cjkCharWidth;
            String msg = GameUtil.fillTemplate("【接取任务/c00ff00%U/p】%U", new String[]
                    {
                        task.name, task.title
                    });
            if (msg.length() > charCount * 2)
            {
                TipManager.showTip(msg.substring(0, charCount * 2) + "...");
            }
            ChatMessage chat = new ChatMessage(6, -1, "", msg, (byte) 0);
            ChatMessage.addMessage(chat, false);
        }
        GameActions.refresh(false);
    }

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
                String sn = RichText.wrapColor("技能点", 16776960);
                msg.append(sn + skillPt + "\n");
            }
            int aptPt;
            if ((aptPt = pkt.readByte()) > 0)
            {
                hero.setAttribute(4, aptPt);
                String an = RichText.wrapColor("属性点", 16776960);
                msg.append(an + aptPt + "\n");
                hero.setFlag(true, 16384);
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
        if (level > 0 || level2 > 0)
        {
            UiPainter.initOverlay();
            hero.refillMoves();
            ScreenBuilder.hideLoadingScreen();
            ScreenBuilder.hideMessageScreen();
            if (hero.getRoleType() == 3 && hero.getAttribute(106) == 2)
            {
                if (GameActions.hasFlag(65536) && !GameActions.hasFlag(32))
                {
                    GameActions.showGuide(20);
                }
                return;
            }
            MainCanvas.applyFlag(1, true);
            if (hero.getCareer() == 3 || hero.getCareer() == 5)
            {
                ScreenBuilder.openConfig(PathFinder.game);
            }
        }
    }

    public static final String describeReport(Hero hero, int itemArg, PacketBuffer pkt)
    {
        return describeReportEx(hero, itemArg, pkt, true);
    }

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
            byte[] bits = hero.taskBits;
            if (cardId >= 0 && bits != null)
            {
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
            return "";
        }
        StringBuffer summary = new StringBuffer();
        short gold1 = pkt.readShort();
        int leaf = pkt.readInt();
        int silver = pkt.readInt();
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
            summary.append(RichText.wrapColor(text, 16776960));
        }
        int silver2 = pkt.readInt();
        if (silver2 > 0)
        {
            hero.setAttribute(13, silver2);
            String text = Unit2.getCurrencyName(13) + silver2 + " ";
            summary.append(RichText.wrapColor(text, 16776960));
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
            board.reduceStack((short) SlotTable.toIndex(biginfo), repeat);
        }
        formatItemMessage(pkt, 1);
        summary.append(pkt.getFirstText());
        boolean gotItem = pkt.readBoolean();
        if (gotItem && hero.getPositionIndex() == GameActions.lastSlot)
        {
            defaultRole = PacketBuilder.STATUS_LOGGED_IN;
        }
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
                    addStr = RichText.wrapColor("+" + adden, 65280);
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
            TipManager.addTopTip(text, 0);
        }
        ScreenBuilder.hideLoadingScreen();
        return text;
    }

    public static PacketBuffer buildCloseWindow(short key)
    {
        PacketBuffer pkt = new PacketBuffer(14504);
        pkt.writeShort(key);
        return pkt;
    }

    private static final void handleCloseWindow(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result != 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.openWindowWithFlag(TextTable.getText(14), msg, true);
        }
        else
        {
            applyCardCounts(pkt);
            setLastPacket(14504, pkt);
        }
    }

    public static PacketBuffer buildLoginStart()
    {
        PacketBuffer pkt = new PacketBuffer(12003);
        pkt.writeInt(16);
        return pkt;
    }

    private static void handleLoginStart(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result != 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.openWindowWithFlag(TextTable.getText(14), msg, true);
        }
        else
        {
            applyLoginReply(pkt);
            setLastPacket(12003, pkt);
        }
    }

    public static PacketBuffer buildLogout(short key)
    {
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
            ScreenBuilder.openWindowWithFlag(TextTable.getText(14), msg, true);
        }
        else
        {
            setLastPacket(12004, pkt);
        }
    }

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

    private static void handleFriendOp(PacketBuffer pkt)
    {
        byte result = pkt.readByte();
        if (result < 0)
        {
            String msg = pkt.readString();
            ScreenBuilder.openWindowWithFlag(TextTable.getText(14), msg, true);
            return;
        }
        int coin = pkt.readInt();
        Hero hero = GameActions.player;
        if (hero == null)
        {
            return;
        }
        hero.applyChange(13, coin, null);
        setLastPacket(12006, pkt);
    }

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
}
