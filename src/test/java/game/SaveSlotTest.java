package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.core.GameCanvas;
import game.actor.Player3;

import org.junit.Test;

/** Jobs 5 and 6: a new game in an empty slot, saving, and continuing after the record is read again. */
public class SaveSlotTest {

    @Test
    public void newGameSaveAndContinue() throws Exception {
        Phone.start();
        Phone.waitForScreen(4, 30000);
        // The right soft key turns the sound off at the prompt.
        Phone.key(-7);
        Phone.waitForScreen(2, 10000);
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(1, ((int[]) Phone.core("save", "slots"))[0]);
        Phone.key(-5);
        Phone.waitForMap(0);
        // The methods below run in the phone's loader so they can call the running game directly.
        Phone.inPhone(SaveSlotTest.class, "playAndSave");
        Phone.waitForScreen(2, 3000);
        Phone.key(-5);
        Phone.inPhone(SaveSlotTest.class, "slotPageShowsTheSave");
        Phone.key(-5);
        Phone.waitForMap(0);
        Phone.inPhone(SaveSlotTest.class, "sessionRestored");
        // A new game on the used slot asks before it overwrites.
        Phone.inPhone(SaveSlotTest.class, "backToTitle");
        Phone.waitForScreen(2, 3000);
        // A down and two selects start a new game on the used slot, which must open dialog 2.
        Phone.key(-2);
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(2, Phone.core("screen", "dialogType"));
        Phone.key(-4);
        Phone.key(-5);
        // No state marks the answer being handled, so a fixed pause comes before the check.
        Thread.sleep(500);
        Phone.inPhone(SaveSlotTest.class, "notOverwritten");
    }

    /** A private field, read inside the phone (where Phone itself cannot be loaded). */
    private static Object field(Class<?> type, Object target, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static GameCore core() throws Exception {
        return (GameCore) field(GameCore.class, null, "instance");
    }

    public static void playAndSave() throws Exception {
        Player3 player = core().save.getPlayer();
        assertEquals(1, player.getLevel());
        // 150 experience must be enough to reach level 2, as checked after reloading.
        player.addExp(150);
        player.addItem(17, 3);
        player.setPosition(300, 288);
        // State 6 writes the record. The 5 items added after it must not be saved, so the count
        // read back is 3.
        core().save.changeState((byte) 6);
        player.addItem(17, 5);
        // The program starts again: the record is read from the record store.
        GameCanvas.readSaveData();
        // A fresh Session keeps nothing from memory; only what readSaveData read survives.
        core().save = new Session(core());
        GameCore.setScreen(2);
    }

    public static void slotPageShowsTheSave() throws Exception {
        assertTrue(core().save.hasSavedGame());
        // The slot page holds the saved player in GameScreen's private field.
        Player3 shown = (Player3) field(GameScreen.class, core().screen, "player");
        assertEquals(2, shown.getLevel());
        assertEquals(3, shown.countItem(17));
    }

    public static void sessionRestored() throws Exception {
        Player3 player = core().save.getPlayer();
        assertEquals(2, player.getLevel());
        assertEquals(3, player.countItem(17));
        // Only x is checked; the saved y is not compared.
        assertEquals(300, player.getPosX());
        assertEquals(0, GameData.stageIndex);
    }

    public static void backToTitle() throws Exception {
        GameCore.setScreen(2);
    }

    public static void notOverwritten() throws Exception {
        // A new game would start at level 1, so any other level shows the saved player was kept.
        assertFalse(core().save.getPlayer().getLevel() == 1);
    }
}
