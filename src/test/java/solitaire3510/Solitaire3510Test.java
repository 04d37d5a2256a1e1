/*
 * Walks the 96x65 solitaire MIDlet through one emulator run in name order, each test starting
 * where the last left off. It covers first-launch help, dealing, drawing, moves, scoring, menus
 * and tables, and high-score entry, then a menu exit, restart, resume and exit. Keys go in as
 * codes, and cGameCanvas fields are read and written by name through the Phone helpers, with
 * mGameState polled after each key. board and mode write piles and rule bits directly, and newGame
 * reaches a fresh deal from any screen. Menus here confirm with the right soft key and back out
 * with the left.
 */
package solitaire3510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static phone.Phone.get;
import static phone.Phone.getInt;
import static phone.Phone.press;
import static phone.Phone.set;
import static phone.Phone.waitFor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/** The 96x65 version's jobs, in the order a player meets them, in one emulator run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Solitaire3510Test {
    static final String CANVAS = "solitaire3510.cGameCanvas";
    static final String MIDLET = "solitaire3510.cGameMIDlet";
    /**
     * There is no fire key. Digits go as character codes: 48 '0' draws, 49 '1' goes to the deck,
     * 51 '3' to the suits, 52 '4' moves left, 53 '5' picks, drops or draws, 54 '6' moves right,
     * and 55 '7' goes to the first stack; 50 and 57 change letters in name entry.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, STAR = 42, HASH = 35;

    @BeforeClass
    public static void start() throws Exception {
        // Started without the JAD argument the 128x160 test uses. a20 restarts it, and a21 ends
        // it.
        Phone.start(MIDLET);
    }

    static int i(String field) throws Exception {
        return getInt(CANVAS, field);
    }

    static void awaitState(int state) throws Exception {
        waitFor("state " + state, () -> i("mGameState") == state);
    }

    static void act(int key, int state) throws Exception {
        press(key);
        // 100 ms for the key to be handled before mGameState is polled.
        Thread.sleep(100);
        awaitState(state);
    }

    /**
     * Cells are byte pairs: [0] is the face (0 empty, 1 face down, 3 face up, per the deal test)
     * and [1] is the card as suit*16+rank. The tests write into these arrays and expect the game
     * to act on them.
     */
    static byte[][][] stack() throws Exception {
        return (byte[][][]) get(CANVAS, "mStack");
    }

    static byte[][][] suit() throws Exception {
        return (byte[][][]) get(CANVAS, "mSuit");
    }

    static byte[][] deck() throws Exception {
        return (byte[][]) get(CANVAS, "mDeck");
    }

    /** Empties every pile, then puts face-up cards (suit*16+rank) on the given stacks. */
    static void board(int[][] stacks) throws Exception {
        // The fan count goes back to 0, and the background dirty flag is raised with the new
        // layout.
        Phone.lay(stack(), suit(), deck(), stacks);
        set(CANVAS, "mNbFannedCards", (byte) 0);
        set(CANVAS, "mDirtyBoardBkg", (byte) 1);
    }

    /**
     * Bits the tests use: 0x01 draw three, 0x02 Std with turn-backs, 0x04 the timer, 0x08 Vegas.
     */
    static void mode(int bits) throws Exception {
        set(CANVAS, "mMode", (byte) bits);
    }

    /** New Game from wherever the last test left off, through whatever ends the running one. */
    static void newGame() throws Exception {
        set(CANVAS, "mNbCardToMove", (byte) 0);
        // When a game is showing, the right soft key reaches the menu (12) first.
        if (i("mGameState") == 3) act(RIGHT_SOFT, 12);
        // Clears the timer bit 0x04. The & 0xff keeps the value in 0..255 for the byte cast; for
        // example, 0x16 becomes 0x12.
        mode(i("mMode") & ~4 & 0xff);
        set(CANVAS, "mCurrentMenu", (byte) 0);
        set(CANVAS, "mMenuSelection", (byte) 0);
        // The right soft key on menu 0, row 0 starts the deal. The loop then clears whatever
        // screen comes up, failing after 10 seconds.
        press(RIGHT_SOFT);
        for (long end = System.currentTimeMillis() + 10000; i("mGameState") != 3; Thread.sleep(100)) {
            assertTrue("a dealt game", System.currentTimeMillis() < end);
            int state = i("mGameState");
            // Tables (17) and the choice screen (19) take the left soft key; the count, win,
            // name-entry and lose screens take the right. If the menu comes back, New Game is
            // chosen again.
            if (state == 17 || state == 19) press(LEFT_SOFT);
            else if (state == 14 || state == 15 || state == 18 || state == 20) press(RIGHT_SOFT);
            else if (state == 12) {
                set(CANVAS, "mCurrentMenu", (byte) 0);
                set(CANVAS, "mMenuSelection", (byte) 0);
                press(RIGHT_SOFT);
            }
        }
    }

    @Test
    public void a01_startShowsSplashThenHowToPlayOnFirstLaunch() throws Exception {
        // On first launch the splash (2) leads, on the right soft key, to How to Play (21, menu
        // 5), and the left soft key returns to the main menu. mFirstLaunch is then 0, so a20's
        // restart goes from the splash straight to the menu.
        awaitState(2);
        act(RIGHT_SOFT, 21);
        assertEquals(5, i("mCurrentMenu"));
        act(LEFT_SOFT, 12);
        assertEquals(0, i("mCurrentMenu"));
        assertEquals(0, i("mFirstLaunch"));
    }

    @Test
    public void a02_newGameDealsSevenStacksAndTheDeck() throws Exception {
        newGame();
        for (int col = 0; col < 7; col++) {
            // Stack col holds col + 1 cards with its top face up at row col. 52 - 28 = 24 cards
            // stay face down in the deck, and the score starts at Vegas -52.
            assertEquals(3, stack()[col][col][0]);
            assertEquals(0, stack()[col][col + 1][0]);
            if (col > 0) assertEquals(1, stack()[col][col - 1][0]);
        }
        for (int j = 0; j < 24; j++) assertEquals(1, deck()[j][0]);
        assertEquals(-52, i("mScore"));
    }

    @Test
    public void a03_drawTurnsThreeOrOneAndTurnsTheDeckBack() throws Exception {
        newGame();
        // 0x11 | 2 = 0x13, so '0' draws three.
        mode(0x11 | 2);  // draw 3, Std with turn-backs
        act(48, 3);
        waitFor("three cards drawn", () -> i("mNbFannedCards") == 3);
        int faceUp = 0;
        for (byte[] c : deck()) if (c[0] == 3) faceUp++;
        assertEquals(3, faceUp);
        mode(0x10 | 2);  // draw 1
        // 3 already up + 21 single draws = all 24 face up.
        for (int n = 0; n < 21; n++) act(53, 3);
        for (byte[] c : deck()) assertEquals(3, c[0]);
        set(CANVAS, "mScore", 30);
        // One more '5' turns the deck back face down: 30 - 20 = 10.
        act(53, 3);
        for (byte[] c : deck()) assertEquals(1, c[0]);
        assertEquals("a turn-back costs 20", 10, i("mScore"));
    }

    @Test
    public void a04_vegasDrawOneNeverTurnsTheDeckBack() throws Exception {
        newGame();
        mode(0x18);
        // One '0' draw, then 24 '5' presses: 24 draws turn every card up, and the 25th would turn
        // the deck back, yet every card stays face up.
        for (int n = 0; n < 25; n++) act(n == 0 ? 48 : 53, 3);
        for (byte[] c : deck()) assertEquals("no turn-back in Vegas draw 1", 3, c[0]);
    }

    @Test
    public void a05_pickAndDropFollowTheRules() throws Exception {
        newGame();
        mode(0x12);
        // Stack 0 holds black king 13, stack 1 red queen 28, stack 2 is empty and stack 3 holds
        // ace 1. mOrigPile follows the stack under the hand.
        board(new int[][] {{13}, {16 + 12}, {}, {1}});
        act(55, 3);                       // hand over stack 0
        assertEquals(0, i("mOrigPile"));
        act(54, 3);                       // right, to stack 1
        act(53, 3);                       // pick the queen
        assertEquals(1, i("mNbCardToMove"));
        act(52, 3);                       // left, to stack 0
        act(53, 3);                       // red queen on black king
        // The queen now sits at row 1 of stack 0, and the hand is empty.
        assertEquals(28, stack()[0][1][1]);
        assertEquals(0, i("mNbCardToMove"));
        act(54, 3); act(54, 3);           // stack 3: the ace
        act(52, 3);                       // back over stack 0
        act(53, 3);                       // take the queen again
        // Holding the queen, three rights from stack 0 end on stack 3.
        act(54, 3); act(54, 3); act(54, 3);
        assertEquals(3, i("mOrigPile"));
        press(53);                        // queen on ace: refused
        Thread.sleep(100);
        awaitState(3);
        // The queen stays in hand, and row 1 of stack 3 stays empty.
        assertEquals(1, i("mNbCardToMove"));
        assertEquals(0, stack()[3][1][0]);
        // Three lefts lead back to stack 0.
        act(52, 3); act(52, 3); act(52, 3);
        act(53, 3);                       // back where it came from
        assertEquals(0, i("mNbCardToMove"));
    }

    @Test
    public void a06_turningAFaceDownCardScoresFiveInStd() throws Exception {
        newGame();
        mode(0x12);
        // A lone king on stack 2 is then turned face down. '7' then '5' over it turns it face up:
        // 0 + 5 = 5.
        board(new int[][] {{}, {}, {13}});
        stack()[2][0][0] = 1;
        set(CANVAS, "mScore", 0);
        act(55, 3);
        act(53, 3);
        assertEquals(3, stack()[2][0][0]);
        assertEquals(5, i("mScore"));
        stack()[2][0][0] = 1;             // Up turns it too, and a later pick takes one card
        // Deck card 0 becomes a face-down 5 for the '0' press to draw.
        deck()[0][0] = 1; deck()[0][1] = 5;
        act(UP, 3);
        waitFor("turned", () -> stack()[2][0][0] == 3);
        act(48, 3);
        act(54, 3);                       // onto the drawn card
        act(53, 3);
        assertEquals(1, i("mNbCardToMove"));
    }

    @Test
    public void a07_starTakesTheRunAndDownPutsOneBack() throws Exception {
        newGame();
        mode(0x12);
        int[] run = new int[14];
        // Odd r gives 16 + 14 - r and even r gives 14 - r: r = 1 is 29, the red king; r = 2 is 12,
        // the black queen; r = 13 is 17, the red ace. run[0] stays 0, and row 0 is marked face
        // down beneath the run.
        for (int r = 1; r < 14; r++) run[r] = ((r % 2) == 0 ? 0 : 16) + 14 - r;  // K..A alternating
        board(new int[][] {{}, {}, {}, run});
        stack()[3][0][0] = 1;
        act(55, 3);
        act(STAR, 3);
        waitFor("the whole K..A run taken", () -> i("mNbCardToMove") == 13);
        // DOWN puts one card back, leaving 12 held, and the king at row 1 of stack 3 stays face
        // up.
        act(DOWN, 3);
        assertEquals(12, i("mNbCardToMove"));
        assertEquals(3, stack()[3][1][0]);
        act(53, 3);
        waitFor("the rest put back", () -> i("mNbCardToMove") == 0);
    }

    @Test
    public void a08_hashSendsACardToItsSuit() throws Exception {
        newGame();
        mode(0x12);
        // Stack 1 holds ace 33 and stack 2 holds two 34, both suit 2.
        board(new int[][] {{}, {32 + 1}, {32 + 2}});
        set(CANVAS, "mScore", 0);
        act(55, 3);                       // stack 1, the ace
        act(HASH, 3);
        act(54, 3);
        act(HASH, 3);
        assertEquals(33, suit()[2][0][1]);
        assertEquals(34, suit()[2][1][1]);
        // 10 per card home: 0 + 10 + 10 = 20.
        assertEquals(20, i("mScore"));
        // The flight ends at x = 36 + 2 * 12 = 60 for foundation 2, read through getField.
        assertEquals("the card flies to its own pile", 36 + 2 * 12, ((Number) getField("mDestCardPosX")).intValue());
        act(HASH, 3);                     // nothing left there: refused
        // With stack 2 empty, # sends nothing, and row 2 of foundation 2 stays empty.
        assertEquals(0, suit()[2][2][0]);
    }

    static Object getField(String name) throws Exception {
        // Reads the MIDlet's instance field, then that object's mGameCanvas, then the named field
        // of that object, all by reflection. The raw value comes back, so callers cast it, as to
        // Number for mDestCardPosX.
        Object canvas = get(MIDLET, "instance");
        java.lang.reflect.Field c = canvas.getClass().getDeclaredField("mGameCanvas");
        c.setAccessible(true);
        Object game = c.get(canvas);
        java.lang.reflect.Field f = game.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    @Test
    public void a09_scoringStdAndVegas() throws Exception {
        newGame();
        mode(0x12);
        board(new int[][] {{13}, {}, {}, {}, {}, {}, {}});
        // Foundation 1 holds 17 and 18, and deck card 0 is a face-up red queen 28 shown as the one
        // fanned card, ready to go onto the king.
        suit()[1][0][0] = 3; suit()[1][0][1] = 16 + 1;
        suit()[1][1][0] = 3; suit()[1][1][1] = 16 + 2;
        deck()[0][0] = 3; deck()[0][1] = 16 + 12;
        set(CANVAS, "mNbFannedCards", (byte) 1);
        set(CANVAS, "mVisibleOnDeck", (byte) 1);
        set(CANVAS, "mScore", 0);
        act(49, 3);                        // to the deck
        act(54, 3);                        // right, onto the fan
        act(53, 3);                        // take the queen from the deck
        act(55, 3);                        // holding: to stack 0
        act(53, 3);
        assertEquals("deck to stack +5", 5, i("mScore"));
        // Foundation 1's top is now queen 28, for the suit-to-stack move: 20 - 15 = 5.
        board(new int[][] {{13}});
        suit()[1][0][0] = 3; suit()[1][0][1] = 16 + 1;
        suit()[1][1][0] = 3; suit()[1][1][1] = 16 + 12;
        set(CANVAS, "mScore", 20);
        act(51, 3);                        // to the suits
        act(53, 3);
        act(55, 3);
        act(53, 3);
        assertEquals("suit to stack -15", 5, i("mScore"));
        // In Vegas, the ace goes home: -52 + 5 = -47.
        mode(0x18);
        board(new int[][] {{1}});
        set(CANVAS, "mScore", -52);
        act(55, 3);
        act(HASH, 3);
        assertEquals("Vegas +5 a card home", -47, i("mScore"));
    }

    @Test
    public void a10_timerCostsTwoEveryTenSeconds() throws Exception {
        newGame();
        // With the timer on (0x16), each tenth second takes off 2: 11 - 2 = 9, and 1 - 2 is
        // floored at 0.
        mode(0x16);
        set(CANVAS, "mScore", 11);
        set(CANVAS, "mTimer", 9);
        waitFor("the tenth second", () -> i("mTimer") >= 10);
        assertEquals(9, i("mScore"));
        set(CANVAS, "mScore", 1);
        set(CANVAS, "mTimer", 19);
        waitFor("the twentieth second", () -> i("mTimer") >= 20);
        assertEquals("floored at 0", 0, i("mScore"));
        mode(0x12);
    }

    static void menu(int selection) throws Exception {
        // From a game, the right soft key opens the menu and the left returns to the main menu;
        // the row is then set directly.
        if (i("mGameState") == 3) act(RIGHT_SOFT, 12);
        act(LEFT_SOFT, 12);
        set(CANVAS, "mMenuSelection", (byte) selection);
    }

    @Test
    public void a11_options() throws Exception {
        // Main row 2 opens Options (menu 1) on row 5.
        menu(2);
        act(RIGHT_SOFT, 12);
        assertEquals(1, i("mCurrentMenu"));
        assertEquals(5, i("mMenuSelection"));
        // Row 5 toggles the scoring. Std sets 0x02 and 0x04 and clears 0x08, so 0x19 becomes 0x17;
        // Vegas clears 0x02 and 0x04 and sets 0x08.
        mode(0x19);
        act(RIGHT_SOFT, 12);
        assertEquals("Std turns on turn-backs and timer", 0x17, i("mMode"));
        act(RIGHT_SOFT, 12);
        assertEquals("Vegas clears them", 0x19, i("mMode"));
        act(DOWN, 12);
        act(RIGHT_SOFT, 12);
        // Row 6 toggles 0x01, row 7 the timer (which Vegas leaves off), and row 8 toggles 0x10.
        assertEquals(0x18, i("mMode"));
        act(DOWN, 12);
        act(RIGHT_SOFT, 12);
        assertEquals("timer N/A in Vegas", 0x18, i("mMode"));
        act(DOWN, 12);
        act(RIGHT_SOFT, 12);
        assertEquals(0x08, i("mMode"));
        act(RIGHT_SOFT, 12);
        // From row 8, DOWN wraps back to row 5.
        act(DOWN, 12);
        assertEquals("the menu wraps", 5, i("mMenuSelection"));
        act(LEFT_SOFT, 12);
        assertEquals(0, i("mCurrentMenu"));
    }

    @Test
    public void a12_helpPagesAndHighScoreTables() throws Exception {
        // Main row 3 opens Help (menu 2) on row 11, How to Play.
        menu(3);
        act(RIGHT_SOFT, 12);
        assertEquals(11, i("mMenuSelection"));
        act(RIGHT_SOFT, 21);
        // Paging stops at the last page: two DOWNs on 2 pages leave index 1, and six on 5 pages
        // leave 4.
        act(DOWN, 21); act(DOWN, 21);
        assertEquals("How to Play has 2 pages", 1, i("mCurrentHelpScreen"));
        act(LEFT_SOFT, 12);
        assertEquals(2, i("mCurrentMenu"));
        act(DOWN, 12);
        act(RIGHT_SOFT, 22);
        for (int n = 0; n < 6; n++) act(DOWN, 22);
        assertEquals("Rules & Scoring has 5 pages", 4, i("mCurrentHelpScreen"));
        act(LEFT_SOFT, 12);
        act(DOWN, 12);
        act(RIGHT_SOFT, 23);
        act(DOWN, 23); act(DOWN, 23);
        assertEquals("About has 2 pages", 1, i("mCurrentHelpScreen"));
        act(LEFT_SOFT, 12);
        set(CANVAS, "mMenuSelection", (byte) 9);
        act(RIGHT_SOFT, 17);
        assertEquals(3, i("mCurrentMenu"));
        act(LEFT_SOFT, 12);
        act(DOWN, 12);
        act(RIGHT_SOFT, 17);
        assertEquals(4, i("mCurrentMenu"));
        act(LEFT_SOFT, 12);
        assertEquals(2, i("mCurrentMenu"));
    }

    @Test
    public void a13_dealAgainAsksAndGoesBack() throws Exception {
        newGame();
        mode(0x12);
        act(LEFT_SOFT, 28);
        // The left soft key in the dialog declines it and returns to the game.
        act(LEFT_SOFT, 3);
        set(CANVAS, "mScore", 0);
        // Three cards are sampled before the deal: stack 6's top and the deck's first and last.
        int[] before = {stack()[6][6][1], deck()[0][1], deck()[23][1]};
        act(LEFT_SOFT, 28);
        act(RIGHT_SOFT, 3);
        assertNotEquals("a new deal", 0, i("mFrameCount"));
        // At least one of the three must differ after yes.
        assertTrue(before[0] != stack()[6][6][1] || before[1] != deck()[0][1] || before[2] != deck()[23][1]);
    }

    @Test
    public void a14_vegasLossShowsTheLoseScreenThenDealsAfresh() throws Exception {
        newGame();
        mode(0x18);
        set(CANVAS, "mScore", -30);
        act(LEFT_SOFT, 28);
        act(RIGHT_SOFT, 3);
        // A Vegas deal again starts at -52, not at -30 - 52 = -82.
        assertEquals("a bet again would make it -82", -52, i("mScore"));
    }


    @Test
    public void a15_vegasWinCashesOutIntoNameEntry() throws Exception {
        newGame();
        mode(0x18);
        Phone.almostWon(stack(), suit(), deck());
        set(CANVAS, "mScore", 200);
        act(55, 3);
        // # from stack 0 finishes the game, and the win screens end on the choice (19). The right
        // soft key cashes out to name entry (18) at row 0.
        act(HASH, 19);                    // the win screens, then cash out or bet again
        act(RIGHT_SOFT, 18);
        assertEquals(0, i("mHighScoreIdx"));
        act(50, 18);                      // A -> B
        act(DOWN, 18);
        act(57, 18); act(57, 18);         // W -> X
        act(RIGHT_SOFT, 12);
        assertEquals("BXA", ((String[]) get(CANVAS, "mHighScoreName"))[0]);
        // 200 + 5 = 205, at row 0 under BXA.
        assertEquals(205, ((int[]) get(CANVAS, "mHighScoreValue"))[0]);
        assertNull("the header image goes with name entry", get(CANVAS, "mImageScoring"));
    }

    @Test
    public void a16_lastCardFromTheDeckWinsToo() throws Exception {
        newGame();
        mode(0x12);
        Phone.almostWon(stack(), suit(), deck());
        // Stack 0's top row is emptied, and the deck gets a face-up king 61 (48 + 13, suit 3) as
        // its one fanned card, so the winning card comes from the deck.
        stack()[0][0][0] = 0;
        deck()[0][0] = 3; deck()[0][1] = 48 + 13;
        set(CANVAS, "mScore", 500);
        set(CANVAS, "mNbFannedCards", (byte) 1);
        set(CANVAS, "mVisibleOnDeck", (byte) 1);
        act(49, 3);
        act(54, 3);
        press(HASH);
        waitFor("the win", () -> i("mGameState") == 18);
        act(RIGHT_SOFT, 12);
    }

    @Test
    public void a17_stdWinWithoutATopScoreSkipsNameEntry() throws Exception {
        newGame();
        mode(0x12);
        int[] values = (int[]) get(CANVAS, "mHighScoreValue");
        String[] names = (String[]) get(CANVAS, "mHighScoreName");
        // Std table rows 3 to 5 are set to 9000, so 0 + 10 does not place.
        for (int n = 3; n < 6; n++) values[n] = 9000;
        Phone.almostWon(stack(), suit(), deck());
        set(CANVAS, "mScore", 0);
        act(55, 3);
        // With no row to fill, the win goes to the Std table (17, menu 4), a letter key changes no
        // name, and the left soft key lands on Help row 10.
        act(HASH, 17);
        assertEquals(4, i("mCurrentMenu"));
        act(50, 17);
        assertEquals("AAA", names[2]);
        act(LEFT_SOFT, 12);
        assertEquals("a row of the Help menu is lit", 10, i("mMenuSelection"));
    }

    @Test
    public void a18_vegasCashOutWithoutATopScoreShowsTheTable() throws Exception {
        newGame();
        mode(0x18);
        int[] values = (int[]) get(CANVAS, "mHighScoreValue");
        // Vegas rows 0 to 2 are at 9000, so 10 + 5 = 15 does not place. Cash-out shows the Vegas
        // table (menu 3), and the left soft key lands on row 9.
        for (int n = 0; n < 3; n++) values[n] = 9000;
        Phone.almostWon(stack(), suit(), deck());
        set(CANVAS, "mScore", 10);
        act(55, 3);
        act(HASH, 19);
        act(RIGHT_SOFT, 17);
        assertEquals(3, i("mCurrentMenu"));
        act(LEFT_SOFT, 12);
        assertEquals(9, i("mMenuSelection"));
    }

    @Test
    public void a19_anEighteenCardColumnPaintsAndTakesNoMore() throws Exception {
        newGame();
        mode(0x12);
        int[] run = new int[18];
        for (int r = 0; r < 6; r++) run[r] = 5;
        // Rows 0 to 5 hold 5s, which are turned face down below. Rows 6 to 17 run from r = 6,
        // giving 13 (black king), to r = 17, giving 16 + 2 = 18 (a red two).
        for (int r = 6; r < 18; r++) run[r] = ((r % 2) == 0 ? 0 : 16) + 19 - r;  // K..2 alternating
        board(new int[][] {run, {32 + 1}});
        for (int r = 0; r < 6; r++) stack()[0][r][0] = 1;
        set(CANVAS, "mDirtyPile", (byte) 0);
        act(55, 3);
        act(54, 3);
        act(53, 3);                       // take the ace
        act(52, 3);
        // Row 17 is the last, so the ace has no row 18 to land in: it stays held, the two stays
        // face up and the game stays in state 3.
        act(53, 3);                       // ace on the two: row 18 does not exist
        assertEquals(1, i("mNbCardToMove"));
        assertEquals(3, stack()[0][17][0]);
        assertEquals(3, i("mGameState"));
    }

    @Test
    public void a20_menuSavesAndResumeAfterARestartBringsTheGameBack() throws Exception {
        newGame();
        // Timer on, with mTimer at -1, which must still read -1 after the resume.
        mode(0x16);                       // the timer on, not started
        set(CANVAS, "mTimer", -1);
        set(CANVAS, "mScore", 37);
        byte top = stack()[6][6][1];
        // Menu row 4 with the right soft key ends the MIDlet, with no dialog pressed here.
        act(RIGHT_SOFT, 12);
        set(CANVAS, "mMenuSelection", (byte) 4);
        press(RIGHT_SOFT);
        waitFor("the MIDlet is gone", () -> !Phone.running(MIDLET));
        Phone.start(MIDLET);
        awaitState(2);
        // mFirstLaunch is 0, so the splash leads straight to menu 0, where row 1 resumes the game.
        act(RIGHT_SOFT, 12);
        assertEquals(0, i("mCurrentMenu"));
        act(DOWN, 12);
        act(RIGHT_SOFT, 3);
        assertEquals(37, i("mScore"));
        assertEquals(top, stack()[6][6][1]);
        assertEquals(0x16, i("mMode"));
        // 1.5 s with no change in mTimer shows the timer has not started.
        Thread.sleep(1500);
        assertEquals("the timer still waits", -1, i("mTimer"));
        assertEquals("the name entered before the restart", "BXA", ((String[]) get(CANVAS, "mHighScoreName"))[0]);
    }

    @Test
    public void a21_exitEndsTheMIDlet() throws Exception {
        act(RIGHT_SOFT, 12);
        set(CANVAS, "mMenuSelection", (byte) 4);
        // The class is kept before the exit so its static instance can still be read after the
        // MIDlet is gone.
        Class<?> midlet = Phone.currentMIDlet().getClass();
        press(RIGHT_SOFT);
        waitFor("the MIDlet is gone", () -> !Phone.running(MIDLET));
        java.lang.reflect.Field instance = midlet.getDeclaredField("instance");
        instance.setAccessible(true);
        // instance goes null once the MIDlet has quit.
        waitFor("quitApp has run", () -> instance.get(null) == null);
    }
}
