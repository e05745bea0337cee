package app.map;

import game.GameData;
import game.actor.Hazard;
import game.actor.SpriteRegistry;
import game.map.api.MapGrid;
import game.map.api.TileSource;
import app.game.core.GameCanvas;
import app.resource.SpriteBank;
import app.graphics.Painter;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class MapLayer{
	protected int count;
	protected int width;
	protected int height;
	protected int background;

	protected  int offsetX[];
	protected  int offsetY[];

	protected int flags[];
	protected int kinds[];
	
	protected int cellsA[][];
	protected int cellsB[][];

	public   int frames[][];
	public   int frameIndex[];
	public   int ys[];

	public   int zs[];
	public   int ids[];
	public   int groups[]; 
	public   boolean animating[]; 

	private int[] types;
	private int[] extra;
	private boolean[] hidden;
	private int groupId; //记录组id
	
	
	private int tileIndex[];
	private int tileFlags[];
	private int blockSource[];
	
	
	private int rows;
	private int columns;
	private int cellCount;
	private int cellWidth;
	private int cellHeight;
	private SpriteBank currentImage;
	
	protected TileSource resources;
	protected MapGrid viewport;
	
	public MapLayer(TileSource source, MapGrid grid){
		resources = source;
		viewport  = grid;
	}
    
	protected final void clear()
	{
		count          		= 0;
		width          		= 0;
		height	       		= 0;
		background     		= 0;

		rows   		 		= 0;
		columns  	   		= 0;
		cellCount        	= 0;

		flags              	= null;
		kinds      			= null;

		offsetX  			= null;
		offsetY  			= null;

		tileIndex           = null;
		tileFlags	     	= null;
		blockSource    			= null;

		resources   	   	= null;
		viewport    	   	= null;

		cellsA         		= null;
		cellsB         		= null;
		frames				= null;
		animating				= null;
		groups				= null;
		zs					= null;
		ids					= null;
		types				= null;
		extra				= null;
		hidden				= null;
	}
    
	//显示layer图片部分
	public final void paint( int scrollX, int scrollY, int accessibleX, int accessibleY, int accessibleWidth, int accessibleHeight){ 

		if (viewport.isInsideRegion(scrollX, scrollY, width, height)){
			GameCanvas.graphics.setClip(viewport.getEventType(scrollX),  viewport.getPicAttr(scrollY), width, height);
			//先绘制瓦片层
			if (cellCount != 0){
				// The visible cell range is worked out in layer coordinates and then clamped to
				// the grid; the end bound gets +1 so that a cell only partly on screen is still
				// drawn.
				int cellX = (viewport.getCols() - viewport.getEventType(scrollX)) / cellWidth;
				int cellY = (viewport.getRows() - viewport.getPicAttr(scrollY)) / cellHeight;
				int toX   = (viewport.getCols() + viewport.getBlockWidth() - viewport.getEventType(scrollX)) / cellWidth + 1;
				int toY   = (viewport.getRows() + viewport.getBlockHeight() - viewport.getPicAttr(scrollY)) / cellHeight + 1;
				
				cellX = cellX < 0 ? 0 : cellX > columns ? columns : cellX;
				toX   = toX < 0 ? 0 : toX > columns ? columns : toX;
				cellY = cellY < 0 ? 0 : cellY > rows ? rows : cellY;
				toY   = toY < 0 ? 0 : toY > rows ? rows  : toY;
				
				for(int y = cellY; y < toY; y ++){
					for(int x = cellX; x < toX; x ++){
						int index = y * columns + x;
						// A value of -1 marks an empty cell, which is the value every cell gets
						// before the tile data is read.
						if(tileIndex[index] != -1){
							currentImage = resources.getLoader(2, blockSource[index]);
							GameCanvas.drawAnchored(currentImage.select(tileIndex[index]), viewport.getEventType(scrollX + (x * cellWidth)), viewport.getPicAttr(scrollY + (y * cellHeight)), tileFlags[index]);
						}
					}
				}
			}

			//绘制物件
			for( int i = count - 1; i >= 0; i -- ){
				// The low 10 bits of each flag word give the frame (0..1023), and bits 12..14 give
				// the transform passed to Painter.paint.
				int curFrame = flags[i]& 0x03FF;
				// Kinds 6 and above come from SpriteRegistry; lower kinds index the pack array
				// through resources.getLoader(2, ...).
				if(kinds[i] >= 6){
					currentImage = SpriteRegistry.findSprite(kinds[i]);
				}else{
					currentImage = resources.getLoader(2, kinds[i]);
				}

				// For transforms 4..7 the frame's width and height swap, so the two metadata words
				// are read in swapped order for the visibility test.
				boolean flag = (flags[i] >> 12 & 0x07) == 5 
				|| (flags[i] >> 12 & 0x07) == 6 
				|| (flags[i] >> 12 & 0x07) == 7
				|| (flags[i] >> 12 & 0x07) == 4;
				if(hidden[i]){
					if(viewport.isInsideRegion(scrollX + offsetX[i], scrollY + offsetY[i], (flag)?currentImage.readMetaWordHigh(curFrame):currentImage.readMetaWordLow(curFrame), (flag)?currentImage.readMetaWordLow(curFrame):currentImage.readMetaWordHigh(curFrame)))
					{
						currentImage.select(curFrame);
						Painter.paint(currentImage.currentImage, viewport.getEventType(scrollX + offsetX[i]), viewport.getPicAttr(scrollY + offsetY[i]), ((flags[i] >> 12)& 0x07));
					}
				}else{
					// Scanning every sprite for each object makes the cost count * sprites.length
					// per frame; only sprites whose group and index match this object are drawn.
					for(int j = 0; j < GameData.sprites.length; j ++){
						if(GameData.sprites[j]== null){
							continue;
						}
						
						//这些类型不在此绘制
						if (GameData.sprites[j].getGroupId() == groupId && GameData.sprites[j].getIndex() == i){
							switch (GameData.sprites[j].getKind()){
								case 2:
								case 4:
								case 5:
								case 6:
								case 7:
								case 8:
								case 9:
								case 11:
								case 16:
								case 17:
								case 18:
								case 19:
									continue;
							}
						}

						if(GameData.sprites[j].getGroupId() == groupId && GameData.sprites[j].getIndex() == i){
							switch (GameData.sprites[j].getKind()){
								case 5: 
								{
									currentImage.select(curFrame);
									Painter.paint(currentImage.currentImage, viewport.getEventType(scrollX + GameData.sprites[j].getPosX()), viewport.getPicAttr(scrollY + GameData.sprites[j].getPosY()), (flags[i] >> 12 & 0x07));
									continue;
								}
								case 6:
									continue;
								case 16:
									if(GameData.sprites[j].isVisible()){
										break;
									}
									continue;
								case 17:
								{
									if(GameData.sprites[j].isVisible()){
										int x = GameCanvas.graphics.getClipX();
										int y = GameCanvas.graphics.getClipY();
										int width = GameCanvas.graphics.getClipWidth();
										int height = GameCanvas.graphics.getClipHeight();
										int temp[] = null;
										temp = (int[])GameData.messages.elementAt(j);
										// The clip is narrowed to a 30x30 box taken from the
										// message entry at the same index j, and is restored
										// afterwards so that later drawing is not cut off.
										GameCanvas.graphics.setClip(temp[0] + 15 - MapView.scrollX, temp[1] - 30 - MapView.scrollY, 30, 30);
										GameData.sprites[j].renderAt(MapView.scrollX,MapView.scrollY);
										GameCanvas.graphics.setClip(x,y,width,height);
									}
									continue;
								}
								case 20:
								{
									GameData.sprites[j].drawAt(MapView.scrollX, MapView.scrollY, (flags[i] >> 12 & 0x07));
									continue;
								}
								case 22:
								case 24:
									{
										int imageId = GameData.sprites[j].getImageId();
										Hazard.getImage(imageId, -1, 100);
										GameCanvas.graphics.drawImage(Hazard.getImage(imageId, -1, 100), GameData.sprites[j].getPosX() - MapView.scrollX, GameData.sprites[j].getPosY() - MapView.scrollY, Graphics.BOTTOM | Graphics.HCENTER);
									}
									break;
							}

							GameData.sprites[j].renderAt(MapView.scrollX, MapView.scrollY);
						}
					}	
				}
			}
			// Sets the clip back to the accessible area so that drawing after the layer is not
			// held to the layer's bounds.
			GameCanvas.graphics.setClip( viewport.getEventType(accessibleX), viewport.getPicAttr(accessibleY), accessibleWidth, accessibleHeight);
		}
	}

	public void paintAnimations(int scrollX, int scrollY){
		for( int i = count - 1; i >= 0; i -- ){
			// This draws only the objects paint() treats as plain frames, with no viewport culling
			// and no change of coordinates.
			if(!hidden[i]){
				continue;
			}
			int curFrame = flags[i]& 0x03FF;
			currentImage = kinds[i] >= 6 ? SpriteRegistry.findSprite(kinds[i]) : resources.getLoader(2, kinds[i]);
			currentImage.select(curFrame);
			Painter.paint(currentImage.currentImage, scrollX + offsetX[i], scrollY + offsetY[i], ((flags[i] >> 12)& 0x07));
		}
	}

	public final int getWidth(){
		return width;
	}
	
	protected void loadGroup( int groupId ) throws IOException{	
		try{
			String logStr = "当前加载子组合:" + groupId;
			this.groupId = groupId;
			SpriteBank bin = resources.getLoader(0, 0);
			DataInputStream is = bin.seekStream(groupId);
			count         = is.readUnsignedShort();
			width         = is.readUnsignedShort();
			height        = is.readUnsignedShort();
			// Only the low 24 bits are kept as an RGB colour, so the top byte in the file is
			// ignored.
			background    = is.readInt() & 0x00FFFFFF;
			logStr = "子组合 " + groupId + " 的长度:" + count;
			logStr = "子组合 " + groupId + " 的宽度:" + width;
			logStr = "子组合 " + groupId + " 的高度:" + height;
			logStr = "子组合 " + groupId + " 的背景色:" + background;
			
			flags              = new int[count];
			kinds              = new int[count];
			types			   = new int[count];
			hidden			   = new boolean[count];
			extra			   = new int[count];
			
			offsetX            = new int[count];
			offsetY            = new int[count];
			
			for(int i = 0; i < count; i++)
			{
				flags[i]         = is.readUnsignedShort();
				kinds[i]         = is.readUnsignedByte();
				types[i]		 = is.readByte();
				extra[i]		 = -1;
				// A type byte of -1 means no extra int follows in the stream, so this read must
				// stay conditional or every later field would be misaligned.
				if(types[i] != -1){
					extra[i]	 = is.readInt();
				}
				offsetX[i]       = is.readShort();
				offsetY[i]       = is.readShort();
				hidden[i]		 = true;
				
				// Type 1 objects are not painted from their own frame; each one pushes an entry of
				// {x, y, group, index, kind, transform} onto GameData.messages, and paint() later
				// finds the matching sprite by group and index.
				if(types[i] == 1){
					hidden[i]	 = false;
					switch(extra[i]){
						case 1:
							GameData.messages.addElement(new int[]{offsetX[i] + 12 + 18 , offsetY[i] + 24 + 24 + 7, groupId,i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						case 2:
							if((flags[i] >> 12 & 0x07) == 0){
								GameData.messages.addElement(new int[]{offsetX[i] + 27, offsetY[i] + 29, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
								break;
							}
							GameData.messages.addElement(new int[]{offsetX[i] + 57 - 27, offsetY[i] + 29, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						case 4:
							GameData.messages.addElement(new int[]{offsetX[i] + 7, offsetY[i] + 24, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						case 5:
						case 16:
							GameData.messages.addElement(new int[]{offsetX[i], offsetY[i], groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						case 6:
						case 7:
						case 8:
						case 9:
						// The stored x/y snap the object to its 24-pixel cell, then point at the
						// cell's bottom-centre: an offset of (50, 70) gives cell (2, 2) and the
						// point (60, 72).
						case 11:
							GameData.messages.addElement(new int[]{offsetX[i] + 7, offsetY[i] + 24, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						case 15:
							GameData.messages.addElement(new int[]{offsetX[i] + 3, offsetY[i] + 8, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						case 17:
							GameData.messages.addElement(new int[]{offsetX[i] + 15, offsetY[i] + 30 + 24, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						case 18:
							GameData.messages.addElement(new int[]{offsetX[i] + 12, offsetY[i] + 24, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						case 19:
							GameData.messages.addElement(new int[]{offsetX[i] + 3, offsetY[i] + 25 + 3, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						case 20:
							GameData.messages.addElement(new int[]{offsetX[i] + 12, offsetY[i] + 12, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						case 21:
						{
							int offsetY = this.offsetY[i] / 24;
							int offsetX = this.offsetX[i] / 24;
							GameData.messages.addElement(new int[]{offsetX * 24 + 12 , offsetY * 24 + 24, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						}
						case 23:
						case 26:
						case 27:
							break;
						case 25:
						{
							int offsetY = this.offsetY[i] / 24;
							int offsetX = this.offsetX[i] / 24;
							GameData.messages.addElement(new int[]{offsetX * 24 + 12 , offsetY * 24 + 24, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						}
						case 28:
							GameData.messages.addElement(new int[]{offsetX[i], offsetY[i] + 88, groupId, i, extra[i], (flags[i] >> 12 & 0x07)});
							break;
						default:
						{
							// Values 2229..2244 are stored with kind 22, and their last two digits
							// go into the slot the other entries use for the transform: 2237
							// stores 37.
							if(extra[i] >= 2229 && extra[i] <= 2244){
								int offsetY = this.offsetY[i] / 24;
								int offsetX = this.offsetX[i] / 24;
								GameData.messages.addElement(new int[]{offsetX * 24 + 12 , offsetY * 24 + 24, groupId, i, 22, extra[i] % 100});
							}else if(extra[i]  >= 240000 && extra[i] < 250000){
								int offsetY = this.offsetY[i] / 24;
								int offsetX = this.offsetX[i] / 24;
								GameData.messages.addElement(new int[]{offsetX * 24 + 12 , offsetY * 24 + 24, groupId, i, 24, extra[i] % 10000});
							}else if(extra[i]  >= 310 && extra[i]  <= 319){
								GameData.messages.addElement(new int[]{offsetX[i] + 4, offsetY[i] + 8, groupId, extra[i] % 10, 31, (flags[i] >> 12 & 0x07)});
							}else if(extra[i]  >= 320 && extra[i]  <= 329){
								GameData.messages.addElement(new int[]{offsetX[i] + 4, offsetY[i] + 8, groupId, extra[i] % 10, 32, (flags[i] >> 12 & 0x07)});
							}
							break;
						}
					}
				}

				if(types[i] == 8){
					hidden[i]	= false;
				}
			}

			// This count is the number of tile records in the stream, not the size of the grid;
			// the field this.cellCount is set to columns * rows below.
			int cellCount = is.readUnsignedShort();
			String str = "当前子组合地图块的个数:" + cellCount;
			cellWidth = 0;
			cellHeight = 0;
			columns = 0;
			rows = 0;
			byte loadType = 0;
			if(cellCount > 0)
			{
				loadType = is.readByte();
				cellWidth     = is.readUnsignedByte();
				cellHeight    = is.readUnsignedByte();
				
				str = "load type:" + loadType + " CellW:"+ cellWidth + " CellH:" + cellHeight;
				columns       = width / cellWidth;
				if(width % cellWidth != 0)
					columns ++;
				rows          = height / cellHeight;
				if(height % cellHeight != 0)
					rows ++;
			}
			else
			{
				// With no tiles, columns and rows stay 0, so the grid arrays are allocated empty
				// and the tile pass in paint() is skipped.
				cellWidth = 24;
				cellHeight = 24;
			}
			this.cellCount        = columns * rows;
			tileIndex           = new int[this.cellCount];
			this.blockSource	= new int[this.cellCount];
			this.tileFlags      = new int[this.cellCount];
			
			for(int i = 0; i < this.cellCount; i ++)
				tileIndex[i] = -1;
			
			// Load type 0 is sparse: each record carries its own cell index. Any other type is
			// dense, giving one entry per cell in row order, and 0xFFFF marks an empty cell with
			// no source byte after it.
			if(loadType == 0)
			{
				for(int i = 0; i < cellCount; i ++)
				{
					int index = is.readUnsignedShort();
					tileIndex[index] = is.readUnsignedShort();
					// The top 4 bits of the tile word are the draw flags and the low 12 bits are
					// the image index: 0x3005 gives flags 3 and index 5.
					tileFlags[index] = (tileIndex[index] >> 12) & 0x0F;
					tileIndex[index] =  tileIndex[index] & 0x0FFF;
					blockSource[index] = is.readUnsignedByte(); 
				}
			}
			else
			{
				for(int i = 0; i < this.cellCount; i ++)
				{
					tileIndex[i] = is.readUnsignedShort();
					if(tileIndex[i] == 0xFFFF)
					{
						tileIndex[i] = -1;
					}
					else
					{
						tileFlags[i] = (tileIndex[i] >> 12) & 0x0F;
						tileIndex[i] =  tileIndex[i] & 0x0FFF;
						blockSource[i] = is.readUnsignedByte(); 
					}
				}
			}

			is.close();
			bin.closeStream();
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
