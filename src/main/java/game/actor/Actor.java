package game.actor;

import app.codec.cache.GroupCache;
import app.game.core.GameCanvas;

/**
 * Actor whose per-tick movement, hit box and animation are chosen by kind; setKind must run
 * before update or changeState give any state-specific behavior, since kind starts at 0, which
 * no case handles.
 */
public final class Actor extends GameObject {

    /**
     * Selects the per-kind branch in update, renderAt, changeState and setKind; kinds without a
     * case only get the default render and no movement or hit box.
     */
    private int kind;
    /**
     * Only read by update for kind 27, where index 35 picks a narrow 8-wide box starting 4 right
     * of posX instead of the centered 24-wide box.
     */
    private int index;
    private int groupId;
    /**
     * renderAt uses this id to look up a Hazard image whose height places a kind-6 effect above
     * the actor.
     */
    private int imageId;
    private int extra;
    private boolean flagged;
    /**
     * Set by changeState (0, 1 or 2) and by update for kind 21 (3); update only acts on phase 2
     * for kinds 21, 25 and 28.
     */
    private int phase;

    /**
     * Draws the body, then any effect, then the visible drops, each offset by the camera; skips
     * the body when behavior is null.
     */
    public final void renderAt(int cameraX, int cameraY) {
        // Direction 2 draws with flip 0 and every other direction with 2; states 7 and 8 swap this so
        // direction 1 gets 0, matching their left/right walk where direction 1 moves left.
        int flip = this.direction == 2 ? 0 : 2;
        if (this.kind == 7 || this.kind == 8) {
            flip = this.direction == 1 ? 0 : 2;
        }
        if (this.behavior != null) {
            switch (this.kind) {
                case 4:
                case 16: {
                    // Kinds 4 and 16 always render with 50 in the fourth argument instead of the
                    // 100 used elsewhere.
                    this.behavior.playAnchored(this.posX - cameraX, this.posY - cameraY, -1, 50, flip);
                    break;
                }
                case 21:
                case 25:
                case 28: {
                    // Kinds 21, 25 and 28 hide themselves in update once their finishing
                    // animation ends, so they skip rendering while invisible.
                    if (this.isVisible()) {
                        this.behavior.playAnchored(this.posX - cameraX, this.posY - cameraY, -1, 100, flip);
                    }
                    break;
                }
                default: {
                    this.behavior.playAnchored(this.posX - cameraX, this.posY - cameraY, -1, 100, flip);
                }
            }
        }
        if (this.effect != null) {
            if (this.effect.hasKind(6)) {
                // The kind-6 effect sits half the image height plus 3 above posY: with a 20-pixel
                // image and posY 100 it is drawn at y 100 - 10 - 3 - cameraY.
                this.effect.draw(this.posX - cameraX, this.posY - (Hazard.getImage(this.imageId, -1, 100).getHeight() >> 1) - 3 - cameraY);
            } else {
                // Other effect kinds receive the camera position alone.
                this.effect.draw(cameraX, cameraY);
            }
        }
        if (this.drops != null) {
            // Drops are drawn from the highest slot down to slot 0.
            for (int i = this.drops.length - 1; i >= 0; --i) {
                if (this.drops[i] == null || !this.drops[i].isVisible()) continue;
                this.drops[i].draw(cameraX, cameraY);
            }
        }
    }

    /**
     * Unlike renderAt, this assumes behavior is non-null and passes the flip argument straight
     * through as the last render argument.
     */
    public final void drawAt(int cameraX, int cameraY, int flip) {
        this.behavior.playAnchored(this.posX - cameraX, this.posY - cameraY, -1, 100, flip);
        if (this.effect != null) {
            this.effect.draw(cameraX, cameraY);
        }
    }

    /**
     * Runs one tick for the current kind: most cases either move the actor or refresh its hit box
     * from posX/posY, and kinds 4, 15, 21, 25 and 28 also read or drive the behavior sequence, so
     * it must be non-null for them.
     */
    public final void update() {
        switch (this.kind) {
            case 1: {
                // A 9x55 box whose bottom edge is at posY, with its left edge 5 left of posX.
                this.setHitBox(this.posX - 5, this.posY - 55, 9, 55);
                return;
            }
            case 3: {
                --this.posX;
                // Scrolls left one pixel per tick and wraps: posX -40 becomes -41, -41 + 40 is
                // negative, so it jumps to 280.
                if (this.posX + 40 >= 0) return;
                this.posX = 280;
                return;
            }
            case 29: {
                --this.posX;
                // Same wrap with a wider margin: at posX -131 it resets to 370.
                if (this.posX + 130 >= 0) return;
                this.posX = 370;
                return;
            }
            case 17: {
                ++this.posX;
                return;
            }
            case 5: {
                --this.posX;
                return;
            }
            case 26: {
                this.setHitBox(this.posX - 12, this.posY - 24, 24, 24);
                return;
            }
            case 23: {
                this.setHitBox(this.posX - 12, this.posY - 24, 24, 24);
                return;
            }
            case 22: {
                this.setHitBox(this.posX - 15, this.posY - 24, 29, 24);
                return;
            }
            case 27: {
                if (this.index == 35) {
                    this.setHitBox(this.posX + 4, this.posY - 24, 8, 24);
                    return;
                }
                this.setHitBox(this.posX - 12, this.posY - 24, 24, 24);
                return;
            }
            case 11: {
                // bob up and down over a 20-tick cycle
                if (this.moveTicks % 5 == 0) {
                    if (this.moveTicks / 5 < 2) {
                        --this.posY;
                    } else {
                        ++this.posY;
                    }
                }
                ++this.moveTicks;
                this.moveTicks %= 20;
                return;
            }
            case 4: {
                // Drifts one pixel up and left on odd elapsed ticks only.
                if (this.behavior.getElapsedTicks() % 2 > 0) {
                    --this.posX;
                    --this.posY;
                }
                // Freezes the sequence five frames before its end; with 20 frames it pauses when
                // elapsed ticks reach 15.
                if (this.behavior.getElapsedTicks() != this.behavior.getFrameCount() - 5) return;
                this.behavior.setPaused(true);
                return;
            }
            case 16: {
                // Speed is raised by 3 through the setter and then added to posX, so each tick
                // moves farther than the last.
                this.setSpeedX(this.getSpeedX() + 3);
                this.posX += this.speedX;
                return;
            }
            case 31: {
                // bodyOffsetX and bodyOffsetY are the offsets left and up from posX/posY, and bodyWidth and bodyHeight the
                // box width and height, all set in setKind.
                this.setHitBox(this.posX - this.bodyOffsetX, this.posY - this.bodyOffsetY, this.bodyWidth, this.bodyHeight);
                // falls through to advance the counter
            }
            case 32: {
                // moveTicks loops 0, 1, 2, 3, 0 for both kinds 31 and 32.
                ++this.moveTicks;
                this.moveTicks %= 4;
                return;
            }
            case 28: {
                this.setHitBox(this.posX - this.bodyOffsetX, this.posY - this.bodyOffsetY, this.bodyWidth, this.bodyHeight);
                // In phase 2 the actor hides as soon as its animation finishes; renderAt then
                // skips it.
                if (!this.isPhase(2) ||
                    !this.behavior.isFinished()) return;
                this.setVisible(false);
                return;
            }
            case 25: {
                this.setHitBox(this.posX - this.bodyOffsetX, this.posY - this.bodyOffsetY, this.bodyWidth, this.bodyHeight);
                if (!this.isPhase(2)) return;
                // On elapsed tick 1 the effect is spawned 18 above posY; that tick returns before
                // the finish check.
                if (this.behavior.getElapsedTicks() == 1) {
                    this.setEffectSprite(52, SpriteCache.getSprite("role"), this.posX, this.posY - 18);
                    return;
                }
                if (!this.behavior.isFinished()) return;
                this.setVisible(false);
                return;
            }
            case 21: {
                this.setHitBox(this.posX - this.bodyOffsetX, this.posY - this.bodyOffsetY, this.bodyWidth, this.bodyHeight);
                if (!this.isPhase(2)) return;
                if (this.behavior.getElapsedTicks() == 1) {
                    this.setEffectSprite(34, SpriteCache.getSprite("role"), this.posX + 5, this.posY - 13);
                    return;
                }
                if (this.behavior.getElapsedTicks() == 2) {
                    // scatter the held hazards outwards
                    if (this.drops == null) return;
                    int i = 0;
                    while (i < this.drops.length) {
                        // Empty slots and drops whose id is 0 are left untouched.
                        if (this.drops[i] != null && this.drops[i].getId() != 0) {
                            this.drops[i].setVisible(true);
                            this.drops[i].setPosition(this.posX, this.posY - 15);
                            // Odd slots fly right and even slots left, with the speed range rising
                            // every two slots: slot 0 uses randomRange(0, 2) negated, slot 5 uses
                            // randomRange(2, 4).
                            this.drops[i].setSpeedX(i % 2 > 0 ? GameCanvas.randomRange(i / 2, 2 + i / 2) : -GameCanvas.randomRange(i / 2, 2 + i / 2));
                            this.drops[i].setSpeedY(-GameCanvas.randomRange(10, 20));
                            // Direction follows horizontal speed, 1 for leftward and 2 for
                            // rightward.
                            this.drops[i].setDirection(this.drops[i].getSpeedX() < 0 ? 1 : 2);
                            this.drops[i].enabled = false;
                            int type = this.drops[i].getId();
                            // Gives each drop the same kind-6 effect placement renderAt uses: half
                            // its image height plus 3 above its position.
                            this.drops[i].setEffect(6, this.drops[i].getPosX(), this.drops[i].getPosY() - (Hazard.getImage(type, -1, 100).getHeight() >> 1) - 3);
                        }
                        ++i;
                    }
                    return;
                }
                if (!this.behavior.isFinished()) return;
                // Phase 3 makes isPhase(2) false, so the spawn, scatter and hide steps do not
                // repeat on later ticks.
                this.phase = 3;
                this.setVisible(false);
                return;
            }
            case 15: {
                // Holds the animation at tick 12 and, once elapsed ticks read 19, unpauses and
                // rewinds it to the start.
                if (this.behavior.getElapsedTicks() == 12) {
                    this.behavior.setPaused(true);
                    return;
                }
                if (this.behavior.getElapsedTicks() != 19) return;
                this.behavior.setPaused(false);
                this.behavior.seek(0);
                return;
            }
            case 7: 
            case 8: {
                if (this.direction == 1) {
                    --this.posX;
                } else if (this.direction == 2) {
                    ++this.posX;
                }
                ++this.moveTicks;
                // Turns after moveTicks passes 140, so each leg lasts 141 ticks; any direction
                // other than 1 becomes 1.
                if (this.moveTicks <= 140) return;
                this.moveTicks = 0;
                this.setDirection(this.direction == 1 ? 2 : 1);
                return;
            }
        }
    }

    /**
     * The behavior sequence is rebuilt from kind, so setKind must be called first; for kinds
     * 21, 25 and 28 behaviorType 0 selects the idle phase and any other value phase 2.
     */
    public final void changeState(int behaviorType) {
        // Kinds other than 21, 25 and 28 only get the new sequence and keep their phase.
        this.setBehavior(GroupCache.createMapObjectSequence(this.kind, behaviorType));
        switch (this.kind) {
            case 25: {
                // Kind 25 idles in phase 1, like kind 28, while kind 21 idles in phase 0; update
                // ignores all three until phase 2.
                if (behaviorType == 0) {
                    this.phase = 1;
                    return;
                }
                this.phase = 2;
                return;
            }
            case 21: {
                if (behaviorType == 0) {
                    this.phase = 0;
                    return;
                }
                this.phase = 2;
                return;
            }
            case 28: {
                if (behaviorType == 0) {
                    this.phase = 1;
                    return;
                }
                this.phase = 2;
                return;
            }
        }
    }

    public final int getKind() {
        return this.kind;
    }

    /**
     * The first switch fills random drops for kind 21 only; the second sets the fixed hit box or
     * box dimensions that update reads for kinds 21, 24, 25, 28 and 31.
     */
    public final void setKind(int kind) {
        int slot;
        int value;
        this.kind = kind;
        switch (this.kind) {
            case 21: {
                // fill the hazard slots with a random selection
                this.drops = new Hazard[8];
                int count = GameCanvas.randomRange(1, 2);
                slot = 0;
                while (slot < count) {
                    this.drops[slot + 0] = new Hazard(45);
                    ++slot;
                }
                slot = count + 0;
                value = GameCanvas.randomMasked(99);
                // First roll: below 20 adds a Hazard 28, 50 or above adds one of the 21-based ids,
                // and 20 to 49 adds nothing.
                if (value < 20) {
                    this.drops[slot] = new Hazard(28);
                    ++slot;
                } else if (value >= 50) {
                    this.drops[slot] = new Hazard(21 + GameCanvas.randomMasked(5));
                    ++slot;
                }
                value = GameCanvas.randomMasked(99);
                // Second roll: below 30 adds one or two of the 17-based ids; otherwise a single
                // Hazard 20 follows.
                if (value < 30) {
                    count = GameCanvas.randomRange(1, 2);
                    // value is reused here as the loop counter after holding the roll.
                    value = 0;
                    while (value < count) {
                        this.drops[slot + value] = new Hazard(17 + GameCanvas.randomMasked(2));
                        ++value;
                    }
                    // This break leaves only the first switch; the second switch still runs and
                    // sets the kind-21 hit box.
                    break;
                }
                this.drops[slot] = new Hazard(20);
            }
        }
        switch (this.kind) {
            case 3: {
                break;
            }
            case 22: {
                break;
            }
            case 24: {
                // Kind 24 gets its box once from the position at the time of this call; update has
                // no case 24, so later moves do not shift it.
                this.setHitBox(this.posX - 12, this.posY - 24, 24, 24);
                break;
            }
            case 31: {
                // Box values read by update as width, height and left and up offsets: kind 31
                // yields a 7x8 box starting 4 left of posX and 8 above posY.
                this.bodyWidth = 7;
                this.bodyHeight = 8;
                this.bodyOffsetX = 4;
                this.bodyOffsetY = 8;
                break;
            }
            case 28: {
                // A tall 25x88 box with its bottom at posY, starting 1 left of posX.
                this.bodyWidth = 25;
                this.bodyHeight = 88;
                this.bodyOffsetX = 1;
                this.bodyOffsetY = 88;
                break;
            }
            case 21: {
                // Same 29x24 box, 15 left and 24 above, that update gives kind 22 directly.
                this.bodyWidth = 29;
                this.bodyHeight = 24;
                this.bodyOffsetX = 15;
                this.bodyOffsetY = 24;
                break;
            }
            case 25: {
                // A 36x36 box centered horizontally on posX with its bottom at posY.
                this.bodyWidth = 36;
                this.bodyHeight = 36;
                this.bodyOffsetX = 18;
                this.bodyOffsetY = 36;
            }
        }
    }

    public final boolean isKind(int kind) {
        if (this.kind != kind) return false;
        return true;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getImageId() {
        return this.imageId;
    }

    public final void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public final int getExtra() {
        return this.extra;
    }

    public final void setExtra(int extra) {
        this.extra = extra;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    public final boolean isPhase(int phase) {
        if (this.phase != phase) return false;
        return true;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
