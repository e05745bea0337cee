/*
 * Holds a block of text as an array of lines and draws it on the game canvas in several ways: as a
 * paged or pixel-scrolled box, as a credits-style crawl, or as a typewriter reveal. Text comes
 * from setText or loadText, and wrapText must then run, because it fills lineBreaks, width and
 * height, which every drawing path reads. paint changes scrollLine or scrollOffset from
 * GameCanvas.lastPressed on each call. paintFooter draws through drawLines, which moves the cursor
 * fields forward one character at a time, and advance decides when a page is complete and turns
 * it. The static split helpers share no state with the instance.
 */
package app.game.core;

import game.map.api.TileSource;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import game.GameScreen;

public final class ScrollText {
   /**
    * Number of entries in lines; after wrapText it equals lines.length.
    */
   public int lineCount;
   private String[] lines;
   /**
    * The joined text with separator markers removed; findBreaks writes it and wrapText reads it
    * right afterwards.
    */
   private String strippedText;
   /**
    * Ascending character positions in strippedText where drawLines switches between color1 and
    * color2; two markers in a row give equal positions, so the colour flips twice and comes back.
    */
   private int[] lineBreaks;
   private int width;
   private int height;
   /**
    * Index of the first line drawn; paged mode moves it by one per key press, and typewriter mode
    * moves it by visibleLines per page.
    */
   private int scrollLine;
   /**
    * Pixel shift for smooth mode, kept between fontHeight * (rows - lineCount) and 0.
    */
   private int scrollOffset;
   private int color1;
   private int color2;
   private char separator;
   private int visibleLines;
   /**
    * Reveal position for typewriter drawing; earlier lines, and cursorLine up to cursorChar
    * inclusive, are shown.
    */
   private int cursorLine;
   private int cursorChar;
   /**
    * Number of extra drawLines calls to wait before revealing the next character; delayTicks
    * counts them.
    */
   private int charDelay;
   private int delayTicks;
   /**
    * Y of the first line relative to the top of the paintScrolling box; it starts at height, so
    * the text begins just below the box.
    */
   private int scrollY;
   private int scrollSpeed;
   private boolean finished;
   /**
    * Cycles 0 to 3; on 3 the arrow sprites shift 2 pixels outward, which makes them bob.
    */
   private int blinkFrame;
   private int colorToggle = 0;
   private int lineSpacing;
   private int alignment;
   /**
    * Shared working list for wrapByWidth, created on demand and set back to null at the end of
    * each call.
    */
   private static Vector scratchBuffer = null;

   /**
    * Replaces the content with one unwrapped line and resets scroll and reveal state; wrapText is
    * needed afterwards to split it by width.
    */
   public final void setText(String text) {
      this.lineCount = 1;
      this.lines = new String[this.lineCount];
      this.lines[0] = text;
      this.scrollLine = 0;
      this.cursorLine = 0;
      this.cursorChar = 0;
      this.delayTicks = 0;
      this.scrollOffset = 0;
   }

   /**
    * Stream layout: an unsigned short line count, one unsigned byte per line giving its length, an
    * int byte count, then that many UTF-8 bytes. For example, lengths 3 and 5 give offsets 0, 3, 8
    * and the lines substring(0,3) and substring(3,8). Any exception is printed and swallowed, so
    * the method always returns normally.
    */
   public final void loadText(DataInputStream in) {
      this.scrollLine = 0;
      this.cursorLine = 0;
      this.cursorChar = 0;
      this.delayTicks = 0;
      this.scrollOffset = 0;

      try {
         this.lineCount = in.readUnsignedShort();
         // line lengths are stored as deltas; accumulate them into start offsets
         short[] offsets = new short[this.lineCount + 1];

         // offsets[0] stays 0, so offsets[i] is the start of line i and offsets[i+1] is its end.
         for(int i = 1; i <= this.lineCount; ++i) {
            offsets[i] = (short)(in.readUnsignedByte() + offsets[i - 1]);
         }

         int byteCount;
         byte[] bytes = new byte[byteCount = in.readInt()];
         in.readFully(bytes, 0, byteCount);
         // Offsets index the decoded string, so each stored length counts characters, not bytes.
         String text = new String(bytes, 0, byteCount, "UTF-8");
         this.lines = new String[this.lineCount];

         for(int i = 0; i < this.lineCount; ++i) {
            this.lines[i] = text.substring(offsets[i], offsets[i + 1]);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void setColor(int color) {
      this.color1 = color;
   }

   public final void setColors(int first, int second) {
      this.color1 = first;
      this.color2 = second;
   }

   public final void setSeparator(char separator) {
      this.separator = '=';
   }

   public final void wrapLines(int wrapWidth, int wrapHeight) {
      this.wrapText(wrapWidth, wrapHeight, '\n');
   }

   /**
    * Joins all current lines with '\n', removes separator markers while recording where they were,
    * then wraps the stripped text to wrapWidth pixels. findBreaks must run first because it fills
    * strippedText, which wrapByWidth reads.
    */
   public final void wrapText(int wrapWidth, int wrapHeight, char delimiter) {
      // Joins with '\n' between lines but not after the last one, so n lines give n-1 newlines,
      // which wrapByWidth turns back into line ends.
      String joined = "";

      for(int line = 0; line < this.lineCount; ++line) {
         if (line == this.lineCount - 1) {
            joined = (new StringBuffer()).append(joined).append(this.lines[line]).toString();
            break;
         }

         joined = (new StringBuffer()).append(joined).append(this.lines[line]).append('\n').toString();
      }

      for(int line = 0; line < this.lines.length; ++line) {
         this.lines[line] = null;
      }

      this.lines = null;
      // Break positions are character indices into strippedText, counted across the whole text.
      // drawLines finds each one by adding up line lengths as it goes.
      this.lineBreaks = this.findBreaks(joined, this.separator);
      // wrapByWidth ends a line at every '\n' as well as at delimiter, so wrapLines keeps the
      // original line ends and only adds width breaks.
      this.lines = wrapByWidth(this.strippedText, delimiter, wrapWidth);
      this.lineCount = this.lines.length;
      this.width = wrapWidth;
      this.height = wrapHeight;
      // Restarting the crawl here means a rewrapped text scrolls in again from below the box.
      this.scrollY = this.height;
      this.finished = false;
   }

   public final void clampVisible(int count) {
      this.visibleLines = 2;
      if (this.visibleLines < 0) {
         this.visibleLines = 0;
      }

      // Caps visibleLines at the number of whole font rows that fit in height.
      if (this.visibleLines > this.height / GameCanvas.fontHeight) {
         this.visibleLines = this.height / GameCanvas.fontHeight;
      }

   }

   public final void paintSimple(int x, int y, TileSource source, int arg3, int arg4, boolean flag) {
      this.paint(120, y, 17, false, true);
   }

   /**
    * With scrollByLine true, lines are drawn from scrollLine onward and the keys move one line at
    * a time. Otherwise every line is drawn inside a clip, shifted by scrollOffset, and the keys
    * move 5 pixels. In both modes arrows and key handling only happen when there are more lines
    * than rows.
    */
   public final void paint(int x, int y, int anchor, boolean centerVertically, boolean scrollByLine) {
      int rows = this.height / GameCanvas.fontHeight;
      // Subtraction binds before the shift, so this is half the leftover height: with height 50
      // and fontHeight 16, rows is 3 and topPad is (50 - 48) >> 1 = 1.
      int topPad = this.height - GameCanvas.fontHeight * rows >> 1;
      if (!centerVertically) {
         topPad = 0;
      }

      GameCanvas.graphics.setFont(GameCanvas.font);
      if (scrollByLine) {
         this.drawLines(this.lines, this.lineBreaks, x, y + topPad, GameCanvas.fontHeight + this.lineSpacing, false, anchor);
         if (this.lineCount > rows) {
            GameScreen.sprites.select(20);
            if (this.scrollLine > 0) {
               // The up arrow appears only when lines are hidden above; it is drawn 2 pixels above
               // y, with a second sprite 1 pixel higher.
               GameCanvas.drawTransformed(GameScreen.sprites.currentImage, 115, y - 2 + (this.blinkFrame % 4 == 3 ? -2 : 0), Graphics.BOTTOM | Graphics.HCENTER, 1);
               GameScreen.sprites.select(22);
               GameCanvas.graphics.drawImage(GameScreen.sprites.currentImage, 115, y - 3 + (this.blinkFrame % 4 == 3 ? -2 : 0), Graphics.BOTTOM | Graphics.HCENTER);
            }

            GameScreen.sprites.select(20);
            if (this.scrollLine + rows < this.lineCount) {
               GameCanvas.graphics.drawImage(GameScreen.sprites.currentImage, 115, y + this.height + 2 + (this.blinkFrame % 4 == 3 ? 2 : 0), Graphics.TOP | Graphics.HCENTER);
               GameScreen.sprites.select(21);
               GameCanvas.graphics.drawImage(GameScreen.sprites.currentImage, 115, y + this.height + 3 + (this.blinkFrame % 4 == 3 ? 2 : 0), Graphics.TOP | Graphics.HCENTER);
            }

            ++this.blinkFrame;
            this.blinkFrame %= 4;
            // The first pair of codes scrolls down and the second pair scrolls up; the key value
            // is only read here, not cleared.
            switch(GameCanvas.lastPressed) {
            case -2:
            case 56:
               ++this.scrollLine;
               // Keeps the last page full: with lineCount 10 and rows 3, scrollLine stops at 7.
               if (this.scrollLine + rows >= this.lineCount) {
                  this.scrollLine = this.lineCount - rows;
               }
               break;
            case -1:
            case 50:
               --this.scrollLine;
               if (this.scrollLine < 0) {
                  this.scrollLine = 0;
               }
            }
         }
      } else {
         // Saves the caller's clip so it can be restored after drawing inside the text window.
         int[] clip = new int[]{GameCanvas.graphics.getClipX(), GameCanvas.graphics.getClipY(), GameCanvas.graphics.getClipWidth(), GameCanvas.graphics.getClipHeight()};
         GameCanvas.graphics.setClip(x, y + topPad, this.width, GameCanvas.fontHeight * rows);
         String[] text = this.lines;
         int baseY = y + topPad + this.scrollOffset;
         int lineHeight = GameCanvas.fontHeight;
         // Resetting the toggle before the first call makes each frame start in color1.
         this.colorToggle = 0;
         this.toggleColor();

         for(int line = 0; line < text.length; ++line) {
            if ((line - this.scrollLine + 1) * lineHeight + this.scrollOffset > 0 && (line - this.scrollLine) * lineHeight + this.scrollOffset < this.height / GameCanvas.fontHeight * GameCanvas.fontHeight) {
               int textWidth = GameCanvas.font.stringWidth(text[line]);
               // Anchor 17 shifts left by half the width to centre on x, anchor 24 by the full
               // width to end at x, and any other value starts at x.
               int dx = anchor == 17 ? -(textWidth >> 1) : (anchor == 24 ? -textWidth : 0);
               GameCanvas.graphics.drawString(text[line].substring(0), x + dx, baseY + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
         }

         GameCanvas.graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
         if (this.lineCount > rows) {
            GameScreen.sprites.select(20);
            if (this.scrollOffset < 0) {
               GameCanvas.drawTransformed(GameScreen.sprites.currentImage, 115, y - 2 + (this.blinkFrame % 4 == 3 ? -2 : 0), Graphics.BOTTOM | Graphics.HCENTER, 1);
               GameScreen.sprites.select(22);
               GameCanvas.graphics.drawImage(GameScreen.sprites.currentImage, 115, y - 3 + (this.blinkFrame % 4 == 3 ? -2 : 0), Graphics.BOTTOM | Graphics.HCENTER);
            }

            GameScreen.sprites.select(20);
            // The lowest offset is fontHeight * (rows - lineCount); with fontHeight 16, rows 3 and
            // lineCount 5 that is -32, where the last line's bottom meets the window's bottom.
            if (this.scrollOffset > GameCanvas.fontHeight * (rows - this.lineCount)) {
               GameCanvas.graphics.drawImage(GameScreen.sprites.currentImage, 115, y + this.height + 2 + (this.blinkFrame % 4 == 3 ? 2 : 0), Graphics.TOP | Graphics.HCENTER);
               GameScreen.sprites.select(21);
               GameCanvas.graphics.drawImage(GameScreen.sprites.currentImage, 115, y + this.height + 3 + (this.blinkFrame % 4 == 3 ? 2 : 0), Graphics.TOP | Graphics.HCENTER);
            }

            ++this.blinkFrame;
            this.blinkFrame %= 4;
            switch(GameCanvas.lastPressed) {
            case -2:
            case 56:
               this.scrollOffset -= 5;
               if (this.scrollOffset < GameCanvas.fontHeight * (rows - this.lineCount)) {
                  this.scrollOffset = GameCanvas.fontHeight * (rows - this.lineCount);
               }
               break;
            case -1:
            case 50:
               this.scrollOffset += 5;
               if (this.scrollOffset > 0) {
                  this.scrollOffset = 0;
               }
            }
         }
      }

   }

   /**
    * While not finished, draws the lines in a fixed box at (30, 80), clipped to width by height,
    * with outlined text, then moves scrollY by scrollSpeed.
    */
   public final void paintScrolling(int x, int y) {
      int anchor = 20;
      int top = 80;
      int left = 30;
      if (!this.finished) {
         GameCanvas.graphics.setClip(left, top, this.width, this.height);
         GameCanvas.graphics.setFont(GameCanvas.font);
         String[] text = this.lines;
         int baseY = top + this.scrollY;
         int lineHeight = GameCanvas.fontHeight;

         for(int line = 0; line < text.length; ++line) {
            if ((line + 1) * lineHeight + this.scrollY > 0 && line * lineHeight + this.scrollY < this.height) {
               int textWidth = GameCanvas.font.stringWidth(text[line]);
               int dx = anchor == 17 ? -(textWidth >> 1) : (anchor == 24 ? -textWidth : 0);
               drawOutlinedText(text[line], 16500324, 5517059, left + dx, baseY + line * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
         }

         this.scrollY += this.scrollSpeed;
         // Finished once the bottom of the last line passes above the box top: with 4 lines and
         // fontHeight 16, when scrollY drops below -64.
         if (this.scrollY + this.lineCount * GameCanvas.fontHeight < 0) {
            this.finished = true;
         }

         // Resets the clip to the fixed 240 by 320 area.
         GameCanvas.graphics.setClip(0, 0, 240, 320);
      }

   }

   /**
    * Draws the typewriter text at a fixed position; each call reveals a little more, through
    * drawLines.
    */
   public final void paintFooter(int x, int y) {
      int top = 252;
      int left = 10;
      // Alignment 2 (VCENTER) centres the visible lines in the box; otherwise they start at its top.
      int topPad = (this.alignment & 2) == 0 ? 0 : this.height - GameCanvas.fontHeight * this.visibleLines >> 1;
      GameCanvas.graphics.setFont(GameCanvas.font);
      this.drawLines(this.lines, this.lineBreaks, left, top + topPad, GameCanvas.fontHeight, true, 20);
   }

   /**
    * Returns true once the last page is on screen and fully revealed. Otherwise a key pressed
    * mid-reveal jumps the cursor to the end of the page, and a confirm key on a fully revealed
    * page turns to the next page. In both cases lastPressed and lastKey are set to 268435455, the
    * value this method treats as no key.
    */
   public final boolean advance(int key) {
      if (this.scrollLine < this.lineCount && this.scrollLine + this.visibleLines >= this.lineCount) {
         if (this.cursorLine >= this.lineCount) {
            return true;
         }

         // This matches the last character of the last line, for example cursorChar 2 on "abc";
         // for an empty last line it cannot match, and the cursorLine >= lineCount test above
         // covers that case.
         if (this.cursorLine == this.lineCount - 1 && this.cursorChar == this.lines[this.cursorLine].length() - 1) {
            return true;
         }
      }

      if (this.cursorLine < this.visibleLines + this.scrollLine) {
         if (key != 268435455) {
            // Putting cursorLine past the page makes drawLines show every visible line in full and
            // stops the reveal timer.
            this.cursorLine = this.visibleLines + this.scrollLine;
            GameCanvas.lastPressed = 268435455;
            GameCanvas.lastKey = 268435455;
         }
      } else if (key == -5 || key == '5') {
         // Starts the next page at its first character, with the delay counter cleared.
         this.scrollLine += this.visibleLines;
         this.cursorLine = this.scrollLine;
         this.cursorChar = 0;
         this.delayTicks = 0;
         GameCanvas.lastPressed = 268435455;
         GameCanvas.lastKey = 268435455;
      }

      return false;
   }

   public static boolean isCancelKey(int key) {
      if (key == -7) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Trace of "ab=cd=e" with '=': markers at 2 and 5, stripped text "abcde", raw positions 2 and
    * 5. Subtracting the count of earlier markers gives 2 and 4, which point at 'c' and 'e', the
    * characters that followed each marker.
    */
   private int[] findBreaks(String text, char marker) {
      Vector positions = new Vector();
      StringBuffer stripped = new StringBuffer();
      int last = -1;
      int index = text.indexOf(marker, 0);

      while(index >= 0) {
         stripped.append(text.substring(last + 1, index));
         last = index;
         index = text.indexOf(marker, index + 1);
         positions.addElement((new StringBuffer()).append(last).append("").toString());
      }

      // last is -1 or the index of a marker, so the tail after the final marker is always
      // appended, even when it is empty.
      if (last < text.length()) {
         stripped.append(text.substring(last + 1, text.length()));
      }

      int[] breaks = new int[positions.size()];

      for(int i = 0; i < breaks.length; ++i) {
         breaks[i] = Integer.parseInt((String)positions.elementAt(i));
      }

      positions.removeAllElements();
      this.strippedText = stripped.toString();

      // shift each position to account for the markers removed before it
      for(int i = 0; i < breaks.length; ++i) {
         breaks[i] -= i;
      }

      return breaks;
   }

   /**
    * charBase is the total length of the lines before the current one, so a break b falls on the
    * line where charBase <= b < charBase + length. Each break inside the line draws the segment up
    * to it in the current colour, moves drawX past that segment and toggles the colour. breakStart
    * lets the next line resume at the first unused break.
    */
   private void drawLines(String[] text, int[] breaks, int x, int y, int lineHeight, boolean typewriter, int anchor) {
      this.colorToggle = 0;
      this.toggleColor();
      int charBase = 0;
      int breakStart = 0;

      for(int line = 0; line < text.length; ++line) {
         int segStart = 0;
         int textWidth = GameCanvas.font.stringWidth(text[line]);
         int drawX = x + (anchor == 17 ? -(textWidth >> 1) : (anchor == 24 ? -textWidth : 0));

         // The scan stops early once the last break lies before this line's start, so lines after
         // all breaks skip straight to drawing their remainder.
         for(int breakIdx = breakStart; breakIdx < breaks.length && breaks[breaks.length - 1] >= charBase; ++breakIdx) {
            if (breaks[breakIdx] < text[line].length() + charBase) {
               if (typewriter) {
                  // Typewriter mode shows only lines on the current page that the cursor has
                  // reached; on the cursor line the text is cut at cursorChar inclusive, so
                  // cursorChar 3 on "hello" shows "hell".
                  if (line >= this.scrollLine && line < this.scrollLine + this.visibleLines && line <= this.cursorLine) {
                     if (line == this.cursorLine) {
                        if (this.cursorChar >= segStart) {
                           if (this.cursorChar < breaks[breakIdx] - charBase) {
                              drawOutlinedText(text[line].substring(segStart, this.cursorChar + 1), 77367, 16777215, drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
                           } else {
                              drawOutlinedText(text[line].substring(segStart, breaks[breakIdx] - charBase), 77367, 16777215, drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
                           }
                        }
                     } else {
                        drawOutlinedText(text[line].substring(segStart, breaks[breakIdx] - charBase), 77367, 16777215, drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
                     }
                  }
               } else if (line >= this.scrollLine && line < this.scrollLine + this.height / GameCanvas.fontHeight) {
                  GameCanvas.graphics.drawString(text[line].substring(segStart, breaks[breakIdx] - charBase), drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
               }

               drawX += GameCanvas.font.stringWidth(text[line].substring(segStart, breaks[breakIdx] - charBase));
               segStart = breaks[breakIdx] - charBase;
               this.toggleColor();
               continue;
            }

            breakStart = breakIdx;
            if (typewriter) {
               if (line >= this.scrollLine && line < this.scrollLine + this.visibleLines && line <= this.cursorLine) {
                  if (line == this.cursorLine) {
                     if (this.cursorChar >= segStart) {
                        if (this.cursorChar < text[line].length()) {
                           drawOutlinedText(text[line].substring(segStart, this.cursorChar + 1), 77367, 16777215, drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
                        } else {
                           drawOutlinedText(text[line].substring(segStart, text[line].length()), 77367, 16777215, drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
                        }
                     }
                  } else {
                     drawOutlinedText(text[line].substring(segStart, text[line].length()), 77367, 16777215, drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
                  }
               }
            } else if (line >= this.scrollLine && line < this.scrollLine + this.height / GameCanvas.fontHeight) {
               GameCanvas.graphics.drawString(text[line].substring(segStart, text[line].length()), drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
            break;
         }

         // Draws what follows the last break used on this line, or the whole line if it holds no
         // break.
         if (typewriter) {
            if (line >= this.scrollLine && line < this.scrollLine + this.visibleLines && line <= this.cursorLine) {
               if (line == this.cursorLine) {
                  if (this.cursorChar >= segStart) {
                     if (this.cursorChar < text[line].length()) {
                        drawOutlinedText(text[line].substring(segStart, this.cursorChar + 1), 77367, 16777215, drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
                     } else {
                        drawOutlinedText(text[line].substring(segStart), 77367, 16777215, drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
                     }
                  }
               } else {
                  drawOutlinedText(text[line].substring(segStart), 77367, 16777215, drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
               }
            }
         } else if (line >= this.scrollLine && line < this.scrollLine + this.height / GameCanvas.fontHeight) {
            GameCanvas.graphics.drawString(text[line].substring(segStart), drawX, y + (line - this.scrollLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
         }

         charBase += text[line].length();
      }

      // Moves the reveal forward after drawing, only while the cursor is on the current page. With
      // charDelay 1, delayTicks goes 0 to 1 on one call and resets on the next, which advances
      // cursorChar: one character every two calls.
      if (typewriter) {
         if (this.cursorLine < this.scrollLine + this.visibleLines && this.cursorLine < this.lineCount) {
            if (this.delayTicks >= this.charDelay) {
               this.delayTicks = 0;
               ++this.cursorChar;
            } else {
               ++this.delayTicks;
            }

            // Past the end of a line, the cursor moves to the next line's start; an empty line is
            // passed over at once.
            if (this.cursorChar >= text[this.cursorLine].length()) {
               this.cursorChar = 0;
               ++this.cursorLine;
            }
         }
      }

   }

   /**
    * Draws an outline by stamping the text one pixel left, right, up and down in outlineColor,
    * then the fill on top, and restores the previous colour so the caller's setting survives.
    */
   public static void drawOutlinedText(String text, int outlineColor, int fillColor, int x, int y, int anchor) {
      int previousColor = GameCanvas.graphics.getColor();
      GameCanvas.graphics.setColor(outlineColor);
      GameCanvas.graphics.drawString(text, x + 1, y, anchor);
      GameCanvas.graphics.drawString(text, x - 1, y, anchor);
      GameCanvas.graphics.drawString(text, x, y + 1, anchor);
      GameCanvas.graphics.drawString(text, x, y - 1, anchor);
      GameCanvas.graphics.setColor(fillColor);
      GameCanvas.graphics.drawString(text, x, y, anchor);
      GameCanvas.graphics.setColor(previousColor);
   }

   /**
    * Applies the colour for the current state and then flips the state, so the calls alternate
    * color1, color2, color1.
    */
   private void toggleColor() {
      GameCanvas.graphics.setColor(this.colorToggle == 0 ? this.color1 : this.color2);
      this.colorToggle = this.colorToggle == 0 ? 1 : 0;
   }

   /**
    * An out-of-range index returns an empty string instead of throwing.
    */
   public final String getLine(int index) {
      if (index >= 0 && index < this.lineCount) {
         return this.lines[index];
      } else {
         return "";
      }
   }

   /**
    * Greedy wrap by pixel width: a line ends before the character that would push its width past
    * maxWidth, and that character starts the next line. With 6-pixel characters and maxWidth 20,
    * "abcdef" reaches 24 at 'd', giving "abc" and "def". Delimiter and newline characters end a
    * line and are not kept in either part.
    */
   private static String[] wrapByWidth(String text, char delimiter, int maxWidth) {
      int start = 0;
      int pos = 0;
      int lineWidth = 0;
      if (scratchBuffer == null) {
         scratchBuffer = new Vector();
      }

      scratchBuffer.removeAllElements();

      int length;
      for(length = text.length(); pos < length; ++pos) {
         char ch;
         if ((ch = text.charAt(pos)) == delimiter || ch == '\n') {
            scratchBuffer.addElement(text.substring(start, pos));
            start = pos + 1;
            lineWidth = 0;
         } else {
            lineWidth += GameCanvas.font.charWidth(ch);
            if (lineWidth > maxWidth) {
               scratchBuffer.addElement(text.substring(start, pos));
               start = pos;
               lineWidth = GameCanvas.font.charWidth(ch);
            }
         }
      }

      // The final segment is always added, so a trailing delimiter gives an empty last line and
      // empty text gives one empty line.
      scratchBuffer.addElement(text.substring(start, pos));
      int size;
      String[] result = new String[size = scratchBuffer.size()];

      for(int i = 0; i < size; ++i) {
         result[i] = (String)scratchBuffer.elementAt(i);
      }

      scratchBuffer.removeAllElements();
      scratchBuffer = null;
      return result;
   }

   /**
    * Splits at each occurrence of separator and then drops empty pieces, so "a,,b," split on ","
    * gives "a" and "b".
    */
   public static String[] splitByString(String text, String separator) {
      Vector parts = new Vector();
      parts.removeAllElements();
      int start = 0;

      for(int index = text.indexOf(separator); index >= 0; index = text.indexOf(separator, start)) {
         parts.addElement(text.substring(start, index));
         start = index + separator.length();
      }

      if (start < text.length()) {
         parts.addElement(text.substring(start, text.length()));
      }

      // Removing from the end backwards keeps the indices of the elements still to be checked
      // valid.
      for(int i = parts.size() - 1; i >= 0; --i) {
         if (parts.elementAt(i).equals("")) {
            parts.removeElementAt(i);
         }
      }

      String[] result = new String[parts.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (String)parts.elementAt(i);
      }

      return result;
   }

   /**
    * Splits only at '|'; empty pieces between bars are kept, but a trailing bar adds none, so
    * "a||b|" gives "a", "", "b".
    */
   public static String[] splitOnBar(String text, char separator) {
      Vector parts;
      (parts = new Vector()).removeAllElements();
      int start = 0;

      for(int index = text.indexOf('|'); index >= 0; index = text.indexOf('|', start)) {
         parts.addElement(text.substring(start, index));
         start = index + 1;
      }

      if (start < text.length()) {
         parts.addElement(text.substring(start, text.length()));
      }

      String[] result = new String[parts.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (String)parts.elementAt(i);
      }

      return result;
   }

   public final void setCharDelay(int delay) {
      this.charDelay = 1;
   }

   public final boolean isFinished() {
      return this.finished;
   }

   public final void setScrollSpeed(int speed) {
      this.scrollSpeed = -2;
   }

   /**
    * Pixels added to (or, negative, taken from) the font height between the lines of paint.
    */
   public final void setLineSpacing(int spacing) {
      this.lineSpacing = spacing;
   }

   /**
    * Starts both the scroll position and the reveal at the given line, from its first character.
    */
   public final void setStartLine(int line) {
      this.scrollLine = line;
      this.cursorLine = line;
      this.cursorChar = 0;
   }

   /**
    * A Graphics anchor for the footer text; VCENTER (2) centres it in its box.
    */
   public final void setAlignment(int alignment) {
      this.alignment = alignment;
   }
}
