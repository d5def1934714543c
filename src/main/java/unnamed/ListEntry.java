/*
 * Holds a title and the vector of items listed under it.
 */
package unnamed;

import java.util.Vector;

public final class ListEntry {
	public String title;
	public Vector items;
}
