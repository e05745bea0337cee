/*
 * Keeps one SpriteBank and one GroupCache for each name in ResourceIds.resourceNames, at the same
 * index. init must run first to size both arrays. loadBins creates entries for the requested
 * names. getSprite returns a loaded entry by name, and release clears the banks and drops every
 * entry.
 */
package game.actor;

import app.codec.cache.GroupCache;
import app.resource.SpriteBank;
import game.ResourceIds;

public final class SpriteCache {

    private static SpriteBank[] dataBins;
    private static GroupCache[] sprites;
    private static int count;

    public static void init() {
        count = ResourceIds.resourceNames.length;
        dataBins = new SpriteBank[count];
        sprites = new GroupCache[count];
    }

    public static void loadBins(String[] names) {
        for (int i = 0; i < names.length; i++) {
            for (int j = 0; j < ResourceIds.resourceNames.length; j++) {
                if (!ResourceIds.resourceNames[j].equals(names[i])) {
                    continue;
                }
                try {
                    dataBins[j] = new SpriteBank(ResourceIds.resourceNames[j]);
                } catch (Exception e) {
                    System.out.println((new StringBuffer()).append("create data bin error!!! name : ").append(ResourceIds.resourceNames[j]).toString());
                    e.printStackTrace();
                }
                // The GroupCache is created even when the bank failed to load, in which case
                // dataBins[j] is still null.
                sprites[j] = new GroupCache(dataBins[j], ResourceIds.resourceSizes[j]);
            }

        }

    }

    public static GroupCache getSprite(String name) {
        for (int i = 0; i < count; i++) {
            if (sprites[i] != null && ResourceIds.resourceNames[i].equals(name)) {
                return sprites[i];
            }
        }
        // Returns null when no loaded entry has this name.
        return null; 
    }

	public static void release() {
		for (int i = 0; i < count; i++) {
			if (dataBins[i] != null) {
				// Each bank's cache is cleared before the bank is released, then the slot is
				// nulled so a later loadBins can refill it.
				dataBins[i].clearCache();
				dataBins[i].release();
				dataBins[i] = null;
			}
			if (sprites[i] != null) {
				sprites[i] = null;
			}
		}
	}
}
