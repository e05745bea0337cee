/*
 * Loads one group of map objects and an optional tile grid from a resource stream, then draws them
 * through a MapGrid that converts map coordinates to screen coordinates. loadGroup must run first.
 * It fills the per-object arrays (frame code, bank, type, offset) and the per-cell tile arrays,
 * and pushes records for type 1 objects into GameData.spawnRecords. paint draws the visible tiles
 * and then the objects, either straight from their frame or, for objects not drawn directly, by
 * finding actors in GameData.mapActors whose group and index match. paintAnimations draws only the
 * directly drawn objects.
 */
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
	/**
	 * Number of objects in the group, read first by loadGroup; every per-object array loadGroup
	 * allocates has this length.
	 */
	protected int count;
	protected int width;
	protected int height;
	/**
	 * 24-bit RGB colour from the group header; the top byte of the stored int is masked off.
	 */
	protected int background;

	protected  int offsetX[];
	protected  int offsetY[];

	/**
	 * Per-object 16-bit code: the low 10 bits select the frame and bits 12..14 give the transform
	 * used when painting.
	 */
	protected int picCodes[];
	protected int bankIds[];
	
	protected int swayX[][];
	protected int swayY[][];

	public   int frames[][];
	public   int frameIndex[];
	public   int framePeriods[];

	public   int periodTicks[];
	public   int flipModes[];
	public   int paletteModes[]; 
	public   boolean animating[]; 

	/**
	 * Per-object type byte, where -1 means no value follows in the stream; typeValues holds the
	 * int read after it, or -1 when there is none.
	 */
	private int[] types;
	private int[] typeValues;
	/**
	 * True unless the object's type is 1 or 8; those objects are drawn through matching actors in
	 * paint and skipped by paintAnimations.
	 */
	private boolean[] drawnDirectly;
	private int groupId; //记录组id
	
	
	/**
	 * Per-cell tile number (low 12 bits of the stored word) in row-major order, index = row *
	 * columns + column; -1 marks an empty cell.
	 */
	private int tileIndex[];
	/**
	 * High 4 bits of each cell's tile word, passed as the last argument to
	 * GameCanvas.drawAnchored.
	 */
	private int tileFlags[];
	/**
	 * Index of the pack bank each cell's tile comes from, looked up with resources.getBank(2,
	 * ...).
	 */
	private int blockSource[];
	
	
	private int rows;
	private int columns;
	/**
	 * columns * rows; zero when the group has no tile records, which makes paint skip the tile
	 * pass.
	 */
	private int cellCount;
	private int cellWidth;
	private int cellHeight;
	/**
	 * Scratch reference that is assigned before each use in paint and paintAnimations.
	 */
	private SpriteBank currentBank;
	
	protected TileSource resources;
	protected MapGrid viewport;
	
	public MapLayer(TileSource source, MapGrid grid){
		resources = source;
		viewport  = grid;
	}
    
	/**
	 * Resets counts to zero and drops the arrays, the tile source and the grid, so paint and
	 * loadGroup cannot run again until resources and viewport are set again.
	 */
	protected final void clear()
	{
		count          		= 0;
		width          		= 0;
		height	       		= 0;
		background     		= 0;

		rows   		 		= 0;
		columns  	   		= 0;
		cellCount        	= 0;

		picCodes              	= null;
		bankIds      			= null;

		offsetX  			= null;
		offsetY  			= null;

		tileIndex           = null;
		tileFlags	     	= null;
		blockSource    			= null;

		resources   	   	= null;
		viewport    	   	= null;

		swayX         		= null;
		swayY         		= null;
		frames				= null;
		animating				= null;
		paletteModes				= null;
		periodTicks					= null;
		flipModes					= null;
		types				= null;
		typeValues				= null;
		drawnDirectly				= null;
	}
    
	//显示layer图片部分
	public final void paint( int originX, int originY, int accessibleX, int accessibleY, int accessibleWidth, int accessibleHeight){ 

		// The whole layer is skipped unless its rectangle at originX/originY overlaps the view;
		// otherwise drawing is clipped to that rectangle in screen space.
		if (viewport.isInsideRegion(originX, originY, width, height)){
			GameCanvas.graphics.setClip(viewport.toScreenX(originX),  viewport.toScreenY(originY), width, height);
			//先绘制瓦片层
			if (cellCount != 0){
				// Visible cell range is the view edges minus the layer's screen position, divided
				// by the cell size, plus one column and row so a partly shown far cell is drawn.
				// Example: viewX 0, view width 240, scrollX 100, originX 0 and cellWidth 24 give
				// cellX = 100 / 24 = 4 and toX = 340 / 24 + 1 = 15.
				int cellX = (viewport.getViewX() - viewport.toScreenX(originX)) / cellWidth;
				int cellY = (viewport.getViewY() - viewport.toScreenY(originY)) / cellHeight;
				int toX   = (viewport.getViewX() + viewport.getViewWidth() - viewport.toScreenX(originX)) / cellWidth + 1;
				int toY   = (viewport.getViewY() + viewport.getViewHeight() - viewport.toScreenY(originY)) / cellHeight + 1;
				
				// Both ends are clamped into 0..columns and 0..rows; the loops use exclusive upper
				// bounds, so an end equal to columns or rows stays inside the arrays.
				cellX = cellX < 0 ? 0 : cellX > columns ? columns : cellX;
				toX   = toX < 0 ? 0 : toX > columns ? columns : toX;
				cellY = cellY < 0 ? 0 : cellY > rows ? rows : cellY;
				toY   = toY < 0 ? 0 : toY > rows ? rows  : toY;
				
				for(int y = cellY; y < toY; y ++){
					for(int x = cellX; x < toX; x ++){
						int index = y * columns + x;
						if(tileIndex[index] != -1){
							currentBank = resources.getBank(2, blockSource[index]);
							GameCanvas.drawAnchored(currentBank.select(tileIndex[index]), viewport.toScreenX(originX + (x * cellWidth)), viewport.toScreenY(originY + (y * cellHeight)), tileFlags[index]);
						}
					}
				}
			}

			//绘制物件
			for( int i = count - 1; i >= 0; i -- ){
				// The low 10 bits of each flag word give the frame (0..1023), and bits 12..14 give
				// the transform passed to Painter.paint.
				int curFrame = picCodes[i]& 0x03FF;
				// Bank ids 6 and above come from SpriteRegistry; lower ids index the pack array
				// through resources.getBank(2, ...).
				if(bankIds[i] >= 6){
					currentBank = SpriteRegistry.findSprite(bankIds[i]);
				}else{
					currentBank = resources.getBank(2, bankIds[i]);
				}

				// Transforms 4 to 7 swap width and height for the bounds test, so a 30x10 frame
				// with transform 5 is tested as 10 wide and 30 high.
				boolean swapped = (picCodes[i] >> 12 & 0x07) == 5 
				|| (picCodes[i] >> 12 & 0x07) == 6 
				|| (picCodes[i] >> 12 & 0x07) == 7
				|| (picCodes[i] >> 12 & 0x07) == 4;
				// The loop runs from count-1 down to 0, so lower indices are painted later and
				// cover higher ones.
				if(drawnDirectly[i]){
					if(viewport.isInsideRegion(originX + offsetX[i], originY + offsetY[i], (swapped)?currentBank.readImageHeight(curFrame):currentBank.readImageWidth(curFrame), (swapped)?currentBank.readImageWidth(curFrame):currentBank.readImageHeight(curFrame)))
					{
						currentBank.select(curFrame);
						Painter.paint(currentBank.currentImage, viewport.toScreenX(originX + offsetX[i]), viewport.toScreenY(originY + offsetY[i]), ((picCodes[i] >> 12)& 0x07));
					}
				}else{
					// Scanning every sprite for each object makes the cost count * mapActors.length
					// per frame; only sprites whose group and index match this object are drawn.
					for(int j = 0; j < GameData.mapActors.length; j ++){
						if(GameData.mapActors[j]== null){
							continue;
						}
						
						//这些类型不在此绘制
						if (GameData.mapActors[j].getGroupId() == groupId && GameData.mapActors[j].getIndex() == i){
							// Inside a switch, continue applies to the enclosing actor loop, so
							// matching actors of these kinds are passed over without drawing.
							switch (GameData.mapActors[j].getKind()){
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

						// Remaining matching actors are drawn by kind; kinds that leave the switch
						// by break, or are not listed, are drawn by renderAt.
						if(GameData.mapActors[j].getGroupId() == groupId && GameData.mapActors[j].getIndex() == i){
							switch (GameData.mapActors[j].getKind()){
								case 5: 
								{
									currentBank.select(curFrame);
									Painter.paint(currentBank.currentImage, viewport.toScreenX(originX + GameData.mapActors[j].getPosX()), viewport.toScreenY(originY + GameData.mapActors[j].getPosY()), (picCodes[i] >> 12 & 0x07));
									continue;
								}
								case 6:
									continue;
								case 16:
									if(GameData.mapActors[j].isVisible()){
										break;
									}
									continue;
								case 17:
								{
									if(GameData.mapActors[j].isVisible()){
										int x = GameCanvas.graphics.getClipX();
										int y = GameCanvas.graphics.getClipY();
										int width = GameCanvas.graphics.getClipWidth();
										int height = GameCanvas.graphics.getClipHeight();
										int spawn[] = null;
										spawn = (int[])GameData.spawnRecords.elementAt(j);
										GameCanvas.graphics.setClip(spawn[0] + 15 - MapView.scrollX, spawn[1] - 30 - MapView.scrollY, 30, 30);
										GameData.mapActors[j].renderAt(MapView.scrollX,MapView.scrollY);
										GameCanvas.graphics.setClip(x,y,width,height);
									}
									continue;
								}
								case 20:
								{
									// Kind 20 actors draw themselves with this object's transform
									// and skip renderAt.
									GameData.mapActors[j].drawAt(MapView.scrollX, MapView.scrollY, (picCodes[i] >> 12 & 0x07));
									continue;
								}
								case 22:
								case 24:
									{
										// Kinds 22 and 24 draw their image anchored at its bottom
										// centre on the actor position in screen space, then go on
										// to renderAt below.
										int imageId = GameData.mapActors[j].getImageId();
										Hazard.getImage(imageId, -1, 100);
										GameCanvas.graphics.drawImage(Hazard.getImage(imageId, -1, 100), GameData.mapActors[j].getPosX() - MapView.scrollX, GameData.mapActors[j].getPosY() - MapView.scrollY, Graphics.BOTTOM | Graphics.HCENTER);
									}
									break;
							}

							// Actors are positioned with MapView's static scroll, not with
							// originX/originY.
							GameData.mapActors[j].renderAt(MapView.scrollX, MapView.scrollY);
						}
					}	
				}
			}
			// Restores the clip to the caller's accessible region, converted to screen
			// coordinates, so later drawing is not confined to this layer's rectangle.
			GameCanvas.graphics.setClip( viewport.toScreenX(accessibleX), viewport.toScreenY(accessibleY), accessibleWidth, accessibleHeight);
		}
	}

	/**
	 * Paints only directly drawn objects at originX/originY plus their offsets. Unlike paint,
	 * there is no scroll conversion, view test or clip change, so the origin is used as a screen
	 * position.
	 */
	public void paintAnimations(int originX, int originY){
		for( int i = count - 1; i >= 0; i -- ){
			if(!drawnDirectly[i]){
				continue;
			}
			int curFrame = picCodes[i]& 0x03FF;
			currentBank = bankIds[i] >= 6 ? SpriteRegistry.findSprite(bankIds[i]) : resources.getBank(2, bankIds[i]);
			currentBank.select(curFrame);
			Painter.paint(currentBank.currentImage, originX + offsetX[i], originY + offsetY[i], ((picCodes[i] >> 12)& 0x07));
		}
	}

	public final int getWidth(){
		return width;
	}
	
	/**
	 * Reads group groupId from the bank returned by resources.getBank(0, 0) and replaces the
	 * object and tile arrays. It appends to the shared GameData.spawnRecords and removes no
	 * earlier entries.
	 */
	protected void loadGroup( int groupId ) throws IOException{	
		try{
			this.groupId = groupId;
			SpriteBank bin = resources.getBank(0, 0);
			DataInputStream is = bin.seekStream(groupId);
			count         = is.readUnsignedShort();
			width         = is.readUnsignedShort();
			height        = is.readUnsignedShort();
			background    = is.readInt() & 0x00FFFFFF;
			
			picCodes              = new int[count];
			bankIds              = new int[count];
			types			   = new int[count];
			drawnDirectly			   = new boolean[count];
			typeValues			   = new int[count];
			
			offsetX            = new int[count];
			offsetY            = new int[count];
			
			// Each object record is a 16-bit frame code, an unsigned byte bank id, a signed type
			// byte, a 32-bit value only when the type is not -1, and signed 16-bit x and y
			// offsets.
			for(int i = 0; i < count; i++)
			{
				picCodes[i]         = is.readUnsignedShort();
				bankIds[i]         = is.readUnsignedByte();
				types[i]		 = is.readByte();
				typeValues[i]		 = -1;
				if(types[i] != -1){
					typeValues[i]	 = is.readInt();
				}
				offsetX[i]       = is.readShort();
				offsetY[i]       = is.readShort();
				drawnDirectly[i]		 = true;
				
				// Type 1 objects are not painted from their own frame; each one pushes an entry of
				// {x, y, group, index, kind, transform} onto GameData.spawnRecords, and paint() later
				// finds the matching sprite by group and index.
				if(types[i] == 1){
					drawnDirectly[i]	 = false;
					switch(typeValues[i]){
						case 1:
							// Fixed offsets from the object position give the record's x and y;
							// for example, kind 1 at offset (100, 40) records (130, 95).
							GameData.spawnRecords.addElement(new int[]{offsetX[i] + 12 + 18 , offsetY[i] + 24 + 24 + 7, groupId,i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						case 2:
							// Kind 2 uses x + 27 with transform 0 and x + 30 with any other
							// transform.
							if((picCodes[i] >> 12 & 0x07) == 0){
								GameData.spawnRecords.addElement(new int[]{offsetX[i] + 27, offsetY[i] + 29, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
								break;
							}
							GameData.spawnRecords.addElement(new int[]{offsetX[i] + 57 - 27, offsetY[i] + 29, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						case 4:
							GameData.spawnRecords.addElement(new int[]{offsetX[i] + 7, offsetY[i] + 24, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						case 5:
						case 16:
							GameData.spawnRecords.addElement(new int[]{offsetX[i], offsetY[i], groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						case 6:
						case 7:
						case 8:
						case 9:
						case 11:
							GameData.spawnRecords.addElement(new int[]{offsetX[i] + 7, offsetY[i] + 24, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						case 15:
							GameData.spawnRecords.addElement(new int[]{offsetX[i] + 3, offsetY[i] + 8, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						case 17:
							GameData.spawnRecords.addElement(new int[]{offsetX[i] + 15, offsetY[i] + 30 + 24, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						case 18:
							GameData.spawnRecords.addElement(new int[]{offsetX[i] + 12, offsetY[i] + 24, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						case 19:
							GameData.spawnRecords.addElement(new int[]{offsetX[i] + 3, offsetY[i] + 25 + 3, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						case 20:
							GameData.spawnRecords.addElement(new int[]{offsetX[i] + 12, offsetY[i] + 12, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						case 21:
						{
							// Kinds 21 and 25 snap to the 24-pixel grid, recording the centre x
							// and bottom y of the cell that holds the offset, so (50, 70) becomes
							// (60, 72).
							int cellRow = this.offsetY[i] / 24;
							int cellCol = this.offsetX[i] / 24;
							GameData.spawnRecords.addElement(new int[]{cellCol * 24 + 12 , cellRow * 24 + 24, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						}
						case 23:
						case 26:
						case 27:
							// Kinds 23, 26 and 27 add no record.
							break;
						case 25:
						{
							int cellRow = this.offsetY[i] / 24;
							int cellCol = this.offsetX[i] / 24;
							GameData.spawnRecords.addElement(new int[]{cellCol * 24 + 12 , cellRow * 24 + 24, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						}
						case 28:
							GameData.spawnRecords.addElement(new int[]{offsetX[i], offsetY[i] + 88, groupId, i, typeValues[i], (picCodes[i] >> 12 & 0x07)});
							break;
						default:
						{
							// Values 2229..2244 record kind 22 and put value % 100 in the last
							// slot instead of a transform, so 2235 stores 35.
							if(typeValues[i] >= 2229 && typeValues[i] <= 2244){
								int cellRow = this.offsetY[i] / 24;
								int cellCol = this.offsetX[i] / 24;
								GameData.spawnRecords.addElement(new int[]{cellCol * 24 + 12 , cellRow * 24 + 24, groupId, i, 22, typeValues[i] % 100});
							}else if(typeValues[i]  >= 240000 && typeValues[i] < 250000){
								int cellRow = this.offsetY[i] / 24;
								int cellCol = this.offsetX[i] / 24;
								GameData.spawnRecords.addElement(new int[]{cellCol * 24 + 12 , cellRow * 24 + 24, groupId, i, 24, typeValues[i] % 10000});
							}else if(typeValues[i]  >= 310 && typeValues[i]  <= 319){
								GameData.spawnRecords.addElement(new int[]{offsetX[i] + 4, offsetY[i] + 8, groupId, typeValues[i] % 10, 31, (picCodes[i] >> 12 & 0x07)});
							}else if(typeValues[i]  >= 320 && typeValues[i]  <= 329){
								GameData.spawnRecords.addElement(new int[]{offsetX[i] + 4, offsetY[i] + 8, groupId, typeValues[i] % 10, 32, (picCodes[i] >> 12 & 0x07)});
							}
							break;
						}
					}
				}

				// Type 8 objects are also kept from direct drawing but add no spawn record.
				if(types[i] == 8){
					drawnDirectly[i]	= false;
				}
			}

			// Tile section: a record count, then, only when it is non-zero, a load type byte and
			// the cell width and height as unsigned bytes.
			int tileRecords = is.readUnsignedShort();
			cellWidth = 0;
			cellHeight = 0;
			columns = 0;
			rows = 0;
			byte loadType = 0;
			if(tileRecords > 0)
			{
				loadType = is.readByte();
				cellWidth     = is.readUnsignedByte();
				cellHeight    = is.readUnsignedByte();
				
				// Columns and rows round up so a partial edge cell is covered; width 100 with
				// 24-pixel cells gives 4 full columns plus 1.
				columns       = width / cellWidth;
				if(width % cellWidth != 0)
					columns ++;
				rows          = height / cellHeight;
				if(height % cellHeight != 0)
					rows ++;
			}
			else
			{
				// With no tile records, columns and rows stay 0, so cellCount is 0 and this
				// 24-pixel size is only a default.
				cellWidth = 24;
				cellHeight = 24;
			}
			this.cellCount        = columns * rows;
			tileIndex           = new int[this.cellCount];
			this.blockSource	= new int[this.cellCount];
			this.tileFlags      = new int[this.cellCount];
			
			for(int i = 0; i < this.cellCount; i ++)
				tileIndex[i] = -1;
			
			if(loadType == 0)
			{
				// Load type 0 is sparse: each record gives a cell index, a 16-bit tile word and a
				// source byte. The word's top 4 bits become the flags and its low 12 bits the
				// tile, so 0x3005 gives flags 3 and tile 5.
				for(int i = 0; i < tileRecords; i ++)
				{
					int index = is.readUnsignedShort();
					tileIndex[index] = is.readUnsignedShort();
					tileFlags[index] = (tileIndex[index] >> 12) & 0x0F;
					tileIndex[index] =  tileIndex[index] & 0x0FFF;
					blockSource[index] = is.readUnsignedByte(); 
				}
			}
			else
			{
				// Any other load type is dense, with one word per cell in row-major order; 0xFFFF
				// marks an empty cell and is not followed by a source byte.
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
