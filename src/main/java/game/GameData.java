/*
 * Holds mutable static state that the game shares: a table of stage layer id triples, the settings
 * for each map picture bank, scroll limits, the current level and stage, spawn records, the actors
 * on the map, and the layer and group marked for redraw.
 */
package game;

import app.map.MapLayer;
import game.actor.Actor;

import java.util.Vector;

public final class GameData {
    /**
     * Every row holds exactly three ids, so code can read positions 0 to 2 of any row without a
     * length check.
     */
    public static final int[][] stageLayerIds = {{0, 1, 4}, {0, 13, 52}, {1, 14, 53}, {2, 15, 54}, {3, 16, 55}, {4, 17, 56},
            {5, 18, 57}, {6, 19, 58}, {7, 20, 59}, {8, 21, 60}, {9, 22, 61}, {10, 23, 62}, {11, 24, 63}, {12, 25, 64},
            {1, 14, 44}, {2, 15, 45}, {3, 16, 46}, {4, 17, 47}, {5, 18, 48}, {6, 19, 49}, {7, 20, 50}, {8, 21, 51},
            {9, 22, 52}, {10, 23, 53}, {11, 24, 54}, {12, 25, 55}, {0, 13, 43}, {0, 13, 40}, {1, 14, 41}, {2, 15, 42},
            {3, 16, 43}, {4, 17, 44}, {5, 18, 45}, {6, 19, 46}, {7, 20, 47}, {8, 21, 48}, {9, 22, 49}, {10, 23, 50},
            {11, 24, 51}, {12, 25, 52}, {0, 13, 65}, {1, 14, 66}, {2, 15, 67}, {3, 16, 68}, {4, 17, 69}, {5, 18, 70},
            {6, 19, 71}, {7, 20, 72}, {8, 21, 73}, {9, 22, 74}, {10, 23, 75}, {11, 24, 76}, {12, 25, 77}, {0, 15, 52},
            {1, 16, 53}, {2, 17, 54}, {3, 18, 55}, {4, 19, 56}, {5, 20, 57}, {6, 21, 58}, {7, 22, 59}, {8, 23, 60},
            {9, 24, 61}, {10, 25, 62}, {11, 26, 63}, {12, 27, 64}, {13, 28, 65}, {14, 29, 66}};
    public static int stageIndex = 0;
    public static int stageCount = 13;
    /**
     * mapPicNames, mapPicPreloadCounts and mapPicCacheSizes are parallel arrays and must keep the same
     * length and order.
     */
    public static final String[] mapPicNames = {"map_pic_1", "map_pic_2", "map_pic_3", "map_pic_4", "map_pic_5", "map_pic_6"};
    /**
     * Each preload count equals the cache size at the same index.
     */
    public static final int[] mapPicPreloadCounts = {60, 27, 41, 24, 32, 32};
    public static final int[] mapPicCacheSizes = {60, 27, 41, 24, 32, 32};
    public static int scrollLeftLimit = 0;
    public static int scrollRightLimit = 5000;
    public static int level = 2;
    /**
     * A raw Vector, so elements come out as Object and need a cast.
     */
    public static Vector spawnRecords = new Vector();
    public static Actor[] mapActors;
    public static boolean hasRedrawGroup;
    public static MapLayer redrawLayer;
    public static int redrawGroupId;
}
