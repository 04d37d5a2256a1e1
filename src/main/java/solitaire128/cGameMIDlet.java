package solitaire128;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet of the 128x160 version. It owns the GameCanvas, the timer that repaints it, the sounds
 * and persistence: "Solitaire.sav" holds the game (record 1) and the scores (record 2), and
 * "Settings" the hand and cursor state that GameCanvas reads back while loading.
 */
public class cGameMIDlet extends MIDlet {
    public static GameCanvas screen = null;
    private Timer timer = null;

    private static RecordStore recordStore = null;
    public static byte[] saveData;
    private static byte[] scoreData;

    public static char[] nameChars;

    // Read only by the "Days Left" screen 26, which no code enters.
    public static int queuedSound;

    private static long lastTick; // used in timer

    private static Player[] sounds;
    private static int activeSound = -1;
    // SoundNames index of each sound id GameCanvas plays, -1 for ids it never plays
    private static final byte[] soundForId = {0, 1, 2, -1, -1, 7, 5, 10, 8, 3, 4};
    // Letters of the keypad keys 2..9
    private static final String[] keyLetters = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

    public void startApp() {
        if (timer == null) {
            screen = new GameCanvas();
            Display.getDisplay(this).setCurrent(screen);
            screen.initGame(this);
            // GameCanvas has no thread of its own: each repaint is one frame.
            timer = new Timer();
            timer.schedule(new RepaintTask(), 0, 50);
        } else {
            Display.getDisplay(this).setCurrent(screen);
        }
    }

    protected void pauseApp() {
        notifyPaused();
    }

    protected void destroyApp(boolean unconditional) {
        stopSound();
        timer.cancel();
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        notifyDestroyed();
    }

    /**
     * The language of the saved game, 0 when nothing is saved. It runs before initSaveData.
     */
    public int readSaveFlag() {
        try {
            RecordStore store = RecordStore.openRecordStore("Solitaire.sav", false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data[data.length - 1];
        } catch (Exception e) {
            return 0;
        }
    }

    public void initSaveData() {
        // Game record: 8 header bytes, tableau 7*21*2 = 294, foundations 4*13*2 = 104, stock
        // 24*2 = 48, then inGame and languageIndex: 456 bytes.
        saveData = new byte[456];
        // Scores: 20 entries of 6 bytes (two base-100 digits, three name bytes, flags).
        scoreData = new byte[120];

        try {
            recordStore = RecordStore.openRecordStore("Solitaire.sav", true);
            // Record ids 1 (game) and 2 (scores) follow from the order of these two addRecord
            // calls on an empty store.
            if (recordStore.getNumRecords() == 0) {
                // Vegas, draw one and sound, with the waste that can be turned over in draw three.
                saveData[0] = (byte)0x38;
                recordStore.addRecord(saveData, 0, saveData.length);
                for (int i = 0; i < 20; i++) {
                    GameCanvas.highscoreNames[i] = "AAA";
                    scoreData[i * 6 + 2] = 'A';
                    scoreData[i * 6 + 3] = 'A';
                    scoreData[i * 6 + 4] = 'A';
                    scoreData[i * 6 + 5] = (byte)(i < 10 ? 8 : 7);
                }
                recordStore.addRecord(scoreData, 0, scoreData.length);
                // The first run opens the controls help.
                GameCanvas.helpOnStart = 1;
            }
        } catch (Exception e) {
        }
    }

    public void saveGame(byte what) {
        // Bit 1 saves the game record and bit 2 the score record; both may be set.
        if ((what & 0x01) != 0) {
            // Resume compares these option bits with those of the running game.
            saveData[0] = GameCanvas.optionFlags;
            // Score and timer are stored as two base-100 digits plus a sign byte; the timer is -1
            // until a deal's first action.
            saveData[1] = (byte)(Math.abs(GameCanvas.score) % 100);
            saveData[2] = (byte)(Math.abs(GameCanvas.score) / 100 % 100);
            saveData[3] = (byte)(GameCanvas.score < 0 ? -1 : 1);
            saveData[4] = (byte)(Math.abs(GameCanvas.timerSeconds) % 100);
            saveData[5] = (byte)(Math.abs(GameCanvas.timerSeconds) / 100 % 100);
            saveData[6] = (byte)(GameCanvas.timerSeconds < 0 ? -1 : 1);
            saveData[7] = GameCanvas.recycleCount;
            int index = 8;
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 21; j++) {
                    saveData[index++] = GameCanvas.tableauPiles[i][j][1];
                    saveData[index++] = GameCanvas.tableauPiles[i][j][0];
                }
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 13; j++) {
                    saveData[index++] = GameCanvas.foundationStacks[i][j][1];
                    saveData[index++] = GameCanvas.foundationStacks[i][j][0];
                }
            }
            for (int i = 0; i < 24; i++) {
                saveData[index++] = GameCanvas.stock[i][1];
                saveData[index++] = GameCanvas.stock[i][0];
            }
            saveData[index++] = (byte)(GameCanvas.inGame ? 1 : 0);
            // readSaveFlag reads the language from this last byte.
            saveData[index] = (byte)GameCanvas.languageIndex;

            try {
                recordStore.setRecord(1, saveData, 0, saveData.length);
            } catch (Exception e) {
            }
        }
        if ((what & 0x02) != 0) {
            for (int i = 0; i < 20; i++) {
                scoreData[i * 6] = (byte)(Math.abs(GameCanvas.highscoreValues[i]) % 100);
                scoreData[i * 6 + 1] = (byte)(Math.abs(GameCanvas.highscoreValues[i]) / 100 % 100);
                byte[] name = GameCanvas.highscoreNames[i].getBytes();
                scoreData[i * 6 + 2] = name[0];
                scoreData[i * 6 + 3] = name[1];
                scoreData[i * 6 + 4] = name[2];
                scoreData[i * 6 + 5] = GameCanvas.highscoreFlags[i];
            }

            try {
                recordStore.setRecord(2, scoreData, 0, scoreData.length);
            } catch (Exception e) {
            }
        }
    }

    public void loadGame(byte what) {
        if ((what & 0x01) != 0) {
            try {
                saveData = recordStore.getRecord(1);
            } catch (Exception e) {
            }
            GameCanvas.optionFlags = saveData[0];
            // A sign byte of 0, as in the record written on the first run, loads 0.
            GameCanvas.score = (saveData[1] + saveData[2] * 100) * saveData[3];
            GameCanvas.timerSeconds = (saveData[4] + saveData[5] * 100) * saveData[6];
            GameCanvas.recycleCount = saveData[7];
            int index = 8;
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 21; j++) {
                    GameCanvas.tableauPiles[i][j][1] = saveData[index++];
                    GameCanvas.tableauPiles[i][j][0] = saveData[index++];
                }
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 13; j++) {
                    GameCanvas.foundationStacks[i][j][1] = saveData[index++];
                    GameCanvas.foundationStacks[i][j][0] = saveData[index++];
                }
            }
            for (int i = 0; i < 24; i++) {
                GameCanvas.stock[i][1] = saveData[index++];
                GameCanvas.stock[i][0] = saveData[index++];
            }
            GameCanvas.inGame = saveData[index++] == 1;
            GameCanvas.languageIndex = saveData[index];
        }
        if ((what & 0x02) != 0) {
            try {
                scoreData = recordStore.getRecord(2);
            } catch (Exception e) {
            }
            for (int i = 0; i < 20; i++) {
                GameCanvas.highscoreValues[i] = scoreData[i * 6] + scoreData[i * 6 + 1] * 100;
                GameCanvas.highscoreNames[i] = new String(scoreData, i * 6 + 2, 3);
                GameCanvas.highscoreFlags[i] = scoreData[i * 6 + 5];
            }
        }
    }

    /**
     * Writes record 1 of "Settings" in the 42-byte layout that GameCanvas reads back while
     * loading: speed, the three name letters, 23 hand and cursor fields, savedFlagBits and the 14
     * held cards.
     */
    public void saveSettings() {
        byte[] rec = new byte[] {
                (byte)GameCanvas.animMode,
                (byte)GameCanvas.nameBuffer[0],
                (byte)GameCanvas.nameBuffer[1],
                (byte)GameCanvas.nameBuffer[2],
                (byte)GameCanvas.drawPileIndex,
                GameCanvas.heldCount,
                GameCanvas.flipAfterMove,
                GameCanvas.continueMove,
                GameCanvas.cursorPos,
                GameCanvas.targetPos,
                (byte)GameCanvas.cursorScreenX,
                (byte)GameCanvas.cursorScreenY,
                (byte)GameCanvas.savedHandX,
                (byte)GameCanvas.savedHandY,
                GameCanvas.selectedRow,
                (byte)GameCanvas.handX,
                (byte)GameCanvas.handY,
                (byte)GameCanvas.shadowOffsetX,
                (byte)GameCanvas.shadowOffsetY,
                (byte)GameCanvas.startX,
                (byte)GameCanvas.startY,
                (byte)GameCanvas.targetX,
                (byte)GameCanvas.targetY,
                GameCanvas.lastCardPos,
                GameCanvas.displayedDraws,
                GameCanvas.stockSide,
                (byte)GameCanvas.moveCount,
                (byte)GameCanvas.savedFlagBits,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        System.arraycopy(GameCanvas.heldCards, 0, rec, 28, GameCanvas.heldCards.length);

        try {
            RecordStore store = RecordStore.openRecordStore("Settings", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(rec, 0, rec.length);
            } else {
                store.setRecord(1, rec, 0, rec.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void onTick() {
        // A negative timerSeconds means the timer has not started.
        if (GameCanvas.timerSeconds < 0) {
            return;
        }

        // advance the game timer once per second
        long now = System.currentTimeMillis();
        if (now > lastTick + 1000) {
            if (++GameCanvas.timerSeconds > 999) {
                GameCanvas.timerSeconds = 0;
            }
            // take away two points every 10 seconds
            if (GameCanvas.timerSeconds % 10 == 0) {
                GameCanvas.score -= 2;
                if (GameCanvas.score < 0) {
                    GameCanvas.score = 0;
                }
                GameCanvas.needsInfoRedraw = 1;
            }
            GameCanvas.timerDirty = 1;
            lastTick = now;
        }
    }

    /**
     * Keys 2..9 cycle the letter under the cursor through the key's letters; a letter from
     * another key starts at the key's first letter. Vegas names are rows 0..9, standard 10..19.
     */
    public void cycleNameLetter(int keyCode) {
        int row = GameCanvas.highscoreRow + ((GameCanvas.optionFlags & 8) != 0 ? 0 : 10);
        GameCanvas.highscoreNames[row].getChars(0, 3, nameChars, 0);
        if (keyCode >= Canvas.KEY_NUM2 && keyCode <= Canvas.KEY_NUM9) {
            String letters = keyLetters[keyCode - Canvas.KEY_NUM2];
            int next = letters.indexOf(nameChars[GameCanvas.nameCursor]) + 1;
            nameChars[GameCanvas.nameCursor] = letters.charAt(next % letters.length());
        }
        GameCanvas.highscoreNames[row] = new String(nameChars);
    }

    /**
     * One player for each SoundNames entry, from "/<name>.mid"; a sound that cannot be loaded
     * stays null and is skipped.
     */
    static void loadSounds() {
        sounds = new Player[SoundNames.names.length];
        for (int i = 0; i < sounds.length; i++) {
            try {
                InputStream in = cGameMIDlet.class.getResourceAsStream("/" + SoundNames.names[i] + ".mid");
                sounds[i] = Manager.createPlayer(in, "audio/midi");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays one sound, stopping the one before, when the sound option is on.
     */
    public void playSound(byte id) {
        if ((GameCanvas.optionFlags & 0x10) == 0 || soundForId[id] < 0 || sounds[soundForId[id]] == null) {
            return;
        }
        stopSound();
        try {
            sounds[soundForId[id]].start();
            activeSound = soundForId[id];
        } catch (Exception e) {
        }
    }

    public void stopSound() {
        try {
            sounds[activeSound].stop();
        } catch (Exception e) {
        }
    }
}
