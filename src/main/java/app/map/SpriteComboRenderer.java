package app.map;

import app.graphics.Painter;
import app.game.core.GameCanvas;
import app.resource.SpriteBank;
import game.GameData;
import game.actor.SpriteRegistry;
import game.map.api.MapGrid;
import game.map.api.TileSource;

/**
 * Builds combined tiles from the stage's map data and draws map cells by their animation mode;
 * load must run before any draw or lookup call.
 */
public final class SpriteComboRenderer {
	public SpriteComboRenderer(TileSource l, MapGrid v) {
		loader = l;
		viewport = v;
	}

	/**
	 * Reloads everything for GameData.stageIndex; a failing layer load is only printed, so later
	 * steps run on whatever was read.
	 */
	public final void load() {
		release();
		sprite = new MapDataLoader(loader, viewport);
		try {
			sprite.loadGroup(GameData.spawnTable[GameData.stageIndex][1]);
			sprite.loadAttrLayer(GameData.spawnTable[GameData.stageIndex][0]);
			sprite.loadEventLayer(GameData.spawnTable[GameData.stageIndex][2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// bit 15 of a cell marks a combined tile
		int i = 0;
		// Counts combined cells first so the per-combo arrays can be sized exactly.
		for (int j = 0; j < sprite.count; j++)
			if ((sprite.flags[j] >> 15 & 1) > 0)
				i++;
		comboCount = i;
		width = sprite.width;
		height = sprite.height;
		background = sprite.background;
		comboIndex = new int[comboCount];
		offsetX = new int[comboCount];
		offsetY = new int[comboCount];
		sourceIndex = new int[comboCount];
		// Filled with -1 so an unfilled slot never matches a real cell index in pressAt.
		for (int k = 0; k < comboCount; k++)
			sourceIndex[k] = -1;

		int l = 0;
		for (int i1 = 0; i1 < sprite.count; i1++)
			if ((sprite.flags[i1] >> 15 & 1) > 0) {
				sourceIndex[l] = i1;
				// The low 12 bits give the combo number, so values range from 0 to 4095.
				comboIndex[l] = sprite.flags[i1] & 0xfff;
				(new StringBuffer()).append("\u5F53\u524D\u7EC4\u5408\u5728\u56FE\u7247\u4E2D\u7684\u5E8F\u53F7\u4E3A:")
						.append(i1).append(" \u5728\u7EC4\u5408\u4E2D\u5E8F\u53F7\u4E3A:").append(comboIndex[l])
						.toString();
				offsetX[l] = sprite.offsetX[i1];
				offsetY[l] = sprite.offsetY[i1];
				(new StringBuffer()).append("\u7B2C ").append(l).append(" \u4E2A\u7EC4\u5408\u5373 \u7B2C ").append(i1)
						.append(" \u4E2A\u5C5E\u6027\u56FE\u7247\u5757\u7684X\u5750\u6807\u4E3A").append(sprite.offsetX[i1])
						.toString();
				(new StringBuffer()).append("\u7B2C ").append(l).append(" \u4E2A\u7EC4\u5408\u5373 \u7B2C ").append(i1)
						.append(" \u4E2A\u5C5E\u6027\u56FE\u7247\u5757\u7684Y\u5750\u6807\u4E3A").append(sprite.offsetY[i1])
						.toString();
				l++;
			}

		// Needs comboIndex filled, since each part's group number is read from it.
		loadParts();
		// Rounds up, so a partly covered tile still counts: width 50 with 24-pixel tiles gives 3
		// columns.
		columns = width / tileWidth;
		rows = height / tileHeight;
		if (width % tileWidth != 0)
			columns++;
		if (height % tileHeight != 0)
			rows++;
	}

	/**
	 * Clears shared GameData state too, so a reload also drops global messages and sprites.
	 */
	private void release() {
		offsetX = null;
		offsetY = null;
		comboIndex = null;
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (parts[i] != null) {
					parts[i].clear();
					parts[i] = null;
				}
			}

			parts = null;
		}
		if (sprite != null) {
			sprite.releaseArrays();
			sprite = null;
		}
		GameData.messages.removeAllElements();
		GameData.sprites = null;
	}

	public final void dispose() {
		release();
		loader = null;
		viewport = null;
	}

	private void loadParts() {
		// Each combo loads group stageCount plus its index, so combo 3 with stageCount 40 loads
		// group 43.
		parts = new MapLayer[comboCount];
		for (int i = 0; i < comboCount; i++) {
			parts[i] = new MapLayer(loader, viewport);
			try {
				(new StringBuffer()).append("当前第 ").append(i).append(" 个组合,偏移量从:").append(GameData.stageCount).append(" 开始的第 ").append(comboIndex[i]).append(" 个组合").toString();
				parts[i].loadGroup(GameData.stageCount + comboIndex[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The extra redraw group is loaded only while the game is paused.
		if (GameData.paused) {
			GameData.pendingLoader = new MapLayer(loader, viewport);
			try {
				GameData.pendingLoader.loadGroup(GameData.pendingCount);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("加载单独重画组合出现异常");
			}
		}
	}

	/**
	 * Draws the combo whose source cell is i; only the first match is drawn, then the search
	 * stops.
	 */
	public final void pressAt(int x, int y, int i) {
		for (int j = 0; j < sourceIndex.length; j++) {
			if (sourceIndex[j] == i) {
				if (viewport.isInsideRegion(x + offsetX[j], y + offsetY[j], parts[j].width, parts[j].height))
					parts[j].paint(x + offsetX[j], y + offsetY[j], x, y, width, height);
				break;
			}
		}

	}

	/**
	 * Does nothing until load has run; the clip is reset to the full 240 by 320 screen at the end.
	 */
	public final void drawItem(int i, int j, int k) {

		if (sprite == null || sprite.flags == null) {
			return;
		}
		GameCanvas.graphics.setClip(viewport.getEventType(i), viewport.getPicAttr(j), width, height);
		// The low 10 bits select the image, and bits 12 to 14 give the draw transform passed to
		// Painter.
		int l = sprite.flags[k] & 0x3ff;
		image = sprite.kinds[k] >= 6 ? SpriteRegistry.findSprite(sprite.kinds[k]) : loader.getLoader(2, sprite.kinds[k]);
		if (viewport.isInsideRegion(i + sprite.offsetX[k], j + sprite.offsetY[k], image.readMetaWordLow(l),
				image.readMetaWordHigh(l))) {
			switch (sprite.picFrame[k]) {
			case -1:
			case 0:
				image.select(l);
				Painter.paint(image.currentImage, viewport.getEventType(i + sprite.offsetX[k]), viewport.getPicAttr(j + sprite.offsetY[k]),
						sprite.flags[k] >> 12 & 7);
				break;

			// Fade mode: steps one frame per call and wraps to 0; with no frame table it draws at
			// full value 100.
			case 2:
				if (sprite.frames[k] != null) {
					if (sprite.animating[k])
						if (sprite.frameIndex[k] < sprite.frames[k].length - 1)
							sprite.frameIndex[k]++;
						else
							sprite.frameIndex[k] = 0;
				} else {
					(new StringBuffer()).append("错误提示：地图动画类型alpha渐隐，类型索引 ").append(k).append(" ,值 ")
							.append(sprite.picAttrValue[k]).append(" 的动画数组未初始化").toString();
				}
				image.getImageScaled(l, (byte) -1,
						sprite.frames[k] == null ? 100 : sprite.frames[k][sprite.frameIndex[k]]);
				Painter.paint(image.currentImage, viewport.getEventType(i + sprite.offsetX[k]), viewport.getPicAttr(j + sprite.offsetY[k]),
						sprite.flags[k] >> 12 & 7);
				break;

			// Swap mode: the frame advances only every period ticks, so a period of 0 makes the
			// modulo throw.
			case 3:
				if (sprite.frames[k] != null) {
					if (sprite.animating[k]) {
						sprite.zs[k]++;
						if (sprite.zs[k] % sprite.ys[k] == 0) {
							sprite.zs[k] = 0;
							if (sprite.frameIndex[k] < sprite.frames[k].length - 1)
								sprite.frameIndex[k]++;
							else
								sprite.frameIndex[k] = 0;
						}
					}
					image.select(sprite.frames[k][sprite.frameIndex[k]]);

					Painter.paint(image.currentImage, viewport.getEventType(i + sprite.offsetX[k]), viewport.getPicAttr(j + sprite.offsetY[k]),
							sprite.flags[k] >> 12 & 7);
				} else {
					(new StringBuffer()).append("提示：地图动画类型替换动画，类型索引 ").append(k).append(" 值 ")
							.append(sprite.picAttrValue[k]).append(" 的动画数组未初始化，目前显示第 ").append(sprite.frameIndex[k])
							.append(" 帧").toString();
				}
				break;

			// Frame index counts 0 to 1000 and then wraps; the sway offsets index it modulo their
			// own length.
			case 4:
				if (sprite.animating[k])
					if (sprite.animating[k])
						if (sprite.frameIndex[k] < 1000)
							sprite.frameIndex[k]++;
						else
							sprite.frameIndex[k] = 0;
				image.select(l);
				Painter.paint(image.currentImage,
						viewport.getEventType(i + sprite.offsetX[k]
								+ (sprite.cellsA[k] == null ? 0
										: sprite.cellsA[k][sprite.frameIndex[k] % sprite.cellsA[k].length])),
						viewport.getPicAttr(j + sprite.offsetY[k]
								+ (sprite.cellsB[k] == null ? 0
										: sprite.cellsB[k][sprite.frameIndex[k] % sprite.cellsB[k].length])),
						sprite.flags[k] >> 12 & 7);
				break;

			case 5:
				image.getImageScaled(l, !sprite.animating[k] ? (byte) -1 : (byte) sprite.groups[k], 100);
				Painter.paint(image.currentImage, viewport.getEventType(i + sprite.offsetX[k]), viewport.getPicAttr(j + sprite.offsetY[k]),
						sprite.flags[k] >> 12 & 7);
				break;

			// Reads swayX[k][1] and swayY[k][1] without a null check, so this mode needs both
			// tables with at least two entries.
			case 7:
				if (sprite.animating[k]) {
					if (sprite.animating[k])
						if (sprite.frameIndex[k] < 1000)
							sprite.frameIndex[k]++;
						else
							sprite.frameIndex[k] = 0;

					if (sprite.ids[k] == 0) {
						sprite.flags[k] = MapDataLoader.packAttrValue(sprite.flags[k], 0);
					} else if (sprite.ids[k] == 1) {
						sprite.flags[k] = MapDataLoader.packAttrValue(sprite.flags[k], 2);
					}

					image.getImageScaled(l, (byte) -1, 100);

					Painter.paint(image.currentImage,
							viewport.getEventType(i + sprite.offsetX[k] + sprite.cellsA[k][1]),
							viewport.getPicAttr(j + sprite.offsetY[k] + sprite.cellsB[k][1]), sprite.flags[k] >> 12 & 7);

				}
				break;
			}
		}

		GameCanvas.graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Combined cells keep their current frame mode; other cells return to their attribute value.
	 */
	public final void restoreMode(int i) {
		if ((sprite.flags[i] >> 15 & 1) != 1)
			sprite.picFrame[i] = sprite.picAttr[i];
	}

	/**
	 * Returns -1 for any index outside the attribute layer.
	 */
	public final int getAttribute(int i) {
		if (i >= 0 && i < sprite.attrCellCount)
			return sprite.attrValues[i];
		else
			return -1;
	}

	/**
	 * Returns -1 when out of range or when the event cell's flag is not set.
	 */
	public final int getValue(int i) {
		if (i >= 0 && i < sprite.eventCellCount) {
			if (sprite.eventFlags[i])
				return sprite.eventGrid[i];
			else
				return -1;
		} else {
			return -1;
		}
	}

	private MapLayer parts[];
	public MapDataLoader sprite;
	private TileSource loader;
	private MapGrid viewport;
	public int width;
	public int height;
	private int comboCount;
	public int background;
	private int offsetX[];
	private int offsetY[];
	private int comboIndex[];
	private int tileWidth = 24;
	public int tileHeight = 24; 
	private int rows;
	private int columns;
	private int sourceIndex[];
	private SpriteBank image;
}
