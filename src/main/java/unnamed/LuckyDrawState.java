/*
 * Holds one player's daily lucky-draw state, fills it from blocking server replies and builds the
 * menu text shown for it. handleDrawResponse reads which row of list child 20901 is selected.
 * Extra value 20902 goes to parseDrawResult, which sends request 11064 and overwrites the ticket,
 * attempt, cost and reward fields, the player's three currency totals and rewardList. Extra value
 * 20903 sends request 11065 and rebuilds altRewardList. showDrawDialog only reads the stored
 * fields, so it shows whatever the last parsed reply left there.
 */
package unnamed;

import java.util.Vector;

/**
 * 试手气抽奖状态与抽奖结果解析。
 */
public final class LuckyDrawState {
    /** 我的号码 */
    public int ticketNumber;

    /** 已消耗的次数 */
    private byte attemptsUsed;

    
    /**
     * Gold-leaf cost of another try; the gold-leaf option (id 2) is offered only when this is
     * above zero.
     */
    public int goldLeafCount;

    
    /**
     * Copper cost of another try; the copper option (id 3) is offered only when this is above
     * zero.
     */
    public int copperCount;

   
    /**
     * While attemptsUsed is below this, the dialog offers the free option (id 1) instead of the
     * paid ones.
     */
    private byte minAttempts;

    /** 每天最大试手气次数 */
    private byte maxAttempts;

    public int prizeTier;

    public int prizePool;

    /**
     * Replaced only when the reply's reward flag is true, so otherwise it keeps the item from an
     * earlier reply.
     */
    public GameItem rewardItem;

    public byte rank;

    /** 再试几次手气可获得神秘奖品 */
    private byte extraChances;

    /**
     * Last result text from the server; the dialog appends a newline and places it under the
     * ticket number.
     */
    public String lastResult;

    public int bonusGold;

    public int bonusCopper;

    public GameItem bonusItem;

    /** 抽奖结果列表 */
    private Vector rewardList = new Vector();

    /**
     * Rows from the 11065 reply, read back through getAltRewardEntry.
     */
    private Vector altRewardList = new Vector();

    /**
     * Returns {list, Integer status}, or null when the dialog, list child or selection is missing,
     * the extra value is neither case, sending fails, no reply arrives, status is negative or the
     * count is not positive. requestType is sent as a byte and requestValue as a short, so larger
     * values are truncated; for example, 300 is sent as byte 44.
     */
    public static Object[] handleDrawResponse(ScreenBuilder dialog, LuckyDrawState drawState, int requestType, int requestValue) {
        if (dialog == null) return null;
        ScrollList item;
        if ((item = dialog.getListChild(20901)) == null) return null;
        if (item.selected == null) return null;
        switch (item.selected.getExtraValue()) {
            case 20902:
                return parseDrawResult(drawState, requestType, requestValue);
            case 20903: {
                PacketBuffer request;
                (request = new PacketBuffer(11065)).writeByte((byte) requestType);
                request.writeShort((short) requestValue);
                if (!PacketBuilder.sendBlocking(request)) {
                    return null;
                }
                PacketBuffer response;
                if ((response = PacketBuilder.getLastPacket()) == null) {
                    return null;
                }
                int status;
                // A negative status means the next field is an error text, which is shown in an
                // alert. A non-negative status is handed back as the second array element.
                if ((status = (int) response.readShort()) < 0) {
                    ScreenBuilder.showAlert(response.readString());
                    return null;
                }
                int count;
                // A count of zero or less returns before altRewardList is replaced, so the
                // previous list is kept.
                if ((count = response.readInt()) <= 0) {
                    return null;
                }
                // Each row is read in a fixed order: three strings, two ints, then item name,
                // colour byte and quality byte. This order must match the reply exactly, or every
                // later field is misread.
                drawState.altRewardList = new Vector();
                for (int i = 0; i < count; i++) {
                    PacketBuffer reader = response;
                    PlayerProfile entry;
                    if (response == null) {
                        entry = null;
                    } else {
                        entry = new PlayerProfile();
                        entry.alias = reader.readString();
                        entry.detail = reader.readString();
                        entry.setName(reader.readString());
                        entry.index = reader.readInt();
                        entry.value = reader.readInt();
                        entry.gameItem = new GameItem();
                        entry.gameItem.itemName = reader.readString();
                        // The colour byte is sign-extended when widened, so byte 0xF0 is stored as
                        // -16.
                        byte color = reader.readByte();
                        entry.gameItem.colorIndex = (short) color;
                        entry.gameItem.quality = reader.readByte();
                    }
                    Unit2 node = entry;
                    if (entry != null) {
                        drawState.altRewardList.addElement(node);
                    }
                }
                return new Object[]{drawState.altRewardList, new Integer(status)};
            }
        }
        return null;
    }

    /**
     * Needs GameActions.player before it sends anything. On success it overwrites the draw fields,
     * the player's gold, gold-leaf and copper totals, and rewardList.
     */
    private static Object[] parseDrawResult(LuckyDrawState drawState, int requestType, int requestValue) {
        Hero player;
        if ((player = GameActions.player) == null) return null;
        PacketBuffer request;
        (request = new PacketBuffer(11064)).writeByte((byte) requestType);
        request.writeShort((short) requestValue);
        if (!PacketBuilder.sendBlocking(request)) {
            return null;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return null;
        }
        int status;
        if ((status = (int) response.readShort()) < 0) {
            ScreenBuilder.showAlert(response.readString());
            return null;
        }
        // A non-positive count returns null before any field changes.
        int resultCount = response.readInt();
        new StringBuffer();
        if (resultCount <= 0) {
            return null;
        }
        drawState.ticketNumber = response.readInt();
        drawState.attemptsUsed = response.readByte();
        drawState.goldLeafCount = response.readInt();
        drawState.copperCount = response.readInt();
        drawState.minAttempts = response.readByte();
        drawState.maxAttempts = response.readByte();
        drawState.prizeTier = response.readInt();
        drawState.prizePool = response.readInt();
        // The three totals go straight into the player, so the dialog's "现有" line reflects this
        // reply.
        int gold = response.readInt();
        int goldLeaf = response.readInt();
        int copper = response.readInt();
        drawState.rank = response.readByte();
        player.goldA = gold;
        player.goldB = goldLeaf;
        player.copper = copper;
        boolean hasRewardItem;
        if (hasRewardItem = response.readBoolean()) {
            try {
                drawState.rewardItem = new GameItem();
                // An exception from decodeDetails is swallowed, and parsing goes on with the bytes
                // that follow.
                GameItem.decodeDetails(drawState.rewardItem, response);
            } catch (Exception ignored) {
            }
        }
        boolean hasBonus;
        if (hasBonus = response.readBoolean()) {
            drawState.bonusGold = response.readInt();
            drawState.bonusCopper = response.readInt();
            drawState.bonusItem = new GameItem();
            drawState.bonusItem.itemName = response.readString();
            byte color = response.readByte();
            drawState.bonusItem.colorIndex = (short) color;
            drawState.bonusItem.quality = response.readByte();
            // The trailing int of the bonus block is read and dropped to keep the stream aligned.
            response.readInt();
        }
        int count = response.readInt();
        // Replaced on every successful reply, so a count of 0 leaves an empty list rather than the
        // old one. Each row holds id int, name string, two bytes and an int.
        drawState.rewardList = new Vector();
        for (int i = 0; i < count; i++) {
            PacketBuffer reader = response;
            PlayerProfile entry;
            if (response == null) {
                entry = null;
            } else {
                entry = new PlayerProfile();
                entry.setId(reader.readInt());
                entry.setName(reader.readString());
                entry.flags4 = reader.readByte();
                entry.stars = reader.readByte();
                entry.count3 = reader.readInt();
            }
            Unit2 node = entry;
            if (entry != null) {
                drawState.rewardList.addElement(node);
            }
        }
        // These two fields come after the list; extraChances above zero adds the mystery-prize
        // line to the dialog.
        drawState.extraChances = response.readByte();
        drawState.lastResult = response.readString();
        return new Object[]{drawState.rewardList, new Integer(status)};
    }

    /**
     * Returns null for an empty list or for an index that Util.isOutOfRange rejects; rows are the
     * PlayerProfile objects that parseDrawResult built.
     */
    public final Unit2 getRewardEntry(int index) {
        if (this.rewardList == null || this.rewardList.isEmpty()) return null;
        if (Util.isOutOfRange(index, this.rewardList)) {
            return null;
        }
        return (Unit2) this.rewardList.elementAt(index);
    }

    /**
     * Picks a state from attemptsUsed. With minAttempts 1 and maxAttempts 5: used 0 shows the
     * free-try text, used 3 shows the paid costs and options, and used 5 shows the out-of-tries
     * line. Option ids are 1 for free, 2 for gold leaf, 3 for copper and -1 for the closing entry.
     */
    public final void showDrawDialog(ScreenBuilder dialog, boolean refresh) {
        String extraText;
        Vector ids;
        Vector list;
        Hero player;
        if (dialog == null || (player = GameActions.player) == null) return;
        list = new Vector();
        ids = new Vector();
        extraText = "";
        String message = "";
        if (this.extraChances > 0) {
            extraText = new StringBuffer().append(GameUtil.fillPlaceholder("再试手气/c00ff00%U/p次可获得神秘奖品", new StringBuffer().append(this.extraChances).append("").toString())).append("\n").toString();
        }
        if (this.attemptsUsed >= this.minAttempts && this.attemptsUsed < this.maxAttempts) {
            StringBuffer buffer = new StringBuffer();
            String separator = "";
            // The separator appears only when both costs are positive; costs 10 and 500 render as
            // "10金叶 或 500铜币".
            if (this.goldLeafCount > 0 && this.copperCount > 0) {
                separator = " 或 ";
            }
            if (this.goldLeafCount > 0) {
                buffer.append(new StringBuffer().append(ColorText.wrapColor(new StringBuffer().append(this.goldLeafCount).append("金叶").toString(), 10144511)).append(separator).toString());
                Util.addOption(list, "试试手气(使用金叶)", ids, 2);
            }
            if (this.copperCount > 0) {
                buffer.append(ColorText.wrapColor(new StringBuffer().append(this.copperCount).append("铜币").toString(), 12867346));
                Util.addOption(list, "试试手气(使用铜币)", ids, 3);
            }
            // Seven values fill the %U slots in order: ticket, last result, extra-chances line,
            // cost line, then gold, gold leaf and copper.
            message = GameUtil.fillTemplate("我的号码：/c00ff00%U/p\n%U %U %U\n(系统将自动保留中奖号码，试多几次手气，中奖几率更大)\n当日号码最大的玩家和幸运号玩家可各得一份当日大奖，奖金平分。\n\n现有： /cFFFF00黄金%U/p  /c9acaff金叶%U/p  /cc45712铜币%U/p", new String[]{new StringBuffer().append(this.ticketNumber).append("").toString(), new StringBuffer().append(this.lastResult).append("\n").toString(), extraText, GameUtil.fillPlaceholder("继续试手气需求:%U", buffer.toString()), new StringBuffer().append(player.goldA).append("").toString(), new StringBuffer().append(player.goldB).append("").toString(), new StringBuffer().append(player.copper).append("").toString()});
        } else if (this.attemptsUsed < this.minAttempts) {
            Util.addOption(list, "试试手气", ids, 1);
            message = GameUtil.fillTemplate("我的号码：/c00ff00%U/p\n%U %U %U\n(系统将自动保留中奖号码，试多几次手气，中奖几率更大)\n当日号码最大的玩家和幸运号玩家可各得一份当日大奖，奖金平分。\n\n现有： /cFFFF00黄金%U/p  /c9acaff金叶%U/p  /cc45712铜币%U/p", new String[]{new StringBuffer().append(this.ticketNumber).append("").toString(), new StringBuffer().append(this.lastResult).append("\n").toString(), extraText, "你可以免费再试试手气", new StringBuffer().append(player.goldA).append("").toString(), new StringBuffer().append(player.goldB).append("").toString(), new StringBuffer().append(player.copper).append("").toString()});
            if (this.attemptsUsed < 1) {
                // With no attempts yet, the message uses a shorter template that drops the ticket
                // number and takes five values.
                message = GameUtil.fillTemplate("你可以免费试手气\n%U%U(系统将自动保留中奖号码，试多几次手气，中奖几率更大)\n当日号码最大的玩家和幸运号玩家可各得一份当日大奖，奖金平分。\n\n现有： /cFFFF00黄金%U/p  /c9acaff金叶%U/p  /cc45712铜币%U/p", new String[]{new StringBuffer().append(this.lastResult).append("\n").toString(), extraText, new StringBuffer().append(player.goldA).append("").toString(), new StringBuffer().append(player.goldB).append("").toString(), new StringBuffer().append(player.copper).append("").toString()});
            }
        } else if (this.attemptsUsed >= this.maxAttempts) {
            message = "你今天的试手气次数用完了。";
        }
        // The -1 entry is always added last, so even the out-of-tries state has one option.
        Util.addOption(list, TextTable.getText(4), ids, -1);
        // true rewrites the text and options of the given dialog in place; false opens a new
        // titled menu of kind 36 whose choices go to ActionHandler.
        if (refresh) {
            ScreenBuilder.refreshList(dialog, message, Util.toStringArray(list), ids);
            return;
        }
        ScreenBuilder.createTitledMenu(message, Util.toStringArray(list), ids, ActionHandler.getInstance(), (byte) 36, dialog);
    }

    /**
     * Same bounds rules as getRewardEntry, applied to the rows from the 11065 reply.
     */
    public final Unit2 getAltRewardEntry(int index) {
        if (this.altRewardList == null || this.altRewardList.isEmpty()) return null;
        if (Util.isOutOfRange(index, this.altRewardList)) {
            return null;
        }
        return (Unit2) this.altRewardList.elementAt(index);
    }
}
