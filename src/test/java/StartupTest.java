import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartupTest {

    /** Loading ends in the language menu on a first launch; the choice and the sound answer hold and are saved. */
    @Test
    public void firstLaunchAsksTheLanguageThenTheSound() throws Exception {
        // Record stores live in memory and the JVM is fresh, so this is a first launch.
        Phone.start("GMIDlet");
        Game.waitFor("language menu", () -> GameCanvas.gameState == 3 && GameCanvas.currentMenu != null
                && (GameCanvas.currentMenu.flags & 1024) != 0);
        assertEquals(2, GameCanvas.currentMenu.items.size());
        // Down then fire picks the second of the two languages, index 1.
        Game.tap(-2);
        Game.tap(-5);
        Game.waitFor("sound prompt", () -> GameCanvas.currentMenu.flags == 1);
        assertEquals(1, GameCanvas.languageIndex);
        assertEquals("/font__ru", BitmapFont.sLanguage);
        // 0x410 is where the Cyrillic capital letters begin.
        assertTrue(GameCanvas.texts[4].charAt(0) >= 0x410); // "Play" in Russian
        Game.tap(-7); // no
        Game.waitFor("main menu", () -> GameCanvas.currentMenu == MenuView.display.mainMenu);
        assertEquals(0, GMIDlet.getFlag(3));
        RecordStore store = RecordStore.openRecordStore("op", false);
        // Byte 0 of record 1 is expected to be 1 after choosing language 1.
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
    }
}
