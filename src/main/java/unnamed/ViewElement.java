/*
 * Abstract base for elements tied to a TileMap owner; subclasses read their data from a stream and
 * paint into a given rectangle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class ViewElement {
	public TileMap owner = null;
	
	public abstract void paint(Graphics g, int x, int y, int w, int h, boolean canExit);
	public abstract void readFrom(DataInputStream in) throws IOException;

	public ViewElement(int objId, TileMap owner) {
		this.owner = owner;
	}
}
