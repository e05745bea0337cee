package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 2: the right soft key at the prompt turns the sound off; the title then plays nothing. */
public class SoundOffTest {

    @Test
    public void rightSoftKeyTurnsSoundOff() throws Exception {
        Phone.start();
        Phone.waitForScreen(4, 30000);
        Phone.key(-7);
        // The right soft key sets the volume to 0 at once.
        assertEquals(0, Phone.get("app.game.core.GameCanvas", "volume"));
        // The four screens must show in this order, each within 10 s.
        Phone.waitForScreens(10000, 14, 1, 0, 2);
        assertNull(Phone.get("app.game.core.AudioPlayer", "player"));
    }
}
