import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's jobs, one after the other in one running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    /**
     * Tests run in name order in one game, each starting where the one before left the menus; g
     * ends the MIDlet, so only h, which needs no menus, follows it.
     */
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        game = Game.canvas;
    }

    static void back(MenuView to) throws InterruptedException {
        Game.tap(-7);
        Game.waitFor("back", () -> GameCanvas.currentMenu == to);
    }

    /** Play with story scenes on plays the intro, whose speech steps with OK, then shows the worlds. */
    @Test
    public void a_playShowsTheIntroThenTheWorlds() throws Exception {
        Game.select(0);
        Game.waitFor("intro", () -> (GameCanvas.currentMenu.flags & 64) != 0);
        assertEquals(2, GameCanvas.sprites.length);
        // Three speeches, each waited for until it is shown and OK is offered.
        for (int said = 0; said < 3; said++) {
            final int next = said;
            Game.waitFor("speech " + said, () -> GameCanvas.textIndex == next && GameCanvas.currentMenu.leftCommand != null);
            Game.tap(-6);
        }
        Game.waitFor("worlds", () -> GameCanvas.currentMenu == game.worldMenu);
    }

    /** Each world opens its own level list; the story world plays its scene first. */
    @Test
    public void b_eachWorldOpensItsLevels() throws Exception {
        Game.select(0);
        Game.waitFor("training", () -> GameCanvas.currentMenu == game.trainingMenu);
        // One list row per training level, from lastLevel to levelCount.
        assertEquals(GameCanvas.levelCount - GameCanvas.lastLevel, game.trainingMenu.items.size());
        back(game.worldMenu);
        Game.select(1);
        Game.waitFor("factory", () -> GameCanvas.currentMenu == game.factoryMenu);
        // The Factory holds 13 levels, so the Story world has lastLevel - 13.
        assertEquals(13, game.factoryMenu.items.size());
        back(game.worldMenu);
        Game.select(2);
        Game.waitFor("story scene", () -> (GameCanvas.currentMenu.flags & 64) != 0);
        // The scene's speeches step with OK until the level list shows.
        while (GameCanvas.currentMenu != game.stageMenu) {
            Game.waitFor("speech", () -> GameCanvas.currentMenu.leftCommand != null || GameCanvas.currentMenu == game.stageMenu);
            if (GameCanvas.currentMenu != game.stageMenu) {
                Game.tap(-6);
            }
        }
        assertEquals(GameCanvas.lastLevel - 13, game.stageMenu.items.size());
        back(game.worldMenu);
        back(game.mainMenu);
    }

    /** A setting changes with left/right and is saved on Back. */
    @Test
    public void c_settingsChangeAndAreSavedOnBack() throws Exception {
        Game.select(1);
        Game.waitFor("settings", () -> (GameCanvas.currentMenu.flags & 2048) != 0);
        int speed = GMIDlet.getFlag(96);
        // Down, then right, which changes the speed setting; -3 is left.
        Game.tap(-2);
        Game.tap(-4);
        assertNotEquals(speed, GMIDlet.getFlag(96));
        // Speed settings 0, 1, 2 give move steps 2, 4, 8.
        assertEquals(new int[] {2, 4, 8}[GMIDlet.getFlag(96)], GameLevel.moveStep);
        back(game.mainMenu);
        RecordStore store = RecordStore.openRecordStore("op", false);
        // Back saves the settings: byte 1 of record 1 in store "op" holds the sound flags.
        assertEquals(GMIDlet.soundFlags, store.getRecord(1)[1]);
        store.closeRecordStore();
    }

    /** Help has two pages, turned with right and left. */
    @Test
    public void d_helpPagesTurnWithLeftAndRight() throws Exception {
        Game.select(2);
        Game.waitFor("help", () -> GameCanvas.currentMenu.rightArrow);
        String first = Game.text();
        Game.tap(-4);
        assertTrue(GameCanvas.currentMenu.leftArrow);
        assertFalse(GameCanvas.currentMenu.rightArrow);
        assertNotEquals(first, Game.text());
        Game.tap(-3);
        assertEquals(first, Game.text());
        back(game.mainMenu);
    }

    /** About ends with the MIDlet's version. */
    @Test
    public void e_aboutShowsTheVersion() throws Exception {
        Game.select(3);
        Game.waitFor("about", () -> Game.text().contains(GameCanvas.texts[25]));
        assertTrue(Game.text().trim().endsWith(GameCanvas.texts[25] + ": 1.0.0"));
        back(game.mainMenu);
    }

    /** The rewards page lists the four chapter rewards, none earned yet. */
    @Test
    public void f_rewardsListsFourRewards() throws Exception {
        Game.select(4);
        Game.waitFor("rewards", () -> Game.text().startsWith(GameCanvas.labelTexts[12]));
        // A heading row and one row per reward.
        assertEquals(5, GameCanvas.currentMenu.items.size());
        assertTrue(Game.text().endsWith(GameCanvas.texts[20] + " "));
        back(game.mainMenu);
    }

    /** Exit asks first; No goes back, Yes ends the MIDlet. */
    @Test
    public void g_exitAsksThenEnds() throws Exception {
        Game.select(5);
        Game.waitFor("exit question", () -> GameCanvas.currentMenu == game.exitMenu);
        back(game.mainMenu);
        Game.select(5);
        Game.waitFor("exit question", () -> GameCanvas.currentMenu == game.exitMenu);
        Game.tap(-6);
        // -1 is the game state once the MIDlet has ended.
        Game.waitFor("the end", () -> GameCanvas.gameState == -1);
    }

    /** Items drawn from their own parts: a caption over an inner item leaves the graphics unshifted; lines of text ids paint. */
    @Test
    public void h_captionedAndTextIdItemsPaint() throws Exception {
        Graphics g = Image.createImage(176, 220).getGraphics();
        BitmapFont.graphics = g;
        GMIDlet.graphics = g;
        DisplayItem captioned = new DisplayItem(0, -1, new DisplayItem(0, 4));
        captioned.captionIndex = 18;
        captioned.paint(g, 20);
        // The caption's drawing leaves the translation as it found it.
        assertEquals(0, g.getTranslateY());
        DisplayItem lines = new DisplayItem(8, new int[] {4, 3}, null);
        lines.paint(g, 20);
        // Two text ids make two lines of font 1.
        assertEquals(2 * BitmapFont.getFontHeight(1), lines.getHeight());
    }
}
