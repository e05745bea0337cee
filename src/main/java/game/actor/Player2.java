package game.actor;

import app.codec.cache.GroupCache;
import app.game.core.GameCanvas;

/**
 * An enemy actor whose hit boxes, stats and behavior depend on its type.
 * It implements initialization, initChildren, setAction, update, render and setType.
 */
public final class Player2 extends GameObject
{

	/**
	 * Allocates the drop slot and, if missing, the effect arrays.
	 */
	public Player2()
	{
		
		// Only one drop slot exists; setType stores into index 0 for types up to 14, and update
		// reads only index 0.
		this.drops = new Hazard[1];
		
		// The effect arrays are created only when the superclass has not already made them, and
		// effectOrder is sized to match effects.
		if (this.effects == null)
		{
			this.effects = new Effect[3];
		}
		
		if (this.effectOrder == null)
		{
			this.effectOrder = new int[this.effects.length];
		}
	}

    /**
     * Renders the object while visible, then its children and its visible drops.
    */
	public final void render(int viewX, int viewY)
	{
		int flip;
		
		// Type 15 uses the opposite direction-to-flip mapping from the other types, so its
		// sprites face the other way.
		flip = ((direction == 2) ?0 : 2);
		
		if (type == 15)
		{
			flip = ((direction == 1) ?0 : 2);
		}
		
		if (behavior != null && isVisible())
		{
			behavior.playAnchored((this.posX - viewX), (this.posY - viewY), -1, 100, flip);
		}
		
		if (this.children != null)
		{
			for (int i = 0; i < this.children.length; i++)
			{
				if (this.children[i] != null)
				{
					this.children[i].render(viewX, viewY);
				}
			}
		}
		
		if (this.drops != null)
		{
			for (int i = 0; i < this.drops.length; i++)
			{
				if (this.drops[i] == null)
				{
					continue;
				}
				
				if (this.drops[i].isVisible())
				{
					this.drops[i].draw(viewX, viewY);
				}
			}
		}
	}
    /**
     * overrides to render the actor effects.
    */
	public final void renderOverlay(int viewX, int viewY)
	{
		if (this.effect != null)
		{
			this.effect.draw(viewX, viewY);
		}
		
		drawEffects(viewX, viewY);
	}
  /**
   * Advances the enemy by one tick: handles explosion and death, runs the
   * type specific behavior and moves it by its speed.
   */	
	public final void update()
	{
		if (coolingDown)
		{
			// cooldownTicks counts ticks after setAction(3) sets coolingDown and resets it to 0; coolingDown
			// clears once cooldownTicks passes 50, about 51 ticks later. While it is set, reactToTarget
			// returns early.
			this.cooldownTicks++;
			
			if (this.cooldownTicks > 50)
			{
				coolingDown = false;
			}
		}
		
		// This runs once on the tick the dying sequence ends, because setVisible(false) stops it
		// from matching again. A drop of type 0 is never shown.
		if (hasState(5) && behavior.isFinished() && isVisible())
		{
			setVisible(false);

			if (this.drops != null && this.drops[0] != null)
			{
				if ((! (this.drops[0].getId() == 0)))
				{
					this.drops[0].setVisible(true);
					this.drops[0].setPosition(this.posX, this.posY);
					// The drop is raised by half its image height plus 3 pixels. For an image
					// 40 pixels high, it is placed 23 pixels above posY.
					this.drops[0].setEffect(6, this.drops[0].getPosX(), (this.drops[0].getPosY() - (Hazard.getImage(this.drops[0].getId(), -1, 100).getHeight() >> 1)) - 3);
				}
			}

			return;
		}
		
		if (!isVisible())
		{
			// While hidden, the enemy only counts ticks in hiddenTicks until reset() sets it back to 0.
			this.hiddenTicks++;

			return;
		}
		
		if (hasState(6))
		{
			// State 6 waits and does not move. After more than 100 ticks it switches to action 2,
			// and setAction(6) resets the counter.
			this.idleTicks++;
			
			if (this.idleTicks > 100)
			{
				setAction(2);
			}
			
			return;
		}
		
		// execute behavior per type
		if (isType(13))
		{
			switch (state)
			{
				case 3:
					// Type 13 attack: the sequence stops at frame 1, the enemy jumps to the attack
					// point stored by reactToTarget at frame 3, and the sequence resumes at frame
					// 13.
					if (this.behavior.getElapsedTicks() == 1)
					{
						this.behavior.setStopped(true);
					}
					else if (this.behavior.getElapsedTicks() == 3)
					{
						setPosition(this.lungeX, this.lungeY);
					}
					else if(this.behavior.getElapsedTicks() == 13)
					{
						this.behavior.setStopped(false);
					}
					break;
				default:
					break;
			}
			
			// Type 13 applies its speed and clears it here, so the patrol logic below never runs
			// for it and enabled has no effect on it.
			this.posX += this.speedX;
			this.posY += this.speedY;
			setSpeedX(0);
			setSpeedY(0);
			return;
		}
		else if(isType(15))
		{
			// The children are spawned on attack frame 1 for type 15 and on frame 13 for type 14.
			// This calls initChildren each tick that the frame index stays on that value.
			if (hasState(3) && this.behavior.getElapsedTicks() == 1)
			{
				initChildren();
			}
			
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
		}
		else if(isType(14))
		{
			if (hasState(3) && this.behavior.getElapsedTicks() == 13)
			{
				initChildren();
			}
			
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
		}

		// A patrol distance of 0 keeps the enemy in place horizontally, but vertical speed is
		// still applied.
		if (patrolDistance == 0)
		{
			setSpeedX(0);
		}
		else
		{
			// During action 2, type 4 stands still whenever the frame index modulo 5 is 0 or 1, so
			// it moves in steps.
			if (isType(4) && hasState(2) && (this.behavior.getElapsedTicks() % 5) <= 1)
			{
				setSpeedX(0);
			}
			
			this.distanceTravelled += Math.abs(this.speedX);
			
			switch (this.direction)
			{
				case 1:
					// Type 11 attack: it stops vertical motion at frame 8, dashes at 12 at frame
					// 9, and rises with -8 at frame 19. Its patrol does not turn while it attacks.
					if (isType(11) && hasState(3))
					{
						if (this.behavior.getElapsedTicks() == 8)
						{
							setSpeedY(0);
						}
						else if (this.behavior.getElapsedTicks() == 9)
						{
							setSpeedX(-12);
						}
						else if(this.behavior.getElapsedTicks() == 19)
						{
							setSpeedX(-2);
							setSpeedY(-8);
						}
					}
					else if (this.distanceTravelled > this.patrolDistance)
					{
						// The overshoot past patrolDistance is added back before the turn. With
						// patrolDistance 100, distanceTravelled 104 and speedX -3, the speed
						// becomes 1.
						setSpeedX(this.speedX + (this.distanceTravelled - this.patrolDistance));
						setDirection(2);
						this.distanceTravelled = 0;
					}
					break;
				case 2:
					if (isType(11) && hasState(3))
					{
						if (this.behavior.getElapsedTicks() == 8)
						{
							setSpeedY(0);
						}
						else if (this.behavior.getElapsedTicks() == 9)
						{
							setSpeedX(12);
						}
						else if(this.behavior.getElapsedTicks() == 19)
						{
							setSpeedX(2);
							setSpeedY(-8);
						}
					}
					else if (this.distanceTravelled > this.patrolDistance)
					{
						// This mirrors the direction 1 case: the overshoot is subtracted and the enemy
						// turns to direction 1.
						setSpeedX(this.speedX - (this.distanceTravelled - this.patrolDistance));
						setDirection(1);
						this.distanceTravelled = 0;
					}
					break;
				default:
					break;
			}
		}

		this.posX += this.speedX;
		this.posY += this.speedY;
		
		// When enabled is false, speed carries over between ticks. Types 11 and 13 start this way,
		// and the hop in reactToTarget clears the flag.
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
		switch (direction)
		{
			case 1:
				// Direction 1 mirrors both boxes to the left of posX, and direction 2 places them to the
				// right.
				setHitBox(posX + bodyOffsetX - bodyWidth, posY - bodyOffsetY, bodyWidth, bodyHeight);
				setAttackBox(posX - attackOffsetX - attackWidth, posY - attackOffsetY, attackWidth, attackHeight);
				break;
			case 2:
				setHitBox(posX - bodyOffsetX, posY - bodyOffsetY, bodyWidth, bodyHeight);
				setAttackBox(posX + attackOffsetX, posY - attackOffsetY, attackWidth, attackHeight);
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
    private void setAttackArea(int attackWidth, int attackHeight, int attackOffsetX, int attackOffsetY)
    {
        this.attackWidth = attackWidth;
        this.attackHeight = attackHeight;
        this.attackOffsetX = attackOffsetX;
        this.attackOffsetY = attackOffsetY;
    }
    /**
     * Sets the new state, updates the related flags and selects the
     * matching behavior sequence.
    **/
	public final void setAction(int newState)
	{
		// Type 11 ignores the hurt action.
		if (isType(11) && newState == 4)
		{
			return;
		}
		else if(newState == 6)
		{
			// State 6 keeps the current behavior sequence and only restarts the idle counter.
			this.state = newState;
			this.idleTicks = 0;
			return;
		}
		this.state = newState;
		
		switch (this.state)
		{
			case 2:
				this.crouching = false;

				if (isType(11))
				{
					setSpeedY(0);
				}
				break;
			case 3:
				this.crouching = true;
				this.coolingDown   = true;
				this.cooldownTicks    = 0;
				this.finished  = false;
				break;

			case 5:
				this.crouching     = false;
				this.maxCount = 1;

				if (isType(3))
				{
					// Type 3 gets a smaller body box while dying.
					setBodyBox(87, 23, 64, 19);
				}

			// Dying drops all children, so none are updated or rendered after this point.
			if (this.children != null)
			{
				for (int i = 0; i < this.children.length; i++)
				{
					if (this.children[i] == null)
					{
						continue;
					}

					this.children[i] = null;
				}
				this.children = null;
			}
				break;
			default:
				this.crouching = false;
				break;
		}
		
		// The behavior sequence is rebuilt on every action change except 6, and for type 11 also
		// except 4.
		this.setBehavior(GroupCache.createEnemySequence(this.type, this.state));
	}
	/**
	 * Spawns the children and sets their action, position and speed for the type.
	 */
	public final void initChildren()
	{
		// The loops below index every child without null checks, so super.initChildren must fill
		// the whole array.
		super.initChildren();
		int i;

		switch (this.type)
		{
			case 14:
				for (i = 0; i < this.children.length; i++)
				{
					this.children[i].setKind(12);
					// Children start at a fixed offset in front of the enemy and move at ±10 in
					// the direction they face.
					this.children[i].setPosX(this.posX + ((this.children[i].getDirection() == 2) ?6 : -6));
					this.children[i].setPosY(this.posY - 53);
					this.children[i].setSpeedX(((this.children[i].getDirection() == 2) ?10 : -10));
					this.children[i].setSpeedY(0);
				}
				break;
			case 15:
				for (i = 0; i < this.children.length; i++)
				{
					this.children[i].setKind(11);
					this.children[i].setPosX(this.posX + ((this.children[i].getDirection() == 2) ?35 : -35));
					this.children[i].setPosY(this.posY - 21);
					this.children[i].setSpeedX(((this.children[i].getDirection() == 2) ?10 : -10));
					this.children[i].setSpeedY(0);
				}
				break;
		}
	}
	/**
	 * Adds the given amount to the health. A non-positive amount switches to the
	 * dying or hurt action, a negative one also spawns a damage effect.
	 */
	public final void takeDamage(int damage)
	{
		// A negative damage value lowers health. A positive value heals and does not change the
		// action.
		this.health += damage;

		// A value of 0 also switches to the hurt or dying action, but it spawns no damage effect.
		if (damage <= 0)
		{
			if (this.health <= 0)
			{
				setAction(5);
			}
			else
			{
				setAction(4);
			}
		}

		if (damage < 0)
		{
			// The damage number effect is drawn at the top of the body box.
			this.addEffect(98, this.posX, this.posY - this.bodyOffsetY, Math.abs(damage));
		}
	}
	/**
	 * Changes the enemy behavior based on the distance between the enemy and the given target.
	 */
	public final void reactToTarget(int playerX, int playerY)
	{
		int targetX   = playerX;
		int targetY   = playerY;
		int absDx = 0;
		int absDy = 0;
		
		if (isType(13))
		{
			// Type 13 moves toward the target using fixed-point sin and cos, scaled so its step
			// length is about 10.
			if (crouching || coolingDown)
			{
				return;
			}
			
			absDx = Math.abs(targetX - this.posX);
			absDy = Math.abs(targetY - this.posY);
			int targetFromHomeX  = Math.abs(targetX - this.homeX);
			int targetFromHomeY  = Math.abs(targetY - this.homeY);
			// sinFixed and cosFixed are divided by 1000 here, so a result of 707 gives a component
			// of 7.
			int stepX = Math.abs((((10 * GameCanvas.sinFixed(GameCanvas.arcTangentAngle(absDx, absDy))) / 1000)));
			int stepY = Math.abs((((10 * GameCanvas.cosFixed(GameCanvas.arcTangentAngle(absDx, absDy))) / 1000)));
			
			// Within 60 pixels, type 13 attacks only if the target is also within reach of its
			// home point (homeX, homeY).
			if (((absDx * absDx) + (absDy * absDy)) <= ((double) (60 * 60)))
			{
				if (( (targetFromHomeX * targetFromHomeX) + (targetFromHomeY * targetFromHomeY)) <= ((double) (this.reach * this.reach)))
				{
					this.setAction(3);
					this.setDirection(((targetX >= this.posX) ?2 : 1));
					
					// The attack step is capped at 10 pixels a tick. A nearer target gets the
					// exact horizontal gap.
					if (absDx >= 10)
					{
						this.setSpeedX(((this.direction == 2) ?10 : -10));
					}
					else
					{
						this.setSpeedX(((this.direction == 2) ? absDx : -absDx));
					}

					this.lungeX = targetX;
					this.lungeY = targetY - 20;
				}
			}
			else
			{
				if (((absDx * absDx) + (absDy * absDy)) <= ((double) (this.reach * this.reach)))
				{
					if (this.posX <= targetX)
					{
						this.setSpeedX(stepX);
						this.setDirection(2);
					}
					else
					{
						this.setSpeedX(-stepX);
						this.setDirection(1);
					}

					if (this.posY <= targetY)
					{
						this.setSpeedY(stepY);
					}
					else
					{
						this.setSpeedY(-stepY);
					}
					
					int nextFromHomeX = Math.abs(((this.posX + this.speedX) - this.homeX));
					int nextFromHomeY = Math.abs(((this.posY + this.speedY) - this.homeY));
					
					// Type 13 cancels any step that would leave its reach around its home point.
					if (((nextFromHomeX * nextFromHomeX) + (nextFromHomeY * nextFromHomeY)) > ((double) (this.reach * this.reach)))
					{
						this.setSpeedX(0);
						this.setSpeedY(0);
					}
				}
				else
				{
					int fromHomeX = Math.abs((this.homeX - this.posX));
					int fromHomeY = Math.abs((this.homeY - this.posY));
					
					// Type 13 snaps home when it is within 5 pixels on both axes.
					if (fromHomeX < 5 && fromHomeY < 5)
					{
						this.setPosition(this.homeX, this.homeY);
						return;
					}

					stepX = Math.abs((((10 * GameCanvas.sinFixed(GameCanvas.arcTangentAngle(fromHomeX, fromHomeY))) / 1000)));
					stepY = Math.abs((((10 * GameCanvas.cosFixed(GameCanvas.arcTangentAngle(fromHomeX, fromHomeY))) / 1000)));

					if (this.posX <= this.homeX)
					{
						this.setSpeedX(stepX);
						this.setDirection(2);
					}
					else
					{
						this.setSpeedX(-stepX);
						this.setDirection(1);
					}

					if (this.posY <= this.homeY)
					{
						this.setSpeedY(stepY);
					}
					else
					{
						this.setSpeedY(-stepY);
					}
				}
			}

			return;
		}

		if (crouching || coolingDown)
		{
			return;
		}

		// Types 4, 16 and 17 never react to the target.
		if ((isType(4) || isType(16) || isType(17)))
		{
			return;
		}
		
		if ((isType(15)))
		{
			this.setAction(3);
			return;
		}

		switch (direction)
		{
			case 1:
				if (posX >= targetX)
				{
					absDx = this.posX - targetX;
					
					if (absDx < this.reach)
					{
						if (isType(1) || isType(5))
						{
							// Types 1 and 5 do not hop within 40 pixels of a patrol turn, and type
							// 11 not within 150. The hop disables the per-tick speed reset, so the
							// hop velocity persists.
							if (Math.abs((this.patrolDistance - this.distanceTravelled)) < 40)
							{
								return;
							}
							
							this.enabled = false;
							this.setSpeedX(-5);
							this.setSpeedY(-8);
						}
						else if (isType(11))
						{	
							if (Math.abs((this.patrolDistance - this.distanceTravelled)) < 150)
							{
								return;
							}

							this.setSpeedX(-3);
							this.setSpeedY(8);
						}

						this.setAction(3);
					}
				}
				break;
			case 2: 
				if (this.posX <= targetX)
				{
					absDx = targetX - this.posX;
					
					if (absDx < this.reach)
					{
						if (isType(1) || isType(5))
						{
							if (Math.abs((this.patrolDistance - this.distanceTravelled)) < 40)
							{
								return;
							}
							
							this.enabled = false;
							this.setSpeedX(5);
							this.setSpeedY(-8);
						}
						else if (isType(11))
						{	
							if (Math.abs((this.patrolDistance - this.distanceTravelled)) < 150)
							{
								return;
							}
							
							this.setSpeedX(3);
							this.setSpeedY(8);
						}

						this.setAction(3);
					}
				}
				break;
		}
	}

	/**
	 * Resets the travelled distance, the hiddenTicks counter and the speed.
	 */
	public final void reset()
	{
		this.distanceTravelled = 0;
		this.hiddenTicks             = 0;
		this.setSpeedX(0);
		this.setSpeedY(0);
	}
	/**
	 * Returns current enemy type
	 */
	public final int getType()
	{
		return this.type;
	}
	/**
	 * Sets the enemy type. Types up to 14 get a drop; every type gets its
	 * body box, attack box and stats.
	*/
	public final void setType(int newType)
	{
		this.type = newType;

		// Types above 14 get no drop. Index 0 keeps whatever was there before.
		if (this.type <= 14)
		{
 			this.drops[0] = new Hazard(1 + (this.type - 1));
		}

		this.enabled = true;
		
		switch (this.type)
		{
			case 1:
				this.setBodyBox(54, 26, 27, 26);
				setAttackArea(54, 26, -27, 26);
				this.level     = 2;
				this.maxHp     = 60;
				// Health starts at the maxHp value for every type.
				this.health    = this.maxHp;
				this.power  = 10;
				this.guard = 6;
				this.experience     = 40;
				this.count     = 4;
				break;

			case 2:
				this.setBodyBox(88, 104, 46, 104);
				setAttackArea(35, 62, 40, 62);
				this.reach     = 130;
				this.level     = 5;
				this.maxHp     = 100;
				this.health    = this.maxHp;
				this.power  = 15;
				this.guard = 8;
				this.experience     = 70;
				this.count     = 4;
				break;

			case 3:
				this.setBodyBox(36, 95, 18, 95);
				setAttackArea(26, 49, 8, 78);
				this.reach     = 45;
				this.level     = 8;
				this.maxHp     = 150;
				this.health    = this.maxHp;
				this.power  = 22;
				this.guard = 12;
				this.experience     = 90;
				this.count     = 4;
				break;

			case 4:
				this.setBodyBox(42, 45, 20, 45);
				this.level     = 12;
				this.maxHp     = 210;
				this.health    = this.maxHp;
				this.power   = 29;
				this.guard = 16;
				this.experience     = 120;
				this.count     = 6;
				break;

			case 5:
				this.setBodyBox(85, 20, 41, 20);
				setAttackArea(85, 20, -41, 20);
				this.reach     = 70;
				this.level     = 15;
				this.maxHp     = 280;
				this.health    = this.maxHp;
				this.power  = 36;
				this.guard = 20;
				this.experience     = 160;
				this.count     = 6;
				break;

			case 6:
				this.setBodyBox(25, 40, 13, 40);
				setAttackArea(18, 30, 9, 35);
				this.level     = 20;
				this.maxHp     = 360;
				this.health    = this.maxHp;
				this.power  = 45;
				this.guard = 25;
				this.experience     = 200;
				this.count     = 6;
				break;

			case 7:
				this.setBodyBox(37, 69, 18, 69);
				setAttackArea(19, 33, 10, 52);
				this.reach     = 40;
				this.level     = 25;
				this.maxHp     = 450;
				this.health    = this.maxHp;
				this.power  = 58;
				this.guard = 30;
				this.experience     = 240;
				this.count     = 8;
				break;

		case 8:
			this.setBodyBox(29, 85, 15, 85);
				setAttackArea(23, 40, 10, 70);
				this.reach     = 45;
				this.level     = 30;
				this.maxHp     = 550;
				this.health    = this.maxHp;
				this.power   = 65;
				this.guard = 36;
				this.experience     = 280;
				this.count     = 8;
				break;

			case 9:
				this.setBodyBox(55, 89, 27, 89);
				setAttackArea(50, 52, 14, 67);
				this.reach     = 70;
				this.level     = 35;
				this.maxHp     = 660;
				this.health    = this.maxHp;
				this.power   = 79;
				this.guard = 43;
				this.experience     = 320;
				this.count     = 8;
				break;

			case 10:
				this.setBodyBox(25, 41, 13, 41);
				setAttackArea(31, 20, 8, 26);
				this.level     = 40;
				this.maxHp     = 780;
				this.health    = this.maxHp;
				this.power  = 82;
				this.guard = 50;
				this.experience     = 360;
				this.count     = 10;
				break;

			case 11:
				this.setBodyBox(57, 31, 28, 31);
				setAttackArea(57, 31, -28, 31);
				this.reach     = 120;
				this.level     = 45;
				this.maxHp     = 650;
				this.health    = this.maxHp;
				this.power  = 95;
				this.guard = 58;
				this.experience     = 400;
				this.count         = 10;
				this.enabled   = false;
				break;

			case 12:
				this.setBodyBox(30, 86, 15, 86);
				setAttackArea(31, 20, 8, 26);
				this.level     = 50;
				this.maxHp     = 1050;
				this.health    = this.maxHp;
				this.power  = 116;
				this.guard = 67;
				this.experience     = 440;
				this.count     = 10;
				break;

			case 13:
				this.setBodyBox(31, 28, 16, 28);
				setAttackArea(31, 28, -16, 28);
				this.reach     = 120;
				this.level     = 55;
				this.maxHp     = 700;
				this.health    = this.maxHp;
				this.power  = 120;
				this.guard = 70;
				this.experience     = 480;
				this.count     = 12;
				this.enabled   = false;
				// Type 13 stores its current position as its home point. Call this after the
				// position is set.
				this.homeX   = this.posX;
				this.homeY   = this.posY;
				break;

			case 14:
				this.setBodyBox(29, 99, 17, 99);
				this.reach     = 120;
				this.level     = 60;
				this.maxHp     = 1360;
				this.health    = this.maxHp;
				this.power  = 140;
				this.guard = 90;
				this.experience     = 520;
				this.count     = 12;
				break;

			case 15:
				this.setBodyBox(53, 37, 23, 37);
				this.level     = 32;
				this.maxHp     = 400;
				this.health    = this.maxHp;
				this.power  = 65;
				this.guard = 38;
				this.experience     = 300;
				this.count     = 0;
				break;

			case 16:
				this.setBodyBox(36, 36, 18, 36);
				this.level     = 50;
				this.maxHp     = 1200;
				this.health    = this.maxHp;
				this.power  = 0;
				this.guard = 70;
				this.experience     = 400;
				this.count     = 0;
				break;

			case 17:
				this.setBodyBox(35, 63, 18, 63);
				this.level     = 65;
				this.maxHp     = 2000;
				this.health    = this.maxHp;
				this.power  = 0;
				this.guard = 100;
				this.experience     = 600;
				this.count     = 0;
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
	* Sets the patrol distance; the second argument is ignored.
	**/
	public final void setPatrolDistance(int distanceX, int distanceY)
	{
		this.patrolDistance = distanceX;
	}
	public final int getMark()
	{
		return this.mark;
	}
	public final void setMark(int value)
	{
		this.mark = value;
	}
	/**
	 * Returns the if the current behavior state corresponds the state in the argument.
	 */
	public final boolean hasMark(int value)
	{
		if (this.mark == value)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Getter for locked field
	**/
	public final boolean isLocked()
	{
		return this.locked;
	}
	/**
	 * Setter for locked field
	**/
	public final void setLocked(boolean lock)
	{
		this.locked = lock;
	}
	/**
	 * Returns whether the finished flag is set.
	**/
	public final boolean isFinished()
	{
		return this.finished;
	}
	/**
	 * Sets the finished flag; the argument is ignored.
	**/
	public final void markFinished(boolean flag)
	{
		// The flag can only be set here. It is cleared only when setAction(3) is called.
		this.finished = true;
	}

	private int type;
	private int patrolDistance;
	private int distanceTravelled;
	private int homeX;
	private int homeY;
	private int lungeX;
	private int lungeY;
	private int reach = 50;
	private int mark;
	private boolean locked;
	private boolean finished;
	private int idleTicks;
}
