/*
 * Serves as both the tile source and the coordinate grid for a SpriteComboRenderer it creates,
 * holding the sprite banks and the scroll position that map drawing uses. loadBin fills one of six
 * pack slots returned by getBank(2, index). Every openBin call, including those made by loadBin,
 * also replaces the single bank returned for types 0, 4 and 5, so that bank is whichever was
 * opened last. Scroll and view values are static and shared by all instances, and scroll changes
 * are clamped to GameData's limits and the renderer's size.
 */
package app.map;

import game.GameData;
import game.map.api.MapGrid;
import game.map.api.TileSource;
import app.game.core.GameCanvas;
import app.resource.SpriteBank;

public final class MapView implements TileSource, MapGrid {	
	private SpriteBank binFile;
	private SpriteBank binFiles[];
	
	public SpriteComboRenderer renderer;
	
	private static int viewX;
	private static int viewY;
	private static int viewWidth;
	private static int viewHeight;
	
	public static int scrollX = 0;
	public static int scrollY = 0;
	private static int spareX = 0;
	private static int spareY = 0;
	
	public MapView(){
		scrollX = 0;
		scrollY = 0;
		// Six pack slots, indexed by packIndex in loadBin and by resourceIndex in getBank(2,
		// ...).
		if(binFiles == null)
				binFiles = new SpriteBank[6];
		renderer = new SpriteComboRenderer(this, this);
		setViewport(0, 0, 240, 320);
	}

	public final void loadBin( int packIndex ){
		binFiles[packIndex] = openBin( GameData.mapPicNames[packIndex], GameData.mapPicPreloadCounts[packIndex], GameData.mapPicCacheSizes[packIndex]);
	}
	
	public final SpriteBank openBin( String name, int preloadCount, int cacheSize )
	{
		try{
			binFile = new SpriteBank(name, preloadCount, cacheSize);
			binFile.closeStream();
		}catch (Exception e){
			e.printStackTrace();
			// On failure, binFile is cleared as well, so getBank(0, ...) returns null until
			// another open succeeds.
			binFile = null;
		}
		return binFile;
	}
	
	/**
	 * Disposes the renderer and every bank, then drops the slot array. Only the constructor
	 * creates that array, so loadBin and getBank(2, ...) cannot be used on this instance
	 * afterwards, while reset can rebuild the renderer.
	 */
	public final void release(){
		if( renderer != null ){
			renderer.dispose();
			renderer = null;
		}
		if( binFile != null ){
			binFile.clearCache();
			binFile.release();
			binFile = null;
		}
		if(binFiles != null){
			for(int i = 0; i < binFiles.length; i ++){
				if(binFiles[i] != null){
					binFiles[i].clearCache();
					binFiles[i].release();
					binFiles[i] = null;
				}
			}
			binFiles = null;
		}
		System.gc();
	}
	
	public final void reset()
	{
		if( renderer == null )
			renderer = new SpriteComboRenderer( this, this );
		renderer.load();
		GameData.scrollLeftLimit = 0;
		// Horizontal scrolling is limited to the renderer's width, starting from x 0.
		GameData.scrollRightLimit = renderer.width;
	}
	
	public final void paint( int dx, int dy )
	{
		if( renderer != null )
		{
			// When the map is scrolled above its top, the negative scroll replaces dy.
			if( scrollY < 0 )
				dy = scrollY;
			// 0xFFFFFF means no background, and the screen is then not filled.
			if( renderer.background != 0xFFFFFF )
			{
				GameCanvas.graphics.setColor(renderer.background);
				GameCanvas.graphics.fillRect(0, 0, 240, 320);
			}
			renderer.mapData.paintAnimations(0, dy);
		}
	}
	
	public final void setViewport(int x, int y, int width, int height)
	{
		// The arguments are not used; the view is set to (0, 0) with size 240x320.
		viewX = 0;
		viewY = 0;
		viewWidth = 240;
		viewHeight = 320;
	}
	
	private void applyScrollX( int dx )
	{
		scrollX += dx;
		// The right limit is first capped at the layer width, then scrollX is clamped to leftLimit
		// - viewX .. rightLimit - viewWidth - viewX; limits 0 and 600 give 0..360.
		GameData.scrollRightLimit = GameData.scrollRightLimit > renderer.mapData.getWidth() ? renderer.mapData.getWidth() : GameData.scrollRightLimit;
		
		if( scrollX < GameData.scrollLeftLimit - viewX )
			scrollX = GameData.scrollLeftLimit - viewX;
		if( scrollX >= GameData.scrollRightLimit - viewWidth - viewX )
			scrollX = GameData.scrollRightLimit - viewWidth - viewX;
		
		// A map narrower than the view is centred: with limits 0 and 200 the clamps leave scrollX
		// at -40, and adding 20 shows the map at screen x 20..220.
		if (GameData.scrollRightLimit - GameData.scrollLeftLimit < viewWidth) { 
			scrollX += (240 - (GameData.scrollRightLimit - GameData.scrollLeftLimit))/2;
		} 
	}
	
	public final void scrollXBy( int dx ){
		applyScrollX(dx);
	}
	
	public final void scrollYBy( int dy )
	{
		try{
			applyScrollY(dy);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void applyScrollY( int dy )
	{
		// The lower bound is checked first, so for a map shorter than the view the upper bound
		// wins and scrollY goes negative; height 200 gives -120.
		if( ( scrollY += dy ) < -viewY )
			scrollY = -viewY;
		if( scrollY >= renderer.height - viewHeight - viewY )
			scrollY = renderer.height - viewHeight - viewY;
	}

	public final void scrollTo( int dx, int dy)
	{
		applyScrollX( dx - scrollX );
		applyScrollY( dy - scrollY );
	}

	/**
	 * Overlap test of the rectangle, shifted by the scroll, against the view; rectangles whose
	 * edges only touch do not count.
	 */
	public final  boolean isInsideRegion( int x, int y,	int width, int height )
	{
		if( x - scrollX < viewX + viewWidth && viewX < x - scrollX + width
				&& y - scrollY < viewY + viewHeight && viewY < y - scrollY + height )
			return true;
		return false;
	}

	public final int toScreenX( int x )
	{
		return x - scrollX;
	}

	public final int toScreenY( int y )
	{
		return y - scrollY;
	}
	
	public final int getViewX(){return viewX;}
	public final int getViewY(){return viewY;}
	public final int getViewWidth(){return viewWidth;}
	public final int getViewHeight(){return viewHeight;}
	public final int getScrollX(){return scrollX;}
	public final int getScrollY(){return scrollY;}
	
	public final void drawPicture( int x, int y, int index )
	{
		renderer.drawPicture(x,y, index);	
	}
	
	public final void drawCombo( int x, int y, int index)
	{
		renderer.drawCombo(x,y, index);	
	}
	
	public final void restoreMode( int index )
	{
		renderer.restoreMode( index);
	}

	/**
	 * Types 0, 4 and 5 share the last bank opened by openBin, type 2 indexes the pack slots, and
	 * any other type gives null.
	 */
	public final SpriteBank getBank(int resourceType, int resourceIndex){
		switch( resourceType ){
			case 0:
			case 4:
			case 5: return binFile;
			case 2: return binFiles[resourceIndex];
		}
		return null;
	}
}
