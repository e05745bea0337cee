/*
 * Starts the program as a MIDlet. When MainCanvas.screenMode is set it shows a MainCanvas;
 * otherwise startGame builds a GameCanvas, shows it and runs it on its own thread. Later calls to
 * startGame only resume that canvas with showNotify. pauseApp forwards hideNotify to whichever
 * canvas is active.
 */
package game;

import app.game.core.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    private static GameCanvas gameCanvas;
    private MainCanvas mainCanvas;

    public GameMidlet() {
        this.mainCanvas = new MainCanvas(this);
    }

    public void startApp() {
        if (MainCanvas.screenMode) {
            Display.getDisplay(this).setCurrent(this.mainCanvas);
        } else {
            this.startGame();
        }
    }

    public void pauseApp() {
        if (MainCanvas.screenMode) {
            if (this.mainCanvas != null) {
                this.mainCanvas.hideNotify();
            }
        } else if (gameCanvas != null) {
            gameCanvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public final void startGame() {
        if (gameCanvas != null) {
            gameCanvas.showNotify();
        } else {
            // Drops the MainCanvas reference so it can be garbage collected once the game canvas
            // takes over.
            this.mainCanvas = null;
            instance = this;
            gameCanvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(gameCanvas);
            new Thread(gameCanvas).start();
        }
    }
}
