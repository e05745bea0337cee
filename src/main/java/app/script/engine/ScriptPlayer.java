package app.script.engine;

import java.io.DataInputStream;

import app.resource.SpriteBank;
import game.GameCore;

public class ScriptPlayer {

    private ScriptInterpreter interpreter;
    private GameCore controller;
    private SpriteBank bank;
    private boolean active;
    private int position;
    private int blockCount;
    private int tableSize;
    private short[] blockStarts;
    private int[] opcodes;
    private int[] operandKinds;
    private int[] operandData;

    public ScriptPlayer(GameCore controller, SpriteBank bank) {
        this.active = false;
        this.position = -1;
        this.controller = controller;
        this.interpreter = null;
        this.bank = bank;
    }

    /**
     * Requires load to have run first, since it forwards to the interpreter.
     */
    public final void setPosition(int block) {
        this.position = block;
        this.interpreter.enterBlock(block);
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
                this.controller.onScriptFinished();
            }
        }
    }

    public final void load(int cmd) {
        DataInputStream is;
        try {
            is = this.bank.seekStream(0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // The stream starts with an unsigned 16-bit block count, then blockCount+1 signed
            // 16-bit offsets; the last offset is the total table size.
            this.blockCount = is.readUnsignedShort();
            this.blockStarts = new short[this.blockCount + 1];

            int i;
            for (i = 0; i <= this.blockCount; ++i) {
                this.blockStarts[i] = is.readShort();
            }

            // Rows are sized from the final offset, so the offsets table must end with the table
            // length; with 3 blocks and offsets 0,4,9,12 the tables hold 12 entries.
            this.tableSize = this.blockStarts[this.blockCount];
            this.opcodes = new int[this.tableSize + 1];
            this.operandKinds = new int[this.tableSize];
            this.operandData = new int[this.tableSize];

            // Each table entry is one signed byte; opcodes carries one extra entry so the
            // interpreter's operand scan can stop after the last entry.
            for (i = 0; i < this.tableSize + 1; ++i) {
                this.opcodes[i] = is.readByte();
            }

            for (i = 0; i < this.tableSize; ++i) {
                this.operandKinds[i] = is.readByte();
            }

            for (i = 0; i < this.tableSize; ++i) {
                this.operandData[i] = is.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.bank.closeStream();
        this.interpreter = new ScriptInterpreter(this.controller);
        this.interpreter.setTables(this.blockCount, this.blockStarts, this.opcodes, this.operandKinds, this.operandData);
    }

    public ScriptPlayer() {
    }
}
