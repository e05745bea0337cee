package game;

/**
 * How a palette byte decodes an image: mode 0 keeps the palette, 1 replaces colour paramA with
 * paramB (0xRRGGBB), 2 tints it black.
 */
public final class ImageSpec {
    public int mode;
    public int paramA;
    public int paramB;
}
