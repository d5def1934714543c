/*
 * Models the ranking screens and fetches their data from the server through blocking request
 * packets. One class serves several roles. requestRanking builds a root whose entries are ranking
 * categories, each with sub-type ids and names. requestSubList sends the root's current category
 * and sub-type selection and stores the returned column names and rows on that same root.
 * requestList and fetch load an entry list by id. showList and showSubList turn the categories, or
 * the selected category's sub-types, into popup menus placed beside an anchor widget. Which fields
 * are filled depends on the parser that created the object.
 */
package unnamed;

import java.util.Vector;

/**
 * Represents an entry in a ranking list.
 * Used in the rankings UI drill-down system.
 */
public final class RankEntry {
    private byte type;              // Entry type; 1 = shows a message instead of a list
    private String errorMsg = "";   // Message shown for type 1; entry name in the ranking menu
    public String title = "";       // Main display name
    private Vector children = new Vector(); // Rows of the requested ranking list
    /**
     * Index into the root's entries; change it through setSelected, which also resets subIndex.
     */
    public byte selectedIndex;      // Selected index in parent menu
    /**
     * Position inside the selected category's counts array, not a sub-type id; requestSubList maps
     * it to the id it sends.
     */
    public byte subIndex;          // Selected sub-type index

    // Parsing fields (used when reading server responses)
    private int rankId;             // Rank entry ID
    /**
     * Parallel to subNames: element i of both arrays comes from the same pair read in parseEntry.
     */
    private byte[] counts;         // Sub-type ids
    private Vector entries = new Vector(); // Top-level entry list
    public String[] subNames;      // Display names for sub-types
    private String[] childNames;   // Names read with the ranking list
    public int rank;              // Rank value
    public String label;          // Display label
    /**
     * A row with bit 2 or bit 4 set carries one more byte, which is read into extraValue.
     */
    private byte flags;           // Bitflags for entry behavior
    private String[] tips;        // Text values of the row
    public byte extraValue;       // Extra data value

    /**
     * Reads rankId, type and title in that order; the message string follows only when type is 1,
     * so the byte layout depends on the type byte.
     */
    public static RankEntry parse(PacketBuffer buf) {
        RankEntry entry = new RankEntry();
        entry.rankId = buf.readInt();
        entry.type = buf.readByte();
        entry.title = buf.readString();

        if (entry.type == 1) {
            entry.errorMsg = buf.readString();
        }

        return entry;
    }

    /**
     * Returns null both for message entries and when requestList fails.
     */
    public final Object[] fetch() {
    if (this.type == 1) {
            // Message entry - open popup
            ScreenBuilder.showAlert(this.errorMsg);
            return null;
        }

        return requestList(this.rankId);
    }

    /**
     * Sends packet 16005 with the list id and blocks for the reply. The reply holds an id, a
     * title, a signed byte count and that many entries in parse layout. The result is {Vector of
     * entries, Integer id, title}, or null if sending fails or no packet arrived. A negative count
     * yields an empty Vector.
     */
    public static Object[] requestList(int listId) {
        // Request packet 16005
        PacketBuffer buf = new PacketBuffer(16005);
        buf.writeInt(listId);

        if (!PacketBuilder.sendBlocking(buf)) {
            return null;
        }

        // Parse response
        PacketBuffer pkt = PacketBuilder.getLastPacket();
        if (pkt == null) {
            return null;
        }

        int id = pkt.readInt();
        String title = pkt.readString();
        byte count = pkt.readByte();

        Vector entries = new Vector();
        for (int i = 0; i < count; i++) {
            RankEntry entry = parse(pkt);
            entries.addElement(entry);
        } 

        return new Object[] { entries, new Integer(id), title };
    }

    /**
     * Returns "" when no names were loaded or the index lies outside the array, so callers can
     * index freely.
     */
    public final String getChildName(int index) {
        if (this.childNames == null) {
            return "";
        }

        if (Util.isOutOfRange(index, this.childNames)) {
            return "";
        }

        return this.childNames[index];
    }

    /**
     * Same empty-string fallback as getChildName, applied to the row's text values.
     */
    public final String getTip(int index) {
        if (this.tips == null) {
            return "";
        }

        if (Util.isOutOfRange(index, this.tips)) {
            return "";
        }

        return this.tips[index];
    }

    /**
     * True on any overlap with the mask: with flags 6, hasFlag(2) and hasFlag(4) are true and
     * hasFlag(1) is false.
     */
    public final boolean hasFlag(int flag) {
        if ((this.flags & flag) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Resetting subIndex keeps it from pointing past the sub-type array of the newly selected
     * category.
     */
    public final void setSelected(byte index) {
        this.selectedIndex = index;
        this.subIndex = 0;
    }

    /**
     * Packet 13541 has no body, and its reply starts with the category count. A count of zero or
     * less shows the rankings-closed alert and returns null. The new root starts with its first
     * category selected.
     */
    public static RankEntry requestRanking() {
        // Request packet 13541
        PacketBuffer buf = new PacketBuffer(13541);
        if (!PacketBuilder.sendBlocking(buf)) {
            return null;
        }

        PacketBuffer pkt = PacketBuilder.getLastPacket();
        if (pkt == null) {
            return null;
        }

        byte count = pkt.readByte();
        if (count <= 0) {
            ScreenBuilder.showAlert("排行榜暂时关闭!");
            return null;
        }

        RankEntry root = new RankEntry();
        root.entries = new Vector();

        for (int i = 0; i < count; i++) {
            RankEntry entry = parseEntry(pkt);
            root.entries.addElement(entry);
        }

        root.setSelected((byte) 0);
        return root;
    }

    /**
     * Maps subIndex to a sub-type id: with counts {3,7}, subIndex 1 sends 7 and subIndex 5 sends
     * -1, and a category without sub-types also sends -1. listId is cut to a byte and param to a
     * short, so a param of 70000 goes out as 4464.
     */
    public static Object[] requestSubList(RankEntry self, int listId, int param) {
        byte type = self.getEntryType(self.selectedIndex);
        byte selected = self.subIndex;
        RankEntry selEntry2 = self.getEntry(self.selectedIndex);
        byte sub = (selEntry2.counts != null && selEntry2.counts.length > 0)
                ? (Util.isOutOfRange(selected, selEntry2.counts) ? (byte) -1 : selEntry2.counts[selected])
                : -1;

        // Request packet 13542
        PacketBuffer out = new PacketBuffer(13542);
        out.writeByte(type);
        out.writeByte(sub);
        out.writeByte((byte) listId);
        out.writeShort((short) param);

        if (!PacketBuilder.sendBlocking(out)) {
            return null;
        }

        PacketBuffer pkt = PacketBuilder.getLastPacket();
        if (pkt == null) {
            return null;
        }

        // A negative total aborts before childNames and children are replaced, so the previously
        // loaded rows stay on the root.
        short totalCount = pkt.readShort();
        if (totalCount < 0) {
            return null;
        }

        byte nameCount = pkt.readByte();
        self.childNames = new String[nameCount];
        for (int i = 0; i < nameCount; i++) {
            self.childNames[i] = pkt.readString();
        }

        byte entryCount = pkt.readByte();
        self.children = new Vector();

        for (int j = 0; j < entryCount; j++) {
            RankEntry child = parseChild(pkt);
            self.children.addElement(child);
        }

        return new Object[] { self.children, new Integer(totalCount) };
    }

    /**
     * Category layout: type byte, name string, signed count, then that many pairs of sub-type id
     * byte and name string.
     */
    private static RankEntry parseEntry(PacketBuffer buf) {
        RankEntry entry = new RankEntry();
        entry.type = buf.readByte();
        entry.errorMsg = buf.readString();

        byte count = buf.readByte();
        entry.counts = new byte[count];
        entry.subNames = new String[count];

        for (int i = 0; i < count; i++) {
            entry.counts[i] = buf.readByte();
            entry.subNames[i] = buf.readString();
        }

        return entry;
    }

    private static RankEntry parseChild(PacketBuffer buf) {
        RankEntry entry = new RankEntry();
        entry.rank = buf.readInt();
        entry.label = buf.readString();
        entry.flags = buf.readByte();
        // The short is read only to advance past it, keeping the following fields aligned.
        buf.readShort();  // unused field

        byte tipCount = buf.readByte();
        entry.tips = new String[tipCount];
        for (int i = 0; i < tipCount; i++) {
            entry.tips[i] = buf.readString();
        }

        // The extra byte is present only for these flags; reading it for other rows would shift
        // every later field.
        if (entry.hasFlag(2) || entry.hasFlag(4)) {
            entry.extraValue = buf.readByte();
        }

        return entry;
    }

    /**
     * Does nothing for a null root. Builds menu 35 from the categories, using getEntryName for
     * labels and the category type as each item's type. The menu is placed at x = anchor width and
     * y = anchor top + height - 5. For example, an anchor with top 40, height 20 and width 60 puts
     * it at (60, 55).
     */
    public static void showList(ScreenBuilder screen, RankEntry root, Widget anchorWidget) {
        if (root == null) {
            return;
        }

        Vector titles = new Vector();
        Vector types = new Vector();
        Vector flags = new Vector();

        for (int i = 0; i < root.entries.size(); i++) {
            titles.addElement(root.getEntryName(i));
            types.addElement(new Integer(root.getEntryType(i)));
            flags.addElement(new Integer(-1));
        }

        String[] names = Util.toStringArray(titles);
        Vector[] itemData = null;
        ScreenBuilder menu = ScreenBuilder.createSimpleItemAt(
            names,                           // array of titles
            types,                           // Vector of types
            GameUtil.maxStringWidth(names), // max line width
            ActionHandler.getInstance(),    // handler
            (short) 35,                     // menu id
            screen,                         // parent
            -1
        );

        if (menu != null) {
            LayoutGroup view = menu.getView();
            if (view != null && anchorWidget != null) {
                view.setPosition(anchorWidget.getWidth(), anchorWidget.getHeight() + anchorWidget.getTop() - 5);
            }
        }
    }

    /**
     * Menu 36 lists the sub-type names with their ids as item types and is 20 pixels wider than
     * the longest name. A category without sub-types gets an alert instead.
     */
    public static void showSubList(ScreenBuilder screen, RankEntry root, Widget anchorWidget) {
        if (root == null) {
            return;
        }

        RankEntry current = root.getEntry(root.selectedIndex);
        if (current.counts == null || current.counts.length <= 0) {
            ScreenBuilder.showAlert("该排行榜没有子类型可以选择！");
            return;
        }

        Vector titles = new Vector();
        Vector types = new Vector();
        Vector flags = new Vector();

        for (int i = 0; i < current.counts.length; i++) {
            titles.addElement(current.subNames[i]);
            types.addElement(new Integer(current.counts[i]));
            flags.addElement(new Integer(-1));
        }

        String[] names = Util.toStringArray(titles);
        Vector[] itemData = null;
        ScreenBuilder menu = ScreenBuilder.createSimpleItemAt(
            names,
            types,
            GameUtil.maxStringWidth(names) + 20,
            ActionHandler.getInstance(),
            (short) 36,
            screen,
            -1
        );

        if (menu != null) {
            LayoutGroup view = menu.getView();
            if (view != null && anchorWidget != null) {
                view.setPosition(anchorWidget.getWidth(), anchorWidget.getHeight() + anchorWidget.getTop() - 5);
            }
        }
    }

    /**
     * Returns null for an empty list or an out-of-range index; getEntryName and getEntryType turn
     * that into "无" and -1.
     */
    public final RankEntry getEntry(int index) {
        if (this.entries == null || this.entries.isEmpty()) {
            return null;
        }

        if (Util.isOutOfRange(index, this.entries)) {
            return null;
        }

        return (RankEntry) this.entries.elementAt(index);
    }

    /**
     * Same null fallback, applied to the rows loaded by requestSubList.
     */
    public final RankEntry getChild(int index) {
        if (this.children == null || this.children.isEmpty()) {
            return null;
        }

        if (Util.isOutOfRange(index, this.children)) {
            return null;
        }

        return (RankEntry) this.children.elementAt(index);
    }

    public final String getEntryName(int index) {
        RankEntry entry = getEntry(index);
        if (entry != null) {
            return entry.errorMsg;
        }
        return "无";
    }

    public final byte getEntryType(int index) {
        RankEntry entry = getEntry(index);
        if (entry != null) {
            return entry.type;
        }
        return -1;
    }

}
