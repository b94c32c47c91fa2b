/*
 * Checks Sprite and StreamRecord against the emulator's real MIDP Image, with Phone started once
 * for the class. record() builds a sprite record in bytes. It carries its own animations and a PNG
 * only when the template id is negative, and it ends with a marker byte 99. Each test can read
 * that byte next to prove that the reader consumed exactly the record. The tests cover reading,
 * stepping and ending animations, sharing through Sprite.templates, counted release of
 * GMIDlet.images, mirrored drawing, and reading images with several frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the game's Sprite: records, animation, templates, images. */
public class SpriteTest {

    /**
     * Opaque ARGB colours, compared with pixels read back after drawing.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    /** A sprite record defining two animations over an 8x4 picture (left half red, right half blue) in dynamic slot 0. */
    static byte[] record(int template) throws Exception {
        // The widths asserted in the tests show module 0 as 8 wide and module 1 as 4 wide.
        GMIDlet.allocateImages(2, 2);
        GMIDlet.pixelData = new byte[] {0, 0, 8, 4, 2, 0, 0, 4, 4, 2};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // Header: byte kind 5, short x 40, short y 30, byte direction 3, short template id. This
        // is the layout that MakeData.writeDef writes.
        out.writeByte(5);
        out.writeShort(40);
        out.writeShort(30);
        out.writeByte(3);
        out.writeShort(template);
        // A negative id means the record holds its own animations and sheet; 0 points at
        // Sprite.templates[0].
        if (template < 0) {
            out.writeShort(2);
            out.write(new byte[] {0, 1, 0, 3}); // one-shot, 3 frames: modules 1, 1, 0
            // Each frame is three shorts: module, x offset, y offset.
            out.write(new byte[] {0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            out.write(new byte[] {1, 2, 0, 2}); // looping, 2 frames lasting 2 updates
            out.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0});
            // Left half red and right half blue, so a mirrored draw shows in which colour comes
            // first.
            BufferedImage pic = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < 8; x++)
                for (int y = 0; y < 4; y++)
                    pic.setRGB(x, y, x < 4 ? RED : BLUE);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(pic, "png", png);
            // One sheet: a short count, slot byte 0, then an image record of flags 0, a short
            // length and the PNG. The tests expect it in GMIDlet.images[2].
            out.writeShort(1);
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(png.size());
            out.write(png.toByteArray());
        }
        out.writeByte(99); // what follows the record
        return b.toByteArray();
    }

    @Test
    public void streamRecordReadsItsPrefixThenTheWholeSpriteRecord() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Five prefix bytes that StreamRecord reads before the sprite record.
        b.write(new byte[] {7, 0, 2, 1, 1});
        b.write(record(-1));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
        StreamRecord robot = new StreamRecord();
        robot.read(in);
        // Reading 99 next proves that the whole record was consumed, sheet included.
        assertEquals(99, in.readByte());
        assertEquals(5, robot.kind);
        assertEquals(40, robot.x);
        assertEquals(30, robot.y);
        assertEquals(3, robot.startDirection);
        assertEquals(2, robot.animations.length);
    }

    @Test
    public void aOneShotAnimationEndsOnItsLastFrameWhileALoopWraps() throws Exception {
        Sprite s = new Sprite();
        s.read(new DataInputStream(new ByteArrayInputStream(record(-1))));
        // Each update moves the sprite by (2, -1).
        s.setVelocity(2, -1);
        s.setAnimation(0, false);
        for (int i = 0; i < 2; i++) {
            assertEquals(4, s.getWidth());
            assertFalse(s.ended);
            s.update();
        }
        // The third frame shows module 0, 8 wide, and the one-shot holds it on later updates.
        for (int i = 0; i < 3; i++) {
            s.update();
            assertEquals(8, s.getWidth());
        }
        assertTrue(s.ended);
        // Five updates at (2, -1) take x from 40 to 50 and y from 30 to 25.
        assertEquals(40 + 10, s.x);
        assertEquals(30 - 5, s.y);
        s.setAnimation(1, false);
        // Animation 1 has delay 2 over modules 0 and 1, so each width lasts two updates before the
        // loop wraps.
        int[] widths = {8, 8, 4, 4, 8, 8, 4};
        for (int w : widths) {
            assertEquals(w, s.getWidth());
            s.update();
        }
        assertFalse(s.ended);
        s.setProgress(0, 4); // a still frame, wrapped into the animation
        s.update();
        assertEquals(4, s.getWidth());
    }

    @Test
    public void copiesShareTheTemplateButKeepTheirOwnState() throws Exception {
        Sprite template = new Sprite();
        template.read(new DataInputStream(new ByteArrayInputStream(record(-1))));
        // One template slot. record(0) then refers to it instead of carrying its own animations.
        Sprite.allocate(1);
        Sprite.templates[0] = template;
        Sprite copy = new Sprite(template);
        Sprite placed = new Sprite();
        placed.read(new DataInputStream(new ByteArrayInputStream(record(0))));
        // The animation array is shared by the copy constructor and by the template reference.
        assertSame(template.animations, copy.animations);
        assertSame(template.animations, placed.animations);
        copy.setAnimation(1, false);
        copy.x = 7;
        // The template keeps animation -1 and x 40, although the copy changed both.
        assertEquals(-1, template.animation);
        assertEquals(40, template.x);
        assertEquals(3, placed.direction);
    }

    @Test
    public void releaseFreesTheImagesOnceNoHolderIsLeftAndPrepareLoadsThemAgain() throws Exception {
        Sprite s = new Sprite();
        s.read(new DataInputStream(new ByteArrayInputStream(record(-1))));
        // One holder before init. A second holder is added before the releases.
        s.refCount = 1;
        s.init();
        assertNotNull(GMIDlet.images[2]);
        s.refCount++;
        s.release();
        assertNotNull(GMIDlet.images[2]);
        // The last release, with no holder left, empties slot 2.
        s.release();
        assertNull(GMIDlet.images[2]);
        s.prepare();
        assertNotNull(GMIDlet.images[2]);
        assertTrue(s.visible);
    }

    @Test
    public void drawPlacesTheFrameAtItsOffsetLiftedAndMirroredWhenFacingLeft() throws Exception {
        Sprite s = new Sprite();
        s.read(new DataInputStream(new ByteArrayInputStream(record(-1))));
        s.prepare();
        // Frame 2 of animation 0 is module 0, the whole 8x4 picture.
        s.setProgress(0, 2);
        s.lift = 5;
        Image screen = Image.createImage(100, 100);
        GMIDlet.graphics = screen.getGraphics();
        s.draw(10, 20); // facing left: x 50 - 8 .. 50, y 50 - 5
        int[] row = new int[8];
        // Facing left (direction 3 from the record), the picture ends at x 40 + 10 = 50 and starts
        // at 42, on row 30 + 20 - 5 = 45. It is mirrored, so blue comes first.
        screen.getRGB(row, 0, 8, 42, 45, 8, 1);
        assertEquals(BLUE, row[0]);
        assertEquals(RED, row[7]);
        // Facing right, it starts at x 50 and is not mirrored, so red comes first.
        s.direction = 1;
        s.draw(10, 20);
        screen.getRGB(row, 0, 8, 50, 45, 8, 1);
        assertEquals(RED, row[0]);
        assertEquals(BLUE, row[7]);
    }

    /** A two-frame image whose second frame gives its patch count in the long form (0, then a short). */
    @Test
    public void framesWithALongPatchCountAreReadWholeOnBothPaths() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeByte(2); // several frames
        out.writeShort(png.size());
        out.write(png.toByteArray());
        out.writeShort(2);
        // Byte 0, then short 1: the second frame's patch count in the long form.
        out.writeByte(0);
        out.writeShort(1);
        out.writeShort(0);
        out.writeByte(png.toByteArray()[0]);
        out.writeByte(99); // what follows the record
        // frameOffset -1 and 0 take the two reading paths. Each must stop at the marker and leave
        // flag 2 and an image in slot 2.
        for (int frameOffset = -1; frameOffset <= 0; frameOffset++) {
            // Allocated again on each pass, so the second path starts from empty slots.
            GMIDlet.allocateImages(2, 2);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
            GMIDlet.readFrames(in, GMIDlet.images, GMIDlet.imageFlags, 2, frameOffset);
            assertEquals(99, in.readByte());
            assertEquals(2, GMIDlet.imageFlags[2]);
            assertNotNull(GMIDlet.images[2]);
        }
    }
}
