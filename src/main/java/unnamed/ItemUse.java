/*
 * Keeps the state of a refine panel for one craft type and runs the server exchanges behind it.
 * openRefinePanel sends 11514, builds a new ItemUse from the reply and passes it to
 * setupRefinePage. refine and refillItem later take that instance back from the screen's
 * PageNavigator, overwrite parts of it from their replies, store it again and refresh the screen.
 * Every request carries GameActions.craftType, which openRefinePanel sets, so it must run first.
 * Each request blocks until sent; a failed send or missing reply returns quietly.
 */
package unnamed;

import java.util.Vector;

public final class ItemUse
{
    public byte kind;
    public byte quality;
    public int count;
    public int maxCount;
    public int exp;
    public byte stage;
    public int power;
    public int defense;
    public int speed;
    public GameItem equip;
    public String desc;
    /**
     * mode and cost come from the opening reply and are used only in refine's prompt to add uses.
     * cost is also the amount checked and sent with 11516.
     */
    private byte mode;
    private String defaultName;
    private int cost;
    /**
     * selected picks which balance amount is checked against: 0 is the first argument of
     * canAfford, 1 the second and 2 the third. It is also sent with 11515.
     */
    public byte selected;
    public int amount;
    public Vector<GameItem> slots;
    public Vector<CertificateInfo> items;
    /**
     * Kept per instance, so the first-refine confirmation appears once for each opened panel.
     */
    private boolean firstTime = true;

    /**
     * True when the list is null or empty, or when every non-null entry is approved. Null entries
     * are skipped.
     */
    public final boolean allDone()
    {
        if((this.items != null) && this.items.size() > 0) {
            for(int i = 0; i < this.items.size(); i++) {
                CertificateInfo certificateInfo;
                if((certificateInfo = this.items.elementAt(i)) != null) {

                    if(!certificateInfo.approved) {
                        return false;
                    }
                }
            }

            return true;
        }

        return true;
    }

    public static void openRefinePanel(short crafType)
    {
        ItemUse iu = null;
        PacketBuffer pk;
        (pk = new PacketBuffer(11514)).writeShort(crafType);
        // craftType is stored globally before the send, so it changes even if the send fails.
        GameActions.craftType = crafType;
        if(!PacketBuilder.sendBlocking(pk)) {
            return;
        }
        PacketBuffer reply;
        if(((reply = PacketBuilder.getLastPacket()) == null)) {
            return;
        }
        iu = new ItemUse();
        iu.kind = reply.readByte();
        iu.quality = reply.readByte();
        iu.count = reply.readInt();
        iu.maxCount = reply.readInt();
        iu.exp = reply.readInt();
        iu.stage = reply.readByte();
        iu.power = reply.readInt();
        iu.defense = reply.readInt();
        iu.speed = reply.readInt();
        iu.cost = reply.readInt();
        iu.desc = reply.readString();
        iu.items = new Vector<CertificateInfo>();
        // The entry count is a signed byte, and each entry is read by readItem.
        byte i = reply.readByte();
        for(int i2 = 0; i2 < i; i2++) {
            CertificateInfo entry = ItemUse.readItem(reply);
            iu.items.addElement(entry);
        }

        // The equipment block is optional. A decode failure is swallowed, and mode and defaultName
        // are still read afterwards.
        boolean hasEquip = reply.readBoolean();
        if(hasEquip) {
            try {
                Vector<GameItem> v;
                (v = new Vector<GameItem>()).addElement(iu.equip = new GameItem());
                GameItem.decodeDetails(iu.equip, reply);
                iu.equip.durability = iu.equip.power;
                GameActions.submitItemIds(v);
            }
            catch(Exception exception) {
                ;
            }
        }

        iu.mode = reply.readByte();
        iu.defaultName = reply.readString();
        ScreenBuilder.setupRefinePage(iu);
    }

    /**
     * Reads a byte, a boolean, an int and two strings, in the order the reply lays them out.
     */
    private static CertificateInfo readItem(PacketBuffer packet)
    {
        CertificateInfo certificateInfo;
        (certificateInfo = new CertificateInfo()).certType = packet.readByte();
        certificateInfo.approved = packet.readBoolean();
        certificateInfo.status = packet.readInt();
        certificateInfo.certNumber = packet.readString();
        certificateInfo.expiryDate = packet.readString();
        return certificateInfo;
    }

    /**
     * Pays the entry's status value in the first currency. The steps are: a confirmation, where
     * only the result 10 continues; the lock check; the funds check; then 11517 sent with
     * craftType and the price. The reply replaces the entry list and the goldA balance.
     */
    public static void refillItem(ScreenBuilder dialog, CertificateInfo certificateInfo)
    {
        if(dialog == null) {
            return;
        }

        if(certificateInfo == null) {
            return;
        }

        PageNavigator pageNavigator;
        if(((pageNavigator = dialog.getRenderer()) == null)) {
            return;
        }

        ItemUse iu;
        if(((iu = pageNavigator.getRefineInfo()) == null)) {
            return;
        }

        Hero player3;
        if(((player3 = GameActions.player) == null)) {
            return;
        }

        if(ScreenBuilder.showMessageBox(TextTable.getText(15), GameUtil.fillPlaceholder("\u7ee7\u7eed\u64cd\u4f5c\u9700\u8981\u652f\u4ed8/cFF0000%U\u9ec4\u91d1/p,\u662f\u5426\u786e\u8ba4\uff1f", certificateInfo.status + ""), 3) != 10) {
            return;
        }

        if(!SecurityQuestion.verifyLock())
            return;

        if(!Unit2.canAfford(certificateInfo.status, 0, 0, false))
            return;

        PacketBuffer pk;
        (pk = new PacketBuffer(11517)).writeShort(GameActions.craftType);
        pk.writeInt(certificateInfo.status);
        if(!PacketBuilder.sendBlocking(pk)) {
            return;
        }

        PacketBuffer reply;
        if(((reply = PacketBuilder.getLastPacket()) == null)) {
            return;
        }

        // The list is cleared in place rather than replaced, so the stored instance keeps the same
        // vector.
        if(iu.items == null)
            iu.items = new Vector<CertificateInfo>();
        else
            iu.items.removeAllElements();

        byte i = reply.readByte();
        for(int i2 = 0; i2 < i; i2++) {
            CertificateInfo entry = ItemUse.readItem(reply);
            iu.items.addElement(entry);
        }

        player3.goldA = reply.readInt();
        ScreenBuilder.showAlert(reply.readString());
        pageNavigator.setRefineInfo(iu);
        ScreenBuilder.showStateFour();
        ScreenBuilder.fillRecord(dialog, false);
    }

    /**
     * Stops if any argument, the stored panel state or the player is missing, or if the lock check
     * fails. When count equals maxCount, it offers buying more uses with 11516 instead of
     * refining. Otherwise it checks the chosen balance, asks once for confirmation and sends
     * 11515.
     */
    public static void refine(ScreenBuilder dialog, ItemUse itemUse)
    {
        if(dialog == null) {
            return;
        }

        if(itemUse == null) {
            return;
        }

        PageNavigator pageNavigator;
        if(((pageNavigator = dialog.getRenderer()) == null)) {
            return;
        }

        ItemUse porb;
        if(((porb = pageNavigator.getRefineInfo()) == null)) {
            return;
        }

        Hero player3;
        if(((player3 = GameActions.player) == null)) {
            return;
        }

        if(!SecurityQuestion.verifyLock())
            return;

        // no uses left: offer to buy more before refining
        if(porb.count == porb.maxCount) {
            if(dialog != null && porb != null)
            {
                PageNavigator navigator;
                ItemUse current;
                Hero player4;
                if((navigator = dialog.getRenderer()) != null && (current = navigator.getRefineInfo()) != null)
                {
                    if((player4 = GameActions.player) == null) {
                        return;
                    } else {
                        if(ScreenBuilder.showMessageBox(TextTable.getText(15), GameUtil.fillTemplate("\u4f60\u7684\u6b21\u6570\u5df2\u7ecf\u7528\u5b8c\uff0c\u9700\u8981\u589e\u52a0\u6b21\u6570\u65b9\u53ef\u7ee7\u7eed\u70bc\u5236\uff0c\u589e\u52a0/c00FF00%U/p\u6b21\u9700\u8981/cFF0000%U/p,\u662f\u5426\u8981\u589e\u52a0\uff1f", new String[] {
                                    porb.mode + "", porb.cost + "\u9ec4\u91d1"
                                }), 3) == 10) {
                            // Packet 11516 is sent only after a confirmation of 10 and a funds
                            // check on cost. Its reply updates maxCount, desc and goldA. Either
                            // way refine returns without refining, so a new call is needed to
                            // refine.
                            if(!Unit2.canAfford(porb.cost, 0, 0, false)) {
                                return;
                            } else {
                                PacketBuffer pk;
                                (pk = new PacketBuffer(11516)).writeShort(GameActions.craftType);
                                pk.writeInt(porb.cost);
                                PacketBuffer reply;
                                if(PacketBuilder.sendBlocking(pk) && ((reply = PacketBuilder.getLastPacket()) != null)) {
                                    current.maxCount = reply.readInt();
                                    current.desc = reply.readString();
                                    player4.goldA = reply.readInt();
                                    String addiMessage = reply.readString();
                                    ScreenBuilder.showStateFour();
                                    navigator.setRefineInfo(current);
                                    ScreenBuilder.fillRecord(dialog, false);
                                    ScreenBuilder.showAlert(addiMessage);
                                }

                                return;
                            }
                        }

                        return;
                    }
                }

                return;
            }

            return;
        }

        String currencyName = "";
        // A selected value outside 0 to 2 leaves currencyName empty and checks no balance.
        switch(itemUse.selected) {
            case 0:
                currencyName = "\u9ec4\u91d1";
                if(!Unit2.canAfford(itemUse.amount, 0, 0, false)) {
                    return;
                }

                break;

            case 1:
                currencyName = "\u91d1\u53f6";
                if(!Unit2.canAfford(0, itemUse.amount, 0, false)) {
                    return;
                }

                break;

            case 2:
                currencyName = "\u94dc\u5e01";
                if(!Unit2.canAfford(0, 0, itemUse.amount, false)) {
                    return;
                }
        }
        // The flag is cleared before the dialog opens, so declining once still suppresses the
        // prompt next time.
        if(porb.firstTime) {
            porb.firstTime = false;
            if(ScreenBuilder.showMessageBox(TextTable.getText(15), GameUtil.fillTemplate("\u4f60\u5f53\u524d\u9ed8\u8ba4\u4f7f\u7528/cFF0000%U/p\u8fdb\u884c\u70bc\u5236\uff0c\u662f\u5426\u7ee7\u7eed\uff1f\n%U", new String[] {
                        currencyName, porb.defaultName
                    }), 3) != 10) {
                return;
            }
        }

        PacketBuffer pk;
        (pk = new PacketBuffer(11515)).writeShort(GameActions.craftType);
        pk.writeByte(itemUse.selected);
        pk.writeInt(itemUse.amount);
        if(!PacketBuilder.sendBlocking(pk)) {
            return;
        }

        PacketBuffer reply;
        if(((reply = PacketBuilder.getLastPacket()) == null)) {
            return;
        }

        // The reply reads, in order: an optional message with optional item text added after a
        // newline, the progress fields, the entry list, optional equipment, three balances and an
        // optional alert.
        String additionalMsg = null;
        boolean hasMsgM = reply.readBoolean();
        if(hasMsgM) {
            additionalMsg = reply.readString();
            boolean hasItemM = false;
            hasItemM = reply.readBoolean();
            if(hasItemM) {
                additionalMsg = additionalMsg + "\n" + PacketBuilder.formatItemMessage(reply, 2);
            }
        }

        porb.kind = reply.readByte();
        porb.quality = reply.readByte();
        porb.count = reply.readInt();
        porb.maxCount = reply.readInt();
        porb.exp = reply.readInt();
        porb.stage = reply.readByte();
        porb.desc = reply.readString();
        if(porb.items == null) {
            porb.items = new Vector<CertificateInfo>();
        } else {
            porb.items.removeAllElements();
        }

        byte size = reply.readByte();
        for(int i = 0; i < size; i++) {
            CertificateInfo certificate = ItemUse.readItem(reply);
            porb.items.addElement(certificate);
        }

        boolean hasItem = reply.readBoolean();
        if(hasItem) {
            try {
                Vector ll;
                (ll = new Vector()).addElement(porb.equip = new GameItem());
                GameItem.decodeDetails(porb.equip, reply);
                porb.equip.durability = porb.equip.power;
                GameActions.submitItemIds(ll);
            }
            catch(Exception e) {
                ;
            }
        } else {
            // equip is cleared when the reply carries no item.
            porb.equip = null;
        }

        // All three balances on the player are overwritten from the reply.
        player3.goldA = reply.readInt();
        player3.goldB = reply.readInt();
        player3.copper = reply.readInt();
        boolean otherMsg = reply.readBoolean();
        if(otherMsg) {
            ScreenBuilder.showAlert(reply.readString());
        }

        pageNavigator.setRefineInfo(porb);
        ScreenBuilder.showStateFour();
        ScreenBuilder.fillRecord(dialog, false);
        // additionalMsg stays null when the reply had no message, and it is passed on as is.
        ScreenBuilder.showAlert(additionalMsg);
    }

    /**
     * Returns null when slots is null or empty, or when Util.isOutOfRange rejects the index.
     */
    public final GameItem getItem(int index)
    {
        if(this.slots == null ||  this.slots.isEmpty()) {
            return null;
        }

        if(Util.isOutOfRange(index, this.slots)) {
            return null;
        }

        return this.slots.elementAt(index);
    }
}
