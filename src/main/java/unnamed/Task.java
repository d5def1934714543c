/*
 * Marks as active the last entry in entries whose minLevel is no more than this task's level; the
 * scan runs backward and stops at the first match.
 */
package unnamed;

import java.util.Vector;

public final class Task {
    public final void activateNext() {
        if (null == entries) {
            return;
        }
        for (int i = entries.size() - 1; i >= 0; i--) {
            boolean invalid = Util.isOutOfRange(i, entries);
            if (invalid) {
                continue;
            }
            Task entry = (Task) entries.elementAt(i);
            if (null == entry) {
                continue;
            }
            // E.g. level 5 with entry minLevels 1, 3 and 7 activates the entry with minLevel 3.
            if (level >= entry.minLevel) {
                entry.active = true;
                break;
            }
        }

    }

    public byte level;
    public Hero player;
    public byte minLevel;
    public Vector entries;
    public GameItem owner;
    public byte mode;
    public Vector pending;
    public boolean active;
}
