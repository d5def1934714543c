package unnamed;

import java.util.Vector;

public final class ItemList
{
    public short kind;
    public int ownerId;
    public Vector<Item2> items;

    public static void loadItems(Item2 targetItem)
    {
        Dialog.clearStack();
        if(null == targetItem) {
            return;
        }

        Packet request;
        (request = new Packet(12035)).writeByte(targetItem.kind);
        request.writeInt(targetItem.itemId);
        if(false == Network.sendBlocking(request)) {
            return;
        }

        Packet reply;
        if(null == (reply = Network.getLastPacket())) {
            return;
        }

        byte status;
        if((status = reply.readByte()) < 0) {
            Dialog.openPopup(reply.readString());
            return;
        }

        byte count = reply.readByte();
        ItemList content;
        (content = new ItemList()).ownerId = targetItem.itemId;
        content.kind = targetItem.kind;
        content.items = new Vector<Item2>();
        for(int i = 0; i < count; i++) {
            try {
                Item2 item2;
                Item2.decodeDetails(item2 = new Item2(), reply);
                item2.durability = item2.power;
                content.items.addElement(item2);
            }
            catch(Exception exception) {
                ;
            }
        }

        Dialog.addList(content);
    }
}
