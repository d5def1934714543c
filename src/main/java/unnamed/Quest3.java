/*
 * Quest3 records a member assignment: a min/max pair, kind, step, title, note, label, flags, a
 * Quest5 limit held as owner, and member names joined with ";". Three factories fill different
 * subsets of these fields. Three readers decode three packet layouts that differ in field order
 * and in the width of the name count. getRangeText and getMembersText turn the stored fields into
 * display text.
 */
package unnamed;

import java.util.Vector;

public final class Quest3 {
    /**
     * Only min, max, step, flags and members are set; kind stays 0 and title, note and label stay
     * null.
     */
    public static Quest3 createRange(int min, int max, int step, String members, int flags) {
        Quest3 quest = new Quest3();
        quest.minValue = min;
        quest.maxValue = max;
        quest.step = step;
        quest.flags = flags;
        quest.members = members;
        return quest;
    }

    public static Quest3 createNamed(int min, String members, String title, int flags, byte kind) {
        Quest3 quest = new Quest3();
        quest.minValue = min;
        quest.members = members;
        quest.title = title;
        quest.flags = flags;
        quest.kind = kind;
        return quest;
    }

    public static Quest3 createFull(int min, int max, byte kind, long timestamp, String members, String title, String note, String label) {
        Quest3 quest = new Quest3();
        quest.minValue = min;
        quest.maxValue = max;
        quest.kind = kind;
        quest.timestamp = timestamp;
        quest.members = members;
        quest.title = title;
        quest.note = note;
        quest.label = label;
        return quest;
    }

    //组成员
    public String members;
    public long timestamp;

    /**
     * Layout: kind byte, min short, max short, limit bytes, then a byte count of (int id, string
     * name) pairs; the ids go to items and the names are joined into members.
     */
    public static Quest3 readFrom(PacketBuffer packet) {
        Quest3 quest = new Quest3();
        quest.kind = packet.readByte();
        quest.minValue = packet.readShort();
        quest.maxValue = packet.readShort();
        Quest5 limit = Quest5.fromBytes(packet.readBytes());
        quest.owner = limit;
        quest.items = new Vector();
        String names = "";
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            quest.items.addElement(new Integer(packet.readInt()));
            names = (new StringBuffer()).append(names).append(packet.readString()).append(";").toString();
            // The trailing ";" is cut on the last pass, so names A and B become "A;B;" and then
            // "A;B". With a zero or negative count, members stays empty.
            if (i == count - 1) {
                names = names.substring(0, names.length() - 1);
            }
        }

        quest.members = names;
        return quest;
    }

    /**
     * The count comes first and is kept as minValue; the names come next, then kind, max and the
     * limit bytes.
     */
    public static Quest3 readLimited(PacketBuffer packet) {
        Quest3 quest = new Quest3();
        byte count = packet.readByte();
        quest.minValue = count;
        String names = "";
        for (int i = 0; i < count; i++) {
            names = (new StringBuffer()).append(names).append(packet.readString()).append(";").toString();
            if (i == count - 1) {
                names = names.substring(0, names.length() - 1);
            }
        }

        quest.members = names;
        quest.kind = packet.readByte();
        quest.maxValue = packet.readShort();
        Quest5 limit = Quest5.fromBytes(packet.readBytes());
        quest.owner = limit;
        return quest;
    }

    /**
     * The count is a short kept as minValue, and the names are read only after the limit bytes.
     */
    public static Quest3 readCompact(PacketBuffer packet) {
        Quest3 quest = new Quest3();
        short count = packet.readShort();
        quest.minValue = count;
        quest.kind = packet.readByte();
        quest.maxValue = packet.readShort();
        Quest5 limit = Quest5.fromBytes(packet.readBytes());
        quest.owner = limit;
        String names = "";
        for (int i = 0; i < count; i++) {
            names = (new StringBuffer()).append(names).append(packet.readString()).append(";").toString();
            if (i == count - 1) {
                names = names.substring(0, names.length() - 1);
            }
        }

        quest.members = names;
        return quest;
    }

    public final void setFlags(boolean enabled, int i) {
        flags = Util.setBit(enabled, 1, flags);
    }

    public String title;
    private Vector items;
    /**
     * Held as Object; getOwner returns it only when it is a Quest5.
     */
    private Object owner;
    public int step;
    public int minValue;
    public int maxValue;
    public String label;
    public String note;
    public byte kind;
    private int flags;

    public Quest3() {
    }

    public final boolean hasFlag(int i) {
        return Util.hasBit(1, flags);
    }

    public final int getFlags() {
        return flags;
    }

    public final void setOwner(Quest5 limit) {
        owner = limit;
    }

    /**
     * Returns null both when no owner is set and when the stored object is not a Quest5.
     */
    public final Quest5 getOwner() {
        if (null == owner) {
            return null;
        }
        if (!(owner instanceof Quest5)) {
            return null;
        } else {
            return (Quest5) owner;
        }
    }

    public final String getRangeText() {
        // A max of zero or below gives a fixed text; otherwise min/max, e.g. 3 and 5 give "3/5".
        if (maxValue <= 0) {
            return "\u65E0\u4E0A\u9650";
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(minValue).append("/");
            buffer.append(maxValue);
            return buffer.toString();
        }
    }

    public final String getMembersText() {
        StringBuffer buffer = new StringBuffer();
        // The first line is the owner's describe(false) text; the second fills the member template
        // with members, or with a fixed text when members is empty.
        buffer.append((new StringBuffer()).append(getOwner().describe(false)).append("\n").toString());
        String names;
        if (Util.isEmpty(members)) {
            names = "\u6240\u6709\u4EBA";
        } else {
            names = members;
        }
        buffer.append(GameUtil.fillPlaceholder("\u6307\u6D3E\u6210\u5458:%U", names));
        return buffer.toString();
    }
}
