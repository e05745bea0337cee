/*
 * Supplies sprite banks looked up by a type and variant number.
 */
package game.map.api;

import app.resource.SpriteBank;

public interface TileSource {

    SpriteBank getBank(int type, int variant);
}
