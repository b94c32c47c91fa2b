import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/*
 * The game's animated sprite: UI sprites (loading bar, title, menu panel, highlight, scene characters)
 * and level objects (robots, crates, doors, cursor, effects).
 *
 * Sprite record, read by read()/load(), big-endian:
 *   byte  kind            object or character type (StreamRecord reads its own prefix before the record)
 *   short x, short y      anchor; level objects stand at (16 * column + 8, 16 * row + 14)
 *   byte  direction       start direction: 0 up, 1 right, 2 down, 3 left
 *   short template        index of the template in /spr whose animations and images are shared,
 *                         or -1 when the definition follows (records read before /spr exists):
 *     short animations, each: byte loop (1 = wraps), byte delay (updates a frame lasts),
 *                             short frames, each: short module, short offsetX, short offsetY
 *       module: entry of GMIDlet.pixelData (x, y, width, height, image slot); -1 draws nothing.
 *       offset: the module's top-left corner relative to the anchor.
 *     images block: short count, each: byte slot (above GMIDlet.fixedImageCount),
 *                   then the image record that GMIDlet.readFrames reads (byte flags, short length, PNG)
 * readExtra() reads one more images block (the title's picture in /sp__<lang>).
 *
 * animations[a] = { loop, delay, frames, loopFrame, module0, offsetX0, offsetY0, module1, ... }
 */
public class Sprite {

	/**
	 * Definitions from /spr; a record with a template index shares one of these.
	 */
	public static Sprite[] templates;

	public short[][] animations;
	private int[] imageSlots;
	private byte[][] imageData;

	public int id;
	public int kind;
	public int refCount;
	public boolean active;
	public boolean visible;
	public boolean drawn;
	public Object clip;
	public Object nextClip;

	public int animation = -1;
	public int frame = -1;
	private int step;
	private int timer;
	private boolean still;
	public boolean ended;
	public boolean looping;

	public int x;
	public int y;
	public int dx;
	public int dy;
	public int direction;
	public int startDirection;
	public int startX;
	public int startY;
	public boolean raised;
	public boolean startRaised;
	public int lift;
	public int slope;
	public int keys;
	public Sprite blocker;
	public int nextX = -1;
	public int nextY = -1;
	public byte pusherIndex = -1;
	public byte carriedIndex = -1;
	public byte carryDx;
	public byte carryDy;

	private int boxTop;
	private int boxWidth;
	private int boxHeight;

	public static final void allocate(int count) {
		templates = new Sprite[count];
	}

	public Sprite() {
	}

	/**
	 * Shares the template's animations and images and copies its position; the animation state
	 * starts fresh.
	 */
	public Sprite(Sprite template) {
		share(template);
		x = template.x;
		y = template.y;
	}

	/**
	 * The arrays are shared, not copied: a change through one sprite shows in every sprite sharing
	 * them.
	 */
	private void share(Sprite template) {
		animations = template.animations;
		imageSlots = template.imageSlots;
		imageData = template.imageData;
		id = template.id;
		kind = template.kind;
	}

	public final void read(DataInputStream in) throws IOException {
		load(in);
	}

	public void load(DataInputStream in) throws IOException {
		kind = in.readByte();
		x = in.readShort();
		y = in.readShort();
		direction = startDirection = in.readByte();
		int template = in.readShort();
		// Only kind, anchor and direction come from the record; the rest is the template's.
		if (template >= 0) {
			share(templates[template]);
			return;
		}
		animations = new short[in.readShort()][];
		for (int a = 0; a < animations.length; a++) {
			int loop = in.readByte();
			int delay = in.readByte();
			int frames = in.readShort();
			// row[3], the loop frame, is never read and stays 0, so a looping animation wraps to
			// its first frame.
			short[] row = animations[a] = new short[4 + frames * 3];
			row[0] = (short) loop;
			row[1] = (short) delay;
			row[2] = (short) frames;
			for (int k = 4; k < row.length; k += 3) {
				row[k] = in.readShort();
				row[k + 1] = in.readShort();
				row[k + 2] = in.readShort();
			}
		}
		imageSlots = new int[0];
		imageData = new byte[0][];
		readExtra(in);
	}

	public final void readExtra(DataInputStream in) throws IOException {
		int count = in.readShort();
		// Appends to the images already held; earlier slots keep their place.
		int[] slots = new int[imageSlots.length + count];
		byte[][] data = new byte[slots.length][];
		System.arraycopy(imageSlots, 0, slots, 0, imageSlots.length);
		System.arraycopy(imageData, 0, data, 0, imageData.length);
		for (int i = imageSlots.length; i < slots.length; i++) {
			// Slot numbers in the record count from fixedImageCount.
			slots[i] = GMIDlet.fixedImageCount + in.readByte();
			byte flags = in.readByte();
			short length = in.readShort();
			// Kept as the image record itself so readImageSet can read it later; a 300-byte PNG
			// gives 303 bytes, with length bytes 1 and 44.
			data[i] = new byte[3 + length];
			data[i][0] = flags;
			data[i][1] = (byte) (length >> 8);
			data[i][2] = (byte) length;
			in.readFully(data[i], 3, length);
		}
		imageSlots = slots;
		imageData = data;
	}

	/** Loads the images of the frames into their slots where they are missing. */
	public final void init() {
		for (int i = 0; i < imageSlots.length; i++) {
			// Only empty slots load, so a slot shared by several sprites loads once.
			if (GMIDlet.images[imageSlots[i]] == null) {
				try {
					GMIDlet.readImageSet(new DataInputStream(new ByteArrayInputStream(imageData[i])), imageSlots[i], 0);
				} catch (IOException e) {
				}
			}
		}
	}

	public final void prepare() {
		init();
		visible = true;
	}

	/** Frees the images once no holder is left; prepare() loads them again. */
	public final void release() {
		// Clears every slot, including those shared by copies of the same template; their next
		// prepare() loads them again.
		if (--refCount <= 0) {
			for (int i = 0; i < imageSlots.length; i++) {
				GMIDlet.images[imageSlots[i]] = null;
			}
		}
	}

	public void reset() {
		rewind();
		resetState();
	}

	public final void rewind() {
		step = 0;
		timer = 0;
		ended = false;
	}

	public final void resetState() {
		dx = 0;
		dy = 0;
		lift = 0;
		slope = 0;
		raised = false;
		pusherIndex = -1;
		carriedIndex = -1;
		carryDx = 0;
		carryDy = 0;
		blocker = null;
		nextX = -1;
		nextY = -1;
	}

	public final void setIdle() {
		dx = 0;
		dy = 0;
		still = true;
	}

	public final void setAnimation(int a, boolean unused) {
		animation = frame = a;
		step = 0;
		timer = 0;
		still = false;
		ended = false;
	}

	public final void setAnim(int a, boolean unused) {
		setAnimation(a, unused);
	}

	/** Shows frame f of animation a as a still picture. */
	public final void setProgress(int a, int f) {
		animation = frame = a;
		short[] row = current();
		// The frame wraps: with 3 frames, f = 7 shows frame 1. An empty animation shows frame 0.
		step = row == null || row[2] == 0 ? 0 : f % row[2];
		still = true;
	}

	public final void setFrame(int a, int f) {
		setProgress(a, f);
	}

	public final void setVelocity(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}

	private short[] current() {
		return animations == null || animation < 0 || animation >= animations.length ? null : animations[animation];
	}

	/** Steps to the next frame: a looping animation wraps, a one-shot stays on its last frame and has ended. */
	public final void nextFrame() {
		short[] row = current();
		if (row == null)
			return;
		if (step + 1 < row[2]) {
			step++;
		} else if (row[0] != 0 || looping) {
			// A looping animation wraps to its loop frame; the looping field makes a one-shot wrap
			// too.
			step = row[3];
		} else {
			ended = true;
		}
	}

	public final void update() {
		short[] row = current();
		// A frame lasts row[1] updates: with delay 3 it changes every third update. A still sprite
		// keeps its frame but still moves.
		if (row != null && !still && ++timer >= row[1]) {
			timer = 0;
			nextFrame();
		}
		x += dx;
		y += dy;
	}

	/** Index in the current animation's row of the frame shown, or -1 when nothing is shown. */
	private int shownFrame() {
		short[] row = current();
		// Module -1 is a frame that draws nothing.
		return row == null || row[2] == 0 || row[4 + step * 3] < 0 ? -1 : 4 + step * 3;
	}

	public final void draw(int ox, int oy) {
		int k = shownFrame();
		if (k < 0)
			return;
		short[] row = animations[animation];
		// Five bytes per module in pixelData: x, y, width, height, image slot; module 7 starts at
		// byte 35.
		int p = row[k] * 5;
		byte[] d = GMIDlet.pixelData;
		javax.microedition.lcdui.Image img = GMIDlet.images[d[p + 4]];
		if (img == null)
			return;
		int w = d[p + 2] & 0xFF;
		int px = x + ox + row[k + 1];
		int transform = 0;
		if (direction == 3) {
			transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
			// Facing left mirrors the offset about the anchor: offset -8 with width 16 puts the
			// left edge at x - 8 either way.
			px = x + ox - row[k + 1] - w;
		}
		// lift draws the picture that many pixels higher without moving the anchor.
		GMIDlet.graphics.drawRegion(img, d[p] & 0xFF, d[p + 1] & 0xFF, w, d[p + 3] & 0xFF, transform,
				px, y + oy - lift + row[k + 2], Graphics.TOP | Graphics.LEFT);
	}

	public final void drawAt(int ox, int oy) {
		draw(ox, oy);
	}

	/** Takes the box of the current frame for the getters. */
	public final void measure() {
		int k = shownFrame();
		boxTop = boxWidth = boxHeight = 0;
		if (k < 0)
			return;
		short[] row = animations[animation];
		int p = row[k] * 5;
		boxTop = row[k + 2];
		boxWidth = GMIDlet.pixelData[p + 2] & 0xFF;
		boxHeight = GMIDlet.pixelData[p + 3] & 0xFF;
	}

	public final int getWidth() {
		measure();
		return boxWidth;
	}

	public final int getHeight() {
		measure();
		return boxHeight;
	}

	public final int getOffsetY() {
		measure();
		return boxTop;
	}

	public final int getMinY() {
		return getOffsetY();
	}

	public final int getMaxY() {
		measure();
		return boxTop + boxHeight;
	}

	/** Height of the whole current animation, from its highest frame top to its lowest frame bottom. */
	public final int getSpan() {
		short[] row = current();
		int top = Integer.MAX_VALUE;
		int bottom = Integer.MIN_VALUE;
		for (int k = 4; row != null && k < row.length; k += 3) {
			if (row[k] >= 0) {
				top = Math.min(top, row[k + 2]);
				bottom = Math.max(bottom, row[k + 2] + (GMIDlet.pixelData[row[k] * 5 + 3] & 0xFF));
			}
		}
		return bottom < top ? 0 : bottom - top;
	}
}
