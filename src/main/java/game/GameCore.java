package game;

import app.game.core.AudioPlayer;
import app.game.core.GameCanvas;
import app.game.core.OrderActivator;
import app.map.MapDataLoader;
import app.map.MapView;
import app.resource.SpriteBank;
import app.script.engine.ScriptInterpreter;
import app.script.engine.ScriptPlayer;
import game.actor.Actor;
import game.actor.BattleStage;
import game.actor.Enemy;
import game.actor.Enemy2;
import game.actor.GameObject;
import game.actor.Hazard;
import game.actor.Mission;
import game.actor.Player2;
import game.actor.Player3;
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
    public static int previousScreen;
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
    public Scene scene;
    /** The map shown in play. */
    public static MapView mapView;
    public ScriptPlayer scriptPlayer;
    /** The overlay over the screen: 0 none, 1 the save-slot page (in slotMode), 2 the status menu. */
    private int phase;
    /** The map stage loading behind the bar, -1 when none is. */
    private int pendingStage = -1;
    private int pendingX;
    private int pendingY;
    private Player3 player;
    /** Whether the ground holds the player; how long it has lain down. */
    private boolean onGround;
    private int downTicks;
    /** The characters the map's scripts placed, by id: enemies, bosses and helpers. */
    public GameObject[] actors = new GameObject[16];
    /** Where the scene sends each actor walking, the player last: {x, speed}. */
    private int[][] walkTargets = new int[17][];
    /** A scene script block is running; the map event cell last stood on. */
    private boolean scriptRunning;
    private int lastEvent = -1;
    private int lastEventCell = -1;
    /**
     * 1 for a new game, 0 for continue, as set by handleTitle.
     */
    private int slotMode;
    /** The UI-text line of the message box shown, -1 when none is. */
    private int messageLine = -1;
    /** The order sent to the billing server from the locked message, while its answer shows. */
    private OrderActivator order;

    public GameCore(GameCanvas host) {
        instance = this;
        // The registries and the script tables are allocated before any screen object is built.
        SpriteRegistry.allocate();
        SpriteCache.init();
        ScriptInterpreter.allocate();
        // One spec for each palette byte 0..99.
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
        this.scene = new Scene();
    }

    /**
     * Keeps the screen left in previousScreen, runs its exit hook and the new screen's enter hooks.
     */
    public static void setScreen(int s) {
        previousScreen = screenId;
        screenId = s;
        // Any pending splash load is released on every change; only screen 5 starts a new one.
        instance.splash.releaseLoad();
        if (s == 5) {
            instance.splash.startLoad();
        }
        instance.screen.loadScreenText();
        switch (s) {
            case 1:
                startMusic("cover");
                break;
            case 2:
                instance.screen.updateTitleFigure();
                break;
            case 3:
                instance.screen.listIndex = 0;
                instance.screen.resetSlide();
                break;
            case 11:
                instance.screen.captureVolume();
                break;
            case 14:
                // The sound prompt ends in a white flash that the logo fades out of.
                instance.screen.flashing = previousScreen == 4;
                instance.screen.splashFrame = 0;
                break;
        }
        // Drops the key that caused the change, so the new screen does not act on it in the same
        // frame.
        consumeKey();
    }

    /**
     * Digits 0-9 take bits 0-9, '*' 10, '#' 11, the keys -1..-7 bits 12..18; others -1.
     */
    public static int keyToBit(int keyCode) {
        // Example: '5' (53) gives bit 5, -1 gives 12, -7 gives 18.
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
        // This value matches none of the key codes tested in this class, so a cleared key triggers
        // nothing.
        GameCanvas.lastKey = 268435455;
        GameCanvas.lastPressed = 268435455;
    }

    public static void drawSprite(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        // Only the w x h cell shows: the whole image is shifted by (srcX, srcY) so that cell lands
        // at (x, y).
        g.setClip(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, anchor);
    }

    /**
     * A hint line at the bottom-left, above the left soft key.
     */
    public static void drawText(String text, int colour) {
        GameCanvas.graphics.setColor(colour);
        // y 318 sits at the bottom of the 320-pixel-high screen.
        GameCanvas.graphics.drawString(text, 2, 318, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Plays the music named name (name.b) at the chosen volume; nothing when the sound is off.
     */
    public static void startMusic(String name) {
        try {
            GameCanvas.playMusic(new AudioPlayer(name), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopMusic() {
        GameCanvas.stopMusic();
    }

    /**
     * Loads map stage map behind the loading bar; the player appears in attribute column entry.
     */
    public static void changeMap(int map, int entry) {
        // The entry column is passed as a negative x, so entry 0 becomes -1, and loadMap decodes
        // it.
        instance.enterMap(map, -1 - entry, 0);
    }

    public void update() {
        tick++;
        // The world advances only in play with nothing over it: no overlay, no loading, no sub
        // panel and no message box.
        if (screenId == 6 && this.phase == 0 && this.pendingStage < 0 && !this.screen.subPanelOpen
                && this.messageLine < 0) {
            // The script's next command waits while the scene is busy.
            if (this.scriptRunning && !this.scene.isBusy()) {
                this.scriptPlayer.advance();
            }
            this.updateWorld();
        }
    }

    /** Whether a key is held: its arrow (bits 12-16 are -1..-5) or its digit. */
    private static boolean held(int arrowBit, int digit) {
        // Example: held(14, 4) is the left arrow (-3 maps to bit 14) or the digit 4.
        return (GameCanvas.heldMask & (1 << arrowBit | 1 << digit)) != 0;
    }

    /** Whether the attribute layer marks the map point (x, y) solid (value 1). */
    private static boolean solid(int x, int y) {
        int columns = mapView.renderer.mapData.attrColCount;
        // With no attribute columns nothing is solid, and points outside the map are always open.
        if (columns == 0 || x < 0 || y < 0 || x >= mapView.renderer.width || y >= mapView.renderer.height) {
            return false;
        }
        int rows = mapView.renderer.mapData.attrCellCount / columns;
        // Example: a map 480 wide with 16 columns has 30-pixel cells, so x 95 falls in column 3.
        return mapView.renderer.getAttribute(y / (mapView.renderer.height / rows) * columns
                + x / (mapView.renderer.width / columns)) == 1;
    }

    /** The top of the solid cell holding the map point (x, y). */
    private static int groundTop(int y) {
        // Callers reach this only after solid() found a cell, so the column count is nonzero.
        // Example: cells 20 high put y 47 on top 40.
        int cellHeight = mapView.renderer.height / (mapView.renderer.mapData.attrCellCount / mapView.renderer.mapData.attrColCount);
        return y / cellHeight * cellHeight;
    }

    /**
     * One tick of play: the player by the held keys, gravity and the ground, map objects, items
     * falling and picked up, and the view following the player.
     */
    private void updateWorld() {
        Player3 p = this.player;
        // State 9 must lie on the ground for more than 30 ticks before play reloads.
        if (p.hasState(9) && this.onGround && ++this.downTicks > 30) {
            // Down: play goes on from the last save.
            this.downTicks = 0;
            this.save.changeState((byte) 5);
            return;
        }
        if (p.hasState(21) && p.getBehavior().isFinished()) {
            p.setState(1);
        }
        boolean left = held(14, 4);
        boolean right = held(15, 6);
        // Keys move the player only when it is enabled, not crouching, no script runs and the
        // scene allows input.
        if (p.enabled && !p.crouching && !this.scriptRunning && this.scene.inputEnabled) {
            if (held(16, 5)) {
                p.setState(11);
            } else if (held(12, 2) && this.onGround) {
                p.setAirSpeedX(right ? 4 : left ? -4 : 0);
                p.setState(3);
                p.setSpeedY(-15);
            } else if (left || right) {
                p.setDirection(left ? 1 : 2);
                if (!p.hasState(2)) {
                    p.setState(2);
                }
                p.setSpeedX(left ? -4 : 4);
            } else if (p.hasState(2)) {
                p.setState(1);
            }
        } else if (p.crouching && p.getBehavior().isFinished()) {
            p.setState(1);
        }
        // onGround still holds last tick's result here.
        if (p.enabled && !this.onGround) {
            // Walked off a ledge: fall without control.
            p.setAirSpeedX(0);
            p.setState(3);
        }
        if (!p.enabled) {
            // Gravity adds 2 a tick and stops at 16.
            p.setSpeedY(Math.min(p.getSpeedY() + 2, 16));
        }
        int oldX = p.getPosX();
        p.update();
        // Only x is undone: a solid point 8 pixels above the feet, or within 8 pixels of either
        // map edge, blocks the move.
        if (solid(p.getPosX(), p.getPosY() - 8) || p.getPosX() < 8 || p.getPosX() > mapView.renderer.width - 8) {
            p.setPosX(oldX);
        }
        // Ground counts only while not rising, so a jump passes up through solid cells.
        this.onGround = p.getSpeedY() >= 0 && solid(p.getPosX(), p.getPosY());
        if (this.onGround) {
            // The feet snap to the top of the solid cell.
            p.setPosY(groundTop(p.getPosY()));
            if (!p.enabled && (p.hasState(3) || p.hasState(10))) {
                p.setState(1);
            }
            if (p.hasState(9)) {
                p.setSpeedX(0);
            }
            p.setSpeedY(0);
        }
        p.drawBounds();
        this.walkActors();
        // A paused scene stops the characters, but map objects below still update.
        if (!this.scene.paused) {
            this.updateActors(p);
        }
        for (int j = 0; j < GameData.mapActors.length; j++) {
            Actor actor = GameData.mapActors[j];
            if (actor == null) {
                continue;
            }
            actor.update();
            switch (actor.getKind()) {
                case 21:
                case 25:
                case 28:
                    // A container opens when the player's attack meets it.
                    if (p.getState() >= 11 && p.getState() <= 16 && !actor.isPhase(2) && !actor.isPhase(3)
                            && p.attacks(actor)) {
                        actor.changeState(1);
                    }
                    break;
                case 22:
                case 24:
                    if (actor.overlaps(p)) {
                        p.addItem(actor.getImageId(), 1);
                        // The picked-up item leaves the list; null slots are skipped.
                        GameData.mapActors[j] = null;
                    }
                    break;
            }
            this.updateDrops(actor.getDrops());
        }
        // The view follows the player, or the actor the scene focuses on, panning at its speed.
        GameObject focus = this.scene.camera.focus >= 0 ? this.actor(this.scene.camera.focus) : p;
        // 120 is half the 240-pixel screen width; the player stays 200 pixels below the view top.
        int toX = focus.getPosX() - 120;
        int speed = this.scene.camera.speed;
        // A speed of 0 or less snaps to the target. Otherwise the view moves at most speed pixels
        // a tick: with speed 6 and 20 pixels to go, it moves 6.
        mapView.scrollTo(speed > 0 ? MapView.scrollX + Math.max(-speed, Math.min(speed, toX - MapView.scrollX)) : toX,
                focus.getPosY() - 200);
        // Stepping onto an event cell of the map runs its script block.
        MapDataLoader events = mapView.renderer.mapData;
        if (events.eventColCount > 0 && !this.scriptRunning && p.getHp() > 0) {
            // posY - 1 keeps feet on a block boundary in the block above. Example: blocks 32 high
            // put y 64 in row 1, not 2.
            int cell = (p.getPosY() - 1) / events.eventBlockHeight * events.eventColCount
                    + p.getPosX() / events.eventBlockWidth;
            int event = mapView.renderer.getEvent(cell);
            // Standing on the same event does not rerun it; lastEvent updates every tick, so
            // leaving and coming back does.
            if (event >= 0 && event != this.lastEvent) {
                this.lastEventCell = cell;
                this.runScript(event);
            }
            this.lastEvent = event;
        }
    }

    private void runScript(int block) {
        this.scriptPlayer.setPosition(block);
        this.scriptPlayer.activate();
        this.scriptRunning = true;
    }

    /**
     * Items thrown out fall until they land; landed ones go into the bag when the player touches
     * them.
     */
    private void updateDrops(Hazard[] drops) {
        // A null drops array is allowed.
        for (int i = 0; drops != null && i < drops.length; i++) {
            Hazard item = drops[i];
            if (item == null || !item.isVisible()) {
                continue;
            }
            // Not enabled means still falling; enabled means landed and ready to pick up.
            if (!item.enabled) {
                item.setPosition(item.getPosX() + item.getSpeedX(), item.getPosY() + item.getSpeedY());
                item.setSpeedY(Math.min(item.getSpeedY() + 2, 16));
                if (item.getSpeedY() > 0 && solid(item.getPosX(), item.getPosY())) {
                    item.setPosY(groundTop(item.getPosY()));
                    item.setSpeedX(0);
                    item.setSpeedY(0);
                    item.enabled = true;
                }
            } else if (item.overlaps(this.player)) {
                this.player.addItem(item.getId(), 1);
                item.stop();
                item.setVisible(false);
            }
        }
    }

    private void drawWorld(Graphics g) {
        // The shake shifts only x. It is undone below by translating back by the full x
        // translation, leaving y as it was.
        g.translate(this.scene.shakeOffset(), 0);
        // When drawBehind returns true the scene has covered the background, so the map is not
        // painted.
        if (!this.scene.drawBehind(g, this.screen)) {
            mapView.paint(0, 0);
        }
        for (int id = 0; id < this.actors.length; id++) {
            GameObject actor = this.actors[id];
            if (actor instanceof Player2) {
                ((Player2) actor).render(MapView.scrollX, MapView.scrollY);
                ((Player2) actor).renderOverlay(MapView.scrollX, MapView.scrollY);
            } else if (actor instanceof BattleStage) {
                if (actor.isVisible()) {
                    ((BattleStage) actor).render(MapView.scrollX, MapView.scrollY);
                }
                ((BattleStage) actor).renderAll(MapView.scrollX, MapView.scrollY);
            } else if (actor instanceof Enemy) {
                ((Enemy) actor).render(MapView.scrollX, MapView.scrollY);
                ((Enemy) actor).renderOverlay(MapView.scrollX, MapView.scrollY);
            }
        }
        // The player is painted after every actor, so it shows on top.
        this.player.paint(MapView.scrollX, MapView.scrollY);
        this.player.drawAllEffects(MapView.scrollX, MapView.scrollY);
        g.translate(-g.getTranslateX(), 0);
        if (this.scene.hudVisible) {
            this.drawHud(g);
        }
        this.scene.draw(g, this.screen, MapView.scrollX, MapView.scrollY);
        // Scene keys are read here, after drawing, once a frame.
        this.handleScene();
    }

    /**
     * Keys on the scene's text: the window closes on select; the dialogue turns its pages and
     * goes on to its next line, closing after the last.
     */
    private void handleScene() {
        int key = GameCanvas.lastKey;
        // Select is the fire key (-5), '5' (53) or the left soft key (-6).
        boolean select = key == -5 || key == 53 || key == -6;
        if (this.scene.mode == 1 && select) {
            this.scene.mode = 0;
            consumeKey();
        } else if (this.scene.mode == 2 && this.scene.textBox.advance(key) && select) {
            if (!this.scene.nextLine()) {
                this.scene.mode = 0;
            }
            consumeKey();
        }
    }

    /** HP, energy and experience bars: icon, then the bar cut to the share left. */
    private void drawHud(Graphics g) {
        // Each bar's fill image is its icon id + 1; values holds current/max pairs.
        int[] icons = { 73, 138, 58 };
        int[] values = { this.player.getHp(), this.player.getMaxHp(), this.player.getEnergy(),
                this.player.getMaxEnergy(), this.player.getExp(), this.player.getMaxExp() };
        for (int bar = 0; bar < 3; bar++) {
            Image icon = GameScreen.sprites.select(icons[bar]);
            g.drawImage(icon, 4, 4 + bar * 14, Graphics.TOP | Graphics.LEFT);
            Image fill = GameScreen.sprites.select(icons[bar] + 1);
            // Example: a fill 60 wide at 30 of 120 HP shows 15 pixels. Math.max keeps a zero
            // maximum from dividing by zero.
            g.setClip(8 + icon.getWidth(), 4 + bar * 14, fill.getWidth() * values[bar * 2] / Math.max(1, values[bar * 2 + 1]),
                    fill.getHeight());
            g.drawImage(fill, 8 + icon.getWidth(), 4 + bar * 14, Graphics.TOP | Graphics.LEFT);
            // Restores the full 240 x 320 clip.
            g.setClip(0, 0, 240, 320);
        }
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
                // The save-slot page replaces the title or screen 0 while phase is 1.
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
            case 6:
                if (this.pendingStage >= 0) {
                    this.screen.drawLoadingBar(g, 0);
                    // The map is loaded from the draw pass once the bar reaches 100.
                    if (this.screen.progressValue >= 100) {
                        this.loadMap();
                    }
                } else {
                    this.drawWorld(g);
                    this.drawMenus(g);
                }
                break;
        }
    }

    /**
     * Over play: the shop or upgrade panel, the status menu (right soft opens it), and the message
     * box, which takes the keys while it shows.
     */
    private void drawMenus(Graphics g) {
        boolean message = this.messageLine >= 0;
        if (this.screen.subPanelOpen) {
            if (this.screen.subMode == 5) {
                this.screen.drawUpgradePage(g, 0);
                if (!message) {
                    this.screen.handleUpgradePage();
                }
            } else {
                this.screen.drawShop(g, 0, 0, 0);
                if (!message) {
                    this.screen.handleShop();
                }
            }
        } else if (this.phase == 2) {
            this.screen.drawStatusMenu(g, 0, 0, 0, this.screen.tabIndex);
            if (!message) {
                this.screen.handleStatusMenu();
            }
        } else if (GameCanvas.lastKey == -7 && !this.scriptRunning && this.scene.mode == 0 && !message) {
            this.screen.enter();
            this.setPhase(2);
        }
        if (message) {
            this.screen.drawMessageBox(g, 100, 240, 20 + GameCanvas.fontHeight);
            g.setColor(13456384);
            String text = this.order != null ? this.order.getResult() : this.screen.uiText.getLine(this.messageLine);
            g.drawString(text == null ? "" : text, 120, 110, Graphics.TOP | Graphics.HCENTER);
            int key = GameCanvas.lastKey;
            // Select, fire, '5' or the right soft key closes the box; only 49 and 53 give select
            // its own meaning.
            if (key == -5 || key == -6 || key == 53 || key == -7) {
                // Quitting asks first: select goes back to the title, back stays.
                if (this.messageLine == 49 && key != -7) {
                    this.phase = 0;
                    this.endGame();
                }
                if (this.messageLine == 53 && key != -7 && this.order == null) {
                    // Locked: select sends the order, and the box shows the billing server's answer.
                    this.order = new OrderActivator();
                    this.order.clearParams();
                    this.order.start();
                } else {
                    this.messageLine = -1;
                    this.order = null;
                }
                consumeKey();
            }
        }
    }

    /**
     * Title menu keys: up/down move over the seven entries, select runs the highlighted one.
     */
    private void handleTitle() {
        switch (GameCanvas.lastKey) {
            case -1:
            case 50:
                // Adding 6 mod 7 steps back one without going negative: 0 becomes 6.
                this.screen.cursorIndex = (this.screen.cursorIndex + 6) % 7;
                this.screen.updateTitleFigure();
                break;
            case -2:
            case 56:
                this.screen.cursorIndex = (this.screen.cursorIndex + 1) % 7;
                this.screen.updateTitleFigure();
                break;
            case -6:
            case -5:
            case 53:
                int entry = this.screen.cursorIndex;
                // With a save the first two entries swap: the continue label comes first.
                if (entry < 2 && this.save.hasSavedGame()) {
                    entry = 1 - entry;
                }
                switch (entry) {
                    case 0:
                    case 1:
                        // New game (slot mode 1) or continue (slot mode 0) on the save-slot page.
                        this.slotMode = 1 - entry;
                        this.save.selectSlot(this.screen.slotIndex);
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
        this.screen.handleSlotPage(this.slotMode);
        this.screen.drawSlotPage(g, 0, 0, this.slotMode);
        this.screen.drawDialog(g);
        // A new game starts when its message box closes.
        if (this.save.newSlot >= 0 && !this.screen.dialogShown) {
            setScreen(6);
            this.save.changeState((byte) 5);
            this.phase = 0;
        }
    }

    /**
     * Starts play on map stage with the player at (x, y).
     */
    public void enterMap(int stage, int x, int y) {
        // A negative x is an encoded entry column (see changeMap), decoded in loadMap.
        this.pendingStage = stage;
        this.pendingX = x;
        this.pendingY = y;
        // The bar restarts from 0, and draw calls loadMap when it is full.
        this.screen.resetProgress();
        consumeKey();
    }

    private void loadMap() {
        GameData.stageIndex = this.pendingStage;
        mapView.reset();
        // One actor per spawn record {x, y, group, index, kind, image}.
        GameData.mapActors = new Actor[GameData.spawnRecords.size()];
        for (int j = 0; j < GameData.mapActors.length; j++) {
            int[] m = (int[]) GameData.spawnRecords.elementAt(j);
            Actor actor = new Actor();
            actor.setPosition(m[0], m[1]);
            actor.setGroupId(m[2]);
            actor.setIndex(m[3]);
            // Only kinds 22 and 24 carry an image id; updateWorld gives it as the item when they
            // are picked up.
            if (m[4] == 22 || m[4] == 24) {
                actor.setImageId(m[5]);
            }
            actor.setKind(m[4]);
            actor.loadSprite("map_9");
            switch (m[4]) {
                // Kinds without an animation table.
                case 5: case 10: case 12: case 13: case 22: case 23: case 24: case 26: case 27: case 30: case 31: case 32:
                    break;
                default:
                    actor.changeState(0);
            }
            GameData.mapActors[j] = actor;
        }
        this.player = this.save.getPlayer();
        int x = this.pendingX;
        if (x < 0) {
            int cell = mapView.renderer.width / mapView.renderer.mapData.attrColCount;
            // Example: a map 640 wide with 20 columns has 32-pixel cells, so x -4 (entry 3)
            // becomes 3 * 32 + 16 = 112, the column centre.
            x = (-1 - x) * cell + cell / 2;
        }
        this.player.setPosition(x, this.pendingY);
        this.player.setState(1);
        this.pendingStage = -1;
        // Characters and walk targets of the last map are dropped before the map script places new
        // ones; the sizes stay 16 and 17.
        this.actors = new GameObject[this.actors.length];
        this.walkTargets = new int[this.walkTargets.length][];
        this.scene.camera.focus = -1;
        // The map's own script block (64 + stage) places its characters.
        this.runScript(64 + GameData.stageIndex);
        this.save.playTrack();
    }

    public void pause() {
        GameCanvas.stopMusic();
    }

    /**
     * Brings the music back: the map's in play, the title's on the title screens.
     */
    public void resume() {
        // The settings and menu screens 3, 11 and 12 use the screen they were opened from.
        int where = screenId == 3 || screenId == 11 || screenId == 12 ? previousScreen : screenId;
        if (where == 6) {
            this.save.playTrack();
        } else if (where <= 2) {
            startMusic("cover");
        }
    }

    /**
     * Runs on a loading thread: steps below 30 are the screen's own stages, the next ones load
     * what play needs.
     */
    public void loadTask(int step) {
        try {
            // Example: step 47 runs case 4. Steps of 80 and up do nothing.
            switch (step / 10) {
                case 0:
                case 1:
                case 2:
                    this.screen.loadStage(step);
                    break;
                case 3:
                    SpriteRegistry.loadSprites(new int[] { 4, 21, 22, 23, 31, 92 });
                    break;
                case 4:
                    SpriteRegistry.loadSprites(new int[] { 41, 42, 43, 44, 45, 46, 51 });
                    break;
                case 5:
                    SpriteCache.loadBins(new String[] { "enemy", "map_9", "boss_1", "boss_2", "boss_3", "boss_4", "boss_5", "half" });
                    break;
                case 6:
                    // The picture packs first: the map data must be the bank opened last.
                    MapView view = new MapView();
                    for (int pack = 0; pack < GameData.mapPicNames.length; pack++) {
                        view.loadBin(pack);
                    }
                    view.openBin("mapdata", 0, 0);
                    // The view is published only after all its banks opened; an exception leaves
                    // the previous view in place.
                    mapView = view;
                    break;
                case 7:
                    this.scriptPlayer = new ScriptPlayer(this, new SpriteBank("script", 0, 0));
                    this.scriptPlayer.load(0);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A message box with UI-text line; it closes on a key. */
    public void showDialog(int line, boolean wait) {
        this.messageLine = line;
        consumeKey();
    }

    public void restoreScreen() {
    }

    public void setPhase(int phase) {
        this.phase = phase;
        consumeKey();
    }

    public void onScriptFinished() {
        this.scriptPlayer.deactivate();
        this.scriptRunning = false;
    }

    /** 0 turns the map event that started the script off for this visit; other values keep it. */
    public void setEventFlag(int flag) {
        MapDataLoader events = mapView.renderer.mapData;
        // Clears the flag of the event cell last entered, checked against the map's cell count.
        if (flag == 0 && this.lastEventCell >= 0 && this.lastEventCell < events.eventCellCount) {
            events.eventFlags[this.lastEventCell] = false;
        }
    }

    /** The actor of that id (255 is the player). */
    private GameObject actor(int id) {
        // Other ids index actors directly, so they must be 0-15.
        return id == 255 ? this.player : this.actors[id];
    }

    /** Sends the actor walking to map x at speed pixels a tick. */
    public void moveActor(int id, int x, int speed) {
        // The player's target goes in the last slot (16). A speed of at least 1 means every walk
        // ends.
        this.walkTargets[id == 255 ? this.actors.length : id] = new int[] { x, Math.max(1, speed) };
    }

    /** Actors walking where the scene sent them. */
    private void walkActors() {
        for (int id = 0; id < this.walkTargets.length; id++) {
            GameObject actor = this.actor(id == this.actors.length ? 255 : id);
            int[] target = this.walkTargets[id];
            if (target != null && actor != null) {
                int dx = target[0] - actor.getPosX();
                actor.setDirection(dx < 0 ? 1 : 2);
                // The step is clamped to the speed, so the last step lands exactly. The target
                // clears on the next tick, when dx is 0.
                actor.setPosX(actor.getPosX() + Math.max(-target[1], Math.min(target[1], dx)));
                if (dx == 0) {
                    this.walkTargets[id] = null;
                }
            }
        }
    }

    public void setActorVisible(int id, boolean visible, int x) {
        this.actor(id).setVisible(visible);
        // An x of 0 or less keeps the actor where it is.
        if (visible && x > 0) {
            this.actor(id).setPosX(x);
        }
    }

    /** Starts the actor's action (its state) of that number. */
    public void setActorAnimation(int id, int action, int sequence) {
        GameObject actor = this.actor(id);
        if (actor instanceof Player2) {
            ((Player2) actor).setAction(action);
        } else if (actor instanceof Enemy) {
            ((Enemy) actor).setAction(action);
        } else if (actor instanceof BattleStage) {
            ((BattleStage) actor).setState(action);
        } else {
            ((Player3) actor).setState(action);
        }
    }

    /** Places the actor at map (x, y), facing left (1) or right (2). */
    public void setActorPosition(int id, int facing, int x, int y) {
        this.actor(id).setPosition(x, y);
        this.setActorDirection(id, facing, 0, 0);
    }

    public void moveActorBy(int id, int facing, int dx, int dy) {
        this.setActorPosition(id, facing, this.actor(id).getPosX() + dx, this.actor(id).getPosY() + dy);
    }

    public void setActorDirection(int id, int facing, int unusedA, int unusedB) {
        // Other facings leave the direction unchanged.
        if (facing == 1 || facing == 2) {
            this.actor(id).setDirection(facing);
        }
    }

    /** Sends the actor walking to map x at speed (y is where it ends up standing). */
    public void setActorTarget(int id, int speed, int x, int y) {
        // y is set at once; only x is walked.
        this.actor(id).setPosY(y);
        this.moveActor(id, x, speed);
    }

    /**
     * Places a character at map point (x, y): kinds 1-17 are enemies of that type, 101-105 the
     * boss of stage kind - 100, 201-217 helpers of type kind - 200.
     */
    public void spawnActor(int kind, int x, int y) {
        GameObject actor;
        // The checks go from high to low: kinds above 200 must not fall into the boss branch.
        if (kind > 200) {
            Enemy helper = new Enemy();
            helper.loadSprite("npc");
            helper.setType(kind - 200);
            helper.setAction(1);
            actor = helper;
        } else if (kind > 100) {
            BattleStage boss = new BattleStage();
            boss.loadSprite("boss_" + (kind - 100));
            boss.loadStage(kind - 100);
            boss.setPosition(x, y);
            boss.setState(1);
            actor = boss;
        } else {
            Player2 enemy = new Player2();
            enemy.loadSprite("enemy");
            enemy.setPosition(x, y);
            enemy.setType(kind);
            enemy.setPatrolDistance(60, 0);
            enemy.setAction(2);
            actor = enemy;
        }
        // This also places helpers, whose branch set no position.
        actor.setPosition(x, y);
        actor.setDirection(1);
        // The character takes the first free slot; when all 16 are taken it is dropped.
        for (int id = 0; id < this.actors.length; id++) {
            if (this.actors[id] == null) {
                this.actors[id] = actor;
                return;
            }
        }
    }

    /** The plainest damage: the attacker's power less the target's guard, at least 1. */
    private static int damage(GameObject attacker, GameObject target) {
        // Example: power 12 against guard 15 still deals 1.
        return Math.max(1, attacker.getPower() - target.getGuard());
    }

    /**
     * Enemies, bosses and helpers for one tick: their moves, hits both ways, deaths with their
     * experience and drops, and enemies coming back some time after.
     */
    private void updateActors(Player3 p) {
        boolean attacking = p.getState() >= 11 && p.getState() <= 16;
        for (int id = 0; id < this.actors.length; id++) {
            GameObject actor = this.actors[id];
            if (actor instanceof Player2) {
                Player2 enemy = (Player2) actor;
                if (enemy.isVisible()) {
                    enemy.reactToTarget(p.getPosX(), p.getPosY());
                }
                enemy.update();
                // Types 11 and 13 never fall.
                if (!enemy.enabled && !enemy.isType(11) && !enemy.isType(13)) {
                    // A hop: it falls back onto the ground.
                    enemy.setSpeedY(Math.min(enemy.getSpeedY() + 2, 16));
                    if (enemy.getSpeedY() > 0 && solid(enemy.getPosX(), enemy.getPosY())) {
                        enemy.setPosY(groundTop(enemy.getPosY()));
                        enemy.setSpeedX(0);
                        enemy.setSpeedY(0);
                        enemy.enabled = true;
                    }
                }
                enemy.layoutHitboxes();
                if (!enemy.isVisible()) {
                    // Hidden after dying; it comes back after a while.
                    if (enemy.getHiddenTicks() > 300) {
                        enemy.reset();
                        enemy.setType(enemy.getType());
                        enemy.setVisible(true);
                        enemy.setMark(0);
                        enemy.setAction(2);
                    }
                } else if (enemy.hasState(5)) {
                    // Mark 0 turns to 1, so each death gives its experience once; respawning sets
                    // it back to 0.
                    if (enemy.hasMark(0)) {
                        enemy.setMark(1);
                        p.addExp(enemy.getExp());
                    }
                } else {
                    if ((enemy.hasState(3) || enemy.hasState(4)) && enemy.getBehavior().isFinished()) {
                        enemy.setAction(2);
                    }
                    // The lock allows one hit per attack; it opens only when the player stops
                    // attacking. Damage is passed as a negative amount.
                    if (attacking && !enemy.isLocked() && p.attacks(enemy)) {
                        enemy.setLocked(true);
                        enemy.takeDamage(-damage(p, enemy));
                    } else if (!attacking) {
                        enemy.setLocked(false);
                    }
                    // Enemies hurt the player only in state 3.
                    if (enemy.hasState(3) && enemy.attacks(p)) {
                        this.hurtPlayer(p, damage(enemy, p));
                    }
                }
            } else if (actor instanceof BattleStage) {
                BattleStage boss = (BattleStage) actor;
                if (boss.isVisible()) {
                    this.bossMoves(boss, p);
                    boss.update();
                    boss.renderHitboxes();
                    if (boss.hasState(4)) {
                        // The boss dies when its state-4 behaviour finishes.
                        if (boss.getBehavior().isFinished()) {
                            // The fight is over: the loot flies out and the boss is gone.
                            boss.launchDebris(boss.getPosX(), boss.getPosY());
                            p.addExp(boss.getExp());
                            boss.setVisible(false);
                        }
                    } else {
                        // Tag 1 works like the enemy lock: one hit per attack.
                        if (attacking && !boss.hasTag(1) && p.attacks(boss)) {
                            boss.setTag(1);
                            boss.applyDamage(-damage(p, boss));
                        } else if (!attacking) {
                            boss.setTag(0);
                        }
                        // States from 5 up are the attacks that bossMoves picks.
                        if (boss.getState() >= 5 && boss.attacks(p)) {
                            this.hurtPlayer(p, damage(boss, p));
                        }
                    }
                }
            } else if (actor instanceof Enemy) {
                Enemy helper = (Enemy) actor;
                helper.update();
                helper.layoutHitboxes();
                if (helper.hasState(2)) {
                    if (helper.getBehavior().isFinished()) {
                        helper.setAction(1);
                    }
                    // The helper's special hurts the enemies it reaches.
                    for (int k = 0; k < this.actors.length; k++) {
                        if (this.actors[k] instanceof Player2 && this.actors[k].isVisible() && !this.actors[k].hasState(5)
                                && this.hits(helper, this.actors[k])) {
                            ((Player2) this.actors[k]).takeDamage(-damage(helper, this.actors[k]));
                        }
                    }
                }
                // Helpers have no shots or drops to check below.
                continue;
            } else {
                continue;
            }
            // Shots of hidden enemies are skipped, but a boss's shots are checked even after it is
            // hidden.
            if (!(actor instanceof Player2) || actor.isVisible()) {
                Enemy2[] shots = actor.getChildren();
                for (int k = 0; shots != null && k < shots.length; k++) {
                    if (shots[k] != null && shots[k].isVisible()) {
                        shots[k].drawBounds();
                        if (shots[k].overlaps(p)) {
                            this.hurtPlayer(p, damage(actor, p));
                        }
                    }
                }
            }
            this.updateDrops(actor.getDrops());
        }
    }

    /** Whether the attack box of attacker, or one of its shots, meets target. */
    private boolean hits(GameObject attacker, GameObject target) {
        Enemy2[] shots = attacker.getChildren();
        for (int k = 0; shots != null && k < shots.length; k++) {
            if (shots[k] != null && shots[k].isVisible() && shots[k].overlaps(target)) {
                return true;
            }
        }
        return attacker.attacks(target);
    }

    /** A hit on the player, unless it still flickers from the last one or is down. */
    private void hurtPlayer(Player3 p, int amount) {
        // While flickering after a hit, and while down (state 9), the player takes no damage.
        if (!p.flickering && p.getHp() > 0 && !p.hasState(9)) {
            p.heal(-amount);
        }
    }

    /**
     * The boss picks its next move once its rest is over: it walks to the player when far,
     * else one of its attacks.
     */
    private void bossMoves(BattleStage boss, Player3 p) {
        int dx = p.getPosX() - boss.getPosX();
        if (boss.hasState(1) && !boss.coolingDown) {
            boss.setDirection(dx < 0 ? 1 : 2);
            // The boss walks beyond 140 pixels and stops under 100, so it does not switch back and
            // forth near one distance.
            if (Math.abs(dx) > 140) {
                boss.setState(2);
            } else {
                int attack = GameCanvas.randomRange(5, 8);
                if (boss.isStageType(4) && attack == 8) {
                    boss.setReversed(GameCanvas.randomRange(0, 1) == 0);
                }
                boss.setState(attack);
            }
        } else if (boss.hasState(2)) {
            boss.setSpeedX(dx < 0 ? -4 : 4);
            if (Math.abs(dx) < 100 || boss.getBehavior().isFinished()) {
                boss.setState(1);
            }
        } else if (boss.isStageType(2) && boss.hasState(6) && boss.isReady()) {
            boss.setState(1);
        }
    }

    public void playMusic(int track) {
        // The track stays in the session, so resume and the next map play it again.
        this.save.track = track;
        this.save.playTrack();
    }

    public void saveGame() {
        this.save.changeState((byte) 6);
    }

    public void setVariable(int index, int value) {
        ScriptInterpreter.memoryTable[index] = value;
    }

    public void openTextWindow() {
        this.scene.mode = 1;
    }

    public void openDialog() {
        this.scene.textBox.clampVisible(2);
        this.scene.mode = 2;
    }

    /** The mission of that chapter becomes the current one. */
    public void selectChapter(int chapter) {
        this.save.mission = new Mission(chapter);
    }

    /** An effect of that kind on the player. */
    public void playEffect(int effectId) {
        this.player.setEffect(effectId, this.player.getPosX(), this.player.getPosY());
    }

    public void giveItem(int id, int count) {
        this.player.addItem(id, count);
    }

    public void removeItem(int id) {
        // Removes all of the item by adding its negative count.
        this.player.addItem(id, -this.player.countItem(id));
    }

    /** The story is over: back to the title. */
    public void endGame() {
        this.scriptPlayer.deactivate();
        this.scriptRunning = false;
        setScreen(2);
        startMusic("cover");
    }

    public void fadeOut() {
        this.scene.fade(1);
    }

    public void fadeIn() {
        this.scene.fade(-1);
    }

    /** Opens the shop in that mode (1-4), or the skill upgrade (5); the scene waits until it closes. */
    public void setGameMode(int mode) {
        // The menus' player, mission and skill texts first.
        this.screen.enter();
        this.screen.selectMode(mode);
    }
}
