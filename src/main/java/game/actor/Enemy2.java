/*
 * Drives one enemy or projectile actor each frame. setKind stores the kind, builds a fresh
 * animation from GroupCache into behavior and sets the body box. update applies that kind's tick
 * rules to behavior and speed, then moves the actor. render draws the sprite relative to the
 * camera, and drawBounds turns the body box into a hit box that depends on facing. Any kind that
 * update handles reads behavior, so setKind must run before update is called.
 */
package game.actor;

import app.codec.cache.GroupCache;

/**
 * Enemy or projectile actor. kind picks both its animation and its hit box.
 */
public final class Enemy2 extends GameObject {
    private int kind;
    public void render(int cameraX, int cameraY) {
        // Facing right (direction 2) draws unflipped, and any other facing uses flip mode 2, as in
        // the player renderer.
        int flip = direction == 2 ? 0 : 2;
        if (behavior != null && isVisible()) {
            // The sprite is placed at its world position minus the camera, so posX 150 with
            // cameraX 100 draws at 50.
            behavior.playAnchored(posX - cameraX, posY - cameraY, -1, 100, flip);
        }
        if (effect != null) {
            // The effect gets the raw camera values, not an offset position like the sprite does.
            effect.draw(cameraX, cameraY);
        }
    }
    public void update() {
        // Several kinds loop part of their animation by seeking back at fixed ticks. Kinds 1, 6
        // and 12 hide the actor once their animation finishes.
        switch (kind) {
            case 1:
                if (behavior.isFinished()) {
                    setVisible(false);
                }
                break;
            case 4:
                // Kind 4 restarts its animation at ticks 2, 9 and 19 and stops any vertical motion
                // each time.
                if (behavior.getElapsedTicks() == 2 || behavior.getElapsedTicks() == 9 || behavior.getElapsedTicks() == 19) {
                    behavior.seek(0);
                    setSpeedY(0);
                }
                break;
            case 5:
                // Bobs on an 8-tick cycle: down on ticks 0, 1, 6, 7 and up on ticks 2 to 5. This
                // kind moves and then returns, so it never reaches the shared move below.
                switch (behavior.getElapsedTicks() % 8) {
                    case 0:
                    case 1:
                    case 6:
                    case 7:
                        setSpeedY(18);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        setSpeedY(-18);
                        break;
                }
                posX += speedX;
                posY += speedY;
                return;
            case 6:
                if (isVisible()) {
                    if (behavior.isFinished()) {
                        setVisible(false);
                        // The hidden actor spawns effect 8 at its last position, using its own
                        // sprite.
                        setEffectSprite(8, sprite, posX, posY);
                    } else if (behavior.getElapsedTicks() == 4) {
                        // Jumping from tick 4 back to tick 3 repeats that step while the animation
                        // runs.
                        behavior.seek(3);
                    }
                }
                break;
            case 7:
                if (behavior.getElapsedTicks() == 1) {
                    behavior.seek(0);
                }
                break;
            case 10:
                // Rises at 3 per tick for ticks 0 to 2, holds still on tick 3, then falls at 3 per
                // tick.
                if (behavior.getElapsedTicks() < 3) {
                    setSpeedY(-3);
                } else if (behavior.getElapsedTicks() > 3) {
                    setSpeedY(3);
                } else {
                    setSpeedY(0);
                }
                break;
            case 12:
                if (isVisible()) {
                    if (behavior.isFinished()) {
                        setVisible(false);
                    } else if (behavior.getElapsedTicks() == 2) {
                        behavior.seek(0);
                    } else if (behavior.getElapsedTicks() == 4) {
                        // The hit box grows on tick 4. It is not reset until setKind runs again.
                        setBodyBox(34, 43, 18, 43);
                    }
                }
                break;
        }
        // Kind 5 skips this shared move. Every other kind moves here, after its case has run, so a
        // speed set above takes effect on the same tick.
        posX += speedX;
        posY += speedY;
    }
    public void drawBounds() {
        switch (direction) {
            case 1:
                // Facing left mirrors the box around posX. For kind 2 (width 17, offset 0) at posX
                // 100, the left edge is 83 when facing left and 100 when facing right. Any other
                // direction leaves the hit box as it was.
                setHitBox(posX + bodyOffsetX - bodyWidth, posY - bodyOffsetY, bodyWidth, bodyHeight);
                return;
            case 2:
                setHitBox(posX - bodyOffsetX, posY - bodyOffsetY, bodyWidth, bodyHeight);
                return;
        }
    }
    /**
     * The argument order is width, height, offsetX, offsetY, which is the order every setKind case
     * uses.
     */
    private void setBodyBox(int bodyWidth, int bodyHeight, int bodyOffsetX, int bodyOffsetY) {
        this.bodyWidth = bodyWidth;
        this.bodyHeight = bodyHeight;
        this.bodyOffsetX = bodyOffsetX;
        this.bodyOffsetY = bodyOffsetY;
    }
    public int getKind() {
        return kind;
    }
    /**
     * Rebuilds the animation and sets the box for the kind. Unknown kinds keep the previous box.
     */
    public void setKind(int newKind) {
        kind = newKind;
        // The sequence is rebuilt even when the kind does not change, so the animation restarts.
        setBehavior(GroupCache.createProjectileSequence(kind));
        switch (kind) {
            case 1:
                setBodyBox(40, 25, 0, 25);
                return;
            case 2:
                setBodyBox(17, 16, 0, 8);
                return;
            case 3:
                setBodyBox(20, 3, 10, 3);
                return;
            case 4:
                setBodyBox(35, 10, 7, 10);
                return;
            case 5:
                setBodyBox(21, 18, 11, 9);
                return;
            case 6:
                setBodyBox(14, 14, 7, 14);
                return;
            case 7:
                setBodyBox(27, 23, 13, 11);
                return;
            case 8:
                setBodyBox(23, 21, 12, 21);
                return;
            case 9:
                setBodyBox(26, 12, 4, 12);
                return;
            case 10:
                setBodyBox(11, 15, 6, 15);
                return;
            case 11:
                setBodyBox(19, 5, 10, 5);
                return;
            case 12:
                // Only kind 12 clears enabled here.
                enabled = false;
                setBodyBox(24, 24, 12, 20);
                return;
            default:
                return;
        }
    }
}
