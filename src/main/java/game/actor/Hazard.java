package game.actor;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import app.game.core.GameCanvas;
import app.game.core.ScrollText;

/**
 * Map object for items and enemies; types 1..44 read rows from itemTable, while 45 and above use
 * built-in names and sprites.
 */
public final class Hazard extends GameObject {

	private int type;
	private static String[] itemTable;
	private int cycle;

	public Hazard() {
	}

	public Hazard(int type) {
		setType(type);
		visible = false;
	}

	/**
	 * The table is loaded once; later calls return without reading the stream, so the stream is
	 * left unread.
	 */
	public static void loadTable(DataInputStream s) {
		if (itemTable != null) {
			return;
		}
		ScrollText scrollText = new ScrollText();
		itemTable = new String[46];
		scrollText.loadText(s);
		for (int i = 0; i < itemTable.length; i++) {
			itemTable[i] = scrollText.getLine(i);
		}

	}

	public final void draw(int offsetX, int offsetY) {
		if (!isVisible()) {
			return;
		}
		Image image = null;
		// Type 46 steps through three images, types 46 to 48, one per draw; the cycle is kept in
		// 0..2.
		if (type == 46) {
			image = Hazard.getImage(type + cycle % 3, -1, 100);
			cycle++;
			cycle %= 3;
		} else {
			image = Hazard.getImage(type, -1, 100);
		}
		// The hit box is centred horizontally on posX with its bottom edge at posY, which matches
		// anchor 33 in drawImage.
		setHitBox(posX - (image.getWidth() >> 1), posY - image.getHeight(),
				image.getWidth(), image.getHeight());
		GameCanvas.graphics.drawImage(image, posX - offsetX, posY - offsetY, 33);
		if (effect == null) {
			return;
		}
		if (effect.hasKind(6)) {
			effect.draw(posX - offsetX,
					(posY - (image.getHeight() >> 1)) - 3 - offsetY);
		} else {
			effect.draw(offsetX, offsetY);
		}
	}

	public static Image getImage(int i, int j, int k) {
		// Types 0 and below have no image and return null; draw would then fail on getWidth.
		if (i <= 0) {
			return null;
		}
		Image image = null;
		switch (i) {
		default:
			image = SpriteRegistry.findSprite(92)
					.getImageScaled(0 + (i - 1), (byte) j, k);
			break;

		case 47: // '/'
			image = SpriteRegistry.findSprite(94)
					.getImageScaled(15, (byte) j, k);
			break;

		case 48: // '0'
			image = SpriteRegistry.findSprite(94)
					.getImageScaled(16, (byte) j, k);
			break;

		case 49: // '1'
			image = SpriteRegistry.findSprite(94)
					.getImageScaled(6, (byte) j, k);
			break;

		case 50: // '2'
			image = SpriteRegistry.findSprite(94)
					.getImageScaled(18, (byte) j, k);
			break;

		case 51: // '3'
			image = SpriteRegistry.findSprite(94)
					.getImageScaled(19, (byte) j, k);
			break;

		case 52: // '4'
			image = SpriteRegistry.findSprite(94).getImageScaled(7, (byte) j, k);
			break;

		case 53: // '5'
			image = SpriteRegistry.findSprite(94)
					.getImageScaled(28, (byte) j, k);
			break;

		case 54: // '6'
			image = SpriteRegistry.findSprite(94).getImageScaled(8, (byte) j, k);
			break;

		case 55: // '7'
			image = SpriteRegistry.findSprite(94)
					.getImageScaled(29, (byte) j, k);
			break;

		case 56: // '8'
			image = SpriteRegistry.findSprite(94).getImageScaled(9, (byte) j, k);
			break;

		case 57: // '9'
			image = SpriteRegistry.findSprite(94)
					.getImageScaled(30, (byte) j, k);
			break;

		case 58: // ':'
			image = SpriteRegistry.findSprite(94)
					.getImageScaled(10, (byte) j, k);
			break;
		}
		return image;
	}

	public static String getName(int i) {
		String s = "";
		switch (i) {
		default:
			if (i <= 44 && i > 0) {
				s = Hazard.getTableField(i, 0);
			}
			break;

		case 45: // '-'
			s = "\u52C7\u6C14\u52CB\u7AE0";
			break;

		case 46: // '.'
			s = "\u91D1\u5E01";
			break;

		case 47: // '/'
			s = "\u4EBA\u9762\u82B1";
			break;

		case 48: // '0'
			s = "\u5438\u9AA8\u9B3C\u738B\u90E8\u4E0B";
			break;

		case 49: // '1'
			s = "\u5438\u9AA8\u9B3C\u738B";
			break;

		case 50: // '2'
			s = "\u9CC4\u9C7C";
			break;

		case 51: // '3'
			s = "\u718A\u732B";
			break;

		case 52: // '4'
			s = "\u5927\u767D\u86C7";
			break;

		case 53: // '5'
			s = "\u5149\u80FD\u70AE";
			break;

		case 54: // '6'
			s = "\u602A\u7269\u76F4\u5347\u673A";
			break;

		case 55: // '7'
			s = "\u64CD\u4F5C\u53F0";
			break;

		case 56: // '8'
			s = "\u4E01\u5B57\u88E4\u7537\u7235";
			break;

		case 57: // '9'
			s = "\u91C7\u6398\u8BBE\u5907";
			break;

		case 58: // ':'
			s = "\u53C9\u9ad8\u6cf3\u88c5\u9b54\u738b";
			break;
		}
		return s;
	}

	public static int getCost(int i) {
		return Integer.parseInt(Hazard.getTableField(i, 3));
	}

	/**
	 * Types 21..26 read field 5; other types return twice the cost, so cost 7 gives range 14.
	 */
	public static int getRange(int i) {
		if (i >= 21 && i <= 26) {
			return Integer.parseInt(Hazard.getTableField(i, 5));
		} else {
			return Hazard.getCost(i) << 1;
		}
	}

	public static int getCapacity(int i) {
		if (i >= 21 && i <= 26) {
			return Integer.parseInt(Hazard.getTableField(i, 4));
		} else {
			// Non-ranged types report 46 for capacity.
			return 46;
		}
	}

	/**
	 * Returns field j of row i - 1, split on "-". Types 21..26 may read any field, other types
	 * only fields 0..3, and fields above 1 of types 29..44 read as "0". Out of range i gives ""
	 * for j <= 1 and "0" otherwise.
	 */
	public static String getTableField(int i, int j) {
		String s = "";
		if (i <= 44 && i > 0) {
			if (i >= 21 && i <= 26 || j <= 3) {
				// This check runs before the split, so equipment rows never need cost or range
				// columns.
				if (i >= 29 && i <= 44 && j > 1) {
					return "0";
				}
				String s1 = itemTable[i - 1];
				String as[] = ScrollText.splitByString(s1, "-");
				s = as[j];
			} else {
				return "0";
			}
		} else if (j > 1) {
			return "0";
		}
		return s;
	}

	public static boolean isEquipment(int i) {
		if (i >= 29 && i <= 44) {
			return true;
		} else {
			return false;
		}
	}

	public final int getId() {
		return type;
	}

	/**
	 * mapX..mapH are set only for the listed types; other types keep the values of a previous
	 * type.
	 */
	public final void setType(int i) {
		type = i;
		if (i == 46) {
			// Type 46 starts at a random phase so several coins do not animate in step.
			cycle = GameCanvas.randomMasked(2);
		}
		switch (type) {
		case 17: // '\021'
			mapX = 14;
			mapY = 20;
			mapW = 7;
			mapH = 20;
			break;

		case 18: // '\022'
			mapX = 16;
			mapY = 16;
			mapW = 8;
			mapH = 16;
			break;

		case 19: // '\023'
			mapX = 19;
			mapY = 19;
			mapW = 10;
			mapH = 19;
			break;

		case 20: // '\024'
			mapX = 13;
			mapY = 22;
			mapW = 7;
			mapH = 22;
			break;

		case 21: // '\025'
		case 22: // '\026'
		case 23: // '\027'
		case 24: // '\030'
		case 25: // '\031'
			mapX = 24;
			mapY = 24;
			mapW = 12;
			mapH = 24;
			break;

		case 26: // '\032'
			mapX = 20;
			mapY = 20;
			mapW = 10;
			mapH = 20;
			break;

		case 28: // '\034'
			mapX = 12;
			mapY = 24;
			mapW = 6;
			mapH = 24;
			break;

		case 45: // '-'
			mapX = 12;
			mapY = 17;
			mapW = 6;
			mapH = 17;
			break;

		case 46: // '.'
			mapX = 17;
			mapY = 18;
			mapW = 9;
			mapH = 18;
			break;
		}
	}

	public final void stop() {
		if (effect == null) {
			return;
		} else {
			effect.kill(false);
			return;
		}
	}
}
