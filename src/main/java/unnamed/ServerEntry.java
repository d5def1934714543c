/*
 * Holds one server-side listing and fetches its child entries. requestItems sends packet 16014
 * with offset, type, the entry's type and id, and waits for the reply. A negative count shows the
 * server's alert string and returns null. Otherwise it stores the message and a Vector of
 * children, returning that Vector with the count. getItem then indexes that Vector.
 */
package unnamed;

import java.util.Vector;

public final class ServerEntry {
    public int id;
    public String title;
    public String author;
    public String message;
    public byte type;
    public String name;
    private Vector items;

    public static Object[] requestItems(ServerEntry entry, int offset, int type) {
        if (entry == null) {
            return null;
        }
        PacketBuffer request = new PacketBuffer(16014);
        request.writeShort((short) offset);
        request.writeInt(type);
        request.writeByte(entry.type);
        request.writeInt(entry.id);
        if (!PacketBuilder.sendBlocking(request)) {
            return null;
        }
        PacketBuffer response = PacketBuilder.getLastPacket();
        if (response == null) {
            return null;
        }
        int count = response.readInt();
        if (count < 0) {
            ScreenBuilder.showAlert(response.readString());
            return null;
        }
        entry.message = response.readString();
        entry.items = new Vector();
        // The child count is a signed byte, so values above 127 produce no children.
        byte b = response.readByte();
        for (byte i = 0; i < b; ++i) {
            ServerEntry item = null;
            if (response != null) {
                item = new ServerEntry();
                item.title = response.readString();
                item.author = response.readString();
                // A third string and an int follow each title and author; they are read only to
                // keep the reply aligned.
                response.readString();
                response.readInt();
            }
            if (item != null) {
                entry.items.addElement(item);
            }
        }
        return new Object[] {entry.items, new Integer(count)};
    }

    public final ServerEntry getItem(int index) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        // Out-of-range indexes return null rather than throwing.
        if (Util.isOutOfRange(index, items)) {
            return null;
        }
        return (ServerEntry) items.elementAt(index);
    }
}
