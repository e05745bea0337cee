package game.map.api;

public interface MapGrid {

    /**
     * Event type stored at a cell index.
     */
    int getEventType(int index);

    int getPicAttr(int index);

    boolean isInsideRegion(int x, int y, int width, int height);

    int getCols();

    int getRows();

    int getBlockWidth();

    int getBlockHeight();

    /**
     * Places the event of an index at a position.
     */
    void placeEvent(int x, int y, int index);

    void placePic(int x, int y, int index);

    void removeEvent(int index);
}
