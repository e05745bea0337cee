/*
 * Draws a pickup or hazard as an image anchored at its bottom centre, and sets its hit box from
 * that image's size. Static lookups give item images, names, costs, prices and currency. Costs and
 * prices, and names for ids 1..44, come from a shared text table of "-"-separated rows, which
 * loadTable fills once. Images come from sprites 92 and 94 in SpriteRegistry. setType assigns a
 * body box for the listed types. Type 46 cycles through ids 46, 47 and 48 on successive draws.
 */
package game.actor;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.core.GameCanvas;
import app.game.core.ScrollText;

public final class Hazard extends GameObject {

	private int type;
	/**
	 * Holds 46 lines shared by every instance. Only rows 0..43 are read, as row itemId - 1 for ids
	 * 1..44.
	 */
	private static String[] itemTable;
	private int cycle;

	public Hazard() {
	}

	public Hazard(int type) {
		setType(type);
		// A hazard built with a type starts hidden, so draw returns at once until it is made
		// visible.
		visible = false;
	}

	public static void loadTable(DataInputStream stream) {
		// The table loads only once. Later calls leave the stream unread.
		if (itemTable != null) {
			return;
		}
		ScrollText scrollText = new ScrollText();
		itemTable = new String[46];
		scrollText.loadText(stream);
		for (int i = 0; i < itemTable.length; i++) {
			itemTable[i] = scrollText.getLine(i);
		}

	}

	public final void draw(int cameraX, int cameraY) {
		if (!isVisible()) {
			return;
		}
		Image image = null;
		if (type == 46) {
			// cycle steps 0, 1, 2 and wraps, so successive draws show ids 46, 47 and 48. setType
			// seeds the starting step.
			image = Hazard.getImage(type + cycle % 3, -1, 100);
			cycle++;
			cycle %= 3;
		} else {
			image = Hazard.getImage(type, -1, 100);
		}
		// The hit box is centred horizontally on posX with its bottom edge at posY, which matches
		// the bottom-centre anchor in drawImage.
		setHitBox(posX - (image.getWidth() >> 1), posY - image.getHeight(),
				image.getWidth(), image.getHeight());
		GameCanvas.graphics.drawImage(image, posX - cameraX, posY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
		if (effect == null) {
			return;
		}
		// A kind 6 effect is placed in screen coordinates, centred on the image's vertical middle
		// and 3 pixels higher. Any other effect gets the camera position and applies it itself.
		if (effect.hasKind(6)) {
			effect.draw(posX - cameraX,
					(posY - (image.getHeight() >> 1)) - 3 - cameraY);
		} else {
			effect.draw(cameraX, cameraY);
		}
	}

	public static Image getImage(int itemId, int paletteMode, int percent) {
		// Ids of 0 or less have no image and return null.
		if (itemId <= 0) {
			return null;
		}
		Image image = null;
		switch (itemId) {
		default:
			// Any id not listed below maps to frame itemId - 1 of sprite 92, so id 1 uses frame 0.
			// Ids 47..58 use fixed frames of sprite 94.
			image = SpriteRegistry.findSprite(92)
					.getImageFaded(0 + (itemId - 1), (byte) paletteMode, percent);
			break;

		case 47: // '/'
			image = SpriteRegistry.findSprite(94)
					.getImageFaded(15, (byte) paletteMode, percent);
			break;

		case 48: // '0'
			image = SpriteRegistry.findSprite(94)
					.getImageFaded(16, (byte) paletteMode, percent);
			break;

		case 49: // '1'
			image = SpriteRegistry.findSprite(94)
					.getImageFaded(6, (byte) paletteMode, percent);
			break;

		case 50: // '2'
			image = SpriteRegistry.findSprite(94)
					.getImageFaded(18, (byte) paletteMode, percent);
			break;

		case 51: // '3'
			image = SpriteRegistry.findSprite(94)
					.getImageFaded(19, (byte) paletteMode, percent);
			break;

		case 52: // '4'
			image = SpriteRegistry.findSprite(94).getImageFaded(7, (byte) paletteMode, percent);
			break;

		case 53: // '5'
			image = SpriteRegistry.findSprite(94)
					.getImageFaded(28, (byte) paletteMode, percent);
			break;

		case 54: // '6'
			image = SpriteRegistry.findSprite(94).getImageFaded(8, (byte) paletteMode, percent);
			break;

		case 55: // '7'
			image = SpriteRegistry.findSprite(94)
					.getImageFaded(29, (byte) paletteMode, percent);
			break;

		case 56: // '8'
			image = SpriteRegistry.findSprite(94).getImageFaded(9, (byte) paletteMode, percent);
			break;

		case 57: // '9'
			image = SpriteRegistry.findSprite(94)
					.getImageFaded(30, (byte) paletteMode, percent);
			break;

		case 58: // ':'
			image = SpriteRegistry.findSprite(94)
					.getImageFaded(10, (byte) paletteMode, percent);
			break;
		}
		return image;
	}

	public static String getName(int itemId) {
		String name = "";
		switch (itemId) {
		default:
			// Unlisted ids read column 0 of the table only when in 1..44. All others keep the
			// empty name.
			if (itemId <= 44 && itemId > 0) {
				name = Hazard.getTableField(itemId, 0);
			}
			break;

		case 45: // '-'
			name = "\u52C7\u6C14\u52CB\u7AE0";
			break;

		case 46: // '.'
			name = "\u91D1\u5E01";
			break;

		case 47: // '/'
			name = "\u4EBA\u9762\u82B1";
			break;

		case 48: // '0'
			name = "\u5438\u9AA8\u9B3C\u738B\u90E8\u4E0B";
			break;

		case 49: // '1'
			name = "\u5438\u9AA8\u9B3C\u738B";
			break;

		case 50: // '2'
			name = "\u9CC4\u9C7C";
			break;

		case 51: // '3'
			name = "\u718A\u732B";
			break;

		case 52: // '4'
			name = "\u5927\u767D\u86C7";
			break;

		case 53: // '5'
			name = "\u5149\u80FD\u70AE";
			break;

		case 54: // '6'
			name = "\u602A\u7269\u76F4\u5347\u673A";
			break;

		case 55: // '7'
			name = "\u64CD\u4F5C\u53F0";
			break;

		case 56: // '8'
			name = "\u4E01\u5B57\u88E4\u7537\u7235";
			break;

		case 57: // '9'
			name = "\u91C7\u6398\u8BBE\u5907";
			break;

		case 58: // ':'
			name = "\u53C9\u9ad8\u6cf3\u88c5\u9b54\u738b";
			break;
		}
		return name;
	}

	public static int getCost(int itemId) {
		// Parses field 3. For ids 29..44, or ids outside 1..44, getTableField returns "0", so the
		// cost is 0.
		return Integer.parseInt(Hazard.getTableField(itemId, 3));
	}

	/**
	 * Types 21..26 read field 5; other types return twice the cost, so cost 7 gives price 14.
	 */
	public static int getPrice(int itemId) {
		if (itemId >= 21 && itemId <= 26) {
			return Integer.parseInt(Hazard.getTableField(itemId, 5));
		} else {
			return Hazard.getCost(itemId) << 1;
		}
	}

	public static int getCurrency(int itemId) {
		if (itemId >= 21 && itemId <= 26) {
			// Only ids 21..26 read a currency from field 4 of their row.
			return Integer.parseInt(Hazard.getTableField(itemId, 4));
		} else {
			// Other types report 46 as the currency.
			return 46;
		}
	}

	/**
	 * Returns column field of row itemId - 1, split on "-". Types 21..26 may read any field, other types
	 * only fields 0..3, and fields above 1 of types 29..44 read as "0". Out of range itemId gives ""
	 * for field <= 1 and "0" otherwise.
	 */
	public static String getTableField(int itemId, int field) {
		String value = "";
		if (itemId <= 44 && itemId > 0) {
			// Ids 21..26 may read any column. All other ids are limited to columns 0..3, and
			// higher columns give "0".
			if (itemId >= 21 && itemId <= 26 || field <= 3) {
				// This check runs before the split, so equipment rows never need cost or price
				// columns.
				if (itemId >= 29 && itemId <= 44 && field > 1) {
					return "0";
				}
				String row = itemTable[itemId - 1];
				String fields[] = ScrollText.splitByString(row, "-");
				// The row must split into more than field parts, or this index goes past the end
				// of the array.
				value = fields[field];
			} else {
				return "0";
			}
		} else if (field > 1) {
			return "0";
		}
		return value;
	}

	public static boolean isEquipment(int itemId) {
		if (itemId >= 29 && itemId <= 44) {
			return true;
		} else {
			return false;
		}
	}

	public final int getId() {
		return type;
	}

	/**
	 * bodyWidth..bodyOffsetY are set only for the listed types; other types keep the values of a previous
	 * type.
	 */
	public final void setType(int newType) {
		// Only type 46 reseeds cycle. Other types keep the cycle value of any previous type.
		type = newType;
		if (newType == 46) {
			cycle = GameCanvas.randomMasked(2);
		}
		switch (type) {
		case 17: // '\021'
			bodyWidth = 14;
			bodyHeight = 20;
			bodyOffsetX = 7;
			bodyOffsetY = 20;
			break;

		case 18: // '\022'
			bodyWidth = 16;
			bodyHeight = 16;
			bodyOffsetX = 8;
			bodyOffsetY = 16;
			break;

		case 19: // '\023'
			bodyWidth = 19;
			bodyHeight = 19;
			bodyOffsetX = 10;
			bodyOffsetY = 19;
			break;

		case 20: // '\024'
			bodyWidth = 13;
			bodyHeight = 22;
			bodyOffsetX = 7;
			bodyOffsetY = 22;
			break;

		case 21: // '\025'
		case 22: // '\026'
		case 23: // '\027'
		case 24: // '\030'
		case 25: // '\031'
			bodyWidth = 24;
			bodyHeight = 24;
			bodyOffsetX = 12;
			bodyOffsetY = 24;
			break;

		case 26: // '\032'
			bodyWidth = 20;
			bodyHeight = 20;
			bodyOffsetX = 10;
			bodyOffsetY = 20;
			break;

		case 28: // '\034'
			bodyWidth = 12;
			bodyHeight = 24;
			bodyOffsetX = 6;
			bodyOffsetY = 24;
			break;

		case 45: // '-'
			bodyWidth = 12;
			bodyHeight = 17;
			bodyOffsetX = 6;
			bodyOffsetY = 17;
			break;

		case 46: // '.'
			bodyWidth = 17;
			bodyHeight = 18;
			bodyOffsetX = 9;
			bodyOffsetY = 18;
			break;
		}
	}

	public final void stop() {
		if (effect == null) {
			return;
		} else {
			// Kills the attached effect with the flag false. The effect reference itself is kept.
			effect.kill(false);
			return;
		}
	}
}
