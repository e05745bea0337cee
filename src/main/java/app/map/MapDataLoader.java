/*
 * Loads one map group from bank type 0 into parallel per-picture arrays, loads optional attribute
 * and event grids from bank types 4 and 5, and paints the pictures each frame. loadGroup sets
 * count, width, height and the per-picture offsets and attributes that loadEventLayer and
 * loadAttrLayer read, so it has to run before them. Both grid loaders fill a row-major grid with
 * -1 and then write a sparse list of cell entries into it. While loading, spawn records for chosen
 * attribute values and event codes are appended to GameData.spawnRecords.
 */
package app.map;

import app.resource.SpriteBank;
import game.GameData;
import game.map.api.MapGrid;
import game.map.api.TileSource;
import java.io.DataInputStream;
import java.io.IOException;

public final class MapDataLoader extends MapLayer {

    /**
     * Attribute byte per picture, read signed, so a stored 255 becomes -1, which means no
     * attribute value follows in the stream; 1 and 8 make the picture non-static.
     */
    public int[] picAttr;
    /**
     * Value read after a present attribute, or -1 when picAttr is -1.
     */
    public int[] picAttrValue;
    /**
     * False for attributes 1 and 8; paintAnimations draws a non-static picture only through a
     * matching map actor, or not at all if it is animated.
     */
    private boolean[] picStatic;
    /**
     * One signed byte per attribute cell in row-major order, -1 where the file gives no entry.
     */
    public int[] attrValues;
    public int attrColCount;
    private int attrRowCount;
    /**
     * attrRowCount times attrColCount; it equals attrValues.length after a load with a positive
     * flag.
     */
    public int attrCellCount;
    /**
     * Layer width divided by attrColCount with integer division, e.g. width 480 over 20 columns
     * gives 24.
     */
    private int attrBlockWidth;
    private int attrBlockHeight;
    /**
     * Event code per cell, indexed row * eventColCount + col, with -1 for an empty cell.
     */
    public int[] eventGrid;
    /**
     * Set true for every cell whenever an event layer loads.
     */
    public boolean[] eventFlags;
    public int eventRowCount;
    public int eventColCount;
    public int eventCellCount;
    /**
     * Layer width divided by eventColCount, used both to place event spawn records and to map
     * picture offsets to cells.
     */
    public int eventBlockWidth;
    public int eventBlockHeight;
    /**
     * Reset to -1 for every picture by loadGroup.
     */
    public int[] drawModes;

    // Packs a 12-bit value and a 3-bit transform (bits 12-14) into one int.
    public static int withTransform(int picCode, int transform) {
        // Example: picCode 0x123 with transform 5 packs to 0x5123; bits above 11 of picCode and above 2 of
        // transform are dropped.
        return picCode & 0xFFF | (transform & 7) << 12;
    }

    public MapDataLoader(TileSource resources, MapGrid viewport) {
        super(resources, viewport);
    }

    /**
     * Clears the inherited layer state first, then drops this class's arrays; event counts go back
     * to zero, while the attribute counts and both pairs of block sizes keep their values.
     */
    protected final void releaseArrays() {
        super.clear();
        picAttr = null;
        picAttrValue = null;
        picStatic = null;
        drawModes = null;
        attrValues = null;
        eventFlags = null;
        eventGrid = null;
        eventRowCount = eventColCount = eventCellCount = 0;
    }

    /**
     * Reads the event layer at layerId from bank type 5: a flag byte, then, if it is positive, row
     * and column counts and a counted list of cell entries. After the file entries, pictures with
     * attribute 8 add their own entries, so the per-picture arrays from loadGroup must already
     * exist.
     */
    protected final void loadEventLayer(int layerId) throws IOException {
        SpriteBank bank = this.resources.getBank(5, 0);
        DataInputStream in = bank.seekStream(layerId);
        // The byte is signed, so flag values from 128 to 255 read as negative and skip the layer
        // just like 0.
        byte flagByte = in.readByte();
        int eventFlag = flagByte;
        StringBuffer log = new StringBuffer();
        log.append("\u5f53\u524d\u5730\u56fe\u662f\u5426\u6709\u4e8b\u4ef6\u89e6\u53d1:");
        log.append(eventFlag);
        log.toString();
        if(eventFlag > 0) {
            this.eventRowCount = in.readUnsignedShort();
            this.eventColCount = in.readUnsignedShort();
            this.eventCellCount = this.eventRowCount * this.eventColCount;
            this.eventGrid = new int[this.eventCellCount];
            this.eventFlags = new boolean[this.eventCellCount];
            // With a zero row or column count the block sizes are not recomputed and keep their
            // previous values.
            if(this.eventColCount != 0 && this.eventRowCount != 0) {
                this.eventBlockWidth = this.width / this.eventColCount;
                this.eventBlockHeight = this.height / this.eventRowCount;
            }

            int n;
            // Every cell starts empty before the sparse entries are written, so cells not listed
            // stay -1.
            for(n = 0; n < this.eventGrid.length; ++n) {
                this.eventGrid[n] = -1;
                this.eventFlags[n] = true;
            }

            n = in.readUnsignedShort();
            StringBuffer totalLog = new StringBuffer();
            totalLog.append("\u4e8b\u4ef6\u7684\u603b\u6570:");
            totalLog.append(n);
            totalLog.toString();

            int cell;
            for(int e = 0; e < n; ++e) {
                // Each entry is a cell index, an event code and one ignored unsigned byte; a cell
                // index listed twice keeps the later code, and an index at or above eventCellCount
                // throws ArrayIndexOutOfBoundsException.
                cell = in.readUnsignedShort();
                this.eventGrid[cell] = in.readUnsignedShort();
                in.readUnsignedByte();

                int row;
                int col;
                // Code 6 records the entry's ordinal e with kind 23, and codes 32 to 39 record the
                // code itself with kind 27. For example, cell 45 in a 20-column grid with 24 by 16
                // blocks is row 2, column 5, giving x 5*24+12=132 and y 2*16+24=56.
                if(this.eventGrid[cell] == 6) {
                    row = cell / this.eventColCount;
                    col = cell % this.eventColCount;
                    GameData.spawnRecords.addElement(new int[]{col * this.eventBlockWidth + 12, row * this.eventBlockHeight + 24, -1, e, 23, 0});
                } else if(this.eventGrid[cell] >= 32 && this.eventGrid[cell] <= 39) {
                    row = cell / this.eventColCount;
                    col = cell % this.eventColCount;
                    GameData.spawnRecords.addElement(new int[]{col * this.eventBlockWidth + 12, row * this.eventBlockHeight + 24, -1, this.eventGrid[cell], 27, 0});
                }
            }

            // Pictures with attribute 8 also write their value into the event grid.
            for(cell = 0; cell < this.count; ++cell) {
                // A picture at offset (130, 40) with 24 by 16 blocks lands in column 5, row 2,
                // replacing whatever the file put in that cell, and is recorded with kind 26.
                if(this.picAttr[cell] == 8) {
                    int col = this.offsetX[cell] / this.eventBlockWidth;
                    int row = this.offsetY[cell] / this.eventBlockHeight;
                    this.eventGrid[row * this.eventColCount + col] = this.picAttrValue[cell];
                    GameData.spawnRecords.addElement(new int[]{col * this.eventBlockWidth + 12, row * this.eventBlockHeight + 24, -1, this.picAttrValue[cell], 26, 0});
                }
            }
        }

        log = new StringBuffer();
        log.append("\u5f53\u524d\u7ec4\u5408\u7684\u4e8b\u4ef6\u4e00\u5171 ");
        log.append(this.eventRowCount);
        log.append(" \u884c:");
        log.append(this.eventColCount);
        log.append("\u5217");
        log.toString();
        log = new StringBuffer();
        log.append("\u5f53\u524d\u7ec4\u5408\u7684\u4e8b\u4ef6\u5757\u5bbd ");
        log.append(this.eventBlockWidth);
        log.append(" \u9ad8:");
        log.append(this.eventBlockHeight);
        log.toString();
        // The data stream is closed before the bank's own stream.
        in.close();
        bank.closeStream();
    }

    /**
     * Reads the attribute layer at layerId from bank type 4, using the same flag, counts and
     * sparse-entry layout as the event layer, but each entry holds only a cell index and one
     * signed byte.
     */
    protected final void loadAttrLayer(int layerId) throws IOException {
        SpriteBank bank = this.resources.getBank(4, 0);
        DataInputStream in = bank.seekStream(layerId);
        byte flagByte = in.readByte();
        int attrFlag = flagByte;
        StringBuffer log = new StringBuffer();
        log.append("\u5f53\u524d\u5730\u56fe\u662f\u5426\u6709\u5c5e\u6027\u533a\u57df");
        log.append(attrFlag);
        log.toString();
        if(attrFlag > 0) {
            this.attrRowCount = in.readUnsignedShort();
            this.attrColCount = in.readUnsignedShort();
            this.attrCellCount = this.attrRowCount * this.attrColCount;
            this.attrValues = new int[this.attrCellCount];

            int n;
            for(n = 0; n < this.attrValues.length; ++n) {
                this.attrValues[n] = -1;
            }

            n = in.readUnsignedShort();
            StringBuffer totalLog = new StringBuffer();
            totalLog.append("\u5c5e\u6027\u7684\u603b\u6570\u4e3a:");
            totalLog.append(n);
            totalLog.toString();

            for(int j = 0; j < n; ++j) {
                int cell = in.readUnsignedShort();
                // Values range from -128 to 127, so a stored -1 cannot be told apart from an empty
                // cell.
                this.attrValues[cell] = in.readByte();
            }
        }

        // This runs even when the flag is not positive, in which case the row and column counts
        // from an earlier load are used.
        if(this.attrColCount != 0 && this.attrRowCount != 0) {
            this.attrBlockWidth = this.width / this.attrColCount;
            this.attrBlockHeight = this.height / this.attrRowCount;
        }

        log = new StringBuffer();
        log.append("\u5f53\u524d\u7ec4\u5408\u7684\u5c5e\u6027\u4e00\u5171 ");
        log.append(this.attrRowCount);
        log.append(" \u884c:");
        log.append(this.attrColCount);
        log.append("\u5217");
        log.toString();
        log = new StringBuffer();
        log.append("\u5f53\u524d\u7ec4\u5408\u7684\u5c5e\u6027\u5757\u5bbd ");
        log.append(this.attrBlockWidth);
        log.append(" \u9ad8:");
        log.append(this.attrBlockHeight);
        log.toString();
        in.close();
        bank.closeStream();
    }

    /**
     * Reads group groupId from bank type 0: a header of element count, width, height and
     * background colour, then one record per picture of 8 bytes, or 12 when an attribute value is
     * present.
     */
    protected final void loadGroup(int groupId) throws IOException {
        StringBuffer log = new StringBuffer();
        log.append("load \u52a0\u8f7d\u6700\u7ec8\u663e\u793a\u7684\u7d22\u5f15\u53f7\u4e3a");
        log.append(groupId);
        log.append("\u7684\u5730\u56fe\u6570\u636e");
        log.toString();
        SpriteBank bank = this.resources.getBank(0, 0);
        DataInputStream in = bank.seekStream(groupId);
        this.count = in.readUnsignedShort();
        this.width = in.readUnsignedShort();
        this.height = in.readUnsignedShort();
        // Only the low 24 bits are kept, so 0xFF336699 becomes 0x336699.
        this.background = in.readInt() & 16777215;
        StringBuffer info = new StringBuffer();
        info.append("load \u7ec4\u5408\u7684\u5143\u7d20\u4e2a\u6570\u4e3a:");
        info.append(this.count);
        info.toString();
        info = new StringBuffer();
        info.append("load \u5bbd ");
        info.append(this.width);
        info.toString();
        info = new StringBuffer();
        info.append("load \u9ad8 ");
        info.append(this.height);
        info.toString();
        info = new StringBuffer();
        info.append("load \u7ec4\u5408\u7684\u80cc\u666f\u8272 ");
        info.append(this.background);
        info.toString();
        this.picCodes = new int[this.count];
        this.bankIds = new int[this.count];
        this.picAttr = new int[this.count];
        this.picStatic = new boolean[this.count];
        this.picAttrValue = new int[this.count];
        this.flipModes = new int[this.count];
        this.periodTicks = new int[this.count];
        this.frameIndex = new int[this.count];
        this.framePeriods = new int[this.count];
        this.drawModes = new int[this.count];
        // The frame and sway tables are left with a null row per picture, which paintAnimations
        // treats as no offset.
        this.frames = new int[this.count][];
        this.swayX = new int[this.count][];
        this.swayY = new int[this.count][];
        this.paletteModes = new int[this.count];
        this.animating = new boolean[this.count];
        this.offsetX = new int[this.count];
        this.offsetY = new int[this.count];

        for(int i = 0; i < this.count; ++i) {
            this.picCodes[i] = in.readUnsignedShort();
            this.bankIds[i] = in.readUnsignedByte();
            // Signed read, so the attribute test on the next lines sees 255 as -1 and reads no
            // value.
            this.picAttr[i] = in.readByte();
            this.picAttrValue[i] = -1;
            this.paletteModes[i] = -1;
            // The attribute value is only stored when an attribute is present.
            if(this.picAttr[i] != -1) {
                this.picAttrValue[i] = in.readInt();
            }

            this.offsetX[i] = in.readShort();
            this.offsetY[i] = in.readShort();
            this.picStatic[i] = true;
            // Attribute 1 with value 20 adds a spawn record holding the picture index and kind 20;
            // for picture code 0x5123 the sixth slot is 5.
            if(this.picAttr[i] == 1) {
                this.picStatic[i] = false;

                switch(this.picAttrValue[i]) {
                    case 20:
                        // Bits 12-14 of the picture code are passed as the sixth slot.
                        GameData.spawnRecords.addElement(new int[]{this.offsetX[i] + 12, this.offsetY[i] + 12, -1, i, this.picAttrValue[i], this.picCodes[i] >> 12 & 7});
                    default:
                        break;
                }
            }

            if(this.picAttr[i] == 8) {
                this.picStatic[i] = false;
            }

            this.flipModes[i] = 0;
            this.periodTicks[i] = 0;
            this.frameIndex[i] = 0;
            // 1 for an even offsetY and 2 for an odd one; Java's remainder keeps the sign, so a
            // negative odd offsetY gives 0.
            this.framePeriods[i] = this.offsetY[i] % 2 + 1;
            this.drawModes[i] = -1;
            // Called once per picture index, after that picture's arrays are filled.
            this.viewport.restoreMode(i);
            StringBuffer line = new StringBuffer();
            line.append("\u56fe\u7247\u7d22\u5f15 pic[");
            line.append(i);
            line.append("]:");
            line.append(this.picCodes[i]);
            line.toString();
            line = new StringBuffer();
            line.append("\u56fe\u7247Bin picBin[");
            line.append(i);
            line.append("]:");
            line.append(this.bankIds[i]);
            line.toString();
            line = new StringBuffer();
            line.append("\u56fe\u7247\u7c7b\u578b picAttr[");
            line.append(i);
            line.append("]:");
            line.append(this.picAttr[i]);
            line.toString();
            line = new StringBuffer();
            line.append("\u56fe\u7247\u5c5e\u6027\u503c picAttrValue[");
            line.append(i);
            line.append("]:");
            line.append(this.picAttrValue[i]);
            line.toString();
            line = new StringBuffer();
            line.append("\u56fe\u7247\u5750\u6807 X[");
            line.append(i);
            line.append("]:");
            line.append(this.offsetX[i]);
            line.toString();
            line = new StringBuffer();
            line.append("\u56fe\u7247\u5750\u6807 Y[");
            line.append(i);
            line.append("]:");
            line.append(this.offsetY[i]);
            line.toString();
        }

        in.close();
    }

    /**
     * Walks the pictures from the highest index down to 0 and takes one of three paths: animated
     * pictures (bit 15) are drawn with drawCombo and a sway offset, static pictures with
     * drawPicture, and non-static ones through map actors that belong to no group and carry the
     * same index.
     */
    public final void paintAnimations(int originX, int originY) {
        for(int i = this.count - 1; i >= 0; --i) {
            // Bit 15 of the picture code marks an animated picture.
            if((this.picCodes[i] >> 15 & 1) == 1) {
                if(this.animating[i]) {
                    ++this.frameIndex[i];
                    // frameIndex stays within 0 to 1000, so the value 1001 wraps back to 0 before
                    // it is used as a table index.
                    if(this.frameIndex[i] > 1000) {
                        this.frameIndex[i] = 0;
                    }
                }

                if(this.picStatic[i]) {
                    // Frame tables index by frameIndex modulo their length; a null table adds no offset.
                    int drawX = originX + (this.swayX[i] == null?0:this.swayX[i][this.frameIndex[i] % this.swayX[i].length]);
                    int drawY = originY + (this.swayY[i] == null?0:this.swayY[i][this.frameIndex[i] % this.swayY[i].length]);
                    this.viewport.drawCombo(drawX, drawY, i);
                }
            } else if(this.picStatic[i]) {
                this.viewport.drawPicture(originX, originY, i);
            } else {
                // Every actor slot is scanned for each non-static picture; only kind 20 actors are
                // drawn, at the MapView scroll position rather than at the origin passed in, with
                // the picture's transform bits.
                for(int j = 0; j < GameData.mapActors.length; ++j) {
                    if(GameData.mapActors[j] != null && GameData.mapActors[j].getGroupId() == -1 && GameData.mapActors[j].getIndex() == i) {
                        switch(GameData.mapActors[j].getKind()) {
                            case 20:
                                GameData.mapActors[j].drawAt(MapView.scrollX, MapView.scrollY, this.picCodes[i] >> 12 & 7);
                            default:
                        }
                    }
                }
            }
        }
    }
}
