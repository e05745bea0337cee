package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 4, 7, 8, 9, 10 and 11: the title menu, its pages, pause and exit, with the sound on. */
public class TitleMenuTest {

    /**
     * This presses down until the cursor reaches the entry, with no time limit. An entry the
     * cursor never reaches loops forever.
     */
    private static void choose(int entry) throws Exception {
        while ((Integer) Phone.core("screen", "cursorIndex") != entry) {
            Phone.key(-2);
        }
        Phone.key(-5);
    }

    @Test
    public void titleEntriesPagesPauseAndExit() throws Exception {
        Phone.start();
        Phone.waitForScreen(4, 30000);
        Phone.key(-6);
        Phone.waitForScreen(2, 10000);
        // Up from the first entry must wrap to the last, 6.
        Phone.key(-1);
        assertEquals(6, Phone.core("screen", "cursorIndex"));

        choose(5);
        Phone.waitForScreen(3, 2000);
        Phone.key(-4);
        assertEquals(1, Phone.core("screen", "listIndex"));
        // Two lefts from 1 must go to 0, then wrap to 9.
        Phone.key(-3);
        Phone.key(-3);
        assertEquals(9, Phone.core("screen", "listIndex"));
        Phone.key(-7);
        Phone.waitForScreen(2, 2000);

        choose(4);
        Phone.waitForScreen(11, 2000);
        Phone.key(-4);
        // Right raises the volume from 30 to 60. Leaving with the right soft key must restore 30,
        // so only select keeps a change.
        assertEquals(60, Phone.get("app.game.core.GameCanvas", "volume"));
        Phone.key(-7);
        Phone.waitForScreen(2, 2000);
        assertEquals(30, Phone.get("app.game.core.GameCanvas", "volume"));
        choose(4);
        Phone.key(-3);
        Phone.key(-5);
        Phone.waitForScreen(2, 2000);
        assertEquals(0, Phone.get("app.game.core.GameCanvas", "volume"));
        // Right and select set the volume back from 0, so the music checks below have sound.
        choose(4);
        Phone.key(-4);
        Phone.key(-5);
        Phone.waitForScreen(2, 2000);

        choose(3);
        Phone.waitForScreen(12, 2000);
        Phone.key(-7);
        Phone.waitForScreen(2, 2000);

        assertNotNull(Phone.get("app.game.core.AudioPlayer", "player"));
        // Pausing must stop the music player; the left soft key must bring it back within 2 s.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertNull(Phone.get("app.game.core.AudioPlayer", "player"));
        Thread.sleep(300);
        Phone.key(-6);
        Phone.waitFor(() -> Phone.get("app.game.core.AudioPlayer", "player") != null, 2000);

        MIDlet game = MIDletBridge.getCurrentMIDlet();
        // Entry 6 exits. Phone.start will not start the game again afterwards, as its loader is
        // already set.
        choose(6);
        Phone.waitFor(() -> (Boolean) Phone.get("app.game.core.GameCanvas", "stopRequested"), 2000);
        assertNull(Phone.get("app.game.core.AudioPlayer", "player"));
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game, 5000);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
