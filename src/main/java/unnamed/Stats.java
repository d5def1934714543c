/*
 * Plain holder of a unit's numeric attributes; isDead treats health at or below zero as dead.
 */
package unnamed;

public final class Stats {
    public byte kind;
    public byte variant;
    public short health;
    public byte level;
    public int damage;
    public int range;
    public int speed;
    public int offsetX;
    public int offsetY;
    public byte flags;
    
    public final boolean isDead() { if (this.health <= 0) return true; return false; }
}
