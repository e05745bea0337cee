/*
 * Drives one boss actor through its stage-specific stats, animation states and spawned children.
 * loadStage sets stats, body and attack boxes and the drop list for a stage type. setState
 * switches the state and loads the matching sequence from GroupCache. update then reacts each tick
 * to that sequence's elapsed ticks, spawning children through initChildren at fixed ticks, moving
 * by speedX and speedY and updating the children. render and renderAll draw the actor, children,
 * effects and drops, renderHitboxes places the boxes from direction, applyDamage picks the hurt or
 * dying state, and launchDebris scatters the drops.
 */
package game.actor;

import app.codec.cache.GroupCache;
import app.game.core.GameCanvas;

public final class BattleStage extends GameObject {
    /**
     * Boss variant 1 to 5, set by loadStage; every switch here keys on it, and other values fall
     * to default branches that change nothing.
     */
    private int stageType;
    /**
     * Stage 1 counter of updates since initChildren reset it to 0; only the values 2 and 3 trigger
     * anything.
     */
    private int phase;
    /**
     * For stage 4 state 8, chooses whether the first child seeks frame 13 with vertical speed -7
     * or frame 3 with vertical speed 7.
     */
    private boolean reversed;
    private int tag;
    private boolean paused2;
    private int holdTicks;

    /**
     * Keeps any effects array the superclass already made and allocates three slots only
     * otherwise; effectOrder is sized from effects so the two arrays have the same length.
     */
    public BattleStage() {
        coolingDown = true;
        if (effects == null) {
            effects = new Effect[3];
        }
        if (effectOrder == null) {
            effectOrder = new int[effects.length];
        }
    }

    /**
     * Draws the current sequence at the screen position (world position minus camera), then each
     * non-null child. flip is 0 when direction is 2 and 2 otherwise. Stage 3 in state 1 or 2 bobs
     * by one pixel: elapsed ticks 0 and 1 of each group of four draw 1 pixel up, ticks 2 and 3
     * draw 1 pixel down.
     */
    public final void render(int cameraX, int cameraY) {
        int flip = direction == 2 ? 0 : 2;
        if (behavior != null) {
            if (isStageType(3) && (hasState(1) || hasState(2))) {
                behavior.playAnchored(posX - cameraX, posY - cameraY + (behavior.getElapsedTicks() % 4 > 1 ? 1 : -1), -1, 100, flip);
            } else {
                behavior.playAnchored(posX - cameraX, posY - cameraY, -1, 100, flip);
            }
        }
        if (children != null) {
            for (int index = 0; index < children.length; index++) {
                if (children[index] != null) {
                    children[index].render(cameraX, cameraY);
                }
            }
        }
    }

    /**
     * Draws the single effect, then the effect list, then the visible drops from the last index to
     * the first, so drop 0 is drawn last and lands on top where drops overlap.
     */
    public final void renderAll(int cameraX, int cameraY) {
        if (effect != null) {
            effect.draw(cameraX, cameraY);
        }
        drawEffects(cameraX, cameraY);
        if (drops != null) {
            for (int index = drops.length - 1; index >= 0; index--) {
                if (drops[index] != null && drops[index].isVisible()) {
                    drops[index].draw(cameraX, cameraY);
                }
            }
        }
    }

    /**
     * Runs in a fixed order: cooldown flag, stage behavior, move by speed, speed reset, then
     * children. Moving before the reset means a speed set during this tick's behavior moves the
     * actor once, unless a hold condition in the reset test keeps it.
     */
    public final void update() {
        // The flag stays set for a stage-dependent number of ticks spent in state 1
        if (coolingDown) {
            if (hasState(1)) {
                cooldownTicks++;
            }
            // Counting from 0, as setState leaves it, stage 5 clears the flag on the 23rd counted
            // tick and stage 4 on the 27th. Stage 1, stage 3 and any other type use the plain
            // budget of 30.
            if (stageType == 5) {
                if (cooldownTicks > 22) {
                    coolingDown = false;
                }
            } else if (stageType == 4) {
                if (cooldownTicks > 26) {
                    coolingDown = false;
                }
            } else if (stageType == 2) {
                // For stage 2 the budget shrinks from 30 to 20 once health falls to a third of
                // maxHp or lower; with maxHp 4200 that is at 1400.
                if (cooldownTicks > (health <= this.maxHp / 3 ? 20 : 30)) {
                    coolingDown = false;
                }
            } else if (cooldownTicks > 30) {
                coolingDown = false;
            }
        }
        // Inner switches have two exits. A plain break leaves only the inner switch and reaches
        // the isFinished check that returns to state 1. A break behaviorSwitch skips that check,
        // so the state keeps running.
        behaviorSwitch: switch (stageType) {
            case 1:
                // Once children exist, phase advances every update. initChildren sets it to 0
                // during the spawning update. The check reads the value before the increment, so
                // the third update after the spawn sees 2 and adds the effect, and the fourth sees
                // 3 and spreads the children; later values do nothing.
                if (children != null) {
                    if (phase == 2) {
                        // Effect 7 goes 40 pixels ahead in the facing direction and 71 above posY,
                        // the same height at which initChildren places stage 1 children.
                        addEffect(7, sprite, posX + (direction == 2 ? 40 : -40), posY - 71);
                    } else if (phase == 3) {
                        if (children[0] != null) {
                            // Moves the first child down and the third up by 40 each, while
                            // children[1] stays on the spawn line; stage 1 sets childCount to 3 in
                            // loadStage.
                            children[0].posY += 40;
                        }
                        if (children[2] != null) {
                            children[2].posY -= 40;
                        }
                    }
                    phase++;
                }
                switch (state) {
                    case 5:
                        break;
                    case 6:
                        // Dashes only on elapsed ticks 13 and 14. When the reset test after the
                        // move holds, the speed is cleared each tick, so each of those two ticks
                        // moves 20 pixels.
                        if (behavior.getElapsedTicks() != 13 && behavior.getElapsedTicks() != 14) {
                            break;
                        }
                        setSpeedX(direction == 2 ? 20 : -20);
                        break;
                    case 8:
                        // Children spawn on elapsed tick 2, and that tick skips the finish check.
                        if (behavior.getElapsedTicks() == 2) {
                            initChildren();
                            break behaviorSwitch;
                        }
                        if (behavior.isFinished()) {
                            setState(1);
                        }
                        break behaviorSwitch;
                    default:
                        break behaviorSwitch;
                }
                if (behavior.isFinished()) {
                    setState(1);
                }
                break;
            case 2:
                switch (state) {
                    case 2:
                        // Moves down by 10 while elapsed is below 8, holds on 8 and 9, and moves
                        // up by 10 from 10 on. This state never reaches the finish check, so
                        // update itself never leaves it.
                        if (behavior.getElapsedTicks() < 8) {
                            setSpeedY(10);
                            break behaviorSwitch;
                        }
                        if (behavior.getElapsedTicks() > 9) {
                            setSpeedY(-10);
                        }
                        break behaviorSwitch;
                    case 3:
                        if (behavior.isFinished()) {
                            setState(1);
                        }
                        break behaviorSwitch;
                    case 5:
                        break;
                    case 6:
                        // Same down, hold, up pattern, but only through elapsed tick 17; from 18
                        // on nothing moves, and this state also never reaches the finish check
                        // here.
                        if (behavior.getElapsedTicks() <= 17) {
                            if (behavior.getElapsedTicks() < 8) {
                                setSpeedY(10);
                            } else if (behavior.getElapsedTicks() > 9) {
                                setSpeedY(-10);
                            } else {
                                // holdTicks counts ticks spent on frames 8 and 9 of state 6. isReady
                                // reports true once it passes 30, and setState clears it.
                                holdTicks++;
                            }
                        }
                        break behaviorSwitch;
                    case 8:
                        // Spawns on elapsed tick 6; every other tick falls through to the finish
                        // check.
                        if (behavior.getElapsedTicks() == 6) {
                            initChildren();
                            break behaviorSwitch;
                        }
                        break;
                    default:
                        break behaviorSwitch;
                }
                if (behavior.isFinished()) {
                    setState(1);
                }
                break;
            case 3:
                // Stage 3 has no labelled exits. States 5, 7 and 8 return to state 1 when their
                // sequence finishes, and state 8 spawns children on elapsed tick 10 first.
                switch (state) {
                    case 5:
                    case 7:
                        if (behavior.isFinished()) {
                            setState(1);
                        }
                        break;
                    case 8:
                        if (behavior.getElapsedTicks() == 10) {
                            initChildren();
                        }
                        if (behavior.isFinished()) {
                            setState(1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (state) {
                    case 5:
                    case 7:
                        break;
                    case 6:
                        // Elapsed tick 1 starts a jump with 5 pixels forward and 20 up. The speed
                        // reset after the move skips stage 4 in state 6 until elapsed tick 8, so
                        // these speeds keep moving the actor on each tick until then.
                        if (behavior.getElapsedTicks() == 1) {
                            setSpeedX(direction == 2 ? 5 : -5);
                            setSpeedY(-20);
                        }
                        if (behavior.isFinished()) {
                            setState(1);
                        }
                        break behaviorSwitch;
                    case 8:
                        // On tick 12 the first child is given a new frame and vertical speed, and
                        // tick 10 spawns the children. Both ticks skip the finish check; every
                        // other tick falls through to it, as does tick 12 when there are no
                        // children.
                        if (children != null && behavior.getElapsedTicks() == 12) {
                            if (children[0] != null) {
                                if (reversed) {
                                    children[0].behavior.seek(13);
                                    children[0].setSpeedY(-7);
                                } else {
                                    children[0].behavior.seek(3);
                                    children[0].setSpeedY(7);
                                }
                            }
                            break behaviorSwitch;
                        }
                        if (behavior.getElapsedTicks() == 10) {
                            initChildren();
                            break behaviorSwitch;
                        }
                        break;
                    default:
                        break behaviorSwitch;
                }
                if (behavior.isFinished()) {
                    setState(1);
                }
                break;
            case 5:
                switch (state) {
                    case 3:
                        // Pauses the sequence on elapsed ticks that leave remainder 2 when divided
                        // by 3 (2, 5, 8, ...) and unpauses it on any other count. This state never
                        // reaches the finish check.
                        if (behavior.getElapsedTicks() % 3 == 2) {
                            behavior.setPaused(true);
                            break behaviorSwitch;
                        }
                        if (behavior.isPaused()) {
                            behavior.setPaused(false);
                        }
                        break behaviorSwitch;
                    case 5:
                    case 7:
                        break;
                    case 8:
                        if (behavior.getElapsedTicks() == 11) {
                            initChildren();
                            break behaviorSwitch;
                        }
                        break;
                    default:
                        break behaviorSwitch;
                }
                if (behavior.isFinished()) {
                    setState(1);
                }
                break;
            default:
                break;
        }
        posX += speedX;
        posY += speedY;
        // Speeds are zeroed only when moveTicks is at most 0, enabled is set and neither hold
        // applies. The holds are stage 4 in state 6 before elapsed tick 8, and stage 3 in state 4,
        // 5 or 7. Otherwise speedX and speedY carry into the next tick.
        if ((!isStageType(4) || !hasState(6) || behavior.getElapsedTicks() >= 8) && moveTicks <= 0 && (!isStageType(3) || !hasState(5) && !hasState(7) && !hasState(4)) && enabled) {
            setSpeedX(0);
            setSpeedY(0);
        }
        if (children != null) {
            for (int index = 0; index < children.length; index++) {
                if (children[index] != null) {
                    children[index].update();
                }
            }
        }
    }

    public final void renderHitboxes() {
        // Direction 2 faces right and direction 1 faces left, so the boxes are mirrored around posX. Other
        // direction values leave the boxes unchanged.
        switch (direction) {
            // Example with stage 1 values (body 38 wide with offset 19, attack 55 wide with offset
            // 2): the hit box spans posX-19 to posX+19 for both facings. The attack box spans
            // posX+2 to posX+57 for direction 2 and posX-57 to posX-2 for direction 1.
            case 1:
                setHitBox(posX + bodyOffsetX - bodyWidth, posY - bodyOffsetY, bodyWidth, bodyHeight);
                setAttackBox(posX - attackOffsetX - attackWidth, posY - attackOffsetY, attackWidth, attackHeight);
                break;
            case 2:
                setHitBox(posX - bodyOffsetX, posY - bodyOffsetY, bodyWidth, bodyHeight);
                setAttackBox(posX + attackOffsetX, posY - attackOffsetY, attackWidth, attackHeight);
                return;
            default:
                break;
        }
    }

    /**
     * The box passed to setHitBox starts offsetY above posY and is height tall. In every loadStage
     * call offsetY equals height, so each body box ends at posY.
     */
    private void setBodyBox(int bodyWidth, int bodyHeight, int bodyOffsetX, int bodyOffsetY) {
        this.bodyWidth = bodyWidth;
        this.bodyHeight = bodyHeight;
        this.bodyOffsetX = bodyOffsetX;
        this.bodyOffsetY = bodyOffsetY;
    }

    /**
     * Vertically this works like the body box. offsetX, however, is a gap in front of posX that
     * renderHitboxes adds on the facing side, not a half-width.
     */
    private void setAttackShape(int attackWidth, int attackHeight, int attackOffsetX, int attackOffsetY) {
        this.attackWidth = attackWidth;
        this.attackHeight = attackHeight;
        this.attackOffsetX = attackOffsetX;
        this.attackOffsetY = attackOffsetY;
    }

    /**
     * Every state except 3 loads a new sequence for the current stageType and state, so loadStage
     * must set stageType first. State 1, state 4 and any other unlisted state clear crouching.
     */
    public final void setState(int newState) {
        // State 3 only sets flickering. It never changes state and never loads a sequence.
        if (newState == 3) {
            flickering = true;
            return;
        }
        state = newState;
        switch (state) {
            case 1:
                crouching = false;
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
                // Entering an action state restarts the flag budget: cooldownTicks goes back to 0 and
                // holdTicks is cleared.
                crouching = true;
                coolingDown = true;
                cooldownTicks = 0;
                holdTicks = 0;
                break;
            default:
                crouching = false;
                break;
        }
        setBehavior(GroupCache.createBossSequence(stageType, state));
    }

    /**
     * After the superclass call the loops use every slot of children without null checks, so they
     * rely on it having filled the array. Each stage sets a child kind, a spawn point ahead of
     * posX in each child's own direction, a height above posY and a speed. For example, stage 4
     * spawns kind 4 at 72 ahead and 65 up, moving 7 per tick; only stage 3 also sets a vertical
     * speed of -10.
     */
    public final void initChildren() {
        super.initChildren();
        switch (stageType) {
            case 1:
                for (int index = 0; index < children.length; index++) {
                    children[index].setKind(3);
                    children[index].setPosX(posX + (children[index].getDirection() == 2 ? 10 : -10));
                    children[index].setPosY(posY - 71);
                    children[index].setSpeedX(children[index].getDirection() == 2 ? 10 : -10);
                    children[index].setSpeedY(0);
                }
                // Restarting phase lets stage 1's update time the effect and the spread from this
                // spawn.
                phase = 0;
                return;
            case 2:
                for (int index = 0; index < children.length; index++) {
                    children[index].setKind(7);
                    children[index].setPosX(posX + (children[index].getDirection() == 2 ? 65 : -65));
                    children[index].setPosY(posY - 78);
                    children[index].setSpeedX(children[index].getDirection() == 2 ? 10 : -10);
                    children[index].setSpeedY(0);
                }
                return;
            case 3:
                for (int index = 0; index < children.length; index++) {
                    children[index].setKind(6);
                    children[index].setPosX(posX + (children[index].getDirection() == 2 ? 15 : -15));
                    children[index].setPosY(posY - 26);
                    children[index].setSpeedX(children[index].getDirection() == 2 ? 10 : -10);
                    children[index].setSpeedY(-10);
                }
                return;
            case 4:
                for (int index = 0; index < children.length; index++) {
                    children[index].setKind(4);
                    children[index].setPosX(posX + (children[index].getDirection() == 2 ? 72 : -72));
                    children[index].setPosY(posY - 65);
                    children[index].setSpeedX(children[index].getDirection() == 2 ? 7 : -7);
                    children[index].setSpeedY(0);
                }
                return;
            case 5:
                for (int index = 0; index < children.length; index++) {
                    children[index].setKind(5);
                    children[index].setPosX(posX + (children[index].getDirection() == 2 ? 32 : -32));
                    children[index].setPosY(posY - 69);
                    children[index].setSpeedX(children[index].getDirection() == 2 ? 10 : -10);
                    children[index].setSpeedY(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A negative amount is damage: health 100 with amount -30 becomes 70, enters state 3 (flicker
     * only) and shows effect 98 with the value 30. Reaching 0 or below selects state 4 instead. An
     * amount of zero flickers without the number effect, and a positive amount raises health with
     * no cap against maxHp.
     */
    public final void applyDamage(int amount) {
        health += amount;
        if (amount <= 0) {
            if (health <= 0) {
                setState(4);
            } else {
                setState(3);
            }
        }
        if (amount < 0) {
            addEffect(98, posX, posY - bodyOffsetY, Math.abs(amount));
        }
    }

    /**
     * Only drops with a nonzero id are thrown; null slots are skipped. Odd indices get a positive
     * horizontal speed and even ones a negative one, and the range grows every two slots: index 4
     * gets -randomRange(2, 4) and index 5 gets randomRange(2, 4). Every thrown drop starts 15
     * above y with a negated randomRange(20, 30) vertical speed, faces the way it moves and is
     * disabled.
     */
    public final void launchDebris(int x, int y) {
        if (drops == null) {
            return;
        }
        for (int index = 0; index < drops.length; index++) {
            if (drops[index] != null && drops[index].getId() != 0) {
                drops[index].setVisible(true);
                drops[index].setPosition(x, y - 15);
                drops[index].setSpeedX(index % 2 > 0 ? GameCanvas.randomRange(index / 2, 2 + index / 2) : -GameCanvas.randomRange(index / 2, 2 + index / 2));
                drops[index].setSpeedY(-GameCanvas.randomRange(20, 30));
                drops[index].setDirection(drops[index].getSpeedX() < 0 ? 1 : 2);
                drops[index].enabled = false;
                // Effect 6 is placed above the drop, half the height of the image Hazard.getImage
                // returns for its id plus 3 pixels over its position.
                drops[index].setEffect(6, drops[index].getPosX(), drops[index].getPosY() - (Hazard.getImage(drops[index].getId(), -1, 100).getHeight() >> 1) - 3);
            }
        }
    }

    public final int getStageType() {
        return stageType;
    }

    /**
     * Health starts equal to maxHp. Update compares health with maxHp / 3, so the two must stay in
     * step.
     */
    public final void loadStage(int newType) {
        // Stats rise with the stage type, from 2400 maxHp at level 10 for stage 1 to 11000 at
        // level 60 for stage 5. Every listed stage sets agility to 20.
        stageType = newType;
        switch (stageType) {
            case 1:
                setBodyBox(38, 88, 19, 88);
                setAttackShape(55, 28, 2, 28);
                level = 10;
                maxHp = 2400;
                health = maxHp;
                power = 32;
                guard = 15;
                experience = 600;
                setAgility(20);
                break;
            case 2:
                setBodyBox(78, 72, 39, 72);
                setAttackShape(104, 65, 0, 65);
                level = 20;
                maxHp = 4200;
                health = maxHp;
                power = 50;
                guard = 25;
                experience = 1500;
                setAgility(20);
                break;
            case 3:
                setBodyBox(115, 76, 56, 76);
                level = 32;
                maxHp = 5000;
                health = maxHp;
                power = 76;
                guard = 30;
                experience = 2400;
                setAgility(20);
                break;
            case 4:
                setBodyBox(55, 83, 28, 83);
                setAttackShape(40, 59, 0, 59);
                level = 45;
                maxHp = 9000;
                health = maxHp;
                power = 110;
                guard = 55;
                experience = 3600;
                setAgility(20);
                break;
            case 5:
                setBodyBox(33, 95, 18, 95);
                setAttackShape(52, 40, 0, 40);
                level = 60;
                maxHp = 11000;
                health = maxHp;
                power = 140;
                guard = 90;
                experience = 6000;
                setAgility(20);
                break;
            default:
                break;
        }
        // Each drop list has 20 slots, with at most the first ten filled and the rest null, which
        // launchDebris skips. Only stage 1 sets childCount here, and a type without a case in this
        // switch leaves drops and childCount unchanged.
        switch (stageType) {
            case 1:
                childCount = 3;
                drops = new Hazard[20];
                for (int index = 0; index < 3; index++) {
                    drops[index + 0] = new Hazard(45);
                }
                drops[3] = new Hazard(28);
                drops[4] = new Hazard(27);
                for (int index = 0; index < 3; index++) {
                    // Each of these slots makes its own GameCanvas.randomMasked(2) call, so the
                    // three ids can differ.
                    drops[index + 5] = new Hazard(17 + GameCanvas.randomMasked(2));
                }
                return;
            case 2:
                drops = new Hazard[20];
                for (int index = 0; index < 3; index++) {
                    drops[index + 0] = new Hazard(45);
                }
                for (int index = 0; index < 2; index++) {
                    drops[index + 3] = new Hazard(28);
                }
                for (int index = 0; index < 2; index++) {
                    drops[index + 5] = new Hazard(27);
                }
                for (int index = 0; index < 3; index++) {
                    drops[index + 7] = new Hazard(17 + GameCanvas.randomMasked(2));
                }
                return;
            case 3:
                drops = new Hazard[20];
                for (int index = 0; index < 5; index++) {
                    drops[index + 0] = new Hazard(45);
                }
                for (int index = 0; index < 2; index++) {
                    drops[index + 3] = new Hazard(28);
                }
                for (int index = 0; index < 2; index++) {
                    drops[index + 5] = new Hazard(27);
                }
                for (int index = 0; index < 1; index++) {
                    drops[7] = new Hazard(21 + GameCanvas.randomMasked(5));
                }
                return;
            case 4:
                drops = new Hazard[20];
                for (int index = 0; index < 5; index++) {
                    drops[index + 0] = new Hazard(45);
                }
                for (int index = 0; index < 2; index++) {
                    drops[index + 3] = new Hazard(28);
                }
                for (int index = 0; index < 3; index++) {
                    drops[index + 5] = new Hazard(27);
                }
                for (int index = 0; index < 2; index++) {
                    drops[index + 8] = new Hazard(21 + GameCanvas.randomMasked(5));
                }
                break;
            default:
                break;
        }
    }

    public final boolean isStageType(int type) {
        if (stageType == type) {
            return true;
        }
        return false;
    }

    public final void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public final boolean isReady() {
        if (holdTicks > 30) {
            return true;
        }
        return false;
    }

    public final void setTag(int tag) {
        this.tag = tag;
    }

    public final boolean hasTag(int tagId) {
        if (tag == tagId) {
            return true;
        }
        return false;
    }

    public final boolean isPaused2() {
        return paused2;
    }

    public final void setPaused2(boolean paused2) {
        this.paused2 = paused2;
    }
}
