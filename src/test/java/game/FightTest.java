package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 13 and 14: enemies hurt and are beaten, give experience and drops; the boss is beaten. */
public class FightTest {

    /**
     * A slot of the running controller's actors array; it stays null until the map has placed that
     * actor, which is why the test waits before reading it.
     */
    private static Object actor(int id) throws Exception {
        return ((Object[]) Phone.core("actors"))[id];
    }

    /** Walks up to the target, then attacks it, facing it, until it is down. */
    private static void beat(Object target) throws Exception {
        // Each round walks 200 ms toward the target while it is more than 40 pixels off. Otherwise
        // it turns to face the target (right when dx is 0) and holds select for 700 ms. It fails
        // after 40 s.
        Phone.waitFor(() -> {
            int dx = Phone.figure(target, "getPosX") - Phone.player("getPosX");
            if (Math.abs(dx) > 40) {
                Phone.hold(dx > 0 ? -4 : -3);
                Thread.sleep(200);
                Phone.release(dx > 0 ? -4 : -3);
            } else {
                Phone.key(dx < 0 ? -3 : -4);
                Phone.hold(-5);
                Thread.sleep(700);
                Phone.release(-5);
            }
            return Phone.figure(target, "isVisible") == 0;
        }, 40000);
    }

    @Test
    public void enemiesAndBoss() throws Exception {
        // The right soft key answers the sound prompt, so this fight runs with the sound off.
        Phone.newGame(-7);
        // Walking right until a stage change is queued means the player reached the map's exit.
        Phone.walk(-4, () -> (Integer) Phone.core("pendingStage") >= 0, 25000);
        Phone.waitForMap(1);
        // Slot 2 is the last of the three enemies this test beats.
        Phone.waitFor(() -> actor(2) != null, 2000);
        Object first = actor(0);
        assertEquals(1, Phone.figure(first, "getType"));
        int maxHp = Phone.player("getMaxHp");

        beat(first);
        assertTrue("the enemy hit back", Phone.player("getHp") < maxHp);
        // One kill gives exactly 40 experience.
        assertEquals(40, Phone.player("getExp"));
        Object drop = ((Object[]) Phone.call(first, "getDrops"))[0];
        // The drop's public field is read by reflection because its class comes from the phone's
        // loader, not the test's.
        Phone.waitFor(() -> drop.getClass().getField("enabled").getBoolean(drop), 5000);
        int dropX = Phone.figure(drop, "getPosX");
        Phone.hold(dropX > Phone.player("getPosX") ? -4 : -3);
        Phone.waitFor(() -> Phone.player("countItem", 1) == 1, 5000);
        // Both directions are released because the one held above is not remembered.
        Phone.release(-4);
        Phone.release(-3);

        beat(actor(1));
        beat(actor(2));
        // Three kills must bring the player to level 2.
        assertEquals(2, Phone.player("getLevel"));

        Phone.walk(-4, () -> (Integer) Phone.core("pendingStage") >= 0, 25000);
        Phone.waitForMap(53);
        Phone.waitFor(() -> actor(0) != null, 2000);
        Object boss = actor(0);
        // A worn-down boss, and a player who can take its hits for a while.
        Phone.call(boss, "setHealth", 1);
        Phone.call(Phone.core("player"), "setHealth", 9999);
        beat(boss);
        Object loot = ((Object[]) Phone.call(boss, "getDrops"))[0];
        assertEquals(1, Phone.figure(loot, "isVisible"));

        // A flyer (type 13) far from the player, level with its home and 100 pixels off it,
        // flies back in steps.
        int playerX = Phone.player("getPosX");
        // Home is 300 pixels from the player, on the side with room. A player at 400 puts home at
        // 100; one at 200 puts it at 500.
        int home = playerX > 360 ? playerX - 300 : playerX + 300;
        Phone.call(Phone.core(), "spawnActor", 13, home, 150);
        Object flyer = actor(1);
        assertEquals(13, Phone.figure(flyer, "getType"));
        Phone.call(flyer, "setPosition", home + 100, 150);
        // After the first move the flyer must still be right of home, so it moved less than the
        // 100 pixels back.
        Phone.waitFor(() -> Phone.figure(flyer, "getPosX") != home + 100, 2000);
        assertTrue("a step, not a jump home", Phone.figure(flyer, "getPosX") > home);
    }
}
