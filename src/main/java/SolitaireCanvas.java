/*
 * Runs a Klondike-style solitaire game on a 176 x 208 full-screen canvas, with one static state
 * machine driving everything. A worker thread repaints every 40 ms; paint() advances the animation
 * for gameState, blits an off-screen buffer and picks the next state when animStep_ counts below
 * zero. keyPressed() turns keys into cursor moves, lifts, drops and menu actions, which usually
 * end in changeState(). Card piles live in shared static byte arrays (tableau_, foundations_,
 * stock_, heldCards_) that the animations and the input handler both change. drawTable() rebuilds
 * the table from a back-buffer snapshot plus the single pile named by redrawTarget_. Settings and
 * a resumable game are read from a record store during a staged asset load.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends the vendor full-screen canvas so the game owns the whole display and receives the
 * soft-key codes directly. As a Runnable it supplies the frame loop that its constructor starts.
 */
public class SolitaireCanvas extends FullCanvas implements Runnable {
   /**
    * Reads eight sound resources named "/0" to "/7" into Sound objects of format 1, taking exactly
    * soundLengths[id] bytes from each. Each sound has its own try block, so one that throws while
    * loading leaves only its own slot null and the rest still load. On platform types 2 and 3 each
    * sound's gain is set to 96.
    */
   public void loadSounds() {
      byte[] header = new byte[]{0, 0};
      sounds = new Sound[8];
      int platform = cGameMIDlet.detectPlatformType();

      for(int soundId = 0; soundId < 8; ++soundId) {
         try {
            // The byte count comes from soundLengths rather than from the stream, so each table
            // entry has to match its resource's size.
            InputStream in = this.getClass().getResourceAsStream("/" + soundId);
            byte[] soundData = new byte[soundLengths[soundId]];

            for(int i = 0; i < soundLengths[soundId]; ++i) {
               soundData[i] = (byte)in.read();
            }

            sounds[soundId] = new Sound(soundData, 1);
            if (platform == 2 || platform == 3) {
               sounds[soundId].setGain(96);
            }

            in.close();
         } catch (Exception e) {
         }
      }

      // -1 tells playSound() and stopSound() that no sound has been started yet.
      activeSoundId_ = -1;
      System.gc();
   }

   /**
    * Plays sound soundId once. If the sound started last is still reported as playing (state 0),
    * it is stopped first, so at most one of these sounds runs at a time. A sound whose state is 3
    * (not ready) is skipped. activeSoundId_ records the new sound for the next call and for
    * stopSound().
    */
   public void playSound(byte soundId) {
      if (sounds[soundId].getState() != 3) {
         try {
            if (activeSoundId_ >= 0 && sounds[activeSoundId_].getState() == 0) {
               sounds[activeSoundId_].stop();
            }

            sounds[soundId].play(1);
            activeSoundId_ = soundId;
         } catch (Exception e) {
         }
      }

   }

   /**
    * Stops the sound started last if it is still playing. Before any sound has played,
    * activeSoundId_ is -1; the array access then throws into the empty catch, and the call does
    * nothing.
    */
   public void stopSound() {
      try {
         if (sounds[activeSoundId_].getState() == 0) {
            sounds[activeSoundId_].stop();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Frame loop on its own thread. It enters the logo state, then on each frame repaints and waits
    * in serviceRepaints() so that paint() runs once. It then spins with Thread.yield() until 40 ms
    * have passed since the frame began, which caps the rate at 25 frames a second. A frame slower
    * than 40 ms starts the next one at once. Painting is skipped while the canvas is hidden, and
    * the loop ends when gameState becomes 13.
    */
   public void run() {
      changeState((byte)1);
      long frameMs = 40L;

      while(gameState != 13) {
         long currentTime = System.currentTimeMillis();
         if (!canvasHidden_) {
            this.repaint();
            this.serviceRepaints();
         }

         while(System.currentTimeMillis() - currentTime < frameMs) {
            Thread.yield();
         }
      }

   }

   /**
    * Selected phone profile, an index into phoneNames. Value 1 switches keyPressed() to its second
    * key layout. It also picks the picture shown on the controls page and the value shown after
    * the Phone option.
    */
   static byte phoneIndex_;
   static String[] phoneNames = new String[]{"7650", "3650", "N-Gage", "6600", "3660", "I don't know/Other"};
   static int activeSoundId_ = -1;
   /**
    * Set by Resume in the menu. The next play frame then calls dealNewGame(), which repaints the
    * whole table rather than dealing.
    */
   static boolean needNewGame_ = false;
   /**
    * State that hideNotify() interrupted. 3 means play was idle; any other value is restored by
    * dealNewGame() together with savedAnimStep, so an interrupted animation continues where it
    * stopped.
    */
   public static byte savedGameState = 3;
   public static int savedAnimStep;
   /**
    * True while a game is on screen. hideNotify() saves and switches to the menu only when it is
    * set.
    */
   public static boolean gameActive_;
   /**
    * Set by keyPressed() for items 16 to 22. The next menu frame in paint() consumes it and
    * switches to the page's own state.
    */
   static boolean menuActionPending_;
   /**
    * Copy of drawPileIndex at its last change. The auto-move reads it to shift the hand back by
    * one waste-card step in draw-three mode.
    */
   static int displayedDraws;
   /**
    * Images for the various screens. Several of them (win, lose, result prompt, high scores, phone
    * pictures, idle hand) are loaded on first use.
    */
   static Image logoImage;
   static Image splashImage_;
   static Image winBackground_;
   static Image loseBackground_;
   static Image wasBackground_;
   static Image jackpotImage_;
   static Image coobaBackground_;
   static Image[] phoneImages_;
   static Image[] spriteBanks_;
   static Image tableBackground_;
   static Image[] cardSets_;
   static Image menuBackground_;
   static Image alphabetImage_;
   static Image highscoreImage_;
   static Image highscoreLeftBar_;
   static Image highscoreRightBar_;
   static Image highscoreBottomBar_;
   static Image dealAgainImage_;
   static Image handAnimImage_;
   static Image idleHandImage_;
   /**
    * Off-screen frame that every drawing routine paints into; paint() copies it to the display
    * once per frame.
    */
   static Image screenBuffer_;
   /**
    * Snapshot of the table or menu without the hand or selector. drawTable() and drawMenu() start
    * each frame from it, so only changed parts have to be drawn again.
    */
   static Image backBuffer_;
   static Graphics screenGraphics_;
   static Graphics backGraphics_;
   // x, y, frame, frame time, frame length, idle time, idle length
   static int[][] menuSparkles_ = new int[][]{{18, 20, 0, 0, 100, 0, 5000}, {20, 60, 0, 0, 100, 0, 4000}, {109, 55, 0, 0, 100, 0, 3000}, {60, 60, 0, 0, 100, 0, 2000}, {80, 20, 0, 0, 100, 0, 1500}};
   static byte[] tableauColumnsMapping = new byte[]{0, 6, 10, 16, 22, 29, 35, 41, 47, 53, 59, 65};
   /**
    * Pixel width of each menu label, indexed by the global item number that menuItemRanges assigns
    * (0 to 28). It is used to centre the labels and to size the selector.
    */
   static int[] menuItemWidths = new int[]{55, 42, 22, 69, 22, 44, 53, 38, 23, 69, 22, 49, 31, 37, 38, 37, 32, 48, 30, 67, 69, 68, 69, 27, 27, 41, 27, 27, 111};
   /**
    * Width of the value text appended to an option label, indexed by menuItemSprite(): 0 Vgs, 1
    * Std, 2 "3", 3 "1", 4 OFF or N/A, 5 ON, and 6 to 11 one entry per phone profile.
    */
   static int[] menuValueWidths = new int[]{18, 17, 6, 4, 20, 13, 27, 27, 41, 27, 27, 100};
   /**
    * Frame 0 to 3 of the arrows beside the selected menu item, advanced once per menu frame.
    */
   static int cursorFrame_;
   /**
    * Labels for menu screens 0 to 5: main, pause, options, help, high scores and phone choice.
    * Option labels end in a colon because drawMenu() appends their current value.
    */
   static String[][] menuLabels = new String[][]{{"New Game", "Options", "Help", "High Scores", "Exit"}, {"Resume", "End Game", "Sound:", "Help", "High Scores", "Exit"}, {"Scoring:", "Draw:", "Timer:", "Sound:", "Phone:"}, {"About", "Controls", "Rules", "Scoring Std", "Scoring Vgs"}, {"Scoring Std", "Scoring Vgs"}, phoneNames};
   /**
    * First and last global item number for each menu screen. An item's row is its number minus the
    * first one; for example, pause item 7 is row 2 of screen 1.
    */
   static byte[][] menuItemRanges = new byte[][]{{0, 4}, {5, 10}, {11, 15}, {16, 20}, {21, 22}, {23, 28}};
   // rank in bits 0-3, colour in bit 4, suit pair in bit 5
   static byte[] cardCodes = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61};
   /**
    * Hand offsets indexed by (frameCounter_ >> 2) & 7. Each entry lasts four frames, so over the
    * 32-frame cycle the idle hand rises one pixel during entries 2 to 4.
    */
   static byte[][] handBobOffsets = new byte[][]{{0, 0}, {0, 0}, {0, -1}, {0, -1}, {0, -1}, {0, 0}, {0, 0}, {0, 0}};
   /**
    * State that both paint() and keyPressed() switch on. Change it through changeState() so that
    * the state's counters are set.
    */
   static byte gameState = 0;
   static cGameMIDlet midlet_;
   static byte menuItem_;
   /**
    * Deal flags: true for every cardCodes index not yet dealt in the current shuffle.
    */
   static boolean[] cardsAvailable_;
   // card slots: [0] holds flags (1 = present, 2 = face up), [1] the card code
   static byte[][] stock_;
   /**
    * Seven columns of up to 21 slots in [flags, code] format, with row 0 at the bottom. Every scan
    * walks a column upward until the first empty slot, so the present cards are kept as a prefix
    * of each column.
    */
   static byte[][][] tableau_;
   /**
    * Four suit piles of 13 slots, indexed by (code & 48) >> 4. Slot 12 holds a card only when its
    * pile is complete, and that is how the win check works.
    */
   static byte[][][] foundations_;
   /**
    * Cards in the hand. heldCards_[0] is the deepest card lifted from a column, the one that has
    * to fit the target pile. heldCount_ says how many entries are valid.
    */
   static byte[] heldCards_;
   /**
    * Shuffler during the deal and particle source for the fireworks. It is released when the deal
    * finishes and recreated by startFireworks().
    */
   static Random random_;
   /**
    * Number of true entries left in cardsAvailable_; getUnusedCardIndex() divides by it.
    */
   static byte cardsRemaining_;
   /**
    * Incremented once per paint(). It drives the hand bob, the blinking held-card marker and the
    * alternating labels on the result prompt.
    */
   static int frameCounter_;
   static int animLength_;
   /**
    * Counts the current animation down frame by frame, and paint() leaves the state once it drops
    * below zero. animLength_ is its starting value, for routines that need to know how many frames
    * have passed.
    */
   static int animStep_;
   /**
    * Frames the empty hand has stayed still during play; any key in state 3 resets it.
    */
   static int idleCounter_;
   /**
    * Card sheet (0 or 1, the card's colour bit) used to draw the card that is being flipped.
    */
   static byte flipCardSet_;
   /**
    * Cards still to turn in the current stock draw. State 5 restarts until it reaches zero.
    */
   static byte drawsLeft_;
   /**
    * 1 while the last face-down stock card is being turned, so that drawWaste() already shows the
    * stock as empty.
    */
   static byte stockExhausted_;
   /**
    * 1 during part of the recycle animation, while drawWaste() should show only the empty stock
    * marker.
    */
   static byte stockEmptyShown_;
   /**
    * Set by the jump-to-stock key so that the end of the cursor move also turns stock cards.
    */
   static byte drawAfterMove_;
   /**
    * Pile that drawTable() repaints over the snapshot: -1 none, 0 to 6 a column, 7 the stock and
    * waste, and any value above 7 all four foundations.
    */
   static int redrawTarget_;
   /**
    * 1 makes the next drawTable() start from the plain table background instead of backBuffer_.
    */
   static byte fullRedraw_;
   static byte scoreDirty_;
   static byte timerDirty_;
   /**
    * 1 while drawHeldCards() should draw the hand. Animations clear it on frames where they draw
    * their own hand sprite.
    */
   static byte showHand_;
   static byte faceDirty_;
   /**
    * Face expression: 2 is neutral, 0 follows score gains, 1 follows penalties and rejected moves,
    * and 3 and 4 alternate while the player is idle.
    */
   static byte faceMood_;
   /**
    * Frames left before mood 0 or 1 returns to 2; -1 for moods that never time out.
    */
   static byte faceTimer_;
   /**
    * Number of cards in heldCards_; 0 when the hand is empty.
    */
   static byte heldCount_;
   /**
    * Raised when a lift or release leaves no face-up card in the cursor column; the next column
    * lift clears it.
    */
   static byte revealPending_;
   /**
    * 1 while a multi-card lift or release should repeat. changeState(3) checks it after states 8,
    * 10 and 11 and starts the next card.
    */
   static byte continueMove_;
   /**
    * Pile under the hand, using the pile numbers listed before moveCursor(). It takes
    * targetPile_'s value when a move animation ends.
    */
   static byte cursorPile_;
   /**
    * Pile that the current move, drop or auto-move is heading for.
    */
   static byte targetPile_;
   /**
    * Recorded by drawFoundationPile() when the cursor is on that pile, and stored in the settings
    * record.
    */
   static int foundationX_;
   static int foundationFlag_;
   static int savedField1_;
   static int savedField2_;
   /**
    * Row of the column card being flipped by the reveal and hint animations.
    */
   static byte revealRow_;
   /**
    * Hand position in pixels. The settings record holds one byte for each coordinate, and it is
    * read back as 0 to 255.
    */
   static int handX_;
   static int handY_;
   static int bobX_;
   static int bobY_;
   /**
    * Start and end pixels of the current cursor move; animateMove() interpolates between them.
    */
   static int moveStartX_;
   static int moveStartY_;
   static int moveEndX_;
   static int moveEndY_;
   /**
    * Pile the held cards came from, or -1. A drop back onto it always succeeds and scores nothing.
    */
   static int sourcePile_;
   /**
    * Number of waste cards on display, copied from drawPileIndex by drawWaste().
    */
   static byte visibleDraws_;
   /**
    * On pile 7, 1 puts the hand on the face-down stock and 0 puts it on the waste.
    */
   static byte onStockPile_;
   /**
    * Points in standard scoring, or dollars in Vegas scoring, where a new game starts at -52 and
    * the balance can go negative.
    */
   static int score_;
   static int displayedScore_;
   static byte scoreWidth_;
   /**
    * -1 until the first action of a game. The timer display draws only values of 0 and up.
    */
   static int timerSeconds_;
   /**
    * Stock recycles used in a Vegas draw-three game; drawFromStock() allows another only while
    * this is below 2.
    */
   static byte vegasPasses_;
   /**
    * menuDirty_ rebuilds the menu background and soft-key labels into backBuffer_. menuRedraw_
    * redraws the labels and selector over that snapshot.
    */
   static byte menuDirty_;
   static byte menuRedraw_;
   /**
    * Option bits: 1 draw three, 2 unlimited stock recycling, 4 timer, 8 Vegas scoring, 16 sound.
    * Selecting Vegas clears bits 2 and 4.
    */
   static byte optionFlags;
   /**
    * 0 to 5 are the list menus in menuLabels; 6 about, 7 controls, 8 rules, 9 and 10 the scoring
    * pages, and 11 and 12 the standard and Vegas high-score tables.
    */
   static byte menuScreen;
   /**
    * Twenty rows: 0 to 9 hold the Vegas table and 10 to 19 the standard one. Each flags byte
    * stores the optionFlags value in force when the score was entered.
    */
   static String[] highscoreNames;
   static int[] highscoreScores;
   static byte[] highscoreFlags;
   /**
    * Row, 0 to 9 within its table, of the score being named; -1 when no row is being named.
    */
   static byte highscoreInsertRow;
   /**
    * Letter 0 to 2 of the name being edited.
    */
   static byte nameCursor_;
   /**
    * 1 while the first-run phone chooser must be answered. In that case back is ignored, and a
    * selection leads to the main menu.
    */
   static byte phoneSetupPending_ = 0;
   /**
    * Nonzero lets '#' add 100 points and end the game. The value 1 also makes tryPlaceHeld()
    * accept any drop.
    */
   static byte cheatMode_ = 0;
   /**
    * Counts lifts minus drops. Each lift after the first moves the hand up 8 pixels, and releases
    * move it back.
    */
   static int heldStackOffset_ = 0;
   /**
    * Animation speed 0 to 2, read from settings. Modes 1 and 2 use fewer frames for turns, lifts
    * and releases, and divide move distance by 16 instead of 8.
    */
   static int animMode_ = 1;
   /**
    * Three letters offered as the default high-score name; updated after each name entry.
    */
   static char[] playerName_ = new char[3];
   static int scoringPage_;
   /**
    * Set when help or high scores were opened from the pause menu, so that back returns there.
    */
   private static boolean fromPauseMenu_;
   /**
    * True while a game can be resumed. It makes entering the menu show the pause menu rather than
    * the main menu.
    */
   static boolean savedGame_;
   /**
    * Eased position and width of the selector bracket, and the targets they move toward.
    */
   static int selectorY_;
   static int selectorWidth_;
   static int selectorTargetY_;
   static int selectorTargetWidth_;
   /**
    * Y of the first label, 145 - (count + 1) / 2 * 13, so that lists sit around the lower middle
    * of the screen; both five and six labels give 106.
    */
   static int menuTop_;
   /**
    * Waste cards on display: 0 when the waste is empty, otherwise 1 to 3 in draw-three and 1 in
    * draw-one.
    */
   static int drawPileIndex;
   /**
    * Set when a card is taken from a waste that shows only one card, so the next turned card is
    * shown alone even in draw-three.
    */
   static boolean singleWasteCard_;
   /**
    * Frame 0 to 3 of the scrolling high-score border.
    */
   static int borderFrame_;
   static int previousSourcePile_;
   static boolean arrowBounceUp_;
   /**
    * 40 firework particles, created by startFireworks().
    */
   static int[][] particles_;
   static boolean canvasHidden_ = false;
   /**
    * Keeps the timer choice while Vegas scoring forces the timer off, so that switching back
    * restores it.
    */
   boolean timerWanted_ = true;
   /**
    * Key code of the last press after the soft-key swap. selectOrDrop() reads it to decide whether
    * a release continues.
    */
   int lastKey;
   /**
    * Vertical hand steps for animateStockFlip(), indexed by 5 - animStep_: four 1-pixel rises,
    * then two 1-pixel drops.
    */
   int[] stepOffsets = new int[]{-1, -1, -1, -1, 1, 1};
   int[] handMoveOffsets = new int[]{3, 3, 6};
   /**
    * fontHeight_ is the glyph height in alphabetImage_, and it is also the y of that image's
    * lower-case row.
    */
   static short fontWidth_ = 10;
   static short fontHeight_ = 11;
   /**
    * Indexed by glyph: 0 to 25 upper case, 26 to 51 lower case, 52 ':', 53 '/', 54 '-', 55 to 64
    * digits and 65 the apostrophe. glyphOffsets holds x positions within each glyph's own row of
    * the image, so every row starts again at 0.
    */
   static short[] glyphWidths = new short[]{6, 6, 6, 6, 6, 6, 6, 6, 4, 6, 8, 6, 10, 6, 6, 6, 7, 6, 6, 6, 7, 6, 8, 7, 8, 8, 6, 6, 6, 6, 6, 5, 6, 6, 3, 5, 6, 2, 9, 6, 6, 6, 6, 6, 6, 4, 6, 6, 7, 6, 6, 7, 4, 6, 6, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 4};
   static short[] glyphOffsets = new short[]{0, 6, 12, 18, 24, 30, 36, 42, 48, 52, 58, 66, 72, 82, 88, 94, 100, 107, 113, 119, 125, 132, 138, 146, 153, 161, 0, 6, 12, 18, 24, 30, 35, 41, 47, 50, 55, 61, 63, 72, 78, 84, 90, 96, 102, 108, 112, 118, 124, 131, 137, 143, 0, 111, 150, 118, 124, 128, 134, 140, 146, 152, 158, 164, 170, 156};
   /**
    * False after a frame that only painted over the soft-key strip. Screens that load an image use
    * it to split the cover and the load over two frames, and paint() draws the soft-key icon only
    * while it is true.
    */
   static boolean showSoftKeysFlag_ = true;
   /**
    * Extra offset that follows the stock's drawn depth in animateWasteDraw().
    */
   int drawOffset_;
   int faceDownCount_;
   /**
    * Counts win and firework frames; bit 3 toggles the jackpot image every 8 frames.
    */
   int blinkCounter_;
   /**
    * Millisecond timestamp shared by the fireworks and menu sparkles to measure elapsed time. It
    * is restarted when a menu is rebuilt and when a key leaves the splash.
    */
   static long gameClock;
   /**
    * Target saved before tryPickUpCard() redirects it to a foundation, and restored afterwards.
    */
   byte savedTargetPile_;
   /**
    * Path of the flying card in the auto-move: start, current and end points, plus the per-step
    * increments (end - start) / 7.
    */
   int flyStartX_;
   int flyStartY_;
   int flyX_;
   int flyY_;
   int flyEndX_;
   int flyEndY_;
   int flyStepX_;
   int flyStepY_;
   /**
    * Frame index into handAnimImage_, whose cells are 11 pixels wide.
    */
   int handFrame_;
   /**
    * Set by the auto-move when the source column has no face-up card left. While it is false, the
    * hand climbs one extra pixel on the remaining frames.
    */
   boolean lastColumnEmpty_;
   /**
    * Column whose top card animateHint() reveals.
    */
   static int hintColumn_;
   public static Sound[] sounds;
   /**
    * Exact byte length of each sound resource; loadSounds() reads this many bytes.
    */
   static final int[] soundLengths = new int[]{24, 27, 44, 121, 130, 18, 21, 24};

   /**
    * Makes this canvas current again if it was hidden, and asks for a repaint. Clearing
    * canvasHidden_ lets the frame loop paint again.
    */
   public void resumeCanvas() {
      if (canvasHidden_) {
         canvasHidden_ = false;
         Display.getDisplay(cGameMIDlet.instance).setCurrent(this);
      }

      this.repaint();
   }

   /**
    * Called after a card joins the waste. In draw-three the visible count grows by one, up to 3.
    * In draw-one, or while singleWasteCard_ is set, it becomes 1. displayedDraws follows the new
    * value.
    */
   void advanceDrawPile() {
      if ((optionFlags & 1) == 1 && !singleWasteCard_) {
         if (++drawPileIndex > 3) {
            drawPileIndex = 3;
         }
      } else {
         drawPileIndex = 1;
      }

      displayedDraws = drawPileIndex;
   }

   /**
    * Called after the top waste card leaves, and lowers the visible count. If the count reaches 0
    * while face-up cards remain in stock_, it is set back to 1 so the next waste card shows;
    * displayedDraws keeps the lowered 0 in that case. Example: one card showing and two face-up
    * cards left gives 0, then a face-up card is found and the count becomes 1.
    */
   void rewindDrawPile() {
      if (--drawPileIndex < 1) {
         displayedDraws = drawPileIndex;
         int i = 24;

         // Scans slots 23 down to 0 for a face-up card. Returning when none is found leaves the
         // count at 0, which is what drawWaste() shows for an empty waste.
         do {
            if (--i < 0) {
               return;
            }
         } while((stock_[i][0] & 2) != 2);

         drawPileIndex = 1;
      }

   }

   /**
    * Staged loader, called once per loading frame while animStep_ counts from 7 down to 0
    * (animLength_ is 7). Each call creates one slice of buffers, arrays and images, so the
    * progress bar can advance between slices. Image failures are swallowed and leave their fields
    * null. The final slice reads the settings record and loads sounds, so it depends on arrays
    * created earlier, heldCards_ among them.
    */
   public void loadAssets() {
      if (animStep_ == animLength_) {
         screenBuffer_ = Image.createImage(176, 208);
         screenGraphics_ = screenBuffer_.getGraphics();
         cardSets_ = new Image[2];
         spriteBanks_ = new Image[2];

         try {
            menuBackground_ = Image.createImage("/MenuBkg.png");
            spriteBanks_[0] = Image.createImage("/sprite-bnk0.png");
         } catch (Exception e) {
         }
      } else if (animStep_ == animLength_ - 1) {
         foundations_ = new byte[4][13][2];

         try {
            tableBackground_ = Image.createImage("/Background.png");
         } catch (Exception e) {
         }
      } else if (animStep_ == animLength_ - 2) {
         tableau_ = new byte[7][21][2];

         try {
            cardSets_[0] = Image.createImage("/redcardset.png");
         } catch (Exception e) {
         }
      } else if (animStep_ == animLength_ - 3) {
         stock_ = new byte[24][2];

         try {
            cardSets_[1] = Image.createImage("/blackcardset.png");
         } catch (Exception e) {
         }
      } else if (animStep_ == animLength_ - 4) {
         cardsAvailable_ = new boolean[52];
         highscoreNames = new String[20];
         long seedA = 305419896L;
         long seedB = -2023406815L;

         try {
            alphabetImage_ = Image.createImage("/alphabet.png");
         } catch (Exception e) {
         }
      } else if (animStep_ == animLength_ - 5) {
         highscoreScores = new int[20];
         highscoreFlags = new byte[20];
         cGameMIDlet.charBuffer = new char[3];
         heldCards_ = new byte[14];
         midlet_.initStore();

         try {
            handAnimImage_ = Image.createImage("/HandAnim.png");
            spriteBanks_[1] = Image.createImage("/sprite-bnk1.png");
         } catch (Exception e) {
         }
      } else if (animStep_ == animLength_ - 6) {
         frameCounter_ = 0;
         backBuffer_ = Image.createImage(176, 208);
         backGraphics_ = backBuffer_.getGraphics();

         try {
            dealAgainImage_ = Image.createImage("/dealagain.png");
            phoneImages_ = new Image[5];
         } catch (Exception e) {
         }
      } else if (animStep_ == animLength_ - 7) {
         // After midlet_.loadState((byte)3) has run, optionFlags bit 4 gives the initial timer
         // choice, which later Vegas toggles restore.
         midlet_.loadState((byte)3);
         if ((optionFlags & 4) != 0) {
            this.timerWanted_ = true;
         } else {
            this.timerWanted_ = false;
         }

         try {
            // Settings record of 43 bytes: [0] animMode_, [1-3] default name, [4] saved-game flag,
            // [5-27] pile, hand and move fields in the order read below, [28-41] heldCards_, [42]
            // phone index.
            RecordStore store = RecordStore.openRecordStore("Settings", true);
            byte[] data;
            // First run: writes a default record with animation mode 1, the name bytes 65 to 67
            // ("ABC") and the detected phone, then parses it the same way as a stored record.
            if (store.getNumRecords() == 0) {
               byte[] defaults = new byte[43];
               defaults[0] = 1;
               defaults[1] = 65;
               defaults[2] = 66;
               defaults[3] = 67;
               data = defaults;
               phoneIndex_ = (byte)cGameMIDlet.detectPlatformType();
               // The phone index always sits in the last byte, apart from the fields before it.
               data[data.length - 1] = phoneIndex_;
               store.addRecord(data, 0, defaults.length);
               cursorPile_ = 7;
               targetPile_ = -1;
               onStockPile_ = 1;
               handX_ = 5;
               handY_ = 7;
            } else {
               data = new byte[43];
               store.getRecord(1, data, 0);
            }

            store.closeRecordStore();
            int pos = 0;
            animMode_ = data[pos++];
            playerName_[0] = (char)data[pos++];
            playerName_[1] = (char)data[pos++];
            playerName_[2] = (char)data[pos++];
            savedGame_ = data[pos++] == 1;
            drawPileIndex = data[pos++];
            heldCount_ = data[pos++];
            revealPending_ = data[pos++];
            continueMove_ = data[pos++];
            cursorPile_ = data[pos++];
            targetPile_ = data[pos++];
            foundationX_ = data[pos++];
            foundationFlag_ = data[pos++];
            savedField1_ = data[pos++];
            savedField2_ = data[pos++];
            revealRow_ = data[pos++];
            handX_ = data[pos++];
            // Each coordinate is saved as one signed byte, so adding 256 to a negative value
            // recovers 128 to 255. For example, x 150 is stored as -106 and read back as 150.
            if (handX_ < 0) {
               handX_ += 256;
            }

            handY_ = data[pos++];
            if (handY_ < 0) {
               handY_ += 256;
            }

            bobX_ = data[pos++];
            bobY_ = data[pos++];
            moveStartX_ = data[pos++];
            moveStartY_ = data[pos++];
            moveEndX_ = data[pos++];
            moveEndY_ = data[pos++];
            sourcePile_ = data[pos++];
            visibleDraws_ = data[pos++];
            onStockPile_ = data[pos++];
            heldStackOffset_ = data[pos++];
            phoneIndex_ = data[data.length - 1];
            // Copies bytes 28 to 41 into the 14 held-card slots.
            System.arraycopy(data, pos, heldCards_, 0, heldCards_.length);
         } catch (Exception e) {
         }

         // No high-score row is being named after start-up.
         highscoreInsertRow = -1;
         this.loadSounds();
      }
   }

   SolitaireCanvas() {
      // Shows the canvas and starts the frame-loop thread, which runs run() and moves from state 0
      // to the logo state.
      Display.getDisplay(cGameMIDlet.instance).setCurrent(this);
      (new Thread(this)).start();
   }

   /**
    * Turns a key press into actions for the current gameState. Each branch either updates state
    * fields or calls changeState(), and paint() then animates the result. Codes -1 to -4 are the
    * arrow keys and -5 the select key of the full-screen canvas API; 48 to 57 are the digits '0'
    * to '9', 42 is '*' and 35 is '#'.
    */
   protected void keyPressed(int keyCode) {
      // Swaps the two soft-key codes. From here on, -7 handles the left soft key (labelled SELECT
      // or ACCEPT on screen) and -6 the right one (BACK).
      if (keyCode == -6) {
         keyCode = -7;
      } else if (keyCode == -7) {
         keyCode = -6;
      }

      this.lastKey = keyCode;
      switch(gameState) {
      // Splash and time-limit warning: any key opens the menu and restarts the shared clock.
      case 2:
      case 26:
         this.changeState((byte)12);
         gameClock = System.currentTimeMillis();
         break;
      // Play: every key wakes the idle hand and resets the face to neutral.
      case 3:
         idleCounter_ = 0;
         if (faceMood_ != 2) {
            this.setFaceMood((byte)2);
         }

         // Profile 1 uses the second layout below; every other profile uses this one.
         if (phoneIndex_ != 1) {
            switch(keyCode) {
            // Left soft key pauses. changeState(12) chooses a menu, then the pause menu is forced
            // with Resume selected and the selector target placed on it.
            case -7:
               this.changeState((byte)12);
               menuItem_ = 5;
               menuScreen = 1;
               if (menuScreen < 5) {
                  menuTop_ = 145 - (menuLabels[menuScreen].length + 1) / 2 * 13;
                  selectorTargetY_ = -3 + menuTop_ + (menuItem_ - menuItemRanges[menuScreen][0]) * 15;
                  selectorTargetWidth_ = menuItemWidths[menuItem_];
               }
               break;
            // Right soft key asks whether to deal again.
            case -6:
               this.changeState((byte)28);
               break;
            // Select or '5': on the stock side of pile 7 it turns cards, on the waste side it
            // lifts the top waste card, and on any other pile it lifts or drops.
            case -5:
            case 53:
               if (cursorPile_ == 7 && onStockPile_ == 1) {
                  this.drawFromStock();
                  break;
               }

               if (cursorPile_ == 7 && onStockPile_ == 0) {
                  this.selectOrDrop();
                  break;
               }

               if (cursorPile_ != -1) {
                  this.selectOrDrop();
               }
               break;
            // Right, left and down move the cursor (also '6', '4' and '8'). Up or '2' goes to the
            // foundation nearest the column when the hand is empty, and toward the held card's
            // foundation when holding.
            case -4:
            case 54:
               this.moveCursor((short)2);
               break;
            case -3:
            case 52:
               this.moveCursor((short)1);
               break;
            case -2:
            case 56:
               this.moveCursor((short)3);
               break;
            case -1:
            case 50:
               if (heldCount_ == 0) {
                  this.moveCursor((short)8);
                  break;
               }

               this.moveCursor((short)7);
               break;
            // '#' sends the top card under the cursor straight to its foundation through
            // tryPickUpCard(). It does nothing while cards are held.
            case 35:
               if (heldCount_ != 0) {
                  return;
               }

               if (this.tryPickUpCard()) {
                  return;
               }

               if (heldCount_ != 0) {
                  if (cursorPile_ >= 0 && cursorPile_ <= 6 && cursorPile_ == sourcePile_) {
                     this.confirmMove(false);
                  } else if (cursorPile_ >= 0 && cursorPile_ <= 6 && cursorPile_ != sourcePile_) {
                     this.selectOrDrop();
                  }

                  return;
               }

               // With cheatMode_ set and no card sent, '#' adds 100 points and goes to the
               // fireworks ending.
               if (cheatMode_ != 0) {
                  score_ += 100;
                  this.changeState((byte)15);
               }
               break;
            // '*' on the column the held cards came from lifts one more card. On another column
            // with an empty hand it starts a lift that keeps taking cards while continueMove_
            // stays 1.
            case 42:
               if (cursorPile_ >= 0 && cursorPile_ <= 6) {
                  if (cursorPile_ == sourcePile_) {
                     this.confirmMove(true);
                  } else if (heldCount_ == 0) {
                     continueMove_ = 1;
                     this.selectOrDrop();
                  }
               }
               break;
            // '0' moves to the stock, and drawAfterMove_ turns cards when the move ends.
            case 48:
               if (heldCount_ == 0) {
                  drawAfterMove_ = 1;
                  this.moveCursor((short)6);
               }
               break;
            // '1' jumps to the stock row, '3' to the foundations, and '7' and '9' to the first and
            // last non-empty columns.
            case 49:
               this.moveCursor((short)0);
               break;
            case 51:
               this.moveCursor((short)7);
               break;
            case 55:
               this.moveCursor((short)4);
               break;
            case 57:
               this.moveCursor((short)5);
               break;
            default:
               break;
            }
            break;
         }

         // key layout for the 3650 keypad
         switch(keyCode) {
         case -7:
            this.changeState((byte)12);
            menuItem_ = 5;
            menuScreen = 1;
            if (menuScreen < 5) {
               menuTop_ = 145 - (menuLabels[menuScreen].length + 1) / 2 * 13;
               selectorTargetY_ = -3 + menuTop_ + (menuItem_ - menuItemRanges[menuScreen][0]) * 15;
               selectorTargetWidth_ = menuItemWidths[menuItem_];
            }
            break;
         case -6:
            this.changeState((byte)28);
            break;
         // In this layout select, '5' and '6' all act as select, and they also start a pending
         // timer before acting.
         case -5:
         case 53:
         case 54:
            if (cursorPile_ == 7 && onStockPile_ == 1) {
               if ((optionFlags & 4) != 0 && timerSeconds_ < 0) {
                  timerSeconds_ = 0;
               }

               this.drawFromStock();
               break;
            }

            if (cursorPile_ == 7 && onStockPile_ == 0) {
               if ((optionFlags & 4) != 0 && timerSeconds_ < 0) {
                  timerSeconds_ = 0;
               }

               this.selectOrDrop();
               break;
            }

            if (cursorPile_ != -1) {
               if ((optionFlags & 4) != 0 && timerSeconds_ < 0) {
                  timerSeconds_ = 0;
               }

               this.selectOrDrop();
            }
            break;
         // Here '9' moves right and '2' moves left, '4' and '7' jump to the stock and turn cards,
         // '0' goes to the foundations, and '1', '3' and '8' jump as in the first layout.
         case -4:
         case 57:
            this.moveCursor((short)2);
            break;
         case -3:
         case 50:
            this.moveCursor((short)1);
            break;
         case -2:
            this.moveCursor((short)3);
            break;
         case -1:
            if (heldCount_ == 0) {
               this.moveCursor((short)8);
               break;
            }

            this.moveCursor((short)7);
            break;
         // In this layout '#' also acts while cards are held. tryPickUpCard() declines, and the
         // held cards are then put back on their own column or dropped on the one under the
         // cursor.
         case 35:
            if (this.tryPickUpCard()) {
               return;
            }

            if (heldCount_ != 0) {
               if (cursorPile_ >= 0 && cursorPile_ <= 6 && cursorPile_ == sourcePile_) {
                  this.confirmMove(false);
               } else if (cursorPile_ >= 0 && cursorPile_ <= 6 && cursorPile_ != sourcePile_) {
                  this.selectOrDrop();
               }

               return;
            }

            if (cheatMode_ != 0) {
               score_ += 100;
               this.changeState((byte)15);
            }
            break;
         case 42:
            if (cursorPile_ >= 0 && cursorPile_ <= 6) {
               if (cursorPile_ == sourcePile_) {
                  this.confirmMove(true);
               } else if (heldCount_ == 0) {
                  continueMove_ = 1;
                  this.selectOrDrop();
               }
            }
            break;
         case 48:
            this.moveCursor((short)7);
            break;
         case 49:
            this.moveCursor((short)0);
            break;
         case 51:
            this.moveCursor((short)4);
            break;
         case 52:
         case 55:
            if (heldCount_ == 0) {
               drawAfterMove_ = 1;
               this.moveCursor((short)6);
            }
            break;
         case 56:
            this.moveCursor((short)5);
            break;
         default:
            break;
         }
         break;
      // Menu screens.
      case 12:
         switch(keyCode) {
         case -7:
         case -5:
            // Phone chooser: items 23 to 28 map to phone indexes 0 to 5, and index 5 is replaced
            // by the detected platform. During first-run setup the selection leads to the main
            // menu; otherwise it returns to the Phone option.
            if (menuScreen == 5) {
               phoneIndex_ = (byte)(menuItem_ - 23);
               if (phoneIndex_ == 5) {
                  phoneIndex_ = (byte)cGameMIDlet.detectPlatformType();
               }

               if (phoneSetupPending_ == 1) {
                  phoneSetupPending_ = 0;
                  menuScreen = 0;
                  menuItem_ = 0;
               } else {
                  menuDirty_ = 1;
                  menuItem_ = 15;
                  menuScreen = 2;
               }
            } else {
               // Global item numbers from menuItemRanges: 0 to 4 main menu, 5 to 10 pause menu, 11
               // to 15 options, 16 to 20 help, 21 and 22 high-score tables.
               switch(menuItem_) {
               case 0:
                  // New Game from the main menu starts a fresh Vegas balance of -52 in Vegas
                  // scoring. It marks a game as saved, so later menu visits show the pause menu.
                  this.startNewGame(true);
                  savedGame_ = true;
                  break;
               case 1:
                  menuItem_ = 11;
                  menuScreen = 2;
                  menuDirty_ = 1;
                  break;
               case 2:
                  menuItem_ = 16;
                  menuScreen = 3;
                  menuDirty_ = 1;
                  break;
               case 3:
                  menuScreen = 4;
                  menuItem_ = 21;
                  menuRedraw_ = 1;
                  break;
               case 4:
                  this.changeState((byte)13);
                  midlet_.destroyApp(false);
                  break;
               case 5:
                  // Resume: if all four foundations hold a 13th card the game is already won and
                  // the fireworks play. Otherwise play continues, and the next frame repaints the
                  // whole table.
                  if ((foundations_[0][12][0] & 1) != 0 && (foundations_[1][12][0] & 1) != 0 && (foundations_[2][12][0] & 1) != 0 && (foundations_[3][12][0] & 1) != 0) {
                     this.changeState((byte)15);
                     break;
                  }

                  this.changeState((byte)3);
                  needNewGame_ = true;
                  break;
               case 6:
                  // End Game: in Vegas, a positive balance shows the win screen, which leads to
                  // the cash-out prompt, and a negative one shows the lose screen. Standard
                  // scoring enters the score in its table and shows the win screen only if the
                  // score ranked.
                  savedGame_ = false;
                  if ((optionFlags & 8) != 0 && score_ > 0) {
                     this.changeState((byte)14);
                     break;
                  }

                  if ((optionFlags & 8) != 0 && score_ < 0) {
                     this.changeState((byte)20);
                     break;
                  }

                  if ((optionFlags & 8) == 0) {
                     this.insertHighscore();
                     if (highscoreInsertRow >= 0) {
                        this.changeState((byte)14);
                        break;
                     }

                     menuItem_ = 0;
                     menuScreen = 0;
                     menuDirty_ = 1;
                     break;
                  }

                  // A zero Vegas balance that takes a row goes to name entry at once: the win screen
                  // would lead to cash out, which records it again.
                  this.insertHighscore();
                  if (highscoreInsertRow >= 0) {
                     this.changeState((byte)18);
                     break;
                  }

                  menuItem_ = 0;
                  menuScreen = 0;
                  menuDirty_ = 1;
                  break;
               case 7:
               case 14:
                  // Sound toggle shared by the pause menu (7) and the options menu (14). Turning
                  // sound off stops the current sound, and the settings are saved at once.
                  if ((optionFlags & 16) != 0) {
                     optionFlags &= -17;
                  } else {
                     optionFlags |= 16;
                  }

                  if ((optionFlags & 16) == 0) {
                     this.stopSound();
                  }

                  menuDirty_ = 1;
                  midlet_.saveState((byte)1);
                  break;
               case 8:
                  menuItem_ = 16;
                  menuScreen = 3;
                  fromPauseMenu_ = true;
                  menuDirty_ = 1;
                  break;
               case 9:
                  menuScreen = 4;
                  menuItem_ = 21;
                  menuRedraw_ = 1;
                  fromPauseMenu_ = true;
                  break;
               case 10:
                  this.changeState((byte)13);
                  midlet_.destroyApp(false);
                  break;
               // Scoring toggle. Leaving Vegas turns unlimited recycling back on and restores the
               // remembered timer choice; entering Vegas turns both off.
               case 11:
                  if ((optionFlags & 8) != 0) {
                     optionFlags &= -9;
                     optionFlags |= 2;
                     if (this.timerWanted_) {
                        optionFlags |= 4;
                     } else {
                        optionFlags &= -5;
                     }
                  } else {
                     optionFlags |= 8;
                     optionFlags &= -3;
                     optionFlags &= -5;
                  }

                  menuRedraw_ = 1;
                  break;
               case 12:
                  if ((optionFlags & 1) != 0) {
                     optionFlags &= -2;
                  } else {
                     optionFlags |= 1;
                  }

                  menuRedraw_ = 1;
                  break;
               // Timer toggle. It is ignored in Vegas, where the timer stays off, and timerWanted_
               // keeps the choice.
               case 13:
                  if ((optionFlags & 8) == 0) {
                     if ((optionFlags & 4) != 0) {
                        optionFlags &= -5;
                        this.timerWanted_ = false;
                     } else {
                        optionFlags |= 4;
                        this.timerWanted_ = true;
                     }

                     menuRedraw_ = 1;
                  }
                  break;
               case 15:
                  menuDirty_ = 1;
                  menuItem_ = (byte)(23 + phoneIndex_);
                  menuScreen = 5;
                  break;
               // Help and high-score pages need images, so the choice is only recorded here and
               // carried out by the next menu frame in paint().
               case 16:
                  menuActionPending_ = true;
                  break;
               case 17:
                  menuActionPending_ = true;
                  break;
               case 18:
                  menuActionPending_ = true;
                  break;
               case 19:
                  menuActionPending_ = true;
                  break;
               case 20:
                  menuActionPending_ = true;
                  break;
               case 21:
                  menuActionPending_ = true;
                  break;
               case 22:
                  menuActionPending_ = true;
                  break;
               default:
                  break;
               }
            }

            // Lays out the screen now shown. menuTop_ places the list, and the selector target
            // sits (item - first) * 15 below it, 3 pixels up. Example: main-menu item 3 gives
            // menuTop_ 106 and target y 148.
            if (menuScreen <= 5) {
               menuTop_ = 145 - (menuLabels[menuScreen].length + 1) / 2 * 13;
               selectorTargetY_ = -3 + menuTop_ + (menuItem_ - menuItemRanges[menuScreen][0]) * 15;
               selectorTargetWidth_ = menuItemWidths[menuItem_];
            }
            break;
         case -6:
            // Back is ignored during first-run phone setup.
            if (menuScreen == 5 && phoneSetupPending_ == 1) {
               return;
            }

            // Within the main-menu tree, back returns to the main menu (the pause menu stays where
            // it is), and the settings are saved.
            if (!fromPauseMenu_ && menuScreen != 5) {
               if (menuScreen != 1) {
                  menuItem_ = 0;
                  menuScreen = 0;
                  menuDirty_ = 1;
                  menuTop_ = 145 - (menuLabels[menuScreen].length + 1) / 2 * 13;
                  selectorTargetY_ = -3 + menuTop_ + (menuItem_ - menuItemRanges[menuScreen][0]) * 15;
                  selectorTargetWidth_ = menuItemWidths[menuItem_];
               }

               midlet_.saveState((byte)1);
               break;
            }

            // From the phone chooser, back returns to the Phone option. From a page opened in the
            // pause menu, it returns to Resume. The selector width includes the value text when
            // the item shows one.
            if (menuScreen == 5) {
               menuItem_ = 15;
               menuScreen = 2;
               selectorTargetWidth_ = menuValueWidths[phoneIndex_ + 6] + 3;
            } else {
               fromPauseMenu_ = false;
               menuItem_ = 5;
               menuScreen = 1;
               selectorTargetWidth_ = 0;
            }

            menuDirty_ = 1;
            menuTop_ = 145 - (menuLabels[menuScreen].length + 1) / 2 * 13;
            selectorTargetY_ = -3 + menuTop_ + (menuItem_ - menuItemRanges[menuScreen][0]) * 15;
            selectorTargetWidth_ += menuItemWidths[menuItem_];
            return;
         // Down and up move within the screen's item range and wrap at either end.
         case -2:
            if (menuItem_ == menuItemRanges[menuScreen][1]) {
               menuItem_ = menuItemRanges[menuScreen][0];
            } else {
               ++menuItem_;
            }

            menuTop_ = 145 - (menuLabels[menuScreen].length + 1) / 2 * 13;
            selectorTargetY_ = -3 + menuTop_ + (menuItem_ - menuItemRanges[menuScreen][0]) * 15;
            selectorTargetWidth_ = menuItemWidths[menuItem_];
            menuRedraw_ = 1;
            break;
         case -1:
            if (menuItem_ == menuItemRanges[menuScreen][0]) {
               menuItem_ = menuItemRanges[menuScreen][1];
            } else {
               --menuItem_;
            }

            menuTop_ = 145 - (menuLabels[menuScreen].length + 1) / 2 * 13;
            selectorTargetY_ = -3 + menuTop_ + (menuItem_ - menuItemRanges[menuScreen][0]) * 15;
            selectorTargetWidth_ = menuItemWidths[menuItem_];
            menuRedraw_ = 1;
            break;
         default:
            break;
         }

         // For option items the selector also spans the value text: label width + value width + 3.
         // Example: Draw with draw-three on gives 31 + 6 + 3 = 40.
         if (menuScreen >= 0 && menuScreen <= 5) {
            int valueIndex = this.menuItemSprite(menuItem_ - menuItemRanges[menuScreen][0]);
            if (valueIndex >= 0) {
               selectorTargetWidth_ = menuItemWidths[menuItem_] + menuValueWidths[valueIndex] + 3;
            }
         }
         break;
      // Win, fireworks and lose screens: any key except '1' ends the wait by setting animStep_ to
      // -1, and paint() moves on.
      case 14:
      case 15:
      case 20:
         if (keyCode != 49) {
            animStep_ = -1;
         }
         break;
      // Help pages and the high-score view: any key returns to the menu.
      case 17:
      case 21:
      case 22:
      case 23:
      case 55:
         this.changeState((byte)12);
         break;
      // Name entry for a new high score.
      case 18:
         switch(keyCode) {
         // Accept keeps the entered name as the default for next time, saves, and returns through
         // changeState(12).
         case -7: {
            int offset;
            if ((optionFlags & 8) != 0) {
               offset = 0;
            } else {
               offset = 10;
            }

            highscoreNames[highscoreInsertRow + offset].getChars(0, 3, playerName_, 0);
            highscoreInsertRow = -1;
            midlet_.saveState((byte)2);
            menuScreen = 1;
            menuItem_ = 0;
            this.changeState((byte)12);
            if (menuScreen < 5) {
               selectorTargetY_ = -3 + menuTop_ + (menuItem_ - menuItemRanges[menuScreen][0]) * 15;
               selectorTargetWidth_ = menuItemWidths[menuItem_];
            }
            break;
         }
         // Right and left move the letter cursor, wrapping over the three letters.
         case -4:
            ++nameCursor_;
            if (nameCursor_ > 2) {
               nameCursor_ = 0;
            }
            break;
         case -3:
            --nameCursor_;
            if (nameCursor_ < 0) {
               nameCursor_ = 2;
            }
            break;
         // Down steps the letter back, wrapping from A to Z, and up steps it forward, wrapping
         // from Z to A. Each edit stores a new String for the row.
         case -2: {
            char[] letters = new char[3];
            int offset;
            if ((optionFlags & 8) != 0) {
               offset = 0;
            } else {
               offset = 10;
            }

            highscoreNames[highscoreInsertRow + offset].getChars(0, 3, letters, 0);
            int letter = letters[nameCursor_] - 1;
            if (letter < 65) {
               letter = 90;
            }

            letters[nameCursor_] = (char)letter;
            highscoreNames[highscoreInsertRow + offset] = new String(letters);
            break;
         }
         case -1: {
            char[] letters = new char[3];
            int offset;
            if ((optionFlags & 8) != 0) {
               offset = 0;
            } else {
               offset = 10;
            }

            highscoreNames[highscoreInsertRow + offset].getChars(0, 3, letters, 0);
            int letter = letters[nameCursor_] + 1;
            if (letter > 90) {
               letter = 65;
            }

            letters[nameCursor_] = (char)letter;
            highscoreNames[highscoreInsertRow + offset] = new String(letters);
            break;
         }
         // Digit keys are passed to the MIDlet to cycle letters.
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
            midlet_.cycleLetter(keyCode);
            break;
         default:
            break;
         }
         break;
      // Vegas result prompt. The left soft key records the balance, then shows name entry or the
      // Vegas table. The right soft key deals again, carrying the balance minus 52.
      case 19:
         switch(keyCode) {
         case -7:
            savedGame_ = false;
            this.insertHighscore();
            if (highscoreInsertRow >= 0) {
               this.changeState((byte)18);
               break;
            }

            menuScreen = 12;
            menuItem_ = 22;
            this.changeState((byte)17);
            break;
         case -6:
            this.startNewGame(false);
            savedGame_ = true;
            break;
         default:
            return;
         }
         break;
      // Exit screen: any key closes the application.
      case 25:
         this.changeState((byte)13);
         midlet_.destroyApp(true);
         return;
      // Deal-again confirmation: left deals, right returns to the game.
      case 28:
         switch(keyCode) {
         case -7:
            this.startNewGame(false);
            break;
         case -6:
            this.changeState((byte)3);
            break;
         default:
            break;
         }
         break;
      // The auto-move animation ignores keys.
      case 29:
         return;
      default:
         break;
      }

   }

   /**
    * Resets the cursor, hand and counters for a new deal, and enters state 4, whose animation
    * shuffles and deals. Standard scoring starts at 0. Vegas starts at -52 when resetScore is true
    * and otherwise carries the balance, so a balance of 30 becomes -22. The timer stays at -1
    * until the first action starts it.
    */
   private void startNewGame(boolean resetScore) {
      frameCounter_ = 0;
      animStep_ = -1;
      cursorPile_ = 7;
      targetPile_ = 7;
      sourcePile_ = -1;
      handX_ = 9;
      handY_ = 7;
      heldCount_ = 0;
      revealPending_ = 0;
      fullRedraw_ = 1;
      onStockPile_ = 1;
      drawAfterMove_ = 0;
      stockEmptyShown_ = 0;
      drawPileIndex = 0;
      heldStackOffset_ = 0;
      this.setFaceMood((byte)2);
      faceDirty_ = 1;
      if ((optionFlags & 16) != 0) {
         this.playSound((byte)4);
      }

      if ((optionFlags & 8) == 0) {
         score_ = 0;
      } else {
         if (resetScore) {
            score_ = -52;
         } else {
            score_ -= 52;
         }

         vegasPasses_ = 0;
      }

      scoreDirty_ = 1;
      timerSeconds_ = -1;
      if ((optionFlags & 4) != 0) {
         timerDirty_ = 1;
      } else {
         timerDirty_ = 0;
      }

      this.changeState((byte)4);
   }

   /**
    * Repaints the whole table after a return from the menu. It draws the full background, then
    * each column, the foundations and the stock, each through drawTable(), so backBuffer_ ends up
    * holding the complete table. If hideNotify() interrupted an animation, its state and step are
    * restored so it carries on. No cards are dealt.
    */
   private void dealNewGame() {
      frameCounter_ = 0;
      animStep_ = -1;
      fullRedraw_ = 1;
      scoreDirty_ = 1;
      this.setFaceMood((byte)2);
      faceDirty_ = 1;
      if ((optionFlags & 4) != 0) {
         timerDirty_ = 1;
      } else {
         timerDirty_ = 0;
      }

      this.drawTable();

      for(int i = 0; i < 7; ++i) {
         redrawTarget_ = (byte)i;
         this.drawTable();
      }

      for(int i = 0; i < 4; ++i) {
         // Foundation values (i << 4) + 8 are 8, 24, 40 and 56. Any value above 7 makes
         // drawTable() repaint all four piles, so this loop draws them four times.
         redrawTarget_ = (byte)((i << 4) + 8);
         this.drawTable();
      }

      redrawTarget_ = 7;
      this.drawTable();
      redrawTarget_ = -1;
      showHand_ = 1;
      if (savedGameState != 3) {
         gameState = savedGameState;
         animStep_ = savedAnimStep;
      }

      needNewGame_ = false;
   }

   /**
    * Changes the face only when the mood differs. Moods 0 and 1 last about 20 idle play frames,
    * counted down in paint() state 3, before returning to 2. Other moods have no timeout (-1).
    */
   private void setFaceMood(byte mood) {
      if (mood != faceMood_) {
         if (mood == 1) {
            faceTimer_ = 20;
         } else if (mood == 0) {
            faceTimer_ = 20;
         } else {
            faceTimer_ = -1;
         }

         faceMood_ = mood;
         faceDirty_ = 1;
      }

   }

   /**
    * Finds the first row of the current table (Vegas rows 0 to 9, standard rows 10 to 19) whose
    * score is lower than score_, so ties rank below existing entries. Rows below it shift down and
    * the last one drops off, then the default name and the current optionFlags are written there.
    * Example: scores 500, 300, 300, 100 and a score of 300 give row 3. The row is -1 when all ten
    * rows score at least as much.
    */
   private void insertHighscore() {
      int offset;
      if ((optionFlags & 8) != 0) {
         offset = 0;
      } else {
         offset = 10;
      }

      highscoreInsertRow = 0;

      while(highscoreInsertRow < 10 && score_ <= highscoreScores[highscoreInsertRow + offset]) {
         ++highscoreInsertRow;
      }

      if (highscoreInsertRow != 10) {
         int row = 10;

         // Moves rows insert..8 down one, working from the bottom up so that no row is overwritten
         // before it has been copied.
         while(true) {
            --row;
            if (row <= highscoreInsertRow) {
               break;
            }

            highscoreScores[row + offset] = highscoreScores[row - 1 + offset];
            highscoreNames[row + offset] = highscoreNames[row - 1 + offset];
            highscoreFlags[row + offset] = highscoreFlags[row - 1 + offset];
         }

         highscoreScores[highscoreInsertRow + offset] = score_;
         highscoreNames[highscoreInsertRow + offset] = new String(playerName_);
         highscoreFlags[highscoreInsertRow + offset] = optionFlags;
         nameCursor_ = 0;
      } else {
         highscoreInsertRow = -1;
      }
   }

   // piles: 0-6 tableau columns, 7 stock/waste, (suit << 4) + 8 foundations
   private void moveCursor(short direction) {
      // Chooses targetPile_ from the direction code and the current pile, computes the hand's end
      // point in pixels, and starts state 7. Directions: 0 stock row, 1 left, 2 right, 3 down to
      // the columns, 4 and 5 first and last column, 6 stock, 7 foundations from the right, 8 the
      // foundation nearest the column. With an empty hand, moves skip empty columns and
      // foundations; while holding, they step one column at a time and wrap.
      byte previousPile = cursorPile_;
      targetPile_ = cursorPile_;
      switch(direction) {
      case 0:
         if (cursorPile_ == -1) {
            break;
         }

         if (cursorPile_ < 7) {
            if (heldCount_ > 0) {
               targetPile_ = 8;
               break;
            }

            targetPile_ = 7;
            break;
         }

         if (cursorPile_ == 7) {
         }
         break;
      // Left: with an empty hand, skips empty columns and wraps to the right-most non-empty one;
      // while holding, steps left and wraps from 0 to 6. From a foundation it goes to the next
      // non-empty foundation on its left, or else to the waste.
      case 1:
         if (cursorPile_ == -1) {
            targetPile_ = 7;
            break;
         }

         if (cursorPile_ < 7) {
            if (heldCount_ == 0) {
               int col;
               for(col = cursorPile_ - 1; col >= 0 && (tableau_[col][0][0] & 1) == 0; --col) {
               }

               if (col > -1) {
                  targetPile_ = (byte)col;
                  break;
               }

               int wrap = 7;

               while(--wrap >= 0 && (tableau_[wrap][0][0] & 1) == 0) {
               }

               if (wrap > -1) {
                  targetPile_ = (byte)wrap;
               }
               break;
            }

            targetPile_ = (byte)(cursorPile_ - 1);
            if (targetPile_ < 0) {
               targetPile_ = 6;
            }
            break;
         }

         // On pile 7, left moves from the waste side to the stock side.
         if (cursorPile_ == 7) {
            if (heldCount_ == 0) {
               onStockPile_ = 1;
            }
            break;
         }

         if (heldCount_ == 0) {
            int suit;
            for(suit = (cursorPile_ >> 4) - 1; suit >= 0 && (foundations_[suit][0][0] & 1) == 0; --suit) {
            }

            if (suit == -1) {
               onStockPile_ = 0;
               targetPile_ = 7;
               break;
            }

            targetPile_ = (byte)((suit << 4) + 8);
            break;
         }

         onStockPile_ = 0;
         targetPile_ = 7;
         break;
      // Right mirrors left. On pile 7 the stock side moves to the waste if it shows cards, and
      // otherwise to the first non-empty foundation. One held card may aim at foundation 8, which
      // is redirected to its own suit below.
      case 2:
         if (cursorPile_ == -1) {
            if (heldCount_ == 0) {
               int suit;
               for(suit = 0; suit <= 3 && (foundations_[suit][0][0] & 1) == 0; ++suit) {
               }

               if (suit < 4) {
                  targetPile_ = (byte)((suit << 4) + 8);
               }
            }
            break;
         }

         if (cursorPile_ < 7) {
            if (heldCount_ == 0) {
               int col;
               for(col = cursorPile_ + 1; col <= 6 && (tableau_[col][0][0] & 1) == 0; ++col) {
               }

               if (col < 7) {
                  targetPile_ = (byte)col;
                  break;
               }

               int wrap;
               for(wrap = 0; wrap < 7 && (tableau_[wrap][0][0] & 1) == 0; ++wrap) {
               }

               if (wrap > -1) {
                  targetPile_ = (byte)wrap;
               }
               break;
            }

            targetPile_ = (byte)(cursorPile_ + 1);
            if (targetPile_ > 6) {
               targetPile_ = 0;
            }
            break;
         }

         if (cursorPile_ == 7) {
            if (onStockPile_ == 1) {
               if (visibleDraws_ > 0) {
                  onStockPile_ = 0;
                  break;
               }

               int suit;
               for(suit = 0; suit <= 3 && (foundations_[suit][0][0] & 1) == 0; ++suit) {
               }

               if (suit < 4) {
                  targetPile_ = (byte)((suit << 4) + 8);
               }
               break;
            }

            int suit;
            for(suit = 0; suit <= 3 && (foundations_[suit][0][0] & 1) == 0; ++suit) {
            }

            if (suit < 4) {
               targetPile_ = (byte)((suit << 4) + 8);
               break;
            }

            if (heldCount_ == 1) {
               targetPile_ = 8;
            }
            break;
         }

         if (heldCount_ == 0) {
            int suit;
            for(suit = (cursorPile_ >> 4) + 1; suit <= 3 && (foundations_[suit][0][0] & 1) == 0; ++suit) {
            }

            if (suit < 4) {
               targetPile_ = (byte)((suit << 4) + 8);
            }
         }
         break;
      // Down: from foundation s it goes to column s + 3, or the nearest non-empty column to its
      // left. From pile 7 it goes to the first non-empty column, starting at column 1 on the waste
      // side. From anywhere else it goes to column 3.
      case 3:
         if (cursorPile_ > 7) {
            int suit = cursorPile_ - 8 >> 4;
            if (heldCount_ == 0) {
               int col;
               for(col = suit + 3; col >= 0 && (tableau_[col][0][0] & 1) == 0; --col) {
               }

               if (col > -1) {
                  targetPile_ = (byte)col;
               }
               break;
            }

            targetPile_ = (byte)(suit + 3);
            break;
         }

         if (cursorPile_ == 7) {
            int start = onStockPile_ == 1 ? 0 : 1;
            if (heldCount_ == 0) {
               int col;
               for(col = start; col <= 6 && (tableau_[col][0][0] & 1) == 0; ++col) {
               }

               if (col < 7) {
                  targetPile_ = (byte)col;
                  break;
               }

               if (start == 1 && (tableau_[0][0][0] & 1) != 0) {
                  targetPile_ = 0;
               }
               break;
            }

            targetPile_ = (byte)start;
            break;
         }

         targetPile_ = 3;
         break;
      case 4:
         if (heldCount_ == 0) {
            int col;
            for(col = 0; col <= 6 && (tableau_[col][0][0] & 1) == 0; ++col) {
            }

            if (col < 7) {
               targetPile_ = (byte)col;
            }
            break;
         }

         targetPile_ = 0;
         break;
      case 5:
         if (heldCount_ == 0) {
            int col;
            for(col = 6; col >= 0 && (tableau_[col][0][0] & 1) == 0; --col) {
            }

            if (col > -1) {
               targetPile_ = (byte)col;
            }
            break;
         }

         targetPile_ = 6;
         break;
      case 6:
         if (heldCount_ == 0) {
            onStockPile_ = 1;
            targetPile_ = 7;
            break;
         }

         if (cursorPile_ >= 0 && cursorPile_ <= 6) {
            int suit;
            for(suit = 0; suit <= 3 && (foundations_[suit][0][0] & 1) == 0; ++suit) {
            }

            if (suit < 4) {
               targetPile_ = (byte)((suit << 4) + 8);
            }
            break;
         }

         targetPile_ = 6;
         break;
      case 7: {
         if (heldCount_ > 0) {
            targetPile_ = 8;
            break;
         }

         int suit;
         for(suit = 3; suit >= 0 && (foundations_[suit][0][0] & 1) == 0; --suit) {
         }

         if (suit > -1) {
            targetPile_ = (byte)((suit << 4) + 8);
         }
         break;
      }
      // Up from columns 3 to 6 searches the foundations outward from index c - 3, one lower then
      // one higher at each step, and then the rest on each side. Other piles go to pile 7.
      // Example: from column 4 with only foundation 3 filled, it checks 1, 1, 0, 2, then 2, 3 and
      // picks 56.
      case 8:
         targetPile_ = 7;
         if (cursorPile_ >= 3 && cursorPile_ <= 6) {
            byte up;
            byte down;
            for(down = up = (byte)(cursorPile_ - 3); down >= 0 && up < 4; --down, ++up) {
               if ((foundations_[down][0][0] & 1) != 0) {
                  targetPile_ = (byte)((down << 4) + 8);
                  break;
               }

               if ((foundations_[up][0][0] & 1) != 0) {
                  targetPile_ = (byte)((up << 4) + 8);
                  break;
               }
            }

            if (targetPile_ == 7) {
               for(; down >= 0; --down) {
                  if ((foundations_[down][0][0] & 1) != 0) {
                     targetPile_ = (byte)((down << 4) + 8);
                     break;
                  }
               }

               for(; up < 4; ++up) {
                  if ((foundations_[up][0][0] & 1) != 0) {
                     targetPile_ = (byte)((up << 4) + 8);
                     break;
                  }
               }
            }
         }
         break;
      default:
         break;
      }

      // Arriving on pile 7 with an empty hand and an empty waste puts the hand on the stock side.
      if (targetPile_ == 7 && visibleDraws_ == 0 && heldCount_ == 0) {
         onStockPile_ = 1;
      }

      if (targetPile_ == -1) {
         moveEndX_ = 5;
         moveEndY_ = 7;
      } else if (targetPile_ < 7) {
         // Column x is 3 + 25 * col + 4. y starts at 41 and grows 2 per face-down card and 8 per
         // face-up card, then comes back 8 so the hand points at the top card. Example: column 2
         // with two face-down cards and one face-up card and an empty hand gives (57, 45).
         moveEndX_ = 3 + targetPile_ * 25 + 4;
         moveEndY_ = 41;
         if ((tableau_[targetPile_][0][0] & 1) != 0) {
            int faceUp = 0;

            int row;
            for(row = 0; row < 21 && (tableau_[targetPile_][row][0] & 1) != 0; ++row) {
               if ((tableau_[targetPile_][row][0] & 2) == 0) {
                  moveEndY_ += 2;
               } else {
                  moveEndY_ += 8;
                  ++faceUp;
               }
            }

            if (faceUp >= 1 && heldCount_ == 0) {
               moveEndY_ -= 8;
            }

            if (heldCount_ != 0) {
               moveEndX_ += 4;
            }

            if ((tableau_[targetPile_][row + 1][0] & 2) != 0 || (tableau_[targetPile_][row][0] & 2) != 0 && heldCount_ > 0) {
               moveEndY_ += 28;
            }
         } else {
            moveEndX_ += 4;
         }
      } else if (targetPile_ == 7) {
         // Held cards from a column or foundation cannot go to pile 7. The target reverts and the
         // move ends without animating.
         if (heldCount_ != 0 && sourcePile_ != 7) {
            targetPile_ = previousPile;
            return;
         }

         // The stock sits at x 9. The waste side adds 25, plus 7 for each further visible card in
         // draw-three.
         moveEndX_ = 9;
         moveEndY_ = 7;
         if (onStockPile_ == 0) {
            if ((optionFlags & 1) != 0) {
               if (visibleDraws_ - 1 < 0) {
                  moveEndX_ += 25;
               } else {
                  moveEndX_ += 25 + (visibleDraws_ - 1) * 7;
               }

               if (heldCount_ == 1 && visibleDraws_ > 0 && !singleWasteCard_) {
                  moveEndX_ += 7;
               }
            } else {
               moveEndX_ += 25;
            }
         }

         if (heldCount_ > 0 && visibleDraws_ == 1 && singleWasteCard_) {
            moveEndX_ += 2;
         }
      } else {
         if (heldCount_ > 0) {
            // A held card always heads to its own suit's foundation, whatever was chosen above:
            // ((code & 48) >> 4 << 4) + 8.
            targetPile_ = (byte)(((heldCards_[0] & 48) >> 4 << 4) + 8);
         }

         // Foundation x is 78 + 25 * suit, nudged right by 8, or by 4 with an empty hand.
         moveEndX_ = 78 + (targetPile_ >> 4) * 25 + 4 + 4;
         moveEndY_ = 7;
         if (heldCount_ == 0) {
            moveEndX_ -= 4;
         }
      }

      // Holding cards shifts every end point by (4, 2).
      if (heldCount_ > 0) {
         moveEndX_ += 4;
         moveEndY_ += 2;
      }

      moveStartX_ = handX_;
      moveStartY_ = handY_;
      // The frame count is the longer axis distance divided by 8 in mode 0, or by 16 in modes 1
      // and 2. Example: from (9, 7) to (57, 45), max(48, 38) = 48 gives 6 or 3 frames. A move
      // shorter than the divisor gets 0 frames, and the hand jumps straight there.
      switch(animMode_) {
      case 0:
         animLength_ = Math.max(Math.abs(moveEndX_ - moveStartX_), Math.abs(moveEndY_ - moveStartY_)) >> 3;
         break;
      case 1:
         animLength_ = Math.max(Math.abs(moveEndX_ - moveStartX_), Math.abs(moveEndY_ - moveStartY_)) >> 4;
         break;
      case 2:
         animLength_ = Math.max(Math.abs(moveEndX_ - moveStartX_), Math.abs(moveEndY_ - moveStartY_)) >> 4;
         break;
      default:
         break;
      }

      this.changeState((byte)7);
   }

   /**
    * Main select action. With an empty hand, an empty column is rejected (state 16), a column with
    * a face-down top card flips it (27), and any other pile lifts its top card (8). While holding,
    * it asks tryPlaceHeld(): one card drops (9), several are released one per cycle (11), and a
    * refusal is rejected (16).
    */
   private void selectOrDrop() {
      if (heldCount_ == 0) {
         if (cursorPile_ >= 0 && cursorPile_ <= 6) {
            int row;
            for(row = 20; row >= 0 && (tableau_[cursorPile_][row][0] & 1) == 0; --row) {
            }

            if (row < 0) {
               this.changeState((byte)16);
               return;
            }

            if ((tableau_[cursorPile_][row][0] & 2) == 0) {
               this.changeState((byte)27);
            } else {
               this.changeState((byte)8);
            }
         } else {
            this.changeState((byte)8);
         }
      } else if (this.tryPlaceHeld() > 0) {
         if (heldCount_ == 1) {
            continueMove_ = 0;
            this.changeState((byte)9);
         } else {
            // If the target column has no face-up card yet, revealPending_ is raised before the
            // release.
            int row;
            for(row = 20; row > -1 && (tableau_[cursorPile_][row][0] & 2) == 0; --row) {
            }

            if (row < 0) {
               revealPending_ = 1;
            }

            // The release continues card after card when it returns to its own pile, or when it
            // began with select or '5' ('6' too in the second layout). Otherwise each press
            // releases a single card.
            if (phoneIndex_ != 1) {
               if (targetPile_ == sourcePile_ || this.lastKey == 53 || this.lastKey == -5) {
                  continueMove_ = 1;
               }
            } else if (targetPile_ == sourcePile_ || this.lastKey == 53 || this.lastKey == 54 || this.lastKey == -5) {
               continueMove_ = 1;
            }

            this.changeState((byte)11);
         }
      } else {
         this.changeState((byte)16);
      }

   }

   /**
    * With pickMore, lifts one more card from the cursor column (state 10) while a face-up card
    * remains. When that card is the last face-up one (row 0, or a face-down card below it), the
    * lift chain stops after it. Without pickMore and with several cards held, it releases one card
    * with no chaining. In the other cases it defers to selectOrDrop().
    */
   private void confirmMove(boolean pickMore) {
      if (pickMore) {
         if (heldCount_ < 1) {
            this.selectOrDrop();
         } else {
            int row;
            for(row = 20; row > -1 && (tableau_[cursorPile_][row][0] & 2) == 0; --row) {
            }

            if (row >= 0) {
               if (row == 0 || (tableau_[cursorPile_][row - 1][0] & 2) == 0) {
                  revealPending_ = 1;
                  continueMove_ = 0;
               }

               this.changeState((byte)10);
            } else {
               continueMove_ = 0;
               this.changeState((byte)3);
            }
         }
      } else if (heldCount_ > 1) {
         int row;
         for(row = 20; row > -1 && (tableau_[cursorPile_][row][0] & 2) == 0; --row) {
         }

         if (row < 0) {
            revealPending_ = 1;
         }

         continueMove_ = 0;
         this.changeState((byte)11);
      } else {
         this.selectOrDrop();
      }

   }

   /**
    * Starts turning stock cards. Face-down cards fill the low slots of stock_ and the waste
    * follows them, with the first face-up slot as the top waste card. If face-down cards exist,
    * drawsLeft_ becomes the smaller of 1 or 3 and their count, and state 5 turns them; two
    * face-down cards in draw-three give 2. With none left, the waste is turned over (state 6) when
    * recycling is allowed: always with bit 2, and for the first two recycles of a Vegas draw-three
    * game. A standard recycle costs 20 points, floored at 0.
    */
   private void drawFromStock() {
      drawsLeft_ = 0;

      int i;
      // Finds the highest present slot. If its card is face down, the stock has no waste on it.
      for(i = 23; i > -1 && (stock_[i][0] & 1) == 0; --i) {
      }

      if (i > -1) {
         if ((stock_[i][0] & 2) == 0) {
            for(int j = 0; j < 1 + (optionFlags & 1) * 2; ++j) {
               ++drawsLeft_;
               if (i - j == 0) {
                  break;
               }
            }

            this.changeState((byte)5);
         } else {
            // Otherwise it skips down past the face-up waste to the last face-down card.
            while((stock_[i][0] & 2) != 0 && --i >= 0) {
            }

            if (i >= 0) {
               for(int j = 0; j < 1 + (optionFlags & 1) * 2; ++j) {
                  ++drawsLeft_;
                  if (i - j == 0) {
                     break;
                  }
               }

               this.changeState((byte)5);
            } else if ((optionFlags & 2) != 0 || (optionFlags & 8) != 0 && (optionFlags & 1) != 0 && vegasPasses_ < 2) {
               this.changeState((byte)6);
               if ((optionFlags & 8) == 0) {
                  score_ -= 20;
                  if (score_ < 0) {
                     score_ = 0;
                  }

                  scoreDirty_ = 1;
                  this.setFaceMood((byte)1);
               } else {
                  ++vegasPasses_;
               }
            }
         }
      }

      stockExhausted_ = 0;
   }

   /**
    * Checks whether the held cards may go on targetPile_, applies that move's score, and returns
    * the number placed (all of them or none); it moves no cards itself. Dropping back on the
    * source pile always succeeds and scores nothing.
    */
   private byte tryPlaceHeld() {
      if (targetPile_ == sourcePile_) {
         return heldCount_;
      } else {
         byte placed;
         // Columns: an empty column takes a king (rank 13). Otherwise the base card must be one
         // rank lower and have the other colour bit. Example: held code 23 (rank 7, colour bit
         // set) fits on code 8 (rank 8, colour bit clear).
         if (targetPile_ < 7) {
            int row;
            for(row = 19; row > -1 && (tableau_[targetPile_][row][0] & 1) == 0; --row) {
            }

            if (row < 0) {
               if ((heldCards_[0] & 15) == 13) {
                  placed = heldCount_;
               } else {
                  placed = 0;
               }
            } else if ((heldCards_[0] & 15) == (tableau_[targetPile_][row][1] & 15) - 1 && (heldCards_[0] & 16) != (tableau_[targetPile_][row][1] & 16)) {
               placed = heldCount_;
            } else {
               placed = 0;
            }

            if (cheatMode_ == 1) {
               placed = heldCount_;
            }

            // Scoring: waste to column is +5 in standard. Foundation to column is -15 in standard
            // (floored at 0) or -$5 in Vegas.
            if (placed > 0) {
               if (sourcePile_ == 7) {
                  if ((optionFlags & 8) == 0) {
                     score_ += 5;
                     this.setFaceMood((byte)0);
                  }
               } else if (sourcePile_ > 7) {
                  if ((optionFlags & 8) == 0) {
                     score_ -= 15;
                     this.setFaceMood((byte)1);
                     if (score_ < 0) {
                        score_ = 0;
                     }
                  } else {
                     score_ -= 5;
                     this.setFaceMood((byte)1);
                  }
               }

               scoreDirty_ = 1;
            }
         } else {
            // Foundations take a single card only. An empty pile takes an ace; otherwise the code
            // must be the top code plus one, which also enforces the suit because a suit's codes
            // are consecutive. Standard scores +10, Vegas +$5.
            if (targetPile_ == 7) {
               return 0;
            }

            if (heldCount_ > 1) {
               return 0;
            }

            int suit = targetPile_ >> 4;

            int row;
            for(row = 11; row > -1 && (foundations_[suit][row][0] & 1) == 0; --row) {
            }

            if (row < 0) {
               if ((heldCards_[0] & 15) == 1) {
                  placed = heldCount_;
               } else {
                  placed = 0;
               }
            } else if (heldCards_[0] == foundations_[suit][row][1] + 1) {
               placed = heldCount_;
            } else {
               placed = 0;
            }

            if (cheatMode_ == 1) {
               placed = heldCount_;
            }

            if (placed > 0) {
               if ((optionFlags & 8) == 0) {
                  score_ += 10;
               } else {
                  score_ += 5;
               }

               this.setFaceMood((byte)0);
               scoreDirty_ = 1;
            }
         }

         return placed;
      }
   }

   /**
    * Linear interpolation from start to end over animLength_ frames: at animStep_ s the hand is at
    * start + (animLength_ - s) * (end - start) / animLength_. Example: x from 9 to 86 over 4
    * frames gives 9, 28, 47, 66, then the last frame snaps to 86 and makes the target the cursor
    * pile. The division happens only while animStep_ is positive, so a zero-length move never
    * divides.
    */
   private void animateMove() {
      if (animStep_ > 0) {
         handX_ = moveStartX_ + (animLength_ - animStep_) * (moveEndX_ - moveStartX_) / animLength_;
         handY_ = moveStartY_ + (animLength_ - animStep_) * (moveEndY_ - moveStartY_) / animLength_;
      } else {
         handX_ = moveEndX_;
         handY_ = moveEndY_;
         cursorPile_ = targetPile_;
      }

      --animStep_;
      this.drawTable();
   }

   /**
    * Lift animation of state 8, frames 5 down to 0, for one card from whatever pile the cursor is
    * on. Frame 3 moves the card from the model into heldCards_[0]. The source is a column's top
    * card, the top face-up foundation card, or the top waste card with the later stock slots
    * shifted down. The source pile is then recorded and redrawn.
    */
   private void animateStockDraw() {
      switch(animStep_) {
      case 0:
         ++handX_;
         ++handY_;
         this.drawTable();
         redrawTarget_ = -1;
         break;
      case 1:
         ++handX_;
         ++handY_;
         this.drawTable();
         break;
      case 2:
         ++handY_;
         this.drawTable();
         break;
      case 3:
         if (cursorPile_ < 7) {
            int row;
            for(row = 20; row >= 0 && (tableau_[cursorPile_][row][0] & 1) == 0; --row) {
            }

            heldCards_[0] = tableau_[cursorPile_][row][1];
            tableau_[cursorPile_][row][0] = 0;
            tableau_[cursorPile_][row][1] = 0;
         } else if (cursorPile_ > 7) {
            int suit = (cursorPile_ & 48) >> 4;
            int row = 12;

            while(row >= 0) {
               if ((foundations_[suit][row][0] & 2) != 0) {
                  heldCards_[0] = foundations_[suit][row][1];
                  foundations_[suit][row][0] = 0;
                  foundations_[suit][row][1] = 0;
                  break;
               }

               --row;
            }
         } else {
            // Waste lift: the first face-up slot is the top card. The following slots shift down
            // one and slot 23 is cleared, then the visible count is lowered.
            int i;
            for(i = 0; i < 24 && (stock_[i][0] & 2) == 0; ++i) {
            }

            heldCards_[0] = stock_[i][1];

            while(i < 23) {
               stock_[i][1] = stock_[i + 1][1];
               stock_[i][0] = stock_[i + 1][0];
               ++i;
            }

            stock_[23][1] = 0;
            stock_[23][0] = 0;
            // Taking a card from a one-card waste makes the next turned card show alone.
            if (visibleDraws_ == 1) {
               singleWasteCard_ = true;
            } else {
               singleWasteCard_ = false;
            }

            this.rewindDrawPile();
         }

         sourcePile_ = cursorPile_;
         redrawTarget_ = cursorPile_;
         ++handY_;
         showHand_ = 1;
         heldCount_ = 1;
         this.drawTable();
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)5);
         }
         break;
      case 4:
         this.drawTable();
         handX_ += 3;
         --handY_;
         // Hand poses are 16 x 23 cells at x 164 of the second card sheet, at y 0, 23 or 46.
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 46, 20);
         break;
      case 5:
         showHand_ = 0;
         this.drawTable();
         handX_ += 3;
         --handY_;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      default:
         break;
      }

      --animStep_;
   }

   /**
    * Drop animation of state 9 for one held card, frames 5 to 0, with the hand bobbing by
    * stepOffsets. Frame 3 plays sound 7 for a move into a foundation from a column or the waste,
    * and sound 0 otherwise. Frame 2 writes the card onto the top of a column, into its foundation,
    * or back onto the waste as its new top card.
    */
   private void animateStockFlip() {
      handY_ += this.stepOffsets[5 - animStep_];
      switch(animStep_) {
      case 0:
         // Frame 0 clears the source pile, so the next drop is not treated as a return.
         previousSourcePile_ = sourcePile_;
         sourcePile_ = -1;
         handX_ -= 3;
         this.drawTable();
         redrawTarget_ = -1;
         break;
      case 1:
         showHand_ = 1;
         handX_ -= 3;
         this.drawTable();
         break;
      case 2:
         if (targetPile_ < 7) {
            int row;
            for(row = 19; row > -1 && (tableau_[targetPile_][row][0] & 1) == 0; --row) {
            }

            for(int k = 0; k < heldCount_; ++k) {
               tableau_[targetPile_][row + 1 + k][0] = 3;
               tableau_[targetPile_][row + 1 + k][1] = heldCards_[k];
               heldCards_[k] = 0;
            }
         } else if (targetPile_ == 7) {
            // Waste return: face-up cards move up one slot, top of the array first, until the slot
            // after the last face-down card is free. The card goes there as the new top card.
            int i;
            for(i = 23; i > 0; --i) {
               if ((stock_[i - 1][0] & 1) != 0) {
                  if ((stock_[i - 1][0] & 2) == 0) {
                     break;
                  }

                  stock_[i][1] = stock_[i - 1][1];
                  stock_[i][0] = stock_[i - 1][0];
               }
            }

            this.advanceDrawPile();
            stock_[i][1] = heldCards_[0];
            stock_[i][0] = 3;
         } else {
            int suit = (heldCards_[0] & 48) >> 4;

            int row;
            for(row = 11; row > -1 && (foundations_[suit][row][0] & 1) == 0; --row) {
            }

            foundations_[suit][row + 1][0] = 3;
            foundations_[suit][row + 1][1] = heldCards_[0];
            scoreDirty_ = 1;
         }

         redrawTarget_ = targetPile_;
         heldCount_ = 0;
         showHand_ = 0;
         this.drawTable();
         redrawTarget_ = -1;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 3:
         if (targetPile_ > 7 && sourcePile_ <= 7) {
            if ((optionFlags & 16) != 0) {
               this.playSound((byte)7);
            }
         } else if ((optionFlags & 16) != 0) {
            this.playSound((byte)0);
         }

         this.drawTable();
         break;
      case 4:
         --handX_;
         this.drawTable();
         break;
      case 5:
         --handX_;
         this.drawTable();
         break;
      default:
         break;
      }

      --animStep_;
   }

   /**
    * Lift animation of state 10. Frame 0, the last one, pushes the held cards up a slot and takes
    * the column's top card into heldCards_[0], so index 0 always holds the deepest card lifted,
    * the one that must fit the target. Mode 0 starts at frame 7, and frames above 2 only wait;
    * modes 1 and 2 start at 2 and 1.
    */
   private void animateColumnPlace() {
      redrawTarget_ = cursorPile_;
      switch(animStep_) {
      case 0: {
         for(int k = heldCount_; k > 0; --k) {
            heldCards_[k] = heldCards_[k - 1];
         }

         int row;
         for(row = 20; row >= 0 && (tableau_[cursorPile_][row][0] & 1) == 0; --row) {
         }

         heldCards_[0] = tableau_[cursorPile_][row][1];
         tableau_[cursorPile_][row][0] = 0;
         tableau_[cursorPile_][row][1] = 0;
         ++heldCount_;
         showHand_ = 1;
         redrawTarget_ = cursorPile_;
         handX_ -= 5;
         ++handX_;
         handX_ -= 5;
         handY_ += 2;
         ++handX_;
         handY_ += 2;
         this.drawTable();
         if (revealPending_ == 1) {
            revealPending_ = 0;
         }
         break;
      }
      case 1:
         handX_ -= 5;
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_ - 10 + 7, handY_ - 4, 4, 28);
         // Same cell arithmetic as drawCard(), but clipped to a thin strip so the card appears
         // edge-on while it turns.
         screenGraphics_.drawImage(cardSets_[(heldCards_[0] - 1 & 16) >> 4], handX_ - 10 - (heldCards_[0] - 1 & 7) * 20, handY_ - 4 - (((heldCards_[0] - 1 & 32) >> 4) + ((heldCards_[0] - 1 & 15) >> 3)) * 28, 20);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 46, 20);
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)5);
         }
         break;
      case 2:
         handX_ += 5;
         --handY_;
         handX_ += 4;
         --handY_;
         handX_ += 4;
         --handY_;
         --handY_;
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_ - 10 + 3, handY_ - 4, 8, 28);
         screenGraphics_.drawImage(cardSets_[(heldCards_[0] - 1 & 16) >> 4], handX_ - 10 - (heldCards_[0] - 1 & 7) * 20, handY_ - 4 - (((heldCards_[0] - 1 & 32) >> 4) + ((heldCards_[0] - 1 & 15) >> 3)) * 28, 20);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 46, 20);
         break;
      default:
         break;
      }

      --animStep_;
   }

   /**
    * Release animation of state 11. Frame 2 lays heldCards_[0] face up on the cursor column and
    * shifts the rest down, so a run goes back in its original order. The sound matches
    * animateStockFlip(): 7 for a foundation target coming from a column or the waste, 0 otherwise.
    */
   private void animateColumnRelease() {
      // Indexed by 2 - animStep_ before the decrement. Mode 0 starts at 6; frames above 2 only
      // wait.
      if (animStep_ <= 2) {
         handY_ += this.handMoveOffsets[2 - animStep_];
      }
      switch(animStep_--) {
      case 0:
         handX_ -= 5;
         handX_ -= 4;
         handX_ -= 4;
         handY_ += 4;
         showHand_ = 1;
         this.drawTable();
         break;
      case 1:
         handX_ += 7;
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_ - 10, handY_ - 6, 20, 28);
         screenGraphics_.drawImage(cardSets_[(heldCards_[0] - 1 & 16) >> 4], handX_ - 10 - (heldCards_[0] - 1 & 7) * 20, handY_ - 6 - (((heldCards_[0] - 1 & 32) >> 4) + ((heldCards_[0] - 1 & 15) >> 3)) * 28, 20);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 46, 20);
         break;
      case 2: {
         --handX_;
         --handX_;
         showHand_ = 1;

         int row;
         for(row = 20; row >= 0 && (tableau_[cursorPile_][row][0] & 1) == 0; --row) {
         }

         // The slot above the column's top card takes the deepest held card with flags 3 (present
         // and face up).
         tableau_[cursorPile_][row + 1][1] = heldCards_[0];
         tableau_[cursorPile_][row + 1][0] = 3;

         for(int k = 0; k < heldCount_; ++k) {
            heldCards_[k] = heldCards_[k + 1];
         }

         --heldCount_;
         showHand_ = 0;
         redrawTarget_ = cursorPile_;
         this.drawTable();
         redrawTarget_ = -1;
         handX_ += 8;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_ - 10 + 8, handY_ - 6, 13, 28);
         screenGraphics_.drawImage(cardSets_[(heldCards_[0] - 1 & 16) >> 4], handX_ - 10 - (heldCards_[0] - 1 & 7) * 20, handY_ - 6 - (((heldCards_[0] - 1 & 32) >> 4) + ((heldCards_[0] - 1 & 15) >> 3)) * 28, 20);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 46, 20);
         if (targetPile_ > 7 && sourcePile_ <= 7) {
            if ((optionFlags & 16) != 0) {
               this.playSound((byte)7);
            }
            break;
         }

         if ((optionFlags & 16) != 0) {
            this.playSound((byte)0);
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * Rejection blink of state 16, animStep_ 8 to 0. The hand is hidden when bit 1 of animStep_ is
    * set, so it shows, hides, hides, shows, shows, hides, hides, shows, shows.
    */
   private void animateIdleStep() {
      showHand_ = (byte)(1 - (animStep_ >> 1 & 1));
      this.drawTable();
      --animStep_;
   }

   /**
    * Deal animation of state 4, animStep_ 40 to 0 with animLength_ 40, so animLength_ - animStep_
    * is the frame number f. Frame 0 resets the deck and piles and deals column 0. Frames 1 to 27
    * deal the rest row by row, each row starting one column further right, which gives column c
    * its c + 1 cards. Frame 28 fills the stock, frames 29 to 35 turn up each column's top card,
    * and the last frames redraw the stock and foundations.
    */
   private void animateDeal() {
      switch(animStep_) {
      case 0:
      case 1:
      case 2:
      case 3:
         // Frames 37 to 40 give foundations 0 to 3 (8, 24, 40, 56).
         redrawTarget_ = (byte)((animLength_ - animStep_ - 37 << 4) + 8);
         break;
      case 4:
         redrawTarget_ = 7;
         break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
         // Frame f turns up tableau_[f - 29][f - 29], which is the top card of column f - 29.
         tableau_[animLength_ - animStep_ - 29][animLength_ - animStep_ - 29][0] |= 2;
         redrawTarget_ = (byte)(animLength_ - animStep_ - 29);
         break;
      case 12:
         // Frame 28: the 24 cards still undealt go to the stock face down in random order, and the
         // shuffler is then released.
         for(int i = 0; i < 24; ++i) {
            stock_[i][1] = cardCodes[this.getUnusedCardIndex()];
            stock_[i][0] = 1;
         }

         random_ = null;
         redrawTarget_ = 8;
         break;
      case 13:
         tableau_[6][6][0] = 1;
         tableau_[6][6][1] = cardCodes[this.getUnusedCardIndex()];
         redrawTarget_ = 6;
         break;
      case 14:
      case 15:
         tableau_[animLength_ - animStep_ - 20][5][0] = 1;
         tableau_[animLength_ - animStep_ - 20][5][1] = cardCodes[this.getUnusedCardIndex()];
         redrawTarget_ = (byte)(animLength_ - animStep_ - 20);
         break;
      case 16:
      case 17:
      case 18:
         tableau_[animLength_ - animStep_ - 18][4][0] = 1;
         tableau_[animLength_ - animStep_ - 18][4][1] = cardCodes[this.getUnusedCardIndex()];
         redrawTarget_ = (byte)(animLength_ - animStep_ - 18);
         break;
      case 19:
      case 20:
      case 21:
      case 22:
         tableau_[animLength_ - animStep_ - 15][3][0] = 1;
         tableau_[animLength_ - animStep_ - 15][3][1] = cardCodes[this.getUnusedCardIndex()];
         redrawTarget_ = (byte)(animLength_ - animStep_ - 15);
         break;
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
         tableau_[animLength_ - animStep_ - 11][2][0] = 1;
         tableau_[animLength_ - animStep_ - 11][2][1] = cardCodes[this.getUnusedCardIndex()];
         redrawTarget_ = (byte)(animLength_ - animStep_ - 11);
         break;
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
         tableau_[animLength_ - animStep_ - 6][1][0] = 1;
         tableau_[animLength_ - animStep_ - 6][1][1] = cardCodes[this.getUnusedCardIndex()];
         redrawTarget_ = (byte)(animLength_ - animStep_ - 6);
         break;
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
         tableau_[animLength_ - animStep_][0][0] = 1;
         tableau_[animLength_ - animStep_][0][1] = cardCodes[this.getUnusedCardIndex()];
         redrawTarget_ = (byte)(animLength_ - animStep_);
         break;
      case 40:
         for(int i = 0; i < 52; ++i) {
            cardsAvailable_[i] = true;
         }

         random_ = new Random(System.currentTimeMillis());
         cardsRemaining_ = 52;

         for(int col = 0; col < 7; ++col) {
            for(int row = 0; row < 21; ++row) {
               tableau_[col][row][1] = 0;
               tableau_[col][row][0] = 0;
            }
         }

         for(int suit = 0; suit < 4; ++suit) {
            for(int row = 0; row < 13; ++row) {
               foundations_[suit][row][1] = 0;
               foundations_[suit][row][0] = 0;
            }
         }

         for(int i = 0; i < 24; ++i) {
            stock_[i][1] = 0;
            stock_[i][0] = 0;
         }

         tableau_[0][0][0] = 1;
         tableau_[0][0][1] = cardCodes[this.getUnusedCardIndex()];
         redrawTarget_ = 0;
         showHand_ = 0;
         break;
      default:
         break;
      }

      this.drawTable();
      --animStep_;
   }

   /**
    * Draws a random undealt card. skip is a random count below cardsRemaining_, and the loop
    * returns the (skip + 1)-th index still marked available and marks it used. Example: with
    * indexes 5, 9 and 40 available and skip 1, it returns 9. If no available index is reached, it
    * returns -1.
    */
   private int getUnusedCardIndex() {
      int skip = Math.abs(random_.nextInt()) % cardsRemaining_;

      for(int i = 0; i < 52; ++i) {
         if (cardsAvailable_[i] && --skip < 0) {
            cardsAvailable_[i] = false;
            --cardsRemaining_;
            return i;
         }
      }

      return -1;
   }

   /**
    * Called when the canvas leaves the screen. Painting stops, and if a game is running its state
    * and animation step are remembered, the menu is shown and the settings are saved.
    * dealNewGame() restores them later. Any sound is stopped.
    */
   protected void hideNotify() {
      canvasHidden_ = true;
      if (gameActive_) {
         savedGameState = gameState;
         savedAnimStep = animStep_;
         this.changeState((byte)12);
         midlet_.saveState((byte)1);
      }

      this.stopSound();
   }

   /**
    * Marks the canvas visible again, then pauses 100 ms after a garbage collection before painting
    * resumes.
    */
   public void showNotify() {
      canvasHidden_ = false;
      System.gc();

      try {
         Thread.sleep(100L);
      } catch (Exception e) {
      }

   }

   /**
    * One frame: advances the current state's animation into screenBuffer_, moves to the next state
    * when its counter runs out, adds page backgrounds, copies the buffer to the display, and then
    * draws help text and the soft-key icon directly on g. States 1 and 25 draw straight on g and
    * return early.
    */
   public void paint(Graphics g) {
      switch(gameState) {
      case 1:
         // Logo state, animStep_ 30 down to 1. Step 30 fetches the MIDlet, ahead of the loading
         // steps that use midlet_, and draws the logo once; it stays visible because this state
         // returns before any blit. Step 15 loads the splash image, and at 0 loading begins.
         if (animStep_ == 30) {
            midlet_ = cGameMIDlet.instance;

            try {
               logoImage = Image.createImage("/gameloft.png");
            } catch (Exception e) {
            }

            g.setColor(-1);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(logoImage, 88, 104, 3);
         }

         if (animStep_ == 15) {
            try {
               splashImage_ = Image.createImage("/splash.png");
            } catch (Exception e) {
            }
         }

         --animStep_;
         if (animStep_ == 0) {
            this.changeState((byte)24);
         }

         return;
      // Splash: animStep_ bounces between -2 and 2, moving the arrow sprite one pixel per frame.
      case 2:
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
         screenGraphics_.drawImage(splashImage_, 0, 0, 20);
         if (arrowBounceUp_) {
            ++animStep_;
         } else {
            --animStep_;
         }

         if (animStep_ < -1 || animStep_ > 1) {
            arrowBounceUp_ = !arrowBounceUp_;
         }

         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(2, 200 + animStep_, 7, 20);
         screenGraphics_.drawImage(spriteBanks_[0], -18, 200 + animStep_ - 78, 20);
         break;
      // Idle play: ticks the timer when it is on, repaints the stock area, and times out moods 0
      // and 1.
      case 3:
         if ((optionFlags & 4) != 0) {
            midlet_.tickTimer();
         }

         if (needNewGame_) {
            this.dealNewGame();
         } else {
            redrawTarget_ = 7;
            this.drawTable();
            redrawTarget_ = -1;
         }

         if (faceMood_ != 1 && faceMood_ != 0) {
            break;
         }

         if (faceTimer_ < 0) {
            this.setFaceMood((byte)2);
            break;
         }

         --faceTimer_;
         break;
      case 4:
         if (animStep_ >= 0) {
            this.animateDeal();
            break;
         }

         System.gc();
         redrawTarget_ = -1;
         showHand_ = 1;
         this.changeState((byte)3);
         break;
      // Stock turn: once a card's animation ends, state 5 restarts while drawsLeft_ remains, so
      // draw-three turns its cards one after another.
      case 5:
         if (animStep_ >= 0) {
            switch(animMode_) {
            case 0:
               this.animateWasteDraw();
               break;
            case 1:
            case 2:
               this.animateWasteDrawFast();
               break;
            default:
               break;
            }
            break;
         }

         if (drawsLeft_ > 0) {
            this.changeState((byte)5);
            break;
         }

         this.changeState((byte)3);
         break;
      // Once the recycle animation ends, cards are turned from the stock straight away.
      case 6:
         if (animStep_ >= 0) {
            this.animateStockRecycle();
            break;
         }

         this.drawFromStock();
         break;
      case 7:
         if (animStep_ >= 0) {
            this.animateMove();
            break;
         }

         this.changeState((byte)3);
         break;
      case 8:
         if (animStep_ >= 0) {
            this.animateStockDraw();
            break;
         }

         this.changeState((byte)3);
         break;
      // After a drop, four complete foundations end the game with fireworks.
      case 9:
         if (animStep_ >= 0) {
            this.animateStockFlip();
            break;
         }

         if ((foundations_[0][12][0] & 1) != 0 && (foundations_[1][12][0] & 1) != 0 && (foundations_[2][12][0] & 1) != 0 && (foundations_[3][12][0] & 1) != 0) {
            this.changeState((byte)15);
            break;
         }

         this.changeState((byte)3);
         break;
      case 10:
         if (animStep_ >= 0) {
            switch(animMode_) {
            case 0:
            case 1:
               this.animateColumnPlace();
               break;
            case 2:
               this.animateColumnPlace();
               break;
            default:
               break;
            }
            break;
         }

         this.changeState((byte)3);
         break;
      case 11:
         if (animStep_ >= 0) {
            switch(animMode_) {
            case 0:
            case 1:
               this.animateColumnRelease();
               break;
            case 2:
               this.animateColumnRelease();
               break;
            default:
               break;
            }
            break;
         }

         this.changeState((byte)3);
         break;
      // A pending help or high-score choice switches to its page state. The two table choices
      // return at once, before the menu is drawn.
      case 12:
         if (menuActionPending_) {
            switch(menuItem_) {
            case 16:
               menuScreen = 6;
               this.changeState((byte)55);
               break;
            case 17:
               menuScreen = 7;
               this.changeState((byte)21);
               break;
            case 18:
               menuScreen = 8;
               this.changeState((byte)22);
               break;
            case 19:
               menuScreen = 9;
               scoringPage_ = 1;
               this.changeState((byte)23);
               break;
            case 20:
               menuScreen = 10;
               scoringPage_ = 0;
               this.changeState((byte)23);
               break;
            case 21:
               menuScreen = 11;
               scoringPage_ = 1;
               this.changeState((byte)17);
               menuActionPending_ = false;
               return;
            case 22:
               menuScreen = 12;
               scoringPage_ = 0;
               this.changeState((byte)17);
               menuActionPending_ = false;
               return;
            default:
               break;
            }

            menuActionPending_ = false;
            break;
         }
      // There is no break above: a menu frame with no pending action falls through to the selector
      // easing and drawMenu() that it shares with the high-score view and name entry.
      case 17:
      case 18: {
         // ease the menu selector towards its target position and width
         int dy = selectorTargetY_ - selectorY_;
         // The step shrinks with distance: over 44 pixels it moves 16, then 12, 8, 6, 4, 2 and
         // finally 1. Example: a gap of 30 closes in steps 8, 6, 6, 4, 2, 2, 1, 1.
         if (dy == 0) {
            selectorY_ = selectorTargetY_;
         } else if (Math.abs(dy) > 44) {
            selectorY_ += (dy < 0 ? -1 : 1) * 16;
         } else if (Math.abs(dy) > 33) {
            selectorY_ += (dy < 0 ? -1 : 1) * 12;
         } else if (Math.abs(dy) > 22) {
            selectorY_ += (dy < 0 ? -1 : 1) * 8;
         } else if (Math.abs(dy) > 11) {
            selectorY_ += (dy < 0 ? -1 : 1) * 6;
         } else if (Math.abs(dy) > 6) {
            selectorY_ += (dy < 0 ? -1 : 1) * 4;
         } else if (Math.abs(dy) > 2) {
            selectorY_ += (dy < 0 ? -1 : 1) * 2;
         } else {
            selectorY_ += dy < 0 ? -1 : 1;
         }

         // The width eases the same way, with bands at 40, 30, 20, 10, 6 and 2 and steps of 20,
         // 15, 10, 7, 4, 2 and 1.
         int dw = selectorTargetWidth_ - selectorWidth_;
         if (dw == 0) {
            selectorWidth_ = selectorTargetWidth_;
         } else if (Math.abs(dw) > 40) {
            selectorWidth_ += (dw < 0 ? -1 : 1) * 20;
         } else if (Math.abs(dw) > 30) {
            selectorWidth_ += (dw < 0 ? -1 : 1) * 15;
         } else if (Math.abs(dw) > 20) {
            selectorWidth_ += (dw < 0 ? -1 : 1) * 10;
         } else if (Math.abs(dw) > 10) {
            selectorWidth_ += (dw < 0 ? -1 : 1) * 7;
         } else if (Math.abs(dw) > 6) {
            selectorWidth_ += (dw < 0 ? -1 : 1) * 4;
         } else if (Math.abs(dw) > 2) {
            selectorWidth_ += (dw < 0 ? -1 : 1) * 2;
         } else {
            selectorWidth_ += dw < 0 ? -1 : 1;
         }

         if (++cursorFrame_ >= 4) {
            cursorFrame_ = 0;
         }

         menuRedraw_ = 1;
         menuDirty_ = 1;
         this.drawMenu();
         break;
      }
      // Win screen: after a key ends it, Vegas goes to the cash-out prompt, a ranked standard
      // score goes to name entry, and otherwise the standard table is shown.
      case 14:
         if (animStep_ > 0) {
            this.drawWinScreen();
            break;
         }

         if ((optionFlags & 8) != 0) {
            this.changeState((byte)19);
            break;
         }

         if (highscoreInsertRow >= 0) {
            this.changeState((byte)18);
            break;
         }

         menuScreen = 11;
         menuItem_ = 21;
         this.changeState((byte)17);
         break;
      // Fireworks: after a key, standard scoring enters the score in its table, and both scoring
      // modes then show the win screen.
      case 15:
         if (animStep_ >= 0) {
            this.startFireworks();
            break;
         }

         if ((optionFlags & 8) == 0) {
            this.insertHighscore();
            if (highscoreInsertRow >= 0) {
               this.changeState((byte)14);
               break;
            }

            this.changeState((byte)14);
            break;
         }

         this.changeState((byte)14);
         break;
      case 16:
         if (animStep_ >= 0) {
            this.animateIdleStep();
            break;
         }

         this.changeState((byte)3);
         break;
      case 19:
         this.drawTitleScreen();
         break;
      case 20:
         if (animStep_ >= 0) {
            this.drawLoseScreen();
            break;
         }

         this.changeState((byte)12);
         break;
      // Loading: one loadAssets() slice per frame over the splash, with a progress bar growing 9
      // pixels per slice up to 63.
      case 24:
         if (animStep_ >= 0) {
            this.loadAssets();
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 0, 176, 208);
            screenGraphics_.drawImage(splashImage_, 0, 0, 20);
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(110, 101, 66, 15);
            screenGraphics_.drawImage(spriteBanks_[0], 110, 6, 20);
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 0, 176, 208);
            screenGraphics_.setColor(0);
            screenGraphics_.fillRect(111, 111, 9 * (animLength_ - animStep_), 3);
            --animStep_;
            break;
         }

         this.changeState((byte)2);
         break;
      case 25:
         g.setColor(16777215);
         g.fillRect(0, 0, 176, 208);
         g.setColor(0);
         g.setFont(Font.getFont(0, 0, 8));
         g.setFont(Font.getFont(0, 0, 8));
         g.drawString("Exit", 176, 208, 32 | 8);
         return;
      case 26:
         // The warning page is drawn once. pendingValue is cleared after use, so later frames keep
         // the buffer unchanged.
         if (cGameMIDlet.pendingValue >= 0) {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 0, 176, 208);
            screenGraphics_.setColor(16777215);
            screenGraphics_.fillRect(0, 0, 176, 208);
            screenGraphics_.setColor(0);
            screenGraphics_.setFont(Font.getFont(0, 0, 8));
            screenGraphics_.drawString("Warning!", 88, 0, 16 | 1);
            screenGraphics_.drawString("This is a time", 88, 12, 16 | 1);
            screenGraphics_.drawString("limited version.", 88, 24, 16 | 1);
            screenGraphics_.setFont(Font.getFont(0, 1, 8));
            screenGraphics_.drawString("Days Left:".concat(String.valueOf(String.valueOf(cGameMIDlet.pendingValue))), 88, 40, 16 | 1);
            screenGraphics_.setFont(Font.getFont(0, 0, 8));
            screenGraphics_.drawString("Continue", 176, 208, 32 | 8);
            cGameMIDlet.pendingValue = -1;
         }
         break;
      case 27:
         if (animStep_ >= 0) {
            this.animateRevealCard();
            break;
         }

         this.changeState((byte)3);
         break;
      case 28:
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
         screenGraphics_.drawImage(dealAgainImage_, 88, 104, 3);
         break;
      case 29:
         if (animStep_ >= 0) {
            this.animateHeldCards();
            break;
         }

         if ((foundations_[0][12][0] & 1) != 0 && (foundations_[1][12][0] & 1) != 0 && (foundations_[2][12][0] & 1) != 0 && (foundations_[3][12][0] & 1) != 0) {
            this.changeState((byte)15);
            break;
         }

         this.changeState((byte)3);
         break;
      case 30:
         if (animStep_ >= 0) {
            this.animateHint();
            break;
         }

         this.changeState((byte)3);
         break;
      default:
         break;
      }

      // The frame count advances for every state that reaches this point.
      ++frameCounter_;
      if (gameState != 22 && gameState != 55 && gameState != 23) {
         // Controls page: the first frame only paints over the soft-key strip. The next frame
         // loads the chosen phone's picture and draws it.
         if (gameState == 21) {
            if (phoneImages_[phoneIndex_] == null && showSoftKeysFlag_) {
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(0, 193, 36, 15);
               screenGraphics_.drawImage(menuBackground_, 0, 0, 20);
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(0, 198, 70, 10);
               screenGraphics_.drawImage(spriteBanks_[0], -109, 115, 20);
               showSoftKeysFlag_ = false;
               g.drawImage(screenBuffer_, 0, 0, 16 | 4);
               return;
            }

            showSoftKeysFlag_ = true;
            if (phoneImages_[phoneIndex_] == null) {
               try {
                  phoneImages_[phoneIndex_] = Image.createImage("/" + phoneNames[phoneIndex_] + ".png");
               } catch (Exception e) {
               }
            }

            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 0, 176, 208);
            screenGraphics_.drawImage(phoneImages_[phoneIndex_], 0, 0, 20);
         }
      } else {
         menuRedraw_ = 1;
         menuDirty_ = 1;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
         screenGraphics_.setColor(0, 113, 0);
         screenGraphics_.fillRect(0, 0, 176, 208);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 198, 176, 10);
         screenGraphics_.drawImage(spriteBanks_[0], 0, 136, 20);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 153, 46, 55);
         screenGraphics_.drawImage(spriteBanks_[1], 0, 153, 20);
      }

      if (gameState != 0) {
         g.setClip(0, 0, 176, 208);
         g.clipRect(0, 0, 176, 208);
         g.drawImage(screenBuffer_, 0, 0, 16 | 4);
      }

      // Help text is drawn straight onto the display after the buffer is copied, so it never
      // enters screenBuffer_.
      if ((gameState == 12 || gameState == 17 || gameState == 18 || gameState == 22 || gameState == 55 || gameState == 23) && menuRedraw_ == 1) {
         g.setClip(0, 0, 176, 208);
         g.clipRect(0, 0, 176, 208);
         g.setColor(16777215);
         if (menuScreen == 6) {
            g.setFont(Font.getFont(0, 1, 0));
            g.drawString("NORTHWIND'S SOLITAIRE", 88, 20, 1 | 16);
            g.drawString("Version" + midlet_.getAppProperty("MIDlet-Version"), 88, 40, 1 | 16);
            g.drawString("SUPPORT AND INFO", 88, 80, 1 | 16);
            g.setFont(Font.getFont(0, 0, 0));
            g.drawString("support@northwind.example", 88, 100, 1 | 16);
            g.drawString("www.northwind.example", 88, 120, 1 | 16);
         } else if (menuScreen == 8) {
            g.setFont(Font.getFont(0, 1, 0));
            g.drawString("OBJECTIVE", 88, 20, 1 | 16);
            g.setFont(Font.getFont(0, 0, 0));
            g.drawString("The goal is to create a pile", 13, 40, 4 | 16);
            g.drawString("for each suit from ace to", 13, 55, 4 | 16);
            g.drawString("king using all of the cards.", 13, 70, 4 | 16);
            g.drawString("Place cards alternately red", 13, 85, 4 | 16);
            g.drawString("and black from king to ace at", 13, 100, 4 | 16);
            g.drawString("the bottom stack temporarily", 13, 115, 4 | 16);
            g.drawString("until you can place them at", 13, 130, 4 | 16);
            g.drawString("    the top suit.", 13, 145, 4 | 16);
         } else if (menuScreen == 9) {
            g.setFont(Font.getFont(0, 1, 0));
            g.drawString("SCORING (STANDARD)", 88, 20, 1 | 16);
            g.setFont(Font.getFont(0, 0, 0));
            g.drawString("move a card from:", 8, 40, 4 | 16);
            g.drawString("deck -> stack:", 18, 53, 4 | 16);
            g.drawString("deck -> suit:", 18, 66, 4 | 16);
            g.drawString("stack -> suit:", 18, 79, 4 | 16);
            g.drawString("suit -> stack:", 18, 92, 4 | 16);
            g.drawString("turn deck:", 8, 107, 4 | 16);
            g.drawString("reveal a card in a stack:", 8, 122, 4 | 16);
            g.drawString("TIMER:", 8, 137, 4 | 16);
            g.drawString("every 10 seconds.", 168, 137, 8 | 16);
            g.setColor(0);
            g.drawString("-15 pts", 168, 92, 8 | 16);
            g.drawString("-20 pts", 168, 107, 8 | 16);
            g.drawString("-2 pts", 40, 137, 4 | 16);
            g.setColor(255, 255, 0);
            g.drawString("5 pts", 168, 53, 8 | 16);
            g.drawString("5 pts", 168, 122, 8 | 16);
            g.drawString("10 pts", 168, 66, 8 | 16);
            g.drawString("10 pts", 168, 79, 8 | 16);
         } else if (menuScreen == 10) {
            g.setFont(Font.getFont(0, 1, 0));
            g.drawString("SCORING (VEGAS)", 88, 20, 1 | 16);
            g.setFont(Font.getFont(0, 0, 0));
            g.drawString("start:", 53, 40, 4 | 16);
            g.drawString("move a card to a suit:", 8, 55, 4 | 16);
            g.drawString("remove a card from a suit:", 8, 70, 4 | 16);
            g.drawString("draw 1 card option:", 8, 90, 4 | 16);
            g.drawString("go through deck once", 38, 105, 4 | 16);
            g.drawString("draw 3 cards option:", 8, 120, 4 | 16);
            g.drawString("go through deck 3 times", 38, 135, 4 | 16);
            g.setColor(0);
            g.drawString("-52$", 123, 40, 8 | 16);
            g.drawString("-5$", 168, 70, 8 | 16);
            g.setColor(255, 255, 0);
            g.drawString("+5$", 168, 55, 8 | 16);
         }

         menuRedraw_ = 0;
      }

      // Soft-key icon in the bottom-left corner for the screens that are left with a key press.
      if ((gameState == 17 || gameState == 55 || gameState == 21 || gameState == 22 || gameState == 23 || gameState == 3 || gameState == 20 || gameState == 14 || gameState == 15) && showSoftKeysFlag_) {
         g.setClip(0, 0, 176, 208);
         g.clipRect(2, 202, 7, 4);
         g.drawImage(spriteBanks_[0], -18, 124, 20);
      }

   }

   /**
    * Draws text with the bitmap font in alphabetImage_. Each character is clipped to its glyph
    * cell, with the image offset so that the glyph lands at the pen, and the pen then moves by the
    * glyph width plus 1. Upper case, ':', '/', lower case and digits come from different rows; a
    * space advances 4 pixels, and any other character shows glyph 0. Example: "Ab" at x 30 draws A
    * at 30 and b (glyph 27, 6 wide) at 37.
    */
   private void drawSmallText(Graphics g, String text, int posX, int posY) {
      int offset = posX;

      for(int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         short glyphY;
         int glyph;
         if (ch >= 'A' && ch <= 'Z') {
            glyphY = 0;
            glyph = ch - 65;
         } else if (ch == ':') {
            glyphY = 25;
            glyph = 52;
         } else {
            if (ch == ' ') {
               offset += 4;
               continue;
            }

            if (ch == '/') {
               glyphY = 27;
               glyph = 53;
            } else if (ch == '-') {
               glyphY = fontHeight_;
               glyph = 54;
            } else if (ch == '\'') {
               glyphY = fontHeight_;
               glyph = 65;
            } else if (ch >= 'a' && ch <= 'z') {
               glyphY = fontHeight_;
               glyph = ch - 97 + 26;
            } else if (ch >= '0' && ch <= '9') {
               glyphY = 28;
               glyph = 55 + ch - 48;
            } else {
               glyphY = 0;
               glyph = 0;
            }
         }

         short glyphX = glyphOffsets[glyph];
         short glyphW = glyphWidths[glyph];
         g.setClip(0, 0, 176, 208);
         g.clipRect(offset, posY, glyphW, fontHeight_);
         g.drawImage(alphabetImage_, offset - glyphX, posY - glyphY, 20);
         offset += glyphW + 1;
      }

   }

   /**
    * Returns the menuValueWidths index of the value shown after an option label, or -1. itemNum is
    * a row on the current screen and is compared with global numbers: on options 11 scoring, 12
    * draw, 13 timer, 14 sound and 15 phone, and on the pause menu 7 sound. In Vegas the timer
    * value uses index 4.
    */
   private int menuItemSprite(int itemNum) {
      int valueIndex = -1;
      if (menuScreen == 2 || menuScreen == 1 && itemNum == 7 - menuItemRanges[menuScreen][0]) {
         if (itemNum == 11 - menuItemRanges[menuScreen][0]) {
            if ((optionFlags & 8) != 0) {
               valueIndex = 0;
            } else {
               valueIndex = 1;
            }
         } else if (itemNum == 12 - menuItemRanges[menuScreen][0]) {
            if ((optionFlags & 1) != 0) {
               valueIndex = 2;
            } else {
               valueIndex = 3;
            }
         } else if (itemNum == 13 - menuItemRanges[menuScreen][0]) {
            if ((optionFlags & 8) != 0) {
               valueIndex = 4;
            } else if ((optionFlags & 4) != 0) {
               valueIndex = 5;
            } else {
               valueIndex = 4;
            }
         } else if (itemNum != 14 - menuItemRanges[menuScreen][0] && itemNum != 7 - menuItemRanges[menuScreen][0]) {
            if (itemNum == 15 - menuItemRanges[menuScreen][0]) {
               valueIndex = phoneIndex_ + 6;
            }
         } else if ((optionFlags & 16) != 0) {
            valueIndex = 5;
         } else {
            valueIndex = 4;
         }
      }

      return valueIndex;
   }

   /**
    * Draws a menu frame in two layers. With menuDirty_ set it draws the background, the soft-key
    * labels and, on the main menu, the sparkles, then copies them to backBuffer_. With menuRedraw_
    * set it draws the list over that copy: centred labels with their values, animated arrows
    * beside the selected item, and the eased selector bracket. The controls page and the
    * high-score tables have their own branches.
    */
   private void drawMenu() {
      if (menuDirty_ == 1 && (menuScreen != 12 && menuScreen != 11 || gameState == 18)) {
         // The high-score tables keep their own background except during name entry. Restarting
         // the shared clock keeps the next sparkle step short.
         gameClock = System.currentTimeMillis();
         if (gameState != 18) {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 0, 176, 208);
            screenGraphics_.drawImage(menuBackground_, 0, 0, 20);
         }

         // BACK appears on options, help, the high-score submenu, the tables, and the phone
         // chooser outside first-run setup.
         if (menuScreen != 2 && (menuScreen != 12 || gameState != 17) && (menuScreen != 11 || gameState != 17) && (menuScreen != 5 || phoneSetupPending_ != 0)) {
            if (menuScreen == 3 || menuScreen == 4) {
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(140, 193, 36, 15);
               screenGraphics_.drawImage(spriteBanks_[0], 65, 98, 20);
               screenGraphics_.setColor(0);
               screenGraphics_.setFont(Font.getFont(0, 1, 8));
               screenGraphics_.drawString("BACK", 175, 196, 24);
            }
         } else {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(140, 193, 36, 15);
            screenGraphics_.drawImage(spriteBanks_[0], 65, 98, 20);
            screenGraphics_.setColor(0);
            screenGraphics_.setFont(Font.getFont(0, 1, 8));
            screenGraphics_.drawString("BACK", 175, 196, 24);
         }

         // Options, and the pause menu's Sound item, show TOGGLE instead of SELECT.
         if (menuScreen != 2 && menuItem_ != 7) {
            if ((menuScreen == 0 || menuScreen == 1 || menuScreen == 3 || menuScreen == 4 || menuScreen == 5) && showSoftKeysFlag_) {
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(0, 193, 48, 15);
               screenGraphics_.drawImage(spriteBanks_[0], -134, 98, 20);
               screenGraphics_.setColor(0);
               screenGraphics_.setFont(Font.getFont(0, 1, 8));
               screenGraphics_.drawString("SELECT", 1, 196, 20);
               if (menuScreen == 0) {
                  this.animateBlinkers();
               }
            }
         } else {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 193, 48, 15);
            screenGraphics_.drawImage(spriteBanks_[0], -134, 98, 20);
            screenGraphics_.setColor(0);
            screenGraphics_.setFont(Font.getFont(0, 1, 8));
            screenGraphics_.drawString("TOGGLE", 1, 196, 20);
         }

         backGraphics_.drawImage(screenBuffer_, 0, 0, 20);
         menuDirty_ = 0;
         menuRedraw_ = 1;
      }

      if (menuRedraw_ == 1) {
         screenGraphics_.setColor(0);
         screenGraphics_.setFont(Font.getFont(0, 1, 8));
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
      }

      if (menuScreen <= 5) {
         if (menuRedraw_ == 1) {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 0, 176, 208);
            screenGraphics_.drawImage(backBuffer_, 0, 0, 20);
            if (menuScreen == 5) {
               this.drawSmallText(screenGraphics_, "Choose your phone:", 30, menuTop_ - 17);
            }

            for(int i = 0; i < menuLabels[menuScreen].length; ++i) {
               int valueIndex = this.menuItemSprite(i);
               int item = menuItemRanges[menuScreen][0] + i;
               String label = menuLabels[menuScreen][i];
               int width;
               int arrowWidth;
               if (valueIndex != -1) {
                  width = menuItemWidths[item] + menuValueWidths[valueIndex] + 3;
                  arrowWidth = width;
               } else {
                  arrowWidth = width = menuItemWidths[item];
               }

               // Each row is centred on x 88. For example, Draw with draw-three on (40 pixels
               // wide) starts at x 68.
               int x = 88 - width / 2;
               int y = menuTop_ + i * 15;
               switch(valueIndex) {
               case 0:
                  label += "Vgs";
                  break;
               case 1:
                  label += "Std";
                  break;
               case 2:
                  label += "3";
                  break;
               case 3:
                  label += "1";
                  break;
               case 4:
                  if ((optionFlags & 8) != 0 && item == 13) {
                     label += "N/A";
                     break;
                  }

                  label += "OFF";
                  break;
               case 5:
                  label += "ON";
                  break;
               default:
                  break;
               }

               if (valueIndex >= 6) {
                  label += phoneNames[phoneIndex_];
               }

               this.drawSmallText(screenGraphics_, label, x, y);
               // The arrows sit 6 pixels outside the label on each side, and cursorFrame_ picks
               // one of four 9-pixel frames.
               if (item == menuItem_) {
                  screenGraphics_.setClip(0, 0, 176, 208);
                  screenGraphics_.clipRect(88 - arrowWidth / 2 - 4 - 9 - 2, selectorTargetY_ + 2, 9, 9);
                  screenGraphics_.drawImage(alphabetImage_, 88 - arrowWidth / 2 - 4 - 9 - 2 - 6 - cursorFrame_ * 9, selectorTargetY_ - 26 + 2, 20);
                  screenGraphics_.setClip(0, 0, 176, 208);
                  screenGraphics_.clipRect(88 + arrowWidth / 2 + 4 + 2, selectorTargetY_ + 2, 9, 9);
                  screenGraphics_.drawImage(alphabetImage_, 88 + arrowWidth / 2 + 4 + 2 - 6 - cursorFrame_ * 9, selectorTargetY_ - 26 + 2, 20);
               }
            }

            // The bracket ends are 4-pixel sprites joined by lines along the top and bottom of the
            // 15-pixel selector.
            int left = 88 - selectorWidth_ / 2;
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(left - 4, selectorY_, 4, 15);
            screenGraphics_.drawImage(alphabetImage_, left - 43 - 4, selectorY_ - 24, 20);
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(left + selectorWidth_, selectorY_, 4, 15);
            screenGraphics_.drawImage(alphabetImage_, left + selectorWidth_ - 47, selectorY_ - 24, 20);
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 0, 176, 208);
            screenGraphics_.setColor(245, 246, 206);
            screenGraphics_.drawLine(left, selectorY_, left + selectorWidth_, selectorY_);
            screenGraphics_.drawLine(left, selectorY_ + 15 - 1, left + selectorWidth_, selectorY_ + 15 - 1);
            menuRedraw_ = 0;
         }
      } else if (menuScreen != 12 && menuScreen != 11) {
         // Controls page: the first frame covers the soft-key strip and loads the phone picture,
         // and later frames draw it.
         if (menuScreen == 7 && menuRedraw_ == 1) {
            if (phoneImages_[phoneIndex_] == null) {
               showSoftKeysFlag_ = false;
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(0, 198, 70, 10);
               screenGraphics_.drawImage(menuBackground_, 0, 0, 20);
               screenGraphics_.drawImage(spriteBanks_[0], -109, 115, 20);

               try {
                  phoneImages_[phoneIndex_] = Image.createImage("/" + phoneNames[phoneIndex_] + ".png");
               } catch (Exception e) {
               }
            } else {
               showSoftKeysFlag_ = true;
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(0, 0, 176, 208);
               screenGraphics_.drawImage(phoneImages_[phoneIndex_], 0, 0, 20);
            }
         }
      } else {
         // High-score tables: the image is loaded over two frames, and three small border strips
         // are cut from the sprite bank once.
         if (highscoreImage_ == null) {
            try {
               if (showSoftKeysFlag_) {
                  screenGraphics_.setClip(0, 0, 176, 208);
                  screenGraphics_.clipRect(0, 193, 36, 15);
                  screenGraphics_.drawImage(menuBackground_, 0, 0, 20);
                  screenGraphics_.setClip(0, 0, 176, 208);
                  screenGraphics_.clipRect(0, 198, 70, 10);
                  screenGraphics_.drawImage(spriteBanks_[0], -109, 115, 20);
                  showSoftKeysFlag_ = false;
                  return;
               }

               showSoftKeysFlag_ = true;
               highscoreImage_ = Image.createImage("/Highscore.png");
               highscoreLeftBar_ = Image.createImage(6, 45);
               highscoreRightBar_ = Image.createImage(6, 45);
               highscoreBottomBar_ = Image.createImage(28, 9);
            } catch (Exception e) {
            }

            Graphics leftGraphics = highscoreLeftBar_.getGraphics();
            Graphics rightGraphics = highscoreRightBar_.getGraphics();
            Graphics bottomGraphics = highscoreBottomBar_.getGraphics();
            leftGraphics.drawImage(spriteBanks_[0], -170, 0, 20);
            rightGraphics.drawImage(spriteBanks_[0], -176, 0, 20);
            bottomGraphics.drawImage(spriteBanks_[0], -136, 0, 20);
         }

         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
         screenGraphics_.drawImage(highscoreImage_, 0, 0, 20);
         // Header sprite: the standard title for screen 11 and the Vegas title for screen 12.
         if (menuScreen != 12) {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(59, 48, 55, 9);
            screenGraphics_.drawImage(spriteBanks_[0], -27, 18, 20);
         } else {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(59, 48, 43, 9);
            screenGraphics_.drawImage(spriteBanks_[0], -61, 39, 20);
         }

         for(int i = 0; i < 10; ++i) {
            this.drawHighscoreRow(i);
         }

         if (highscoreInsertRow >= 0 && highscoreInsertRow < 10) {
            this.drawHighscoreRow(highscoreInsertRow);
         } else if (highscoreInsertRow >= 10 && highscoreInsertRow < 20) {
            this.drawHighscoreRow(highscoreInsertRow - 10);
         }

         if (menuRedraw_ == 1) {
            menuRedraw_ = 0;
         }

         // Animated border: strips repeat every 45 pixels down each side and every 28 along the
         // bottom. They scroll 11 or 7 pixels per frame, opposite ways on the two sides, over a
         // four-frame cycle.
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(15, 62, 6, 124);

         for(int y = 3 - borderFrame_ * 11; y < 124; y += 45) {
            screenGraphics_.drawImage(highscoreLeftBar_, 15, y + 59, 20);
         }

         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(155, 62, 6, 124);

         for(int y = -42 + borderFrame_ * 11; y < 124; y += 45) {
            screenGraphics_.drawImage(highscoreRightBar_, 155, y + 59, 20);
         }

         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(15, 183, 146, 9);

         for(int x = 8 - borderFrame_ * 7; x < 146; x += 28) {
            screenGraphics_.drawImage(highscoreBottomBar_, x + 14, 183, 20);
         }

         if (++borderFrame_ > 3) {
            borderFrame_ = 0;
         }

         if (gameState == 18) {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 193, 47, 15);
            screenGraphics_.drawImage(spriteBanks_[0], -75, 98, 20);
            screenGraphics_.setColor(0);
            screenGraphics_.setFont(Font.getFont(0, 1, 8));
            screenGraphics_.drawString("ACCEPT", 5, 196, 20);
         }
      }

   }

   /**
    * Builds a table frame. It starts from the clean background (fullRedraw_) or the last snapshot,
    * draws the face, repaints the one pile named by redrawTarget_, then the score and timer, and
    * saves the result to backBuffer_ before adding the hand. Saving before the hand keeps it out
    * of the snapshot, so the next frame can draw it elsewhere without erasing. A change to a pile
    * appears only after a call with redrawTarget_ naming that pile.
    */
   private void drawTable() {
      if (fullRedraw_ == 1) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
         screenGraphics_.drawImage(tableBackground_, 0, 0, 20);
         fullRedraw_ = 0;
      } else {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
         screenGraphics_.drawImage(backBuffer_, 0, 0, 20);
      }

      this.drawFace();
      if (redrawTarget_ != -1) {
         if (redrawTarget_ < 7) {
            for(int col = 0; col < 7; ++col) {
               if (col == (redrawTarget_ & 7)) {
                  this.drawTableauColumn(col);
                  break;
               }
            }
         } else if (redrawTarget_ > 7) {
            for(int suit = 0; suit < 4; ++suit) {
               this.drawFoundationPile(suit);
            }
         } else if (redrawTarget_ == 7) {
            this.drawWaste();
         }
      }

      this.drawScore();
      this.drawTimer();
      backGraphics_.drawImage(screenBuffer_, 0, 0, 20);
      this.drawHeldCards();
   }

   /**
    * Clears the column's 20 x 130 strip to the background and redraws it. Face-down cards go 2
    * pixels apart from y 35 and face-up cards 8 pixels apart after them; an empty column shows the
    * empty marker. Example: two face-down and two face-up cards are drawn at y 35, 37, 39 and 47.
    */
   private void drawTableauColumn(int col) {
      int height = 130;
      screenGraphics_.setClip(0, 0, 176, 208);
      screenGraphics_.clipRect(3 + col * 25, 35, 20, height);
      screenGraphics_.drawImage(tableBackground_, 0, 0, 20);
      // The strips of the left-hand columns can cover part of the face panel at (0, 153), so the
      // panel is redrawn.
      if (col < 3) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 153, 46, 55);
         screenGraphics_.drawImage(spriteBanks_[1], 0, 153, 20);
      }

      if ((tableau_[col][0][0] & 1) == 0) {
         this.drawCard((byte)14, 3 + col * 25, 35);
      } else {
         int columnY = 35;
         int faceUpOffset = 0;

         for(int i = 0; i < 21 && (tableau_[col][i][0] & 1) != 0; ++i) {
            if ((tableau_[col][i][0] & 2) == 0) {
               this.drawCard((byte)13, 3 + col * 25, 35 + i * 2);
               columnY += 2;
            } else {
               this.drawCard((byte)(tableau_[col][i][1] - 1), 3 + col * 25, columnY + faceUpOffset);
               faceUpOffset += 8;
            }
         }
      }
   }

   /**
    * Clears one foundation cell at x 78 + 25 * suit and draws its highest present card. With the
    * cursor on this pile it records the pile's x in foundationX_.
    */
   private void drawFoundationPile(int suit) {
      screenGraphics_.setClip(0, 0, 176, 208);
      screenGraphics_.clipRect(78 + suit * 25, 1, 20, 28);
      screenGraphics_.drawImage(tableBackground_, 0, 0, 20);

      for(int i = 12; i > -1; --i) {
         if ((foundations_[suit][i][0] & 1) != 0) {
            this.drawCard((byte)(foundations_[suit][i][1] - 1), 78 + suit * 25, 1);
            break;
         }
      }

      if (cursorPile_ == (suit << 4) + 8) {
         foundationX_ = 78 + suit * 25;
         foundationFlag_ = 1;
      }

   }

   /**
    * Repaints the stock and waste area. visibleDraws_ comes from drawPileIndex. The loop finds the
    * end of the first visibleDraws_ face-up cards, which are drawn right to left so the top card
    * (the first face-up slot) lands rightmost and on top. Example: face-up slots 10 to 15 with 3
    * shown draw cards 12, 11 and 10 at x 26, 34 and 42. The stock shows a card back, or the empty
    * marker crossed out when no further recycle is allowed.
    */
   private void drawWaste() {
      screenGraphics_.setClip(0, 0, 176, 208);
      screenGraphics_.clipRect(1, 1, 62, 30);
      screenGraphics_.drawImage(tableBackground_, 0, 0, 20);
      if (stockEmptyShown_ == 1) {
         this.drawCard((byte)14, 1, 1);
         return;
      }

      visibleDraws_ = 0;
      int faceUpTotal = 0;
      int i = 24;

      while(--i >= 0) {
         if ((stock_[i][0] & 2) != 0) {
            ++faceUpTotal;
         }
      }

      visibleDraws_ = (byte)drawPileIndex;
      int end = 0;
      int shown = 0;

      // Stops at the first face-down or empty slot once the run has begun, or as soon as enough
      // cards have been counted.
      for(int k = 0; k < 24 && (shown <= 0 || (stock_[k][0] & 2) != 0); ++k) {
         if ((stock_[k][0] & 2) == 2) {
            if (shown == 0) {
               int firstFaceUp = k + 1;
            }

            ++shown;
         }

         if (shown >= visibleDraws_) {
            end = k + 1;
            break;
         }
      }

      int slot = 0;
      int idx = end;

      while(true) {
         --idx;
         if (idx < end - shown) {
            break;
         }

         this.drawCard((byte)(stock_[idx][1] - 1), 26 + slot++ * 8, 1);
      }

      int firstUp;
      for(firstUp = 0; firstUp < 24 && (stock_[firstUp][0] & 2) == 0; ++firstUp) {
      }

      // The stock is drawn as non-empty when slot 0 holds a face-down card and no last card is
      // being turned. Extra backs appear at 8 and 16 face-down cards.
      if (firstUp != 0 && (stock_[0][0] & 1) != 0 && stockExhausted_ != 1) {
         int faceDown = 0;
         int k = 24;

         while(--k >= 0) {
            if ((stock_[k][0] & 2) == 0 && (stock_[k][0] & 1) != 0) {
               ++faceDown;
            }
         }

         this.drawCard((byte)13, 1, 1);
         if (faceDown >= 8) {
            this.drawCard((byte)13, 2, 2);
         }

         if (faceDown >= 16) {
            this.drawCard((byte)13, 3, 3);
         }
      } else {
         this.drawCard((byte)14, 1, 1);
         if ((optionFlags & 2) == 0 && ((optionFlags & 8) == 0 || (optionFlags & 1) == 0 || vegasPasses_ >= 2)) {
            screenGraphics_.setColor(0);
            screenGraphics_.drawLine(3, 3, 18, 26);
            screenGraphics_.drawLine(18, 3, 3, 26);
         }
      }
   }

   /**
    * Draws card cell cardNumber (a card code minus 1, 13 for a back, 14 for the empty marker) at
    * (x, y) from the 20 x 28 cells of the two sheets: sheet = bit 4, column = bits 0-2, row = 2 *
    * bit 5 + bit 3. Example: code 61 gives 60, which is sheet 1, column 4, row 3, so the sheet is
    * drawn at (x - 80, y - 84).
    */
   private void drawCard(byte cardNumber, int x, int y) {
      screenGraphics_.setClip(0, 0, 176, 208);
      screenGraphics_.clipRect(x, y, 20, 28);
      screenGraphics_.drawImage(cardSets_[(cardNumber & 16) >> 4], x - (cardNumber & 7) * 20, y - (((cardNumber & 32) >> 4) + ((cardNumber & 15) >> 3)) * 28, 20);
   }

   /**
    * Mode 0 card turn in state 5, frames 6 to 0. Frame 6 plays the sound and takes flipCardSet_
    * from the card about to be turned, flagging the stock as exhausted when that card is the last.
    * Frames 5 to 3 slide the card across, frame 2 sets its face-up bit and grows the visible
    * count, and frame 0 counts one off drawsLeft_. faceDown / 8 follows the stack's drawn depth.
    */
   private void animateWasteDraw() {
      int faceDown = this.countFaceDownStock();
      switch(animStep_) {
      case 0:
         handX_ -= 4;
         --handY_;
         handX_ -= faceDown / 8;
         handY_ -= faceDown / 8;
         this.drawOffset_ = 0;
         this.drawTable();
         redrawTarget_ = -1;
         --drawsLeft_;
         stockExhausted_ = 0;
         break;
      case 1:
         handX_ -= 4;
         --handY_;
         this.drawTable();
         break;
      case 2: {
         int i;
         // Finds the first slot that is not a present face-down card. The card before it is
         // turned, becoming the first face-up card and therefore the top of the waste.
         for(i = 0; i < 24 && (stock_[i][0] & 3) == 1; ++i) {
         }

         stock_[i - 1][0] |= 2;
         this.advanceDrawPile();
         handX_ -= 4;
         handY_ += 2;
         showHand_ = 1;
         redrawTarget_ = 7;
         this.drawTable();
         redrawTarget_ = -1;
         break;
      }
      case 3:
         this.drawTable();
         handX_ += 7;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(12 + this.drawOffset_, 1 + this.drawOffset_, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -128 + this.drawOffset_, -83 + this.drawOffset_, 20);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 4:
         this.drawTable();
         handX_ += 6;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(7 + this.drawOffset_, 1 + this.drawOffset_, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -113 + this.drawOffset_, -83 + this.drawOffset_, 20);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 5:
         redrawTarget_ = 7;
         this.drawTable();
         handX_ += 2;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(2 + this.drawOffset_, 1 + this.drawOffset_, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -98 + this.drawOffset_, -83 + this.drawOffset_, 20);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 6: {
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)1);
         }

         handX_ += faceDown / 8;
         handY_ += faceDown / 8;
         this.drawOffset_ += faceDown / 8;
         showHand_ = 0;
         this.drawTable();

         int i;
         for(i = 0; i < 24 && (stock_[i][0] & 2) == 0; ++i) {
         }

         flipCardSet_ = (byte)((stock_[i - 1][1] & 16) >> 4);
         if (i == 1) {
            stockExhausted_ = 1;
         }

         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(1 + this.drawOffset_, 1 + this.drawOffset_, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -139 + this.drawOffset_, -27 + this.drawOffset_, 20);
         handX_ -= 3;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      }
      default:
         break;
      }

      --animStep_;
   }

   /**
    * Turns the waste back into the stock (state 6, frames 8 to 0). Frame 8 sets the visible count
    * to 0, frame 5 blanks the pile, and frame 1 clears the face-up bit of every present card,
    * keeping their order, and restores the normal stock drawing.
    */
   private void animateStockRecycle() {
      switch(animStep_) {
      case 0:
         handX_ += 2;
         this.drawTable();
         break;
      case 1:
         for(int i = 0; i < 24 && (stock_[i][0] & 1) != 0; ++i) {
            stock_[i][0] &= -3;
         }

         redrawTarget_ = 7;
         stockEmptyShown_ = 0;
         showHand_ = 1;
         ++handX_;
         this.drawTable();
         break;
      case 2:
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(1, 1, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -139, -27, 20);
         handX_ -= 2;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 3:
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(2, 1, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -98, -83, 20);
         handX_ -= 6;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 4:
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(7, 1, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -113, -83, 20);
         handX_ -= 7;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 5:
         stockEmptyShown_ = 1;
         redrawTarget_ = 7;
         this.drawTable();
         redrawTarget_ = -1;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(12, 1, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -128, -83, 20);
         handX_ -= 4;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 6:
         showHand_ = 0;
         this.drawTable();
         handX_ += 5;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 7:
         handX_ += 6;
         this.drawTable();
         break;
      case 8:
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)1);
         }

         drawPileIndex = 0;
         flipCardSet_ = (byte)((stock_[0][1] & 16) >> 4);
         handX_ += 5;
         this.drawTable();
         break;
      default:
         break;
      }

      --animStep_;
   }

   /**
    * Faster version of the stock turn, used in anim modes 1 and 2 and counting from 4 (mode 2: 1).
    */
   private void animateWasteDrawFast() {
      int faceDown = this.countFaceDownStock();
      // Clears singleWasteCard_, so the cards turned now build the waste display normally.
      singleWasteCard_ = false;
      switch(animStep_) {
      case 0: {
         int i;
         for(i = 0; i < 24 && (stock_[i][0] & 3) == 1; ++i) {
         }

         stock_[i - 1][0] |= 2;
         // The hand first steps back 7 pixels for each card already shown; frame 1 adds 7 per card
         // once the count has grown.
         handX_ -= 7 * (drawPileIndex - 1);
         this.advanceDrawPile();
         handX_ -= 4;
         handY_ += 2;
         handX_ -= 4;
         --handY_;
         handX_ -= 4;
         --handY_;
         --drawsLeft_;
         stockExhausted_ = 0;
         showHand_ = 1;
         redrawTarget_ = 7;
         this.drawTable();
         redrawTarget_ = -1;
         break;
      }
      case 1:
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(12, 1, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -128, -83, 16 | 4);
         handX_ += 7 * drawPileIndex;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 16 | 4);
         break;
      case 2:
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(7, 1, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -113, -83, 16 | 4);
         handX_ += 6;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 16 | 4);
         break;
      case 3:
         redrawTarget_ = 7;
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(2, 1, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], -98, -83, 16 | 4);
         handX_ += 2;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 16 | 4);
         break;
      case 4: {
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)1);
         }

         showHand_ = 0;
         this.faceDownCount_ = faceDown;
         this.drawTable();

         int i;
         for(i = 0; i < 24 && (stock_[i][0] & 2) == 0; ++i) {
         }

         flipCardSet_ = (byte)((stock_[i - 1][1] & 16) >> 4);
         if (i == 1) {
            stockExhausted_ = 1;
         }

         // The turned card is drawn at a depth of 0 to 2 pixels, matching the extra backs drawn at
         // 8 and 16 face-down cards.
         int remaining = 0;
         int k = 24;

         while(--k >= 0) {
            if ((stock_[k][0] & 2) == 0 && (stock_[k][0] & 1) != 0) {
               ++remaining;
            }
         }

         int depth = 0;
         if (remaining >= 8) {
            depth = 1;
         }

         if (remaining >= 16) {
            depth = 2;
         }

         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(1 + depth, 1 + depth, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], depth + 1 - 140, depth + 1 - 28, 16 | 4);
         handX_ -= 3;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 16 | 4);
         break;
      }
      default:
         break;
      }

      --animStep_;
   }

   /**
    * Flips a face-down top card of a column (state 27, frames 6 to 0). Frame 6 finds the top row
    * and its colour. Frame 5 clears the card from tableau_, so the column redraw leaves its place
    * free while overlay sprites show it turning. Frame 2 puts it back present and face up (flags
    * 3), and frame 0 adds 5 points in standard scoring. Between frames 5 and 2 the card exists
    * only as revealRow_ and its sprite.
    */
   private void animateRevealCard() {
      switch(animStep_) {
      case 0:
         handX_ -= 2;
         handY_ += 3;
         showHand_ = 1;
         if ((optionFlags & 8) == 0) {
            score_ += 5;
            this.setFaceMood((byte)0);
            scoreDirty_ = 1;
         }

         this.drawTable();
         break;
      case 1:
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 2:
         tableau_[cursorPile_][revealRow_][0] = 3;
         redrawTarget_ = cursorPile_;
         this.drawTable();
         redrawTarget_ = -1;
         handX_ += 3;
         --handY_;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 46, 20);
         break;
      case 3:
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(3 + cursorPile_ * 25, 35 + revealRow_ * 2, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], 3 + cursorPile_ * 25 - 140, 35 + revealRow_ * 2 - 84, 20);
         --handX_;
         --handY_;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 46, 20);
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)1);
         }
         break;
      case 4:
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(3 + cursorPile_ * 25, 35 + revealRow_ * 2, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], 3 + cursorPile_ * 25 - 120, 35 + revealRow_ * 2 - 84, 20);
         ++handX_;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 5:
         tableau_[cursorPile_][revealRow_][0] = 0;
         redrawTarget_ = cursorPile_;
         this.drawTable();
         redrawTarget_ = -1;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(3 + cursorPile_ * 25, 35 + revealRow_ * 2, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], 3 + cursorPile_ * 25 - 100, 35 + revealRow_ * 2 - 84, 20);
         handX_ += 2;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      case 6:
         showHand_ = 0;
         this.drawTable();
         revealRow_ = 20;

         while(revealRow_ >= 0 && (tableau_[cursorPile_][revealRow_][0] & 1) == 0) {
            --revealRow_;
         }

         flipCardSet_ = (byte)((tableau_[cursorPile_][revealRow_][1] & 16) >> 4);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(3 + cursorPile_ * 25, 35 + revealRow_ * 2, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], 3 + cursorPile_ * 25 - 140, 35 + revealRow_ * 2 - 28, 20);
         handX_ -= 3;
         --handY_;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 16, 23);
         screenGraphics_.drawImage(cardSets_[1], handX_ - 164, handY_ - 23, 20);
         break;
      default:
         break;
      }

      --animStep_;
   }

   /**
    * Win screen of state 14, with animLength_ 1000. The first frames load and draw the background,
    * with one frame covering the soft-key strip first. Frame 989 measures the score and snapshots
    * the screen. Frame 988 counts displayedScore_ up by one per frame while holding animStep_
    * until it reaches score_. After that the screen redraws with a blinking jackpot and holds
    * animStep_ until a key sets it to -1.
    */
   private void drawWinScreen() {
      if (animStep_ > animLength_ - 11) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
         if (winBackground_ == null) {
            if (showSoftKeysFlag_) {
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(0, 198, 70, 10);
               screenGraphics_.drawImage(spriteBanks_[0], -109, 115, 20);
               showSoftKeysFlag_ = false;
               return;
            }

            try {
               winBackground_ = Image.createImage("/win-bkg.png");
               if (jackpotImage_ == null) {
                  jackpotImage_ = Image.createImage("/jackwin.png");
               }
            } catch (Exception e) {
            }
         }

         showSoftKeysFlag_ = true;
         screenGraphics_.drawImage(winBackground_, 0, 0, 20);
      } else if (animStep_ == animLength_ - 11) {
         int remaining = Math.abs(score_);
         scoreWidth_ = 0;

         // scoreWidth_ is 13 pixels per digit, at most four digits; a score of 250 gives 39.
         for(int i = 0; i < 4; ++i) {
            scoreWidth_ += 13;
            remaining = (remaining - remaining % 10) / 10;
            if (remaining == 0) {
               break;
            }
         }

         if ((optionFlags & 8) != 0) {
         }

         backGraphics_.drawImage(screenBuffer_, 0, 0, 20);
         displayedScore_ = 0;
      } else if (animStep_ == animLength_ - 12) {
         // count the displayed score up to the final score
         if (displayedScore_ < score_) {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 0, 176, 208);
            screenGraphics_.drawImage(backBuffer_, 0, 0, 20);
            if ((++this.blinkCounter_ >> 3 & 1) == 1) {
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(92, 1, 56, 32);
               screenGraphics_.drawImage(jackpotImage_, 92, 1, 20);
            }

            // Digits are drawn right to left in 13-pixel steps, each from a 12-pixel cell picked
            // by value % 10. A score of 205 puts 5 at x 142, 0 at 129 and 2 at 116.
            int digitX = 39;
            int value = Math.abs(displayedScore_);

            for(int i = 0; i < 4; ++i) {
               digitX -= 13;
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(115 + digitX + 1, 62, 12, 15);
               screenGraphics_.drawImage(spriteBanks_[0], 115 + digitX + 1 - (0 + 12 * (value % 10)), 47, 20);
               value = (value - value % 10) / 10;
               if (value == 0) {
                  break;
               }
            }

            ++displayedScore_;
            ++animStep_;
         } else {
            backGraphics_.drawImage(screenBuffer_, 0, 0, 20);
         }
      } else if (animStep_ > 0) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
         screenGraphics_.drawImage(winBackground_, 0, 0, 20);
         if ((++this.blinkCounter_ >> 3 & 1) == 1) {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(92, 1, 56, 32);
            screenGraphics_.drawImage(jackpotImage_, 92, 1, 20);
         }

         int digitX = 39;
         int value = Math.abs(displayedScore_);

         for(int i = 0; i < 4; ++i) {
            digitX -= 13;
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(115 + digitX + 1, 62, 12, 15);
            screenGraphics_.drawImage(spriteBanks_[0], 115 + digitX + 1 - (0 + 12 * (value % 10)), 47, 20);
            value = (value - value % 10) / 10;
            if (value == 0) {
               break;
            }
         }

         ++animStep_;
      } else {
         backGraphics_.drawImage(screenBuffer_, 0, 0, 20);
      }

      --animStep_;
   }

   /**
    * Lose screen of state 20. At animStep_ 1000 it draws the background and the score's absolute
    * value once (after a frame covering the soft-key strip) and steps to 999; later frames add
    * nothing until a key ends the state. A balance of -37 shows 37.
    */
   private void drawLoseScreen() {
      if (animStep_ == animLength_) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
         if (loseBackground_ == null) {
            if (showSoftKeysFlag_) {
               showSoftKeysFlag_ = false;
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(0, 198, 70, 10);
               screenGraphics_.drawImage(spriteBanks_[0], -109, 115, 20);
               return;
            }

            try {
               loseBackground_ = Image.createImage("/lose-bkg.png");
            } catch (Exception e) {
            }
         }

         showSoftKeysFlag_ = true;
         screenGraphics_.drawImage(loseBackground_, 0, 0, 20);
         int digitX = 39;
         int value = Math.abs(score_);

         for(int i = 0; i < 4; ++i) {
            digitX -= 13;
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(105 + digitX + 1, 69, 12, 15);
            screenGraphics_.drawImage(spriteBanks_[0], 105 + digitX + 1 - (0 + 12 * (value % 10)), 54, 20);
            value = (value - value % 10) / 10;
            if (value == 0) {
               break;
            }
         }

         backGraphics_.drawImage(screenBuffer_, 0, 0, 20);
         --animStep_;
      }
   }

   /**
    * Vegas result prompt (state 19). After a frame covering the soft-key strip the background is
    * loaded, and each frame then draws one of two soft-key labels, switching every 16 frames.
    */
   private void drawTitleScreen() {
      if (coobaBackground_ == null) {
         if (showSoftKeysFlag_) {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 198, 70, 10);
            screenGraphics_.drawImage(spriteBanks_[0], -109, 115, 20);
            showSoftKeysFlag_ = false;
            return;
         }

         try {
            coobaBackground_ = Image.createImage("/cooba-bkg.png");
         } catch (Exception e) {
         }
      }

      showSoftKeysFlag_ = true;
      screenGraphics_.setClip(0, 0, 176, 208);
      screenGraphics_.clipRect(0, 0, 176, 208);
      screenGraphics_.drawImage(coobaBackground_, 0, 0, 20);
      if ((frameCounter_ >> 4 & 1) == 0) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(2, 183, 46, 23);
         screenGraphics_.drawImage(spriteBanks_[0], -38, 153, 20);
      } else {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(133, 183, 40, 23);
         screenGraphics_.drawImage(spriteBanks_[0], 133, 153, 20);
      }

   }

   /**
    * Fireworks of state 15, with animLength_ 1000. The first call covers the soft-key strip. The
    * second frees the old particles, loads images, seeds 40 particles, restarts the clock and
    * moves animStep_ to 999. Every later frame runs updateFireworks() until a key sets animStep_
    * to -1.
    */
   private void startFireworks() {
      if (animStep_ == animLength_) {
         if (showSoftKeysFlag_) {
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(0, 198, 70, 10);
            screenGraphics_.drawImage(spriteBanks_[0], -109, 115, 20);
            showSoftKeysFlag_ = false;
            return;
         }

         showSoftKeysFlag_ = true;
         random_ = null;
         particles_ = null;
         System.gc();

         try {
            if (wasBackground_ == null) {
               wasBackground_ = Image.createImage("/was-bkg.png");
            }

            if (jackpotImage_ == null) {
               jackpotImage_ = Image.createImage("/jackwin.png");
            }
         } catch (Exception e) {
         }

         random_ = new Random(System.currentTimeMillis());
         particles_ = new int[40][9];
         int i = 40;

         while(--i >= 0) {
            this.resetParticle(i);
         }

         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(0, 0, 176, 208);
         screenGraphics_.drawImage(wasBackground_, 0, 0, 20);
         --animStep_;
         gameClock = System.currentTimeMillis();
      } else {
         this.updateFireworks();
      }

   }

   /**
    * Enters a state: sets the counters its animation counts down and any side effects, then stores
    * the new state. Entering play (3) may chain the next step instead, such as a continuing
    * release or lift or a stock turn after a jump; the method called then sets the state, and this
    * one returns. States 5 and 12 store the state themselves.
    */
   public void changeState(byte newState) {
      switch(newState) {
      case 1:
         animStep_ = 30;
         break;
      case 2:
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)4);
         }
         break;
      case 3:
         gameActive_ = true;
         // Leaving a release with continueMove_ set releases the next card.
         if (gameState == 11) {
            if (continueMove_ == 1) {
               this.selectOrDrop();
               return;
            }
            break;
         }

         // Leaving a lift (8 or 10) with continueMove_ set lifts the next card. Leaving a cursor
         // move begun by the jump-to-stock key turns stock cards.
         if (gameState != 8 && gameState != 10) {
            if (gameState == 7 && drawAfterMove_ == 1) {
               drawAfterMove_ = 0;
               this.drawFromStock();
               return;
            }
            break;
         }

         if (continueMove_ == 1) {
            this.confirmMove(true);
            return;
         }
         break;
      case 4:
         gameActive_ = true;
         animLength_ = 40;
         animStep_ = 40;
         break;
      case 5:
         if ((optionFlags & 4) != 0 && timerSeconds_ < 0) {
            timerSeconds_ = 0;
         }

         // Turn length per animation mode: 6, 4 or 1 frames.
         switch(animMode_) {
         case 0:
            animStep_ = 6;
            gameState = newState;
            return;
         case 1:
            animStep_ = 4;
            gameState = newState;
            return;
         case 2:
            animStep_ = 1;
            gameState = newState;
            return;
         default:
            gameState = newState;
            return;
         }
      case 6:
         animStep_ = 8;
         break;
      case 7:
         animStep_ = animLength_;
         break;
      case 8:
         if ((optionFlags & 4) != 0 && timerSeconds_ < 0) {
            timerSeconds_ = 0;
         }

         // Each lift after the first raises the hand 8 pixels, following the growing stack.
         animStep_ = 5;
         ++heldStackOffset_;
         if (heldStackOffset_ > 1) {
            handY_ -= 8;
         }
         break;
      // Drops start at frame 5, and a drop toward a foundation sets mood 0.
      case 9:
         if (targetPile_ > 7) {
            this.setFaceMood((byte)0);
         }

         animStep_ = 5;
         --heldStackOffset_;
         if (heldStackOffset_ > 0) {
            handY_ += 8;
         }
         break;
      case 10:
         if ((optionFlags & 4) != 0 && timerSeconds_ < 0) {
            timerSeconds_ = 0;
         }

         switch(animMode_) {
         case 0:
            animStep_ = 7;
            break;
         case 1:
            animStep_ = 2;
            break;
         case 2:
            animStep_ = 1;
            break;
         default:
            break;
         }

         ++heldStackOffset_;
         if (heldStackOffset_ > 1) {
            handY_ -= 8;
         }
         break;
      case 11:
         switch(animMode_) {
         case 0:
            animStep_ = 6;
            break;
         case 1:
            animStep_ = 2;
            break;
         case 2:
            // Frame 2 lays the card, so no mode may start below it.
            animStep_ = 2;
            break;
         default:
            break;
         }

         --heldStackOffset_;
         handY_ -= 8;
         break;
      // Menu: drops the splash images, then picks the screen by where the player came from. From
      // the high-score view it shows the high-score submenu, and from help pages the help menu.
      // From the splash or warning during first-run setup it shows the phone chooser with the
      // detected phone selected. Otherwise it shows the pause menu if a game is saved, else the
      // main menu.
      case 12:
         gameActive_ = false;
         if (splashImage_ != null) {
            splashImage_ = null;
            logoImage = null;
         }

         System.gc();
         if (gameState != 2 && gameState != 26 || phoneSetupPending_ != 1) {
            if (gameState == 17) {
               menuScreen = 4;
            } else if (gameState != 55 && gameState != 21 && gameState != 22 && gameState != 23) {
               // Entering the menu from idle play clears any interrupted state, so Resume only
               // repaints.
               if (gameState == 3) {
                  savedGameState = 3;
               }

               if (savedGame_) {
                  menuScreen = 1;
                  menuItem_ = 5;
               } else {
                  menuScreen = 0;
                  menuItem_ = 0;
               }
            } else {
               menuScreen = 3;
            }

            if (menuScreen < 5) {
               menuTop_ = 145 - (menuLabels[menuScreen].length + 1) / 2 * 13;
               selectorTargetY_ = -3 + menuTop_ + (menuItem_ - menuItemRanges[menuScreen][0]) * 15;
               selectorTargetWidth_ = menuItemWidths[menuItem_];
            }

            menuDirty_ = 1;
            break;
         }

         menuScreen = 5;
         menuItem_ = (byte)(23 + cGameMIDlet.detectPlatformType());
         menuTop_ = 145 - (menuLabels[menuScreen].length + 1) / 2 * 13;
         selectorTargetY_ = -3 + menuTop_ + (menuItem_ - menuItemRanges[menuScreen][0]) * 15;
         selectorTargetWidth_ = menuItemWidths[menuItem_];
         gameState = 12;
         return;
      case 14:
         gameActive_ = false;
         // Win, fireworks and lose screens count from 1000 and wait for a key rather than running
         // out.
         animLength_ = 1000;
         animStep_ = 1000;
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)2);
         }
         break;
      case 15:
         gameActive_ = false;
         if ((optionFlags & 8) == 0) {
            savedGame_ = false;
         }

         animLength_ = 1000;
         animStep_ = 1000;
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)2);
         }
         break;
      case 16:
         this.setFaceMood((byte)1);
         animStep_ = 8;
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)6);
         }
         break;
      case 17:
         menuDirty_ = 1;
         showSoftKeysFlag_ = true;
         break;
      case 18:
         if ((optionFlags & 8) != 0) {
            menuScreen = 12;
         } else {
            menuScreen = 11;
         }

         menuDirty_ = 1;
         break;
      case 20:
         gameActive_ = false;
         animLength_ = 1000;
         animStep_ = 1000;
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)3);
         }
         break;
      case 21:
         menuDirty_ = 1;
         break;
      case 22:
      case 23:
      case 55:
         menuDirty_ = 1;
         break;
      case 24:
         // Loading runs eight slices, animStep_ 7 down to 0.
         animLength_ = 7;
         animStep_ = 7;
         break;
      case 27:
         if ((optionFlags & 4) != 0 && timerSeconds_ < 0) {
            timerSeconds_ = 0;
         }

         animStep_ = 6;
         break;
      case 28:
         gameActive_ = false;
         break;
      case 29:
         if ((optionFlags & 4) != 0 && timerSeconds_ < 0) {
            timerSeconds_ = 0;
         }

         // The auto-move runs 10 frames, with the hand animation starting at frame 0.
         this.handFrame_ = 0;
         animStep_ = 10;
         animLength_ = 10;
         break;
      case 30:
         animStep_ = 4;
         break;
      default:
         break;
      }

      gameState = newState;
   }

   /**
    * Counts present face-down stock cards; callers use it for the stock's drawn depth.
    */
   int countFaceDownStock() {
      int count = 0;
      int k = 24;

      while(--k >= 0) {
         if ((stock_[k][0] & 2) == 0 && (stock_[k][0] & 1) != 0) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Draws the hand over a finished table frame when showHand_ is 1. When no animation is running
    * the hand bobs with handBobOffsets. With an empty hand it points; after 30 idle frames it
    * plays a six-frame idle animation at two frames each, and after 100 frames the face alternates
    * moods 3 and 4 every 32 frames. While holding, it draws up to two held cards under a gripping
    * hand, plus a blinking marker when no animation is running.
    */
   void drawHeldCards() {
      if (showHand_ == 1) {
         if (animStep_ > 0) {
            bobX_ = 0;
            bobY_ = 0;
         } else {
            bobX_ = handBobOffsets[frameCounter_ >> 2 & 7][0];
            bobY_ = handBobOffsets[frameCounter_ >> 2 & 7][1];
         }

         if (heldCount_ == 0) {
            if (idleCounter_ < 30) {
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(handX_ + 3 + bobX_, handY_ + 3 + bobY_, 16, 23);
               screenGraphics_.drawImage(cardSets_[1], handX_ + 3 + bobX_ - 164, handY_ + 3 + bobY_ - 0, 20);
            } else {
               if (idleCounter_ > 100) {
                  if ((idleCounter_ - 10 >> 5 & 1) == 0) {
                     this.setFaceMood((byte)3);
                  } else {
                     this.setFaceMood((byte)4);
                  }
               }

               if (idleHandImage_ == null) {
                  try {
                     idleHandImage_ = Image.createImage("/idlehand.png");
                  } catch (Exception e) {
                  }
               }

               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(handX_, handY_, 16, 23);
               screenGraphics_.drawImage(idleHandImage_, handX_ - 16 * ((idleCounter_ >> 1) % 6), handY_, 20);
            }

            ++idleCounter_;
         } else {
            if (animStep_ < 0) {
               if ((frameCounter_ >> 2 & 1) == 0) {
                  this.drawCard((byte)14, handX_ - 4 - 4 - 4, handY_ - 6 - 2);
               } else {
                  this.drawCard((byte)30, handX_ - 4 - 4 - 4, handY_ - 6 - 2);
               }
            }

            if (heldCount_ > 1) {
               this.drawCard((byte)(heldCards_[1] - 1), handX_ + bobX_ - 10, handY_ + bobY_ - 4 + 2);
            }

            this.drawCard((byte)(heldCards_[0] - 1), handX_ + bobX_ - 10, handY_ + bobY_ - 4);
            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(handX_ + 3 + bobX_, handY_ + 3 + bobY_, 16, 23);
            screenGraphics_.drawImage(cardSets_[1], handX_ + 3 + bobX_ - 164, handY_ + 3 + bobY_ - 46, 20);
         }
      }

   }

   /**
    * Redraws the face panel at (0, 153): the neutral base, then a 13-pixel patch chosen by mood
    * for every mood except 2, and for moods 3 and 4 an extra 17 x 18 patch.
    */
   void drawFace() {
      screenGraphics_.setClip(0, 0, 176, 208);
      screenGraphics_.clipRect(0, 153, 46, 55);
      screenGraphics_.drawImage(spriteBanks_[1], 0, 153, 20);
      if (faceMood_ < 2 || faceMood_ > 2) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(15, 162, 13, 13);
         screenGraphics_.drawImage(spriteBanks_[1], -31, 162 - 13 * faceMood_, 20);
      }

      if (faceMood_ > 2) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(8, 178, 17, 18);
         screenGraphics_.drawImage(spriteBanks_[1], 8 - 17 * (faceMood_ - 3), 123, 20);
      }

      faceDirty_ = 0;
   }

   /**
    * Draws the score panel, wider in Vegas, right-aligned in the small font; drawText() shows a
    * negative balance with its minus sign.
    */
   void drawScore() {
      screenGraphics_.setClip(0, 0, 176, 208);
      screenGraphics_.clipRect(0, 0, 176, 208);
      if ((optionFlags & 8) != 0) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(126, 195, 38, 13);
         screenGraphics_.drawImage(spriteBanks_[0], 71, 123, 20);
         this.drawText(screenGraphics_, String.valueOf(score_), 153, 201, 8 | 16, 1);
      } else {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(136, 195, 28, 13);
         screenGraphics_.drawImage(spriteBanks_[0], 22, 155, 20);
         this.drawText(screenGraphics_, String.valueOf(score_), 158, 201, 8 | 16, 1);
      }

      scoreDirty_ = 0;
   }

   /**
    * Draws the timer panel only when the timer option is on, and the seconds only once the timer
    * has started.
    */
   void drawTimer() {
      if ((optionFlags & 4) != 0) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(74, 195, 28, 13);
         screenGraphics_.drawImage(spriteBanks_[0], -40, 155, 20);
         if (timerSeconds_ >= 0) {
            this.drawText(screenGraphics_, Integer.toString(timerSeconds_), 96, 201, 24, 1);
         }

         if (timerDirty_ == 1) {
            timerDirty_ = 0;
         }
      }

   }

   /**
    * Tries to send the card under the cursor straight to its suit's foundation: the top waste card
    * on pile 7, or a column's face-up top card. It holds the card for a moment, points targetPile_
    * at the foundation and asks tryPlaceHeld(), which also applies the score. On success it starts
    * state 29 with the flight ending at the foundation; a waste card is removed at once, a column
    * card during the animation. On failure it restores the target, empties the hand, sets mood 1
    * and returns false.
    */
   boolean tryPickUpCard() {
      if (heldCount_ != 0) {
         return false;
      } else if (cursorPile_ == 7) {
         if (heldCount_ != 0) {
            return false;
         } else {
            int i;
            for(i = 0; i < 24 && (stock_[i][0] & 2) == 0; ++i) {
            }

            if (i >= 24) {
               this.setFaceMood((byte)1);
               return false;
            } else {
               heldCount_ = 1;
               heldCards_[0] = stock_[i][1];
               int suit = (heldCards_[0] & 48) >> 4;
               this.savedTargetPile_ = targetPile_;
               targetPile_ = (byte)((suit << 4) + 8);
               if (this.tryPlaceHeld() > 0) {
                  this.changeState((byte)29);
                  this.flyEndX_ = 78 + suit * 25;
                  this.flyEndY_ = 1;

                  while(i < 23) {
                     stock_[i][1] = stock_[i + 1][1];
                     stock_[i][0] = stock_[i + 1][0];
                     ++i;
                  }

                  stock_[23][1] = 0;
                  stock_[23][0] = 0;
                  this.rewindDrawPile();
                  return true;
               } else {
                  heldCards_[0] = 0;
                  targetPile_ = this.savedTargetPile_;
                  heldCount_ = 0;
                  this.setFaceMood((byte)1);
                  return false;
               }
            }
         }
      } else if (cursorPile_ >= 0 && cursorPile_ < 7) {
         int row;
         for(row = 20; row >= 0 && (tableau_[cursorPile_][row][0] & 1) == 0; --row) {
         }

         if (row >= 0 && (tableau_[cursorPile_][row][0] & 2) != 0) {
            heldCount_ = 1;
            heldCards_[0] = tableau_[cursorPile_][row][1];
            int suit = (heldCards_[0] & 48) >> 4;
            this.savedTargetPile_ = targetPile_;
            targetPile_ = (byte)((suit << 4) + 8);
            if (this.tryPlaceHeld() > 0) {
               this.changeState((byte)29);
               this.flyEndX_ = 78 + suit * 25;
               this.flyEndY_ = 1;
               return true;
            } else {
               heldCards_[0] = 0;
               targetPile_ = this.savedTargetPile_;
               heldCount_ = 0;
               this.setFaceMood((byte)1);
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Auto-move animation of state 29, frames 10 to 0. Frame 10 hides the hand and sets the flight:
    * start 5 pixels left of and 7 above the hand, step (end - start) / 7 on each axis. Frame 6
    * removes a column card and notes what lies below it. Frames 6 to 1 move the card seven steps,
    * frame 5 taking two. Frame 0 adds it to its foundation and restores the target. Example: from
    * (55, 73) to foundation 2 at (128, 1) the steps are 10 and -10, so the card reaches (125, 3)
    * before frame 0 shows it in place.
    */
   void animateHeldCards() {
      switch(animStep_) {
      case 0: {
         --handX_;
         handY_ -= 2;
         if (!this.lastColumnEmpty_) {
            --handY_;
         }

         int suit = (heldCards_[0] & 48) >> 4;

         int row;
         for(row = 11; row > -1 && (foundations_[suit][row][0] & 1) == 0; --row) {
         }

         foundations_[suit][row + 1][0] = 3;
         foundations_[suit][row + 1][1] = heldCards_[0];
         heldCards_[0] = 0;
         redrawTarget_ = targetPile_;
         this.drawTable();
         targetPile_ = -1;
         heldCount_ = 0;
         this.flyX_ += 0;
         this.flyY_ -= 8;
         targetPile_ = this.savedTargetPile_;
         this.setFaceMood((byte)0);
         // If the waste still shows cards, the hand moves down 2 pixels, and also 7 left in
         // draw-three. If the waste is empty, moveCursor(0) puts the hand back on the stock side.
         if (cursorPile_ == 7 && drawPileIndex > 0) {
            if ((optionFlags & 1) == 1 && displayedDraws > 0) {
               handX_ -= 7;
            }

            handY_ += 2;
         }

         if (cursorPile_ == 7 && drawPileIndex == 0) {
            this.moveCursor((short)0);
         }
         break;
      }
      case 1:
         --handX_;
         handY_ -= 2;
         if (!this.lastColumnEmpty_) {
            handY_ -= 2;
         }

         this.drawTable();
         this.flyX_ += this.flyStepX_;
         this.flyY_ += this.flyStepY_;
         this.drawCard((byte)(heldCards_[0] - 1), this.flyX_, this.flyY_);
         break;
      case 2:
         --handX_;
         --handY_;
         if (!this.lastColumnEmpty_) {
            --handY_;
         }

         this.drawTable();
         this.flyX_ += this.flyStepX_;
         this.flyY_ += this.flyStepY_;
         this.drawCard((byte)(heldCards_[0] - 1), this.flyX_, this.flyY_);
         break;
      case 3:
         --handX_;
         --handY_;
         if (!this.lastColumnEmpty_) {
            --handY_;
         }

         this.drawTable();
         this.flyX_ += this.flyStepX_;
         this.flyY_ += this.flyStepY_;
         this.drawCard((byte)(heldCards_[0] - 1), this.flyX_, this.flyY_);
         break;
      case 4:
         --handX_;
         --handY_;
         if (!this.lastColumnEmpty_) {
            --handY_;
         }

         this.drawTable();
         this.flyX_ += this.flyStepX_;
         this.flyY_ += this.flyStepY_;
         this.drawCard((byte)(heldCards_[0] - 1), this.flyX_, this.flyY_);
         break;
      case 5:
         showHand_ = 1;
         --handX_;
         handY_ -= 2;
         this.flyX_ += this.flyStepX_;
         this.flyY_ += this.flyStepY_;
         this.drawTable();
         this.flyX_ += this.flyStepX_;
         this.flyY_ += this.flyStepY_;
         this.drawCard((byte)(heldCards_[0] - 1), this.flyX_, this.flyY_);
         break;
      case 6:
         this.drawTable();
         --handX_;
         handY_ += 0;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 11, 15);
         screenGraphics_.drawImage(handAnimImage_, handX_ - --this.handFrame_ * 11, handY_, 20);
         if (cursorPile_ < 7) {
            int row;
            for(row = 20; row >= 0 && (tableau_[cursorPile_][row][0] & 1) == 0; --row) {
            }

            tableau_[cursorPile_][row][0] = 0;
            tableau_[cursorPile_][row][1] = 0;
            if (row > 0) {
               if ((tableau_[cursorPile_][row - 1][0] & 2) == 0) {
                  this.lastColumnEmpty_ = true;
               } else {
                  this.lastColumnEmpty_ = false;
               }
            } else {
               this.lastColumnEmpty_ = true;
            }
         } else {
            this.lastColumnEmpty_ = true;
         }

         this.flyX_ += this.flyStepX_;
         this.flyY_ += this.flyStepY_;
         this.drawCard((byte)(heldCards_[0] - 1), this.flyX_, this.flyY_);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 11, 15);
         screenGraphics_.drawImage(handAnimImage_, handX_ - this.handFrame_ * 11, handY_, 20);
         break;
      case 7:
         this.drawTable();
         handX_ += 4;
         handY_ -= 3;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 11, 15);
         screenGraphics_.drawImage(handAnimImage_, handX_ - this.handFrame_++ * 11, handY_, 20);
         if ((optionFlags & 16) != 0) {
            this.playSound((byte)7);
         }
         break;
      case 8:
         this.drawTable();
         handX_ += 2;
         handY_ += 6;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 11, 15);
         screenGraphics_.drawImage(handAnimImage_, handX_ - this.handFrame_++ * 11, handY_, 20);
         break;
      case 9:
         this.drawTable();
         ++handX_;
         handY_ += 4;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 11, 15);
         screenGraphics_.drawImage(handAnimImage_, handX_ - this.handFrame_++ * 11, handY_, 20);
         break;
      case 10: {
         heldCount_ = 0;
         redrawTarget_ = cursorPile_;
         showHand_ = 0;
         this.drawTable();
         int startX = handX_ - 5;
         this.flyX_ = startX;
         this.flyStartX_ = startX;
         this.flyX_ = startX;
         this.flyStartY_ = this.flyY_ = handY_ - 7;
         this.flyStepX_ = (this.flyEndX_ - this.flyStartX_) / 7;
         this.flyStepY_ = (this.flyEndY_ - this.flyStartY_) / 7;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(handX_, handY_, 11, 15);
         screenGraphics_.drawImage(handAnimImage_, handX_ - this.handFrame_++ * 11, handY_, 20);
         break;
      }
      default:
         break;
      }

      --animStep_;
   }

   /**
    * Draws capitals, digits, '-' and spaces in a fixed-width font from the sprite bank: font 0 has
    * 7 x 9 cells, font 1 has 5 x 6. Anchor bits shift the start: 8 moves left by the full width, 1
    * by half of it, and 32 and 2 move up. A space advances 2 pixels less than a cell, and any
    * other character leaves a blank cell. Example: "-52" in font 1 right-anchored at 158 starts at
    * x 143.
    */
   public final void drawText(Graphics g, String s, int x, int y, int anchor, int font) {
      char[] text = s.toCharArray();
      int length = text.length;
      int letterX;
      int letterY;
      int digitX;
      int digitY;
      int charW;
      int charH;
      if (font == 0) {
         letterX = 0;
         letterY = 53;
         digitX = 66;
         digitY = 0;
         charW = 7;
         charH = 9;
      } else {
         letterX = 0;
         letterY = 0;
         digitX = 0;
         digitY = 72;
         charW = 5;
         charH = 6;
      }

      if ((anchor & 8) != 0) {
         x -= length * charW;
      }

      if ((anchor & 32) != 0) {
         y -= length * charH;
      }

      if ((anchor & 2) != 0) {
         y -= length * (charH >> 1);
      }

      if ((anchor & 1) != 0) {
         x -= length * (charW >> 1);
      }

      for(int i = 0; i < length; ++i) {
         byte ch = (byte)text[i];
         g.setClip(0, 0, 176, 208);
         g.clipRect(x, y, charW, charH);
         if (ch >= 65 && ch <= 90) {
            g.drawImage(spriteBanks_[0], x - letterX - (byte)(ch - 65) * charW, y - letterY, 20);
         } else if (ch >= 48 && ch <= 57) {
            g.drawImage(spriteBanks_[0], x - digitX - (byte)(ch - 48) * charW, y - digitY, 20);
         } else if (ch == 32) {
            x -= 2;
         } else if (ch == 45) {
            g.drawImage(spriteBanks_[0], x - digitX - 10 * charW, y - digitY, 20);
         }

         x += charW;
      }

   }

   /**
    * Draws row 0 to 9 of the table on screen (Vegas for screen 12, standard otherwise) at y 70 +
    * 11 * row: rank, name, score, and icons from the stored bit 1 and bit 4. The row being named
    * gets a green band, and its letter cursor blinks as animStep_ is stepped once per row drawn.
    */
   void drawHighscoreRow(int row) {
      int offset;
      if (menuScreen == 12) {
         offset = 0;
      } else {
         offset = 10;
      }

      int y = 11 + row * 11 + 59;
      if (highscoreInsertRow == row) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(46, y - 1, 96, 11);
         screenGraphics_.setColor(47, 96, 0);
         screenGraphics_.fillRect(46, y - 1, 96, 11);
      }

      this.drawText(screenGraphics_, Integer.toString(row + 1), 48, y, 24, 0);
      this.drawText(screenGraphics_, highscoreNames[row + offset], 59, y, 20, 0);
      if (highscoreInsertRow == row && (animStep_++ & 2) == 2) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(45 + nameCursor_ * 7 + 14, y, 7, 9);
         screenGraphics_.setColor(47, 96, 0);
         screenGraphics_.fillRect(45 + nameCursor_ * 7 + 14, y, 7, 9);
      }

      this.drawText(screenGraphics_, Integer.toString(highscoreScores[row + offset]), 109, y, 24, 0);
      if ((highscoreFlags[row + offset] & 1) == 1) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(116, y, 10, 9);
         screenGraphics_.drawImage(spriteBanks_[0], -4, y - 18, 20);
      } else {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(116, y, 10, 9);
         screenGraphics_.drawImage(spriteBanks_[0], -14, y - 18, 20);
      }

      if ((highscoreFlags[row + offset] & 4) == 4) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(131, y, 10, 9);
         screenGraphics_.drawImage(spriteBanks_[0], -9, y - 18, 20);
      } else if (menuScreen != 12) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(131, y, 10, 9);
         screenGraphics_.drawImage(spriteBanks_[0], -19, y - 18, 20);
      }

   }

   /**
    * Reveals hintColumn_'s top card in the same way as animateRevealCard() but without the hand
    * (state 30, frames 4 to 0). Frame 3 removes the card, frame 1 returns it face up, and frame 0
    * adds 5 points in standard scoring.
    */
   void animateHint() {
      switch(animStep_) {
      case 0:
         if ((optionFlags & 8) == 0) {
            score_ += 5;
            this.setFaceMood((byte)0);
         }

         this.drawTable();
         break;
      case 1:
         tableau_[hintColumn_][revealRow_][0] = 3;
         redrawTarget_ = (byte)hintColumn_;
         this.drawTable();
         redrawTarget_ = -1;
         break;
      case 2:
         this.drawTable();
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(3 + hintColumn_ * 25, 35 + revealRow_ * 2, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], 3 + hintColumn_ * 25 - 120, 35 + revealRow_ * 2 - 84, 20);
         break;
      case 3:
         tableau_[hintColumn_][revealRow_][0] = 0;
         redrawTarget_ = (byte)hintColumn_;
         this.drawTable();
         redrawTarget_ = -1;
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(3 + hintColumn_ * 25, 35 + revealRow_ * 2, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], 3 + hintColumn_ * 25 - 100, 35 + revealRow_ * 2 - 84, 20);
         break;
      case 4:
         revealRow_ = 20;

         while(revealRow_ >= 0 && (tableau_[hintColumn_][revealRow_][0] & 1) == 0) {
            --revealRow_;
         }

         flipCardSet_ = (byte)((tableau_[hintColumn_][revealRow_][1] & 16) >> 4);
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(3 + hintColumn_ * 25, 35 + revealRow_ * 2, 20, 28);
         screenGraphics_.drawImage(cardSets_[flipCardSet_], 3 + hintColumn_ * 25 - 140, 35 + revealRow_ * 2 - 28, 20);
         break;
      default:
         break;
      }

      --animStep_;
   }

   // particle fields: x, y, dx, dy (fixed point 20.12), frame, frame time, frame length, colour, size
   void updateFireworks() {
      long now = System.currentTimeMillis();
      // Elapsed time is turned into units of 1/4096 s: 40 ms gives (40 << 12) / 1000 = 163.
      // Positions advance by velocity * delta >> 12, so a particle falling at 18 pixels a second
      // (73728) moves 2934 units, about 0.72 pixels, in that frame.
      int delta = ((int)(now - gameClock) << 12) / 1000;
      screenGraphics_.setClip(0, 0, 176, 208);
      screenGraphics_.clipRect(0, 0, 176, 208);
      screenGraphics_.drawImage(wasBackground_, 0, 0, 20);
      if ((++this.blinkCounter_ >> 3 & 1) == 1) {
         screenGraphics_.setClip(0, 0, 176, 208);
         screenGraphics_.clipRect(65, 87, 60, 39);
         screenGraphics_.drawImage(jackpotImage_, 65, 55, 20);
      }

      int i = 40;

      while(--i >= 0) {
         particles_[i][0] += particles_[i][2] * delta >> 12;
         particles_[i][1] += particles_[i][3] * delta >> 12;
         int[] particle = particles_[i];
         particle[5] = (int)((long)particle[5] + (now - gameClock));
         // Every 200 ms of accumulated time advances the particle's sprite frame, cycling through
         // 0 to 4.
         if (particles_[i][5] >= particles_[i][6]) {
            if (++particles_[i][4] >= 5) {
               particles_[i][4] = 0;
            }

            particles_[i][5] -= particles_[i][6];
         }

         // Particles are drawn only inside the screen in fixed point (851968 = 208 << 12, 720896 =
         // 176 << 12). Those that leave at the bottom or sides are respawned, while those still
         // above the top keep falling.
         if (particles_[i][1] > 0 && particles_[i][1] < 851968 && particles_[i][0] > 0 && particles_[i][0] < 720896) {
            int x = particles_[i][0] >> 12;
            int y = particles_[i][1] >> 12;
            if (particles_[i][8] == 0) {
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(x, y, 4, 4);
               screenGraphics_.drawImage(spriteBanks_[0], x - 93 - particles_[i][7] * 20 - particles_[i][4] * 4, y - 78, 20);
            } else if (particles_[i][8] == 1) {
               screenGraphics_.setClip(0, 0, 176, 208);
               screenGraphics_.clipRect(x, y, 7, 7);
               screenGraphics_.drawImage(spriteBanks_[0], x - 0 - particles_[i][7] * 35 - particles_[i][4] * 7, y - 85, 20);
            }
         } else if (particles_[i][1] >= 0) {
            this.resetParticle(i);
         }
      }

      gameClock = now;
   }

   /**
    * Respawns particle i above the screen: x from nextInt() % 176, y up to 24 pixels above the
    * top, sideways speed a multiple of 4 pixels a second up to 16 either way, and falling speed 18
    * to 42 pixels a second. About 40% are small 4-pixel sparks; the rest are 7-pixel sparks 1.5
    * times faster.
    */
   void resetParticle(int i) {
      particles_[i][0] = random_.nextInt() % 176 << 12;
      particles_[i][1] = -(Math.abs(random_.nextInt()) % 25) << 12;
      particles_[i][2] = random_.nextInt() % 5 * 4 << 12;
      particles_[i][3] = (Math.abs(random_.nextInt()) % 5 + 3) * 6 << 12;
      if (particles_[i][3] < 0) {
         particles_[i][3] = -particles_[i][3];
      }

      particles_[i][4] = Math.abs(random_.nextInt()) % 5;
      particles_[i][5] = 0;
      particles_[i][6] = 200;
      particles_[i][7] = Math.abs(random_.nextInt()) % 3;
      if (Math.abs(random_.nextInt()) % 100 < 40) {
         particles_[i][8] = 0;
      } else {
         particles_[i][8] = 1;
         particles_[i][2] = particles_[i][2] * 3 / 2;
         particles_[i][3] = particles_[i][3] * 3 / 2;
      }

   }

   /**
    * Animates the main-menu sparkles. Each waits its idle length, then shows three frames of its
    * frame length each and starts waiting again. Elapsed time is capped at 200 ms per call, so a
    * long pause cannot skip a cycle. Example: sparkle 0 appears about every 5 s for a little over
    * 300 ms.
    */
   void animateBlinkers() {
      long now = System.currentTimeMillis();
      int delta = (int)(now - gameClock);
      if (delta > 200) {
         delta = 200;
      }

      int i = menuSparkles_.length;

      while(--i >= 0) {
         int[] sparkle = menuSparkles_[i];
         sparkle[5] += delta;
         if (sparkle[5] > sparkle[6]) {
            sparkle[3] += delta;
            if (sparkle[3] > sparkle[4]) {
               sparkle[3] = 0;
               if (++sparkle[2] > 2) {
                  sparkle[2] = 0;
                  sparkle[5] = 0;
               }
            }

            screenGraphics_.setClip(0, 0, 176, 208);
            screenGraphics_.clipRect(sparkle[0], sparkle[1], 9, 9);
            screenGraphics_.drawImage(spriteBanks_[0], sparkle[0] - 86 - sparkle[2] * 9, sparkle[1] - 39, 20);
         }
      }

      gameClock = now;
   }
}
