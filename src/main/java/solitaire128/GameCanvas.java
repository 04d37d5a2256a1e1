package solitaire128;

/*
 * Runs a complete Klondike solitaire game on a 128x160 MIDP Canvas. keyPressed only changes state
 * fields and picks a screen through setScreen, and each paint call advances the current screen by
 * one frame. Board moves are short scripted animations: setScreen loads animStep, each animate
 * method counts it down to -1, then paint returns to the idle board (state 3), where setScreen(3)
 * may chain the next move. The board is composed in boardBuffer, while backBuffer keeps the last
 * board without the hand so that redrawBoard can repaint just the region named by redrawTarget.
 * All methods share the card state in static byte arrays: seven columns, four suit piles, one
 * combined stock-and-waste array and the cards in the hand.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends Canvas, so the platform calls paint, keyPressed, showNotify and hideNotify. Both
 * keyPressed and paint are synchronized, so a key is never handled in the middle of a frame.
 */
public class GameCanvas extends Canvas
{
    /**
     * Strings of the current language, filled by loadStrings and indexed through the ...StrIds
     * tables. The whole table is replaced when the language changes.
     */
    public static String[] stringTable;
    /**
     * Frames left during which menu keys are ignored. paint decrements it once per frame, and the
     * language switch sets it to 10.
     */
    public int cooldown = 0;
    /**
     * Selected language, 0..4. It picks the string block in loadStrings and the per-language entry
     * of each ...Ids array and sprite region.
     */
    public static int languageIndex = 0;
    /**
     * One table per font family, handed to the MappedFont constructor: row 0 for font1, row 1 for
     * the prompt and menu fonts, row 2 for the help font.
     */
    public static int[][] fontData = {{32, 126, 32, 191, 255, 94, 159, 159, 64, 161, 161, 65},
            {32, 32, 32, 46, 46, 45, 49, 49, 47, 51, 51, 48, 58, 58, 54, 65, 90, 60, 97, 122, 66, 159, 159, 102, 192,
            214, 134, 217, 221, 136, 224, 246, 138, 249, 253, 140, 255, 255, 141},
            {32, 32, 32, 39, 39, 38, 44, 45, 42, 47, 47, 43, 49, 49, 44, 65, 90, 59, 97, 122, 65, 159, 159, 101, 192,
            197, 133, 200, 207, 135, 210, 214, 137, 217, 221, 139, 224, 229, 141, 232, 239, 143, 242, 246, 145, 249,
            253, 147, 255, 255, 148}};
    /**
     * Menu choice that runs once the closing menu animation of state 32 has finished: 0 starts a
     * new game, 6 resumes the paused one.
     */
    public static int pendingAction;
    public static TextRenderer fontRenderer;
    /**
     * Index passed to selectFont: 0..2 share font1's mapping with different images, 3 is the
     * soft-key font, 4 the menu-row font, 5 the help and credits font.
     */
    public static MappedFont[] fonts;
    public static SpriteAnimation menuSprite;
    public static SpriteAnimation loadingSprite;
    public static SpriteAnimation miscSprite;
    // Frame indices into the misc sprite, one per language
    public static final int[] subtitleRegions = {27, 27, 27, 27, 28};
    public static final int[] titleRegions = {29, 30, 29, 29, 31};
    public static final int[] leftHintRegions = {12, 13, 14, 15, 16};
    public static final int[] rightHintRegions = {17, 18, 19, 20, 21};
    public static final int[] dealAgainHintRegions = {22, 23, 24, 25, 26};
    public static final int[] scoreLabelIds = {5, 6, 7, 8, 9};
    public static final int[] warningIds = {0, 1, 2, 3, 4};
    public static final int[] winLabelIds = {10, 10, 10, 10, 11};
    public static byte[] fontHeader = {0, 0, 32, 7, 33, 0, 22, 7};
    /**
     * Indexed by menuCursor, giving the stringTable index of that row's label. menuLabels supplies
     * only the row counts through its lengths.
     */
    public static int[] menuItemStrIds = {45, 46, 47, 48, 50, 51, 52, 53, 54, 47, 51, 55, 62, 63, 54, 64, 49, 56, 57, 58, 59, 60};
    /**
     * Indexed by the result of optionValueIndex, giving the value text drawn after an option's
     * label.
     */
    public static int[] optionValueStrIds = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76};
    /**
     * stringTable index drawn by drawRulesText on the rules help screen.
     */
    public static int rulesStrId = 0;
    /**
     * Scoring help for screenSubState 8. Entry 0 is a centred heading, and entries 1 and 2 are the
     * body pages chosen by subPageIndex.
     */
    public static int[] standardScoringStrIds = {1, 2, 3};
    /**
     * Scoring help for screenSubState 9, laid out the same way as standardScoringStrIds.
     */
    public static int[] vegasScoringStrIds = {4, 5, 6};
    // String indices shown on each page of the about screen
    public static int[][] pageStrIdGroups = {{7, 8, 9, 10, 8, 11, 12, 13}, {14, 15, 16, 17, 18, 19, 20, 21, 22, 23},
            {24, 25, 26, 27, 28, 29, 30, 31, 32, 21, 33, 34, 35}, {37, 38, 39, 40, 41, 42, 43, 44}};
    // Groups of four: string index, x, y, width
    public static int[] controlsHelpLayout = {79, 54, 1, 0, 80, 2, 18, 100, 81, 67, 35, 61, 82, 67, 51, 61, 83, 67, 67, 61, 85, 67, 105,
            61, 84, 37, 136, 70, 86, 2, 105, 50};
    /**
     * Page of pageStrIdGroups shown on the about screen. It wraps back to 0 when the last page is
     * left.
     */
    public int pageIndex = 0;
    /**
     * Body page (0 or 1) of the scoring help, advanced by the fire key in state 23.
     */
    public static int subPageIndex = 0;
    public static boolean paused = true;
    /**
     * Board state restored when resuming from the pause menu; 3 means the plain idle board.
     */
    public static byte pendingScreen = 3;
    /**
     * Holds the timer bit (0 or 4) saved when Vegas scoring switches the timer off. It is restored
     * when standard scoring is chosen again.
     */
    public static int savedFlagBits;
    public String appVersion;
    /**
     * When set, redrawBoard repaints the background, every column, the stock and all foundations
     * instead of a single region.
     */
    private boolean needsRedraw;
    /**
     * Counter that renderGameFrame runs from 1 to 2 before saving, so the save happens one frame
     * after the pause menu opens.
     */
    private byte pendingSaveTicks;
    public static Image publisherLogo;
    public static SpriteAnimation confirmExitSprite;
    public static SpriteAnimation endGameSprite;
    public static Image splashImage;
    public static Image winBackground;
    public static Image loseBackground;
    public static Image wasBackground;
    public static Image jackWinImage;
    public static Image coobaBackground;
    public static Image helpImage;
    /**
     * [0] holds digits, letters, score panels, the idle hand and small icons. [1] holds the
     * character panel with its faces and mouths.
     */
    public static Image[] spriteSheets;
    public static Image boardBackground;
    /**
     * [0] is the red card sheet and [1] the black one, chosen by bit 0x10 of a card value. The
     * hand frames are also taken from [1], at x 130.
     */
    public static Image[] cardSets;
    public static Image menuBackground;
    public static Image optionsSheet;
    public static Image menuOptions2;
    public static Image highscoreImage;
    public static Image scoreTickLeft;
    public static Image scoreTickRight;
    public static Image scoreTickBottom;
    public static SpriteAnimation dealAgainSprite;
    public static Image handImage;
    /**
     * The frame being composed. paint copies it to the display at the end of each frame.
     */
    public static Image boardBuffer;
    /**
     * Snapshot of boardBuffer taken just before the hand is drawn, so the next frame can start
     * from the board without the hand.
     */
    public static Image backBuffer;
    public static Graphics boardGraphics;
    public static Graphics backBufferGraphics;
    public static int[][] menuSparkles = {{20, 20, 0, 0, 100, 0, 5000}, {20, 60, 0, 0, 100, 0, 4000},
            {111, 55, 0, 0, 100, 0, 3000}, {60, 60, 0, 0, 100, 0, 2000}, {80, 20, 0, 0, 100, 0, 1500}};
    public static byte[] glyphOffsets = {0, 6, 10, 16, 22, 29, 35, 41, 47, 53, 59, 65};
    /**
     * animTick counts 0..4*animFrameCount-1, and animFrame = animTick / animFrameCount, so the
     * menu arrows cycle four frames, each held for three paints.
     */
    public static int animFrame;
    public static int animFrameCount = 3;
    public static int animTick;
    /**
     * Only the length of each row is read, to get the row count per menu; the drawn labels come
     * from stringTable.
     */
    public static String[][] menuLabels = {{"New Game", "Options", "Help", "High Scores", "About", "Exit"},
            {"Resume", "End Game", "Sound:", "Help", "Exit"}, {"Scoring:", "Draw:", "Timer:", "Sound:", "Language:"},
            {"Controls", "Rules", "Scoring Standard", "Scoring Vegas"}, {"High Scores Standard", "High Scores Vegas"}};
    // First and last menu cursor index of each menu
    public static byte[][] menuRanges = {{0, 5}, {6, 10}, {11, 15}, {16, 19}, {20, 21}};
    /**
     * Card values: bits 0..3 give the rank 1..13 and bits 4..5 the suit 0..3, and bit 4 alone is
     * the colour bit. Each suit fills a block of 16 with 14..16 unused; for example 45 (0x2D) is
     * the King of suit 2.
     */
    public static byte[] cardDeck = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
            28, 29, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60,
            61};
    /**
     * Offsets of the resting hand, one per 4-frame step of frameCounter, giving a small bob of one
     * pixel.
     */
    public static byte[][] handBobOffsets = {{0, 0}, {0, 0}, {0, -1}, {0, -1}, {0, -1}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * 1 intro, 24 loading, 2 title, 26 notice, 12 menus, 13 and 33 exit and end-game dialogs, 32
     * menu transition, 3 idle board, 4 deal, 5 turn stock cards, 6 turn the waste over, 7 hand
     * move, 8 pick up, 9 drop, 10 take another card, 11 put a card back, 16 refused move, 27 and
     * 30 turn a column card, 29 throw to a foundation, 28 deal-again prompt, 14 score, 15 win, 20
     * lose, 19 Vegas continue, 17 and 18 high scores and name entry, 21..23 and 55 help and about,
     * 25 exit.
     */
    public static byte screenState;
    public static cGameMIDlet midlet;
    /**
     * Global menu row: 0..5 main menu, 6..10 pause menu, 11..15 options, 16..19 help, 20..21 high
     * scores, as grouped by menuRanges.
     */
    public static byte menuCursor;
    public static boolean showStartMenu = false;
    public static boolean dealAgainChosen = false;
    /**
     * One flag per cardDeck entry that is still undealt, consumed by randomCardIndex.
     */
    public static boolean[] deckAvailable;
    /**
     * Stock and waste in 24 slots, each a flags byte (bit 1 present, bit 2 face-up) and a card
     * value. Face-down stock cards fill the low slots and face-up waste cards follow; the first
     * face-up slot is the top waste card.
     */
    public static byte[][] stock;
    /**
     * Seven columns of 21 rows, using the same flags-and-value pair as the stock; flags value 3
     * means present and face-up.
     */
    public static byte[][][] tableauPiles;
    /**
     * The four suit piles, indexed by a card's suit bits, with 13 slots each holding flags and
     * value.
     */
    public static byte[][][] foundationStacks;
    /**
     * Cards in the hand. heldCards[0] is the card deepest in the lifted run and the first to be
     * put down.
     */
    public static byte[] heldCards;
    public static Random shuffleRandom;
    /**
     * Number of cards still available to randomCardIndex during a deal.
     */
    public static byte remainingDeck;
    public static int frameCounter;
    /**
     * Start value of the current animation. Some animation formulas index from it.
     */
    public static int animEndTick;
    /**
     * Frame counter of the current animation. It counts down and the animation ends when it
     * reaches -1.
     */
    public static int animStep;
    /**
     * Frames since the last board key while the hand is empty; it drives the idle animation in
     * drawHand.
     */
    public static int idleCounter;
    /**
     * Which card sheet (0 or 1) is used for the frames of the card currently being turned.
     */
    public static byte flipCardSet;
    /**
     * Cards still to be turned in the current draw from stock; state 5 repeats until it reaches 0.
     */
    public static byte cardsToDraw;
    /**
     * Set while the last face-down stock card is being turned, so drawStock shows the stock as
     * empty.
     */
    public static byte stockDrained;
    /**
     * Set during the turn-over animation so drawStock draws an empty stock.
     */
    public static byte stockRecycled;
    /**
     * Set by the '0' key. Once the hand reaches the stock, setScreen(3) turns cards automatically.
     */
    public static byte drawAfterMove;
    /**
     * Set when a draw empties a stock that cannot be turned over again. setScreen(3) then moves
     * the hand right.
     */
    public static byte autoAdvance;
    /**
     * Region for redrawBoard to repaint: 0..6 a column, 7 the stock, above 7 the foundations, -1
     * none. Callers set it, call redrawBoard and reset it.
     */
    public static byte redrawTarget;
    public static byte needsBgRedraw;
    public static byte needsInfoRedraw;
    /**
     * Set to 1 at a deal when the timer is on, and cleared by the next drawTimer.
     */
    public static byte timerDirty;
    /**
     * 1 when drawHand should draw the hand. Animations set it to 0 on frames where they draw the
     * hand themselves.
     */
    public static byte showHand;
    public static byte needsRedrawBoard;
    /**
     * Face shown on the character panel: 0 after a scoring move, 1 after a penalty or refused
     * move, 2 neutral, 3 and 4 the alternating idle faces.
     */
    public static byte faceMood;
    /**
     * Frames left before face 0 or 1 returns to neutral; -1 for the other modes.
     */
    public static byte faceTimer;
    /**
     * Number of cards in heldCards; 0 means the hand is empty.
     */
    public static byte heldCount;
    public static byte flipAfterMove;
    /**
     * When 1, setScreen(3) chains another pick-up or put-down, moving a run one card per
     * animation.
     */
    public static byte continueMove;
    /**
     * Where the hand rests: 0..6 a column, 7 the stock, (pile << 4) + 8 (8, 24, 40, 56) a
     * foundation, -1 the spot at (9, 11).
     */
    public static byte cursorPos;
    /**
     * Destination of the current hand move, in the same encoding as cursorPos.
     */
    public static byte targetPos;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int savedHandX;
    public static int savedHandY;
    /**
     * Row of the column card being turned by animateWasteMove or animateBack.
     */
    public static byte selectedRow;
    /**
     * Top-left corner of the hand sprite in board pixels.
     */
    public static int handX;
    public static int handY;
    public static int shadowOffsetX;
    public static int shadowOffsetY;
    public static int startX;
    public static int startY;
    public static int targetX;
    public static int targetY;
    /**
     * Where the held cards came from, in cursorPos encoding, or -1. Putting cards back there is
     * always allowed.
     */
    public static byte lastCardPos;
    /**
     * Number of fanned waste cards drawn, copied from drawPileIndex by drawStock.
     */
    public static byte displayedDraws;
    /**
     * Which side of the stock the hand points at: 1 the face-down cards, 0 the waste.
     */
    public static byte stockSide;
    /**
     * Scroll offset of the high score list on its 120-pixel loop.
     */
    public static int highscoreScroll = 10;
    public static int score;
    /**
     * Score shown during the count-up on the score screen.
     */
    public static int scoreDisplay;
    public static byte scoreDigitsWidth;
    /**
     * Timer value shown by drawTimer. It is -1, and hidden, until the first action of a deal sets
     * it to 0.
     */
    public static int timerSeconds;
    /**
     * Waste turn-overs made under Vegas scoring; only two are allowed, and only in three-card
     * mode.
     */
    public static byte recycleCount;
    public static byte menuBgDirty;
    public static byte redrawFlag;
    /**
     * Options as bits: 1 three-card draw, 2 turning the waste over without a limit, 4 timer, 8
     * Vegas scoring, 0x10 sound.
     */
    public static byte optionFlags;
    /**
     * 0 main menu, 1 pause, 2 options, 3 help, 4 high scores submenu; 5 about, 6 controls help, 7
     * rules, 8 and 9 scoring help, 10 standard and 11 Vegas high score tables.
     */
    public static byte screenSubState;
    public static byte helpPage;
    /**
     * When 0, setScreen(12) starts a new game instead of opening the menu. Paths that should reach
     * the menu set it to 1 first.
     */
    public static byte menuRequested;
    /**
     * Two tables of ten rows: slots 0..9 for Vegas scoring, 10..19 for standard scoring.
     */
    public static String[] highscoreNames;
    public static int[] highscoreValues;
    public static byte[] highscoreFlags;
    /**
     * Row just inserted and being named, or -1.
     */
    public static byte highscoreRow;
    /**
     * Letter 0..2 of the name being edited.
     */
    public static byte nameCursor;
    public static long scrollStartTime;
    /**
     * When 1, the title screen shows the controls help before the menu.
     */
    public static byte helpOnStart = 0;
    /**
     * When 1, applyPlacement accepts any move.
     */
    public static byte forceMoveFlag = 0;
    /**
     * Counts pick-ups minus put-downs; from the second lift the hand is drawn 6 pixels higher.
     */
    public static int moveCount = 0;
    /**
     * Animation speed 0..2, read from the Settings record. It picks frame counts and animate
     * methods.
     */
    public static int animMode = 1;
    /**
     * Default name for a new high score, kept from the last entry.
     */
    public static char[] nameBuffer = new char[3];
    public static int highscoreView;
    /**
     * Set when help is opened from the pause menu, so that Back returns to the pause menu.
     */
    private static boolean fromPauseMenu = false;
    /**
     * True from a completed deal until the game ends. It decides between the pause and main menus
     * and whether settings are saved.
     */
    public static boolean inGame;
    /**
     * Eased y of the menu selector. paint moves it toward selectorTargetY every frame.
     */
    public static int selectorY;
    public static int sliderLength;
    /**
     * Final y of the menu selector for the current row.
     */
    public static int selectorTargetY;
    public static int selectorWidth;
    public static int menuTopY;
    /**
     * Number of waste cards fanned out (0..3), kept by advanceDrawPile and rewindDrawPile.
     */
    public static int drawPileIndex;
    /**
     * Set when the top waste card left while only one fanned card was showing. It changes hand
     * offsets and keeps drawPileIndex at 1.
     */
    public static boolean singleWasteCard;
    public static int borderScroll;
    public static int previousLastPos;
    public static boolean alternateFrame;
    /**
     * Confetti, 40 rows of 9 values; spawnParticle lists the layout.
     */
    public static int[][] particles;
    public int lastKey;
    public static byte resumeScreen = 3;
    /**
     * Per-frame y changes of the hand while dropping a card, indexed 0..5 as animStep falls from 5
     * to 0.
     */
    public int[] dropDeltaY = {-1, -1, -1, -1, 1, 1};
    /**
     * Per-frame y changes while putting a card back, indexed 0..2 as animStep falls from 2 to 0.
     */
    public int[] returnDeltaY = {3, 3, 6};
    public int returnExtraY = 0;
    public static Graphics currentGraphics;
    public static boolean loadingPending = true;
    /**
     * Left x of each column: 5, 22, ..., 107.
     */
    public int[] columnX = null;
    /**
     * Height of each column in pixels from measureColumn, used to keep the character panel clear
     * of the cards.
     */
    public int[] columnHeight = new int[7];
    public int wasteOffset;
    public int wasteCountSnapshot;
    public int blinkCounter;
    public static long lastFrameTime;
    /**
     * Left column of the two columns the character panel sits under.
     */
    public int panelColumn = 0;
    public boolean panelFlipped = false;
    /**
     * targetPos saved while tryAutoMove tests a foundation move, restored afterwards.
     */
    public byte savedTarget;
    public int dragStartX;
    public int dragStartY;
    public int dragX;
    public int dragY;
    /**
     * Screen position of the suit pile a thrown card flies to.
     */
    public int destX;
    public int destY;
    public int stepX;
    public int stepY;
    /**
     * Frame index into handImage for the throwing hand, 11 pixels per frame.
     */
    public int handDropCounter;
    /**
     * Set when the card exposed by a throw is face-down or the column became empty; the hand then
     * takes extra vertical steps.
     */
    public boolean exposedFaceDown;
    /**
     * Set only for the duration of a call to the clipping overload of drawDigits.
     */
    public boolean clipEnabled = false;
    public static int flipColumn;
    public static boolean needsFullRedraw = false;
    public static int lastSelection = -1;
    public static int lastSubSelection = -1;
    /**
     * Soft-key labels drawn at the end of paint. The value "Arrow" on the right draws an arrow
     * instead.
     */
    public static String leftLabel = "";
    public static String rightLabel = "";
    private String leftSpacer = " ";
    private String centerSpacer = " ";
    private String rightSpacer = " ";
    private String menuSoftkeyLabel = "Menu";
    private String selectSoftkeyLabel = "Select";
    private String backSoftkeyLabel = "Back";
    private String toggleSoftkeyLabel = "Toggle";
    private String yesSoftkeyLabel = "Yes";
    private String noSoftkeyLabel = "No";
    private int softkeyBarHeight = 14;
    private int promptBaseline = 7;
    private Image promptBuffer = Image.createImage(128, softkeyBarHeight);
    private Graphics promptGraphics = promptBuffer.getGraphics();
    public Font softkeyFont = Font.getFont(0, 1, 8);
    public int hintX = -10;
    public int hintY = -10;
    public int hintIndex = -10;
    /**
     * Frame of the intro, 0..26, advanced by paint while in state 1.
     */
    public static int introFrame = 0;
    public static int[] introColors = {3355392, 6697728, 13395456, 16737843, 16777215, 16777215, 16777215, 16777215};
    /**
     * Left and right insets of 8 bands of 20 intro lines, two values per line.
     */
    public static int[] starData = new int[320];
    public static Random starRandom = new Random();

    // Reads a little-endian 16-bit value
    public short readShort(InputStream r) {
        // Both bytes come from a single read call. If it throws, the value built so far is
        // returned, usually 0.
        byte[] buffer = new byte[2];
        short value = 0;
        try
        {
            r.read(buffer);
            // The low byte is masked with 0xff so a negative byte adds 0..255 instead of
            // sign-extending. Example: bytes 0x34, 0x12 give 0x1234; results of 0x8000 and above
            // come back negative as a short.
            value |= (short)(buffer[0] & 0xff);
            value |= (short)(buffer[1] << 8 & 0xff00);
        }
        catch(Exception e) { }
        return value;
    }

    // Reads a little-endian 32-bit value
    public int readInt(InputStream r) {
        byte[] buffer = new byte[4];
        int value = 0;
        try
        {
            r.read(buffer);
            // Each byte is masked into its own 8-bit lane before OR-ing. Example: 01 00 00 80
            // gives 0x80000001.
            value |= buffer[0] & 0xff;
            value |= buffer[1] << 8 & 0xff00;
            value |= buffer[2] << 16 & 0xff0000;
            value |= buffer[3] << 24 & 0xff000000;
        }
        catch(Exception e) { }
        return value;
    }

    /**
     * Replaces stringTable with the strings of language index.
     */
    public void loadStrings(int index)
    {
        try
        {
            // Resource layout: a 16-bit string count, a byte with the number of languages, one
            // 32-bit offset per language, then each language's strings, each stored as a 16-bit
            // length followed by that many bytes.
            InputStream s = getClass().getResourceAsStream("/solitaire.mtd");
            short numStrings = readShort(s);
            stringTable = new String[numStrings];
            int languageCount = s.read();
            int[] offsets = new int[languageCount];
            for(int i = 0; i < languageCount; i++)
                offsets[i] = readInt(s);
            // The skip counts from the end of the header, so offsets[k] is where language k + 1
            // starts relative to language 0. Language 0 needs no skip.
            if(index != 0)
                s.skip(offsets[index - 1]);
            for(int i = 0; i < numStrings; i++)
            {
                short len = readShort(s);
                byte[] buf = new byte[len];
                s.read(buf);
                // Each byte becomes one char, with negative bytes shifted by 256, so characters
                // map to 0..255 as in ISO-8859-1.
                stringTable[i] = "";
                for(int c = 0; c < len; c++)
                    stringTable[i] = stringTable[i] + (char)(buf[c] < 0 ? buf[c] + 256 : (int) buf[c]);
            }
            s.close();
        }
        catch(Exception e) { }
    }

    /**
     * Lays out the controls help text from controlsHelpLayout in font 5. The first group is a
     * centred heading at its own y; each later group is drawn at its x and y, wrapped to its width.
     * Font 0 is selected again at the end.
     */
    public void drawControlsHelp(Graphics g)
    {
        fontRenderer.selectFont(5);
        // The shift binds after the subtraction, so x is (128 - width) / 2; the heading's own x
        // and width fields are not used.
        fontRenderer.drawText(g, stringTable[controlsHelpLayout[0]], 128 - fontRenderer.textWidth(stringTable[controlsHelpLayout[0]]) >> 1, controlsHelpLayout[2]);

        int length = controlsHelpLayout.length;

        for(int i = 4; i < length; i += 4)
            fontRenderer.drawWrappedText(g, stringTable[controlsHelpLayout[i]], controlsHelpLayout[i + 1], controlsHelpLayout[i + 2], controlsHelpLayout[i + 3]);
        fontRenderer.selectFont(0);
    }

    /**
     * Draws page pageIndex of the about screen as centred lines, one lineHeight apart, starting at
     * yStart.
     */
    public void drawCreditPage(Graphics g, int yStart)
    {
        for(int i = 0; i < pageStrIdGroups[pageIndex].length; i++)
        {
            // The placeholder is replaced inside stringTable itself, so the check matches only on
            // the first draw after a string load.
            if(stringTable[pageStrIdGroups[pageIndex][i]].equals("%version%"))
                stringTable[pageStrIdGroups[pageIndex][i]] = "" + appVersion;
            fontRenderer.drawText(g, stringTable[pageStrIdGroups[pageIndex][i]], (128 - fontRenderer.textWidth(stringTable[pageStrIdGroups[pageIndex][i]])) / 2, yStart + fontRenderer.lineHeight() * i);
        }
    }

    /**
     * One page of the help text for screenSubState 9. On page 0 the heading goes at y and entry 1
     * one line below; on page 1, y first moves up a line, so entry 2, drawn two lines down, lands
     * on that same row. Body text wraps at 123 pixels from x.
     */
    public void drawVegasScoringHelp(Graphics g, int x, int y)
    {
        int i = subPageIndex + 1;
        if(subPageIndex == 0)
            fontRenderer.drawText(g, stringTable[vegasScoringStrIds[0]], (128 - fontRenderer.textWidth(stringTable[vegasScoringStrIds[0]])) / 2, y);
        else
            y -= fontRenderer.lineHeight();
        fontRenderer.drawWrappedText(g, stringTable[vegasScoringStrIds[i]], x, y + fontRenderer.lineHeight() * i, 123);
    }

    /**
     * Same layout as drawVegasScoringHelp, using standardScoringStrIds for screenSubState 8.
     */
    public void drawStandardScoringHelp(Graphics g, int x, int y)
    {
        int i = subPageIndex + 1;
        if(subPageIndex == 0)
            fontRenderer.drawText(g, stringTable[standardScoringStrIds[0]], (128 - fontRenderer.textWidth(stringTable[standardScoringStrIds[0]])) / 2, y);
        else
            y -= fontRenderer.lineHeight();
        fontRenderer.drawWrappedText(g, stringTable[standardScoringStrIds[i]], x, y + fontRenderer.lineHeight() * i, 123);
    }

    /**
     * Draws the rules text from stringTable[rulesStrId], wrapped at 123 pixels.
     */
    public void drawRulesText(Graphics g, int x, int y)
    {
        fontRenderer.drawWrappedText(g, stringTable[rulesStrId], x, y, 123);
    }

    /**
     * Called each time a card lands face-up on the waste. In three-card mode the fanned count
     * grows by one up to 3; in one-card mode, or after singleWasteCard was set, it stays at 1.
     * Example: three draws after a turn-over take it 1, 2, 3, and a fourth keeps 3.
     */
    public void advanceDrawPile() {
        if ((optionFlags & 1) == 1 && !singleWasteCard) {
            if (++drawPileIndex > 3)
                drawPileIndex = 3;
        }
        else
            drawPileIndex = 1;
    }

    /**
     * Called after the top waste card leaves. If the count drops below 1, it goes back to 1 when
     * any face-up card remains in the stock array and stays 0 when the waste is empty.
     */
    public void rewindDrawPile() {
        if (--drawPileIndex < 1) {
            int i = 24;
            do {
                if (--i < 0)
                    return;
            } while ((stock[i][0] & 2) != 2);
            drawPileIndex = 1;
        }
    }

    /**
     * Entry point, called with the owning MIDlet. It reads the version, loads fonts, menu and
     * dialog sprites and the saved language, starts the intro and sets the column positions.
     * Failures are only printed, leaving the affected fields null.
     */
    public void initGame(cGameMIDlet gameMidlet)
    {
        midlet = gameMidlet;
        paused = false;
        appVersion = midlet.getAppProperty("MIDlet-Version");
        System.out.println("" + appVersion);
        try
        {
            publisherLogo = Image.createImage("/gameloft.png");
            splashImage = Image.createImage("/splash.png");
            fonts = new MappedFont[6];
            fonts[0] = new MappedFont(Image.createImage("/font1.png"), getClass().getResourceAsStream("/font1.baf"), fontData[0]);
            // Fonts 1 and 2 are built from fonts[0] and given another image, so they share its
            // glyph layout with different artwork.
            fonts[1] = new MappedFont(fonts[0]);
            fonts[1].setImage(Image.createImage("/font2.png"));
            fonts[2] = new MappedFont(fonts[0]);
            fonts[2].setImage(Image.createImage("/font3.png"));
            fonts[3] = new MappedFont(Image.createImage("/font_prompt.png"), getClass().getResourceAsStream("/font_prompt.baf"), fontData[1]);
            fonts[4] = new MappedFont(Image.createImage("/font_menu.png"), getClass().getResourceAsStream("/font_menu.baf"), fontData[1]);
            fonts[4].setSize(9);
            fonts[5] = new MappedFont(Image.createImage("/font_hlp.png"), getClass().getResourceAsStream("/font_hlp.baf"), fontData[2]);
            fonts[5].spacing = -2;
            fonts[5].setSize(8);
            fontRenderer = new TextRenderer();
            fontRenderer.setFonts(fonts);
            fontRenderer.selectFont(0);
            menuSprite = new SpriteAnimation(Image.createImage("/MenuBkg.png"), getClass().getResourceAsStream("/menu_anim.bin"));
            menuSprite.setAnimation(1);
            menuSprite.setLooping(false);
            confirmExitSprite = new SpriteAnimation(Image.createImage("/confirm_exit.png"), getClass().getResourceAsStream("/confirm_exit.baf"));
            endGameSprite = new SpriteAnimation(Image.createImage("/end_game.png"), getClass().getResourceAsStream("/end_game.baf"));
            // The language is read here, but strings are only loaded in the last loading step.
            languageIndex = midlet.readSaveFlag();
            loadingSprite = new SpriteAnimation(Image.createImage("/loading.png"), getClass().getResourceAsStream("/loading.baf"));
            miscSprite = new SpriteAnimation(Image.createImage("/misc.png"), getClass().getResourceAsStream("/misc.baf"));
        }
        catch(Exception e)
        {
            System.out.println("mGameCanvas Init: " + e.getMessage());
        }
        // State 1 shows 27 intro frames before paint moves on to the loading screen.
        setScreen((byte)1);
        columnX = new int[7];
        // Cards are 16 pixels wide with a 1-pixel gap. drawColumn, moveCursor and the dealing code
        // repeat the same 5 + col * 17 formula.
        for(int i = 0; i < 7; i++)
            columnX[i] = 5 + i * 17;

        cGameMIDlet.loadSounds();
    }

    // Loads one chunk of resources per call, driven by the loading screen countdown
    public void loadResourceStep()
        throws Exception
    {
        // paint calls this once per frame in state 24, with animStep counting 7 down to 0 before
        // its decrement. The branches below therefore run top to bottom, one per frame, and the
        // progress bar moves between them. A missing image is skipped and leaves its field null.
        if(animStep == animEndTick)
        {
            // Both buffers are 128x160, the screen size the rest of the class hard-codes.
            boardBuffer = Image.createImage(128, 160);
            boardGraphics = boardBuffer.getGraphics();
            cardSets = new Image[2];
            spriteSheets = new Image[2];
            try
            {
                menuBackground = Image.createImage("/MenuBkg.png");
                spriteSheets[0] = Image.createImage("/sprite-bnk0.png");
            }
            catch(Exception e) { }
        } else
        if(animStep == animEndTick - 1)
        {
            foundationStacks = new byte[4][13][2];
            try
            {
                boardBackground = Image.createImage("/Background.png");
            }
            catch(Exception e) { }
        } else
        if(animStep == animEndTick - 2)
        {
            // 21 rows fit six face-down cards plus a full King-to-Ace run of 13, with room left
            // for the row + 1 lookups in moveCursor.
            tableauPiles = new byte[7][21][2];
            try
            {
                cardSets[0] = Image.createImage("/redcardset.png");
            }
            catch(Exception e) { }
        } else
        if(animStep == animEndTick - 3)
        {
            // The 24 cards left after dealing 28 to the columns.
            stock = new byte[24][2];
            try
            {
                cardSets[1] = Image.createImage("/blackcardset.png");
            }
            catch(Exception e) { }
        } else
        if(animStep == animEndTick - 4)
        {
            deckAvailable = new boolean[52];
            highscoreNames = new String[20];
            long seedLow = 305419896L;
            long seedHigh = -2023406815L;
            try
            {
            	optionsSheet = Image.createImage("/MenuOptions1.png");
            }
            catch(Exception e) { }
        } else
        if(animStep == animEndTick - 5)
        {
            // Score tables with 20 entries: 0..9 for Vegas scoring, 10..19 for standard scoring.
            highscoreValues = new int[20];
            highscoreFlags = new byte[20];
            cGameMIDlet.nameChars = new char[3];
            heldCards = new byte[14];
            midlet.initSaveData();
            try
            {
                handImage = Image.createImage("/HandAnim.png");
                spriteSheets[1] = Image.createImage("/sprite-bnk1.png");
            }
            catch(Exception e) { }
        } else
        if(animStep == animEndTick - 6)
        {
            frameCounter = 0;
            backBuffer = Image.createImage(128, 160);
            backBufferGraphics = backBuffer.getGraphics();
            try
            {
                menuOptions2 = Image.createImage("/MenuOptions2.png");
            }
            catch(Exception e) { }
        } else
        if(animStep == animEndTick - 7)
        {
            try
            {
                midlet.loadGame((byte)3);
            }
            catch(Exception e) { }
            byte ab[] = new byte[42];
            try
            {
                // The record store is created on first run. With no record, the defaults are speed
                // 1 and the name "ABC", and every other field is 0.
                RecordStore recordstore = RecordStore.openRecordStore("Settings", true);
                if(recordstore.getNumRecords() == 0)
                {
                    ab[0] = 1;
                    ab[1] = 65;
                    ab[2] = 66;
                    ab[3] = 67;
                } else
                {
                    // Record 1 is copied into the 42-byte buffer; a shorter record leaves the tail
                    // at zero.
                    recordstore.getRecord(1, ab, 0);
                }
                recordstore.closeRecordStore();
            }
            catch(Exception e) { }
            // Fixed layout, one signed byte per field: speed, three name letters, 23 hand and
            // cursor fields, savedFlagBits, then the 14 held cards. Every stored value must fit in
            // -128..127.
            int i = 0;
            animMode = ab[i++];
            nameBuffer[0] = (char)ab[i++];
            nameBuffer[1] = (char)ab[i++];
            nameBuffer[2] = (char)ab[i++];
            drawPileIndex = ab[i++];
            heldCount = ab[i++];
            flipAfterMove = ab[i++];
            continueMove = ab[i++];
            cursorPos = ab[i++];
            targetPos = ab[i++];
            cursorScreenX = ab[i++];
            cursorScreenY = ab[i++];
            savedHandX = ab[i++];
            savedHandY = ab[i++];
            selectedRow = ab[i++];
            handX = ab[i++];
            handY = ab[i++];
            shadowOffsetX = ab[i++];
            shadowOffsetY = ab[i++];
            startX = ab[i++];
            startY = ab[i++];
            targetX = ab[i++];
            targetY = ab[i++];
            lastCardPos = ab[i++];
            displayedDraws = ab[i++];
            stockSide = ab[i++];
            moveCount  = ab[i++];
            savedFlagBits = ab[i++];
            System.arraycopy(ab, i, heldCards, 0, heldCards.length);

            // Without a game in progress, the hand starts over the stock's face-down side,
            // whatever was stored.
            if(!inGame)
            {
                cursorPos = 7;
                targetPos = -1;
                stockSide = 1;
                handX = 9;
                handY = 11;
            }
            // No name is being edited. menuRequested 1 makes the title screen's setScreen(12)
            // open the menu rather than start a game.
            highscoreRow = -1;
            menuRequested = 1;
            loadStrings(languageIndex);
            System.gc();
        }
    }

    /**
     * Only board states 3..11 are paused. The current state is kept in resumeScreen so that
     * dealNewDeck can bring it back, and the pause menu opens with the selector snapped to Resume.
     */
    public void pauseGame()
    {
        if(3 <= screenState && screenState <= 11 && screenState != 16 && screenState != 27 && screenState != 29 && screenState != 30)
        {
            // Must come before setScreen(12), which starts a new game when menuRequested is 0.
            menuRequested = 1;
            pendingSaveTicks = 1;
            resumeScreen = screenState;
            setScreen((byte)12);
            menuSprite.setAnimation(1);
            menuCursor = 6;
            screenSubState = 1;
            if(screenSubState < 5)
                updateMenuSelector(true);
            return;
        }
    }

    // Key codes: -7/-6 soft keys, -5 fire, -1..-4 up/down/left/right, 35 '#', 42 '*', 48..57 digits
    public synchronized void keyPressed(int keyCode) {
        // Kept for handleSelect, which treats 5 and fire as a request to keep putting down held
        // cards. The switch dispatches on screenState; states not listed ignore keys.
        lastKey = keyCode;
        switch (screenState) {
            case 2:
            case 26:
                switch (keyCode) {
                    case -7:
                    case -5:
                    case 53:
                        // Fire, 5 or -7 leave the title or notice for the menu. The music is
                        // stopped only when sound is on.
                        if ((optionFlags & 0x10) != 0) {
                            midlet.stopSound();
                        }
                        setScreen((byte) 12);
                        lastFrameTime = System.currentTimeMillis();
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Any board key resets the idle animation and returns the face to neutral.
                idleCounter = 0;
                if (faceMood != 2) {
                    setFaceMood((byte) 2);
                }
                switch (keyCode) {
                    case -7:
                        pauseGame();
                        break;
                    case -6:
                        setScreen((byte) 28);
                        break;
                    case -5:
                    case 53:
                        // Fire on the stock: on the face-down side it turns cards over, on the
                        // waste side it picks up the top waste card. Anywhere else it selects,
                        // which picks up or puts down depending on heldCount.
                        if (cursorPos == 7 && stockSide == 1) {
                            // With the timer on, timerSeconds is -1 until the first action, which
                            // starts the timer at 0.
                            if ((optionFlags & 4) != 0 && timerSeconds < 0) {
                                timerSeconds = 0;
                            }
                            drawFromStock();
                            break;
                        }
                        if (cursorPos == 7 && stockSide == 0) {
                            if ((optionFlags & 4) != 0 && timerSeconds < 0) {
                                timerSeconds = 0;
                            }
                            handleSelect();
                            break;
                        }
                        if (cursorPos != -1) {
                            if ((optionFlags & 4) != 0 && timerSeconds < 0) {
                                timerSeconds = 0;
                            }
                            handleSelect();
                        }
                        break;
                    case -4:
                    case 54:
                        moveCursor((short) 2);
                        break;
                    case -3:
                    case 52:
                        moveCursor((short) 1);
                        break;
                    case -2:
                    case 56:
                        moveCursor((short) 3);
                        break;
                    case -1:
                    case 50:
                        // Up goes to the stock with an empty hand, and to the held card's suit
                        // pile otherwise.
                        if (heldCount == 0) {
                            moveCursor((short) 8);
                            break;
                        }
                        moveCursor((short) 7);
                        break;
                    case 35:
                        // '#' first tries to send the card under the cursor to its foundation.
                        // Failing that, with cards held, it puts them back on their origin column
                        // or tries this column.
                        if (tryAutoMove()) {
                            return;
                        }
                        if (heldCount != 0) {
                            if (cursorPos >= 0 && cursorPos <= 6 && cursorPos == lastCardPos) {
                                handleConfirm(false);
                            } else if (cursorPos >= 0 && cursorPos <= 6 && cursorPos != lastCardPos) {
                                handleSelect();
                            }
                            return;
                        }
                        break;
                    case 42:
                        // '*' on a column: over the origin it takes one more face-up card. With an
                        // empty hand it sets continueMove, so the pick-up chains through
                        // setScreen(3) and takes the whole face-up run.
                        if (cursorPos >= 0 && cursorPos <= 6) {
                            if (cursorPos == lastCardPos) {
                                handleConfirm(true);
                                if ((optionFlags & 4) != 0 && timerSeconds < 0) {
                                    timerSeconds = 0;
                                }
                            } else if (heldCount == 0) {
                                continueMove = 1;
                                handleSelect();
                                if ((optionFlags & 4) != 0 && timerSeconds < 0) {
                                    timerSeconds = 0;
                                }
                            }
                        }
                        break;
                    case 48:
                        // '0' moves to the stock and, through drawAfterMove, turns cards over once
                        // the hand arrives.
                        if (heldCount == 0) {
                            if ((optionFlags & 4) != 0 && timerSeconds < 0) {
                                timerSeconds = 0;
                            }
                            drawAfterMove = 1;
                            moveCursor((short) 6);
                        }
                        break;
                    case 49:
                        moveCursor((short) 8);
                        break;
                    case 51:
                        moveCursor((short) 7);
                        break;
                    case 55:
                        moveCursor((short) 4);
                        break;
                    case 57:
                        moveCursor((short) 5);
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                // Menu keys wait until the menu sprite has finished, the selector has reached its
                // row and the language cooldown has run out.
                if (!menuSprite.isAnimationEnd() || selectorY != selectorTargetY || cooldown > 0) {
                    break;
                }
                switch (keyCode) {
                    case -7:
                    case -5:
                    case 53:
                        switch (menuCursor) {
                            case 0:
                                // New Game and Resume first play the closing menu animation in
                                // state 32. paint then runs pendingAction.
                                setScreen((byte) 32);
                                menuSprite.setAnimation(0);
                                pendingAction = 0;
                                break;
                            case 1:
                                menuCursor = 11;
                                screenSubState = 2;
                                menuBgDirty = 1;
                                break;
                            case 2:
                                menuCursor = 16;
                                screenSubState = 3;
                                menuBgDirty = 1;
                                break;
                            case 3:
                                screenSubState = 4;
                                menuCursor = 20;
                                redrawFlag = 1;
                                break;
                            case 4:
                                screenSubState = 5;
                                setScreen((byte) 55);
                                break;
                            case 5:
                                setScreen((byte) 13);
                                break;
                            case 6:
                                setScreen((byte) 32);
                                menuSprite.setAnimation(0);
                                pendingAction = 6;
                                break;
                            case 7:
                                setScreen((byte) 33);
                                break;
                            case 8:
                                // Pause-menu sound toggle. Switching off also stops the current
                                // sound, and the setting is saved at once.
                                if ((optionFlags & 0x10) != 0) {
                                    midlet.stopSound();
                                    optionFlags &= ~0x10;
                                } else {
                                    optionFlags |= 0x10;
                                }
                                redrawFlag = 1;
                                midlet.saveGame((byte) 1);
                                break;
                            case 9:
                                menuCursor = 16;
                                screenSubState = 3;
                                fromPauseMenu = true;
                                menuBgDirty = 1;
                                break;
                            case 10:
                                midlet.saveGame((byte) 1);
                                midlet.saveSettings();
                                setScreen((byte) 13);
                                break;
                            case 11:
                                // Scoring toggle. Leaving Vegas sets bit 2 and restores the timer
                                // bit from savedFlagBits; entering Vegas saves the timer bit and
                                // clears bits 2 and 4. Example: timer on, then Vegas:
                                // savedFlagBits becomes 4 and the timer goes off; back to
                                // standard, the timer is on again.
                                if ((optionFlags & 8) != 0) {
                                    optionFlags &= ~8;
                                    optionFlags |= 2;
                                    optionFlags |= 4;
                                    if (savedFlagBits == 4) {
                                        optionFlags |= 4;
                                    } else {
                                        optionFlags &= ~4;
                                    }
                                } else {
                                    savedFlagBits = optionFlags & 4;
                                    optionFlags |= 8;
                                    optionFlags &= ~2;
                                    optionFlags &= ~4;
                                }
                                redrawFlag = 1;
                                break;
                            case 12:
                                if ((optionFlags & 1) != 0) {
                                    optionFlags &= ~1;
                                } else {
                                    optionFlags |= 1;
                                }
                                redrawFlag = 1;
                                break;
                            case 13:
                                // The timer cannot change under Vegas scoring, and the up and down
                                // handlers skip its row there.
                                if ((optionFlags & 8) == 0) {
                                    if ((optionFlags & 4) != 0) {
                                        optionFlags &= ~4;
                                    } else {
                                        optionFlags |= 4;
                                    }
                                    redrawFlag = 1;
                                }
                                break;
                            case 14:
                                if ((optionFlags & 0x10) != 0) {
                                    midlet.stopSound();
                                    optionFlags &= ~0x10;
                                } else {
                                    optionFlags |= 0x10;
                                }
                                redrawFlag = 1;
                                try {
                                    midlet.saveGame((byte) 1);
                                } catch (Exception e) {
                                }
                                break;
                            case 15:
                                // Languages cycle through 0..4. Strings reload at once, and menu
                                // keys pause for 10 frames.
                                languageIndex++;
                                if (languageIndex >= 5) {
                                    languageIndex = 0;
                                }
                                cooldown = 10;
                                loadStrings(languageIndex);
                                redrawFlag = 1;
                                try {
                                    midlet.saveGame((byte) 1);
                                } catch (Exception e) {
                                }
                                break;
                            case 16:
                                screenSubState = 6;
                                setScreen((byte) 21);
                                break;
                            case 17:
                                screenSubState = 7;
                                setScreen((byte) 22);
                                break;
                            case 18:
                                screenSubState = 8;
                                // highscoreView is 1 for standard and 0 for Vegas; subPageIndex
                                // restarts the help at its first page.
                                highscoreView = 1;
                                subPageIndex = 0;
                                setScreen((byte) 23);
                                break;
                            case 19:
                                screenSubState = 9;
                                highscoreView = 0;
                                subPageIndex = 0;
                                setScreen((byte) 23);
                                break;
                            case 20:
                                screenSubState = 10;
                                highscoreView = 1;
                                setScreen((byte) 17);
                                break;
                            case 21:
                                screenSubState = 11;
                                highscoreView = 0;
                                setScreen((byte) 17);
                                break;
                            default:
                                break;
                        }
                        // Only substates 0..4 have a selector; the help, about and table screens
                        // have none.
                        if (screenSubState < 5) {
                            updateMenuSelector(true);
                        }
                        midlet.playSound((byte) 10);
                        break;
                    case -6:
                        // Back from help that was opened in the pause menu returns to the pause
                        // menu.
                        if (fromPauseMenu) {
                            fromPauseMenu = false;
                            menuCursor = 6;
                            screenSubState = 1;
                            menuBgDirty = 1;
                            updateMenuSelector(true);
                            return;
                        }
                        // Back from a submenu goes to the main menu, saving when it leaves
                        // Options. On the main or pause menu it does nothing.
                        if (screenSubState != 1 && screenSubState != 0) {
                            if (screenSubState == 2) {
                                midlet.saveGame((byte) 1);
                            }
                            menuCursor = 0;
                            screenSubState = 0;
                            menuBgDirty = 1;
                            updateMenuSelector(true);
                        }
                        break;
                    case -2:
                    case 56:
                        // Down wraps from the last row of the current menu to its first, and the
                        // timer row 13 is stepped over under Vegas. Example: options rows 11..15,
                        // cursor 12 with Vegas on goes to 14.
                        if (menuCursor == menuRanges[screenSubState][1]) {
                            menuCursor = menuRanges[screenSubState][0];
                        } else {
                            menuCursor++;
                        }
                        if (screenSubState == 2 && (optionFlags & 8) != 0 && menuCursor == 13) {
                            menuCursor++;
                        }
                        updateMenuSelector(false);
                        redrawFlag = 1;
                        midlet.playSound((byte) 9);
                        break;
                    case -1:
                    case 50:
                        // Up wraps from the first row to the last, with the same Vegas skip of row
                        // 13.
                        if (menuCursor == menuRanges[screenSubState][0]) {
                            menuCursor = menuRanges[screenSubState][1];
                        } else {
                            menuCursor--;
                        }
                        if (screenSubState == 2 && (optionFlags & 8) != 0 && menuCursor == 13) {
                            menuCursor--;
                        }
                        midlet.playSound((byte) 9);
                        updateMenuSelector(false);
                        redrawFlag = 1;
                        break;
                    default:
                        break;
                }
                // Rows with a value (sound, scoring, draw, timer, language) get a selector wide
                // enough for label, value and a 3-pixel gap.
                if (screenSubState >= 0 && screenSubState <= 4) {
                    int optionVarIndex = optionValueIndex(menuCursor - menuRanges[screenSubState][0]);
                    if (optionVarIndex >= 0) {
                        selectorWidth = fontRenderer.fonts[4].stringWidth(stringTable[menuItemStrIds[menuCursor]])
                                + fontRenderer.fonts[4].stringWidth(stringTable[optionValueStrIds[optionVarIndex]]) + 3;
                    }
                }
                break;
            case 13:
                switch (keyCode) {
                    case -7:
                        midlet.destroyApp(false);
                        break;
                    case -6:
                        setScreen((byte) 12);
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                // Keys are ignored during the first frames of the score screen, while animStep is
                // still above animEndTick - 12.
                if (animStep > animEndTick - 12) {
                    return;
                }
                // Any key but 1 completes the count-up on the first press and ends the screen on
                // the next. Either way the game is marked finished and saved.
                if (keyCode != 49) {
                    if (scoreDisplay < score) {
                        scoreDisplay = score;
                    } else {
                        animStep = -1;
                    }
                }
                inGame = false;
                midlet.saveGame((byte) 1);
                midlet.stopSound();
                break;
            case 15:
            case 20:
                if (keyCode != 49) {
                    animStep = -1;
                }
                inGame = false;
                midlet.saveGame((byte) 1);
                midlet.stopSound();
                break;
            case 17:
            case 21:
            case 22:
                switch (keyCode) {
                    case -7:
                    case -5:
                    case 53:
                        setScreen((byte) 12);
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (keyCode) {
                    case -7:
                        {
                            int offset;
                            // Vegas names live in slots 0..9 and standard names in 10..19. The
                            // entered name becomes the default for the next entry.
                            if ((optionFlags & 8) != 0) {
                                offset = 0;
                            } else {
                                offset = 10;
                            }
                            highscoreNames[highscoreRow + offset].getChars(0, 3, nameBuffer, 0);
                            highscoreRow = -1;
                            midlet.saveGame((byte) 2);
                            screenSubState = 1;
                            menuCursor = 0;
                            setScreen((byte) 12);
                            // setScreen(12) has already picked the menu substate; the selector is
                            // placed from that choice.
                            if (screenSubState < 5) {
                                selectorTargetY = -3 + menuTopY + (menuCursor - menuRanges[screenSubState][0]) * 13;
                                selectorWidth = fontRenderer.fonts[4].stringWidth(stringTable[menuItemStrIds[menuCursor]]);
                            }
                            // The table image is dropped so the menu background can load again.
                            highscoreImage = null;
                            System.gc();
                            break;
                        }
                    case -4:
                        // Left and right move the edit position over the three letters, wrapping
                        // around.
                        nameCursor++;
                        if (nameCursor > 2) {
                            nameCursor = 0;
                        }
                        break;
                    case -3:
                        nameCursor--;
                        if (nameCursor < 0) {
                            nameCursor = 2;
                        }
                        break;
                    case -2:
                        {
                            char[] currentName = new char[3];
                            int offset;
                            if ((optionFlags & 8) != 0) {
                                offset = 0;
                            } else {
                                offset = 10;
                            }
                            highscoreNames[highscoreRow + offset].getChars(0, 3, currentName, 0);
                            // Down steps the letter back through A..Z, wrapping from A to Z; up
                            // does the reverse.
                            int letter = currentName[nameCursor] - 1;
                            if (letter < 65) {
                                letter = 90;
                            }
                            currentName[nameCursor] = (char) letter;
                            highscoreNames[highscoreRow + offset] = new String(currentName);
                            break;
                        }
                    case -1:
                        {
                            char[] currentName = new char[3];
                            int offset;
                            if ((optionFlags & 8) != 0) {
                                offset = 0;
                            } else {
                                offset = 10;
                            }
                            highscoreNames[highscoreRow + offset].getChars(0, 3, currentName, 0);
                            int letter = currentName[nameCursor] + 1;
                            if (letter > 90) {
                                letter = 65;
                            }
                            currentName[nameCursor] = (char) letter;
                            highscoreNames[highscoreRow + offset] = new String(currentName);
                            break;
                        }
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        // Digit keys are handed to midlet.cycleNameLetter.
                        midlet.cycleNameLetter(keyCode);
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (keyCode) {
                    case -7:
                        // Vegas continue-or-stop choice. -7 ends the session and records the
                        // score and returns to the menu; -6 deals again and keeps the running
                        // Vegas score.
                        inGame = false;
                        menuRequested = 1;
                        insertHighscore();
                        if (highscoreRow >= 0) {
                            setScreen((byte) 18);
                            break;
                        }
                        // No place in the table: the Vegas table is shown, and showStartMenu makes
                        // leaving it go to the main menu.
                        screenSubState = 11;
                        menuCursor = 21;
                        showStartMenu = true;
                        setScreen((byte) 17);
                        break;
                    case -6:
                        resetGame(false);
                        break;
                    default:
                        // Other keys return before the background is released, so the screen
                        // remains drawable.
                        return;
                }
                coobaBackground = null;
                System.gc();
                break;
            case 23:
                switch (keyCode) {
                    case -7:
                    case -5:
                    case 53:
                        subPageIndex++;
                        if (screenSubState == 8) {
                            // The page count stops after the second body page, or earlier when the
                            // next body string is empty in this language.
                            if (subPageIndex <= 1 && !stringTable[standardScoringStrIds[subPageIndex + 1]].equals("")) {
                                break;
                            }
                            setScreen((byte) 12);
                            break;
                        }
                        if (subPageIndex <= 1 && !stringTable[vegasScoringStrIds[subPageIndex + 1]].equals("")) {
                            break;
                        }
                        setScreen((byte) 12);
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                setScreen((byte) 13);
                midlet.destroyApp(true);
                return;
            case 28:
                switch (keyCode) {
                    case -7:
                        // Yes ends this deal. Under Vegas, a gain shows the score screen, a loss
                        // the lose screen, and exactly 0 deals again. Under standard scoring, the
                        // score goes into the table and is shown when positive; otherwise a new
                        // deal starts.
                        dealAgainChosen = true;
                        dealAgainSprite = null;
                        System.gc();
                        if (heldCount == heldCount) {
                            if ((optionFlags & 8) != 0 && score > 0) {
                                setScreen((byte) 14);
                            } else if ((optionFlags & 8) != 0 && score < 0) {
                                setScreen((byte) 20);
                            } else if ((optionFlags & 8) == 0) {
                                insertHighscore();
                                if (score > 0) {
                                    setScreen((byte) 14);
                                } else {
                                    resetGame(false);
                                }
                            } else {
                                resetGame(false);
                            }
                        }
                        break;
                    case -6:
                        // No returns to the board.
                        dealAgainSprite = null;
                        System.gc();
                        setScreen((byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                return;
            case 33:
                switch (keyCode) {
                    case -7:
                        // End Game follows the same outcomes but returns to the main menu instead
                        // of dealing again; pendingScreen 3 drops any paused animation.
                        inGame = false;
                        try {
                            midlet.saveGame((byte) 1);
                        } catch (Exception e) {
                        }
                        pendingScreen = 3;
                        if ((optionFlags & 8) != 0 && score > 0) {
                            setScreen((byte) 14);
                            break;
                        }
                        if ((optionFlags & 8) != 0 && score < 0) {
                            setScreen((byte) 20);
                            break;
                        }
                        if ((optionFlags & 8) == 0) {
                            insertHighscore();
                            if (score > 0) {
                                setScreen((byte) 14);
                                break;
                            }
                            setScreen((byte) 12);
                            menuCursor = 0;
                            screenSubState = 0;
                            menuBgDirty = 1;
                            updateMenuSelector(true);
                            break;
                        }
                        insertHighscore();
                        if (highscoreRow >= 0) {
                            setScreen((byte) 14);
                            break;
                        }
                        setScreen((byte) 12);
                        menuCursor = 0;
                        screenSubState = 0;
                        menuBgDirty = 1;
                        updateMenuSelector(true);
                        break;
                    case -6:
                        setScreen((byte) 12);
                        break;
                    default:
                        break;
                }
                break;
            case 55:
                switch (keyCode) {
                    case -7:
                    case -5:
                    case 53:
                        // Fire advances the about pages. Leaving the last page resets to page 0
                        // and returns to the menu.
                        pageIndex++;
                        if (pageIndex >= pageStrIdGroups.length) {
                            pageIndex = 0;
                            setScreen((byte) 12);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears hand and cursor state and starts the deal animation (state 4). Standard scoring
     * restarts at 0. Under Vegas, each deal costs 52, either from zero (clearScores) or on top of
     * the running score, and the turn-over count restarts.
     */
    private void resetGame(boolean clearScores)
    {
        dealAgainChosen = false;
        frameCounter = 0;
        animStep = -1;
        cursorPos = 7;
        targetPos = 7;
        lastCardPos = -1;
        handX = 13;
        handY = 11;
        heldCount = 0;
        flipAfterMove = 0;
        needsBgRedraw = 1;
        stockSide = 1;
        drawAfterMove = 0;
        stockRecycled = 0;
        drawPileIndex = 0;
        moveCount = 0;
        setFaceMood((byte)2);
        needsRedrawBoard = 1;
        panelColumn = 0;
        panelFlipped = false;
        if((optionFlags & 8) == 0)
            score = 0;
        else
        {
            if(clearScores)
                score = -52;
            else
                score -= 52;
            recycleCount = 0;
        }
        needsInfoRedraw = 1;
        // -1 hides the timer until the first key press sets it to 0.
        timerSeconds = -1;
        if((optionFlags & 4) != 0)
            timerDirty = 1;
        else
            timerDirty = 0;

        setScreen((byte)4);
    }

    /**
     * Resumes the board after the pause menu. An interrupted board animation gets its state back,
     * and needsRedraw repaints the whole board on its next frame. Otherwise the board is repainted
     * region by region.
     */
    private void dealNewDeck()
    {
        // setScreen(3) runs for its reset of menuRequested. screenState is still 32 here, so
        // none of its chained moves fire.
        setScreen((byte)3);
        pendingScreen = resumeScreen;
        if(pendingScreen != 3)
        {
            screenState = pendingScreen;
            pendingScreen = 3;
            needsRedraw = true;
        } else
        {
            frameCounter = 0;
            animStep = -1;
            needsBgRedraw = 1;
            needsInfoRedraw = 1;
            setFaceMood((byte)2);
            needsRedrawBoard = 1;
            if((optionFlags & 4) != 0)
                timerDirty = 1;
            else
                timerDirty = 0;
            // The first call paints the background because needsBgRedraw is 1. Each later call
            // starts from backBuffer and adds one region: columns 0..6, then foundations 8, 24,
            // 40, 56, then the stock.
            redrawBoard();
            for(int i = 0; i < 7; i++)
            {
                redrawTarget = (byte)i;
                redrawBoard();
            }

            for(int j = 0; j < 4; j++)
            {
                redrawTarget = (byte)((j << 4) + 8);
                redrawBoard();
            }

            redrawTarget = 7;
            redrawBoard();
            redrawTarget = -1;
            showHand = 1;
        }
    }

    /**
     * Changes the character's face. Faces 0 and 1 last 20 idle-board frames before paint returns
     * to 2. Setting the mode that is already active keeps its timer running.
     */
    private void setFaceMood(byte mode)
    {
        if(mode != faceMood)
        {
            if(mode == 1)
                faceTimer = 20;
            else
            if(mode == 0)
                faceTimer = 20;
            else
                faceTimer = -1;
            faceMood = mode;
            needsRedrawBoard = 1;
        }
    }

    /**
     * Inserts score into the table for the current scoring, sorted high to low. highscoreRow is
     * set to the new row, or -1 when the score does not beat the tenth entry.
     */
    private void insertHighscore()
    {
        int i;
        if((optionFlags & 8) != 0)
            i = 0;
        else
            i = 10;
        highscoreRow = 0;
        // A score must be strictly greater to go above an entry, so ties rank below older scores.
        // Example: values 500, 400, 300 and score 400 give row 2.
        while(highscoreRow < 10 && score <= highscoreValues[highscoreRow + i])
            highscoreRow++;
        if(highscoreRow != 10)
        {
            int j = 10;
            // Entries from the new row downward move down one place, dropping the tenth.
            while(true)
            {
                j--;
                if(j <= highscoreRow)
                    break;
                highscoreValues[j + i] = highscoreValues[(j - 1) + i];
                highscoreNames[j + i] = highscoreNames[(j - 1) + i];
                highscoreFlags[j + i] = highscoreFlags[(j - 1) + i];
            }

            highscoreValues[highscoreRow + i] = score;
            highscoreNames[highscoreRow + i] = new String(nameBuffer);
            // The option flags are stored with the entry so drawHighscoreRow can show draw-mode
            // and timer icons.
            highscoreFlags[highscoreRow + i] = optionFlags;
            nameCursor = 0;
            return;
        }
        highscoreRow = -1;
    }

    /**
     * Picks a target in a direction, computes the hand's screen destination and a frame count, and
     * starts state 7. Directions: 1 left, 2 right, 3 from the middle column, 4 first column, 5
     * last column, 6 stock face-down side, 7 foundation, 8 stock or foundation. When nothing fits,
     * targetPos stays at the current position.
     */
    private void moveCursor(short direction)
    {
        byte prevPos = cursorPos;
        targetPos = cursorPos;
        switch(direction)
        {
        case 0:
            if(cursorPos == -1)
                break;
            if(cursorPos < 7)
            {
                if(heldCount > 0)
                {
                    targetPos = 8;
                    break;
                }
                if((stock[0][0] & 1) != 0)
                {
                    targetPos = 7;
                    break;
                }
                int k;
                for(k = 0; k <= 3 && (foundationStacks[k][0][0] & 1) == 0; k++) {}
                if(k < 4)
                {
                    targetPos = (byte)((k << 4) + 8);
                    break;
                }
                int unused = -1;
                if(heldCount == 1)
                    targetPos = 8;
                break;
            }
            if(cursorPos == 7) {}
            break;

        case 1:
            if(cursorPos == -1)
            {
                targetPos = 7;
                break;
            }
            if(cursorPos < 7)
            {
                // With an empty hand, empty columns are skipped and the search wraps to the
                // rightmost non-empty column.
                if(heldCount == 0)
                {
                    int col;
                    for(col = cursorPos - 1; col >= 0 && (tableauPiles[col][0][0] & 1) == 0; col--) {}
                    if(col > -1)
                    {
                        targetPos = (byte)col;
                        break;
                    }
                    int alt = 7;
                    while(--alt >= 0 && (tableauPiles[alt][0][0] & 1) == 0) {}
                    if(alt > -1)
                        targetPos = (byte)alt;
                    break;
                }
                int col;
                // With cards held, empty columns are skipped unless they are the origin column or
                // the held card is a King, which may go onto an empty column.
                for(col = cursorPos - 1; col >= 0 && (tableauPiles[col][0][0] & 1) == 0 && col != lastCardPos && (heldCards[0] & 0xf) != 13; col--) {}
                if(col > -1)
                {
                    targetPos = (byte)col;
                    break;
                }
                int alt = 7;
                while(--alt >= 0 && (tableauPiles[alt][0][0] & 1) == 0 && alt != lastCardPos && (heldCards[0] & 0xf) != 13) {}
                if(alt > -1)
                    targetPos = (byte)alt;
                break;
            }
            if(cursorPos == 7)
            {
                // Left from the waste reaches the face-down side only while the stock has cards
                // and can still be turned.
                if(heldCount == 0 && ((stock[0][0] & 2) == 0 || (optionFlags & 8) == 0 || (optionFlags & 1) != 0 && ((optionFlags & 1) == 0 || recycleCount < 2)) && (stock[0][0] & 1) != 0)
                    stockSide = 1;
                break;
            }
            if(heldCount == 0)
            {
                int pile;
                // Left from a foundation goes to the next non-empty pile. Past the first one it
                // goes to the waste, if the stock array holds cards.
                for(pile = (cursorPos >> 4) - 1; pile >= 0 && (foundationStacks[pile][0][0] & 1) == 0; pile--) {}
                if(pile == -1)
                {
                    if((stock[0][0] & 1) != 0)
                    {
                        stockSide = 0;
                        targetPos = 7;
                    }
                    break;
                }
                targetPos = (byte)((pile << 4) + 8);
                break;
            }
            // With cards held, left from a foundation reaches the stock only if the stock has
            // cards or the cards came from it.
            if((stock[0][0] & 1) == 0 && lastCardPos != 7)
                break;
            stockSide = 0;
            targetPos = 7;
            break;

        case 2:
            if(cursorPos == -1)
            {
                if(heldCount == 0)
                {
                    int pile;
                    for(pile = 0; pile <= 3 && (foundationStacks[pile][0][0] & 1) == 0; pile++) {}
                    if(pile < 4)
                        targetPos = (byte)((pile << 4) + 8);
                }
                break;
            }
            if(cursorPos < 7)
            {
                if(heldCount == 0)
                {
                    int col;
                    for(col = cursorPos + 1; col <= 6 && (tableauPiles[col][0][0] & 1) == 0; col++) {}
                    if(col < 7)
                    {
                        targetPos = (byte)col;
                        break;
                    }
                    int alt;
                    for(alt = 0; alt < 7 && (tableauPiles[alt][0][0] & 1) == 0; alt++) {}
                    if(alt < 7)
                        targetPos = (byte)alt;
                    break;
                }
                int col;
                for(col = cursorPos + 1; col <= 6 && (tableauPiles[col][0][0] & 1) == 0 && col != lastCardPos && (heldCards[0] & 0xf) != 13; col++) {}
                if(col < 7)
                {
                    targetPos = (byte)col;
                    break;
                }
                int alt;
                for(alt = 0; alt < 7 && (tableauPiles[alt][0][0] & 1) == 0 && alt != lastCardPos && (heldCards[0] & 0xf) != 13; alt++) {}
                if(alt < 7)
                    targetPos = (byte)alt;
                break;
            }
            if(cursorPos == 7)
            {
                // Right from the face-down side goes to the waste when cards are fanned, otherwise
                // to the first non-empty foundation.
                if(stockSide == 1)
                {
                    if(displayedDraws > 0)
                    {
                        stockSide = 0;
                        break;
                    }
                    int pile;
                    for(pile = 0; pile <= 3 && (foundationStacks[pile][0][0] & 1) == 0; pile++) {}
                    if(pile < 4)
                    {
                        targetPos = (byte)((pile << 4) + 8);
                        break;
                    }
                    int unused = -1;
                    break;
                }
                int pile;
                for(pile = 0; pile <= 3 && (foundationStacks[pile][0][0] & 1) == 0; pile++) {}
                if(pile < 4)
                {
                    targetPos = (byte)((pile << 4) + 8);
                    break;
                }
                int unused = -1;
                if(heldCount == 1)
                    targetPos = 8;
                break;
            }
            if(heldCount == 0)
            {
                int pile;
                for(pile = (cursorPos >> 4) + 1; pile <= 3 && (foundationStacks[pile][0][0] & 1) == 0; pile++) {}
                if(pile < 4)
                    targetPos = (byte)((pile << 4) + 8);
            }
            break;

        case 3:
            {
                if(heldCount == 0)
                {
                    int col;
                    // Down starts at the middle column 3 and searches right, then leftwards from
                    // 3.
                    for(col = 3; col <= 6 && (tableauPiles[col][0][0] & 1) == 0; col++) {}
                    if(col < 7)
                    {
                        targetPos = (byte)col;
                        break;
                    }
                    int alt;
                    for(alt = 3; alt >= 0 && (tableauPiles[alt][0][0] & 1) == 0; alt--) {}
                    if(alt > -1)
                        targetPos = (byte)alt;
                    break;
                }
                int col;
                for(col = 3; col <= 6 && (tableauPiles[col][0][0] & 1) == 0 && col != lastCardPos && (heldCards[0] & 0xf) != 13; col++) {}
                if(col < 7)
                {
                    targetPos = (byte)col;
                    break;
                }
                int alt;
                for(alt = 0; alt < 7 && (tableauPiles[alt][0][0] & 1) == 0 && alt != lastCardPos && (heldCards[0] & 0xf) != 13; alt++) {}
                if(alt < 7)
                    targetPos = (byte)alt;
                break;
            }

        case 4:
            {
                if(heldCount == 0)
                {
                    int col;
                    for(col = 0; col <= 6 && (tableauPiles[col][0][0] & 1) == 0; col++) {}
                    if(col < 7)
                        targetPos = (byte)col;
                    break;
                }
                int col;
                for(col = 0; col <= 6 && (tableauPiles[col][0][0] & 1) == 0 && col != lastCardPos && (heldCards[0] & 0xf) != 13; col++) {}
                if(col < 7)
                    targetPos = (byte)col;
                break;
            }

        case 5:
            {
                if(heldCount == 0)
                {
                    int col;
                    for(col = 6; col >= 0 && (tableauPiles[col][0][0] & 1) == 0; col--) {}
                    if(col > -1)
                        targetPos = (byte)col;
                    break;
                }
                int col;
                for(col = 6; col >= 0 && (tableauPiles[col][0][0] & 1) == 0 && col != lastCardPos && (heldCards[0] & 0xf) != 13; col--) {}
                if(col > -1)
                    targetPos = (byte)col;
                break;
            }

        case 6:
            if(heldCount == 0)
            {
                // The face-down side is targeted only when slot 0 holds a card that is still
                // face-down, or when a turn-over is allowed; these are the same conditions that
                // leave the stock uncrossed in drawStock.
                if((stock[0][0] & 1) != 0 && ((stock[0][0] & 2) == 0 || (optionFlags & 8) == 0 || (optionFlags & 1) != 0 && ((optionFlags & 1) == 0 || recycleCount < 2)))
                {
                    stockSide = 1;
                    targetPos = 7;
                }
                break;
            }
            if(heldCount == 1 && cursorPos == 7)
            {
                stockSide = 1;
                targetPos = 7;
            }
            break;

        case 7:
            {
                if(heldCount > 0)
                {
                    // With cards held, up always ends on the held card's suit pile, which is fixed
                    // below from the card value.
                    targetPos = 8;
                    break;
                }
                int pile;
                for(pile = 0; pile <= 3 && (foundationStacks[pile][0][0] & 1) == 0; pile++) {}
                if(pile < 4)
                {
                    targetPos = (byte)((pile << 4) + 8);
                    break;
                }
                int unused = -1;
                break;
            }

        case 8:
            if(heldCount == 0)
            {
                if((stock[0][0] & 1) != 0)
                {
                    // With an empty hand, key 1 goes to the waste when cards are fanned and to the
                    // face-down side otherwise. With an empty stock it goes to the first non-empty
                    // foundation.
                    if(displayedDraws != 0)
                        stockSide = 0;
                    else
                        stockSide = 1;
                    targetPos = 7;
                    break;
                }
                int pile;
                for(pile = 0; pile <= 3 && (foundationStacks[pile][0][0] & 1) == 0; pile++) {}
                if(pile < 4)
                {
                    targetPos = (byte)((pile << 4) + 8);
                    break;
                }
                int unused = -1;
                if(heldCount == 1)
                    targetPos = 8;
                break;
            }
            if(heldCount == 1 && targetPos == cursorPos)
                targetPos = 7;
            break;

        default:
            break;
        }

        // An empty waste cannot be targeted, so a stock target falls back to its face-down side.
        if(targetPos == 7 && displayedDraws == 0 && heldCount == 0)
            stockSide = 1;

        if(targetPos == -1)
        {
            targetX = 9;
            targetY = 11;
        }
        else
        if(targetPos < 7)
        {
            // Column target: 4 pixels into the column, from y 33, adding 2 per face-down and 6 per
            // face-up card. With an empty hand, one face-up step is taken back so the hand points
            // at the top card.
            targetX = 5 + targetPos * 17 + 4;
            targetY = 33;

            if((tableauPiles[targetPos][0][0] & 1) != 0)
            {
                int faceUp = 0;
                int row;
                for(row = 0; row < 21 && (tableauPiles[targetPos][row][0] & 1) != 0; row++)
                {
                    if((tableauPiles[targetPos][row][0] & 2) == 0)
                    {
                        targetY += 2;
                    } else
                    {
                        targetY += 6;
                        faceUp++;
                    }
                }

                if(faceUp >= 1 && heldCount == 0)
                    targetY -= 6;

                if(heldCount != 0)
                    targetX += 4;

                // Adds one card height (19) when the hand should sit below the last face-up card.
                if((tableauPiles[targetPos][row + 1][0] & 2) != 0 || (tableauPiles[targetPos][row][0] & 2) != 0 && heldCount > 0)
                    targetY += 19;
            } else
            {
                targetX += 4;
            }
        }
        else if(targetPos == 7) {
            // Held cards may go to the stock only when they came from it. Otherwise the move is
            // cancelled without animation and targetPos restored.
            if(heldCount != 0 && lastCardPos != 7)
            {
                targetPos = prevPos;
                return;
            }
            targetX = 13;
            targetY = 11;
            if(stockSide == 0)
            {
                // In three-card mode the waste target follows the rightmost fanned card, 7 pixels
                // per card. Example: displayedDraws 3 gives 13 + 17 + 14 = 44.
                if((optionFlags & 1) != 0) {
                    System.out.println("" + displayedDraws + "||" + (heldCount == 1 && displayedDraws > 0 && !singleWasteCard));
                    if(displayedDraws - 1 < 0)
                        targetX += 17;
                    else
                        targetX += 17 + (displayedDraws - 1) * 7;
                    if(heldCount == 1 && displayedDraws > 0 && !singleWasteCard)
                        targetX += 7;
                }
                else
                    targetX += 17;
            }
            if(heldCount > 0 && displayedDraws == 1 && singleWasteCard)
                targetX += 2;
            if(displayedDraws > 0 && heldCount == 0)
                targetX -= 4;
        } else {
            if(heldCount > 0)
                targetPos = (byte)((((heldCards[0] & 0x30) >> 4) << 4) + 8);
            targetX = 56 + (targetPos >> 4) * 17 + 4 + 4;
            targetY = 12;

            if(heldCount == 0)
                targetX -= 4;
        }

        if(heldCount > 0)
        {
            targetX += 4;
            targetY += 2;
        }
        startX = handX;
        startY = handY;

        // Animation length depends on the speed setting
        switch (animMode) {
		case 0:
			// Frames = the longer axis distance divided by 8 at speed 0 and by 16 otherwise.
			// Example: from (13, 11) to an empty column 3 at (64, 33), speed 1: max(51, 22) >> 4 =
			// 3. A distance under 16 gives 0 and the hand jumps.
			animEndTick = Math.max(Math.abs(targetX - startX),
					Math.abs(targetY - startY)) >> 3;
			break;

		case 1:
			animEndTick = Math.max(Math.abs(targetX - startX),
					Math.abs(targetY - startY)) >> 4;
			break;

		case 2:
			animEndTick = Math.max(Math.abs(targetX - startX),
					Math.abs(targetY - startY)) >> 4;
			break;

		default:
			break;
		}

        // setScreen(7) copies animEndTick into animStep.
        setScreen((byte)7);
    }

    /**
     * Fire action. With an empty hand: an empty column refuses (16), a face-down top card is
     * turned (27), anything else is picked up (8). With cards held: if applyPlacement accepts, a
     * single card is dropped (9) and a run is put down one card at a time (11); a refusal blinks
     * the hand (16).
     */
    private void handleSelect()
    {
        if(heldCount == 0)
        {
            if(cursorPos >= 0 && cursorPos <= 6)
            {
                int k;
                for(k = 20; k >= 0 && (tableauPiles[cursorPos][k][0] & 1) == 0; k--) {}
                if(k < 0)
                {
                    setScreen((byte)16);
                    return;
                }
                if((tableauPiles[cursorPos][k][0] & 2) == 0)
                    setScreen((byte)27);
                else
                    setScreen((byte)8);
            } else
            {
                setScreen((byte)8);
            }
        } else
        if(applyPlacement() > 0)
        {
            if(heldCount == 1)
            {
                continueMove = 0;
                setScreen((byte)9);
            } else
            {
                int l;
                for(l = 20; l > -1 && (tableauPiles[cursorPos][l][0] & 2) == 0; l--) {}
                if(l < 0)
                    flipAfterMove = 1;
                // continueMove makes setScreen(3) call handleSelect again after each card until
                // one card remains for state 9. It is set when placing back on the origin or when
                // the key was fire or 5.
                if(targetPos == lastCardPos || lastKey == 53 || lastKey == -5)
                    continueMove = 1;
                setScreen((byte)11);
            }
        } else
        {
            setScreen((byte)16);
        }
    }

    /**
     * takeMore true takes one more face-up card from the column under the hand (state 10). Taking
     * the card above a face-down card or the column bottom clears continueMove, so the chain stops
     * there. takeMore false puts a held run back card by card (state 11). A single card or an empty
     * hand goes to handleSelect.
     */
    private void handleConfirm(boolean takeMore)
    {
        if(takeMore)
        {
            if(heldCount < 1)
            {
                handleSelect();
            } else
            {
                int i;
                for(i = 20; i > -1 && (tableauPiles[cursorPos][i][0] & 2) == 0; i--) {}
                if(i >= 0)
                {
                    if(i == 0 || (tableauPiles[cursorPos][i - 1][0] & 2) == 0)
                    {
                        flipAfterMove = 1;
                        continueMove = 0;
                    }
                    setScreen((byte)10);
                } else
                {
                    // No face-up card is left, so the chain ends on the idle board.
                    continueMove = 0;
                    setScreen((byte)3);
                }
            }
        } else
        if(heldCount > 1)
        {
            int j;
            for(j = 20; j > -1 && (tableauPiles[cursorPos][j][0] & 2) == 0; j--) {}
            if(j < 0)
                flipAfterMove = 1;
            continueMove = 0;
            setScreen((byte)11);
        } else
        {
            handleSelect();
        }
    }

    /**
     * Starts turning stock cards onto the waste, or turns the waste back over. cardsToDraw becomes
     * 1, or 3 in three-card mode, limited by the cards left. Example: three-card mode with
     * face-down cards only in slots 0 and 1 gives 2.
     */
    private void drawFromStock()
    {
        cardsToDraw = 0;
        int i;
        // Face-down cards fill the low slots, so the highest occupied slot is face-down only when
        // the waste is empty.
        for(i = 23; i > -1 && (stock[i][0] & 1) == 0; i--) {}
        if(i > -1)
        {
            if((stock[i][0] & 2) == 0)
            {
                for(int k = 0; k < 1 + (optionFlags & 1) * 2; k++)
                {
                    cardsToDraw++;
                    if(i - k == 0)
                        break;
                }

                setScreen((byte)5);
            } else
            {
                // Walks down past the waste cards to the last face-down slot, or to -1 when none
                // remain.
                while((stock[i][0] & 2) != 0 && --i >= 0) {}
                // If this draw empties the stock and it cannot be turned over again, autoAdvance
                // makes setScreen(3) move the hand right, off the stock.
                if((i == 0 || (optionFlags & 1) != 0 && i < 3) && (optionFlags & 2) == 0 && ((optionFlags & 8) == 0 || (optionFlags & 1) == 0 || recycleCount >= 2))
                    autoAdvance = 1;
                if(i >= 0)
                {
                    for(int l = 0; l < 1 + (optionFlags & 1) * 2; l++)
                    {
                        cardsToDraw++;
                        if(i - l == 0)
                            break;
                    }

                    setScreen((byte)5);
                } else
                if((optionFlags & 2) != 0 || (optionFlags & 8) != 0 && (optionFlags & 1) != 0 && recycleCount < 2)
                {
                    setScreen((byte)6);
                    if((optionFlags & 8) == 0)
                    {
                        // Standard scoring charges 20 per turn-over, never going below 0; Vegas
                        // counts the turn-overs instead.
                        score -= 20;
                        if(score < 0)
                            score = 0;
                        needsInfoRedraw = 1;
                        setFaceMood((byte)1);
                    } else
                    {
                        recycleCount++;
                    }
                }
            }
        }
        stockDrained = 0;
    }

    // Returns the number of held cards that may be placed on the target, scoring the move
    private byte applyPlacement()
    {
        // Returns heldCount to accept or 0 to refuse, applying the score and face change here,
        // before any animation. Cards going back to their origin are always accepted and score
        // nothing.
        if(targetPos == lastCardPos)
            return heldCount;
        byte placed;
        if(targetPos < 7)
        {
            int i;
            for(i = 19; i > -1 && (tableauPiles[targetPos][i][0] & 1) == 0; i--) {}
            if(i < 0)
            {
                // An empty column takes only a King (rank 13 in the low 4 bits).
                if((heldCards[0] & 0xf) == 13)
                    placed = heldCount;
                else
                    placed = 0;
            } else
            if((heldCards[0] & 0xf) == (tableauPiles[targetPos][i][1] & 0xf) - 1 && (heldCards[0] & 0x10) != (tableauPiles[targetPos][i][1] & 0x10))
                placed = heldCount;
            else
                placed = 0;

            if(forceMoveFlag == 1)
                placed = heldCount;

            if(placed > 0)
            {
                // Standard scoring gives +5 for a waste card moved to a column and -15, floored at
                // 0, for taking a card off a foundation. Vegas charges 5 for the latter.
                if(lastCardPos == 7)
                {
                    if((optionFlags & 8) == 0)
                    {
                        score += 5;
                        setFaceMood((byte)0);
                    }
                } else
                if(lastCardPos > 7)
                {
                    if((optionFlags & 8) == 0)
                    {
                        score -= 15;
                        setFaceMood((byte)1);
                        if(score < 0)
                            score = 0;
                    } else
                    {
                        score -= 5;
                        setFaceMood((byte)1);
                    }
                }
                needsInfoRedraw = 1;
            }
        } else
        {
            // Nothing goes onto the stock this way, and foundations take one card at a time.
            if(targetPos == 7)
                return 0;
            if(heldCount > 1)
                return 0;
            int j = targetPos >> 4;
            int k;
            for(k = 11; k > -1 && (foundationStacks[j][k][0] & 1) == 0; k--) {}
            if(k < 0)
            {
                // An empty pile takes an Ace. Otherwise the full value must be exactly one above
                // the top card, which also keeps the suit bits equal. Example: a top card of 33
                // accepts only 34.
                if((heldCards[0] & 0xf) == 1)
                    placed = heldCount;
                else
                    placed = 0;
            } else
            if(heldCards[0] == foundationStacks[j][k][1] + 1)
                placed = heldCount;
            else
                placed = 0;
            if(forceMoveFlag == 1)
                placed = heldCount;
            if(placed > 0)
            {
                // +10 under standard and +5 under Vegas scoring for each card sent to a
                // foundation.
                if((optionFlags & 8) == 0)
                    score += 10;
                else
                    score += 5;
                setFaceMood((byte)0);
                needsInfoRedraw = 1;
            }
        }
        return placed;
    }

    /**
     * State 7 frame: moves the hand in a straight line while animStep falls, landing exactly at 0,
     * and only then sets cursorPos. Example: animEndTick 3 gives 0, 1/3 and 2/3 of the way, then
     * the target. At animStep 0 no division happens, so a 0-frame move never divides by zero.
     */
    private void animateHandToTarget()
    {
        if(animStep > 0)
        {
            handX = startX + ((animEndTick - animStep) * (targetX - startX)) / animEndTick;
            handY = startY + ((animEndTick - animStep) * (targetY - startY)) / animEndTick;
        } else
        {
            handX = targetX;
            handY = targetY;
            cursorPos = targetPos;
        }

        animStep--;
        redrawBoard();
    }

    /**
     * State 8 frame, the pick-up, with cases running 5 down to 0. Step 3 takes the card from its
     * source; the others move and draw the hand.
     */
    private void animateMoveToFoundation()
    {
        switch(animStep)
        {
        case 0:
            handX++;
            handY++;
            redrawBoard();
            break;

        case 1:
            handX++;
            handY++;
            redrawBoard();
            break;

        case 2:
            handY++;
            redrawBoard();
            break;

        case 3:
            // Column source: the top occupied row is cleared.
            if(cursorPos < 7)
            {
                int l;
                for(l = 20; l >= 0 && (tableauPiles[cursorPos][l][0] & 1) == 0; l--) {}
                heldCards[0] = tableauPiles[cursorPos][l][1];
                tableauPiles[cursorPos][l][0] = 0;
                tableauPiles[cursorPos][l][1] = 0;
            } else
            if(cursorPos > 7)
            {
                // Foundation source: the highest face-up slot of the pile given by bits 4..5 of
                // cursorPos.
                int pile = (cursorPos & 0x30) >> 4;
                for(int j = 12; j >= 0; j--)
                {
                    if((foundationStacks[pile][j][0] & 2) != 0)
                    {
                        heldCards[0] = foundationStacks[pile][j][1];
                        foundationStacks[pile][j][0] = 0;
                        foundationStacks[pile][j][1] = 0;
                        break;
                    }
                }

            } else
            {
                int j;
                // Stock source: the first face-up slot is the top waste card, and later slots
                // shift down one to close the gap.
                for(j = 0; j < 24 && (stock[j][0] & 2) == 0; j++) {}
                heldCards[0] = stock[j][1];
                for(; j < 23; j++)
                {
                    stock[j][1] = stock[j + 1][1];
                    stock[j][0] = stock[j + 1][0];
                }

                stock[23][1] = 0;
                stock[23][0] = 0;
                // singleWasteCard notes that only one fanned card was showing; moveCursor and
                // advanceDrawPile read it.
                if(displayedDraws == 1)
                    singleWasteCard = true;
                else
                    singleWasteCard = false;
                rewindDrawPile();
            }
            // Records the origin so the card may be put back without checks or score.
            lastCardPos = cursorPos;
            redrawTarget = cursorPos;
            handY++;
            showHand = 1;
            heldCount = 1;
            redrawBoard();
            redrawTarget = -1;
            break;

        case 4:
            redrawBoard();
            handX += 3;
            handY--;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 30, 20);
            break;

        case 5:
            showHand = 0;
            redrawBoard();
            handX += 3;
            handY--;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        default:
            break;
        }
        animStep--;
    }

    /**
     * State 9 frame: drops one held card on targetPos, with cases running 5 down to 0. The card is
     * written into the board at step 2.
     */
    private void animateDropCard()
    {
        handY += dropDeltaY[5 - animStep];
        switch(animStep)
        {
        case 0:
            // The origin is kept in previousLastPos; lastCardPos -1 means nothing is held.
            previousLastPos = lastCardPos;
            lastCardPos = -1;
            handX -= 3;
            redrawBoard();
            redrawTarget = -1;
            break;

        case 1:
            showHand = 1;
            handX -= 3;
            redrawBoard();
            break;

        case 2:
            if(targetPos < 7)
            {
                int l;
                for(l = 19; l > -1 && (tableauPiles[targetPos][l][0] & 1) == 0; l--) {}
                for(int j = 0; j < heldCount; j++)
                {
                    tableauPiles[targetPos][l + 1 + j][0] = 3;
                    tableauPiles[targetPos][l + 1 + j][1] = heldCards[j];
                    heldCards[j] = 0;
                }

            } else
            if(targetPos == 7)
            {
                // Back to the waste: face-up slots move up one, from the top down to the face-down
                // boundary. The card fills the freed slot at the boundary and becomes the top
                // waste card.
                int i;
                for(i = 23; i > 0; i--)
                {
                    if((stock[i - 1][0] & 1) != 0)
                    {
                        if((stock[i - 1][0] & 2) == 0)
                            break;
                        stock[i][1] = stock[i - 1][1];
                        stock[i][0] = stock[i - 1][0];
                    }
                }

                advanceDrawPile();
                stock[i][1] = heldCards[0];
                stock[i][0] = 3;
            } else
            {
                // The card's suit bits pick the pile, and the card goes above its current top.
                int pile = (heldCards[0] & 0x30) >> 4;
                int k;
                for(k = 11; k > -1 && (foundationStacks[pile][k][0] & 1) == 0; k--) {}
                foundationStacks[pile][k + 1][0] = 3;
                foundationStacks[pile][k + 1][1] = heldCards[0];
                needsInfoRedraw = 1;
            }
            // Only the target region is repainted, then the open hand is drawn on top.
            redrawTarget = targetPos;
            heldCount = 0;
            showHand = 0;
            redrawBoard();
            redrawTarget = -1;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 3:
            redrawBoard();
            break;

        case 4:
            handX--;
            redrawBoard();
            break;

        case 5:
            handX--;
            redrawBoard();
            break;

        default:
            break;
        }
        animStep--;
    }

    // Picks up one more face-up card from the column under the hand
    private void animateHandDraw()
    {
        // State 10 frame, counting down to 0. At 0 the column's top card moves into heldCards[0]
        // and earlier cards shift up, so heldCards[0] stays the deepest card of the run.
        redrawTarget = cursorPos;
        switch(animStep)
        {
        case 0:
            {
                for(int i = heldCount; i > 0; i--)
                    heldCards[i] = heldCards[i - 1];
                int row;
                for(row = 20; row >= 0 && (tableauPiles[cursorPos][row][0] & 1) == 0; row--) {}
                heldCards[0] = tableauPiles[cursorPos][row][1];
                tableauPiles[cursorPos][row][0] = 0;
                tableauPiles[cursorPos][row][1] = 0;
                heldCount++;
                showHand = 1;
                redrawTarget = cursorPos;
                // Net move is 8 pixels left and 4 down.
                handX -= 5;
                handX++;
                handX -= 5;
                handY += 2;
                handX++;
                handY += 2;
                redrawBoard();
                if(flipAfterMove == 1)
                    flipAfterMove = 0;
                break;
            }

        case 1:
            handX -= 5;
            redrawBoard();
            boardGraphics.setClip(handX - 10 + 7, handY - 4, 4, 19);
            // Draws a slice of the card being lifted, using drawCard's sheet layout with value -
            // 1.
            boardGraphics.drawImage(cardSets[(heldCards[0] - 1 & 0x10) >> 4], handX - 10 - (heldCards[0] - 1 & 7) * 16,
                    handY - 4 - (((heldCards[0] - 1 & 0x20) >> 4) + ((heldCards[0] - 1 & 0xf) >> 3)) * 19, 20);
            break;

        case 2:
            handX += 5;
            handY--;
            handX += 4;
            handY--;
            handX += 4;
            handY--;
            handY--;
            redrawBoard();
            boardGraphics.setClip(handX - 10 + 3, handY - 4, 8, 19);
            boardGraphics.drawImage(cardSets[(heldCards[0] - 1 & 0x10) >> 4], handX - 10 - (heldCards[0] - 1 & 7) * 16,
                    handY - 4 - (((heldCards[0] - 1 & 0x20) >> 4) + ((heldCards[0] - 1 & 0xf) >> 3)) * 19, 20);
            break;

        default:
            break;
        }
        animStep--;
    }

    /**
     * State 11 frame: puts heldCards[0] onto the column under the hand. animStep is decremented in
     * the switch expression, so cases match the value from before the decrement.
     */
    private void animateReturnCard()
    {
        // Speed 0 starts at frame 6; frames above 2 only wait.
        if(animStep <= 2)
            handY += returnDeltaY[2 - animStep];
        switch(animStep--)
        {
        case 0:
            handX -= 5;
            handX -= 4;
            handX -= 4;
            handY += returnExtraY;
            showHand = 1;
            redrawBoard();
            break;

        case 1:
            handX += 7;
            redrawBoard();
            boardGraphics.setClip(handX - 10, handY - 6, 16, 19);
            boardGraphics.drawImage(cardSets[(heldCards[0] - 1 & 0x10) >> 4], handX - 10 - (heldCards[0] - 1 & 7) * 16,
                    handY - 6 - (((heldCards[0] - 1 & 0x20) >> 4) + ((heldCards[0] - 1 & 0xf) >> 3)) * 19, 20);
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 30, 20);
            break;

        case 2:
            {
                handX--;
                handX--;
                showHand = 1;
                int i;
                for(i = 20; i >= 0 && (tableauPiles[cursorPos][i][0] & 1) == 0; i--) {}
                // The card lands face-up above the top occupied row, the rest of the hand shifts
                // down one, and the next card is drawn in the hand.
                tableauPiles[cursorPos][i + 1][1] = heldCards[0];
                tableauPiles[cursorPos][i + 1][0] = 3;
                for(int j = 0; j < heldCount; j++)
                    heldCards[j] = heldCards[j + 1];

                heldCount--;
                showHand = 0;
                redrawTarget = cursorPos;
                redrawBoard();
                redrawTarget = -1;
                handX += 8;
                boardGraphics.setClip(handX - 10 + 8, handY - 6, 9, 19);
                boardGraphics.drawImage(cardSets[(heldCards[0] - 1 & 0x10) >> 4], handX - 10 - (heldCards[0] - 1 & 7) * 16,
                        handY - 6 - (((heldCards[0] - 1 & 0x20) >> 4) + ((heldCards[0] - 1 & 0xf) >> 3)) * 19, 20);
                boardGraphics.setClip(handX, handY, 11, 15);
                boardGraphics.drawImage(cardSets[1], handX - 130, handY - 30, 20);
                break;
            }

        default:
            break;
        }
    }

    // Blinks the hand to signal an invalid move
    private void animatePickCard()
    {
        // Over animStep 8..0 the hand shows on 8, 5, 4, 1 and 0 and hides on 7, 6, 3 and 2, ending
        // visible.
        showHand = (byte)(1 - (animStep >> 1 & 1));
        redrawBoard();
        animStep--;
    }

    /**
     * State 4 frame; the formulas assume animStep and animEndTick both start at 40. 40 clears the
     * board and deals column 0. 39..13 deal row r to columns r..6, one card per frame. 12 fills
     * the stock face-down. 11..5 turn the last card of each column face-up. 4..0 redraw the stock
     * and the foundations.
     */
    private void animateDealCards()
    {
        switch(animStep)
        {
        case 0:
        case 1:
        case 2:
        case 3:
            // Example: animStep 3 gives ((40 - 3 - 37) << 4) + 8 = 8, the first foundation;
            // animStep 0 gives 56.
            redrawTarget = (byte)((animEndTick - animStep - 37 << 4) + 8);
            break;

        case 4:
            redrawTarget = 7;
            break;

        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            // Column c's last dealt card is in row c; animStep 11 gives c = 0 and animStep 5 gives
            // c = 6.
            tableauPiles[animEndTick - animStep - 29][animEndTick - animStep - 29][0] |= 2;
            redrawTarget = (byte)(animEndTick - animStep - 29);
            break;

        case 12:
            for(int j = 0; j < 24; j++)
            {
                // Stock cards get flag 1 only: present and face-down.
                stock[j][1] = cardDeck[randomCardIndex()];
                stock[j][0] = 1;
            }

            shuffleRandom = null;
            redrawTarget = 8;
            break;

        case 13:
            tableauPiles[6][6][0] = 1;
            tableauPiles[6][6][1] = cardDeck[randomCardIndex()];
            redrawTarget = 6;
            break;

        case 14:
        case 15:
            tableauPiles[animEndTick - animStep - 20][5][0] = 1;
            tableauPiles[animEndTick - animStep - 20][5][1] = cardDeck[randomCardIndex()];
            redrawTarget = (byte)(animEndTick - animStep - 20);
            break;

        case 16:
        case 17:
        case 18:
            tableauPiles[animEndTick - animStep - 18][4][0] = 1;
            tableauPiles[animEndTick - animStep - 18][4][1] = cardDeck[randomCardIndex()];
            redrawTarget = (byte)(animEndTick - animStep - 18);
            break;

        case 19:
        case 20:
        case 21:
        case 22:
            tableauPiles[animEndTick - animStep - 15][3][0] = 1;
            tableauPiles[animEndTick - animStep - 15][3][1] = cardDeck[randomCardIndex()];
            redrawTarget = (byte)(animEndTick - animStep - 15);
            break;

        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
            tableauPiles[animEndTick - animStep - 11][2][0] = 1;
            tableauPiles[animEndTick - animStep - 11][2][1] = cardDeck[randomCardIndex()];
            redrawTarget = (byte)(animEndTick - animStep - 11);
            break;

        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
            tableauPiles[animEndTick - animStep - 6][1][0] = 1;
            tableauPiles[animEndTick - animStep - 6][1][1] = cardDeck[randomCardIndex()];
            redrawTarget = (byte)(animEndTick - animStep - 6);
            break;

        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
            tableauPiles[animEndTick - animStep][0][0] = 1;
            tableauPiles[animEndTick - animStep][0][1] = cardDeck[randomCardIndex()];
            redrawTarget = (byte)(animEndTick - animStep);
            break;

        case 40:
            for(int k = 0; k < 52; k++)
                deckAvailable[k] = true;

            // Seeded from the clock, so each deal differs.
            shuffleRandom = new Random(System.currentTimeMillis());
            remainingDeck = 52;
            for(int col = 0; col < 7; col++)
            {
                for(int row = 0; row < 21; row++)
                {
                    tableauPiles[col][row][1] = 0;
                    tableauPiles[col][row][0] = 0;
                }
            }

            for(int pile = 0; pile < 4; pile++)
            {
                for(int row = 0; row < 13; row++)
                {
                    foundationStacks[pile][row][1] = 0;
                    foundationStacks[pile][row][0] = 0;
                }
            }

            for(int slot = 0; slot < 24; slot++)
            {
                stock[slot][1] = 0;
                stock[slot][0] = 0;
            }

            tableauPiles[0][0][0] = 1;
            tableauPiles[0][0][1] = cardDeck[randomCardIndex()];
            redrawTarget = 0;
            showHand = 0;
            break;

        default:
            break;
        }
        redrawBoard();
        animStep--;
    }

    // Picks a random card still left in the deck and marks it as used
    private int randomCardIndex()
    {
        // Picks the n-th still-available card, with n drawn from 0..remainingDeck-1, by counting
        // down through deckAvailable, and returns its cardDeck index. Example: n = 0 returns the
        // first unused index. Returns -1 only when no card is left.
        int i = Math.abs(shuffleRandom.nextInt()) % remainingDeck;
        for(int j = 0; j < 52; j++)
            if(deckAvailable[j] && --i < 0)
            {
                deckAvailable[j] = false;
                remainingDeck--;
                return j;
            }

        return -1;
    }

    /**
     * One frame: ticks the timer, advances the current screen, then copies boardBuffer to the
     * display with any dialog and the soft keys.
     */
    public synchronized void paint(Graphics g)
    {
    	currentGraphics = g;
        if(cooldown > 0)
            cooldown--;
        // The timer ticks only in board states, and only with the timer option on.
        if(3 <= screenState && screenState <= 11 && screenState != 16 && screenState != 27 && screenState != 29 && screenState != 30 && (optionFlags & 4) != 0)
            midlet.onTick();
        switch(screenState)
        {
        case 0:
            return;

        case 1:
            if(introFrame < 27) {
                drawIntro();
                introFrame++;
            } else {
                setScreen((byte)24);
            }
            // needsFullRedraw clears the screen on the first intro frame after showNotify.
            needsFullRedraw = false;
            return;

        case 2:
            {
                // Title screen, drawn directly to the display. animStep swings between -3 and 3,
                // and the arrow moves by animStep / 2 pixels.
                g.setClip(0, 0, 128, 160);
                g.drawImage(splashImage, 0, 0, 20);
                if(alternateFrame)
                    animStep++;
                else
                    animStep--;
                int range = 2;
                if(animStep < -range || animStep > range)
                    alternateFrame = !alternateFrame;
                g.setClip(116, 151 + animStep / range, 7, 4);
                g.drawImage(spriteSheets[0], 96, 151 + animStep / range - 78, 20);
                return;
            }

        case 3:
            // Entering the board frees the menu background.
            if(menuBackground != null)
            {
                menuBackground = null;
                System.gc();
            }
            redrawBoard();
            // Faces 0 and 1 time out through faceTimer.
            if(faceMood != 1 && faceMood != 0)
                break;
            if(faceTimer < 0)
            {
                setFaceMood((byte)2);
                break;
            }
            faceTimer--;
            break;

        case 4:
            if(animStep >= 0)
            {
                animateDealCards();
                break;
            }
            // The deal has finished, so the game now counts as in progress.
            inGame = true;
            redrawTarget = -1;
            showHand = 1;
            setScreen((byte)3);
            break;

        case 5:
            if(animStep >= 0)
            {
                // The stock animation depends on speed. Each pass turns one card, and state 5
                // restarts until cardsToDraw reaches 0.
                switch(animMode)
                {
                case 0:
                    animateStockDraw();
                    break;

                case 1:
                case 2:
                    animateHandWaste();
                    break;

                default:
                    break;
                }
                break;
            }
            if(cardsToDraw > 0)
            {
                setScreen((byte)5);
                break;
            }
            setScreen((byte)3);
            break;

        case 6:
            if(animStep >= 0)
            {
                animateHandPick();
                break;
            }
            // After the turn-over the stock is full again, so drawing starts at once.
            drawFromStock();
            break;

        case 7:
            if(animStep >= 0)
            {
                animateHandToTarget();
                break;
            }
            setScreen((byte)3);
            break;

        case 8:
            if(animStep >= 0)
            {
                animateMoveToFoundation();
                break;
            }
            setScreen((byte)3);
            break;

        case 9:
            if(animStep >= 0)
            {
                animateDropCard();
                break;
            }
            // Win check: slot 12 of every pile holds its King, so all 52 cards are home.
            if((foundationStacks[0][12][0] & 1) != 0 && (foundationStacks[1][12][0] & 1) != 0 && (foundationStacks[2][12][0] & 1) != 0 && (foundationStacks[3][12][0] & 1) != 0)
            {
                setScreen((byte)15);
                break;
            }
            setScreen((byte)3);
            break;

        case 10:
            if(animStep >= 0)
            {
                switch(animMode)
                {
                case 0:
                case 1:
                    animateHandDraw();
                    break;

                case 2:
                    animateHandDraw();
                    break;

                default:
                    break;
                }
                break;
            }
            setScreen((byte)3);
            break;

        case 11:
            if(animStep >= 0)
            {
                switch(animMode)
                {
                case 0:
                case 1:
                    animateReturnCard();
                    break;

                case 2:
                    animateReturnCard();
                    break;

                default:
                    break;
                }
                break;
            }
            setScreen((byte)3);
            break;

        case 12:
        case 13:
        case 17:
        case 18:
        case 21:
        case 22:
        case 23:
        case 33:
        case 55:
            {
                // Ease the selector towards its target row and width
                int delta = selectorTargetY - selectorY;
                // The step shrinks with the distance, easing in. Example: a 26-pixel move takes
                // steps of 8, 6, 6, 2, 2, 1 and 1.
                if(delta == 0)
                    selectorY = selectorTargetY;
                else
                if(Math.abs(delta) > 44)
                    selectorY += (delta < 0 ? -1 : 1) * 16;
                else
                if(Math.abs(delta) > 33)
                    selectorY += (delta < 0 ? -1 : 1) * 12;
                else
                if(Math.abs(delta) > 22)
                    selectorY += (delta < 0 ? -1 : 1) * 8;
                else
                if(Math.abs(delta) > 11)
                    selectorY += (delta < 0 ? -1 : 1) * 6;
                else
                if(Math.abs(delta) > 6)
                    selectorY += (delta < 0 ? -1 : 1) * 4;
                else
                if(Math.abs(delta) > 2)
                    selectorY += (delta < 0 ? -1 : 1) * 2;
                else
                    selectorY += delta < 0 ? -1 : 1;
                // The width eases the same way, with larger steps.
                int widthDelta = selectorWidth - sliderLength;
                if(widthDelta == 0)
                    sliderLength = selectorWidth;
                else
                if(Math.abs(widthDelta) > 40)
                    sliderLength += (widthDelta < 0 ? -1 : 1) * 20;
                else
                if(Math.abs(widthDelta) > 30)
                    sliderLength += (widthDelta < 0 ? -1 : 1) * 15;
                else
                if(Math.abs(widthDelta) > 20)
                    sliderLength += (widthDelta < 0 ? -1 : 1) * 10;
                else
                if(Math.abs(widthDelta) > 10)
                    sliderLength += (widthDelta < 0 ? -1 : 1) * 7;
                else
                if(Math.abs(widthDelta) > 6)
                    sliderLength += (widthDelta < 0 ? -1 : 1) * 4;
                else
                if(Math.abs(widthDelta) > 2)
                    sliderLength += (widthDelta < 0 ? -1 : 1) * 2;
                else
                    sliderLength += widthDelta < 0 ? -1 : 1;
                if(++animTick >= 4 * animFrameCount)
                    animTick = 0;
                animFrame = animTick / animFrameCount;
                // Both flags make renderGameFrame repaint background and rows on every frame.
                redrawFlag = 1;
                menuBgDirty = 1;
                renderGameFrame();
                break;
            }

        case 14:
            if(animStep > 0)
            {
                // The count-up phase holds animStep at animEndTick - 12, so this sound starts on
                // each of its frames.
                if(animStep == animEndTick - 12 && (optionFlags & 0x10) != 0)
                    midlet.playSound((byte)6);
                renderWinScreen();
                break;
            }
            winBackground = null;
            jackWinImage = null;
            System.gc();
            // Vegas goes to the continue-or-stop choice; standard scoring goes to name entry, or
            // shows the table when the score took no row.
            if((optionFlags & 8) != 0)
            {
                setScreen((byte)19);
                break;
            }
            if(highscoreRow >= 0)
            {
                setScreen((byte)18);
                break;
            }
            screenSubState = 10;
            menuCursor = 20;
            showStartMenu = true;
            setScreen((byte)17);
            break;

        case 15:
            if(animStep >= 0)
            {
                renderWasScreen();
                break;
            }
            wasBackground = null;
            System.gc();
            if((optionFlags & 8) == 0)
            {
                // Both branches lead to the score screen; the call leaves highscoreRow set for
                // name entry.
                insertHighscore();
                if(highscoreRow >= 0)
                    setScreen((byte)14);
                else
                    setScreen((byte)14);
            } else
            {
                setScreen((byte)14);
            }
            menuRequested = 1;
            break;

        case 16:
            if(animStep >= 0)
            {
                animatePickCard();
                break;
            }
            setScreen((byte)3);
            break;

        case 19:
            setSoftkeyLabels("", "");
            renderCoobaScreen();
            break;

        case 20:
            if(animStep >= 0)
            {
                renderLoseScreen();
                break;
            }
            loseBackground = null;
            System.gc();
            menuSprite.setAnimation(1);
            setScreen((byte)12);
            break;

        case 24:
            if(animStep >= 0)
            {
                try
                {
                    loadResourceStep();
                }
                catch(Exception e)
                {
                    System.out.println("Load Error:" + e.toString());
                }
                boardGraphics.setClip(0, 0, 128, 160);
                boardGraphics.drawImage(splashImage, 0, 0, 20);
                loadingSprite.drawRegion(boardGraphics, languageIndex, LookupTables.loadingBarX[languageIndex], 67);
                boardGraphics.setClip(0, 0, 128, 160);
                boardGraphics.setColor(0);
                int barWidth = loadingSprite.regionWidth(languageIndex) - 7;
                // The bar fills as animStep falls. Example: a 50-pixel bar with animEndTick 7 is
                // 50 - 7 * animStep wide: 1 at step 7 and 50 at step 0.
                boardGraphics.fillRect(LookupTables.loadingBarX[languageIndex] + 3, 77, barWidth - barWidth / animEndTick * animStep, 3);
                animStep--;
                break;
            }
            setScreen((byte)2);
            break;

        case 25:
            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 160);
            g.setColor(0);
            g.setFont(Font.getFont(0, 0, 8));
            g.setFont(Font.getFont(0, 0, 8));
            g.drawString("Exit", 128, 160, 0x20 | 8);
            return;

        case 26:
            // The notice is painted once into boardBuffer. Setting queuedSound to -1 stops later
            // frames from redrawing it, and the copied buffer keeps it on screen until a key is
            // pressed.
            if(cGameMIDlet.queuedSound >= 0)
            {
                boardGraphics.setClip(0, 0, 128, 160);
                boardGraphics.setColor(0xffffff);
                boardGraphics.fillRect(0, 0, 128, 160);
                boardGraphics.setColor(0);
                boardGraphics.setFont(Font.getFont(0, 0, 8));
                boardGraphics.drawString("Warning!", 64, 0, 0x10 | 1);
                boardGraphics.drawString("This is a time", 64, 12, 0x10 | 1);
                boardGraphics.drawString("limited version.", 64, 24, 0x10 | 1);
                boardGraphics.setFont(Font.getFont(0, 1, 8));
                String s = "Days Left:" + cGameMIDlet.queuedSound;
                boardGraphics.drawString(s, 64, 40, 0x10 | 1);
                boardGraphics.setFont(Font.getFont(0, 0, 8));
                boardGraphics.drawString("Continue", 128, 160, 0x20 | 8);
                cGameMIDlet.queuedSound = -1;
            }
            break;

        case 27:
            if(animStep >= 0)
            {
                animateWasteMove();
                break;
            }
            setScreen((byte)3);
            break;

        case 28:
            {
                // The image is loaded on first display and dropped by the key handler.
                if(dealAgainSprite == null)
                {
                    try
                    {
                        dealAgainSprite = new SpriteAnimation(Image.createImage("/dealagain.png"), getClass().getResourceAsStream("/dealagain.baf"));
                    }
                    catch(Exception exception) { }
                }
                int width = dealAgainSprite.regionWidth(languageIndex);
                int height = dealAgainSprite.regionHeight(languageIndex);
                dealAgainSprite.drawRegion(boardGraphics, languageIndex, 128 - width >> 1, 160 - height >> 1);
                setSoftkeyLabels("", "");
                break;
            }

        case 29:
            if(animStep >= 0)
            {
                // Throw animation: from the waste when the cursor is on the stock, otherwise from
                // a column.
                if(cursorPos == 7)
                {
                    drawStockCard();
                    break;
                }
                drawDragCard();
                break;
            }
            if((foundationStacks[0][12][0] & 1) != 0 && (foundationStacks[1][12][0] & 1) != 0 && (foundationStacks[2][12][0] & 1) != 0 && (foundationStacks[3][12][0] & 1) != 0)
            {
                setScreen((byte)15);
                break;
            }
            // Afterwards the hand leaves a spot with nothing left. An empty waste sends it left to
            // the stock, or down when the stock is empty too. An emptied column sends it toward
            // the nearest non-empty column, or to the stock when all are empty.
            if(cursorPos == 7)
            {
                if((optionFlags & 4) != 0 && timerSeconds < 0)
                    timerSeconds = 0;
                int i;
                for(i = 0; i < 24 && (stock[i][0] & 2) == 0; i++) {}
                if(i == 24)
                {
                    int k;
                    for(k = 0; k < 24 && (stock[k][0] & 1) == 0; k++) {}
                    if(k == 24)
                    {
                        moveCursor((short)3);
                        break;
                    }
                    moveCursor((short)1);
                    break;
                }
                setScreen((byte)3);
                break;
            }
            if((optionFlags & 4) != 0 && timerSeconds < 0)
                timerSeconds = 0;
            if((tableauPiles[cursorPos][0][0] & 1) == 0)
            {
                // Only a strictly smaller distance replaces the choice, so ties keep the lower
                // column.
                int nearestDistance = 1000;
                int nearest = cursorPos;
                int found = 0;
                for(int col = 0; col < 7; col++)
                {
                    if((tableauPiles[col][0][0] & 1) != 0)
                    {
                        found = 1;
                        if(Math.abs(cursorPos - col) < nearestDistance)
                        {
                            nearestDistance = Math.abs(cursorPos - col);
                            nearest = col;
                        }
                    }
                }

                if(found != 0)
                {
                    if(nearest < cursorPos)
                    {
                        moveCursor((short)1);
                        break;
                    }
                    moveCursor((short)2);
                    break;
                }
                moveCursor((short)8);
                break;
            }
            setScreen((byte)3);
            break;

        case 30:
            if(animStep >= 0)
            {
                animateBack();
                break;
            }
            setScreen((byte)3);
            break;

        case 32:
            // The closing menu animation plays first; the pending action runs once it ends.
            if(!menuSprite.isAnimationEnd())
            {
                boardGraphics.setClip(0, 0, 128, 160);
                boardGraphics.setColor(0);
                boardGraphics.fillRect(0, 0, 128, 160);
                menuSprite.drawAndAdvance(boardGraphics, 0, 0);
                break;
            }
            switch(pendingAction)
            {
            case 0:
                menuRequested = 0;
                resetGame(true);
                inGame = true;
                break;

            case 6:
                {
                    // Resuming requires the draw, timer and scoring bits (mask 0xd) to match those
                    // of the saved game in saveData[0].
                    int flags = optionFlags & 0xd;
                    if(flags == (cGameMIDlet.saveData[0] & 0xd))
                        dealNewDeck();
                    break;
                }

            default:
                break;
            }
            break;

        default:
            break;
        }
        frameCounter++;
        // The exit and end-game dialogs are drawn on the display only, so boardBuffer keeps the
        // plain menu underneath.
        if(g != boardGraphics)
        {
            g.drawImage(boardBuffer, 0, 0, 0x10 | 4);
            if(screenState == 13) {
                confirmExitSprite.drawRegion(g, languageIndex, 128 - confirmExitSprite.regionWidth(languageIndex) >> 1, 160 - confirmExitSprite.regionHeight(languageIndex) >> 1);
                setSoftkeyLabels("", "");
            } else if(screenState == 33) {
                endGameSprite.drawRegion(g, languageIndex, 128 - endGameSprite.regionWidth(languageIndex) >> 1, 160 - endGameSprite.regionHeight(languageIndex) >> 1);
                setSoftkeyLabels("", "");
            }
            drawSoftkeys(g);
        }
    }

    // Draws the menu, help and high score screens
    private void renderGameFrame()
    {
        // Repaints the background when menuBgDirty is set, except on the table screens. If the
        // menu image was freed, the first call only shows the loading region and returns, and the
        // next call loads it, so the indicator is visible during the blocking load.
        if(menuBgDirty == 1 && screenSubState != 11 && screenSubState != 10)
        {
            if(menuBackground == null)
            {
                if(loadingPending)
                {
                    loadingSprite.drawRegion(boardGraphics, languageIndex + 5, 0, 150);
                    loadingPending = false;
                    return;
                }
                loadingPending = true;
                highscoreImage = null;
                scoreTickLeft = null;
                scoreTickRight = null;
                scoreTickBottom = null;
                try
                {
                    menuBackground = Image.createImage("/MenuBkg.png");
                }
                catch(Exception e) { }
                lastFrameTime = System.currentTimeMillis();
            }
            boardGraphics.setClip(0, 0, 128, 160);
            boardGraphics.setColor(0);
            boardGraphics.fillRect(0, 0, 128, 160);
            // While the menu sprite plays, only its frame is shown.
            if(!menuSprite.isAnimationEnd())
            {
                menuSprite.drawAndAdvance(boardGraphics, 0, 0);
                return;
            }
            boardGraphics.drawImage(menuBackground, 0, 0, 20);
            if(screenState == 18)
            {
                boardGraphics.setClip(55, 154, 18, 6);
                boardGraphics.drawImage(spriteSheets[0], -17, 96, 20);
                setSoftkeyLabels("", stringTable[77]);
            }
            // The plain background is kept in backBuffer so rows can be repainted over it later.
            backBufferGraphics.drawImage(boardBuffer, 0, 0, 20);
            menuBgDirty = 0;
            redrawFlag = 1;
        }
        if(redrawFlag == 1)
        {
            boardGraphics.setColor(0);
            boardGraphics.setFont(Font.getFont(0, 1, 8));
            boardGraphics.setClip(0, 0, 128, 160);
        }
        // Substates 5..9 are text pages and 10..11 the tables; 0..4 are the selectable menus.
        if(screenSubState > 3 && screenSubState != 4)
        {
            if(screenSubState != 11 && screenSubState != 10)
            {
                if(screenSubState == 6)
                {
                    if(redrawFlag == 1)
                    {
                        boardGraphics.setClip(0, 0, 128, 160);
                        boardGraphics.drawImage(helpImage, 0, 0, 20);
                        drawControlsHelp(boardGraphics);
                        // "Arrow" tells drawSoftkeys to draw an arrow instead of text.
                        setSoftkeyLabels("", "Arrow");
                    }
                } else if(screenSubState == 5 || screenSubState == 7 || screenSubState == 8 || screenSubState == 9)
                {
                    if(redrawFlag == 1)
                    {
                        boardGraphics.setClip(0, 0, 128, 160);
                        boardGraphics.setColor(0, 113, 0);
                        boardGraphics.fillRect(0, 0, 128, 160);
                        boardGraphics.setClip(0, 105, 46, 55);
                        boardGraphics.drawImage(spriteSheets[1], 0, 105, 20);
                        boardGraphics.setClip(0, 1, 128, 159);
                        // 5 is the about pages, 7 the rules text, 8 and 9 the scoring help; 6 was
                        // drawn above.
                        if(screenSubState == 7)
                            drawRulesText(boardGraphics, 5, 5);
                        else if(screenSubState == 8)
                            drawStandardScoringHelp(boardGraphics, 5, 5);
                        else if(screenSubState == 9)
                            drawVegasScoringHelp(boardGraphics, 5, 5);
                        else if(screenSubState == 5)
                            drawCreditPage(boardGraphics, 5);
                        else
                            boardGraphics.drawImage(helpImage, 64, 1, 0x10 | 1);
                        redrawFlag = 0;
                    }
                    setSoftkeyLabels("", "Arrow");
                }
            } else
            {
                // Table screen: the menu and end-screen images are freed before the table image
                // loads. The three border strips are cut from spriteSheets[0] into images of their
                // own.
                if(highscoreImage == null)
                {
                    try
                    {
                        if(loadingPending)
                        {
                            loadingSprite.drawRegion(boardGraphics, languageIndex + 5, 0, 150);
                            setSoftkeyLabels("", "");
                            loadingPending = false;
                            return;
                        }
                        loadingPending = true;
                        menuBackground = null;
                        wasBackground = null;
                        jackWinImage = null;
                        winBackground = null;
                        System.gc();
                        highscoreImage = Image.createImage("/Highscore.png");
                        scoreTickLeft = Image.createImage(6, 45);
                        scoreTickRight = Image.createImage(6, 45);
                        scoreTickBottom = Image.createImage(28, 9);
                    }
                    catch(Exception e) { }
                    Graphics leftGraphics = scoreTickLeft.getGraphics();
                    Graphics rightGraphics = scoreTickRight.getGraphics();
                    Graphics bottomGraphics = scoreTickBottom.getGraphics();
                    leftGraphics.drawImage(spriteSheets[0], -170, 0, 20);
                    rightGraphics.drawImage(spriteSheets[0], -176, 0, 20);
                    bottomGraphics.drawImage(spriteSheets[0], -136, 0, 20);
                    // A new entry is scrolled into view. Rows 0..5 need no scroll, and later rows
                    // shift up 11 pixels each. Example: row 8 gives 24 - 33 = -9, which wraps to
                    // 111.
                    if(highscoreRow >= 0 && highscoreRow < 10)
                    {
                        highscoreScroll = 24 - 11 * (highscoreRow < 6 ? 0 : highscoreRow - 5);
                        if(highscoreScroll < 0)
                            highscoreScroll += 120;
                    } else
                    {
                        highscoreScroll = 24;
                    }
                    scrollStartTime = System.currentTimeMillis();
                }
                boardGraphics.setClip(0, 0, 128, 160);
                boardGraphics.drawImage(highscoreImage, 0, 0, 20);
                miscSprite.drawRegion(boardGraphics, titleRegions[languageIndex], 128 - miscSprite.regionWidth(titleRegions[languageIndex]) >> 1, 8);
                if(screenSubState != 11)
                {
                    miscSprite.drawRegion(boardGraphics, subtitleRegions[languageIndex], 128 - miscSprite.regionWidth(subtitleRegions[languageIndex]) >> 1, 40);
                } else
                {
                    boardGraphics.setClip(37, 40, 43, 9);
                    boardGraphics.drawImage(spriteSheets[0], -83, 31, 20);
                }
                boardGraphics.setClip(14, 52, 100, 88);
                boardGraphics.setColor(214, 239, 214);
                boardGraphics.fillRect(14, 52, 100, 88);
                // Rows are 11 pixels apart on a 120-pixel loop, so the list wraps as it scrolls.
                for(int i = 0; i < 10; i++)
                    drawHighscoreRow(i, (highscoreScroll + i * 11) % 120);
                // Auto-scroll the list after a pause unless a new entry is being edited
                if((highscoreRow < 0 || highscoreRow >= 10) && System.currentTimeMillis() > scrollStartTime + 2500L)
                {
                    highscoreScroll--;
                    if(highscoreScroll == 0)
                        highscoreScroll = 120;
                }
                if(redrawFlag == 1)
                    redrawFlag = 0;
                boardGraphics.setClip(1, 3, 6, 160);
                // Border strips slide 11 pixels per frame on the sides, in opposite directions,
                // and 7 along the bottom, repeating every four frames.
                for(int y = -42 - borderScroll * 11; y < 153; y += 45)
                    boardGraphics.drawImage(scoreTickLeft, 1, y, 20);
                boardGraphics.setClip(121, 3, 6, 160);
                for(int y = -42 + borderScroll * 11; y < 153; y += 45)
                    boardGraphics.drawImage(scoreTickRight, 121, y, 20);
                boardGraphics.setClip(8, 153, 112, 7);
                for(int x = 8 - borderScroll * 7; x < 112; x += 28)
                    boardGraphics.drawImage(scoreTickBottom, x, 153, 20);
                if(++borderScroll > 3)
                    borderScroll = 0;
                setSoftkeyLabels("", "Arrow");
            }
        } else
        {
            if(redrawFlag == 1)
            {
                boardGraphics.setClip(0, 0, 128, 160);
                boardGraphics.drawImage(backBuffer, 0, 0, 20);
                // Each row is centred on x 64. A row with a value draws its value 3 pixels after
                // the label, and each text is clipped to its own width.
                for(int i = 0; i < menuLabels[screenSubState].length; i++)
                {
                    int item = menuRanges[screenSubState][0] + i;
                    int optionIndex = optionValueIndex(i);
                    int rowWidth;
                    int arrowWidth;
                    if(optionIndex >= 0)
                        arrowWidth = rowWidth = fontRenderer.fonts[4].stringWidth(stringTable[menuItemStrIds[item]]) + fontRenderer.fonts[4].stringWidth(stringTable[optionValueStrIds[optionIndex]]) + 3;
                    else
                        arrowWidth = rowWidth = fontRenderer.fonts[4].stringWidth(stringTable[menuItemStrIds[item]]);
                    boardGraphics.setClip(64 - rowWidth / 2, menuTopY + i * 13, fontRenderer.fonts[4].stringWidth(stringTable[menuItemStrIds[item]]), 11);
                    int labelX = 64 - rowWidth / 2;
                    int labelY = menuTopY + i * 13 - 6;
                    fontRenderer.selectFont(4);
                    fontRenderer.drawText(boardGraphics, stringTable[menuItemStrIds[item]], labelX, labelY);
                    fontRenderer.selectFont(0);
                    if(optionIndex >= 0)
                    {
                        boardGraphics.setClip(67 - rowWidth / 2 + fontRenderer.fonts[4].stringWidth(stringTable[menuItemStrIds[item]]), menuTopY + i * 13, fontRenderer.fonts[4].stringWidth(stringTable[optionValueStrIds[optionIndex]]) + 1, 11);
                        int valueX = 67 - rowWidth / 2 + fontRenderer.fonts[4].stringWidth(stringTable[menuItemStrIds[item]]);
                        int valueY = menuTopY + i * 13 - 6;
                        fontRenderer.selectFont(4);
                        fontRenderer.drawText(boardGraphics, stringTable[optionValueStrIds[optionIndex]], valueX, valueY);
                        fontRenderer.selectFont(0);
                    }
                    // The arrows beside the current row use the selector's target y, not its eased
                    // y.
                    if(item == menuCursor)
                    {
                        boardGraphics.setClip(64 - arrowWidth / 2 - 4 - 9 - 2, selectorTargetY + 2, 9, 9);
                        boardGraphics.drawImage(optionsSheet, 64 - arrowWidth / 2 - 4 - 9 - 2 - 216 - animFrame * 9, selectorTargetY - 24 + 2, 20);
                        boardGraphics.setClip(64 + arrowWidth / 2 + 4 + 2, selectorTargetY + 2, 9, 9);
                        boardGraphics.drawImage(optionsSheet, 64 + arrowWidth / 2 + 4 + 2 - 216 - animFrame * 9, selectorTargetY - 24 + 2, 20);
                    }
                }
                // The selector bar uses the eased selectorY and sliderLength: two end caps from
                // optionsSheet and two lines.
                int left = 64 - sliderLength / 2;
                boardGraphics.setClip(left - 4, selectorY, 4, 15);
                boardGraphics.drawImage(optionsSheet, left - 252 - 4, selectorY - 22, 20);
                boardGraphics.setClip(left + sliderLength, selectorY, 4, 15);
                boardGraphics.drawImage(optionsSheet, left + sliderLength - 256, selectorY - 22, 20);
                boardGraphics.setClip(0, 0, 128, 160);
                boardGraphics.setColor(245, 246, 206);
                boardGraphics.drawLine(left, selectorY, left + sliderLength, selectorY);
                boardGraphics.drawLine(left, selectorY + 15 - 1, left + sliderLength, selectorY + 15 - 1);
                redrawFlag = 0;
            }
            // Submenus also show a label for the back key on the left.
            if(screenSubState != 3 && screenSubState != 2 && screenSubState != 4)
                setSoftkeyLabels("", stringTable[77]);
            else
                setSoftkeyLabels(stringTable[78], stringTable[77]);
        }
        // Saves settings a frame after the pause menu opened during a game
        if(inGame && pendingSaveTicks > 0)
        {
            pendingSaveTicks++;
            if(pendingSaveTicks == 2)
            {
                pendingSaveTicks = 0;
                midlet.saveGame((byte)1);
                midlet.saveSettings();
            }
        }
    }

    /**
     * Repaints the board into boardBuffer. It starts from the full background (needsBgRedraw or
     * needsRedraw) or from backBuffer, then adds the character panel, the regions asked for, the
     * score and the timer. The result is copied to backBuffer before the hand is drawn.
     */
    private void redrawBoard()
    {
        if(needsBgRedraw == 1 || needsRedraw)
        {
            // Column heights must be current before updatePanelColumn places the panel.
            for(int i = 0; i < 7; i++)
                measureColumn(i);
        }
        updatePanelColumn();
        if(needsBgRedraw != 1 && !needsRedraw)
        {
            boardGraphics.setClip(0, 0, 128, 160);
            boardGraphics.drawImage(backBuffer, 0, 0, 20);
        } else
        {
            boardGraphics.setClip(0, 0, 128, 160);
            boardGraphics.drawImage(boardBackground, 0, 0, 20);
            needsBgRedraw = 0;
        }
        drawHandPanel();
        if(needsRedraw)
        {
            for(int i = 0; i < 7; i++)
                drawColumn(i);
            drawStock();
            for(int i = 0; i < 4; i++)
                drawFoundation(i);
            needsRedraw = false;
        } else if(redrawTarget != -1)
        {
            if(redrawTarget < 7)
            {
                drawColumn(redrawTarget & 7);
            } else if(redrawTarget > 7)
            {
                for(int i = 0; i < 4; i++)
                    drawFoundation(i);
            } else if(redrawTarget == 7)
            {
                drawStock();
            }
        }
        drawScore();
        drawTimer();
        backBufferGraphics.drawImage(boardBuffer, 0, 0, 20);
        drawHand();
        setSoftkeyLabels("", "Arrow");
    }

    /**
     * Draws column col into its 16-pixel strip from y 27: face-down cards 2 pixels apart, then
     * face-up cards 6 apart below the last face-down one. An empty column shows the empty-slot
     * picture.
     */
    private void drawColumn(int col)
    {
        int height = 130;
        int unused = 1;
        boardGraphics.setClip(columnX[col], 27, 16, height);
        boardGraphics.drawImage(boardBackground, 0, 0, 20);
        // The panel may overlap this column or its neighbours, so it is redrawn under the cards.
        if(col == panelColumn || col == panelColumn + 1 || col == panelColumn - 1)
            drawHandPanel();
        if((tableauPiles[col][0][0] & 1) == 0)
        {
            drawCard((byte)14, columnX[col], 27);
            return;
        }
        int y = 27;
        int faceUpOffset = 0;
        for(int row = 0; row < 21 && (tableauPiles[col][row][0] & 1) != 0; row++)
        {
            if((tableauPiles[col][row][0] & 2) == 0)
            {
                drawCard((byte)13, columnX[col], 27 + row * 2);
                y += 2;
            } else
            {
                drawCard((byte)(tableauPiles[col][row][1] - 1), 5 + col * 17, y + faceUpOffset);
                faceUpOffset += 6;
            }
        }
    }

    /**
     * Height to the bottom of the last card: 27, plus 6 per face-up and 2 per face-down card, plus
     * 13 for the rest of the last card. Example: 3 down and 2 up give 27 + 6 + 12 + 13 = 58.
     */
    private void measureColumn(int col)
    {
        int height = 27;
        int unused = 1;
        int row;
        for(row = 0; row < 21 && (tableauPiles[col][row][0] & 1) != 0; row++)
        {
            if((tableauPiles[col][row][0] & 2) != 0)
                height += 6;
            else
                height += 2;
        }
        if(row > 0)
            height += 13;
        columnHeight[col] = height;
    }

    /**
     * Draws the top card of pile at x 56 + pile * 17, y 6, or the empty slot, and records the
     * cursor's screen spot when the cursor is on this pile.
     */
    private void drawFoundation(int pile)
    {
        boardGraphics.setClip(56 + pile * 17, 6, 16, 19);
        boardGraphics.drawImage(boardBackground, 0, 0, 20);
        int row;
        for(row = 12; row > -1; row--)
        {
            if((foundationStacks[pile][row][0] & 1) != 0)
            {
                drawCard((byte)(foundationStacks[pile][row][1] - 1), 56 + pile * 17, 6);
                break;
            }
        }
        if(row == -1)
            drawCard((byte)14, 56 + pile * 17, 6);
        if(cursorPos == (pile << 4) + 8)
        {
            cursorScreenX = 56 + pile * 17;
            cursorScreenY = 6;
        }
    }

    /**
     * Draws stock and waste in the top-left 50x21 area. displayedDraws waste cards are fanned 7
     * pixels apart from x 24. The stock shows one card back, plus one for each 8 face-down cards,
     * or the empty slot.
     */
    private void drawStock()
    {
        boardGraphics.setClip(5, 5, 50, 21);
        boardGraphics.drawImage(boardBackground, 0, 0, 20);
        if(stockRecycled == 1)
        {
            drawCard((byte)14, 5, 5);
            return;
        }
        displayedDraws = 0;
        int unusedCount = 0;
        int faceUpTotal = 0;
        int i = 24;
        while(--i >= 0)
        {
            if((stock[i][0] & 2) != 0)
                faceUpTotal++;
        }
        displayedDraws = (byte)drawPileIndex;
        int end = 0;
        int unusedStart = 0;
        int shown = 0;
        // Counts face-up slots from the first one until displayedDraws are found; end is one past
        // the last counted slot.
        for(int k = 0; k < 24 && (shown <= 0 || (stock[k][0] & 2) != 0); k++)
        {
            if((stock[k][0] & 2) == 2)
            {
                if(shown == 0)
                {
                    int first = k + 1;
                }
                shown++;
            }
            if(shown >= displayedDraws)
            {
                end = k + 1;
                break;
            }
        }
        // Draws from end - 1 back toward the first face-up slot while moving right, so the top
        // waste card lands rightmost and is drawn last.
        int slot = 0;
        int k = end;
        while(true)
        {
            k--;
            if(k < end - shown)
                break;
            drawCard((byte)(stock[k][1] - 1), 23 + slot++ * 7 + 1, 6);
        }
        int firstFaceUp;
        for(firstFaceUp = 0; firstFaceUp < 24 && (stock[firstFaceUp][0] & 2) == 0; firstFaceUp++) {}
        // stockDrained hides the last face-down card while it is being turned.
        if(firstFaceUp != 0 && (stock[0][0] & 1) != 0 && stockDrained != 1)
        {
            int faceDown = 0;
            int j = 24;
            while(--j >= 0)
            {
                if((stock[j][0] & 2) == 0 && (stock[j][0] & 1) != 0)
                    faceDown++;
            }
            drawCard((byte)13, 5, 5);
            if(faceDown >= 8)
                drawCard((byte)13, 6, 6);
            if(faceDown >= 16)
                drawCard((byte)13, 7, 7);
        } else
        {
            drawCard((byte)14, 5, 5);
            // Cross over the empty stock when it cannot be recycled
            if((optionFlags & 2) == 0 && ((optionFlags & 8) == 0 || (optionFlags & 1) == 0 || recycleCount >= 2))
            {
                boardGraphics.setColor(0);
                boardGraphics.drawLine(7, 7, 18, 21);
                boardGraphics.drawLine(18, 7, 7, 21);
            }
        }
    }

    // Card values 0..63 index the red/black card sheets; 13 is a card back, 14 an empty slot
    private void drawCard(byte card, int x, int y)
    {
        boardGraphics.setClip(x, y, 16, 19);
        // Sheet from bit 0x10, x from bits 0..2 times 16, y from bit 0x20 (two rows) plus bit 3,
        // times 19. Example: 44 (0x2C) is sheet 0, x 64, y 57; 13 is sheet 0, x 80, y 19.
        boardGraphics.drawImage(cardSets[(card & 0x10) >> 4], x - (card & 7) * 16, y - (((card & 0x20) >> 4) + ((card & 0xf) >> 3)) * 19, 20);
    }

    /**
     * Speed 0 turn of one stock card, with cases running 6 down to 0. Case 2 sets the face-up bit,
     * and case 0 counts the card off cardsToDraw. faceDown / 8 matches the drawn thickness of the
     * stock.
     */
    private void animateStockDraw()
    {
        int faceDown = countStockFaceDown();
        switch(animStep)
        {
        case 0:
            handX -= 4;
            handY--;
            handX -= faceDown / 8;
            handY -= faceDown / 8;
            wasteOffset = 0;
            redrawBoard();
            cardsToDraw--;
            stockDrained = 0;
            break;

        case 1:
            handX -= 4;
            handY--;
            redrawBoard();
            break;

        case 2:
            {
                int i;
                // The last face-down slot before the waste is the card being turned.
                for(i = 0; i < 24 && (stock[i][0] & 3) == 1; i++) {}
                stock[i - 1][0] |= 2;
                advanceDrawPile();
                handX -= 4;
                handY += 2;
                showHand = 1;
                redrawTarget = 7;
                redrawBoard();
                redrawTarget = -1;
                break;
            }

        case 3:
            redrawBoard();
            handX += 7;
            boardGraphics.setClip(16 + wasteOffset, 5 + wasteOffset, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], -96 + wasteOffset, -52 + wasteOffset, 20);
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 4:
            redrawBoard();
            handX += 6;
            boardGraphics.setClip(11 + wasteOffset, 5 + wasteOffset, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], -85 + wasteOffset, -52 + wasteOffset, 20);
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 5:
            redrawTarget = 7;
            redrawBoard();
            redrawTarget = -1;
            handX += 2;
            boardGraphics.setClip(6 + wasteOffset, 5 + wasteOffset, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], -74 + wasteOffset, -52 + wasteOffset, 20);
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 6:
            {
                handX += faceDown / 8;
                handY += faceDown / 8;
                wasteOffset += faceDown / 8;
                showHand = 0;
                redrawBoard();
                int i;
                // i - 1 is the same card; its colour bit picks the sheet for the flip frames, and
                // i == 1 means it is the last stock card.
                for(i = 0; i < 24 && (stock[i][0] & 2) == 0; i++) {}
                flipCardSet = (byte)((stock[i - 1][1] & 0x10) >> 4);
                if(i == 1)
                    stockDrained = 1;
                boardGraphics.setClip(5 + wasteOffset, 5 + wasteOffset, 16, 19);
                boardGraphics.drawImage(cardSets[flipCardSet], -107 + wasteOffset, -14 + wasteOffset, 20);
                handX -= 3;
                boardGraphics.setClip(handX, handY, 11, 15);
                boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
                break;
            }

        default:
            break;
        }
        animStep--;
    }

    // Turns the waste pile back over onto the stock
    private void animateHandPick()
    {
        switch(animStep)
        {
        case 0:
            handX += 2;
            redrawBoard();
            break;

        case 1:
            // Every occupied slot loses its face-up bit and keeps its order, so the next card
            // turned is the one in the highest slot, the earliest card of the old waste.
            for(int i = 0; i < 24 && (stock[i][0] & 1) != 0; i++)
                stock[i][0] &= ~2;
            redrawTarget = 7;
            stockRecycled = 0;
            showHand = 1;
            handX++;
            redrawBoard();
            break;

        case 2:
            redrawBoard();
            boardGraphics.setClip(5, 5, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], -107, -14, 20);
            handX -= 2;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 3:
            redrawBoard();
            boardGraphics.setClip(6, 5, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], -74, -52, 20);
            handX -= 6;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 4:
            redrawBoard();
            boardGraphics.setClip(11, 5, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], -85, -52, 20);
            handX -= 7;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 5:
            // stockRecycled makes drawStock show an empty slot while the cards move.
            stockRecycled = 1;
            redrawTarget = 7;
            redrawBoard();
            redrawTarget = -1;
            boardGraphics.setClip(16, 5, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], -96, -52, 20);
            handX -= 4;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 6:
            showHand = 0;
            redrawBoard();
            handX += 5;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 7:
            handX += 6;
            redrawBoard();
            break;

        case 8:
            // No waste cards are fanned after a turn-over.
            drawPileIndex = 0;
            flipCardSet = (byte)((stock[0][1] & 0x10) >> 4);
            handX += 5;
            redrawBoard();
            break;

        default:
            break;
        }
        animStep--;
    }

    /**
     * Speed 1 and 2 turn of one stock card, with cases running 4 (speed 2: 1) down to 0. The flip
     * and the cardsToDraw count happen at 0, and the hand moves 7 pixels per fanned card to follow
     * the waste.
     */
    private void animateHandWaste()
    {
        int faceDown = countStockFaceDown();
        singleWasteCard = false;
        switch(animStep)
        {
        case 0:
            {
                int i;
                for(i = 0; i < 24 && (stock[i][0] & 3) == 1; i++) {}
                stock[i - 1][0] |= 2;
                handX -= 7 * (drawPileIndex - 1);
                advanceDrawPile();
                handX -= 4;
                handY += 2;
                handX -= 4;
                handY--;
                handX -= 4;
                handY--;
                cardsToDraw--;
                stockDrained = 0;
                showHand = 1;
                redrawTarget = 7;
                redrawBoard();
                redrawTarget = -1;
                break;
            }

        case 1:
            redrawBoard();
            boardGraphics.setClip(16, 5, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], -96, -52, 0x10 | 4);
            handX += 7 * drawPileIndex;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 0x10 | 4);
            break;

        case 2:
            redrawBoard();
            boardGraphics.setClip(11, 5, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], -85, -52, 0x10 | 4);
            handX += 6;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 0x10 | 4);
            break;

        case 3:
            redrawTarget = 7;
            redrawBoard();
            redrawTarget = -1;
            boardGraphics.setClip(6, 5, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], -74, -52, 0x10 | 4);
            handX += 2;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 0x10 | 4);
            break;

        case 4:
            {
                showHand = 0;
                wasteCountSnapshot = faceDown;
                redrawBoard();
                int i;
                for(i = 0; i < 24 && (stock[i][0] & 2) == 0; i++) {}
                flipCardSet = (byte)((stock[i - 1][1] & 0x10) >> 4);
                if(i == 1)
                    stockDrained = 1;
                int remaining = 0;
                int j = 24;
                while(--j >= 0)
                {
                    if((stock[j][0] & 2) == 0 && (stock[j][0] & 1) != 0)
                        remaining++;
                }
                int offset = 0;
                // The offset of 1 or 2 follows the stock's drawn thickness at 8 and 16 face-down
                // cards.
                if(remaining >= 8)
                    offset = 1;
                if(remaining >= 16)
                    offset = 2;
                boardGraphics.setClip(5 + offset, 5 + offset, 16, 19);
                boardGraphics.drawImage(cardSets[flipCardSet], offset + 5 - 112, offset + 5 - 19, 0x10 | 4);
                handX -= 3;
                boardGraphics.setClip(handX, handY, 11, 15);
                boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 0x10 | 4);
                break;
            }

        default:
            break;
        }
        animStep--;
    }

    // Turns over the top face-down card of the column under the hand
    private void animateWasteMove()
    {
        // Cases run 6 down to 0. 6 finds the row, 5 clears the card's flags so redraws skip it
        // during the flip frames, 2 makes it face-up (3), and 0 adds 5 under standard scoring. The
        // card value stays in place throughout.
        switch(animStep)
        {
        case 0:
            handX -= 2;
            handY += 3;
            showHand = 1;
            if((optionFlags & 8) == 0)
            {
                score += 5;
                setFaceMood((byte)0);
                needsInfoRedraw = 1;
            }
            redrawBoard();
            break;

        case 1:
            redrawBoard();
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 2:
            tableauPiles[cursorPos][selectedRow][0] = 3;
            redrawTarget = cursorPos;
            redrawBoard();
            redrawTarget = -1;
            handX += 3;
            handY--;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 30, 20);
            break;

        case 3:
            redrawBoard();
            boardGraphics.setClip(5 + cursorPos * 17, 27 + selectedRow * 2, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], 5 + cursorPos * 17 - 112, 27 + selectedRow * 2 - 57, 20);
            handX--;
            handY--;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 30, 20);
            break;

        case 4:
            redrawBoard();
            boardGraphics.setClip(5 + cursorPos * 17, 27 + selectedRow * 2, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], 5 + cursorPos * 17 - 96, 27 + selectedRow * 2 - 57, 20);
            handX++;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 5:
            tableauPiles[cursorPos][selectedRow][0] = 0;
            redrawTarget = cursorPos;
            redrawBoard();
            redrawTarget = -1;
            boardGraphics.setClip(5 + cursorPos * 17, 27 + selectedRow * 2, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], 5 + cursorPos * 17 - 80, 27 + selectedRow * 2 - 57, 20);
            handX += 2;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        case 6:
            showHand = 0;
            redrawBoard();
            selectedRow = 20;
            while(selectedRow >= 0 && (tableauPiles[cursorPos][selectedRow][0] & 1) == 0)
                selectedRow--;
            flipCardSet = (byte)((tableauPiles[cursorPos][selectedRow][1] & 0x10) >> 4);
            boardGraphics.setClip(5 + cursorPos * 17, 27 + selectedRow * 2, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], 5 + cursorPos * 17 - 112, 27 + selectedRow * 2 - 19, 20);
            handX -= 3;
            handY--;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(cardSets[1], handX - 130, handY - 15, 20);
            break;

        default:
            break;
        }
        animStep--;
    }

    // Win screen: counts the score up, then shows it until a key is pressed
    private void renderWinScreen()
    {
        // With animEndTick 1000: steps above 989 show the background, 989 takes a snapshot and
        // zeroes scoreDisplay, 988 adds one point per frame by putting animStep back, and after
        // that the final screen repeats, again holding animStep, until a key sets it to -1.
        if(animStep > animEndTick - 11)
        {
            boardGraphics.setClip(0, 0, 128, 160);
            if(winBackground == null)
            {
                if(loadingPending)
                {
                    loadingSprite.drawRegion(boardGraphics, languageIndex + 5, 0, 150);
                    loadingPending = false;
                    return;
                }
                loadingPending = true;
                try
                {
                    winBackground = Image.createImage("/win-bkg.png");
                    if(jackWinImage == null)
                        jackWinImage = Image.createImage("/jackwin.png");
                }
                catch(Exception e) { }
            }
            boardGraphics.drawImage(winBackground, 0, 0, 20);
        } else if(animStep == animEndTick - 11)
        {
            int value = Math.abs(score);
            scoreDigitsWidth = 0;
            for(int i = 0; i < 4; i++)
            {
                scoreDigitsWidth += 13;
                value = (value - value % 10) / 10;
                if(value == 0)
                    break;
            }
            if((optionFlags & 8) != 0) {}
            backBufferGraphics.drawImage(boardBuffer, 0, 0, 20);
            scoreDisplay = 0;
        } else if(animStep == animEndTick - 12)
        {
            if(scoreDisplay < score)
            {
                boardGraphics.setClip(0, 0, 128, 160);
                boardGraphics.drawImage(backBuffer, 0, 0, 20);
                if((++blinkCounter >> 3 & 1) == 1)
                    miscSprite.drawRegion(boardGraphics, warningIds[languageIndex], 128 - miscSprite.regionWidth(warningIds[languageIndex]) - 1, 6);
                // At most four digits are drawn, right to left, 13 pixels apart. Example: 250
                // draws 0, then 5, then 2.
                int x = 39;
                int value = Math.abs(scoreDisplay);
                for(int i = 0; i < 4; i++)
                {
                    x -= 13;
                    boardGraphics.setClip(74 + x + 1, 41, 12, 15);
                    boardGraphics.drawImage(spriteSheets[0], 74 + x + 1 - (0 + 12 * (value % 10)), 26, 20);
                    value = (value - value % 10) / 10;
                    if(value == 0)
                        break;
                }
                scoreDisplay++;
                animStep++;
            } else
            {
                backBufferGraphics.drawImage(boardBuffer, 0, 0, 20);
            }
        } else if(animStep > 0)
        {
            boardGraphics.setClip(0, 0, 128, 160);
            boardGraphics.drawImage(winBackground, 0, 0, 20);
            if((++blinkCounter >> 3 & 1) == 1)
                miscSprite.drawRegion(boardGraphics, warningIds[languageIndex], 128 - miscSprite.regionWidth(warningIds[languageIndex]) - 1, 6);
            int x = 39;
            int value = Math.abs(scoreDisplay);
            for(int i = 0; i < 4; i++)
            {
                x -= 13;
                boardGraphics.setClip(74 + x + 1, 41, 12, 15);
                boardGraphics.drawImage(spriteSheets[0], 74 + x + 1 - (0 + 12 * (value % 10)), 26, 20);
                value = (value - value % 10) / 10;
                if(value == 0)
                    break;
            }
            animStep++;
        } else
        {
            backBufferGraphics.drawImage(boardBuffer, 0, 0, 20);
        }
        animStep--;
        setSoftkeyLabels("", "Arrow");
    }

    /**
     * Paints the lose screen on its first frame only. animStep then drops below animEndTick, and
     * boardBuffer keeps the picture until a key ends the screen.
     */
    private void renderLoseScreen()
    {
        if(animStep == animEndTick)
        {
            boardGraphics.setClip(0, 0, 128, 160);
            if(loseBackground == null)
            {
                if(loadingPending)
                {
                    loadingSprite.drawRegion(boardGraphics, languageIndex + 5, 0, 150);
                    loadingPending = false;
                    return;
                }
                loadingPending = true;
                try
                {
                    loseBackground = Image.createImage("/lose-bkg.png");
                }
                catch(Exception e) { }
            }
            boardGraphics.drawImage(loseBackground, 0, 0, 20);
            miscSprite.drawRegion(boardGraphics, scoreLabelIds[languageIndex], LookupTables.loseLabelX[languageIndex], LookupTables.loseLabelY[languageIndex]);
            int x = 39;
            int value = Math.abs(score);
            for(int i = 0; i < 4; i++)
            {
                x -= 13;
                boardGraphics.setClip(64 + x + 1, 60, 12, 15);
                boardGraphics.drawImage(spriteSheets[0], 64 + x + 1 - (0 + 12 * (value % 10)), 45, 20);
                value = (value - value % 10) / 10;
                if(value == 0)
                    break;
            }
            backBufferGraphics.drawImage(boardBuffer, 0, 0, 20);
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)7);
            animStep--;
            setSoftkeyLabels("", "Arrow");
            return;
        }
    }

    private void renderCoobaScreen()
    {
        // Same two-frame load as the other screens: the first call shows the loading region, the
        // next loads the image.
        if(coobaBackground == null)
        {
            if(loadingPending)
            {
                loadingSprite.drawRegion(boardGraphics, languageIndex + 5, 0, 150);
                loadingPending = false;
                return;
            }
            loadingPending = true;
            try
            {
                coobaBackground = Image.createImage("/cooba-bkg.png");
            }
            catch(Exception e) { }
        }
        boardGraphics.setClip(0, 0, 128, 160);
        boardGraphics.drawImage(coobaBackground, 0, 0, 20);
        // Alternates between the left and right soft key hints
        if((frameCounter >> 4 & 1) == 0)
        {
            boardGraphics.setClip(0, 146, 11, 14);
            boardGraphics.drawImage(cardSets[1], -130, 101, 20);
            miscSprite.drawRegion(boardGraphics, leftHintRegions[languageIndex], 1, 27);
        } else
        {
            boardGraphics.setClip(117, 146, 11, 14);
            boardGraphics.drawImage(cardSets[1], -13, 101, 20);
            if(dealAgainChosen)
                miscSprite.drawRegion(boardGraphics, dealAgainHintRegions[languageIndex], 128 - miscSprite.regionWidth(dealAgainHintRegions[languageIndex]), 36);
            else
                miscSprite.drawRegion(boardGraphics, rightHintRegions[languageIndex], 128 - miscSprite.regionWidth(rightHintRegions[languageIndex]), 46);
        }
    }

    /**
     * Win screen. The first frame loads images, creates 40 confetti particles with a new Random
     * and plays the sound; later frames animate them. lastFrameTime is set so the first particle
     * step measures from here.
     */
    private void renderWasScreen()
    {
        if(animStep == animEndTick)
        {
            if(wasBackground == null)
            {
                if(loadingPending)
                {
                    loadingSprite.drawRegion(boardGraphics, languageIndex + 5, 0, 150);
                    loadingPending = false;
                    return;
                }
                loadingPending = true;
                // The old Random and particles are released before the image loads.
                shuffleRandom = null;
                particles = null;
                System.gc();
                try
                {
                    wasBackground = Image.createImage("/was-bkg.png");
                    if(jackWinImage == null)
                        jackWinImage = Image.createImage("/jackwin.png");
                }
                catch(Exception e) { }
                shuffleRandom = new Random(System.currentTimeMillis());
                particles = new int[40][9];
                int i = 40;
                while(--i >= 0)
                    spawnParticle(i);
            }
            boardGraphics.setClip(0, 0, 128, 160);
            boardGraphics.drawImage(wasBackground, 0, 0, 20);
            setSoftkeyLabels("", "Arrow");
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)2);
            animStep--;
            lastFrameTime = System.currentTimeMillis();
        } else
        {
            updateParticles();
            setSoftkeyLabels("", "Arrow");
        }
    }

    /**
     * Switches screenState after preparing the new state, mostly by loading animStep with the
     * frame count its animation counts down. States 3 and 12 may redirect; those paths return
     * early and leave screenState to the call they made.
     */
    public void setScreen(byte state)
    {
        switch(state)
        {
        case 1:
            animStep = 30;
            break;

        case 2:
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)8);
            break;

        case 3:
            // Back on the board, a later setScreen(12) starts a new game unless menuRequested
            // is set to 1 first.
            menuRequested = 0;
            // Chained moves: after putting a card back with continueMove, place the next one;
            // after a pick-up with continueMove, take the next card; after a move with
            // drawAfterMove, turn stock cards; with autoAdvance, step right off the emptied stock.
            if(screenState == 11 && continueMove == 1)
            {
                handleSelect();
                return;
            }
            if(screenState != 8 && screenState != 10 || continueMove != 1)
            {
                if(screenState == 7 && drawAfterMove == 1)
                {
                    drawAfterMove = 0;
                    drawFromStock();
                    return;
                }
                if(autoAdvance == 1)
                {
                    autoAdvance = 0;
                    moveCursor((short)2);
                    return;
                }
                break;
            }
            handleConfirm(true);
            return;

        case 4:
            animEndTick = 40;
            animStep = 40;
            break;

        case 5:
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)5);
            // Start frame for each turned card by speed: 6, 4 or 1.
            switch(animMode)
            {
            case 0:
                animStep = 6;
                screenState = state;
                return;

            case 1:
                animStep = 4;
                screenState = state;
                return;

            case 2:
                animStep = 1;
                screenState = state;
                return;

            default:
                screenState = state;
                return;
            }

        case 6:
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)5);
            animStep = 8;
            break;

        case 7:
            animStep = animEndTick;
            break;

        case 8:
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)5);
            animStep = 5;
            // From the second card lifted, the hand is raised 6 pixels.
            moveCount++;
            if(moveCount > 1)
                handY -= 6;
            break;

        case 9:
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)0);
            // A drop onto a foundation shows the happy face.
            if(targetPos > 7)
                setFaceMood((byte)0);
            animStep = 5;
            moveCount--;
            if(moveCount > 0)
                handY += 6;
            break;

        case 10:
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)5);
            switch(animMode)
            {
            case 0:
                animStep = 7;
                break;

            case 1:
                animStep = 2;
                break;

            case 2:
                animStep = 1;
                break;

            default:
                break;
            }
            moveCount++;
            if(moveCount > 1)
                handY -= 6;
            break;

        case 11:
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)0);
            switch(animMode)
            {
            case 0:
                animStep = 6;
                break;

            case 1:
                animStep = 2;
                break;

            case 2:
                // Frame 2 lays the card, so no speed may start below it.
                animStep = 2;
                break;

            default:
                break;
            }
            moveCount--;
            // lastCardPos becomes the target, so the rest of a partly placed run may follow
            // without checks.
            handY -= 6;
            lastCardPos = targetPos;
            break;

        case 12:
            splashImage = null;
            publisherLogo = null;
            // menuRequested 0 means the board was left without a menu path: a new game starts
            // instead.
            if(menuRequested == 0)
            {
                resetGame(true);
                return;
            }
            // From the title with helpOnStart 1, the controls help is shown first.
            if(screenState != 2 && screenState != 26 || helpOnStart != 1)
            {
                // Leaving a table goes to the main menu if showStartMenu was set, otherwise back
                // to the High Scores submenu.
                if(screenState == 17)
                {
                    if(showStartMenu)
                    {
                        showStartMenu = false;
                        screenSubState = 0;
                        menuCursor = 0;
                    } else
                    {
                        screenSubState = 4;
                    }
                    updateMenuSelector(true);
                } else if(screenState == 55)
                {
                    screenSubState = 0;
                } else if(screenState != 21 && screenState != 22 && screenState != 23)
                {
                    // Returning from a dialog puts the cursor on the item that opened it: End Game
                    // (7), or Exit (5 in the main menu, 10 in the pause menu).
                    if(screenState == 33)
                    {
                        menuCursor = 7;
                    } else if(screenState == 13)
                    {
                        if(screenSubState == 0)
                            menuCursor = 5;
                        else
                            menuCursor = 10;
                    } else
                    {
                        // Otherwise the pause menu opens during a game and the main menu outside
                        // one.
                        if(inGame)
                        {
                            screenSubState = 1;
                            menuCursor = 6;
                        } else
                        {
                            screenSubState = 0;
                            menuCursor = 0;
                        }
                        if(screenSubState < 5)
                            updateMenuSelector(true);
                    }
                } else
                {
                    // Leaving a help page frees its image. After help shown at start, the main
                    // menu follows; otherwise the Help submenu.
                    helpImage = null;
                    if(helpOnStart == 1)
                    {
                        screenSubState = 0;
                        menuCursor = 0;
                        if(screenSubState < 5)
                            updateMenuSelector(true);
                        helpOnStart = 0;
                    } else
                    {
                        screenSubState = 3;
                    }
                }
                menuBgDirty = 1;
                break;
            }
            screenSubState = 6;
            setScreen((byte)21);
            return;

        case 13:
            // The exit dialog waits until the selector has settled; until then the call is
            // ignored.
            if(selectorY != selectorTargetY)
                return;
            break;

        case 14:
            // 1000 is a hold value; the end screens keep animStep near it until a key sets it to
            // -1.
            animEndTick = 1000;
            animStep = 1000;
            break;

        case 15:
            // Standard scoring ends the game on a win; Vegas keeps it open for the continue
            // choice.
            if((optionFlags & 8) == 0)
                inGame = false;
            animEndTick = 1000;
            animStep = 1000;
            break;

        case 16:
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)1);
            setFaceMood((byte)1);
            animStep = 8;
            break;

        case 17:
            menuBgDirty = 1;
            break;

        case 18:
            // Name entry shows the table for the current scoring.
            if((optionFlags & 8) != 0)
                screenSubState = 11;
            else
                screenSubState = 10;
            menuBgDirty = 1;
            break;

        case 20:
            animEndTick = 1000;
            animStep = 1000;
            break;

        case 21:
            try
            {
                helpImage = Image.createImage("/play-hlp.png");
            }
            catch(Exception e) { }
            menuBgDirty = 1;
            break;

        case 22:
            try
            {
                helpImage = Image.createImage("/rule-hlp.png");
            }
            catch(Exception e) { }
            helpPage = 0;
            menuBgDirty = 1;
            break;

        case 23:
            helpPage = 0;
            menuBgDirty = 1;
            break;

        case 24:
            // Seven loading steps, run by loadResourceStep.
            animEndTick = 7;
            animStep = 7;
            break;

        case 27:
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)5);
            animStep = 6;
            break;

        case 29:
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)5);
            handDropCounter = 0;
            // The throw runs 11 frames, from 10 down to 0.
            animStep = 10;
            animEndTick = 10;
            break;

        case 30:
            animStep = 4;
            break;

        case 55:
            try
            {
                helpImage = Image.createImage("/contact-hlp.png");
            }
            catch(Exception e) { }
            helpPage = 0;
            menuBgDirty = 1;
            break;

        default:
            break;
        }
        screenState = state;
    }

    /**
     * Counts slots that are present (bit 1) and face-down (bit 2 clear).
     */
    public int countStockFaceDown()
    {
        int count = 0;
        int i = 24;
        while(--i >= 0)
        {
            if((stock[i][0] & 2) == 0 && (stock[i][0] & 1) != 0)
                count++;
        }
        return count;
    }

    /**
     * Draws the hand when showHand is 1. At rest it bobs through handBobOffsets, stepping
     * every 4 frames; during an animation it holds still. An empty hand switches to the idle
     * sprite after 30 frames, and after 150 the face alternates between 3 and 4 every 32 frames. A
     * second held card is drawn 2 pixels below the first.
     */
    public void drawHand()
    {
        if(showHand == 1)
        {
            if(animStep > 0)
            {
                shadowOffsetX = 0;
                shadowOffsetY = 0;
            } else
            {
                shadowOffsetX = handBobOffsets[frameCounter >> 2 & 7][0];
                shadowOffsetY = handBobOffsets[frameCounter >> 2 & 7][1];
            }
            if(heldCount == 0)
            {
                if(idleCounter < 30)
                {
                    boardGraphics.setClip(handX + shadowOffsetX, handY + shadowOffsetY, 11, 15);
                    boardGraphics.drawImage(cardSets[1], handX + shadowOffsetX - 130, handY + shadowOffsetY - 0, 20);
                } else
                {
                    // Idle animation after a while without input
                    if(idleCounter > 150)
                    {
                        if((idleCounter - 10 >> 5 & 1) == 0)
                            setFaceMood((byte)3);
                        else
                            setFaceMood((byte)4);
                    }
                    boardGraphics.setClip(handX, handY, 11, 15);
                    boardGraphics.drawImage(spriteSheets[0], handX - 11 * ((idleCounter >> 1) % 6), handY, 20);
                }
                // idleCounter grows only while the empty hand is drawn; any board key resets it.
                idleCounter++;
            } else
            {
                if(heldCount > 1)
                    drawCard((byte)(heldCards[1] - 1), handX + shadowOffsetX - 10, handY + shadowOffsetY - 4 + 2);
                drawCard((byte)(heldCards[0] - 1), handX + shadowOffsetX - 10, handY + shadowOffsetY - 4);
                boardGraphics.setClip(handX + shadowOffsetX, handY + shadowOffsetY, 11, 15);
                boardGraphics.drawImage(cardSets[1], handX + shadowOffsetX - 130, handY + shadowOffsetY - 30, 20);
            }
        }
    }

    // Moves the character panel to a column pair whose cards do not reach it
    public void updatePanelColumn()
    {
        int nextColumn = Math.min(panelColumn + 1, 6);
        // Only a redrawn column can change height. The panel moves only when that column is one of
        // the two it covers and reaches y 105, the top of the panel.
        if(redrawTarget != -1 && redrawTarget < 7)
        {
            measureColumn(redrawTarget & 7);
            if(redrawTarget == panelColumn && columnHeight[panelColumn] >= 105 || redrawTarget == nextColumn && columnHeight[nextColumn] >= 105)
            {
                int previousColumn = panelColumn;
                boolean previousFlipped = panelFlipped;
                panelColumn = -1;
                // First choice is the leftmost pair of short columns, panel facing normally.
                // Second is the rightmost tall column followed by a short one, panel mirrored.
                // Otherwise the panel stays.
                for(int i = 0; i < 6; i++)
                {
                    if(columnHeight[i] < 105 && columnHeight[i + 1] < 105)
                    {
                        panelColumn = i;
                        panelFlipped = false;
                        break;
                    }
                }
                if(panelColumn == -1)
                {
                    for(int i = 5; i >= 0; i--)
                    {
                        if(columnHeight[i] >= 105 && columnHeight[i + 1] < 105)
                        {
                            panelColumn = i;
                            panelFlipped = true;
                            break;
                        }
                    }
                }
                if(panelColumn == -1)
                    panelColumn = previousColumn;
                if(panelColumn == previousColumn && panelFlipped == previousFlipped)
                    return;
                // A move needs the whole board repainted to erase the panel at its old place.
                needsRedraw = true;
                return;
            }
        }
    }

    /**
     * Draws the 46x55 panel at y 105 under panelColumn, mirrored (transform 2, MIDP's
     * TRANS_MIRROR) when flipped or when x would pass 60. A 13-pixel face row shows faceMood,
     * except neutral; mode 4 uses face 3, and modes 3 and 4 add a mouth frame.
     */
    public void drawHandPanel()
    {
        int mirrorShift = 5;
        int baseWidth = 4;
        int modeBase = 3;
        int transform = 0;
        int faceX = 15;
        int unusedOffset = 8;
        int mouthShift = 0;
        int x = columnX[panelColumn] - 5 - 1;
        if(panelFlipped || 0 + x + baseWidth > 64)
        {
            transform = 2;
            faceX = 18;
            int unusedWidth = 21;
            mouthShift = mirrorShift;
            x = columnX[panelColumn] - 3;
        }
        boardGraphics.setClip(0 + x, 105, 46, 55);
        boardGraphics.drawRegion(spriteSheets[1], 0, 0, 46, 55, transform, 0 + x, 105, 20);
        if(faceMood != 2)
        {
            byte mode = faceMood;
            if(mode == 4)
                mode = 3;
            boardGraphics.setClip(faceX + x, 113, 13, 13);
            boardGraphics.drawRegion(spriteSheets[1], 46, 0 + 13 * mode, 13, 13, transform, faceX + x, 113, 20);
        }
        if(faceMood == 3 || faceMood == 4)
        {
            boardGraphics.setClip(8 + x + mouthShift, 129, 17, 18);
            boardGraphics.drawImage(spriteSheets[1], 8 - 17 * (faceMood - modeBase) + x + mouthShift, 74, 20);
        }
        needsRedrawBoard = 0;
    }

    /**
     * Draws the score in small digits, right-aligned: at x 102 in the wider Vegas panel, at 107
     * otherwise. A negative score gets the '-' glyph from drawDigits.
     */
    public void drawScore()
    {
        boardGraphics.setClip(0, 0, 128, 160);
        if((optionFlags & 8) != 0)
        {
            boardGraphics.setClip(75, 147, 38, 13);
            boardGraphics.drawImage(spriteSheets[0], 20, 75, 20);
            drawDigits(boardGraphics, String.valueOf(score), 102, 153, 8 | 0x10, 1);
        } else
        {
            boardGraphics.setClip(85, 147, 28, 13);
            boardGraphics.drawImage(spriteSheets[0], -29, 107, 20);
            drawDigits(boardGraphics, String.valueOf(score), 107, 153, 8 | 0x10, 1);
        }
        needsInfoRedraw = 0;
    }

    /**
     * Draws the timer panel when the timer option is on. The value appears once timerSeconds is 0
     * or more, anchored RIGHT|TOP (24).
     */
    public void drawTimer()
    {
        if((optionFlags & 4) != 0)
        {
            boardGraphics.setClip(50, 147, 28, 13);
            boardGraphics.drawImage(spriteSheets[0], -64, 107, 20);
            if(timerSeconds >= 0)
                drawDigits(boardGraphics, Integer.toString(timerSeconds), 72, 153, 24, 1);
            if(timerDirty == 1)
                timerDirty = 0;
        }
    }

    // Sends the card under the cursor to its foundation if that move is legal
    public boolean tryAutoMove()
    {
        // Never runs while cards are held.
        if(heldCount != 0)
            return false;
        if(cursorPos == 7)
        {
            if(stockSide == 1)
                return false;
            int i;
            for(i = 0; i < 24 && (stock[i][0] & 2) == 0; i++) {}
            if(i < 0)
                return false;
            // The top waste card is placed in the hand and its suit pile targeted, so
            // applyPlacement judges and scores it. On refusal, hand and target are restored and
            // the refusal face and sound are shown.
            heldCount = 1;
            heldCards[0] = stock[i][1];
            int pile = (heldCards[0] & 0x30) >> 4;
            savedTarget = targetPos;
            targetPos = (byte)((pile << 4) + 8);
            if(applyPlacement() > 0)
            {
                setScreen((byte)29);
                // Screen spot of the suit pile, where the throw ends.
                destX = 56 + pile * 17;
                destY = 6;
                return true;
            }
            heldCards[0] = 0;
            targetPos = savedTarget;
            heldCount = 0;
            setFaceMood((byte)1);
            if((optionFlags & 0x10) != 0)
                midlet.playSound((byte)1);
            return false;
        }
        if(cursorPos >= 0 && cursorPos < 7)
        {
            int row;
            for(row = 20; row >= 0 && (tableauPiles[cursorPos][row][0] & 1) == 0; row--) {}
            if(row >= 0 && (tableauPiles[cursorPos][row][0] & 2) != 0)
            {
                heldCount = 1;
                heldCards[0] = tableauPiles[cursorPos][row][1];
                int pile = (heldCards[0] & 0x30) >> 4;
                savedTarget = targetPos;
                targetPos = (byte)((pile << 4) + 8);
                if(applyPlacement() > 0)
                {
                    setScreen((byte)29);
                    destX = 56 + pile * 17;
                    destY = 6;
                    return true;
                }
                heldCards[0] = 0;
                targetPos = savedTarget;
                heldCount = 0;
                setFaceMood((byte)1);
                if((optionFlags & 0x10) != 0)
                    midlet.playSound((byte)1);
                return false;
            }
            return false;
        }
        return false;
    }

    // Throws a card from a column onto its foundation
    public void drawDragCard()
    {
        // State 29 frame, from 10 down to 0: 10 sets the card's start and step size, 9..7 wind up
        // the hand, 6 removes the card from the column, 6..1 move the drawn card, and 0 writes it
        // onto its suit pile and restores targetPos.
        switch(animStep)
        {
        case 0:
            {
                handX--;
                handY -= 2;
                if(!exposedFaceDown)
                    handY++;
                int pile = (heldCards[0] & 0x30) >> 4;
                int row;
                for(row = 11; row > -1 && (foundationStacks[pile][row][0] & 1) == 0; row--) {}
                foundationStacks[pile][row + 1][0] = 3;
                foundationStacks[pile][row + 1][1] = heldCards[0];
                heldCards[0] = 0;
                redrawTarget = targetPos;
                redrawBoard();
                targetPos = -1;
                heldCount = 0;
                dragX += 0;
                dragY -= 8;
                targetPos = savedTarget;
                setFaceMood((byte)0);
                break;
            }

        case 1:
            handX--;
            handY -= 2;
            if(!exposedFaceDown)
                handY -= 2;
            redrawBoard();
            dragX += stepX;
            dragY += stepY;
            drawCard((byte)(heldCards[0] - 1), dragX, dragY);
            break;

        case 2:
            handX--;
            handY--;
            if(!exposedFaceDown)
                handY--;
            redrawBoard();
            dragX += stepX;
            dragY += stepY;
            drawCard((byte)(heldCards[0] - 1), dragX, dragY);
            break;

        case 3:
            handX--;
            handY--;
            if(!exposedFaceDown)
                handY--;
            redrawBoard();
            dragX += stepX;
            dragY += stepY;
            drawCard((byte)(heldCards[0] - 1), dragX, dragY);
            break;

        case 4:
            handX--;
            handY--;
            if(!exposedFaceDown)
                handY--;
            redrawBoard();
            dragX += stepX;
            dragY += stepY;
            drawCard((byte)(heldCards[0] - 1), dragX, dragY);
            break;

        case 5:
            showHand = 1;
            handX--;
            handY -= 2;
            dragX += stepX;
            dragY += stepY;
            redrawBoard();
            dragX += stepX;
            dragY += stepY;
            drawCard((byte)(heldCards[0] - 1), dragX, dragY);
            break;

        case 6:
            {
                redrawBoard();
                handX--;
                handY += 0;
                boardGraphics.setClip(handX, handY, 11, 15);
                boardGraphics.drawImage(handImage, handX - --handDropCounter * 11, handY, 20);
                int row;
                for(row = 20; row >= 0 && (tableauPiles[cursorPos][row][0] & 1) == 0; row--) {}
                tableauPiles[cursorPos][row][0] = 0;
                tableauPiles[cursorPos][row][1] = 0;
                // Decides the hand's extra vertical steps in cases 5..0: set when the exposed card
                // is face-down or the column is now empty.
                if(row > 0)
                {
                    if((tableauPiles[cursorPos][row - 1][0] & 2) == 0)
                        exposedFaceDown = true;
                    else
                        exposedFaceDown = false;
                } else
                {
                    exposedFaceDown = true;
                }
                dragX += stepX;
                dragY += stepY;
                drawCard((byte)(heldCards[0] - 1), dragX, dragY);
                boardGraphics.setClip(handX, handY, 11, 15);
                boardGraphics.drawImage(handImage, handX - handDropCounter * 11, handY, 20);
                break;
            }

        case 7:
            redrawBoard();
            handX += 4;
            handY -= 3;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(handImage, handX - handDropCounter++ * 11, handY, 20);
            break;

        case 8:
            redrawBoard();
            handX += 2;
            handY += 6;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(handImage, handX - handDropCounter++ * 11, handY, 20);
            break;

        case 9:
            redrawBoard();
            handX++;
            handY += 4;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(handImage, handX - handDropCounter++ * 11, handY, 20);
            break;

        case 10:
            {
                heldCount = 0;
                redrawTarget = cursorPos;
                showHand = 0;
                redrawBoard();
                int x = handX - 5;
                dragX = x;
                dragStartX = x;
                dragX = x;
                dragStartY = dragY = handY - 7;
                // Seven integer steps cover the path: one in case 6, two in case 5 and one in each
                // of cases 4..1. Example: from x 40 to 107 gives stepX 9, ending at 103 after
                // rounding.
                stepX = (destX - dragStartX) / 7;
                stepY = (destY - dragStartY) / 7;
                boardGraphics.setClip(handX, handY, 11, 15);
                boardGraphics.drawImage(handImage, handX - handDropCounter++ * 11, handY, 20);
                break;
            }

        default:
            break;
        }
        animStep--;
    }

    // Throws the top waste card onto its foundation
    public void drawStockCard()
    {
        // Same throw as drawDragCard, starting from the waste; case 6 removes the top waste card.
        switch(animStep)
        {
        case 0:
            {
                handX--;
                if(!singleWasteCard)
                    handX -= 2;
                int pile = (heldCards[0] & 0x30) >> 4;
                int row;
                for(row = 11; row > -1 && (foundationStacks[pile][row][0] & 1) == 0; row--) {}
                foundationStacks[pile][row + 1][0] = 3;
                foundationStacks[pile][row + 1][1] = heldCards[0];
                heldCards[0] = 0;
                redrawTarget = targetPos;
                redrawBoard();
                targetPos = -1;
                heldCount = 0;
                dragX += 0;
                dragY -= 8;
                targetPos = savedTarget;
                setFaceMood((byte)0);
                break;
            }

        case 1:
            handX--;
            if(!singleWasteCard)
                handX -= 2;
            redrawBoard();
            dragX += stepX;
            dragY += stepY;
            drawCard((byte)(heldCards[0] - 1), dragX, dragY);
            break;

        case 2:
            handX--;
            if(!singleWasteCard)
                handX -= 2;
            redrawBoard();
            dragX += stepX;
            dragY += stepY;
            drawCard((byte)(heldCards[0] - 1), dragX, dragY);
            break;

        case 3:
            handX--;
            redrawBoard();
            dragX += stepX;
            dragY += stepY;
            drawCard((byte)(heldCards[0] - 1), dragX, dragY);
            break;

        case 4:
            handX--;
            if(!singleWasteCard)
                handX--;
            redrawBoard();
            dragX += stepX;
            dragY += stepY;
            drawCard((byte)(heldCards[0] - 1), dragX, dragY);
            break;

        case 5:
            showHand = 1;
            handX--;
            dragX += stepX;
            dragY += stepY;
            if(!singleWasteCard)
                dragX -= 2;
            redrawBoard();
            dragX += stepX;
            dragY += stepY;
            drawCard((byte)(heldCards[0] - 1), dragX, dragY);
            break;

        case 6:
            {
                redrawBoard();
                handX--;
                boardGraphics.setClip(handX, handY, 11, 15);
                boardGraphics.drawImage(handImage, handX - --handDropCounter * 11, handY, 20);
                int i;
                // The top waste card (first face-up slot) is removed and later slots shift down,
                // as in the pick-up.
                for(i = 0; i < 24 && (stock[i][0] & 2) == 0; i++) {}
                for(; i < 23; i++)
                {
                    stock[i][1] = stock[i + 1][1];
                    stock[i][0] = stock[i + 1][0];
                }
                stock[23][1] = 0;
                stock[23][0] = 0;
                if(displayedDraws == 1)
                    singleWasteCard = true;
                else
                    singleWasteCard = false;
                rewindDrawPile();
                redrawTarget = cursorPos;
                dragX += stepX;
                dragY += stepY;
                drawCard((byte)(heldCards[0] - 1), dragX, dragY);
                boardGraphics.setClip(handX, handY, 11, 15);
                boardGraphics.drawImage(handImage, handX - handDropCounter * 11, handY, 20);
                break;
            }

        case 7:
            redrawBoard();
            handX += 4;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(handImage, handX - handDropCounter++ * 11, handY, 20);
            break;

        case 8:
            redrawBoard();
            handX += 2;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(handImage, handX - handDropCounter++ * 11, handY, 20);
            break;

        case 9:
            redrawBoard();
            handX++;
            boardGraphics.setClip(handX, handY, 11, 15);
            boardGraphics.drawImage(handImage, handX - handDropCounter++ * 11, handY, 20);
            break;

        case 10:
            {
                heldCount = 0;
                showHand = 0;
                redrawBoard();
                int x = handX - 5;
                dragX = x;
                dragStartX = x;
                dragX = x;
                dragStartY = dragY = handY - 7;
                stepX = (destX - dragStartX) / 7;
                stepY = (destY - dragStartY) / 7;
                boardGraphics.setClip(handX, handY, 11, 15);
                boardGraphics.drawImage(handImage, handX - handDropCounter++ * 11, handY, 20);
                break;
            }

        default:
            break;
        }
        animStep--;
    }

    // Draws letters, digits, spaces and '-' from the sprite sheet; style 0 is large, otherwise small
    public final void drawDigits(Graphics g, String text, int x, int y, int anchor, int style)
    {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        int clipH = 0;
        int letterSrcX;
        int letterSrcY;
        int digitSrcX;
        int digitSrcY;
        int charWidth;
        int charHeight;
        if(style == 0)
        {
            int largeWidth = 7;
            int largeHeight = 9;
            letterSrcX = 0;
            letterSrcY = 53;
            digitSrcX = 66;
            digitSrcY = 0;
            charWidth = 7;
            charHeight = 9;
        } else
        {
            letterSrcX = 0;
            letterSrcY = 0;
            digitSrcX = 0;
            digitSrcY = 72;
            charWidth = 5;
            charHeight = 6;
        }
        // anchor uses the Graphics constants: RIGHT (8) and HCENTER (1) shift x, BOTTOM (0x20) and
        // VCENTER (2) shift y, each by the length times the glyph size. Example: "123" in small
        // glyphs, RIGHT|TOP at x 107, starts at 92 and draws at 92, 97 and 102.
        if((anchor & 8) != 0)
            x -= length * charWidth;
        if((anchor & 0x20) != 0)
            y -= length * charHeight;
        if((anchor & 2) != 0)
            y -= length * (charHeight >> 1);
        if((anchor & 1) != 0)
            x -= length * (charWidth >> 1);
        // With clipEnabled, each glyph is clipped inside the caller's clip, which is restored at
        // the end; otherwise each glyph replaces the clip.
        if(clipEnabled)
        {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipW = g.getClipWidth();
            clipH = g.getClipHeight();
        }
        for(int idx = 0; idx < length; idx++)
        {
            byte ch = (byte)chars[idx];
            if(clipEnabled)
            {
                g.setClip(clipX, clipY, clipW, clipH);
                g.clipRect(x, y, charWidth, charHeight);
            } else
            {
                g.setClip(x, y, charWidth, charHeight);
            }
            // Letters advance one extra pixel, a space takes 2 fewer pixels than a glyph, and '-'
            // is the glyph after 9. Any other character leaves a blank cell.
            if(ch >= 65 && ch <= 90)
            {
                g.drawImage(spriteSheets[0], x - letterSrcX - (byte)(ch - 65) * charWidth, y - letterSrcY, 20);
                x++;
            } else if(ch >= 48 && ch <= 57)
            {
                g.drawImage(spriteSheets[0], x - digitSrcX - (byte)(ch - 48) * charWidth, y - digitSrcY, 20);
            } else if(ch == 32)
            {
                x -= 2;
            } else if(ch == 45)
            {
                g.drawImage(spriteSheets[0], x - digitSrcX - 10 * charWidth, y - digitSrcY, 20);
            }
            x += charWidth;
        }
        if(clipEnabled)
            g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Same drawing, clipped inside the current clip for this call only.
     */
    public void drawDigits(Graphics g, String text, int x, int y, int anchor, int style, boolean clipEnabled)
    {
        this.clipEnabled = clipEnabled;
        drawDigits(g, text, x, y, anchor, style);
        this.clipEnabled = false;
    }

    /**
     * Draws a table row at y = offsetY + 30 inside the 100x88 list box; offsets past 140 are
     * skipped. Columns: rank, name, score, then draw-mode and timer icons from the stored flags.
     */
    public void drawHighscoreRow(int row, int offsetY)
    {
        if(offsetY > 140)
            return;
        int shiftX;
        int tableOffset;
        if(screenSubState == 11)
        {
            shiftX = 8;
            tableOffset = 0;
        } else
        {
            shiftX = 0;
            tableOffset = 10;
        }
        int y = offsetY + 40 - 10;
        if(highscoreRow == row)
        {
            boardGraphics.setClip(14, 52, 100, 88);
            boardGraphics.clipRect(14, y - 1, 100, 11);
            boardGraphics.setColor(0, 100, 0);
            boardGraphics.fillRect(14, y - 1, 100, 11);
        }
        boardGraphics.setClip(14, 52, 100, 88);
        drawDigits(boardGraphics, Integer.toString(row + 1), shiftX + 27, y, 24, 0, true);
        drawDigits(boardGraphics, highscoreNames[row + tableOffset], shiftX + 29, y, 20, 0, true);
        // Blinking cursor under the letter being edited
        if(highscoreRow == row && (animStep++ & 2) == 2)
        {
            // animStep serves as the blink counter here, stepping once per draw of the edited row,
            // so the cursor shows for two draws out of every four.
            boardGraphics.setClip(14, 52, 100, 88);
            boardGraphics.clipRect(shiftX + 29 + nameCursor * 8, y, 7, 9);
            boardGraphics.setColor(47, 96, 0);
            boardGraphics.fillRect(shiftX + 29 + nameCursor * 8, y, 7, 9);
        }
        boardGraphics.setClip(14, 52, 100, 88);
        drawDigits(boardGraphics, Integer.toString(highscoreValues[row + tableOffset]), shiftX + 81, y, 24, 0, true);
        if((highscoreFlags[row + tableOffset] & 1) == 1)
        {
            boardGraphics.setClip(14, 52, 100, 88);
            boardGraphics.clipRect(shiftX + 87, y, 10, 9);
            boardGraphics.drawImage(spriteSheets[0], shiftX + 87 - 120, y - 18, 20);
        } else
        {
            boardGraphics.setClip(14, 52, 100, 88);
            boardGraphics.clipRect(shiftX + 87, y, 10, 9);
            boardGraphics.drawImage(spriteSheets[0], shiftX + 87 - 120 - 10, y - 18, 20);
        }
        // The timer-off icon is left out of the Vegas table.
        if((highscoreFlags[row + tableOffset] & 4) == 4)
        {
            boardGraphics.setClip(14, 52, 100, 88);
            boardGraphics.clipRect(shiftX + 102, y, 10, 9);
            boardGraphics.drawImage(spriteSheets[0], shiftX + 102 - 140, y - 18, 20);
        } else if(screenSubState != 11)
        {
            boardGraphics.setClip(14, 52, 100, 88);
            boardGraphics.clipRect(shiftX + 102, y, 10, 9);
            boardGraphics.drawImage(spriteSheets[0], shiftX + 102 - 140 - 10, y - 18, 20);
        }
    }

    /**
     * The same flip as animateWasteMove on column flipColumn, over cases 4 down to 0. Case 3 hides
     * the card, 1 makes it face-up, and 0 adds 5 under standard scoring.
     */
    public void animateBack()
    {
        switch(animStep)
        {
        case 0:
            if((optionFlags & 8) == 0)
            {
                score += 5;
                setFaceMood((byte)0);
            }
            redrawBoard();
            break;

        case 1:
            tableauPiles[flipColumn][selectedRow][0] = 3;
            redrawTarget = (byte)flipColumn;
            redrawBoard();
            redrawTarget = -1;
            break;

        case 2:
            redrawBoard();
            boardGraphics.setClip(5 + flipColumn * 17, 27 + selectedRow * 2, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], 5 + flipColumn * 17 - 96, 27 + selectedRow * 2 - 57, 20);
            break;

        case 3:
            tableauPiles[flipColumn][selectedRow][0] = 0;
            redrawTarget = (byte)flipColumn;
            redrawBoard();
            redrawTarget = -1;
            boardGraphics.setClip(5 + flipColumn * 17, 27 + selectedRow * 2, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], 5 + flipColumn * 17 - 80, 27 + selectedRow * 2 - 57, 20);
            break;

        case 4:
            selectedRow = 20;
            while(selectedRow >= 0 && (tableauPiles[flipColumn][selectedRow][0] & 1) == 0)
                selectedRow--;
            flipCardSet = (byte)((tableauPiles[flipColumn][selectedRow][1] & 0x10) >> 4);
            boardGraphics.setClip(5 + flipColumn * 17, 27 + selectedRow * 2, 16, 19);
            boardGraphics.drawImage(cardSets[flipCardSet], 5 + flipColumn * 17 - 112, 27 + selectedRow * 2 - 19, 20);
            break;

        default:
            break;
        }
        animStep--;
    }

    // Moves and draws the falling confetti; positions are 20.12 fixed point
    public void updateParticles()
    {
        long currentTimeMillis = System.currentTimeMillis();
        // elapsed is the frame time in 1/4096 s. Example: 50 ms gives 204, and 18 px/s (73728)
        // then moves 73728 * 204 >> 12 = 3672, about 0.9 pixels.
        int elapsed = ((int)(currentTimeMillis - lastFrameTime) << 12) / 1000;
        boardGraphics.setClip(0, 0, 128, 160);
        boardGraphics.drawImage(wasBackground, 0, 0, 20);
        if((++blinkCounter >> 3 & 1) == 1)
            miscSprite.drawRegion(boardGraphics, winLabelIds[languageIndex], 57, 48);
        int i = 40;
        while(--i >= 0)
        {
            particles[i][0] += particles[i][2] * elapsed >> 12;
            particles[i][1] += particles[i][3] * elapsed >> 12;
            // [5] adds up milliseconds, and every [6] ms the frame [4] steps through 0..4.
            particles[i][5] = (int)(particles[i][5] + (currentTimeMillis - lastFrameTime));
            if(particles[i][5] >= particles[i][6])
            {
                if(++particles[i][4] >= 5)
                    particles[i][4] = 0;
                particles[i][5] -= particles[i][6];
            }
            // Drawn only inside the 128x160 screen (524288 = 128 << 12, 655360 = 160 << 12). Type
            // 0 uses 4-pixel frames and type 1 7-pixel frames, with [7] picking the variant row.
            if(particles[i][1] > 0 && particles[i][1] < 655360 && particles[i][0] > 0 && particles[i][0] < 524288)
            {
                int px = particles[i][0] >> 12;
                int py = particles[i][1] >> 12;
                if(particles[i][8] == 0)
                {
                    boardGraphics.setClip(px, py, 4, 4);
                    boardGraphics.drawImage(spriteSheets[0], px - 93 - particles[i][7] * 20 - particles[i][4] * 4, py - 78, 20);
                    continue;
                }
                if(particles[i][8] == 1)
                {
                    boardGraphics.setClip(px, py, 7, 7);
                    boardGraphics.drawImage(spriteSheets[0], px - 0 - particles[i][7] * 35 - particles[i][4] * 7, py - 85, 20);
                }
                continue;
            }
            // Particles still above the top wait to fall in; any other particle that has left the
            // screen is respawned.
            if(particles[i][1] < 0)
                continue;
            spawnParticle(i);
        }
        lastFrameTime = currentTimeMillis;
    }

    /**
     * Layout: 0 x, 1 y, 2 x speed, 3 y speed (all << 12, speeds per second), 4 frame, 5 ms since
     * the last frame change, 6 frame period, 7 variant 0..2, 8 type. A new particle starts 0..24
     * pixels above the top at x -127..127, drifts -16..16 px/s and falls 18..42 px/s; 60% are type
     * 1, which moves 1.5 times faster.
     */
    public void spawnParticle(int index)
    {
        particles[index][0] = shuffleRandom.nextInt() % 128 << 12;
        particles[index][1] = -(Math.abs(shuffleRandom.nextInt()) % 25) << 12;
        particles[index][2] = shuffleRandom.nextInt() % 5 * 4 << 12;
        particles[index][3] = (Math.abs(shuffleRandom.nextInt()) % 5 + 3) * 6 << 12;
        if(particles[index][3] < 0)
            particles[index][3] = -particles[index][3];
        particles[index][4] = Math.abs(shuffleRandom.nextInt()) % 5;
        particles[index][5] = 0;
        particles[index][6] = 200;
        particles[index][7] = Math.abs(shuffleRandom.nextInt()) % 3;
        if(Math.abs(shuffleRandom.nextInt()) % 100 < 40)
        {
            particles[index][8] = 0;
        } else
        {
            particles[index][8] = 1;
            particles[index][2] = particles[index][2] * 3 / 2;
            particles[index][3] = particles[index][3] * 3 / 2;
        }
    }

    /**
     * Called by the platform when the canvas is shown again. needsFullRedraw makes the intro clear
     * the screen.
     */
    public void showNotify()
    {
        paused = false;
        needsFullRedraw = true;
    }

    /**
     * Called when the canvas is hidden: sound stops, and a running board goes to the pause menu.
     */
    public void hideNotify()
    {
        if((optionFlags & 0x10) != 0)
            midlet.stopSound();
        paused = true;
        pauseGame();
    }

    // Returns the option value string slot for a menu row, or -1 when the row has no value
    public int optionValueIndex(int row)
    {
        // row counts from the menu's first cursor, so pause row 2 is cursor 8, Sound. Sound rows
        // give 5 when on and 4 when off, the timer row gives 6 under Vegas, and the language row
        // gives 7 + languageIndex.
        if(screenSubState == 1 && row == 8 - menuRanges[screenSubState][0])
        {
            if((optionFlags & 0x10) != 0)
                return 5;
            return 4;
        }
        if(screenSubState == 2)
        {
            if(row == 11 - menuRanges[screenSubState][0])
            {
                if((optionFlags & 8) != 0)
                    return 0;
                return 1;
            }
            if(row == 12 - menuRanges[screenSubState][0])
            {
                if((optionFlags & 1) != 0)
                    return 2;
                return 3;
            }
            if(row == 13 - menuRanges[screenSubState][0])
            {
                if((optionFlags & 8) != 0)
                    return 6;
                if((optionFlags & 4) != 0)
                    return 5;
                return 4;
            }
            if(row == 14 - menuRanges[screenSubState][0])
            {
                if((optionFlags & 0x10) != 0)
                    return 5;
                return 4;
            }
            if(row == 15 - menuRanges[screenSubState][0])
                return languageIndex + 7;
        }
        return -1;
    }

    public void setSoftkeyLabels(String left, String right)
    {
        // Stored only; drawSoftkeys draws them at the end of paint, and most screens set them
        // every frame.
        leftLabel = left;
        rightLabel = right;
    }

    /**
     * "Arrow" draws a small arrow at the bottom right and nothing else. Otherwise both labels are
     * drawn in the soft-key font, the right one aligned to the right.
     */
    public void drawSoftkeys(Graphics g)
    {
        if(rightLabel.equals("Arrow"))
        {
            g.setClip(116, 153, 7, 4);
            g.drawImage(spriteSheets[0], 89, 75, 20);
            return;
        }
        fontRenderer.selectFont(3);
        fontRenderer.drawText(g, rightLabel, 128 - fontRenderer.textWidth(rightLabel) - 1, 146);
        fontRenderer.drawText(g, leftLabel, 0, 146);
        fontRenderer.selectFont(0);
    }

    /**
     * Places the selector for the current menu, with rows 13 pixels apart and the block centred on
     * y 114. Example: the 6-row main menu gives menuTopY 114 - 39 = 75, and cursor 2 a target of
     * 75 - 3 + 26 = 98. snap jumps there at once; otherwise paint eases toward it. The width
     * covers the label only.
     */
    private void updateMenuSelector(boolean snap)
    {
        menuTopY = 114 - menuLabels[screenSubState].length * 13 / 2;
        selectorTargetY = -3 + menuTopY + (menuCursor - menuRanges[screenSubState][0]) * 13;
        selectorWidth = fontRenderer.fonts[4].stringWidth(stringTable[menuItemStrIds[menuCursor]]);
        if(snap)
            selectorY = selectorTargetY;
    }

    // Builds random line extents for the intro's horizontal bands
    public static void initStars()
    {
        int index = 0;
        for(int band = 0; band < 8; band++)
        {
            for(int line = 0; line < 20; line++)
            {
                int distance = line - 10;
                if(distance < 0)
                    distance = -distance;
                int curve = distance * distance;
                starData[index++] = Math.abs(starRandom.nextInt() % 50) + band * 20 + curve;
                starData[index++] = Math.abs(starRandom.nextInt() % 50) + band * 20 + curve;
            }
        }
    }

    /**
     * Draws the first bands bands over the same 20 rows from y 70, each in its introColors entry,
     * later bands over earlier ones. spread * 10 widens every line on both sides, and a line whose
     * ends cross is skipped.
     */
    public static void drawStarLines(int bands, int spread)
    {
        int index = 0;
        for(int band = 0; band < bands; band++)
        {
            currentGraphics.setColor(introColors[band]);
            for(int line = 0; line < 20; line++)
            {
                int left = starData[index++] - spread * 10;
                int right = 128 - starData[index++] + spread * 10;
                if(left < right)
                    currentGraphics.drawLine(left, 70 + line, right, 70 + line);
            }
        }
    }

    /**
     * Intro frame introFrame. Frame 5 clears the screen and builds the bands. Frames 6..9 show 2,
     * 4, 6, 8 bands narrowing (spread 14, 10, 6, 2), and 10..13 show them widening again (spread
     * 2, 4, 6, 8). Frame 14 draws the logo centred at (64, 80); later frames keep the picture.
     */
    public static void drawIntro()
    {
        if(introFrame == 5 || needsFullRedraw)
        {
            currentGraphics.setColor(0);
            currentGraphics.fillRect(0, 0, 128, 160);
        }
        if(introFrame == 5)
            initStars();
        if(introFrame >= 6 && introFrame <= 14)
        {
            currentGraphics.setColor(0);
            currentGraphics.fillRect(0, 60, 128, 40);
        }
        if(introFrame >= 6 && introFrame <= 9)
        {
            int bands = (introFrame - 5) * 2;
            drawStarLines(bands, 2 * (9 - bands));
        }
        if(introFrame >= 10 && introFrame <= 13)
        {
            int bands = (introFrame - 9) * 2;
            drawStarLines(bands, bands);
        }
        if(introFrame == 14)
            currentGraphics.drawImage(publisherLogo, 64, 80, 2 | 1);
    }
}
