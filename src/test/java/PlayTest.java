/*
 * Plays one running game through the Story world's first level, then the pause, cheat and camera
 * controls, and checks the results in the static fields of GameCanvas and GameLevel. JUnit runs
 * the methods in name order, so the a_ to i_ prefixes set the sequence. Each test starts from the
 * state the previous one left: the level entered in b_, the arrow taken back in c_, the hint laid
 * in e_ and the win in f_. start() runs once and leaves the stage menu showing. The helpers read
 * the tile grid and private GameLevel fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing the Story world's first level and the in-level jobs, one after the other in one running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * Captured once in start(); its menus are compared by identity with GameCanvas.currentMenu.
     */
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        game = Game.canvas;
        Game.select(0); // Play: the intro, then the worlds
        // Presses the left soft key through the intro until the world menu is the current one.
        okUntil(game.worldMenu);
        Game.select(2); // Story: its scene, then its levels
        okUntil(game.stageMenu);
    }

    /**
     * Loops until the given menu is current, compared by identity. Each pass waits until the
     * current menu offers a left command or already is the target. It presses -6, the left soft
     * key, only when the target is not yet showing.
     */
    static void okUntil(MenuView shown) throws InterruptedException {
        while (GameCanvas.currentMenu != shown) {
            Game.waitFor("OK", () -> GameCanvas.currentMenu.leftCommand != null || GameCanvas.currentMenu == shown);
            if (GameCanvas.currentMenu != shown) {
                Game.tap(-6);
            }
        }
    }

    /**
     * tileFlags is row-major with mapWidth columns: on the 9-wide first level, column 2 row 4 is
     * index 4 * 9 + 2 = 38.
     */
    static int cell(int col, int row) {
        return GameLevel.tileFlags[row * GameLevel.mapWidth + col];
    }

    /**
     * Each char goes to Game.tap as its code, so '#', '*' and the digits arrive as 35, 42 and
     * 48..57, the key codes listed in Phone.press.
     */
    static void type(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            Game.tap(keys.charAt(i));
        }
    }

    /**
     * Reads a static int field of GameLevel by name, private ones included through setAccessible.
     * The null receiver works only for a static field, and a missing name throws
     * NoSuchFieldException.
     */
    static int hidden(String name) throws Exception {
        Field f = GameLevel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** A locked level is not started. */
    @Test
    public void a_lockedLevelIsRefused() throws Exception {
        // Index 5 starts at 0; f_ expects it to become 1 once the first level is won.
        assertEquals(0, GameCanvas.levelUnlocked[5]);
        Game.select(5);
        // A fixed wait gives the game time to act on the choice before the test checks that no
        // level began.
        Thread.sleep(500);
        assertTrue(GameCanvas.currentMenu == game.stageMenu && GameCanvas.level == null);
    }

    /** The chosen level comes with its chapter scene and tip, then loads its own board. */
    @Test
    public void b_chosenLevelComesWithSceneAndTip() throws Exception {
        Game.select(0);
        Game.waitFor("chapter scene", () -> GameCanvas.sprites != null && GameCanvas.sprites.length == 2);
        Game.waitFor("tip", () -> {
            // The soft key is pressed only while a command is offered and the scene's two sprites
            // still show, so the presses stop once the tip's single sprite is up.
            if (GameCanvas.currentMenu.leftCommand != null && GameCanvas.sprites.length == 2) {
                Phone.press(-6);
                Phone.release(-6);
            }
            return GameCanvas.sprites.length == 1;
        });
        Game.enter(0);
        assertEquals(0, GameCanvas.selectedLevel);
        // 9 is the width of level 0's map in MakeData.
        assertEquals(9, GameLevel.mapWidth);
    }

    /** The cursor moves, lays an arrow from the count, is refused at 0, and takes its own arrow back. */
    @Test
    public void c_cursorLaysAndTakesBackArrows() throws Exception {
        // The cursor's y is 16 per row: 48 is row 3, 64 row 4 and 80 row 5, the rows checked
        // through cell(2, 4) and cell(2, 5).
        assertEquals(48, GameLevel.player.y); // in front of the robot
        Game.tap(-2);
        Game.waitFor("cursor down", () -> GameLevel.player.y == 64);
        Game.tap(-5);
        Game.waitFor("holding", () -> GameLevel.player.animation == 3);
        Game.tap(-4);
        Game.waitFor("arrow laid", () -> cell(2, 4) == 263);
        // Level 0 has one right arrow, so laying it takes the count from 1 to 0.
        assertEquals(0, GameCanvas.level.countRight);
        Game.tap(-2);
        Game.waitFor("cursor down", () -> GameLevel.player.y == 80);
        Game.tap(-5);
        Game.waitFor("holding", () -> GameLevel.player.animation == 3);
        // With the count at 0 this press lays nothing: the cell stays 0 and the cursor keeps
        // animation 3.
        Game.tap(-4);
        Thread.sleep(300);
        assertEquals(0, cell(2, 5));
        assertEquals(3, GameLevel.player.animation);
        Game.tap(-5);
        Game.waitFor("put down", () -> GameLevel.player.animation == 0);
        // Back up onto row 4, where the laid arrow gives animation 1.
        Game.tap(-1);
        Game.waitFor("on the arrow", () -> GameLevel.player.animation == 1);
        Game.tap(-5);
        Game.waitFor("taken back", () -> cell(2, 4) == 0);
        // Taking the arrow back returns it to the count.
        assertEquals(1, GameCanvas.level.countRight);
    }

    /** The right soft key runs the robots and stops them; a run in which every robot stops ends with the stall message. */
    @Test
    public void d_runStopAndStall() throws Exception {
        // The level's first box record is its robot, placed by MakeData at column 2 row 2 facing
        // down.
        StreamRecord robot = GameLevel.boxes[0];
        int startY = robot.y;
        Game.tap(-7);
        Game.waitFor("running", () -> robot.y > startY);
        // The second press stops the run. The wait also needs input unlocked, so the next press is
        // taken.
        Game.tap(-7);
        Game.waitFor("back at the start", () -> robot.y == startY && !GameLevel.inputLocked);
        // The arrow was taken back in c_, so nothing turns the robot and this run stalls.
        Game.tap(-7);
        Game.waitFor("stall message", () -> GameLevel.messageLines != null);
        // The message's first line must begin menu text 0 or 1.
        assertTrue(GameCanvas.menuTexts[0].startsWith(GameLevel.messageLines[0])
                || GameCanvas.menuTexts[1].startsWith(GameLevel.messageLines[0]));
        Game.closeMessage();
        Game.waitFor("back at the start", () -> robot.y == startY && !GameLevel.inputLocked);
    }

    /** 0 offers a hint, Yes lays the solution's next arrow, and the hints run out. */
    @Test
    public void e_hintsUntilTheyRunOut() throws Exception {
        Game.tap('0');
        Game.waitFor("offer", () -> GameCanvas.hintOffered);
        Game.tap(-6);
        // Level 0's single hint is a right arrow at column 2 row 5, and it uses up the one right
        // arrow.
        Game.waitFor("hint laid", () -> cell(2, 5) == 263);
        assertEquals(0, GameCanvas.level.countRight);
        // No hint is left, so the answer is a message whose first line begins label text 11.
        Game.tap('0');
        Game.waitFor("no more hints", () -> GameLevel.messageLines != null);
        assertTrue(GameCanvas.labelTexts[11].startsWith(GameLevel.messageLines[0]));
        Game.closeMessage();
    }

    /** Reaching the exit wins: the level is completed, the next one unlocked, and both saved. */
    @Test
    public void f_winningUnlocksAndSaves() throws Exception {
        // From column 2 row 2 the robot walks down to row 5, the hint's arrow turns it right, and
        // it reaches the door at column 6 row 5.
        Game.tap(-7);
        Game.waitFor("exit message", () -> GameLevel.levelWon && GameLevel.messageLines != null);
        Game.closeMessage();
        // These checks read levelUnlocked as 2 for completed, 1 for unlocked and 0 for locked.
        Game.waitFor("completed", () -> GameCanvas.levelUnlocked[0] == 2);
        assertEquals(1, GameCanvas.levelUnlocked[5]);
        Game.waitFor("next level's tip", () -> GameCanvas.gameState == 3 && GameCanvas.levelIndex == 1
                && (GameCanvas.currentMenu.flags & 64) != 0);
        // Record 1 of the store "op" keeps one byte per level from offset 3: saved[3] is level 0
        // and saved[8] is level 5.
        RecordStore store = RecordStore.openRecordStore("op", false);
        byte[] saved = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(2, saved[3]);
        assertEquals(1, saved[3 + 5]);
    }

    /** Pause and continue, restart, and quitting to the level list and to the main menu, each after its question. */
    @Test
    public void g_pauseRestartAndQuit() throws Exception {
        // Goes from the tip that f_ left on screen into level 1.
        Game.enter(1);
        Game.tap(-6);
        Game.waitFor("paused", () -> GameCanvas.currentMenu == game.pauseMenu);
        Game.select(0);
        Game.waitFor("playing", () -> game.screenState == 1);
        // Kept so that the restart shows as a new GameLevel instance.
        GameLevel level = GameCanvas.level;
        Game.tap(-6);
        Game.waitFor("paused", () -> GameCanvas.currentMenu == game.pauseMenu);
        Game.select(1);
        Game.waitFor("restarted", () -> GameCanvas.level != level && game.screenState == 1);
        Game.tap(-6);
        Game.waitFor("paused", () -> GameCanvas.currentMenu == game.pauseMenu);
        // Pause items 4 and 5 each bring up a question menu, told apart by its flags value, and -6
        // answers it.
        Game.select(4);
        Game.waitFor("question", () -> GameCanvas.currentMenu.flags == 8192);
        Game.tap(-6);
        Game.waitFor("level list", () -> GameCanvas.currentMenu == game.stageMenu && GameCanvas.level == null);
        // Enters level 1 again from the level list, so the pause menu can quit to the main menu.
        Game.choose(1);
        Game.tap(-6);
        Game.waitFor("paused", () -> GameCanvas.currentMenu == game.pauseMenu);
        Game.select(5);
        Game.waitFor("question", () -> GameCanvas.currentMenu.flags == 4096);
        Game.tap(-6);
        Game.waitFor("main menu", () -> GameCanvas.currentMenu == game.mainMenu && GameCanvas.level == null);
    }

    /** The cheat codes typed between # and * in a level. */
    @Test
    public void h_cheats() throws Exception {
        Game.choose(1);
        // Each code is typed between # and *. The assertion after it checks the effect: here all
        // four arrow counts at 9.
        type("#446636673*");
        GameLevel level = GameCanvas.level;
        assertEquals("9 9 9 9", level.countUp + " " + level.countDown + " " + level.countLeft + " " + level.countRight);
        type("#865625255*");
        for (int i = 0; i < GameCanvas.levelCount; i++) {
            assertEquals(2, GameCanvas.levelUnlocked[i]);
        }
        // Typing the same code twice switches to language 1 with the font /font__ru, then back to
        // 0 with /font.
        type("#59*");
        assertEquals(1, GameCanvas.languageIndex);
        assertEquals("/font__ru", BitmapFont.sLanguage);
        type("#59*");
        assertEquals(0, GameCanvas.languageIndex);
        assertEquals("/font", BitmapFont.sLanguage);
        type("#57*");
        // After this code the store "op" is no longer listed.
        assertTrue(RecordStore.listRecordStores() == null || !java.util.Arrays.asList(RecordStore.listRecordStores()).contains("op"));
        type("#56*");
        // The level ends and the game moves on to level index 2.
        Game.waitFor("level ended", () -> GameCanvas.level != level && GameCanvas.levelIndex == 2);
    }

    /** During a run, left and right choose the robot the camera follows. */
    @Test
    public void i_cameraFollowsTheChosenRobot() throws Exception {
        Game.waitFor("menus", () -> GameCanvas.gameState == 3 && GameCanvas.level == null);
        Thread.sleep(1000);
        // Level 11 in MakeData's order is the first factory level. Its second robot is at column
        // 18, so x = 18 * 16 + 8 = 296.
        Game.choose(11);
        Game.tap(-7);
        Game.tap(-4);
        // Pressing right during the run moves the selection from robot 0 to robot 1.
        assertEquals(1, hidden("selectedActor"));
        Game.waitFor("camera on the second robot", () -> {
            try {
                // A view centre past 200 shows the camera moving toward the second robot at x 296.
                return hidden("viewCenterX") > 200;
            } catch (Exception e) {
                return false;
            }
        });
        // With two robots, a second press of right wraps the selection back to 0.
        Game.tap(-4);
        assertEquals(0, hidden("selectedActor"));
    }
}
