/*
 * Frames are added to an int array of group indices and drawn one call at a time. Each
 * playAnchored call first runs advance. advance reads the group at index, counts ticks against
 * interval and moves index, wrapping to 0 and, if not looping, setting finished. The call then
 * selects that group on the target cache and draws it, offset by an anchor that depends on the
 * transform. While paused, frames still advance but nothing is drawn. While stopped, the current
 * frame is drawn but index and elapsed stay put. play and playTransformed pass paletteMode -1 and
 * percent 100.
 */
package game.actor;

import app.codec.cache.GroupCache;

/**
 * Plays a list of sprite group indices on a target GroupCache; setSprite must be called before
 * playing.
 */
public final class FrameSequence {

	private boolean looping;
	/**
	 * Capacity starts at 10 and grows by 5. Only the first frameCount entries hold frames.
	 */
	private int[] frames;
	private int frameCount;
	private int index;
	/**
	 * With 0, index moves on every advance. With n above 0, each frame lasts n + 1 advances:
	 * interval 2 lets tick reach 0, 1, 2, and the third call steps the index.
	 */
	private int interval;

	/** ticks spent on the current frame */
	private int tick;
	private int currentFrame;
	/**
	 * Counts the advances that got past the stopped check. seek overwrites it.
	 */
	private int elapsed;
	private GroupCache target;
	private boolean paused;
	private boolean stopped;

	/** set once a non-looping sequence has played through */
	private boolean finished;

	{
		frames = new int[10];
		finished = false;
	}

	public FrameSequence() {
	}

	/**
	 * Sets looping to true whatever flag is passed. The default constructor leaves looping false.
	 */
	public FrameSequence(boolean flag) {
		finished = false;
		looping = true;
	}

	public final void addFrame(int group) {
		// When the count exceeds capacity, the array grows by 5 and the old entries are copied in
		// order. The 11th frame gives a 15-slot array.
		frameCount++;
		if (frameCount > frames.length) {
			int oldFrames[] = frames;
			frames = new int[oldFrames.length + 5];
			for (int j = 0; j < oldFrames.length; j++) {
				frames[j] = oldFrames[j];
			}

		}
		frames[frameCount - 1] = group;
	}

	/**
	 * Inserts group at position and shifts the later frames right. A negative position is clamped
	 * to 0, but a position past the end is not clamped before frames[position] is written.
	 */
	public final void insertFrame(int position, int group) {
		frameCount++;
		int oldFrames[] = frames;
		if (frameCount > frames.length) {
			frames = new int[oldFrames.length + 5];
		} else {
			// A new array is allocated even when there is room, so the shift below reads from
			// oldFrames and never overwrites entries it still needs.
			frames = new int[oldFrames.length];
		}
		if (position < 0) {
			position = 0;
		}
		for (int k = 0; k < position; k++) {
			frames[k] = oldFrames[k];
		}

		frames[position] = group;
		if (position > frameCount - 1) {
			position = frameCount - 1;
		}
		for (int l = position + 1; l < frameCount; l++) {
			frames[l] = oldFrames[l - 1];
		}

	}

	public final boolean advance() {
		if (finished) {
			return false;
		}
		// currentFrame is refreshed before the stopped check, so a stopped sequence keeps drawing
		// the frame at index.
		currentFrame = frames[index];
		if (stopped) {
			return true;
		}
		if (interval > 0) {
			if (tick >= interval) {
				index++;
				tick = 0;
			} else {
				tick++;
			}
		} else {
			index++;
		}
		// On the wrapping call, currentFrame already holds the last frame, so that frame is still
		// drawn. After that, finished makes advance return false and nothing more is drawn.
		if (index >= frameCount) {
			index = 0;
			if (!looping) {
				finished = true;
			}
		}
		elapsed++;
		return true;
	}

	public final void play(int x, int y) {
		playAnchored(x, y, -1, 100, 0);
	}

	public final void playTransformed(int x, int y, int transform) {
		playAnchored(x, y, -1, 100, transform);
	}

	public final void playAnchored(int x, int y, int paletteMode, int percent, int transform) {
		if (!advance()) {
			return;
		}
		if (paused) {
			return;
		}
		int offsetX = 0;
		int offsetY = 0;
		GroupCache spriteData = target;
		spriteData.selectGroup(currentFrame);
		// The transform picks the anchor offsets; cases 4..7 swap the x and y sources, consistent
		// with rotated transforms.
		switch (transform) {
		case 0: // '\0'
			offsetX = spriteData.getCurrentAnchorX();
			offsetY = spriteData.getCurrentAnchorY();
			break;

		case 1: // '\001'
			offsetX = spriteData.getCurrentAnchorX();
			offsetY = spriteData.getCurrentHeight() - spriteData.getCurrentAnchorY();
			break;

		case 2: // '\002'
			offsetX = spriteData.getCurrentWidth() - spriteData.getCurrentAnchorX();
			offsetY = spriteData.getCurrentAnchorY();
			break;

		case 3: // '\003'
			offsetX = spriteData.getCurrentWidth() - spriteData.getCurrentAnchorX();
			offsetY = spriteData.getCurrentHeight() - spriteData.getCurrentAnchorY();
			break;

		case 4: // '\004'
			offsetY = spriteData.getCurrentAnchorX();
			offsetX = spriteData.getCurrentAnchorY();
			break;

		case 5: // '\005'
			offsetY = spriteData.getCurrentAnchorX();
			offsetX = spriteData.getCurrentHeight() - spriteData.getCurrentAnchorY();
			break;

		case 6: // '\006'
			offsetY = spriteData.getCurrentWidth() - spriteData.getCurrentAnchorX();
			offsetX = spriteData.getCurrentAnchorY();
			break;

		case 7: // '\007'
			offsetY = spriteData.getCurrentWidth() - spriteData.getCurrentAnchorX();
			offsetX = spriteData.getCurrentHeight() - spriteData.getCurrentAnchorY();
			break;

		default:
			offsetX = spriteData.getCurrentAnchorX();
			offsetY = spriteData.getCurrentAnchorY();
			break;
		}
		// Subtracting the offset puts the transformed anchor at (x, y). For transform 2 with width
		// 30 and anchorX 10, offsetX is 20.
		spriteData.renderCurrentScaled(x - offsetX, y - offsetY, transform, false, paletteMode, percent);
	}

	public final void setSprite(GroupCache target) {
		this.target = target;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void seek(int position) {
		index = position;
		tick = 0;
		// Rebuilds elapsed as if every earlier frame had played in full: position 3 with interval
		// 2 gives 9.
		elapsed = position * (interval + 1);
	}

	public final int getElapsedTicks() {
		return elapsed;
	}

	public final void disableLoop(boolean flag) {
		// Clears looping whatever flag is passed.
		looping = false;
	}

	public final void setInterval(int ticks) {
		interval = ticks;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public final int getFrameCount() {
		return frameCount;
	}
}
