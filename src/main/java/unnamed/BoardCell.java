/*
 * BoardCell is both a single cell record decoded from packets and a board that holds a square grid
 * of such cells. readCells appends cells read from a count-prefixed packet. cellAt turns a flat
 * row-major index into a grid lookup. completeTask uses cellAt to send every grid slot's tile id,
 * plus count, to the server as request 17505. It then lists the reward as the difference between
 * the returned currency totals and the player's stored ones, and stores the new totals.
 */
package unnamed;

import java.util.Vector;

public final class BoardCell {
    /**
     * Reads a one-byte count, then five bytes per cell (tileId, then layers A to D), and appends
     * each new cell to vector with done cleared. The count is a signed byte, so a raw value above
     * 127 reads as negative and nothing is added.
     */
    public static void readCells(PacketBuffer packet, Vector vector) {
        if (null == packet || null == vector) {
            return;
        }
        byte cellCount = packet.readByte();
        for (int i = 0; i < cellCount; i++) {
            BoardCell cell = new BoardCell();
            cell.tileId = packet.readByte();
            cell.layerA = packet.readByte();
            cell.layerB = packet.readByte();
            cell.layerC = packet.readByte();
            cell.layerD = packet.readByte();
            cell.done = false;
            vector.addElement(cell);
        }

    }

    public BoardCell() {
        // counts always starts as a 2x2 zero array, so it can be indexed without a null check.
        counts = new int[2][2];
    }

    // maps a row-major index onto the square grid
    public final BoardCell cellAt(int i) {
        if (null == grid) {
            return null;
        }
        // Indices at or past width*width lie outside the grid and give null.
        if (i >= width * width) {
            return null;
        }
        // The row is i / width and the column is the remainder; with width 3, i = 7 gives row 2,
        // column 1.
        int j = i / width;
        int k = i - j * width;
        k %= width;
        // Java division truncates toward zero, so a negative i leaves both parts at zero or below,
        // and these clamps send it to grid[0][0].
        if (j < 0) {
            j = 0;
        }
        if (k < 0) {
            k = 0;
        }
        return grid[j][k];
    }

    public final void completeTask(boolean confirm) {
        Hero hero = GameActions.player;
        if (null == hero) {
            return;
        }
        if (null == hero.board) {
            return;
        }
        if (confirm) {
            String caption = TextTable.getText(15);
            String template = "\u662F\u5426\u786E\u5B9A\u5B8C\u6210%U\uFF1F";
            String question = GameUtil.fillPlaceholder(template, title);
            byte style = 3;
            short choice = ScreenBuilder.showMessageBox(caption, question, style);
            // When confirmation is asked, only choice 10 from the message box goes on; any other
            // answer ends the method with nothing sent.
            if (choice != 10) {
                return;
            }
        }
        boolean unlocked = SecurityQuestion.verifyLock();
        if (!unlocked) {
            return;
        }
        PacketBuffer request = new PacketBuffer(17505);
        request.writeInt(GameActions.craftType);
        // One byte per grid slot is written in row-major order, with -1 for an empty slot; e.g.
        // width 3 writes 9 bytes.
        byte cellCount = (byte) (width * width);
        request.writeByte(cellCount);
        for (int i = 0; i < cellCount; i++) {
            byte cellTile = -1;
            BoardCell cell = cellAt(i);
            if (null != cell) {
                cellTile = cell.tileId;
            }
            request.writeByte(cellTile);
        }

        request.writeByte(count);
        boolean sent = PacketBuilder.sendBlocking(request);
        if (false == sent) {
            return;
        }
        PacketBuffer response = PacketBuilder.getLastPacket();
        if (null == response) {
            return;
        }
        // A negative result byte means failure, and the rest of the reply is then an error string
        // shown as a notice.
        byte result = response.readByte();
        if (result < 0) {
            String errorCaption = TextTable.getText(15);
            String errorText = response.readString();
            byte errorStyle = 3;
            byte errorType = 107;
            boolean errorModal = true;
            ScreenBuilder.showNotice(errorCaption, errorText, errorStyle, errorType, errorModal);
            return;
        }
        boolean hasItems = response.readBoolean();
        String reward = "";
        if (hasItems) {
            String itemText = PacketBuilder.formatItemMessage(response, 2);
            reward = (new StringBuffer()).append(reward).append(itemText).append("\n").toString();
        }
        int gold = response.readInt();
        int goldLeaf = response.readInt();
        int copperCoins = response.readInt();
        // The reply carries new totals, not gains: a stored 100 and a returned 130 give a gain of
        // 30, and only positive gains are listed.
        int goldGain = gold - hero.goldA;
        int goldLeafGain = goldLeaf - hero.goldB;
        int copperGain = copperCoins - hero.copper;
        if (goldGain > 0) {
            reward = (new StringBuffer()).append(reward).append("\u9EC4\u91D1").append(goldGain).append(" ").toString();
        }
        if (goldLeafGain > 0) {
            reward = (new StringBuffer()).append(reward).append("\u91D1\u53F6").append(goldLeafGain).append(" ").toString();
        }
        if (copperGain > 0) {
            reward = (new StringBuffer()).append(reward).append("\u94DC\u5E01").append(copperGain).append(" ").toString();
        }
        // The stored totals are replaced only after the gains are computed, so the next completion
        // compares against these values.
        hero.goldA = gold;
        hero.goldB = goldLeaf;
        hero.copper = copperCoins;
        String caption = TextTable.getText(15);
        String template = "\u606D\u559C\u83B7\u5F97\uFF1A\n%U";
        String message = GameUtil.fillPlaceholder(template, reward);
        byte style = 3;
        byte type = 107;
        boolean modal = true;
        ScreenBuilder.showNotice(caption, message, style, type, modal);
    }

    public byte layerA;
    public byte layerC;
    public Vector cells;
    public byte layerB;
    public int width;
    public String description;
    public int x;
    public byte layerD;
    public int y;
    public byte type;
    public boolean done;
    public byte count;
    public String title;
    public ScreenBuilder dialog;
    public int counts[][];
    public BoardCell grid[][];
    public byte tileId;
    public long expireTime;
    public boolean selected;
}
