/*
 * Keeps one loaded SpriteBank per SpriteTable entry in table order, so a bank's slot index equals
 * its table index. allocate must size the array and count first; loadSprites fills slots for
 * requested ids, findSprite and clearBankCache look banks up, and releaseAll frees them.
 */
package game.actor;

import app.resource.SpriteBank;
import game.SpriteTable;

public final class SpriteRegistry {
    private static SpriteBank[] sprites;
    private static int count;

    public static void allocate() {
        sprites = new SpriteBank[count = SpriteTable.spriteIds.length];
    }

    /**
     * Every table entry with a matching id is loaded, so a duplicate id fills each matching slot.
     * A failure prints its stack trace and the loop continues.
     */
    public static void loadSprites(int[] ids) {
        for (int idIndex = 0; idIndex < ids.length; idIndex++) {
            for (int tableIndex = 0; tableIndex < SpriteTable.spriteIds.length; tableIndex++) {
                if (SpriteTable.spriteIds[tableIndex] == ids[idIndex]) {
                    try {
                        sprites[tableIndex] = new SpriteBank(SpriteTable.spriteNames[tableIndex], SpriteTable.spriteWidths[tableIndex], SpriteTable.spriteHeights[tableIndex]);
                        sprites[tableIndex].closeStream();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the first loaded bank whose table id matches, or null when none is loaded.
     */
    public static SpriteBank findSprite(int id) {
        for (int index = 0; index < count; index++) {
            if (sprites[index] != null && SpriteTable.spriteIds[index] == id) {
                return sprites[index];
            }
        }
        return null;
    }

    /**
     * Clears the cache before release, then nulls the slot so findSprite stops returning it and a
     * later loadSprites can fill it again.
     */
    public static void releaseAll() {
        for (int index = 0; index < count; index++) {
            if (sprites[index] != null) {
                sprites[index].clearCache();
                sprites[index].release();
                sprites[index] = null;
            }
        }
    }

    /**
     * The bankId argument is not used; this always clears the cache of the bank for sprite 99 when
     * that bank is loaded.
     */
    public static void clearBankCache(int bankId) {
        if (sprites == null) {
            return;
        }
        SpriteBank bank;
        if ((bank = findSprite(99)) == null) {
            return;
        }
        bank.clearCache();
    }
}
