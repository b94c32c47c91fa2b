import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest {

    @Test
    public void gameReachesItsMenu() throws Exception {
        Phone.start("GMIDlet");
        long end = System.currentTimeMillis() + 30000;
        while (GameCanvas.gameState != 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(3, GameCanvas.gameState);
    }
}
