import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every level, chosen from its list, won by laying its own hint solution in full and running the robots. */
public class LevelsTest {

    @Test
    public void eachLevelsHintSolutionWinsIt() throws Exception {
        Game.start();
        // Flag 96 at 2 gives a move step of 8, the largest of 2, 4, 8.
        GMIDlet.setFlag(96, 2); // fastest robots
        for (int n = 0; n < GameCanvas.levelCount; n++) {
            // 1 unlocks the level; 2 marks it completed, which is waited for below.
            GameCanvas.levelUnlocked[n] = 1;
            Game.choose(n);
            int hints = GameCanvas.hintTypes[n].length;
            assertTrue("level " + n + " has a hint solution", hints > 0);
            for (int h = 0; h < hints; h++) {
                if (n < GameCanvas.lastLevel) {
                    // In the Story and Factory worlds key 48 offers one hint and -6 accepts it.
                    Game.tap(48);
                    Game.waitFor("hint offer", () -> GameCanvas.hintOffered);
                    Game.tap(-6);
                    Game.waitFor("hint laid", () -> !GameCanvas.hintOffered);
                } else {
                    GameCanvas.level.layHint(); // the training world offers no hints
                }
            }
            // -7 runs the robots on the laid solution.
            Game.tap(-7);
            final int level = n;
            Game.waitFor("level " + n + " won", () -> GameLevel.levelWon && GameLevel.messageLines != null);
            Game.closeMessage();
            Game.waitFor("level " + n + " completed", () -> GameCanvas.levelUnlocked[level] == 2);
            // the game goes on by itself: to the next level's tip or a scene, or straight into the next training
            // level; after the last one, into the Factory's first level
            int next = n + 1 == GameCanvas.levelCount ? GameCanvas.lastLevel - GameCanvas.worldSize : n + 1;
            Game.waitFor("the screen after level " + n, () -> GameCanvas.level == null ? GameCanvas.gameState == 3 : GameCanvas.levelIndex == next);
            Thread.sleep(1000);
            if (n == 9) { // the end of chapter 1: its reward is recorded and its scene shown
                assertEquals(1, GameCanvas.rewardsEarned[0]);
                String shown = (String) ((DisplayItem) GameCanvas.currentMenu.items.elementAt(0)).content;
                assertTrue(GameCanvas.itemTexts[29][0].startsWith(shown.trim()));
            }
            if (n == GameCanvas.lastLevel - GameCanvas.worldSize - 1) { // the Story world's end: the ending scene
                assertEquals(2, GameCanvas.sprites.length);
            }
        }
    }
}
