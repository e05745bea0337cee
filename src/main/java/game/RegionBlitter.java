package game;

import app.game.core.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionBlitter {

    /**
     * Draws the part (srcX, srcY, width, height) of the image as it looks after the transform,
     * placed at (x, y) by the anchor.
     */
    public static void drawRegion(Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor,
            int transform) {
        // Turns the anchor into a top-left corner. For example, a 40-wide region anchored RIGHT at
        // x 100 starts at 60.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        }
        // The clip keeps only the region. The whole image is drawn shifted so that (srcX, srcY)
        // lands on (x, y).
        GameCanvas.graphics.setClip(x, y, width, height);
        GameCanvas.drawTransformed(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT, transform);
        // Resets the clip to the full 240x320 screen, not to any clip set before.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }
}
