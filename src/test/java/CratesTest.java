import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The crate rules of a level, on the Story world's crate level (6) while its robots stand still. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CratesTest {

    /**
     * The tests share one level and run in name order; b replaces the level's crates, so it runs
     * last.
     */
    static GameLevel level;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        // Index 5 is the sixth level; unlocking it lets it be chosen.
        GameCanvas.levelUnlocked[5] = 1;
        Game.choose(5);
        level = GameCanvas.level;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = GameLevel.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(level, args);
    }

    static void place(Sprite s, int col, int row) {
        s.x = col * 16 + 8;
        s.y = row * 16 + 14;
    }

    /** A robot pushing a crate that stands on the map's outermost row outward: the crate stays, the robot is stopped. */
    @Test
    public void a_crateOnTheEdgeRowCannotBePushedOffTheMap() throws Exception {
        byte[] tiles = (byte[]) field(GameLevel.map, "tiles");
        for (int col = 0; col < GameLevel.mapWidth; col++) {
            // Only the map's edge is then left to stop the crate.
            tiles[col] = 0; // the top row becomes floor
        }
        assertEquals(0, GameLevel.map.terrainAt(3 * 16, 0));
        Sprite crate = ((Sprite[]) field(level, "targets"))[0];
        place(crate, 3, 0);
        StreamRecord robot = GameLevel.boxes[0];
        place(robot, 3, 1);
        // Direction 0 faces up, toward the crate on row 0.
        robot.direction = 0;
        boolean moves = (Boolean) call("planMove", new Class<?>[] {StreamRecord.class, int.class, boolean.class}, robot, 0, true);
        assertFalse(moves);
        // 14 is the anchor of row 0: the crate has not moved.
        assertEquals(14, crate.y);
    }

    /** A crate lifted onto another keeps standing on it when a third crate stands elsewhere; a lifted crate alone drops. */
    @Test
    public void b_stackedCrateStaysOnTheOneBelow() throws Exception {
        Sprite first = ((Sprite[]) field(level, "targets"))[0];
        // Copies share the first crate's animations and images.
        Sprite below = new Sprite(first), above = new Sprite(first), alone = new Sprite(first);
        Sprite[] crates = {below, above, alone};
        for (Sprite c : crates) {
            c.prepare();
            c.pusherIndex = -1;
        }
        place(below, 4, 2);
        place(above, 4, 2);
        above.raised = true;
        above.lift = 5;
        place(alone, 2, 3);
        // alone stands raised on a cell with no crate under it.
        alone.raised = true;
        set(level, "targets", crates);
        set(level, "targetCount", 3);
        // Private, so called by reflection, like planMove.
        call("settleTargets", new Class<?>[0]);
        assertTrue(above.raised);
        assertEquals(5, above.lift);
        assertFalse(below.raised);
        assertFalse(alone.raised);
    }
}
