package app.map;

import javax.microedition.lcdui.Image;

/**
 * Recolours PNGs by editing only the PLTE palette and its CRC, so pixel data is untouched; each
 * method changes the byte array it is given.
 */
public class PngImages {
	/**
	 * 转换一张PNG的颜色为灰色
	 * 
	 * @param pngData
	 *            PNG文件数据
	 * @return 返回灰色的图片
	 */
	public static Image toGrayImage(byte[] pngData) {
		Image image = null;
		int[] info = { 0, 0, 0 }; // 色板开始位置, CRC位置, 颜色数
		locatePalette(pngData, info); // 定位到色板数据，并得到该色板的length和crc的位置

		// 灰化（也就是将每个的RGB值改为该三种颜色数的平均值）
		int gray;
		int totalColor;
		int offset = info[0];
		int len = info[2];
		for (int c = 0; c < len; c++) {
			totalColor = (pngData[offset] & 0xff)
					+ (pngData[offset + 1] & 0xff) + (pngData[offset + 2] & 0xff);
			// The average of three bytes stays within 0 to 255, so the narrowing does not wrap.
			gray = (byte) (totalColor / 3);
			pngData[offset] = (byte) gray;
			pngData[offset + 1] = (byte) gray;
			pngData[offset + 2] = (byte) gray;
			offset += 3;
		}
		updateCrc(pngData, info);
		// 把灰色图片的byte数组转换
		try {
			image = Image.createImage(pngData, 0, pngData.length);
		} catch (Exception ex) {
			// 加载资源错误
			System.out.println("getGrayImage  &&  " + ex.toString());
		}
		return image;
	}

	/**
	 * 转换一张PNG的颜色为某一色
	 * 
	 * @param pngData
	 *            PNG文件数据
	 * @param color
	 *            0xRRGGBB
	 * @return 返回被染色的图片
	 */
	public static Image tintImage(byte[] pngData, int color) {
		Image image = null;
		int[] info = { 0, 0, 0 }; // 色板开始位置, CRC位置, 颜色数
		locatePalette(pngData, info); // 定位到色板数据，并得到该色板的length和crc的位置

		// 将色板中的每个颜色都改为指定颜色
		int red = color >> 16;
		int green = color >> 8;
		int blue = color;
		int offset = info[0];
		int len = info[2];
		for (int c = 0; c < len; c++) {
			pngData[offset] = (byte) red;
			pngData[offset + 1] = (byte) green;
			pngData[offset + 2] = (byte) blue;
			offset += 3;
		}
		updateCrc(pngData, info);
		// 把染色图片的byte数组转换
		try {
			image = Image.createImage(pngData, 0, pngData.length);
		} catch (Exception ex) {
			// 加载资源错误
			System.out.println("getGrayImage  &&  " + ex.toString());
		}
		return image;
	}

	/**
	 * 替换一张PNG里的多种颜色
	 * 
	 * @param pngData
	 *            PNG文件数据
	 * @param oldColors
	 *            需要被替换的颜色 0xRRGGBB
	 * @param newColors
	 *            用来替换的颜色 0xRRGGBB
	 * @return 返回替换了颜色的图片
	 */
	public static Image paletteImage(byte[] pngData, int[] oldColors, int[] newColors) {
		Image image = null;
		int[] info = { 0, 0, 0 };
		locatePalette(pngData, info);

		// newColors must be at least as long as oldColors.
		for (int i = 0; i < oldColors.length; i++) {
			swapColor(pngData, info, oldColors[i], newColors[i]);
		}

		updateCrc(pngData, info);
		try {
			image = Image.createImage(pngData, 0, pngData.length);
		} catch (Exception ex) {
			System.out.println("getPalettedImage  &&  " + ex.toString());
		}
		return image;
	}

	/**
	 * 替换一张PNG的一种颜色
	 * 
	 * @param pngData
	 *            PNG文件数据
	 * @param oldColor
	 *            需要被替换的颜色 0xRRGGBB
	 * @param newColor
	 *            用来替换的颜色 0xRRGGBB
	 * @return 返回替换了颜色的图片
	 */
	public static Image replacePaletteColor(byte[] pngData, int oldColor,
			int newColor) {
		Image image = null;
		int[] info = { 0, 0, 0 };
		locatePalette(pngData, info);

		swapColor(pngData, info, oldColor, newColor);

		updateCrc(pngData, info);
		try {
			image = Image.createImage(pngData, 0, pngData.length);
		} catch (Exception ex) {
			System.out.println("getPalettedImage  &&  " + ex.toString());
		}
		return image;
	}

	/**
	 * 定位到色板所在位置并得到该块Length和Crc的位置
	 * 
	 * @param pngData
	 * @param info
	 *            色板开始位置, CRC位置, 颜色数
	 */
	private static void locatePalette(byte[] pngData, int[] info) {
		// Assumes a PLTE chunk exists; without one the scan runs past the end and throws.
		int offset = 8; // 跳过8字节的PNG文件头
		while (true) {
			if (pngData[offset + 4] == 0x50 && // P
					pngData[offset + 5] == 0x4C && // L
					pngData[offset + 6] == 0x54 && // T
					pngData[offset + 7] == 0x45 // E
			) {
				break;
			}
			// 向后定位到下一个块，每个块是 长度（4字节） 类型（4字节） 数据（？字节） CRC（4字节）
			offset += readInt(pngData, offset) + 4 + 4 + 4;
		}

		// PLTE块的数据为：颜色数 * 3个字节
		int len = readInt(pngData, offset);
		info[0] = offset + 8; // 开始的地方
		info[1] = offset + 8 + len; // CRC的地方
		info[2] = len / 3; // 颜色数
	}

	/**
	 * 读得一个Int，因为pngData是用byte记录，所以这里要把byte转换回Int
	 * 
	 * @param pngData
	 * @param offset
	 *            根据PNG构造，通常这里应当是Int的头
	 * @return int
	 */
	private static int readInt(byte[] pngData, int offset) {
		int ret;
		ret = (pngData[offset] & 0xff) << 24;
		ret |= (pngData[offset + 1] & 0xff) << 16;
		ret |= (pngData[offset + 2] & 0xff) << 8;
		ret |= (pngData[offset + 3] & 0xff);
		return ret;
	}

	/**
	 * 给PNG替换颜色，从开始的偏移地点查找色块，当找到该颜色后将其替换 开始位置偏移：info[0] 色块位置长度：info[2]
	 * 
	 * @param pngData
	 * @param info
	 * @param oldColor
	 * @param newColor
	 */
	private static void swapColor(byte[] pngData, int[] info, int oldColor,
			int newColor) {
		// 把需要更换的色byte化
		byte or = (byte) (oldColor >> 16);
		byte og = (byte) (oldColor >> 8);
		byte ob = (byte) oldColor;

		int offset = info[0]; // 开始位置
		int len = info[2]; // 长度
		// Only the first matching entry is replaced.
		for (int c = 0; c < len; c++) {
			// 查找色块，如果找到就更改颜色然后退出
			if (or == pngData[offset] && og == pngData[offset + 1]
					&& ob == pngData[offset + 2]) {
				pngData[offset] = (byte) (newColor >> 16);
				pngData[offset + 1] = (byte) (newColor >> 8);
				pngData[offset + 2] = (byte) newColor;
				break;
			}
			offset += 3;
		}
		// 如果找不到欲替换的色块则不改动byte
	}

	/**
	 * 更新Crc
	 * 
	 * @param data
	 * @param info
	 */
	private static void updateCrc(byte[] data, int[] info) {
		// The CRC covers the chunk type and data, so it starts 4 bytes before the data.
		int off = info[0] - 4; // 类型字段开始的地方
		int len = info[2] * 3 + 4; // 4 for type
		byte[] buf = data;
		int crc = 0xffffffff;
		int[] crcTable = new int[256];
		// Builds the standard CRC-32 table for the reflected polynomial used by PNG.
		for (int n = 0; n < 256; n++) {
			int t = n;
			for (int k = 0; k < 8; k++)
				t = ((t & 1) == 1) ? 0xedb88320 ^ (t >>> 1) : t >>> 1;
			crcTable[n] = t;
		}
		for (int n = off; n < len + off; n++) {
			crc = crcTable[(crc ^ buf[n]) & 0xff] ^ (crc >>> 8);
		}
		crc = crc ^ 0xffffffff;

		// The CRC is stored big-endian, the byte order readInt uses.
		data[info[1]] = (byte) (crc >>> 24);
		data[info[1] + 1] = (byte) (crc >> 16);
		data[info[1] + 2] = (byte) (crc >> 8);
		data[info[1] + 3] = (byte) crc;
	}
}
