package game.actor;

import app.codec.cache.GroupCache;

/**
 * Plays a list of sprite group indices on a target GroupCache; setSprite must be called before
 * playing.
 */
public final class FrameSequence {

	private boolean looping;
	private int[] frames;
	private int frameCount;
	private int index;
	private int interval;

	/** ticks spent on the current frame */
	private int tick;
	private int currentFrame;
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

	public FrameSequence(boolean flag) {
		finished = false;
		looping = true;
	}

	public final void addFrame(int i) {
		frameCount++;
		// The array grows by 5 slots when full; 10 slots are preallocated.
		if (frameCount > frames.length) {
			int ai[] = frames;
			frames = new int[ai.length + 5];
			for (int j = 0; j < ai.length; j++) {
				frames[j] = ai[j];
			}

		}
		frames[frameCount - 1] = i;
	}

	/**
	 * Inserts j at position i and shifts the later frames right. A negative i is clamped to 0, but
	 * an i past the end is not clamped before frames[i] is written.
	 */
	public final void insertFrame(int i, int j) {
		frameCount++;
		int ai[] = frames;
		if (frameCount > frames.length) {
			frames = new int[ai.length + 5];
		} else {
			frames = new int[ai.length];
		}
		if (i < 0) {
			i = 0;
		}
		for (int k = 0; k < i; k++) {
			frames[k] = ai[k];
		}

		frames[i] = j;
		if (i > frameCount - 1) {
			i = frameCount - 1;
		}
		for (int l = i + 1; l < frameCount; l++) {
			frames[l] = ai[l - 1];
		}

	}

	/**
	 * Returns false once finished; while stopped it returns true and keeps the same frame.
	 */
	public final boolean advance() {
		if (finished) {
			return false;
		}
		currentFrame = frames[index];
		if (stopped) {
			return true;
		}
		// With interval n each frame shows n + 1 ticks, since tick counts 0..n before moving on;
		// interval 0 or less advances every call.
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
		// Wrapping resets index to 0 even for non-looping sequences, so currentFrame stays valid
		// after finished.
		if (index >= frameCount) {
			index = 0;
			if (!looping) {
				finished = true;
			}
		}
		elapsed++;
		return true;
	}

	public final void play(int i, int j) {
		playAnchored(i, j, -1, 100, 0);
	}

	public final void playFrom(int i, int j, int k) {
		playAnchored(i, j, -1, 100, k);
	}

	public final void playAnchored(int i, int j, int k, int l, int i1) {
		// Advance runs before the pause check, so a paused sequence still moves through its frames
		// without drawing.
		if (!advance()) {
			return;
		}
		if (paused) {
			return;
		}
		int j1 = 0;
		int k1 = 0;
		GroupCache spriteData = target;
		spriteData.selectGroup(currentFrame);
		// Transform i1 picks the anchor offsets; cases 4..7 swap the x and y sources, consistent
		// with rotated transforms.
		switch (i1) {
		case 0: // '\0'
			j1 = spriteData.getCurrentCount();
			k1 = spriteData.getCurrentLength();
			break;

		case 1: // '\001'
			j1 = spriteData.getCurrentCount();
			k1 = spriteData.getCurrentStart() - spriteData.getCurrentLength();
			break;

		case 2: // '\002'
			j1 = spriteData.getCurrentId() - spriteData.getCurrentCount();
			k1 = spriteData.getCurrentLength();
			break;

		case 3: // '\003'
			j1 = spriteData.getCurrentId() - spriteData.getCurrentCount();
			k1 = spriteData.getCurrentStart() - spriteData.getCurrentLength();
			break;

		case 4: // '\004'
			k1 = spriteData.getCurrentCount();
			j1 = spriteData.getCurrentLength();
			break;

		case 5: // '\005'
			k1 = spriteData.getCurrentCount();
			j1 = spriteData.getCurrentStart() - spriteData.getCurrentLength();
			break;

		case 6: // '\006'
			k1 = spriteData.getCurrentId() - spriteData.getCurrentCount();
			j1 = spriteData.getCurrentLength();
			break;

		case 7: // '\007'
			k1 = spriteData.getCurrentId() - spriteData.getCurrentCount();
			j1 = spriteData.getCurrentStart() - spriteData.getCurrentLength();
			break;

		default:
			j1 = spriteData.getCurrentCount();
			k1 = spriteData.getCurrentLength();
			break;
		}
		spriteData.renderCurrentWithOffset(i - j1, j - k1, i1, false, k, l);
	}

	public final void setSprite(GroupCache target) {
		this.target = target;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void seek(int i) {
		index = i;
		tick = 0;
		// Keeps elapsed consistent with the timing in advance: seeking to 3 with interval 2 gives
		// 9.
		elapsed = i * (interval + 1);
	}

	public final int getFrameIndex() {
		return elapsed;
	}

	/**
	 * The flag is ignored; looping is always turned off.
	 */
	public final void disableLoop(boolean flag) {
		looping = false;
	}

	public final void setInterval(int i) {
		interval = i;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final void setPaused(boolean flag) {
		paused = flag;
	}

	public final void setStopped(boolean flag) {
		stopped = flag;
	}

	public final int getFrameCount() {
		return frameCount;
	}
}
