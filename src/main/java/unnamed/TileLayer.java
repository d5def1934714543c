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
		if ((imgs = map.cells) == null)
			return;
		int minCol = map.minCol;
		int minRow = map.minRow;
		int maxCol = map.maxCol;
		int maxRow = map.maxRow;

		// negative offsets are reduced to within one 24-pixel tile
		int iBeginX = param1 < 0 ? (param1 % 24) : param1;
		int iBeginY = param2 < 0 ? (param2 % 24) : param2;
		int iStartX = iBeginX;
		int iStartY = iBeginY + param3;

		for (int iRow = minRow; iRow <= maxRow; ++iRow) {
			int iCol;
			int iMaxCol = maxCol + 1;
			iBeginX = iStartX;
			iCol = minCol;

			for (; iCol < iMaxCol; ++iCol) {

				int imgId;
				if ((imgId = tiles[iRow][iCol] & 0xff) >= 0 && imgId != 0xff) {
					Image img = imgs[map.tileIds[imgId]].getImage();
					if (img != null) {
						GameUtil.drawImageRegion(gfx, img, map.tileOffsetX[imgId],
								map.tileOffsetY[imgId], 24, 24, map.tileKinds[imgId],
								iBeginX, iStartY, 0x14);
					}
				}
				iBeginX += 24;
			}
			iStartY += 24;
		}
	}

	public final void drawRegion(Graphics g, int row, int col, int p4, int p5, boolean flag) {
	}

	public final boolean drawTile(Graphics g, int row, int col, int p4, int p5) {
		if (row < 0 || row >= map.cols || col < 0 || col >= map.rows)
			return false;
		int imgId;
		if ((imgId = tiles[col][row] & 0xff) >= 0 && imgId != 0xff) {
			short ii = map.tileIds[imgId];

			Image img = map.cells[ii].getImage();
			if (img == null)
				return false;
			GameUtil.drawImageRegion(g, img, map.tileOffsetX[imgId], map.tileOffsetY[imgId],
					24, 24, map.tileKinds[imgId], p4, p5, 0x14);
			return true;
		}
		return false;
	}

	public final void readFrom(DataInputStream reader) throws IOException {
		tiles = new byte[map.rows][map.cols];

		for (int row = 0; row < map.rows; ++row)
			for (int col = 0; col < map.cols; ++col)
				tiles[row][col] = reader.readByte();

	}
}
