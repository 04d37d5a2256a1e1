/*
 * Drives the Siemens build of the game through MicroEmulator as JUnit tests that share one
 * emulator run. The tests run in name order, so each one starts from the screen, board and records
 * the last one left. Helpers read and write the game class's static fields through Phone. act
 * presses a key, then polls the state field until it reaches the expected value. board and options
 * rewrite the piles and option bits directly, and newGame steps through any leftover screen to a
 * fresh deal. Each card is a two-byte cell: the first byte is 0 for empty, 1 for face-down and 3
 * for face-up, and the second byte is suit*16+rank.
 */
package Solitaire;

import static org.junit.Assert.assertEquals;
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
import org.microemu.MIDletBridge;

import phone.Phone;

/** The Siemens version's jobs, in the order a player meets them, in one emulator run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SiemensTest {
    /**
     * GAME is the class whose static fields hold the board, state, score and menu, MIDLET is the
     * class the emulator starts, and DEVICE is the device description passed to the emulator.
     */
    static final String GAME = "Solitaire.SGame";
    static final String MIDLET = "Solitaire.cGameMIDlet";
    static final String DEVICE = "org/microemu/device/default/siemens.xml";
    /**
     * These are raw codes passed to keyPressed; the digit keys used elsewhere are their character
     * codes, 48 for 0 through 57 for 9.
     */
    static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, UP = -59, DOWN = -60, END = -12;

    @BeforeClass
    public static void start() throws Exception {
        // Starts the MIDlet once for the whole class; a14 and a15 end it and start it again
        // themselves.
        Phone.start(MIDLET, "--device", DEVICE);
    }

    static int i(String field) throws Exception {
        // Widens whatever numeric field the game uses (byte, short or int) to an int through
        // Phone.getInt.
        return getInt(GAME, field);
    }

    static void awaitState(int state) throws Exception {
        // Fails once Phone.waitFor's ten-second limit passes without the state matching.
        waitFor("state " + state, () -> i("state") == state);
    }

    static void act(int key, int state) throws Exception {
        press(key);
        // The pause gives the game's own thread time to handle the key before polling. Most keys
        // leave the state at 3 or 12, so without it the check could pass on the state the game was
        // already in.
        Thread.sleep(150);
        awaitState(state);
    }

    static byte[][][] tableau() throws Exception {
        // Returns the live array, so writes through it change the running game's board.
        return (byte[][][]) get(GAME, "tableau");
    }

    static byte[][][] foundation() throws Exception {
        return (byte[][][]) get(GAME, "foundation");
    }

    static byte[][] stock() throws Exception {
        return (byte[][]) get(GAME, "stock");
    }

    /** Empties every pile, then puts face-up cards (suit*16+rank) on the given columns. */
    static void board(int[][] columns) throws Exception {
        Phone.lay(tableau(), foundation(), stock(), columns);
        set(GAME, "redrawFlag", (byte) 1);
    }

    /**
     * Writes the option bits whole. Going by the tests' own comments and checks, 0x01 means draw
     * three, 0x02 the standard game with recycling, 0x04 the timer and 0x08 Vegas.
     */
    static void options(int bits) throws Exception {
        set(GAME, "options", (byte) bits);
    }

    /**
     * Keeps menuId in step with the cursor: cursors 0 to 4 belong to menu 0, 5 to 9 to menu 1, and
     * 10 up to menu 2, so menu(7) gives menuId 1.
     */
    static void menu(int cursor) throws Exception {
        set(GAME, "menuCursor", (byte) cursor);
        set(GAME, "menuId", (byte) (cursor < 5 ? 0 : cursor < 10 ? 1 : 2));
    }

    /** New Game from the main menu, through whatever ends the running game. */
    static void newGame() throws Exception {
        set(GAME, "handSize", (byte) 0);
        // From play (state 3), the right soft key first leaves for the menu (state 12) before the
        // options change.
        if (i("state") == 3) act(RIGHT_SOFT, 12);
        // Clears bit 4 so each new game starts with the timer off; the & 0xff keeps the value in
        // byte range for the cast in options.
        options(i("options") & ~4 & 0xff);
        menu(0);
        // Cursor 0 is New Game. Depending on how the last game ended, the press may open other
        // screens before the deal.
        press(RIGHT_SOFT);
        // Answers each in-between screen until a deal reaches state 3, failing after 15 s. States
        // 17 and 19 take the left soft key; 14, 15, 18 and 20 take the right one; the menu picks
        // New Game again. The sleep in the loop's update step paces the presses.
        for (long end = System.currentTimeMillis() + 15000; i("state") != 3; Thread.sleep(150)) {
            assertTrue("a dealt game", System.currentTimeMillis() < end);
            int state = i("state");
            if (state == 17 || state == 19) press(LEFT_SOFT);
            else if (state == 14 || state == 15 || state == 18 || state == 20) press(RIGHT_SOFT);
            else if (state == 12) { menu(0); press(RIGHT_SOFT); }
        }
    }

    @Test
    public void a01_startShowsTheSplashThenHowToPlayOnFirstRun() throws Exception {
        // On a first run the splash (2) leads to the how-to-play page (21), then to the main menu
        // (12).
        awaitState(2);
        act(RIGHT_SOFT, 21);
        act(LEFT_SOFT, 12);
        assertEquals(0, i("trialWarning"));
    }

    @Test
    public void a02_mainMenuMovesAndWraps() throws Exception {
        menu(0);
        // Up from cursor 0 wraps to the last item, 4. Two Downs from there wrap through 0 to 1.
        act(UP, 12);
        assertEquals("wraps to Exit", 4, i("menuCursor"));
        act(DOWN, 12);
        act(DOWN, 12);
        assertEquals(1, i("menuCursor"));
        // Cursor 3 opens menu 2, and the left soft key returns to menu 0.
        menu(3);
        act(RIGHT_SOFT, 12);
        assertEquals(2, i("menuId"));
        act(LEFT_SOFT, 12);
        assertEquals(0, i("menuId"));
    }

    @Test
    public void a03_newGameDeals() throws Exception {
        newGame();
        // Column col gets col+1 cards with only the top one face-up: row col is face-up, row col+1
        // is empty and the row under the top is face-down. That deals 28 cards and leaves 24
        // face-down in the stock.
        for (int col = 0; col < 7; col++) {
            assertEquals(3, tableau()[col][col][0]);
            assertEquals(0, tableau()[col][col + 1][0]);
            if (col > 0) assertEquals(1, tableau()[col][col - 1][0]);
        }
        for (int j = 0; j < 24; j++) assertEquals(1, stock()[j][0]);
        // The deal starts at -52, the same bet the Vegas checks later start from.
        assertEquals(-52, i("score"));
    }

    @Test
    public void a04_drawOneOrThreeAndRecycle() throws Exception {
        newGame();
        // 0x03 adds draw-three, so one press of 0 flips three stock cards face-up.
        options(0x03);
        act(48, 3);                       // 0: to the stock and draw
        waitFor("three drawn", () -> { int n = 0; for (byte[] c : stock()) if (c[0] == 3) n++; return n == 3; });
        options(0x02);
        // With draw one, 21 more presses flip the rest: 3 + 21 = 24, all face-up.
        for (int n = 0; n < 21; n++) act(53, 3);
        for (byte[] c : stock()) assertEquals(3, c[0]);
        set(GAME, "score", 30);
        // One more draw on the spent stock turns the waste back face-down, and from 30 the recycle
        // leaves 10.
        act(53, 3);
        waitFor("the waste turned back", () -> stock()[23][0] == 1);
        assertEquals("a recycle costs 20", 10, i("score"));
        options(0x08);                    // Vegas draw 1: no recycling
        // Every stock cell is made face-up again; in Vegas draw one, the same key must leave them
        // all that way.
        for (byte[] c : stock()) c[0] = 3;
        act(53, 3);
        for (byte[] c : stock()) assertEquals(3, c[0]);
    }

    @Test
    public void a05_theLastDrawnCardKeepsItsColourAndEmptiesTheStock() throws Exception {
        newGame();
        options(0x02);
        board(new int[][] {{13}});
        // Column 0 holds one king and the stock holds a single face-down card of suit 1, rank 5,
        // so the next draw empties the stock.
        stock()[0][0] = 1; stock()[0][1] = 16 + 5;     // one red card, no waste
        act(49, 3);
        act(53, 3);
        waitFor("drawn", () -> stock()[0][0] == 3);
        assertEquals("the turning card's colour", 1, i("flipCardSet"));
    }

    @Test
    public void a06_pickTurnPlaceAndRefuse() throws Exception {
        newGame();
        options(0x02);
        // Column 0 gets a suit-0 king, column 1 a suit-1 queen, column 2 a 5 that is then turned
        // face-down, and column 3 a suit-0 ace.
        board(new int[][] {{13}, {16 + 12}, {5}, {1}});
        tableau()[2][0][0] = 1;
        set(GAME, "score", 0);
        act(55, 3);                       // 7: first column
        act(54, 3);                       // 6: right
        act(53, 3);                       // pick the red queen
        assertEquals(1, i("handSize"));
        act(52, 3);                       // 4: left
        act(53, 3);                       // onto the black king
        // 28 = 16 + 12, so the queen now lies on row 1 of column 0.
        assertEquals(28, tableau()[0][1][1]);
        // Right from column 0 skips the emptied column 1.
        act(54, 3);                       // column 1 is empty: column 2
        act(53, 3);                       // turn the face-down card
        waitFor("turned", () -> tableau()[2][0][0] == 3);
        act(55, 3);
        act(53, 3);
        // After three presses right, the test expects the cursor to rest on column 3, the ace's
        // column.
        act(54, 3); act(54, 3); act(54, 3);
        assertEquals(3, i("selected"));
        act(53, 3);                       // queen on the ace: refused
        awaitState(3);
        // On refusal the queen stays held and row 1 over the ace stays empty.
        assertEquals(1, i("handSize"));
        assertEquals(0, tableau()[3][1][0]);
        // Back on column 0 the queen drops onto the king again, so nothing is held for later
        // steps.
        act(55, 3);
        act(53, 3);
        assertEquals(0, i("handSize"));
    }

    @Test
    public void a07_upTurnsAFaceDownTopOrLiftsTheRunAndDownPutsOneBack() throws Exception {
        newGame();
        options(0x02);
        int[] run = new int[14];
        // Rank is 14 - r, with suit 16 on odd rows: row 1 is the suit-1 king and row 13 the suit-1
        // ace. Row 0 holds code 0 and is turned face-down below.
        for (int r = 1; r < 14; r++) run[r] = ((r % 2) == 0 ? 0 : 16) + 14 - r;  // K..A alternating
        // Column 0 is empty, and column 2 holds a king, the suit-1 queen and a jack, with the jack
        // turned face-down below.
        board(new int[][] {{}, run, {13, 16 + 12, 11}});
        tableau()[1][0][0] = 1;
        tableau()[2][2][0] = 1;
        act(55, 3);
        act(54, 3);                       // column 2, its top face down
        // Up on a face-down top turns it over instead of lifting anything.
        act(UP, 3);
        waitFor("turned", () -> tableau()[2][2][0] == 3);
        act(53, 3);
        assertEquals("5 after the turn lifts one card", 1, i("handSize"));
        act(53, 3);
        act(52, 3);
        // Up on column 1 lifts the whole 13-card face-up run. Down then returns one card, leaving
        // 12 held while row 1 still shows a face-up card.
        act(UP, 3);
        waitFor("the whole K..A run lifted", () -> i("handSize") == 13);
        act(DOWN, 3);
        assertEquals(12, i("handSize"));
        assertEquals(3, tableau()[1][1][0]);
        act(53, 3);
        waitFor("the rest put back", () -> i("handSize") == 0);
    }

    @Test
    public void a08_scoringStdAndVegasAndTheTimer() throws Exception {
        newGame();
        options(0x02);
        // Column 0 holds a suit-0 ace and column 6 a king; foundation 1 gets the suit-1 ace and
        // queen, so the queen can be taken back out.
        board(new int[][] {{1}, {}, {}, {}, {}, {}, {13}});
        foundation()[1][0][0] = 3; foundation()[1][0][1] = 16 + 1;
        foundation()[1][1][0] = 3; foundation()[1][1][1] = 16 + 12;
        set(GAME, "score", 20);
        act(55, 3);
        act(53, 3);
        act(51, 3);                       // 3: holding, to the foundations
        act(53, 3);
        // From 20, sending the ace home gives 30.
        assertEquals("a card home +10", 30, i("score"));
        act(51, 3);
        // Right moves from the first foundation to the second, where the queen lies.
        act(54, 3);
        act(53, 3);                       // take the queen from its foundation
        act(57, 3);                       // 9: last column
        act(53, 3);
        // Moving the queen onto the king costs 15: 30 - 15 = 15.
        assertEquals("back from home -15", 15, i("score"));
        options(0x08);
        board(new int[][] {{1}});
        set(GAME, "score", -52);
        act(55, 3);
        act(53, 3);
        act(51, 3);
        act(53, 3);
        // In Vegas the same move home takes -52 to -47.
        assertEquals("Vegas +5", -47, i("score"));
        // With the timer on, score 11 and 9 seconds gone, the score must read 9 once elapsed
        // reaches 10.
        options(0x06);
        set(GAME, "score", 11);
        set(GAME, "elapsed", 9);
        waitFor("the tenth second", () -> i("elapsed") >= 10);
        assertEquals(9, i("score"));
        // Back to plain standard options for the tests that follow.
        options(0x02);
    }

    @Test
    public void a09_optionsAndTheTimerLockedInVegas() throws Exception {
        // a08 left the game in play, so the right soft key first returns to the menu; cursor 2
        // then opens the options with the cursor on 5.
        act(RIGHT_SOFT, 12);
        menu(2);
        act(RIGHT_SOFT, 12);
        assertEquals(5, i("menuCursor"));
        options(0x19);
        // On item 5, from 0x19 the key swaps bit 0x08 for 0x02 and 0x04, giving 0x17; a second
        // press clears both and sets 0x08 again.
        act(RIGHT_SOFT, 12);
        assertEquals(0x17, i("options"));
        act(RIGHT_SOFT, 12);
        assertEquals(0x19, i("options"));
        // Item 6 toggles 0x01, so 0x19 becomes 0x18.
        act(DOWN, 12);
        act(RIGHT_SOFT, 12);
        assertEquals(0x18, i("options"));
        // Item 7 leaves the bits unchanged while 0x08 is set.
        act(DOWN, 12);
        act(RIGHT_SOFT, 12);
        assertEquals("timer N/A in Vegas", 0x18, i("options"));
        // Item 8 toggles 0x10 off, and item 9 then sets 0x20.
        act(DOWN, 12);
        act(RIGHT_SOFT, 12);
        assertEquals(0x08, i("options"));
        act(DOWN, 12);
        act(RIGHT_SOFT, 12);
        assertEquals("vibrate", 0x28, i("options"));
        act(LEFT_SOFT, 12);
        assertEquals(0, i("menuId"));
    }

    @Test
    public void a10_helpTablesAndPages() throws Exception {
        // Cursors 10 and 11 open screens in state 17 and cursor 12 one in state 21; the left soft
        // key returns each to the menu.
        int[][] entries = {{10, 17}, {11, 17}, {12, 21}};
        for (int[] entry : entries) {
            menu(entry[0]);
            act(RIGHT_SOFT, entry[1]);
            act(LEFT_SOFT, 12);
        }
        menu(13);
        act(RIGHT_SOFT, 22);
        // Down stops on the last page instead of wrapping: two presses on a two-page help end on
        // page 1, and four on Scoring end on page 2.
        act(DOWN, 22); act(DOWN, 22);
        assertEquals("Rules has 2 pages", 1, i("helpPage"));
        act(LEFT_SOFT, 12);
        menu(14);
        act(RIGHT_SOFT, 23);
        for (int n = 0; n < 4; n++) act(DOWN, 23);
        assertEquals("Scoring has 3 pages", 2, i("helpPage"));
        act(LEFT_SOFT, 12);
    }


    @Test
    public void a11_allCardsHomeThenAVegasWinAndNameEntry() throws Exception {
        newGame();
        options(0x08);
        // Every card is home except the suit-3 king, which lies on column 0.
        Phone.almostWon(tableau(), foundation(), stock());
        set(GAME, "score", 300);
        act(55, 3);
        act(53, 3);
        act(51, 3);
        // Sending that king home ends the game in state 15.
        act(53, 15);                      // all cards home
        act(RIGHT_SOFT, 12);
        menu(0);
        // New Game from the menu then passes through states 14 and 19 to 18, the name entry for
        // table row 0.
        act(RIGHT_SOFT, 14);              // New Game settles a Vegas profit
        act(RIGHT_SOFT, 19);
        act(RIGHT_SOFT, 18);
        assertEquals(0, i("hiScoreRank"));
        // Key 2 makes the first letter B and Down moves to the next letter; two presses of 9 make
        // that letter X, and the third letter keeps A.
        act(50, 18);                      // 2: A -> B
        act(DOWN, 18);
        act(57, 18); act(57, 18);         // 9: W -> X
        act(RIGHT_SOFT, 3);               // saves the table and deals
        assertEquals("BXA", ((String[]) get(GAME, "names"))[0]);
        // 305 = 300 + 5 for the king sent home in Vegas.
        assertEquals(305, ((int[]) get(GAME, "hiScores"))[0]);
    }

    @Test
    public void a12_vegasLossShowsTheLoseScreen() throws Exception {
        newGame();
        options(0x08);
        set(GAME, "score", -30);
        // At -30 in Vegas, the left soft key from play leads to state 20, and one more press must
        // reach a new deal or the menu.
        act(LEFT_SOFT, 20);
        press(RIGHT_SOFT);
        waitFor("a fresh deal after the lose screen", () -> i("state") == 3 || i("state") == 12);
    }

    @Test
    public void a13_anEighteenCardColumnPaintsAndTakesNoMore() throws Exception {
        newGame();
        options(0x02);
        int[] run = new int[18];
        for (int r = 0; r < 6; r++) run[r] = 5;
        // Six face-down fillers fill rows 0 to 5. Then rank is 19 - r, with suit 16 on odd rows:
        // the suit-0 king on row 6 down to the suit-1 two on row 17, 18 cards in all.
        for (int r = 6; r < 18; r++) run[r] = ((r % 2) == 0 ? 0 : 16) + 19 - r;
        // Column 1 holds the suit-2 ace that the test tries to add.
        board(new int[][] {run, {32 + 1}});
        for (int r = 0; r < 6; r++) tableau()[0][r][0] = 1;
        set(GAME, "redrawTarget", (byte) 0);
        act(55, 3);
        act(54, 3);
        act(53, 3);                       // take the ace
        act(52, 3);
        // Dropping the ace on column 0 would need row 18, so the game must refuse: the ace stays
        // held and row 17 is unchanged.
        act(53, 3);                       // no slot 18
        assertEquals(1, i("handSize"));
        assertEquals(3, tableau()[0][17][0]);
        set(GAME, "handSize", (byte) 0);
    }

    @Test
    public void a14_menuSavesAndResumeAfterARestartBringsTheGameBack() throws Exception {
        newGame();
        options(0x06);                    // the timer on, not started
        set(GAME, "elapsed", -1);
        set(GAME, "score", 37);
        // The timer bit is on but elapsed is -1, so the clock has not started; the top card of
        // column 6 is kept to compare after the restart.
        byte top = tableau()[6][6][1];
        act(RIGHT_SOFT, 12);
        // The End key closes the MIDlet after the menu has saved the game.
        press(END);
        waitFor("the MIDlet is gone", () -> !Phone.running(MIDLET));
        // Phone.start reuses the emulator for a fresh copy. This time the splash leads straight to
        // the menu, without the how-to-play page.
        Phone.start(MIDLET);
        awaitState(2);
        act(RIGHT_SOFT, 12);
        // Cursor 1 resumes the saved game into play.
        menu(1);
        act(RIGHT_SOFT, 3);
        assertEquals(37, i("score"));
        assertEquals(top, tableau()[6][6][1]);
        // After 1.5 s the timer must still be waiting at -1.
        Thread.sleep(1500);
        assertEquals("the timer still waits", -1, i("elapsed"));
        // The name entered in a11 has survived the restart.
        assertEquals("BXA", ((String[]) get(GAME, "names"))[0]);
    }

    @Test
    public void a15_exitFromTheMenu() throws Exception {
        act(RIGHT_SOFT, 12);
        // Cursor 4 is Exit, as a02's wrap showed.
        menu(4);
        press(RIGHT_SOFT);
        waitFor("the MIDlet is gone", () -> !Phone.running(MIDLET));
        Phone.start(MIDLET);              // the phone may end a paused MIDlet too
        // Pausing and then destroying through the emulator's MIDlet access must also end the
        // MIDlet.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().destroyApp(true);
        waitFor("the paused MIDlet is gone", () -> !Phone.running(MIDLET));
    }
}
