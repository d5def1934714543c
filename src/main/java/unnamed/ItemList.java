/*
 * Asks the server for the contents of one item and shows them on a summary screen. loadItems
 * clears the screen stack first, even when the item is null. It then sends packet 12035 with the
 * item's kind and id, and shows the reply's message instead when the status is negative.
 */
package unnamed;

import java.util.Vector;

public final class ItemList
{
    public short kind;
    public int ownerId;
    public Vector<GameItem> items;

    public static void loadItems(GameItem targetItem)
    {
        ScreenBuilder.clearStack();
        if(null == targetItem) {
            return;
        }

        PacketBuffer request;
        (request = new PacketBuffer(12035)).writeByte((byte) targetItem.kind);
        request.writeInt(targetItem.itemId);
        if(false == PacketBuilder.sendBlocking(request)) {
            return;
        }

        PacketBuffer reply;
        if(null == (reply = PacketBuilder.getLastPacket())) {
            return;
        }

        byte status;
        if((status = reply.readByte()) < 0) {
            ScreenBuilder.showAlert(reply.readString());
            return;
        }

        // The count is a signed byte, so a negative count yields an empty list.
        byte count = reply.readByte();
        ItemList content;
        (content = new ItemList()).ownerId = targetItem.itemId;
        content.kind = targetItem.kind;
        content.items = new Vector<GameItem>();
        for(int i = 0; i < count; i++) {
            // An item that throws while decoding is left out, but the loop still runs count times.
            try {
                GameItem item2;
                GameItem.decodeDetails(item2 = new GameItem(), reply);
                // Durability is copied from power right after decoding.
                item2.durability = item2.power;
                content.items.addElement(item2);
            }
            catch(Exception exception) {
                ;
            }
        }

        ScreenBuilder.showSummary(content);
    }
}
