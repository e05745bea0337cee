package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** Jobs 12, 16 and 20: play on the first map, items picked up, and the way to the next map. */
public class PlayTest {

    /** A figure of the player in play, through its getter. */
    private static int player(String getter, Object... args) throws Exception {
        Object value = Phone.call(Phone.core("player"), getter, args);
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : (Integer) value;
    }

    private static int x() throws Exception {
        return player("getPosX");
    }

    @Test
    public void walkJumpAttackPickUpAndChangeMap() throws Exception {
        Phone.newGame(-6);
        int ground = player("getPosY");
        Thread.sleep(300);
        assertEquals(ground, player("getPosY"));
        assertNotNull(Phone.get("app.game.core.AudioPlayer", "player"));

        Phone.walk(-4, () -> x() > 230, 20000);
        assertTrue((Integer) Phone.get("app.map.MapView", "scrollX") > 0);
        assertEquals(1, player("countItem", 17));

        Phone.hold(-1);
        Phone.waitFor(() -> player("getPosY") < ground - 20, 2000);
        Phone.release(-1);
        Phone.waitFor(() -> player("getPosY") == ground && player("hasState", 1) == 1, 3000);

        Phone.hold(-5);
        Phone.waitFor(() -> player("getState") == 11, 2000);
        Phone.release(-5);

        Phone.walk(-4, () -> (Integer) Phone.core("pendingStage") >= 0, 10000);
        Phone.waitForMap(1);
    }
}
