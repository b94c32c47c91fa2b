import java.util.function.BooleanSupplier;

/** Drives the game in the headless phone the way a player does: keys, waits, and the level lists. */
public final class Game {

    private Game() {
    }

    public static GameCanvas canvas;

    /** Starts the game and answers the first questions: English, sound off. Ends at the main menu. */
    public static void start() throws Exception {
        Phone.start("GMIDlet");
        // Loading is over once the game state is 3 with a menu shown.
        waitFor("loading", () -> GameCanvas.gameState == 3 && GameCanvas.currentMenu != null);
        canvas = MenuView.display;
        // The language and sound prompts come only when there is more than one language.
        if (GameCanvas.languageCount > 1 && canvas.mainMenu != GameCanvas.currentMenu) {
            tap(-5); // the first language
            waitFor("sound prompt", () -> GameCanvas.currentMenu.flags == 1);
            tap(-7); // no sound
        }
        waitFor("main menu", () -> GameCanvas.currentMenu == canvas.mainMenu);
    }

    public static void tap(int key) throws InterruptedException {
        Phone.press(key);
        Thread.sleep(150);
        Phone.release(key);
        Thread.sleep(150);
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Each wait gives up after 30 s, saving the screen as an image first.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                try { javax.imageio.ImageIO.write(Phone.screen(), "png", new java.io.File("/tmp/fail.png")); } catch (Exception e) { }
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Moves the focus of the shown menu to item i with up/down and selects it with fire. */
    public static void select(int i) throws InterruptedException {
        MenuView m = GameCanvas.currentMenu;
        while (m.focusIndex != i) {
            // -2 moves the focus down the list, -1 up; -5 is fire.
            tap(m.focusIndex < i ? -2 : -1);
        }
        tap(-5);
    }

    /** The words of the shown menu's rows, joined. */
    public static String text() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < GameCanvas.currentMenu.items.size(); i++) {
            b.append(((DisplayItem) GameCanvas.currentMenu.items.elementAt(i)).content).append(' ');
        }
        return b.toString();
    }

    /** Chooses level n in its list as the player does, steps through its tip or scene, and waits until it is played. */
    public static void choose(int n) throws InterruptedException {
        // Training levels start at lastLevel, the Factory's worldSize levels come just before it,
        // and the Story world's run from 0.
        MenuView list = n >= GameCanvas.lastLevel ? canvas.trainingMenu
                : n >= GameCanvas.lastLevel - GameCanvas.worldSize ? canvas.factoryMenu : canvas.stageMenu;
        int first = list == canvas.trainingMenu ? GameCanvas.lastLevel
                : list == canvas.factoryMenu ? GameCanvas.lastLevel - GameCanvas.worldSize : 0;
        // With a level still played, the game is already moving on to the next one, so no menu is
        // used.
        if (GameCanvas.level == null) {
            list.focusIndex = n - first;
            canvas.handleItem((DisplayItem) list.items.elementAt(n - first), list);
        }
        enter(n);
    }

    /** Steps with OK through the tip or scenes shown before level n until the level is played. */
    public static void enter(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // Playing means a level exists and screenState is 1.
        while (GameCanvas.level == null || canvas.screenState != 1) {
            if (GameCanvas.currentMenu != null && GameCanvas.currentMenu.leftCommand != null && GameCanvas.level == null) {
                tap(-6); // OK through the tip or scene
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("level " + n + " did not start");
            }
            Thread.sleep(100);
        }
        waitFor("level " + n + " ready", () -> GameLevel.inputLocked == false);
        closeMessage(); // the welcome at the session's first level
    }

    /** Closes the level's message, once its box has grown to full size. */
    public static void closeMessage() throws InterruptedException {
        while (GameLevel.messageLines != null) {
            // Waits for full size before each fire, once per message shown.
            waitFor("message box", () -> GameLevel.dialogGrow >= 200);
            tap(-5);
        }
    }
}
