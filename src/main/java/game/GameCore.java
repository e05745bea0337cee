package game;

import app.game.core.AudioPlayer;
import app.game.core.GameCanvas;
import app.resource.SpriteBank;
import app.script.engine.ScriptInterpreter;
import game.actor.SpriteCache;
import game.actor.SpriteRegistry;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The controller: owns the screen state machine, the loading steps, the session and the scene, and
 * is driven by GameCanvas every frame.
 */
public final class GameCore {
    /** The screen shown now, and the one left last (where back returns to). */
    public static int screenId;
    public static int nextScreen;
    /** Frames since the start. */
    public static int tick;
    /** The data pack: texts, tables and angle tables, read with seekStream. */
    public static SpriteBank resources;
    /** Palette specs by palette byte 0..99. */
    public static ImageSpec[] imageSpecs;
    private static GameCore instance;
    public GameScreen screen;
    public SplashScreen splash;
    public Session save;
    public Scene canvas;
    /** The overlay over the screen: 0 none, 1 the save-slot page (in slotMode). */
    private int phase;
    private int slotMode;

    public GameCore(GameCanvas host) {
        instance = this;
        SpriteRegistry.allocate();
        SpriteCache.init();
        ScriptInterpreter.allocate();
        imageSpecs = new ImageSpec[100];
        for (int i = 0; i < imageSpecs.length; i++) {
            imageSpecs[i] = new ImageSpec();
        }
        GameCanvas.readSaveData();
        try {
            resources = new SpriteBank("res", 0, 0);
            resources.closeStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.screen = new GameScreen(this);
        this.splash = new SplashScreen(this);
        this.save = new Session(this);
        this.canvas = new Scene();
    }

    /**
     * Keeps the screen left in nextScreen, runs its exit hook and the new screen's enter hooks.
     */
    public static void setScreen(int s) {
        nextScreen = screenId;
        screenId = s;
        instance.splash.releaseLoad();
        if (s == 5) {
            instance.splash.startLoad();
        }
        instance.screen.updateState();
        switch (s) {
            case 1:
                loadScreen("cover");
                break;
            case 2:
                instance.screen.updateIcon();
                break;
            case 3:
                instance.screen.listIndex = 0;
                instance.screen.resetSlide();
                break;
            case 11:
                instance.screen.updateTimers();
                break;
            case 14:
                // The sound prompt ends in a white flash that the logo fades out of.
                instance.screen.flashing = nextScreen == 4;
                instance.screen.splashFrame = 0;
                break;
        }
        consumeKey();
    }

    /**
     * Digits 0-9 take bits 0-9, '*' 10, '#' 11, the keys -1..-7 bits 12..18; others -1.
     */
    public static int keyToBit(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return keyCode - 48;
        }
        if (keyCode == 42) {
            return 10;
        }
        if (keyCode == 35) {
            return 11;
        }
        if (keyCode <= -1 && keyCode >= -7) {
            return 11 - keyCode;
        }
        return -1;
    }

    public static void consumeKey() {
        GameCanvas.lastKey = 268435455;
        GameCanvas.lastPressed = 268435455;
    }

    public static void drawSprite(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, anchor);
    }

    /**
     * A hint line at the bottom-left, above the left soft key.
     */
    public static void drawText(String text, int colour) {
        GameCanvas.graphics.setColor(colour);
        GameCanvas.graphics.drawString(text, 2, 318, 36);
    }

    /**
     * Plays the music named name (name.b) at the chosen volume; nothing when the sound is off.
     */
    public static void loadScreen(String name) {
        try {
            GameCanvas.playMusic(new AudioPlayer(name), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unloadScreen() {
        GameCanvas.stopMusic();
    }

    public static void changeMap(int map, int entry) {
    }

    public void update() {
        tick++;
    }

    public void draw(Graphics g) {
        switch (screenId) {
            case 1:
            case 4:
            case 5:
            case 14:
                this.splash.paint();
                break;
            case 0:
            case 2:
                if (this.phase == 1) {
                    this.drawSlots(g);
                    break;
                }
                this.screen.drawAll(g);
                if (screenId == 2) {
                    this.handleTitle();
                }
                break;
            case 3:
                this.screen.drawMenuNav(g);
                break;
            case 11:
                this.screen.drawSettings(g);
                break;
            case 12:
                this.screen.drawMenuPanel(g);
                break;
        }
    }

    /**
     * Title menu keys: up/down move over the seven entries, select runs the highlighted one.
     */
    private void handleTitle() {
        switch (GameCanvas.lastKey) {
            case -1:
            case 50:
                this.screen.cursorIndex = (this.screen.cursorIndex + 6) % 7;
                this.screen.updateIcon();
                break;
            case -2:
            case 56:
                this.screen.cursorIndex = (this.screen.cursorIndex + 1) % 7;
                this.screen.updateIcon();
                break;
            case -6:
            case -5:
            case 53:
                int entry = this.screen.cursorIndex;
                // With a save the first two entries swap: the continue label comes first.
                if (entry < 2 && this.save.isRevealed()) {
                    entry = 1 - entry;
                }
                switch (entry) {
                    case 0:
                    case 1:
                        // New game (slot mode 1) or continue (slot mode 0) on the save-slot page.
                        this.slotMode = 1 - entry;
                        this.setPhase(1);
                        break;
                    case 3:
                        setScreen(12);
                        break;
                    case 4:
                        setScreen(11);
                        break;
                    case 5:
                        setScreen(3);
                        break;
                    case 6:
                        GameCanvas.stopMusic();
                        GameCanvas.requestStop();
                        break;
                }
                break;
        }
    }

    private void drawSlots(Graphics g) {
        this.screen.handleDialog(this.slotMode);
        this.screen.drawCreditInfo(g, 0, 0, this.slotMode);
        this.screen.drawDialog(g);
    }

    public void pause() {
        GameCanvas.stopMusic();
    }

    /**
     * Brings the music back: the map's in play, the title's on the title screens.
     */
    public void resume() {
        int where = screenId == 3 || screenId == 11 || screenId == 12 ? nextScreen : screenId;
        if (where == 6) {
            this.save.apply();
        } else if (where <= 2) {
            loadScreen("cover");
        }
    }

    /**
     * Runs on a loading thread: steps below 30 are the screen's own stages.
     */
    public void loadTask(int step) {
        try {
            if (step < 30) {
                this.screen.loadStage(step);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(int line, boolean wait) {
    }

    public void restoreScreen() {
    }

    public void setPhase(int phase) {
        this.phase = phase;
        consumeKey();
    }

    public void onScriptFinished() {
    }

    public void setEventFlag(int flag) {
    }

    public void moveActor(int id, int x, int y) {
    }

    public void setActorVisible(int id, boolean visible, int x) {
    }

    public void setActorAnimation(int id, int a, int sequence) {
    }

    public void setActorPosition(int id, int a, int x, int y) {
    }

    public void moveActorBy(int id, int a, int dx, int dy) {
    }

    public void setActorDirection(int id, int a, int b, int c) {
    }

    public void setActorTarget(int id, int a, int b, int c) {
    }

    public void spawnActor(int kind, int x, int y) {
    }

    public void playMusic(int n) {
    }

    public void saveGame() {
    }

    public void setVariable(int index, int value) {
    }

    public void openTextWindow() {
    }

    public void openDialog() {
    }

    public void selectChapter(int n) {
    }

    public void playEffect(int n) {
    }

    public void giveItem(int id, int n) {
    }

    public void removeItem(int id) {
    }

    public void endGame() {
    }

    public void fadeOut() {
    }

    public void fadeIn() {
    }

    public void setGameMode(int mode) {
    }
}
