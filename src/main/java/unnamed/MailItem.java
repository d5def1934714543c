/*
 * Decodes one mailbox record from a server reply and hands it to a screen. showMailbox sends a
 * plain request, waits for the reply and checks a leading success flag. On success, read pulls the
 * record's fields in a fixed wire order, using nested MailItem instances as small records for the
 * entries and items lists. On failure, the recharge menu opens instead.
 */
package unnamed;

import java.util.Vector;

public final class MailItem {
    public int id;
    public String name;
    public String description;
    public ItemBox icon;
    public GameItem attachment;
    public GameItem returnAttachment;
    /**
     * Filled by read with nested MailItem records in which only entryId, entryType and entryValue
     * are set.
     */
    public Vector entries;
    public int entryId;
    public byte entryType;
    public int entryValue;
    public int level;
    public byte kind;
    public int price;
    public int count;
    /**
     * Filled by read with nested MailItem records in which only type, entryId, entryType and
     * optionally extra are set.
     */
    public Vector items;
    /**
     * Only read assigns this, and only on the records placed in items, so on a top-level record
     * both isTypeOne and isTypeTwo return false.
     */
    private byte type;
    public GameItem extra;

    public MailItem() {
    }

    public final boolean isTypeOne() {
        if (this.type == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isTypeTwo() {
        if (this.type == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Must be called with the buffer positioned just after the success flag that showMailbox
     * reads; every field is consumed in the order below, so any change here must match the
     * sender's layout exactly.
     */
    private static MailItem read(PacketBuffer pb) {
        MailItem item = new MailItem();
        new Vector();
        new Vector();
        item.entries = new Vector();
        item.id = pb.readInt();
        item.name = pb.readString();
        item.description = pb.readString();
        // Each optional part is preceded by a boolean presence flag; when the flag is false the
        // field stays null.
        if (pb.readBoolean()) {
            item.icon = ItemBox.decode(pb, GameActions.player);
        }
        if (pb.readBoolean()) {
            // An exception from decodeDetails is swallowed, so the item keeps whatever was filled
            // and the buffer stays wherever decoding stopped; every later field is then read from
            // that position.
            try {
                item.attachment = new GameItem();
                GameItem.decodeDetails(item.attachment, pb);
                item.attachment.durability = item.attachment.power;
            } catch (Exception ex) {
            }
        }
        if (pb.readBoolean()) {
            try {
                item.returnAttachment = new GameItem();
                GameItem.decodeDetails(item.returnAttachment, pb);
                item.returnAttachment.durability = item.returnAttachment.power;
            } catch (Exception ex) {
            }
        }
        // The count is a signed byte, so a negative value reads as zero entries because the loop
        // never runs.
        byte count = pb.readByte();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                MailItem mi2 = new MailItem();
                mi2.entryId = pb.readInt();
                mi2.entryType = pb.readByte();
                mi2.entryValue = pb.readInt();
                item.entries.addElement(mi2);
            }
        }
        item.level = pb.readInt();
        item.kind = pb.readByte();
        item.price = pb.readInt();
        item.count = pb.readInt();
        int n = pb.readInt();
        item.items = new Vector();
        for (int i = 0; i < n; i++) {
            MailItem mi2 = new MailItem();
            mi2.type = pb.readByte();
            // Unlike the entries list, which uses an int here, this id is read as a short.
            mi2.entryId = pb.readShort();
            mi2.entryType = pb.readByte();
            if (pb.readBoolean()) {
                mi2.extra = new GameItem();
                // The short category comes before the shared detail block that decodeDetails
                // reads.
                mi2.extra.category = pb.readShort();
                try {
                    GameItem.decodeDetails(mi2.extra, pb);
                    mi2.extra.durability = mi2.extra.power;
                } catch (Exception ex) {
                }
            }
            item.items.addElement(mi2);
        }
        return item;
    }

    /**
     * With a null sd, the record opens through openProfile; otherwise it is attached to a
     * PageNavigator built from sd and that screen's detail view is refreshed. A failed send or a
     * missing reply returns without any screen change.
     */
    public static void showMailbox(ScreenBuilder sd) {
        PacketBuffer pb = PacketBuilder.buildPlainRequestF();
        if (!PacketBuilder.sendBlocking(pb)) {
            return;
        } else {
            pb = PacketBuilder.getLastPacket();
            if (pb == null) {
                return;
            }
            boolean valid = pb.readBoolean();
            if (valid) {
                MailItem mi = read(pb);
                if (sd == null) {
                    ScreenBuilder.openProfile(mi);
                } else {
                    PageNavigator ts = PageNavigator.create(sd);
                    ts.setMailItem(mi);
                    ScreenBuilder.refreshDetail(sd, 0, false);
                }
            } else {
                ScreenBuilder.openRechargeMenu();
            }
        }
    }
}
