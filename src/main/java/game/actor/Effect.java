/*
 * A short-lived visual effect that draws itself and counts its own age. The constructor fixes a
 * lifetime in frames from kind, and each draw call picks sprite frames from kind and frame, draws
 * them, advances frame and clears alive once frame reaches duration. Only draw advances time, so
 * an effect ages one step per draw call and never ages while undrawn. Most kinds draw at world x,
 * y minus the camera, but some take cameraX, cameraY as a screen position, kinds 10 to 12 draw at
 * fixed screen points, and kinds 96 and 97 draw at x, y directly.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

import app.codec.cache.GroupCache;
import app.game.core.GameCanvas;
import game.GameScreen;

public final class Effect
{
	/**
	 * kind selects both the lifetime set in the constructor and the branch taken in draw; x and y
	 * change after construction for kinds 5, 95, 96, 97, 98 and 99.
	 */
	private int kind, x, y;
	/**
	 * frame counts draw calls since construction, and duration is the frame count at which the
	 * effect dies.
	 */
	private int frame, duration;
	private boolean alive;
	/**
	 * score is the number drawn as digits by kinds 97, 98 and 99, and is set through setScore
	 * after construction.
	 */
	private int score;

	/**
	 * Leaves alive false, so draw returns at once and isAlive reports false, which GameObject
	 * treats as a reusable slot.
	 */
	public Effect() {}

	public Effect(int kind, int x, int y)
	{
		this.kind = kind;
		frame = 0;
		alive = true;
		this.x = x;
		this.y = y;
		// A kind with no case here, kind 6 among them, keeps duration 0, so a kind that reaches
		// the lifetime check at the end of draw dies after its first draw.
		switch (kind)
		{
			case 1: duration = 4; break;
			case 2: duration = 10; break;
			case 3: duration = 6; break;
			case 4: duration = 5; break;
			case 5: duration = 4; break;
			case 7: duration = 2; break;
			case 8: duration = 4; break;
			case 9: duration = 3; break;
			case 10: duration = 46; break;
			case 11: duration = 26; break;
			case 12: duration = 34; break;
			case 31: duration = 4; break;
			case 32: duration = 6; break;
			case 33: duration = 3; break;
			case 34: duration = 4; break;
			case 36: duration = 8; break;
			case 38: duration = 5; break;
			case 41: duration = 4; break;
			case 42: duration = 4; break;
			case 43: duration = 5; break;
			case 44: duration = 4; break;
			case 45: duration = 6; break;
			case 46: duration = 9; break;
			case 50: duration = 3; break;
			case 51: duration = 4; break;
			case 52: duration = 10; break;
			case 61: duration = 4; break;
			case 63: duration = 6; break;
			case 95: duration = 9; break;
			case 96: case 97: duration = 20; break;
			case 98: case 99: duration = 9; break;
		}
	}

	/**
	 * Kinds that call sprite.selectGroup need this set before their first draw; kinds drawn from
	 * SpriteRegistry or GameScreen.sprites never read it.
	 */
	protected GroupCache sprite;

	public final void draw(int cameraX, int cameraY)
	{
		if (!alive) return;

		switch (kind)
		{
			case 1:
				SpriteRegistry.findSprite(4).select(frame);
				GameCanvas.graphics.drawImage(SpriteRegistry.findSprite(4).currentImage, x - cameraX, y - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 2:
				sprite.selectGroup(305 + frame);
				// Subtracting the current anchor places the group so that its anchor point lands
				// on the effect's screen position.
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 3:
				sprite.selectGroup(299 + frame);
				// Draws at cameraX, cameraY as given rather than relative to x, y, so the caller passes
				// a screen position for this kind; kinds 4 and 63 do the same.
				sprite.drawBatch(cameraX - sprite.getCurrentAnchorX(), cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 4:
				SpriteRegistry.findSprite(31).select(41 + frame);
				GameCanvas.graphics.drawImage(SpriteRegistry.findSprite(31).currentImage, cameraX, cameraY, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 5:
				sprite.selectGroup(189 +frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y -  cameraY - sprite.getCurrentAnchorY(), 0, false);
				// Kind 5 moves down 5 pixels after its first draw and 8 after its second, and
				// stays put for its last two frames.
				if (frame == 0) y += 5;
				else if (frame == 1) y += 8;
				break;
			case 6:
				SpriteRegistry.findSprite(31).select(51);
				// frame / 2 is 0 for frames 0 and 1 and 1 for frames 2 and 3, so the image
				// switches between the transformed and plain versions every two draws.
				if (frame / 2 > 0)
				{
					GameCanvas.graphics.drawImage(SpriteRegistry.findSprite(31).currentImage, cameraX - 2, cameraY + 3, Graphics.HCENTER | Graphics.VCENTER);
				}
				else
				{
					GameCanvas.drawTransformed(SpriteRegistry.findSprite(31).currentImage, cameraX + 2, cameraY - 2, Graphics.HCENTER | Graphics.VCENTER, 2);
				}
				// Kind 6 wraps frame through 0 to 3 and returns before the lifetime check, so it
				// stays alive until kill is called.
				frame++;
				frame %= 4;
				return;
			case 7:
				sprite.selectGroup(38 + frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 8:
				sprite.selectGroup(30 + frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 9:
				sprite.selectGroup(88);
				// The last argument steps 20, 15, 10 as frame wraps through 0 to 2, and the early
				// return skips the lifetime check, so kind 9 also lives until kill.
				sprite.renderCurrentScaled(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false, -1, 20 - frame * 5);
				frame++;
				frame %= 3;
				return;
			case 10:
				// Kind 10 plays groups 20 to 26 for frames 0 to 6, loops groups 27 to 34 for
				// frames 7 to 38, then plays 35 to 41 for frames 39 to 45, ending at duration 46.
				if (frame < 7) sprite.selectGroup(20 + frame);
				else if (frame > 38)
					sprite.selectGroup(35 + (frame - 39));
				else
					sprite.selectGroup(27 + (frame - 7) % 8);
				sprite.drawBatch(120 - sprite.getCurrentAnchorX(), 160 - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 11:
				// Kind 11 draws five copies at fixed screen points, each offset in phase so
				// neighbours show different groups; the first and fifth share a phase.
				sprite.selectGroup(85 + frame  % 4);
				sprite.drawBatch(50 - sprite.getCurrentAnchorX(), 70 - sprite.getCurrentAnchorY(), 0, false);
				sprite.selectGroup(85 + ( frame + 1) % 4);
				sprite.drawBatch(200 - sprite.getCurrentAnchorX(), 55 - sprite.getCurrentAnchorY(), 0, false);
				sprite.selectGroup(85 + ( frame + 2) % 4);
				sprite.drawBatch(125 - sprite.getCurrentAnchorX(), 115 - sprite.getCurrentAnchorY(), 0, false);
				sprite.selectGroup(85 + ( frame + 3) % 4);
				sprite.drawBatch(50 - sprite.getCurrentAnchorX(), 180 - sprite.getCurrentAnchorY(), 0, false);
				sprite.selectGroup(85 + frame % 4);
				sprite.drawBatch(160 - sprite.getCurrentAnchorX(), 180 - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 12:
				// Kind 12 shows groups 206 and 207, loops 208 to 217 for frames 2 to 31, then
				// shows 218 and 219 for frames 32 and 33 before duration 34.
				if (frame < 2) sprite.selectGroup(206 + frame);
				else if (frame > 31)
					sprite.selectGroup(218 + (frame - 32));
				else
					sprite.selectGroup(208 + (frame - 2) % 10);
				sprite.drawBatch(120 - sprite.getCurrentAnchorX(), 160 - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 31:
				// Dividing frame by 2 holds each group for two draws: frames 0 to 3 give groups
				// 152, 152, 153, 153.
				sprite.selectGroup(152 + frame / 2);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 32:
				sprite.selectGroup(154 + frame / 2);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 33:
				sprite.selectGroup(154 + frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 34:
				sprite.selectGroup(160 + frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 36:
				sprite.selectGroup(236 + frame / 2);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 38:
				sprite.selectGroup(240 + frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 41:
				sprite.selectGroup(3 + frame / 2);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 42:
				sprite.selectGroup(5 + frame / 2);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 43:
				sprite.selectGroup(7 + frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 44:
				sprite.selectGroup(12 + frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 45:
				sprite.selectGroup(16 + frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 46:
				sprite.selectGroup(19 + frame % 3);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 50:
				sprite.selectGroup(19 + frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 51:
				sprite.selectGroup(12 + frame);
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 52:
				// frame % 5 of 0, 1 or 2 picks groups 154 to 156, and 3 or 4 picks 162 or 163, so
				// duration 10 plays the five-step pattern twice.
				if (frame % 5 < 3)
				{
					sprite.selectGroup(154 + frame % 5);
				}
				else
				{
					sprite.selectGroup(162 + (frame % 5 - 3));
				}
				sprite.drawBatch(x - cameraX - sprite.getCurrentAnchorX(), y - cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 61:
				GameScreen.sprites.select(75 + frame);
				GameCanvas.graphics.drawImage(GameScreen.sprites.currentImage, x - cameraX, y - cameraY, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 63:
				sprite.selectGroup(218 + frame);
				sprite.drawBatch(cameraX - sprite.getCurrentAnchorX(), cameraY - sprite.getCurrentAnchorY(), 0, false);
				break;
			case 95:
				// Frames 0 to 2 draw at full strength; after that the last argument falls by 15
				// per frame, so frame 3 gives 85 and the final frame 8 gives 10.
				if (frame > 2) SpriteRegistry.findSprite(4).getImageFaded(12, (byte) -1, 100 - (frame - 2) * 15);
				else SpriteRegistry.findSprite(4).select(12);
				GameCanvas.graphics.drawImage(SpriteRegistry.findSprite(4).currentImage, x - cameraX, y - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
				// Moving y up 4 per draw makes the image rise while it fades.
				y -= 4;
				break;
			case 96:
				SpriteRegistry.findSprite(4).select(5);
				// Kind 96 slides left 30 pixels per draw and stops at 170: starting at 240 it goes
				// 210, 180, then 170.
				GameCanvas.graphics.drawImage(SpriteRegistry.findSprite(4).currentImage, x, y, Graphics.VCENTER | Graphics.LEFT);
				if (x > 170)
				{
					x -= 30;
					if (x < 170) x = 170;
				}
				break;
			case 97:
				SpriteRegistry.findSprite(4).select(13);
				// The digits are right-aligned so the last one ends one pixel left of x; for score
				// 25 and digitWidth 6, the 2 starts at x - 14 and the 5 at x - 7.
				String digits = String.valueOf(score);
				// The strip holds ten digit glyphs of equal width side by side, so digit d is cut
				// from d * digitWidth.
				int digitWidth = SpriteRegistry.findSprite(4).currentImage.getWidth() / 10;
				int digitHeight = SpriteRegistry.findSprite(4).currentImage.getHeight();
				for (int i = 0; i < digits.length(); ++i)
				{
					int digit = Integer.parseInt(digits.substring(i, i + 1));
					GameCanvas.drawClipped(SpriteRegistry.findSprite(4).currentImage, x - (digitWidth + 1) * (digits.length() - i), y - (digitHeight >> 1), digit * digitWidth, 0, digitWidth, digitHeight);
				}
				SpriteRegistry.findSprite(4).select(4);
				GameCanvas.graphics.drawImage(SpriteRegistry.findSprite(4).currentImage, x, y, Graphics.VCENTER | Graphics.LEFT);
				// Kind 97 slides left 30 pixels per draw, as kind 96 does, but stops at 180.
				if (x > 180)
				{
					x -= 30;
					if (x < 180) x = 180;
				}
				break;
			case 98: case 99:
				// Kinds 98 and 99 differ only in the second argument passed to getImageFaded; the
				// fade amount follows the same schedule as kind 95.
				if (frame > 2) SpriteRegistry.findSprite(4).getImageFaded(14, kind == 98 ? (byte) -1 : (byte) 12, 100 - (frame - 2) * 15);
				else SpriteRegistry.findSprite(4).getImageFaded(14, kind == 98 ? (byte) -1 : (byte) 12, 100);
				// digits, digitWidth and digitHeight are the locals declared under case 97, since
				// all switch cases share one scope, and are assigned afresh here.
				digits = String.valueOf(score);
				digitWidth = SpriteRegistry.findSprite(4).currentImage.getWidth() / 10;
				digitHeight = SpriteRegistry.findSprite(4).currentImage.getHeight();
				// Centres the number on x: with 3 digits and digitWidth 7, startX is x - (3 * 8 >> 1) =
				// x - 12.
				int startX = x - ((digits.length() * (digitWidth + 1)) >> 1);
				// startY puts the bottom of the digits on y, and subtracting 4 from y after each
				// draw makes the number rise.
				int startY = y - (digitHeight);
				for (int i = 0; i < digits.length(); ++i)
				{
					int digit = Integer.parseInt(digits.substring(i, i + 1));
					GameCanvas.drawClipped(SpriteRegistry.findSprite(4).currentImage, startX + i * (digitWidth + 1) - cameraX, startY - cameraY, digit * digitWidth, 0, digitWidth, digitHeight);
				}
				y -= 4;
				break;
		}

		// Kinds 6 and 9 returned earlier, so only the other kinds reach this count and can expire.
		frame++;

		if (frame >= duration)
		{
			alive = false;
		}
	}

	/**
	 * GameObject compares frames to pick which pooled effect to overwrite and in what order to
	 * draw them.
	 */
	public final int getFrame()
	{
		return frame;
	}

	public final boolean isAlive()
	{
		return alive;
	}

	/**
	 * Ends the effect at once, whatever its frame; the next draw returns at its first line.
	 */
	public final void kill(boolean ignored)
	{
		alive = false;
	}

	public final boolean hasKind(int otherKind)
	{
		if (kind == otherKind) return true;
		return false;
	}

	public final void setScore(int score)
	{
		this.score = score;
	}
}
