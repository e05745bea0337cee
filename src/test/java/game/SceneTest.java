package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: a map event starts a scene: dialogue with portraits, an actor walks, a fade, an item given. */
public class SceneTest {

    @Test
    public void mapEventPlaysAScene() throws Exception {
        Phone.newGame(-7);
        // The helper is the map's first actor.
        Phone.waitFor(() -> ((Object[]) Phone.core("actors"))[0] != null, 2000);
        Object helper = ((Object[]) Phone.core("actors"))[0];
        int helperX = Phone.figure(helper, "getPosX");

        Phone.hold(-4);
        // Walking right runs into the map event; right is held until the scene's mode reaches 2.
        Phone.waitFor(() -> (Integer) Phone.core("scene", "mode") == 2, 10000);
        Phone.release(-4);
        assertTrue((Boolean) Phone.core("scriptRunning"));
        assertTrue("a portrait speaks", (Integer) Phone.core("scene", "portraitCode") > 0);
        int x = Phone.player("getPosX");
        Thread.sleep(300);
        assertEquals("the player waits", x, Phone.player("getPosX"));

        // Each select shows a page whole, then turns to the next line; the last one closes.
        Phone.waitFor(() -> {
            // Every round presses select once and takes about 300 ms, so 10 s allows roughly 30
            // presses.
            Phone.key(-5);
            return (Integer) Phone.core("scene", "mode") == 0;
        }, 10000);
        Phone.waitFor(() -> (Integer) Phone.core("scene", "fade") > 0, 2000);
        Phone.waitFor(() -> !(Boolean) Phone.core("scriptRunning"), 5000);
        // The helper must end left of where it started.
        assertTrue("the helper walked", Phone.figure(helper, "getPosX") < helperX);
        assertEquals(1, Phone.player("countItem", 19));

        // Control returns: walking right must move the player more than 40 pixels within 3 s.
        Phone.walk(-4, () -> Phone.player("getPosX") > x + 40, 3000);
    }
}
