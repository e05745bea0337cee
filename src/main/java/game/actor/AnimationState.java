package game.actor;

import app.codec.cache.GroupCache;

public final class AnimationState {

	private int category;
	private int group;
	private int level;
	private int variant;
	private int tick;
	private int mode;
	private int speed;
	private int baseY;

	/**
	 * sprite
	 */
	private GroupCache sprite;

	public final void loadSprite(String s) {
		sprite = SpriteCache.getSprite(s);
	}

	public final void parseCode(String s) {
		int i = Integer.parseInt(s);
		// Splits the decimal code into two-digit fields: 1203045 gives category 12, group 3, level
		// 4 and variant 5; the digit at i / 100 % 10 is ignored.
		category = i / 100000 % 100;
		group = i / 1000 % 100;
		level = i / 10 % 100;
		variant = i % 10;
	}

	/**
	 * Picks a sprite group from category, group and level, then draws it at x = speed, anchored on
	 * baseY 252; an unknown category leaves i at -1 and nothing is drawn.
	 */
	public final void update() {
		int i;
		mode = 0;
		i = -1;
		switch (category) {
		case 1: { // '\001'
			level = 9;
			speed = 200;
			i = 0;
			tick++;
			// Cycles through nine groups, advancing one every 10 ticks: tick 25 gives group 2.
			i += tick / 10 % level;
			mode = 2;
			break;
		}
		case 2: { // '\002'
			speed = 190;
			i = 9 + group;
			break;
		}
		case 3: { // '\003'
			speed = 183;
			i = 11;
			break;
		}
		case 4: { // '\004'
			speed = 185;
			i = 12 + group;
			if (variant == 1) {
				mode = 2;
				speed = 55;
			}
			if (level >= 2) {
				tick++;
				// With level 2 the group bumps by one only on the single tick after 30 and tick
				// resets, so the extra frame flashes once every 31 ticks.
				if (level == 2) {
					if (tick > 30) {
						tick = 0;
						i++;
						break;
					}
				} else {
					// Levels above 2 cycle through level groups at one step per 10 ticks.
					i += tick / 10 % level;
				}
			}
			break;
		}
		case 5: { // '\005'
			speed = 190;
			i = 18 + group;
			mode = 2;
			if (level >= 2) {
				tick++;
				if (level == 2 && tick > 30) {
					tick = 0;
					i++;
				}
			}
			break;
		}
		case 6: { // '\006'
			speed = 190;
			i = 23 + group;
			break;
		}
		case 7: { // '\007'
			speed = 200;
			i = 26;
			break;
		}
		case 8: { // '\b'
			speed = 180;
			i = 27 + group;
			if (level >= 2) {
				tick++;
				if (level == 2 && tick > 30) {
					tick = 0;
					i++;
				}
			}
			break;
		}
		case 9: { // '\t'
			speed = 180;
			i = 32 + group;
			mode = 2;
			if (level >= 2) {
				tick++;
				if (level == 2 && tick > 30) {
					tick = 0;
					i++;
				}
			}
			break;
		}
		case 10: { // '\n'
			speed = 200;
			i = 37;
			break;
		}
		case 11: { // '\013'
			speed = 200;
			i = 38;
			break;
		}
		case 12: { // '\f'
			speed = 35;
			i = 39 + group;
			if (level >= 2) {
				tick++;
				if (level == 2 && tick > 30) {
					tick = 0;
					i++;
				}
			}
			break;
		}
		case 13: { // '\r'
			speed = 175;
			i = 44;
			break;
		}
		case 14: { // '\016'
			speed = 195;
			i = 45 + group;
			mode = 2;
			break;
		}
		case 15: { // '\017'
			level = 2;
			speed = 170;
			tick++;
			i = 47;
			// Alternates groups 47 and 48 every 5 ticks.
			i += tick / 5 % level;
			break;
		}
		}
		baseY = 252;
		if (i >= 0) {
			sprite.selectGroup(i);
			switch (mode) {
			case 0: // '\0'
				// Mode 0 shifts left by the frame count; mode 2 shifts by count minus id, both
				// lifting by the frame length.
				sprite.drawBatch(speed - sprite.getCurrentCount(), baseY
						- sprite.getCurrentLength(), mode, false);
				break;
			case 2: // '\002'
				sprite.drawBatch(speed + sprite.getCurrentCount()
						- sprite.getCurrentId(), baseY
						- sprite.getCurrentLength(), mode, false);
				break;
			}
		}
	}
}
