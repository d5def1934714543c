package unnamed;

/** One cell of the team-dungeon board (BattleTeam): its id, icon, position and the cells it links to. */
public final class Tile {
    public int id;
    public byte icon;
    public boolean visited;
    public short x;
    public short y;
    public byte[] links;

    /** Screen x of the cell, its board position placed from the board's origin. */
    public final int getScreenX(int originX) {
        return originX + this.x;
    }

    /** Screen y of the cell, its board position placed from the board's origin. */
    public final int getScreenY(int originY) {
        return originY + this.y;
    }
}
