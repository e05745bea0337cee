package game;

import app.game.core.ScrollText;

/**
 * What scripted scenes show over the map: the text window and dialogue, portraits, pictures,
 * script sprites and screen effects.
 */
public final class Scene {
    public ScrollText textBox = new ScrollText();
    public ScrollText textTable = new ScrollText();
    public int textStart;
    public int textEnd;
    private Camera camera = new Camera();

    /** Where the scene looks, and how fast it moves there. */
    public static final class Camera {
        public void setSpeed(int speed) {
        }

        public void setFocus(int actor) {
        }
    }

    public Camera getCamera() {
        return this.camera;
    }

    public void showPicture(int id, int n, boolean flag) {
    }

    public void setBackground(int n) {
    }

    public void setPaused(boolean paused) {
    }

    public void setInputEnabled(boolean enabled) {
    }

    public void shake(int n) {
    }

    public void setPortrait(int a, int b) {
    }

    public void setPortraitFrame(int a, int b) {
    }

    public void setHudVisible(boolean visible) {
    }

    public void addSprite(int id, int n, int x, int y, boolean flag) {
    }

    public void moveSprite(int id, int n, int x, int y, boolean flag) {
    }

    public void removeSprite(int id) {
    }

    public void clearSprites() {
    }

    public void flash(int n) {
    }

    public void setTimer(int a, int b) {
    }

    public void setDarkened(boolean darkened) {
    }

    public void setEffect(int n) {
    }

    public void setSpeakerName(String code) {
    }
}
