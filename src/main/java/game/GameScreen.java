/*
 * Draws and drives the menu-side screens of a 240 by 320 game: a drifting tiled background, the
 * cover and title intro, an unrolling scroll panel for scene text and volume, a six-tab status
 * menu, a shop with a quantity dialog, save-slot and skill-upgrade pages, a loading bar, and
 * helpers for boxes, digits and grayed icons. Most screens pair a draw method with a handle
 * method; the handle method reads GameCanvas.lastKey and moves cursor fields such as tabIndex,
 * gridCursor, bagPage, itemIndex or slotIndex, and the next draw renders from those same fields.
 * Every draw goes through the static SpriteBank sprites, which loadStage builds in its 10..19
 * steps, and the draws read sprites.currentImage after a select, so the order of select and draw
 * calls inside a method matters. Many draw methods also advance animation counters, so each is
 * meant to run once per frame. The status tabs and the slot page read player and playerSprite,
 * which enter, setPlayer or resetSelection must set first.
 */
package game;

import game.actor.Effect;
import game.actor.FrameSequence;
import game.actor.Hazard;
import game.actor.Mission;
import game.actor.Player3;
import game.actor.SpriteCache;
import game.actor.SpriteRegistry;
import app.codec.cache.GroupCache;
import app.game.core.GameCanvas;
import app.game.core.ScrollText;
import app.graphics.Painter;
import app.resource.SpriteBank;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    private static int lastSection = -1;
    /**
     * Shared by every instance and by the static helpers. It stays null until loadStage runs a
     * step in 10..19. Draws read sprites.currentImage after a select, so another select slipped in
     * between a select and its draw changes what is drawn.
     */
    public static SpriteBank sprites;
    /**
     * Owner of this screen, used for the save object (game.save), for dialogs (showDialog) and,
     * through game.screen, for the uiText table.
     */
    private GameCore game;
    /**
     * Holds the text block last loaded by loadText: scene pages for the scroll panel through
     * showScene, or, after enter loads block 51, the skill lines that tab 2 and drawUpgradePage
     * pick by skill * 4 + level and split at '-'.
     */
    private ScrollText textRenderer;
    /**
     * UI string table filled by loadStage in its 20..29 steps. Lines are fetched by fixed index:
     * 13 is the placeholder for empty values, 28 and 29 label the shop dialog, 30..39 the upgrade
     * page, 82 and 83 the slot dialogs, 94 and 95 the percentage lines, and 101..103 mission
     * progress.
     */
    public ScrollText uiText;
    /**
     * Room for three effects, but only slot 0 is written (by the bag's use action in
     * handleStatusMenu) and drawn (at the end of drawGrid).
     */
    private Effect[] effects;
    /**
     * Cover animation groups, created in the stage 0..9 step with 50 entries; drawMenuIntro steps
     * through groups 0..25 and animateCover alternates groups 18 and 26.
     */
    public GroupCache coverSprite;
    /**
     * Scroll offsets of the tiled background. Both grow by 2 on every drawBackground call and go
     * back to 0 together when bgOffsetX equals the tile width, so the pattern drifts left and
     * down.
     */
    private int bgOffsetX = 0;
    private int bgOffsetY = 0;
    private int bgFrameCounter = 0;
    /**
     * Y of the option list under the cover. drawMenuIntro sets it to 350 at the start of each
     * call, below the 320-pixel screen, so the list stays out of view until the cover reaches
     * groups 20..25.
     */
    private int contentY = 0;
    /**
     * Title menu selection, written outside this class; it picks the highlighted row in
     * drawMenuIntro and the figure chosen by updateTitleFigure.
     */
    public int cursorIndex = 0;
    /**
     * Two-state loop for animateCover: state 0 holds group 18 for 10 calls, state 1 holds group 26
     * for 2 calls, both counted by coverTimer.
     */
    private int coverState = 0;
    private int coverTimer = 0;
    /**
     * introState 0 plays the cover groups from introTick; state 1 holds the last group with the
     * menu under it.
     */
    private int introState = 0;
    private int introTick = 0;
    /**
     * Scene page shown by the scroll panel. It wraps in 0..NPC_MAX and maps to text block 3 +
     * listIndex, so pages 0..9 load blocks 3..12.
     */
    public int listIndex = 0;
    /**
     * Size of one row of the title strip in frame 12, which is cut at spinnerHeight * spinIndex.
     */
    private static int spinnerWidth = 71;
    private static int spinnerHeight = 17;
    /**
     * Wrap area handed to ScrollText.wrapLines for scene pages.
     */
    private static int panelWidth = 143;
    private static int panelHeight = 128;
    /**
     * Last listIndex before it wraps back to 0, giving ten scene pages.
     */
    private static int NPC_MAX = 9;
    private int systemMenuIndex = 0;
    /**
     * Cell under the cursor on the bag and advanced grids, in 0..gridSize - 1 on the current page.
     * Both tabs share it, and resetSelection zeroes it together with the page whenever either tab
     * is chosen.
     */
    private int gridCursor = 0;
    /**
     * Left edge of the last box drawn by drawBox; drawStatusMenu reads it right after drawPanel to
     * place tab contents.
     */
    private int drawBaseX = 0;
    /**
     * Nine-patch pieces cached by loadImages from frames 25..30 plus the tab images 61 and 62;
     * drawBox and drawMessageBox re-read them on every call.
     */
    private Image bgFillImage;
    private Image bgTopCornerImage;
    private Image bgBottomCornerImage;
    private Image bgSideImage;
    private Image bgTopEdgeImage;
    private Image bgBottomEdgeImage;
    private Image selectedTabImage;
    private Image tabBarImage;
    /**
     * Tab strip geometry: six 22-pixel icons across 172 pixels, so the step between icons is (172
     * + 22 / 2) / 6 = 183 / 6 = 30.
     */
    private int tabBarWidth = 172;
    private static int tabCount = 6;
    private static int tabWidth = 22;
    private static int tabHeight = 22;
    /**
     * Number of status tabs; tabIndex wraps in 0..TAB_TOTAL - 1.
     */
    private static int TAB_TOTAL = 6;
    public int tabIndex = 0;
    /**
     * True while the cursor sits on the tab strip, false while it is inside a tab. Draws hide grid
     * cursors, row highlights, names and descriptions while it is true.
     */
    private boolean inTab = true;
    /**
     * Vertical shift of each option label for the current draw: bounceAmount for the highlighted
     * option and 0 for the rest. drawOptionList allocates and fills it again on every call.
     */
    private int[] optionOffsets;
    /**
     * Highlight bounce in pixels. drawOptionList negates it every second call, so the selected
     * label swings between +2 and -2.
     */
    private int bounceAmount;
    private int blinkCounter;
    /**
     * 0 or 1. Picks the frame of each decoration pair (base + flipFrame) and lifts the highlight
     * decorations 3 pixels when it is 1; it toggles every second drawOptionList call.
     */
    private int flipFrame;
    /**
     * Width of each of the four clip windows a label is drawn through.
     */
    private int clipWidth;
    /**
     * Height of each option clip window. System menu rows are rowSpacing + 7 = 27 apart, while the
     * title menu uses 29.
     */
    private int rowSpacing;
    /**
     * Number of system menu options on tab 5; systemMenuIndex wraps in 0..menuItems - 1.
     */
    private int menuItems;
    /**
     * Rows on the mission tab: name, required items, rewards and progress.
     */
    private static int listRows = 4;
    /**
     * Marquee state shared by every drawScrollingText caller. resetScroll sets both to 0 whenever
     * a cursor moves, so new text starts at its left edge and pauses before scrolling.
     */
    private int scrollX;
    private int scrollTimer;
    /**
     * Current mission from the save, set by enter. Null or a negative id is shown as no mission.
     */
    private Mission mission;
    private Player3 player;
    private FrameSequence playerSprite;
    /**
     * Frame counter of drawIntro; while flashing is true it drives a six-call white fade,
     * otherwise the logo slide.
     */
    public int splashFrame;
    public boolean flashing;
    /**
     * Grid shape shared by the bag, advanced and shop grids: 10 cells in rows of 5, so two rows
     * per page.
     */
    private int gridSize;
    private int gridCols;
    /**
     * Four-value cycle advanced by drawCursorSprite; drawShop checks for value 3 to nudge its
     * quantity arrows.
     */
    private int cursorFrame;
    private int spareValue;
    private int spareCount;
    /**
     * Page counts of the bag (5 pages, 50 cells) and advanced (2 pages, 20 cells) grids;
     * selectMode copies them into pageCount for shop modes 2 and 4.
     */
    private int bagPageCount;
    private int bagPage;
    private int advancedPageCount;
    private int advancedPage;
    /**
     * Shop cursor in 0..gridSize - 1 on shopPage. Modes 2 and 4 address the item at shopPage *
     * gridSize + itemIndex; modes 1 and 3 use itemIndex directly into itemIds.
     */
    public int itemIndex;
    private int shopPage;
    /**
     * Number of shop pages for the current mode, set by selectMode.
     */
    private int pageCount;
    /**
     * Shop mode set by selectMode: 1 and 3 list a fixed itemIds range priced with getPrice in item
     * getCurrency, 2 lists the player's items and pays getCost in item 46, 4 lists advanced items,
     * and 5 prepares upgradeSkills.
     */
    public int subMode;
    /**
     * Set by selectMode and cleared by the back key in handleShop or handleUpgradePage.
     */
    public boolean subPanelOpen;
    /**
     * True while the quantity dialog is open; handleShop then only changes or confirms quantity.
     */
    private boolean itemConfirm;
    private int quantity;
    /**
     * Fixed item ids for modes 1 and 3 (17..19 and 21..26); null for every other mode.
     */
    private int[] itemIds;
    /**
     * Columns per skill row on tab 2: one skill icon plus four level cells, which is where the
     * many barSlots - 1 terms come from.
     */
    private int barSlots;
    /**
     * Skill tab cursor: skillRow picks one of three skills and levelColumn one of the four level
     * cells.
     */
    private int skillRow;
    private int levelColumn;
    private static int bannerWidth = 71;
    private static int bannerHeight = 11;
    /**
     * Centre of the last cursor drawn by drawCursorSprite; the bag's use effect is created there.
     */
    private int drawX;
    private int drawY;
    /**
     * Volume levels on the settings panel, 0..3.
     */
    private static int levelSteps = 4;
    /**
     * Four-value cycle of the volume panel; when it is 1 the selected mark's offset flips sign.
     */
    private int pulseTimer;
    /**
     * Vertical nudge of each volume mark: the selected one alternates between +2 and -2, the
     * others are set back to 2.
     */
    private int[] levelMarkOffsets;
    /**
     * Height of the unrolled paper. It sets how many body tiles are drawn and the stop point of
     * the pull-up, introOffset < 290 - 100.
     */
    private static int introHeight = 290;
    /**
     * How far the paper is pulled above the roller: it grows by 30 per call in phase 8 and ends at
     * 210.
     */
    private int introOffset;
    private boolean introDone;
    /**
     * Row of the title strip in frame 12: listIndex for scene pages, 10 on the volume screen, 11
     * on screen 12.
     */
    private int spinIndex;
    /**
     * Horizontal jitter of the scene arrows; shakeTimer flips its sign every two calls.
     */
    private int shakeX;
    private int shakeTimer;
    /**
     * Step of the scroll panel animation, 0..13. Each value runs for one call except 0, 8 and 13,
     * which repeat until their condition holds; 13 never advances. resetSlide returns it and the
     * related fields to their start.
     */
    private int introPhase;
    private int introY;
    /**
     * 0 draws the roller closed; 1 draws the open paper and the screen's content.
     */
    private int introStyle;
    /**
     * Offset of frame 8 from (120, introY). The constructor and resetSlide both start it at 60 and
     * 10.
     */
    private int introDx;
    private int introDy;
    /**
     * Settings level 0..3, with GameCanvas.volume = 30 * level. savedVolume is the value restored
     * when the settings screen is left with back.
     */
    private int volumeLevel;
    private int savedVolume;
    /**
     * How far the side ornaments (frames 5 and 6) have slid in from the screen edges; capped at
     * frame 5's width + 5.
     */
    private int sideOffset;
    /**
     * Title bob: every second call bobOffset moves by bobStep, and the step reverses once the
     * offset passes +3 or -3, giving a range of -4..4. bobFrame toggles between frames 128 and
     * 129.
     */
    private int bobOffset;
    private int bobStep;
    private int bobTimer;
    private int bobFrame;
    /**
     * Width in pixels of each status bar's fill, over which the empty part is blackened.
     */
    private static int hpBarWidth = 63;
    private static int energyBarWidth = 63;
    private static int expBarWidth = 63;
    private static int barThickness = 4;
    private static int barOffset = 3;
    /**
     * Number of save slots shown and cycled by slotIndex.
     */
    private static int menuRowCount = 3;
    /**
     * Slot page dialog: dialogTimer grows while dialogOpening is true and shrinks afterwards, the
     * visible height is 20 + 15 * dialogTimer up to dialogHeight, and dialogShown clears once the
     * timer falls below 0.
     */
    public boolean dialogShown;
    private int dialogTimer;
    private int dialogHeight;
    private boolean dialogOpening;
    /**
     * Yes/no choice of the type 2 dialog, 0 or 1; 0 creates the slot when the dialog closes.
     */
    private int dialogChoice;
    private int dialogType;
    /**
     * Highlighted save slot, 0..2; handleSlotPage passes every change to save.selectSlot.
     */
    public int slotIndex;
    /**
     * Frame box pieces. drawFrameBox fills them from frames 32..39 and sets them back to null
     * before returning, so they hold nothing between calls.
     */
    private Image frameCenterImage;
    private Image frameTopLeftImage;
    private Image frameBottomLeftImage;
    private Image frameSideImage;
    private Image frameTopImage;
    private Image frameBottomImage;
    private Image frameTopRightImage;
    private Image frameBottomRightImage;
    /**
     * Space kept at the bottom of the screen under the side ornaments of the scroll panel.
     */
    private static int footerHeight = 30;
    /**
     * Index into upgradeSkills of the skill shown on the upgrade page.
     */
    private int upgradeCursor;
    /**
     * Indices 0..2 of skills whose level cap was neither 0 nor 4 when selectMode(5) ran. The list
     * is not rebuilt after an upgrade, so a skill that reaches 4 stays listed and shows as maxed.
     */
    private int[] upgradeSkills;
    /**
     * Set by setBlinkMode: 1 blinks the owned count on the upgrade page, 2 blinks the cost, 3
     * fades nav label 7; other values blink nothing.
     */
    public int blinkMode;
    /**
     * 0..5 cycle advanced only by drawUpgradePage; a blink shows while it is 0..2.
     */
    private int blinkTimer;
    /**
     * Four-value cycle that nudges the upgrade page arrows 2 pixels when it is 3.
     */
    private int tickCounter;
    /**
     * Digit cell sizes of the four number strips: style 0 (frame 122), style 1 (123), style 2 (0)
     * and style 3 (121). A digit d is cut at x = d * width.
     */
    public static int plainDigitWidth = 8;
    private static int plainDigitHeight = 8;
    private static int digitWidth = 8;
    private static int digitHeight = 8;
    private static int smallDigitWidth = 5;
    private static int smallDigitHeight = 8;
    private static int bigDigitWidth = 15;
    private static int bigDigitHeight = 18;
    /**
     * Loading bar state: progressValue is the filled percentage and progressStep counts completed
     * tens; resetProgress zeroes both.
     */
    public int progressStep;
    public int progressValue;
    /**
     * Size of one digit cell in frame 13, which drawButton cuts at buttonWidth * digit.
     */
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Four-value nudge cycle shared by drawIconButtonBar and drawSpinnerAlt, so drawing both in
     * one frame advances it twice.
     */
    private int spinFrame;

    /**
     * Sets the starting layout and animation values and creates the two text holders and the
     * effect slots. No sprite is read here, so the screen can be constructed before loadStage
     * runs.
     */
    public GameScreen(GameCore game) {
        String[] itemNames = {"\u6c7d\u6c34", "\u9e21\u8089\u4e32", "\u52a8\u611f\u6c49\u5821", "\u51b0\u6dc7\u6dcb",
                "\u91d1\u4e4b\u679c\u5b9e", "\u6728\u4e4b\u679c\u5b9e", "\u6c34\u4e4b\u679c\u5b9e",
                "\u706b\u4e4b\u679c\u5b9e", "\u571f\u4e4b\u679c\u5b9e", "\u7ecf\u9a8c\u679c\u5b9e",
                "\u91d1\u94a5\u5319", "\u7ea2\u6c34\u6676", "\u72ac\u7259", "\u82b1\u74e3", "\u9aa8\u8d28\u5438\u7ba1",
                "\u602a\u9e1f\u86cb", "\u9cc4\u9c7c\u7684\u773c\u6cea", "\u56f4\u5dfe", "\u996d\u56e2", "\u58a8\u955c",
                "\u6028\u5ff5\u77f3", "\u5154\u5b50\u5c3e\u5df4", "\u4e4c\u9e26\u7fbd\u6bdb",
                "\u9ec4\u91d1\u4fbf\u4fbf", "\u5047\u53d1", "\u98ce\u8863", "\u8611\u83c7", "\u7a7a\u74f6\u5b50"};
        String[] giftNames = {"\u5976\u74f6", "\u5564\u9152", "\u5c0f\u718a\u997c\u5e72", "\u6212\u6307",
                "\u5154\u5a03\u5a03", "\u5199\u771f\u96c6", "\u5f55\u5f71\u673a", "\u5408\u5bb6\u6b22CD",
                "\u6253\u6298\u5355", "\u9ad8\u7ea7\u6c90\u6d74\u6db2", "\u840cP\u5a03\u5a03", "\u9aa8\u5934",
                "\u5bff\u53f8", "\u773c\u955c", "\u65e0\u5c3e\u718a", "\u6b66\u58eb\u5200"};
        this.bounceAmount = 2;
        this.blinkCounter = 0;
        this.flipFrame = 0;
        this.clipWidth = 25;
        this.rowSpacing = 20;
        this.menuItems = 6;
        this.gridSize = 10;
        this.gridCols = 5;
        this.cursorFrame = 0;
        this.spareValue = 0;
        this.spareCount = 0;
        this.bagPageCount = 5;
        this.bagPage = 0;
        this.advancedPageCount = 2;
        this.advancedPage = 0;
        this.barSlots = 5;
        this.skillRow = 0;
        this.levelColumn = 0;
        this.pulseTimer = 0;
        this.levelMarkOffsets = new int[]{2, 2, 2, 2};
        // These intro values match those restored by resetSlide, so a fresh screen and a reset one
        // unroll the panel the same way.
        this.introOffset = 0;
        this.introDone = false;
        this.spinIndex = 0;
        this.shakeX = 2;
        this.shakeTimer = 0;
        this.introPhase = 0;
        this.introY = 0;
        this.introStyle = 0;
        this.introDx = 60;
        this.introDy = 10;
        this.volumeLevel = 0;
        this.sideOffset = 0;
        this.bobOffset = 0;
        this.bobStep = 1;
        this.bobTimer = 0;
        this.bobFrame = 0;
        this.slotIndex = 0;
        this.upgradeCursor = 0;
        this.progressStep = 0;
        this.progressValue = 0;
        this.buttonWidth = 7;
        this.buttonHeight = 10;
        this.game = game;
        this.textRenderer = new ScrollText();
        this.uiText = new ScrollText();
        this.effects = new Effect[3];
    }

    /**
     * Only the tens digit of step matters. Steps 0..9 run the first stage, 10..19 load the static
     * sprite bank, and 20..29 load the data tables and UI text; anything else does nothing.
     * The sprite bank must exist before any draw, since every method reads sprites.
     */
    public final void loadStage(int step) throws IOException {
        switch (step / 10) {
            case 0:
                // The registry sprites loaded here include 1..3 and 94, which the skill tab, the
                // slot page and the upgrade page read through SpriteRegistry.findSprite.
                SpriteRegistry.loadSprites(new int[]{1, 2, 3, 11, 12, 13, 94, 99});
                // The "npc" bin loaded here is the one updateTitleFigure applies through
                // SpriteCache.getSprite.
                SpriteCache.loadBins(new String[]{"role", "npc"});
                this.coverSprite = new GroupCache("coverdata", 50);
                return;
            case 1:
                (sprites = new SpriteBank("gmenu", 172, 172)).closeStream();
                return;
            case 2:
                // Streams are taken by index from GameCore.resources. uiText must be filled here
                // before any screen asks for its lines.
                GameCanvas.loadAngleTables(GameCore.resources.seekStream(153));
                Hazard.loadTable(GameCore.resources.seekStream(13));
                this.uiText.loadText(GameCore.resources.seekStream(1));
                break;
            default:
                break;
        }
    }

    /**
     * Loads text block index into textRenderer. A failure is only printed, so textRenderer keeps
     * what it held and later getLine calls read that older text.
     */
    private void loadText(int index) {
        try {
            this.textRenderer.loadText(GameCore.resources.seekStream(index));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the opening text for the screen being entered: screen 3 starts at block 3 and screen
     * 12 uses block 2, each coloured and wrapped by showScene; screen 6 and every other screen
     * keep the current text.
     */
    public final void loadScreenText() {
        switch (GameCore.screenId) {
            case 3:
                this.showScene(3);
                return;
            case 6:
                return;
            case 12:
                this.showScene(2);
                break;
            default:
                break;
        }
    }

    /**
     * Tiles frame 7 over the whole screen with one extra column and row, so the shifted pattern
     * leaves no gap; for a 32-pixel tile, cols = 240 / 32 + 1 = 8 and the loop draws 9 columns.
     */
    public final void drawBackground(Graphics g) {
        sprites.select(7);
        int width = sprites.select(7).getWidth();
        int height = sprites.select(7).getHeight();
        int cols = 240 / width + 1;
        int rows = 320 / height + 1;
        for (int col = 0; col < cols + 1; col++) {
            for (int row = 0; row < rows + 1; row++) {
                // X moves left with bgOffsetX while y starts one tile above the screen (- height)
                // and moves down with bgOffsetY. Anchor 20 is TOP | LEFT.
                g.drawImage(sprites.currentImage, width * col - this.bgOffsetX, height * row - height + this.bgOffsetY, 20);
            }
        }
        // The counter is reset each time it reaches 1, so the offsets advance on every call; with
        // a 32-pixel tile a full cycle takes 16 calls.
        ++this.bgFrameCounter;
        if (this.bgFrameCounter == 1) {
            this.bgFrameCounter = 0;
            this.bgOffsetX += 2;
            this.bgOffsetY += 2;
            if (this.bgOffsetX == width) {
                this.bgOffsetX = 0;
                this.bgOffsetY = 0;
            }
        }
    }

    /**
     * Draws frame 4 with its bottom centre at (120, 320) on screens 0, 1 and 2 only; anchor 33 is
     * HCENTER | BOTTOM.
     */
    public static void drawHeader(Graphics g) {
        if (GameCore.screenId == 1 || GameCore.screenId == 0 || GameCore.screenId == 2) {
            sprites.select(4);
            g.drawImage(sprites.currentImage, 120, 320, 33);
        }
    }

    /**
     * Background first, then header, then the intro, so each later layer is painted over the
     * earlier ones.
     */
    public final void drawAll(Graphics g) {
        this.drawBackground(g);
        drawHeader(g);
        this.drawMenuIntro(g);
    }

    /**
     * Alternates cover group 18 for 10 calls and group 26 for 2 calls, then draws the current
     * group.
     */
    public final void animateCover() {
        switch (this.coverState) {
            case 0:
                ++this.coverTimer;
                this.coverSprite.selectGroup(18);
                if (this.coverTimer == 10) {
                    this.coverTimer = 0;
                    this.coverState = 1;
                }
                break;
            case 1:
                ++this.coverTimer;
                if (this.coverTimer == 2) {
                    this.coverTimer = 0;
                    this.coverState = 0;
                }
                this.coverSprite.selectGroup(26);
                break;
            default:
                break;
        }
        // Subtracting the group's anchor places its anchor point at (120, 165), the same spot
        // drawMenuIntro uses for the cover.
        this.coverSprite.drawBatch(120 - this.coverSprite.getCurrentAnchorX(), 165 - this.coverSprite.getCurrentAnchorY(), 0, false);
    }

    public final void drawMenuIntro(Graphics g) {
        // Reset on every call so the list stays below the screen unless a case below moves it up.
        this.contentY = 350;
        switch (this.introState) {
            case 0:
                // Each cover group shows for two calls, since the group is introTick / 2;
                // selection stops after group 25.
                ++this.introTick;
                if (this.introTick / 2 <= 25) {
                    this.coverSprite.selectGroup(0 + this.introTick / 2);
                }
                switch (this.introTick / 2) {
                    // The extra increment makes setScreen(0) run once: tick 36 becomes 37 here,
                    // and the next call's tick 38 already maps to group 19.
                    case 18:
                        ++this.introTick;
                        GameCore.setScreen(0);
                        break;
                    // From group 20 on, the list sits 5 pixels plus half a row (10) below the
                    // bottom edge of the current cover group, found from its anchor and height.
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        this.contentY = 165 - this.coverSprite.getCurrentAnchorY() + this.coverSprite.getCurrentHeight() + (this.rowSpacing >> 1) + 5;
                        break;
                    // Group 26 is never selected, because selection stops at 25; this call keeps
                    // group 25, switches to screen 2 and moves to the steady state.
                    case 26:
                        this.contentY = 165 - this.coverSprite.getCurrentAnchorY() + this.coverSprite.getCurrentHeight() + (this.rowSpacing >> 1) + 5;
                        GameCore.setScreen(2);
                        ++this.introState;
                        break;
                    default:
                        break;
                }
                // The list is drawn before the cover, so the cover is painted over it where they
                // overlap.
                this.drawOptionList(g, 120, this.contentY, this.cursorIndex, true);
                this.coverSprite.drawBatch(120 - this.coverSprite.getCurrentAnchorX(), 165 - this.coverSprite.getCurrentAnchorY(), 0, false);
                return;
            case 1:
                // Steady state: the last cover group with the menu below it, redrawn on every
                // call.
                this.coverSprite.selectGroup(25);
                this.coverSprite.drawBatch(120 - this.coverSprite.getCurrentAnchorX(), 165 - this.coverSprite.getCurrentAnchorY(), 0, false);
                this.contentY = 165 - this.coverSprite.getCurrentAnchorY() + this.coverSprite.getCurrentHeight() + (this.rowSpacing >> 1) + 5;
                this.drawOptionList(g, 120, this.contentY, this.cursorIndex, true);
                break;
            default:
                break;
        }
    }

    private void drawSceneText(int x, int y) {
        this.textRenderer.paint(x, y, 20, true, false);
    }

    /**
     * Input is read first so a page change is drawn in the same call. Right (-4 or 54) and left
     * (-3 or 52) step listIndex through 0..NPC_MAX with wrap-around and load block 3 + listIndex;
     * -7 returns to the previous screen.
     */
    public final void drawMenuNav(Graphics g) {
        switch (GameCanvas.lastKey) {
            case -7:
                GameCore.setScreen(GameCore.previousScreen);
                break;
            case -4:
            case 54:
                ++this.listIndex;
                if (this.listIndex > NPC_MAX) {
                    this.listIndex = 0;
                }
                this.showScene(3 + this.listIndex);
                break;
            case -3:
            case 52:
                --this.listIndex;
                if (this.listIndex < 0) {
                    this.listIndex = NPC_MAX;
                }
                this.showScene(3 + this.listIndex);
                break;
            default:
                break;
        }
        this.drawBackground(g);
        this.drawScrollPanel(g, true);
        this.drawNavBar(g, 1, false);
    }

    /**
     * Same panel as drawMenuNav without page changes; only -7 reacts, returning to
     * GameCore.previousScreen.
     */
    public final void drawMenuPanel(Graphics g) {
        switch (GameCanvas.lastKey) {
            case -7:
                GameCore.setScreen(GameCore.previousScreen);
                break;
            default:
                break;
        }
        this.drawBackground(g);
        this.drawScrollPanel(g, true);
        this.drawNavBar(g, 1, false);
    }

    /**
     * Loads text block index into textRenderer, sets its colour and rewraps it to the 143 by 128
     * panel; the wrap comes after the load so it applies to the new text.
     */
    private void showScene(int index) {
        this.loadText(index);
        this.textRenderer.setColor(12992277);
        this.textRenderer.wrapLines(panelWidth, panelHeight);
    }

    /**
     * Handles one key for the status menu. Each case pairs a negative key code with a number key
     * code, where 50, 52, 53, 54 and 56 are the Canvas codes for keys 2, 4, 5, 6 and 8. While
     * inTab is true the key moves between tabs or enters one; otherwise it goes by tabIndex to the
     * bag (1), skills (2), advanced items (4) or system menu (5).
     */
    public final void handleStatusMenu() {
        if (this.inTab) {
            switch (GameCanvas.lastKey) {
                // -7 on the strip hands control back to the save object: status 1, then resume.
                case -7:
                    this.game.save.setStatus(1);
                    this.game.save.resume();
                    break;
                case -6:
                case -5:
                case -2:
                case 53:
                case 56:
                    // Confirm or down enters the tab's content, except on tabs 0 and 3, which only
                    // display and keep focus on the strip.
                    this.resetScroll();
                    if (this.tabIndex != 0 && this.tabIndex != 3) {
                        this.inTab = false;
                        return;
                    }
                    break;
                case -4:
                case 54:
                    // Right and left wrap tabIndex in 0..5; resetSelection then clears the new
                    // tab's cursor and keeps inTab true.
                    ++this.tabIndex;
                    if (this.tabIndex > TAB_TOTAL - 1) {
                        this.tabIndex = 0;
                    }
                    this.resetSelection();
                    return;
                case -3:
                case 52:
                    --this.tabIndex;
                    if (this.tabIndex < 0) {
                        this.tabIndex = TAB_TOTAL - 1;
                    }
                    this.resetSelection();
                    return;
                case -1:
                case 50:
                    this.inTab = true;
                    return;
                default:
                    break;
            }
            return;
        }
        switch (this.tabIndex) {
            case 1:
                switch (GameCanvas.lastKey) {
                    case -7:
                        this.inTab = true;
                        break;
                    case -6:
                    case -5:
                    case 53: {
                        // bagPage is the page here, so the bag index is page * gridSize + cell.
                        // Five pages of 10 cells give indices 0..49.
                        int itemId = this.player.getItemAt(this.bagPage * this.gridSize + this.gridCursor, true);
                        // ids 17..26 are consumables that can be used from the bag
                        if (itemId >= 17 && itemId <= 26) {
                            // Heals are fractions of max HP: with a maximum of 240, id 17 restores
                            // 240 * 25 / 100 = 60 and id 18 restores 120, while id 19 restores the
                            // full maximum.
                            switch (itemId) {
                                case 17:
                                    this.player.heal(this.player.getMaxHp() * 25 / 100);
                                    break;
                                case 18:
                                    this.player.heal(this.player.getMaxHp() * 50 / 100);
                                    break;
                                case 19:
                                    this.player.heal(this.player.getMaxHp());
                                    break;
                                case 21:
                                    this.player.levelStrength(3);
                                    break;
                                case 22:
                                    this.player.levelHp(5);
                                    break;
                                case 23:
                                    this.player.levelAgility(1);
                                    break;
                                case 24:
                                    this.player.levelMagic(1);
                                    break;
                                case 25:
                                    this.player.levelDefense(2);
                                    break;
                                case 26:
                                    this.player.addExp(1000);
                                    break;
                                default:
                                    break;
                            }
                            // One unit of the item is removed after the effect, for every id in
                            // 17..26.
                            this.player.addItem(itemId, -1);
                            // The effect is created at drawX and drawY, the centre of the cursor
                            // drawn on the previous frame, and replaces any effect still in slot
                            // 0.
                            if (this.effects != null) {
                                this.effects[0] = null;
                                this.effects[0] = new Effect(61, this.drawX, this.drawY);
                            }
                        }
                        break;
                    }
                    case -4:
                    case 54:
                        // Same page-wrapping rule as the shop grid, over bagPageCount pages.
                        ++this.gridCursor;
                        // Stepping past cell 9 moves to cell 0 of the next page (10 - 10 = 0); on
                        // the last page the cursor stays on cell 9 instead.
                        if (this.gridCursor >= this.gridSize) {
                            ++this.bagPage;
                            if (this.bagPage >= this.bagPageCount) {
                                this.bagPage = this.bagPageCount - 1;
                                this.gridCursor = this.gridSize - 1;
                            } else {
                                this.gridCursor -= this.gridSize;
                            }
                        }
                        this.resetScroll();
                        break;
                    case -3:
                    case 52:
                        // Left mirrors right: cell -1 becomes cell 9 of the previous page, and on
                        // page 0 the cursor stops at cell 0.
                        --this.gridCursor;
                        if (this.gridCursor < 0) {
                            --this.bagPage;
                            if (this.bagPage < 0) {
                                this.bagPage = 0;
                                this.gridCursor = 0;
                            } else {
                                this.gridCursor += this.gridSize;
                            }
                        }
                        this.resetScroll();
                        break;
                    case -2:
                    case 56:
                        // Down adds a row of 5: from cell 7 the value 12 becomes cell 2 of the
                        // next page; on the last page the row is taken back and the cursor stays
                        // on 7.
                        this.gridCursor += this.gridCols;
                        if (this.gridCursor >= this.gridSize) {
                            ++this.bagPage;
                            if (this.bagPage >= this.bagPageCount) {
                                this.bagPage = this.bagPageCount - 1;
                                this.gridCursor -= this.gridCols;
                            } else {
                                this.gridCursor -= this.gridSize;
                            }
                        }
                        this.resetScroll();
                        break;
                    case -1:
                    case 50:
                        // Up subtracts a row; from the top row of page 0 the row is taken back and
                        // focus returns to the tab strip.
                        this.gridCursor -= this.gridCols;
                        if (this.gridCursor < 0) {
                            --this.bagPage;
                            if (this.bagPage < 0) {
                                this.bagPage = 0;
                                this.gridCursor += this.gridCols;
                                this.inTab = true;
                            } else {
                                this.gridCursor += this.gridSize;
                            }
                        }
                        this.resetScroll();
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (GameCanvas.lastKey) {
                    case -7:
                        this.inTab = true;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        break;
                    case -4:
                    case 54:
                        ++this.levelColumn;
                        // levelColumn covers the four level columns (barSlots - 1); the skill icon
                        // in column 0 cannot be selected. Right from column 3 wraps to 0.
                        this.levelColumn %= this.barSlots - 1;
                        this.resetScroll();
                        break;
                    case -3:
                    case 52:
                        --this.levelColumn;
                        // Left wraps the other way: from column 0, (0 - 1 + 4) % 4 = 3.
                        this.levelColumn = (this.levelColumn + this.barSlots - 1) % (this.barSlots - 1);
                        this.resetScroll();
                        break;
                    case -2:
                    case 56:
                        ++this.skillRow;
                        // Down wraps over the three skill rows, from 2 back to 0.
                        this.skillRow %= 3;
                        this.resetScroll();
                        break;
                    case -1:
                    case 50:
                        --this.skillRow;
                        // Up from row 0 leaves the skill grid for the tab strip.
                        if (this.skillRow < 0) {
                            this.skillRow = 0;
                            this.inTab = true;
                        }
                        this.resetScroll();
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                switch (GameCanvas.lastKey) {
                    case -7:
                        this.inTab = true;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        break;
                    case -4:
                    case 54:
                        ++this.gridCursor;
                        if (this.gridCursor >= this.gridSize) {
                            // Tab 4 pages through advancedPageCount pages with advancedPage; tab 1 uses bagPage
                            // and bagPageCount for the same role.
                            ++this.advancedPage;
                            if (this.advancedPage >= this.advancedPageCount) {
                                this.advancedPage = this.advancedPageCount - 1;
                                this.gridCursor = this.gridSize - 1;
                            } else {
                                this.gridCursor -= this.gridSize;
                            }
                        }
                        this.resetScroll();
                        break;
                    case -3:
                    case 52:
                        --this.gridCursor;
                        if (this.gridCursor < 0) {
                            --this.advancedPage;
                            if (this.advancedPage < 0) {
                                this.advancedPage = 0;
                                this.gridCursor = 0;
                            } else {
                                this.gridCursor += this.gridSize;
                            }
                        }
                        this.resetScroll();
                        break;
                    case -2:
                    case 56:
                        // Down and up use the bag's row arithmetic: a row of 5 crosses to the
                        // neighbouring page, and up from the top row of page 0 returns focus to
                        // the strip.
                        this.gridCursor += this.gridCols;
                        if (this.gridCursor >= this.gridSize) {
                            ++this.advancedPage;
                            if (this.advancedPage >= this.advancedPageCount) {
                                this.advancedPage = this.advancedPageCount - 1;
                                this.gridCursor -= this.gridCols;
                            } else {
                                this.gridCursor -= this.gridSize;
                            }
                        }
                        this.resetScroll();
                        break;
                    case -1:
                    case 50:
                        this.gridCursor -= this.gridCols;
                        if (this.gridCursor < 0) {
                            --this.advancedPage;
                            if (this.advancedPage < 0) {
                                this.advancedPage = 0;
                                this.gridCursor += this.gridCols;
                                this.inTab = true;
                            } else {
                                this.gridCursor += this.gridSize;
                            }
                        }
                        this.resetScroll();
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                switch (GameCanvas.lastKey) {
                    // -7 breaks out of the switch to the statement after it, which returns focus
                    // to the strip; up from option 0 reaches the same statement.
                    case -7:
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Confirm acts on the highlighted option: 0 changes the save state to 6, 1
                        // shows dialog 43 or 53 depending on save.isUnlocked, 2 and 5 show dialogs
                        // 42 and 49, 3 opens screen 11, and 4 resets the scroll panel animation
                        // before opening screen 3.
                        switch (this.systemMenuIndex) {
                            case 0:
                                this.game.save.changeState((byte) 6);
                                break;
                            case 1:
                                if (this.game.save.isUnlocked()) {
                                    this.game.showDialog(43, true);
                                    break;
                                }
                                this.game.showDialog(53, true);
                                break;
                            case 2:
                                this.game.showDialog(42, true);
                                break;
                            case 3:
                                GameCore.setScreen(11);
                                break;
                            case 4:
                                this.resetSlide();
                                GameCore.setScreen(3);
                                break;
                            case 5:
                                this.game.showDialog(49, true);
                                break;
                            default:
                                break;
                        }
                        // consumeKey runs after every confirm, whichever option was chosen, and
                        // focus stays inside the tab.
                        GameCore.consumeKey();
                        return;
                    case -4:
                    case 54:
                        return;
                    case -3:
                    case 52:
                        return;
                    case -2:
                    case 56:
                        // Down wraps from the last option back to 0; up stops at 0 and, from
                        // there, returns focus to the strip.
                        ++this.systemMenuIndex;
                        if (this.systemMenuIndex > this.menuItems - 1) {
                            this.systemMenuIndex = 0;
                        }
                        return;
                    case -1:
                    case 50:
                        --this.systemMenuIndex;
                        if (this.systemMenuIndex < 0) {
                            this.systemMenuIndex = 0;
                            break;
                        }
                        return;
                    default:
                        return;
                }
                this.inTab = true;
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the tab just chosen and puts focus on the strip. Tab 0 fetches the player again and
     * rebuilds its figure from form and appearance, so the status view matches the save; tabs 1
     * and 4 go to page 0, cell 0; tab 2 to the first skill and column; tab 3 restarts the marquee;
     * tab 5 to the first option.
     */
    private void resetSelection() {
        this.inTab = true;
        switch (this.tabIndex) {
            case 0:
                this.player = this.game.save.getPlayer();
                this.playerSprite = GroupCache.createPlayerSequence(1, this.player.getForm());
                this.playerSprite.setSprite(this.player.getAppearance());
                return;
            case 1:
                this.bagPage = 0;
                this.gridCursor = 0;
                return;
            case 2:
                this.skillRow = 0;
                this.levelColumn = 0;
                return;
            case 3:
                this.resetScroll();
                return;
            case 4:
                this.advancedPage = 0;
                this.gridCursor = 0;
                return;
            case 5:
                this.systemMenuIndex = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Captures the current volume for a later cancel. volumeLevel = volume / 30, so 60 maps to step
     * 2.
     */
    public final void captureVolume() {
        this.volumeLevel = GameCanvas.volume / 30;
        this.savedVolume = GameCanvas.volume;
    }

    /**
     * Reads the box pieces from the bank into fields; they are read again on every call, so they
     * follow whatever the bank holds at the time.
     */
    private void loadImages() {
        this.bgFillImage = sprites.select(25);
        this.bgTopCornerImage = sprites.select(29);
        this.bgSideImage = sprites.select(27);
        this.bgTopEdgeImage = sprites.select(26);
        this.bgBottomCornerImage = sprites.select(30);
        this.bgBottomEdgeImage = sprites.select(28);
        this.selectedTabImage = sprites.select(61);
        this.tabBarImage = sprites.select(62);
    }

    /**
     * Centres a box of the given size at x 120; status, shop, slot and upgrade pages use it for
     * their main panel.
     */
    private void drawPanel(Graphics g, int y, int width, int height, int unused) {
        this.drawBox(g, 120, y, width, height);
    }

    /**
     * Nine-patch panel centred on centerX, with width / tile - 1 middle columns and height /
     * side-tile-height rows. It sets drawBaseX to the left edge, which drawStatusMenu reads after
     * drawPanel.
     */
    public final void drawBox(Graphics g, int centerX, int y, int width, int height) {
        this.loadImages();
        int cols = width / this.bgFillImage.getWidth() - 1;
        int rows = height / this.bgSideImage.getHeight();
        this.drawBaseX = centerX - width / 2;
        // The fill tiles are drawn from currentImage, so this select must come right before the
        // loop.
        sprites.select(25);
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                g.drawImage(sprites.currentImage, this.bgTopCornerImage.getWidth() + this.drawBaseX + col * this.bgFillImage.getWidth(), y + row * this.bgFillImage.getHeight(), 20);
                g.drawImage(this.bgTopEdgeImage, this.bgTopCornerImage.getWidth() + this.drawBaseX + col * this.bgFillImage.getWidth(), y, 20);
                // Edges are drawn in the same loop: the top and bottom edge at each column and the
                // two sides at each row, with the left side mirrored from the right one. Anchor 24
                // is TOP | RIGHT and 36 is BOTTOM | LEFT.
                g.drawImage(this.bgSideImage, this.drawBaseX + width, y + this.bgSideImage.getHeight() * row, 24);
                GameCanvas.drawFlippedHorizontally(this.bgSideImage, this.drawBaseX, y + row * this.bgSideImage.getHeight(), 20);
                g.drawImage(this.bgBottomEdgeImage, this.bgTopCornerImage.getWidth() + this.drawBaseX + col * this.bgFillImage.getWidth(), y + height, 36);
            }
        }
        // Corners go last so they are painted over the ends of the edges; each right-hand corner
        // is the left piece mirrored, or the reverse for the bottom pair.
        g.drawImage(this.bgTopCornerImage, this.drawBaseX, y, 20);
        GameCanvas.drawFlippedHorizontally(this.bgTopCornerImage, width + this.drawBaseX, y, 24);
        g.drawImage(this.bgBottomCornerImage, this.drawBaseX + width, y + height, 40);
        GameCanvas.drawFlippedHorizontally(this.bgBottomCornerImage, this.drawBaseX, y + height, 36);
    }

    public final void drawStatusMenu(Graphics g, int x, int y, int unused, int tab) {
        // Darkens the whole screen with colour 0 at alpha 30 before the panel is drawn.
        blitRegion(0, 0, 240, 320, 0, 30);
        // drawPanel recomputes the same value, 120 - 202 / 2 = 19.
        this.drawBaseX = 19;
        sprites.select(146);
        g.drawImage(sprites.currentImage, 120, 83, 33);
        this.drawPanel(g, 83, 202, 207, tab);
        switch (tab) {
            case 0: {
                int left = this.drawBaseX;
                int top = 83;
                sprites.select(117);
                g.drawImage(sprites.currentImage, left + 23 + 5, top + 10, 20);
                int width = sprites.currentImage.getWidth();
                int height = sprites.currentImage.getHeight();
                // The clip keeps the figure inside the portrait frame, 2 pixels in from each side;
                // it is reset to the full screen right after.
                g.setClip(left + 23 + 7, top + 10, width - 4, height);
                // Forms 1 and 2 shift the figure 2 and 4 pixels left; other forms are not shifted.
                int formShift = this.player.getForm() == 1 ? -2 : this.player.getForm() == 2 ? -4 : 0;
                this.playerSprite.play(left + 23 + 5 + (width >> 1) + formShift, top + 10 + height - 5);
                g.setClip(0, 0, 240, 320);
                int barWidth = sprites.select(74).getWidth();
                int iconWidth = sprites.select(73).getWidth();
                // Three bars 23 pixels apart: HP (icon 73, fill 74), energy (icon 138, fill 139)
                // and experience (icon 58, fill 59).
                for (int bar = 0; bar < 3; bar++) {
                    switch (bar) {
                        case 0:
                            sprites.select(73);
                            break;
                        case 1:
                            sprites.select(138);
                            break;
                        case 2:
                            sprites.select(58);
                            break;
                        default:
                            break;
                    }
                    int barX = left + 23 + width + 17;
                    int barY = top + 10 + bar * 23 + 5;
                    g.drawImage(sprites.currentImage, barX, barY, 20);
                    int current = 0;
                    int max = 0;
                    switch (bar) {
                        case 0:
                            sprites.select(74);
                            current = this.player.getHp();
                            max = this.player.getMaxHp();
                            break;
                        case 1:
                            current = this.player.getEnergy();
                            max = this.player.getMaxEnergy();
                            sprites.select(139);
                            break;
                        case 2:
                            current = this.player.getExp();
                            max = this.player.getMaxExp();
                            sprites.select(59);
                            break;
                        default:
                            break;
                    }
                    g.drawImage(sprites.currentImage, barX + 5 + iconWidth, barY + 5, 20);
                    // blacken the empty part of the bar from the right
                    switch (bar) {
                        case 0: {
                            // The empty share is blackened from the right end: HP 150 of 200 gives
                            // 63 * 50 / 200 = 15 columns. Each column is a short slanted line
                            // whose bottom end is 5 pixels left of its top; from k = 59 the lines
                            // are vertical. The maximum is the divisor.
                            int empty = hpBarWidth * (this.player.getMaxHp() - this.player.getHp()) / this.player.getMaxHp();
                            for (int k = 0; k < empty; k++) {
                                g.setColor(0);
                                int x1 = barX + 5 + iconWidth + barOffset + hpBarWidth - k;
                                int x2 = barX + iconWidth + barOffset + hpBarWidth - k;
                                if (k > hpBarWidth - 5) {
                                    x2 = x1;
                                }
                                g.drawLine(x1, barY + barOffset + 4, x2, barY + barOffset + barThickness + 4);
                            }
                            break;
                        }
                        case 1: {
                            int empty = energyBarWidth * (this.player.getMaxEnergy() - this.player.getEnergy()) / this.player.getMaxEnergy();
                            for (int k = 0; k < empty; k++) {
                                g.setColor(0);
                                int x1 = barX + 5 + iconWidth + barOffset + energyBarWidth - k;
                                int x2 = barX + iconWidth + barOffset + energyBarWidth - k;
                                if (k > energyBarWidth - 5) {
                                    x2 = x1;
                                }
                                g.drawLine(x1, barY + barOffset + 4, x2, barY + barOffset + barThickness + 4);
                            }
                            break;
                        }
                        case 2: {
                            int empty = expBarWidth * (this.player.getMaxExp() - this.player.getExp()) / this.player.getMaxExp();
                            for (int k = 0; k < empty; k++) {
                                g.setColor(0);
                                int x1 = barX + 5 + iconWidth + barOffset + expBarWidth - k;
                                int x2 = barX + iconWidth + barOffset + expBarWidth - k;
                                if (k > expBarWidth - 5) {
                                    x2 = x1;
                                }
                                g.drawLine(x1, barY + barOffset + 4, x2, barY + barOffset + barThickness + 4);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // The bar's numbers read current, separator, max, right-aligned to the bar's
                    // end: max ends at the anchor, cell 11 of the digit strip sits one digit left
                    // of max, and current ends one cell further left. With max 200 the separator
                    // is 24 pixels left of the anchor and current ends 32 pixels left.
                    int maxDigits = String.valueOf(max).length();
                    this.drawNumberDigits(g, max, barX + 5 + iconWidth + barWidth - 8, barY - 3, 0);
                    // currentImage here is the style 0 digit strip that drawNumberDigits selected
                    // just before.
                    GameCore.drawSprite(g, sprites.currentImage, barX + 5 + iconWidth + barWidth - 8 - (maxDigits << 3), barY - 3, 88, 0, 8, 8, 20);
                    this.drawNumberDigits(g, current, barX + 5 + iconWidth + barWidth - 8 - (maxDigits + 1 << 3), barY - 3, 0);
                }
                sprites.select(95);
                int levelHeight = sprites.select(95).getHeight();
                g.drawImage(sprites.currentImage, left + 23 - 5 + sprites.currentImage.getWidth() / 2, top + 10 + height + 5, 17);
                // The level uses the narrow style 2 digits, vertically centred on frame 95.
                this.drawNumberDigits(g, this.player.getLevel(), left + 23 + 32, top + 10 + height + 5 + levelHeight / 2 - smallDigitHeight / 2, 2);
                this.drawFrameBox(g, left + 27, top + 10 + height + sprites.select(95).getHeight() + 10 + 21, 151, 70);
                int statWidth = sprites.select(115).getWidth();
                int statHeight = sprites.select(115).getHeight() / 4;
                int cell = statWidth;
                // Four stats in a 2 by 2 layout with labels cut from frame 115, which stacks four
                // labels; the right column sits 2 * cell + 2 * cell / 3 further right and the
                // second row one cell lower.
                for (int stat = 0; stat < 4; stat++) {
                    int statX = left + 27 + (stat % 2 * cell << 1) + (stat % 2 * cell << 1) / 3 + 10;
                    int statY = top + 10 + height + levelHeight + 10 + 21 + stat / 2 * cell + 10;
                    sprites.select(115);
                    GameCanvas.drawClipped(sprites.currentImage, statX, statY, 0, statHeight * stat, statWidth, statHeight);
                    int value = 0;
                    switch (stat) {
                        case 0:
                            value = this.player.getPower();
                            break;
                        case 1:
                            value = this.player.getGuard();
                            break;
                        case 2:
                            value = this.player.getAgility();
                            break;
                        case 3:
                            value = this.player.getSpirit();
                            break;
                        default:
                            break;
                    }
                    this.drawNumberDigits(g, value, statX + statWidth + 25, statY + 2, 1);
                }
                sprites.select(31);
                int coinWidth = sprites.currentImage.getWidth();
                int coinHeight = sprites.currentImage.getHeight();
                sprites.select(103);
                g.drawImage(sprites.currentImage, left + 30 + coinWidth / 2,
                        top + 10 + height + sprites.select(95).getHeight() + 10 + 22 - coinHeight / 2 - 2, 3);
                // The counts of items 45 and 46 are shown as the two currencies, each preceded by
                // cell 10 of the digit strip.
                this.drawValueText(g, this.player.countItem(45), left + 30 + coinWidth / 2 + 20,
                        top + 10 + height + sprites.select(95).getHeight() + 10 + 22 - sprites.select(31).getHeight() + 5, 0, false);
                GameCanvas.drawClipped(sprites.currentImage, left + 30 + coinWidth / 2 + 10,
                        top + 10 + height + sprites.select(95).getHeight() + 10 + 22 - sprites.select(31).getHeight() + 5, 80, 0, 8, 8);
                sprites.select(66);
                int goldWidth = sprites.select(66).getWidth();
                g.drawImage(sprites.currentImage, left + 30 + coinWidth + 5 + 40,
                        top + 10 + height + sprites.select(95).getHeight() + 10 + 22 - sprites.select(31).getHeight(), 20);
                this.drawValueText(g, this.player.countItem(46), left + 30 + coinWidth + 5 + 40 + goldWidth + 15,
                        top + 10 + height + sprites.select(95).getHeight() + 10 + 22 - sprites.select(31).getHeight() + 5, 0, false);
                GameCanvas.drawClipped(sprites.currentImage, left + 30 + coinWidth + 5 + 40 + goldWidth + 5,
                        top + 10 + height + sprites.select(95).getHeight() + 10 + 22 - sprites.select(31).getHeight() + 5, 80, 0, 8, 8);
                break;
            }
            case 1:
                this.drawGrid(g, this.drawBaseX, 83, this.bagPage, this.gridCursor, tab);
                break;
            case 2: {
                int left = this.drawBaseX;
                int row = this.skillRow;
                int column = this.levelColumn;
                int top = 83;
                int width;
                int step = (width = sprites.select(67).getWidth()) + 3;
                sprites.select(60);
                int rowWidth = sprites.select(60).getWidth();
                int rowHeight = sprites.select(60).getHeight();
                // Inside the tab, the selected row gets a highlight bar (frame 60) and four corner
                // marks made from frame 14 by mirroring and flipping.
                if (!this.inTab) {
                    g.drawImage(sprites.currentImage, 120, top + 5 + row * step, 17);
                    sprites.select(14);
                    g.drawImage(sprites.currentImage, 120 - rowWidth / 2 - 3, top + 5 + row * step - 3, 20);
                    GameCanvas.drawFlippedHorizontally(sprites.currentImage, 120 + rowWidth / 2 + 3, top + 5 + row * step - 3, 24);
                    GameCanvas.drawFlippedVertically(sprites.currentImage, 120 - rowWidth / 2 - 3, top + 5 + row * step + 3 + rowHeight, 36);
                    GameCanvas.drawTransformed(sprites.currentImage, 120 + rowWidth / 2 + 3, top + 5 + row * step + 3 + rowHeight, 40, 3);
                }
                for (int skill = 0; skill < 3; skill++) {
                    // The skill's cap, 0..4, decides which of its cells are coloured.
                    byte level = this.player.getLevelCaps()[skill];
                    for (int slot = 0; slot < this.barSlots; slot++) {
                        sprites.select(67);
                        int slotX = left + 13 + step * slot + sprites.currentImage.getWidth() / 2;
                        int slotY = top + 5 + step * skill + sprites.currentImage.getHeight() / 2;
                        // Cells 1..4 show frame 36 + skill * 4 + (slot - 1) of sprite 94, coloured
                        // up to the skill's level and gray above it: skill 1 at level 2 shows
                        // frames 40 and 41 in colour and 42 and 43 gray.
                        if (slot > 0) {
                            g.drawImage(sprites.currentImage, slotX, slotY, 3);
                            SpriteRegistry.findSprite(94).select(36 + (skill << 2) + (slot - 1));
                            if (slot <= level) {
                                g.drawImage(SpriteRegistry.findSprite(94).currentImage, slotX, slotY, 3);
                            } else {
                                g.drawImage(grayImage(SpriteRegistry.findSprite(94).currentImage), slotX, slotY, 3);
                            }
                        } else {
                            // Cell 0 holds the skill's own icon from sprite skill + 1, gray while
                            // the skill is at level 0.
                            switch (skill) {
                                case 0:
                                    SpriteRegistry.findSprite(skill + 1).select(33);
                                    break;
                                case 1:
                                    SpriteRegistry.findSprite(skill + 1).select(26);
                                    break;
                                case 2:
                                    SpriteRegistry.findSprite(skill + 1).select(26);
                                    break;
                                default:
                                    break;
                            }
                            if (level > 0) {
                                g.drawImage(SpriteRegistry.findSprite(skill + 1).currentImage, slotX, slotY, 3);
                            } else {
                                g.drawImage(grayImage(SpriteRegistry.findSprite(skill + 1).currentImage), slotX, slotY, 3);
                            }
                        }
                    }
                }
                sprites.select(67);
                // The cursor column is levelColumn + 1 because column 0 holds the skill icon.
                int cursorX = left + 13 + step * (column + 1) + sprites.currentImage.getWidth() / 2;
                int cursorY = top + 5 + step * row + sprites.currentImage.getHeight() / 2;
                if (!this.inTab) {
                    this.drawCursorSprite(g, cursorX, cursorY, 3);
                }
                // The description box sits below the three skill rows (width * 3) and the frame
                // 111 header.
                this.drawFrameBox(g, left + 16, top + width * 3 + 15 + sprites.select(111).getHeight(), 169, 50);
                sprites.select(111);
                g.drawImage(sprites.currentImage, 120, top + width * 3 + 15, 17);
                if (!this.inTab) {
                    sprites.select(10);
                    // The banner row and the description share the index row * 4 + column; the
                    // description is element 1 of that textRenderer line split at '-'.
                    GameCanvas.drawClipped(sprites.currentImage, 120 - bannerWidth / 2, top + width * 3 + 15 + 4, 0,
                            bannerHeight * (row * (this.barSlots - 1) + column), bannerWidth, bannerHeight);
                    this.drawScrollingText(g, ScrollText.splitByString(this.textRenderer.getLine(row * (this.barSlots - 1) + column), "-")[1],
                            left + 16 + 3, top + width * 3 + 15 + sprites.select(111).getHeight() + 5, 163);
                }
                break;
            }
            case 3: {
                int left = this.drawBaseX;
                int top = 83;
                int labelHeight = sprites.select(53).getHeight() / 4;
                int labelWidth = sprites.select(53).getWidth();
                // Each of the four rows sits 29 pixels below the previous one, with a label cut
                // from frame 53 and a value area framed by frame 111 and its vertical mirror.
                for (int line = 0; line < listRows; line++) {
                    int labelY = top + line * 29 + 5 + 13 - labelHeight / 2;
                    sprites.select(53);
                    GameCanvas.drawClipped(sprites.currentImage, 40, labelY, 0, labelHeight * line, labelWidth, labelHeight);
                    int textY = top + line * 29 + 10 + sprites.select(110).getHeight() / 2;
                    sprites.select(111);
                    g.drawImage(sprites.currentImage, 140, textY + 3, 33);
                    GameCanvas.drawFlippedVertically(sprites.currentImage, 140, textY - 3, 17);
                    switch (line) {
                        case 0: {
                            String name = this.uiText.getLine(13);
                            // A mission with a negative id counts as none, and line 13 of the
                            // UI text is shown instead.
                            if (this.mission != null && this.mission.getId() >= 0) {
                                name = this.mission.getName();
                            }
                            g.setColor(872284);
                            g.drawString(name, 140, textY - 8, 17);
                            break;
                        }
                        case 1:
                            if (this.mission != null && this.mission.getId() >= 0) {
                                int length;
                                if ((length = this.mission.getRequiredItems().length) == 1) {
                                    if (this.mission.getRequiredItems()[0].getId() == 0) {
                                        g.drawString(this.uiText.getLine(13), 140, textY - 8, 17);
                                        break;
                                    }
                                    Image icon;
                                    if ((icon = Hazard.getImage(this.mission.getRequiredItems()[0].getId(), -1, 100)) != null) {
                                        g.drawImage(icon, 138, textY, 10);
                                        g.drawString("X" + this.mission.getRequiredCounts()[0], 140, textY - 8, 20);
                                    }
                                    break;
                                }
                                for (int k = 0; k < length; k++) {
                                    if (this.mission.getRequiredItems()[k].getId() == 0) {
                                        g.drawString(this.uiText.getLine(13), 140, textY - 8, 17);
                                        break;
                                    }
                                    Image icon;
                                    if ((icon = Hazard.getImage(this.mission.getRequiredItems()[k].getId(), -1, 100)) != null) {
                                        g.drawImage(icon, 108 + k * 50, textY, 10);
                                        g.drawString("X" + this.mission.getRequiredCounts()[k], 110 + k * 50, textY - 8, 20);
                                    }
                                }
                                break;
                            }
                            g.drawString(this.uiText.getLine(13), 140, textY - 8, 17);
                            break;
                        case 2:
                            // Rewards use the same layout and the same id 0 rule as required
                            // items.
                            if (this.mission != null && this.mission.getId() >= 0) {
                                int length;
                                if ((length = this.mission.getRewardItems().length) == 1) {
                                    if (this.mission.getRewardItems()[0].getId() == 0) {
                                        g.drawString(this.uiText.getLine(13), 140, textY - 8, 17);
                                        break;
                                    }
                                    Image icon;
                                    if ((icon = Hazard.getImage(this.mission.getRewardItems()[0].getId(), -1, 100)) != null) {
                                        g.drawImage(icon, 138, textY, 10);
                                        g.drawString("X" + this.mission.getRewardCounts()[0], 140, textY - 8, 20);
                                    }
                                    break;
                                }
                                for (int k = 0; k < length; k++) {
                                    if (this.mission.getRewardItems()[k].getId() == 0) {
                                        g.drawString(this.uiText.getLine(13), 140, textY - 8, 17);
                                        break;
                                    }
                                    Image icon;
                                    if ((icon = Hazard.getImage(this.mission.getRewardItems()[k].getId(), -1, 100)) != null) {
                                        g.drawImage(icon, 108 + k * 50, textY, 10);
                                        g.drawString("X" + this.mission.getRewardCounts()[k], 110 + k * 50, textY - 8, 20);
                                    }
                                }
                                break;
                            }
                            g.drawString(this.uiText.getLine(13), 140, textY - 8, 17);
                            break;
                        case 3:
                            if (this.mission != null && this.mission.getId() >= 0) {
                                g.setColor(16711731);
                                String state = "";
                                switch (this.mission.loadProgress()) {
                                    case 0:
                                        state = this.game.screen.uiText.getLine(101);
                                        break;
                                    case 1:
                                        state = this.game.screen.uiText.getLine(102);
                                        break;
                                    case 2:
                                    case 3:
                                        state = this.game.screen.uiText.getLine(103);
                                        break;
                                    default:
                                        break;
                                }
                                g.drawString(state, 140, textY - 8, 17);
                                break;
                            }
                            g.drawString(this.uiText.getLine(13), 140, textY - 8, 17);
                            break;
                        default:
                            break;
                    }
                }
                int boxX = left + 16;
                int boxY = top + 116 + sprites.select(111).getHeight() - 5;
                this.drawFrameBox(g, boxX, boxY, 169, 50);
                if (this.mission != null && this.mission.getId() >= 0 && this.mission.getDescription() != null) {
                    // The width 240 - 2 * (boxX + 5) leaves the same margin on both sides of the
                    // screen.
                    this.drawScrollingText(g, this.mission.getDescription(), boxX + 5, boxY + 5, 240 - (boxX + 5 << 1));
                }
                break;
            }
            case 4:
                this.drawGrid(g, this.drawBaseX, 83, this.advancedPage, this.gridCursor, tab);
                break;
            case 5:
                this.drawOptionList(g, 120, 108, this.systemMenuIndex, true);
                break;
            default:
                break;
        }
        // Title banner: frame 1 holds 13 stacked rows, and the tab number picks one.
        sprites.select(1);
        int titleWidth = sprites.currentImage.getWidth();
        int titleHeight = sprites.currentImage.getHeight() / 13;
        GameCanvas.drawClipped(sprites.currentImage, 120 - titleWidth / 2, 290 - titleHeight - 1, 0, titleHeight * tab, titleWidth, titleHeight);
        // The tab icons sit 30 pixels apart; the highlight overlay for the current tab is cut from
        // the same column of frame 61 as the icon from frame 62.
        int tabStep = (this.tabBarWidth + tabWidth / 2) / tabCount;
        for (int k = 0; k < tabCount; k++) {
            GameCanvas.drawClipped(this.tabBarImage, 120 - this.tabBarWidth / 2 + tabStep * k, 48, tabWidth * k, 0, tabWidth, tabHeight);
            if (tab == k) {
                GameCanvas.drawClipped(this.selectedTabImage, 120 - this.tabBarWidth / 2 + tabStep * k, 48, tabWidth * k, 0, tabWidth, tabHeight);
            }
        }
        this.drawNavItem(g, 0, 0, true);
        this.drawNavItem(g, 1, 0, false);
    }

    /**
     * Draws a vertical option list centred at x 120 from y: the system menu on screen 6 (menuItems
     * options, 27 pixels apart) and the title menu elsewhere (7 options, 29 pixels apart). The
     * selected option gets a background from frame 2 in a palette chosen per option, two
     * decorations and a bounce; on screen 6 these are hidden while focus is on the strip. Each
     * call also advances the blink counter.
     */
    private void drawOptionList(Graphics g, int x, int y, int selected, boolean unusedFlag) {
        int spacing = this.rowSpacing + 7;
        if (GameCore.screenId != 6) {
            spacing = 29;
        }
        this.optionOffsets = new int[GameCore.screenId == 6 ? this.menuItems : 7];
        // With a saved game the first two title options trade places, so the palettes of 0 and 1
        // swap: 4 and 3 instead of 3 and 4. Option 2 takes palette 15 and options from 3 take
        // selected + 2 in both cases; screen 6 uses selected + 3 throughout.
        if (GameCore.screenId != 6 && this.game.save.hasSavedGame()) {
            if (selected == 0) {
                sprites.selectPalette(2, (byte) 4);
            } else if (selected == 1) {
                sprites.selectPalette(2, (byte) 3);
            } else if (selected == 2) {
                sprites.selectPalette(2, (byte) 15);
            } else {
                sprites.selectPalette(2, (byte) (selected + 3 - 1));
            }
        } else if (selected < 2) {
            sprites.selectPalette(2, (byte) (selected + 3));
        } else if (selected == 2) {
            if (GameCore.screenId == 6) {
                sprites.selectPalette(2, (byte) (selected + 3));
            } else {
                sprites.selectPalette(2, (byte) 15);
            }
        } else if (GameCore.screenId == 6) {
            sprites.selectPalette(2, (byte) (selected + 3));
        } else {
            sprites.selectPalette(2, (byte) (selected + 3 - 1));
        }
        // width is the highlight background's width; the decorations and the screen 2 figure are
        // placed from it.
        int width = sprites.currentImage.getWidth();
        if (GameCore.screenId != 6 || !this.inTab) {
            g.drawImage(sprites.currentImage, 120, y + spacing * selected, 3);
            if (GameCore.screenId == 6) {
                switch (selected) {
                    case 0:
                        sprites.select(148 + this.flipFrame);
                        break;
                    case 1:
                        sprites.select(158 + this.flipFrame);
                        break;
                    case 2:
                        sprites.select(150 + this.flipFrame);
                        break;
                    case 3:
                        sprites.select(154 + this.flipFrame);
                        break;
                    case 4:
                        sprites.select(152 + this.flipFrame);
                        break;
                    case 5:
                        sprites.select(156 + this.flipFrame);
                        break;
                    default:
                        break;
                }
            } else {
                // The title decorations follow the same swap as the labels when a save exists, and
                // option 2 uses frame 148 in palette 15.
                switch (selected) {
                    case 0:
                        if (GameCore.screenId != 6 && this.game.save.hasSavedGame()) {
                            sprites.select(158 + this.flipFrame);
                            break;
                        }
                        sprites.select(148 + this.flipFrame);
                        break;
                    case 1:
                        if (GameCore.screenId != 6 && this.game.save.hasSavedGame()) {
                            sprites.select(148 + this.flipFrame);
                            break;
                        }
                        sprites.select(158 + this.flipFrame);
                        break;
                    case 2:
                        sprites.selectPalette(148 + this.flipFrame, (byte) 15);
                        break;
                    case 3:
                        sprites.select(150 + this.flipFrame);
                        break;
                    case 4:
                        sprites.select(154 + this.flipFrame);
                        break;
                    case 5:
                        sprites.select(152 + this.flipFrame);
                        break;
                    case 6:
                        sprites.select(156 + this.flipFrame);
                        break;
                    default:
                        break;
                }
            }
            // The decoration is drawn against the left end of the highlight and mirrored at the
            // right end (anchors 10, VCENTER | RIGHT, and 6, VCENTER | LEFT), 3 pixels higher
            // while flipFrame is 1.
            g.drawImage(sprites.currentImage, 120 - width / 2, y + spacing * selected - this.flipFrame * 3, 10);
            GameCanvas.drawFlippedHorizontally(sprites.currentImage, 120 + width / 2, y + spacing * selected - this.flipFrame * 3, 6);
        }
        for (int option = 0; option < (GameCore.screenId == 6 ? this.menuItems : 7); option++) {
            this.optionOffsets[option] = 0;
            if ((GameCore.screenId != 6 || !this.inTab) && selected == option) {
                this.optionOffsets[option] = this.bounceAmount;
            }
            int centerX = 120;
            int optionSpacing = this.rowSpacing + 7;
            if (GameCore.screenId != 6) {
                optionSpacing = 29;
            }
            // Labels: screen 6 uses frames 104 + option. The title uses 96 and 97 for options 0
            // and 1, 102 for option 2, and 96 + option - 1 after that; with a save, option 0 shows
            // 97 and option 1 shows 96 faded in palette 13.
            if (GameCore.screenId == 6) {
                sprites.select(option + 104);
            } else if (this.game.save.hasSavedGame()) {
                if (option == 0) {
                    sprites.select(97);
                } else if (option == 1) {
                    sprites.getImageFaded(96, (byte) 13, 100);
                } else if (option == 2) {
                    sprites.select(102);
                } else {
                    sprites.select(option + 96 - 1);
                }
            } else if (option < 2) {
                sprites.select(option + 96);
            } else if (option == 2) {
                sprites.select(102);
            } else {
                sprites.select(option + 96 - 1);
            }
            // the label is drawn in four clipped quarters that bounce in opposite directions
            g.setClip(centerX - sprites.currentImage.getWidth() / 2, y - this.rowSpacing / 2 + this.optionOffsets[option] + optionSpacing * option, this.clipWidth, this.rowSpacing);
            g.drawImage(sprites.currentImage, centerX, y + this.optionOffsets[option] + optionSpacing * option, 3);
            g.setClip(0, 0, 240, 320);
            // The second window spans centre - 25 to centre and uses the opposite offset; the
            // third and fourth repeat the pattern from centre and centre + 25, so a label 100
            // pixels wide is covered exactly by the four windows.
            g.setClip(centerX - this.clipWidth, y - this.optionOffsets[option] + optionSpacing * option - this.rowSpacing / 2, this.clipWidth, this.rowSpacing);
            g.drawImage(sprites.currentImage, centerX, y - this.optionOffsets[option] + optionSpacing * option, 3);
            g.setClip(0, 0, 240, 320);
            g.setClip(centerX, y + this.optionOffsets[option] + optionSpacing * option - this.rowSpacing / 2, this.clipWidth, this.rowSpacing);
            g.drawImage(sprites.currentImage, centerX, y + this.optionOffsets[option] + optionSpacing * option, 3);
            g.setClip(0, 0, 240, 320);
            g.setClip(centerX + this.clipWidth, y - this.optionOffsets[option] + optionSpacing * option - this.rowSpacing / 2, this.clipWidth, this.rowSpacing);
            g.drawImage(sprites.currentImage, centerX, y - this.optionOffsets[option] + optionSpacing * option, 3);
            g.setClip(0, 0, 240, 320);
        }
        // On screen 2 the playerSprite figure is played 40 pixels beside the highlight, on the
        // right for options 0, 2 and 4 and on the left for 1, 3 and 5; option 6 shows none.
        if (GameCore.screenId == 2) {
            switch (selected) {
                case 0:
                    this.playerSprite.playTransformed(120 + width / 2 + 40, y + spacing * selected + 10, 2);
                    break;
                case 1:
                    this.playerSprite.playTransformed(120 - width / 2 - 40, y + spacing * selected + 13, 2);
                    break;
                case 2:
                    this.playerSprite.playTransformed(120 + width / 2 + 40, y + spacing * selected + 14, 2);
                    break;
                case 3:
                    this.playerSprite.playTransformed(120 - width / 2 - 40, y + spacing * selected + 15, 0);
                    break;
                case 4:
                    this.playerSprite.playTransformed(120 + width / 2 + 40, y + spacing * selected + 15, 2);
                    break;
                case 5:
                    this.playerSprite.playTransformed(120 - width / 2 - 40, y + spacing * selected + 20, 0);
                    break;
                default:
                    break;
            }
        }
        // blinkCounter reaches 2 on every second call, which flips bounceAmount and flipFrame and
        // starts the count again.
        ++this.blinkCounter;
        if (this.blinkCounter / 2 == 1) {
            this.bounceAmount = -this.bounceAmount;
            if (this.flipFrame == 0) {
                this.flipFrame = 1;
            } else {
                this.flipFrame = 0;
            }
            this.blinkCounter = 0;
        }
    }

    /**
     * Draws one line of text clipped to width, colouring the segments between '|' marks
     * alternately: even segments normal, odd ones highlighted. A line wider than the box scrolls
     * as a marquee through scrollX and scrollTimer.
     */
    private void drawScrollingText(Graphics g, String text, int x, int y, int width) {
        int highlightColor = 15358982;
        int normalColor = 872284;
        String[] parts = ScrollText.splitOnBar(text, '|');
        int totalWidth = 0;
        for (int k = 0; k < parts.length; k++) {
            totalWidth += GameCanvas.font.stringWidth(parts[k]);
        }
        g.setClip(x, y, width, GameCanvas.fontHeight);
        int offset = 0;
        for (int k = 0; k < parts.length; k++) {
            g.setColor(k % 2 == 0 ? normalColor : highlightColor);
            g.drawString(parts[k], x + this.scrollX + offset, y, 20);
            offset += GameCanvas.font.stringWidth(parts[k]);
        }
        g.setClip(0, 0, 240, 320);
        // After a pause of 11 calls the text moves 5 pixels per call; once it is fully past the
        // left edge it re-enters at scrollX = width, and when it comes within 5 pixels of its
        // start it snaps to 0 and pauses again. A 300-pixel line in a 163-pixel box runs from 0 to
        // -305, jumps to 163, and snaps from 3 to 0.
        if (totalWidth > width) {
            if (this.scrollTimer > 10) {
                if (this.scrollX >= 0 && this.scrollX - 5 <= 0 && this.scrollTimer > 11) {
                    this.scrollX = 0;
                    this.scrollTimer = 0;
                    return;
                }
                this.scrollX -= 5;
                if (this.scrollX < 0 - totalWidth) {
                    this.scrollX = width;
                }
            }
            ++this.scrollTimer;
        }
    }

    /**
     * Called whenever the text under a cursor changes, so new text starts at its left edge and
     * waits before it scrolls.
     */
    private void resetScroll() {
        this.scrollX = 0;
        this.scrollTimer = 0;
    }

    /**
     * Opens the status menu on tab 0 with focus on the strip: loads text block 51 for the skill
     * lines, takes the player and mission from the save and builds the player's figure from form
     * and appearance.
     */
    public final void enter() {
        this.inTab = true;
        this.tabIndex = 0;
        this.loadText(51);
        this.player = this.game.save.getPlayer();
        this.mission = this.game.save.getMission();
        this.playerSprite = GroupCache.createPlayerSequence(1, this.player.getForm());
        this.playerSprite.setSprite(this.player.getAppearance());
    }

    /**
     * Uses the given player for the status views and the slot page and rebuilds playerSprite from
     * its form and appearance.
     */
    public final void setPlayer(Player3 player) {
        this.player = player;
        this.playerSprite = GroupCache.createPlayerSequence(1, player.getForm());
        this.playerSprite.setSprite(player.getAppearance());
    }

    /**
     * Picks the NPC figure shown beside the title menu from cursorIndex 0..5; other values keep
     * the previous sequence, which is then given the "npc" sprite again. That sprite comes from
     * the bin loaded in the stage 0..9 step.
     */
    public final void updateTitleFigure() {
        switch (this.cursorIndex) {
            case 0:
                this.playerSprite = GroupCache.createNpcSequence(10, 4);
                break;
            case 1:
                this.playerSprite = GroupCache.createNpcSequence(16, 4);
                break;
            case 2:
                this.playerSprite = GroupCache.createNpcSequence(7, 1);
                break;
            case 3:
                this.playerSprite = GroupCache.createNpcSequence(3, 1);
                break;
            case 4:
                this.playerSprite = GroupCache.createNpcSequence(12, 1);
                break;
            case 5:
                this.playerSprite = GroupCache.createNpcSequence(1, 1);
                break;
            default:
                break;
        }
        this.playerSprite.setSprite(SpriteCache.getSprite("npc"));
    }

    /**
     * Covers the screen with colour at the given alpha through blitRegion.
     */
    public final void fillScreen(Graphics g, int color, int alpha) {
        blitRegion(0, 0, 240, 320, color, alpha);
    }

    /**
     * Paints a translucent rectangle through Painter when alpha is 1..255; alpha 0 or any value
     * outside that range paints nothing, so a fade that reaches 0 simply stops. The region is 240
     * wide from x, whatever width is passed.
     */
    public static void blitRegion(int x, int y, int width, int height, int color, int alpha) {
        if (alpha >= 1 && alpha <= 255) {
            Painter.paintRegion(x, y, 240, height, color, alpha);
            return;
        }
    }

    /**
     * Splash sequence, one step per call counted by splashFrame: a white flash first when flashing
     * is set, then the logo (frame 3) slides in from the right, rests, and slides out to the left,
     * after which screen 1 is shown.
     */
    public final void drawIntro(Graphics g) {
        this.drawBackground(g);
        if (this.flashing) {
            // The flash alpha runs 100, 90, 80, 70, 60, 50 over six calls, then flashing clears
            // and splashFrame restarts at 0.
            this.fillScreen(g, 16777215, (10 - this.splashFrame) * 10);
            ++this.splashFrame;
            if (this.splashFrame >= 6) {
                this.splashFrame = 0;
                this.flashing = false;
            }
            return;
        }
        sprites.select(3);
        int width;
        int halfWidth = (width = sprites.currentImage.getWidth()) >> 1;
        // steps is how many 35-pixel moves bring the logo from off-screen to near the centre; a
        // 100-pixel logo gives (340 / 2) / 35 = 4, drawing it at x 290, 255, 220 and 185.
        int steps = (width + 240 >> 1) / 35;
        if (this.splashFrame < steps) {
            g.drawImage(sprites.currentImage, halfWidth + 240 - this.splashFrame * 35, 160, 3);
        } else if (this.splashFrame == steps) {
            g.drawImage(sprites.currentImage, 110, 160, 3);
        } else if (this.splashFrame == steps + 1 + 10) {
            g.drawImage(sprites.currentImage, 130, 160, 3);
        } else if (this.splashFrame > steps + 1 + 10) {
            g.drawImage(sprites.currentImage, 125 - (this.splashFrame - (steps + 1 + 10)) * 35, 160, 3);
        } else {
            g.drawImage(sprites.currentImage, 120, 160, 3);
        }
        // A short white fade over the first calls: alpha 40, 30, 20, 10, then 0, which blitRegion
        // skips.
        if (!this.flashing && this.splashFrame < 5) {
            this.fillScreen(g, 16777215, (4 - this.splashFrame) * 10);
        }
        ++this.splashFrame;
        // With steps 4 the screen changes once splashFrame passes 2 * 4 + 2 + 10 = 20.
        if (this.splashFrame > (steps << 1) + 2 + 10) {
            GameCore.setScreen(1);
        }
    }

    /**
     * Draws one 2 by 5 page of the bag (tab 1) or the advanced list (tab 4): cells, icons, counts,
     * the page number, the cursor, and a box with the selected item's name, description and cost.
     * Cells are the cell width + 3 apart, starting 13 pixels in from left and 5 down from top.
     */
    private void drawGrid(Graphics g, int left, int top, int page, int cursor, int tab) {
        int width;
        int step = (width = sprites.select(67).getWidth()) + 3;
        for (int slot = 0; slot < this.gridSize; slot++) {
            sprites.select(67);
            int cellX = left + 13 + step * (slot % this.gridCols) + sprites.currentImage.getWidth() / 2;
            int cellY = top + 5 + step * (slot / this.gridCols) + sprites.currentImage.getHeight() / 2;
            int cellRight = left + 13 + step * (slot % this.gridCols) + sprites.currentImage.getWidth();
            int cellBottom = top + 5 + step * (slot / this.gridCols) + sprites.currentImage.getHeight();
            g.drawImage(sprites.currentImage, cellX, cellY, 3);
            Image icon = null;
            // The bag reads items through getItemAt; the advanced list reads getSlots() and leaves
            // cells past its end empty.
            if (tab == 1) {
                icon = Hazard.getImage(this.player.getItemAt(page * this.gridSize + slot, true), -1, 100);
            } else if (page * this.gridSize + slot < this.player.getSlots().length) {
                icon = Hazard.getImage(this.player.getSlots()[page * this.gridSize + slot], -1, 100);
            }
            if (icon != null) {
                g.drawImage(icon, cellX, cellY, 3);
                // Stack counts appear only for bag items that are not equipment, right-aligned in
                // the lower right corner of the cell.
                if (tab == 1 && !Hazard.isEquipment(this.player.getItemAt(page * this.gridSize + slot, true))) {
                    this.drawValueText(g, this.player.getItemCountAt(page * this.gridSize + slot, true), cellRight - 8 - 2, cellBottom - 8 - 2, 0, true);
                }
            }
        }
        sprites.select(67);
        int cursorX = left + 13 + step * (cursor % this.gridCols) + sprites.currentImage.getWidth() / 2;
        int cursorY = top + 5 + step * (cursor / this.gridCols) + sprites.currentImage.getHeight() / 2;
        if (!this.inTab) {
            this.drawCursorSprite(g, cursorX, cursorY, 3);
        }
        // Page indicator "page, separator, total", right-aligned to 240 - left - 16 with one digit
        // cell per part, so it is laid out for single-digit page numbers.
        int pageRight = 240 - left - 16;
        int pageY = top + 5 + (step << 1);
        if (tab == 1) {
            this.drawValueText(g, this.bagPageCount, pageRight - plainDigitWidth, pageY, 0, true);
        } else {
            this.drawValueText(g, this.advancedPageCount, pageRight - plainDigitWidth, pageY, 0, true);
        }
        this.drawValueText(g, page + 1, pageRight - plainDigitWidth * 3, pageY, 0, true);
        GameCanvas.drawClipped(sprites.currentImage, pageRight - (plainDigitWidth << 1), pageY, 11 * plainDigitWidth, 0, plainDigitWidth, plainDigitHeight);
        int boxX = left + 16;
        // The box sits below the two rows of cells and one text line for the name bar.
        int boxY = top + (width << 1) + 15 + GameCanvas.fontHeight + 5 + 3;
        this.drawFrameBox(g, boxX, boxY, 169, 70);
        // The description is field 1 of the item's table entry.
        String description = Hazard.getTableField(this.player.getItemAt(page * this.gridSize + cursor, true), 1);
        if (tab == 1) {
            description = Hazard.getTableField(this.player.getItemAt(page * this.gridSize + cursor, true), 1);
        } else if (page * this.gridSize + cursor < this.player.getSlots().length) {
            description = Hazard.getTableField(this.player.getSlots()[page * this.gridSize + cursor], 1);
        }
        if (!this.inTab) {
            this.drawScrollingText(g, description, boxX + 3, boxY + 3, 163);
        }
        if (tab == 1) {
            // A bag item whose cost is above 0 shows it at the box's lower right, with cell 10 of
            // the digit strip and frame 66 to its left.
            if (!this.inTab && Hazard.getCost(this.player.getItemAt(page * this.gridSize + cursor, true)) > 0) {
                this.drawValueText(g, Hazard.getCost(this.player.getItemAt(page * this.gridSize + cursor, true)), boxX + 169 - 3 - plainDigitWidth * 3, boxY + 70 - 5 - plainDigitHeight, 0, false);
                GameCanvas.drawClipped(sprites.currentImage, boxX + 169 - 5 - (plainDigitWidth << 2), boxY + 70 - 5 - plainDigitHeight, 80, 0, 8, 8);
                sprites.select(66);
                g.drawImage(sprites.currentImage, boxX + 169 - 7 - (plainDigitWidth << 2), boxY + 70 - 5, 40);
            }
        } else {
            g.setColor(872284);
            g.drawString(this.game.screen.uiText.getLine(95) + this.player.slotPercent() + "%", 120,
                    boxY + 3 + (GameCanvas.font.getHeight() << 1), 17);
        }
        // The name bar is always drawn; the name inside it shows only while focus is inside the
        // tab.
        drawDialogFrame(g, 120, boxY - GameCanvas.fontHeight - 5, 100, GameCanvas.fontHeight + 5);
        if (!this.inTab) {
            if (tab == 1) {
                g.drawString(Hazard.getName(this.player.getItemAt(page * this.gridSize + cursor, true)), 120, boxY - GameCanvas.fontHeight - 1, 17);
            } else if (page * this.gridSize + cursor < this.player.getSlots().length) {
                g.drawString(Hazard.getName(this.player.getSlots()[page * this.gridSize + cursor]), 120, boxY - GameCanvas.fontHeight - 1, 17);
            }
        }
        // The use-item effect started in handleStatusMenu is drawn over the grid.
        if (this.effects != null && this.effects[0] != null) {
            this.effects[0].draw(0, 0);
        }
    }

    /**
     * Draws a 100-pixel bar between x 70 and 170 at y with a three-colour rim; only y and height
     * change where it goes.
     */
    private static void drawDialogFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(5951454);
        g.fillRect(70, y + 2, 100, height - 2);
        g.drawLine(71, y + 1, 168, y + 1);
        g.drawLine(72, y, 167, y);
        g.setColor(12445693);
        g.drawLine(71, y + 3, 71, y + height - 1);
        g.drawLine(168, y + 3, 168, y + height - 1);
        g.drawLine(71, y + 2, 72, y + 2);
        g.drawLine(167, y + 2, 168, y + 2);
        g.drawLine(72, y + 1, 167, y + 1);
        g.setColor(1611181);
        g.drawLine(72, y + 4, 72, y + height - 1);
        g.drawLine(72, y + 3, 73, y + 3);
        g.drawLine(167, y + 3, 167, y + 3);
        g.drawLine(73, y + 2, 166, y + 2);
    }

    /**
     * Draws the shop for subMode 1..4: a dark veil, the panel, a 2 by 5 grid at (32, 88) with
     * 4-pixel gaps, the page indicator, the cursor, the selected item's name, description and
     * price, the owned currency, nav labels, a banner, and the quantity dialog on top while
     * itemConfirm is set.
     */
    public final void drawShop(Graphics g, int x, int y, int unused) {
        this.fillScreen(g, 0, 30);
        sprites.select(146);
        g.drawImage(sprites.currentImage, 120, 83, 33);
        this.drawPanel(g, 83, 202, 207, 0);
        sprites.select(67);
        int width = sprites.currentImage.getWidth();
        int height = sprites.currentImage.getHeight();
        int step = width + 4;
        for (int slot = 0; slot < this.gridSize; slot++) {
            int cellX = 32 + step * (slot % this.gridCols) + (width >> 1);
            int cellY = 88 + step * (slot / this.gridCols) + (height >> 1);
            int cellRight = 32 + step * (slot % this.gridCols) + width;
            int cellBottom = 88 + step * (slot / this.gridCols) + height;
            sprites.select(67);
            g.drawImage(sprites.currentImage, cellX, cellY, 3);
            // Modes 1 and 3 show the fixed itemIds on one page, mode 2 the player's items with
            // their counts, and mode 4 advanced items without counts.
            switch (this.subMode) {
                case 1:
                case 3: {
                    Image icon;
                    if (slot < this.itemIds.length && (icon = Hazard.getImage(this.itemIds[slot], -1, 100)) != null) {
                        g.drawImage(icon, cellX, cellY, 3);
                    }
                    break;
                }
                case 2: {
                    Image icon;
                    if ((icon = Hazard.getImage(this.player.getItemAt(this.shopPage * this.gridSize + slot, false), -1, 100)) != null) {
                        g.drawImage(icon, cellX, cellY, 3);
                        this.drawValueText(g, this.player.getItemCountAt(this.shopPage * this.gridSize + slot, false), cellRight - 8 - 2, cellBottom - 8 - 2, 0, true);
                    }
                    break;
                }
                case 4: {
                    Image icon;
                    if ((icon = Hazard.getImage(this.player.getAdvancedAt(this.shopPage * this.gridSize + slot), -1, 100)) != null) {
                        g.drawImage(icon, cellX, cellY, 3);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        int pageRight = 32 + step * 5 - 3;
        int pageY = 88 + (step << 1) + 2;
        this.drawValueText(g, this.pageCount, pageRight - plainDigitWidth, pageY, 0, true);
        this.drawValueText(g, this.shopPage + 1, pageRight - plainDigitWidth * 3, pageY, 0, true);
        GameCanvas.drawClipped(sprites.currentImage, pageRight - (plainDigitWidth << 1), pageY, 11 * plainDigitWidth, 0, plainDigitWidth, plainDigitHeight);
        this.drawCursorSprite(g, 32 + step * (this.itemIndex % this.gridCols) + (width >> 1), 88 + step * (this.itemIndex / this.gridCols) + (height >> 1), 3);
        int titleY = 83 + (height << 1) + 10 + 10;
        int titleHeight = GameCanvas.fontHeight + 5;
        drawDialogFrame(g, 120, titleY, 100, GameCanvas.fontHeight + 5);
        g.setColor(872284);
        int boxY = titleY + titleHeight;
        this.drawFrameBox(g, 32, boxY, 175, 52);
        // itemId stays 0 when the cursor points at nothing. handleShop opens the quantity dialog
        // only after the same bounds checks pass, so inside the dialog it holds the selected item.
        int itemId = 0;
        switch (this.subMode) {
            case 1:
            case 3:
                // Owned currency at the lower left: item 46 for mode 1 and item 45 for mode 3.
                this.drawValueText(g, this.player.countItem(this.subMode == 1 ? 46 : 45), 49 + plainDigitWidth, boxY + 52 - 5 + 25 - plainDigitHeight, 0, false);
                GameCanvas.drawClipped(sprites.currentImage, 47, boxY + 52 - 5 + 25 - plainDigitHeight, 80, 0, 8, 8);
                g.drawImage(Hazard.getImage(this.subMode == 1 ? 46 : 45, -1, 100), 45, boxY + 52 - 5 + 25, 40);
                if (this.itemIndex < this.itemIds.length) {
                    itemId = this.itemIds[this.itemIndex];
                    g.drawString(Hazard.getName(itemId), 120, titleY + (titleHeight - GameCanvas.fontHeight >> 1) + 2, 17);
                    this.drawScrollingText(g, Hazard.getTableField(itemId, 1), 35, boxY + 3, 169);
                    // For modes 1 and 3, getPrice is the unit price and getCurrency is the id of
                    // the item paid with.
                    if (Hazard.getPrice(itemId) > 0) {
                        this.drawValueText(g, Hazard.getPrice(itemId), 202 - plainDigitWidth * 3, boxY + 52 - 5 - plainDigitHeight, 0, false);
                        GameCanvas.drawClipped(sprites.currentImage, 200 - (plainDigitWidth << 2), boxY + 52 - 5 - plainDigitHeight, 80, 0, 8, 8);
                        g.drawImage(Hazard.getImage(Hazard.getCurrency(itemId), -1, 100), 198 - (plainDigitWidth << 2), boxY + 52 - 5, 40);
                    }
                }
                break;
            case 2:
                this.drawValueText(g, this.player.countItem(46), 49 + plainDigitWidth, boxY + 52 - 5 + 25 - plainDigitHeight, 0, false);
                GameCanvas.drawClipped(sprites.currentImage, 47, boxY + 52 - 5 + 25 - plainDigitHeight, 80, 0, 8, 8);
                g.drawImage(Hazard.getImage(46, -1, 100), 45, boxY + 52 - 5 + 25, 40);
                // Mode 2 shows a selection only when it points at one of the countBasic(false)
                // items, and prices it with getCost paid in item 46.
                if (this.shopPage * this.gridSize + this.itemIndex < this.player.countBasic(false)) {
                    itemId = this.player.getItemAt(this.shopPage * this.gridSize + this.itemIndex, false);
                    g.drawString(Hazard.getName(itemId), 120, titleY + (titleHeight - GameCanvas.fontHeight >> 1) + 2, 17);
                    this.drawScrollingText(g, Hazard.getTableField(itemId, 1), 35, boxY + 3, 169);
                    if (Hazard.getCost(itemId) > 0) {
                        this.drawValueText(g, Hazard.getCost(itemId), 204 - plainDigitWidth * 3, boxY + 52 - 5 - plainDigitHeight, 0, false);
                        GameCanvas.drawClipped(sprites.currentImage, 202 - (plainDigitWidth << 2), boxY + 52 - 5 - plainDigitHeight, 80, 0, 8, 8);
                        g.drawImage(Hazard.getImage(46, -1, 100), 200 - (plainDigitWidth << 2), boxY + 52 - 5, 40);
                    }
                }
                break;
            case 4:
                if (this.shopPage * this.gridSize + this.itemIndex < this.player.countAdvanced()) {
                    itemId = this.player.getAdvancedAt(this.shopPage * this.gridSize + this.itemIndex);
                    g.drawString(Hazard.getName(itemId), 120, titleY + (titleHeight - GameCanvas.fontHeight >> 1) + 2, 17);
                    this.drawScrollingText(g, Hazard.getTableField(itemId, 1), 35, boxY + 3, 169);
                }
                break;
            default:
                break;
        }
        // Each mode picks its action label (8, 9 or 10) and banner row (9, 10, 12 or 11); modes 1
        // and 3 share label 8.
        int titleFrame = 0;
        switch (this.subMode) {
            case 1:
                titleFrame = 9;
                this.drawNavBar(g, 8, true);
                break;
            case 2:
                this.drawNavBar(g, 9, true);
                titleFrame = 10;
                break;
            case 3:
                this.drawNavBar(g, 8, true);
                titleFrame = 12;
                break;
            case 4:
                this.drawNavBar(g, 10, true);
                titleFrame = 11;
                break;
            default:
                break;
        }
        this.drawNavBar(g, 1, false);
        sprites.select(1);
        int bannerFrameWidth = sprites.currentImage.getWidth();
        int bannerFrameHeight = sprites.currentImage.getHeight() / 13;
        GameCanvas.drawClipped(sprites.currentImage, 120 - bannerFrameWidth / 2, 290 - bannerFrameHeight - 1, 0, bannerFrameHeight * titleFrame, bannerFrameWidth, bannerFrameHeight);
        if (this.itemConfirm) {
            // quantity dialog for buying or selling
            int top = 103;
            int rowY = top + 10;
            int arrowInset = 50;
            // The arrows step 2 pixels inward on one frame in four. cursorFrame is advanced by
            // drawCursorSprite earlier in this same draw.
            if (this.cursorFrame == 3) {
                arrowInset -= 2;
            }
            this.drawMessageBox(g, top, 150, 120);
            sprites.select(67);
            int slotWidth = sprites.currentImage.getWidth();
            int slotHeight = sprites.currentImage.getHeight();
            int iconX = 55 + (slotWidth >> 1);
            int iconY = rowY + (slotHeight >> 1);
            g.drawImage(sprites.currentImage, iconX, iconY, 3);
            Image icon;
            if ((icon = Hazard.getImage(itemId, -1, 100)) != null) {
                g.drawImage(icon, iconX, iconY, 3);
            }
            int textX = slotWidth + 55 + 5;
            int textY = rowY + (slotHeight - GameCanvas.fontHeight >> 1);
            int labelWidth = GameCanvas.font.stringWidth(this.uiText.getLine(28));
            g.setColor(872284);
            g.drawString(this.uiText.getLine(28), textX, textY, 20);
            int priceX = textX + labelWidth + 5;
            int priceY = rowY + (slotHeight >> 1);
            Image currency = null;
            switch (this.subMode) {
                case 1:
                case 3:
                    currency = Hazard.getImage(Hazard.getCurrency(itemId), -1, 100);
                    this.drawValueText(g, Hazard.getPrice(itemId), priceX + 20 + 4 + plainDigitWidth, priceY - (plainDigitHeight >> 1), 0, false);
                    GameCanvas.drawClipped(sprites.currentImage, priceX + 20 + 2, priceY - (plainDigitHeight >> 1), 80, 0, 8, 8);
                    break;
                case 2:
                    currency = Hazard.getImage(46, -1, 100);
                    this.drawValueText(g, Hazard.getCost(itemId), priceX + 20 + 4 + plainDigitWidth, priceY - (plainDigitHeight >> 1), 0, false);
                    GameCanvas.drawClipped(sprites.currentImage, priceX + 20 + 2, priceY - (plainDigitHeight >> 1), 80, 0, 8, 8);
                    break;
                default:
                    break;
            }
            if (currency != null) {
                g.drawImage(currency, priceX + 10, priceY, 3);
            }
            // The quantity row sits 10 pixels below the icon row; with inset 50 the left arrow
            // (frame 18) ends at x 95 and the right arrow (frame 19) starts at x 145.
            int quantityY = rowY + slotHeight + 10;
            sprites.select(18);
            g.drawImage(sprites.currentImage, arrowInset + 45, quantityY + (bigDigitHeight >> 1), 10);
            sprites.select(19);
            g.drawImage(sprites.currentImage, 195 - arrowInset, quantityY + (bigDigitHeight >> 1), 6);
            // The quantity is centred in the large digits: three 15-pixel digits start 45 / 2 = 22
            // pixels left of x 120.
            int digitsWidth = String.valueOf(this.quantity).length() * bigDigitWidth;
            this.drawValueText(g, this.quantity, 120 - (digitsWidth >> 1), quantityY, 3, false);
            int totalY = quantityY + bigDigitHeight + 15;
            g.drawString(this.uiText.getLine(29), 70, totalY, 20);
            int totalX = labelWidth + 70 + 5;
            int totalIconY = totalY + (GameCanvas.fontHeight >> 1);
            Image totalCurrency = null;
            switch (this.subMode) {
                case 1:
                case 3:
                    totalCurrency = Hazard.getImage(Hazard.getCurrency(itemId), -1, 100);
                    // The total shown is unit price times quantity, using the same price source as
                    // the purchase in handleShop.
                    this.drawValueText(g, Hazard.getPrice(itemId) * this.quantity, totalX + 20 + 4 + plainDigitWidth, totalIconY - (plainDigitHeight >> 1), 0, false);
                    GameCanvas.drawClipped(sprites.currentImage, totalX + 20 + 2, totalIconY - (plainDigitHeight >> 1), 80, 0, 8, 8);
                    break;
                case 2:
                    totalCurrency = Hazard.getImage(46, -1, 100);
                    this.drawValueText(g, Hazard.getCost(itemId) * this.quantity, totalX + 20 + 4 + plainDigitWidth, totalIconY - (plainDigitHeight >> 1), 0, false);
                    GameCanvas.drawClipped(sprites.currentImage, totalX + 20 + 2, totalIconY - (plainDigitHeight >> 1), 80, 0, 8, 8);
                    break;
                default:
                    break;
            }
            if (totalCurrency != null) {
                g.drawImage(totalCurrency, totalX + 10, totalIconY, 3);
            }
        }
    }

    /**
     * Opens a shop mode: clears the dialog, item list, cursor, page and marquee, then sets the
     * page count and item list for that mode. Mode 5 leaves pageCount as it was.
     */
    public final void selectMode(int subMode) {
        this.subMode = subMode;
        this.subPanelOpen = true;
        this.itemConfirm = false;
        this.itemIds = null;
        this.itemIndex = 0;
        this.shopPage = 0;
        this.resetScroll();
        switch (this.subMode) {
            case 1:
                this.pageCount = 1;
                // Mode 1 sells ids 17..19 and mode 3 ids 21..26, each on a single page.
                this.itemIds = new int[3];
                for (int k = 0; k < this.itemIds.length; k++) {
                    this.itemIds[k] = k + 17;
                }
                return;
            case 2:
                this.pageCount = this.bagPageCount;
                return;
            case 3:
                this.pageCount = 1;
                this.itemIds = new int[6];
                for (int k = 0; k < this.itemIds.length; k++) {
                    this.itemIds[k] = k + 21;
                }
                return;
            case 4:
                this.pageCount = this.advancedPageCount;
                return;
            case 5: {
                this.upgradeSkills = null;
                int count = 0;
                // Collects skills whose cap is neither 0 nor 4: caps {2, 0, 4} give upgradeSkills
                // = {0}.
                for (int k = 0; k < 3; k++) {
                    if (this.player.getLevelCaps()[k] != 0 && this.player.getLevelCaps()[k] != 4) {
                        ++count;
                    }
                }
                // When no skill qualifies, upgradeSkills stays null and upgradeCursor keeps its old
                // value. drawUpgradePage and handleUpgradePage index upgradeSkills directly.
                if (count > 0) {
                    this.upgradeSkills = new int[count];
                    int next = 0;
                    for (int k = 0; k < 3; k++) {
                        if (this.player.getLevelCaps()[k] != 0 && this.player.getLevelCaps()[k] != 4) {
                            this.upgradeSkills[next] = k;
                            ++next;
                        }
                    }
                    this.upgradeCursor = 0;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles one shop key. With the quantity dialog open it changes or confirms the quantity;
     * otherwise it moves the cursor across pages or opens the dialog for the selected item.
     */
    public final void handleShop() {
        if (this.itemConfirm) {
            // After more than 5 frames GameCanvas.lastPressed is read instead of lastKey, so a
            // code still held there repeats the step on every call.
            int key = GameCanvas.framesSincePress > 5 ? GameCanvas.lastPressed : GameCanvas.lastKey;
            switch (key) {
                case -7:
                    this.itemConfirm = false;
                    break;
                case -6:
                case -5:
                case 53:
                    GameCore.consumeKey();
                    // Buying adds quantity items and removes price * quantity of the currency
                    // item, so 3 at 30 removes 90; selling removes quantity items and adds cost *
                    // quantity of item 46. A quantity of 0 keeps the dialog open.
                    if (this.quantity > 0) {
                        switch (this.subMode) {
                            case 1:
                            case 3: {
                                int itemId = this.itemIds[this.itemIndex];
                                int price = Hazard.getPrice(itemId);
                                int currency = Hazard.getCurrency(itemId);
                                this.player.addItem(itemId, this.quantity);
                                this.player.addItem(currency, -price * this.quantity);
                                break;
                            }
                            case 2: {
                                int itemId = this.player.getItemAt(this.shopPage * this.gridSize + this.itemIndex, false);
                                int cost = Hazard.getCost(itemId);
                                this.player.addItem(itemId, -this.quantity);
                                this.player.addItem(46, cost * this.quantity);
                                break;
                            }
                            default:
                                break;
                        }
                        this.itemConfirm = false;
                        return;
                    }
                    break;
                case -4:
                case 54:
                    ++this.quantity;
                    switch (this.subMode) {
                        case 1:
                        case 3: {
                            int currency = Hazard.getCurrency(this.itemIds[this.itemIndex]);
                            int limit;
                            // The upper bound is what the player can afford, owned / price, capped
                            // at 99. For example, 250 owned at price 30 allows 8. getPrice is the
                            // divisor here, so it must not be 0 for a listed item.
                            if ((limit = this.player.countItem(currency) / Hazard.getPrice(this.itemIds[this.itemIndex])) > 99) {
                                limit = 99;
                            }
                            if (this.quantity > limit) {
                                this.quantity = limit;
                                return;
                            }
                            break;
                        }
                        case 2: {
                            int limit;
                            // Selling is capped by the count in the selected stack; every mode is
                            // also capped at 99.
                            if ((limit = this.player.getItemCountAt(this.shopPage * this.gridSize + this.itemIndex, false)) > 99) {
                                limit = 99;
                            }
                            if (this.quantity > limit) {
                                this.quantity = limit;
                                return;
                            }
                            break;
                        }
                        // Mode 4 allows a quantity of one only.
                        case 4:
                            if (this.quantity > 1) {
                                this.quantity = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case -3:
                case 52:
                    // Left never takes the quantity below 1.
                    --this.quantity;
                    if (this.quantity < 1) {
                        this.quantity = 1;
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        switch (GameCanvas.lastKey) {
            case -7:
                this.subPanelOpen = false;
                break;
            case -6:
            case -5:
            case 53:
                GameCore.consumeKey();
                if (this.subMode == 1) {
                    // Modes 1 and 3 open the dialog only for a listed item the player can afford
                    // at least once; otherwise dialog 48 shows.
                    if (this.itemIndex >= this.itemIds.length) {
                        break;
                    }
                    int currency = Hazard.getCurrency(this.itemIds[this.itemIndex]);
                    if (this.player.countItem(currency) / Hazard.getPrice(this.itemIds[this.itemIndex]) < 1) {
                        this.game.showDialog(48, true);
                        return;
                    }
                } else if (this.subMode == 2) {
                    // Mode 2 needs the cursor on an existing item.
                    if (this.shopPage * this.gridSize + this.itemIndex >= this.player.countBasic(false)) {
                        return;
                    }
                } else if (this.subMode == 3) {
                    if (this.itemIndex >= this.itemIds.length) {
                        break;
                    }
                    int currency = Hazard.getCurrency(this.itemIds[this.itemIndex]);
                    if (this.player.countItem(currency) / Hazard.getPrice(this.itemIds[this.itemIndex]) < 1) {
                        this.game.showDialog(48, true);
                        return;
                    }
                } else if (this.subMode == 4) {
                    // Mode 4 shows dialog 46 for an existing item and never opens the quantity
                    // dialog.
                    if (this.shopPage * this.gridSize + this.itemIndex < this.player.countAdvanced()) {
                        this.game.showDialog(46, true);
                        return;
                    }
                    break;
                }
                this.itemConfirm = true;
                this.quantity = 1;
                return;
            case -4:
            case 54:
                // Cursor moves follow the bag grid's page rules over pageCount pages; with a
                // single page, right past cell 9 stays on 9.
                ++this.itemIndex;
                if (this.itemIndex >= this.gridSize) {
                    ++this.shopPage;
                    if (this.shopPage >= this.pageCount) {
                        this.shopPage = this.pageCount - 1;
                        this.itemIndex = this.gridSize - 1;
                    } else {
                        this.itemIndex -= this.gridSize;
                    }
                }
                this.resetScroll();
                return;
            case -3:
            case 52:
                --this.itemIndex;
                if (this.itemIndex < 0) {
                    --this.shopPage;
                    if (this.shopPage < 0) {
                        this.shopPage = 0;
                        this.itemIndex = 0;
                    } else {
                        this.itemIndex += this.gridSize;
                    }
                }
                this.resetScroll();
                return;
            case -2:
            case 56:
                this.itemIndex += this.gridCols;
                if (this.itemIndex >= this.gridSize) {
                    ++this.shopPage;
                    if (this.shopPage >= this.pageCount) {
                        this.shopPage = this.pageCount - 1;
                        this.itemIndex -= this.gridCols;
                    } else {
                        this.itemIndex -= this.gridSize;
                    }
                }
                this.resetScroll();
                return;
            case -1:
            case 50:
                this.itemIndex -= this.gridCols;
                if (this.itemIndex < 0) {
                    --this.shopPage;
                    if (this.shopPage < 0) {
                        this.shopPage = 0;
                        this.itemIndex += this.gridCols;
                    } else {
                        this.itemIndex += this.gridSize;
                    }
                }
                this.resetScroll();
                return;
            default:
                break;
        }
    }

    /**
     * Records the cursor centre in drawX and drawY for the use-item effect. cursorFrame cycles 0..3,
     * so frame 68 shows for three frames and frame 69 for one.
     */
    private void drawCursorSprite(Graphics g, int x, int y, int anchor) {
        this.drawX = x;
        this.drawY = y;
        sprites.select(68 + this.cursorFrame / 3);
        g.drawImage(sprites.currentImage, x, y, 3);
        ++this.cursorFrame;
        this.cursorFrame %= 4;
    }

    /**
     * Volume screen with four levels: 0, 30, 60 and 90. Each change reloads screen resources at
     * once, through save.playTrack when previousScreen is 6 and otherwise by loading the cover again.
     */
    public final void drawSettings(Graphics g) {
        switch (GameCanvas.lastKey) {
            case -7:
                // Back restores the level captured by captureVolume, so leaving with back undoes
                // any change; select keeps it.
                GameCanvas.volume = this.savedVolume;
                GameCore.stopMusic();
                if (GameCore.previousScreen == 6) {
                    this.game.save.playTrack();
                } else {
                    GameCore.startMusic("cover");
                }
                GameCore.setScreen(GameCore.previousScreen);
                break;
            case -6:
            case -5:
            case 53:
                // Confirm keeps the volume as set and only returns to the previous screen.
                GameCore.setScreen(GameCore.previousScreen);
                break;
            case -4:
            case 54:
                // Right and left wrap the level in 0..3 and set volume = 30 * level, so level 3
                // gives 90, then stop and restart the music.
                ++this.volumeLevel;
                if (this.volumeLevel > 3) {
                    this.volumeLevel = 0;
                }
                GameCanvas.volume = 30 * this.volumeLevel;
                GameCore.stopMusic();
                if (GameCore.previousScreen == 6) {
                    this.game.save.playTrack();
                    break;
                }
                GameCore.startMusic("cover");
                break;
            case -3:
            case 52:
                --this.volumeLevel;
                if (this.volumeLevel < 0) {
                    this.volumeLevel = 3;
                }
                GameCanvas.volume = 30 * this.volumeLevel;
                GameCore.stopMusic();
                if (GameCore.previousScreen == 6) {
                    this.game.save.playTrack();
                    break;
                }
                GameCore.startMusic("cover");
                break;
            default:
                break;
        }
        // The panel is drawn after input, so it shows the new level in the same call.
        this.drawBackground(g);
        this.drawScrollPanel(g, true);
        this.drawNavBar(g, 0, true);
        this.drawNavBar(g, 1, false);
    }

    private void drawScrollPanel(Graphics g, boolean unusedFlag) {
        // unrolling animation of the scroll, one step per frame
        switch (this.introPhase) {
            case 0:
                // Phase 0 drops the roller 50 pixels per call until it passes 320 (seven calls,
                // ending at 350); phases 1..3 bounce it by 5 and phase 4 pins it at 320.
                this.introY += 50;
                if (this.introY > 320) {
                    ++this.introPhase;
                }
                break;
            case 1:
                this.introY -= 5;
                ++this.introPhase;
                break;
            case 2:
                this.introY += 5;
                ++this.introPhase;
                break;
            case 3:
                this.introY -= 5;
                ++this.introPhase;
                break;
            case 4:
                this.introY = 320;
                ++this.introPhase;
                break;
            case 5:
                // Phases 5..7 move frame 8, and phase 6 switches to the open style.
                this.introDx -= 20;
                this.introDy -= 20;
                ++this.introPhase;
                break;
            case 6:
                this.introDx = 0;
                this.introDy -= 20;
                this.introStyle = 1;
                ++this.introPhase;
                break;
            case 7:
                this.introDy += 2;
                ++this.introPhase;
                break;
            case 8:
                // The paper is pulled up 30 pixels per call while introOffset is below 190,
                // stopping at 210 after seven calls, while frame 8 moves 50 pixels up each time.
                if (this.introOffset < introHeight - 100) {
                    this.introDy -= 50;
                    this.introOffset += 30;
                    break;
                }
                ++this.introPhase;
                break;
            case 9:
                // Phases 9..12 wobble the paper by 5 pixels and leave introOffset at 210; phase 12
                // marks the animation done and moves frame 8 far up.
                this.introDy += 5;
                this.introOffset -= 5;
                ++this.introPhase;
                break;
            case 10:
                this.introDy -= 5;
                this.introOffset += 5;
                ++this.introPhase;
                break;
            case 11:
                this.introDy += 5;
                this.introOffset -= 5;
                ++this.introPhase;
                break;
            case 12:
                this.introOffset += 5;
                this.introDone = true;
                this.introDy = -240;
                ++this.introPhase;
                break;
            case 13:
                // Phase 13 repeats: the side ornaments slide in 20 pixels per call until they
                // reach frame 5's width + 5.
                if (this.sideOffset < sprites.select(5).getWidth() + 5) {
                    this.sideOffset += 20;
                    if (this.sideOffset >= sprites.select(5).getWidth() + 5) {
                        this.sideOffset = sprites.select(5).getWidth() + 5;
                    }
                }
                break;
            default:
                break;
        }
        int baseY = this.introY;
        int style = this.introStyle;
        int capHeight = sprites.select(57).getHeight();
        switch (style) {
            case 0:
                sprites.select(56);
                // The closed style draws the roller cap (frame 56) and its mirror hanging from the
                // roller line.
                g.drawImage(sprites.currentImage, 120, baseY - capHeight, 20);
                GameCanvas.drawFlippedHorizontally(sprites.currentImage, 120, baseY - capHeight, 24);
                break;
            case 1: {
                sprites.select(56);
                GameCanvas.drawFlippedVertically(sprites.currentImage, 120, baseY - capHeight, 36);
                GameCanvas.drawTransformed(sprites.currentImage, 120, baseY - capHeight, 40, 3);
                sprites.select(55);
                g.drawImage(sprites.currentImage, 120, baseY - capHeight, 20);
                GameCanvas.drawFlippedHorizontally(sprites.currentImage, 120, baseY - capHeight, 24);
                // The paper top is the roller line minus the cap height minus introOffset; its
                // head (frame 82) is followed by (290 - head height) / body height body tiles of
                // frame 83.
                int paperY = baseY - capHeight - this.introOffset;
                sprites.select(82);
                g.drawImage(sprites.currentImage, 120, paperY, 17);
                int headHeight = sprites.currentImage.getHeight();
                sprites.select(83);
                int bodyHeight = sprites.currentImage.getHeight();
                for (int k = 0; k < (introHeight - headHeight) / bodyHeight; k++) {
                    g.drawImage(sprites.currentImage, 120 - 5 - 1, paperY + headHeight + bodyHeight * k, 17);
                }
                switch (GameCore.screenId) {
                    case 3: {
                        // Scene pages: the strip row follows listIndex, and the two arrows (frames
                        // 11, 23 and 24) jitter by shakeX, whose sign flips every two calls.
                        this.spinIndex = this.listIndex;
                        this.drawSceneText(120 - panelWidth / 2, paperY + introHeight / 3 - 20);
                        sprites.select(12);
                        GameCanvas.drawClipped(sprites.currentImage, 120 - spinnerWidth / 2 - 5, paperY + 30, 0, spinnerHeight * this.spinIndex, spinnerWidth, spinnerHeight);
                        int arrowX = 120 - spinnerWidth / 2 - 5 - 15;
                        int span = spinnerWidth + 30;
                        int arrowY = paperY + 30;
                        sprites.select(11);
                        g.drawImage(sprites.currentImage, arrowX + span + this.shakeX, arrowY, 20);
                        GameCanvas.drawFlippedHorizontally(sprites.currentImage, arrowX - this.shakeX, arrowY, 24);
                        sprites.select(24);
                        g.drawImage(sprites.currentImage, arrowX + span + this.shakeX + 4, arrowY + 8, 6);
                        sprites.select(23);
                        g.drawImage(sprites.currentImage, arrowX - this.shakeX - 4, arrowY + 8, 10);
                        ++this.shakeTimer;
                        if (this.shakeTimer / 2 == 1) {
                            this.shakeX = -this.shakeX;
                            this.shakeTimer = 0;
                        }
                        break;
                    }
                    case 11: {
                        this.spinIndex = 10;
                        int barY = paperY + introHeight / 3 + 20;
                        int level = this.volumeLevel;
                        sprites.select(9);
                        int barWidth = sprites.select(9).getWidth();
                        int barHeight = sprites.select(9).getHeight();
                        g.drawImage(sprites.currentImage, 120, barY, 17);
                        // Volume: four marks spread over the bar width plus frame 137's width. The
                        // selected mark gets frame 71 raised 10 pixels per level, and its label is
                        // frame 135 + level - 1 (130 at level 0); unselected marks use 130 + k.
                        int step = (barWidth + sprites.select(137).getWidth()) / levelSteps;
                        for (int k = 0; k < levelSteps; k++) {
                            if (level == k) {
                                sprites.select(71);
                                g.drawImage(sprites.currentImage, 120 - barWidth / 2 + step * this.volumeLevel,
                                        barY + barHeight / 2 - 10 - level * 10 + this.levelMarkOffsets[k], 33);
                                if (level > 0) {
                                    sprites.select(level + 135 - 1);
                                } else {
                                    sprites.select(130);
                                }
                            } else {
                                sprites.select(k + 130);
                            }
                            g.drawImage(sprites.currentImage, 120 - barWidth / 2 + step * k, barY + barHeight / 2, 3);
                            if (k > 0) {
                                sprites.select(112 + (k - 1));
                                g.drawImage(sprites.currentImage, 120 - barWidth / 2 + step * k,
                                        barY + barHeight / 2 + 5 - this.levelMarkOffsets[k], 33);
                            }
                        }
                        // Every four calls the selected mark's offset flips between 2 and -2 and
                        // the others go back to 2.
                        if (this.pulseTimer == 1) {
                            for (int k = 0; k < levelSteps; k++) {
                                if (k == level) {
                                    this.levelMarkOffsets[level] = -this.levelMarkOffsets[level];
                                } else {
                                    this.levelMarkOffsets[k] = 2;
                                }
                            }
                        }
                        ++this.pulseTimer;
                        this.pulseTimer %= 4;
                        sprites.select(12);
                        GameCanvas.drawClipped(sprites.currentImage, 120 - spinnerWidth / 2 - 5, paperY + 30, 0, spinnerHeight * this.spinIndex, spinnerWidth, spinnerHeight);
                        break;
                    }
                    case 12:
                        this.spinIndex = 11;
                        this.drawSceneText(120 - panelWidth / 2, paperY + introHeight / 3 - 20);
                        sprites.select(12);
                        GameCanvas.drawClipped(sprites.currentImage, 120 - spinnerWidth / 2 - 5, paperY + 30, 0, spinnerHeight * this.spinIndex, spinnerWidth, spinnerHeight);
                        break;
                    default:
                        break;
                }
                // Once the animation is done, frame 72 is drawn at the paper top.
                if (this.introDone) {
                    sprites.select(72);
                    g.drawImage(sprites.currentImage, 120, paperY, 17);
                }
                break;
            }
            default:
                break;
        }
        // The roller (frame 57 and its mirror) is drawn on every call in both styles, with its
        // bottom on the roller line.
        sprites.select(57);
        g.drawImage(sprites.currentImage, 120, baseY, 36);
        GameCanvas.drawFlippedHorizontally(sprites.currentImage, 120, baseY, 40);
        // Frame 8 follows introDx and introDy until the animation is done.
        if (!this.introDone) {
            sprites.select(8);
            g.drawImage(sprites.currentImage, 120 + this.introDx, baseY + this.introDy, 33);
        }
        sprites.select(5);
        g.drawImage(sprites.currentImage, 0 + this.sideOffset, 320 - footerHeight - 2, 40);
        sprites.select(6);
        g.drawImage(sprites.currentImage, 240 - this.sideOffset, 320 - footerHeight - 2, 36);
    }

    /**
     * Puts the scroll panel animation back to its start, so the next drawScrollPanel unrolls it
     * again; the values match the constructor's. The system menu calls it before opening screen 3.
     */
    public final void resetSlide() {
        this.introPhase = 0;
        this.introY = 0;
        this.introStyle = 0;
        this.introOffset = 0;
        this.introDx = 60;
        this.introDy = 10;
        this.sideOffset = 0;
        this.introDone = false;
    }

    /**
     * Title: frames 134 and 5 bob together by bobOffset, with frame 90 and the alternating frame
     * 128 or 129 54 pixels above the bob line.
     */
    public final void drawTitle(Graphics g) {
        this.drawBackground(g);
        ++this.bobTimer;
        // Every second call the offset moves by bobStep; the step reverses once the offset passes
        // 3 either way, so the range is -4..4.
        if (this.bobTimer / 2 == 1) {
            this.bobTimer = 0;
            this.bobOffset += this.bobStep;
            if (this.bobOffset > 3) {
                this.bobStep = -this.bobStep;
            }
            if (this.bobOffset < -3) {
                this.bobStep = -this.bobStep;
            }
            if (this.bobFrame == 0) {
                this.bobFrame = 1;
            } else {
                this.bobFrame = 0;
            }
        }
        sprites.select(134);
        g.drawImage(sprites.currentImage, 120, 160 + this.bobOffset, 17);
        sprites.select(5);
        g.drawImage(sprites.currentImage, 120, 160 + this.bobOffset, 33);
        sprites.select(90);
        int width = sprites.select(90).getWidth();
        g.drawImage(sprites.currentImage, 130, 160 + this.bobOffset - 54, 6);
        sprites.select(128 + this.bobFrame);
        g.drawImage(sprites.currentImage, width + 130 + 10, 160 + this.bobOffset - 54, 6);
        this.drawNavBar(g, 2, true);
        this.drawNavBar(g, 3, false);
    }

    /**
     * Save slot page for slotMode 0 or 1, which picks the caption half, the banner row (7 or 6)
     * and the action label (4 or 6). Three slot buttons sit on the left with the highlighted one
     * in frame 40, and a frame box on the right describes the highlighted slot.
     */
    public final void drawSlotPage(Graphics g, int x, int y, int slotMode) {
        this.drawBackground(g);
        sprites.select(119);
        int titleHeight = sprites.currentImage.getHeight();
        g.drawImage(sprites.currentImage, 123, 20, 17);
        sprites.select(118);
        int captionWidth = sprites.currentImage.getWidth();
        int captionHeight = sprites.currentImage.getHeight();
        // Frame 118 stacks two captions; slotMode picks one half.
        GameCanvas.drawClipped(sprites.currentImage, 120 - captionWidth / 2, 20 + titleHeight / 2 + 3 - captionHeight / 4, 0,
                captionHeight / 2 * slotMode, captionWidth, captionHeight / 2);
        int panelY = titleHeight + 20 + 11;
        this.drawPanel(g, panelY, 202, 207, 0);
        int listY = titleHeight + 20 + 5;
        sprites.select(41);
        int slotWidth = sprites.currentImage.getWidth();
        int slotHeight;
        // Buttons are placed twice their own height apart.
        int slotStep = (slotHeight = sprites.currentImage.getHeight()) << 1;
        int infoX = slotWidth + 25 - 2;
        int infoY = listY + 20 - 5;
        for (int k = 0; k < menuRowCount; k++) {
            if (this.slotIndex == k) {
                sprites.select(40);
            } else {
                sprites.select(41);
            }
            g.drawImage(sprites.currentImage, 25, listY + 20 + slotStep * k, 20);
            sprites.select(116);
            int labelWidth = sprites.currentImage.getWidth();
            int labelHeight = sprites.currentImage.getHeight() / 3;
            GameCanvas.drawClipped(sprites.currentImage, 25 + (slotWidth - labelWidth >> 1), listY + 20 + slotStep * k + (slotHeight - labelHeight >> 1), 0,
                    labelHeight * k, labelWidth, labelHeight);
        }
        this.drawFrameBox(g, infoX, infoY, 150, 170);
        sprites.select(1);
        int bannerFrameWidth = sprites.currentImage.getWidth();
        int bannerFrameHeight = sprites.currentImage.getHeight() / 13;
        if (slotMode == 0) {
            GameCanvas.drawClipped(sprites.currentImage, 120 - bannerFrameWidth / 2, panelY + 207 - bannerFrameHeight - 1, 0, bannerFrameHeight * 7, bannerFrameWidth, bannerFrameHeight);
            this.drawNavBar(g, 4, true);
        } else {
            GameCanvas.drawClipped(sprites.currentImage, 120 - bannerFrameWidth / 2, panelY + 207 - bannerFrameHeight - 1, 0, bannerFrameHeight * 6, bannerFrameWidth, bannerFrameHeight);
            this.drawNavBar(g, 6, true);
        }
        this.drawNavBar(g, 1, false);
        // A slot value of 0 means empty: a fixed string is centred in the box and nothing else is
        // drawn.
        if (this.game.save.slots[this.slotIndex] == 0) {
            g.setColor(872284);
            g.drawString("\u65e0\u5b58\u6863", infoX + 75, infoY + 85, 33);
            return;
        }
        // Otherwise the box shows this.player and playerSprite, so it matches the highlighted slot
        // only when setPlayer was given that slot's player. Skill icons (frames 11..13 of sprite
        // 94) are gray while a skill's cap is 0.
        for (int k = 0; k < 3; k++) {
            sprites.select(67);
            int cellWidth = sprites.currentImage.getWidth();
            int cellHeight;
            int rowStep = (cellHeight = sprites.currentImage.getHeight()) + 3;
            g.drawImage(sprites.currentImage, infoX + 150 - 15, infoY + 10 + rowStep * k, 24);
            SpriteRegistry.findSprite(94).select(k + 11);
            if (this.player.getLevelCaps()[k] > 0) {
                g.drawImage(SpriteRegistry.findSprite(94).currentImage, infoX + 150 - 15 - (cellWidth >> 1), infoY + 10 + rowStep * k + (cellHeight >> 1), 3);
            } else {
                g.drawImage(grayImage(SpriteRegistry.findSprite(94).currentImage), infoX + 150 - 15 - (cellWidth >> 1), infoY + 10 + rowStep * k + (cellHeight >> 1),
                        3);
            }
        }
        sprites.select(117);
        int portraitWidth = sprites.select(117).getWidth();
        int portraitHeight = sprites.select(117).getHeight();
        g.drawImage(sprites.currentImage, infoX + 20, infoY + 10, 20);
        g.setClip(infoX + 22, infoY + 10, portraitWidth - 4, portraitHeight);
        int formShift = this.player.getForm() == 1 ? -2 : this.player.getForm() == 2 ? -4 : 0;
        this.playerSprite.play(infoX + 20 + (portraitWidth >> 1) + formShift, infoY + 10 + portraitHeight - 5);
        g.setClip(0, 0, 240, 320);
        sprites.select(95);
        int levelHeight = sprites.currentImage.getHeight();
        g.drawImage(sprites.currentImage, infoX + 15, infoY + 10 + portraitHeight + 5, 20);
        this.drawNumberDigits(g, this.player.getLevel(), infoX + 15 + 37, infoY + 10 + portraitHeight + 5 + levelHeight / 2 - smallDigitHeight / 2, 2);
        sprites.select(103);
        g.drawImage(sprites.currentImage, infoX + 15 + 2, infoY + 10 + portraitHeight + 5 + 5 + levelHeight, 20);
        this.drawValueText(g, this.player.countItem(45), infoX + 15 + 10 + 5 + 15, infoY + 10 + portraitHeight + 5 + 10 + levelHeight + 3, 0, false);
        GameCanvas.drawClipped(sprites.currentImage, infoX + 15 + 10 + 5 + 5, infoY + 10 + portraitHeight + 5 + 10 + levelHeight + 3, 80, 0, 8, 8);
        sprites.select(66);
        g.drawImage(sprites.currentImage, infoX + 15, infoY + 10 + portraitHeight + 5 + 25 + levelHeight, 20);
        this.drawValueText(g, this.player.countItem(46), infoX + 15 + 10 + 5 + 15, infoY + 10 + portraitHeight + 5 + 30 + levelHeight + 3, 0, false);
        GameCanvas.drawClipped(sprites.currentImage, infoX + 15 + 10 + 5 + 5, infoY + 10 + portraitHeight + 5 + 30 + levelHeight + 3, 80, 0, 8, 8);
        g.setColor(872284);
        g.drawString(this.uiText.getLine(94) + this.player.slotPercent() + "%", infoX + 20,
                infoY + 10 + portraitHeight + 5 + 30 + levelHeight + 15, 20);
        // Play time comes from save.getHours and getMinutes, framed by fixed labels.
        g.drawString("\u7528\u65f6" + this.game.save.getHours() + "\u5c0f\u65f6" + this.game.save.getMinutes() + "\u5206", infoX + 20,
                infoY + 10 + portraitHeight + 5 + 30 + levelHeight + 15 + GameCanvas.fontHeight + 2, 20);
    }

    /**
     * Draws the animated notice or choice dialog of the slot page. The height grows by 15 per call
     * from 20 up to dialogHeight while opening, shrinks the same way after a key closes it, and
     * the dialog hides once the timer falls below 0.
     */
    public final void drawDialog(Graphics g) {
        if (!this.dialogShown) {
            return;
        }
        if (!this.dialogOpening && this.dialogTimer < 0) {
            this.dialogShown = false;
            // Closing a type 2 dialog with choice 0 creates and selects the slot, then reopens the
            // dialog as a type 1 notice of height 20 + fontHeight.
            if (this.dialogType == 2 && this.dialogChoice == 0) {
                this.game.save.createSlot(this.slotIndex);
                this.game.save.selectSlot(this.slotIndex);
                this.dialogShown = true;
                this.dialogOpening = true;
                this.dialogTimer = 0;
                this.dialogType = 1;
                this.dialogHeight = 20 + GameCanvas.fontHeight;
            }
            return;
        }
        int height;
        // With dialogHeight 36: timer 0 gives 20, timer 1 gives 35, and timer 2 gives 50, capped
        // at 36.
        if ((height = 20 + this.dialogTimer * 15) > this.dialogHeight) {
            height = this.dialogHeight;
        }
        // The box stays centred on y 100 + dialogHeight / 2 as it grows.
        this.game.screen.drawMessageBox(g, 100 + (this.dialogHeight - height >> 1), 240, height);
        // The choice buttons appear only once the box is fully open.
        if (this.dialogType == 2 && height == this.dialogHeight) {
            this.game.save.drawChoice(g, 50, height + 100 - 10, true, true, this.dialogChoice);
        }
        // Text is clipped to the box interior, 10 pixels in from each edge, so it is revealed as
        // the box grows.
        g.setClip(10, 100 + (this.dialogHeight - height >> 1) + 10, 220, height - 20);
        g.setColor(13456384);
        String text = "";
        switch (this.dialogType) {
            case 1:
                text = this.game.screen.uiText.getLine(82);
                break;
            case 2:
                text = this.game.screen.uiText.getLine(83);
                break;
            default:
                break;
        }
        g.drawString(text, 120, 110, 17);
        g.setClip(0, 0, 240, 320);
        if (this.dialogOpening) {
            ++this.dialogTimer;
            return;
        }
        --this.dialogTimer;
    }

    /**
     * Handles one key on the slot page. slotAction 0 opens a filled slot; any other value creates
     * a slot, asking first when it is filled.
     */
    public final void handleSlotPage(int slotAction) {
        if (this.dialogShown) {
            // Keys are ignored until the dialog is fully open.
            if (20 + this.dialogTimer * 15 < this.dialogHeight) {
                return;
            }
            switch (GameCanvas.lastKey) {
                case -7:
                    // -7 closes only the notice; the choice dialog needs confirm.
                    if (this.dialogType == 1) {
                        this.dialogOpening = false;
                        this.dialogTimer = this.dialogHeight / 15;
                    }
                    break;
                case -6:
                case -5:
                case 53:
                    this.dialogOpening = false;
                    // Closing starts from the timer that gives the full height, dialogHeight / 15,
                    // and drawDialog counts it down.
                    this.dialogTimer = this.dialogHeight / 15;
                    return;
                case -4:
                case 54:
                    // Right and left toggle the choice between 0 and 1.
                    if (this.dialogType == 2) {
                        ++this.dialogChoice;
                        this.dialogChoice %= 2;
                        return;
                    }
                    break;
                case -3:
                case 52:
                    if (this.dialogType == 2) {
                        --this.dialogChoice;
                        this.dialogChoice = (this.dialogChoice + 2) % 2;
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        switch (GameCanvas.lastKey) {
            case -7:
                // Back leaves for the title and refreshes its figure.
                this.game.restoreScreen();
                this.game.setPhase(0);
                this.updateTitleFigure();
                break;
            case -6:
            case -5:
            case 53:
                // slotAction 0 on a filled slot switches to screen 6 and changes the save state to
                // 5; on an empty slot it does nothing.
                if (slotAction == 0) {
                    if (this.game.save.slots[this.slotIndex] != 0) {
                        if (GameCore.screenId != 6) {
                            GameCore.setScreen(6);
                        }
                        this.game.save.changeState((byte) 5);
                        this.game.restoreScreen();
                        this.game.setPhase(0);
                        return;
                    }
                    break;
                }
                // Otherwise an empty slot is created at once and a notice shown, while a filled
                // one asks first with choice 0 preselected.
                if (this.game.save.slots[this.slotIndex] == 0) {
                    this.game.save.createSlot(this.slotIndex);
                    this.game.save.selectSlot(this.slotIndex);
                    this.dialogType = 1;
                    this.dialogHeight = 20 + GameCanvas.fontHeight;
                } else {
                    this.dialogType = 2;
                    this.dialogHeight = 20 + GameCanvas.fontHeight + 10;
                    this.dialogChoice = 0;
                }
                this.dialogShown = true;
                this.dialogOpening = true;
                this.dialogTimer = 0;
                return;
            case -2:
            case 56:
                // Down and up wrap the slot in 0..2 and pass it to the save object.
                ++this.slotIndex;
                this.slotIndex %= 3;
                this.game.save.selectSlot(this.slotIndex);
                return;
            case -1:
            case 50:
                --this.slotIndex;
                this.slotIndex = (this.slotIndex + 3) % 3;
                this.game.save.selectSlot(this.slotIndex);
                return;
            default:
                break;
        }
    }

    /**
     * Nine-patch frame from frames 32..39 at (x, y), width by height: cols = width / centre width
     * - 1 middle columns and rows = height / side height rows, like drawBox but anchored at its
     * top left instead of centred.
     */
    private void drawFrameBox(Graphics g, int x, int y, int width, int height) {
        this.frameCenterImage = sprites.select(32);
        this.frameTopLeftImage = sprites.select(36);
        this.frameBottomLeftImage = sprites.select(39);
        this.frameSideImage = sprites.select(35);
        this.frameTopImage = sprites.select(33);
        this.frameBottomImage = sprites.select(34);
        this.frameTopRightImage = sprites.select(38);
        this.frameBottomRightImage = sprites.select(37);
        int cols = width / this.frameCenterImage.getWidth() - 1;
        int rows = height / this.frameSideImage.getHeight();
        sprites.select(32);
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                g.drawImage(sprites.currentImage, this.frameTopLeftImage.getWidth() + x + col * this.frameCenterImage.getWidth(), y + row * this.frameCenterImage.getHeight(), 20);
                g.drawImage(this.frameTopImage, this.frameTopLeftImage.getWidth() + x + col * this.frameCenterImage.getWidth(), y, 20);
                g.drawImage(this.frameSideImage, x + width, y + this.frameSideImage.getHeight() * row, 24);
                GameCanvas.drawTransformed(this.frameTopImage, x, y + row * this.frameSideImage.getHeight(), 20, 4);
                g.drawImage(this.frameBottomImage, this.frameTopLeftImage.getWidth() + x + col * this.frameCenterImage.getWidth(), y + height, 36);
            }
        }
        g.drawImage(this.frameTopLeftImage, x, y, 20);
        g.drawImage(this.frameTopRightImage, x + width, y, 24);
        g.drawImage(this.frameBottomRightImage, x + width, y + height, 40);
        g.drawImage(this.frameBottomLeftImage, x, y + height, 36);
        // The fields are cleared so this object does not hold the images after the call.
        this.frameCenterImage = null;
        this.frameTopLeftImage = null;
        this.frameBottomLeftImage = null;
        this.frameSideImage = null;
        this.frameTopImage = null;
        this.frameBottomImage = null;
        this.frameTopRightImage = null;
        this.frameBottomRightImage = null;
    }

    /**
     * Draws nav label 0 in the lower left corner.
     */
    public final void drawNavLeft(Graphics g) {
        this.drawNavBar(g, 0, true);
    }

    /**
     * Draws nav label 1 in the lower right corner.
     */
    public final void drawNavRight(Graphics g) {
        this.drawNavBar(g, 1, false);
    }

    /**
     * Draws nav label frame in the lower left corner when left is true, otherwise in the lower
     * right.
     */
    public final void drawNavBar(Graphics g, int frame, boolean left) {
        this.drawNavItem(g, frame, 0, left);
    }

    /**
     * Draws the nav plate (frame 126) in a bottom corner and centres row frame of frame 127, which
     * stacks 13 rows, on it. With blinkMode 3, label 7's plate is faded for half of each 6-value
     * blinkTimer cycle; blinkTimer advances only in drawUpgradePage, which is where label 7 is
     * drawn.
     */
    private void drawNavItem(Graphics g, int frame, int unused, boolean left) {
        if (this.blinkMode == 3 && this.blinkTimer % 6 < 3 && frame == 7) {
            sprites.getImageFaded(126, (byte) 11, 100);
        } else {
            sprites.select(126);
        }
        if (left) {
            g.drawImage(sprites.currentImage, 0, 320, 36);
        } else {
            g.drawImage(sprites.currentImage, 240, 320, 40);
        }
        int width = sprites.currentImage.getWidth();
        int height = sprites.currentImage.getHeight();
        sprites.select(127);
        int labelWidth = sprites.currentImage.getWidth();
        int labelHeight = sprites.currentImage.getHeight() / 13;
        if (left) {
            GameCanvas.drawClipped(sprites.currentImage, 0 + (width - labelWidth >> 1), 320 - (height + labelHeight >> 1), 0, labelHeight * frame, labelWidth, labelHeight);
            return;
        }
        GameCanvas.drawClipped(sprites.currentImage, 240 - (width + labelWidth >> 1), 320 - (height + labelHeight >> 1), 0, labelHeight * frame, labelWidth, labelHeight);
    }

    /**
     * Skill upgrade page for upgradeSkills[upgradeCursor]. Level 4 is the top: the next-level column,
     * cost, hint and upgrade key are hidden there.
     */
    public final void drawUpgradePage(Graphics g, int unused) {
        this.fillScreen(g, 0, 30);
        sprites.select(146);
        g.drawImage(sprites.currentImage, 120, 70, 33);
        this.drawPanel(g, 70, 202, 220, 0);
        sprites.select(67);
        int height = sprites.currentImage.getHeight();
        g.drawImage(sprites.currentImage, 120, 75, 17);
        SpriteRegistry.findSprite(94).select(11 + this.upgradeSkills[this.upgradeCursor]);
        g.drawImage(SpriteRegistry.findSprite(94).currentImage, 120, 75 + (height >> 1), 3);
        // Arrows appear only when more than one skill can be browsed, moved 2 pixels outward on
        // one call in four.
        if (this.upgradeSkills.length > 1) {
            int arrowY = 77;
            int shift = this.tickCounter % 4 == 3 ? 2 : 0;
            sprites.select(17);
            g.drawImage(sprites.currentImage, 70 - shift, arrowY, 24);
            GameCanvas.drawFlippedHorizontally(sprites.currentImage, shift + 170, arrowY, 20);
            ++this.tickCounter;
            this.tickCounter %= 4;
        }
        g.setColor(872284);
        int lineHeight = GameCanvas.fontHeight + 3;
        int textY = height + 75 + 2;
        int currentX = 120 - (GameCanvas.font.stringWidth(this.uiText.getLine(30)) >> 1);
        int labelX = 50 + (GameCanvas.font.stringWidth(this.uiText.getLine(32)) >> 1);
        int nextX = 210 - (GameCanvas.font.stringWidth(this.uiText.getLine(31)) >> 1);
        g.drawString(this.uiText.getLine(30), currentX, textY, 17);
        if (this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]] < 4) {
            g.drawString(this.uiText.getLine(31), nextX, textY, 17);
        }
        // Current and next values come from Player3.getStatsFor at cap and cap + 1; four values
        // are listed under labels 32..35.
        int[] stats = Player3.getStatsFor(this.upgradeSkills[this.upgradeCursor], this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]]);
        int[] nextStats = Player3.getStatsFor(this.upgradeSkills[this.upgradeCursor], this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]] + 1);
        for (int k = 0; k < 4; k++) {
            g.drawString(this.uiText.getLine(k + 32), labelX, textY + (k + 1) * lineHeight, 17);
            g.drawString(String.valueOf(stats[k]), currentX, textY + (k + 1) * lineHeight, 17);
            if (this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]] != 4) {
                g.drawString("\u2192", 140, textY + (k + 1) * lineHeight, 17);
                g.drawString(String.valueOf(nextStats[k]), nextX, textY + (k + 1) * lineHeight, 17);
            }
        }
        int costY = textY + lineHeight * 6 + 5 - 2;
        if (this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]] < 4) {
            g.drawString(this.uiText.getLine(36), labelX - 10, costY, 17);
        }
        int costX = labelX - 10 + (GameCanvas.font.stringWidth(this.uiText.getLine(36)) >> 1) + 8;
        // upgrade cost doubles with every level
        int cost = 1;
        // cost = 2^(cap - 1) for cap >= 1, and 1 at cap 0; for example, cap 1 costs 1 and cap 3
        // costs 4. handleUpgradePage charges the same loop, so the two must change together.
        for (int k = 1; k < this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]]; k++) {
            cost <<= 1;
        }
        // blinkMode 2 draws the cost in palette 9 on half of each 6-call cycle; otherwise the cost
        // is drawn normally, and only below level 4.
        if (this.blinkMode == 2 && this.blinkTimer % 6 < 3) {
            g.drawImage(Hazard.getImage(28, 9, 100), costX, costY + (GameCanvas.fontHeight >> 1), 3);
            drawNumber(cost, costX + 6 + 4 + plainDigitWidth, costY + (GameCanvas.fontHeight - plainDigitHeight >> 1), 0, false, 10, 100);
        } else if (this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]] < 4) {
            g.drawImage(Hazard.getImage(28, -1, 100), costX, costY + (GameCanvas.fontHeight >> 1), 3);
            this.drawValueText(g, cost, costX + 6 + 4 + plainDigitWidth, costY + (GameCanvas.fontHeight - plainDigitHeight >> 1), 0, false);
        }
        if (this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]] < 4) {
            GameCanvas.drawClipped(sprites.currentImage, costX + 6 + 2, costY + (GameCanvas.fontHeight - plainDigitHeight >> 1), 10 * plainDigitWidth, 0, plainDigitWidth, plainDigitHeight);
        }
        g.drawString(this.uiText.getLine(37), 120, costY, 20);
        int ownedX = GameCanvas.font.stringWidth(this.uiText.getLine(37)) + 120 + 8;
        // blinkMode 1 does the same for the owned count of item 28.
        if (this.blinkMode == 1 && this.blinkTimer % 6 < 3) {
            g.drawImage(Hazard.getImage(28, 9, 100), ownedX, costY + (GameCanvas.fontHeight >> 1), 3);
            drawNumber(this.player.countItem(28), ownedX + 6 + 4 + plainDigitWidth, costY + (GameCanvas.fontHeight - plainDigitHeight >> 1), 0, false, 10, 100);
        } else {
            g.drawImage(Hazard.getImage(28, -1, 100), ownedX, costY + (GameCanvas.fontHeight >> 1), 3);
            this.drawValueText(g, this.player.countItem(28), ownedX + 6 + 4 + plainDigitWidth, costY + (GameCanvas.fontHeight - plainDigitHeight >> 1), 0, false);
        }
        GameCanvas.drawClipped(sprites.currentImage, ownedX + 6 + 2, costY + (GameCanvas.fontHeight - plainDigitHeight >> 1), 10 * plainDigitWidth, 0, plainDigitWidth, plainDigitHeight);
        if (this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]] < 4) {
            g.setColor(15358982);
            g.drawString(this.uiText.getLine(39) + " "
                    + ScrollText.splitByString(this.textRenderer.getLine((this.upgradeSkills[this.upgradeCursor] << 2) + this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]]), "-")[0],
                    120, textY + 5 * lineHeight, 17);
        }
        sprites.select(1);
        int bannerFrameWidth = sprites.currentImage.getWidth();
        int bannerFrameHeight = sprites.currentImage.getHeight() / 13;
        // bannerFrameHeight << 3 selects banner row 8.
        GameCanvas.drawClipped(sprites.currentImage, 120 - bannerFrameWidth / 2, 290 - bannerFrameHeight - 1, 0, bannerFrameHeight << 3, bannerFrameWidth, bannerFrameHeight);
        if (this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]] < 4) {
            this.drawNavBar(g, 7, true);
        }
        this.drawNavBar(g, 1, false);
        ++this.blinkTimer;
        this.blinkTimer %= 6;
    }

    /**
     * Handles one key on the upgrade page; nothing happens while save.isEmpty() is true. Confirm
     * at level 4 only consumes the key.
     */
    public final void handleUpgradePage() {
        if (this.game.save.isEmpty()) {
            return;
        }
        switch (GameCanvas.lastKey) {
            case -7:
                this.subPanelOpen = false;
                break;
            case -6:
            case -5:
            case 53: {
                if (this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]] == 4) {
                    GameCore.consumeKey();
                    return;
                }
                int cost = 1;
                for (int k = 1; k < this.player.getLevelCaps()[this.upgradeSkills[this.upgradeCursor]]; k++) {
                    cost <<= 1;
                }
                // The charge uses the same doubling as drawUpgradePage: at cap 3 the cost is 4 of
                // item 28, and owning fewer shows dialog 45 instead.
                if (cost > this.player.countItem(28)) {
                    this.game.showDialog(45, true);
                } else {
                    // The cap rises by 1, the cost is removed and dialog 44 shows.
                    this.player.addLevelCap(this.upgradeSkills[this.upgradeCursor], 1);
                    this.player.addItem(28, -cost);
                    this.game.showDialog(44, true);
                }
                GameCore.consumeKey();
                return;
            }
            case -4:
            case 54:
                // Right and left wrap upgradeCursor over upgradeSkills.
                ++this.upgradeCursor;
                if (this.upgradeCursor >= this.upgradeSkills.length) {
                    this.upgradeCursor = 0;
                    return;
                }
                break;
            case -3:
            case 52:
                --this.upgradeCursor;
                if (this.upgradeCursor < 0) {
                    this.upgradeCursor = this.upgradeSkills.length - 1;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restarts blinkTimer, so the new blink begins on its visible half.
     */
    public final void setBlinkMode(int blinkMode) {
        this.blinkMode = blinkMode;
        this.blinkTimer = 0;
    }

    /**
     * Draws value right-aligned: its last digit's cell starts at x and each earlier digit one cell
     * left, so 205 in style 0 draws 5 at x, 0 at x - 8 and 2 at x - 16. Zero draws a single 0, and
     * a negative value draws nothing. The clip is reset to the full screen afterwards.
     */
    private void drawNumberDigits(Graphics g, int value, int x, int y, int style) {
        int width = 0;
        int height = 0;
        switch (style) {
            case 0:
                width = plainDigitWidth;
                height = plainDigitHeight;
                sprites.select(122);
                break;
            case 1:
                width = digitWidth;
                height = digitHeight;
                sprites.select(123);
                break;
            case 2:
                width = smallDigitWidth;
                height = smallDigitHeight;
                sprites.select(0);
                break;
            case 3:
                width = bigDigitWidth;
                height = bigDigitHeight;
                sprites.select(121);
                break;
            default:
                break;
        }
        if (value == 0) {
            GameCore.drawSprite(g, sprites.currentImage, x, y, 0, 0, width, height, 20);
        } else {
            // right-aligned: digits are drawn from the last one leftwards
            while (value > 0) {
                GameCore.drawSprite(g, sprites.currentImage, x, y, value % 10 * width, 0, width, height, 20);
                value /= 10;
                x -= width;
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * drawNumber with palette -1 and alpha 100.
     */
    private void drawValueText(Graphics g, int value, int x, int y, int style, boolean rightAligned) {
        drawNumber(value, x, y, style, rightAligned, -1, 100);
    }

    /**
     * Works like drawNumberDigits, with a palette passed to getImageFaded; when rightAligned is
     * false, digits go left to right from x instead. Value must not be negative on that path: the
     * '-' would reach Integer.parseInt, which throws NumberFormatException.
     */
    private static void drawNumber(int value, int x, int y, int style, boolean rightAligned, int palette, int alpha) {
        int width = 0;
        int height = 0;
        switch (style) {
            case 0:
                width = plainDigitWidth;
                height = plainDigitHeight;
                sprites.getImageFaded(122, (byte) palette, 100);
                break;
            case 1:
                width = digitWidth;
                height = digitHeight;
                sprites.getImageFaded(123, (byte) palette, 100);
                break;
            case 2:
                width = smallDigitWidth;
                height = smallDigitHeight;
                sprites.getImageFaded(0, (byte) palette, 100);
                break;
            case 3:
                width = bigDigitWidth;
                height = bigDigitHeight;
                sprites.getImageFaded(121, (byte) palette, 100);
                break;
            default:
                break;
        }
        if (rightAligned) {
            if (value == 0) {
                GameCanvas.drawClipped(sprites.currentImage, x, y, 0, 0, width, height);
                return;
            }
            while (value > 0) {
                GameCanvas.drawClipped(sprites.currentImage, x, y, value % 10 * width, 0, width, height);
                value /= 10;
                x -= width;
            }
        } else {
            String digits;
            int length = (digits = String.valueOf(value)).length();
            for (int k = 0; k < length; k++) {
                GameCanvas.drawClipped(sprites.currentImage, x + k * width, y, Integer.parseInt(digits.substring(k, k + 1)) * width, 0, width, height);
            }
        }
    }

    /**
     * Loading screen: frame 88 clipped to progressValue percent of its width under the frame 86
     * overlay, with frame 89 below and frame 87 blinking beside it. A 120-pixel bar at 45 percent
     * shows 54 pixels.
     */
    public final void drawLoadingBar(Graphics g, int unused) {
        this.drawBackground(g);
        int width = sprites.select(88).getWidth();
        int height = sprites.select(88).getHeight();
        sprites.select(86).getHeight();
        sprites.select(88);
        g.setClip(120 - width / 2, 160 - height / 2, width * this.progressValue / 100, height);
        g.drawImage(sprites.currentImage, 120, 160, 3);
        g.setClip(0, 0, 240, 320);
        sprites.select(86);
        g.drawImage(sprites.currentImage, 120, 160, 3);
        sprites.select(89);
        int iconWidth = sprites.select(89).getWidth();
        g.drawImage(sprites.currentImage, 100, 190, 3);
        // Frame 87 shows only when progressValue is a multiple of 3.
        if (this.progressValue % 3 == 0) {
            sprites.select(87);
            g.drawImage(sprites.currentImage, 105 + iconWidth / 2, 190, 6);
        }
        // Each step 0..9 adds 5 per call and moves on when the value reaches the next multiple of
        // 10, so 100 is reached after 20 calls; from step 10 the value grows by 1 per call with no
        // upper bound in this method.
        switch (this.progressStep) {
            case 0:
                this.progressValue += 5;
                if (this.progressValue == 10) {
                    ++this.progressStep;
                    return;
                }
                break;
            case 1:
                this.progressValue += 5;
                if (this.progressValue == 20) {
                    ++this.progressStep;
                    return;
                }
                break;
            case 2:
                this.progressValue += 5;
                if (this.progressValue == 30) {
                    ++this.progressStep;
                    return;
                }
                break;
            case 3:
                this.progressValue += 5;
                if (this.progressValue == 40) {
                    ++this.progressStep;
                    return;
                }
                break;
            case 4:
                this.progressValue += 5;
                if (this.progressValue == 50) {
                    ++this.progressStep;
                    return;
                }
                break;
            case 5:
                this.progressValue += 5;
                if (this.progressValue == 60) {
                    ++this.progressStep;
                    return;
                }
                break;
            case 6:
                this.progressValue += 5;
                if (this.progressValue == 70) {
                    ++this.progressStep;
                    return;
                }
                break;
            case 7:
                this.progressValue += 5;
                if (this.progressValue == 80) {
                    ++this.progressStep;
                    return;
                }
                break;
            case 8:
                this.progressValue += 5;
                if (this.progressValue == 90) {
                    ++this.progressStep;
                    return;
                }
                break;
            case 9:
                this.progressValue += 5;
                if (this.progressValue == 100) {
                    ++this.progressStep;
                    return;
                }
                break;
            case 10:
                ++this.progressValue;
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the loading bar from 0 at step 0.
     */
    public final void resetProgress() {
        this.progressStep = 0;
        this.progressValue = 0;
    }

    /**
     * Button with its bottom centre at (x, y): style 2 uses frame 42 + frame, other styles 42 +
     * style * 2 + frame. With showBadge, frame 120 + style is drawn above it. A 7 by 10 digit from
     * frame 13 sits buttonHeight plus 3 (frame 0) or 6 (other frames) above y; style 1 draws the
     * image already selected there, whole, instead of a digit.
     */
    public final void drawButton(Graphics g, int x, int y, int digit, boolean showBadge, int frame, int style) {
        if (style == 2) {
            sprites.select(frame + 42);
        } else {
            sprites.select(42 + (style << 1) + frame);
        }
        int height = sprites.currentImage.getHeight();
        g.drawImage(sprites.currentImage, x, y, 33);
        if (showBadge) {
            sprites.select(style + 120);
            g.drawImage(sprites.currentImage, x, y - height + (style == 2 ? 4 : 0), 33);
        }
        if (style != 1) {
            sprites.select(13);
        }
        int lift;
        if (frame == 0) {
            lift = 3;
        } else {
            lift = 6;
        }
        if (style == 1) {
            g.drawImage(sprites.currentImage, x - this.buttonWidth / 2, y - this.buttonHeight - lift, 20);
            return;
        }
        GameCanvas.drawClipped(sprites.currentImage, x - this.buttonWidth / 2, y - this.buttonHeight - lift, this.buttonWidth * digit, 0, this.buttonWidth, this.buttonHeight);
    }

    /**
     * Box centred on the screen horizontally, from y down height pixels, tiled in the corner
     * piece's size. rows and cols are the tile counts rounded up minus the two border tiles: width
     * 150 with 16-pixel tiles gives 10 - 2 = 8 middle columns.
     */
    public final void drawMessageBox(Graphics g, int y, int width, int height) {
        this.loadImages();
        int tileWidth = this.bgTopCornerImage.getWidth();
        int tileHeight = this.bgTopCornerImage.getHeight();
        int rows = height / tileHeight + (height % tileHeight > 0 ? 1 : 0) - 2;
        int cols = width / tileWidth + (width % tileWidth > 0 ? 1 : 0) - 2;
        int left = 240 - cols * tileWidth >> 1;
        int top = y + (height - rows * tileHeight >> 1);
        g.setColor(16775064);
        // With room for middle rows, the interior is filled with a solid colour and framed by
        // sides, edges and four corners, all drawn from one corner image and one edge image
        // through transforms.
        if (rows > 0) {
            g.fillRect(left, top, cols * tileWidth, rows * tileHeight);
            for (int k = 0; k < rows; k++) {
                GameCanvas.drawTransformed(this.bgSideImage, 240 - width >> 1, top + k * tileHeight, 20, 2);
                g.drawImage(this.bgSideImage, width + 240 >> 1, top + k * tileHeight, 24);
            }
            for (int k = 0; k < cols; k++) {
                g.drawImage(this.bgTopEdgeImage, left + k * tileWidth, y, 20);
                GameCanvas.drawTransformed(this.bgTopEdgeImage, left + k * tileWidth, y + height, 36, 1);
            }
            GameCanvas.drawTransformed(this.bgTopCornerImage, 240 - width >> 1, y, 20, 0);
            GameCanvas.drawTransformed(this.bgTopCornerImage, width + 240 >> 1, y, 24, 2);
            GameCanvas.drawTransformed(this.bgTopCornerImage, 240 - width >> 1, y + height, 36, 1);
            GameCanvas.drawTransformed(this.bgTopCornerImage, width + 240 >> 1, y + height, 40, 3);
            return;
        }
        // Boxes under 38 pixels draw only the upper part of each top piece and the lower part of
        // each bottom piece, half the height each rounded up: height 31 uses 16 pixels of each.
        if (height < 38) {
            // too short for full edges: draw only the upper and lower halves of each piece
            for (int k = 0; k < cols; k++) {
                GameCanvas.drawClipped(this.bgTopEdgeImage, left + k * tileWidth, y, 0, 0, tileWidth, (height >> 1) + (height % 2 > 0 ? 1 : 0));
                RegionBlitter.drawRegion(this.bgTopEdgeImage, left + k * tileWidth, y + height, 0, tileHeight - ((height >> 1) + (height % 2 > 0 ? 1 : 0)), tileWidth,
                        (height >> 1) + (height % 2 > 0 ? 1 : 0), 36, 1);
            }
            RegionBlitter.drawRegion(this.bgTopCornerImage, 240 - width >> 1, y, 0, 0, tileWidth, (height >> 1) + (height % 2 > 0 ? 1 : 0), 20, 0);
            RegionBlitter.drawRegion(this.bgTopCornerImage, width + 240 >> 1, y, 0, 0, tileWidth, (height >> 1) + (height % 2 > 0 ? 1 : 0), 24, 2);
            RegionBlitter.drawRegion(this.bgTopCornerImage, 240 - width >> 1, y + height, 0, tileHeight - ((height >> 1) + (height % 2 > 0 ? 1 : 0)), tileWidth,
                    (height >> 1) + (height % 2 > 0 ? 1 : 0), 36, 1);
            RegionBlitter.drawRegion(this.bgTopCornerImage, width + 240 >> 1, y + height, 0, tileHeight - ((height >> 1) + (height % 2 > 0 ? 1 : 0)), tileWidth,
                    (height >> 1) + (height % 2 > 0 ? 1 : 0), 40, 3);
            return;
        }
        // Between those cases only edges and corners are drawn, with no fill.
        for (int k = 0; k < cols; k++) {
            g.drawImage(this.bgTopEdgeImage, left + k * tileWidth, y, 20);
            GameCanvas.drawTransformed(this.bgTopEdgeImage, left + k * tileWidth, y + height, 36, 1);
        }
        GameCanvas.drawTransformed(this.bgTopCornerImage, 240 - width >> 1, y, 20, 0);
        GameCanvas.drawTransformed(this.bgTopCornerImage, width + 240 >> 1, y, 24, 2);
        GameCanvas.drawTransformed(this.bgTopCornerImage, 240 - width >> 1, y + height, 36, 1);
        GameCanvas.drawTransformed(this.bgTopCornerImage, width + 240 >> 1, y + height, 40, 3);
    }

    /**
     * Stacks label frames centred at (x, y + half the base height): base 142, then 143 when
     * highlighted, then 144 or 145 for variants 1 and 2.
     */
    public static void drawLabelSprite(Graphics g, int x, int y, int variant, boolean highlighted) {
        sprites.select(142);
        int height = sprites.currentImage.getHeight();
        g.drawImage(sprites.currentImage, x, y + (height >> 1), 3);
        if (highlighted) {
            sprites.select(143);
            g.drawImage(sprites.currentImage, x, y + (height >> 1), 3);
        }
        switch (variant) {
            case 1:
                sprites.select(144);
                break;
            case 2:
                sprites.select(145);
                break;
            default:
                break;
        }
        g.drawImage(sprites.currentImage, x, y + (height >> 1), 3);
    }

    /**
     * Fixed footer band: frame 52 faded to 70 centred at y 286, frame 49 tiled across y 252 as
     * many whole times as fit in 240, caps from frame 48 at both ends and ornaments 51 and 50 near
     * them; the arguments do not move it.
     */
    public static void drawFooterBand(Graphics g, int x, int y, int width, int height) {
        sprites.getImageFaded(52, (byte) -1, 70);
        g.drawImage(sprites.currentImage, 120, 286, 3);
        sprites.select(49);
        int count = 240 / sprites.currentImage.getWidth();
        for (int k = 0; k < count; k++) {
            g.drawImage(sprites.currentImage, 0 + k * sprites.currentImage.getWidth(), 252, 20);
        }
        sprites.select(48);
        GameCanvas.drawFlippedHorizontally(sprites.currentImage, 0, 252, 20);
        g.drawImage(sprites.currentImage, 240, 252, 24);
        sprites.select(51);
        g.drawImage(sprites.currentImage, 20, 252, 6);
        sprites.select(50);
        g.drawImage(sprites.currentImage, 235, 252, 10);
    }

    /**
     * Draws frame 47 at the lower right corner, 2 pixels further left on one call in four.
     */
    public final void drawIconButtonBar(Graphics g) {
        sprites.select(47);
        g.drawImage(sprites.currentImage, 233 - (this.spinFrame == 3 ? 2 : 0), 314, 40);
        ++this.spinFrame;
        this.spinFrame %= 4;
    }

    /**
     * Same as drawIconButtonBar with frame 45; both advance spinFrame.
     */
    public final void drawSpinnerAlt(Graphics g) {
        sprites.select(45);
        g.drawImage(sprites.currentImage, 233 - (this.spinFrame == 3 ? 2 : 0), 314, 40);
        ++this.spinFrame;
        this.spinFrame %= 4;
    }

    /**
     * Draws frame 46 centred at (120, y).
     */
    public static void drawPanelSprite(Graphics g, int x, int y, int unused) {
        sprites.select(46);
        g.drawImage(sprites.currentImage, 120, y, 3);
    }

    /**
     * Returns a grayscale copy with alpha kept, built through getRGB and Image.createRGBImage with
     * processAlpha true; null gives null after a console line. One exact pixel value is replaced
     * by a fixed value instead of being grayed.
     */
    public static final Image grayImage(Image image) {
        if (image == null) {
            System.out.println("grayAlfImage");
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int k = 0; k < pixels.length; k++) {
            if (pixels[k] == 16777215) {
                pixels[k] = 65535;
            } else {
                int alpha = pixels[k] >>> 24;
                // Gray = (77 R + 151 G + 28 B + 128) >> 8; the weights sum to 256 and the 128
                // rounds. For (200, 100, 50): (15400 + 15100 + 1400 + 128) >> 8 = 32028 >> 8 =
                // 125.
                int gray = (pixels[k] >> 16 & 0xff) * 77 + (pixels[k] >> 8 & 0xff) * 151 + (pixels[k] & 0xff) * 28 + 128 >> 8;
                pixels[k] = alpha << 24 | gray << 16 | gray << 8 | gray;
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }
}
