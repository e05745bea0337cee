/*
 * Reads a resource bundle with a one-byte key, an entry count and a table of int offsets, then the
 * entry bytes; every stored value is shifted by the key. Both constructors parse the header
 * through readIndex. The one-argument form loads the whole payload and closes the stream. The
 * other loads only the first preloadCount entries and leaves the stream open for seekStream or
 * closeStream. select, selectPalette and getImageFaded decode entries into Images, share a
 * least-recently-used cache when cacheSize is positive, and leave the result in currentImage.
 */
package app.resource;

import app.map.PngImages;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import game.GameCore;
import app.graphics.Painter;

public final class SpriteBank {
    private String fileName;
    private int count = 0;
    private int preloadCount = 0;
    private byte[] data;
    private int[] offsets;
    /**
     * Set by every lookup in getCachedImage, and cleared to null first, so a failed decode leaves
     * null here; callers read it right after select or selectPalette.
     */
    public Image currentImage;
    private DataInputStream stream;
    /**
     * Shift applied to all stored values: subtracted once from the count, i times from the i-th
     * offset and once from each payload byte.
     */
    private int key = 0;
    private short cacheSize = 0;
    private Image[] cachedImages;
    private short[] cacheKeys;
    /**
     * Recency rank per slot, from 0 for the least recently used up to cacheSize - 1 for the
     * latest; the ranks always form a permutation of 0..cacheSize-1.
     */
    private short[] cacheOrder;
    private byte[] cacheModes;
    private int[] cacheOpacities;

    /**
     * Leaves the stream open after the preloaded bytes; closeStream releases it.
     */
    public SpriteBank(String name, int preloadCount, int cacheSize) throws IOException {
        this.fileName = name;
        this.preloadCount = preloadCount;
        this.cacheSize = (short)cacheSize;
        this.stream = new DataInputStream("".getClass().getResourceAsStream("/" + name));
        this.readIndex();
    }

    public SpriteBank(String name) throws IOException {
        this.fileName = name;
        this.preloadCount = 0;
        this.cacheSize = 0;
        this.stream = new DataInputStream("".getClass().getResourceAsStream("/" + name));
        this.readIndex();
        // offsets[count - 1] is used as the total payload length, so the last index entry must be
        // the end offset. The stored bytes are shifted by the key, as in readIndex.
        this.data = new byte[this.offsets[this.count - 1]];
        this.stream.readFully(this.data);
        for (int i = 0; i < this.data.length; i += 1) {
            this.data[i] -= (byte)this.key;
        }
        this.stream.close();
    }

    public final int getOffset(int index) {
        if (index >= 0 && index < this.count) {
            return this.offsets[index];
        }
        return -1;
    }

    public final byte[] getData() {
        return this.data;
    }

    /**
     * Drops the payload and the index; decoding, getOffset and the readImage methods all read
     * these arrays, so the bank is unusable afterwards.
     */
    public final void release() {
        this.data = null;
        this.offsets = null;
    }

    private void readIndex() throws IOException {
        // Example: key 7 and a stored count of 17 give count 10; a stored third offset of 514
        // gives 514 - 2 * 7 = 500.
        this.key = this.stream.readUnsignedByte();
        this.count = this.stream.readUnsignedShort() - this.key;
        this.offsets = new int[this.count];
        for (int i = 0; i < this.count; i += 1) {
            this.offsets[i] = this.stream.readInt() - i * this.key;
        }
        if (this.preloadCount <= 0) {
            return;
        }
        // Reads up to the start of entry preloadCount, so only entries 0..preloadCount - 1 are in
        // memory.
        this.data = new byte[this.offsets[this.preloadCount]];
        this.stream.readFully(this.data);
        // stored bytes are shifted by the key; undo it
        for (int i = 0; i < this.data.length; i += 1) {
            this.data[i] -= (byte)this.key;
        }
        if (this.cacheSize > 0) {
            this.cachedImages = new Image[this.cacheSize];
            this.cacheKeys = new short[this.cacheSize];
            this.cacheOrder = new short[this.cacheSize];
            this.cacheModes = new byte[this.cacheSize];
            this.cacheOpacities = new int[this.cacheSize];
            this.clearCache();
        }
    }

    public final DataInputStream seekStream(int index) throws IOException {
        this.closeStream();
        this.stream = new DataInputStream("".getClass().getResourceAsStream("/" + this.fileName));
        // Skips the 3 bytes of key and count, the 4-byte offset table and the entry's payload
        // offset. Example: count 10 and offset 500 skip 3 + 40 + 500 = 543 bytes.
        this.stream.skip(3 + (this.count << 2) + this.offsets[index]);
        return this.stream;
    }

    public final void closeStream() {
        // Any failure here is ignored, including a stream that is already null, so a second call
        // only clears the field again.
        try {
            this.stream.close();
        }
        catch (Exception ex) {}
        this.stream = null;
    }

    /**
     * Key, mode and opacity set to -1 ensure no lookup matches an empty slot.
     */
    public final void clearCache() {
        this.currentImage = null;
        for (short i = 0; i < this.cacheSize; i += 1) {
            this.cacheKeys[i] = -1;
            this.cacheOrder[i] = i;
            this.cacheModes[i] = -1;
            this.cacheOpacities[i] = -1;
            this.cachedImages[i] = null;
        }
    }

    /**
     * Opacity 100 means unfaded. decodeImage skips fading for that value.
     */
    public final Image selectPalette(int index, byte mode) {
        return this.getCachedImage(index, mode, 100);
    }

    public final Image getImageFaded(int index, byte mode, int opacity) {
        return this.getCachedImage(index, mode, opacity);
    }

    public final Image select(int index) {
        return this.getCachedImage(index, (byte)-1, 100);
    }

    /**
     * Without a cache every call decodes again; with one, a hit reuses its slot and a miss decodes
     * into the rank-0 slot before the recency update.
     */
    private Image getCachedImage(int index, byte mode, int opacity) {
        this.currentImage = null;
        if (this.cacheSize > 0) {
            short slot = -1;
            for (short i = 0; i < this.cacheSize; i += 1) {
                // A hit needs index, mode and opacity to all match. The same sprite in two modes
                // takes two slots.
                if (this.cacheKeys[i] == index && this.cacheModes[i] == mode && this.cacheOpacities[i] == opacity) {
                    slot = i;
                    break;
                }
            }
            if (slot < 0) {
                // not cached yet: reuse the least recently used slot
                short freeSlot = 0;
                for (short i = 0; i < this.cacheSize; i += 1) {
                    if (this.cacheOrder[i] == 0) {
                        freeSlot = i;
                        break;
                    }
                }
                this.cachedImages[freeSlot] = this.decodeImage(index, mode, opacity);
                this.cacheKeys[freeSlot] = (short)index;
                this.cacheModes[freeSlot] = mode;
                this.cacheOpacities[freeSlot] = opacity;
                slot = freeSlot;
            }
            // Example with ranks [0, 1, 2]: using slot 0 sets it to 3, then every rank above 0
            // drops by one, giving [2, 0, 1], so slot 1 is reused next.
            short oldOrder = this.cacheOrder[slot];
            this.cacheOrder[slot] = this.cacheSize;
            for (short i = 0; i < this.cacheSize; i += 1) {
                if (this.cacheOrder[i] > oldOrder) {
                    this.cacheOrder[i] -= 1;
                }
            }
            this.currentImage = this.cachedImages[slot];
        } else {
            this.currentImage = this.decodeImage(index, mode, opacity);
        }
        return this.currentImage;
    }

    private Image decodeImage(int index, byte mode, int opacity) {
        Image image = null;
        try {
            int start = this.offsets[index];
            int length;
            // The length is the gap to the next offset, so index must stay below count - 1; a
            // zero-length entry yields null.
            if ((length = this.offsets[index + 1] - this.offsets[index]) == 0) {
                return null;
            }
            // A negative mode decodes the bytes unchanged and mode 100 makes a grey image. Any
            // other mode indexes GameCore.imageSpecs, whose own mode field picks a palette swap or
            // a tint; a value outside 0 to 2 leaves the image null.
            if (mode < 0) {
                image = Image.createImage(this.data, start, length);
            } else {
                byte[] entryBytes = new byte[length];
                System.arraycopy(this.data, start, entryBytes, 0, length);
                if (mode == 100) {
                    image = PngImages.toGrayImage(entryBytes);
                } else {
                    switch (GameCore.imageSpecs[mode].mode) {
                        case 0: {
                            image = PngImages.replacePaletteColor(entryBytes, 0, 0);
                            break;
                        }
                        case 1: {
                            image = PngImages.replacePaletteColor(entryBytes, GameCore.imageSpecs[mode].oldColor, GameCore.imageSpecs[mode].newColor);
                            break;
                        }
                        case 2: {
                            image = PngImages.tintImage(entryBytes, 0);
                            break;
                        }
                    }
                }
            }
            if (opacity != 100) {
                image = Painter.fadeImage(image, opacity);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return image;
    }

    /**
     * PNG data starts with an 8-byte signature, then the IHDR chunk's length and type, so the
     * big-endian height sits at bytes 20 to 23. Entries that were not preloaded return 0.
     */
    public final int readImageHeight(int index) {
        if (index >= this.preloadCount) {
            return 0;
        }
        int offset = this.offsets[index];
        return ((255 & this.data[offset + 20]) << 24) + ((255 & this.data[offset + 21]) << 16) + ((255 & this.data[offset + 22]) << 8) + (255 & this.data[offset + 23]);
    }

    /**
     * The width sits at bytes 16 to 19, in the same IHDR layout.
     */
    public final int readImageWidth(int index) {
        if (index >= this.preloadCount) {
            return 0;
        }
        int offset = this.offsets[index];
        return ((255 & this.data[offset + 16]) << 24) + ((255 & this.data[offset + 17]) << 16) + ((255 & this.data[offset + 18]) << 8) + (255 & this.data[offset + 19]);
    }
}
