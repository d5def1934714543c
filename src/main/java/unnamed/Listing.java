/*
 * Listing fetches one page of listing entries from the server (request 16009), filtered by a slot
 * value taken from slotTable at index kind. Each entry is decoded as an ItemBox carrying a label.
 * The result pairs the new entries with the reply's leading int. showSlotDialog builds its popup
 * labels from getSlotNames, so label positions line up with slotTable.
 */
package unnamed;

import java.util.Vector;

public final class Listing {
    /**
     * Writes i as a short, j as an int, then the filter byte, and replaces listing.entries on
     * every successful call. It returns {entries, Integer(k)}, where k is the reply's first int; a
     * negative k shows the reply's error string and returns null.
     */
    public static Object[] fetchEntries(Listing listing, int i, int j) {
        PacketBuffer request = new PacketBuffer(16009);
        request.writeShort((short) i);
        request.writeInt(j);
        request.writeByte(listing.getSlotValue(listing.kind));
        boolean sent = PacketBuilder.sendBlocking(request);
        if (!sent) {
            return null;
        }
        PacketBuffer response = PacketBuilder.getLastPacket();
        if (null == response) {
            return null;
        }
        int k = response.readInt();
        if (k < 0) {
            String message = response.readString();
            ScreenBuilder.showAlert(message);
            return null;
        }
        byte count = response.readByte();
        listing.entries = new Vector();
        for (int l = 0; l < count; l++) {
            Listing entry = new Listing();
            entry.detail = ItemBox.decode(response, null);
            // The label is read for every entry, before the null check, so each later entry is
            // read after it.
            String label = response.readString();
            if (null != entry.detail) {
                entry.detail.label4 = label;
            }
            listing.entries.addElement(entry);
        }

        Object result[] = new Object[2];
        result[0] = listing.entries;
        result[1] = new Integer(k);
        return result;
    }

    public final Vector getSlotNames() {
        Vector names = new Vector();
        // One name per slotTable entry, in the same order: a negative value gets a fixed label,
        // and any other value gets its job name.
        for (int i = 0; i < slotTable.length; i++) {
            byte value = getSlotValue(i);
            if (value < 0) {
                names.addElement("\u5168\u90E8");
            } else {
                String jobName = GameTables.getJobName(value);
                names.addElement(jobName);
            }
        }

        return names;
    }

    private byte getSlotValue(int i) {
        // An index outside slotTable gives -1, the same value as the table's first entry.
        return (byte) (Util.isOutOfRange(i, slotTable) ? -1 : ((int) (slotTable[i])));
    }

    public ItemBox detail;

    public Vector entries;

    // filter values offered in the slot dialog, -1 stands for all
    private byte slotTable[] = new byte[]{
            -1, 7, 8, 9
    };

    public static void showSlotDialog(ScreenBuilder owner, Listing listing, Widget anchor) {
        if (null == listing) {
            return;
        }

        Vector names = listing.getSlotNames();

        Vector values = new Vector();
        Vector states = new Vector();
        String labels[] = Util.toStringArray(names);
        for (int i = 0; i < listing.slotTable.length; i++) {
            values.addElement(new Integer(listing.slotTable[i]));
            states.addElement(new Integer(-1));
        }

        // The popup width is 40 plus the widest label.
        int j = 40 + GameUtil.maxStringWidth(labels);

        // This dialog passes 50 as the short argument, where PlayerInfo's dialog passes 52.
        ScreenBuilder popup = ScreenBuilder.createSimpleItemAt(labels, names, j, ActionHandler.getInstance(), (short) 50, owner, -1);
        if (null != popup) {
            LayoutGroup popUpPanel = popup.getView();
            if (null != popUpPanel && null != anchor) {
                // The popup goes at x equal to the anchor's width and y equal to the anchor's
                // bottom minus 5, so it overlaps the anchor by 5 pixels.
                popUpPanel.setPosition(anchor.getWidth(), anchor.getHeight() + anchor.getTop() - 5);
            }
        }
    }

    public Listing() {
    }

    public byte kind;
}
