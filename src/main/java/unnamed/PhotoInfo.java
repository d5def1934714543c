/*
 * Reads one photo record from the buffer into a PhotoInfo, but only while the current player and
 * its board exist and the board holds an item at the record's id. When full is true, the record is
 * also shown at once if MainCanvas is in state 20, and otherwise queued as a kind 5 PendingEvent.
 */
package unnamed;

public final class PhotoInfo {

    public short id;
    public int userId;
    public String name;
    public int size;
    public byte state;
    public String photoUrl;
    public int score;
    public byte type;

    public static PhotoInfo parse(PacketBuffer buf, boolean full) {
        if (null == buf) return null;
        Hero player = GameActions.player;
        if (null == player) return null;
        Inventory board = player.board;
        if (null == board) return null;

        short id = buf.readShort();
        int userId = buf.readInt();
        String name = buf.readString();
        int size = buf.readInt();

        // The full layout carries one extra byte here, which is read and dropped so the later
        // fields stay aligned.
        if (full) {
            buf.readByte();
        }

        byte state = buf.readByte();
        int score = buf.readInt();
        byte spec = buf.readByte();
        String photoUrl = buf.readString();

        // Every field is read before this check, so the buffer moves past the whole record even
        // when null is returned.
        if (null == board.getItemAt(id)) return null;

        PhotoInfo coin = new PhotoInfo();
        coin.id = id;
        coin.userId = userId;
        coin.state = state;
        coin.name = name;
        coin.size = size;
        coin.photoUrl = photoUrl;
        coin.type = spec;
        coin.score = score;

        if (full) {
            if (20 == MainCanvas.currentState) {
                ScreenBuilder screen = ScreenBuilder.findById(35);
                if (null == screen) {
                    ActionHandler.dispatch(null, 11232, null);
                }

                ScreenBuilder.clearStack();
                ScreenBuilder.showCoinInfo(coin);

            } else {
                PendingEvent ev = new PendingEvent();
                ev.kind = 5;
                ev.coin = coin;
                PendingEvent.enqueue(ev);
            }
        }

        return coin;
    }
}
