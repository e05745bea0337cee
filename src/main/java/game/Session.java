package game;

import app.game.core.GameCanvas;
import app.game.core.OrderActivator;
import app.script.engine.ScriptInterpreter;
import game.actor.Mission;
import game.actor.Player3;

import javax.microedition.lcdui.Graphics;

/**
 * The playing session: the player, the mission, the map and place, and the three save slots kept
 * in the save record (GameCanvas.readSaveData/writeSaveData), 589 bytes a slot.
 */
public final class Session {
    /**
     * Offsets are contiguous: BASE's six 2-byte values end at STAGE (26), ITEMS' 64 bytes end at
     * COUNTS (100), COUNTS' 64 2-byte values end at VISITED (228), and VISITED's 33 bytes end at
     * MEMORY (261). The 2-byte memory entries must fit in the 328 bytes left in the slot.
     */
    private static final int SLOT_SIZE = 589;
    /** Slot layout: offsets of the values, each written little-endian with writePacked. */
    private static final int USED = 0, LEVEL = 1, HP = 2, EXP = 4, ENERGY = 8, FORM = 10, CAPS = 11, BASE = 14,
            STAGE = 26, X = 27, Y = 29, SECONDS = 31, MISSION = 35, ITEMS = 36, COUNTS = 100, VISITED = 228, MEMORY = 261;
    private static final int ITEM_COUNT = 64;
    /** 1 where a slot holds a game, 0 where it is empty. */
    public int[] slots = new int[3];
    /** The slot a new game was just made in, until play starts; -1 otherwise. */
    public int newSlot = -1;
    private GameCore core;
    private Player3 player;
    Mission mission;
    private int selected;
    private int stage;
    private int x;
    private int y;
    private int seconds;
    private long playStart;
    /** The in-game music playing. */
    public int track;
    private int status;

    public Session(GameCore core) {
        this.core = core;
        for (int i = 0; i < 3; i++) {
            // The USED byte is 1 once the slot has been stored.
            this.slots[i] = read(i, USED, 1, 0);
        }
    }

    private static int read(int slot, int offset, int bytes, int index) {
        // The key puts the byte offset above the low 4 bits, which hold the value's width. Slot 1
        // EXP gives (589 + 4) << 4 | 4 = 9492.
        return GameCanvas.readPacked((slot * SLOT_SIZE + offset) << 4 | bytes, index);
    }

    private static void write(int slot, int offset, int bytes, int index, int value) {
        GameCanvas.writePacked(value, (slot * SLOT_SIZE + offset) << 4 | bytes, index);
    }

    /** True once a game has been saved in some slot. */
    public boolean hasSavedGame() {
        // Adds the 0/1 flags of the three slots.
        return this.slots[0] + this.slots[1] + this.slots[2] > 0;
    }

    /** True once the billing server has answered that the game is paid. */
    public boolean isUnlocked() {
        return OrderActivator.activated;
    }

    /** True while no game is being played. */
    public boolean isEmpty() {
        return this.player == null;
    }

    public Player3 getPlayer() {
        return this.player;
    }

    public Mission getMission() {
        return this.mission;
    }

    /**
     * A new game in the slot: a new player at the start of the first map, saved at once.
     */
    public void createSlot(int slot) {
        this.player = new Player3();
        this.mission = new Mission(0);
        this.stage = 0;
        // A new game starts at (48, 288) on stage 0.
        this.x = 48;
        this.y = 288;
        this.seconds = 0;
        this.playStart = System.currentTimeMillis();
        // Clears the script memory so the new game keeps no values from earlier play.
        for (int i = 0; i < ScriptInterpreter.memoryTable.length; i++) {
            ScriptInterpreter.memoryTable[i] = 0;
        }
        this.selected = slot;
        this.store();
        // Set after store, since store marks the slot used.
        this.newSlot = slot;
    }

    /**
     * Shows the slot's player on the slot page.
     */
    public void selectSlot(int slot) {
        this.selected = slot;
        if (this.slots[slot] != 0) {
            // An empty slot leaves the screen's player as it was.
            this.core.screen.setPlayer(this.load(slot));
        }
    }

    private Player3 load(int slot) {
        Player3 p = new Player3();
        p.loadSprite("role");
        p.setLevel(read(slot, LEVEL, 1, 0));
        p.setBaseHp(read(slot, BASE, 2, 0));
        p.setBaseEnergy(read(slot, BASE, 2, 1));
        p.setBaseStrength(read(slot, BASE, 2, 2));
        p.setBaseDefense(read(slot, BASE, 2, 3));
        p.setBaseAgility(read(slot, BASE, 2, 4));
        p.setBaseMagic(read(slot, BASE, 2, 5));
        for (int i = 0; i < 3; i++) {
            p.getLevelCaps()[i] = (byte) read(slot, CAPS, 1, i);
        }
        // Base values and caps are set before recalcStats. The current HP, exp, energy and form
        // are set after it.
        p.recalcStats();
        p.setHealth(read(slot, HP, 2, 0));
        p.setExp(read(slot, EXP, 4, 0));
        p.setEnergy(read(slot, ENERGY, 2, 0));
        p.setForm(read(slot, FORM, 1, 0));
        // An item id of 0 ends the list, so nothing after it is loaded.
        for (int i = 0; i < ITEM_COUNT && read(slot, ITEMS, 1, i) != 0; i++) {
            p.addItem(read(slot, ITEMS, 1, i), read(slot, COUNTS, 2, i));
        }
        for (int i = 0; i < 33; i++) {
            if (read(slot, VISITED, 1, i) != 0) {
                p.markVisited(i);
            }
        }
        return p;
    }

    /**
     * Writes the session into its slot and the slot record into the record store.
     */
    private void store() {
        int slot = this.selected;
        Player3 p = this.player;
        write(slot, USED, 1, 0, 1);
        write(slot, LEVEL, 1, 0, p.getLevel());
        write(slot, HP, 2, 0, p.getHp());
        write(slot, EXP, 4, 0, p.getExp());
        write(slot, ENERGY, 2, 0, p.getEnergy());
        write(slot, FORM, 1, 0, p.getForm());
        for (int i = 0; i < 3; i++) {
            write(slot, CAPS, 1, i, p.getLevelCaps()[i]);
        }
        int[] base = { p.getBaseHp(), p.getBaseEnergy(), p.getBaseStrength(), p.getBaseDefense(), p.getBaseAgility(),
                p.getBaseMagic() };
        for (int i = 0; i < base.length; i++) {
            write(slot, BASE, 2, i, base[i]);
        }
        write(slot, STAGE, 1, 0, this.stage);
        write(slot, X, 2, 0, this.x);
        write(slot, Y, 2, 0, this.y);
        // Adds the seconds since playStart and restarts the count, so no time is counted twice.
        // 125 s of play since the last save adds 125.
        this.seconds += (int) ((System.currentTimeMillis() - this.playStart) / 1000);
        this.playStart = System.currentTimeMillis();
        write(slot, SECONDS, 4, 0, this.seconds);
        // Stored as id + 1, and read back as value - 1. The id must fit in one byte after adding
        // 1.
        write(slot, MISSION, 1, 0, this.mission.getId() + 1);
        int[] ids = p.listItemIds();
        int[] counts = p.listItemCounts();
        // Both item lists must hold at least 64 entries.
        for (int i = 0; i < ITEM_COUNT; i++) {
            write(slot, ITEMS, 1, i, ids[i]);
            write(slot, COUNTS, 2, i, counts[i]);
        }
        for (int i = 0; i < 33; i++) {
            write(slot, VISITED, 1, i, p.isVisited(i) ? 1 : 0);
        }
        for (int i = 0; i < ScriptInterpreter.memoryTable.length; i++) {
            // Two bytes each; loading casts them back to short, so the sign survives.
            write(slot, MEMORY, 2, i, ScriptInterpreter.memoryTable[i]);
        }
        this.slots[slot] = 1;
        // The only place the record store is written.
        GameCanvas.writeSaveData();
    }

    /**
     * 5: play the selected slot from where it was saved. 6: save the session into its slot.
     */
    public void changeState(byte state) {
        if (state == 6) {
            // Saving takes the stage from GameData and the position from the player.
            this.stage = GameData.stageIndex;
            this.x = this.player.getPosX();
            this.y = this.player.getPosY();
            this.store();
            return;
        }
        // Any state other than 6 loads the selected slot and enters its map.
        int slot = this.selected;
        this.newSlot = -1;
        this.player = this.load(slot);
        this.mission = new Mission(read(slot, MISSION, 1, 0) - 1);
        this.stage = read(slot, STAGE, 1, 0);
        this.x = read(slot, X, 2, 0);
        this.y = read(slot, Y, 2, 0);
        this.seconds = read(slot, SECONDS, 4, 0);
        this.playStart = System.currentTimeMillis();
        for (int i = 0; i < ScriptInterpreter.memoryTable.length; i++) {
            ScriptInterpreter.memoryTable[i] = (short) read(slot, MEMORY, 2, i);
        }
        this.core.screen.setPlayer(this.player);
        this.core.enterMap(this.stage, this.x, this.y);
    }

    /** 1: play goes on at the next resume. */
    public void setStatus(int status) {
        this.status = status;
    }

    /** Leaves the menus for the state set: 1 is play. */
    public void resume() {
        if (this.status == 1) {
            this.core.setPhase(0);
        }
    }

    /**
     * Plays the in-game music again (track number track, file m&lt;track&gt;.b).
     */
    public void playTrack() {
        GameCore.startMusic("m" + this.track);
    }

    /** Play time of the selected slot. */
    public int getHours() {
        // 3725 stored seconds gives 1 hour, and getMinutes gives 2.
        return read(this.selected, SECONDS, 4, 0) / 3600;
    }

    public int getMinutes() {
        return read(this.selected, SECONDS, 4, 0) / 60 % 60;
    }

    /**
     * The yes/no pair of a question box; the chosen one (0 yes, 1 no) is highlighted.
     */
    public void drawChoice(Graphics g, int x, int y, boolean yes, boolean no, int choice) {
        String[] labels = { "\u662f", "\u5426" };
        for (int i = 0; i < 2; i++) {
            if (i == 0 ? yes : no) {
                // The chosen label is red (0xFF0000).
                g.setColor(i == choice ? 16711680 : 13456384);
                // The no label mirrors yes across the 240-wide screen.
                g.drawString(labels[i], i == 0 ? x : 240 - x, y, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }
}
