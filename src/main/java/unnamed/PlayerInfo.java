/*
 * PlayerInfo works with three server requests. Each is sent through PacketBuilder.sendBlocking and
 * read back with getLastPacket, and a negative leading int turns the reply into an error alert.
 * loadChildren (16011) sends a slot filter and stores a parent node followed by a list of child
 * nodes. performAction (16015) rebuilds a Hero from the reply and opens its page. showDetails
 * (16016) decodes an ItemBox for a hero and opens the pet info screen. The slot filter and the
 * popup labels both come from slotTable, as in Listing.
 */
package unnamed;

import java.util.Vector;

public final class PlayerInfo {
    /**
     * The filter byte is written first, then k as a short and i as an int; this order differs from
     * Listing.fetchEntries. It returns {children, Integer(j)} and replaces both parent and
     * children on success.
     */
    public static Object[] loadChildren(PlayerInfo info, int k, int i) {
        if (null == info) {
            return null;
        }
        PacketBuffer request = new PacketBuffer(16011);
        request.writeByte(info.getSlotValue(info.slot));
        request.writeShort((short) k);
        request.writeInt(i);
        boolean sent = PacketBuilder.sendBlocking(request);
        if (!sent) {
            return null;
        }
        PacketBuffer response = PacketBuilder.getLastPacket();
        if (null == response) {
            return null;
        }
        int j = response.readInt();
        if (j < 0) {
            String message = response.readString();
            ScreenBuilder.showAlert(message);
            return null;
        }
        // The first node in the reply is the parent and uses the same layout as each child.
        PlayerInfo parentNode = readNode(response);
        info.parent = parentNode;
        info.children = new Vector();
        // The child count is a signed byte, so a raw value above 127 adds no children.
        byte childCount = response.readByte();
        for (int l = 0; l < childCount; l++) {
            PlayerInfo child = readNode(response);
            if (null != child) {
                info.children.addElement(child);
            }
        }

        Object result[] = new Object[2];
        result[0] = info.children;
        result[1] = new Integer(j);
        return result;
    }

    // screen 125 shows: kind as the job, flag as the level, count as the power, rank as the grade icon, ownerId as the sprite
    private static PlayerInfo readNode(PacketBuffer packet) {
        if (null == packet) {
            return null;
        }
        PlayerInfo node = new PlayerInfo();
        node.kind = packet.readByte();
        node.index = packet.readInt();
        node.title = packet.readString();
        node.flag = packet.readByte();
        node.count = packet.readInt();
        node.rank = packet.readByte();
        node.ownerId = packet.readInt();
        node.ownerName = packet.readString();
        return node;
    }

    public final Vector getSlotNames() {
        Vector names = new Vector();
        // One name per slotTable entry, in the same order: -1 gets a fixed label and the others
        // get job names.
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
        // An index outside slotTable gives -1, matching the table's first entry.
        return (byte) (Util.isOutOfRange(i, slotTable) ? -1 : ((int) (slotTable[i])));
    }

    public static void showSlotDialog(ScreenBuilder owner, PlayerInfo info, Widget anchor) {
        if (null == info) {
            return;
        }

        Vector names = info.getSlotNames();

        Vector values = new Vector();
        Vector states = new Vector();
        String labels[] = Util.toStringArray(names);
        for (int i = 0; i < info.slotTable.length; i++) {
            values.addElement(new Integer(info.slotTable[i]));
            states.addElement(new Integer(-1));
        }

        // The popup width is 40 plus the widest label; the popup is placed 5 pixels above the
        // anchor's bottom, at x equal to the anchor's width.
        int j = 40 + GameUtil.maxStringWidth(labels);

        ScreenBuilder popup = ScreenBuilder.createSimpleItemAt(labels, names, j, ActionHandler.getInstance(), (short) 52, owner, -1);
        if (null != popup) {
            LayoutGroup popUpPanel = popup.getView();
            if (null != popUpPanel && null != anchor) {
                popUpPanel.setPosition(anchor.getWidth(), anchor.getHeight() + anchor.getTop() - 5);
            }
        }
    }

    /**
     * Sends kind as a byte and i as an int. On success it reads, in reply order, the hero state,
     * the gear list, then the skill list into a freshly made Hero, and opens that hero's page.
     */
    public static void performAction(byte kind, int i) {
        PacketBuffer request = new PacketBuffer(16015);
        request.writeByte(kind);
        request.writeInt(i);
        boolean sent = PacketBuilder.sendBlocking(request);
        if (!sent) {
            return;
        }
        PacketBuffer response = PacketBuilder.getLastPacket();
        if (null == response) {
            return;
        }
        int j = response.readInt();
        if (j < 0) {
            String message = response.readString();
            ScreenBuilder.showAlert(message);
            return;
        }
        Hero hero = new Hero();
        PacketBuilder.readHeroState(response, hero);
        Vector vector = PacketBuilder.readGearList(response);
        // The Hero is always new, so its board is normally created here; both branches then place
        // the whole gear list.
        if (null == hero.board) {
            hero.board = new Inventory(hero);
            hero.board.placeAll(vector);
        } else {
            hero.board.placeAll(vector);
        }

        // Special item ids are submitted after the gear is placed and before the skill list is
        // read.
        GameActions.submitItemIds(hero.getSpecialItems());
        hero.items = PacketBuilder.readSkillList(response, true);
        ScreenBuilder page = ScreenBuilder.createPage(hero, -1);
        if (null == page) {
            return;
        }
        // Widget 34 of the opened page is hidden whenever it exists.
        Widget child = page.getChildById(34);
        if (null != child) {
            child.setVisible(false);
        }

    }

    /**
     * Sends the hero's kind and id, decodes the reply into an ItemBox bound to that hero,
     * refreshes it, and opens the pet info screen in mode 6.
     */
    public static void showDetails(Hero hero, ScreenBuilder owner) {
        if (null == hero || null == owner) {
            return;
        }
        PacketBuffer request = new PacketBuffer(16016);
        request.writeByte(hero.getKind());
        request.writeInt(hero.getId());
        boolean sent = PacketBuilder.sendBlocking(request);
        if (!sent) {
            return;
        }
        PacketBuffer response = PacketBuilder.getLastPacket();
        if (null == response) {
            return;
        }
        int i = response.readInt();
        if (i < 0) {
            String message = response.readString();
            ScreenBuilder.showAlert(message);
            return;
        }
        ItemBox pet = new ItemBox(hero);
        ItemBox.decodeInto(response, pet);
        pet.refresh();
        ScreenBuilder.openPetInfo(pet, owner, (byte) 6);
    }

    public PlayerInfo() {
    }

    //子对象列表
    public Vector children;
    //拥有者
    public String ownerName;
    //拥有者ID
    public int ownerId;
    /**
     * Set by loadChildren to the node read before the children.
     */
    public PlayerInfo parent;
    // filter values offered in the slot dialog, -1 stands for all
    private byte slotTable[] = new byte[]{
            -1, 1, 2, 3, 4, 5, 6
    };
    //数量
    public int count;
    public byte rank;
    public byte flag;
    public String title;
    public int index;
    /**
     * Index into slotTable whose value loadChildren sends as its filter byte.
     */
    public byte slot;
    public byte kind;
}
