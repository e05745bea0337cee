/*
 * Draws and steps the startup screens chosen by GameCore.screenId: a menu intro, a title screen
 * that waits for a key, sets the volume and fades to screen 14, the loading screen, and the intro.
 * For loading, startLoad opens the "load" bank. paint then shows a short animation or, in phase 1,
 * a progress bar whose updateProgress starts a BackgroundTask for each load step. runLoadThread
 * hands the stored step to controller.loadTask, and progress stalls while loadIdle is false until
 * stopLoadThread resets it. releaseLoad frees what the screen being left used.
 */
package game;

import app.game.core.BackgroundTask;
import app.game.core.GameCanvas;
import app.resource.SpriteBank;
import game.actor.SpriteRegistry;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen {
    private static GameCore controller;
    private static SpriteBank loadBank = null;
    private int frameCounter;
    private int phase;
    /**
     * -1 while loading runs; -100 once loading has ended, which makes runLoadThread do nothing.
     */
    public static int loadState;
    private int[] pixelOffsetsA;
    private int[] pixelOffsetsB;
    private int[] pixelMasks;
    private int[] meterOffsets;
    private int palette;
    /**
     * 0 until a key is accepted on screen 4, then counts fade frames; above 10 the screen
     * switches.
     */
    private int flashTimer;
    private static int loadStep;
    private static boolean loadIdle;
    private static BackgroundTask loadThread;
    private static int progressValue;
    public SplashScreen(GameCore controller) {
        this.frameCounter = 0;
        this.phase = 0;
        this.pixelOffsetsA = new int[] { 5898289, 2293861, 1835040, 4259920 };
        this.pixelOffsetsB = new int[] { 5374004, 2424927, 2293796, 4259913 };
        this.pixelMasks = new int[] { 360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575 };
        this.meterOffsets = new int[] { 3801145, 3932220, 5111869, 2752585, 2490440 };
        this.palette = 12816;
        SplashScreen.controller = controller;
    }

    public final void startLoad() {
        switch (GameCore.screenId) {
            case 5: {
                this.frameCounter = 0;
                this.phase = 1;
                try {
                    // Preloads 8 entries of "load" with a 5-slot image cache. The stream is closed
                    // at once because everything needed is already in memory. A failure leaves
                    // loadBank null.
                    loadBank = new SpriteBank("load", 8, 5);
                    loadBank.closeStream();
                } catch (Exception e) {}
                // A frame count of -2 gives two black frames before the bar. Progress -1 means the
                // first +5 lands on 4, an even step that starts the first load thread.
                this.frameCounter = -2;
                progressValue = -1;
                return;
            }
        }
    }

    public final void paint() {
        switch (GameCore.screenId) {
            case 1: {
                controller.screen.drawBackground(GameCanvas.graphics);
                GameScreen.drawHeader(GameCanvas.graphics);
                controller.screen.drawMenuIntro(GameCanvas.graphics);
                return;
            }
            case 4: {
                Graphics g = GameCanvas.graphics;
                switch (GameCanvas.lastKey) {
                    // Only the first accepted key counts, because a positive flashTimer ignores
                    // further presses. -7 mutes; -6, -5 and 53 (Canvas.KEY_NUM5) set volume 30.
                    case -7: {
                        if (this.flashTimer <= 0) {
                            GameCanvas.volume = 0;
                            this.flashTimer = 1;
                            break;
                        }
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        if (this.flashTimer <= 0) {
                            GameCanvas.volume = 30;
                            this.flashTimer = 1;
                            break;
                        }
                        break;
                    }
                }
                controller.screen.drawTitle(g);
                if (this.flashTimer > 0) {
                    // The fill strength grows by 10 each frame, and after ten frames screen 14
                    // follows.
                    controller.screen.fillScreen(g, 16777215, this.flashTimer * 10);
                    ++this.flashTimer;
                    if (this.flashTimer > 10) {
                        GameCore.setScreen(14);
                    }
                }
                return;
            }
            case 5: {
                Graphics g = GameCanvas.graphics;
                if (this.frameCounter < 0) {
                    GameCanvas.fillScreen(0);
                    ++this.frameCounter;
                    return;
                }
                if (this.phase == 0) {
                    GameCanvas.fillScreen(0);
                    // Frames 0 to 21 index pixelMasks with frameCounter / 3, giving 0 to 7 within
                    // its eight entries. For each part i of four, bit i shows the part and bit i +
                    // 4 picks image 0 or 1. Bit i + 8 picks table A or B, and bits 12 + 2i and 13
                    // + 2i pick which four-bit group of palette becomes the mode.
                    if (this.frameCounter < 22) {
                        for (int i = 0; i < 4; ++i) {
                            if ((this.pixelMasks[this.frameCounter / 3] >> i & 1) != 0) {
                                loadBank.selectPalette(this.pixelMasks[this.frameCounter / 3] >> i + 4 & 1, (byte)(this.palette >> ((this.pixelMasks[this.frameCounter / 3] >> 12 + (i << 1) & 3) << 2) & 15));
                                int pos = (this.pixelMasks[this.frameCounter / 3] >> i + 8 & 1) == 0 ? this.pixelOffsetsA[i] : this.pixelOffsetsB[i];
                                // Positions pack x in the low 16 bits and y in the high 16 bits,
                                // relative to (58, 82). The anchor centres the image on that point.
                                g.drawImage(loadBank.currentImage, 58 + (pos & 65535), 82 + (pos >> 16) & 65535, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    } else {
                        loadBank.select(2);
                        g.drawImage(loadBank.currentImage, 58 + (this.meterOffsets[0] & 65535), 82 + (this.meterOffsets[0] >> 16 & 65535), Graphics.HCENTER | Graphics.VCENTER);
                        // At frame 22 the meter is drawn and then covered by a full-screen fill, a
                        // one-frame flash.
                        if (this.frameCounter <= 22) {
                            GameCanvas.fillScreen(16777215);
                        }
                        if (this.frameCounter > 22) {
                            // Alternates images 5 and 6 every three frames; imageIndex - 2 maps
                            // them to meterOffsets 3 and 4.
                            int imageIndex = this.frameCounter / 3 % 2 == 0 ? 5 : 6;
                            loadBank.select(imageIndex);
                            g.drawImage(loadBank.currentImage, 58 + (this.meterOffsets[imageIndex - 2] & 65535), 82 + (this.meterOffsets[imageIndex - 2] >> 16 & 65535), Graphics.HCENTER | Graphics.VCENTER);
                            loadBank.select(3);
                            g.drawImage(loadBank.currentImage, 58 + (this.meterOffsets[1] & 65535), 82 + (this.meterOffsets[1] >> 16 & 65535), Graphics.HCENTER | Graphics.VCENTER);
                            loadBank.select(4);
                            g.drawImage(loadBank.currentImage, 58 + (this.meterOffsets[2] & 65535), 82 + (this.meterOffsets[2] >> 16 & 65535), Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    ++this.frameCounter;
                    if (this.frameCounter > 36) {
                        this.frameCounter = 0;
                        this.phase = 1;
                    }
                    return;
                }
                GameCanvas.graphics.setColor(598825);
                GameCanvas.graphics.fillRect(70, 216, 100, 4);
                GameCanvas.graphics.setColor(281460);
                GameCanvas.graphics.drawRect(69, 215, 102, 6);
                GameCanvas.graphics.setColor(3066306);
                int bar = progressValue;
                // Clamped to 1..100 so the fill stays inside the 100-pixel frame at x 70; bar *
                // 100 / 100 equals bar.
                if (bar <= 0) {
                    bar = 1;
                }
                if (bar > 100) {
                    bar = 100;
                }
                GameCanvas.graphics.fillRect(70, 216, bar * 100 / 100, 5);
                GameCanvas.graphics.setColor(1278093);
                GameCanvas.graphics.fillRect(70, 219, bar * 100 / 100, 2);
                updateProgress();
                return;
            }
            case 14: {
                controller.screen.drawIntro(GameCanvas.graphics);
                return;
            }
        }
    }

    public final void releaseLoad() {
        // After the loading screen the load bank and its images are freed; after screen 1 the
        // sprite caches are cleared.
        switch (GameCore.previousScreen) {
            case 5: {
                loadBank.clearCache();
                loadBank = null;
                System.gc();
                return;
            }
            case 1: {
                SpriteRegistry.clearBankCache(99);
                GameScreen.sprites.clearCache();
            }
        }
    }

    public static void drawPauseScreen() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.drawString(controller.screen.uiText.getLine(40), 120, 151, Graphics.TOP | Graphics.HCENTER);
        GameCore.drawText(controller.screen.uiText.getLine(100), 1048575);
    }

    /**
     * Sets loadIdle to false before the thread starts, so updateProgress holds progress until
     * stopLoadThread marks the step done.
     */
    private static synchronized void startLoadThread(int step) {
        SplashScreen.loadStep = step;
        SplashScreen.loadIdle = false;
        SplashScreen.loadThread = new BackgroundTask();
        new Thread(SplashScreen.loadThread).start();
    }

    public static synchronized void stopLoadThread() {
        SplashScreen.loadIdle = true;
        SplashScreen.loadStep = -1;
        SplashScreen.loadThread = null;
    }

    public static final synchronized void runLoadThread() {
        // Skips the work once loadState is -100; failures in the loader are swallowed.
        if (SplashScreen.loadState < -1) {
            return;
        }
        try {
            controller.loadTask(SplashScreen.loadStep);
        } catch (Exception ex) {
        }
    }

    /**
     * On even ticks an even progressValue starts the next load step, and an odd one waits until
     * the thread is idle; that wait also skips the end check. Steps of 5 from -1 alternate parity,
     * so values 4, 14, 24 and so on start threads.
     */
    private static void updateProgress() {
        if (GameCore.tick % 2 == 0) {
            try {
                if (SplashScreen.progressValue % 2 == 0) {
                    startLoadThread(SplashScreen.progressValue);
                } else if (!SplashScreen.loadIdle) {
                    return;
                }
            } catch (Exception ex) {
            }
        }
        // 120 is past the 100 the bar can show, so the bar sits full for a few steps before the
        // switch to the sound prompt.
        if (SplashScreen.progressValue >= 120) {
            GameCore.setScreen(4);
            SplashScreen.loadState = -100;
        }
        if (GameCore.tick % 2 == 0) {
            SplashScreen.progressValue += 5;
        }
    }

    /**
     * Setting loadState to -1 lets runLoadThread proceed again.
     */
    public static void finishLoad() {
        try {
            GameCanvas.fillScreen(0);
            GameCore.setScreen(5);
            SplashScreen.loadState = -1;
        } catch (Exception ex) {
        }
    }

    static {
        loadBank = null;
        SplashScreen.loadState = 0;
        SplashScreen.loadStep = 0;
        // Idle starts true, so the first updateProgress pass, at progress -1, does not wait on a
        // thread.
        SplashScreen.loadIdle = true;
        SplashScreen.progressValue = 0;
    }
}
