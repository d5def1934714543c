/*
 * Plain data holder: a short kind, an int count and an untyped Vector of entries.
 */
package unnamed;

import java.util.Vector;

public final class ArmyRecord {
    public short kind;
    public int count;
    public Vector entries;
}
