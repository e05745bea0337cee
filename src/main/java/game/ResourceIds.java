/*
 * Parallel tables: each resource name pairs with the size at the same index.
 */
package game;

public final class ResourceIds {
    public static String[] resourceNames = new String[] { "role", "enemy", "map_9", "npc", "boss_1", "boss_2", "boss_3", "boss_4", "boss_5", "half" };
    public static int[] resourceSizes = new int[] { 315, 586, 115, 224, 60, 62, 61, 81, 73, 49 };
}
