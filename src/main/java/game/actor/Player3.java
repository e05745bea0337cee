package game.actor;

import app.codec.cache.GroupCache;

/**
 * Player actor with three drawing forms (0, 1, 2). Stats are recomputed from the base values, the
 * level held in level, and the per-form entry in levelCaps. Skills live in a doubly linked list
 * behind a sentinel head node.
 */
public final class Player3 extends GameObject {
    // FIELDS
    private int form;//绘制形态0,1,2
    private int energy = 0;//蓝量
    private int maxEnergy = 0;//蓝量上限
    private int expToNext = 0;//升级经验(100)
    private SkillNode itemHead;//技能链表头
    private SkillNode itemCursor;//链表节点
    private int[] slots;//29~44号技能,最多16个
    private byte[] visited;//已访问过的地方时值1
    private int countdown;//倒计时,状态8时置70
    private boolean frozen;//蓝量冻结
    private boolean bonusActive;//默认false,状态1,9,10时清除
    private int comboCount;//变身计数,comboTimer到20后归零
    private int comboTimer;//增加到20次后执行comboCount=0
    private boolean leveledUp;//升级时置true
    private int airSpeedX;//状态3,4时的水平速度
    private boolean attackStarted;//进入状态11~16时置true
    private byte[] levelCaps;//每种形态的等级,三个值
    private int baseHp;//初始化:20
    private int baseEnergy;//初始化:100
    private int baseStrength;//初始化:20
    private int baseDefense;//初始化:4
    private int baseAgility;//初始化:0
    private int baseMagic;//初始化:0
    private int pose;//姿势
    private Effect comboBanner;//变身效果
    // CONSTRUCTOR
    public Player3() {
        // level holds the level here: it starts at 1, addExp and advanceLevel raise it, and it is
        // capped at 99.
        level = 1;
        // Only form 0 starts at cap 1. Forms 1 and 2 start at 0, so the shift loops in calcDefense
        // and calcAgility do not run for them and calcMagic adds nothing until addLevelCap raises
        // them.
        levelCaps = new byte[3];
        levelCaps[0] = 1;
        setDirection(2);
        // setForm calls setState(1), which reads form and itemHead. itemHead is still null at
        // this point, but state 1 never touches it.
        setForm(0);
        baseHp = 20;
        baseEnergy = 100;
        baseStrength = 20;
        baseDefense = 4;
        baseAgility = 0;
        baseMagic = 0;
        // This must run before health and energy are filled, because it is what sets maxHp (max
        // HP) and maxEnergy. With the defaults, level 1 gives maxHp 20 and expToNext 100.
        recalcStats();
        // maxHp is the maximum HP, so the player starts at full health.
        health = maxHp;
        energy = maxEnergy;
        // experience holds the points gained toward the next level.
        experience = 0;
        itemHead = new SkillNode();
        slots = new int[16];
        visited = new byte[33];
        // These are only created when the superclass has not already done so. They hold three
        // effect slots with a count for each.
        if (effects == null) {
            effects = new Effect[3];
        }
        if (effectOrder == null) {
            effectOrder = new int[effects.length];
        }
    }
    // RENDERER
    public void paint(int viewX, int viewY) {
        // Facing right (direction 2) draws unflipped; any other facing uses flip mode 2.
        int flip = direction == 2 ? 0 : 2;
        if (behavior != null) {
            if (flickering) {
                // While flickering (the hit state), the sprite flickers. On even ticks below 8 it
                // plays with argument 4; from 8 on, even ticks only advance the animation; odd
                // ticks play normally.
                if (flickerTicks % 2 == 0) {
                    if (flickerTicks < 8) {
                        behavior.playAnchored(posX - viewX, posY - viewY, 4, 100, flip);
                    } else {
                        behavior.advance();
                    }
                } else {
                    behavior.playAnchored(posX - viewX, posY - viewY, -1, 100, flip);
                }
            } else {
                behavior.playAnchored(posX - viewX, posY - viewY, -1, 100, flip);
            }
        }
        if (children != null) {
            for (int idx = 0; idx < children.length; idx++) {
                if (children[idx] != null) {
                    children[idx].render(viewX, viewY);
                }
            }
        }
    }
    /**
     * Where the main effect is anchored depends on its kind. Kind 4 is raised by half of bodyHeight.
     * Kinds 63 and 3 follow the player's position. Any other kind is drawn at the raw view offset.
     */
    public void drawAllEffects(int viewX, int viewY) {
        if (effect != null) {
            if (effect.hasKind(4)) {
                effect.draw(posX - viewX, posY - (bodyHeight >> 1) - viewY);
            } else if (effect.hasKind(63)) {
                effect.draw(posX - viewX, posY - viewY);
            } else if (effect.hasKind(3)) {
                effect.draw(posX - viewX, posY - viewY);
            } else {
                effect.draw(viewX, viewY);
            }
        }
        drawEffects(viewX, viewY);
        if (comboBanner != null) {
            comboBanner.draw(viewX, viewY);
        }
    }
    // UPDATER
    public void update() {
        // The hurt box (bodyWidth..bodyOffsetY) and attack box (attackWidth..attackOffsetY) are reset every tick from form
        // and state, and drawBounds reads them. The attack-box values are only written for states
        // 11 to 16, so in other states they keep their last values.
        switch (form) {
            case 0:
                bodyWidth = 22;
                bodyHeight = 33;
                bodyOffsetX = 12;
                bodyOffsetY = 33;
                switch (state) {
                    case 5:
                        bodyWidth = 21;
                        bodyHeight = 21;
                        bodyOffsetX = 11;
                        bodyOffsetY = 21;
                        break;
                    case 11:
                    case 12:
                        attackWidth = 15;
                        attackHeight = 10;
                        attackOffsetX = 10;
                        attackOffsetY = 22;
                        break;
                    case 13:
                    case 14:
                        attackWidth = bodyWidth;
                        attackHeight = bodyHeight;
                        attackOffsetX = -bodyOffsetX;
                        attackOffsetY = bodyOffsetY;
                        break;
                    case 15:
                        bodyWidth = 39;
                        bodyHeight = 17;
                        bodyOffsetX = 20;
                        bodyOffsetY = 17;
                        attackWidth = bodyWidth;
                        attackHeight = bodyHeight;
                        attackOffsetX = -bodyOffsetX;
                        attackOffsetY = bodyOffsetY;
                        break;
                    case 16:
                        // In state 16 of form 0, the larger box applies only on animation ticks 3
                        // to 8.
                        if (behavior.getElapsedTicks() > 2 && behavior.getElapsedTicks() < 9) {
                            bodyWidth = 39;
                            bodyHeight = 31;
                            bodyOffsetX = 19;
                            bodyOffsetY = 31;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                bodyWidth = 22;
                bodyHeight = 35;
                bodyOffsetX = 12;
                bodyOffsetY = 33;
                switch (state) {
                    case 8:
                        bodyWidth = 38;
                        bodyHeight = 25;
                        bodyOffsetX = 21;
                        bodyOffsetY = 25;
                        break;
                    case 11:
                    case 12:
                        attackWidth = 15;
                        attackHeight = 10;
                        attackOffsetX = 10;
                        attackOffsetY = 22;
                        break;
                    case 13:
                    case 14:
                        attackWidth = 18;
                        attackHeight = 12;
                        attackOffsetX = 3;
                        attackOffsetY = 18;
                        break;
                    case 15:
                        attackWidth = bodyWidth;
                        attackHeight = bodyHeight;
                        attackOffsetX = -bodyOffsetX;
                        attackOffsetY = bodyOffsetY;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                bodyWidth = 38;
                bodyHeight = 31;
                bodyOffsetX = 19;
                bodyOffsetY = 31;
                switch (state) {
                    case 11:
                    case 12:
                        attackWidth = 35;
                        attackHeight = 7;
                        attackOffsetX = 10;
                        attackOffsetY = 20;
                        break;
                    case 13:
                        attackWidth = 60;
                        attackHeight = 33;
                        attackOffsetX = -30;
                        attackOffsetY = 33;
                        break;
                    case 14:
                    case 15:
                        attackWidth = 20;
                        attackHeight = 38;
                        attackOffsetX = 13;
                        attackOffsetY = 38;
                        break;
                }
                break;
        }
        // After 20 ticks without an attack move, comboCount resets to 0 in advanceCombo.
        comboTimer++;
        if (comboTimer >= 20) {
            comboCount = 0;
        }
        // A pending level-up only shows once control is back (enabled), so it never interrupts a
        // hit or a knockback.
        if (leveledUp && enabled) {
            leveledUp = false;
            setState(21);
        }
        // The hit flicker lasts 21 ticks (flickerTicks 0 to 20), counting from setState(10).
        if (flickering) {
            flickerTicks++;
            if (flickerTicks > 20) {
                flickering = false;
            }
        }
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    children[i].update();
                }
            }
        }
        // Only one of these timers runs per tick. The attack timer (attackTicks) takes priority over
        // the charge timer (chargeTicks, state 1). While either one runs, velocity is not applied.
        if (invincible) {
            attackTicks++;
        } else if (state == 1) {
            chargeTicks++;
        } else if (state == 7 && behavior.getElapsedTicks() == 6) {
            setState(3);
            setSpeedY(-30);
        } else {
            posX += speedX;
            posY += speedY;
            // States 3 and 4 without control keep moving horizontally at airSpeedX and restart
            // the animation when it finishes.
            if ((hasState(3) || hasState(4)) && !enabled) {
                setSpeedX(airSpeedX);
                if (behavior.isFinished()) {
                    setBehavior(GroupCache.createPlayerSequence(state, form));
                }
            } else if (!hasState(10) && !hasState(9) || enabled) {
                if (crouching) {
                    switch (form) {
                        case 0:
                            if (!enabled) {
                                // A crouch move without control keeps its momentum.
                                return;
                            }
                            break;
                        case 1:
                            if (hasState(11) && !enabled) {
                                return;
                            }
                            break;
                        case 2:
                            if (!enabled) {
                                return;
                            }
                            break;
                    }
                }
                if (moveTicks > 0) {
                    return;
                }
                setSpeedX(0);
                setSpeedY(0);
            }
        }
    }
    /**
     * Facing left (direction 1) mirrors both boxes around posX. Any other direction value leaves the boxes
     * unchanged.
     */
    public void drawBounds() {
        switch (direction) {
            case 1:
                setHitBox(posX + bodyOffsetX - bodyWidth, posY - bodyOffsetY, bodyWidth, bodyHeight);
                setAttackBox(posX - attackOffsetX - attackWidth, posY - attackOffsetY, attackWidth, attackHeight);
                return;
            case 2:
                setHitBox(posX - bodyOffsetX, posY - bodyOffsetY, bodyWidth, bodyHeight);
                setAttackBox(posX + attackOffsetX, posY - attackOffsetY, attackWidth, attackHeight);
                return;
        }
    }
    
    public void setState(int newState) {
        // States 11 to 16 count as attack moves. advanceCombo consumes this flag to step
        // comboCount.
        if (newState >= 11 && newState <= 16) {
            attackStarted = true;
        }
        state = newState;
        // The animation is rebuilt on every call, even when the state is unchanged, so it
        // restarts.
        setBehavior(GroupCache.createPlayerSequence(state, form));
        switch (state) {
            case 1:
                chargeTicks = 0;
                stunned = false;
                jumping = false;
                crouching = false;
                pose = 0;
                setSpeedX(0);
                setSpeedY(0);
                enabled = true;
                break;
            case 3:
                enabled = false;
                setPaused(true);
                break;
            case 4:
                stunned = true;
                break;
            case 7:
                setSpeedX(0);
                setSpeedY(0);
                behavior.setPaused(true);
                break;
            case 8:
                grounded = true;
                jumping = true;
                setSpeedY(0);
                countdown = 70;
                break;
            case 9:
                // State 9 is death. Knockback is applied only the first time, while control is
                // still held, so a repeated call does not push again.
                health = 0;
                if (enabled) {
                    enabled = false;
                    // The push is always away from the facing: left when facing right.
                    setSpeedX(direction == 2 ? -5 : 5);
                    setSpeedY(-5);
                }
                clearAttack();
                break;
            case 10:
                flickering = true;
                flickerTicks = 0;
                setSpeedX(direction == 2 ? -3 : 3);
                setSpeedY(-6);
                enabled = false;
                clearAttack();
                // Taking a hit restores 10 energy, unless energy is frozen.
                restoreEnergy(10);
                break;
            case 11:
                crouching = true;
                pose = 1;
                clearAttack();
                break;
            case 16:
                crouching = true;
                dying = false;
                break;
            case 21:
                setEffectSprite(3, sprite, posX, posY);
                break;
        }
        // Returning to idle, or being hit or killed, cancels the bonus.
        if (bonusActive && (hasState(1) || hasState(10) || hasState(9))) {
            bonusActive = false;
        }
    }
    /**
     * Each form launches its children differently: from the chest in form 0, offset by 9 toward
     * the facing in form 1, and not at all in form 2. Only children that the superclass creates
     * are handled here, and it is assumed none of them are null.
     */
    public void initChildren() {
        super.initChildren();
        switch (form) {
            case 0:
                for (int i = 0; i < children.length; i++) {
                    children[i].setKind(1);
                    children[i].setPosX(posX);
                    children[i].setPosY(posY - 15);
                    children[i].setSpeedX(children[i].getDirection() == 2 ? 10 : -10);
                    children[i].setSpeedY(0);
                }
                return;
            case 1:
                for (int i = 0; i < children.length; i++) {
                    children[i].setKind(2);
                    children[i].setPosX(posX + (children[i].getDirection() == 2 ? -9 : 9));
                    children[i].setPosY(posY - 20);
                    children[i].setSpeedX(children[i].getDirection() == 2 ? 10 : -10);
                    children[i].setSpeedY(0);
                }
                return;
            case 2:
        }
    }
    public void setEffect(int effectId, int x, int y) {
        // A live kind-63 effect is never replaced. Every other effect can be overwritten.
        if (effect == null || !effect.hasKind(63) || !effect.isAlive()) {
            super.setEffect(effectId, x, y);
        }
    }
    public void setEffectSprite(int effectId, GroupCache sprite, int x, int y) {
        if (effect == null || !effect.hasKind(63) || !effect.isAlive()) {
            super.setEffectSprite(effectId, sprite, x, y);
        }
    }
    private void rebuildBanner(int combo) {
        // A combo of 1 uses 220; every other combo uses 205.
        int bannerX = combo == 1 ? 220 : 205;
        comboBanner = null;
        comboBanner = new Effect(96, bannerX, 100);
    }
    public void spawnLabel() {
        addEffect(95, posX, posY - bodyOffsetY, 0);
    }
    public void addPose(int amount) {
        pose = pose + amount;
    }
    /**
     * Rebuilds comboBanner. Only after an attack state has been entered does comboCount advance and the
     * combo timer restart. When plainBanner is false, effect kind 97 is built and carries the comboCount as its
     * score.
     */
    public void advanceCombo(boolean plainBanner) {
        if (!attackStarted) {
            if (plainBanner) {
                rebuildBanner(comboCount);
            }
        } else {
            comboCount++;
            attackStarted = false;
            comboTimer = 0;
            if (plainBanner) {
                rebuildBanner(comboCount);
            } else {
                int combo = comboCount;
                int bannerX = combo == 1 ? 220 : 205;
                comboBanner = null;
                comboBanner = new Effect(97, bannerX, 100);
                comboBanner.setScore(combo);
            }
        }
    }
    /**
     * Any damage, even 1 point that leaves HP above 0, switches to state 10 (hit) or 9 (death).
     * Healing is clamped to maxHp (max HP). A zero amount only clamps.
     */
    public void heal(int amount) {
        health = health + amount;
        if (amount < 0) {
            if (health <= 0) {
                setState(9);
            } else {
                setState(10);
            }
        } else if (health > maxHp) {
            health = maxHp;
        }
        if (amount < 0) {
            addEffect(99, posX, posY - bodyOffsetY, Math.abs(amount));
        }
    }
    /**
     * At level 99, experience stops at the threshold. Below that, advanceLevel may climb several
     * levels from a single large gain.
     */
    public void addExp(int exp) {
        experience = experience + exp;
        if (experience >= expToNext) {
            if (level < 99) {
                advanceLevel();
                leveledUp = true;
            } else {
                experience = expToNext;
            }
        }
    }
    public void restoreEnergy(int amount) {
        if (frozen) {
            return;
        }
        energy = energy + amount;
        if (energy > maxEnergy) {
            energy = maxEnergy;
        }
    }
    /**
     * The level argument is unused. Each call gives +5 max HP and also +5 current HP.
     */
    public void levelHp(int level) {
        baseHp = baseHp + 5;
        maxHp = calcHp();
        health = health + 5;
    }
    /**
     * The names differ from what they change: this raises baseStrength by 3 and stores the result
     * in power.
     */
    public void levelStrength(int level) {
        baseStrength = baseStrength + 3;
        power = calcStrength();
    }
    public void levelDefense(int level) {
        baseDefense = baseDefense + 2;
        guard = calcDefense();
    }
    public void levelAgility(int level) {
        baseAgility = baseAgility + 1;
        agility = calcAgility();
    }
    public void levelMagic(int level) {
        baseMagic = baseMagic + 1;
        spirit = calcMagic();
    }
    /**
     * Adds count to an existing skill of this id. A negative count can take its total to 0 or
     * below, and then the node is unlinked. A new node is appended at the tail only when count >
     * 0. Ids 29 to 44 are also recorded once in slots, which is never cleared on removal.
     */
    public void addItem(int itemId, int count) {
        boolean found = false;
        itemCursor = itemHead;
        // itemHead is a sentinel with no data, so the search starts from its successor.
        while (itemCursor.hasNext()) {
            itemCursor = itemCursor.getNext();
            if (itemCursor.getType() != itemId) {
                continue;
            }
            itemCursor.setCount(itemCursor.getCount() + count);
            found = true;
            if (itemCursor.getCount() <= 0) {
                // Every real node has a previous node (at least the sentinel), so getPrev is never
                // null here.
                itemCursor.getPrev().setNext(itemCursor.getNext());
                if (itemCursor.getNext() != null) {
                    itemCursor.getNext().setPrev(itemCursor.getPrev());
                }
                itemCursor.unlink();
                itemCursor = null;
            }
            break;
        }
        if (!found) {
            if (count <= 0) {
                return;
            }
            SkillNode node = new SkillNode();
            // After the loop finds no match, itemCursor is the tail. That holds only because the
            // loop ran all the way to the end.
            itemCursor.setNext(node);
            node.setPrev(itemCursor);
            node.setType(itemId);
            node.setCount(count);
            int id = itemId;
            if (id >= 29 && id <= 44) {//29~44号记入slots
                // slots is packed from the front, so the first 0 marks the end. When all 16 are
                // used, the id is silently dropped.
                for (int slot = 0; slot < slots.length; slot++) {
                    if (slots[slot] == id) {
                        break;
                    }
                    if (slots[slot] == 0) {
                        slots[slot] = id;
                        break;
                    }
                }
            }
        }
    }
    public boolean hasItem(int itemId, int minCount) {
        itemCursor = itemHead;
        while (itemCursor.hasNext()) {
            itemCursor = itemCursor.getNext();
            if (itemCursor.getType() == itemId && itemCursor.getCount() >= minCount) {
                return true;
            }
        }
        return false;
    }
    /**
     * Index among the visible skills in list order. Ids 45 and up are always skipped. Ids 29 to 44
     * are skipped unless includeEquipment is set. Returns 0 when the slot is out of range.
     */
    public int getItemAt(int slot, boolean includeEquipment) {
        int idx = -1;
        itemCursor = itemHead;
        while (itemCursor.hasNext()) {
            itemCursor = itemCursor.getNext();
            if (itemCursor.getType() >= 45) {
                continue;
            }
            if (!includeEquipment) {
                if (itemCursor.getType() >= 29) {
                    continue;
                }
            }
            idx++;
            if (slot == idx) {
                return itemCursor.getType();
            }
        }
        return 0;
    }
    /**
     * Same indexing as getItemAt, but returns the count instead of the id.
     */
    public int getItemCountAt(int slot, boolean includeEquipment) {
        int idx = -1;
        itemCursor = itemHead;
        while (itemCursor.hasNext()) {
            itemCursor = itemCursor.getNext();
            if (itemCursor.getType() >= 45) {
                continue;
            }
            if (!includeEquipment) {
                if (itemCursor.getType() >= 29) {
                    continue;
                }
            }
            idx++;
            if (slot == idx) {
                return itemCursor.getCount();
            }
        }
        return 0;
    }
    public int getAdvancedAt(int slot) {
        int idx = -1;
        itemCursor = itemHead;
        while (itemCursor.hasNext()) {
            itemCursor = itemCursor.getNext();
            if (itemCursor.getType() <= 44 && itemCursor.getType() >= 29) {
                idx++;
                if (slot == idx) {
                    return itemCursor.getType();
                }
            }
        }
        return 0;
    }
    /**
     * Sums every node with this id. addItem merges duplicates, so this is normally a single
     * node's count.
     */
    public int countItem(int itemId) {
        int total = 0;
        itemCursor = itemHead;
        while (itemCursor.hasNext()) {
            itemCursor = itemCursor.getNext();
            if (itemCursor.getType() == itemId) {
                total = total + itemCursor.getCount();
            }
        }
        return total;
    }
    /**
     * includeEquipment is ignored. Only ids below 29 are counted.
     */
    public int countBasic(boolean includeEquipment) {
        int total = 0;
        itemCursor = itemHead;
        while (itemCursor.hasNext()) {
            itemCursor = itemCursor.getNext();
            if (itemCursor.getType() >= 45) {
                continue;
            }
            if (itemCursor.getType() >= 29) {
                continue;
            }
            total++;
        }
        return total;
    }
    public int countAdvanced() {
        int total = 0;
        itemCursor = itemHead;
        while (itemCursor.hasNext()) {
            itemCursor = itemCursor.getNext();
            if (itemCursor.getType() <= 44 && itemCursor.getType() >= 29) {
                total++;
            }
        }
        return total;
    }
    /**
     * Returns at most 64 entries. Any remaining entries are 0, and nodes beyond 64 are left out.
     */
    public int[] listItemIds() {
        int[] ids = new int[64];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = 0;
        }
        itemCursor = itemHead;
        for (int i = 0; itemCursor.hasNext() && i < ids.length; i++) {
            itemCursor = itemCursor.getNext();
            ids[i] = itemCursor.getType();
        }
        return ids;
    }
    public int[] listItemCounts() {
        int[] counts = new int[64];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
        itemCursor = itemHead;
        for (int i = 0; itemCursor.hasNext() && i < counts.length; i++) {
            itemCursor = itemCursor.getNext();
            counts[i] = itemCursor.getCount();
        }
        return counts;
    }
    /**
     * Stops at the first empty slot, which relies on slots being packed.
     */
    public boolean hasSlot(int itemId) {
        int j = 0;
        while (j < slots.length) {
            if (slots[j] == 0) {
                return false;
            }
            if (slots[j] == itemId) {
                return true;
            }
            j++;
        }
        return false;
    }
    /**
     * Share of the 16 slots in use, as a whole percentage: 5 used gives 31.
     */
    public int slotPercent() {
        return usedSlots() * 100 / slots.length;
    }
    public int usedSlots() {
        int count = 0;
        int j = 0;
        while (j < slots.length) {
            if (slots[j] == 0) {
                break;
            }
            count++;
            j++;
        }
        return count;
    }
    public void clearAttack() {
        invincible = false;
        attackTicks = 0;
    }
    public void markVisited(int placeId) {
        if (visited == null) {
            return;
        }
        if (placeId < 0) {
            return;
        }
        if (placeId >= visited.length) {
            return;
        }
        // A flag is only ever set once; once set, it stays set.
        if (visited[placeId] > 0) {
            return;
        }
        visited[placeId] = 1;
    }
    /**
     * An index that is out of range, or a null array, counts as visited.
     */
    public boolean isVisited(int placeId) {
        if (visited == null) {
            return true;
        }
        if (placeId < 0) {
            return true;
        }
        if (placeId >= visited.length) {
            return true;
        }
        if (visited[placeId] > 0) {
            return true;
        }
        return false;
    }
    /**
     * Loops while the remaining experience still covers the next threshold, carrying the excess
     * over. At level 1 with 250 exp: it goes to level 2 with 150 left against 160 needed, and
     * stops there.
     */
    private void advanceLevel() {
        do {
            level++;
            // At the cap, the level is clamped and stats are refilled, but not recomputed.
            if (level > 99) {
                level = 99;
                health = maxHp;
                energy = maxEnergy;
                experience = expToNext;
                break;
            }
            experience = experience - expToNext;
            maxHp = calcHp();
            health = maxHp;
            // Max energy does not grow with level; it is always baseEnergy.
            maxEnergy = baseEnergy;
            energy = maxEnergy;
            expToNext = calcExpNeeded();
            power = calcStrength();
            guard = calcDefense();
            agility = calcAgility();
            spirit = calcMagic();
        } while (experience >= expToNext);
    }
    /**
     * formIndex must be 0 to 2. The byte wraps above 127. gain 0 is used to refresh the stats for the
     * current form.
     */
    public void addLevelCap(int formIndex, int gain) {
        levelCaps[formIndex] += gain;
        guard = calcDefense();
        agility = calcAgility();
        spirit = calcMagic();
    }
    public void recalcStats() {
        maxHp = calcHp();
        maxEnergy = baseEnergy;
        expToNext = calcExpNeeded();
        power = calcStrength();
        guard = calcDefense();
        agility = calcAgility();
        spirit = calcMagic();
    }
    //与calcDefense/calcAgility/calcMagic同样的加成公式,[0]为等级
    public static int[] getStatsFor(int formIndex, int cap) {
        int[] stats;
        (stats = new int[4])[0] = cap;
        stats[1] = 2+formIndex;
        for (int i = 1; i < cap; i++) {
            stats[1] <<= 1;
        }
        stats[2] = 1+formIndex;
        for (int i = 1; i < cap; i++) {
            stats[2] <<= 1;
        }
        stats[3] = 1+formIndex;
        stats[3] *= cap;
        return stats;
    }
    private int calcHp() {
        // +5 HP per level above 1: level 3 with base 20 gives 30.
        return baseHp + (level - 1) * 5;
    }
    private int calcStrength() {
        // +2 per level above 1: level 3 with base 20 gives 24.
        return baseStrength + ((level - 1) << 1);
    }
    private int calcDefense() {
        // The bonus is (2+form) doubled once for each cap above 1. Form 0 at cap 3 gives 8, which
        // at level 1 makes 4+8 = 12.
        int base = baseDefense + (level - 1);
        int capBonus = 2+form;
        for (int i = 1; i < levelCaps[form]; i++) {
            capBonus <<= 1;
        }
        return base + capBonus;
    }
    private int calcAgility() {
        int base = baseAgility;
        // (1+form) doubled once for each cap above 1. At cap 0 or 1 this is just 1+form.
        int capBonus = 1+form;
        for (int i = 1; i < levelCaps[form]; i++) {
            capBonus <<= 1;
        }
        return base + capBonus;
    }
    private int calcMagic() {
        int perCap = 1 + form;
        // Linear in the cap: form 2 at cap 2 gives 6 plus baseMagic.
        return  baseMagic + perCap * levelCaps[form];
    }
    private int calcExpNeeded() {
        // Level 1 needs 100, level 2 needs 160, and every level after that needs 60 more.
        return 40 + level * 60;
    }
    //BOOLEAN
    public boolean isChargeReady() {
        // The charge timer counts up in state 1, and setState(1) resets it.
        return chargeTicks >= 30;
    }
    public boolean isTimerReady() {
        return attackTicks >= 10;
    }
    public boolean isForm(int formIndex) {
        return form == formIndex;
    }
    public boolean isPose(int p) {
        return pose == p;
    }
    //GETTER/SETTER
    public int getForm() {
        return form;
    }
    /**
     * Always resets the state, even when the form is unchanged. Stats are not recomputed here.
     */
    public void setForm(int form) {
        this.form = form;
        setState(1);
    }
    /**
     * Does nothing if the form is the same. Otherwise it resets to idle, plays effect 1, and
     * recomputes the form-dependent stats.
     */
    public void changeForm(int newForm) {
        if (form != newForm) {
            form = newForm;
            setState(1);
            setEffect(1, posX, posY + 3);
            addLevelCap(newForm,0);
        }

    }
    /**
     * Returns the live array, so writes to it change the stats the next time they are recomputed.
     */
    public byte[] getLevelCaps() {
        return levelCaps;
    }
    public int getMaxEnergy() {
        return maxEnergy;
    }
    public int getEnergy() {
        return energy;
    }
    /**
     * Not clamped to maxEnergy, and ignores frozen.
     */
    public void setEnergy(int energy) {
        this.energy = energy;
    }
    public int getMaxExp() {
        return expToNext;
    }
    public int getBaseStrength() {
        return baseStrength;
    }
    public void setBaseStrength(int baseStrength) {
        this.baseStrength = baseStrength;
    }
    public int getBaseAgility() {
        return baseAgility;
    }
    public void setBaseAgility(int baseAgility) {
        this.baseAgility = baseAgility;
    }
    public int getBaseDefense() {
        return baseDefense;
    }
    public void setBaseDefense(int baseDefense) {
        this.baseDefense = baseDefense;
    }
    public int getBaseMagic() {
        return baseMagic;
    }
    public void setBaseMagic(int baseMagic) {
        this.baseMagic = baseMagic;
    }
    public int getBaseHp() {
        return baseHp;
    }
    public void setBaseHp(int baseHp) {
        this.baseHp = baseHp;
    }
    public int getBaseEnergy() {
        return baseEnergy;
    }
    public void setBaseEnergy(int baseEnergy) {
        this.baseEnergy = baseEnergy;
    }
    public int[] getSlots() {
        return slots;
    }
    public int getPose() {
        return pose;
    }
    public byte[] getVisitedFlags() {
        return visited;
    }
    public int getCountdown() {
        return countdown;
    }
    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
    public boolean isBonusActive() {
        return bonusActive;
    }
    public void setBonusActive(boolean bonusActive) {
        this.bonusActive = bonusActive;
    }
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }
    public void setAirSpeedX(int airSpeedX) {
        this.airSpeedX = airSpeedX;
    }

}
