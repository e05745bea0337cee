package app.graphics;

import app.game.core.GameCanvas;

import javax.microedition.lcdui.Image;

/**
 * Drawing helpers on the frame's Graphics (GameCanvas.graphics): translucent fills and faded
 * images.
 */
public final class Painter {

    /**
     * Returns a copy of the image whose opacity is percent of the original (100 keeps it).
     */
    public static Image fadeImage(Image image, int percent) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[width * height];
        image.getRGB(argb, 0, width, 0, 0, width, height);
        for (int i = 0; i < argb.length; i++) {
            // Only alpha changes. Example: alpha 200 at 50 percent gives 100. Percents above 100
            // raise it, capped at 255.
            int alpha = (argb[i] >>> 24) * percent / 100;
            argb[i] = (alpha > 255 ? 255 : alpha) << 24 | (argb[i] & 0xFFFFFF);
        }
        return Image.createRGBImage(argb, width, height, true);
    }

    /**
     * Draws the image with its top-left corner at (x, y), turned by a Sprite transform 0-7.
     */
    public static void paint(Image image, int x, int y, int transform) {
        GameCanvas.drawAnchored(image, x, y, transform);
    }

    /**
     * Fills the rectangle with rgb at alpha percent (100 is opaque).
     */
    public static void paintRegion(int x, int y, int width, int height, int rgb, int alpha) {
        // Example: alpha 50 gives 127. Values above 100 are capped at 255 below.
        int alphaByte = alpha * 255 / 100;
        int[] line = new int[width];
        for (int i = 0; i < width; i++) {
            line[i] = (alphaByte > 255 ? 255 : alphaByte) << 24 | (rgb & 0xFFFFFF);
        }
        // A scan length of 0 repeats the one row for every line, so a single width-long row fills
        // all height rows.
        GameCanvas.graphics.drawRGB(line, 0, 0, x, y, width, height, true);
    }
}
