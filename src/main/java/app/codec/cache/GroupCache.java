/*
 * Keeps a fixed-size array of loaded sprite groups keyed by id, and one of them is the current
 * group that the draw methods and the size and anchor methods act on. selectGroup makes a group
 * current. It reuses a cached group with the same key, or loads one from the SpriteBank into the
 * first empty slot. Once every slot is filled, it replaces slots in turn using a wrapping index.
 * Callers select first and then draw, because with nothing selected the draw calls do nothing and
 * the getters return fallback values. The same class also holds static builders that turn a kind
 * and a state into a FrameSequence by listing frame numbers, using two helpers for runs and
 * repeats.
 */
package app.codec.cache;

import app.game.core.GameCanvas;
import app.resource.SpriteBank;
import game.actor.FrameSequence;

public class GroupCache {
    /**
     * Slots scanned by selectGroup. A slot stays null until it is first filled, and after that it
     * is only ever overwritten by eviction, so once capacity distinct keys have been selected,
     * every slot holds a group.
     */
    private CacheGroup[] entries;
    /**
     * The group last returned by selectGroup. Every draw call and getter reads it, so it is the
     * state shared between selecting and drawing; releaseAll does not clear it.
     */
    private CacheGroup current;
    /**
     * Number of slots selectGroup scans and the modulus for nextSlot. It must be positive before
     * selectGroup runs, since with zero the eviction step indexes an empty array.
     */
    private int capacity = 0;
    /**
     * Index of the slot the next eviction overwrites. It starts at 0 and advances by one per
     * eviction, wrapping at capacity, whatever the order in which slots were last used.
     */
    private int nextSlot = 0;
    /**
     * Source of group data: each load passes the bank's data array together with the offset the
     * bank gives for the requested id.
     */
    private SpriteBank binData;

    /**
     * 缓存图片信息
     */
    public GroupCache(String fileName, int size) {
        /**
         * 默认50个
         */
		try {
			// Both the bank construction and closeStream sit inside the try. If either throws, the
			// exception is dropped and binData keeps whatever was assigned, which is null if
			// construction failed.
			binData = new SpriteBank(fileName);
			binData.closeStream();
		} catch (Exception e) {
		}
        // The slot count here is fixed at 50, and nextSlot keeps its field default of 0, so the
        // first eviction targets slot 0.
        capacity = 50;
        entries = new CacheGroup[capacity];
        current = null;
    }
    
    /**
     * Uses an already opened bank and sizes the slot array from size, so the cache holds at most
     * size groups at once; size must be positive for selectGroup to work.
     */
    public GroupCache(SpriteBank bank, int size) {
        capacity = 0;
        nextSlot = 0;
        binData = bank;
        capacity =  size;
        entries = new CacheGroup[capacity];
        current = null;
    }

    /**
     * Draws the current group at (x, y), passing transform and reverse through unchanged. It is a
     * no-op until selectGroup has returned a group at least once.
     */
    public final void drawBatch(int x, int y, int transform, boolean reverse) {
        if (current == null) {
            return;
        }
        current.render(x, y, transform, reverse);
    }

    /**
     * Same as drawBatch, but goes through the group's scaled renderer with a palette mode and a
     * percent; it is also a no-op with no current group.
     */
    public final void renderCurrentScaled(int x, int y, int transform, boolean reverse, int paletteMode, int percent) {
        if (current == null) {
            return;
        }
        current.renderScaled(x, y, transform, reverse, paletteMode, percent);
    }
    
    /**
     * With no current group, this getter and getCurrentHeight both return -1. The anchor getters
     * return 0 in that case, which cannot be told apart from a real zero anchor.
     */
    public final int getCurrentWidth() {
        if (current != null) {
            return current.width;
        }
        else {
            return -1;
        }
    }

    public final int getCurrentHeight() {
        if (current != null) {
            return current.height;
        }
        else {
            return -1;
        }
    }

    /**
     * With no current group this returns 0, so adding it to a position leaves the position
     * unchanged; getCurrentAnchorY behaves the same way.
     */
    public final int getCurrentAnchorX() {
        if (current != null) {
            return current.anchorX;
        }
        else {
            return 0;
        }
    }

    public final int getCurrentAnchorY() {
        if (current != null) {
            return current.anchorY;
        }
        else {
            return 0;
        }
    }

    /**
     * Every path ends with current set to a group whose key is cacheId, and the method returns
     * that group. This needs binData set and capacity positive, because the load and eviction
     * steps use both.
     */
    public final CacheGroup selectGroup(int cacheId) {
        // Checking current first skips the slot scan whenever the requested id equals the current
        // key, as happens when the same id is selected on consecutive calls.
        if (current != null && current.key == cacheId) {
            return current;
        }
        // Linear scan over all slots for a group with this key. A key is only loaded after this
        // scan misses, so the array never holds two groups with the same key.
        for (int i = 0; i < capacity; i++) {
            if (entries[i] != null && entries[i].key == cacheId) {
                current = entries[i];
                return current;
            }
        }
        // No cached copy exists, so the first null slot gets a new group loaded from the bank.
        // Slots fill in index order; for example, the third distinct id lands in slot 2.
        for (int i = 0; i < capacity; i++) {
            if (entries[i] != null) {
                continue;
            }
            entries[i] = new CacheGroup(cacheId);
            entries[i].load(binData.getData(), binData.getOffset(cacheId));
            current = entries[i];
            return current;
        }
        // cache full: replace the slots in round-robin order
        current = null;
        // Reached only when every slot is non-null. The new group is created and loaded before the
        // victim slot is touched, and current already points at it while it loads.
        current = new CacheGroup(cacheId);
        current.load(binData.getData(), binData.getOffset(cacheId));
        // The victim is whatever slot nextSlot names, not the least recently used one. For
        // example, with capacity 3 and slots holding ids 5, 6 and 7, selecting 8 replaces 5 in
        // slot 0 and then selecting 9 replaces 6 in slot 1, even if 5 was selected again in
        // between.
        entries[nextSlot].dispose();
        entries[nextSlot] = null;
        entries[nextSlot] = current;
        // Advance and wrap: with capacity 50, nextSlot goes from 49 to 50 and the modulo brings it
        // back to 0.
        nextSlot++;
        nextSlot %= capacity;
        return current;
    }

    /**
     * Calls release on every filled slot but leaves the groups in entries and leaves current set.
     * Later selectGroup calls still find them by key, and draw calls still reach the current
     * group. The null check covers the no-argument constructor, which never creates the array.
     */
    public final void releaseAll() {
        if (entries == null) {
            return;
        }
        // Scans entries.length rather than capacity; both constructors that create the array size
        // it to capacity, so the two agree.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null) {
                entries[i].release();
            }
        }
    }
    
    /**
     * Leaves entries and binData null and capacity 0. releaseAll returns at once on such an
     * instance, but selectGroup needs an array and a bank set by one of the other constructors.
     */
    public GroupCache() {}
    
 
	/**
	 * Builds the frame sequence for the given state and form, or null for an unknown state.
	 */
	public static FrameSequence createPlayerSequence(int state, int form) {
		// map state and form to a sequence key
		int lookupKey;
		// Each state that takes a form owns a block of consecutive keys starting at its offset.
		// For example, state 2 with form 1 gives key 4. States 4, 8, 19 and 31 ignore the
		// form. Blocks are mostly three keys wide, so a form outside 0..2 can land in the
		// next state's block.
		switch (state) {
			case 1: lookupKey = form + 0; break;
			case 2: lookupKey = form + 3; break;
			case 3: lookupKey = form + 9; break;
			// The fixed keys 79, 80, 81 and 99 lie outside every form-based block above for forms
			// 0 to 2; for example, state 4 always builds the six-frame sequence that starts with
			// frame 188.
			case 4: lookupKey = 79; break;
			// State 5's block starts at 6, between the blocks of states 2 and 3, so state order
			// and key order differ. Forms 0 to 2 give keys 6, 7 and 8, and only key 6 has a case
			// below, so forms 1 and 2 end at the final null return.
			case 5: lookupKey = form + 6; break;
			case 6: lookupKey = form + 33; break;
			case 8: lookupKey = 80; break;
			// State 9 uses keys 36 to 38, and state 21 uses keys 39 to 41, directly after state
			// 6's keys 33 to 35.
			case 9: lookupKey = form + 36; break;
			case 10: lookupKey = form + 12; break;
			case 11: lookupKey = form + 15; break;
			case 12: lookupKey = form + 18; break;
			case 13: lookupKey = form + 21; break;
			case 14: lookupKey = form + 24; break;
			case 15: lookupKey = form + 27; break;
			case 16: lookupKey = form + 30; break;
			case 19: lookupKey = 81; break;
			// State 20 uses keys 90 to 92; form 1 gives key 91, the case that picks a sequence at
			// random.
			case 20: lookupKey = form + 90; break;
			case 21: lookupKey = form + 39; break;
			case 31: lookupKey = 99; break;
			// An unlisted state falls back to key 0, so it gets the key-0 sequence rather than
			// null. null comes only from a derived key that has no case below.
			default: lookupKey = 0;
		}
		// Every case constructs its own FrameSequence, so each call returns a new object, even for
		// the same state and form.
		switch (lookupKey) {
			case 0: {
				// Key 0, which unlisted states also reach, gives 10 copies of 215, then 171 and
				// 172, then the same again, closing with 10 more copies of 215: 34 frames in all
				// (10+2+10+2+10).
				FrameSequence anim = new FrameSequence(true);
				int i;
				for (i = 0; i < 10; ++i) anim.addFrame(215);
				anim.addFrame(171);
				anim.addFrame(172);
				for (i = 0; i < 10; ++i) anim.addFrame(215);
				anim.addFrame(171);
				anim.addFrame(172);
				for (i = 0; i < 10; ++i) anim.addFrame(215);
				return anim;
			}
			// Key 1 has the same shape with a 261, 262, 261 burst instead, giving 10+3+10+3+10 =
			// 36 frames.
			case 1: {
				FrameSequence anim = new FrameSequence(true);
				int i;
				for (i = 0; i < 10; ++i) anim.addFrame(296);
				anim.addFrame(261);
				anim.addFrame(262);
				anim.addFrame(261);
				for (i = 0; i < 10; ++i) anim.addFrame(296);
				anim.addFrame(261);
				anim.addFrame(262);
				anim.addFrame(261);
				for (i = 0; i < 10; ++i) anim.addFrame(296);
				return anim;
			}
			case 2: {
				FrameSequence anim = new FrameSequence(true);
				int i;
				for (i = 0; i < 10; ++i) anim.addFrame(90);
				// emitRange(anim, 91, 4) adds 91, 92, 93 and 94 between the runs of 90.
				emitRange(anim, 91, 4);
				for (i = 0; i < 10; ++i) anim.addFrame(90);
				emitRange(anim, 91, 4);
				for (i = 0; i < 10; ++i) anim.addFrame(90);
				return anim;
			}
			// Keys 3 and 4 are straight runs of eight frames, 204 to 211 and 285 to 292.
			case 3: {
				FrameSequence anim = new FrameSequence(true);
				for (int i = 0; i < 8; ++i) anim.addFrame(204 + i);
				return anim;
			}
			case 4: {
				FrameSequence anim = new FrameSequence(true);
				for (int i = 0; i < 8; ++i) anim.addFrame(285 + i);
				return anim;
			}
			case 5: {
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 112, 5);
				return anim;
			}
			case 6: {
				// From this case on, most sequences use the no-argument constructor, while keys 0
				// to 5 and 36 to 38 pass true.
				FrameSequence anim = new FrameSequence();
				anim.addFrame(182);
				// Adds 178, 179, 180 and 181 after the leading 182, so the full list is 182, 178,
				// 179, 180, 181, 180, 178, 178, 182.
				for (int i = 0; i < 4; ++i) anim.addFrame(178 + i);
				anim.addFrame(180);
				anim.addFrame(178);
				anim.addFrame(178);
				anim.addFrame(182);
				return anim;
			}
			// Key 9 lists frames 183 to 187 in the order 183, 185, 184, 186, 187; key 79 (state 4)
			// is the same order with 188 in front.
			case 9: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(183);
				anim.addFrame(185);
				anim.addFrame(184);
				anim.addFrame(186);
				anim.addFrame(187);
				return anim;
			}
			case 10: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(234);
				anim.addFrame(228);
				anim.addFrame(281);
				anim.addFrame(271);
				anim.addFrame(282);
				return anim;
			}
			case 11: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(41);
				anim.addFrame(43);
				anim.addFrame(45);
				anim.addFrame(49);
				anim.addFrame(49);
				return anim;
			}
			case 12: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(212);
				// Four passes alternate 213 and 214, giving nine frames with the leading 212; key
				// 13 repeats this shape with 293, 294 and 295.
				for (int i = 0; i < 4; ++i) {
					anim.addFrame(213);
					anim.addFrame(214);
				}
				return anim;
			}
			case 13: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(293);
				for (int i = 0; i < 4; ++i) {
					anim.addFrame(294);
					anim.addFrame(295);
				}
				return anim;
			}
			case 14: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(23);
				// Each emitRange(anim, 26, 2) adds 26 and 27, so the loop appends four 26, 27
				// pairs after 23.
				for (int i = 0; i < 4; ++i) emitRange(anim, 26, 2);
				return anim;
			}
			// Keys 15 and 18 share one body, as do keys 17 and 20 below. As a result, state 11 and
			// state 12 with form 0 build equal sequences, and so do the same states with form 2.
			case 15:
			case 18: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(117);
				anim.addFrame(118);
				// Only some cases call setInterval; the others keep whatever interval
				// FrameSequence starts with.
				anim.setInterval(1);
				return anim;
			}
			case 16: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(224);
				anim.addFrame(225);
				anim.addFrame(224);
				anim.setInterval(1);
				return anim;
			}
			case 17:
			case 20: {
				FrameSequence anim = new FrameSequence();
				// Adds 55 and 56.
				emitRange(anim, 55, 2);
				anim.setInterval(1);
				return anim;
			}
			case 19: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(225);
				anim.addFrame(224);
				anim.setInterval(1);
				return anim;
			}
			case 21: {
				FrameSequence anim = new FrameSequence();
				// Twelve frames, 119 to 130.
				for (int i = 0; i < 12; ++i) anim.addFrame(119 + i);
				return anim;
			}
			case 22: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(279);
				anim.addFrame(226);
				anim.addFrame(227);
				anim.addFrame(281);
				return anim;
			}
			case 23: {
				FrameSequence anim = new FrameSequence();
				// Three passes of 60, 61, then 66.
				for (int i = 0; i < 3; ++i) emitRange(anim, 60, 2);
				anim.addFrame(66);
				return anim;
			}
			case 24: {
				FrameSequence anim = new FrameSequence();
				for (int i = 0; i < 7; ++i) anim.addFrame(131 + i);
				return anim;
			}
			case 25: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(234);
				anim.addFrame(281);
				for (int i = 0; i < 4; ++i) anim.addFrame(226);
				anim.addFrame(234);
				return anim;
			}
			case 26: {
				FrameSequence anim = new FrameSequence();
				// Adds 67 to 74 and then 73 and 74 again, so the last pair appears twice in a row.
				emitRange(anim, 67, 8);
				emitRange(anim, 73, 2);
				return anim;
			}
			case 27: {
				FrameSequence anim = new FrameSequence();
				// Adds 138 to 151 and ends on 137.
				for (int i = 0; i < 14; ++i) anim.addFrame(138 + i);
				anim.addFrame(137);
				return anim;
			}
			case 28: {
				FrameSequence anim = new FrameSequence();
				// Adds 228 to 233 and then the hand-listed tail, for 16 frames in all.
				for (int i = 0; i < 6; ++i) anim.addFrame(228 + i);
				anim.addFrame(232);
				anim.addFrame(233);
				anim.addFrame(232);
				anim.addFrame(230);
				anim.addFrame(231);
				anim.addFrame(282);
				anim.addFrame(234);
				anim.addFrame(228);
				anim.addFrame(228);
				anim.addFrame(282);
				return anim;
			}
			case 29: {
				FrameSequence anim = new FrameSequence();
				// Four 73, 74 pairs followed by 85 and 86.
				for (int i = 0; i < 4; ++i) emitRange(anim, 73, 2);
				emitRange(anim, 85, 2);
				return anim;
			}
			case 30: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(195);
				anim.addFrame(196);
				for (int i = 0; i < 3; ++i) {
					anim.addFrame(197);
					anim.addFrame(198);
				}
				anim.addFrame(199);
				// Adds 201, 202 and 203 between the two 199s.
				emitRange(anim, 201, 3);
				anim.addFrame(199);
				anim.addFrame(196);
				anim.addFrame(195);
				return anim;
			}
			case 31: {
				FrameSequence anim = new FrameSequence();
				for (int i = 0; i < 6; ++i) anim.addFrame(272 + i);
				anim.addFrame(278);
				anim.addFrame(279);
				anim.addFrame(279);
				anim.addFrame(279);
				anim.addFrame(279);
				return anim;
			}
			case 32: {
				FrameSequence anim = new FrameSequence();
				// Adds 67 and 68, then 67 to 74, then five 73, 74 pairs: 2+8+10 = 20 frames.
				emitRange(anim, 67, 2);
				emitRange(anim, 67, 8);
				for (int i = 0; i < 5; ++i) emitRange(anim, 73, 2);
				return anim;
			}
			case 33: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(216);
				// Adds 216 and then eleven copies of 217, 12 frames in all. Key 34 has the same
				// shape with 297 and 298, and key 35 is twelve copies of 39.
				for (int i = 0; i < 11; ++i) anim.addFrame(217);
				return anim;
			}
			case 34: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(297);
				for (int i = 0; i < 11; ++i) anim.addFrame(298);
				return anim;
			}
			case 35: {
				FrameSequence anim = new FrameSequence();
				for (int i = 0; i < 12; ++i) anim.addFrame(39);
				return anim;
			}
			case 36: {
				// Keys 36 to 38 (state 9) go back to the constructor with true and hold the
				// two-frame runs 213–214, 294–295 and 26–27.
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 213, 2);
				return anim;
			}
			case 37: {
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 294, 2);
				return anim;
			}
			case 38: {
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 26, 2);
				return anim;
			}
			case 39: {
				FrameSequence anim = new FrameSequence();
				// Adds 193, 194, then 193, 193, then 215, 215. Keys 40 and 41 follow the same
				// pattern with 283 and 296, and with 52 and 90.
				emitRange(anim, 193, 2);
				emitRepeat(anim, 193, 2);
				emitRepeat(anim, 215, 2);
				return anim;
			}
			case 40: {
				FrameSequence anim = new FrameSequence();
				emitRange(anim, 283, 2);
				emitRepeat(anim, 283, 2);
				emitRepeat(anim, 296, 2);
				return anim;
			}
			case 41: {
				FrameSequence anim = new FrameSequence();
				emitRange(anim, 52, 2);
				emitRepeat(anim, 52, 2);
				emitRepeat(anim, 90, 2);
				return anim;
			}
			case 79: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(188);
				anim.addFrame(183);
				anim.addFrame(185);
				anim.addFrame(184);
				anim.addFrame(186);
				anim.addFrame(187);
				return anim;
			}
			case 80: {
				FrameSequence anim = new FrameSequence();
				// Adds 268, 269 and 270.
				for (int i = 0; i < 3; ++i) anim.addFrame(268 + i);
				return anim;
			}
			case 81: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(51);
				return anim;
			}
			case 90: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(182);
				anim.addFrame(173);
				anim.addFrame(174);
				anim.addFrame(175);
				// Five 176, 177 pairs. With the four frames before and the three after, this gives
				// 4+10+3 = 17 frames at interval 2.
				for (int i = 0; i < 5; ++i) {
					anim.addFrame(176);
					anim.addFrame(177);
				}
				anim.addFrame(174);
				anim.addFrame(173);
				anim.addFrame(182);
				anim.setInterval(2);
				return anim;
			}
			case 91: {
				// picks one of two sequences at random
				FrameSequence anim = new FrameSequence();
				// The branch is chosen on every call from the parity of randomPositive, so two
				// calls with the same arguments can return different sequences. An even result
				// gives 263, 264, six 265–266 pairs, 264, 263 (16 frames); an odd result gives
				// five 259–260 pairs (10 frames).
				if (GameCanvas.randomPositive() % 2 == 0) {
					anim.addFrame(263);
					anim.addFrame(264);
					for (int i = 0; i < 6; ++i) {
						anim.addFrame(265);
						anim.addFrame(266);
					}
					anim.addFrame(264);
					anim.addFrame(263);
				} else {
					for (int i = 0; i < 5; ++i) {
						anim.addFrame(259);
						anim.addFrame(260);
					}
				}
				// Both branches get interval 2, set once after the if.
				anim.setInterval(2);
				return anim;
			}
			case 92: {
				FrameSequence anim = new FrameSequence();
				// Fifteen frames, 96 to 110.
				emitRange(anim, 96, 15);
				anim.setInterval(1);
				return anim;
			}
			case 99: {
				FrameSequence anim = new FrameSequence();
				// Key 99 equals the even branch of key 91 (263, 264, six 265–266 pairs, 264, 263
				// at interval 2) with no random choice.
				emitRange(anim, 263, 2);
				for (int i = 0; i < 6; ++i) emitRange(anim, 265, 2);
				anim.addFrame(264);
				anim.addFrame(263);
				anim.setInterval(2);
				return anim;
			}
		}
		// Reached for derived keys that have no case, such as 7 or 8 from state 5, or a form
		// outside the listed blocks, such as state 20 with form 5, which gives key 95.
		return null;
	}

	/**
	 * Builds the frame sequence for the given kind and state, or null for an unknown kind.
	 */
	public static FrameSequence createNpcSequence(int kind, int state) {
		// Kinds 5, 8, 9, 11, 13, 14, 15 and 17 ignore state entirely; the other kinds branch on it
		// in an inner switch.
		switch (kind) {
			case 1: {
				// In kinds 1, 2, 3, 4, 7, 10, 12 and 16, any unlisted state takes the default
				// branch. Kind 6 has no default, so an unlisted state there returns an empty
				// sequence rather than null.
				FrameSequence anim = new FrameSequence(true);
				switch (state) {
					case 1: {
						// Three runs of 0 to 3, then 0, then two 5, 6 pairs: 12+1+4 = 17 frames.
						for (int i = 0; i < 3; ++i) emitRange(anim, 0, 4);
						anim.addFrame(0);
						for (int i = 0; i < 2; ++i) emitRange(anim, 5, 2);
						anim.setInterval(1);
						break;
					}
					default: {
						// The default branch calls disableLoop(false) before adding frames and the
						// state 1 branch does not, so the two differ in that setting as well as in
						// their frames.
						anim.disableLoop(false);
						for (int i = 0; i < 5; ++i) anim.addFrame(0);
						anim.addFrame(6);
						// Adds 7 to 19, then five passes of 12 to 19 and one of 12 to 15. After
						// that, 8, 7 and 6 step back down before the closing five 0s, for 71
						// frames in all.
						emitRange(anim, 7, 13);
						for (int i = 0; i < 5; ++i) emitRange(anim, 12, 8);
						emitRange(anim, 12, 4);
						anim.addFrame(8);
						anim.addFrame(7);
						anim.addFrame(6);
						for (int i = 0; i < 5; ++i) anim.addFrame(0);
						break;
					}
				}
				return anim;
			}
			case 2: {
				FrameSequence anim = new FrameSequence(true);
				switch (state) {
					case 1: {
						// Four passes over 42 to 47 (24 frames), then 42, then two 48, 49 pairs.
						for (int i = 0; i < 4; ++i) for (int j = 0; j < 6; ++j) anim.addFrame(42 + j);
						anim.addFrame(42);
						for (int i = 0; i < 2; ++i) for (int j = 0; j < 2; ++j) anim.addFrame(48 + j);
						anim.setInterval(1);
						break;
					}
					case 3: {
						anim.addFrame(52);
						break;
					}
					// State 21 is the default branch without the leading sixteen and trailing
					// twenty copies of 42: 51, then 50 to 54, then five 52s.
					case 21: {
						anim.disableLoop(false);
						anim.addFrame(51);
						emitRange(anim, 50, 5);
						emitRepeat(anim, 52, 5);
						break;
					}
					default: {
						anim.disableLoop(false);
						emitRepeat(anim, 42, 16);
						anim.addFrame(51);
						emitRange(anim, 50, 5);
						emitRepeat(anim, 52, 5);
						emitRepeat(anim, 42, 20);
						break;
					}
				}
				return anim;
			}
			case 3: {
				FrameSequence anim = new FrameSequence(true);
				switch (state) {
					case 1: {
						for (int i = 0; i < 6; ++i) anim.addFrame(64 + i);
						anim.addFrame(68);
						anim.addFrame(69);
						// insertFrame runs after all eight adds, so it acts on the finished list
						// 64 to 69, 68, 69. Kind 12 state 1 does the same with 194.
						anim.insertFrame(4, 64);
						anim.setInterval(1);
						break;
					}
					default: {
						anim.addFrame(70);
						anim.addFrame(71);
						break;
					}
				}
				return anim;
			}
			case 4: {
				FrameSequence anim = new FrameSequence(true);
				switch (state) {
					case 1: {
						// Three passes of 72 to 75, then 72, then 76, 77, 78, 77, 76.
						for (int i = 0; i < 3; ++i) for (int j = 0; j < 4; ++j) anim.addFrame(72 + j);
						anim.addFrame(72);
						for (int i = 0; i < 3; ++i) anim.addFrame(76 + i);
						anim.addFrame(77);
						anim.addFrame(76);
						anim.setInterval(1);
						break;
					}
					default: {
						anim.disableLoop(false);
						emitRepeat(anim, 72, 5);
						for (int i = 0; i < 2; ++i) emitRange(anim, 79, 2);
						emitRange(anim, 81, 2);
						// Seven passes add 83, 83, 84, 84, giving 28 frames between the 81, 82 run
						// and the closing 83, 81, 79 and five 72s.
						for (int i = 0; i < 7; ++i) {
							emitRepeat(anim, 83, 2);
							emitRepeat(anim, 84, 2);
						}
						anim.addFrame(83);
						anim.addFrame(81);
						anim.addFrame(79);
						emitRepeat(anim, 72, 5);
						break;
					}
				}
				return anim;
			}
			case 5: {
				FrameSequence anim = new FrameSequence(true);
				// Adds 95, 96, 97, 96 at interval 2.
				for (int i = 0; i < 3; ++i) anim.addFrame(95 + i);
				anim.addFrame(96);
				anim.setInterval(2);
				return anim;
			}
			case 6: {
				FrameSequence anim = new FrameSequence(true);
				// Only states 1, 2, 11, 12, 13 and 14 add frames; any other state leaves the
				// sequence empty.
				switch (state) {
					case 1: {
						for (int i = 0; i < 4; ++i) anim.addFrame(104 + i);
						anim.setInterval(2);
						break;
					}
					case 2: {
						anim.disableLoop(false);
						emitRepeat(anim, 108, 2);
						// After two 108s, adds 108 to 134 (27 frames), then four more 108s.
						emitRange(anim, 108, 27);
						emitRepeat(anim, 108, 4);
						break;
					}
					case 11: {
						anim.disableLoop(false);
						// States 11, 12 and 13 each add five two-frame pairs starting at 102, 100
						// and 98; for example, state 12 gives 100, 101 five times.
						for (int i = 0; i < 5; ++i) emitRange(anim, 102, 2);
						anim.setInterval(2);
						break;
					}
					case 12: {
						anim.disableLoop(false);
						for (int i = 0; i < 5; ++i) emitRange(anim, 100, 2);
						anim.setInterval(2);
						break;
					}
					case 13: {
						anim.disableLoop(false);
						for (int i = 0; i < 5; ++i) emitRange(anim, 98, 2);
						anim.setInterval(2);
						break;
					}
					case 14: {
						anim.disableLoop(false);
						// Five 135s, then 136 to 141, then five 135s.
						emitRepeat(anim, 135, 5);
						emitRange(anim, 136, 6);
						emitRepeat(anim, 135, 5);
						break;
					}
				}
				return anim;
			}
			case 7: {
				FrameSequence anim = new FrameSequence(true);
				switch (state) {
					case 1: {
						for (int i = 0; i < 4; ++i) anim.addFrame(142 + i);
						anim.setInterval(2);
						break;
					}
					default: {
						anim.disableLoop(false);
						for (int i = 0; i < 5; ++i) anim.addFrame(142);
						for (int i = 0; i < 3; ++i) anim.addFrame(146);
						for (int i = 0; i < 4; ++i) anim.addFrame(147);
						for (int i = 0; i < 5; ++i) anim.addFrame(142);
						break;
					}
				}
				return anim;
			}
			case 8: {
				FrameSequence anim = new FrameSequence(true);
				for (int i = 0; i < 8; ++i) anim.addFrame(149 + i);
				anim.setInterval(2);
				return anim;
			}
			case 9: {
				FrameSequence anim = new FrameSequence(true);
				for (int i = 0; i < 4; ++i) anim.addFrame(157 + i);
				anim.setInterval(3);
				return anim;
			}
			case 10: {
				FrameSequence anim = new FrameSequence(true);
				switch (state) {
					case 1: {
						// Adds 161, 162, 161, 162, then 163, 162.
						for (int i = 0; i < 2; ++i) for (int j = 0; j < 2; ++j) anim.addFrame(161 + j);
						anim.addFrame(163);
						anim.addFrame(162);
						anim.setInterval(1);
						break;
					}
					// State 4 does not call disableLoop, unlike the default. It adds twelve 161s,
					// then 178, 177, 178.
					case 4: {
						emitRepeat(anim, 161, 12);
						anim.addFrame(178);
						emitRange(anim, 177, 2);
						break;
					}
					default: {
						anim.disableLoop(false);
						emitRepeat(anim, 161, 5);
						// Adds 164 to 167 twice, then 168 to 175, three 175s and 176. After that
						// come two passes of 161, 177, 178 and the closing five 161s.
						emitRange(anim, 164, 4);
						emitRange(anim, 164, 4);
						emitRange(anim, 168, 8);
						emitRepeat(anim, 175, 3);
						anim.addFrame(176);
						for (int i = 0; i < 2; ++i) {
							anim.addFrame(161);
							emitRange(anim, 177, 2);
						}
						emitRepeat(anim, 161, 5);
						break;
					}
				}
				return anim;
			}
			case 11: {
				FrameSequence anim = new FrameSequence(true);
				for (int i = 0; i < 3; ++i) anim.addFrame(188 + i);
				// Adds 188, 189, 190, then 191, 192 twice, then 193.
				for (int i = 0; i < 2; ++i) for (int j = 0; j < 2; ++j) anim.addFrame(191 + j);
				anim.addFrame(193);
				anim.setInterval(1);
				return anim;
			}
			case 12: {
				FrameSequence anim = new FrameSequence(true);
				switch (state) {
					case 1: {
						for (int i = 0; i < 6; ++i) anim.addFrame(194 + i);
						anim.addFrame(198);
						anim.addFrame(199);
						anim.insertFrame(4, 194);
						anim.setInterval(2);
						break;
					}
					default: {
						anim.disableLoop(false);
						emitRepeat(anim, 194, 5);
						emitRange(anim, 200, 3);
						anim.addFrame(201);
						anim.addFrame(203);
						// Each of eight passes adds 201, 202, 204, 201, giving 32 frames after 200
						// to 202, 201 and 203.
						for (int i = 0; i < 8; ++i) {
							emitRange(anim, 201, 2);
							anim.addFrame(204);
							anim.addFrame(201);
						}
						anim.addFrame(201);
						anim.addFrame(205);
						anim.addFrame(200);
						emitRepeat(anim, 194, 5);
						break;
					}
				}
				return anim;
			}
			case 13: {
				FrameSequence anim = new FrameSequence(true);
				for (int i = 0; i < 4; ++i) anim.addFrame(220 + i);
				anim.setInterval(2);
				return anim;
			}
			case 14: {
				FrameSequence anim = new FrameSequence(true);
				anim.addFrame(179);
				anim.addFrame(180);
				return anim;
			}
			case 15: {
				FrameSequence anim = new FrameSequence();
				for (int i = 0; i < 5; ++i) anim.addFrame(57);
				emitRange(anim, 58, 2);
				// Six passes of 60 to 63, between the 58, 59 lead-in and the 59, 58 lead-out.
				for (int i = 0; i < 6; ++i) emitRange(anim, 60, 4);
				anim.addFrame(59);
				anim.addFrame(58);
				for (int i = 0; i < 5; ++i) anim.addFrame(57);
				return anim;
			}
			case 16: {
				FrameSequence anim = new FrameSequence(true);
				switch (state) {
					case 4: {
						// State 4 keeps the constructor setting and adds fourteen 181s, then four
						// 187s.
						emitRepeat(anim, 181, 14);
						emitRepeat(anim, 187, 4);
						break;
					}
					default: {
						anim.disableLoop(false);
						emitRepeat(anim, 181, 5);
						// Four passes of 182 to 185, then 186, 186, 181.
						for (int i = 0; i < 4; ++i) emitRange(anim, 182, 4);
						anim.addFrame(186);
						anim.addFrame(186);
						anim.addFrame(181);
						emitRepeat(anim, 187, 5);
						break;
					}
				}
				return anim;
			}
			case 17: {
				FrameSequence anim = new FrameSequence();
				// Five 89s, then 90 and 91, then eight 92s, then five 89s.
				emitRepeat(anim, 89, 5);
				emitRange(anim, 90, 2);
				emitRepeat(anim, 92, 8);
				emitRepeat(anim, 89, 5);
				return anim;
			}
		}
		return null;
	}

	/**
	 * Builds the frame sequence for the given kind and state (1..5), or null for an unknown kind.
	 */
	public static FrameSequence createEnemySequence(int kind, int state) {
		// Every kind tests state 1 to 5 with the same if chain. A state outside that range, or one
		// a kind omits (3 for kinds 4, 16 and 17), adds no frames and returns an empty sequence
		// rather than null.
		switch (kind) {
			case 1: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					// State 1 gives 31 to 34.
					emitRange(anim, 31, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					emitRange(anim, 29, 2);
					anim.setInterval(1);
				} else if (state == 3) {
					anim.addFrame(18);
				} else if (state == 4) {
					anim.disableLoop(false);
					// Four 1, 2 pairs.
					for (int i = 0; i < 4; ++i) emitRange(anim, 1, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					// Adds 5 to 12, then three 11, 12 pairs.
					emitRange(anim, 5, 8);
					for (int i = 0; i < 3; ++i) emitRange(anim, 11, 2);
				}
				return anim;
			}
			case 2: {
				FrameSequence anim = new FrameSequence(true);
				// States 1 and 2 share the pair 68, 69.
				if (state == 1 || state == 2) {
					anim.addFrame(68);
					anim.addFrame(69);
					anim.setInterval(1);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 56, 12);
					anim.setInterval(1);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 2; ++i) emitRange(anim, 37, 3);
				} else if (state == 5) {
					anim.disableLoop(false);
					// Adds 42, 43, 44 and then 49 to 53, so frames 45 to 48 are not included.
					emitRange(anim, 42, 3);
					emitRange(anim, 49, 5);
				}
				return anim;
			}
			case 3: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 116, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					emitRange(anim, 104, 6);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 92, 11);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 2; ++i) emitRange(anim, 71, 4);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 81, 10);
					emitRange(anim, 89, 2);
				}
				return anim;
			}
			case 4: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 141, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					emitRange(anim, 136, 5);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 2; ++i) emitRange(anim, 121, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 121, 14);
				}
				return anim;
			}
			case 5: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRepeat(anim, 170, 10);
					anim.addFrame(171);
				} else if (state == 2) {
					emitRange(anim, 162, 8);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 156, 6);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 2; ++i) emitRange(anim, 146, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 146, 9);
				}
				return anim;
			}
			case 6: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 218, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					emitRange(anim, 206, 4);
				} else if (state == 3) {
					// Kind 6 states 3 to 5 replace the sequence made with true by one from the
					// no-argument constructor, where the other kinds call disableLoop(false)
					// instead.
					anim = new FrameSequence();
					emitRange(anim, 196, 9);
				} else if (state == 4) {
					anim = new FrameSequence();
					emitRange(anim, 173, 6);
				} else if (state == 5) {
					anim = new FrameSequence();
					emitRange(anim, 177, 18);
				}
				return anim;
			}
			case 7: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 260, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					emitRange(anim, 248, 4);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 240, 7);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 2; ++i) emitRange(anim, 227, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 227, 12);
				}
				return anim;
			}
			case 8: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 304, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					emitRange(anim, 292, 6);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 283, 8);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 4; ++i) emitRange(anim, 265, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					// Adds 265 to 269 and then 274 to 281.
					emitRange(anim, 265, 5);
					emitRange(anim, 274, 8);
				}
				return anim;
			}
			case 9: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 345, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					emitRange(anim, 341, 4);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 334, 7);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 4; ++i) emitRange(anim, 309, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 313, 10);
					emitRange(anim, 329, 4);
				}
				return anim;
			}
			case 10: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 390, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					emitRange(anim, 388, 2);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 371, 17);
				} else if (state == 4) {
					anim.disableLoop(false);
					emitRange(anim, 354, 2);
					for (int i = 0; i < 3; ++i) emitRange(anim, 356, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 354, 16);
				}
				return anim;
			}
			case 11: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 425, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					// States 1 and 2 of kind 11 build identical sequences. The same holds for kind
					// 13 (524 to 531) and for kinds 15 to 17, where both states give a single
					// frame.
					emitRange(anim, 425, 4);
					anim.setInterval(1);
				} else if (state == 3) {
					anim.disableLoop(false);
					// Adds 425 to 428 twice, then 420, 421, nine 421s, then 425 to 428 twice:
					// 8+2+9+8 = 27 frames.
					for (int i = 0; i < 2; ++i) emitRange(anim, 425, 4);
					emitRange(anim, 420, 2);
					emitRepeat(anim, 421, 9);
					for (int i = 0; i < 2; ++i) emitRange(anim, 425, 4);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 2; ++i) emitRange(anim, 402, 3);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 402, 10);
				}
				return anim;
			}
			case 12: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 482, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					emitRange(anim, 470, 6);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 451, 18);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 6; ++i) emitRange(anim, 430, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 433, 17);
				}
				return anim;
			}
			case 13: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 524, 8);
				} else if (state == 2) {
					emitRange(anim, 524, 8);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 517, 7);
					// Adds 517 to 523, then 518 to 523, then 517 to 523 again.
					emitRange(anim, 518, 6);
					emitRange(anim, 517, 7);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 2; ++i) emitRange(anim, 498, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 498, 13);
				}
				return anim;
			}
			case 14: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 582, 4);
					anim.setInterval(1);
				} else if (state == 2) {
					emitRange(anim, 570, 6);
				} else if (state == 3) {
					anim.disableLoop(false);
					// Adds 548 to 560, then 549 to 552, and ends on 548.
					emitRange(anim, 548, 13);
					emitRange(anim, 549, 4);
					anim.addFrame(548);
				} else if (state == 4) {
					anim.disableLoop(false);
					for (int i = 0; i < 4; ++i) emitRange(anim, 532, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 533, 14);
				}
				return anim;
			}
			case 15: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					// emitRange with count 1 adds just frame 40.
					emitRange(anim, 40, 1);
				} else if (state == 2) {
					emitRange(anim, 40, 1);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 40, 5);
				} else if (state == 4) {
					anim.disableLoop(false);
					emitRange(anim, 33, 6);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 33, 6);
				}
				return anim;
			}
			case 16: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 60, 1);
				} else if (state == 2) {
					emitRange(anim, 60, 1);
				} else if (state == 4) {
					anim.disableLoop(false);
					emitRange(anim, 61, 6);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 61, 6);
				}
				return anim;
			}
			case 17: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 71, 1);
				} else if (state == 2) {
					emitRange(anim, 71, 1);
				} else if (state == 4) {
					anim.disableLoop(false);
					// Adds 71, 72, 73 twice; state 5 builds the same six frames.
					emitRange(anim, 71, 3);
					emitRange(anim, 71, 3);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 71, 3);
					emitRange(anim, 71, 3);
				}
				return anim;
			}
		}
		return null;
	}

	/**
	 * Builds the frame sequence for the given kind; state is used as a count or frame offset.
	 * Returns null for an unknown kind.
	 */
	public static FrameSequence createMapObjectSequence(int kind, int state) {
		// Kinds 2, 6, 7, 18, 19 and 20 rotate a run of frames so that it starts state frames in:
		// the part from base+state to the end comes first, then base up to base+state−1. state
		// must lie between 0 and the run length. Beyond that, the first call gets a negative count
		// and adds nothing, while the second runs past the end of the run.
		switch (kind) {
			case 1: {
				FrameSequence anim = new FrameSequence(true);
				int i;
				// Adds state leading copies of frame 0, then five 1s and 2 to 5. A state of 0 or
				// below adds no leading frames.
				for (i = 0; i < state; ++i) anim.addFrame(0);
				for (i = 0; i < 5; ++i) anim.addFrame(1);
				emitRange(anim, 2, 4);
				return anim;
			}
			case 2: {
				FrameSequence anim = new FrameSequence(true);
				// Six-frame run 8 to 13. State 2 gives 10, 11, 12, 13, 8, 9, and state 0 gives 8
				// to 13, with the second call adding nothing.
				emitRange(anim, state + 8, 6 - state);
				emitRange(anim, 8, state);
				anim.setInterval(3);
				return anim;
			}
			case 3: {
				FrameSequence anim = new FrameSequence(true);
				// A single frame offset by state: state 0 gives 6 and state 3 gives 9.
				anim.addFrame(state + 6);
				return anim;
			}
			case 4: {
				FrameSequence anim = new FrameSequence();
				// Each of 26, 27 and 28 appears state times, then five 26s follow. For example,
				// state 2 gives 26, 26, 27, 27, 28, 28 and then five 26s.
				emitRepeat(anim, 26, state);
				emitRepeat(anim, 27, state);
				emitRepeat(anim, 28, state);
				emitRepeat(anim, 26, 5);
				return anim;
			}
			case 6: {
				FrameSequence anim = new FrameSequence(true);
				// Four-frame run 15 to 18; state 1 gives 16, 17, 18, 15.
				emitRange(anim, state + 15, 4 - state);
				emitRange(anim, 15, state);
				anim.setInterval(1);
				return anim;
			}
			case 7: {
				FrameSequence anim = new FrameSequence(true);
				// Same rotation over the run 19 to 22.
				emitRange(anim, state + 19, 4 - state);
				emitRange(anim, 19, state);
				anim.setInterval(1);
				return anim;
			}
			case 8: {
				FrameSequence anim = new FrameSequence(true);
				anim.addFrame(30);
				return anim;
			}
			case 9: {
				FrameSequence anim = new FrameSequence(true);
				// Adds state pairs of 23, 24, then 25; state 0 gives just 25.
				for (int i = 0; i < state; ++i) emitRange(anim, 23, 2);
				anim.addFrame(25);
				anim.setInterval(1);
				return anim;
			}
			case 11: {
				FrameSequence anim = new FrameSequence(true);
				anim.addFrame(14);
				return anim;
			}
			case 14: {
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 48, 2);
				anim.setInterval(2);
				return anim;
			}
			case 15: {
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 53, 3);
				// Adds 53, 54, 55, 53, 53 at interval 4.
				emitRepeat(anim, 53, 2);
				anim.setInterval(4);
				return anim;
			}
			case 16: {
				FrameSequence anim = new FrameSequence(true);
				anim.addFrame(47);
				return anim;
			}
			case 17: {
				FrameSequence anim = new FrameSequence(true);
				anim.addFrame(59);
				return anim;
			}
			case 20: {
				FrameSequence anim = new FrameSequence(true);
				// Five-frame run 110 to 114; state 3 gives 113, 114, 110, 111, 112.
				emitRange(anim, state + 110, 5 - state);
				emitRange(anim, 110, state);
				return anim;
			}
			case 19: {
				FrameSequence anim = new FrameSequence(true);
				// Two-frame run 67, 68; state 1 gives 68, 67.
				emitRange(anim, state + 67, 2 - state);
				emitRange(anim, 67, state);
				anim.setInterval(3);
				return anim;
			}
			case 18: {
				FrameSequence anim = new FrameSequence(true);
				// Three-frame run 85 to 87; state 1 gives 86, 87, 85.
				emitRange(anim, state + 85, 3 - state);
				emitRange(anim, 85, state);
				anim.setInterval(2);
				return anim;
			}
			case 21: {
				FrameSequence anim = new FrameSequence(true);
				// State 0 gives the single frame 107. Any other state, negatives included, gives
				// the longer list and calls disableLoop(false).
				if (state == 0) {
					emitRange(anim, 107, 1);
				} else {
					anim.disableLoop(false);
					emitRepeat(anim, 107, 2);
					emitRepeat(anim, 108, 9);
					emitRange(anim, 108, 2);
					emitRange(anim, 108, 2);
				}
				return anim;
			}
			case 29: {
				FrameSequence anim = new FrameSequence(true);
				// A single frame offset by state, starting at 69 for state 0.
				anim.addFrame(state + 69);
				return anim;
			}
			case 28: {
				FrameSequence anim = new FrameSequence(true);
				// Same pattern as kind 21: state 0 gives frame 90 alone, and any other state gives
				// 90 to 93.
				if (state == 0) {
					emitRange(anim, 90, 1);
				} else {
					anim.disableLoop(false);
					emitRange(anim, 90, 4);
				}
				return anim;
			}
			case 25: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 0) {
					emitRange(anim, 94, 1);
				} else {
					anim.disableLoop(false);
					emitRange(anim, 94, 13);
				}
				return anim;
			}
		}
		// Reached for kinds without a case, for example 5, 10, 12, 13, 22 to 24, 26, 27, or any
		// kind of 0 or below.
		return null;
	}

	/**
	 * Builds the frame sequence for the given kind and state, or null for an unknown kind.
	 */
	public static FrameSequence createBossSequence(int kind, int state) {
		// Each test is an equality, so the order of the state checks has no effect on the result.
		// A state a kind does not test (7 for kinds 1 and 2, 6 for kinds 3 and 5) gives an empty
		// sequence.
		switch (kind) {
			case 1: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 54, 6);
				} else if (state == 2) {
					emitRange(anim, 48, 6);
				} else if (state == 5) {
					anim.disableLoop(false);
					// Adds 1 to 7, then five 21s; state 6 covers 1 to 21 in one run.
					emitRange(anim, 1, 7);
					emitRepeat(anim, 21, 5);
				} else if (state == 6) {
					anim.disableLoop(false);
					emitRange(anim, 1, 21);
				} else if (state == 8) {
					anim.disableLoop(false);
					emitRange(anim, 41, 6);
				} else if (state == 3) {
					anim.disableLoop(false);
					// Adds 23, 24, 23, 24, 23.
					emitRange(anim, 23, 2);
					emitRange(anim, 23, 2);
					anim.addFrame(23);
				} else if (state == 4) {
					anim.disableLoop(false);
					emitRange(anim, 23, 2);
					emitRange(anim, 27, 10);
				}
				return anim;
			}
			case 2: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 39, 14);
					anim.setInterval(2);
				} else if (state == 2) {
					anim.disableLoop(false);
					// Kind 2 state 6 is state 2's eighteen 39s followed by state 5's 0 to 9.
					emitRepeat(anim, 39, 18);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 0, 10);
				} else if (state == 6) {
					anim.disableLoop(false);
					emitRepeat(anim, 39, 18);
					emitRange(anim, 0, 10);
				} else if (state == 8) {
					anim.disableLoop(false);
					emitRange(anim, 32, 7);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 17, 2);
				} else if (state == 4) {
					anim.disableLoop(false);
					emitRange(anim, 17, 15);
				}
				return anim;
			}
			case 3: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1 || state == 2) {
					emitRange(anim, 53, 2);
				} else if (state == 5) {
					anim.disableLoop(false);
					// Adds 33 pairs of 1, 2 (66 frames), then 10 pairs of 5, 6 (20 frames).
					for (int i = 0; i < 33; ++i) emitRange(anim, 1, 2);
					for (int i = 0; i < 10; ++i) emitRange(anim, 5, 2);
				} else if (state == 7) {
					anim.disableLoop(false);
					for (int i = 0; i < 4; ++i) emitRange(anim, 1, 2);
					for (int i = 0; i < 10; ++i) emitRange(anim, 5, 2);
					for (int i = 0; i < 4; ++i) emitRange(anim, 7, 2);
					for (int i = 0; i < 25; ++i) emitRange(anim, 5, 2);
				} else if (state == 8) {
					anim.disableLoop(false);
					emitRange(anim, 36, 17);
				} else if (state == 3) {
					anim.disableLoop(false);
					emitRange(anim, 12, 5);
				} else if (state == 4) {
					anim.disableLoop(false);
					// Adds 12 to 23, then 24, then 20 to 23, then 20 to 29.
					emitRange(anim, 12, 12);
					anim.addFrame(24);
					emitRange(anim, 20, 4);
					emitRange(anim, 20, 10);
				}
				return anim;
			}
			case 4: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 51, 6);
				} else if (state == 2) {
					emitRange(anim, 35, 4);
					anim.setInterval(1);
				} else if (state == 5) {
					anim.disableLoop(false);
					emitRange(anim, 40, 11);
				} else if (state == 6) {
					anim.disableLoop(false);
					emitRange(anim, 58, 13);
					// insertFrame runs after the 13 frames 58 to 70 are in place.
					anim.insertFrame(7, 65);
				} else if (state == 7) {
					anim.disableLoop(false);
					emitRange(anim, 71, 10);
				} else if (state == 8) {
					anim.disableLoop(false);
					emitRange(anim, 23, 12);
					emitRepeat(anim, 28, 3);
				} else if (state == 3) {
					anim.disableLoop(false);
					// Four 9, 10 pairs form an 8-frame list, and insertFrame(4, 8) then acts on
					// that list.
					for (int i = 0; i < 4; ++i) emitRange(anim, 9, 2);
					anim.insertFrame(4, 8);
				} else if (state == 4) {
					anim.disableLoop(false);
					emitRepeat(anim, 15, 3);
					emitRange(anim, 15, 7);
					emitRange(anim, 20, 2);
				}
				return anim;
			}
			case 5: {
				FrameSequence anim = new FrameSequence(true);
				if (state == 1) {
					emitRange(anim, 69, 4);
				} else if (state == 2) {
					emitRange(anim, 52, 4);
				} else if (state == 5) {
					anim.disableLoop(false);
					// Adds 39, then 40 to 42 twice, 43 to 47 twice, 48 to 50, and 39 again.
					anim.addFrame(39);
					emitRange(anim, 40, 3);
					emitRange(anim, 40, 3);
					emitRange(anim, 43, 5);
					emitRange(anim, 43, 5);
					emitRange(anim, 48, 3);
					anim.addFrame(39);
				} else if (state == 7) {
					anim.disableLoop(false);
					emitRange(anim, 58, 10);
					anim.addFrame(64);
				} else if (state == 8) {
					anim.disableLoop(false);
					anim.addFrame(19);
					emitRange(anim, 20, 3);
					emitRange(anim, 20, 3);
					emitRange(anim, 26, 12);
					anim.addFrame(19);
				} else if (state == 3) {
					anim.disableLoop(false);
					for (int i = 0; i < 2; ++i) {
						// Two passes of 1, 2, 1.
						emitRange(anim, 1, 2);
						anim.addFrame(1);
					}
				} else if (state == 4) {
					anim.disableLoop(false);
					emitRange(anim, 1, 3);
					emitRange(anim, 1, 3);
					emitRange(anim, 7, 9);
					// Adds 1 to 3 twice, then 7 to 15, then twenty 15s.
					emitRepeat(anim, 15, 20);
				}
				return anim;
			}
		}
		return null;
	}

	/**
	 * Builds the frame sequence for the given kind, or null for an unknown kind.
	 */
	public static FrameSequence createProjectileSequence(int kind) {
		// Cases are not in numeric order, but only the kind value matters. Every kind from 1 to 12
		// has a case, and any other kind returns null.
		switch (kind) {
			case 2: {
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 256, 2);
				return anim;
			}
			case 11: {
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 39, 1);
				return anim;
			}
			case 7: {
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 53, 6);
				// Adds 53 to 58, then insertFrame(1, 53) on that 6-frame list.
				anim.insertFrame(1, 53);
				return anim;
			}
			case 3: {
				FrameSequence anim = new FrameSequence(true);
				anim.addFrame(37);
				return anim;
			}
			case 4: {
				FrameSequence anim = new FrameSequence();
				// Frame 0 separates each group: 0, 1, 0, three 2, 3 pairs, 0, 4, 5, 0, three 6, 7
				// pairs, 0.
				emitRange(anim, 0, 2);
				anim.addFrame(0);
				for (int i = 0; i < 3; ++i) emitRange(anim, 2, 2);
				anim.addFrame(0);
				emitRange(anim, 4, 2);
				anim.addFrame(0);
				for (int i = 0; i < 3; ++i) emitRange(anim, 6, 2);
				anim.addFrame(0);
				return anim;
			}
			case 1: {
				FrameSequence anim = new FrameSequence();
				emitRange(anim, 168, 3);
				// Adds 168, 169, 170, then insertFrame(1, 168) on that 3-frame list.
				anim.insertFrame(1, 168);
				return anim;
			}
			case 6: {
				FrameSequence anim = new FrameSequence();
				anim.addFrame(35);
				emitRange(anim, 34, 2);
				// Adds 35, 34, 35, 34, 34, 34.
				emitRepeat(anim, 34, 3);
				return anim;
			}
			case 5: {
				FrameSequence anim = new FrameSequence(true);
				for (int i = 0; i < 4; ++i) emitRange(anim, 16, 2);
				return anim;
			}
			case 9: {
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 93, 2);
				return anim;
			}
			case 10: {
				FrameSequence anim = new FrameSequence();
				emitRepeat(anim, 148, 7);
				return anim;
			}
			case 8: {
				FrameSequence anim = new FrameSequence(true);
				emitRange(anim, 55, 2);
				return anim;
			}
			case 12: {
				FrameSequence anim = new FrameSequence();
				// Adds 567, 568, then 568 again, then 563 to 566.
				emitRange(anim, 567, 2);
				anim.addFrame(568);
				emitRange(anim, 563, 4);
				return anim;
			}
		}
		return null;
	}

	/** Adds the frames start .. start + count - 1. */
	private static void emitRange(FrameSequence anim, int start, int count) {
		// A count of 0 or below adds nothing, which the map-object rotations rely on when state is
		// 0. For example, (91, 4) adds 91, 92, 93, 94.
		for (int i = 0; i < count; ++i) anim.addFrame(start + i);
	}
	/** Adds the same frame count times. */
	private static void emitRepeat(FrameSequence anim, int frame, int count) {
		// A count of 0 or below adds nothing, so map-object kind 4 with state 0 skips straight to
		// the five 26s.
		for (int i = 0; i < count; ++i) anim.addFrame(frame);
	}
    
    
}
