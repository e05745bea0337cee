package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 18: the shop left of the start: buy, a message when money is short, sell, back to play. */
public class ShopTest {

    @Test
    public void buyAndSell() throws Exception {
        Phone.newGame(-7);
        // Item 46 counts the gold: 200 here, and 200 less 170 leaves 30.
        Phone.walk(-4, () -> Phone.player("countItem", 46) == 200, 10000);
        Phone.walk(-3, () -> Phone.panel() == 1, 10000);

        // Item 17 at 170 gold (twice its table cost of 85), quantity 1.
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(1, Phone.player("countItem", 17));
        assertEquals(30, Phone.player("countItem", 46));
        // The second buy finds 30 gold short of 170, and message 48 shows instead.
        Phone.key(-5);
        assertEquals(48, Phone.core("messageLine"));
        Phone.key(-5);
        // Each right soft key steps back one panel: from 1 to 3, then 2, then 4, then closed.
        Phone.key(-7);
        assertEquals(3, Phone.panel());
        Phone.key(-7);
        assertEquals(2, Phone.panel());
        // Selling the first bag item, the scene's item 19, for its cost of 95.
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(0, Phone.player("countItem", 19));
        // Selling for 95 raises the gold from 30 to 125.
        assertEquals(125, Phone.player("countItem", 46));
        Phone.key(-7);
        assertEquals(4, Phone.panel());
        Phone.key(-7);
        Phone.waitFor(() -> Phone.panel() == 0 && !(Boolean) Phone.core("scriptRunning"), 3000);
    }
}
