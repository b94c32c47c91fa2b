/*
 * Generates the game's binary data resources with DataOutputStream into the folder named by the
 * first argument. main's order matters. writeSprites fills SHEETS and sets each Sheet's base
 * before writeMain writes the module table and the loading bar. The static block has already
 * filled LEVEL during class initialisation, before writeMain writes the per-level skins and hints
 * and writeLevels writes one file per level. Pictures are ARGB BufferedImages stored as image
 * records: a flags byte, a short length and the PNG bytes. A sprite is a Def of Anims of Frames
 * over Sheets cut into modules.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/*
 * Writes every data resource of the game into a folder (src/main/resources): the images, /l0, /l, /spr,
 * /s, /ib0, /br, /lm, the title sprites /sp__<lang>, the level files /0 .. /25, and through TextMaker and
 * FontMaker the texts, languages and fonts. The art is flat-colour placeholders.
 * Run by hand: javac -d /tmp/tools tools/*.java && java -cp /tmp/tools MakeData src/main/resources
 * Formats: Sprite.java (sprite records), Frames.java (map records), GameCanvas/GameLevel (the rest).
 */
public class MakeData {

	/**
	 * W and H are the 176x220 screen. FIXED is the number of image records written at the start of
	 * /l.
	 */
	static final int W = 176, H = 220, FIXED = 31;
	/**
	 * LEVELS must equal the number of Level objects: 11 story, 13 factory and 2 training make 26.
	 * LAST is the number of tip entries written into /l.
	 */
	static final int LEVELS = 26, LAST = 24;
	// item height of a menu line; the menu panel and highlight follow it
	static final int ITEM = 17;

	/**
	 * Set by main and read by file() for every output.
	 */
	static File dir;

	public static void main(String[] args) throws Exception {
		dir = new File(args[0]);
		dir.mkdirs();
		TextMaker.write(dir);
		FontMaker.write(dir);
		writeImages();
		writeSprites();
		writeMain();
		writeScripts();
		writeLevels();
	}

	// ------------------------------------------------------------------ pictures

	static BufferedImage image(int w, int h, int argb) {
		// TYPE_INT_ARGB keeps alpha, so 0 gives a fully transparent canvas.
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		fill(im, 0, 0, w, h, argb);
		return im;
	}

	/**
	 * Sets each pixel of the rectangle; the rectangle must lie inside the image, or setRGB throws.
	 */
	static void fill(BufferedImage im, int x, int y, int w, int h, int argb) {
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				im.setRGB(i, j, argb);
	}

	/**
	 * Draws s centred across the width, with antialiasing off so pixels stay flat-coloured. The
	 * baseline is half of the height plus the ascent, raised by 2.
	 */
	static void text(BufferedImage im, String s, int size, int argb) {
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
		g.setColor(new Color(argb, true));
		int w = g.getFontMetrics().stringWidth(s);
		g.drawString(s, (im.getWidth() - w) / 2, (im.getHeight() + g.getFontMetrics().getAscent()) / 2 - 2);
		g.dispose();
	}

	static byte[] png(BufferedImage im) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		return b.toByteArray();
	}

	/** An image record as GMIDlet.readImage and readFrames read it: flags, length, PNG. */
	static void record(DataOutputStream out, BufferedImage im) throws IOException {
		// A null image gives an empty record: flags 0, length 0 and no bytes. This is how slot 25
		// of /l is written.
		byte[] b = im == null ? new byte[0] : png(im);
		out.writeByte(0);
		out.writeShort(b.length);
		out.write(b);
	}

	/**
	 * Writes the whole buffer to dir/name, replacing any file already there.
	 */
	static void file(String name, ByteArrayOutputStream b) throws IOException {
		FileOutputStream f = new FileOutputStream(new File(dir, name));
		f.write(b.toByteArray());
		f.close();
	}

	// arrow colours by direction: up, down, left, right
	static final int[] ARROW = {0xFFE04040, 0xFF4060E0, 0xFF40B040, 0xFFE0C020};

	/**
	 * Scales each channel by pct/100 and forces full alpha. For example, 0xFFE04040 at 55 gives r
	 * 224*55/100 = 123 and g = b = 64*55/100 = 35, so the result is 0xFF7B2323.
	 */
	static int darker(int argb, int pct) {
		int r = (argb >> 16 & 255) * pct / 100, g = (argb >> 8 & 255) * pct / 100, b = (argb & 255) * pct / 100;
		return 0xFF000000 | r << 16 | g << 8 | b;
	}

	/**
	 * Three files, each a run of image records; /lm holds two.
	 */
	static void writeImages() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		record(out, image(W, H, 0xFF102040));
		file("ib0", b);
		b = new ByteArrayOutputStream();
		out = new DataOutputStream(b);
		record(out, image(80, 30, 0xFF808080));
		file("br", b);
		b = new ByteArrayOutputStream();
		out = new DataOutputStream(b);
		record(out, image(120, 40, 0xFF3050A0));
		record(out, image(16, 8, 0xFF203060));
		file("lm", b);
	}

	/** The fixed images of /l, slots 0 .. FIXED-1 (slot 25 stays the /ib0 background). */
	static BufferedImage[] fixedImages() {
		// Every slot starts as an 8x8 grey picture, so slots not set below still get a record.
		BufferedImage[] im = new BufferedImage[FIXED];
		for (int i = 0; i < FIXED; i++)
			im[i] = image(8, 8, 0xFF808080);
		im[3] = image(8, 8, 0xFFFFFFFF); // menu scroll arrows
		// Eleven 6-wide cells, 0 to 9 then x, for 66 pixels. This matches the eleven HUD digit
		// widths of 6 in writeMain.
		BufferedImage digits = image(66, 10, 0);
		for (int d = 0; d < 11; d++) {
			BufferedImage one = image(6, 10, 0);
			text(one, d < 10 ? "" + d : "x", 10, 0xFFFFFFFF);
			digits.createGraphics().drawImage(one, d * 6, 0, null);
		}
		im[4] = digits;
		im[5] = image(7, 21, 0xFF404040); // message arrows: up, down, continue
		im[6] = image(W, 1, 0xFF000000); // in-game bottom line
		im[7] = image(9, 10, 0xFFFFFFFF); // speech bubble corners
		// A 16-wide column of tiles. Rows 0-63 hold the player's arrows, one 16-pixel cell per
		// direction. Rows 64-127 hold the fixed arrows, 128-191 the closed arrows, and each tile
		// below 192 gets its own cell.
		BufferedImage strip = image(16, 450, 0);
		for (int d = 0; d < 4; d++) {
			fill(strip, 2, d * 16 + 2, 12, 12, ARROW[d]); // laid by the player
			fill(strip, 2, 64 + d * 16 + 2, 12, 12, darker(ARROW[d], 55)); // fixed
			// For ARROW[0], 80% gives 0xFFB33333. The mask keeps 0xFF800000, and the OR lifts it
			// to 0xFFC04040.
			fill(strip, 2, 128 + d * 16 + 2, 12, 12, darker(ARROW[d], 80) & 0xFFC0C0C0 | 0xFF404040); // closed
		}
		fill(strip, 0, 192, 16, 16, 0xFF806020); // key gate closed
		fill(strip, 0, 208, 16, 16, 0xFFD8C8A0); // key gate open
		fill(strip, 0, 224, 16, 16, 0xFF702080); // plate gate closed
		fill(strip, 0, 240, 16, 16, 0xFFD0B0D8); // plate gate open
		fill(strip, 0, 256, 16, 16, 0xFF708090); // piston pushing down
		fill(strip, 3, 275, 10, 10, 0xFFF08020); // plate
		fill(strip, 3, 291, 10, 10, 0xFF904010); // plate pressed
		fill(strip, 1, 305, 14, 14, 0xFFA08868); // crumbling floor
		fill(strip, 0, 320, 16, 16, 0xFF000000); // hole
		fill(strip, 0, 336, 16, 16, 0xFF6A4A28); // filled hole
		fill(strip, 0, 352, 16, 8, 0x60000000); // crate shadow
		fill(strip, 0, 368, 16, 16, 0xFF506070); // piston pushing left
		fill(strip, 1, 385, 14, 14, 0xFF30E060); // exit pad
		fill(strip, 0, 416, 16, 16, 0xFF203048); // HUD ends
		fill(strip, 0, 434, 16, 16, 0xFF304060); // HUD
		im[8] = strip;
		im[9] = image(16, 16, 0xFF404040); // shade strips (no tile uses them)
		// Four 11-pixel rows, one per arrow direction in ARROW order.
		BufferedImage icons = image(11, 44, 0);
		for (int d = 0; d < 4; d++)
			fill(icons, 1, d * 11 + 1, 9, 9, ARROW[d]);
		im[16] = icons;
		im[17] = image(8, 8, 0xFFFFE040); // language marker
		BufferedImage marks = image(10, 18, 0);
		fill(marks, 1, 1, 8, 7, 0xFF40E040); // completed
		fill(marks, 1, 10, 8, 7, 0xFFE04040); // locked
		im[19] = marks;
		BufferedImage run = image(16, 9, 0);
		fill(run, 0, 0, 9, 9, 0xFF40E040); // running
		fill(run, 9, 0, 7, 9, 0xFFE04040); // stopped
		im[20] = run;
		im[22] = image(10, 8, 0xFFFFFFFF); // bubble tails
		im[23] = image(10, 8, 0xFFFFFFFF);
		im[24] = image(8, 16, 0xFF203060); // world menu ticker
		// Null, so it is written as an empty record.
		im[25] = null;
		// Three skins fill slots 26 to 28; slots 29 and 30 keep the grey default.
		for (int s = 0; s < SKINS.length; s++)
			im[26 + s] = groundSheet(SKINS[s]);
		return im;
	}

	// per skin: floor, wall, high ground
	static final int[][] SKINS = {{0xFFC8B89A, 0xFF505050, 0xFFEEE2C8}, {0xFF9AA8B8, 0xFF3A4048, 0xFFC8D4E0},
		{0xFFA8C89A, 0xFF3A5030, 0xFFD0E8C0}};
	// tile table per skin: terrain and shade of tiles 0 floor, 1 wall, 2 high, 3-6 ramps rising N, S, W, E, 7 floor
	static final byte[] TILES = {0, 0, 1, 0, 32, 0, 8, 0, 16, 0, 64, 0, -128, 0, 0, 0};

	/**
	 * A 64x32 sheet of eight 16x16 cells in tile order. Row 0 holds floor, wall, high ground and
	 * the ramp rising north. Row 1 holds the ramps rising south, west and east, then floor at x
	 * 48. On each ramp cell the high half is painted on its rising side.
	 */
	static BufferedImage groundSheet(int[] c) {
		BufferedImage im = image(64, 32, c[0]);
		fill(im, 16, 0, 16, 16, c[1]);
		fill(im, 32, 0, 16, 16, c[2]);
		fill(im, 48, 0, 16, 8, c[2]); // rising north: the north half is high
		fill(im, 0, 24, 16, 8, c[2]); // rising south
		fill(im, 16, 16, 8, 16, c[2]); // rising west
		fill(im, 40, 16, 8, 16, c[2]); // rising east
		return im;
	}

	// ------------------------------------------------------------------ sprites

	/** A picture in a dynamic image slot, cut into modules (the entries of GMIDlet.pixelData). */
	static class Sheet {
		/**
		 * Dynamic image slot that this sheet's picture goes into.
		 */
		int slot;
		BufferedImage pic;
		/**
		 * Each module is {x, y, w, h}, written to /l0 one byte per value.
		 */
		List<int[]> modules = new ArrayList<int[]>();
		/**
		 * Index of this sheet's first module in the table of all modules. It is set in
		 * writeSprites once every sheet exists.
		 */
		int base;

		/**
		 * Registers the sheet in SHEETS. Creation order therefore decides module numbering and the
		 * order of sheets in /l0.
		 */
		Sheet(int slot, BufferedImage pic) {
			this.slot = slot;
			this.pic = pic;
			SHEETS.add(this);
		}

		/**
		 * Returns the module's index within this sheet, not the global one.
		 */
		int cut(int x, int y, int w, int h) {
			modules.add(new int[] {x, y, w, h});
			return modules.size() - 1;
		}
	}

	static final List<Sheet> SHEETS = new ArrayList<Sheet>();

	static class Frame {
		Sheet sheet;
		/**
		 * module is the sheet-local index; ox and oy are the drawing offset from the sprite's
		 * position.
		 */
		int module, ox, oy;

		Frame(Sheet sheet, int module, int ox, int oy) {
			this.sheet = sheet;
			this.module = module;
			this.ox = ox;
			this.oy = oy;
		}
	}

	static class Anim {
		/**
		 * loop 1 repeats the animation and 0 plays it once. delay is the number of updates per
		 * frame.
		 */
		int loop, delay;
		List<Frame> frames = new ArrayList<Frame>();

		Anim(int loop, int delay, Frame... f) {
			this.loop = loop;
			this.delay = delay;
			for (Frame x : f)
				frames.add(x);
		}
	}

	static class Def {
		int kind;
		List<Anim> anims = new ArrayList<Anim>();
		/**
		 * The sheets whose pictures are written with the Def when images are requested.
		 */
		List<Sheet> sheets = new ArrayList<Sheet>();

		Def(int kind, Sheet... s) {
			this.kind = kind;
			for (Sheet x : s)
				sheets.add(x);
		}

		/**
		 * Returns this so that animations can be chained.
		 */
		Def add(Anim a) {
			anims.add(a);
			return this;
		}
	}

	/**
	 * A frame with no sheet, written as module -1.
	 */
	static final Frame NONE = new Frame(null, -1, 0, 0);

	/**
	 * Writes a sprite record: byte kind, short x, short y, byte direction, short template -1,
	 * short animation count. Each animation follows as loop byte, delay byte and short frame
	 * count, each frame as module, ox and oy shorts, and then the sheets. The -1 template marks a
	 * record that carries its own animations.
	 */
	static void writeDef(DataOutputStream out, int kind, int x, int y, int dir, Def d, boolean withImages) throws IOException {
		out.writeByte(kind);
		out.writeShort(x);
		out.writeShort(y);
		out.writeByte(dir);
		out.writeShort(-1);
		out.writeShort(d.anims.size());
		for (Anim a : d.anims) {
			out.writeByte(a.loop);
			out.writeByte(a.delay);
			out.writeShort(a.frames.size());
			for (Frame f : a.frames) {
				// The global module index is base plus the local index. Base must already be set,
				// and every call comes after the base loop in writeSprites.
				out.writeShort(f.sheet == null ? -1 : f.sheet.base + f.module);
				out.writeShort(f.ox);
				out.writeShort(f.oy);
			}
		}
		// Without images, only a sheet count of 0 is written.
		writeSheets(out, withImages ? d.sheets : new ArrayList<Sheet>());
	}

	/**
	 * A short count, then for each sheet its slot byte and image record.
	 */
	static void writeSheets(DataOutputStream out, List<Sheet> sheets) throws IOException {
		out.writeShort(sheets.size());
		for (Sheet s : sheets) {
			out.writeByte(s.slot);
			record(out, s.pic);
		}
	}

	// template ids in /spr
	static final int PANEL = 0, HIGHLIGHT = 1, CURSOR = 2, ROBOT = 3, HELPER = 4, CRATE = 5, DOOR = 6, BLOCK = 7,
			KEY = 8, DUST = 9, SPLASH = 10, PISTON = 11, GUIDE = 12, SCENE_ROBOT = 13;
	/**
	 * The index in this list is the template id, so additions must follow the order of PANEL to
	 * SCENE_ROBOT.
	 */
	static final List<Def> TEMPLATES = new ArrayList<Def>();
	/**
	 * Kept out of TEMPLATES: the loading bar goes into /l0 and the title into the /sp__ files.
	 */
	static Def loadingBar, title;
	static final String[][] TITLES = {{"en", "Robot Arrows"}, {"ru", "\u0420\u043e\u0431\u043e\u0442\u044b"}};

	static void writeSprites() throws IOException {
		// Twenty one-shot frames with widths 5(k+1), ending at the full 100 pixels. The offset -50
		// centres the bar on its position.
		Sheet bar = new Sheet(1, image(100, 6, 0xFF40E060));
		loadingBar = new Def(0, bar);
		Anim fill = new Anim(0, 1);
		for (int k = 0; k < 20; k++)
			fill.frames.add(new Frame(bar, bar.cut(0, 0, 5 * (k + 1), 6), -50, -6));
		loadingBar.add(fill);

		// The picture is left null here and set per language before each /sp__ file is written.
		Sheet name = new Sheet(2, null);
		title = new Def(0).add(new Anim(0, 1, new Frame(name, name.cut(0, 0, 150, 28), 0, 0)));

		// the menu panel: anims 0-5 behind menus of 1-6 items, 6 behind long lists, 7 behind text pages
		BufferedImage p = image(262, 194, 0);
		// Two regions: a 102x160 left part for menus and a 156x194 right part from x 106.
		fill(p, 0, 0, 102, 160, 0xFF304878);
		fill(p, 106, 0, 156, 194, 0xFF283C64);
		Sheet panel = new Sheet(3, p);
		Def d = new Def(0, panel);
		// Animation n-1 is n items high plus 8; for 3 items that is 3 * 17 + 8 = 59.
		for (int n = 1; n <= 6; n++)
			d.add(new Anim(0, 1, new Frame(panel, panel.cut(0, 0, 98, n * ITEM + 8), -12, -168)));
		d.add(new Anim(0, 1, new Frame(panel, panel.cut(0, 0, 102, 160), 0, -160)));
		d.add(new Anim(0, 1, new Frame(panel, panel.cut(106, 0, 156, 194), -23, -156)));
		TEMPLATES.add(d);

		Sheet mark = new Sheet(4, image(8, 8, 0xFFFFE040));
		int m = mark.cut(0, 0, 8, 8);
		d = new Def(0, mark);
		for (int i = 0; i < 6; i++)
			d.add(new Anim(0, 1, NONE));
		// Animations 6 to 11 put the marker beside item i. For item 0 the y offset is 26 + 0 + 4 -
		// 208 = -178, and each further item adds 17.
		for (int i = 0; i < 6; i++) // left of item i of a short menu (drawn at 18, 208; items start at y 26)
			d.add(new Anim(0, 1, new Frame(mark, m, -12, 26 + i * ITEM + (ITEM - 8) / 2 - 208)));
		TEMPLATES.add(d);

		// Four 16x16 frames, one per colour. Their inner 12x12 is cleared to transparent, leaving
		// an outline.
		BufferedImage c = image(64, 16, 0);
		int[] cursorColours = {0xFFFFFFFF, 0xFFFFE040, 0xFFFF3030, 0xFF30FF60};
		for (int i = 0; i < 4; i++) {
			fill(c, i * 16, 0, 16, 16, cursorColours[i]);
			fill(c, i * 16 + 2, 2, 12, 12, 0);
		}
		Sheet cs = new Sheet(5, c);
		d = new Def(0, cs);
		// Each cursor animation loops, alternating between y offset 0 and 1 every 4 updates.
		for (int i = 0; i < 4; i++)
			d.add(new Anim(1, 4, new Frame(cs, cs.cut(i * 16, 0, 16, 16), 0, 0), new Frame(cs, cs.cut(i * 16, 0, 16, 16), 0, 1)));
		TEMPLATES.add(d);

		// Robot template in slot 6 and helper template in slot 7: the same art in two colours.
		TEMPLATES.add(robot(6, 0xFF3070E0));
		TEMPLATES.add(robot(7, 0xFFE08020));

		Sheet crate = new Sheet(8, image(14, 14, 0xFF8A5A28));
		TEMPLATES.add(new Def(0, crate).add(new Anim(0, 1, new Frame(crate, crate.cut(0, 0, 14, 14), -7, -14))));
		Sheet door = new Sheet(9, image(12, 14, 0xFF20C0C0));
		TEMPLATES.add(new Def(0, door).add(new Anim(0, 1, new Frame(door, door.cut(0, 0, 12, 14), -6, -14))));
		Sheet block = new Sheet(10, image(8, 8, 0xFF909090));
		int bm = block.cut(0, 0, 8, 8);
		// Animation 1 of the block draws nothing.
		TEMPLATES.add(new Def(0, block).add(new Anim(0, 1, new Frame(block, bm, -4, -8))).add(new Anim(0, 1, NONE)));

		Sheet key = new Sheet(11, image(8, 8, 0xFFFFD020));
		int km = key.cut(0, 0, 8, 8);
		// A looping 16-frame animation whose y offset follows bob, down from 4 to 1 and back.
		Anim spin = new Anim(1, 1);
		int[] bob = {4, 4, 3, 3, 2, 2, 1, 1, 1, 1, 2, 2, 3, 3, 4, 4};
		for (int k = 0; k < 16; k++)
			spin.frames.add(new Frame(key, km, 4, bob[k]));
		TEMPLATES.add(new Def(0, key).add(spin));
		Sheet dust = new Sheet(12, image(4, 4, 0xFFFFFFFF));
		int dm = dust.cut(0, 0, 4, 4);
		// One-shot with delay 2, rising 3 pixels per frame, and ending on an empty frame.
		TEMPLATES.add(new Def(0, dust).add(new Anim(0, 2, new Frame(dust, dm, -2, -18), new Frame(dust, dm, -2, -21),
				new Frame(dust, dm, -2, -24), NONE)));
		Sheet splash = new Sheet(13, image(12, 6, 0xFFB09070));
		int sm = splash.cut(0, 0, 12, 6);
		TEMPLATES.add(new Def(0, splash).add(new Anim(0, 2, new Frame(splash, sm, -6, -6), new Frame(splash, sm, -6, -9),
				new Frame(splash, sm, -6, -12), NONE)));
		Sheet arm = new Sheet(14, image(16, 16, 0xFF8090A0));
		int am = arm.cut(0, 0, 16, 16);
		// anchored at (16 * column + 8, 16 * row + 16) of the piston: down pushes the cell below, 1 the cell to the left
		TEMPLATES.add(new Def(0, arm).add(new Anim(0, 1, new Frame(arm, am, -8, 0))).add(new Anim(0, 1, new Frame(arm, am, -24, -16))));

		// Guide 24x32 in slot 15 and scene robot 20x24 in slot 16, both anchored at bottom centre.
		TEMPLATES.add(character(15, 0xFF9040C0, 24, 32));
		TEMPLATES.add(character(16, 0xFF3070E0, 20, 24));

		// Module numbering follows SHEETS order. The bar has 20 modules, so the title's base is 20
		// and the panel's is 21. The panel cuts 8 modules, so the marker's base is 29.
		int base = 0;
		for (Sheet s : SHEETS) {
			s.base = base;
			base += s.modules.size();
		}

		// One file per language holds the title Def with no images, then a separate sheet block.
		// The single name Sheet is reused by swapping its picture.
		for (String[] t : TITLES) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			// With images off, the record's sheet count is 0. The language's sheet is written
			// after it as its own block.
			writeDef(out, 0, 0, 0, 0, title, false);
			BufferedImage pic = image(150, 28, 0xFF2850A0);
			text(pic, t[1], 16, 0xFFFFFFFF);
			name.pic = pic; // the title's picture in this language, read by Sprite.readExtra
			List<Sheet> extra = new ArrayList<Sheet>();
			extra.add(name);
			writeSheets(out, extra);
			file("sp__" + t[0], b);
		}

		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		// A template count, then every template with its images.
		out.writeShort(TEMPLATES.size());
		for (Def t : TEMPLATES)
			writeDef(out, t.kind, 0, 0, 0, t, true);
		file("spr", b);
	}

	/** A robot: animations 0-2 idle down/up/side, 4/6/8 walk, 9-11 push, 12-13 exit reached, 14-15 stuck, 16-19 push on a ramp. */
	static Def robot(int slot, int colour) {
		// Row 0 holds five 12x14 poses: up, down, side, exit reached and stuck. The three push
		// poses, each 30 long with the crate, are at (0,16) and in the columns at x 60 and 74.
		BufferedImage im = image(88, 30, 0);
		int light = 0xFFF0F0F0, crate = 0xFF8A5A28;
		int[] body = {colour, colour, colour, 0xFF60F060, 0xFFF03030}; // up, down, side, exit reached, stuck
		for (int v = 0; v < 5; v++)
			fill(im, v * 12, 0, 12, 14, body[v]);
		// The light band marks the robot's front in each facing.
		fill(im, 0, 0, 12, 3, light); // the light band is the robot's front
		fill(im, 12, 11, 12, 3, light);
		fill(im, 33, 0, 3, 14, light);
		fill(im, 36, 11, 24, 3, light);
		// pushing: the crate goes one cell ahead of the robot
		fill(im, 0, 16, 12, 14, colour);
		fill(im, 9, 16, 3, 14, light);
		fill(im, 16, 16, 14, 14, crate);
		fill(im, 60, 0, 14, 14, crate);
		fill(im, 61, 16, 12, 14, colour);
		fill(im, 75, 0, 12, 14, colour);
		fill(im, 74, 16, 14, 14, crate);
		Sheet s = new Sheet(slot, im);
		int up = s.cut(0, 0, 12, 14), down = s.cut(12, 0, 12, 14), side = s.cut(24, 0, 12, 14);
		int win = s.cut(36, 0, 12, 14), stall = s.cut(48, 0, 12, 14);
		int pushSide = s.cut(0, 16, 30, 14), pushUp = s.cut(60, 0, 14, 30), pushDown = s.cut(74, 0, 14, 30);
		// Kind 1. It has twenty animations: four still, five walks, three pushes, two exit, two
		// stuck and four more pushes.
		Def d = new Def(1, s);
		d.add(new Anim(0, 1, new Frame(s, down, -6, -14)));
		d.add(new Anim(0, 1, new Frame(s, up, -6, -14)));
		d.add(new Anim(0, 1, new Frame(s, side, -6, -14)));
		d.add(new Anim(0, 1, new Frame(s, down, -6, -14)));
		for (int k : new int[] {down, down, up, up, side}) // 4 walk down, 5, 6 walk up, 7, 8 walk sideways
			d.add(new Anim(1, 2, new Frame(s, k, -6, -14), new Frame(s, k, -6, -15)));
		d.add(new Anim(0, 1, new Frame(s, pushDown, -7, -14)));
		// The 30-tall pose includes the crate above, so it is lifted by the full 30.
		d.add(new Anim(0, 1, new Frame(s, pushUp, -7, -30)));
		d.add(new Anim(0, 1, new Frame(s, pushSide, -6, -14)));
		// One-shot that flashes between the exit pose and the down pose every 2 updates.
		d.add(new Anim(0, 2, new Frame(s, win, -6, -14), new Frame(s, down, -6, -14), new Frame(s, win, -6, -14), new Frame(s, down, -6, -14)));
		d.add(new Anim(0, 1, new Frame(s, win, -6, -16)));
		d.add(new Anim(0, 2, new Frame(s, stall, -6, -14), new Frame(s, down, -6, -14), new Frame(s, stall, -6, -14)));
		d.add(new Anim(0, 1, new Frame(s, stall, -6, -14)));
		for (int k = 16; k < 20; k++)
			d.add(new Anim(0, 1, new Frame(s, pushSide, -6, -14)));
		return d;
	}

	/** A scene character: 0 still, 1 looking round, 2 talking, 3 waving. */
	static Def character(int slot, int colour, int w, int h) {
		// Three w-wide cells: plain, with a white top band of 4 pixels, and with a black line at a
		// third of the height.
		BufferedImage im = image(3 * w, h, colour);
		fill(im, w, 0, w, 4, 0xFFFFFFFF);
		fill(im, 2 * w, h / 3, w, 3, 0xFF000000);
		Sheet s = new Sheet(slot, im);
		int still = s.cut(0, 0, w, h), look = s.cut(w, 0, w, h), talk = s.cut(2 * w, 0, w, h);
		// Every frame is anchored at bottom centre, so for the 24x32 guide the offset is (-12,
		// -32). The wave raises the look pose by 3.
		return new Def(0, s).add(new Anim(0, 1, new Frame(s, still, -w / 2, -h)))
				.add(new Anim(0, 4, new Frame(s, look, -w / 2, -h), new Frame(s, still, -w / 2, -h)))
				.add(new Anim(1, 2, new Frame(s, talk, -w / 2, -h), new Frame(s, still, -w / 2, -h)))
				.add(new Anim(0, 2, new Frame(s, look, -w / 2, -h - 3), new Frame(s, still, -w / 2, -h),
						new Frame(s, look, -w / 2, -h - 3), new Frame(s, still, -w / 2, -h)));
	}

	// ------------------------------------------------------------------ /l0 and /l

	// key codes of MicroEmulator: [0] left soft, [1] right soft, [3] [4] fire, [7..10] up down left right, [11] [12] soft keys
	static final byte[] KEYS = {-6, -7, 0, -5, -5, 0, 0, -1, -2, -3, -4, -6, -7, 0, 0};

	/**
	 * Writes /l0 in this order: a short 0, the key table, FIXED, the slot count, the total module
	 * count, and the sheet count. Each sheet follows as its module count and slot, then its
	 * modules, and the loading bar record comes last.
	 */
	static void writeMain() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeShort(0);
		out.write(KEYS);
		out.writeByte(FIXED);
		int slots = 0;
		int modules = 0;
		for (Sheet s : SHEETS) {
			// The highest slot plus one; slot 16 gives 17.
			slots = Math.max(slots, s.slot + 1);
			modules += s.modules.size();
		}
		out.writeByte(slots);
		out.writeShort(modules);
		out.writeShort(SHEETS.size());
		for (Sheet s : SHEETS) {
			out.writeShort(s.modules.size());
			out.writeByte(s.slot);
			// Four bytes per module. writeByte keeps the low 8 bits, so each value must be below
			// 256, and the panel's 194 fits.
			for (int[] m : s.modules)
				for (int v : m)
					out.writeByte(v);
		}
		// The loading bar in /l0 carries its own picture.
		writeDef(out, 0, 0, 0, 0, loadingBar, true);
		file("l0", b);

		b = new ByteArrayOutputStream();
		out = new DataOutputStream(b);
		// FIXED image records, from slot 0 in order.
		for (BufferedImage im : fixedImages())
			record(out, im);
		out.writeByte(LEVELS);
		out.writeByte(LAST);
		out.writeByte(SPLASH); // splashTemplate: the crumbling floor's dust
		out.writeByte(KEY); // keyTemplate: the key pickup
		out.writeByte(0);
		out.writeByte(CURSOR); // cursorTemplate
		out.writeByte(HIGHLIGHT); // highlightTemplate
		out.writeShort(LEVELS);
		// One skin byte per level in LEVEL order. The list must hold exactly LEVELS entries to
		// match the count written above.
		for (Level l : LEVEL)
			out.writeByte(l.skin);
		out.writeShort(0); // tileData
		out.writeByte(0); // selectedLevel
		out.writeShort(11); // HUD digit widths: 0-9 and x
		for (int i = 0; i < 11; i++)
			out.writeByte(6);
		out.writeByte(1); // introStep: kind of the main robots
		out.writeByte(3); // outroStep: kind of the story world's doors
		out.writeByte(PISTON); // pistonTemplate
		out.write(new byte[6]);
		out.writeByte(PANEL); // panelTemplate
		out.writeByte(DUST); // dustTemplate
		out.writeShort(2); // checkpoints: story levels that start with a chapter scene
		// Levels 0 and 5.
		out.writeByte(0);
		out.writeByte(5);
		// Every skin gets the same TILES table.
		out.writeShort(SKINS.length); // Frames.frames: the tile table of each skin
		for (int s = 0; s < SKINS.length; s++) {
			out.writeShort(TILES.length);
			out.write(TILES);
		}
		out.writeShort(LEVELS); // hint solutions
		// Each hint is written as type, column - 1 and row - 3. For example, level 0's hint(3, 2,
		// 5) becomes bytes 3, 1 and 2.
		for (Level l : LEVEL) {
			out.writeShort(l.hints.size());
			for (int[] h : l.hints) {
				out.writeByte(h[0]);
				out.writeByte(h[1] - 1);
				out.writeByte(h[2] - 3);
			}
		}
		// Index e of each entry is fixed by its position. Tips 0 to 23 use group e and the guide
		// at (40, 210). Entries 55 to 58, 61 and 62 take their groups from the table below. All
		// other entries are empty, with group -1 written as one byte.
		out.writeShort(63); // sprite menus: tips 0-23, scenes 55-58 and 61, reward 62
		for (int e = 0; e < 63; e++) {
			int[][] who = {};
			byte[] speaker = {};
			int group = -1;
			if (e < LAST) {
				group = e;
				who = new int[][] {{GUIDE, 40, 210}};
				speaker = new byte[] {0, 0};
			} else if (e >= 55 && e != 59 && e != 60) {
				// Indexed by e - 55: 55 to 58 give 24 to 27, 61 gives 28 and 62 gives 29. The two
				// zeros belong to the skipped 59 and 60.
				int[] groups = {24, 25, 26, 27, 0, 0, 28, 29};
				group = groups[e - 55];
				who = e == 62 ? new int[][] {{SCENE_ROBOT, 88, 210}} : new int[][] {{GUIDE, 40, 210}, {SCENE_ROBOT, 130, 210}};
				speaker = e == 62 ? new byte[] {0} : e == 55 || e == 61 ? new byte[] {0, 1, 0} : e == 57 ? new byte[] {1, 0} : new byte[] {0, 1};
			}
			out.writeByte(0);
			out.writeByte(group);
			out.writeShort(speaker.length);
			out.write(speaker);
			out.writeShort(who.length);
			// Each character is a template byte, x and y shorts, and a trailing 0 byte.
			for (int[] w : who) {
				out.writeByte(w[0]);
				out.writeShort(w[1]);
				out.writeShort(w[2]);
				out.writeByte(0);
			}
		}
		// a short tone for each sound: title, music, won, stopped, menu move, chosen, -, run, plate, door, crumble, key, arrow, buzz
		int[][] tones = {{72, 300}, {60, 300}, {84, 400}, {50, 200}, {76, 40}, {80, 60}, {70, 50}, {70, 150},
			{65, 100}, {55, 200}, {40, 200}, {88, 100}, {78, 60}, {36, 150}};
		// Each sound is written as byte 5, the first value as a byte, the second as a short, byte
		// 60, short 1, its own index and short 0.
		out.writeShort(tones.length);
		for (int i = 0; i < tones.length; i++) {
			out.writeByte(5);
			out.writeByte(tones[i][0]);
			out.writeShort(tones[i][1]);
			out.writeByte(60);
			out.writeShort(1);
			out.writeByte(i);
			out.writeShort(0);
		}
		file("l", b);
	}

	// ------------------------------------------------------------------ /s

	// script commands: opcode, wait, arguments (GameLevel.runScript); the first short is the number of passes
	static final short[] NOTHING = {1};
	/**
	 * The index in SCRIPTS is the slot that Level.script selects; levels use slots 12 and 13.
	 */
	static final short[] SCENE2 = {1, 56, 0, 1, 3, 57, 2, 57, 2, 56, 3, 1, 0};
	static final short[] SCENE3 = {1, 56, 0, 1, 3, 57, 2, 57, 2, 57, 2, 56, 3, 1, 0};
	static final short[][] SCRIPTS = {NOTHING, NOTHING, NOTHING, NOTHING,
		{1, 6, 0, 3, 0, -1}, // 4: welcome at the session's first level
		SCENE3, SCENE2, SCENE2, SCENE2, NOTHING, NOTHING, SCENE3, // 5-11: intro, story world, chapters, ending
		{1, 6, 0, 2, 0, -1}, // 12: a story level's message
		{1, 6, 0, 0, 0, -1}}; // 13: a training level's own message

	static void writeScripts() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeShort(SCRIPTS.length);
		for (short[] s : SCRIPTS) {
			// The length is in bytes, two per short: NOTHING gives 2 and SCENE2 gives 26.
			out.writeShort(s.length * 2);
			for (short v : s)
				out.writeShort(v);
		}
		file("s", b);
	}

	// ------------------------------------------------------------------ levels

	/*
	 * Map: '#' wall, '.' floor, 'H' high ground, 'n' 's' 'w' 'e' ramps rising to the north, south, west, east.
	 * Robot directions: 0 up, 1 right, 2 down, 3 left. Arrow types: 0 up, 1 down, 2 left, 3 right; +4 fixed.
	 */
	static class Level {
		/**
		 * script -1 means no script block for the level.
		 */
		int skin, up, down, left, right, script = -1;
		String[] map;
		List<int[]> robots = new ArrayList<int[]>(), helpers = new ArrayList<int[]>(), doors = new ArrayList<int[]>(),
				crates = new ArrayList<int[]>(), plates = new ArrayList<int[]>(), gates = new ArrayList<int[]>(),
				keys = new ArrayList<int[]>(), holes = new ArrayList<int[]>(), pistons = new ArrayList<int[]>(),
				arrows = new ArrayList<int[]>(), hints = new ArrayList<int[]>();

		/**
		 * Registers the level in LEVEL. Its position there becomes its file name and its index in
		 * /l.
		 */
		Level(int skin, String... map) {
			this.skin = skin;
			this.map = map;
			LEVEL.add(this);
		}

		Level arrows(int up, int down, int left, int right) {
			this.up = up;
			this.down = down;
			this.left = left;
			this.right = right;
			return this;
		}

		/**
		 * Each builder appends a cell entry and returns this for chaining.
		 */
		Level robot(int c, int r, int dir) { robots.add(new int[] {c, r, dir}); return this; }
		Level helper(int c, int r, int dir) { helpers.add(new int[] {c, r, dir}); return this; }
		Level door(int c, int r) { doors.add(new int[] {c, r}); return this; }
		Level crate(int c, int r) { crates.add(new int[] {c, r}); return this; }
		/** mode 0 toggles its gate each time, 1 fires once; (lc, lr) is the gate or piston it works. */
		Level plate(int mode, int c, int r, int lc, int lr) { plates.add(new int[] {mode, c, r, lc, lr}); return this; }
		/** type 0 key gate, 2 plate gate. */
		Level gate(int type, int c, int r) { gates.add(new int[] {type, c, r}); return this; }
		Level key(int c, int r) { keys.add(new int[] {c, r}); return this; }
		/** a crumbling floor; open: a hole from the start. */
		Level hole(int c, int r, boolean open) { holes.add(new int[] {c, r, open ? 1 : 0}); return this; }
		/** dir 0 pushes the cell below, 1 the cell to the left. */
		Level piston(int dir, int c, int r) { pistons.add(new int[] {dir, c, r}); return this; }
		Level arrow(int type, int c, int r) { arrows.add(new int[] {type, c, r}); return this; }
		Level hint(int type, int c, int r) { hints.add(new int[] {type, c, r}); return this; }
		Level script(int slot) { script = slot; return this; }
	}

	static final List<Level> LEVEL = new ArrayList<Level>();

	/**
	 * Places an actor at the bottom centre of its cell: robot(2, 2, 2) gives x 2*16+8 = 40 and y
	 * 2*16+14 = 46, facing 2. Entries without a direction write 0.
	 */
	static void actor(DataOutputStream out, int kind, int[] a, int template) throws IOException {
		out.writeByte(kind);
		out.writeShort(a[0] * 16 + 8);
		out.writeShort(a[1] * 16 + 14);
		out.writeByte(a.length > 2 ? a[2] : 0);
		out.writeShort(template);
	}

	/** A count, then each entry as bytes followed by a short that the game skips. */
	static void entries(DataOutputStream out, List<int[]> list) throws IOException {
		// The number of bytes per entry is the length of its array.
		out.writeShort(list.size());
		for (int[] e : list) {
			for (int v : e)
				out.writeByte(v);
			out.writeShort(0);
		}
	}

	/**
	 * Writes one file per level, named by its index from "0" to "25". Each file holds the map, the
	 * arrow counts, the script block, 0 blocks, then robots, helpers, doors, crates, plates,
	 * gates, keys, holes, pistons and fixed arrows.
	 */
	static void writeLevels() throws IOException {
		for (int n = 0; n < LEVEL.size(); n++) {
			Level l = LEVEL.get(n);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			// The width is taken from the first row, so every row must be that long.
			out.writeByte(l.map[0].length());
			out.writeByte(l.map.length);
			for (String row : l.map)
				for (char ch : row.toCharArray())
					out.writeByte(".#Hnswe".indexOf(ch));
			out.writeByte(l.up);
			out.writeByte(l.down);
			out.writeByte(l.left);
			out.writeByte(l.right);
			// A count of 0 or 1, followed by 0 and the slot when there is a script.
			out.writeShort(l.script < 0 ? 0 : 1);
			if (l.script >= 0) {
				out.writeByte(0);
				out.writeByte(l.script);
			}
			out.writeShort(0); // blocks
			out.writeShort(l.robots.size());
			for (int[] a : l.robots) {
				// Each robot is preceded by byte 1 and short 0; helpers use byte 2.
				out.writeByte(1);
				out.writeShort(0);
				actor(out, 1, a, ROBOT);
			}
			out.writeShort(l.helpers.size());
			for (int[] a : l.helpers) {
				out.writeByte(2);
				out.writeShort(0);
				actor(out, 2, a, HELPER);
			}
			out.writeShort(l.doors.size());
			for (int[] a : l.doors)
				actor(out, l.skin == 0 ? 3 : 4, a, DOOR);
			out.writeShort(l.crates.size());
			for (int[] a : l.crates)
				actor(out, 0, a, CRATE);
			entries(out, l.plates);
			entries(out, l.gates);
			entries(out, l.keys);
			out.writeShort(l.holes.size());
			for (int[] h : l.holes) {
				out.writeByte(h[0]);
				out.writeByte(h[1]);
				out.writeShort(h[2]);
				// An open hole adds bytes 0 and 1 after its flag.
				if (h[2] > 0) {
					out.writeByte(0);
					out.writeByte(1);
				}
			}
			entries(out, l.pistons);
			entries(out, l.arrows);
			file("" + n, b);
		}
	}

	static {
		// ---- story world, levels 1-11
		new Level(0, "#########", "#.......#", "#.......#", "#.......#", "#.......#", "#.......#", "#########")
			.robot(2, 2, 2).door(6, 5).arrows(0, 0, 0, 1).hint(3, 2, 5);
		new Level(0, "#######", "#.....#", "#.#####", "#.....#", "#####.#", "#.....#", "#######")
			.robot(1, 5, 1).door(5, 1).arrows(2, 0, 1, 1).hint(0, 5, 5).hint(2, 5, 3).hint(0, 1, 3).hint(3, 1, 1);
		new Level(0, "########", "#......#", "#......#", "#..##..#", "#......#", "########")
			.robot(1, 2, 1).door(1, 4).arrow(5, 6, 2).arrows(0, 0, 1, 0).hint(2, 6, 4);
		new Level(0, "#########", "#.......#", "#.......#", "#.......#", "#.......#", "#########")
			.robot(1, 2, 1).door(7, 4).arrow(1, 4, 2).arrows(0, 0, 0, 1).hint(3, 4, 4);
		new Level(0, "#######", "#HHHHH#", "#n....#", "#.....#", "#.....#", "#######")
			.robot(1, 4, 0).door(3, 1).arrows(0, 0, 0, 1).hint(3, 1, 1);
		new Level(0, "########", "#......#", "#......#", "#......#", "#......#", "########")
			.robot(1, 1, 1).crate(3, 1).door(5, 4).arrows(0, 1, 0, 1).hint(1, 4, 1).hint(3, 4, 4);
		new Level(0, "#########", "#.......#", "#######.#", "#.......#", "#########")
			.robot(1, 1, 1).key(4, 1).gate(0, 4, 3).door(1, 3).arrows(0, 1, 1, 0).hint(1, 7, 1).hint(2, 7, 3);
		new Level(0, "#########", "#.......#", "#######.#", "#.......#", "#########")
			.robot(1, 1, 1).plate(0, 4, 1, 4, 3).gate(2, 4, 3).door(1, 3).arrows(0, 1, 1, 0).hint(1, 7, 1).hint(2, 7, 3);
		// The mode 1 plate at column 3 row 2 works the piston at column 6 row 1, which pushes down
		// onto the crate at column 6 row 2.
		new Level(0, "##########", "##########", "#........#", "#.####.###", "#.########", "##########")
			.robot(1, 4, 0).plate(1, 3, 2, 6, 1).piston(0, 6, 1).crate(6, 2).door(8, 2).arrows(0, 0, 0, 1).hint(3, 1, 2);
		// A crumbling floor at column 2, a crate at column 4, and an open hole at column 5 on row
		// 3 before the door.
		new Level(0, "##########", "#........#", "#.########", "#........#", "##########")
			.robot(1, 1, 2).hole(2, 3, false).crate(4, 3).hole(5, 3, true).door(8, 3).arrows(0, 0, 0, 1).hint(3, 1, 3);
		new Level(0, "########", "#.######", "#.######", "#......#", "########")
			.helper(1, 1, 2).robot(4, 3, 0).door(6, 3).arrows(0, 0, 0, 1).hint(3, 1, 3);
		// ---- factory world, levels 1-13
		new Level(1, "####################", "#..................#", "#..................#", "#..................#",
				"#..................#", "####################")
			.robot(1, 1, 1).robot(18, 4, 3).door(18, 2).arrows(0, 1, 0, 0).hint(1, 18, 1);
		new Level(1, "#########", "#.......#", "#.......#", "#.......#", "#.......#", "#########")
			.robot(2, 2, 1).door(6, 4).arrows(0, 1, 0, 0).script(12).hint(1, 6, 2);
		new Level(1, "#######", "#.#...#", "#.....#", "#.....#", "#######")
			.robot(1, 1, 2).door(4, 3).arrows(0, 0, 0, 1).hint(3, 1, 3);
		new Level(1, "########", "#......#", "#......#", "#......#", "########")
			.robot(1, 1, 1).door(1, 3).arrows(0, 1, 1, 0).hint(1, 6, 1).hint(2, 6, 3);
		new Level(1, "#######", "#.....#", "#####.#", "#.....#", "#######")
			.robot(1, 1, 1).key(3, 1).gate(0, 3, 3).door(1, 3).arrows(0, 1, 1, 0).hint(1, 5, 1).hint(2, 5, 3);
		new Level(1, "#########", "#.......#", "#.#######", "#.......#", "#########")
			.robot(7, 1, 3).plate(0, 4, 1, 4, 3).gate(2, 4, 3).door(7, 3).arrows(0, 1, 0, 1).hint(1, 1, 1).hint(3, 1, 3);
		new Level(1, "#########", "#.......#", "#######.#", "#.......#", "#########")
			.robot(1, 3, 1).hole(3, 1, true).crate(4, 1).hole(6, 1, false).door(1, 1).arrows(1, 0, 1, 0).hint(0, 7, 3).hint(2, 7, 1);
		new Level(1, "########", "#..eHHH#", "#.######", "#.######", "########")
			.robot(1, 3, 0).door(6, 1).arrows(0, 0, 0, 1).hint(3, 1, 1);
		new Level(1, "########", "#......#", "#......#", "#......#", "########")
			.robot(1, 1, 1).arrow(5, 5, 1).arrow(4, 5, 3).door(1, 2).arrows(0, 0, 1, 0).hint(2, 5, 2);
		// Two robots: the plate at column 4 row 1 works the gate at column 5 row 3.
		new Level(1, "#########", "#.......#", "#########", "#.......#", "##.######", "##.######", "#########")
			.robot(1, 1, 1).robot(2, 5, 0).plate(0, 4, 1, 5, 3).gate(2, 5, 3).door(7, 3).arrows(0, 0, 0, 1).hint(3, 2, 3);
		new Level(1, "#########", "#.......#", "#.......#", "#.......#", "#########")
			.robot(1, 1, 1).crate(3, 1).door(6, 3).arrows(0, 1, 0, 0).hint(1, 6, 1);
		new Level(1, "##########", "#........#", "#........#", "#........#", "##########")
			.robot(1, 1, 1).plate(1, 7, 1, 4, 3).gate(2, 4, 3).door(1, 3).arrows(0, 1, 1, 0).hint(1, 8, 1).hint(2, 8, 3);
		new Level(1, "##########", "#........#", "#######.##", "######..##", "#######.##", "#######.##", "##########")
			.robot(1, 1, 1).plate(1, 3, 1, 8, 3).piston(1, 8, 3).crate(7, 3).door(7, 5).arrows(0, 1, 0, 0).hint(1, 7, 1);
		// ---- training world, 2 levels
		new Level(2, "########", "#......#", "#......#", "#......#", "########")
			.robot(1, 1, 2).door(5, 3).arrows(0, 0, 0, 1).script(13).hint(3, 1, 3);
		// Training levels both use script slot 13.
		new Level(2, "########", "#......#", "#......#", "#......#", "########")
			.robot(1, 1, 1).crate(3, 1).door(5, 3).arrows(0, 1, 0, 0).script(13).hint(1, 5, 1);
	}
}
