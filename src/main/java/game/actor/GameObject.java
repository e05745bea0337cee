/*
 * Base state for a game actor: position, speed, stats, flags, a hit box and an attack box, one
 * standalone effect and a fixed pool of effects. addEffect places a new Effect in the last empty
 * or dead pool slot, or else overwrites the live effect with the highest frame; drawEffects orders
 * the live ones by descending frame and draws them, which is also what ages them. The pool is used
 * only after a subclass has allocated effects and an effectOrder array no longer than it. The
 * collision tests compare boxes stored through setHitBox and setAttackBox and treat a box with no
 * width or height as absent.
 */
package game.actor;

import app.codec.cache.GroupCache;

public class GameObject
{
	protected int maxHp = 0;
	protected FrameSequence behavior;
	protected int health = 0;
	protected int hiddenTicks;
	/**
	 * facing is written only by setSpeedX: 2 for positive speed, 1 for negative, unchanged at
	 * zero, and 0 before any non-zero speed.
	 */
	private int facing;
	protected int speedX, speedY;
	protected int state;
	protected int direction;
	protected int level, power, guard;
	protected int experience;
	protected int count;
	protected int agility;
	protected int maxCount;
	protected int spirit;
	protected int posX, posY;
	public int bodyWidth, bodyHeight, bodyOffsetX, bodyOffsetY;
	public int attackWidth, attackHeight;
	public int attackOffsetX, attackOffsetY;
	/**
	 * These boxes are compared only with each other, so every object's boxes must use the same
	 * coordinate space; a width or height of zero or less disables the box.
	 */
	private int hitX, hitY, hitW, hitH;
	private int attackX, attackY, attackW, attackH;

	protected boolean visible = true;
	public boolean enabled = true;
	public boolean grounded;
	public boolean jumping;
	public boolean crouching;
	public boolean coolingDown;
	public boolean flickering;
	public boolean stunned;
	private boolean paused;
	public boolean invincible;
	public boolean dying;

	protected int chargeTicks, attackTicks;
	protected int cooldownTicks, flickerTicks;

	protected Enemy2[] children;
	/**
	 * initChildren creates this many Enemy2 objects, one by default.
	 */
	protected int childCount = 1;
	protected Effect effect;
	protected Effect[] effects;
	/**
	 * effectOrder holds pool indices and is rewritten by each drawEffects call, so its contents
	 * between calls carry no meaning.
	 */
	protected int[] effectOrder;
	protected Hazard[] drops;
	protected GroupCache sprite;

	public int moveTicks;
	public boolean movable;
	public int zIndex;

	public final void loadSprite(String filename)
	{
		// setBehavior and initChildren copy this reference, so the sprite must be loaded before
		// they run.
		sprite = SpriteCache.getSprite(filename);
	}

	public void setEffect(int effectId, int x, int y)
	{
		// Replaces the standalone effect, discarding the previous one even if it is still alive.
		effect = null;
		effect = new Effect(effectId, x, y);
	}

	public void setEffectSprite(int effectId, GroupCache sprite, int x, int y)
	{
		effect = null;
		effect = new Effect(effectId, x, y);
		effect.sprite = sprite;
	}

	public final Effect addEffect(int effectId, int x, int y, int score)
	{
		if (effects == null) return null;
		if (effectOrder == null) return null;
		int slot = -1;
		// The loop keeps the last usable slot it sees: for slots holding alive, null and dead
		// effects, slot 2 is chosen.
		for (int i = 0; i < effects.length; ++i)
		{
			if (effects[i] == null) slot = i;
			else if (!effects[i].isAlive()) slot = i;
		}
		if (slot >= 0)
		{
			effects[slot] = null;
			effects[slot] = new Effect(effectId, x, y);
			effects[slot].setScore(score);
			return effects[slot];
		}
		// Every slot holds a live effect here, so the one with the highest frame is replaced, the
		// lowest index winning ties because the comparison is strict.
		slot = 0;
		for (int i = 1; i < effects.length; ++i)
		{
			if (effects[slot].getFrame() < effects[i].getFrame())
			{
				slot = i;
			}
		}
		effects[slot] = null;
		effects[slot] = new Effect(effectId, x, y);
		effects[slot].setScore(score);
		return effects[slot];
	}

	/**
	 * Places an effect as the four-int addEffect does, then gives it the sprite to draw from.
	 */
	public final void addEffect(int effectId, GroupCache sprite, int x, int y)
	{
		// The sprite is attached after placement because the Effect constructor takes no sprite;
		// with no pool, nothing is placed and the sprite is dropped.
		Effect placed = addEffect(effectId, x, y, 0);
		if (placed != null) placed.sprite = sprite;
	}

	public void initChildren()
	{
		// Each child shares this object's sprite and copies its direction at call time; later
		// changes to either are not passed on.
		children = new Enemy2[childCount];
		for (int i = 0; i < children.length; ++i)
		{
			children[i] = new Enemy2();
			children[i].sprite = sprite;
			children[i].direction = direction;
		}
	}

	protected final void drawEffects(int cameraX, int cameraY)
	{
		if (effects == null) return;
		// A selection sort on indices: for each position i, the first live effect at or after i is
		// compared with every later live one, and the one with the highest frame is swapped into
		// i. For frames 2, dead, 5, the order becomes 2, 0, 1, so the frame-5 effect draws first,
		// beneath the newer one.
		for (int i = 0; i < effectOrder.length; ++i) effectOrder[i] = i;
		for (int i = 0; i < effectOrder.length; ++i)
		{
			for (int j = i; j < effectOrder.length; ++j)
			{
				if (effects[effectOrder[j]] == null) continue;
				if (!effects[effectOrder[j]].isAlive()) continue;
				int max = j;
				for (int k = j + 1; k < effectOrder.length; ++k)
				{
					if (effects[effectOrder[k]] != null && effects[effectOrder[k]].isAlive())
					{
						if (effects[effectOrder[max]].getFrame() < effects[effectOrder[k]].getFrame()) max = k;
					}
				}
				int t = effectOrder[i];
				effectOrder[i] = effectOrder[max];
				effectOrder[max] = t;
				break;
			}
		}
		for (int i = 0; i < effectOrder.length; ++i)
		{
			if (effects[effectOrder[i]] == null) continue;
			if (!effects[effectOrder[i]].isAlive()) continue;
			// Drawing advances each effect's frame, so pooled effects age only while this method
			// is called.
			effects[effectOrder[i]].draw(cameraX, cameraY);
		}
	}

	public final void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}

	public final FrameSequence getBehavior()
	{
		return behavior;
	}

	public final void setBehavior(FrameSequence behavior)
	{
		this.behavior = behavior;
		// The sequence receives the sprite held now; a later loadSprite does not reach it.
		this.behavior.setSprite(this.sprite);
	}

	public final void setHitBox(int x, int y, int width, int height)
	{
		hitX = x;
		hitY = y;
		hitW = width;
		hitH = height;
	}

	public final void setAttackBox(int x, int y, int width, int height)
	{
		attackX = x;
		attackY = y;
		attackW = width;
		attackH = height;
	}

	public final boolean overlaps(GameObject other)
	{
		// The comparisons are strict, so boxes that only share an edge do not overlap: a box at x
		// 0 with width 10 and one at x 10 fail on 10 < 10.
		if (hitW <= 0 || hitH <= 0 || other.hitW <= 0 || other.hitH <= 0) return false;
		if (hitX < other.hitX + other.hitW && other.hitX < hitX + hitW && hitY < other.hitY + other.hitH && other.hitY < hitY + hitH)
		{
			return true;
		}
		return false;
	}

	// True when this object's attack box overlaps the other object's hit box
	public final boolean attacks(GameObject other)
	{
		if (attackW <= 0 || attackH <= 0 || other.hitW <= 0 || other.hitH <= 0) return false;
		if (attackX < other.hitX + other.hitW && other.hitX < attackX + attackW && attackY < other.hitY + other.hitH && other.hitY < attackY + attackH)
		{
			return true;
		}
		return false;
	}

	// True when this object's hit box overlaps the other object's attack box
	public final boolean isAttackedBy(GameObject other)
	{
		if (hitW <= 0 || hitH <= 0 || other.attackW <= 0 || other.attackH <= 0) return false;
		if (hitX < other.attackX + other.attackW && other.attackX < hitX + hitW && hitY < other.attackY + other.attackH && other.attackY < hitY + hitH)
		{
			return true;
		}
		return false;
	}

	public final int getSpeedX()
	{
		return speedX;
	}

	public final void setSpeedX(int x)
	{
		speedX = x;
		// Zero speed leaves facing as it was, so an object that stops keeps the direction it last
		// moved in.
		if (speedX > 0) facing = 2;
		else if (speedX < 0) facing = 1;
	}

	public final int getSpeedY()
	{
		return speedY;
	}

	public final void setSpeedY(int y)
	{
		speedY = y;
	}

	public final int getPosX()
	{
		return posX;
	}

	public final void setPosX(int x)
	{
		posX = x;
	}

	public final int getPosY()
	{
		return posY;
	}

	public final void setPosY(int y)
	{
		posY = y;
	}

	public final int getDirection()
	{
		return direction;
	}

	public final void setDirection(int f)
	{
		direction = f;
	}

	public final int getFacing()
	{
		return facing;
	}

	public final void setHealth(int points)
	{
		health = points;
	}

	public final int getHp()
	{
		return health;
	}

	public final int getMaxHp()
	{
		return maxHp;
	}

	public final void setAgility(int value)
	{
		agility = 20;
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void setVisible(boolean b)
	{
		visible = b;
	}

	public final boolean hasState(int state)
	{
		if (this.state == state) return true;
		return false;
	}

	public final int getState()
	{
		return state;
	}

	public final boolean isPaused()
	{
		return paused;
	}

	public final void setPaused(boolean p)
	{
		paused = p;
	}

	public final Enemy2[] getChildren()
	{
		// Returns the array itself, so changes a caller makes to its entries affect this object's
		// children.
		return children;
	}

	public final GroupCache getAppearance()
	{
		return sprite;
	}

	public final int getHiddenTicks()
	{
		return hiddenTicks;
	}

	public final int getLevel()
	{
		return level;
	}

	public final void setLevel(int newLevel)
	{
		level = newLevel;
	}

	public final int getPower()
	{
		return power;
	}

	public final int getGuard()
	{
		return guard;
	}

	public final int getExp()
	{
		return experience;
	}

	public final void setExp(int experience)
	{
		this.experience = experience;
	}

	public final int getAgility()
	{
		return agility;
	}

	public final int getSpirit()
	{
		return spirit;
	}

	public final int getCount()
	{
		return count;
	}

	public final Hazard[] getDrops()
	{
		return drops;
	}

	public final int getMaxCount()
	{
		return maxCount;
	}

	public final void resetCount(int value)
	{
		count = 0;
	}

	public final void resetMaxCount(int value)
	{
		maxCount = 0;
	}
}
