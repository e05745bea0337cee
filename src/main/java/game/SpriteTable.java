/*
 * Sprite metadata as four arrays of 24 entries each; a sprite's id, resource name, width and
 * height share one index, so a lookup by id first finds its position in spriteIds.
 */
package game;

// Parallel tables: the same index describes one image resource in every array.
public final class SpriteTable {
  /**
   * Ids have gaps, so an id is not an index: id 31 sits at index 10, which pairs it with
   * "map_pic_9".
   */
  public static int[] spriteIds = new int[] {
    1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31, 41, 42, 43, 44, 45, 46, 51, 91, 92, 93, 94, 98, 99
  };

  public static String[] spriteNames = new String[] {
    "role_pic_1", "role_pic_2", "role_pic_3", "role_pic_4", "npc_pic_1", "npc_pic_2",
    "npc_pic_3", "enemy_pic_1", "enemy_pic_2", "enemy_pic_3", "map_pic_9", "boss_pic_1",
    "boss_pic_2", "boss_pic_3", "boss_pic_4", "boss_pic_5", "boss_pic_6", "half_pic_1",
    "gui_pic_1", "gui_pic_2", "gui_pic_3", "gui_pic_4", "gmenu", "cover"
  };

  /**
   * Each width equals the height at the same index, so every sprite is square; index 22, "gmenu",
   * is 172 by 172.
   */
  public static int[] spriteWidths = new int[] {
    97, 59, 45, 27, 35, 30, 139, 70, 97, 84, 97, 21, 32, 24, 44, 33, 15, 44, 16, 48, 19, 55, 172, 24
  };

  public static int[] spriteHeights = new int[] {
    97, 59, 45, 27, 35, 30, 139, 70, 97, 84, 97, 21, 32, 24, 44, 33, 15, 44, 16, 48, 19, 55, 172, 24
  };
}
