/*
 * Extends GameItem with shop, stall and trading-house data: prices in three main currencies plus
 * three more counts, a purchase limit and stock, a material list and a sale id. Most static
 * methods follow one pattern: build a request with PacketBuilder, send it with sendBlocking, and
 * on success read the reply from PacketBuilder.getLastPacket(). They decode items with one of the
 * private readers, then update local state such as the hero's Inventory, GameActions.sceneItems or
 * player attributes, and show an alert or screen. Reading getLastPacket is only meaningful right
 * after a sendBlocking call has returned true. handleAction maps numeric action codes onto these
 * operations, and most trading operations first require SecurityQuestion.verifyLock().
 */
package unnamed;

import java.util.Vector;

public final class EquipItem extends GameItem {
    
    /**
     * Read first by readFrom, as a long, ahead of slot.
     */
    public long createTime;
    
    /**
     * A value of -1 hides the stock line in describeFull, which shows it only when it is zero or
     * more; buyItem overwrites it from the server reply.
     */
    public short stock = -1;
    
    /**
     * Same -1 convention as stock; readDetail and the buyItem replies overwrite it.
     */
    public short purchaseLimit = -1;
    
    /**
     * Filled only by readDetail, from the last byte of its record.
     */
    public byte level;
    
    public byte quality2;

    public int extraValue;

    public byte extraFlag;
    
    /**
     * Price in the currency that setBonus, hasSynthesisText and describeFull key as 13.
     */
    public int copperCoins;
    
    /**
     * Price in the currency keyed as 11; getStackLimit, getPrice and hasSynthesisText check it
     * before all other currencies.
     */
    public int goldCoins;

    /**
     * Price in the currency keyed as 12; none of the shown readers fill it, so it stays 0 unless
     * setBonus sets it.
     */
    public int goldLeaves;
    
    public int stoneCount;
    
    public int gemCount2;
    
    public int pearlCount;
    
    /**
     * Read by readFrom as an int straight after createTime.
     */
    public int slot;

    /**
     * isAutoBound compares this with itemId.
     */
    public int location;
    
    /**
     * Elements are GameItem; describeUpgrade reads each one's category as the count required and
     * its itemId to count what the hero owns.
     */
    public Vector materials;
    

    /**
     * Returns the position of the first positive currency in the fixed order goldCoins,
     * goldLeaves, copperCoins, stoneCount, gemCount2, pearlCount, giving 0 to 5. When none is
     * positive it returns 2, the same value as copper. Example: goldCoins 0 and goldLeaves 5 gives
     * 1, whatever the later fields hold.
     */
    public final int getStackLimit() {
        if (goldCoins > 0) {
            return 0;
        }
        if (goldLeaves > 0) {
            return 1;
        }
        if (copperCoins > 0) {
            return 2;
        }
        if (stoneCount > 0) {
            return 3;
        }
        if (gemCount2 > 0) {
            return 4;
        }
        if (pearlCount > 0) {
            return 5;
        }
        return 2;
    }
    
    /**
     * Uses the same priority as getStackLimit but returns the amount itself. Example: goldCoins 0,
     * copperCoins 30, stoneCount 4 gives 30. Zero or negative fields count as absent, and 0 is
     * returned when all are.
     */
    public final int getPrice() {
        if (goldCoins > 0) {
            return goldCoins;
        }
        if (goldLeaves > 0) {
            return goldLeaves;
        }
        if (copperCoins > 0) {
            return copperCoins;
        }
        if (stoneCount > 0) {
            return stoneCount;
        }
        if (gemCount2 > 0) {
            return gemCount2;
        }
        if (pearlCount > 0) {
            return pearlCount;
        }
        return 0;
    }

    /**
     * Returns the currency code of the first positive field: 11 for goldCoins, 12 for goldLeaves
     * and 13 for copperCoins, which are the codes setBonus accepts. stoneCount gives 68. gemCount2
     * and pearlCount get no code of their own and fall through to 2.
     */
    public final int hasSynthesisText() {

        if (this.goldCoins > 0) {
            return 11;
        }
        if (goldLeaves > 0) {
            return 12;
        }
        if (this.copperCoins > 0) {
            return 13;
        }
        if (this.stoneCount > 0) {
            return 68;
        }
        return 2;
    }

    /**
     * The inverse of the first three codes of hasSynthesisText. Any other code, 68 included, is
     * ignored, so stoneCount cannot be set this way.
     */
    public final void setBonus(byte slot, int bonus) {
        switch (slot) {
            case 11:
                this.goldCoins = bonus;
                return;
            case 12:
                this.goldLeaves = bonus;
                return;
            case 13:
                this.copperCoins = bonus;
                return;

            default:
                return;
        }
    }
    
    /**
     * Concatenates one coloured label-plus-amount piece for each positive main currency, with no
     * separator. Returns the empty string when none is positive, and describeUpgrade tests for
     * that case with Util.isEmpty.
     */
    public final String getSynthesisTextOrNone() {
        StringBuffer sb = new StringBuffer();
        if (this.goldCoins > 0) {
            sb.append(ColorText.wrapColor(new StringBuffer().append("黄金").append(this.goldCoins).toString(), 0xFFFF00));
        }
        if (this.goldLeaves > 0) {
            sb.append(ColorText.wrapColor(new StringBuffer().append("金叶").append(this.goldLeaves).toString(), 0x9ACAFF));
        }
        if (this.copperCoins > 0) {
            sb.append(ColorText.wrapColor(new StringBuffer().append("铜币").append(this.copperCoins).toString(), 0xC45712));
        }
        return sb.toString();
    }
    
    /**
     * Only items built by readDetail have fromServer set; for them the remaining time is
     * maxDurability formatted as minutes instead of the base class text.
     */
    protected final String getRemainingTimeText() {
        if (this.fromServer) {
            return GameUtil.formatMinutes(this.maxDurability, true);
        }
        return super.getRemainingTimeText();
    }
    
    protected final String describeEffect(int id, short count) {
        return GameTables.describeEffect(id, count);
    }
    
    /**
     * Reads the record in a fixed order: createTime long, slot int, then the base and detail
     * blocks. kind is reset to -1 after decoding. Any exception yields null here, whereas the
     * private readers return a partly filled item instead.
     */
    public static EquipItem readFrom(PacketBuffer dis) {
        try {
            EquipItem item = new EquipItem();
            item.createTime = dis.readLong();
            item.slot = dis.readInt();
            GameItem.decodeBase(item, dis);
            GameItem.decodeDetails(item, dis);
            item.kind = -1;
            return item;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Offers every item in GameActions.sceneItems on the hero's stall. It returns false without
     * sending when the list is empty or when hero or its board is null. unbound selects the packet
     * builder and later the hero flag, 1 versus 0. Local state changes only after the server
     * accepts the request.
     */
    public static boolean openStall(String boundName, Hero hero, boolean unbound) {
        Vector items = GameActions.sceneItems;
        if (items == null || items.size() <= 0) {
            return false;
        }
        if (hero == null) {
            return false;
        }
        Inventory board = hero.board;
        if (board == null) {
            return false;
        }
        PacketBuffer dos = null;
        if (unbound) {
            dos = PacketBuilder.buildOpenStall(boundName, items);
        } else {
            dos = PacketBuilder.buildOpenPlainStall(boundName, items);
        }
        if (dos == null) {
            return false;
        }
        boolean ok = PacketBuilder.sendBlocking(dos);
        if (!ok) {
            return false;
        }
        hero.setSpecial(true);
        hero.detail = boundName;
        // Each listed entry's kind is used as an index into the board, and the board item found
        // there gets flag bit 4; missing entries and empty slots are skipped.
        for (int i = 0; i < items.size(); i++) {
            GameItem buf = (GameItem) items.elementAt(i);
            if (buf == null) {
                continue;
            }
            GameItem item = board.getItemAt(buf.kind);
            if (item == null) {
                continue;
            }
            item.setFlagBit(true, 4);
        }
        if (unbound) {
            hero.setFlag((byte) 1);
            ScreenBuilder.showAlert("附魔摆摊成功！别人可以通过你的摊位进行附魔操作。");
        } else {
            hero.setFlag((byte) 0);
            ScreenBuilder.showNotice(TextTable.getText(83), "摆摊已经开始，别人可以从您的摊位购买到您上架的商品！");
        }
        ScreenBuilder.refreshScreen();
        return true;
    }
    
    /**
     * Unit flag 0 sends a remove-item request and flag 1 a view request; any other flag returns
     * false before anything is sent. The reply has a leading string, which is skipped, then a
     * count byte and that many readBasic records. A count of zero or less returns false.
     */
    public static boolean collectStall(Unit2 unit) {
        if (unit == null) {
            return false;
        }
        PacketBuffer dis = null;
        if (0 == unit.getFlag()) {
            dis = PacketBuilder.buildStallRemoveItem(unit.getId());
        } else if (1 == unit.getFlag()) {
            dis = PacketBuilder.buildStallView(unit.getId());
        }
        if (null == dis) {
            return false;
        }
        boolean success = PacketBuilder.sendBlocking(dis);
        if (!success) {
            return false;
        }
        PacketBuffer dos = PacketBuilder.getLastPacket();
        if (dos == null) {
            return false;
        }
        dos.readString();
        int count = dos.readByte();
        if (count <= 0) {
            return false;
        }
        Vector vector = new Vector();
        for (int i = 0; i < count; i++) {
            EquipItem ei = readBasic(dos);
            // Bit 4 is the same bit openStall sets on the seller's own items; here it is cleared
            // on the decoded copies.
            ei.setFlagBit(false, 4);
            vector.addElement(ei);
        }
        if (vector.size() <= 0) {
            ScreenBuilder.showAlert("没有摆摊物品了");
            return false;
        }
        GameActions.submitItemIds(vector);
        // The mode passed to openRecruit follows the same flag test as the request: 1 for flag 0
        // and 3 for flag 1.
        if (0 == unit.getFlag()) {
            ScreenBuilder.openRecruit(vector, unit, 1);
        } else if (1 == unit.getFlag()) {
            ScreenBuilder.openRecruit(vector, unit, 3);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sends a copy of item rather than the item itself, with bit 4 cleared and category
     * overwritten by number as the quantity. The copy is added to the player's board only after
     * the send succeeds.
     */
    public static boolean putOnStall(Unit2 unit, GameItem item,int number) {
        if (unit == null || item == null) {
            return false;
        }
        Hero player = GameActions.player;
        if (player == null) {
            return false;
        }
        Inventory board = player.board;
        if (board == null) {
            return false;
        }
        GameItem dst = item.copy();
        item.copyHeaderTo(dst);
        dst.setFlagBit(false, 4);
        dst.category = (short) number;
        PacketBuffer dos = PacketBuilder.buildStallBuyItem(unit.getId(), dst);
        boolean success = PacketBuilder.sendBlocking(dos);
        if (!success) {
            return false;
        }
        board.addItem(dst);
        return true;
    }

    /**
     * price and num travel only in the packet. Once the server accepts, the stack at item.kind
     * shrinks locally by numCopies.
     */
    public static boolean listForSale(Hero p, GameItem item, byte numCopies, int price,int num) {
        if (p == null) {
            return false;
        }
        Inventory ia = p.board;
        if (ia == null) {
            return false;
        }
        if (item == null) {
            return false;
        }
        PacketBuffer dos = PacketBuilder.buildItemCell(item, numCopies, price,num);
        if (PacketBuilder.sendBlocking(dos) == false) {
            return false;
        }
        ia.reduceStack(item.kind, numCopies);
        ScreenBuilder.showAlert("挂售成功！");
        return true;
    }

    /**
     * Needs the lock check and a positive saleId. After the server accepts, the item is removed
     * from GameActions.sceneItems, if that list exists.
     */
    public static boolean cancelListing(EquipItem item) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        long itemID = item.saleId;
        if (itemID <= 0) {
            return false;
        }
        PacketBuffer dos = PacketBuilder.buildSellRequest(itemID);
        boolean send = PacketBuilder.sendBlocking(dos);
        if (!send) {
            return false;
        }
        if (GameActions.sceneItems != null) {
            GameActions.sceneItems.removeElement(item);
        }
        ScreenBuilder.showAlert("取消挂售成功！");
        return true;
    }

    /**
     * Checks affordability for all three currencies first, then builds one coloured line per
     * positive price. The confirmation dialog appears only when at least one price is positive.
     * With all prices at zero the request is sent without asking.
     */
    public static boolean buyFromTrade(EquipItem item) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        long itemID = item.saleId;
        if (itemID <= 0) {
            return false;
        }
        int goldCoins = item.goldCoins;
        int goldLeaves = item.goldLeaves;
        int copperCoins = item.copperCoins;
        boolean pay = Unit2.canAfford(goldCoins, goldLeaves, copperCoins, false);
        if (!pay) {
            return false;
        }
        boolean send = false;
        final StringBuffer buf = new StringBuffer();
        String prompt = "";
        if (goldCoins > 0) {
            prompt += ColorText.wrapColor(new StringBuffer().append("黄金").append(goldCoins).toString(), 0xFFFF00) + "\n";
        }
        if (goldLeaves > 0) {
            prompt += ColorText.wrapColor(new StringBuffer().append("金叶").append(goldLeaves).toString(), 0x9ACAFF) + "\n";
        }
        if (copperCoins > 0) {
            prompt += ColorText.wrapColor(new StringBuffer().append("铜币").append(copperCoins).toString(), 0xC45712) + "\n";
        }
        if (!Util.isEmpty(prompt)) {
            buf.append(GameUtil.fillPlaceholder("购买该物品需要花费\n%U是否购买？", prompt));
            send = true;
        }
        if (send == true) {
            short res = ScreenBuilder.showMessageBox("交易所购买", buf.toString(), 3);
            // A dialog result of 20 aborts before anything is sent.
            if (res == 20) {
                return false;
            }
        }
        PacketBuffer dos = PacketBuilder.buildCollectRequest(itemID);
        boolean success = PacketBuilder.sendBlocking(dos);
        if (!success) {
            return false;
        }
        return true;
    }
    
    public final String describe(Hero player, int containerId) {
        return describeFull(player, containerId, false);
    }

    /**
     * With a null item the request carries itemId 0. The reply holds an int total, a short entry
     * count, then that many readListing records without usedCount. The result is {Vector of items,
     * Integer total}, or null when the send or the reply fails.
     */
    public static Object[] fetchShopItems(int slot, GameItem item, int pageNum, int pageSize) {
        int itemId = 0;
        if (item != null) {
            itemId = item.itemId;
        }
        PacketBuffer dos = PacketBuilder.buildTradeRequest((byte) slot, itemId, (byte) 1, (byte) 1, (short) pageNum, pageSize);
        boolean success = PacketBuilder.sendBlocking(dos);
        if (!success) {
            return null;
        }
        PacketBuffer dis = PacketBuilder.getLastPacket();
        if (dis == null) {
            return null;
        }
        Vector vector = new Vector();
        int count = dis.readInt();
        int num = dis.readShort();
        for (int i = 0; i < num; i++) {
            EquipItem e = readListing(dis, false);
            vector.addElement(e);
        }
        GameActions.submitItemIds(vector);
        return new Object[]{vector, new Integer(count)};
    }

    /**
     * Multiplies each unit price by number, confirms with the user, checks affordability, then
     * sends the purchase tagged with GameActions.craftType. The first reply byte selects the
     * outcome: negative values are errors with a message, 1 means the prices changed, and 2 and 0
     * are successes with different layouts. Only the two success branches return true.
     */
    public static final boolean buyItem(Hero player, EquipItem item, int number, ScreenBuilder owner) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if ((player == null) || (item == null)) {
            return false;
        } else if (item instanceof EquipItem) {
            short version = 0;
            version = GameActions.craftType;
            int gold = item.goldCoins * number;
            int leaf = item.goldLeaves * number;
            int copper = item.copperCoins * number;
            int rc = 0;
            StringBuffer pay = new StringBuffer();
            // Evaluates as (number > 1 && gold > 0) || gold >= 40. Example: number 1 and gold 50
            // asks for confirmation; number 3 with only copper prices does not.
            if ((number > 1) && (gold > 0) || (gold >= 40)) {
                if (gold > 0) {
                    pay.append(new StringBuffer().append("黄金").append(gold).toString());
                }
                if (leaf > 0) {
                    pay.append(new StringBuffer().append(" 金叶").append(leaf).toString());
                }
                if (copper > 0) {
                    pay.append(new StringBuffer().append(" 铜币").append(copper).toString());
                }
                rc = ScreenBuilder.showMessageBox(TextTable.getText(15), GameUtil.fillTemplate("购买/cFFFF00%U/p个,需消耗/cff0000%U/p ,是否确定？", new String[]{new StringBuffer().append(item.itemName).append(" ").append(number).toString(), pay.toString()}), 3);
                if (rc == 20) {
                    return false;
                }
            }
            // Checked after the dialog, so the user may confirm and still be refused locally.
            if (!Unit2.canAfford(gold, leaf, copper, false)) {
                return false;
            } else {
                Inventory itemArray = player.board;
                if (itemArray == null) {
                    return false;
                }
                PacketBuffer dos = PacketBuilder.buildFriendAdd(version, item, number);
                boolean success = PacketBuilder.sendBlocking(dos);
                if (!success) {
                    return false;
                }
                PacketBuffer dis = PacketBuilder.getLastPacket();
                if (dis == null) {
                    return false;
                }
                byte status = dis.readByte();
                if (status < 0) {
                    // The message string is read for every negative status, but only the final
                    // else branch shows it.
                    String msg = dis.readString();
                    if (status == -14) {
                        String vip = "VIP";
                        String prompt = GameUtil.fillTemplate("您还不是%U，无法购买%U商品。是否需要开通%U尊贵特权？", new String[]{vip, vip, vip});
                        if (player.board == null) {
                            return false;
                        }
                        GameItem vipItem = player.board.getItemAt(17);
                        if (vipItem == null) {
                            return false;
                        }
                        // v is the remaining time in milliseconds of the board item at index 17.
                        // The prompt and the renewal screen appear only when v is zero or less. If
                        // that item's time has not yet run out, the purchase just fails without a
                        // dialog.
                        long v = vipItem.expireTime - System.currentTimeMillis();
                        if (player.getVipLevel() > 0 && v <= 0) {
                            prompt = GameUtil.fillTemplate("您的%U特权已过期，续期后可继续享受%U尊贵特权！是否进行%U续期？", new String[]{vip, vip, vip});
                        }
                        if (v <= 0) {
                            rc = ScreenBuilder.showMessageBox(TextTable.getText(15), prompt, 3);
                            if (rc == 20) {
                                return false;
                            }
                            ScreenBuilder.clearStack();
                            PlayerProfile.showVipRenewal(vipItem, null);
                        }
                    } else if (status == -19) {
                        PlayerProfile.showServerMessage();
                    } else {
                        ScreenBuilder.showInfo(msg);
                    }
                    return false;
                } else if (status == 1) {
                    // On a price change the owner's list is reloaded with fetchList for the
                    // current craftType and event 108 is dispatched, so the user sees the new
                    // prices before trying again.
                    if (owner != null) {
                        if (owner.getRenderer() != null) {
                            owner.getRenderer().items = fetchList(GameActions.craftType);
                        }
                        owner.dispatchEvent(108);
                    }
                    ScreenBuilder.showAlert("该国家管理员已经调整了税率导致价钱波动,请您重新过目!");
                    return false;
                } else if (status == 2) {
                    if (GameTables.isEvent40100(item.itemId)) {
                        player.encodeSlotA(item);
                        player.refreshAll2();
                    } else if (GameTables.isEvent40200(item.itemId)) {
                        player.encodeSlotB(item);
                        player.refreshAll2();
                    }
                    StringBuffer paid = new StringBuffer();
                    // Java evaluates arguments left to right, so the three cost ints are read from
                    // the reply in the order they are passed.
                    Unit2.payCost(dis.readInt(), dis.readInt(), dis.readInt(), paid);
                    item.purchaseLimit = dis.readShort();
                    item.stock = dis.readShort();
                    ScreenBuilder.showAlert(new StringBuffer().append("成功购买").append(item.getDisplayName(true)).append("\n").append(paid.toString()).toString());
                    return true;
                } else if (status == 0) {
                    // The status 0 reply carries itemId int, a short that is skipped, count byte,
                    // three cost ints, then limit and stock shorts. Limit and stock are stored
                    // before the echo check, so they update even when the check fails.
                    int itemId = dis.readInt();
                    dis.readShort();
                    int count = dis.readByte();
                    int gold2 = dis.readInt();
                    int leaf2 = dis.readInt();
                    int copper2 = dis.readInt();
                    item.purchaseLimit = dis.readShort();
                    item.stock = dis.readShort();
                    // A reply whose itemId or count differs from the request adds nothing to the
                    // board and charges nothing locally.
                    if ((itemId != item.itemId) || (count != number)) {
                        return false;
                    } else {
                        GameItem bought = item.copy();
                        bought.flags = item.flags;
                        // The copy's expiry is set from maxDurability as minutes, the same field
                        // that getRemainingTimeText formats for server items.
                        bought.setExpireMinutes(bought.maxDurability);
                        itemArray.addItemAt(bought, (short) number);
                        StringBuffer paid2 = new StringBuffer();
                        Unit2.payCost(gold2, leaf2, copper2, paid2);
                        ScreenBuilder.showAlert(new StringBuffer().append("成功购买").append(item.getDisplayName(true)).append(TextTable.getText(64)).append(number).append("\n").append(paid2.toString()).toString());
                        return true;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Calls the base description directly, without the price, limit and stock header that
     * describeFull adds.
     */
    public final String describeBase(Hero player, int containerId) {
        return super.describeFull(player, containerId, false);
    }

    /**
     * True only when location equals itemId.
     */
    public final boolean isAutoBound() {
        if (this.location == this.itemId) {
            return true;
        }
        return false;
    }

    /**
     * Builds a header with a "价格:" line listing each positive main currency by its name from
     * Unit2.getCurrencyName. The limit and stock counts follow when they are zero or more, red
     * when exactly 0 and green otherwise. The base class description is appended last. Example:
     * purchaseLimit 0 and stock -1 adds a red "0" limit and no stock line.
     */
    public final String describeFull(Hero hero, int slot, boolean flag) {
        String description = "";
        if (this.goldCoins > 0) {
            description += ColorText.wrapColor(new StringBuffer().append(" ").append(Unit2.getCurrencyName(11)).append(this.goldCoins).toString(), 0xFFFF00);
        }
        if (this.goldLeaves > 0) {
            description += ColorText.wrapColor(new StringBuffer().append(" ").append(Unit2.getCurrencyName(12)).append(this.goldLeaves).toString(), 0x9ACAFF);
        }
        if (this.copperCoins > 0) {
            description += ColorText.wrapColor(new StringBuffer().append(" ").append(Unit2.getCurrencyName(13)).append(this.copperCoins).toString() , 0xC45712);
        }
        if (!Util.isEmpty(description)) {
            description = GameUtil.fillPlaceholder("价格:%U", new StringBuffer().append(description).append("\n").toString());
        }
        if (this.purchaseLimit >= 0) {
            description = new StringBuffer().append(description).append(GameUtil.fillPlaceholder("限购：%U个", ColorText.wrapColor(new StringBuffer().append(this.purchaseLimit).append("").toString(), this.purchaseLimit == 0 ? 0xFF0000 : 0x00FF00))).append("  ").toString();
        }
        if (this.stock >= 0) {
            description = new StringBuffer().append(description).append(GameUtil.fillPlaceholder("库存：%U个", ColorText.wrapColor(new StringBuffer().append(this.stock).append("").toString(), this.stock == 0 ? 0xFF0000 : 0x00FF00))).append("\n").toString();
        }
        return new StringBuffer().append(description).append(super.describeFull(hero, slot, flag)).toString();
    }

    /**
     * Both the hero and the flag arguments are ignored for the flags; it always asks
     * describeUpgrade for the material list only, with both flags false.
     */
    public final String describeAlt(Hero hero, boolean flag) {
        return describeUpgrade(hero, false, false);
    }

    /**
     * Returns "" when hero or its board is missing. Otherwise it lists the currency cost from
     * getSynthesisTextOrNone, then each material with the needed count and the count the hero
     * owns.
     */
    public final String describeUpgrade(Hero hero, boolean flag, boolean flag1) {
        if ((hero == null) || (hero.board == null)) {
            return "";
        }
        String description = "需求材料：\n";
        String synText;
        if (!Util.isEmpty(synText = getSynthesisTextOrNone())) {
            description = new StringBuffer().append(description).append(synText).append("\n").toString();
        }
        if ((this.materials != null) && (!this.materials.isEmpty())) {
            for (int i = 0; i < this.materials.size(); i++) {
                GameItem item = (GameItem) this.materials.elementAt(i);
                if (item == null) {
                    continue;
                }
                int have = hero.board.countItemsOf(item.itemId);
                description = new StringBuffer().append(description).append(ColorText.wrapColor(new StringBuffer().append(item.itemName).append(" x ").append(item.category).toString(), GameTables.getQualityColor(item.quality))).toString();
                // An owned count below the required count is shown in red. Example: category 3
                // with have 1 gives a red "(现有1)".
                if (item.category > have) {
                    description = new StringBuffer().append(description).append(ColorText.wrapColor(new StringBuffer().append(" ").append(GameUtil.fillPlaceholder("(现有%U)", new StringBuffer().append(have).append("").toString())).toString(), 0xff0000)).toString();
                } else {
                    description = new StringBuffer().append(description).append(" ").append(GameUtil.fillPlaceholder("(现有%U)", new StringBuffer().append(have).append("").toString())).toString();
                }
                description = new StringBuffer().append(description).append("\n").toString();
            }
        }
        // flag appends a fixed header and the display name; flag1 switches to the alternative
        // header and adds one more fixed line.
        if (flag) {
            String stateText = "\u5408\u6210\u540e\u88c5\u5907\u5f3a\u5316\uff1a";
            if (flag1) {
                stateText = "\u8fdb\u9636\u540e\u88c5\u5907\u5f3a\u5316\uff1a";
            }
            description = new StringBuffer().append(description).append("\n").append(stateText).toString();
            description = new StringBuffer().append(description).append("\n").append(getDisplayName(true)).toString();
            if (flag1) {
                description = new StringBuffer().append(description).append("\n首次进阶必得进阶属性，后续进阶50%几率获得新进阶属性").toString();
            }
        }
        return description;
    }

    /**
     * After the server accepts the request, the result depends on usedCount. When usedCount covers
     * the whole category the entry leaves sceneItems. Otherwise usedCount is subtracted from
     * category and reset to zero. Example: category 5 and usedCount 2 leaves 3. readListing with
     * usedCount adds the used part into category, so this subtraction leaves the unused part.
     */
    public static boolean refundItem(EquipItem item) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        PacketBuffer dos = PacketBuilder.buildGoldRequest(item.saleId);
        boolean success = PacketBuilder.sendBlocking(dos);
        if (!success) {
            return false;
        }
        int count = item.usedCount;
        if (count >= item.category) {
            GameActions.sceneItems.removeElement(item);
        } else {
            item.category -= item.usedCount;
            item.usedCount = 0;
            return true;
        }
        return true;
    }

    /**
     * After the server accepts the request, the entry is removed from GameActions.sceneItems
     * without checking that list for null.
     */
    public static boolean cancelSale(EquipItem item) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        PacketBuffer dos = PacketBuilder.buildItemSend(item.saleId);
        boolean success = PacketBuilder.sendBlocking(dos);
        if (!success) {
            return false;
        }
        GameActions.sceneItems.removeElement(item);
        return true;
    }

    /**
     * When category is above 1, the quantity comes from a trade form and replaces the numCopies
     * argument; if the form yields no data nothing is sent. A quantity of zero or less becomes 1.
     */
    public static boolean consume(ScreenBuilder owner, EquipItem item, int numCopies) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (item == null) {
            return false;
        } else {
            if (item.category > 1) {
                PacketBuffer dis = PromptForm.awaitData(PromptForm.createTradeForm(0, 0x1a, 0x4));
                if (dis == null) {
                    return false;
                }
                numCopies = dis.readInt();
            }
            if (numCopies <= 0) {
                numCopies = 1;
            }
            PacketBuffer dos = PacketBuilder.buildRewardRequest(item.saleId, numCopies);
            boolean success = PacketBuilder.sendBlocking(dos);
            if (!success) {
                return false;
            }
            // Taking the whole stack sets bit 512, the same bit handleAction sets after a
            // successful trade purchase; a partial take only lowers category. Example: category 5
            // and quantity 2 leaves 3.
            if (item.category <= numCopies) {
                item.setFlagBit(true, 512);
            } else {
                item.category -= numCopies;
            }
            if (owner != null) {
                owner.dispatchEvent(113);
            }
            return true;
        }
    }

    /**
     * The starting count is the item's category, and the user is asked for a number only when it
     * is above 1. supplyItem then gets a fresh zeroed quote array.
     */
    public static void requestSupply(ScreenBuilder owner, GameItem item) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        int count;
        if ((count = item.category) > 1) {
            PacketBuffer dis = PromptForm.awaitData(PromptForm.createTradeForm(count, 19, 2));
            if (dis == null) {
                return;
            }
            count = dis.readInt();
        }
        supplyItem(owner, item, count, new int[3]);
    }

    // quote receives gold, copper and count when the server asks for a price confirmation
    public static void supplyItem(ScreenBuilder owner, GameItem item, int count, int[] quote) {
        if (item == null || quote == null) {
            return;
        }
        if (owner.getSlot() != 68 && owner.getSlot() != 207 && owner.getSlot() != 96) {
            return;
        }
        byte result;
        PacketBuffer dos = PacketBuilder.buildBatchOp(item, count, quote);
        if (!PacketBuilder.sendBlocking(dos)) {
            result = -1;
        } else {
            PacketBuffer dis = PacketBuilder.getLastPacket();
            if (dis == null) {
                result = -1;
            } else {
                byte status = dis.readByte();
                short sold = dis.readShort();
                int gold = dis.readInt();
                int copper = dis.readInt();
                if (status == 0) {
                    Hero player = GameActions.player;
                    if (player == null) {
                        result = -1;
                    } else {
                        Inventory ia = player.board;
                        if (ia == null) {
                            result = -1;
                        } else {
                            ia.reduceStack(item.kind, (int) sold);
                            // setAttribute is given the reply values for keys 11 and 13, the same
                            // keys used for the currency names in the alert below.
                            player.setAttribute(11, gold);
                            player.setAttribute(13, copper);
                            String pay = new StringBuffer().append(gold > 0 ? new StringBuffer().append(Unit2.getCurrencyName(11)).append(gold).append(" ").toString() : "").append(copper > 0 ? new StringBuffer().append(Unit2.getCurrencyName(13)).append(copper).append(" ").toString() : "").toString();
                            ScreenBuilder.showAlert(GameUtil.fillTemplate("自动供应物品%U个,获得%U", new String[]{new StringBuffer().append(sold).append("").toString(), pay}));
                            result = status;
                        }
                    }
                } else {
                    if (status == 1 || status == 2) {
                        quote[0] = gold;
                        quote[1] = copper;
                        quote[2] = sold;
                    }
                    result = status;
                }
            }
        }
        // Any result of zero or below, whether success or failure, only refreshes the owner. Slots
        // 68 and 207 use refreshQueryPanel and slot 96 uses applyListEntries.
        if (result <= 0) {
            if (owner.getSlot() != 68 && owner.getSlot() != 207) {
                if (owner.getSlot() == 96) {
                    ScreenBuilder.applyListEntries(owner, GameActions.player);
                }
                return;
            }
            ScreenBuilder.refreshQueryPanel(owner, (Object) GameActions.player, false);
            return;
        }
        // Only positive statuses reach here. The prompt shows the quoted count and prices from
        // quote. Statuses 1 and 2 each add a different fixed note, and any higher status adds
        // none.
        String prompt = GameUtil.fillTemplate("\u552e\u51fa:%U \u4ef7\u683c: %U",
                new String[]{new StringBuffer().append(item.itemName).append(TextTable.getText(64)).append(quote[2]).append("\n").toString(),
                new StringBuffer().append(quote[0]).append(Unit2.getCurrencyName(11)).append(",").append(quote[1]).append(Unit2.getCurrencyName(13)).append("\n").toString()});
        if (result == 1) {
            prompt = new StringBuffer().append(prompt).append("\u5546\u54c1\u4ef7\u683c\u53ef\u80fd\u670910%\u7684\u6ce2\u52a8,\u6210\u4ea4\u4ef7\u683c\u53ef\u80fd\u7565\u9ad8\u6216\u7565\u4f4e\u4e0a\u8ff0\u4ef7\u683c.").toString();
        } else if (result == 2) {
            prompt = new StringBuffer().append(prompt).append("\u5546\u54c1\u4ef7\u683c\u6ce2\u52a8\u8d85\u8fc710%,\u8bf7\u91cd\u65b0\u786e\u8ba4\u6210\u4ea4\u4ef7\u683c.").toString();
        }
        // The menu carries item and quote as its data and routes its choices to the ActionHandler
        // instance.
        ScreenBuilder.createTitledMenu(prompt, new String[]{TextTable.getText(23), TextTable.getText(125), TextTable.getText(4)}, new Object[]{item, quote}, ActionHandler.getInstance(), (byte) 0, owner);
    }

    /**
     * Sends a refresh request and decodes a byte count followed by that many readExtended records.
     * The items are registered through submitItemIds, and the method returns null when the send or
     * the reply fails.
     */
    public static Vector getSynthesisTextOrNoneList() {
        PacketBuffer dos = PacketBuilder.buildRefreshRequest();
        boolean success = PacketBuilder.sendBlocking(dos);
        if (!success) {
            return null;
        }
        PacketBuffer dis = PacketBuilder.getLastPacket();
        if (dis == null) {
            return null;
        }
        Vector vector = new Vector();
        int count = dis.readByte();
        for (int i = 0; i < count; i++) {
            EquipItem e = readExtended(dis);
            vector.addElement(e);
        }
        GameActions.submitItemIds(vector);
        return vector;
    }

    /**
     * Decodes a short count and then only the detail block of each item. Exceptions are caught, so
     * a short reply returns the items read so far together with the count as read, and the count
     * may be larger than the vector.
     */
    public static Object[] fetchItemList(int id) {
        PacketBuffer dos = PacketBuilder.buildLockRequest(id);
        boolean success = PacketBuilder.sendBlocking(dos);
        if (!success) {
            return null;
        }
        PacketBuffer dis = PacketBuilder.getLastPacket();
        if (dis == null) {
            return null;
        }
        Vector vector = new Vector();
        int count = 0;
        try {
            count = dis.readShort();
            for (int i = 0; i < count; i++) {
                EquipItem e = new EquipItem();
                GameItem.decodeDetails(e, dis);
                vector.addElement(e);
            }
        } catch (Exception e) {
        }
        return new Object[]{vector, new Integer(count)};
    }
    /**
     * Set only by readDetail; it switches getRemainingTimeText to the minutes format.
     */
    private boolean fromServer = false;

    /**
     * Layout: detail block, then gold, leaves and copper ints, flags byte, limit and stock shorts,
     * level byte. durability is copied from power after decoding. A read error returns the item
     * filled up to that point.
     */
    static EquipItem readDetail(PacketBuffer buf) {
        EquipItem item = new EquipItem();
        item.fromServer = true;
        try {
            GameItem.decodeDetails(item, buf);
            item.goldCoins = buf.readInt();
            item.goldLeaves = buf.readInt();
            item.copperCoins = buf.readInt();
            item.flags = buf.readByte();
            item.purchaseLimit = buf.readShort();
            item.stock = buf.readShort();
            item.level = buf.readByte();
            item.durability = item.power;
        } catch (Exception e) {
            return item;
        }
        return item;
    }

    /**
     * Layout: base and detail blocks, category byte, gold int, copper int; goldLeaves is not part
     * of this record.
     */
    private static EquipItem readBasic(PacketBuffer buf) {
        EquipItem item = new EquipItem();
        try {
            GameItem.decodeBase(item, buf);
            GameItem.decodeDetails(item, buf);
            item.category = buf.readByte();
            item.goldCoins = buf.readInt();
            item.copperCoins = buf.readInt();
        } catch (Exception e) {
            return item;
        }
        return item;
    }

    /**
     * Layout: base and detail blocks, saleId long, category byte, gold and copper ints, expireTime
     * long.
     */
    private static EquipItem readExtended(PacketBuffer buf) {
        EquipItem item = new EquipItem();
        try {
            GameItem.decodeBase(item, buf);
            GameItem.decodeDetails(item, buf);
            item.saleId = buf.readLong();
            item.category = buf.readByte();
            item.goldCoins = buf.readInt();
            item.copperCoins = buf.readInt();
            item.expireTime = buf.readLong();
        } catch (Exception e) {
            return item;
        }
        return item;
    }
    /**
     * Filled only by readListing with hasUsedCount; refundItem then consumes it.
     */
    public short usedCount;
    public int contributionCost;
    public String description = "";
    /**
     * Server-side listing id that the trade, refund, cancel and consume requests send.
     */
    public long saleId;

    /**
     * Unlike readExtended, this reads no base block, reads category as a short and reads
     * expireTime as a short. With hasUsedCount the used amount is added into category. Example:
     * category 4 and usedCount 1 gives category 5.
     */
    private static EquipItem readListing(PacketBuffer buf, boolean hasUsedCount) {
        EquipItem item = new EquipItem();
        try {
            GameItem.decodeDetails(item, buf);
            item.saleId = buf.readLong();
            item.category = buf.readShort();
            if (hasUsedCount) {
                item.usedCount = buf.readShort();
                item.category += item.usedCount;
            }
            item.goldCoins = buf.readInt();
            item.copperCoins = buf.readInt();
            item.expireTime = buf.readShort();
        } catch (Exception e) {
            return item;
        }
        return item;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Vector fetchList(short type) {
        PacketBuffer dos = PacketBuilder.buildLogout(type);
        boolean success = PacketBuilder.sendBlocking(dos);
        if (!success) {
            return null;
        }
        PacketBuffer dis = PacketBuilder.getLastPacket();
        if (dis == null) {
            return null;
        }
        // The count is masked to 0 to 255. An empty list returns null, so loadList then changes
        // nothing.
        int count = dis.readByte() & 0xFF;
        if (count <= 0) {
            return null;
        }
        Vector vector = new Vector();
        for (int i = 0; i < count; i++) {
            EquipItem item = readDetail(dis);
            vector.addElement(item);
        }
        return vector;

    }

    /**
     * GameActions.craftType and dataLoaded change only after a non-null list arrives. craftType is
     * later sent by buyItem and sellItem and reused by buyItem's reload after a price change.
     */
    public static final void loadList(int type) {
        Vector vector = fetchList((short) type);
        if (vector == null) {
            return;
        }
        GameActions.craftType = (short) type;
        GameActions.submitItemIds(vector);
        ScreenBuilder.openRecruit(vector, null, 0);
        dataLoaded = true;
    }
    /**
     * Set true by loadList and never reset in this class.
     */
    public static boolean dataLoaded = false;

    /**
     * location works as the quantity here: it is sent as a byte, passed to reduceStack and printed
     * in the alert. Items of quality 3 or higher need confirmation first, and a dialog result of
     * 20 cancels.
     */
    public static boolean sellItem(Hero ashes, GameItem item, int location) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (item == null) {
            return false;
        }

        Inventory ia = ashes.board;
        if (ia == null) {
            return false;
        }
        if (item.quality >= 3) {
            short res = ScreenBuilder.showMessageBox(TextTable.getText(15), GameUtil.fillPlaceholder("确定要卖出%U吗？", item.getDisplayName(true)), 3);
            if (res == 20) {
                return false;
            }
        }

        PacketBuffer dos = PacketBuilder.buildFriendOp(GameActions.craftType, item.itemId, item.kind, (byte) location);
        boolean success = PacketBuilder.sendBlocking(dos);
        if (!success) {
            return false;
        }
        ia.reduceStack(item.kind, location);
        ScreenBuilder.showAlert("成功卖出" + item.getDisplayName(true) + TextTable.getText(64) + location);
        return true;
    }

    /**
     * Unknown codes fall through to the default branch, and the method returns true whatever
     * happened. 902 and 903 go straight to ActionHandler. The other cases cast item to EquipItem
     * and refresh the owner only when their operation succeeds.
     */
    public static boolean handleAction(ScreenBuilder owner, GameItem item, int action) {
        PageNavigator list = owner.getRenderer();
        switch (action) {
            case 902:
            case 903: {
                ActionHandler.dispatch(owner, action, (Unit2) null);
                break;
            }
            case 11092: {
                if (item != null) {
                    PromptForm.createListingForm(item.category).attachHost(owner).setItem(item);
                }
                break;
            }
            // On success the entry leaves the renderer list and event 108 is dispatched.
            case 11093: {
                if (cancelListing((EquipItem) item)) {
                    list.removeAllItem(item);
                    owner.dispatchEvent(108);
                }
                break;
            }
            case 11105: {
                GameActions.sendItemDetail(item, owner);
                break;
            }
            case 11120: {
                if (buyFromTrade((EquipItem) item)) {
                    item.setFlagBit(true, 512);
                    owner.dispatchEvent(113);
                    ScreenBuilder.showNotice("\u606d\u559c\u60a8", "\u4ea4\u6613\u6240\u7269\u54c1\u8d2d\u4e70\u6210\u529f!");
                }
                break;
            }
            case 11121: {
                if (item != null) {
                    PromptForm.createSellForm().attachHost(owner);
                }
                break;
            }
            case 11122: {
                if (refundItem((EquipItem) item)) {
                    ScreenBuilder.fillItemInfo(owner, true);
                }
                break;
            }
            case 11123: {
                if (cancelSale((EquipItem) item)) {
                    ScreenBuilder.fillItemInfo(owner, true);
                }
                break;
            }
            case 11124: {
                consume(owner, (EquipItem) item, 0);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Collects the six-entry filter array that searchMarket expects: category, two option tags
     * from widgets 6804 and 6806, two fixed Byte 1 values, and the tag of text field 6802. Missing
     * widgets or tags return null, except the text field tag, which may be null.
     */
    public static Object[] readSearchForm(ScreenBuilder owner, boolean byName) {
        if (owner == null) {
            return null;
        }
        Object category = new Byte((byte) 0);
        Widget field;
        // In name mode the tag of 15005 is overwritten by the required tag of 20701. In list mode
        // with extra value 6803 the category stays Byte 0. Any other list mode takes the tag of
        // the entry selected in list 6801.
        if (byName) {
            if ((field = owner.getChildById(15005)) != null) {
                category = field.getTag();
            }
        } else if (owner.getCurrent().getExtraValue() != 6803) {
            ScrollList group = owner.getListChild(6801);
            if (group == null) {
                return null;
            }
            if ((field = group.selected) == null || field.getTag() == null) {
                return null;
            }
            category = field.getTag();
        }
        if (byName) {
            Widget nameField = owner.getChildById(20701);
            if (nameField == null || nameField.getTag() == null) {
                return null;
            }
            category = nameField.getTag();
        }
        Widget firstField = owner.getChildById(6804);
        if (firstField == null || firstField.getTag() == null) {
            return null;
        }
        Object firstOption = firstField.getTag();
        Widget secondField = owner.getChildById(6806);
        if (secondField == null || secondField.getTag() == null) {
            return null;
        }
        Object secondOption = secondField.getTag();
        Widget textField = owner.getChildById(6802);
        if (textField == null) {
            return null;
        }
        Object searchText = textField.getTag();
        return new Object[]{category, firstOption, secondOption, new Byte((byte) 1), new Byte((byte) 1), searchText};
    }

    /**
     * Needs exactly six entries: Bytes in positions 0 to 4 and a String in position 5. Other types
     * raise ClassCastException. The category byte is mapped through GameTables.getItemCategoryId
     * before it is sent. The reply holds an int total, a short count and readExtended records,
     * returned as {Vector, Integer total}.
     */
    public static Object[] searchMarket(Object[] filters, int pageNum, int pageSize) {
        if (filters == null) {
            return null;
        }
        if (filters.length != 6) {
            return null;
        }
        byte category = ((Byte) filters[0]).byteValue();
        PacketBuffer dos = PacketBuilder.buildItemEdit(GameTables.getItemCategoryId(category), ((Byte) filters[1]).byteValue(),
                ((Byte) filters[2]).byteValue(), ((Byte) filters[3]).byteValue(), ((Byte) filters[4]).byteValue(), (String) filters[5],
                (short) pageNum, pageSize);
        if (!PacketBuilder.sendBlocking(dos)) {
            return null;
        }
        PacketBuffer dis = PacketBuilder.getLastPacket();
        if (dis == null) {
            return null;
        }
        int total = dis.readInt();
        Vector vector = new Vector();
        short count = dis.readShort();
        for (int i = 0; i < count; i++) {
            vector.addElement(readExtended(dis));
        }
        GameActions.submitItemIds(vector);
        return new Object[]{vector, new Integer(total)};
    }

    /**
     * The reply has a byte count, then readListing records that include usedCount, so each
     * category comes back as the total including the used part.
     */
    public static Vector fetchOrderList() {
        PacketBuffer dos = PacketBuilder.buildClaimRequest();
        if (!PacketBuilder.sendBlocking(dos)) {
            return null;
        }
        PacketBuffer dis = PacketBuilder.getLastPacket();
        if (dis == null) {
            return null;
        }
        Vector vector = new Vector();
        byte count = dis.readByte();
        for (int i = 0; i < count; i++) {
            vector.addElement(readListing(dis, true));
        }
        GameActions.submitItemIds(vector);
        return vector;
    }

    /**
     * Takes gold, copper and count from prompt data 20. It rejects the input when both prices are
     * zero or less, or when count is zero or less. Example: gold 0, copper 5, count 2 passes.
     */
    public static boolean placeOrder(Object target, ScreenBuilder owner) {
        PacketBuffer dis = PromptForm.takeData(20);
        if (dis == null) {
            return false;
        }
        int gold = dis.readInt();
        int copper = dis.readInt();
        int count = dis.readInt();
        if (gold <= 0 && copper <= 0 || count <= 0) {
            return false;
        }
        if (target != null && target instanceof GameItem) {
            GameItem item = (GameItem) target;
            boolean placed;
            Hero player = GameActions.player;
            if (player == null) {
                placed = false;
            } else {
                PacketBuffer dos = PacketBuilder.buildBuyRequest(item.itemId, (short) count, gold, copper);
                if (!PacketBuilder.sendBlocking(dos)) {
                    placed = false;
                } else {
                    // After a successful send, each currency attribute is given minus the unit
                    // price times count. Example: gold 3 and count 4 passes -12 for key 11.
                    player.setAttribute(11, -(gold * count));
                    player.setAttribute(13, -(copper * count));
                    placed = true;
                }
            }
            if (placed) {
                ScreenBuilder.refreshQueryPanel(owner, GameActions.player, true);
                ScreenBuilder.showAlert("\u53d1\u5e03\u8ba2\u5355\u6210\u529f!");
            }
            return placed;
        }
        return false;
    }
}
