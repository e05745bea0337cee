package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 18: the shop left of the start: buy, a message when money is short, sell, back to play. */
public class ShopTest {

    private static int player(String getter, Object... args) throws Exception {
        return (Integer) Phone.call(Phone.core("player"), getter, args);
    }

    private static int shopMode() throws Exception {
        return (Boolean) Phone.core("screen", "subPanelOpen") ? (Integer) Phone.core("screen", "subMode") : 0;
    }

    @Test
    public void buyAndSell() throws Exception {
        Phone.newGame(-7);
        Phone.walk(-4, () -> player("countItem", 46) == 200, 10000);
        Phone.walk(-3, () -> shopMode() == 1, 10000);

        // Item 17 at 170 gold (twice its table cost of 85), quantity 1.
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(1, player("countItem", 17));
        assertEquals(30, player("countItem", 46));
        Phone.key(-5);
        assertEquals(48, Phone.core("messageLine"));
        Phone.key(-5);
        Phone.key(-7);
        assertEquals(3, shopMode());
        Phone.key(-7);
        assertEquals(2, shopMode());
        // Selling the first bag item, the scene's item 19, for its cost of 95.
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(0, player("countItem", 19));
        assertEquals(125, player("countItem", 46));
        Phone.key(-7);
        assertEquals(4, shopMode());
        Phone.key(-7);
        Phone.waitFor(() -> shopMode() == 0 && !(Boolean) Phone.core("scriptRunning"), 3000);
    }
}
