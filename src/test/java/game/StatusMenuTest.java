package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 17: the status menu from play: the bag heals, the system menu saves and quits. */
public class StatusMenuTest {

    @Test
    public void bagSaveAndQuit() throws Exception {
        Phone.newGame(-7);
        Phone.walk(-4, () -> Phone.player("countItem", 19) == 1, 10000);
        Phone.waitFor(() -> !(Boolean) Phone.core("scriptRunning"), 3000);
        // Health is set to 10 so the heal can be seen.
        Phone.call(Phone.core("player"), "setHealth", 10);

        Phone.key(-7);
        assertEquals(2, Phone.core("phase"));
        assertSame("the character tab shows the player", Phone.core("player"), Phone.core("screen", "player"));
        int x = Phone.player("getPosX");
        Thread.sleep(300);
        assertEquals("play waits", x, Phone.player("getPosX"));
        // The bag: its first item is the heal the scene gave.
        Phone.key(-4);
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(Phone.player("getMaxHp"), Phone.player("getHp"));
        assertEquals(0, Phone.player("countItem", 19));

        // The system menu: entry 0 saves where the player stands, entry 5 quits to the title.
        Phone.key(-7);
        // Four rights reach the system tab here; PurchaseTest needs five after opening the menu
        // from play.
        for (int tab = 2; tab <= 5; tab++) {
            Phone.key(-4);
        }
        Phone.key(-5);
        Phone.key(-5);
        Object record = Phone.type("app.game.core.GameCanvas");
        // The key is 27 << 4 | 2, that is 432 + 2 = 434; field 0 must hold the x where the player
        // stood.
        assertEquals(x, Phone.call(record, "readPacked", 27 << 4 | 2, 0));
        // Five downs move from entry 0 to entry 5.
        for (int entry = 1; entry <= 5; entry++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        // Quitting shows message 49 first; the next select leaves for the title.
        assertEquals(49, Phone.core("messageLine"));
        Phone.key(-5);
        Phone.waitForScreen(2, 3000);
    }
}
