package game.map.api;

public interface MapGrid {

    /**
     * Converts a layer x coordinate to a screen x coordinate.
     */
    int toScreenX(int x);

    int toScreenY(int y);

    boolean isInsideRegion(int x, int y, int width, int height);

    int getViewX();

    int getViewY();

    int getViewWidth();

    int getViewHeight();

    /**
     * Draws the picture at an index with its layer placed at a position.
     */
    void drawPicture(int x, int y, int index);

    void drawCombo(int x, int y, int index);

    void restoreMode(int index);
}
