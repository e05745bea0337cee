/*
 * Runs a typed actor one tick at a time and draws it. update first advances the children, then,
 * while state 2 is set, follows a per-type schedule keyed on the behavior's elapsed ticks: it
 * resumes or stops the sequence, turns the actor, spawns effect sprites or calls initChildren, and
 * finally applies the speed. setAction picks the GroupCache sequence for the current type and
 * state. setType stores the box dimensions that layoutHitboxes later places on either side of
 * posX, depending on the facing direction.
 */
package game.actor;

import app.codec.cache.GroupCache;

/**
 * An actor whose hit boxes and animation handling depend on its type.
 * It implements initChildren, setAction, update, render and setType.
 */
public final class Enemy extends GameObject
{

    /**
     * Renders the object and its children.
    */
	public final void render(int cameraX, int cameraY)
	{
		int dir;

		// Direction 2 gives flip 0 and any other direction gives 2, so direction 1 yields 2.
		dir = ((this.direction == 2) ?0 : 2);

		// Types 6 and 16 use the opposite direction-to-flip mapping.
		if (this.type == 16 || this.type == 6)
		{
			dir = ((this.direction == 1) ?0 : 2);
		}

		if (this.behavior != null)
		{
			// The behavior is drawn at screen coordinates. With posX 300 and cameraX 100 it is
			// placed at x 200.
			this.behavior.playAnchored((this.posX - cameraX), (this.posY - cameraY), -1, 100, dir);
		}

		if (this.children != null)
		{
			for (int i = 0; i < this.children.length; i++)
			{
				if (this.children[i] != null)
				{
					this.children[i].render(cameraX, cameraY);
				}
			}
		}
	}

    /**
     * overrides to render the actor effects.
    */
	public final void renderOverlay(int cameraX, int cameraY)
	{
		if (this.effect != null)
		{
			// Effects of kind 4 follow the actor, 12 pixels above posY in screen space. Any other
			// effect receives the camera offsets directly as its coordinates.
			if (this.effect.hasKind(4))
			{
				this.effect.draw((this.posX - cameraX), (this.posY - 12) - cameraY);
			}
			else
			{
				this.effect.draw(cameraX, cameraY);
			}
		}
	}
    /**
     * Advances the object by one tick: updates its children, runs the type
     * specific animation handling and moves it by its speed.
     */
	public final void update()
	{
		// Children advance on every tick, before the state check, so they keep moving even when
		// the actor itself does not.
		if (this.children != null)
		{
			for (int i = 0; i < this.children.length; i++)
			{
				if (this.children[i] == null)
				{
					continue;
				}
				else
				{
					this.children[i].update();
				}
			}
		}

		// Without state 2, only two cases act, and the method then returns before the speed is
		// applied or cleared.
		if (!hasState(2))
		{
			if (isType(6) && hasState(14))
			{
				if (this.behavior.getElapsedTicks() == 4)
				{
					this.behavior.setStopped(false);
				}
				else if (this.behavior.getElapsedTicks() == 12)
				{
					this.behavior.setStopped(true);
				}
			}
			else if (isType(2) && hasState(21) && behavior.getElapsedTicks() == 6)
			{
				initChildren();
			}

			return;
		}
		// In state 2, every type resumes its sequence at tick 4, before its own schedule runs.
		if (this.behavior.getElapsedTicks() == 4)
		{
			this.behavior.setStopped(false);
		}

		// Each check is an exact tick match, so an event fires only on the tick whose count equals
		// that value. Types that have no case here only move.
		switch (this.type)
		{
			case 1:
				if (this.behavior.getElapsedTicks() == 6)
				{
					setDirection(2);
				}
				else if(this.behavior.getElapsedTicks() == 19)
				{
					setEffectSprite(10, this.sprite, this.posX, this.posY);
				}
				else if(this.behavior.getElapsedTicks() == 65)
				{
					setDirection(1);
				}
				else if(this.behavior.getElapsedTicks() == 67)
				{
					this.behavior.setStopped(true);
				}
				break;
			case 2:
				// Type 2 moves down 20 on each tick below 16, spawns its children at tick 22 and
				// moves up 20 on each tick after 30. On ticks 16 to 30 it does not move
				// vertically.
				if (this.behavior.getElapsedTicks() < 16)
				{
					this.posY += 20;
				}
				else if(this.behavior.getElapsedTicks() == 22)
				{
					initChildren();
				}
				else if(this.behavior.getElapsedTicks() > 30)
				{
					this.posY -= 20;
				}
				break;
			case 4:
				if (this.behavior.getElapsedTicks() == 13)
				{
					setEffectSprite(11, this.sprite, this.posX, this.posY);
				}
				else if(this.behavior.getElapsedTicks() == 43)
				{
					this.behavior.setStopped(true);
				}
				break;
			case 6:
				if (this.behavior.getElapsedTicks() == 28)
				{
					this.behavior.setStopped(true);
				}
				break;
			case 7:
				if (this.behavior.getElapsedTicks() == 5)
				{
					initChildren();
				}
				else if(this.behavior.getElapsedTicks() == 13)
				{
					this.behavior.setStopped(true);
				}
				break;
			case 10:
				if (this.behavior.getElapsedTicks() == 32)
				{
					this.behavior.setStopped(true);
				}
				break;
			case 12:
				if (this.behavior.getElapsedTicks() == 8)
				{
					setEffectSprite(12, this.sprite, this.posX, this.posY);
				}
				else if(this.behavior.getElapsedTicks() == 46)
				{
					this.behavior.setStopped(true);
				}
				break;
			case 15:
				if (this.behavior.getElapsedTicks() == 34)
				{
					this.behavior.setStopped(true);
				}
				break;
			case 16:
				if (this.behavior.getElapsedTicks() == 25)
				{
					this.behavior.setStopped(true);
				}
				break;
			case 17:
				if (this.behavior.getElapsedTicks() == 7)
				{
					initChildren();
				}
				else if(this.behavior.getElapsedTicks() == 16)
				{
					this.behavior.setStopped(true);
				}
				break;
		}

		// Speed is added after the schedule, so speeds set by initChildren or setEffectSprite on
		// this tick take effect at once.
		this.posX += this.speedX;
		this.posY += this.speedY;

		// While enabled is false the speed is kept, so the actor keeps drifting. Otherwise the
		// speed is cleared and must be set again on every tick.
		if (!this.enabled)
		{
			return;
		}

		setSpeedX(0);
		setSpeedY(0);
	}

	/**
	 * Positions the hit box and the attack box for the facing direction.
	**/
	public final void layoutHitboxes()
	{
		// For type 3 with posX 100, direction 1 places the hit box at x 100+23-45 = 78 and
		// direction 2 places it at 77. The attack offset of -23 makes both attack boxes start at
		// the same x as the hit box. Any other direction leaves both boxes unchanged.
		switch (this.direction)
		{
			case 1:
				setHitBox(this.posX + this.bodyOffsetX - this.bodyWidth, this.posY - this.bodyOffsetY, this.bodyWidth, this.bodyHeight);
				setAttackBox((this.posX - this.attackOffsetX) - this.attackWidth, this.posY - this.attackOffsetY, this.attackWidth, this.attackHeight);
				break;
			case 2:
				setHitBox(this.posX - this.bodyOffsetX, this.posY - this.bodyOffsetY, this.bodyWidth, this.bodyHeight);
				setAttackBox(this.posX + this.attackOffsetX, this.posY - this.attackOffsetY, this.attackWidth, this.attackHeight);
				break;
		}
	}
    /**
     * initilizes the appropriate body box from the appropiate dimensions
    **/
	private void setBodyBox(int bodyWidth, int bodyHeight, int bodyOffsetX, int bodyOffsetY)
	{
		this.bodyWidth = bodyWidth;
		this.bodyHeight = bodyHeight;
		this.bodyOffsetX = bodyOffsetX;
		this.bodyOffsetY = bodyOffsetY;
	}
    /**
     *  initilizes the appropriate attack box from the appropiate dimensions.
    **/
    private void setAttackShape(int attackWidth, int attackHeight, int attackOffsetX, int attackOffsetY)
    {
        this.attackWidth = attackWidth;
        this.attackHeight = attackHeight;
        this.attackOffsetX = attackOffsetX;
        this.attackOffsetY = attackOffsetY;
    }
    /**
     * Sets the new state and selects the matching behavior sequence.
    **/
	public final void setAction(int newState)
	{
		// The state is stored first because the sequence lookup reads this.state.
		state = newState;

		setBehavior(GroupCache.createNpcSequence(this.type, this.state));
	}
	/**
	 * Spawns the children and sets their action, position and speed for the type.
	 */
	public final void initChildren()
	{
		super.initChildren();
		int i;

		switch (this.type)
		{
			case 2:
				for (i = 0; i < this.children.length; i++)
				{
					this.children[i].setKind(8);
					// The offset sign follows each child's own direction. With posX 100, a child
					// facing direction 2 starts at x 120 with speed 10, and any other child starts
					// at x 80 with speed -10. Types other than 2, 17 and 7 keep the children as
					// super.initChildren left them.
					this.children[i].setPosX(this.posX + ((this.children[i].getDirection() == 2) ? 20 : -20));
					this.children[i].setPosY(this.posY - 67);
					this.children[i].setSpeedX(((this.children[i].getDirection() == 2) ? 10 : -10));
					this.children[i].setSpeedY(0);
				}
				break;
			case 17:
				for (i = 0; i < this.children.length; i++)
				{
					this.children[i].setKind(9);
					this.children[i].setPosX(this.posX + ((this.children[i].getDirection() == 2) ? 24 : -24));
					this.children[i].setPosY(this.posY - 55);
					this.children[i].setSpeedX(((this.children[i].getDirection() == 2) ? 10 : -10));
					this.children[i].setSpeedY(0);
				}
				break;
			case 7:
				for (i = 0; i < this.children.length; i++)
				{
					this.children[i].setKind(10);
					this.children[i].setPosX(this.posX + ((this.children[i].getDirection() == 2) ? 15 : -15));
					this.children[i].setPosY(this.posY - 21);
					this.children[i].setSpeedX(((this.children[i].getDirection() == 2) ? 2 : -2));
					this.children[i].setSpeedY(0);
				}
				break;
		}
	}
	/**
	 * Returns current enemy type
	 */
	public final int getType()
	{
		return this.type;
	}
	/**
	 * Sets the type and, for types 3, 14 and 15, the matching body and attack boxes.
	*/
	public final void setType(int newType)
	{
		// Types other than 14, 3 and 15 keep their previous box dimensions.
		this.type = newType;

		switch (this.type)
		{
			case 14:
				// The negated X offset makes the attack box coincide with the body box once
				// layoutHitboxes places it.
				this.setBodyBox(141, 72, 66, 72);
				setAttackShape(141, 72, -66, 72);
				break;
			case 3:
				this.setBodyBox(45, 45, 23, 45);
				setAttackShape(45, 45, -23, 45);
				break;
			case 15:
				this.setBodyBox(26, 36, 15, 36);
				// Type 15 is the only type here whose attack box differs from its body box.
				setAttackShape(17, 31, 9, 34);
				break;
		}
	}

	/**
	 * Returns the if the current type corresponds the type in the argument.
	 */
	public final boolean isType(int type)
	{
		if (this.type == type)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Stays 0 until setType is called, so no schedule case matches before then.
	 */
	private int type;
}
