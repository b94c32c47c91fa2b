import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The level map: its terrain, its ground tiles and their painting.
 *
 * Map record at the head of each level file, big-endian:
 *   byte columns, byte rows
 *   columns * rows bytes: the ground tile of each cell, row by row
 * A tile t is the 16x16 region ((t % groundColumns) * 16, (t / groundColumns) * 16) of groundImage, the
 * skin's sheet. The skin's tile table tileSet (Frames.frames[skin] from /l) holds two bytes per tile:
 * its terrain code and its shade strip (0 = none, else the 8 px strip shade * 8 of image 9).
 * Terrain codes: 0 ground, bit 1 wall, 8 ramp rising to the north, 16 rising to the south,
 * 64 rising to the west, -128 rising to the east, 32 high ground; outside the map is wall.
 */
public final class Frames {

	public static byte[][] frames;
	public static byte[] tileSet;
	public static Image decorTiles;
	public static Image groundImage;
	public static int groundColumns;

	// rows of the 16 px wide strip (decorTiles) with the cells whose look follows GameLevel.tileFlags
	private static final int KEY_GATE = 192;
	private static final int PLATE_GATE = 224;
	private static final int PLATE = 272;
	private static final int CRUMBLING = 304;
	private static final int HOLE = 320;
	private static final int FILLED = 336;
	private static final int EXIT = 384;

	public int columns;
	public int rows;
	public int pixelWidth;
	public int pixelHeight;
	public int visibleColumns;
	public int visibleRows;
	public int lastColumn;
	public int lastRow;
	public int redrawMask;
	private byte[] tiles;
	private Image buffer;

	public static final void setViewport(int width, int height) {
		decorTiles = GMIDlet.images[8];
	}

	public Frames(int viewWidth, int viewHeight) {
		// A 176 px wide view gives 176 / 16 + 2 = 13 columns.
		visibleColumns = viewWidth / 16 + 2;
		visibleRows = viewHeight / 16 + 2;
	}

	public final void read(DataInputStream in) throws IOException {
		// Signed bytes, so a map has at most 127 columns and 127 rows.
		columns = in.readByte();
		rows = in.readByte();
		tiles = new byte[columns * rows];
		in.readFully(tiles);
		pixelWidth = columns * 16;
		pixelHeight = rows * 16;
		buffer = Image.createImage(pixelWidth, pixelHeight);
		// -1 makes the first paint draw every cell into the buffer.
		redrawMask = -1;
	}

	/** The whole map is one layer, so there is no range of layers to choose. */
	public final void setRange(int first, int last, int from, int to) {
	}

	/** Terrain code of the cell under (px, py); remembers the cell in lastColumn/lastRow. */
	public final int terrainAt(int px, int py) {
		lastColumn = px >> 4;
		lastRow = py >> 4;
		return surfaceAt(px, py);
	}

	/** Terrain code of the cell under (px, py), without remembering the cell. */
	public final int surfaceAt(int px, int py) {
		int tile = tileAt(px >> 4, py >> 4);
		// Two bytes per tile: tile 3 takes its terrain from tileSet[6] and its shade from
		// tileSet[7]. Outside the map is wall.
		return tile < 0 ? 1 : tileSet[tile << 1];
	}

	public final int shadeAt(int px, int py) {
		int tile = tileAt(px >> 4, py >> 4);
		return tile < 0 ? 0 : tileSet[(tile << 1) + 1];
	}

	private int tileAt(int col, int row) {
		if (col < 0 || row < 0 || col >= columns || row >= rows)
			return -1;
		// The mask keeps tiles 128 to 255 positive, leaving -1 to mean outside.
		return tiles[row * columns + col] & 0xFF;
	}

	public final void putTile(int col, int row, byte tile, boolean unused) {
		tiles[row * columns + col] = tile;
		refreshCell(col, row);
	}

	/** The whole map is kept drawn in a buffer, so scrolling draws nothing new. */
	public final void scrollTo(int x, int y) {
	}

	/** Draws one cell again into the buffer: its ground tile and what its tile flags show. */
	public final void refreshCell(int col, int row) {
		int t = tileAt(col, row);
		if (t < 0)
			return;
		Graphics g = buffer.getGraphics();
		// Ground first, so the flag's picture lands on top of it.
		g.drawRegion(groundImage, (t % groundColumns) << 4, (t / groundColumns) << 4, 16, 16, 0, col << 4, row << 4, Graphics.TOP | Graphics.LEFT);
		int f = GameLevel.tileFlags[row * columns + col];
		// Bit 0x20 becomes 16, the next strip row: a closed key gate comes from row 192, an open
		// one from 208.
		int open = (f & 0x20) >> 1;
		int src = -1;
		// The first matching flag wins: exit, key gate, plate gate, plate, then crumbling floor
		// (filled once open, a hole if a bit of 6 is set).
		if ((f & 0x8000) != 0)
			src = EXIT;
		else if ((f & 0x200) != 0)
			src = KEY_GATE + open;
		else if ((f & 0x400) != 0)
			src = PLATE_GATE + open;
		else if ((f & 0x3000) != 0)
			src = PLATE + open;
		else if ((f & 0x4000) != 0)
			src = open != 0 ? FILLED : (f & 6) != 0 ? HOLE : CRUMBLING;
		if (src >= 0)
			g.drawRegion(decorTiles, 0, src, 16, 16, 0, col << 4, row << 4, Graphics.TOP | Graphics.LEFT);
	}

	public final void refreshAll() {
		for (int row = 0; row < rows; row++)
			for (int col = 0; col < columns; col++)
				refreshCell(col, row);
		// After this, flag changes reach the buffer only through refreshCell or putTile.
		redrawMask = 0;
	}

	/** Draws the map with the view's top-left corner at world (ox, oy). */
	public final void paint(int ox, int oy) {
		if (redrawMask != 0)
			refreshAll();
		// The negated origin puts world (ox, oy) at the screen's top-left.
		GMIDlet.graphics.drawImage(buffer, -ox, -oy, Graphics.TOP | Graphics.LEFT);
	}
}
