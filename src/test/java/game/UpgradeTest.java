package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 19: the skill upgrade at the map's left edge: a star raises the cap; then too few. */
public class UpgradeTest {

    private static int cap() throws Exception {
        return ((byte[]) Phone.call(Phone.core("player"), "getLevelCaps"))[0];
    }

    @Test
    public void starRaisesCap() throws Exception {
        Phone.newGame(-7);
        // Walking right must pick up the single item 28 before the walk left.
        Phone.walk(-4, () -> Phone.player("countItem", 28) == 1, 10000);
        // Left past the shop's panels to the upgrade.
        Phone.walk(-3, () -> {
            // Shop panels 1 to 4 opened on the way are closed with the right soft key until panel
            // 5 opens.
            if (Phone.panel() > 0 && Phone.panel() < 5) {
                Phone.key(-7);
            }
            return Phone.panel() == 5;
        }, 15000);
        assertEquals(1, cap());
        // One item 28 raises cap 0 from 1 to 2 and shows message 44.
        Phone.key(-5);
        assertEquals(2, cap());
        assertEquals(0, Phone.player("countItem", 28));
        assertEquals(44, Phone.core("messageLine"));
        Phone.key(-5);
        // With no item 28 left, the cap must stay 2 and message 45 show.
        Phone.key(-5);
        assertEquals(2, cap());
        assertEquals(45, Phone.core("messageLine"));
        Phone.key(-5);
        Phone.key(-7);
        Phone.waitFor(() -> !(Boolean) Phone.core("screen", "subPanelOpen"), 2000);
    }
}
