package app.codec.cache;

import app.game.core.GameCanvas;
import app.resource.SpriteBank;
import game.actor.SpriteRegistry;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One composed sprite group: a box with an anchor and parts drawn from SpriteRegistry banks.
 * Record (big-endian): s16 width, height, anchor x, anchor y; u8 part count; per part u16 flags
 * (bits 0-9 image, bits 12-14 transform), u8 bank id, s16 x, y from the box's top-left.
 */
public final class CacheGroup {
    /** Sprite transforms 0-7 as 2x2 matrices {a, b, c, d}: x' = a*x + b*y, y' = c*x + d*y. */
    private static final int[] MATRICES = { 1, 0, 0, 1, 1, 0, 0, -1, -1, 0, 0, 1, -1, 0, 0, -1, 0, 1, 1, 0, 0, -1,
            1, 0, 0, 1, -1, 0, 0, -1, -1, 0 };
    public int key;
    public int width;
    public int height;
    public int anchorX;
    public int anchorY;
    private int[] flags;
    private int[] banks;
    private int[] partXs;
    private int[] partYs;

    public CacheGroup(int key) {
        this.key = key;
    }

    /**
     * Layout: an 8-byte header, a part count at offset + 8, then 7-byte part records from offset +
     * 9.
     */
    public void load(byte[] data, int offset) {
        // A negative offset means there is no record: the group keeps no parts and draws nothing,
        // and its box is left unchanged.
        if (offset < 0) {
            this.flags = new int[0];
            return;
        }
        this.width = readShort(data, offset);
        this.height = readShort(data, offset + 2);
        this.anchorX = readShort(data, offset + 4);
        this.anchorY = readShort(data, offset + 6);
        int parts = data[offset + 8] & 0xFF;
        this.flags = new int[parts];
        this.banks = new int[parts];
        this.partXs = new int[parts];
        this.partYs = new int[parts];
        // Each part record is 7 bytes, so part 2 starts at offset + 9 + 14 = offset + 23.
        for (int i = 0, p = offset + 9; i < parts; i++, p += 7) {
            // readShort sign-extends, so the mask keeps the flags unsigned when bit 15 is set.
            this.flags[i] = readShort(data, p) & 0xFFFF;
            this.banks[i] = data[p + 2] & 0xFF;
            this.partXs[i] = readShort(data, p + 3);
            this.partYs[i] = readShort(data, p + 5);
        }
    }

    private static int readShort(byte[] data, int p) {
        // The cast sign-extends: the bytes 0xFF 0xFE read as -2.
        return (short) ((data[p] & 0xFF) << 8 | data[p + 1] & 0xFF);
    }

    public void render(int x, int y, int transform, boolean flag) {
        this.renderScaled(x, y, transform, flag, -1, 100);
    }

    /**
     * Parts are fetched in palette mode paletteMode (-1 for the stored colours) at percent.
     */
    public void renderScaled(int x, int y, int transform, boolean flag, int paletteMode, int percent) {
        // Transforms 4-7 are the matrices with a = 0, which swap the axes, so the turned box
        // trades width for height.
        int boxWidth = transform < 4 ? this.width : this.height;
        int boxHeight = transform < 4 ? this.height : this.width;
        for (int i = 0; i < this.flags.length; i++) {
            SpriteBank bank = SpriteRegistry.findSprite(this.banks[i]);
            if (bank == null) {
                continue;
            }
            int index = this.flags[i] & 0x3FF;
            Image image = bank.getImageFaded(index, (byte) paletteMode, percent);
            if (image == null) {
                continue;
            }
            int partTransform = this.flags[i] >> 12 & 7;
            int partWidth = partTransform < 4 ? image.getWidth() : image.getHeight();
            int partHeight = partTransform < 4 ? image.getHeight() : image.getWidth();
            // The part's corners, doubled and taken from the box centre, turned by the group
            // transform; their smaller coordinates give the turned part's top-left.
            int u1 = 2 * this.partXs[i] - this.width, u2 = u1 + 2 * partWidth;
            int v1 = 2 * this.partYs[i] - this.height, v2 = v1 + 2 * partHeight;
            // Each transform takes four entries of MATRICES.
            int t = transform << 2;
            // Example: box width 10, part at x 2 and 4 wide gives u1 = -6 and u2 = 2. Transform 2
            // (x mirrored) gives px = min(6, -2) = -2, so the part lands at (-2 + 10) / 2 = 4 and
            // spans 4..8.
            int px = Math.min(MATRICES[t] * u1 + MATRICES[t + 1] * v1, MATRICES[t] * u2 + MATRICES[t + 1] * v2);
            int py = Math.min(MATRICES[t + 2] * u1 + MATRICES[t + 3] * v1, MATRICES[t + 2] * u2 + MATRICES[t + 3] * v2);
            // px + boxWidth and py + boxHeight are always even, so halving them undoes the
            // doubling exactly.
            GameCanvas.drawTransformed(image, x + (px + boxWidth) / 2, y + (py + boxHeight) / 2, Graphics.TOP | Graphics.LEFT,
                    compose(transform, partTransform));
        }
    }

    /**
     * The transform that turns by inner first and then by outer.
     */
    private static int compose(int outer, int inner) {
        // The eight matrices are all the 2x2 signed permutations, so for transforms 0-7 their
        // product always matches one of them.
        int o = outer << 2, n = inner << 2;
        for (int k = 0; k < 8; k++) {
            int m = k << 2;
            if (MATRICES[m] == MATRICES[o] * MATRICES[n] + MATRICES[o + 1] * MATRICES[n + 2]
                    && MATRICES[m + 1] == MATRICES[o] * MATRICES[n + 1] + MATRICES[o + 1] * MATRICES[n + 3]
                    && MATRICES[m + 2] == MATRICES[o + 2] * MATRICES[n] + MATRICES[o + 3] * MATRICES[n + 2]
                    && MATRICES[m + 3] == MATRICES[o + 2] * MATRICES[n + 1] + MATRICES[o + 3] * MATRICES[n + 3]) {
                return k;
            }
        }
        return 0;
    }

    /**
     * The group keeps no images of its own (its banks cache them), so nothing is dropped and the
     * group stays drawable.
     */
    public void release() {
    }

    /**
     * The empty flags array lets renderScaled loop zero times instead of touching the nulled
     * arrays.
     */
    public void dispose() {
        this.flags = new int[0];
        this.banks = this.partXs = this.partYs = null;
    }
}
