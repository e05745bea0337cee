/*
 * Loads one stage's picture, attribute and event layers into a MapDataLoader, then treats each
 * cell whose code has bit 15 set as a combined tile, backed by its own MapLayer. drawCombo paints
 * those combined layers, and drawPicture paints ordinary cells by their draw mode. Between them,
 * drawPicture advances per-cell animation counters that live in mapData on every call. load must
 * run before any drawing or lookup. Because load begins with release, a reload also replaces
 * GameData.redrawLayer when hasRedrawGroup is set, and dispose additionally drops the loader and
 * viewport.
 */
package app.map;

import app.graphics.Painter;
import app.game.core.GameCanvas;
import app.resource.SpriteBank;
import game.GameData;
import game.actor.SpriteRegistry;
import game.map.api.MapGrid;
import game.map.api.TileSource;

public final class SpriteComboRenderer {
	public SpriteComboRenderer(TileSource source, MapGrid grid) {
		loader = source;
		viewport = grid;
	}

	/**
	 * Each stageLayerIds row holds the attribute id at [0], the picture group at [1] and the event
	 * layer at [2]. A failed layer load is only printed, and the method carries on with whatever
	 * mapData holds.
	 */
	public final void load() {
		release();
		mapData = new MapDataLoader(loader, viewport);
		try {
			mapData.loadGroup(GameData.stageLayerIds[GameData.stageIndex][1]);
			mapData.loadAttrLayer(GameData.stageLayerIds[GameData.stageIndex][0]);
			mapData.loadEventLayer(GameData.stageLayerIds[GameData.stageIndex][2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// bit 15 of a cell marks a combined tile
		int combined = 0;
		// The first pass only counts combined cells, so the four per-combo arrays can be sized
		// exactly before the second pass fills them in cell order.
		for (int j = 0; j < mapData.count; j++)
			if ((mapData.picCodes[j] >> 15 & 1) > 0)
				combined++;
		comboCount = combined;
		width = mapData.width;
		height = mapData.height;
		background = mapData.background;
		comboIndex = new int[comboCount];
		offsetX = new int[comboCount];
		offsetY = new int[comboCount];
		sourceIndex = new int[comboCount];
		// Filled with -1 so an unfilled slot never matches a real cell index in drawCombo.
		for (int k = 0; k < comboCount; k++)
			sourceIndex[k] = -1;

		int slot = 0;
		for (int pic = 0; pic < mapData.count; pic++)
			if ((mapData.picCodes[pic] >> 15 & 1) > 0) {
				sourceIndex[slot] = pic;
				// The low 12 bits pick the combo group; for example, a code of 0x8005 gives
				// comboIndex 5.
				comboIndex[slot] = mapData.picCodes[pic] & 0xfff;
				(new StringBuffer()).append("\u5F53\u524D\u7EC4\u5408\u5728\u56FE\u7247\u4E2D\u7684\u5E8F\u53F7\u4E3A:")
						.append(pic).append(" \u5728\u7EC4\u5408\u4E2D\u5E8F\u53F7\u4E3A:").append(comboIndex[slot])
						.toString();
				offsetX[slot] = mapData.offsetX[pic];
				offsetY[slot] = mapData.offsetY[pic];
				(new StringBuffer()).append("\u7B2C ").append(slot).append(" \u4E2A\u7EC4\u5408\u5373 \u7B2C ").append(pic)
						.append(" \u4E2A\u5C5E\u6027\u56FE\u7247\u5757\u7684X\u5750\u6807\u4E3A").append(mapData.offsetX[pic])
						.toString();
				(new StringBuffer()).append("\u7B2C ").append(slot).append(" \u4E2A\u7EC4\u5408\u5373 \u7B2C ").append(pic)
						.append(" \u4E2A\u5C5E\u6027\u56FE\u7247\u5757\u7684Y\u5750\u6807\u4E3A").append(mapData.offsetY[pic])
						.toString();
				slot++;
			}

		// Must come after the slot loop, since loadParts reads comboIndex to choose each group.
		loadParts();
		// Rounds up to whole tiles: a width of 100 with 24-pixel tiles gives 4 with remainder 4,
		// so 5 columns.
		columns = width / tileWidth;
		rows = height / tileHeight;
		if (width % tileWidth != 0)
			columns++;
		if (height % tileHeight != 0)
			rows++;
	}

	/**
	 * Clears shared GameData state too, so a reload also drops global spawnRecords and mapActors.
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
		if (mapData != null) {
			mapData.releaseArrays();
			mapData = null;
		}
		GameData.spawnRecords.removeAllElements();
		GameData.mapActors = null;
	}

	public final void dispose() {
		release();
		loader = null;
		viewport = null;
	}

	private void loadParts() {
		parts = new MapLayer[comboCount];
		for (int i = 0; i < comboCount; i++) {
			parts[i] = new MapLayer(loader, viewport);
			try {
				(new StringBuffer()).append("当前第 ").append(i).append(" 个组合,偏移量从:").append(GameData.stageCount).append(" 开始的第 ").append(comboIndex[i]).append(" 个组合").toString();
				// Combo groups are numbered after the stage groups, so combo 3 with a stageCount
				// of 10 loads group 13. On failure the empty MapLayer stays in parts.
				parts[i].loadGroup(GameData.stageCount + comboIndex[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The extra redraw group is loaded only when hasRedrawGroup is set.
		if (GameData.hasRedrawGroup) {
			GameData.redrawLayer = new MapLayer(loader, viewport);
			try {
				GameData.redrawLayer.loadGroup(GameData.redrawGroupId);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("加载单独重画组合出现异常");
			}
		}
	}

	/**
	 * Draws the combo whose source cell is index; only the first match is drawn, then the search
	 * stops.
	 */
	public final void drawCombo(int x, int y, int index) {
		for (int j = 0; j < sourceIndex.length; j++) {
			if (sourceIndex[j] == index) {
				// A combo is painted only when its offset box intersects the viewport region.
				// paint gets the shifted position plus the cell origin and this renderer's width
				// and height.
				if (viewport.isInsideRegion(x + offsetX[j], y + offsetY[j], parts[j].width, parts[j].height))
					parts[j].paint(x + offsetX[j], y + offsetY[j], x, y, width, height);
				break;
			}
		}

	}

	public final void drawPicture(int x, int y, int index) {

		// Guards calls made before load or after release, when mapData or its codes are gone.
		if (mapData == null || mapData.picCodes == null) {
			return;
		}
		// Clips to this renderer's width and height at the cell's screen position; the clip is
		// reset to the full 240×320 screen at the end.
		GameCanvas.graphics.setClip(viewport.toScreenX(x), viewport.toScreenY(y), width, height);
		// The low 10 bits are the frame, and bits 12–14 are the transform passed to Painter; for
		// example, 0x3005 gives frame 5 and transform 3.
		int frame = mapData.picCodes[index] & 0x3ff;
		// Bank ids of 6 or more come from SpriteRegistry; lower ids come from the loader's
		// category-2 banks.
		bank = mapData.bankIds[index] >= 6 ? SpriteRegistry.findSprite(mapData.bankIds[index]) : loader.getBank(2, mapData.bankIds[index]);
		if (viewport.isInsideRegion(x + mapData.offsetX[index], y + mapData.offsetY[index], bank.readImageWidth(frame),
				bank.readImageHeight(frame))) {
			switch (mapData.drawModes[index]) {
			case -1:
			case 0:
				bank.select(frame);
				Painter.paint(bank.currentImage, viewport.toScreenX(x + mapData.offsetX[index]), viewport.toScreenY(y + mapData.offsetY[index]),
						mapData.picCodes[index] >> 12 & 7);
				break;

			case 2:
				// Alpha fade: frames holds fade levels, and frameIndex wraps to 0 after the last
				// entry. Full strength (100) is used when no table exists.
				if (mapData.frames[index] != null) {
					if (mapData.animating[index])
						if (mapData.frameIndex[index] < mapData.frames[index].length - 1)
							mapData.frameIndex[index]++;
						else
							mapData.frameIndex[index] = 0;
				} else {
					(new StringBuffer()).append("错误提示：地图动画类型alpha渐隐，类型索引 ").append(index).append(" ,值 ")
							.append(mapData.picAttrValue[index]).append(" 的动画数组未初始化").toString();
				}
				bank.getImageFaded(frame, (byte) -1,
						mapData.frames[index] == null ? 100 : mapData.frames[index][mapData.frameIndex[index]]);
				Painter.paint(bank.currentImage, viewport.toScreenX(x + mapData.offsetX[index]), viewport.toScreenY(y + mapData.offsetY[index]),
						mapData.picCodes[index] >> 12 & 7);
				break;

			case 3:
				if (mapData.frames[index] != null) {
					if (mapData.animating[index]) {
						// periodTicks counts draw calls, and the frame steps only when it reaches
						// a multiple of framePeriods; for example, a period of 4 advances every
						// fourth call.
						mapData.periodTicks[index]++;
						if (mapData.periodTicks[index] % mapData.framePeriods[index] == 0) {
							mapData.periodTicks[index] = 0;
							if (mapData.frameIndex[index] < mapData.frames[index].length - 1)
								mapData.frameIndex[index]++;
							else
								mapData.frameIndex[index] = 0;
						}
					}
					bank.select(mapData.frames[index][mapData.frameIndex[index]]);

					Painter.paint(bank.currentImage, viewport.toScreenX(x + mapData.offsetX[index]), viewport.toScreenY(y + mapData.offsetY[index]),
							mapData.picCodes[index] >> 12 & 7);
				} else {
					(new StringBuffer()).append("提示：地图动画类型替换动画，类型索引 ").append(index).append(" 值 ")
							.append(mapData.picAttrValue[index]).append(" 的动画数组未初始化，目前显示第 ").append(mapData.frameIndex[index])
							.append(" 帧").toString();
				}
				break;

			case 4:
				// frameIndex runs from 0 to 1000 and then wraps. Sway tables are read modulo their
				// length, so a length of 4 at frameIndex 6 uses entry 2.
				if (mapData.animating[index])
					if (mapData.animating[index])
						if (mapData.frameIndex[index] < 1000)
							mapData.frameIndex[index]++;
						else
							mapData.frameIndex[index] = 0;
				bank.select(frame);
				Painter.paint(bank.currentImage,
						viewport.toScreenX(x + mapData.offsetX[index]
								+ (mapData.swayX[index] == null ? 0
										: mapData.swayX[index][mapData.frameIndex[index] % mapData.swayX[index].length])),
						viewport.toScreenY(y + mapData.offsetY[index]
								+ (mapData.swayY[index] == null ? 0
										: mapData.swayY[index][mapData.frameIndex[index] % mapData.swayY[index].length])),
						mapData.picCodes[index] >> 12 & 7);
				break;

			case 5:
				// The cell's palette mode is applied only while animating; otherwise -1 is passed.
				bank.getImageFaded(frame, !mapData.animating[index] ? (byte) -1 : (byte) mapData.paletteModes[index], 100);
				Painter.paint(bank.currentImage, viewport.toScreenX(x + mapData.offsetX[index]), viewport.toScreenY(y + mapData.offsetY[index]),
						mapData.picCodes[index] >> 12 & 7);
				break;

			// Reads swayX[index][1] and swayY[index][1] without a null check, so this mode needs both
			// tables with at least two entries.
			case 7:
				if (mapData.animating[index]) {
					if (mapData.animating[index])
						if (mapData.frameIndex[index] < 1000)
							mapData.frameIndex[index]++;
						else
							mapData.frameIndex[index] = 0;

					// Rewrites the stored transform bits in picCodes itself, so the flip persists
					// for later draws and for restoreMode callers.
					if (mapData.flipModes[index] == 0) {
						mapData.picCodes[index] = MapDataLoader.withTransform(mapData.picCodes[index], 0);
					} else if (mapData.flipModes[index] == 1) {
						mapData.picCodes[index] = MapDataLoader.withTransform(mapData.picCodes[index], 2);
					}

					bank.getImageFaded(frame, (byte) -1, 100);

					Painter.paint(bank.currentImage,
							viewport.toScreenX(x + mapData.offsetX[index] + mapData.swayX[index][1]),
							viewport.toScreenY(y + mapData.offsetY[index] + mapData.swayY[index][1]), mapData.picCodes[index] >> 12 & 7);

				}
				break;
			}
		}

		GameCanvas.graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Restores the draw mode from picAttr only for non-combined cells; combined cells keep their
	 * current mode.
	 */
	public final void restoreMode(int index) {
		if ((mapData.picCodes[index] >> 15 & 1) != 1)
			mapData.drawModes[index] = mapData.picAttr[index];
	}

	/**
	 * Returns -1 for any cell outside the attribute layer.
	 */
	public final int getAttribute(int cell) {
		if (cell >= 0 && cell < mapData.attrCellCount)
			return mapData.attrValues[cell];
		else
			return -1;
	}

	/**
	 * Returns -1 both outside the event layer and for cells whose event flag is cleared.
	 */
	public final int getEvent(int cell) {
		if (cell >= 0 && cell < mapData.eventCellCount) {
			if (mapData.eventFlags[cell])
				return mapData.eventGrid[cell];
			else
				return -1;
		} else {
			return -1;
		}
	}

	private MapLayer parts[];
	public MapDataLoader mapData;
	private TileSource loader;
	private MapGrid viewport;
	public int width;
	public int height;
	private int comboCount;
	public int background;
	private int offsetX[];
	private int offsetY[];
	private int comboIndex[];
	/**
	 * Fixed 24-pixel tile size, used only to derive rows and columns in load.
	 */
	private int tileWidth = 24;
	public int tileHeight = 24; 
	private int rows;
	private int columns;
	/**
	 * Maps each combo slot to its source cell index, so drawCombo can find a combo from a cell.
	 */
	private int sourceIndex[];
	private SpriteBank bank;
}
