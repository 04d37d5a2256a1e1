/*
 * Owns the solitaire canvas and keeps the game's state in RMS: a "Solitaire.sav" store holds the
 * running game in record 1 and the high-score table in record 2, and on exit a "Settings" store
 * gets a flat byte record of the canvas's cursor, animation and move fields. All game data lives
 * in static fields of SolitaireCanvas, which saveState packs into the two byte buffers and
 * loadState unpacks again. initStore must run before saveState or loadState, because it allocates
 * both buffers and opens the store they write to. The class also advances the game clock, cycles
 * letters while a high-score name is entered, and maps the platform string to a small device code.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class cGameMIDlet extends MIDlet {
    /**
     * Created in the constructor, resumed on every startApp and told to stop sound in destroyApp.
     */
    private SolitaireCanvas game = null;
    private Display display = null;

    /**
     * Set by the constructor, so it stays null until the MIDlet has been constructed.
     */
    static cGameMIDlet instance = null;

    /**
     * Opened or created by initStore and used for records 1 and 2; destroyApp closes it only on a
     * conditional exit.
     */
    private static RecordStore recordStore = null;
    /**
     * Mirrors record 1 (454 bytes); loadState replaces it with the new array that getRecord
     * returns.
     */
    public static byte[] saveData;
    private static byte[] scoreData;

    public static int pendingValue;

    private static long now;      // used in timer
    /**
     * Starts at 0, so the first tickTimer call with a running timer advances it at once.
     */
    private static long lastTick; // used in timer

    public static long magic = 537071624L;

    /**
     * Must hold at least three chars before cycleLetter runs; new String(charBuffer) uses the
     * whole array, so any extra chars become part of the stored name.
     */
    public static char[] charBuffer;

    public cGameMIDlet() {
        instance = this;

        game = new SolitaireCanvas();
    }

    /**
     * Runs at first start and again after each pause, so the canvas resumes either way.
     */
    public void startApp() {
        game.resumeCanvas();
    }

    protected void pauseApp() {
        notifyPaused();
    }

    /**
     * Writes the game record first, then closes the game store, then writes the settings record,
     * then stops sound. The game record is written only while a saved game is flagged.
     */
    protected void destroyApp(boolean unconditional) {
        // if there is a saved game then save runtime state
        if (SolitaireCanvas.savedGame_) {
            // Bit 0x01 alone writes record 1 only, leaving the score record untouched.
            saveState((byte)0x01);
        }

        if (!unconditional) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }

        // save settings
        try {
            // Opened with create set to false, so if "Settings" does not exist a
            // RecordStoreException is thrown, caught below, and no settings are written.
            RecordStore settingsStore = RecordStore.openRecordStore("Settings", false);
            if (settingsStore != null) {
                // The record is 43 bytes: indices 0–27 hold the listed fields, 28–41 are zeros
                // reserved for heldCards_, and 42 holds phoneIndex_.
                byte[] rec = new byte[] {
                        (byte)SolitaireCanvas.animMode_,
                        (byte)SolitaireCanvas.playerName_[0],
                        (byte)SolitaireCanvas.playerName_[1],
                        (byte)SolitaireCanvas.playerName_[2],
                        (byte)(SolitaireCanvas.savedGame_ ? 1 : 0),
                        (byte)SolitaireCanvas.drawPileIndex,
                        SolitaireCanvas.heldCount_,
                        SolitaireCanvas.revealPending_,
                        SolitaireCanvas.continueMove_,
                        SolitaireCanvas.cursorPile_,
                        SolitaireCanvas.targetPile_,
                        (byte)SolitaireCanvas.foundationX_,
                        (byte)SolitaireCanvas.foundationFlag_,
                        (byte)SolitaireCanvas.savedField1_,
                        (byte)SolitaireCanvas.savedField2_,
                        SolitaireCanvas.revealRow_,
                        (byte)SolitaireCanvas.handX_,
                        (byte)SolitaireCanvas.handY_,
                        (byte)SolitaireCanvas.bobX_,
                        (byte)SolitaireCanvas.bobY_,
                        (byte)SolitaireCanvas.moveStartX_,
                        (byte)SolitaireCanvas.moveStartY_,
                        (byte)SolitaireCanvas.moveEndX_,
                        (byte)SolitaireCanvas.moveEndY_,
                        (byte)SolitaireCanvas.sourcePile_,
                        SolitaireCanvas.visibleDraws_,
                        SolitaireCanvas.onStockPile_,
                        (byte)SolitaireCanvas.heldStackOffset_,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        SolitaireCanvas.phoneIndex_
                };

                // heldCards_ lands at index 28 over the zero block. Up to 14 bytes fit; a 15th
                // overwrites phoneIndex_ at 42, and more throws ArrayIndexOutOfBoundsException,
                // which the catch below does not handle.
                System.arraycopy(SolitaireCanvas.heldCards_, 0, rec, 28,
                        SolitaireCanvas.heldCards_.length);

                // Record 1 must already exist; if it does not, the InvalidRecordIDException is a
                // RecordStoreException and is swallowed, so the settings are dropped.
                settingsStore.setRecord(1, rec, 0, rec.length);
                settingsStore.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }

        game.stopSound();

        notifyDestroyed();
    }

    /**
     * Allocates both buffers and opens or creates the game store. Only an empty store is seeded;
     * an existing one leaves the buffers all zero until loadState reads them. Any exception is
     * ignored.
     */
    public void initStore() {
        saveData = new byte[454];
        scoreData = new byte[121];

        try {
            recordStore = RecordStore.openRecordStore("Solitaire.sav", true);
            if (recordStore.getNumRecords() == 0) {
                // In a fresh store this record gets id 1; setRecord below overwrites it with the
                // seeded bytes.
                recordStore.addRecord(saveData, 0, saveData.length);
                int i;
                for (i = 0; i < saveData.length; i++) {
                    saveData[i] = 0;
                }
                // Byte 0 is the optionFlags slot, so this seeded value is what the first loadState
                // copies into SolitaireCanvas.optionFlags.
                saveData[0] = (byte)0x38;
                recordStore.setRecord(1, saveData, 0, saveData.length);

                SolitaireCanvas.savedGame_ = false;

                // The second record added to the fresh store gets id 2, which saveState and
                // loadState use for scores.
                recordStore.addRecord(scoreData, 0, scoreData.length);
                byte[] stringBuffer;
                // Scores use 20 entries of 6 bytes: score low digit, high digit, three name bytes,
                // flag, then the phone index, 121 bytes in total.
                for (i = 0; i < 20; i++) {
                    scoreData[i * 6] = 0;
                    scoreData[i * 6 + 1] = 0;
                    SolitaireCanvas.highscoreNames[i] = "AAA";
                    stringBuffer = SolitaireCanvas.highscoreNames[i].getBytes();
                    scoreData[i * 6 + 2] = stringBuffer[0];
                    scoreData[i * 6 + 3] = stringBuffer[1];
                    scoreData[i * 6 + 4] = stringBuffer[2];
                    // Rows 0–9 get flag 8 and rows 10–19 get flag 7. Byte 120, the phone index,
                    // keeps the 0 from allocation.
                    if (i < 10) {
                        scoreData[i * 6 + 5] = 8;
                    } else {
                        scoreData[i * 6 + 5] = 7;
                    }
                }
                recordStore.setRecord(2, scoreData, 0, scoreData.length);
                // Set only when the store is first seeded, never when existing records are found.
                SolitaireCanvas.phoneSetupPending_ = 1;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Bit 0x01 packs and writes the game record, bit 0x02 the score table; 0x03 does both. Write
     * errors are ignored.
     */
    public void saveState(byte altSave) {
        int index;

        if ((altSave & 0x01) != 0) {
            // encode state into byte array
            saveData[0] = SolitaireCanvas.optionFlags;
            // Stores the magnitude as two base-100 digits. Example: score -1234 gives [1]=34,
            // [2]=12, [3]=-1, and loadState rebuilds 34+12*100=1234, times -1. Only magnitudes up
            // to 9999 round-trip, because the %100 drops any higher digits.
            saveData[1] = (byte)(Math.abs(SolitaireCanvas.score_) % 100);
            saveData[2]
                    = (byte)((Math.abs(SolitaireCanvas.score_) - Math.abs(SolitaireCanvas.score_) % 100) / 100 % 100);
            if (SolitaireCanvas.score_ < 0) {
                saveData[3] = -1;
            } else {
                saveData[3] = 1;
            }
            // The timer keeps its sign in both digits, so the unstarted -1 is stored as [4]=-1,
            // [5]=0 and reads back as -1.
            saveData[4] = (byte)(SolitaireCanvas.timerSeconds_ % 100);
            // Java's % keeps the sign, so both digits share it. Example: 437 seconds gives [4]=37,
            // [5]=4. tickTimer wraps after 999, so both digits stay within a byte.
            saveData[5] = (byte)((SolitaireCanvas.timerSeconds_ - SolitaireCanvas.timerSeconds_ % 100) / 100 % 100);
            saveData[6] = SolitaireCanvas.vegasPasses_;
            // Layout after the 7 header bytes: tableau 7*21*2 = 294 bytes (7..300), foundations
            // 4*13*2 = 104 (301..404), deck 24*2 = 48 (405..452), and the flag at 453. That fills
            // exactly the 454 bytes allocated in initStore, so any change here must match
            // loadState and that size.
            index = 7;
            int i;
            for (i = 0; i < 7; i++) {
                int j;
                for (j = 0; j < 21; j++) {
                    // Index 1 of each card is written before index 0; loadState reads them back in
                    // the same order.
                    saveData[index++] = SolitaireCanvas.tableau_[i][j][1];
                    saveData[index++] = SolitaireCanvas.tableau_[i][j][0];
                }
            }
            for (i = 0; i < 4; i++) {
                for (int j = 0; j < 13; j++) {
                    saveData[index++] = SolitaireCanvas.foundations_[i][j][1];
                    saveData[index++] = SolitaireCanvas.foundations_[i][j][0];
                }
            }
            for (i = 0; i < 24; i++) {
                saveData[index++] = SolitaireCanvas.stock_[i][1];
                saveData[index++] = SolitaireCanvas.stock_[i][0];
            }
            // The flag lands at index 453, the last byte of the 454-byte buffer.
            saveData[index] = (byte)(SolitaireCanvas.savedGame_ ? 1 : 0);

            // write to RMS
            try {
                recordStore.setRecord(1, saveData, 0, saveData.length);
            } catch (Exception e) {
            }
        }
        if ((altSave & 0x02) != 0) {
            for (int i = 0; i < 20; i++) {
                // Score entries get no sign byte, so a negative high score loads back as its
                // magnitude.
                scoreData[i * 6] = (byte)(Math.abs(SolitaireCanvas.highscoreScores[i]) % 100);
                scoreData[i * 6 + 1]
                        = (byte)((Math.abs(SolitaireCanvas.highscoreScores[i]) - Math.abs(SolitaireCanvas.highscoreScores[i]) % 100) / 100 % 100);
                // Each name must encode to at least three bytes; a shorter one throws
                // ArrayIndexOutOfBoundsException.
                byte[] stringBuffer = SolitaireCanvas.highscoreNames[i].getBytes();
                scoreData[i * 6 + 2] = stringBuffer[0];
                scoreData[i * 6 + 3] = stringBuffer[1];
                scoreData[i * 6 + 4] = stringBuffer[2];
                scoreData[i * 6 + 5] = SolitaireCanvas.highscoreFlags[i];
            }
            // Byte 120 follows entry 19's flag, so both are kept.
            scoreData[scoreData.length - 1] = SolitaireCanvas.phoneIndex_;

            // write to RMS
            try {
                recordStore.setRecord(2, scoreData, 0, scoreData.length);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the same bit masks as saveState and undoes its encoding field by field.
     */
    public void loadState(byte altLoad) {
        int index;

        // load the game state
        if ((altLoad & 0x01) != 0) {
            // read from RMS
            try {
                // If reading fails, the previous saveData array stays in place and is decoded as
                // is.
                saveData = recordStore.getRecord(1);
            } catch (Exception e) {
            }
            // decode state from array
            SolitaireCanvas.optionFlags = saveData[0];
            // On a freshly seeded record the sign byte [3] is 0, so the score comes back as 0.
            SolitaireCanvas.score_ = saveData[1];
            SolitaireCanvas.score_ += saveData[2] * 100;
            SolitaireCanvas.score_ *= saveData[3];

            // A freshly seeded record has [4]=[5]=0, so the timer loads as 0 and tickTimer treats
            // it as running.
            SolitaireCanvas.timerSeconds_ = saveData[4];
            // Both timer digits carry its sign, so an unstarted timer loads as -1 again.
            SolitaireCanvas.timerSeconds_ += saveData[5] * 100;
            SolitaireCanvas.vegasPasses_ = saveData[6];

            index = 7;
            int i;
            for (i = 0; i < 7; i++) {
                int j;
                for (j = 0; j < 21; j++) {
                    SolitaireCanvas.tableau_[i][j][1] = saveData[index++];
                    SolitaireCanvas.tableau_[i][j][0] = saveData[index++];
                }
            }
            for (i = 0; i < 4; i++) {
                for (int j = 0; j < 13; j++) {
                    SolitaireCanvas.foundations_[i][j][1] = saveData[index++];
                    SolitaireCanvas.foundations_[i][j][0] = saveData[index++];
                }
            }
            for (i = 0; i < 24; i++) {
                SolitaireCanvas.stock_[i][1] = saveData[index++];
                SolitaireCanvas.stock_[i][0] = saveData[index++];
            }
            // Only the exact value 1 restores a saved game; any other byte clears the flag.
            SolitaireCanvas.savedGame_ = saveData[index] == 1;
        }
        if ((altLoad & 0x02) != 0) {
            // read from RMS
            try {
                scoreData = recordStore.getRecord(2);
            } catch (Exception e) {
            }
            // decode state from array
            for (int i = 0; i < 20; i++) {
                // Both digits are 0–99 as written by saveState, so no sign correction is needed.
                SolitaireCanvas.highscoreScores[i] = scoreData[i * 6];
                SolitaireCanvas.highscoreScores[i] += scoreData[i * 6 + 1] * 100;
                // Builds each name from exactly three bytes using the platform's default encoding.
                String name = new String(scoreData, i * 6 + 2, 3);
                SolitaireCanvas.highscoreNames[i] = name;
                SolitaireCanvas.highscoreFlags[i] = scoreData[i * 6 + 5];
            }
            SolitaireCanvas.phoneIndex_ = scoreData[scoreData.length - 1];
        }
    }

    /**
     * A negative timer means stopped, and the method returns without doing anything. Otherwise
     * each call adds at most one second, so time spent away from these calls is not made up.
     */
    public void tickTimer() {
        if (SolitaireCanvas.timerSeconds_ < 0) {
            return;
        }

        // advance the game timer once per second
        now = System.currentTimeMillis();
        // Needs strictly more than 1000 ms, and lastTick is reset to the current time, so each
        // tick is at least 1001 ms after the previous one.
        if (now > lastTick + 1000) {
            // At 999 the increment gives 1000, which wraps to 0.
            if (++SolitaireCanvas.timerSeconds_ > 999) {
                SolitaireCanvas.timerSeconds_ = 0;
            }
            // take away two points every 10 seconds
            if (SolitaireCanvas.timerSeconds_ % 10 == 0) {
                SolitaireCanvas.score_ -= 2;
                if (SolitaireCanvas.score_ < 0) {
                    SolitaireCanvas.score_ = 0;
                }
                SolitaireCanvas.scoreDirty_ = 1;
            }
            SolitaireCanvas.timerDirty_ = 1;
            lastTick = now;
        }
    }

    /**
     * Edits one character of the name being entered, in place in highscoreNames. nameCursor_ must
     * be 0–2, because only three chars are copied into charBuffer.
     */
    public void cycleLetter(int keyCode) {
        int rowIndex;
        // Bit value 8 in optionFlags selects rows 0–9; otherwise the row is offset into 10–19.
        if ((SolitaireCanvas.optionFlags & 8) != 0) {
            rowIndex = 0;
        } else {
            rowIndex = 10;
        }
        SolitaireCanvas.highscoreNames[SolitaireCanvas.highscoreInsertRow + rowIndex].getChars(0, 3, charBuffer, 0);
        // Key codes 50–57 are the MIDP digit keys '2' to '9', each cycling the letters of that
        // phone key.
        switch (keyCode) {
            case 50:
                // Any char outside the key's group restarts it at the group's first letter.
                // Example: pressing 2 on 'Q' gives 'A', and on 'C' it also wraps to 'A'.
                if (charBuffer[SolitaireCanvas.nameCursor_] == 'A') {
                    charBuffer[SolitaireCanvas.nameCursor_] = 'B';
                } else {
                    if (charBuffer[SolitaireCanvas.nameCursor_] == 'B') {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'C';
                    } else {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'A';
                    }
                }
                break;
            case 51:
                if (charBuffer[SolitaireCanvas.nameCursor_] == 'D') {
                    charBuffer[SolitaireCanvas.nameCursor_] = 'E';
                } else {
                    if (charBuffer[SolitaireCanvas.nameCursor_] == 'E') {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'F';
                    } else {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'D';
                    }
                }
                break;
            case 52:
                if (charBuffer[SolitaireCanvas.nameCursor_] == 'G') {
                    charBuffer[SolitaireCanvas.nameCursor_] = 'H';
                } else {
                    if (charBuffer[SolitaireCanvas.nameCursor_] == 'H') {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'I';
                    } else {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'G';
                    }
                }
                break;
            case 53:
                if (charBuffer[SolitaireCanvas.nameCursor_] == 'J') {
                    charBuffer[SolitaireCanvas.nameCursor_] = 'K';
                } else {
                    if (charBuffer[SolitaireCanvas.nameCursor_] == 'K') {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'L';
                    } else {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'J';
                    }
                }
                break;
            case 54:
                if (charBuffer[SolitaireCanvas.nameCursor_] == 'M') {
                    charBuffer[SolitaireCanvas.nameCursor_] = 'N';
                } else {
                    if (charBuffer[SolitaireCanvas.nameCursor_] == 'N') {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'O';
                    } else {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'M';
                    }
                }
                break;
            // Keys 7 and 9 cycle four letters each; the other keys cycle three.
            case 55:
                if (charBuffer[SolitaireCanvas.nameCursor_] == 'P') {
                    charBuffer[SolitaireCanvas.nameCursor_] = 'Q';
                } else {
                    if (charBuffer[SolitaireCanvas.nameCursor_] == 'Q') {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'R';
                    } else {
                        if (charBuffer[SolitaireCanvas.nameCursor_] == 'R') {
                            charBuffer[SolitaireCanvas.nameCursor_] = 'S';
                        } else {
                            charBuffer[SolitaireCanvas.nameCursor_] = 'P';
                        }
                    }
                }
                break;
            case 56:
                if (charBuffer[SolitaireCanvas.nameCursor_] == 'T') {
                    charBuffer[SolitaireCanvas.nameCursor_] = 'U';
                } else {
                    if (charBuffer[SolitaireCanvas.nameCursor_] == 'U') {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'V';
                    } else {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'T';
                    }
                }
                break;
            case 57:
                if (charBuffer[SolitaireCanvas.nameCursor_] == 'W') {
                    charBuffer[SolitaireCanvas.nameCursor_] = 'X';
                } else {
                    if (charBuffer[SolitaireCanvas.nameCursor_] == 'X') {
                        charBuffer[SolitaireCanvas.nameCursor_] = 'Y';
                    } else {
                        if (charBuffer[SolitaireCanvas.nameCursor_] == 'Y') {
                            charBuffer[SolitaireCanvas.nameCursor_] = 'Z';
                        } else {
                            charBuffer[SolitaireCanvas.nameCursor_] = 'W';
                        }
                    }
                }
                break;
            // Other keys leave the chars unchanged, but the name is still rebuilt and stored
            // below.
            default:
                break;
        }
        // A new String replaces the entry, because Strings are immutable and the edit was made in
        // charBuffer.
        SolitaireCanvas.highscoreNames[SolitaireCanvas.highscoreInsertRow + rowIndex] = new String(charBuffer);
    }

    /**
     * Matches the start of microedition.platform against five prefixes and returns a device code;
     * a null property or any other prefix gives 0.
     */
    public static int detectPlatformType() {
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            if (platform.startsWith("Nokia7650")) {
                return 0;
            } else if (platform.startsWith("NokiaN-Gage")) {
                return 2;
            } else if (platform.startsWith("Nokia3650")) {
                // vibration support tells the two 3650 variants apart
                try {
                    // A zero-length, zero-strength vibration probe: IllegalStateException gives 1,
                    // while success or any other exception gives 2.
                    DeviceControl.startVibra(0, 0);
                } catch (IllegalStateException e) {
                    return 1;
                } catch (Exception e) {
                    return 2;
                }
                return 2;
            } else if (platform.startsWith("Nokia6600")) {
                return 3;
            } else if (platform.startsWith("Nokia3660")) {
                return 4;
            }
        }
        return 0;
    }
}
