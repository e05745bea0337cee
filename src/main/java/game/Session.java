package game;

import game.actor.Mission;
import game.actor.Player3;

import javax.microedition.lcdui.Graphics;

/**
 * The playing session: the player, the mission and the three save slots (0 means empty).
 */
public final class Session {
    public int[] slots = new int[3];
    private GameCore core;
    private Player3 player;
    private Mission mission;

    public Session(GameCore core) {
        this.core = core;
    }

    public boolean isRevealed() {
        return false;
    }

    public boolean isUnlocked() {
        return false;
    }

    public boolean isEmpty() {
        return false;
    }

    public Player3 getPlayer() {
        return this.player;
    }

    public Mission getMission() {
        return this.mission;
    }

    public void createSlot(int slot) {
    }

    public void selectSlot(int slot) {
    }

    public void changeState(byte state) {
    }

    public void setStatus(int status) {
    }

    public void resume() {
    }

    public void apply() {
    }

    public int getHours() {
        return 0;
    }

    public int getMinutes() {
        return 0;
    }

    public void drawChoice(Graphics g, int x, int y, boolean yes, boolean no, int choice) {
    }
}
