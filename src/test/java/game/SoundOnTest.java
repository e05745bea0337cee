package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Jobs 2, 3 and 20: sound on at the prompt, then logo, cover and title with its music. */
public class SoundOnTest {

    @Test
    public void leftSoftKeyTurnsSoundOnAndTheTitleMusicPlays() throws Exception {
        Phone.start();
        Phone.waitForScreen(4, 30000);
        Phone.key(-6);
        // The left soft key sets the volume to 30, the level TitleMenuTest's volume page starts
        // from.
        assertEquals(30, Phone.get("app.game.core.GameCanvas", "volume"));
        Phone.waitForScreens(10000, 14, 1, 0, 2);
        assertNotNull(Phone.get("app.game.core.AudioPlayer", "player"));
    }
}
