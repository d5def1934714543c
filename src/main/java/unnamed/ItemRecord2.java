/*
 * Holds a position, a size, flags and two vectors, with no behavior of its own.
 */
package unnamed;

import java.util.Vector;

public final class ItemRecord2 {
	public int left;
	public int top;
	public byte flags;
	public short width;
	public short height;
	public short depth;
	public Vector options;
	public Vector labels;
}
