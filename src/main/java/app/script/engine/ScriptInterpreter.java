/*
 * Runs a compact script bytecode of opcode entries and operand entries, grouped into numbered
 * blocks whose boundaries come from blockStarts. execute decodes each instruction's operands as
 * one, two or four byte immediates, or as reads from three banks: this instance's frame and the
 * static accumulators and memoryTable. It then applies the opcode: arithmetic, comparisons, jumps
 * relative to the block start, calls and returns through a packed call stack, or a request to
 * GameCore and its scene. Calls go in order: allocate, the constructor, setTables, enterBlock,
 * then execute once per step.
 */
package app.script.engine;

import app.game.core.GameCanvas;

import game.GameCore;

public final class ScriptInterpreter {

    /**
     * Bank 2 of memory, reached by operands of kind 2; static, so every interpreter reads and
     * writes the same cells.
     */
    public static int[] memoryTable;
    /**
     * Bank 1: slot N takes the result of opcode N+8 for opcodes 9 to 31 when no destination
     * operand is given; slot 0 takes loads from opcode 36, slot 24 the compare value for opcode 38
     * and slot 25 the choice of opcode 34.
     */
    private static int[] accumulators;
    /**
     * Decoded operand values of the current instruction; static and sized 8, so an instruction
     * holds at most eight operands and execute calls on different instances must not overlap.
     */
    private static int[] operands;
    /**
     * Operand kind per slot; for memory reads this is the bank number that write-back uses.
     */
    private static int[] operandTypes;
    /**
     * Cell index per slot, set only for memory-read operands and kept from earlier instructions
     * otherwise, so a write-back destination must be a memory-read operand.
     */
    private static int[] operandIndexes;
    /**
     * Several opcodes pick a destination or a form from how many operands were decoded.
     */
    private static int operandCount = 0;
    /**
     * Three banks indexed by operand kind 0, 1 and 2: frame, accumulators and memoryTable.
     */
    private int[][] memory;
    /**
     * Top used callStack entry; calls pre-increment it, so entry 0 is never written and 16 entries
     * hold 15 nested calls.
     */
    private int stackDepth = 0;
    /**
     * Each entry packs the block in bits 0 to 7, the loop counter in bits 8 to 15 and the resume
     * position from bit 16 up, so each must fit those widths.
     */
    private int[] callStack;
    /**
     * Bank 0: slot 0 is the current block, 1 the loop counter, 2 a pending block for opcode 5 or
     * -1, and 3 a count that makes execute skip whole calls while it is positive.
     */
    private int[] frame;
    /**
     * Absolute index into the shared tables, not relative to the current block.
     */
    private int programCounter;
    /**
     * Becomes true only when a loop pass starts at or past the end of the current block;
     * ScriptPlayer.advance checks it after each execute.
     */
    public boolean finished;
    private GameCore machine;
    private short[] blockStarts;
    private int[] opcodes;
    private int[] operandKinds;
    private int[] operandData;
    /**
     * Cleared after any instruction whose opcode is negative, ending the current execute call.
     */
    private boolean keepRunning;

    /**
     * Must run before any interpreter is built, because the constructor keeps references to
     * accumulators and memoryTable; a later call makes new arrays that existing interpreters never
     * see.
     */
    public static void allocate() {
        memoryTable = new int[147];
        accumulators = new int[26];
        operands = new int[8];
        operandTypes = new int[8];
        operandIndexes = new int[8];
    }

    /**
     * The frame belongs to this instance while banks 1 and 2 are shared; they are null here if
     * allocate has not run.
     */
    public ScriptInterpreter(GameCore machine) {
        this.machine = machine;
        this.frame = new int[8];
        this.memory = new int[3][];
        this.memory[1] = accumulators;
        this.memory[2] = memoryTable;
        this.memory[0] = this.frame;
        this.stackDepth = 0;
        this.callStack = new int[16];
    }

    /**
     * Keeps the arrays as given; blockStarts needs one entry more than there are blocks, and
     * opcodes one entry more than the operand rows so the operand scan can look past the last
     * entry.
     */
    public final void setTables(int blockCount, short[] blockStarts, int[] opcodes, int[] operandKinds, int[] operandData) {
        this.blockStarts = blockStarts;
        this.opcodes = opcodes;
        this.operandKinds = operandKinds;
        this.operandData = operandData;
    }

    /**
     * Starts the block at its first entry with loop counter 0, no pending block and an empty call
     * stack; frame[3] is left unchanged.
     */
    public final void enterBlock(int block) {
        this.frame[0] = block;
        this.programCounter = this.blockStarts[block];
        this.frame[1] = 0;
        this.frame[2] = -1;
        this.stackDepth = 0;
    }

    public final void execute() {
        // While frame[3] is positive a call only counts it down, so a value of 3 makes the next
        // three calls run nothing; finished keeps its previous value then.
        if (this.frame[3] > 0) {
            --this.frame[3];
        } else {
            this.keepRunning = true;
            while (this.keepRunning) {
                // Blocks are contiguous, so the next block's start is this block's end; with
                // starts 0, 4, 9, block 1 covers entries 4 to 8.
                this.finished = this.programCounter >= this.blockStarts[this.frame[0] + 1];
                if (this.finished) {
                    break;
                }

                int opcode = opcodes[this.programCounter];
                // The scan begins at the opcode's own entry, whose kind and data hold the first
                // operand, so every instruction decodes at least one operand.
                int position = this.programCounter;
                ScriptInterpreter.operandCount = 0;

                // operands follow the opcode until the next non-zero opcode entry
                do {
                    // Kinds 32, 48, 64 and 80 are immediates; any other kind is a memory read.
                    switch (operandKinds[position]) {
                        case 32:
                            // Unsigned byte: a stored -1 reads as 255.
                            operands[operandCount] = 255 & operandData[position];
                            operandTypes[operandCount] = operandKinds[position];
                            ++position;
                            break;

                        case 48:
                            // Signed byte taken as stored: a stored -1 stays -1.
                            operands[operandCount] = operandData[position];
                            operandTypes[operandCount] = operandKinds[position];
                            ++position;
                            break;

                        case 64:
                            // Big-endian 16 bits over two entries, sign-extended by the short
                            // cast: data 0xFF, 0xFE gives -2, data 0x01, 0x2C gives 300.
                            operands[operandCount] = (short) (((255 & operandData[position]) << 8) + (255 & operandData[position + 1]));
                            operandTypes[operandCount] = operandKinds[position];
                            position += 2;
                            break;

                        case 80:
                            // Big-endian 32 bits over four entries, high byte first.
                            operands[operandCount] = ((255 & operandData[position]) << 24) + ((255 & operandData[position + 1]) << 16) + ((255 & operandData[position + 2]) << 8) + (255 & operandData[position + 3]);
                            operandTypes[operandCount] = operandKinds[position];
                            position += 4;
                            break;

                        default:
                            // The kind is the bank and the data byte the cell index; kinds outside
                            // 0 to 2 throw. The index is kept so a result can be written back to
                            // this cell.
                            operands[operandCount] = memory[operandKinds[position]][255 & operandData[position]];
                            operandTypes[operandCount] = operandKinds[position];
                            operandIndexes[operandCount] = 255 & operandData[position];
                            ++position;
                    }

                    ++operandCount;
                } while (opcodes[position] == 0);

                // Moving past the operands first means jumps overwrite the counter and calls save
                // the position of the following instruction.
                this.programCounter = position;
                // a negative opcode stops execution after this instruction
                this.keepRunning = opcode > 0;
                // The low seven bits choose the operation: byte 0x82, read as -126, runs operation
                // 2 and also ends the run.
                switch (opcode & 127) {
                    case 1:
                        if (operandCount == 1) {
                            // Prints the first operand's kind, cell and value; with two operands
                            // only when the second is positive.
                            System.out.println("Array_" + operandTypes[0] + "[" + operandIndexes[0] + "] = " + operands[0]);
                        } else if (operands[1] > 0) {
                            System.out.println("Array_" + operandTypes[0] + "[" + operandIndexes[0] + "] = " + operands[0]);
                        }
                        break;

                    case 2:
                        // Jumps to the block end, so the next pass sets finished.
                        programCounter = blockStarts[frame[0] + 1];
                        break;

                    case 3:
                        ++stackDepth;
                        // Block 3, position 40 and counter 2 pack as 3 | 2621440 | 512 = 2621955.
                        callStack[stackDepth] = frame[0] | programCounter << 16 | frame[1] << 8;
                        frame[0] = operands[0];
                        // The called block starts at its first entry with counter 0; the caller's
                        // counter comes back on return.
                        programCounter = blockStarts[operands[0]];
                        frame[1] = 0;
                        break;

                    case 4:
                        if (stackDepth > 0) {
                            frame[0] = callStack[stackDepth] & 255;
                            programCounter = callStack[stackDepth] >> 16 & '\uffff';
                            // Resumes operands[0] entries past the instruction after the call;
                            // with an empty stack the return does nothing.
                            programCounter += operands[0];
                            frame[1] = callStack[stackDepth] >> 8 & 255;
                            --stackDepth;
                        }
                        break;

                    case 5:
                        if (frame[2] < 0) {
                            // enterBlock resets frame[2] to -1, so a pending block is used once
                            // and later calls go to operands[0].
                            enterBlock(operands[0]);
                        } else {
                            enterBlock(frame[2]);
                        }
                        break;

                    case 6:
                        frame[1] = operands[0];
                        break;

                    case 7:
                        frame[1] = 0;
                        break;

                    case 8:
                        // Counts down before testing: set to 3, a body ending here runs three
                        // times (3 to 2 jumps, 2 to 1 jumps, 1 to 0 falls through); a counter of 0
                        // falls through at once.
                        --frame[1];
                        if (frame[1] > 0) {
                            programCounter = blockStarts[frame[0]] + operands[0];
                        }
                        break;

                    case 9:
                        if (operandCount == 1) {
                            accumulators[1] = Math.abs(operands[0]);
                        } else {
                            // With a second operand the result goes to the cell that operand was
                            // read from.
                            memory[operandTypes[1]][operandIndexes[1]] = Math.abs(operands[0]);
                        }
                        break;

                    case 10:
                        if (operandCount == 2) {
                            accumulators[2] = operands[0] + operands[1];
                        } else {
                            // A third operand names the destination cell; with two the result goes
                            // to accumulators[2].
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] + operands[1];
                        }
                        break;

                    case 11:
                        if (operandCount == 2) {
                            accumulators[3] = operands[0] - operands[1];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] - operands[1];
                        }
                        break;

                    case 12:
                        if (operandCount == 2) {
                            accumulators[4] = operands[0] * operands[1];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] * operands[1];
                        }
                        break;

                    case 13:
                        if (operandCount == 2) {
                            // A zero divisor throws ArithmeticException, ending this execute call.
                            accumulators[5] = operands[0] / operands[1];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] / operands[1];
                        }
                        break;

                    case 14:
                        if (operandCount == 2) {
                            accumulators[6] = operands[0] % operands[1];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] % operands[1];
                        }
                        break;

                    case 15:
                        if (operandCount == 2) {
                            accumulators[7] = operands[0] == operands[1] ? 1 : 0;
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] == operands[1] ? 1 : 0;
                        }
                        break;

                    case 16:
                        if (operandCount == 2) {
                            accumulators[8] = operands[0] < operands[1] ? 1 : 0;
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] < operands[1] ? 1 : 0;
                        }
                        break;

                    case 17:
                        if (operandCount == 2) {
                            accumulators[9] = operands[0] > operands[1] ? 1 : 0;
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] > operands[1] ? 1 : 0;
                        }
                        break;

                    case 18:
                        if (operandCount == 2) {
                            accumulators[10] = operands[0] <= operands[1] ? 1 : 0;
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] <= operands[1] ? 1 : 0;
                        }
                        break;

                    case 19:
                        if (operandCount == 2) {
                            accumulators[11] = operands[0] >= operands[1] ? 1 : 0;
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] >= operands[1] ? 1 : 0;
                        }
                        break;

                    case 20:
                        if (operandCount == 3) {
                            // Tests operands[0] within inclusive bounds operands[1] and
                            // operands[2]: 5 with bounds 1 and 5 gives 1.
                            accumulators[12] = operands[1] <= operands[0] && operands[0] <= operands[2] ? 1 : 0;
                        } else {
                            memory[operandTypes[3]][operandIndexes[3]] = operands[1] <= operands[0] && operands[0] <= operands[2] ? 1 : 0;
                        }
                        break;

                    case 21:
                        if (operandCount == 2) {
                            accumulators[13] = Math.min(operands[0], operands[1]);
                        } else {
                            // Min and max take a third operand as another input, not a
                            // destination, so the result always goes to the accumulator.
                            accumulators[13] = Math.min(Math.min(operands[0], operands[1]), operands[2]);
                        }
                        break;

                    case 22:
                        if (operandCount == 2) {
                            accumulators[14] = Math.max(operands[0], operands[1]);
                        } else {
                            accumulators[14] = Math.max(Math.max(operands[0], operands[1]), operands[2]);
                        }
                        break;

                    case 23:
                        if (operandCount == 2) {
                            accumulators[15] = operands[0] & operands[1];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] & operands[1];
                        }
                        break;

                    case 24:
                        if (operandCount == 2) {
                            accumulators[16] = operands[0] | operands[1];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] | operands[1];
                        }
                        break;

                    case 25:
                        if (operandCount == 2) {
                            accumulators[17] = operands[0] ^ operands[1];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] ^ operands[1];
                        }
                        break;

                    case 26:
                        if (operandCount == 2) {
                            accumulators[18] = operands[0] & ~operands[1];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] & ~operands[1];
                        }
                        break;

                    case 27:
                        if (operandCount == 1) {
                            accumulators[19] = ~operands[0];
                        } else {
                            memory[operandTypes[1]][operandIndexes[1]] = ~operands[0];
                        }
                        break;

                    case 28:
                        if (operandCount == 2) {
                            accumulators[20] = operands[0] << operands[1];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] << operands[1];
                        }
                        break;

                    case 29:
                        if (operandCount == 2) {
                            accumulators[21] = operands[0] >> operands[1];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] >> operands[1];
                        }
                        break;

                    case 30:
                        if (operandCount == 2) {
                            // Takes 4-bit group operands[1] of operands[0]: 0x1234 with index 1
                            // shifts right by 4 to 0x123 and masks to 3.
                            accumulators[22] = operands[0] >>> (operands[1] << 2) & 15;
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = operands[0] >>> (operands[1] << 2) & 15;
                        }
                        break;

                    case 31:
                        if (operandCount == 2) {
                            // Bounds come from the two operands; the result follows
                            // GameCanvas.randomRange.
                            accumulators[23] = GameCanvas.randomRange(operands[0], operands[1]);
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = GameCanvas.randomRange(operands[0], operands[1]);
                        }
                        break;

                    case 32:
                        if (operands[0] <= 0) {
                            // Targets are relative to the block start: block at 40 with operand 6
                            // jumps to entry 46.
                            programCounter = blockStarts[frame[0]] + operands[1];
                        }
                        break;

                    case 33:
                        if (operands[0] > 0) {
                            programCounter = blockStarts[frame[0]] + operands[1];
                        }
                        break;

                    case 34:
                        // Chooses operands[1] when operands[0] is positive, otherwise operands[2].
                        accumulators[25] = operands[0] > 0 ? operands[1] : operands[2];
                        break;

                    case 35:
                        if (operandCount == 2) {
                            // Stores operands[1] into the cell operand 0 was read from.
                            memory[operandTypes[0]][operandIndexes[0]] = operands[1];
                        } else {
                            // Indirect store with computed bank and index: operands 2, 10, 7 put 7
                            // into memoryTable[10].
                            memory[operands[0]][operands[1]] = operands[2];
                        }
                        break;

                    case 36:
                        if (operandCount == 2) {
                            // Indirect load from bank operands[0], cell operands[1].
                            accumulators[0] = memory[operands[0]][operands[1]];
                        } else {
                            memory[operandTypes[2]][operandIndexes[2]] = memory[operands[0]][operands[1]];
                        }
                        break;

                    case 37:
                        accumulators[24] = operands[0];
                        break;

                    case 38:
                        if (operandCount == 2) {
                            // Two-operand form jumps when operands[0] is below the compare value
                            // from opcode 37.
                            if (operands[0] < accumulators[24]) {
                                programCounter = blockStarts[frame[0]] + operands[1];
                            }
                            break;
                        } else if (operands[0] < accumulators[24] && operands[1] >= accumulators[24]) {
                            break;
                        }

                        programCounter = blockStarts[frame[0]] + operands[2];
                        break;

                    case 39:
                        // Unconditional jump relative to the block start.
                        programCounter = blockStarts[frame[0]] + operands[0];
                        break;

                    case 40:
                        machine.setEventFlag(operands[0]);
                        break;

                    case 41:
                    case 42:
                    default:
                        break;

                    case 43:
                        machine.moveActor(operands[0], operands[1], operands[2]);
                        break;

                    case 44:
                        // (a << 8) + b joins two operands into one value, as 1 and 44 give 300;
                        // the same pattern recurs below.
                        machine.scene.showPicture((operands[0] << 8) + operands[1], operands[2], operands[3] > 0);
                        break;

                    case 45:
                        GameCore.changeMap((operands[0] << 8) + operands[1], (operands[2] << 8) + operands[3]);
                        break;

                    case 46:
                        machine.setActorVisible(operands[0], operands[1] > 0, operands[2]);
                        break;

                    case 47:
                        machine.setActorAnimation(operands[0], operands[1], (operands[2] << 8) + operands[3]);
                        break;

                    case 48:
                        machine.setActorPosition(operands[0], operands[1], operands[2], operands[3]);
                        break;

                    case 49:
                        machine.moveActorBy(operands[0], operands[1], operands[2], operands[3]);
                        break;

                    case 50:
                        machine.setActorDirection(operands[0], operands[1], operands[2], operands[3]);
                        break;

                    case 51:
                        machine.setActorTarget(operands[0], operands[1], operands[2], operands[3]);
                        break;

                    case 52:
                        machine.scene.setBackground(operands[0]);
                        break;

                    case 53:
                        machine.scene.setPaused(operands[0] > 0);
                        break;

                    case 54:
                        machine.scene.setInputEnabled(operands[0] > 0);
                        break;

                    case 55:
                        machine.scene.getCamera().setSpeed(operands[0]);
                        break;

                    case 56:
                        machine.scene.shake(operands[0]);
                        break;

                    case 57:
                        machine.scene.setPortrait(operands[0], operands[1]);
                        break;

                    case 58:
                        machine.scene.getCamera().setFocus((operands[0] << 8) + operands[1]);
                        break;

                    case 59:
                        machine.spawnActor(operands[0], operands[1], operands[2]);
                        break;

                    case 60:
                        machine.playMusic(operands[0]);
                        break;

                    case 61:
                        machine.scene.setPortraitFrame(operands[0], operands[1]);
                        break;

                    case 62:
                        machine.saveGame();
                        break;

                    case 63:
                        machine.setVariable(operands[0], operands[1]);
                        break;

                    case 64:
                        machine.scene.setHudVisible(operands[0] > 0);
                        break;

                    case 65:
                        machine.scene.addSprite(operands[0], (operands[1] << 8) + operands[2], operands[3], operands[4], operands[5] > 0);
                        break;

                    case 66:
                        machine.scene.moveSprite(operands[0], (operands[1] << 8) + operands[2], operands[3], operands[4], operands[5] > 0);
                        break;

                    case 67:
                        machine.scene.removeSprite(operands[0]);
                        break;

                    case 68:
                        machine.scene.flash(operands[0]);
                        break;

                    case 69:
                        try {
                            // Loads from resource stream 52 + operands[0]; a failure is printed
                            // and the text window still opens below.
                            machine.scene.textBox.loadText(GameCore.resources.seekStream(52 + operands[0]));
                            machine.scene.textBox.wrapText(180, 160, '|');
                            machine.scene.textBox.setLineSpacing(-2);
                            machine.scene.textBox.setStartLine(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        machine.openTextWindow();
                        break;

                    case 70:
                        machine.scene.textStart = operands[0];
                        // End is inclusive: start 10 with count 3 covers entries 10 to 12.
                        machine.scene.textEnd = operands[0] + operands[1] - 1;
                        String line = machine.scene.textTable.getLine(machine.scene.textStart);
                        // Entries are expected to hold a 7-character portrait code, one separator
                        // character, then the text; shorter entries throw.
                        machine.scene.setPortraitCode(line.substring(0, 7));
                        machine.scene.textBox.setText(line.substring(8));
                        machine.scene.textBox.wrapText(220, 68, '|');
                        machine.scene.textBox.setAlignment(2);
                        machine.scene.textBox.setScrollSpeed(1);
                        machine.openDialog();
                        break;

                    case 71:
                        // The operand is one-based here: script value 1 reaches selectChapter as
                        // 0.
                        machine.selectChapter(operands[0] - 1);
                        break;

                    case 72:
                        machine.playEffect(operands[0]);
                        break;

                    case 73:
                        machine.giveItem(operands[0], operands[1]);
                        break;

                    case 74:
                        machine.removeItem(operands[0]);
                        break;

                    case 75:
                        machine.scene.setTimer(operands[0], operands[1]);
                        break;

                    case 76:
                        machine.endGame();
                        break;

                    case 77:
                        machine.scene.clearSprites();
                        break;

                    case 78:
                        machine.scene.setDarkened(operands[0] > 0);
                        break;

                    case 79:
                        machine.fadeOut();
                        break;

                    case 80:
                        machine.fadeIn();
                        break;

                    case 81:
                        try {
                            // A load failure is printed and the script continues.
                            machine.scene.textTable.loadText(GameCore.resources.seekStream(52 + operands[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 82:
                        machine.scene.setEffect(operands[0]);
                        break;

                    case 83:
                        // Last case, so control leaves the switch without a break.
                        machine.setGameMode(operands[0]);
                }
            }
        }

    }
}
