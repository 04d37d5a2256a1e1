/*
 * Runs the game's MIDlet life cycle and the device services its SGame canvas calls on. startApp
 * builds and shows an SGame, then starts a Timer whose RepaintTask asks the canvas to repaint
 * every 50 ms; pauseApp and destroyApp both tear this down through release, so a later startApp
 * starts from scratch. InitSaveGame must run after startApp, since it writes into game, and before
 * SaveGameWrite or SaveGameRead, since it creates the static buffers and opens the record store
 * they share. The save methods copy options, score, time, card piles and the six-entry high-score
 * table between game and records 1 and 2, byte for byte in a fixed order. Other methods build and
 * play Siemens melodies, trigger the vibrator or a tone, keep a daily trial countdown in a flash
 * file, advance the game clock once a second, and edit high-score names the way a phone keypad
 * does.
 */
package Solitaire;

import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Vibrator;
import com.siemens.mp.io.File;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * This class represents the MIDlet for the Solitaire 
 * application
 */
public class cGameMIDlet extends MIDlet {

    // --- references
    private SGame game = null; // heart of system
    /**
     * Set once in startApp and used again only by release, which clears the current displayable
     * through it.
     */
    private Display display = null; // current MIDlet display
    // --- timer
    private Timer timer = null; // coming alive ...
    /**
     * Scheduled in startApp at a 50 ms period; release stops it by cancelling the whole timer, not
     * this task directly.
     */
    private RepaintTask timerTask = null; // ... for animation purpose
    // --- saved game data
    private static RecordStore recordStore = null; // to write
    /**
     * Laid out by SaveGameWrite as 7 header bytes followed by two-byte card slots for 7x18
     * tableau, 4x13 foundation and 24 stock positions: 7 + 252 + 104 + 48 = 411, which is the size
     * InitSaveGame allocates. SaveGameRead replaces it with whatever record 1 holds.
     */
    public static byte[] gameState; // to save
    /**
     * Six high-score entries of 6 bytes each, 36 in all: two base-100 score digits, three name
     * bytes and one flag byte. Kept as record 2 of the store.
     */
    private static byte[] scoreData; // to save
    // --- music
    public static Melody melodyIntro; // short intro sound
    public static Melody melodyGood; // good sound
    public static Melody melodyBad; // bad sound
    public static Melody melodyAscend; // ascending sound
    public static Melody melodyDescend; // descending sound
    public static Melody melodyFlourish; // flourish sound
    public static Melody melodyTwinkle; // twinkle sound
    public static Melody melodyTension; // tension sound
    // --- trial data
    public static int daysLeft; // remaining time in trial days
    /**
     * Used only by UpdateTimer, as the latest reading of System.currentTimeMillis.
     */
    private static long now; // current time of the timer update
    /**
     * Starts at 0, so the first UpdateTimer call made while game.elapsed is not negative counts a
     * tick straight away, as any current clock reading is far above 1000.
     */
    private static long lastTickTime; // the last registered tick(duration of one tick ~ 1sec)
    // --- high score name entry
    public static char[] nameChars; // characters of the name being edited

    /**
     * Startup m_game platform
     */
    public void startApp() {
        // The canvas is made current before the splash is loaded and drawn, so the repaint request
        // below goes to the displayed canvas.
        display = Display.getDisplay(this);
        game = new SGame();
        display.setCurrent(game);

        // loadSplash receives this MIDlet; the state is then set to 1 and a repaint queued before
        // the timer exists.
        game.loadSplash(this);
        game.setState((byte) 1);
        game.repaint();

        timer = new Timer();
        timerTask = new RepaintTask(this);
        // The first run is immediate and the period is 50 ms, so the canvas gets up to 20 repaint
        // requests a second, issued from the Timer's own thread.
        timer.schedule(timerTask, 0, 50);

        // startApp returns with the game in state 24 and the timer already running.
        game.setState((byte) 24);
    }

    /**
     * Pause midlet - application         
     */
    protected void pauseApp() {
        // The canvas, timer and game are dropped rather than suspended, so nothing of the running
        // game stays in memory; resuming goes through startApp, which builds a new SGame and a new
        // Timer.
        release();
        notifyPaused();
    }

    /**
     * Midlet - application flow ends permanently here
     * @param unconditional Usual semantics
     */
    protected void destroyApp(boolean unconditional) {
        // The store is closed on every exit. recordStore is static and set only by InitSaveGame,
        // and any close failure is just logged.
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                System.out.println("mGameCanvas Exit: " + (e.getMessage()));
            }
        }
        // Resources are released after the record store is closed, and notifyDestroyed comes last
        // so that all cleanup is done before the MIDlet reports it has ended.
        release();
        notifyDestroyed();
    }

    /**
     * Release all resources
     */
    private void release() {
        // In MIDP, setCurrent(null) asks for the application to be moved to the background;
        // display must already have been set by startApp.
        display.setCurrent(null);
        // Cancelling stops further RepaintTask runs; a run already under way may still see game
        // set to null below. A destroy after a pause finds the timer already gone.
        if (timer != null) timer.cancel();
        timer = null;
        // RepaintTask reads game on every run and tests it for null, so clearing it here stops
        // repaints even if a run is already queued.
        game = null;
    }

    /**
     * Builds a number from the decimal digits of s in order and skips every other character:
     * "a1-2b3" gives ((0*10+1)*10+2)*10+3 = 123. Null and strings with no digits give 0, and a
     * minus sign is skipped like any other non-digit, so the result is negative only if the long
     * overflows.
     */
    long parseDigits(String s) {
        long i, result = 0;

        if (s == null) {
            return 0;
        }
        // The index is a long, so each charAt call needs an int cast.
        for (i = 0; i < s.length(); i++) {
            if ((s.charAt((int) i) < '0') || (s.charAt((int) i) > '9')) {
                continue;
            }
            result *= 10;
            result += (byte) (s.charAt((int) i) - '0');
        }
        return result;
    }

    /**
     * Keeps a trial countdown in a 16-byte flash file: bytes 0-7 hold the trial end time and bytes
     * 8-15 the latest time seen, each spread 7 bits per byte. The method decodes both, fills
     * daysLeft, writes both back, and returns true only when daysLeft ends above 0 and the write
     * succeeded.
     */
    boolean checkTrial(long period)
    // check if there is remaining time to
    // test this midlet on phone (in days)
    {
        long i = System.currentTimeMillis();
        long curTime = 0, lastTime = 0;
        // If the open or read below fails, this buffer keeps its zero bytes, curTime decodes to 0,
        // and the first-run branch sets a fresh end time.
        byte data[] = new byte[16]; // for writing to flash
        File file = new File();
        int hnd = 0;

        // read date and time values from flash
        try {
            // A failure to open or read is ignored; only a failure in the write step further down
            // ends the method early.
            hnd = file.open("data.bin"); // from flash
            file.read(hnd, data, 0, 16); // read from flash
            file.close(hnd); // from flash
        } catch (Exception e) {
        }
        // each byte holds 7 bits of the stored time value
        curTime = ((long) data[0] << 0) + ((long) data[1] << 7) + ((long) data[2] << 14) + ((long) data[3] << 21) + ((long) data[4] << 28) + ((long) data[5] << 35) + ((long) data[6] << 42) + ((long) data[7] << 49);
        lastTime = ((long) data[8] << 0) + ((long) data[9] << 7) + ((long) data[10] << 14) + ((long) data[11] << 21) + ((long) data[12] << 28) + ((long) data[13] << 35) + ((long) data[14] << 42) + ((long) data[15] << 49);
        // A zero end time is taken as a first run: the end becomes now plus period+1 days less one
        // second. With period 30 that is now + 31 * 86,400,000 - 1000 ms. The product is computed
        // in long, as period is a long, so it cannot overflow int. Only bytes 0-7 are encoded
        // here; bytes 8-15 are written further down on every path.
        if (curTime == 0) {
            curTime = i + ((period + 1) * 24 * 60 * 60 * 1000) - 1000;
            lastTime = i;
            data[0] = (byte) ((curTime >> 0) & 127);
            data[1] = (byte) ((curTime >> 7) & 127);
            data[2] = (byte) ((curTime >> 14) & 127);
            data[3] = (byte) ((curTime >> 21) & 127);
            data[4] = (byte) ((curTime >> 28) & 127);
            data[5] = (byte) ((curTime >> 35) & 127);
            data[6] = (byte) ((curTime >> 42) & 127);
            // The top byte keeps 4 bits, not 7, so 7 * 7 + 4 = 53 bits of the end time are stored.
            data[7] = (byte) ((curTime >> 49) & 15);
        }
        // curTime holds the end of the trial period
        daysLeft = (int) ((curTime - i) / (24 * 60 * 60 * 1000));
        // Once the end has passed, bytes 0-7 are set to 127 each. They decode to 2^56 - 1, not 0,
        // so a later call does not take the first-run branch and start a new period.
        if (daysLeft <= 0) {
            daysLeft = 0;
            data[0] = 127;
            data[1] = 127;
            data[2] = 127;
            data[3] = 127;
            data[4] = 127;
            data[5] = 127;
            data[6] = 127;
            data[7] = 127;
        }
        // A count above period is treated as no days left. A 127-filled end time lands here on
        // every later call, since about 2^56 ms divided by one day is far more than any period,
        // while still fitting in an int.
        if (daysLeft > period) {
            daysLeft = 0;
        }
        // If the stored latest time is later than now, daysLeft is forced to 0 and the stored
        // value is kept; otherwise it moves up to now, so it only ever increases.
        if (lastTime > i) {
            daysLeft = 0;
        } else {
            lastTime = i;
        }
        // write date and time values to flash
        data[8] = (byte) ((lastTime >> 0) & 127);
        data[9] = (byte) ((lastTime >> 7) & 127);
        data[10] = (byte) ((lastTime >> 14) & 127);
        data[11] = (byte) ((lastTime >> 21) & 127);
        data[12] = (byte) ((lastTime >> 28) & 127);
        data[13] = (byte) ((lastTime >> 35) & 127);
        data[14] = (byte) ((lastTime >> 42) & 127);
        data[15] = (byte) ((lastTime >> 49) & 15);
        try {
            // All 16 bytes go back through a new handle; if the open, write or close throws, the
            // method ends here with daysLeft 0 and false.
            hnd = file.open("data.bin"); // to flash
            file.write(hnd, data, 0, 16); // write to flash
            file.close(hnd); // to flash
        } catch (Exception e) {
            daysLeft = 0;
            return false;
        }

        return (daysLeft == 0) ? (false) : (true);
    }

    /**
     * Allocates both save buffers, then opens the record store, creating it if needed. Only when
     * the store has no records does it add record 1 for game state and record 2 for scores. In a
     * new store these get IDs 1 and 2 because they are the first two added, and every later
     * setRecord and getRecord call relies on those IDs. Any exception is printed and swallowed, in
     * which case recordStore may be left null.
     */
    public void InitSaveGame() {
        gameState = new byte[411];
        scoreData = new byte[36];
        try {
            recordStore = RecordStore.openRecordStore("Solitaire.sav", true);
            if (recordStore.getNumRecords() == 0) {
                // The record is added first so that ID 1 exists before setRecord(1, ...)
                // overwrites it with the prepared contents.
                recordStore.addRecord(gameState, 0, gameState.length);
                for (int a = 0; a < gameState.length; a++) {
                    gameState[a] = 0;
                }
                // Index 0 is the byte SaveGameRead copies into game.options, so a new store starts
                // with options 57 and every other state byte 0.
                gameState[0] = 57;

                recordStore.setRecord(1, gameState, 0, gameState.length);
                recordStore.addRecord(scoreData, 0, scoreData.length);
                // Six default entries are written: score digits 0 and 0, name "AAA", and flag 8
                // for the first three entries and 7 for the last three.
                for (int a = 0; a < 6; a++) {
                    scoreData[a * 6] = 0;
                    scoreData[a * 6 + 1] = 0;
                    // The in-memory names are set as well, so game already matches the stored
                    // table before any SaveGameRead.
                    game.names[a] = "AAA";
                    byte[] nameBytes = game.names[a].getBytes();
                    // "AAA" encodes to three bytes, which fill positions 2-4 of the entry;
                    // positions 0 and 1 hold the score digits and position 5 the flag.
                    scoreData[a * 6 + 2] = nameBytes[0];
                    scoreData[a * 6 + 3] = nameBytes[1];
                    scoreData[a * 6 + 4] = nameBytes[2];
                    if (a < 3) {
                        scoreData[a * 6 + 5] = 8;
                    } else {
                        scoreData[a * 6 + 5] = 7;
                    }
                }
                recordStore.setRecord(2, scoreData, 0, scoreData.length);
                // game.trialWarning is set only here, on the path that first creates the store's
                // records.
                game.trialWarning = 1;
            }
        } catch (Exception e) {
            System.out.println("mGameCanvas Init: " + (e.getMessage()));
        }
    }

    /**
     * bId is a bit mask: 0x01 saves game state to record 1, 0x02 saves the high scores to record
     * 2, and 3 does both. Each part copies from game into its static buffer and then overwrites
     * the whole record. Store errors are dropped, so a failed save leaves the old record in place
     * and the caller is not told.
     */
    public void SaveGameWrite(byte bId) {
        if ((bId & 0x01) != 0) {
            gameState[0] = game.options;
            // The score is split into base-100 digits of its magnitude plus a sign byte: -1234
            // stores 34, 12 and -1. Magnitudes from 0 to 9999 round-trip; above that the high
            // digit is taken mod 100.
            gameState[1] = (byte) (Math.abs(game.score) % 100);
            gameState[2] = (byte) ((Math.abs(game.score) - Math.abs(game.score) % 100) / 100 % 100);
            gameState[3] = (game.score < 0 ? (byte) (-1) : (byte) (1));
            // No sign byte is kept for this value; both digits carry its sign, so the unstarted -1
            // round-trips as -1.
            gameState[4] = (byte) (game.elapsed % 100);
            // For example, elapsed 365 stores 65 and 3, which SaveGameRead turns back into 65 + 3
            // * 100 = 365.
            gameState[5] = (byte) ((game.elapsed - game.elapsed % 100) / 100 % 100);
            gameState[6] = game.recycles;
            // k walks the buffer from index 7. In every card slot element [1] is written before
            // element [0], and SaveGameRead must keep the same order and loop bounds or every
            // later byte shifts.
            int k = 7;
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 18; j++) {
                    gameState[k] = game.tableau[i][j][1];
                    k++;
                    gameState[k] = game.tableau[i][j][0];
                    k++;
                }
            }
            // Foundation slots start at index 7 + 252 = 259.
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 13; j++) {
                    gameState[k] = game.foundation[i][j][1];
                    k++;
                    gameState[k] = game.foundation[i][j][0];
                    k++;
                }
            }
            // Stock slots start at 259 + 104 = 363 and end at 410, the last index of the 411-byte
            // buffer.
            for (int i = 0; i < 24; i++) {
                gameState[k] = game.stock[i][1];
                k++;
                gameState[k] = game.stock[i][0];
                k++;
            }
            try {
                recordStore.setRecord(1, gameState, 0, gameState.length);
            } catch (Exception e) {
            }
        }
        if ((bId & 0x02) != 0) {
            for (int i = 0; i < 6; i++) {
                // High scores keep only two base-100 digits of the magnitude and no sign byte:
                // 1234 is stored as 34 and 12.
                scoreData[i * 6] = (byte) (Math.abs(game.hiScores[i]) % 100);
                scoreData[i * 6 + 1] = (byte) ((Math.abs(game.hiScores[i]) - Math.abs(game.hiScores[i]) % 100) / 100 % 100);
                // Each name must encode to at least three bytes, or nameBytes[2] throws. Only the
                // first three bytes are kept.
                byte[] nameBytes = game.names[i].getBytes();
                scoreData[i * 6 + 2] = nameBytes[0];
                scoreData[i * 6 + 3] = nameBytes[1];
                scoreData[i * 6 + 4] = nameBytes[2];
                // The flag byte is copied as is, whatever its value.
                scoreData[i * 6 + 5] = game.hiScoreFlags[i];
            }
            try {
                recordStore.setRecord(2, scoreData, 0, scoreData.length);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reverses SaveGameWrite for the same bId mask: each part reloads its record into the static
     * buffer and copies fields back into game in the same order. If getRecord throws, the error is
     * dropped and the buffer contents from before the call are used instead.
     */
    public void SaveGameRead(byte bId) {
        if ((bId & 0x01) != 0) {
            try {
                gameState = recordStore.getRecord(1);
            } catch (Exception e) {
            }

            game.options = gameState[0];
            // The score is rebuilt as low + 100 * high and then multiplied by the sign byte: 34,
            // 12, -1 gives (34 + 1200) * -1 = -1234.
            game.score = gameState[1];
            game.score += gameState[2] * 100;
            game.score *= gameState[3];
            game.elapsed = gameState[4];
            game.elapsed += gameState[5] * 100;
            game.recycles = gameState[6];
            // k starts at 7 and follows the write order exactly, element [1] of each slot before
            // element [0], through tableau, foundation and stock.
            int k = 7;
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 18; j++) {
                    game.tableau[i][j][1] = gameState[k];
                    k++;
                    game.tableau[i][j][0] = gameState[k];
                    k++;
                }
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 13; j++) {
                    game.foundation[i][j][1] = gameState[k];
                    k++;
                    game.foundation[i][j][0] = gameState[k];
                    k++;
                }
            }
            for (int i = 0; i < 24; i++) {
                game.stock[i][1] = gameState[k];
                k++;
                game.stock[i][0] = gameState[k];
                k++;
            }
        }
        if ((bId & 0x02) != 0) {
            try {
                scoreData = recordStore.getRecord(2);
            } catch (Exception e) {
            }
            for (int i = 0; i < 6; i++) {
                // Rebuilt as low + 100 * high, with no sign, so 34 and 12 give 1234.
                game.hiScores[i] = scoreData[i * 6];
                game.hiScores[i] += scoreData[i * 6 + 1] * 100;
                // The three name bytes are decoded with the platform default encoding, the same
                // one getBytes used when the entry was written.
                game.names[i] = new String(scoreData, i * 6 + 2, 3);
                game.hiScoreFlags[i] = scoreData[i * 6 + 5];
            }
        }
    }

    /** 
     *  Music related methods
     */
    public void LoadMusic() {
        
        Melody mel = null;
        
        // One composer is reused for all eight melodies: each block resets it, sets a tempo,
        // appends note and length values, and getMelody takes the result before the next reset. If
        // a call in a block throws, the rest of that block is skipped silently and getMelody still
        // takes whatever the composer holds.
        MelodyComposer mc = new MelodyComposer();

        // short intro sound
        try {
            mc.resetMelody();
            // Tempo 160 is shared by the intro, good and bad sounds; the ascending and descending
            // sounds use 340, flourish 510, twinkle 800 and tension 130.
            mc.setBPM(160);
            mc.appendNote(46, 4);
            mc.appendNote(48, 4);
        } catch (Exception e) {
        }
        melodyIntro = mc.getMelody();

        // good sound
        try {
            mc.resetMelody();
            mc.setBPM(160);
            mc.appendNote(36, 4);
            mc.appendNote(38, 4);
            mc.appendNote(41, 4);
            mc.appendNote(46, 3);
        } catch (Exception e) {
        }
        melodyGood = mc.getMelody();

        // bad sound
        try {
            mc.resetMelody();
            mc.setBPM(160);
            // The bad sound runs the good sound's four note values in reverse order, 46, 41, 38,
            // 34 against 36, 38, 41, 46, with the same lengths.
            mc.appendNote(46, 4);
            mc.appendNote(41, 4);
            mc.appendNote(38, 4);
            mc.appendNote(34, 3);
        } catch (Exception e) {
        }
        melodyBad = mc.getMelody();

        // ascending sound
        try {
            mc.resetMelody();
            mc.setBPM(340);
            // Eight rising note values from 36 to 44, all with length value 6; the descending
            // sound below walks from 44 back down to 36.
            mc.appendNote(36, 6);
            mc.appendNote(37, 6);
            mc.appendNote(38, 6);
            mc.appendNote(40, 6);
            mc.appendNote(41, 6);
            mc.appendNote(42, 6);
            mc.appendNote(43, 6);
            mc.appendNote(44, 6);
        } catch (Exception e) {
        }
        melodyAscend = mc.getMelody();

        // descending sound
        try {
            mc.resetMelody();
            mc.setBPM(340);
            mc.appendNote(44, 6);
            mc.appendNote(43, 6);
            mc.appendNote(42, 6);
            mc.appendNote(41, 6);
            mc.appendNote(40, 6);
            mc.appendNote(39, 6);
            mc.appendNote(38, 6);
            mc.appendNote(36, 6);
        } catch (Exception e) {
        }
        melodyDescend = mc.getMelody();

        // flourish sound
        try {
            mc.resetMelody();
            mc.setBPM(510);
            mc.appendNote(24, 5);
            mc.appendNote(25, 5);
            mc.appendNote(28, 5);
            mc.appendNote(29, 5);
            mc.appendNote(32, 5);
            mc.appendNote(33, 5);
            mc.appendNote(32, 5);
            mc.appendNote(29, 5);
            mc.appendNote(28, 5);
            mc.appendNote(25, 5);
            mc.appendNote(24, 5);
            // Flourish and twinkle end with a call using note value 58 and length value 0, the
            // same closing call the tunes in MusicComposeAndPlay end with.
            mc.appendNote(58, 0);
        } catch (Exception e) {
        }
        melodyFlourish = mc.getMelody();

        // twinkle sound
        try {
            mc.resetMelody();
            mc.setBPM(800);
            mc.appendNote(12, 5);
            mc.appendNote(19, 5);
            mc.appendNote(24, 5);
            mc.appendNote(31, 5);
            mc.appendNote(36, 5);
            mc.appendNote(43, 5);
            mc.appendNote(58, 0);
        } catch (Exception e) {
        }
        melodyTwinkle = mc.getMelody();

        // tension sound
        try {
            mc.resetMelody();
            mc.setBPM(130);
            // Tension alternates each note value with a call using note value 58.
            mc.appendNote(31, 5);
            mc.appendNote(58, 5);
            mc.appendNote(36, 5);
            mc.appendNote(58, 5);
            mc.appendNote(43, 5);
            mc.appendNote(58, 4);
        } catch (Exception e) {
        }
        melodyTension = mc.getMelody();
    }

    /**
     * m must not be null, so a static melody can be passed only after LoadMusic has built it.
     */
    public void MusicPlay(Melody m) {
        m.play();
    }

    /**
     * Unlike LoadMusic, builds a new melody on every call and plays it at once; nothing is kept,
     * so each call composes the tune again. t picks one of the tunes 0 to 3, and any other value
     * skips the switch and plays a new composer's melody with no notes appended.
     */
    public void MusicComposeAndPlay(byte t) // generate/compose and play melody of type t
    {
        Melody mel = null;
        MelodyComposer mc = new MelodyComposer();

        switch (t) {
            case 0: // long catchy one

                try {
                    mc.resetMelody();
                    // Tune 0 appends every note value twice in a row. It runs a falling pattern
                    // from 39 to 15 twice, then a longer third pass that starts higher, at 51, and
                    // ends on the same 15 before the closing call.
                    mc.setBPM(500);
                    mc.appendNote(39, 5);
                    mc.appendNote(39, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(15, 5);
                    mc.appendNote(15, 5);

                    mc.appendNote(39, 5);
                    mc.appendNote(39, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(15, 5);
                    mc.appendNote(15, 5);

                    mc.appendNote(51, 5);
                    mc.appendNote(51, 5);
                    mc.appendNote(46, 5);
                    mc.appendNote(46, 5);
                    mc.appendNote(49, 5);
                    mc.appendNote(49, 5);
                    mc.appendNote(44, 5);
                    mc.appendNote(44, 5);
                    mc.appendNote(46, 5);
                    mc.appendNote(46, 5);
                    mc.appendNote(41, 5);
                    mc.appendNote(41, 5);
                    mc.appendNote(44, 5);
                    mc.appendNote(44, 5);
                    mc.appendNote(39, 5);
                    mc.appendNote(39, 5);
                    mc.appendNote(42, 5);
                    mc.appendNote(42, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(39, 5);
                    mc.appendNote(39, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(15, 5);
                    mc.appendNote(15, 5);
                    mc.appendNote(58, 0); // P - long pause
                } catch (Exception e) {
                }
                break;

            case 1: // bumping one

                try {
                    mc.resetMelody();
                    // Tune 1, also with doubled note values, climbs in paired steps from 9 up to
                    // 48 and ends by repeating a 45, 40, 48, 43 figure four times.
                    mc.setBPM(255);
                    mc.appendNote(9, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(4, 5);
                    mc.appendNote(4, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(11, 5);
                    mc.appendNote(11, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(24, 5);
                    mc.appendNote(24, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(23, 5);
                    mc.appendNote(23, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(4, 5);
                    mc.appendNote(4, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(11, 5);
                    mc.appendNote(11, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(23, 5);
                    mc.appendNote(23, 5);
                    mc.appendNote(31, 5);
                    mc.appendNote(31, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(38, 5);
                    mc.appendNote(38, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(35, 5);
                    mc.appendNote(35, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(38, 5);
                    mc.appendNote(38, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(58, 0); // P - long pause
                } catch (Exception e) {
                }
                break;
            case 2: // endless one

                try {
                    mc.resetMelody();
                    // Tune 2 appends tune 0's first two passes, without its higher third pass,
                    // then calls setBPM again and appends the same note sequence as tune 1.
                    mc.setBPM(600);

                    mc.appendNote(39, 5);
                    mc.appendNote(39, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(15, 5);
                    mc.appendNote(15, 5);
                    mc.appendNote(39, 5);
                    mc.appendNote(39, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(37, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(34, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(32, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(30, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(25, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(22, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(15, 5);
                    mc.appendNote(15, 5);

                    mc.setBPM(450);
                    mc.appendNote(9, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(4, 5);
                    mc.appendNote(4, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(11, 5);
                    mc.appendNote(11, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(24, 5);
                    mc.appendNote(24, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(23, 5);
                    mc.appendNote(23, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(4, 5);
                    mc.appendNote(4, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(9, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(11, 5);
                    mc.appendNote(11, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(14, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(16, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(21, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(23, 5);
                    mc.appendNote(23, 5);
                    mc.appendNote(31, 5);
                    mc.appendNote(31, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(38, 5);
                    mc.appendNote(38, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(35, 5);
                    mc.appendNote(35, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(38, 5);
                    mc.appendNote(38, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(45, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(40, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(48, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(43, 5);
                    mc.appendNote(58, 0); // P - long pause
                } catch (Exception e) {
                }
                break;
            case 3: // catchy one

                try {
                    mc.resetMelody();
                    mc.resetMelody();
                    mc.setBPM(255);
                    mc.appendNote(33, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(24, 5);
                    mc.appendNote(24, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(33, 5);
                    // Tune 3 places calls with note value 58 and length values 4, 3 or 2 between
                    // its groups of doubled notes, and ends with a long run of alternating 26 and
                    // 18.
                    mc.appendNote(58, 4);
                    mc.appendNote(33, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(24, 5);
                    mc.appendNote(24, 5);
                    mc.appendNote(58, 3);
                    mc.appendNote(36, 5);
                    mc.appendNote(36, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(58, 3);
                    mc.appendNote(33, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(29, 5);
                    mc.appendNote(29, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(29, 5);
                    mc.appendNote(29, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(33, 5);
                    mc.appendNote(29, 5);
                    mc.appendNote(29, 5);
                    mc.appendNote(58, 3);
                    mc.appendNote(28, 5);
                    mc.appendNote(28, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(20, 5);
                    mc.appendNote(58, 3);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(27, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(19, 5);
                    mc.appendNote(58, 2);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(26, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(18, 5);
                    mc.appendNote(58, 0); // P - long pause
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }
        // The melody is played straight from the composer and no reference is kept, so this class
        // cannot stop or replay it.
        mc.getMelody().play();

        mel = null;
        mc = null;
    }

    /**
     * Vibrate and Tone pass their arguments unchanged to the Siemens Vibrator and Sound calls, so
     * game code can reach them through this MIDlet.
     */
    public void Vibrate(int duration) {
        Vibrator.triggerVibrator(duration);
    }

    public void Tone(int note, int duration) {
        Sound.playTone(note, duration);
    }

    /**
     * This is meant to be called often, and it advances at most one tick per call. A tick needs
     * more than 1000 ms since the last one, so long gaps give one tick, not several. It does
     * nothing while game.elapsed is negative.
     */
    public void UpdateTimer() {
        if (game.elapsed >= 0) {
            now = System.currentTimeMillis();
            // Example: with lastTickTime 5000, a call at 6000 does nothing because it is not more
            // than 1000 later, while a call at 6001 ticks; the next tick then needs a time after
            // 7001.
            if (now > lastTickTime + 1000L) {
                game.elapsed++;
                // Every tenth tick takes 2 from game.score, clamped at 0, and sets game.scoreDirty.
                if (game.elapsed % 10 == 0) {
                    // With score 1 when elapsed reaches 10, the subtraction gives -1 and the clamp
                    // below leaves 0.
                    game.score -= 2;
                    if (game.score < 0) {
                        game.score = 0;
                    }
                    game.scoreDirty = 1;
                }
                // timerDirty is set on every tick and scoreDirty only on every tenth; this method
                // sets both flags to 1 and never clears them.
                game.timerDirty = 1;
                // lastTickTime moves to the current reading, not forward by 1000, so any time
                // beyond one second is not carried into the next tick.
                lastTickTime = now;
            }
        }
    }

    /**
     * Edits one character of a three-letter name the way a phone keypad does. Repeated presses of
     * a key cycle through its letters, and a letter from another key jumps to this key's first
     * letter. nameChars must already hold at least three chars, and game.letterIndex must be 0..2.
     */
    public void GetHighScoreChar(int code) {

        int bStandard;
        // Bit 8 of game.options picks the first group of three name entries (offset 0) or the second
        // (offset 3). The same 6 entries are stored in scoreData.
        bStandard = (game.options & 8) != 0 ? (0) : (3);

        // Each call starts from the stored name, not from what nameChars held before, so only the
        // letter at game.letterIndex changes. The name must have at least three chars for
        // getChars, and the index stays within its group of three only while hiScoreRank is 0..2.
        game.names[bStandard + game.hiScoreRank].getChars(0, 3, nameChars, 0);
        // Example: with 'B' at the current letter, KEY_NUM2 gives 'C', the next press wraps to
        // 'A', and KEY_NUM3 gives 'D' whatever the letter was before.
        switch (code) {

            case Canvas.KEY_NUM2:
                if (nameChars[game.letterIndex] == 'A') {
                    nameChars[game.letterIndex] = 'B';
                } else if (nameChars[game.letterIndex] == 'B') {
                    nameChars[game.letterIndex] = 'C';
                } else {
                    nameChars[game.letterIndex] = 'A';
                }
                break;

            case Canvas.KEY_NUM3:
                if (nameChars[game.letterIndex] == 'D') {
                    nameChars[game.letterIndex] = 'E';
                } else if (nameChars[game.letterIndex] == 'E') {
                    nameChars[game.letterIndex] = 'F';
                } else {
                    nameChars[game.letterIndex] = 'D';
                }
                break;

            case Canvas.KEY_NUM4:
                if (nameChars[game.letterIndex] == 'G') {
                    nameChars[game.letterIndex] = 'H';
                } else if (nameChars[game.letterIndex] == 'H') {
                    nameChars[game.letterIndex] = 'I';
                } else {
                    nameChars[game.letterIndex] = 'G';
                }
                break;

            case Canvas.KEY_NUM5:
                if (nameChars[game.letterIndex] == 'J') {
                    nameChars[game.letterIndex] = 'K';
                } else if (nameChars[game.letterIndex] == 'K') {
                    nameChars[game.letterIndex] = 'L';
                } else {
                    nameChars[game.letterIndex] = 'J';
                }
                break;

            case Canvas.KEY_NUM6:
                if (nameChars[game.letterIndex] == 'M') {
                    nameChars[game.letterIndex] = 'N';
                } else if (nameChars[game.letterIndex] == 'N') {
                    nameChars[game.letterIndex] = 'O';
                } else {
                    nameChars[game.letterIndex] = 'M';
                }
                break;

            // Keys 7 and 9 cycle through four letters, PQRS and WXYZ; keys 2 to 6 and 8 cycle
            // through three.
            case Canvas.KEY_NUM7:
                if (nameChars[game.letterIndex] == 'P') {
                    nameChars[game.letterIndex] = 'Q';
                } else if (nameChars[game.letterIndex] == 'Q') {
                    nameChars[game.letterIndex] = 'R';
                } else if (nameChars[game.letterIndex] == 'R') {
                    nameChars[game.letterIndex] = 'S';
                } else {
                    nameChars[game.letterIndex] = 'P';
                }
                break;

            case Canvas.KEY_NUM8:
                if (nameChars[game.letterIndex] == 'T') {
                    nameChars[game.letterIndex] = 'U';
                } else if (nameChars[game.letterIndex] == 'U') {
                    nameChars[game.letterIndex] = 'V';
                } else {
                    nameChars[game.letterIndex] = 'T';
                }
                break;

            case Canvas.KEY_NUM9:
                if (nameChars[game.letterIndex] == 'W') {
                    nameChars[game.letterIndex] = 'X';
                } else if (nameChars[game.letterIndex] == 'X') {
                    nameChars[game.letterIndex] = 'Y';
                } else if (nameChars[game.letterIndex] == 'Y') {
                    nameChars[game.letterIndex] = 'Z';
                } else {
                    nameChars[game.letterIndex] = 'W';
                }
                break;

            // Other key codes, such as 0, 1, star and pound, leave the letter unchanged, and the
            // name is still written back below.
            default:
                break;
        }

        // The stored name becomes the whole of nameChars, so its length is nameChars.length, not
        // just the three chars read above.
        game.names[bStandard + game.hiScoreRank] = new String(nameChars);
    }

    //
    // Helper class for timer task that will kick of the animation
    //
    static class RepaintTask extends TimerTask {

        /**
         * run reads outer.game each time instead of holding its own canvas reference, which is how
         * release can stop repaints just by clearing game.
         */
        private final cGameMIDlet outer; // reference to the Solitaire midlet

        RepaintTask(cGameMIDlet owner) {
            outer = owner;
        }

        /**
         * Runs on the Timer's thread every 50 ms; repaint only queues a paint request, and the
         * drawing itself happens later on the display thread.
         */
        public void run() {
            // Repaint periodically - at intervals given by timer event
            Canvas c = (Canvas) outer.game;
            if (c != null) c.repaint();
        }
    }
// end inner helper class 
} // end class
