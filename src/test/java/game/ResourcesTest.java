package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.codec.cache.GroupCache;
import app.game.core.AudioPlayer;
import app.game.core.ScrollText;
import app.map.MapView;
import app.resource.SpriteBank;
import app.script.engine.ScriptPlayer;
import game.actor.Hazard;
import game.actor.Mission;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Every resource file, read through the game's own loaders inside the phone. */
public class ResourcesTest {

    @Test
    public void everyFileLoads() throws Exception {
        Phone.start();
        Phone.waitForScreen(4, 30000);
        // Run through the phone's loader so the loaders read the running game's statics, such as
        // GameCore.resources.
        Phone.inPhone(ResourcesTest.class, "readAll");
        // A bank whose key byte is 3: count, offsets and payload bytes are each stored shifted.
        Files.write(Paths.get("target/test-classes/keyed"), new byte[] { 3, 0, 5, 0, 0, 0, 0, 0, 0, 0, 7, 4, 5, 6, 7 });
        // The file goes into target/test-classes, which is on the phone's app classpath, so
        // SpriteBank finds it by name.
        Phone.inPhone(ResourcesTest.class, "readKeyedAndInPieces");
    }

    public static void readKeyedAndInPieces() throws Exception {
        // The payload comes back with the key taken off: 4, 5, 6, 7 less 3 gives 1, 2, 3, 4.
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, new SpriteBank("keyed").getData());
        // A stream that hands over one byte a call, as buffered or network streams may.
        ScrollText text = new ScrollText();
        text.loadText(new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 2, 2, 2, 0, 0, 0, 4, 'a', 'b', 'c', 'd' }) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        }));
        assertEquals("cd", text.getLine(1));
    }

    public static void readAll() throws Exception {
        // The SpriteTable arrays are read as parallel, one index for name and width.
        for (int i = 0; i < SpriteTable.spriteIds.length; i++) {
            images(new SpriteBank(SpriteTable.spriteNames[i], SpriteTable.spriteWidths[i], 0), SpriteTable.spriteWidths[i]);
        }
        for (int i = 0; i < GameData.mapPicNames.length; i++) {
            images(new SpriteBank(GameData.mapPicNames[i], GameData.mapPicPreloadCounts[i], 0), GameData.mapPicPreloadCounts[i]);
        }
        images(new SpriteBank("load", 8, 5), 8);
        for (int i = 0; i < ResourceIds.resourceNames.length; i++) {
            GroupCache groups = new GroupCache(new SpriteBank(ResourceIds.resourceNames[i]), 5);
            // Every group id below the resource's size must select a group with a width.
            for (int id = 0; id < ResourceIds.resourceSizes[i]; id++) {
                groups.selectGroup(id);
                assertTrue(ResourceIds.resourceNames[i] + " " + id, groups.getCurrentWidth() > 0);
            }
        }
        GroupCache cover = new GroupCache("coverdata", 50);
        // The coverdata count of 27 is fixed in this test.
        for (int id = 0; id < 27; id++) {
            cover.selectGroup(id);
            assertTrue("coverdata " + id, cover.getCurrentHeight() > 0);
        }
        ScrollText text = new ScrollText();
        for (int entry = 1; entry <= 152; entry++) {
            // Entry 13 is not text; it is read below as the hazard table.
            if (entry == 13) {
                continue;
            }
            text.loadText(GameCore.resources.seekStream(entry));
            assertTrue("pack text " + entry, text.getLine(0).length() > 0);
        }
        Hazard.loadTable(GameCore.resources.seekStream(13));
        assertTrue(Hazard.getName(17).length() > 0);
        assertNotNull(new Mission(0).getRequiredItems());
        MapView map = new MapView();
        for (int pack = 0; pack < 6; pack++) {
            map.loadBin(pack);
        }
        // A pack that is not there must give null rather than throw.
        assertNull("a pack that is not there", map.openBin("missing", 0, 0));
        map.openBin("mapdata", 0, 0);
        // This sets the running game's stage. After reset, stage 0 must have a right scroll limit
        // of 720.
        GameData.stageIndex = 0;
        map.reset();
        assertEquals(720, GameData.scrollRightLimit);
        new ScriptPlayer(null, new SpriteBank("script", 0, 0)).load(0);
        new AudioPlayer("cover");
    }

    /**
     * Every index below count must select an image.
     */
    private static void images(SpriteBank bank, int count) {
        for (int i = 0; i < count; i++) {
            assertNotNull(bank.select(i));
        }
    }
}
