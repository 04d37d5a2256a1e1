/*
 * Drives the 176x208 build through MicroEmulator as JUnit tests sharing one emulator run. The
 * tests run in name order, so each starts from the screen and records the last one left. Helpers
 * reach the canvas class's static fields through Phone. act presses a key and polls gameState for
 * the expected value. board, options and menuItem rewrite the piles, option bits and menu position
 * directly, and newGame steps through any open screen to the menu before dealing. Each card is two
 * bytes: 0 empty, 1 face-down or 3 face-up, then suit*16+rank.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** The 176x208 version's jobs, in the order a player meets them, in one emulator run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Solitaire176Test {
    /**
     * The canvas class holds the game's state as static fields, while the MIDlet class holds
     * saveData, the persisted options and score.
     */
    static final String CANVAS = "SolitaireCanvas";
    static final String MIDLET = "cGameMIDlet";
    // keyPressed swaps the soft keys: the phone's left soft key (-6) is the code's -7.
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            STAR = 42, HASH = 35;

    @BeforeClass
    public static void start() throws Exception {
        // The jad file gives the MIDlet its application properties, including the version that a09
        // reads.
        Phone.start(MIDLET, "--propertiesjad", "src/main/jad/solitaire176.jad");
    }

    static int i(String field) throws Exception {
        return getInt(CANVAS, field);
    }

    static void awaitState(int state) throws Exception {
        // Fails after Phone.waitFor's ten-second limit if gameState never matches.
        waitFor("state " + state, () -> i("gameState") == state);
    }

    static void act(int key, int state) throws Exception {
        press(key);
        // The pause lets the canvas thread handle the key before polling, since many keys leave
        // gameState where it was.
        Thread.sleep(120);
        awaitState(state);
    }

    static byte[][][] tableau() throws Exception {
        // Returns the live array, so writes through it change the running game's board.
        return (byte[][][]) get(CANVAS, "tableau_");
    }

    static byte[][][] foundations() throws Exception {
        return (byte[][][]) get(CANVAS, "foundations_");
    }

    static byte[][] stock() throws Exception {
        return (byte[][]) get(CANVAS, "stock_");
    }

    /** Empties every pile, then puts face-up cards (suit*16+rank) on the given columns. */
    static void board(int[][] columns) throws Exception {
        // After laying the cards, drawPileIndex is set to 0 and fullRedraw_ to 1 as well.
        Phone.lay(tableau(), foundations(), stock(), columns);
        set(CANVAS, "drawPileIndex", 0);
        set(CANVAS, "fullRedraw_", (byte) 1);
    }

    static void options(int bits) throws Exception {
        set(CANVAS, "optionFlags", (byte) bits);
    }

    /**
     * Sets the screen and the highlighted item; item numbers run across screens, such as 11 on
     * screen 2 and 16 to 22 on screens 3 and 4.
     */
    static void menuItem(int screen, int item) throws Exception {
        set(CANVAS, "menuScreen", (byte) screen);
        set(CANVAS, "menuItem_", (byte) item);
    }

    /** New Game from the main menu, wherever the last test left off. */
    static void newGame() throws Exception {
        set(CANVAS, "heldCount_", (byte) 0);
        // Presses through whatever screen is open until the menu (12) appears, failing after 15 s.
        // Play (3) opens the pause menu; 14, 15 and 20 take Fire; 17, 21, 22, 23, 55 and 28 take
        // the right soft key; 18 and 19 take the left one.
        for (long end = System.currentTimeMillis() + 15000; i("gameState") != 12; Thread.sleep(150)) {
            assertTrue("back in the menu", System.currentTimeMillis() < end);
            int state = i("gameState");
            if (state == 3) press(LEFT_SOFT);
            else if (state == 14 || state == 15 || state == 20) press(FIRE);
            else if (state == 17 || state == 21 || state == 22 || state == 23 || state == 55) press(RIGHT_SOFT);
            else if (state == 18 || state == 19) press(LEFT_SOFT);
            else if (state == 28) press(RIGHT_SOFT);
        }
        // Clears bit 4, the timer, keeping the value in byte range; item 0 of screen 0 then deals
        // with the left soft key.
        options(i("optionFlags") & ~4 & 0xff);
        menuItem(0, 0);
        act(LEFT_SOFT, 3);
    }

    @Test
    public void a01_startShowsLogoLoadingSplashThenThePhoneChoice() throws Exception {
        // On a first run, Fire after the splash (2) opens the menu on screen 5, the phone choice,
        // which the right soft key cannot leave.
        waitFor("the splash", () -> i("gameState") == 2);
        act(FIRE, 12);
        assertEquals("the phone choice on first run", 5, i("menuScreen"));
        act(RIGHT_SOFT, 12);
        assertEquals("a phone must be chosen", 5, i("menuScreen"));
        // Down and the left soft key choose phone 1 and open screen 0. phoneIndex_ is then put
        // back to 0 so later digit keys follow the first layout; a06 shows phone 1 maps them
        // differently.
        act(DOWN, 12);
        act(LEFT_SOFT, 12);
        assertEquals(1, i("phoneIndex_"));
        assertEquals(0, i("menuScreen"));
        set(CANVAS, "phoneIndex_", (byte) 0);
    }

    @Test
    public void a02_newGameDeals() throws Exception {
        newGame();
        // Column col gets col+1 cards with only the top face-up, dealing 28 and leaving 24
        // face-down in the stock.
        for (int col = 0; col < 7; col++) {
            assertEquals(3, tableau()[col][col][0]);
            assertEquals(0, tableau()[col][col + 1][0]);
            if (col > 0) assertEquals(1, tableau()[col][col - 1][0]);
        }
        for (int j = 0; j < 24; j++) assertEquals(1, stock()[j][0]);
        assertEquals("Vegas by default", -52, i("score_"));
    }

    @Test
    public void a03_fireOnTheStockDrawsOneOrThreeAndRecycles() throws Exception {
        newGame();
        // Even in animMode_ 2 the single Fire must turn three cards.
        options(0x03);                    // draw 3, Std with recycling
        set(CANVAS, "animMode_", 2);      // the fast mode turns them too
        act(FIRE, 3);
        waitFor("three turned", () -> { int n = 0; for (byte[] c : stock()) if (c[0] == 3) n++; return n == 3; });
        set(CANVAS, "animMode_", 1);
        options(0x02);
        // With draw one: 3 + 21 = 24 stock cards face-up.
        for (int n = 0; n < 21; n++) act(FIRE, 3);
        for (byte[] c : stock()) assertEquals(3, c[0]);
        set(CANVAS, "score_", 30);
        // Left puts the cursor back over the stock, and Fire recycles: from 30 the score drops by
        // 20 to 10 and stock[0] turns face-down.
        act(LEFT, 3);                     // back over the stock
        act(FIRE, 3);
        waitFor("the waste turned over", () -> stock()[0][0] == 1);
        assertEquals("a recycle costs 20", 10, i("score_"));
        options(0x08);                    // Vegas draw 1: no recycling
        // In Vegas draw one, every cell is made face-up, and Fire on the stock must leave them all
        // that way.
        for (byte[] c : stock()) c[0] = 3;
        act(LEFT, 3);
        act(FIRE, 3);
        for (byte[] c : stock()) assertEquals(3, c[0]);
    }

    @Test
    public void a04_pickTurnAndDropFollowTheRules() throws Exception {
        newGame();
        options(0x02);
        // Column 0 gets a suit-0 king, column 1 a suit-1 queen, column 2 a 5 turned face-down
        // below, and column 3 a suit-0 ace.
        board(new int[][] {{13}, {16 + 12}, {5}, {1}});
        tableau()[2][0][0] = 1;
        set(CANVAS, "score_", 0);
        act(55, 3);                       // 7: first column
        act(RIGHT, 3);
        act(FIRE, 3);                     // pick the red queen
        assertEquals(1, i("heldCount_"));
        act(LEFT, 3);
        act(FIRE, 3);                     // onto the black king
        // 28 = 16 + 12, so the queen sits on row 1 of the king's column, and nothing is held
        // afterwards.
        assertEquals(28, tableau()[0][1][1]);
        assertEquals(0, i("heldCount_"));
        // Right from column 0 skips the emptied column 1. Fire on the face-down 5 turns it, taking
        // the score from 0 to 5.
        act(RIGHT, 3);                    // column 1 is empty now: column 2
        assertEquals(2, i("cursorPile_"));
        act(FIRE, 3);                     // turn the face-down card
        waitFor("the card turned", () -> tableau()[2][0][0] == 3);
        assertEquals("turning scores 5 in Std", 5, i("score_"));
        act(55, 3);
        act(FIRE, 3);                     // take the queen again
        // Three presses right end on column 3, the ace's column. It refuses the queen, which stays
        // held while row 1 over the ace stays empty.
        act(RIGHT, 3); act(RIGHT, 3); act(RIGHT, 3);
        assertEquals(3, i("cursorPile_"));
        act(FIRE, 3);                     // queen on ace: refused
        awaitState(3);
        assertEquals(1, i("heldCount_"));
        assertEquals(0, tableau()[3][1][0]);
        // Back on column 0 the queen drops onto the king, so nothing is held afterwards.
        act(55, 3);
        act(FIRE, 3);
        assertEquals(0, i("heldCount_"));
    }

    @Test
    public void a05_starTakesTheRunOrOneMoreAndHashSendsHome() throws Exception {
        newGame();
        options(0x02);
        // Column 0 holds a suit-0 king, a suit-1 queen and a suit-0 jack; column 1 holds the
        // suit-2 ace, 33.
        board(new int[][] {{13, 16 + 12, 11}, {32 + 1}});
        set(CANVAS, "score_", 0);
        // In each animation mode, Fire takes the jack, Star adds the queen under it, and Fire
        // drops both back onto column 0.
        for (int mode : new int[] {0, 2, 1}) {
            set(CANVAS, "animMode_", mode);
            act(55, 3);
            act(FIRE, 3);
            act(STAR, 3);                 // one more
            assertEquals(2, i("heldCount_"));
            act(FIRE, 3);
            waitFor("dropped back", () -> i("heldCount_") == 0);
        }
        // Star with nothing held takes the whole face-up run of three.
        act(STAR, 3);
        waitFor("the run taken", () -> i("heldCount_") == 3);
        act(FIRE, 3);
        waitFor("the run dropped back", () -> i("heldCount_") == 0);
        act(RIGHT, 3);
        // Hash sends the ace to foundation 2, row 0, taking the score from 0 to 10.
        act(HASH, 3);
        assertEquals(33, foundations()[2][0][1]);
        assertEquals("a card home is +10 in Std", 10, i("score_"));
        act(55, 3);
        act(HASH, 3);                     // the jack has no place: refused
        // The refused jack leaves row 1 of that foundation empty.
        assertEquals(0, foundations()[2][1][0]);
    }

    @Test
    public void a06_theSecondKeypadLayout() throws Exception {
        newGame();
        options(0x02);
        set(CANVAS, "phoneIndex_", (byte) 1);
        // With phone 1 the digits map differently: 3 goes to column 0, 4 to the stock (pile 7) and
        // draws, and 9 moves right. phoneIndex_ returns to 0 right after.
        act(51, 3);                       // 3: first column
        assertEquals(0, i("cursorPile_"));
        act(52, 3);                       // 4: to the stock and draw
        waitFor("a card drawn", () -> stock()[23][0] == 3 || stock()[0][0] == 3);
        assertEquals(7, i("cursorPile_"));
        act(57, 3);                       // 9: right
        set(CANVAS, "phoneIndex_", (byte) 0);
    }

    @Test
    public void a07_vegasScoringAndTheTimer() throws Exception {
        newGame();
        options(0x08);
        // Column 0 holds a suit-0 ace and column 6 a king; foundation 1 holds the suit-1 ace and
        // queen.
        board(new int[][] {{1}, {}, {}, {}, {}, {}, {13}});
        foundations()[1][0][0] = 3; foundations()[1][0][1] = 16 + 1;
        foundations()[1][1][0] = 3; foundations()[1][1][1] = 16 + 12;
        set(CANVAS, "score_", -52);
        act(55, 3);
        // Hash sends the ace home: -52 + 5 = -47.
        act(HASH, 3);
        assertEquals("+5 a card home", -47, i("score_"));
        // Key 3 moves to the foundations, and Right moves to the second one, pile 24, where the
        // queen lies.
        act(51, 3);                       // 3: the foundations
        act(RIGHT, 3);
        assertEquals(24, i("cursorPile_"));
        act(FIRE, 3);
        act(57, 3);                       // 9: last column
        act(FIRE, 3);
        // Putting the queen back onto the king costs 5 in Vegas: -47 - 5 = -52.
        assertEquals("-5 a card back from home", -52, i("score_"));
        // With the timer on, score 11 and 9 seconds gone, the score must read 9 once timerSeconds_
        // reaches 10.
        options(0x06);
        set(CANVAS, "score_", 11);
        set(CANVAS, "timerSeconds_", 9);
        waitFor("the tenth second", () -> i("timerSeconds_") >= 10);
        assertEquals(9, i("score_"));
        options(0x02);
    }

    @Test
    public void a08_optionsAndBackSavesThem() throws Exception {
        newGame();
        // From play, the left soft key opens the pause menu, and the right soft key there keeps it
        // open.
        act(LEFT_SOFT, 12);
        act(RIGHT_SOFT, 12);              // the pause menu stays
        // Item 1 of screen 0 opens the options on screen 2, at item 11.
        menuItem(0, 1);
        act(LEFT_SOFT, 12);
        assertEquals(2, i("menuScreen"));
        assertEquals(11, i("menuItem_"));
        options(0x18);
        // From 0x18, the first item switches to Std, clearing 0x08 and setting 0x02 to give 0x12.
        // A second press returns to 0x18. The 0x1f mask ignores higher bits.
        act(LEFT_SOFT, 12);
        assertEquals("Std restores recycling", 0x12, i("optionFlags") & 0x1f);
        act(LEFT_SOFT, 12);
        assertEquals("Vegas clears recycling and timer", 0x18, i("optionFlags") & 0x1f);
        // The next item toggles 0x01, giving 0x19.
        act(DOWN, 12);
        act(LEFT_SOFT, 12);
        assertEquals(0x19, i("optionFlags") & 0x1f);
        // The timer item changes nothing while 0x08 is set; the item after it clears 0x10, giving
        // 0x09.
        act(DOWN, 12);
        act(LEFT_SOFT, 12);
        assertEquals("timer N/A in Vegas", 0x19, i("optionFlags") & 0x1f);
        act(DOWN, 12);
        act(LEFT_SOFT, 12);
        assertEquals(0x09, i("optionFlags") & 0x1f);
        // The last item opens the phone choice; two Downs and the left soft key choose phone 2 and
        // return to screen 2.
        act(DOWN, 12);
        act(LEFT_SOFT, 12);
        assertEquals("the phone choice", 5, i("menuScreen"));
        act(DOWN, 12); act(DOWN, 12);
        act(LEFT_SOFT, 12);
        assertEquals(2, i("phoneIndex_"));
        assertEquals(2, i("menuScreen"));
        // The right soft key returns to screen 0 and stores the options in byte 0 of the MIDlet's
        // saveData.
        act(RIGHT_SOFT, 12);
        assertEquals(0, i("menuScreen"));
        assertEquals("Back saved the options", 0x09, ((byte[]) get(MIDLET, "saveData"))[0] & 0x1f);
        set(CANVAS, "phoneIndex_", (byte) 0);
    }

    @Test
    public void a09_helpPagesAndBothScoreTables() throws Exception {
        // Each pair is a menu item and the state it opens: items 16 to 20 sit on screen 3, and 21
        // and 22 on screen 4. The right soft key returns each to the menu.
        int[][] pages = {{16, 55}, {17, 21}, {18, 22}, {19, 23}, {20, 23}, {21, 17}, {22, 17}};
        for (int[] page : pages) {
            menuItem(page[0] < 21 ? 3 : 4, page[0]);
            act(LEFT_SOFT, page[1]);
            act(RIGHT_SOFT, 12);
        }
        assertEquals(4, i("menuScreen"));
        // The version comes from the jad file passed at start.
        assertEquals("the About page's version", "1.0.0", Phone.currentMIDlet().getAppProperty("MIDlet-Version"));
    }

    @Test
    public void a10_pauseMenuAndDealAgain() throws Exception {
        newGame();
        options(0x02);
        // The pause menu opens on screen 1 with item 5, Resume, highlighted.
        act(LEFT_SOFT, 12);
        assertEquals(1, i("menuScreen"));
        assertEquals(5, i("menuItem_"));
        act(LEFT_SOFT, 3);                // Resume
        // The right soft key from play opens state 28. The right soft key there returns to play,
        // and the left one deals again.
        act(RIGHT_SOFT, 28);
        act(RIGHT_SOFT, 3);               // back to the game
        int top = tableau()[6][6][1];
        set(CANVAS, "score_", 0);
        act(RIGHT_SOFT, 28);
        act(LEFT_SOFT, 3);                // deal again
        // A new deal shows column 6's top face-up again, back in play.
        waitFor("a new deal", () -> tableau()[6][6][0] == 3 && i("gameState") == 3);
        act(LEFT_SOFT, 12);
        menuItem(1, 7);
        // Item 7 toggles bit 16: 0 becomes 16 and 16 becomes 0, which 16 - sound checks.
        int sound = i("optionFlags") & 16;
        act(LEFT_SOFT, 12);
        assertEquals(16 - sound, i("optionFlags") & 16);
        // Item 6 ends a Std game, and no saved game is kept to resume.
        menuItem(1, 6);                   // End Game in Std, no score
        act(LEFT_SOFT, 12);
        assertEquals(0, i("menuScreen"));
        assertFalse((Boolean) get(CANVAS, "savedGame_"));
    }


    @Test
    public void a11_vegasWinRecordsTheBalanceAndNameEntry() throws Exception {
        newGame();
        options(0x08);
        // All cards but the suit-3 king are home, with a Vegas score of 300; Hash sends the king
        // home for +5.
        Phone.almostWon(tableau(), foundations(), stock());
        set(CANVAS, "score_", 300);
        act(55, 3);
        // The win runs through fireworks (15) and the win screen (14) to the choice (19); the left
        // soft key picks the name entry (18) for row 0.
        act(HASH, 15);                    // fireworks
        act(FIRE, 14);                    // the win screen
        act(FIRE, 19);                    // record or deal again
        act(LEFT_SOFT, 18);
        assertEquals(0, i("highscoreInsertRow"));
        // Name entry starts from the last initials entered.
        assertEquals("the last initials", "ABC", ((String[]) get(CANVAS, "highscoreNames"))[0]);
        // Key 2 sets letter one to B, and Right moves on; two Downs take B to A and then wrap to
        // Z.
        act(50, 18);                      // 2: A -> B
        act(RIGHT, 18);
        act(DOWN, 18); act(DOWN, 18);     // B -> A -> Z
        act(RIGHT, 18);
        // 22 Ups take the third letter from C to Y, one more reaches Z, and another wraps to A,
        // giving BZA.
        for (int n = 0; n < 22; n++) act(UP, 18);
        assertEquals("Y", ((String[]) get(CANVAS, "highscoreNames"))[0].substring(2));
        act(UP, 18);
        assertEquals("Up reaches Z", "BZZ", ((String[]) get(CANVAS, "highscoreNames"))[0]);
        act(UP, 18);
        assertEquals("and wraps to A", "BZA", ((String[]) get(CANVAS, "highscoreNames"))[0]);
        act(LEFT_SOFT, 12);
        // The left soft key saves the entry: 300 + 5 = 305 on row 0.
        assertEquals(305, ((int[]) get(CANVAS, "highscoreScores"))[0]);
    }

    @Test
    public void a12_stdWinWithoutARowSkipsNameEntry() throws Exception {
        newGame();
        options(0x02);
        int[] scores = (int[]) get(CANVAS, "highscoreScores");
        // Setting the ten entries from index 10 to 9000 leaves this win, 0 plus 10 for the king,
        // no row there. The win then goes from 14 straight to the Std table (17, screen 11)
        // without name entry.
        for (int n = 10; n < 20; n++) scores[n] = 9000;
        Phone.almostWon(tableau(), foundations(), stock());
        set(CANVAS, "score_", 0);
        act(55, 3);
        act(HASH, 15);
        act(FIRE, 14);
        act(FIRE, 17);
        assertEquals("the Std table", 11, i("menuScreen"));
        // Key 2 returns to the menu, and row 9 keeps AAA, untouched by the win.
        act(50, 12);
        assertEquals("no Vegas row edited", "AAA", ((String[]) get(CANVAS, "highscoreNames"))[9]);
    }

    @Test
    public void a13_vegasEndGameDealsAgainAsASavedGameOrShowsTheLoss() throws Exception {
        newGame();
        options(0x08);
        set(CANVAS, "score_", 3);
        // Ending a Vegas game at +3 leads to 14, then 19, where the right soft key bets again; the
        // new deal counts as a saved game.
        act(LEFT_SOFT, 12);
        menuItem(1, 6);                   // End Game at +3
        act(LEFT_SOFT, 14);
        act(FIRE, 19);
        act(RIGHT_SOFT, 3);               // bet again
        assertTrue("the new deal is a saved game", (Boolean) get(CANVAS, "savedGame_"));
        set(CANVAS, "score_", -30);
        // At -30, End Game shows the lose screen (20), and Fire returns to the menu.
        act(LEFT_SOFT, 12);
        menuItem(1, 6);                   // End Game
        act(LEFT_SOFT, 20);
        act(FIRE, 12);
    }

    @Test
    public void a14_hidingSavesAndResumeAfterARestartBringsTheGameBack() throws Exception {
        newGame();
        options(0x06);                    // the timer on, not started
        set(CANVAS, "timerSeconds_", -1);
        set(CANVAS, "score_", 37);
        byte top = tableau()[6][6][1];
        // Rows 7 to 18 of column 6 get face-up cards of rank 19 - row, with suit 16 on odd rows,
        // making 19 cards. Row 18 holds the suit-0 ace, code 1.
        for (int row = 7; row < 19; row++) {
            tableau()[6][row][0] = 3;
            tableau()[6][row][1] = (byte) (row % 2 * 16 + 19 - row);
        }
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(Phone.currentMIDlet());
        javax.microedition.lcdui.Displayable canvas = display.getCurrent();
        // Showing another Displayable hides the canvas. The game must then pause into the menu and
        // write the score to byte 1 of saveData.
        display.setCurrent(new javax.microedition.lcdui.Form("elsewhere"));
        waitFor("the pause menu", () -> i("gameState") == 12);
        assertEquals(37, ((byte[]) get(MIDLET, "saveData"))[1]);
        // With the canvas shown again, Exit (item 10 of screen 1) ends the MIDlet.
        display.setCurrent(canvas);
        menuItem(1, 10);                  // Exit
        press(LEFT_SOFT);
        waitFor("the MIDlet is gone", () -> !Phone.running(MIDLET));
        Phone.start(MIDLET);
        waitFor("the splash", () -> i("gameState") == 2);
        act(FIRE, 12);
        // After the restart a saved game exists, so the menu opens with Resume, item 5,
        // highlighted.
        assertEquals("the pause menu on Resume", 5, i("menuItem_"));
        act(LEFT_SOFT, 3);
        assertEquals(37, i("score_"));
        assertEquals(top, tableau()[6][6][1]);
        assertEquals("the 19th card of a column", 1, tableau()[6][18][1]);
        Thread.sleep(1500);
        // After 1.5 s the timer must still be waiting at -1.
        assertEquals("the timer still waits", -1, i("timerSeconds_"));
        // BZA is the name entered in a11, which survived the restart.
        assertEquals("BZA", ((String[]) get(CANVAS, "highscoreNames"))[0]);
    }
}
