package game.actor;

import app.codec.cache.GroupCache;

public final class AnimationState {

	private int category;
	private int group;
	private int level;
	private int variant;
	private int tick;
	private int transform;
	private int baseX;
	private int baseY;

	/**
	 * sprite
	 */
	private GroupCache sprite;

	public final void loadSprite(String name) {
		sprite = SpriteCache.getSprite(name);
	}

	public final void parseCode(String code) {
		int value = Integer.parseInt(code);
		// Splits the decimal code into two-digit fields: 1203045 gives category 12, group 3, level
		// 4 and variant 5; the digit at value / 100 % 10 is ignored.
		category = value / 100000 % 100;
		group = value / 1000 % 100;
		level = value / 10 % 100;
		variant = value % 10;
	}

	/**
	 * Picks a sprite group from category, group and level, then draws it at x = baseX, anchored on
	 * baseY 252; an unknown category leaves groupId at -1 and nothing is drawn.
	 */
	public final void update() {
		int groupId;
		transform = 0;
		groupId = -1;
		switch (category) {
		case 1: { // '\001'
			level = 9;
			baseX = 200;
			groupId = 0;
			tick++;
			// Cycles through nine groups, advancing one every 10 ticks: tick 25 gives group 2.
			groupId += tick / 10 % level;
			transform = 2;
			break;
		}
		case 2: { // '\002'
			baseX = 190;
			groupId = 9 + group;
			break;
		}
		case 3: { // '\003'
			baseX = 183;
			groupId = 11;
			break;
		}
		case 4: { // '\004'
			baseX = 185;
			groupId = 12 + group;
			if (variant == 1) {
				transform = 2;
				baseX = 55;
			}
			if (level >= 2) {
				tick++;
				// With level 2 the group bumps by one only on the single tick after 30 and tick
				// resets, so the extra frame flashes once every 31 ticks.
				if (level == 2) {
					if (tick > 30) {
						tick = 0;
						groupId++;
						break;
					}
				} else {
					// Levels above 2 cycle through level groups at one step per 10 ticks.
					groupId += tick / 10 % level;
				}
			}
			break;
		}
		case 5: { // '\005'
			baseX = 190;
			groupId = 18 + group;
			transform = 2;
			if (level >= 2) {
				tick++;
				if (level == 2 && tick > 30) {
					tick = 0;
					groupId++;
				}
			}
			break;
		}
		case 6: { // '\006'
			baseX = 190;
			groupId = 23 + group;
			break;
		}
		case 7: { // '\007'
			baseX = 200;
			groupId = 26;
			break;
		}
		case 8: { // '\b'
			baseX = 180;
			groupId = 27 + group;
			if (level >= 2) {
				tick++;
				if (level == 2 && tick > 30) {
					tick = 0;
					groupId++;
				}
			}
			break;
		}
		case 9: { // '\t'
			baseX = 180;
			groupId = 32 + group;
			transform = 2;
			if (level >= 2) {
				tick++;
				if (level == 2 && tick > 30) {
					tick = 0;
					groupId++;
				}
			}
			break;
		}
		case 10: { // '\n'
			baseX = 200;
			groupId = 37;
			break;
		}
		case 11: { // '\013'
			baseX = 200;
			groupId = 38;
			break;
		}
		case 12: { // '\f'
			baseX = 35;
			groupId = 39 + group;
			if (level >= 2) {
				tick++;
				if (level == 2 && tick > 30) {
					tick = 0;
					groupId++;
				}
			}
			break;
		}
		case 13: { // '\r'
			baseX = 175;
			groupId = 44;
			break;
		}
		case 14: { // '\016'
			baseX = 195;
			groupId = 45 + group;
			transform = 2;
			break;
		}
		case 15: { // '\017'
			level = 2;
			baseX = 170;
			tick++;
			groupId = 47;
			// Alternates groups 47 and 48 every 5 ticks.
			groupId += tick / 5 % level;
			break;
		}
		}
		baseY = 252;
		if (groupId >= 0) {
			sprite.selectGroup(groupId);
			switch (transform) {
			case 0: // '\0'
				// Transform 0 shifts left by the anchor x; transform 2 (mirrored) shifts by anchor x
				// minus the box width, both lifting by the anchor y.
				sprite.drawBatch(baseX - sprite.getCurrentAnchorX(), baseY
						- sprite.getCurrentAnchorY(), transform, false);
				break;
			case 2: // '\002'
				sprite.drawBatch(baseX + sprite.getCurrentAnchorX()
						- sprite.getCurrentWidth(), baseY
						- sprite.getCurrentAnchorY(), transform, false);
				break;
			}
		}
	}
}
