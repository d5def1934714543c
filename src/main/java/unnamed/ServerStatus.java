/*
 * Applies a server reply about the hero's timed status. handleResponse shows the message for a
 * negative result code; otherwise it either parses a new status into the hero's aura or clears it,
 * then passes the rest of the same packet to the hero's readItems and refreshes the game menus.
 * valueFor sums the bonus for one key across three key/value slots.
 */
package unnamed;

public final class ServerStatus {

    public int typeCode;
    public short keyA;
    public short valueA;
    public short keyB;
    public short valueB;
    public short keyC;
    public short valueC;
    private short lineCount;
    public long expireTime;
    public String text;

    public static void handleResponse(PacketBuffer reader) {
        if (null == reader) {
            return;
        }

        Hero hero = GameActions.player;

        if (null == hero) {
            return;
        }

        byte resultCode;

        // A negative code carries only the message string; nothing else is read and no refresh
        // follows.
        if ((resultCode = reader.readByte()) < 0) {
            ScreenBuilder.showAlert(reader.readString());
        } else {

            boolean readInfo;

            if (readInfo = reader.readBoolean()) {

                parseInfo(reader);

            } else {
                hero.aura = null;
                hero.setStatusLineCount(0);

                ScreenBuilder menu;

                if ((menu = ScreenBuilder.findByIdAndType(15, 71)) != null) {
                    menu.markActive();
                }
            }

            // The items follow the status block in the same packet, so parseInfo must consume
            // exactly its fields before this read.
            hero.readItems(reader);
            hero.refreshAll2();

            ScreenBuilder.updateMenuButtons(PathFinder.game);
            ScreenBuilder.updateStatsPanel(PathFinder.game, (byte) 0, true);
        }
    }

    public static void parseInfo(PacketBuffer reader) {
        if (null == reader) {
            return;
        }

        Hero hero = GameActions.player;

        if (null == hero) {
            return;
        }

        ServerStatus info;
        (info = new ServerStatus()).typeCode = reader.readShort();

        // A string in the layout that is read only to move past it.
        reader.readString();

        info.keyA = reader.readShort();
        info.valueA = reader.readShort();
        info.keyB = reader.readShort();
        info.valueB = reader.readShort();
        info.keyC = reader.readShort();
        info.valueC = reader.readShort();
        info.lineCount = reader.readShort();
        // The wire carries a remaining duration in milliseconds, turned here into an absolute
        // clock time.
        info.expireTime = reader.readLong() + System.currentTimeMillis();

        byte max;
        // Each entry is a name and a level byte, appended as the name, then text 177 with the
        // level filled in, then a newline; a zero or negative count gives empty text.
        if ((max = reader.readByte()) > 0) {

            String text = "";

            for (int i = 0; i < max; i++) {
                String name;
                byte level;

                name = reader.readString();
                level = reader.readByte();

                text = (((((text + name) + GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(level).append("").toString())) + "\n")));
            }

            info.text = text;

        } else {
            info.text = "";
        }

        hero.setStatusLineCount(info.lineCount);
        hero.aura = info;
    }

    /**
     * Adds the value of every slot whose key matches, so repeated keys combine: with keyA = keyC =
     * 5 and values 10 and 3, the result for 5 is 13, and an unmatched key gives 0.
     */
    public final int valueFor(int i) {
        int j = 0;

        if (this.keyA == i) {
            j += this.valueA;
        }
        if (this.keyB == i) {
            j += this.valueB;
        }
        if (this.keyC == i) {
            j += this.valueC;
        }

        return j;
    }
}
