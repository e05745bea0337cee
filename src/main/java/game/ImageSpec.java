package game;

/**
 * How a palette byte decodes an image: mode 0 keeps the palette, 1 replaces colour oldColor with
 * newColor (0xRRGGBB), 2 tints it black.
 */
public final class ImageSpec {
    /**
     * Only mode 1 reads oldColor and newColor.
     */
    public int mode;
    public int oldColor;
    public int newColor;
}
