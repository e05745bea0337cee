package game;

import app.codec.cache.GroupCache;
import app.game.core.GameCanvas;
import app.game.core.ScrollText;
import app.resource.SpriteBank;
import game.actor.AnimationState;
import game.actor.Effect;
import game.actor.SpriteCache;
import game.actor.SpriteRegistry;

import javax.microedition.lcdui.Graphics;

/**
 * What scripted scenes show over the map: the text window and the dialogue with the speaker's
 * portrait, a picture, script sprites, and screen effects (shake, flash, fades, darkening, a
 * countdown). While its text is open or a fade runs, the script waits.
 */
public final class Scene {
    public ScrollText textBox = new ScrollText();
    public ScrollText textTable = new ScrollText();
    public int textStart;
    public int textEnd;
    /** 0 nothing open, 1 the text window, 2 the dialogue. */
    public int mode;
    public boolean paused;
    public boolean inputEnabled = true;
    public boolean hudVisible = true;
    public Camera camera = new Camera();
    private AnimationState portrait;
    private int portraitCode;
    private int background;
    private int picture = -1;
    private int pictureBank;
    private int[][] sprites = new int[8][];
    private int shakeTicks;
    private int flashTicks;
    private int fade;
    private int fadeStep;
    private boolean darkened;
    private Effect effect;
    private int timerTicks = -1;

    /** Whom the view follows (an actor id; -1 the player), and how fast it pans there. */
    public static final class Camera {
        public int focus = -1;
        public int speed;

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public void setFocus(int actor) {
            // 0xFFFF is the script's way of naming the player and is stored as -1.
            this.focus = actor == 0xFFFF ? -1 : actor;
        }
    }

    public Camera getCamera() {
        return this.camera;
    }

    /** Image id of SpriteRegistry bank bank, shown in the middle of the screen while visible. */
    public void showPicture(int id, int bank, boolean visible) {
        this.picture = visible ? id : -1;
        this.pictureBank = bank;
    }

    /** 0 shows the map behind the scene; any other value the menu backdrop. */
    public void setBackground(int n) {
        this.background = n;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    public void shake(int ticks) {
        this.shakeTicks = ticks;
    }

    /** The speaker's portrait: category and character of the half-figure sheet. */
    public void setPortrait(int category, int group) {
        // Category 12 with group 5 gives 1205000. The last three digits start at zero.
        this.setPortraitCode(String.valueOf(category * 100000 + group * 1000));
    }

    /** The portrait's expression: level and variant. */
    public void setPortraitFrame(int level, int variant) {
        // Keeps everything above the last two digits, so 1205000 with level 3 and variant 1 gives
        // 1205031. A level or variant of 10 or more spills into the next digit.
        this.setPortraitCode(String.valueOf(this.portraitCode - this.portraitCode % 100 + level * 10 + variant));
    }

    public void setHudVisible(boolean visible) {
        this.hudVisible = visible;
    }

    /** Script sprite id: group of the map_9 sheet at map point (x, y), mirrored by flag. */
    public void addSprite(int id, int group, int x, int y, boolean mirrored) {
        // The id must be 0 to 7. Flag 2 is the mirrored draw argument.
        this.sprites[id] = new int[] { group, x, y, mirrored ? 2 : 0 };
    }

    public void moveSprite(int id, int group, int x, int y, boolean mirrored) {
        this.addSprite(id, group, x, y, mirrored);
    }

    public void removeSprite(int id) {
        this.sprites[id] = null;
    }

    public void clearSprites() {
        this.sprites = new int[8][];
    }

    public void flash(int ticks) {
        this.flashTicks = ticks;
    }

    /** A countdown of minutes and seconds shown at the top of the screen. */
    public void setTimer(int minutes, int seconds) {
        // Counts 70 ms ticks. 1:30 gives 90000 / 70 = 1285 ticks.
        this.timerTicks = (minutes * 60 + seconds) * 1000 / 70;
    }

    public void setDarkened(boolean darkened) {
        this.darkened = darkened;
    }

    /** A screen effect of that kind. */
    public void setEffect(int kind) {
        // Centred on (120, 160), the middle of the 240x320 screen.
        this.effect = new Effect(kind, 120, 160);
    }

    /** The dialogue's speaker: the seven-digit portrait code (0 shows none). */
    public void setPortraitCode(String code) {
        // The half-figure sheet is loaded once, on the first portrait.
        if (this.portrait == null) {
            this.portrait = new AnimationState();
            this.portrait.loadSprite("half");
        }
        // A code that is not a number throws NumberFormatException.
        this.portraitCode = Integer.parseInt(code);
        this.portrait.parseCode(code);
    }

    /** 1 darkens the screen to black over ten ticks, -1 brightens it again. */
    public void fade(int step) {
        this.fadeStep = step;
    }

    /** Whether the script must wait: text open or a fade on its way. */
    public boolean isBusy() {
        return this.mode != 0 || this.fadeStep != 0;
    }

    /** The dialogue's next line of the text table, or false past the last one. */
    public boolean nextLine() {
        // textStart must sit one before the first line to show.
        if (++this.textStart > this.textEnd) {
            return false;
        }
        String line = this.textTable.getLine(this.textStart);
        // A table line is a 7-character portrait code, one separator character, then the text. A
        // line shorter than 8 characters throws.
        this.setPortraitCode(line.substring(0, 7));
        this.textBox.setText(line.substring(8));
        this.textBox.wrapText(220, 68, '|');
        return true;
    }

    /** The view's horizontal shake this frame. */
    public int shakeOffset() {
        // Alternates 3 and -3 pixels each tick while the shake lasts.
        return this.shakeTicks > 0 ? (this.shakeTicks % 2 == 0 ? 3 : -3) : 0;
    }

    /** Draws what the scene puts behind the map; true when the map is hidden. */
    public boolean drawBehind(Graphics g, GameScreen screen) {
        // Any non-zero background hides the map entirely.
        if (this.background != 0) {
            screen.drawBackground(g);
            return true;
        }
        return false;
    }

    /** Draws the scene over the map, and counts its effects down. */
    public void draw(Graphics g, GameScreen screen, int scrollX, int scrollY) {
        GroupCache sheet = SpriteCache.getSprite("map_9");
        for (int i = 0; i < this.sprites.length; i++) {
            if (this.sprites[i] != null) {
                sheet.selectGroup(this.sprites[i][0]);
                // Sprites are placed in map coordinates, so the scroll and the sheet's anchor are
                // taken off.
                sheet.drawBatch(this.sprites[i][1] - scrollX - sheet.getCurrentAnchorX(),
                        this.sprites[i][2] - scrollY - sheet.getCurrentAnchorY(), this.sprites[i][3], false);
            }
        }
        SpriteBank bank = SpriteRegistry.findSprite(this.pictureBank);
        // A picture of -1, or an unknown bank, shows nothing.
        if (this.picture >= 0 && bank != null) {
            g.drawImage(bank.select(this.picture), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (this.effect != null && this.effect.isAlive()) {
            this.effect.draw(0, 0);
        }
        if (this.darkened) {
            GameScreen.blitRegion(0, 0, 240, 320, 0, 50);
        }
        if (this.mode == 1) {
            screen.drawMessageBox(g, 70, 200, 180);
            this.textBox.paint(30, 80, 20, false, true);
        } else if (this.mode == 2) {
            GameScreen.drawFooterBand(g, 0, 252, 240, 68);
            if (this.portraitCode > 0) {
                this.portrait.update();
            }
            this.textBox.paintFooter(10, 252);
            screen.drawIconButtonBar(g);
        }
        if (this.timerTicks >= 0) {
            // Integer division rounds down, so 1285 ticks shows 1:29 first. The timer disappears
            // once it passes 0.
            int seconds = this.timerTicks * 70 / 1000;
            g.setColor(16777215);
            g.drawString(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60, 236, 2, Graphics.TOP | Graphics.RIGHT);
            this.timerTicks--;
        }
        if (this.flashTicks > 0) {
            // Fades by 10 a frame. Five ticks draw at 50, 40, 30, 20 and 10.
            GameScreen.blitRegion(0, 0, 240, 320, 16777215, this.flashTicks-- * 10);
        }
        if (this.shakeTicks > 0) {
            this.shakeTicks--;
        }
        // Clamped to 0..100 in steps of 10, so a full fade takes ten frames. Reaching either end
        // stops it.
        this.fade = Math.max(0, Math.min(100, this.fade + this.fadeStep * 10));
        if (this.fade == 0 || this.fade == 100) {
            this.fadeStep = 0;
        }
        // Drawn last so the fade covers everything, including the text.
        GameScreen.blitRegion(0, 0, 240, 320, 0, this.fade);
    }
}
