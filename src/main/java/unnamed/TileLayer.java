/*
 * Draws a layer of 24-pixel tiles for a TileMap, using the owner's tables to turn each cell byte
 * into an image slot, a source offset and a transform. readFrom fills the grid one byte per cell,
 * and both drawing methods index that grid, so it must run first; drawLayer does nothing until
 * then.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends ViewElement {

	private byte[][] tiles;

	public TileLayer(TileMap host) {
		super((byte) 2, host);
	}

	public final void drawLayer(Graphics gfx, int param1, int param2, int param3) {
		if (tiles == null)
			return;
		ImageSlot[] imgs;
		if ((imgs = owner.cells) == null)
			return;
		int minCol = owner.minCol;
		int minRow = owner.minRow;
		int maxCol = owner.maxCol;
		int maxRow = owner.maxRow;

		// negative offsets are reduced to within one 24-pixel tile
		int iBeginX = param1 < 0 ? (param1 % 24) : param1;
		int iBeginY = param2 < 0 ? (param2 % 24) : param2;
		int iStartX = iBeginX;
		// param3 shifts only the vertical start.
		int iStartY = iBeginY + param3;

		for (int iRow = minRow; iRow <= maxRow; ++iRow) {
			int iCol;
			int iMaxCol = maxCol + 1;
			iBeginX = iStartX;
			iCol = minCol;

			for (; iCol < iMaxCol; ++iCol) {

				int imgId;
				// Masking gives 0..255, so the first test always holds; 0xff marks an empty cell
				// that is skipped but still advances x.
				if ((imgId = tiles[iRow][iCol] & 0xff) >= 0 && imgId != 0xff) {
					Image img = imgs[owner.tileIds[imgId]].getImage();
					if (img != null) {
						GameUtil.drawImageRegion(gfx, img, owner.tileOffsetX[imgId],
								owner.tileOffsetY[imgId], 24, 24, owner.tileKinds[imgId],
								iBeginX, iStartY, 0x14);
					}
				}
				iBeginX += 24;
			}
			iStartY += 24;
		}
	}

	public final void paint(Graphics g, int row, int col, int p4, int p5, boolean flag) {
	}

	public final boolean drawTile(Graphics g, int row, int col, int p4, int p5) {
		// The row argument is checked against owner.cols and used as the second grid index, while
		// col is checked against owner.rows and used as the first.
		if (row < 0 || row >= owner.cols || col < 0 || col >= owner.rows)
			return false;
		int imgId;
		if ((imgId = tiles[col][row] & 0xff) >= 0 && imgId != 0xff) {
			short ii = owner.tileIds[imgId];

			Image img = owner.cells[ii].getImage();
			if (img == null)
				return false;
			GameUtil.drawImageRegion(g, img, owner.tileOffsetX[imgId], owner.tileOffsetY[imgId],
					24, 24, owner.tileKinds[imgId], p4, p5, 0x14);
			return true;
		}
		return false;
	}

	public final void readFrom(DataInputStream reader) throws IOException {
		// The grid is rows by cols, filled row by row, and so holds exactly owner.rows *
		// owner.cols bytes.
		tiles = new byte[owner.rows][owner.cols];

		for (int row = 0; row < owner.rows; ++row)
			for (int col = 0; col < owner.cols; ++col)
				tiles[row][col] = reader.readByte();

	}
}
