package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen shown before the game when screenMode is set; a key starts the game.
 */
public final class MainCanvas extends Canvas {
    public static boolean screenMode;
    private GameMidlet midlet;

    public MainCanvas(GameMidlet midlet) {
        this.midlet = midlet;
    }

    protected void paint(Graphics g) {
        // Fills the whole canvas with black; nothing else is drawn.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void keyPressed(int keyCode) {
        // Any key starts the game; the key code is ignored.
        this.midlet.startGame();
    }

    public void hideNotify() {
    }
}
