package app.script.engine;

import java.io.DataInputStream;

import app.resource.SpriteBank;
import game.GameCore;

public class ScriptPlayer {

    private ScriptInterpreter interpreter;
    private GameCore loader;
    private SpriteBank host;
    private boolean active;
    private int position;
    private int stateCount;
    private int tableSize;
    private short[] offsets;
    private int[] rowStarts;
    private int[] codes;
    private int[] flags;

    public ScriptPlayer(GameCore loader, SpriteBank host) {
        this.active = false;
        this.position = -1;
        this.loader = loader;
        this.interpreter = null;
        this.host = host;
    }

    /**
     * Requires load to have run first, since it forwards to the interpreter.
     */
    public final void setPosition(int p) {
        this.position = p;
        this.interpreter.enterBlock(p);
    }

    public final int getPosition() {
        return this.position;
    }

    public final void activate() {
        this.active = true;
    }

    public final void deactivate() {
        this.active = false;
    }

    /**
     * Does nothing until load has built an interpreter and activate has been called;
     * onScriptFinished is reported on every call while the block stays past its end.
     */
    public final void advance() {
        if (this.interpreter != null && this.active) {
            this.interpreter.execute();
            if (this.interpreter.finished) {
                this.loader.onScriptFinished();
            }
        }
    }

    public final void load(int cmd) {
        DataInputStream is;
        try {
            is = this.host.seekStream(0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // The stream starts with an unsigned 16-bit state count, then stateCount+1 signed
            // 16-bit offsets; the last offset is the total table size.
            this.stateCount = is.readUnsignedShort();
            this.offsets = new short[this.stateCount + 1];

            int i;
            for (i = 0; i <= this.stateCount; ++i) {
                this.offsets[i] = is.readShort();
            }

            // Rows are sized from the final offset, so the offsets table must end with the table
            // length; with 3 states and offsets 0,4,9,12 the tables hold 12 entries.
            this.tableSize = this.offsets[this.stateCount];
            this.rowStarts = new int[this.tableSize + 1];
            this.codes = new int[this.tableSize];
            this.flags = new int[this.tableSize];

            // Each table entry is one signed byte; rowStarts carries one extra entry so the
            // interpreter's operand scan can stop after the last entry.
            for (i = 0; i < this.tableSize + 1; ++i) {
                this.rowStarts[i] = is.readByte();
            }

            for (i = 0; i < this.tableSize; ++i) {
                this.codes[i] = is.readByte();
            }

            for (i = 0; i < this.tableSize; ++i) {
                this.flags[i] = is.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.host.closeStream();
        this.interpreter = new ScriptInterpreter(this.loader);
        this.interpreter.setTables(this.stateCount, this.offsets, this.rowStarts, this.codes, this.flags);
    }

    public ScriptPlayer() {
    }
}
