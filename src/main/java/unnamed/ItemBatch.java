/*
 * Asks the server for a list of priced entries and matches each one to an item on the player's
 * board by slot. It copies the entry's category and price onto that item. The matched items and
 * their summed price then go to ScreenBuilder.showTotal.
 */
package unnamed;

import java.util.Vector;

public final class ItemBatch {

    /**
     * Sum of the prices of matched items only.
     */
    public int total;
    public Vector items;

    public static void receiveItems() {
        Hero hero = GameActions.player;
        if (null == hero) {
            return;
        }
        Inventory board = hero.board;
        if (null == board) {
            return;
        }
        // The request carries only its type code; nothing is sent without a player and a board.
        PacketBuffer request = new PacketBuffer(12036);

        if (!PacketBuilder.sendBlocking(request)) {
            return;
        }
        PacketBuffer response = PacketBuilder.getLastPacket();
        if (null == response) {
            return;
        }
        // A signed count byte below 1 ends the call without showing anything.
        byte count = response.readByte();
        if (count < 1) {
            return;
        }
        ItemBatch batch = new ItemBatch();
        batch.items = new Vector();
        int index = 0;
        while (index < count) {
            // Every field of each entry is read in order, even when discarded, so the next entry
            // starts at the right place; entries whose slot holds no item are consumed but
            // skipped.
            response.readString();
            short category = response.readShort();
            response.readByte();
            short slot = response.readShort();
            response.readInt();
            int price = response.readInt();
            GameItem item = board.getItemAt((int) slot);
            if (null != item) {
                item.category = category;
                item.price = price;
                batch.total += price;
                batch.items.addElement(item);
            }
            index++;
        }

        if (batch.items.size() > 0) {
            ScreenBuilder.showTotal(batch);
        }
    }
}
