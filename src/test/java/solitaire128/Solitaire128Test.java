/*
 * Walks the 128x160 solitaire MIDlet through one emulator run, from the first-run intro to exit,
 * by sending key codes and reading or writing GameCanvas fields by name through the Phone helpers.
 * Tests run in name order and each one starts where the last left off: a01 sees the first-run
 * screens, a15 checks a11's high-score name after a restart, and a16 ends the MIDlet. Each key is
 * followed by a wait on screenState, and menu keys first wait until the menu takes input. board,
 * options and menu write fields directly to set up positions, and newGame backs out of any screen
 * to the menu before it deals.
 */
package solitaire128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static phone.Phone.get;
import static phone.Phone.getInt;
import static phone.Phone.press;
import static phone.Phone.set;
import static phone.Phone.waitFor;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/** The 128x160 version's jobs, in the order a player meets them, in one emulator run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Solitaire128Test {
    /**
     * Both names go to the Phone helpers, which look fields up by name. GameCanvas state is read
     * through CANVAS, and the MIDlet's saveData and screen are read through MIDLET.
     */
    static final String CANVAS = "solitaire128.GameCanvas";
    static final String MIDLET = "solitaire128.cGameMIDlet";
    static final String JAD = "src/main/jad/solitaire128.jad";
    /**
     * The negative codes are the soft keys, fire and the four directions. STAR and HASH are the
     * character codes of '*' and '#'. Digit keys are pressed as their character codes inline: 55
     * is '7', 51 is '3', 57 is '9' and 50 is '2'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            STAR = 42, HASH = 35;

    @BeforeClass
    public static void start() throws Exception {
        // One start serves every test. Only a15 starts the MIDlet again, without the JAD argument,
        // and a16 ends it.
        Phone.start(MIDLET, "--propertiesjad", JAD);
    }

    static int i(String field) throws Exception {
        return getInt(CANVAS, field);
    }

    /** A field of the running GameCanvas itself. */
    static int canvas(String field) throws Exception {
        // Unlike i, which goes through the Phone helper by class name, this fetches the object in
        // the MIDlet's screen field and reads the named int off that instance by reflection.
        // getDeclaredField finds only fields declared on that exact runtime class, and
        // setAccessible allows a private one; the menu gate uses this for cooldown.
        Object screen = get(MIDLET, "screen");
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.getInt(screen);
    }

    static void awaitState(int state) throws Exception {
        // Polls screenState through waitFor until it matches; how long it waits and how it fails
        // are up to waitFor.
        waitFor("state " + state, () -> i("screenState") == state);
    }

    static void act(int key, int state) throws Exception {
        press(key);
        // The pause gives the game loop time to take the key before polling, so the wait is less
        // likely to pass on the state that showed before the key was handled.
        Thread.sleep(150);
        awaitState(state);
    }

    /** A menu key, once the menu takes keys again. */
    static void menuKey(int key) throws Exception {
        // The assertions after each menuKey assume the key acted, so the press is held back until
        // the menu is up, the selector has slid onto its target row and cooldown is back to 0.
        waitFor("the menu takes keys", () -> i("screenState") == 12 && i("selectorY") == i("selectorTargetY") && canvas("cooldown") == 0);
        press(key);
        Thread.sleep(150);
    }

    /**
     * Each pile cell is a byte pair. [0] is the face, which the deal test shows as 0 empty, 1 face
     * down and 3 face up; [1] is the card as suit*16+rank. Tests write into the returned arrays,
     * as in tableau()[2][0][0] = 1, and expect the game to act on the change.
     */
    static byte[][][] tableau() throws Exception {
        return (byte[][][]) get(CANVAS, "tableauPiles");
    }

    static byte[][][] foundations() throws Exception {
        return (byte[][][]) get(CANVAS, "foundationStacks");
    }

    static byte[][] stock() throws Exception {
        return (byte[][]) get(CANVAS, "stock");
    }

    /** Empties every pile, then puts face-up cards (suit*16+rank) on the given columns. */
    static void board(int[][] columns) throws Exception {
        // Example: {16 + 12} puts code 28, suit 1 rank 12 (the queen the tests call red), at row 0
        // of its column. After the lay, the draw index goes back to 0 and the background-redraw
        // flag is raised.
        Phone.lay(tableau(), foundations(), stock(), columns);
        set(CANVAS, "drawPileIndex", 0);
        set(CANVAS, "needsBgRedraw", (byte) 1);
    }

    /**
     * The tests use 0x01 for draw three, 0x02 for Std and 0x08 for Vegas, so 0x03 draws three and
     * 0x02 draws one. The value is cast to byte to match the field.
     */
    static void options(int bits) throws Exception {
        set(CANVAS, "optionFlags", (byte) bits);
    }

    /**
     * Jumps straight to a sub state and cursor row instead of stepping there; a menuKey must
     * follow for it to act.
     */
    static void menu(int subState, int cursor) throws Exception {
        set(CANVAS, "screenSubState", (byte) subState);
        set(CANVAS, "menuCursor", (byte) cursor);
    }

    /** New Game from the main menu, wherever the last test left off. */
    static void newGame() throws Exception {
        set(CANVAS, "heldCount", (byte) 0);
        // Loops until the main or pause menu shows (state 12, sub state 0 or 1), pressing on each
        // pass the key that leaves the current screen, 200 ms apart. Past 20 seconds the
        // assertTrue fails the test.
        for (long end = System.currentTimeMillis() + 20000; i("screenState") != 12 || i("screenSubState") > 1; Thread.sleep(200)) {
            assertTrue("back in the menu", System.currentTimeMillis() < end);
            int state = i("screenState");
            // In a game (3), the right soft key opens the pause menu. The dialogs 19, 28, 13 and
            // 33, and any menu deeper than sub state 1, take the left soft key, which backs out as
            // a02 shows. The pages 21, 22, 23 and 55 take fire.
            if (state == 3) press(RIGHT_SOFT);
            else if (state == 14 || state == 15 || state == 20 || state == 18 || state == 17) press(RIGHT_SOFT);
            else if (state == 19 || state == 28 || state == 13 || state == 33) press(LEFT_SOFT);
            else if (state == 12) press(LEFT_SOFT);
            else if (state == 21 || state == 22 || state == 23 || state == 55) press(FIRE);
        }
        // Clears bit 0x04 before dealing. The & 0xff keeps the result in 0..255 before options
        // casts it; for example, 0x06 becomes 0x02.
        options(i("optionFlags") & ~4 & 0xff);
        // Main menu row 0 starts the deal, as the wait for state 3 below shows.
        menu(0, 0);
        menuKey(FIRE);
        waitFor("a dealt game", () -> i("screenState") == 3);
    }

    @Test
    public void a01_startShowsIntroLoadingTitleThenTheControlsOnFirstRun() throws Exception {
        // On first run the title (2) leads, on fire, to the controls page (21, sub state 6), and
        // then to the main menu. helpOnStart drops to 0, which is why a15's restart goes straight
        // from the title to the menu.
        waitFor("the title", () -> i("screenState") == 2);
        act(FIRE, 21);
        assertEquals(6, i("screenSubState"));
        act(FIRE, 12);
        assertEquals(0, i("screenSubState"));
        assertEquals(0, i("helpOnStart"));
    }

    @Test
    public void a02_mainMenuAndTheExitDialog() throws Exception {
        menu(0, 0);
        // UP from row 0 wraps to row 5, Exit. The right soft key there opens the exit dialog (13),
        // and the left soft key declines it.
        menuKey(UP);
        assertEquals("wraps to Exit", 5, i("menuCursor"));
        menuKey(RIGHT_SOFT);
        awaitState(13);
        act(LEFT_SOFT, 12);
        // Row 1 opens sub state 2, and the left soft key backs out to the main menu.
        menu(0, 1);
        menuKey(FIRE);
        assertEquals(2, i("screenSubState"));
        menuKey(LEFT_SOFT);
        assertEquals(0, i("screenSubState"));
    }

    @Test
    public void a02a_menuSpriteHoldsEachFrameForItsTicksAndLoops() throws Exception {
        // One region, one frame, one sequence: the frame for 2 ticks, then for 3.
        byte[] data = {1, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 2, 0, 2, 0, 3};
        // The sprite runs on a 1x1 image and a scratch Graphics, so only its tick and frame
        // counting is under test.
        SpriteAnimation sprite = new SpriteAnimation(Image.createImage(1, 1), new ByteArrayInputStream(data));
        Graphics g = Image.createImage(1, 1).getGraphics();
        sprite.setAnimation(0);
        int ticks = 0;
        // Counts draw calls until the end flag rises: 2 + 3 = 5.
        for (; !sprite.isAnimationEnd(); ticks++) sprite.drawAndAdvance(g, 0, 0);
        assertEquals(5, ticks);
        sprite.setLooping(true);
        sprite.setAnimation(0);
        // Looping, 12 calls make 5 + 5 + 2. The first entry's 2 ticks run out on the last call,
        // which leaves frameIndex at 1.
        for (int n = 0; n < 12; n++) sprite.drawAndAdvance(g, 0, 0);
        assertEquals("two rounds of 5 ticks, then the second frame", 1, sprite.frameIndex);
    }

    @Test
    public void a03_newGameDeals() throws Exception {
        newGame();
        for (int col = 0; col < 7; col++) {
            // Column col holds col + 1 cards: its top at row col face up (3), nothing at row col +
            // 1, and face-down cards (1) below. That leaves 52 - (1 + 2 + ... + 7) = 24 cards, all
            // face down in the stock.
            assertEquals(3, tableau()[col][col][0]);
            assertEquals(0, tableau()[col][col + 1][0]);
            if (col > 0) assertEquals(1, tableau()[col][col - 1][0]);
        }
        for (int j = 0; j < 24; j++) assertEquals(1, stock()[j][0]);
        assertEquals("Vegas on first run", -52, i("score"));
    }

    @Test
    public void a04_fireDrawsOneOrThreeAndTurnsTheWasteOver() throws Exception {
        newGame();
        options(0x03);
        set(CANVAS, "animMode", 2);       // the fast speed turns them too
        act(FIRE, 3);
        // Counts face-up stock cards; a draw-three turns exactly three.
        waitFor("three turned", () -> { int n = 0; for (byte[] c : stock()) if (c[0] == 3) n++; return n == 3; });
        set(CANVAS, "animMode", 1);
        options(0x02);
        // Drawing one at a time (0x02), 3 already up + 21 more draws = all 24 face up.
        for (int n = 0; n < 21; n++) {
            if (i("stockSide") == 0) act(LEFT, 3);
            act(FIRE, 3);
        }
        for (byte[] c : stock()) assertEquals(3, c[0]);
        set(CANVAS, "score", 30);
        if (i("stockSide") == 0) act(LEFT, 3);
        act(FIRE, 3);
        waitFor("the waste turned over", () -> stock()[0][0] == 1);
        assertEquals("turning over costs 20", 10, i("score"));
        options(0x08);                    // Vegas draw 1: never
        // In Vegas draw one with every card face up, the fire must leave them all face up, with no
        // turn-over.
        for (byte[] c : stock()) c[0] = 3;
        act(FIRE, 3);
        for (byte[] c : stock()) assertEquals(3, c[0]);
    }

    @Test
    public void a05_pickTurnPlaceAndRefuse() throws Exception {
        newGame();
        options(0x02);
        // Column 0 holds the black king 13, column 1 the red queen 28, column 2 a 5 that is then
        // turned face down, and column 3 ace 1.
        board(new int[][] {{13}, {16 + 12}, {5}, {1}});
        tableau()[2][0][0] = 1;
        act(55, 3);                       // 7: first column
        act(RIGHT, 3);
        act(FIRE, 3);                     // pick the red queen
        assertEquals(1, i("heldCount"));
        act(LEFT, 3);
        act(FIRE, 3);                     // onto the black king
        // The queen now sits at row 1 of column 0, and column 1 is empty.
        assertEquals(28, tableau()[0][1][1]);
        act(RIGHT, 3);                    // column 1 is empty: column 2
        act(FIRE, 3);                     // turn the face-down card
        waitFor("turned", () -> tableau()[2][0][0] == 3);
        act(55, 3);
        // '7' goes back to column 0 and fire lifts one card again, which gives the refusals below
        // a held card.
        act(FIRE, 3);
        act(RIGHT, 3); act(RIGHT, 3);     // holding, empty columns are passed
        assertEquals(3, i("cursorPos"));
        act(FIRE, 3);                     // queen on the ace: refused
        awaitState(3);
        assertEquals(1, i("heldCount"));
        // The refused card stays in hand, and column 3 keeps only its ace.
        assertEquals(0, tableau()[3][1][0]);
        act(HASH, 3);                     // # over another column tries it there: refused too
        act(55, 3);
        act(HASH, 3);                     // # over its own column puts it back
        assertEquals(0, i("heldCount"));
    }

    @Test
    public void a06_starLiftsTheRunOrOneMoreAndHashSendsHome() throws Exception {
        newGame();
        options(0x02);
        // Column 0 is the run K 13, red Q 28, J 11. Column 1 holds ace 33, suit 2 rank 1.
        board(new int[][] {{13, 16 + 12, 11}, {32 + 1}});
        set(CANVAS, "score", 0);
        // The pick, one-more and put-back round runs at speeds 0, 2 and 1, so each animMode makes
        // the move. After each round the column is whole again.
        for (int speed : new int[] {0, 2, 1}) {
            set(CANVAS, "animMode", speed);
            act(55, 3);
            act(FIRE, 3);
            act(STAR, 3);                 // one more
            assertEquals(2, i("heldCount"));
            act(FIRE, 3);
            waitFor("put back", () -> i("heldCount") == 0);
        }
        // With an empty hand, * lifts the whole face-up run, 3 cards.
        act(STAR, 3);
        waitFor("the run lifted", () -> i("heldCount") == 3);
        act(FIRE, 3);
        waitFor("put back", () -> i("heldCount") == 0);
        act(RIGHT, 3);
        act(HASH, 3);
        // The ace lands in foundation 2, its own suit, at row 0: 0 + 10 = 10.
        assertEquals(33, foundations()[2][0][1]);
        assertEquals("a card home +10", 10, i("score"));
    }

    @Test
    public void a07_rightWithAnEmptyHandStaysWhenNoColumnHoldsCards() throws Exception {
        newGame();
        options(0x02);
        // Column 0's only card is then marked empty, so no column holds cards.
        board(new int[][] {{13}});
        act(55, 3);
        tableau()[0][0][0] = 0;
        act(RIGHT, 3);
        assertEquals("not to the stock", 0, i("cursorPos"));
    }

    @Test
    public void a08_scoringAndTheTimer() throws Exception {
        newGame();
        options(0x08);
        // Column 0 holds ace 1 and column 6 king 13. Foundation 1 holds its ace 17 and queen 28,
        // so the queen can come back down onto the king.
        board(new int[][] {{1}, {}, {}, {}, {}, {}, {13}});
        foundations()[1][0][0] = 3; foundations()[1][0][1] = 16 + 1;
        foundations()[1][1][0] = 3; foundations()[1][1][1] = 16 + 12;
        set(CANVAS, "score", -52);
        // Sending the ace home gives -52 + 5 = -47. Taking the queen from foundation 1 back to
        // column 6 then costs 5, back to -52.
        act(55, 3);
        act(HASH, 3);
        assertEquals("Vegas +5 a card home", -47, i("score"));
        act(51, 3);                       // 3: the foundations
        act(RIGHT, 3);
        act(FIRE, 3);
        act(57, 3);                       // 9: last column
        act(FIRE, 3);
        assertEquals("Vegas -5 back from home", -52, i("score"));
        options(0x06);
        set(CANVAS, "score", 11);
        set(CANVAS, "timerSeconds", 9);
        // With the timer on (0x06), 11 at the tenth second loses 2, leaving 9.
        waitFor("the tenth second", () -> i("timerSeconds") >= 10);
        assertEquals(9, i("score"));
        options(0x02);
    }

    @Test
    public void a09_optionsAndTheLanguage() throws Exception {
        // a08 left a game showing, so the right soft key opens the pause menu (sub state 1).
        act(RIGHT_SOFT, 12);              // the pause menu
        assertEquals(1, i("screenSubState"));
        menu(0, 1);
        // Row 1 of sub state 0 opens the options with the cursor on row 11.
        menuKey(FIRE);
        assertEquals(11, i("menuCursor"));
        options(0x18);
        // Row 11 swaps Vegas 0x08 for Std 0x02 and keeps 0x10: 0x18 becomes 0x12, and the next
        // press gives 0x18 back.
        menuKey(FIRE);
        assertEquals("Std, with the timer it had", 0x12, i("optionFlags"));
        menuKey(FIRE);
        assertEquals("Vegas", 0x18, i("optionFlags"));
        menuKey(DOWN);
        // The next row toggles 0x01: 0x18 becomes 0x19.
        menuKey(FIRE);
        assertEquals(0x19, i("optionFlags"));
        menuKey(DOWN);
        assertEquals("the timer row is skipped in Vegas", 14, i("menuCursor"));
        // Row 14 toggles 0x10: 0x19 becomes 0x09.
        menuKey(FIRE);
        assertEquals(0x09, i("optionFlags"));
        menuKey(DOWN);
        // The language row moves languageIndex from 0 to 1, and byte 455 of the MIDlet's save
        // buffer follows it.
        menuKey(FIRE);
        assertEquals(1, i("languageIndex"));
        assertEquals("the language is saved", 1, ((byte[]) get(MIDLET, "saveData"))[455]);
        menu(2, 15);
        // Four presses on row 15 bring the index back to 0, and stringTable is then read in that
        // language, with row 45 as New Game.
        for (int n = 0; n < 4; n++) menuKey(FIRE);
        assertEquals(0, i("languageIndex"));
        assertEquals("New Game", ((String[]) get(CANVAS, "stringTable"))[45]);
        waitFor("Back over the left soft key, Select over the right",
                () -> "Back".equals(get(CANVAS, "leftLabel")) && "Select".equals(get(CANVAS, "rightLabel")));
        menuKey(LEFT_SOFT);
        assertEquals(0, i("screenSubState"));
    }

    @Test
    public void a10_helpTablesAndAboutWithTheVersion() throws Exception {
        // Each entry is {sub state, cursor, state shown}. These four pages each close with one
        // fire, back to the menu.
        int[][] entries = {{3, 16, 21}, {3, 17, 22}, {4, 20, 17}, {4, 21, 17}};
        for (int[] entry : entries) {
            menu(entry[0], entry[1]);
            menuKey(FIRE);
            awaitState(entry[2]);
            act(FIRE, 12);
        }
        // Row 18 of sub state 3 opens a two-page view in state 23: the first fire turns the page
        // and the second returns to 12.
        menu(3, 18);
        menuKey(FIRE);
        awaitState(23);
        act(FIRE, 23);
        act(FIRE, 12);                    // two pages
        // Main menu row 4 shows state 55 with four pages. stringTable row 10 holds the version
        // string once it is drawn.
        menu(0, 4);
        menuKey(FIRE);
        awaitState(55);
        waitFor("the version drawn", () -> ((String[]) get(CANVAS, "stringTable"))[10].equals("1.0.0"));
        for (int n = 0; n < 3; n++) act(FIRE, 55);
        act(FIRE, 12);                    // four pages
    }


    @Test
    public void a11_winThenScoreThenVegasStopAndNameEntry() throws Exception {
        newGame();
        options(0x08);
        // almostWon sets up the piles so that # from column 0 wins, reaching the confetti (15).
        Phone.almostWon(tableau(), foundations(), stock());
        set(CANVAS, "score", 300);
        act(55, 3);
        act(HASH, 15);                    // confetti
        Thread.sleep(300);
        // Fire moves on to the score count (14), and the sleep lets it run. Then fire and a 300 ms
        // pause lead to the choice screen (19).
        act(FIRE, 14);                    // the score counts up
        Thread.sleep(1000);
        press(FIRE);
        Thread.sleep(300);
        act(FIRE, 19);
        // Stopping goes to name entry (18) with row 0 lit, as 305 tops the Vegas table.
        act(RIGHT_SOFT, 18);              // stop
        assertEquals(0, i("highscoreRow"));
        act(50, 18);                      // 2: A -> B
        act(RIGHT, 18);
        act(DOWN, 18);                    // B -> A
        act(RIGHT, 18);
        act(UP, 18);                      // C -> D
        act(RIGHT_SOFT, 12);
        assertEquals("BAD", ((String[]) get(CANVAS, "highscoreNames"))[0]);
        // 300 + 5 for the last card home = 305, stored with the name at row 0.
        assertEquals(305, ((int[]) get(CANVAS, "highscoreValues"))[0]);
    }

    @Test
    public void a12_dealAgainThenStopReturnsToTheMenu() throws Exception {
        newGame();
        options(0x08);
        // Rows 0 to 9 are the Vegas table; filling them with 9000 keeps a score of 20 from
        // placing.
        int[] values = (int[]) get(CANVAS, "highscoreValues");
        for (int n = 0; n < 10; n++) values[n] = 9000;
        set(CANVAS, "score", 20);
        // The left soft key asks to deal again (28). Yes leads to the score count (14) and then
        // the choice (19).
        act(LEFT_SOFT, 28);
        act(RIGHT_SOFT, 14);              // yes
        Thread.sleep(1000);
        press(FIRE);
        Thread.sleep(300);
        act(FIRE, 19);
        // With no row to fill, stop shows the table (17), and fire returns to the main menu rather
        // than dealing.
        act(RIGHT_SOFT, 17);              // stop: no row, the Vegas table
        act(FIRE, 12);
        assertEquals("the main menu, not a new deal", 0, i("screenSubState"));
    }

    @Test
    public void a13_stdScoreWithoutARowSkipsNameEntry() throws Exception {
        newGame();
        options(0x02);
        int[] values = (int[]) get(CANVAS, "highscoreValues");
        // Rows 10 to 19 are the Std table, filled so that 20 does not place.
        for (int n = 10; n < 20; n++) values[n] = 9000;
        set(CANVAS, "score", 20);
        act(LEFT_SOFT, 28);
        act(RIGHT_SOFT, 14);
        Thread.sleep(1000);
        press(FIRE);
        Thread.sleep(300);
        // Std has no stop choice: fire goes from the count straight to the table (17, sub state
        // 10), and a letter key there edits no name.
        act(FIRE, 17);
        assertEquals("the standard table", 10, i("screenSubState"));
        act(50, 17);
        assertEquals("no Vegas row edited", "AAA", ((String[]) get(CANVAS, "highscoreNames"))[9]);
    }

    @Test
    public void a14_vegasLossAndEndGame() throws Exception {
        newGame();
        options(0x08);
        set(CANVAS, "score", -30);
        act(RIGHT_SOFT, 12);
        // Pause menu row 7, End Game, asks first (33). Yes, with a Vegas loss, shows the lose
        // screen (20).
        menu(1, 7);                       // End Game
        menuKey(FIRE);
        awaitState(33);
        act(RIGHT_SOFT, 20);              // yes: the lose screen
        act(FIRE, 12);
    }

    @Test
    public void a15_pausingSavesAndResumeAfterARestartBringsTheGameBack() throws Exception {
        newGame();
        options(0x02);
        set(CANVAS, "score", 37);
        // The top card of column 6 and the score are what show the saved game came back.
        byte top = tableau()[6][6][1];
        act(RIGHT_SOFT, 12);              // pause: saves the game and the settings
        // Pausing writes the save buffer, whose byte 1 holds the score, 37.
        waitFor("saved", () -> ((byte[]) get(MIDLET, "saveData"))[1] == 37);
        // Pause menu row 10 is Exit; yes in its dialog ends the MIDlet.
        menu(1, 10);                      // Exit
        menuKey(FIRE);
        awaitState(13);
        press(RIGHT_SOFT);                // yes
        waitFor("the MIDlet is gone", () -> !Phone.running(MIDLET));
        // The restart passes no JAD argument, yet the score, the column 6 card and the high scores
        // are expected back.
        Phone.start(MIDLET);
        waitFor("the title", () -> i("screenState") == 2);
        // helpOnStart is 0 now, so fire goes from the title straight to the pause menu, with the
        // cursor on row 6, which resumes.
        act(FIRE, 12);
        assertEquals("the pause menu", 1, i("screenSubState"));
        assertEquals(6, i("menuCursor"));
        menuKey(FIRE);
        waitFor("the game", () -> i("screenState") == 3);
        assertEquals(37, i("score"));
        assertEquals(top, tableau()[6][6][1]);
        // BAD is the name a11 entered before the restart.
        assertEquals("BAD", ((String[]) get(CANVAS, "highscoreNames"))[0]);
    }

    @Test
    public void a16_exitAsksFirst() throws Exception {
        // a15 left a game showing. The right soft key opens the pause menu, and row 5 of the main
        // menu is Exit, as in a02.
        act(RIGHT_SOFT, 12);
        menu(0, 5);
        menuKey(FIRE);
        awaitState(13);
        press(RIGHT_SOFT);
        waitFor("the MIDlet is gone", () -> !Phone.running(MIDLET));
    }
}
