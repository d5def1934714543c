/*
 * Roster is a list of player entries decoded from a packet as Hero objects, together with a type
 * byte. Its query methods read the entries back as Unit2 and skip null slots. buildMenu fills a
 * pair of parallel label and id vectors with menu options chosen by a menu id and by whether the
 * player holds an officer rank.
 */
package unnamed;

import java.util.Vector;

public final class Roster {
    public Roster() {
    }

    public final void updateState(int i, boolean flag) {
        state = (byte) Util.setBit(true, 1, state);
    }

    /**
     * The entry count byte comes before the type byte; each entry then takes nine fields in the
     * order of the setters below.
     */
    public static Roster readRoster(PacketBuffer packet) {
        Roster roster = new Roster();
        roster.items = new Vector();
        byte count = packet.readByte();
        roster.type = packet.readByte();
        for (int i = 0; i < count; i++) {
            Hero hero = new Hero();
            hero.setId(packet.readInt());
            hero.setName(packet.readString());
            hero.setLevel(packet.readByte());
            hero.setRange(packet.readByte());
            hero.setCode(packet.readInt());
            hero.setSub(packet.readInt());
            hero.setMeta(packet.readInt());
            hero.attack = packet.readInt();
            hero.cacheA = packet.readInt();
            roster.items.addElement(hero);
        }

        return roster;
    }

    public byte type;
    public Vector items;

    /**
     * True when any non-null entry's id equals the player's id; a null or empty list gives false.
     */
    public final boolean hasOwnEntry() {
        if (null == items || items.isEmpty()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            Unit2 unit = (Unit2) items.elementAt(i);
            if (null != unit && unit.getId() == GameActions.getPlayerId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the id of the first non-null entry, or -1 when there is none.
     */
    public final int firstEntryId() {
        if (null == items || items.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            Unit2 unit = (Unit2) items.elementAt(i);
            if (null != unit) {
                return unit.getId();
            }
        }

        return -1;
    }

    /**
     * Looks only at element 0, so a null first slot gives the fixed placeholder even when later
     * entries exist.
     */
    public final String firstEntryName() {
        Unit2 unit = null;
        if (null != items && !items.isEmpty()) {
            unit = (Unit2) items.elementAt(0);
        }
        if (null != unit) {
            return unit.getName();
        } else {
            return "(\u672A\u77E5)";
        }
    }

    /**
     * Counts only non-null elements, so the result can be below items.size().
     */
    public final int countEntries() {
        if (null == items || items.isEmpty()) {
            return 0;
        }
        int i = 0;
        for (int j = 0; j < items.size(); j++) {
            Object obj = items.elementAt(j);
            if (null != obj) {
                i++;
            }
        }

        return i;
    }

    public byte state;
    public byte mode;
    public Unit2 leader;

    /**
     * labels and ids are parallel: each option adds one element to both. Only menu ids 13111 and
     * 13112 add options. Officers get three options ending with text 79 (30051); others get a null
     * label with id -1 and then the same 30051 option.
     */
    public static void buildMenu(Roster roster, Vector labels, Vector ids, int i, boolean removeEmpty) {
        if (null == roster) {
            return;
        }
        boolean officer = WarBattle.isOfficerRank(GameActions.player);
        if (i == 13111) {
            if (officer) {
                Util.addOption(labels, TextTable.getText(154), ids, 30062);
                Util.addOption(labels, TextTable.getText(156), ids, 30064);
                Util.addOption(labels, TextTable.getText(79), ids, 30051);
            } else {
                Util.addOption(labels, null, ids, -1);
                Util.addOption(labels, TextTable.getText(79), ids, 30051);
            }
        } else
        if (i == 13112) {
            if (officer) {
                Util.addOption(labels, TextTable.getText(155), ids, 30063);
                Util.addOption(labels, TextTable.getText(156), ids, 30064);
                Util.addOption(labels, TextTable.getText(79), ids, 30051);
            } else {
                Util.addOption(labels, null, ids, -1);
                Util.addOption(labels, TextTable.getText(79), ids, 30051);
            }
        }
        // Null labels are removed together with their ids, including any present before this call;
        // the backward walk keeps the indices still to be visited unchanged by each removal.
        if (removeEmpty) {
            for (int j = labels.size() - 1; j >= 0; j--) {
                if (null == labels.elementAt(j)) {
                    labels.removeElementAt(j);
                    ids.removeElementAt(j);
                }
            }

        }
    }
}
