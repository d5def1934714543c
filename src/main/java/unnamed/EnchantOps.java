/*
 * Runs the client side of enchanting, absorbing items and switching stall types, mostly through
 * blocking request packets whose replies are read back with PacketBuilder.getLastPacket. The
 * replies share one convention: a negative leading number means a message string follows, which is
 * shown as an alert and ends the call. GameActions.pendingRequests is the shared absorb queue:
 * toggleAbsorbItem fills it, and absorbItems sends it, then clears and drops it after a successful
 * mode 2. showItemInfo builds EnchantOps instances as menu payloads holding a target item, an
 * owner item and a unit id, which is the shape applyTalisman reads. switchStallType moves a screen
 * between two stall types kept in its 0x40000 flag.
 */
package unnamed;

import java.util.Vector;

public final class EnchantOps {

    /**
     * The target item of this payload; applyTalisman decodes the server reply into it after a
     * successful request.
     */
    public GameItem item = null;
    /**
     * Related board items collected by showItemInfo from the reply, in reply order.
     */
    public Vector items = null;

    /**
     * Must be true for isStallReady to report ready.
     */
    public static boolean enabled = false;

    /**
     * The item the menu was opened for; applyTalisman takes its enchant effects, prices and
     * synthesis text from it and decrements its category.
     */
    public GameItem owner = null;
    /**
     * Id of the navigator's target unit; it is set only on the per-item absorb menu entries and
     * sent first in request 11524.
     */
    private int slot;

    /**
     * Labels for the two stall types; openStallMenu offers them as actions 1 and 2 and sizes the
     * popup to the wider one.
     */
    private static String[] typeNames = { "普通摆摊", "附魔摆摊" };

    /**
     * True only when a player exists, has at least 20 power and enabled is set; for example, power
     * 19 fails even with enabled on.
     */
    public static boolean isStallReady() {
        Unit2 player = GameActions.player;
        if(player == null) {
            return false;
        }
        if(player.getPower() < 20) {
            return false;
        }
        if(false == enabled) {
            return false;
        }
        return true;
    }

    /**
     * Adds or removes an item in the shared absorb queue, creating the queue on first use, and
     * sets the item's guarded flag to match add. A failed lock check, a null item or a full queue
     * returns false and changes nothing.
     */
    public static boolean toggleAbsorbItem(ScreenBuilder screen, GameItem item, boolean add) {
        if(false == SecurityQuestion.verifyLock()) {
            return false;
        }

        if(item == null) {
            return false;
        }

        if(GameActions.pendingRequests == null) {
            GameActions.pendingRequests = new Vector();
        }
        
        if(add) {
            // The cap is 30 items: with 30 queued, the 31st add shows the alert and leaves the
            // item's flag untouched.
            if(GameActions.pendingRequests.size() >= 30) {
                ScreenBuilder.showAlert("吸收装备栏物品不能多于30个！");
                return false;
            }
            GameActions.pendingRequests.addElement(item);
        } else {
            // Removing an item that is not queued leaves the Vector unchanged, but the item's flag
            // is still cleared below.
            GameActions.pendingRequests.removeElement(item);
        }
        
        item.setGuardedFlag(add);

        if(screen != null) {
            screen.dispatchEvent(150);
        }

        return true;
    }

    // mode 1 asks for confirmation, mode 2 performs the absorption
    public static boolean absorbItems(ScreenBuilder screen, byte mode) {
        // Only the performing mode re-checks the security lock, so the confirm step can run
        // without it.
        if(2 == mode) {
            if(false == SecurityQuestion.verifyLock()) {
                return false;
            }
        }
        
        // An absent or empty queue stops both modes before any packet is built.
        if(GameActions.pendingRequests == null || GameActions.pendingRequests.isEmpty()) {
            ScreenBuilder.showAlert("请先将需要吸收的装备放入吸收栏！");
            return false;
        }

        Hero hero = GameActions.player;
        if(null == hero) {
            return false;
        }
        Inventory board = hero.board;
        if(null == board) {
            return false;
        }
        
        String itemNames = "";
        // Request 11519 holds the mode, the queue size as one byte, then a short kind and an int
        // id per item. Queues filled through toggleAbsorbItem hold at most 30 items, so the byte
        // cast keeps the size intact.
        PacketBuffer request = new PacketBuffer(11519);
        request.writeByte(mode);
        request.writeByte((byte)(GameActions.pendingRequests.size()));
        for(int i = 0; i < GameActions.pendingRequests.size(); i++) {
            GameItem item = (GameItem) GameActions.pendingRequests.elementAt(i);
            if(item == null) {
                continue;
            }
            request.writeShort(item.kind);
            request.writeInt(item.itemId);

            // Names are gathered only in confirm mode, one per line, for the prompt's item list.
            if(1 == mode) {
                itemNames += "\n" + item.getDisplayName(true);
            }
        }

        if(false == PacketBuilder.sendBlocking(request)) {
            return false;
        }

        PacketBuffer reply = PacketBuilder.getLastPacket();
        if(null == reply) {
            return false;
        }
        // A non-negative num fills the amount in the prompt and in the success alert. The
        // following int becomes the hero's score in mode 2.
        int num = reply.readInt();
        if(num < 0) {
            String message = reply.readString();
            ScreenBuilder.showAlert(message);
            return false;
        }
        int enchantValue = reply.readInt();

        // Confirm mode opens a two-option menu and leaves the queue, score and inventory
        // unchanged; those change only when mode 2 runs.
        if(1 == mode) {
            String prompt   = GameUtil.fillTemplate("/cFF0000注意装备吸收后无法复原！/p\n即将获得:附魔值 /cc45712%U/p\n吸收装备列表如下:%U", new String[] { "" + num, itemNames });

            Vector items = new Vector();
            Vector actions = new Vector();
            Util.addOption(items, "全部吸收", actions, 11198);
            Util.addOption(items, TextTable.getText(4), actions, -1);
            ScreenBuilder.createTitledMenu(prompt, Util.toStringArray(items), actions, ActionHandler.getInstance(), (byte) 61, screen);
        }
        
        if(2 == mode) {
            String message = GameUtil.fillPlaceholder("吸收成功！ 获得附魔值 /cc45712%U/p", "" + num);
            ScreenBuilder.showAlert(message);
            
            // Mode 2 replaces the score with the server total, removes each queued item from the
            // board by its kind, then clears the queue.
            hero.setScore(enchantValue);
            for(int i = 0; i < GameActions.pendingRequests.size(); i++) {
                GameItem item = (GameItem) GameActions.pendingRequests.elementAt(i);
                if(item != null) {
                    board.removeAt(item.kind);
                }
            }
            
            // Emptying the Vector before dropping the reference means any other holder of the same
            // Vector also sees it empty. The next toggle then starts a fresh queue.
            GameActions.pendingRequests.removeAllElements();
            GameActions.pendingRequests = null;
            
            if(screen != null) {
                screen.dispatchEvent(150);
            }            
        }

        return true;
    }

    /**
     * Sends request 11521 for one item and collects the related items named in the reply that are
     * present on the board. In absorb mode these become a menu of EnchantOps payloads; otherwise
     * one instance holding the list opens the slot screen.
     */
    public static void showItemInfo(GameItem item, boolean isAbsorb, ScreenBuilder screen) {
        if(null == item) {
            return;
        }

        Hero hero = GameActions.player;
        if(null == hero) {
            return;
        }
        Inventory board = hero.board;
        if(null == board) {
            return;
        }

        if(false == SecurityQuestion.verifyLock()) {
            return;
        }

        PacketBuffer request = new PacketBuffer(11521);
        request.writeInt(item.itemId);
        if(false == PacketBuilder.sendBlocking(request)) {
            return;
        }

        PacketBuffer reply = PacketBuilder.getLastPacket();
        if(null == reply) {
            return;
        }

        // The first byte is only a status; on success the next byte gives the entry count.
        byte num = reply.readByte();
        if(num < 0) {
            String message = reply.readString();
            ScreenBuilder.showAlert(message);
            return;
        }

        EnchantOps instance = new EnchantOps();
        instance.item = item;
        instance.owner = item;
        instance.items = new Vector();

        num = reply.readByte();
        // Each entry carries a kind and an id, but only the kind is used to look up the board.
        // Kinds with no board item are dropped, so the list can be shorter than num.
        for(int i = 0; i < num; i++) {
            short kind = reply.readShort();
            int itemId = reply.readInt();
            int gainEnergy = 0;

            GameItem itemByKind = board.getItemAt(kind);
            if(null != itemByKind) {
                instance.items.addElement(itemByKind);
            }
        }

        if(null != instance.items) {
            if(isAbsorb) {
                // Absorb mode needs the screen's user data to be a PageNavigator that has a unit
                // handler; if either is missing, nothing is shown.
                PageNavigator nav = (PageNavigator) screen.getUserData();
                if(nav == null) {
                    return;
                }
                Unit2 target = nav.getUnitHandler();
                if(null == target) {
                    return;
                }
                
                Vector items = new Vector();
                Vector actions = new Vector();
                Util.addOption(items, TextTable.getText(4), actions, -1);
                
                // The menu order is cancel first, then an info entry whose payload has no unit id,
                // then one entry per related item. Each of those entries carries the target unit
                // id as slot and the opened item as owner.
                if(null != item) {
                    EnchantOps instance1 = new EnchantOps();
                    items.addElement("物品信息");
                    instance1.item = item;
                    instance1.owner = item;
                    actions.addElement(instance1);
                }                
                
                for(int i = 0; i < instance.items.size(); i++) {
                    GameItem item1 = (GameItem) instance.items.elementAt(i);
                    if(null != item1) {
                        EnchantOps instance1 = new EnchantOps();
                        instance1.item = item1;
                        instance1.slot = target.getId();
                        instance1.owner = item;

                        String itemName = item1.itemName;
                        if(item1.advanced) {
                            itemName += "(进阶)";
                        }

                        items.addElement(itemName);
                        actions.addElement(instance1);
                    }
                }
                
                // The opened item is cast to EquipItem for its synthesis text, so absorb mode
                // expects an equipment item.
                String prompt =  GameUtil.fillPlaceholder("售价：%U\n二次点击确认购买！该操作不会消耗您的附魔值", ((EquipItem)item).getSynthesisTextOrNone());
                ScreenBuilder.createTitledMenu(prompt, Util.toStringArray(items), actions, ActionHandler.getInstance(), (byte) 63, screen);
            } else {
                ScreenBuilder.showSlotScreen(instance);
            }
        }
    }

    /**
     * Enchants target with enchantItem after the user confirms, then sends request 11520 with the
     * target's and the enchant item's kind and id. On success one enchant item leaves its stack,
     * the target is decoded again from the reply and the hero's score is replaced.
     */
    public static void enchantItem(GameItem enchantItem, GameItem target, ScreenBuilder screen) {
        if(null == enchantItem) {
            return;
        }
        if(null == target) {
            return;
        }

        if(null == screen) {
            return;
        }

        // The target counts as enchanted when either pair has both a nonzero type and a nonzero
        // value, because && binds tighter than ||. For example, type1=3, value1=0, type2=5,
        // value2=2 counts through the second pair.
        if(target.enchantType1 != 0 && target.enchantValue1 != 0 || target.enchantType2 != 0 && target.enchantValue2 != 0) {

            // The copy moves effects 2 and 3 into the enchant fields only to render the new
            // enchant text; enchantItem itself is not modified.
            GameItem itemCopy = enchantItem.copy();
            itemCopy.enchantType1 = enchantItem.effect2Id;
            itemCopy.enchantValue1 = enchantItem.effect2Value;
            itemCopy.enchantType2 = enchantItem.effect3Id;
            itemCopy.enchantValue2 = enchantItem.effect3Value;

            String template = "该物品已有%U\n新%U\n是否替换为新附魔属性？";
            String content = GameUtil.fillTemplate(template, new String[] { target.getEnchantText(), itemCopy.getEnchantText() });

            short action = ScreenBuilder.showMessageBox(TextTable.getText(15), content, 6);
            // The replace dialog goes ahead only on result 10, while the plain confirm below
            // aborts only on result 20, so any other result there continues.
            if (action != 10) {
                return;
            }
        } else {
            String content = "确认附魔该装备吗？";
            short action = ScreenBuilder.showMessageBox("附魔", content, 3);
            if (action == 20) {
                return; 
            } 
        }
        
        screen.markActive();

        Hero hero = GameActions.player;
        if(null == hero) {
            return;
        }
        Inventory board = hero.board;
        if(null == board) {
            return;
        }

        PacketBuffer packet = new PacketBuffer(11520);
        packet.writeShort(target.kind);
        packet.writeInt(target.itemId);
        packet.writeShort(enchantItem.kind);
        packet.writeInt(enchantItem.itemId);

        if(false == PacketBuilder.sendBlocking(packet)) {
            return;
        }

        PacketBuffer reply = PacketBuilder.getLastPacket();
        if(null == reply) {
            return;
        }

        byte num = reply.readByte();
        if(num < 0) {
            String message = reply.readString();
            ScreenBuilder.showAlert(message);
            return;
        }

        // The stack is reduced before decoding the reply, so it stays reduced even if decoding
        // throws. Decoding errors are ignored, and the score int is then read from the same
        // buffer.
        board.reduceStack(enchantItem.kind, 1);
        try {
            GameItem.decodeInto(target, reply);
        } catch(Exception e) {
        }
        int enchantValue = reply.readInt();
        hero.setScore(enchantValue);

        ScreenBuilder screenById = ScreenBuilder.findById(2);
        if(null != screenById) {
            screenById.dispatchEvent(150);
        }
        ScreenBuilder.showAlert("装备附魔成功！");
    }

    /**
     * Counterpart of enchantItem for a menu payload: owner supplies the new enchant and the price,
     * item is the target, and slot is the unit id. After the lock check, the confirmation and the
     * price check, it sends request 11524 and applies the reply to the hero's coins, the target
     * and the navigator's item list.
     */
    public static void applyTalisman(EnchantOps instance, ScreenBuilder screen) {
        if(null == instance) {
            return;
        }
        if(null == instance.item) {
            return;
        }
        if(null == instance.owner) {
            return;
        }

        if(null == screen) {
            return;
        }

        // The parent is required up front because its navigator's item list is updated after
        // success.
        ScreenBuilder parent = screen.getParent();
        if(null == parent) {
            return;
        }

        if(false == SecurityQuestion.verifyLock()) {
            return;
        }

        // The owner's synthesis text is used as the cost line; when it is blank, no cost line
        // appears in the dialogs or in the success alert.
        String autoBoundText = ((EquipItem)(instance.owner)).getSynthesisTextOrNone();
        String consumePrompt = "";
        if(false == Util.isBlank(autoBoundText)) {
            consumePrompt = GameUtil.fillPlaceholder("消耗 %U。", autoBoundText);
        }
        // Roles are reversed from enchantItem's parameters: the existing enchant is read from
        // instance.item, and the new one comes from owner's effects 2 and 3.
        if(instance.item.enchantType1 != 0 && instance.item.enchantValue1 != 0 || instance.item.enchantType2 != 0 && instance.item.enchantValue2 != 0) {
            GameItem itemCopy = instance.owner.copy();
            itemCopy.enchantType1 = instance.owner.effect2Id;
            itemCopy.enchantValue1 = instance.owner.effect2Value;
            itemCopy.enchantType2 = instance.owner.effect3Id;
            itemCopy.enchantValue2 = instance.owner.effect3Value;

            String template = "该物品已有%U\n新%U\n是否替换为新附魔属性？";
            String content = GameUtil.fillTemplate(template, new String[] { instance.item.getEnchantText(), itemCopy.getEnchantText() });

            content = consumePrompt + "\n" + content;

            short action = ScreenBuilder.showMessageBox(TextTable.getText(15), content, 6);
            if (action != 10) {
                return;
            }
        } else {
            String content = consumePrompt + "\n" + "确认附魔该装备吗？";
            
            short action = ScreenBuilder.showMessageBox("附魔", content, 3);
            if (action == 20) {
                return; 
            } 
        }
        
        screen.markActive();

        // The owner's three prices must be affordable; otherwise the call ends before any request
        // is sent.
        if(instance.owner instanceof EquipItem) {
            int gem = ((EquipItem)(instance.owner)).goldCoins;
            int bindGem = ((EquipItem)(instance.owner)).goldLeaves;
            int gold = ((EquipItem)(instance.owner)).copperCoins;            
            if(false == Unit2.canAfford(gem, bindGem, gold, false)) {
                return;
            }
        }


        Hero hero = GameActions.player;
        if(null == hero) {
            return;
        }
        Inventory board = hero.board;
        if(null == board) {
            return;
        }

        PacketBuffer packet = new PacketBuffer(11524);
        packet.writeInt(instance.slot);
        packet.writeShort(instance.owner.kind);
        packet.writeInt(instance.owner.itemId);
        packet.writeShort(instance.item.kind);
        packet.writeInt(instance.item.itemId);

        if(false == PacketBuilder.sendBlocking(packet)) {
            return;
        }

        PacketBuffer reply = PacketBuilder.getLastPacket();
        if(null == reply) {
            return;
        }

        byte num = reply.readByte();
        if(num < 0) {
            String message = reply.readString();
            ScreenBuilder.showAlert(message);
            return;
        }

        // After the status byte the reply carries two ints stored as goldA and copper, followed by
        // the target item's data.
        hero.goldA = reply.readInt();
        hero.copper = reply.readInt();
        
        try {
            GameItem.decodeInto(instance.item, reply);
        } catch(Exception e) {
        }

        PageNavigator nav = (PageNavigator) parent.getUserData();
        if(nav != null) {
            Vector sceneItems = nav.getAllItems();
            // The owner's category works as a remaining count here: each success decrements it,
            // and at zero or below the owner leaves the navigator's list. For example, 1 becomes 0
            // and the owner is removed.
            instance.owner.category--;
            if(instance.owner.category <= 0) {
                sceneItems.removeElement(instance.owner);
            }
            
            parent.dispatchEvent(108);
        }

        ScreenBuilder.showAlert("装备附魔成功！" + consumePrompt);
    }

    /**
     * Pops up the two stall-type options with a width of the wider label plus 40 pixels. When a
     * source widget is given, the popup is placed relative to it.
     */
    public static void openStallMenu(ScreenBuilder screen, Widget sourceWidget) {
        Vector items = new Vector();
        Vector actions = new Vector();

        new Vector();

        Util.addOption(items, typeNames[0], actions, 1);
        Util.addOption(items, typeNames[1], actions, 2);

        int maxWidth = GameUtil.maxStringWidth(typeNames);
        ScreenBuilder popup = ScreenBuilder.createSimpleItemAt(Util.toStringArray(items), actions, maxWidth + 40, ActionHandler.getInstance(), (short) 56, screen, -1);
        if(null != popup) {
            LayoutGroup dialog = popup.getView();
            if(null != dialog) {
                if(null != sourceWidget) {
                    dialog.setPosition(sourceWidget.getWidth(), sourceWidget.getHeight() + sourceWidget.getTop() - 5);
                }
            }
        }
    }

    /**
     * Type 1 means the 0x40000 flag is clear and type 2 means it is set. Switching needs the
     * screen's view tag to be a Hero and the player to exist, and it ends with a refresh of the
     * query panel.
     */
    public static void switchStallType(ScreenBuilder screen, int type) {
        if(null == screen) {
            return;
        }
        
        Hero target = (Hero) screen.getView().getTag();
        if(target == null) {
            return;
        }

        Hero hero = GameActions.player;
        if(null == hero) {
            return;
        }
        // While the hero is in category one, choosing the current type returns silently and
        // choosing the other type shows the alert; either way nothing changes.
        if(hero.isCategoryOne()) {
            if((1 == type && false == screen.hasFlag(0x40000))
                || (2 == type && screen.hasFlag(0x40000))) {
            } else {
                ScreenBuilder.showAlert("摆摊中无法切换摆摊类型！需先结束当前摆摊。");
            }
            return;
        }

        // Choosing the type that is already active, or an unknown type, ends here with no change.
        switch(type) {
            case 1: {
                if(screen.hasFlag(0x40000) == false) {
                    return;
                }
                break;
            }
            case 2: {
                if(false != screen.hasFlag(0x40000)) {
                      return;
                }
                break;
            }
            default: {
                return;
            }
        }

        // Listed scene items must be withdrawn first. Only after result 10 does each item's board
        // counterpart, found by kind, get its new flag cleared and the list get dropped.
        if(GameActions.sceneItems != null && GameActions.sceneItems.size() > 0) {
            short result = ScreenBuilder.showMessageBox(TextTable.getText(15), "切换摆摊类型后，当前上架物品将撤下，是否继续？", 6);
            if (result != 10 ) {
                return;
            }
            
            for(int i = 0; i < GameActions.sceneItems.size(); i++) {
                GameItem item = (GameItem) GameActions.sceneItems.elementAt(i);
                if(item == null) {
                    continue;
                }
                if(hero != null && hero.board != null) {
                    GameItem otherItem = hero.board.getItemAt(item.kind);
                    if(otherItem != null) {
                        otherItem.setNewFlag(false);
                    }
                }
            }
            
            GameActions.sceneItems = null;
        }

        // Flips the flag to the chosen type; if the flag already matches, the call returns without
        // refreshing.
        switch(type) {
            case 1: {
                if(false != screen.hasFlag(0x40000)) {
                    screen.setFlag(false, 0x40000);
                } else {
                    return;
                }
                break;
            }
            case 2: {
                if(screen.hasFlag(0x40000) == false) {
                    screen.setFlag(true, 0x40000);
                } else {
                    return;
                }

                break;
            }
            default: {
                return;
            }
        }

        ScreenBuilder.refreshQueryPanel(screen, target, false);
    }
}
