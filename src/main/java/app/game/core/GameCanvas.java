/*
 * Full-screen canvas that drives the game. run requests a repaint about every 70 ms, and each
 * paint either shows the pause screen, advances loading, or runs one GameCore update and draw. Key
 * events fill bit masks that paint clears at set points in a game frame. The static drawing
 * helpers use the Graphics stored during paint, so they work only inside it. It also holds shared
 * random, angle-table and save-record helpers, and readSaveData must run before packed values are
 * read or written.
 */
package app.game.core;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import game.GameCore;
import game.GameMidlet;
import game.SplashScreen;

public final class GameCanvas extends FullCanvas implements Runnable {

	public static Font font;

	public static int fontHeight;

	/**
	 * Key code seen in the previous frame, copied from currentKey after each frame; 268435455 is
	 * the no-key value throughout.
	 */
	public static int lastKey;

	public static int lastPressed;

	public static int lastReleased;

	/**
	 * Reset by keyPressed and increased by one on each game frame.
	 */
	public static int framesSincePress;

	private static int currentKey;

	private static GameCore controller;

	static {
		font = Font.getFont(0, 0, 8);
		fontHeight = font.getHeight();
	}
	
	/**
	 * One bit per index from GameCore.keyToBit, set on press and cleared on the game frame after
	 * release.
	 */
	public static int heldMask;

	/**
	 * Bits for keys pressed since the last update; cleared after controller.update, so each press
	 * is seen by one update.
	 */
	private static int justPressedMask;

	/**
	 * Release bits waiting to clear heldMask at the end of the next game frame.
	 */
	private static int releasedMask;

	private static boolean stopRequested;

	/**
	 * Set by hideNotify; while it and active are both true, paint shows only the pause screen.
	 */
	private static boolean paused;

	private static boolean active;

	public static Graphics graphics;

	/**
	 * Shared sprite for transformed drawing, created on first paint and reset to blankImage after
	 * each use.
	 */
	private static Sprite sprite;

	private static Image blankImage;

	private static AudioPlayer music;

	/**
	 * Passed to VolumeControl.setLevel; 0 also makes playMusic do nothing.
	 */
	public static int volume = 90;

	private static Random random;

	/**
	 * Sine values for 0 to 90 degrees; sinFixed and cosFixed fold the other quadrants onto them.
	 */
	private static int sinTable[];

	/**
	 * Tangent values for 0 to 89 degrees on the same scale as |y/x| times 1024 in arcTangentAngle.
	 */
	private static int tanTable[];

	/**
	 * 1767-byte save record, read and written by offset through readPacked and writePacked.
	 */
	private static byte[] saveData;

	public GameCanvas() {
		controller = new GameCore(this);
		GameCanvas.lastKey = 268435455;
		GameCanvas.lastPressed = 268435455;
		GameCanvas.lastReleased = 268435455;
		currentKey = 268435455;
		GameCanvas.framesSincePress = 0;
		heldMask = 0;
		justPressedMask = 0;
		releasedMask = 0;
		stopRequested = false;
		random = new Random(System.currentTimeMillis());
		setActive(true);
		getWidth();
		getHeight();

	}

	public static void requestStop() {
		stopRequested = true;
	}

	public final synchronized void run() {
		try {
			// Yields until 70 ms after the frame began, so a repaint is requested about that
			// often; an exception also ends the loop.
			while (!stopRequested) {
				long sleepUntil = System.currentTimeMillis() + 70L;
				repaint();
				while (sleepUntil > System.currentTimeMillis())
					Thread.yield();
			}
		} catch (Exception exception) {
		}
		// Leaving the loop, by requestStop or by an exception, shuts down the MIDlet.
		GameMidlet.instance.notifyDestroyed();
	}

	public final void showNotify() {
	}

	public static void setActive(boolean isActive) {
		active = isActive;
		paused = false;
	}

	public final void hideNotify() {
		// Repeated hide events pause the controller only once, until paint resumes it.
		if (paused) {
			return;
		}
		paused = true;
		if (controller != null)
			controller.pause();
	}

	protected final void keyPressed(int keyCode) {
		currentKey = keyCode;
		lastPressed = keyCode;
		framesSincePress = 0;
		int bit;
		// keyToBit returns -1 for keys with no bit; those still update currentKey and lastPressed.
		if ((bit = GameCore.keyToBit(keyCode)) > -1) {
			justPressedMask |= 1 << bit;
			heldMask |= 1 << bit;
		}
	}

	protected final void keyReleased(int keyCode) {
		lastReleased = keyCode;
		int bit;
		if ((bit = GameCore.keyToBit(keyCode)) > -1) {
			// heldMask is not cleared here, so a key pressed and released between two frames still
			// reads as held for one update.
			releasedMask |= 1 << bit;
		}
	}

	public final void paint(Graphics g) {
		graphics = g;
		// Created on first paint; the flip and transform helpers need it, so they must run during
		// paint.
		if (sprite == null) {
			blankImage = Image.createImage(10, 10);
			sprite = new Sprite(blankImage);
		}
		// Full-screen clip for the 240 by 320 area that all the helpers assume.
		graphics.setClip(0, 0, 240, 320);
		graphics.setFont(font);
		
		if (paused && active) {
			SplashScreen.drawPauseScreen();
			// -6: 左软键, 恢复游戏
			if (currentKey == -6) {
				paused = false;
				if (controller != null)
					controller.resume();
			}
			// Keys are consumed while paused, so the resume key does not reach the game.
			currentKey = 268435455;
			lastReleased = 268435455;
			lastPressed = 268435455;
			return;
		}
		if (SplashScreen.loadState < 0) {
			// Game controller update runner
			controller.update();
			// update ran while lastKey still held the previous frame's key; only now does this
			// frame's key move over and get reset.
			lastKey = currentKey;
			currentKey = 268435455;
			// Just-pressed bits are cleared after update, not before, so a press is seen by one
			// update.
			for (int i = 0; i < 20; i++) {
				justPressedMask &= ~(1 << i);
			}
			controller.draw(graphics);
			framesSincePress++;
			// A release ends the press: both codes go back to no key after the frame that saw
			// them.
			if (lastReleased != 268435455) {
				lastReleased = 268435455;
				lastPressed = 268435455;
			}

			// Held bits drop only here, after update and draw, so the frame that sees a release
			// still sees the key as held.
			for (int i = 0; i < 20; i++) {
				if (((releasedMask >> i) & 1) > 0) {
					releasedMask &= ~(1 << i);
					heldMask &= ~(1 << i);
				}
			}

		} else {
			// Game asset load runner

			lastKey = currentKey;
			currentKey = 268435455;
			try {
				// Errors are swallowed, and finishLoad is called again on the next frame.
				SplashScreen.finishLoad();
			} catch (Exception exception1) {
			}
			if (lastReleased != 268435455) {
				lastReleased = 268435455;
				lastPressed = 268435455;
			}
		}
		// The helpers read this static Graphics, so they are usable only while paint runs.
		graphics = null;
	}

	public static void fillScreen(int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 240, 320);
	}

	/**
	 * Shows the width by height region of image that starts at originX, originY at drawX, drawY,
	 * by clipping and offsetting the whole image; origin 32,0 with size 16 by 16 shows the third
	 * 16-pixel cell of a strip. Resets the full-screen clip afterwards.
	 */
	public static void drawClipped(Image image, int drawX, int drawY, int originX, int originY, int width, int height)
	{
		graphics.setClip(drawX, drawY, width, height);
		graphics.drawImage(image, drawX - originX, drawY - originY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws image with a Sprite transform at a point given with a Graphics anchor. A Sprite is
	 * placed by its top-left corner, so the anchor is converted first: HCENTER|TOP with a
	 * 40-pixel-wide image at x 100 gives drawX 80. Transform 0 skips the sprite and uses drawImage
	 * directly.
	 */
	public static void drawTransformed(Image image, int x, int y, int anchor, int transform)
	{
		if(transform==0){//沒有任何翻轉角度
			graphics.drawImage(image, x, y, anchor);
			return;
		}
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int drawX = x, drawY = y;
		switch (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) {
		default:
			break;
		case Graphics.HCENTER:
			drawX -= imageWidth >> 1;//imageWidth/2
			break;
		case Graphics.RIGHT:
			drawX -= imageWidth;
			break;
		}
		switch (anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) {
		default:
			break;
		case Graphics.VCENTER:
			drawY -= imageHeight >> 1;
			break;
		case Graphics.BOTTOM:
			drawY -= imageHeight;
			break;
		}
		sprite.setImage(image, imageWidth, imageHeight);//添加圖片和高寬
		sprite.setTransform(transform);
		sprite.setPosition(drawX, drawY);
		sprite.paint(graphics);
		// The sprite goes back to the blank image and no transform, so the next caller starts from
		// a known state.
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}
	
	/**
	 * Anchor 20 is TOP|LEFT, so x, y is the top-left corner.
	 */
	public static void drawAnchored(Image image, int x, int y, int transform) //繪制
	{
		drawTransformed(image, x, y, 20, transform);//20:錨點。
	}

	/**
	 * Uses the same anchor handling as drawTransformed, but always applies a left-right mirror.
	 */
	public static void drawFlippedHorizontally(Image image, int x, int y,int anchor) {

		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int drawX = x, drawY = y;
		sprite.setImage(image, imageWidth, imageHeight);
		switch (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) {
		default:
			break;
		case Graphics.HCENTER:
			drawX -= imageWidth >> 1;
			break;
		case Graphics.RIGHT:
			drawX -= imageWidth;
			break;
		}
		switch (anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) {
		default:
			break;
		case Graphics.VCENTER:
			drawY -= imageHeight >> 1;
			break;
		case Graphics.BOTTOM:
			drawY -= imageHeight;
			break;
		}
		sprite.setTransform(Sprite.TRANS_MIRROR);
		sprite.setPosition(drawX, drawY);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	/**
	 * TRANS_MIRROR_ROT180 gives a top-to-bottom flip, so this draws image upside down with the
	 * same anchor rules.
	 */
	public static void drawFlippedVertically(Image image, int x, int y,  int anchor) {

		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int drawX = x, drawY = y;
		sprite.setImage(image, imageWidth, imageHeight);
		switch (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) {
		default:
			break;
		case Graphics.HCENTER:
			drawX -= imageWidth >> 1;
			break;
		case Graphics.RIGHT:
			drawX -= imageWidth;
			break;
		}
		switch (anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) {
		default:
			break;
		case Graphics.VCENTER:
			drawY -= imageHeight >> 1;
			break;
		case Graphics.BOTTOM:
			drawY -= imageHeight;
			break;
		}
		sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
		sprite.setPosition(drawX, drawY);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	/**
	 * Stops any current music, then loads player and plays it once. With volume 0 it does nothing
	 * at all, including the stop. music is set only if load and start succeed.
	 */
	public static void playMusic(AudioPlayer player, boolean flag) {
		if (volume == 0)
			return;
		stopMusic();
		if (player == null)
			return;
		try {
			player.load();
			player.playOnce();
			music = player;
		} catch (Exception exception) {
		}
	}

	/**
	 * Closes the static AudioPlayer.player, whichever instance created it.
	 */
	public static void stopMusic() {
		if (music != null) {
			try {
				AudioPlayer.stopPlayer();
			} catch (Exception exception) {
			}
			music = null;
		}
	}

	/**
	 * Inclusive at both ends: for 3 to 5 the modulus is 3, giving 3, 4 or 5.
	 */
	public static int randomRange(int lowerBound, int upperBound) {
		int randomValue = Math.abs(random.nextInt());
		return randomValue % (upperBound - lowerBound + 1) + lowerBound;
	}

	public static int randomPositive() {
		return Math.abs(random.nextInt());
	}

	/**
	 * Keeps only the mask bits; mask 7 yields 0 to 7.
	 */
	public static int randomMasked(int bitMask) {
		return Math.abs(random.nextInt()) & bitMask;
	}

	/**
	 * Reads 91 unsigned shorts of sine for 0 to 90 degrees, then 90 of tangent for 0 to 89;
	 * tanTable[90] is set to Integer.MAX_VALUE. Read errors are rethrown unchecked through
	 * sneakyThrow.
	 */
	public static void loadAngleTables(DataInputStream stream) {
		try {
			sinTable = new int[91];
			tanTable = new int[91];
			for (int i = 0; i < 91; i++)
				sinTable[i] = stream.readUnsignedShort();

			for (int i = 0; i < 90; i++)
				tanTable[i] = stream.readUnsignedShort();

			tanTable[90] = 0x7fffffff;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Adds 360 until the angle is non-negative, then takes it mod 360: -30 gives 330, 725 gives 5.
	 */
	public static int normalizeAngle(int angle) {
		for (; angle < 0; angle += 360);
		return angle % 360;
	}

	/**
	 * Expects 0 to 359, as from normalizeAngle; each quadrant folds onto the table, so 200 is
	 * quadrant 2 and returns -sinTable[20]. 360 and above fall through to 0.
	 */
	public static int sinFixed(int angle) {
		switch (angle / 90) {
		case 0:
			return sinTable[angle];
		case 1:
			return sinTable[180 - angle];
		case 2:
			return -sinTable[angle - 180];
		case 3:
			return -sinTable[360 - angle];
		}
		return 0;
	}

	/**
	 * Same folding, using cos(a) = sin(90 - a): 120 returns -sinTable[30].
	 */
	public static int cosFixed(int angle) {
		switch (angle / 90) {
		case 0:
			return sinTable[90 - angle];
		case 1:
			return -sinTable[angle - 90];
		case 2:
			return -sinTable[270 - angle];
		case 3:
			return sinTable[angle - 270];
		}
		return 0;
	}

	/**
	 * Returns degrees for the vector x, y. It finds the first tanTable entry not below |y/x| times
	 * 1024 and places that angle i by the signs of x and y. For x -5, y 5 the ratio is 1024, and
	 * the result is 180 - i. x of 0 returns 90 or 270 without dividing.
	 */
	public static int arcTangentAngle(int x, int y) {
		if (x == 0) {
			if (y >= 0)
				return 90;
			else
				return 270;
		}
		int ratio = Math.abs((y << 10) / x);
		for (int i = 0; i < 90; i++)
			if (ratio <= tanTable[i]) {
				if (y >= 0) {
					if (x > 0)
						return i;
					else
						return 180 - i;
				}
				if (x > 0)
					return 360 - i;
				else
					return i + 180;
			}

		// No entry was large enough, so the vector counts as vertical.
		if (y >= 0)
			return 90;
		else
			return 270;
	}

	/**
	 * Cycles through seven directions, 0 to 6, so 6 wraps to 0; previousDirection wraps 0 to 6.
	 */
	public static int nextDirection(int direction, int arg1, boolean flag) {
		direction++;
		if (direction >= 7)
			direction = 0;
		return direction;
	}

	public static int previousDirection(int direction, int arg1, boolean flag) {
		direction--;
		if (direction < 0)
			direction = 6;
		return direction;
	}



	/**
	 * Opens or creates the store and overwrites record 1 with saveData, which readSaveData must
	 * fill first; exceptions are swallowed.
	 */
	public static void writeSaveData() {
		try {
			RecordStore store = RecordStore.openRecordStore(
					"CrayonShinchan_v1", true);

			if (store == null)
				return;
			store.setRecord(1, saveData, 0, saveData.length);
			if (store != null)
				store.closeRecordStore();
		} catch (Exception exception) {
		}
	}

	public static void readSaveData() {
		try {
			RecordStore store = RecordStore.openRecordStore(
					"CrayonShinchan_v1", true);
			if (store == null)
				return;
			// On first run, record 1 is created as 1767 zero bytes, so every packed value reads as
			// 0.
			if (store.getNumRecords() == 0) {
				saveData = null;
				saveData = new byte[1767];
				store.addRecord(saveData, 0, 1767);
			} else {
				saveData = null;
				saveData = store.getRecord(1);
			}
			if (store != null)
				store.closeRecordStore();
		} catch (Exception exception) {
		}
	}

	// flags: 低4位为字节数, 其余位为基址偏移
	public static int readPacked(int flags, int index) {
		// Reads valueLength bytes, lowest first: byte k fills bits 8k to 8k+7. Flags 0x1232 mean 2
		// bytes from base 0x123 (291), so index 3 starts at 297 and reads bytes 297 and 298. Bytes
		// past 1767 are skipped, which cuts short a value that crosses the end.
		int result = 0;
		int valueLength = flags & 0xf;
		
		int startIndex = (flags >> 4) + index * valueLength;
		if (startIndex >= 1767)
			return 0;
		for (int byteIndex = 0; startIndex < 1767
				&& byteIndex < valueLength; byteIndex++, startIndex++)
			result |= (0xff & saveData[startIndex]) << (byteIndex << 3);

		return result;
	}

	/**
	 * Inverse of readPacked: writes the low valueLength bytes of value, lowest first, to the same
	 * slot in memory only; writeSaveData stores them.
	 */
	public static void writePacked(int value, int flags, int index) {
		int valueLength = flags & 0xf;
		int startIndex = (flags >> 4) + index * valueLength;

		if (startIndex >= 1767)
			return;
		for (int j = 0; startIndex < 1767 && j < valueLength; j++, startIndex++) {
			saveData[startIndex] = (byte) (0xff & value);
			value >>= 8;
		}

	}

	// 不声明受检异常而直接抛出
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
		// The cast to T is erased at run time, so the checked exception passes through unchanged;
		// the return type lets callers write throw sneakyThrow(...).
		throw (T) exception;
	}

}
