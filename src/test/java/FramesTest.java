/*
 * Tests the level map on a three-by-two map read from a byte record, with a skin whose tile table
 * gives floor, wall, high ground and a north ramp. mapOfThreeByTwo builds a fresh map before each
 * test. The tests check terrain by pixel, the cell that terrainAt remembers, and that a cell shows
 * changed flags only after refreshCell, by reading screen pixels back.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the level map: terrain, the remembered cell, and the buffered painting of cells whose flags change. */
public class FramesTest {

    /**
     * Each colour fills a different source region, so one pixel read back tells which region was
     * drawn.
     */
    static final int FLOOR = 0xFF808080, GATE = 0xFF806020, OPEN = 0xFFD8C8A0;
    Frames map;

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    /**
     * Each band is {top, height, colour} and spans the full width.
     */
    static Image filled(int w, int h, int[][] bands) {
        Image im = Image.createImage(w, h);
        Graphics g = im.getGraphics();
        for (int[] b : bands) {
            g.setColor(b[2]);
            g.fillRect(0, b[0], w, b[1]);
        }
        return im;
    }

    @Before
    public void mapOfThreeByTwo() throws Exception {
        // tiles: 0 floor, 1 wall, 2 high ground, 3 ramp rising north
        Frames.tileSet = new byte[] {0, 0, 1, 0, 32, 0, 8, 0};
        Frames.groundImage = filled(64, 16, new int[][] {{0, 16, FLOOR}});
        Frames.groundColumns = 4;
        // The bands at 192 and 208 are the closed and open key gate rows; flag bit 0x20, shifted
        // right once, adds the 16.
        Frames.decorTiles = filled(16, 450, new int[][] {{192, 16, GATE}, {208, 16, OPEN}});
        map = new Frames(176, 204);
        // Record: 3 columns, 2 rows, then tiles 0 1 2 on the top row and 3 0 0 below.
        map.read(new DataInputStream(new ByteArrayInputStream(new byte[] {3, 2, 0, 1, 2, 3, 0, 0})));
        GameLevel.tileFlags = new short[6];
    }

    @Test
    public void terrainComesFromTheSkinsTileTableAndOutsideIsWall() {
        assertEquals(48, map.pixelWidth);
        assertEquals(32, map.pixelHeight);
        assertEquals(0, map.terrainAt(5, 5));
        assertEquals(1, map.terrainAt(16, 0));
        // (47, 15) lies in column 2, row 0, which is tile 2; tileSet[4] holds 32.
        assertEquals(32, map.terrainAt(47, 15));
        assertEquals(8, map.terrainAt(0, 16));
        assertEquals(1, map.terrainAt(-1, 0));
        assertEquals(1, map.terrainAt(0, 32));
        map.putTile(1, 1, (byte) 2, false);
        assertEquals(32, map.terrainAt(20, 20));
    }

    @Test
    public void terrainAtRemembersTheCellButSurfaceAtDoesNot() {
        map.terrainAt(40, 20);
        assertEquals(2, map.lastColumn);
        assertEquals(1, map.lastRow);
        assertEquals(1, map.surfaceAt(16, 0));
        assertEquals(2, map.lastColumn);
        assertEquals(1, map.lastRow);
    }

    @Test
    public void aCellShowsItsNewFlagsOnlyOnceItIsRefreshed() {
        GameLevel.tileFlags[2] = 0x201; // a closed key gate at (2, 0)
        Image screen = Image.createImage(48, 32);
        GMIDlet.graphics = screen.getGraphics();
        map.paint(0, 0);
        assertEquals(GATE, pixel(screen, 40, 8));
        assertEquals(FLOOR, pixel(screen, 8, 8));
        GameLevel.tileFlags[2] ^= 0x20; // opened
        // The first paint refreshed every cell and cleared redrawMask, so this paint only copies
        // the buffer and still shows the closed gate.
        map.paint(0, 0);
        assertEquals(GATE, pixel(screen, 40, 8));
        map.refreshCell(2, 0);
        map.paint(0, 0);
        assertEquals(OPEN, pixel(screen, 40, 8));
    }

    static int pixel(Image im, int x, int y) {
        int[] p = new int[1];
        im.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }
}
