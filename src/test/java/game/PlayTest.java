package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** Jobs 12, 16 and 20: play on the first map, items picked up, and the way to the next map. */
public class PlayTest {

    private static int x() throws Exception {
        return Phone.player("getPosX");
    }

    @Test
    public void walkJumpAttackPickUpAndChangeMap() throws Exception {
        Phone.newGame(-6);
        // The ground height is read once the map is loaded; the check after 300 ms shows the
        // player stands rather than falls.
        int ground = Phone.player("getPosY");
        Thread.sleep(300);
        assertEquals(ground, Phone.player("getPosY"));
        assertNotNull(Phone.get("app.game.core.AudioPlayer", "player"));

        // The walk past x 230 must scroll the map and pick up one item 17 on the way.
        Phone.walk(-4, () -> x() > 230, 20000);
        assertTrue((Integer) Phone.get("app.map.MapView", "scrollX") > 0);
        assertEquals(1, Phone.player("countItem", 17));

        Phone.hold(-1);
        Phone.waitFor(() -> Phone.player("getPosY") < ground - 20, 2000);
        Phone.release(-1);
        // Landing means being back at the same height with state 1 set.
        Phone.waitFor(() -> Phone.player("getPosY") == ground && Phone.player("hasState", 1) == 1, 3000);

        Phone.hold(-5);
        // Holding select must reach state 11 within 2 s.
        Phone.waitFor(() -> Phone.player("getState") == 11, 2000);
        Phone.release(-5);

        Phone.walk(-4, () -> (Integer) Phone.core("pendingStage") >= 0, 10000);
        Phone.waitForMap(1);
    }
}
