/*
 * Runs a solitaire game on a 101x64 canvas as a frame-driven state machine. keyPressed turns keys
 * into state changes through setState, and each paint call advances the current state's animation
 * by one step, counting animStep down until it drops below 0 and the state falls back to play
 * (state 3). The piles live in the shared static arrays stock, tableau and foundation, with
 * carried cards in hand. Frames are composed in backBuffer, while boardImage keeps the board
 * without the cursor so renderBoard only repaints the pile named by redrawTarget. The options bits
 * choose scoring, draw count, timer, sound and vibration, and saving, sound and exit go through
 * the cGameMIDlet.
 */
package Solitaire;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state is static, so every instance shares one board; loadSplash must run before
 * anything else because later steps call through midlet.
 */
public class SGame extends Canvas {

	/**
	 * Cumulative x positions of glyphs in the sprites[0] score strip: glyph d spans digitOffsets[d]
	 * to digitOffsets[d+1], so digit 1 is 10-6 = 4 pixels wide; entries 10 to 11 are the glyph
	 * drawn after a Vegas score.
	 */
	private static final byte[]       digitOffsets = {0, 6, 10, 16, 22, 29, 35, 41, 47, 53, 59, 65};
	/**
	 * Three pages of five labels each, chosen by menuId 0 to 2; drawMenu appends the current
	 * setting to each label on page 1.
	 */
	private static final String[][]   menuLabels = {{"New Game", "Resume", "Options", "Help&HiScores", "Exit"}, {"Scoring:", "Draw:", "Timer:", "Sound:", "Vibrate:"}, {"HiScores Vegas","HiScores Std", "How to Play", "Rules", "Scoring"}};
	/**
	 * Inclusive global menuCursor numbers for each page; keyPressed acts on the global number, so
	 * page 1 item 0 is cursor 5, and the cursor wraps from one end of its range to the other.
	 */
	private static final byte[][]     menuRanges = {{0,4},{5,9},{10,14}};
	/**
	 * The 52 card codes: ranks 1 to 13 plus 0, 16, 32 or 48 for the suit. drawRandomCard returns
	 * an index into this table, and drawCard is passed a code minus 1.
	 */
	private static final byte[]       cardCodes = {1,2,3,4,5,6,7,8,9,10,11,12,13,17,18,19,20,21,22,23,24,25,26,27,28,29,33,34,35,36,37,38,39,40,41,42,43,44,45,49,50,51,52,53,54,55,56,57,58,59,60,61};
	/**
	 * Idle cursor bob: renderBoard indexes this with (frameTick>>2)&7, so the cursor sits one
	 * pixel higher for three of every eight four-frame phases.
	 */
	private static final byte[][]     shakeOffsets = {{0,0},{0,0},{0,-1},{0,-1},{0,-1},{0,0},{0,0},{0,0}};

	//state variables
	private static byte               state = 0;
	//Graphics buffers
	private static Image              splashImage = null;
	private static Image              winImage = null;
	private static Image              loseImage = null;
	private static Image              wasImage = null;
	private static Image              titleImage = null;
	private static Image              helpImage = null;
	private static Image[]            sprites = null;
	private static Image[]            cardSets = null;
	/**
	 * Every frame is composed here and blitted to the display at the end of paint.
	 */
	private static Image              backBuffer = null;
	/**
	 * Snapshot of the board without the cursor or carried cards; renderBoard starts each frame
	 * from it, and the menus keep their static background in it.
	 */
	private static Image              boardImage = null;

	private static Graphics           backGraphics = null;
	/**
	 * Draws into boardImage, not onto the display; renderBoard, drawMenu and animateWin use it to
	 * save backBuffer as the new snapshot.
	 */
	private static Graphics           screenGraphics = null;

	private static cGameMIDlet        midlet = null;

	/**
	 * Global item number as laid out in menuRanges, not an index within the page.
	 */
	private static byte               menuCursor;
	/**
	 * True for each cardCodes index not yet dealt; drawRandomCard clears entries and keeps
	 * remaining equal to the number still true.
	 */
	private static boolean[]          cardAvailable;

	// Slot [0]: bit 0 card present, bit 1 face up. Slot [1]: card code (rank in the low nibble, suit in bits 4-5)
	public static byte[][]            stock;
	/**
	 * Seven columns of up to 18 slots filled from slot 0 upward, face-down cards first and the
	 * face-up run above them; the first slot without bit 0 ends the column.
	 */
	public static byte[][][]          tableau;
	/**
	 * Four piles of up to 13 cards; animatePlace picks the pile from the placed card's suit bits
	 * ((code&0x30)>>4).
	 */
	public static byte[][][]          foundation;

	/**
	 * Carried cards; hand[0] is the lowest card of the run, the one tryPlace matches against the
	 * target pile, and handSize counts the valid entries.
	 */
	private static byte[]             hand;

	//Temporary working variables
	private static Random             random = null;
	private static byte               remaining;
	private static int                frameTick;
	/**
	 * Starting step count of the current animation, used by animations that need their progress
	 * (animateMove, the deal, the win screen, the loading bar).
	 */
	private static int                animTotal;
	/**
	 * Step the current animation runs next; each animate method handles this step and decrements
	 * it, and paint changes state once it is below 0.
	 */
	private static int                animStep;
	/**
	 * Frames since the last key in play; after 200 the idle animation replaces the card cursor.
	 */
	private static int                idleCounter;
	/**
	 * Selects cardSets[0] or [1] (bit 4 of a card code) for cards drawn mid-turn in the draw,
	 * recycle and turn-up animations.
	 */
	private static byte               flipCardSet;
	/**
	 * Cards still to turn in the current draw; state 5 repeats until it reaches 0.
	 */
	private static byte               drawCount;
	/**
	 * Set to 1 while the last face-down stock card is being turned so drawStockTop already shows
	 * the stock empty.
	 */
	private static byte               stockDrained;
	/**
	 * While 1, drawStockTop shows an empty stock and a blank waste during the recycle animation.
	 */
	private static byte               recycleFlag;
	/**
	 * Set by key 0 so that the stock draw starts as soon as the cursor move ends.
	 */
	private static byte               drawRequested;
	/**
	 * Pile renderBoard repaints, in the same encoding as target; any value above 7 repaints all
	 * four foundations, and -1 repaints none.
	 */
	private static byte               redrawTarget;
	/**
	 * When 1, the next renderBoard starts from a white screen instead of boardImage.
	 */
	private static byte               redrawFlag;
	/**
	 * When 1, renderBoard repaints the score area; public so the midlet can set it too.
	 */
	public static byte                scoreDirty;
	/**
	 * When 1, renderBoard repaints the timer digits.
	 */
	public static byte                timerDirty;
	/**
	 * When 1, renderBoard draws the cursor and any carried cards.
	 */
	private static byte               showHand;
	private static byte               faceDirty;
	/**
	 * Column of the side-panel face in sprites[1], 17 pixels per face.
	 */
	private static byte               faceMood;
	/**
	 * Frames left before temporary faces 0 and 1 fall back to 2; -1 when not counting.
	 */
	private static byte               faceTimer;
	private static byte               handSize;
	/**
	 * Adds 5 pixels per step to the vertical cursor moves in the flip animations. It is set when
	 * the column will have no face-up card left to stack against.
	 */
	private static byte               flipFlag;
	/**
	 * When 1, the end of a pickup, flip-out or flip-in chains straight into the next action
	 * through setState(3) instead of waiting for a key.
	 */
	private static byte               continueMove;
	/**
	 * Pile under the cursor, in the encoding described above chooseTarget.
	 */
	private static byte               selected;
	private static byte               target;
	/**
	 * Set by drawFoundation when it draws the selected foundation.
	 */
	private static int                highlightX;
	private static int                highlightY;
	private static int                scrollX;
	private static int                scrollY;
	/**
	 * Row of the face-down card being turned by animateHint.
	 */
	private static byte               tableauRow;
	/**
	 * Top-left of the cursor in pixels; (24,1) is the stock corner used for target -1.
	 */
	private static int                cardX;
	private static int                cardY;
	private static int                offsetX;
	private static int                offsetY;
	/**
	 * Start and end points of the cursor move run by animateMove.
	 */
	private static int                startX;
	private static int                startY;
	private static int                endX;
	private static int                endY;
	/**
	 * Pile the carried cards came from, -1 when nothing is carried; tryPlace scores by it and
	 * always accepts a return to it.
	 */
	private static byte               sourcePile;
	/**
	 * 1 when the waste shows a face-up card, as last found by drawStockTop.
	 */
	private static byte               stockTopFlag;
	/**
	 * 1 when the cursor is on the stock side (x 4) of target 7, 0 on the waste slot (x 16); key 5
	 * draws only on the stock side.
	 */
	private static byte               stockSide;
	public static int                 score;
	/**
	 * Value shown so far while the win screen counts the score up.
	 */
	private static int                scoreCounter;
	/**
	 * Pixel width of the score in the digitOffsets glyphs, including 1 pixel of spacing per digit.
	 */
	private static byte               scoreWidth;
	/**
	 * Seconds or ticks counted by the midlet timer; -1 until the first action of a game starts it.
	 */
	public static int                 elapsed;
	/**
	 * Vegas stock recycles used in this game, limited to 2 by handleStock.
	 */
	public static byte                recycles;
	/**
	 * When 1, drawMenu rebuilds the whole menu background.
	 */
	private static byte               menuDirty;
	/**
	 * When 1, drawMenu repaints the labels or table over the stored background.
	 */
	private static byte               redrawMenu;
	// bit 0: draw three, bit 1: redeal allowed, bit 2: timer, bit 3: Vegas scoring, bit 4: sound, bit 5: vibration
	public static byte                options;
	/**
	 * 0 to 2 select label pages, 3 and 4 the Vegas and standard high-score tables, 5 to 7 the help
	 * images.
	 */
	private static byte               menuId;
	private static byte               helpPage;
	/**
	 * While 0, any transition to the menu (state 12) deals a new game instead.
	 */
	private static byte               menuRequested;
	private static String             label;
	/**
	 * Six entries best-first: 0 to 2 form the Vegas table and 3 to 5 the standard one.
	 */
	public static String[]            names;
	public static int[]               hiScores;
	/**
	 * The options byte saved with each score; the table shows icons from its draw-three and timer
	 * bits.
	 */
	public static byte[]              hiScoreFlags;
	/**
	 * Row within the active table being named, or -1.
	 */
	public static byte                hiScoreRank;
	/**
	 * Letter 0 to 2 of the name being edited.
	 */
	public static byte                letterIndex;
	public static byte                trialWarning = 0;
	/**
	 * When 1, tryPlace accepts every placement.
	 */
	private static byte               forceMove = 0;

	/**
	 * Must run first: it stores the midlet that every later sound, save and exit call goes
	 * through, and loads the image painted in states 1, 2 and 24. A load failure only prints a
	 * message, leaving splashImage null.
	 */
	public void loadSplash(cGameMIDlet gameMidlet) {
		midlet = gameMidlet;

		try {splashImage = Image.createImage("/Solitaire/splash.png");} catch (Exception e) {System.out.println("mGameCanvas Init: " + e.getMessage());}
	}

	/**
	 * Called once per frame from paint in state 24 while animStep counts down from animTotal (7)
	 * to 0, loading one resource per frame so the progress bar can advance between loads. Image
	 * failures are swallowed, leaving that image null.
	 */
	public void loadAssets() {
		if (animStep == animTotal)
		{
			// The first stage must create backBuffer, because paint draws the progress bar into it
			// right after this call.
			backBuffer = Image.createImage(101,64);
			backGraphics = backBuffer.getGraphics();
			cardSets = new Image[2];
			sprites = new Image[2];
			try {sprites[0] = Image.createImage("/Solitaire/sprite-bnk0.png");} catch (Exception e){}
		}
		else if (animStep == (animTotal - 1)) try {cardSets[0] = Image.createImage("/Solitaire/redcardset.png");} catch (Exception e){}
		else if (animStep == (animTotal - 2)) try {cardSets[1] = Image.createImage("/Solitaire/blackcardset.png");} catch (Exception e){}
		else if (animStep == (animTotal - 3)) try {sprites[1] = Image.createImage("/Solitaire/sprite-bnk1.png");} catch (Exception e){}
		else if (animStep == (animTotal - 4)) try {
			winImage = Image.createImage("/Solitaire/win-bkg.png");
			loseImage = Image.createImage("/Solitaire/lose-bkg.png");
		} catch (Exception e){}
		else if (animStep == (animTotal - 5)) try {titleImage = Image.createImage("/Solitaire/cooba-bkg.png");} catch (Exception e){}
		else if (animStep == (animTotal - 6)) try {wasImage = Image.createImage("/Solitaire/was-bkg.png");} catch (Exception e){}
		else if (animStep == (animTotal - 7)) {
			// The last stage allocates the piles, the board snapshot and the high-score arrays,
			// then asks the midlet to set up saving and read the stored high scores.
			cardAvailable = new boolean[52];
			tableau = new byte[7][18][2];
			foundation = new byte[4][13][2];
			stock = new byte[24][2];
			hand = new byte[14];
			frameTick = 0;
			boardImage = Image.createImage(101,64);
			screenGraphics = boardImage.getGraphics();
			names = new String[6];
			hiScores = new int[6];
			hiScoreFlags = new byte[6];
			cGameMIDlet.nameChars = new char[3];
			midlet.InitSaveGame();
			// Load high scores
			midlet.SaveGameRead((byte)3);
			// Nothing is selected yet and the cursor parks at the stock corner, the same spot
			// chooseTarget uses for target -1.
			selected = -1;
			target = -1;
			cardX = 24;
			cardY = 1;
			hiScoreRank = -1;
			// Makes the first setState(12) show the menu rather than deal a game.
			menuRequested = (byte)1;
			midlet.LoadMusic();
		}
	}

	/**
	 * Routes a key by the current state. Keys only start actions: the work runs in later paint
	 * frames, so in play most keys just choose a target and enter an animation state. Key -12
	 * exits from any state.
	 */
	protected void keyPressed(int keyCode) {

		if (keyCode == -12) {midlet.destroyApp(false);}

		switch (state) {
			case 2: case 26: if (keyCode == -4) setState((byte)12); break;
			case 3:
					// Any key in play resets the idle timer and restores the normal side-panel
					// face.
					idleCounter = 0;
					if (faceMood != 2) setFaceMood((byte)2);
					switch (keyCode) {
					  // -60 on the pile the cards came from puts the top carried card back, or
					  // picks up or places when at most one card is carried.
					  case -60: if ((selected >= 0) && (selected <= 6) && (selected == sourcePile)) {confirmSelect(false);} break;
					  // -59 on the origin pile lifts one more face-up card. On another column with
					  // empty hands it picks up with continueMove 1, which keeps lifting until the
					  // column's face-up run is in hand.
					  case -59: if ((selected >= 0) && (selected <= 6)) {
									if (selected == sourcePile) {confirmSelect(true);}
									else if (handSize == 0) {continueMove = 1; pressSelected();}
								} break;
					  // Leaving for the menu is only possible with empty hands; the game is
					  // written out and menuRequested 1 keeps setState(12) from dealing anew.
					  case -4: if (handSize == 0) {menuRequested = (byte)1; setState((byte)12); midlet.SaveGameWrite((byte)1);} break;
					  // -1 ends the game: a Vegas profit goes to the win screen, a Vegas loss to
					  // the lose screen, a standard score that enters the table to the win screen,
					  // and anything else redeals with restartGame(false), which carries the Vegas
					  // balance into the next game.
					  case -1: if (handSize != 0) {
									  break;
									  } else if (((options&8)!=0)&&(score>0)) {
									  setState((byte)14);
									  } else if (((options&8)!=0)&&(score<0)) {
									  setState((byte)20);
									  } else if ((options&8)==0) {
									  checkHiScore();
									  if (hiScoreRank >= 0) {
										  setState((byte)14);
									  } else {
										  restartGame(false);
									  }
									  } else {
									  restartGame(false);
									  } break;
					  // Key 0 moves to the stock and sets drawRequested so the draw starts when
					  // the move animation ends.
					  case Canvas.KEY_NUM0: if (handSize == 0) {drawRequested = 1; chooseTarget((byte)6);} break;
					  case Canvas.KEY_NUM1: chooseTarget((byte)6); break;
					  case Canvas.KEY_NUM2: chooseTarget((byte)0); break;
					  case Canvas.KEY_NUM3: chooseTarget((byte)7); break;
					  case Canvas.KEY_NUM4: chooseTarget((byte)1); break;
					  // Key 5 draws when the cursor is on the stock side and otherwise picks up or
					  // places at the selected pile; either way a timer that has not started yet
					  // starts at 0.
					  case Canvas.KEY_NUM5: {if ((selected == 7) && (stockSide == 1)) {if (((options&4)!=0)&&(elapsed<0)) elapsed = 0; handleStock();} else if (selected == -1) break; else {if (((options&4)!=0)&&(elapsed<0)) elapsed = 0; pressSelected();}} break;
					  case Canvas.KEY_NUM6: chooseTarget((byte)2); break;
					  case Canvas.KEY_NUM7: chooseTarget((byte)4); break;
					  case Canvas.KEY_NUM8: chooseTarget((byte)3); break;
					  case Canvas.KEY_NUM9: chooseTarget((byte)5); break;
					}
					break;
			case 12:
					switch (keyCode) {
						// Up and down both wrap within the current page's range from menuRanges.
						case -60: if ((SGame.options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyIntro);
									if (menuCursor == menuRanges[menuId][1]) menuCursor = menuRanges[menuId][0];
									else menuCursor++;
									redrawMenu = 1; break;
						case -59: if ((SGame.options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyIntro);
									if (menuCursor == menuRanges[menuId][0]) menuCursor = menuRanges[menuId][1];
									else menuCursor--;
									redrawMenu = 1; break;
						case -4: if ((SGame.options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyGood);
									 switch (menuCursor) {
									   // New Game clears menuRequested, so a later setState(12),
									   // for example after the win or lose screens, redeals instead
									   // of showing the menu. The current game only ends through
									   // the win, lose or high-score screens when the draw, timer
									   // and scoring bits (mask 0x0D) still match
									   // cGameMIDlet.gameState[0]; otherwise it redeals at once.
									   case 0: menuRequested = 0;
											if ((SGame.options&0x0D) == (cGameMIDlet.gameState[0]&0x0D)) {
												if (((options&8)!=0)&&(score>0)) {
													setState((byte)14);
												} else if (((options&8)!=0)&&(score<0)) {
													setState((byte)20);
												} else if ((options&8)==0) {
													checkHiScore();
													if (hiScoreRank >= 0) {
														setState((byte)14);
													} else {
														restartGame(true);
													}
												} else {
													restartGame(true);
												}
											} else {
												restartGame(true);
											} break;
									   // Resume is refused if any of those three option bits
									   // changed; dealNewGame repaints the existing piles rather
									   // than dealing.
									   case 1: if ((SGame.options&0x0D) == (cGameMIDlet.gameState[0]&0x0D)) dealNewGame(); break;
									   case 2: menuCursor = 5; menuId = 1; menuDirty = 1; break;
									   case 3: menuCursor = 12; menuId = 2; menuDirty = 1; break;
									   case 4: setState((byte)13); midlet.destroyApp(false); break;
									   // Switching to Vegas clears the redeal (bit 1) and timer
									   // (bit 2) bits, and switching back to standard sets both;
									   // 247, 253 and 251 are the complement masks of bits 3, 1
									   // and 2.
									   case 5: if ((options&8)!=0) {options &= 247; options |= 2; options |= 4;} else {options |= 8; options &= 253; options &= 251;} redrawMenu = 1; break;
									   // Each toggle clears its bit with the complement mask or
									   // sets it, for example 254 clears draw-three.
									   case 6: if ((options&1)!=0) options &= 254; else options |= 1; redrawMenu = 1; break;
									   case 7: if ((options&8)!=0) break; // N/A in Vegas
									   if ((options&4)!=0) options &= 251; else options |= 4; redrawMenu = 1; break;
									   case 8: if ((options&16)!=0) options &= 239; else options |= 16; redrawMenu = 1; break;
									   case 9: if ((options&32)!=0) options &= 223; else options |= 32; redrawMenu = 1; break;
									   // Items 10 to 14 open the two high-score tables and the
									   // three help screens.
									   case 10: menuId = 3; setState((byte)17); break;
									   case 11: menuId = 4; setState((byte)17); break;
									   case 12: menuId = 5; setState((byte)21); break;
									   case 13: menuId = 6; setState((byte)22); break;
									   case 14: menuId = 7; setState((byte)23); break;
									  }
									 break;
						// Back always returns to the first item of the main page.
						case -1: if ((SGame.options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyBad); menuCursor = 0; menuId = 0; menuDirty = 1; break;
					}
			break;
			// Skips the win, completion or lose animation: with animStep at 0, paint runs the
			// final frame and then changes state.
			case 14: case 15: case 20: if (keyCode == -4) animStep = 0; break;
			case 17: case 21: if (keyCode == -1) setState((byte)12); break;
			case 18:
				switch (keyCode) {
					// The edited letter position wraps within 0 to 2.
					case -60: letterIndex++; if (letterIndex > 2) letterIndex = 0; break;
					case -59: letterIndex--; if (letterIndex < 0) letterIndex = 2; break;
					case -4: {
						hiScoreRank = -1;
						midlet.SaveGameWrite((byte)2); // Save high scores
						setState((byte)12); break;
							 }
					// Keys 2 to 9 are turned into letters by the midlet.
					case Canvas.KEY_NUM2: case Canvas.KEY_NUM3:
					case Canvas.KEY_NUM4: case Canvas.KEY_NUM5: case Canvas.KEY_NUM6:
					case Canvas.KEY_NUM7: case Canvas.KEY_NUM8: case Canvas.KEY_NUM9:
						midlet.GetHighScoreChar(keyCode); break;
				}
			break;
			// Shown after a Vegas win: -4 checks the table and goes to name entry or just shows
			// the table, while -1 deals on with the balance carried over.
			case 19:
				 switch (keyCode) {
				  case -4: checkHiScore();
							  if (hiScoreRank >= 0) {
								  setState((byte)18);
							  } else {
								  menuId = 3; setState((byte)17);
							  } break;
				  case -1: restartGame(false); break;
				 }
			 break;
			// -60 and -59 page through rule pages 0 to 1 or scoring pages 0 to 2, clamped at the
			// ends, reloading the page image and flagging a full redraw.
			case 22: case 23:
				if (keyCode == -1) {setState((byte)12); break;}
				else if ((keyCode != -60) && (keyCode != -59)) break;
				if (keyCode == -60) helpPage++; else helpPage--;
				if (state == 22) {
					if (helpPage > 1) helpPage = 1;
					if (helpPage < 0) helpPage = 0;
					try {helpImage = Image.createImage("/Solitaire/rule" + helpPage + "-hlp.png");} catch (Exception e) {}
					menuDirty = 1;
					break;
				}
				if (state == 23) {
					if (helpPage > 2) helpPage = 2;
					if (helpPage < 0) helpPage = 0;
					try {helpImage = Image.createImage("/Solitaire/score" + helpPage + "-hlp.png");} catch (Exception e) {}
					menuDirty = 1;
					break;
				}
				break;
			// Any key on the registration screen exits.
			case 25: setState((byte)13); midlet.destroyApp(true); return;
		}
	}
	/**
	 * Resets the cursor and hand and enters the deal animation (state 4). In Vegas, clearScore
	 * true starts a fresh -52 balance and false charges another 52 against the running one, so a
	 * game ending at 30 starts the next at -22; the recycle count is reset too. Standard scoring
	 * restarts at 0. elapsed -1 keeps the timer stopped until the first action.
	 */
	private void restartGame(boolean clearScore) {
		frameTick = 0;
		animStep = -1;

		selected = -1;
		target = -1;
		sourcePile = -1;
		cardX = 24;
		cardY = 1;
		handSize = 0;
		flipFlag = 0;
		redrawFlag = 1;
		stockSide = 0;
		drawRequested = 0;
		recycleFlag = 0;

		setFaceMood((byte)2);
		faceDirty = 1;

		if ((options&8)==0) {
			score = 0;
		} else {
			if (clearScore) score = -52; else score-=52;
			recycles = 0;
		}
		scoreDirty = 1;
		elapsed = -1;
		if ((options&4)!=0) timerDirty = 1; else timerDirty = 0;
		setState((byte)4);
	}
	/**
	 * Resumes the current piles without dealing. redrawFlag makes the first renderBoard clear to
	 * white, then one call per redrawTarget value repaints each column, all foundations and the
	 * stock, so boardImage holds the full board again before play resumes.
	 */
	private void dealNewGame() {
		frameTick = 0;
		animStep = -1;

		redrawFlag = 1;
		scoreDirty = 1;
		setFaceMood((byte)2);
		faceDirty = 1;
		if ((options&4)!=0) timerDirty = 1; else timerDirty = 0;
		renderBoard();
		for (byte i=0; i<7; i++) {
			redrawTarget = i; renderBoard();
		} for (byte i=0; i<4; i++) {
			// (i<<4)+8 is foundation i's pile code; renderBoard repaints all four for any such
			// value.
			redrawTarget = (byte)((i<<4) + 8); renderBoard();
		} redrawTarget = 7; renderBoard();
		redrawTarget = -1;
		showHand = 1;
		setState((byte)3);
	}

	/**
	 * Faces 0 and 1 are temporary, getting a 30-frame faceTimer that paint counts down in state 3
	 * before restoring face 2; other faces stay until changed. Setting the current face again does
	 * nothing, so a running timer is not restarted.
	 */
	private void setFaceMood(byte newMood) {
		if (newMood != faceMood) {
			if ((newMood == 1)||(newMood == 0)) faceTimer = 30; else faceTimer = -1;
			faceMood = newMood;
			faceDirty = 1;
		}
	}
	/**
	 * Finds the first row of the active table (Vegas rows 0 to 2, standard 3 to 5) whose score is
	 * strictly below the current score. It shifts the lower rows down, dropping the last, and
	 * inserts the score with the name "AAA" and the current options. For a table of 100, 50 and
	 * 20, a score of 60 gives rank 1 and a table of 100, 60 and 50. A tie does not displace an
	 * entry, and hiScoreRank -1 means the score did not enter.
	 */
	private void checkHiScore() {
		byte x;
		if ((options&8)!=0) x=0; else x=3;
		for (hiScoreRank=0; hiScoreRank<3; hiScoreRank++)
		  if (score <= hiScores[hiScoreRank+x]) continue;
		  else break;
		if (hiScoreRank == 3) hiScoreRank = -1;
		else {
			for (int i=2; i>hiScoreRank; i--) {
				hiScores[i+x] = hiScores[i-1+x];
				names[i+x] = names[i-1+x];
				hiScoreFlags[i+x] = hiScoreFlags[i-1+x];
			}
			hiScores[hiScoreRank+x] = score;
			names[hiScoreRank+x] = "AAA";
			hiScoreFlags[hiScoreRank+x] = options;
			letterIndex = 0;
		}
	}
	// Targets: 0-6 tableau columns, 7 stock/waste, (n<<4)+8 foundation n, -1 stock corner
	private void chooseTarget(byte direction) {
		// If no case changes it, the cursor stays on the current pile.
		target = selected;
		int i;
		switch (direction) {
			case 0:
				if ((selected != -1) && (selected < 7)) {
					if (handSize > 0) target = 8; else target = 7;
				}
				break;
			case 1:
				if (selected == -1) {target = 7; break;}
				if (selected < 7) {
					if (handSize == 0) {
						// Scans left for the nearest non-empty column and stays put if there is
						// none.
						for (i = selected - 1; i >= 0 && (tableau[i][0][0]&1) == 0; i--) {}
						if (i > -1) target = (byte)i;
						break;
					}
					target = (byte)(selected - 1);
					if (target < 0) target = 6;
					break;
				}
				if (selected == 7) {
					// Moving left from target 7 only switches to its stock side.
					if (handSize == 0) stockSide = 1;
					break;
				}
				if (handSize == 0) {
					// From a foundation, left goes to the nearest non-empty foundation, or else to
					// the waste slot.
					for (i = (selected>>4) - 1; i >= 0 && (foundation[i][0][0]&1) == 0; i--) {}
					if (i == -1) {stockSide = 0; target = 7; break;}
					target = (byte)((i<<4) + 8);
					break;
				}
				stockSide = 0; target = 7;
				break;
			case 2:
				if (selected == -1) {
					if (handSize == 0) {
						for (i = 0; i <= 3 && (foundation[i][0][0]&1) == 0; i++) {}
						if (i < 4) target = (byte)((i<<4) + 8);
					}
					break;
				}
				if (selected < 7) {
					if (handSize == 0) {
						for (i = selected + 1; i <= 6 && (tableau[i][0][0]&1) == 0; i++) {}
						if (i < 7) target = (byte)i;
						break;
					}
					target = (byte)(selected + 1);
					if (target > 6) target = 0;
					break;
				}
				if (selected == 7) {
					if (stockSide == 1) {
						// On the stock side, right steps to the waste slot when it shows a card;
						// otherwise it goes to the stock corner (-1).
						if (stockTopFlag == 1) {stockSide = 0; break;}
						target = -1; break;
					}
					// From the waste slot, right goes to the corner with empty hands, or to a
					// foundation (snapped to the suit below) when carrying.
					if (handSize == 0) {target = -1; break;}
					target = 8; break;
				}
				if (handSize == 0) {
					for (i = (selected>>4) + 1; i <= 3 && (foundation[i][0][0]&1) == 0; i++) {}
					if (i < 4) target = (byte)((i<<4) + 8);
				}
				break;
			case 3:
				if (handSize == 0) {
					// Prefers column 3 or the nearest non-empty column to its right, then the
					// nearest one to its left.
					for (i = 3; i <= 6 && (tableau[i][0][0]&1) == 0; i++) {}
					if (i < 7) {target = (byte)i; break;}
					for (i = 3; i >= 0 && (tableau[i][0][0]&1) == 0; i--) {}
					if (i > -1) target = (byte)i;
					break;
				}
				target = 3;
				break;
			case 4:
				if (handSize == 0) {
					for (i = 0; i <= 6 && (tableau[i][0][0]&1) == 0; i++) {}
					if (i < 7) target = (byte)i;
					break;
				}
				target = 0;
				break;
			case 5:
				if (handSize == 0) {
					for (i = 6; i >= 0 && (tableau[i][0][0]&1) == 0; i--) {}
					if (i > -1) target = (byte)i;
					break;
				}
				target = 6;
				break;
			case 6:
				if (handSize == 0) {stockSide = 1; target = 7;}
				break;
			case 7:
				if (handSize > 0) {target = 8; break;}
				for (i = 3; i >= 0 && (foundation[i][0][0]&1) == 0; i--) {}
				if (i > -1) target = (byte)((i<<4) + 8);
				break;
		}
		// With nothing on the waste, a stock target always lands on the stock side.
		if ((target == 7) && (stockTopFlag == 0) && (handSize == 0)) stockSide = 1;
		if (target == -1) {
			endX = 24;
			endY = 1;
		} else if (target < 7) {
			// Column x is target*12 plus 4, so the cursor sits inside the card. y starts at 23 and
			// drops 2 per face-down card. Another 15 reaches the last card of a run, or the spot
			// below the top card when carrying. Column 2 with 3 face-down and 2 face-up cards
			// gives (28, 44).
			endX = target*12 + 4;
			endY = 23;
			if ((tableau[target][0][0]&1) != 0)
			{
				for (i = 0; i < 18 && (tableau[target][i][0]&2) == 0 && (tableau[target][i][0]&1) != 0; i++) {
					endY += 2;
				}
				if (((tableau[target][i+1][0]&2) != 0) || (((tableau[target][i][0]&2) != 0) && (handSize > 0))) endY += 15;
			}
		} else if (target == 7) {
			endX = 4;
			endY = 6;
			// The waste slot is 12 pixels right of the stock side.
			if (stockSide == 0) endX += 12;
		} else {
			if (handSize > 0) {
				// Carried cards always go to the foundation of hand[0]'s suit, whichever
				// foundation was chosen.
				target = (byte)((((hand[0]&0x30)>>4)<<4) + 8);
			}
			endX = 36 + (target>>4)*12 + 4;
			endY = 6;
		}
		// While carrying, the end point shifts so the carried card, drawn at cardX-6 and cardY-4,
		// overlaps the pile.
		if (handSize > 0) {
			endX += 4;
			endY += 2;
		}
		startX = cardX;
		startY = cardY;
		// From (24,1) to column 0 at (4,23) the larger distance is 22, so animTotal is 22>>3 = 2;
		// distances under 8 give 0 and animateMove jumps straight to the end.
		animTotal = Math.max(Math.abs(endX - startX), Math.abs(endY - startY))>>3;
		setState((byte)7);
	}

	/**
	 * The main action on the selected pile. With empty hands it turns up a face-down column top
	 * (state 27) or picks up the top card (state 8). While carrying it asks tryPlace: a single card
	 * is placed (state 9), while a longer run drops one card with a flip-in (state 11) and
	 * continueMove 1, so setState(3) calls back here until one card is left. A refused move runs
	 * the error pause (state 16).
	 */
	private void pressSelected() {
		if (handSize == 0) {
			if ((selected >= 0) && (selected <= 6)) {
				int i;
				for (i = 17; i >= 0 && (tableau[selected][i][0]&1) == 0; i--) {}
				if ((tableau[selected][i][0]&2) == 0)
					{continueMove = 0; setState((byte)27);}
				else
					setState((byte)8);
			} else setState((byte)8);
		} else {
			if (tryPlace() > 0) {
				if (handSize == 1) {
					continueMove = 0;
					setState((byte)9);
				} else {
					int i;
					for (i = 17; i > -1 && (tableau[selected][i][0]&2) == 0; i--) {}
					// flipFlag marks a column with no face-up card, so the flip-in uses the larger
					// vertical steps.
					if (i < 0) flipFlag = 1;
					continueMove = 1;
					setState((byte)11);
				}
			} else setState((byte)16);
		}
	}
	/**
	 * Moves one card between the origin column and the hand. takeMore true lifts the next face-up
	 * card (state 10); when that is the column's last face-up card, flipFlag is set and
	 * continueMove cleared, ending a chain started by -59. takeMore false returns the top carried
	 * card to the column (state 11), or picks up or places through pressSelected when at most one
	 * card is carried.
	 */
	private void confirmSelect(boolean takeMore) {
		if (takeMore) {
			if (handSize < 1) {
				pressSelected();
			} else {
				int i;
				// Highest face-up slot left in the column, or -1 when there is none.
				for (i = 17; i > -1 && (tableau[selected][i][0]&2) == 0; i--) {}
				if (i >= 0) {
					if ((i == 0) || ((tableau[selected][i-1][0]&2) == 0)) {flipFlag = 1; continueMove = 0;}
					setState((byte)10);
				} else {continueMove = 0; setState((byte)3);}
			}
		} else {
			if (handSize > 1) {
				int i;
				for (i = 17; i > -1 && (tableau[selected][i][0]&2) == 0; i--) {}
				if (i < 0) flipFlag = 1;
				continueMove = 0;
				setState((byte)11);
			} else {
				pressSelected();
			}
		}
	}
	/**
	 * Starts a stock draw or a recycle. Face-down cards fill the low stock slots and the waste's
	 * face-up cards sit above them, so the top face-down card is the highest present slot without
	 * bit 1. drawCount is 1, or 3 with draw-three, capped by the face-down cards left: with only
	 * slots 0 and 1 face down, a draw-three turns 2 cards.
	 */
	private void handleStock() {
		drawCount = 0;
		int i;
		for (i = 23; i > -1 && (stock[i][0]&1) == 0; i--) {}
		if (i > -1) {
			if ((stock[i][0]&2) == 0) {
				for (int j = 0; j < 1 + (options&1)*2; j++) {
					drawCount++;
					if (i - j == 0) break;
				}
				setState((byte)5);
			} else {
				// Steps down past the face-up waste cards to the top face-down card.
				while ((stock[i][0]&2) != 0) {
					i--;
					if (i < 0) break;
				}
				if (i >= 0) {
					for (int j = 0; j < 1 + (options&1)*2; j++) {
						drawCount++;
						if (i - j == 0) break;
					}
					setState((byte)5);
				} else {
					// With no face-down card left, the waste is recycled only if redeal is
					// allowed, or in Vegas draw-three with fewer than 2 recycles; standard scoring
					// charges 20 points, floored at 0.
					if (((options&2)!=0)||(((options&8)!=0)&&((options&1)!=0)&&(recycles<2))) {
						setState((byte)6);
						if ((options&8)==0) {
							score-=20;
							if (score<0) score=0;
							scoreDirty = 1;
						} else recycles++;
					}
				}
			}
		} stockDrained = 0;
	}
	/**
	 * Returns handSize when hand[0] may go on target and 0 otherwise, updating the score for
	 * accepted moves. Putting cards back on their origin pile is always accepted and not scored.
	 * The waste never accepts a card from another pile.
	 */
	private byte tryPlace() {
		if (target == sourcePile) return handSize;
		byte result;
		if (target < 7) { //Tableau
			int i;
			// The scan starts at the top slot 17; a column holds slots 0 to 17 only.
			for (i = 17; i > -1 && (tableau[target][i][0]&1) == 0; i--) {}
			if (i < 0) {
				// An empty column takes only rank 13. Otherwise hand[0] must be one rank lower
				// with bit 4 different, so 0x1A fits on 0x0B.
				if ((hand[0]&0x0F) == 13) {
					result = handSize;
				} else {
					result = 0;
				}
			} else {
				if (((hand[0]&0x0F) == ((tableau[target][i][1]&0x0F)-1)) && ((hand[0]&0x10) != (tableau[target][i][1]&0x10)))
					result = handSize;
				else result = 0;
			}
			if (forceMove == 1) result = handSize;
			if (i + handSize > 17) result = 0;
			if (result > 0) {
				// Standard scoring gives 5 for a card from the waste. A card taken back from a
				// foundation costs 15 floored at 0 in standard scoring, or 5 in Vegas.
				if (sourcePile == 7) {
					if ((options&8)==0) {
						score+=5;
					}
				} else if (sourcePile > 7) {
					if ((options&8)==0) {
						score-=15;
						if (score<0) score = 0;
					} else score-=5;
				}
				scoreDirty = 1;
			}
		} else {
			if (target == 7) return 0;
			// Foundations take single cards only: rank 1 on an empty pile, otherwise exactly the
			// top code plus 1, meaning the same suit and the next rank, so 0x26 goes on 0x25.
			if (handSize > 1) return 0;
			int j = target>>4;
			int i;
			for (i = 11; i > -1 && (foundation[j][i][0]&1) == 0; i--) {}
			if (i < 0) {
				if ((hand[0]&0x0F) == 1) {
					result = handSize;
				} else {
					result = 0;
				}
			} else {
				if (hand[0] == (foundation[j][i][1]+1))
					result = handSize;
				else result = 0;
			}
			if (forceMove == 1) result = handSize;
			if (result > 0) {
				// Each foundation card is worth 10 in standard scoring and 5 in Vegas.
				if ((options&8)==0) {
					score+=10;
				} else score+=5;
				scoreDirty = 1;
			}
		}
		return result;
	}
	/**
	 * Moves the cursor in a straight line: at step s it has covered (animTotal - s)/animTotal of
	 * the way, so animTotal 4 at step 3 is a quarter. The last step snaps to the end and makes
	 * target the selected pile. The animStep > 0 test also keeps animTotal 0 from being used as a
	 * divisor.
	 */
	private void animateMove() {
		if (animStep > 0) {
			cardX = startX + ((animTotal-animStep)*(endX-startX) / animTotal);
			cardY = startY + ((animTotal-animStep)*(endY-startY) / animTotal);
		} else {
			cardX = endX;
			cardY = endY;
			selected = target;
		}
		animStep--;
		renderBoard();
	}

	/**
	 * Six steps, from animStep 5 down to 0, nudge the cursor while a card image is drawn rising;
	 * step 3 takes the card off its pile into hand[0].
	 */
	private void animatePickup() {
		switch (animStep) {
			 case 0: cardX++; cardY++;
					 renderBoard(); break;
			 case 1: cardX++; cardY++;
					 renderBoard(); break;
			 case 2: cardY++;
					 renderBoard(); break;
			 case 3: if (selected < 7) { //Tableau
							int i;
							for (i = 17; i >= 0 && (tableau[selected][i][0]&1) == 0; i--) {}
							hand[0] = tableau[selected][i][1]; //Lift and get top tableau card
							tableau[selected][i][0] = 0;
							tableau[selected][i][1] = 0;
						} else if (selected > 7) { //Foundations
							// Foundation index from bits 4 and 5 of the pile code.
							int i = (selected&0x30)>>4;
							for (int j = 12; j >= 0; j--) {
								if ((foundation[i][j][0]&2) != 0) {
									hand[0] = foundation[i][j][1];
									foundation[i][j][0] = 0;
									foundation[i][j][1] = 0;
									break;
								}
							}
						} else { //Stock
							int i;
							// The waste top is the lowest face-up stock slot; the later slots move
							// down one to close the gap and the last slot is cleared.
							for (i = 0; i < 24 && (stock[i][0]&2) == 0; i++) {}
							hand[0] = stock[i][1]; //Lift and get top waste card
							for (; i < 23; i++) {
								stock[i][1] = stock[i+1][1];
								stock[i][0] = stock[i+1][0];
							}
							stock[23][1] = 0;
							stock[23][0] = 0;
						}
						// Repainting with redrawTarget set stores the shortened pile in boardImage
						// before redrawTarget is cleared; the other animations use the same
						// pattern.
						sourcePile = selected;
						redrawTarget = selected;
						cardY++; showHand = 1; handSize = 1;
						renderBoard();
						redrawTarget = -1;
						if ((SGame.options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyAscend);
						break;
			 case 4: renderBoard(); cardX++; cardY--; backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-30, Graphics.LEFT|Graphics.TOP); break;
			 case 5: showHand = 0;
					 renderBoard(); cardX++; cardY--; backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP); break;
		}
		animStep--;
	}
	/**
	 * Six steps mirror the pickup; step 2 writes the carried cards onto the target pile and
	 * snapshots the board.
	 */
	private void animatePlace() {
		switch (animStep) {
			 case 0:
				  // Clearing sourcePile ends the carry, so the next pickup records a fresh
				  // origin.
				  sourcePile = -1;
				  cardX--; cardY++;
				  renderBoard();
				  redrawTarget = -1;
				  break;
			 case 1: showHand = 1;
					 cardX--; cardY++;
					 renderBoard(); break;
			 case 2:
				if (target < 7) {
					int i;
					for (i = 17; i > -1 && (tableau[target][i][0]&1) == 0; i--) {}
					for (int j = 0; j < handSize; j++) {
						// 3 marks a slot as present and face up.
						tableau[target][i+1+j][0] = 3;
						tableau[target][i+1+j][1] = hand[j];
						hand[j] = 0;
					}
				} else if (target == 7) {
					int i;
					// Walks down from the top, moving each face-up waste card up one slot and
					// stopping above the last face-down card, so the returned card becomes the
					// waste top at that boundary.
					for (i = 23; i > 0; i--) {
						if ((stock[i-1][0]&1) != 0) {
							if ((stock[i-1][0]&2) == 0) break;
							stock[i][1] = stock[i-1][1];
							stock[i][0] = stock[i-1][0];
						}
					}
					stock[i][1] = hand[0];
					stock[i][0] = 3;
				} else {
					// The foundation comes from the card's suit, matching chooseTarget's snap.
					int j = (hand[0]&0x30)>>4;
					int i;
					for (i = 11; i > -1 && (foundation[j][i][0]&1) == 0; i--) {}
					foundation[j][i+1][0] = 3;
					foundation[j][i+1][1] = hand[0];
					scoreDirty = 1;
				}
				redrawTarget = target; handSize = 0; showHand = 0;
				renderBoard();
				redrawTarget = -1;
				cardY--;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				if ((SGame.options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyDescend);
				break;
			 case 3:
				  cardY--;
				  renderBoard(); break;
			 case 4:
				  cardX--; cardY--;
				  renderBoard(); break;
			 case 5:
				  cardX--; cardY--;
				  renderBoard(); break;
		}
		animStep--;
	}
	/**
	 * Adds the column's top card to the bottom of the carried run over eight steps (7 down to 0).
	 * Step 2 shifts hand up one and takes the column's top card as hand[0], keeping hand[0] the
	 * lowest card of the run. Steps 3 and 4 draw it 4 and then 8 pixels wide to suggest a turn,
	 * and flipFlag raises the cursor 5 more pixels in each of steps 7 to 5.
	 */
	private void animateFlipOut() {
		switch (animStep) {
			case 0:
				cardX++;
				cardY+=2;
				renderBoard();
				if (flipFlag == 1) flipFlag = 0;
				break;
			case 1:
				cardX++;
				cardY+=2;
				renderBoard();
				break;
			case 2: {
				for (int j = handSize; j > 0; j--) {
					hand[j] = hand[j-1];
				}
				int i;
				for (i = 17; i >= 0 && (tableau[selected][i][0]&1) == 0; i--) {}
				hand[0] = tableau[selected][i][1];
				tableau[selected][i][0] = 0;
				tableau[selected][i][1] = 0;
				handSize++;
				showHand = 1;
				redrawTarget = selected;
				cardX-=4;
				renderBoard();
				redrawTarget = -1;
				if ((SGame.options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyAscend);
				break;
			}
			case 3:
				cardX-=4;
				renderBoard();
				backGraphics.setClip(cardX-6+7,cardY-4,4,15);
				backGraphics.drawImage(cardSets[(((hand[0]-1)&0x10)>>4)], cardX-6-((hand[0]-1)&0x07)*11, cardY-4-(((((hand[0]-1)&0x20)>>4)+(((hand[0]-1)&0x0F)>>3))*15), Graphics.LEFT|Graphics.TOP);
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-30, Graphics.LEFT|Graphics.TOP);
				break;
			case 4:
				showHand = 0;
				cardX-=3;
				cardY--;
				renderBoard();
				backGraphics.setClip(cardX-6+3,cardY-4,8,15);
				backGraphics.drawImage(cardSets[(((hand[0]-1)&0x10)>>4)], cardX-6-((hand[0]-1)&0x07)*11, cardY-4-(((((hand[0]-1)&0x20)>>4)+(((hand[0]-1)&0x0F)>>3))*15), Graphics.LEFT|Graphics.TOP);
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-30, Graphics.LEFT|Graphics.TOP);
				break;
			case 5: case 6: case 7:
				cardX+=3;
				cardY--;
				if (flipFlag == 1) cardY-=5;
				renderBoard();
				break;
		}
		animStep--;
	}
	/**
	 * Reverse of animateFlipOut over seven steps: step 4 lays hand[0] face up on the selected
	 * column and shifts the rest of the hand down one; flipFlag lowers the cursor 5 extra pixels
	 * in each of steps 2 to 0.
	 */
	private void animateFlipIn() {
		switch (animStep) {
			case 0:
				cardX--;
				cardY++;
				if (flipFlag == 1) cardY+=5;
				renderBoard();
				if (flipFlag == 1) flipFlag = 0;
				break;
			case 1:
				cardX-=2;
				cardY++;
				if (flipFlag == 1) cardY+=5;
				renderBoard();
				break;
			case 2:
				showHand = 1;
				cardX-=2;
				cardY+=2;
				if (flipFlag == 1) cardY+=5;
				renderBoard();
				break;
			case 3:
				cardX+=3;
				renderBoard();
				backGraphics.setClip(cardX-6+3,cardY-4,8,15);
				backGraphics.drawImage(cardSets[(((hand[0]-1)&0x10)>>4)], cardX-6-((hand[0]-1)&0x07)*11, cardY-4-(((((hand[0]-1)&0x20)>>4)+(((hand[0]-1)&0x0F)>>3))*15), Graphics.LEFT|Graphics.TOP);
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-30, Graphics.LEFT|Graphics.TOP);
				break;
			case 4: {
				int i;
				for (i = 17; i >= 0 && (tableau[selected][i][0]&1) == 0; i--) {}
				tableau[selected][i+1][1] = hand[0];
				tableau[selected][i+1][0] = 3;
				for (int j = 0; j < handSize; j++) {
					hand[j] = hand[j+1];
				}
				handSize--;
				showHand = 0;
				redrawTarget = selected;
				renderBoard();
				redrawTarget = -1;
				cardX+=4;
				backGraphics.setClip(cardX-6+7,cardY-4,4,15);
				backGraphics.drawImage(cardSets[(((hand[0]-1)&0x10)>>4)], cardX-6-((hand[0]-1)&0x07)*11, cardY-4-(((((hand[0]-1)&0x20)>>4)+(((hand[0]-1)&0x0F)>>3))*15), Graphics.LEFT|Graphics.TOP);
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-30, Graphics.LEFT|Graphics.TOP);
				if ((SGame.options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyDescend);
				break;
			}
			case 5: case 6:
				cardX--;
				cardY-=2;
				renderBoard();
				break;
		}
		animStep--;
	}
	/**
	 * Blinks the cursor during the refused-move pause: showHand is the inverse of bit 1 of
	 * animStep, so from 16 it is shown, at 15 and 14 hidden, at 13 and 12 shown, two frames each.
	 */
	private void pauseStep() {
		showHand = (byte)(1 - ((animStep>>1) & 1));
		renderBoard();
		animStep--;
	}
	/**
	 * Deals over 41 frames as animStep runs from 40 to 0 with animTotal 40. Step 40 clears all
	 * piles, seeds a new Random and deals column 0's only card. Each later group deals one row
	 * across the columns still growing, with the column given by animTotal - animStep minus the
	 * group's offset: step 33 gives 40-33-6 = column 1 of row 1. Column c ends up with c+1 cards,
	 * 28 in all.
	 */
	private void animateDealCards() {
		switch (animStep) {
				case 40: for (byte i=0; i<52; i++) {
					cardAvailable[i] = true;
				} random = new Random(System.currentTimeMillis());
				remaining = 52;
				for (byte i=0; i<7; i++) {
					for (byte j=0; j<18; j++) {
						tableau[i][j][1] = 0;
						tableau[i][j][0] = 0;
					}
				} for (byte i=0; i<4; i++) {
					for (byte j=0; j<13; j++) {
						foundation[i][j][1] = 0;
						foundation[i][j][0] = 0;
					}
				} for (byte i=0; i<24; i++) {
					stock[i][1] = 0;
					stock[i][0] = 0;
				}
				tableau[0][0][0] = 1;
				tableau[0][0][1] = cardCodes[drawRandomCard()];
				redrawTarget = 0;
				showHand = 0;
				break;

				//Tableaus
				case 39: case 38: case 37: case 36: case 35: case 34:
					tableau[animTotal-animStep][0][0] = 1;
					tableau[animTotal-animStep][0][1] = cardCodes[drawRandomCard()];
					redrawTarget = (byte)(animTotal-animStep);
					break;
				case 33: case 32: case 31: case 30: case 29: case 28:
					tableau[animTotal-animStep-6][1][0] = 1;
					tableau[animTotal-animStep-6][1][1] = cardCodes[drawRandomCard()];
					redrawTarget = (byte)(animTotal-animStep-6);
					break;
				case 27: case 26: case 25: case 24: case 23:
					tableau[animTotal-animStep-11][2][0] = 1;
					tableau[animTotal-animStep-11][2][1] = cardCodes[drawRandomCard()];
					redrawTarget = (byte)(animTotal-animStep-11);
					break;
				case 22: case 21: case 20: case 19:
					tableau[animTotal-animStep-15][3][0] = 1;
					tableau[animTotal-animStep-15][3][1] = cardCodes[drawRandomCard()];
					redrawTarget = (byte)(animTotal-animStep-15);
					break;
				case 18: case 17: case 16:
					tableau[animTotal-animStep-18][4][0] = 1;
					tableau[animTotal-animStep-18][4][1] = cardCodes[drawRandomCard()];
					redrawTarget = (byte)(animTotal-animStep-18);
					break;
				case 15: case 14:
					tableau[animTotal-animStep-20][5][0] = 1;
					tableau[animTotal-animStep-20][5][1] = cardCodes[drawRandomCard()];
					redrawTarget = (byte)(animTotal-animStep-20);
					break;
				case 13:
					tableau[6][6][0] = 1;
					tableau[6][6][1] = cardCodes[drawRandomCard()];
					redrawTarget = 6;
					break;
				case 12:
					// The other 24 cards go to the stock face down; the generator is dropped once
					// the deal is complete.
					for (byte i=0; i<24; i++) {
						stock[i][1] = cardCodes[drawRandomCard()];
						stock[i][0] = 1;
					} random = null;
					redrawTarget = 8;
					break;

				//Turn the top card of each tableau face up
				case 11: case 10: case 9: case 8: case 7: case 6: case 5:
					// Column k's top card is in row k, so both indexes are 40 - animStep - 29;
					// step 11 turns column 0's card.
					tableau[animTotal-animStep-29][animTotal-animStep-29][0] |= 2;
					redrawTarget = (byte)(animTotal-animStep-29);
					break;
				// The last five steps only repaint the stock and then each foundation so
				// boardImage holds the full board.
				case 4:
					redrawTarget = 7; break;

				//Foundation
				case 3: case 2: case 1: case 0:
					redrawTarget = (byte)(((animTotal-animStep-37)<<4)+8);
					break;
		}
		renderBoard();
		animStep--;
	}
	/**
	 * Picks evenly among undealt cards by drawing a position below remaining and walking
	 * cardAvailable to that many-th true entry: with card 0 the first undealt index is returned
	 * and marked dealt. The result indexes cardCodes.
	 */
	private int drawRandomCard() {

		int card = Math.abs(random.nextInt())%remaining;

		for (int i=0; i<52; i++) {
			if (cardAvailable[i]) {
				if (--card < 0) {
					cardAvailable[i] = false;
					remaining--;
					return i;
				}
			}
		} return -1;
	}
	/**
	 * One frame per call: runs the current state's step or, once animStep is below 0, moves on to
	 * the follow-up state, then blits backBuffer. States 1 and 25 draw straight to g and return
	 * without advancing frameTick.
	 */
	public void paint(Graphics g) {
		switch (state) {
			 case 1: g.drawImage(splashImage, 0, 0, Graphics.LEFT|Graphics.TOP); return;
			 case 2: backGraphics.setClip(0,0,101,64);
					 backGraphics.drawImage(splashImage,0,0,Graphics.LEFT|Graphics.TOP);
					// The prompt blinks, shown for 8 frames and hidden for 8.
					if (((frameTick>>3)&1)==0) {
						backGraphics.setColor(0xFFFFFF);
						backGraphics.fillRect(80,52,20,7);
						backGraphics.setColor(0);
						backGraphics.drawRect(80,52,20,7);
						backGraphics.setClip(82,54,17,4);
						backGraphics.drawImage(cardSets[0], 82, -6, Graphics.LEFT|Graphics.TOP);
						backGraphics.setClip(94,60,7,4);
						backGraphics.drawImage(cardSets[0], 19, 0, Graphics.LEFT|Graphics.TOP);
					}
					 break;
			 // In play: timer update, board repaint, and the countdown that ends the temporary
			 // faces.
			 case 3: if ((options&4)!=0) midlet.UpdateTimer();
					 renderBoard();
					 if ((faceMood == 1)|| (faceMood == 0)) {if (faceTimer < 0) setFaceMood((byte)2); else faceTimer--;} break;
			 case 4: if (animStep >= 0) animateDealCards(); else {redrawTarget = -1; showHand = 1; setState((byte)3);} break;
			 // Draw-three re-enters state 5, which restarts animStep at 6, until drawCount runs
			 // out.
			 case 5: if (animStep >= 0) animateDraw(); else if (drawCount > 0) setState((byte)5); else setState((byte)3); break;
			 case 6: if (animStep >= 0) animateStockRecycle(); else {setState((byte)3); } break;
			 case 7: if (animStep >= 0) animateMove(); else {setState((byte)3); } break;
			 case 8: if (animStep >= 0) animatePickup(); else {setState((byte)3); } break;
			 case 9: if (animStep >= 0) {animatePlace(); break;}
					 // Slot 12 filled on all four foundations means 13 cards each, which ends the
					 // game in state 15.
					 if (((foundation[0][12][0]&1)!=0)&&((foundation[1][12][0]&1)!=0)&&((foundation[2][12][0]&1)!=0)&&((foundation[3][12][0]&1)!=0)) setState((byte)15);
					 else setState((byte)3);
					 if (((options&16)!=0)&&(target>7)) midlet.MusicPlay(cGameMIDlet.melodyFlourish);
					 break;
			 case 10: if (animStep >= 0) animateFlipOut(); else {setState((byte)3); } break;
			 case 11: if (animStep >= 0) animateFlipIn(); else {setState((byte)3); } break;
			 case 12: case 17: case 18:
			 case 21: case 22: case 23: drawMenu(); break;
			 case 14: if (animStep >= 0) animateWin();
					 else
					{
						 // A Vegas win goes on to state 19; a standard win was already checked
						 // against the table, so its name entry (state 18) follows.
						 if ((options&8)!=0) setState((byte)19);
						 else setState((byte)18);
					 } break;
			 // After the completion screen the game is saved and the menu shown.
			 case 15: if (animStep >= 0) showWasScreen(); else {menuRequested = (byte)1; setState((byte)12); midlet.SaveGameWrite((byte)1); } break;
			 case 16: if (animStep >= 0) pauseStep(); else {setState((byte)3); } break;
			 case 19: drawTitleAnim(); break;
			 case 20: if (animStep >= 0) showLoseScreen(); else {setState((byte)12); } break;
			 case 24: if (animStep >= 0) {
				loadAssets();
				backGraphics.setClip(0, 0, 101, 64);
				backGraphics.drawImage(splashImage,0,0,Graphics.LEFT|Graphics.TOP);
				backGraphics.setColor(0);
				backGraphics.drawRoundRect(68, 35, 32, 13, 2, 2);
				backGraphics.setColor(0xFFFFFF);
				backGraphics.fillRect(69, 36, 30, 11);
				backGraphics.setClip(70, 37, 28, 8);
				backGraphics.drawImage(sprites[0], -3, 8, Graphics.LEFT|Graphics.TOP);
				backGraphics.setClip(0, 0, 101, 64);
				backGraphics.setColor(0);
				// The bar grows 4 pixels per loaded stage, to 28 pixels after seven.
				backGraphics.fillRect(70, 44, (animTotal - animStep)*4, 2);
				animStep--;
			 }
			 else setState((byte)2); break;
			 case 25:
				 g.setColor(0xFFFFFF);
				 g.fillRect(0, 0, 101, 64);
				 g.setColor(0);
				 g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				 // Anchor 17 is HCENTER|TOP, centring each line on x 50; 40 below is RIGHT|BOTTOM
				 // for the soft-key label.
				 g.drawString("This game is not\n" +
				"registered for your\n" +
				"phone. Please visit\n" +
				"www.games.example\n" +
				"to buy your own\n" +
				"copy.", 50, 0, 17);
				 g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				 g.drawString("Exit", 101, 64, 40);
				 return;
			 case 26:
				// daysLeft is reset so the warning is drawn once; backBuffer keeps showing it
				// afterwards.
				if (cGameMIDlet.daysLeft >= 0) {
					backGraphics.setClip(0,0,101,64);
					backGraphics.setColor(0xFFFFFF);
					backGraphics.fillRect(0,0,101,64);
					backGraphics.setColor(0);
					backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					backGraphics.drawString("Warning!", 50, 0, 17);
					backGraphics.drawString("This is a time", 50, 12, 17);
					backGraphics.drawString("limited version.", 50, 24, 17);
					backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					backGraphics.drawString("Days Left:" + cGameMIDlet.daysLeft, 50, 40, 17);
					backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					backGraphics.drawString("Continue", 101, 64, 40);
					cGameMIDlet.daysLeft = -1;
				}
				break;
			 case 27: if (animStep >= 0) animateHint(); else {setState((byte)3);} break;
		}

		frameTick++;
		g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);

	}
	/**
	 * Two-level redraw for states 12, 17, 18 and 21 to 23. menuDirty clears the screen, draws the
	 * soft-key sprites for the page and stores that background in boardImage, then forces
	 * redrawMenu. redrawMenu repaints the labels, table or help image over it. Label pages repaint
	 * only when something changes, while the high-score view repaints every frame after the first
	 * so the edited name and the border can blink.
	 */
	private void drawMenu()
	{
		if (menuDirty == 1)
		{
			backGraphics.setClip(0,0,101,64);
			backGraphics.setColor(0xFFFFFF);
			backGraphics.fillRect(0,0,101,64);
			if ((menuId!=1) && ((menuId!=3)||(state!=17)) && ((menuId!=4)||(state!=17))){
				if (menuId == 2) {
					backGraphics.setClip(0,58,17,6);
					backGraphics.drawImage(sprites[0], -73, 35, Graphics.LEFT|Graphics.TOP);
				}
			} else {
				backGraphics.setClip(0,58,8,6);
				backGraphics.drawImage(sprites[0], -86, 8, Graphics.LEFT|Graphics.TOP);
			}
			if (state==18) {
				backGraphics.setClip(41,58,18,6);
				backGraphics.drawImage(sprites[0], -31, 0, Graphics.LEFT|Graphics.TOP);
			}
			if (menuId==1) {
				backGraphics.setClip(76,58,25,6);
				backGraphics.drawImage(sprites[0], 55, 0, Graphics.LEFT|Graphics.TOP);
			} else if ((menuId == 0) || (menuId == 2)) {
				backGraphics.setClip(77,58,24,6);
				backGraphics.drawImage(sprites[0], 77, 0, Graphics.LEFT|Graphics.TOP);
			} else if (state==18) {
				backGraphics.setClip(75,58,26,6);
				backGraphics.drawImage(sprites[0], 29, 0, Graphics.LEFT|Graphics.TOP);
			}
			screenGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
			menuDirty = 0;
			redrawMenu = 1;
		}
		if (redrawMenu == 1)
		{
			backGraphics.setColor(0);
			backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			backGraphics.setClip(0,0,101,64);
		}
		if (menuId < 3)
		{
			if (redrawMenu == 1)
			{
				backGraphics.setClip(0,0,101,64);
				backGraphics.drawImage(boardImage, 0,0,Graphics.LEFT|Graphics.TOP);
				for (byte i=0; i<menuLabels[menuId].length; i++) {
					label = menuLabels[menuId][i];

					if (menuId == 1) {
						// Item i of page 1 is global cursor 5+i, so each test picks one option
						// row.
						if (i == 5-menuRanges[menuId][0]) {
							if ((options&8)!=0) label = label + " Vegas"; else label = label + " Std";
						} else if (i == 6-menuRanges[menuId][0]) {
							if ((options&1)!=0) label = label + " 3"; else label = label + " 1";
						} else if (i == 7-menuRanges[menuId][0]) {
							if ((options&8)!=0) label = label + " N/A";
							else if ((options&4)!=0) label = label + " ON";
							else label = label + " OFF";
						} else if (i == 8-menuRanges[menuId][0]) {
							if ((options&16)!=0) label = label + " ON"; else label = label + " OFF";
						} else if (i == 9-menuRanges[menuId][0]) {
							if ((options&32)!=0) label = label + " ON"; else label = label + " OFF";
						}
					}
					// The item under the cursor is drawn as white text on a black bar with a pip
					// at each end.
					if (i == menuCursor-menuRanges[menuId][0])
					{
						backGraphics.fillRect(2, 2+(i*11)-1, 97,11);
						backGraphics.setClip(5,2+(i*11)+2,5,5); backGraphics.drawImage(cardSets[1], 2, 2+(i*11)+2-38, Graphics.LEFT|Graphics.TOP);
						backGraphics.setClip(91,2+(i*11)+2,5,5); backGraphics.drawImage(cardSets[1], 88, 2+(i*11)+2-38, Graphics.LEFT|Graphics.TOP);
						backGraphics.setClip(0,0,101,64);
						backGraphics.setColor(0xFFFFFF);
					}
					backGraphics.drawString(label, 50, 2 + (i*11), 17);
					if (i == menuCursor-menuRanges[menuId][0]) backGraphics.setColor(0);
					label = null;
				}
				redrawMenu = 0;
			}
		}
		else if ((menuId == 3) || (menuId == 4))
		{
			byte x;
			if (menuId == 3) x=0; else x=3;
			if (redrawMenu == 1)
			{
				// Static part of the table; the row being named is left without a name so the
				// per-frame branch can blink its letters.
				if (menuId == 3) backGraphics.drawString("Vegas Scoring", 50, 4, 17);
				else backGraphics.drawString("Standard Scoring", 50, 4, 17);
				backGraphics.drawString("Hall of Fame", 50, 15, 17);
				backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				for (byte i=0; i<3; i++){
					if (i == hiScoreRank) backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					else backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					if (i != hiScoreRank) backGraphics.drawString(names[i+x], 8, (26+i*10),20);
					backGraphics.drawString(Integer.toString(hiScores[i+x]), 64, (26+i*10), 24);
					if (menuId == 3) backGraphics.drawString("$", 65, (26+i*10)-1,20);
					// Bit 0 of the stored options picks the narrow or wide draw icon, and a
					// cleared bit 2 crosses out the timer icon.
					if ((hiScoreFlags[i+x]&1)==0) {
						backGraphics.setClip(78,(26+i*10),5,7); backGraphics.drawImage(sprites[0], 6, (26+i*10)-50, Graphics.LEFT|Graphics.TOP);
					} else {
						backGraphics.setClip(78,(26+i*10),9,7); backGraphics.drawImage(sprites[0], 1, (26+i*10)-50, Graphics.LEFT|Graphics.TOP);
					}
					backGraphics.setClip(89,(26+i*10),7,7); backGraphics.drawImage(sprites[0], 24, (26+i*10)-50, Graphics.LEFT|Graphics.TOP);
					backGraphics.setClip(0,0,101,64);
					if ((hiScoreFlags[i+x]&4)==0) {
						backGraphics.drawLine(89,(26+i*10),95, (26+i*10)+6);
						backGraphics.drawLine(89,(26+i*10)+6,95, (26+i*10));
					}
				}
				screenGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
				redrawMenu = 0;
			}
			else
			{
				backGraphics.setClip(0,0,101,64);
				backGraphics.drawImage(boardImage, 0,0,Graphics.LEFT|Graphics.TOP);
				if (hiScoreRank >= 0) {
					backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					for (byte i=0; i<3; i++) {
						// The letter being edited is hidden in every other 4-frame period.
						if ((i!=letterIndex) || (((frameTick>>2)&1)==0))
							backGraphics.drawString(names[hiScoreRank+x].substring(i,i+1), 5+(i*9), (26+hiScoreRank*10), 20);
					}
				}
				// Blinking dotted border
				if ((frameTick>>1 & 1)==0) for (byte i=0; i<101; i+=6) {
					backGraphics.drawArc(i, 0,3,3,0,360);
					backGraphics.drawArc(i, 55,3,3,0,360);
				} else for (byte i=3; i<101; i+=6) {
					backGraphics.drawArc(i, 0,3,3,0,360);
					backGraphics.drawArc(i, 55,3,3,0,360);
				} if ((frameTick>>1 & 1)==0) for (byte i=3; i<55; i+=6) {
					backGraphics.drawArc(0, i,3,3,0,360);
					backGraphics.drawArc(98, i,3,3,0,360);
				} else for (byte i=6; i<55; i+=6) {
					backGraphics.drawArc(0, i,3,3,0,360);
					backGraphics.drawArc(98, i,3,3,0,360);
				}
			}
		}
		else if ((menuId == 5) || (menuId == 6) || (menuId == 7)) {
			if (redrawMenu == 1) {
				backGraphics.setClip(0,0,101,64);
				backGraphics.drawImage(helpImage, 0,0,Graphics.LEFT|Graphics.TOP);
				redrawMenu = 0;
			}
		}
	}
	/**
	 * Builds a play frame. It restores boardImage, or clears to white when redrawFlag is set,
	 * repaints any dirty side panel, score and timer and the pile named by redrawTarget, and copies
	 * the result back to boardImage. It then draws the cursor over it. Callers set redrawTarget
	 * just before calling and clear it after, so pile changes persist in the snapshot while the
	 * cursor never does.
	 */
	private void renderBoard() {

		if (redrawFlag == 1) {
			backGraphics.setClip(0,0,101,64);
			backGraphics.setColor(0xFFFFFF);
			backGraphics.fillRect(0,0,101,64);
			backGraphics.setClip(94,60,7,4);
			backGraphics.drawImage(cardSets[0], 19, 0, Graphics.LEFT|Graphics.TOP);
			redrawFlag = 0;
		} else {
			backGraphics.setClip(0,0,101,64);
			backGraphics.drawImage(boardImage, 0,0,Graphics.LEFT|Graphics.TOP);
		}

		if (faceDirty == 1) {
			backGraphics.setClip(84,0,17,54);
			backGraphics.drawImage(sprites[1], 84-(0+17*faceMood), 0, Graphics.LEFT|Graphics.TOP);
			faceDirty = 0;
		}

		if (scoreDirty == 1) {
			backGraphics.setClip(0,0,101,64);
			if ((options&8)==0) {
				backGraphics.setColor(0);
				backGraphics.fillRect(0,57,27,7);
				// Digits go right to left from x 18 in 4-pixel slots, each a 3x5 glyph taken from
				// row digit*5 of cardSets[0]. For 305 they land at 18, 14 and 10, and the i++
				// before the break puts a minus sign at 6.
				int temp = Math.abs(score);
				int i = 0;
				for (i=0; i<4; i++){
					backGraphics.setClip(2+4*(4-i),58,3,5);
					backGraphics.drawImage(cardSets[0], 2+4*(4-i)-88, 58-5*(temp%10), Graphics.LEFT|Graphics.TOP); //score
					temp = (temp-(temp%10))/10;
					if (temp == 0) {
						i++;
						break;
					}
				} if (score < 0) {
						backGraphics.setClip(2+4*(4-i),58,3,5);
						backGraphics.drawImage(cardSets[0], 2+4*(4-i)-88, 8, Graphics.LEFT|Graphics.TOP); //minus sign
				}
				if ((options&8)!=0) {
					backGraphics.setClip(22,58,3,5);
					backGraphics.drawImage(cardSets[0], -66, 3, Graphics.LEFT|Graphics.TOP);
				}
			} else {
				backGraphics.setColor(0xFFFFFF);
				backGraphics.fillRect(0,52,35,12);
				backGraphics.setColor(0);
				// Vegas shows the balance as text ending at x 28, with the dollar sign starting
				// there.
				backGraphics.drawString(String.valueOf(score), 28, 64, 40);
				backGraphics.drawString("$", 28, 64, 36);
				backGraphics.drawRoundRect(0,52,35,12,2,2);
				backGraphics.setColor(0xFFFFFF);
				backGraphics.drawLine(5, 62, 33, 62);

			} scoreDirty = 0;
		}

		if (timerDirty == 1) {
			backGraphics.setClip(0,0,101,64);
			backGraphics.setColor(0);
			backGraphics.fillRect(28,57,19,7);
			int temp;
			// A timer that has not started shows 0; digits run leftward from x 42.
			if (elapsed < 0) temp = 0; else temp = Math.abs(elapsed);
			for (byte i=0; i<4; i++) {
				backGraphics.setClip(30+4*(3-i),58,3,5);
				backGraphics.drawImage(cardSets[0], 30+4*(3-i)-88, 58-5*(temp%10), Graphics.LEFT|Graphics.TOP); //timer
				temp = (temp-(temp%10))/10;
				if (temp == 0) break;
			} timerDirty = 0;
		}

		if (redrawTarget != -1) {
			if (redrawTarget < 7) {
				for (byte i=0; i<7; i++) {
					if (i == (redrawTarget&0x07)) {
						drawColumn(i);break;
					}
				}
			} else if (redrawTarget > 7) {
				// Foundations are always repainted together.
				for (byte i=0; i<4; i++) {
					drawFoundation(i);
				}
			} else if (redrawTarget == 7) {
				drawStockTop();
			}
		}

		// Keep a copy of the board without the cursor
		screenGraphics.drawImage(backBuffer,0,0,Graphics.LEFT|Graphics.TOP);
		if (showHand == 1){
			// The bob is suppressed while an animation runs.
			if (animStep > 0) {
				offsetX = 0;
				offsetY = 0;
			} else {
				offsetX = shakeOffsets[(frameTick>>2)&7][0];
				offsetY = shakeOffsets[(frameTick>>2)&7][1];
			}
			if (handSize==0)
			{
				// After 200 idle frames a six-frame sprite animation, advancing every two frames,
				// replaces the cursor, and the side panel alternates between faces 3 and 4 every
				// 32 frames.
				if (idleCounter < 200) {
					backGraphics.setClip(cardX+offsetX,cardY+offsetY,11,15); backGraphics.drawImage(cardSets[1], cardX+offsetX-88, cardY+offsetY-0, Graphics.LEFT|Graphics.TOP);
				} else {
					if ((((idleCounter-200)>>5)&1)==0) setFaceMood((byte)3); else setFaceMood((byte)4);
					backGraphics.setClip(cardX,cardY,11,15);
					backGraphics.drawImage(sprites[0], cardX-11*((idleCounter>>1)%6), cardY, Graphics.LEFT|Graphics.TOP);
				}
				idleCounter++;
			} else {
				if (animStep < 0) {
					 // While idle and carrying, a marker behind the cards alternates between sheet
					 // indices 14 and 30 every 4 frames.
					 if (((frameTick>>2)&1)==0) drawCard((byte)14, cardX-4-4, cardY-6-2);
					 else drawCard((byte)30, cardX-4-4, cardY-6-2);
				}

				// A second carried card shows 2 pixels below hand[0], which is drawn over it.
				if (handSize>1)
					 drawCard((byte)(hand[1]-1), cardX+offsetX-6, cardY+offsetY-4+2);
				drawCard((byte)(hand[0]-1), cardX+offsetX-6, cardY+offsetY-4);
				backGraphics.setClip(cardX+offsetX,cardY+offsetY,11,15);
				backGraphics.drawImage(cardSets[1], cardX+offsetX-88, cardY+offsetY-30, Graphics.LEFT|Graphics.TOP);
			}
		}
	}

	/**
	 * Repaints one column from y 17: each face-down card as sheet index 13, stepping 2 pixels
	 * down, then the first face-up card. A longer run shows its second card 11 pixels below and
	 * its last card 15 pixels below the first, so at most three face-up cards are visible. An
	 * empty column shows index 14.
	 */
	private void drawColumn(int column) {
		backGraphics.setClip(0,0,101,64);
		backGraphics.setColor(0xFFFFFF);
		backGraphics.fillRect(0+column*12, 17, 11, 30 + column*2);

		if ((tableau[column][0][0]&1) == 0) {
			drawCard((byte)14, 0+column*12, 17);
			return;
		}
		int currentY = 17;
		int i;
		for (i=0; i<18 && (tableau[column][i][0]&1)!=0; i++) {
			if ((tableau[column][i][0]&2)!=0) {
				drawCard((byte)(tableau[column][i][1]-1), 0+column*12, currentY);
				break;
			}
			drawCard((byte)13, 0+column*12, 17+i*2);
			currentY+=2;
		}
		if (((tableau[column][i+1][0]&2)!=0)&&((tableau[column][i+2][0]&2)!=0))
		{
			drawCard((byte)(tableau[column][i+1][1]-1), 0+column*12, currentY+11);
			i++;
		}
		if ((tableau[column][i+1][0]&2)!=0)
		{
			while ((i < 17) && ((tableau[column][i+1][0]&2)!=0)) {
				i++;
			}
			drawCard((byte)(tableau[column][i][1]-1), 0+column*12, currentY+15);
		}
	}
	/**
	 * Shows the highest filled slot of the pile, or the empty-slot image when the pile is empty.
	 */
	private void drawFoundation(int stack) {
		backGraphics.setClip(0,0,101,64);
		backGraphics.setColor(0xFFFFFF);
		backGraphics.fillRect(36+stack*12, 0, 11, 15);
		int i;
		for (i=12; i>-1; i--) {
			if ((foundation[stack][i][0]&1)!=0) {
				drawCard((byte)(foundation[stack][i][1]-1), 36+stack*12, 0);
				break;
			}
		}
		if (i==-1) {
			drawCard((byte)14, 36+stack*12, 0);
		}
		if (selected == (stack<<4)+8) {
			highlightX = 36+stack*12;
			highlightY = 0;
		}
	}
	/**
	 * Repaints the stock (x 0) and waste (x 12) slots. The waste shows the lowest face-up slot.
	 * The stock shows a card back while slot 0 still holds a face-down card, meaning the first
	 * face-up slot is not 0, unless stockDrained marks the last one as being turned. Otherwise it
	 * shows an empty slot, crossed out when handleStock would refuse to recycle.
	 */
	private void drawStockTop() {
		backGraphics.setClip(0,0,101,64);
		backGraphics.setColor(0xFFFFFF);
		backGraphics.fillRect(0,0,23,15);
		if (recycleFlag == 1) {
			drawCard((byte)14, 0, 0);
			return;
		}
		stockTopFlag = 0;
		int i;
		for (i=0; i<24; i++) {
			if ((stock[i][0]&2)!=0) {
				drawCard((byte)(stock[i][1]-1), 12, 0);
				stockTopFlag = 1;
				break;
			}
		}
		if ((i != 0) && ((stock[0][0]&1) != 0) && (stockDrained != 1)) {
			drawCard((byte)13, 0, 0);
		} else {
			drawCard((byte)14, 0, 0);
			// Cross out the empty stock when it can't be redealt
			if (((options&2)==0) && (((options&8)==0)||((options&1)==0)||(recycles>=2))) {backGraphics.setColor(0);backGraphics.drawLine(2,2,8,12);backGraphics.drawLine(8,2,2,12);}
		}
	}
	/**
	 * Draws one 11x15 cell from the sheets; index is a card code minus 1, and callers pass 13 for
	 * a card back and 14 for an empty pile. Bit 4 picks cardSets[0] or [1], the low three bits the
	 * column, and (bit 5 ? 2 : 0) + (low nibble >> 3) the row. Code 0x1C gives index 0x1B: set 1,
	 * column 3, row 1, drawn from offset (-33, -15).
	 */
	private void drawCard(byte index, int x, int y) {
		backGraphics.setClip(x,y,11,15);
		backGraphics.drawImage(cardSets[(index&0x10)>>4], x-(index&0x07)*11, y-(((index&0x20)>>4)+((index&0x0F)>>3))*15, Graphics.LEFT|Graphics.TOP);
	}
	/**
	 * Turns the top face-down stock card onto the waste over seven steps (6 down to 0), drawing
	 * the turning card from cardSets[flipCardSet]. Step 6 takes the colour from the slot just below
	 * the first face-up slot, and sets stockDrained when that slot is 0 so the stock already looks
	 * empty. Step 2 marks that slot face up, and step 0 counts the card off drawCount.
	 */
	private void animateDraw() {
		switch (animStep) {
			case 0:
				cardX -= 4; cardY--;
				renderBoard();
				drawCount--;
				stockDrained = 0;
				break;
			case 1:
				cardX -= 4; cardY--;
				renderBoard();
				break;
			case 2: {
				int i;
				for (i=0; i<24 && (stock[i][0]&3)==1; i++) {}
				stock[i-1][0] |= 2;
				cardX -= 4; cardY += 2;
				showHand = 1;
				redrawTarget = 7;
				renderBoard();
				redrawTarget = -1;
				break;
			}
			case 3:
				renderBoard();
				backGraphics.setClip(11,0,11,15);
				backGraphics.drawImage(cardSets[flipCardSet], -66, -45, Graphics.LEFT|Graphics.TOP);
				cardX+=7;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				if ((SGame.options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyTwinkle);
				break;
			case 4:
				renderBoard();
				backGraphics.setClip(6,0,11,15);
				backGraphics.drawImage(cardSets[flipCardSet], -60, -45, Graphics.LEFT|Graphics.TOP);
				cardX+=6;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			case 5:
				redrawTarget = 7;
				renderBoard();
				redrawTarget = -1;
				backGraphics.setClip(1,0,11,15);
				backGraphics.drawImage(cardSets[flipCardSet], -54, -45, Graphics.LEFT|Graphics.TOP);
				cardX+=2;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			case 6: {
				showHand = 0;
				renderBoard();
				int i;
				for (i=0; i<24 && (stock[i][0]&3)==1; i++) {}
				flipCardSet = (byte)((stock[i-1][1]&0x10)>>4);
				if (i == 1) stockDrained = 1;
				backGraphics.setClip(0,0,11,15); backGraphics.drawImage(cardSets[flipCardSet], -77, -15, Graphics.LEFT|Graphics.TOP);
				cardX -= 3;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			}
		}
		animStep--;
	}
	/**
	 * Turns the waste back into the stock over nine steps (8 down to 0), showing the draw
	 * animation's frames in reverse. recycleFlag blanks both slots from step 5 until step 1 clears
	 * the face-up bit on every present card, which leaves all cards face down in their current
	 * slot order.
	 */
	private void animateStockRecycle() {
		switch (animStep) {
			case 0:
				cardX += 2;
				renderBoard();
				break;
			case 1:
				for (int i=0; i<24 && (stock[i][0]&1)!=0; i++) {
					stock[i][0] &= 0xFD;
				}
				redrawTarget = 7;
				recycleFlag = 0;
				showHand = 1;
				cardX++;
				renderBoard();
				if ((SGame.options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyTwinkle);
				break;
			case 2:
				renderBoard();
				backGraphics.setClip(0,0,11,15);
				backGraphics.drawImage(cardSets[flipCardSet], -77, -15, Graphics.LEFT|Graphics.TOP);
				cardX-=2;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			case 3:
				renderBoard();
				backGraphics.setClip(1,0,11,15);
				backGraphics.drawImage(cardSets[flipCardSet], -54, -45, Graphics.LEFT|Graphics.TOP);
				cardX-=6;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			case 4:
				renderBoard();
				backGraphics.setClip(6,0,11,15);
				backGraphics.drawImage(cardSets[flipCardSet], -60, -45, Graphics.LEFT|Graphics.TOP);
				cardX-=7;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			case 5:
				recycleFlag = 1;
				redrawTarget = 7;
				renderBoard();
				redrawTarget = -1;
				backGraphics.setClip(11,0,11,15);
				backGraphics.drawImage(cardSets[flipCardSet], -66, -45, Graphics.LEFT|Graphics.TOP);
				cardX-=4;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			case 6:
				showHand = 0;
				renderBoard();
				cardX+=5;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			case 7:
				cardX += 6;
				renderBoard();
				break;
			case 8:
				flipCardSet = (byte)((stock[0][1]&0x10)>>4);
				cardX += 5;
				renderBoard();
				break;
		}
		animStep--;
	}
	/**
	 * Turns the face-down top card of the selected column face up over seven steps (6 down to 0).
	 * Step 6 finds its row and colour. Step 5 clears the slot's flags so the column redraws
	 * without it while the turning card is drawn at (selected*12, 17 + 2*row). Step 2 sets the
	 * slot to 3, present and face up.
	 */
	private void animateHint() {
		switch (animStep) {
			case 0:
				cardX-=2;
				cardY+=3;
				showHand = 1;
				renderBoard();
				break;
			case 1:
				renderBoard();
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			case 2:
				tableau[selected][tableauRow][0] = 3;
				redrawTarget = selected;
				renderBoard();
				redrawTarget = -1;
				cardX+=3;
				cardY--;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-30, Graphics.LEFT|Graphics.TOP);
				break;
			case 3:
				renderBoard();
				backGraphics.setClip(selected*12, 17+tableauRow*2, 11, 15);
				backGraphics.drawImage(cardSets[flipCardSet], selected*12-77, 17+tableauRow*2-45, Graphics.LEFT|Graphics.TOP);
				cardX--;
				cardY--;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-30, Graphics.LEFT|Graphics.TOP);
				if ((options&16)!=0) midlet.MusicPlay(cGameMIDlet.melodyTension);
				break;
			case 4:
				renderBoard();
				backGraphics.setClip(selected*12, 17+tableauRow*2, 11, 15);
				backGraphics.drawImage(cardSets[flipCardSet], selected*12-66, 17+tableauRow*2-45, Graphics.LEFT|Graphics.TOP);
				cardX++;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			case 5:
				tableau[selected][tableauRow][0] = 0;
				redrawTarget = selected;
				renderBoard();
				redrawTarget = -1;
				backGraphics.setClip(selected*12, 17+tableauRow*2, 11, 15);
				backGraphics.drawImage(cardSets[flipCardSet], selected*12-55, 17+tableauRow*2-45, Graphics.LEFT|Graphics.TOP);
				cardX+=2;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
			case 6:
				showHand = 0;
				renderBoard();
				tableauRow = 17;
				while (tableauRow >= 0 && (tableau[selected][tableauRow][0]&1) == 0) {
					tableauRow--;
				}
				flipCardSet = (byte)((tableau[selected][tableauRow][1]&0x10)>>4);
				backGraphics.setClip(selected*12, 17+tableauRow*2, 11, 15);
				backGraphics.drawImage(cardSets[flipCardSet], selected*12-77, 17+tableauRow*2-15, Graphics.LEFT|Graphics.TOP);
				cardX-=3;
				cardY--;
				backGraphics.setClip(cardX,cardY,11,15); backGraphics.drawImage(cardSets[1], cardX-88, cardY-15, Graphics.LEFT|Graphics.TOP);
				break;
		}
		animStep--;
	}
	/**
	 * Runs with animTotal 84. For the first 11 frames a sprite slides in from x 100 to 60, 4
	 * pixels per frame. At step 73 it measures the score, adds the trailing glyph in Vegas and
	 * stores the frame in boardImage. At step 72 it counts scoreCounter up from 0 to the score,
	 * one per frame. The remaining frames blink between the win picture and the stored frame every
	 * 8 frames.
	 */
	private void animateWin() {
	 if (animStep > (animTotal-11)) {
		backGraphics.setClip(0,0,101,64);
		backGraphics.drawImage(winImage, 0, 0, Graphics.LEFT|Graphics.TOP);
		backGraphics.setClip(101-((animTotal-animStep)*4+1),2,39,32);
		backGraphics.drawImage(sprites[0], 101-((animTotal-animStep)*4+1)-0, -24, Graphics.LEFT|Graphics.TOP);
	 }
	 else if (animStep == (animTotal-11)) {
		int temp = Math.abs(score);
		scoreWidth = 0;
		for (int i=0; i<4; i++) {
			// Each digit adds its glyph width plus 1 pixel of spacing, so score 42 gives (6+1) +
			// (7+1) = 15.
			scoreWidth += 1 + (digitOffsets[temp%10+1] - digitOffsets[temp%10]);
			temp = (temp-(temp%10))/10;
			if (temp == 0) break;
		}
		if ((options&8)!=0) {
			backGraphics.setClip(73+scoreWidth+1,38,(digitOffsets[11] - digitOffsets[10]),11);
			backGraphics.drawImage(sprites[0], 73+scoreWidth+1-(0+digitOffsets[10]), 23, Graphics.LEFT|Graphics.TOP);
		}
		screenGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
		scoreCounter = 0;
	 }
	 else if (animStep == (animTotal-12)) {
		// Count the score up one step per frame
		if (scoreCounter <= score) {
			// Digits are laid right to left so the number always ends at 73 + scoreWidth, just
			// before the trailing glyph.
			int digitStep = scoreWidth;
			backGraphics.setClip(0,0,101,64);
			backGraphics.drawImage(boardImage, 0,0,Graphics.LEFT|Graphics.TOP);
			int temp = Math.abs(scoreCounter);
			for (int i=0; i<4; i++) {
				digitStep -= 1 + (digitOffsets[temp%10+1] - digitOffsets[temp%10]);
				backGraphics.setClip(73+digitStep+1,38,(digitOffsets[temp%10+1] - digitOffsets[temp%10]),11);
				backGraphics.drawImage(sprites[0], 73+digitStep+1-(0+digitOffsets[temp%10]), 23, Graphics.LEFT|Graphics.TOP);
				temp = (temp-(temp%10))/10;
				if (temp == 0) break;
			} scoreCounter++;
			// Undoes the decrement below, holding animStep at this step until the count passes the
			// score.
			animStep++;
		} else screenGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
	 }
	 else if (animStep > 0) {
		if (((animStep>>3)&1)==1){
			backGraphics.setClip(0,0,101,64);
			backGraphics.drawImage(winImage, 0, 0, Graphics.LEFT|Graphics.TOP);
			backGraphics.setClip(60,2,39,32);
			backGraphics.drawImage(sprites[0], 60, -24, Graphics.LEFT|Graphics.TOP);
		} else {
			backGraphics.setClip(0,0,101,64);
			backGraphics.drawImage(boardImage, 0,0,Graphics.LEFT|Graphics.TOP);
		}
	 } else screenGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
	 animStep--;
	}
	/**
	 * Draws the lose picture, the trailing glyph and the balance without its sign once, on the
	 * first of its 50 frames, and then only counts down.
	 */
	private void showLoseScreen() {
		if (animStep == animTotal) {
			backGraphics.setClip(0,0,101,64);
			backGraphics.drawImage(loseImage, 0, 0, Graphics.LEFT|Graphics.TOP);
			int temp = Math.abs(score);
			scoreWidth = 0;
			for (int i=0; i<4; i++) {
				scoreWidth += 1 + (digitOffsets[temp%10+1] - digitOffsets[temp%10]);
				temp = (temp-(temp%10))/10;
				if (temp == 0) break;
			}
			backGraphics.setClip(73+scoreWidth+1,38,(digitOffsets[11] - digitOffsets[10]),11);
			backGraphics.drawImage(sprites[0], 73+scoreWidth+1-(0+digitOffsets[10]), 23, Graphics.LEFT|Graphics.TOP);
			screenGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
			int digitStep = scoreWidth;
			temp = Math.abs(score);
			for (int i=0; i<4; i++) {
				digitStep -= 1 + (digitOffsets[temp%10+1] - digitOffsets[temp%10]);
				backGraphics.setClip(73+digitStep+1,38,(digitOffsets[temp%10+1] - digitOffsets[temp%10]),11);
				backGraphics.drawImage(sprites[0], 73+digitStep+1-(0+digitOffsets[temp%10]), 23, Graphics.LEFT|Graphics.TOP);
				temp = (temp-(temp%10))/10;
				if (temp == 0) break;
			}
		} animStep--;
	}
	/**
	 * The two title sprite poses swap every 16 frames.
	 */
	private void drawTitleAnim() {
		backGraphics.setClip(0,0,101,64);
		backGraphics.drawImage(titleImage, 0, 0, Graphics.LEFT|Graphics.TOP);

		if (((frameTick>>4)&1)==0) {
			backGraphics.setClip(0,56,13,8);
			backGraphics.drawImage(sprites[0], -39, 7, Graphics.LEFT|Graphics.TOP);
			backGraphics.setClip(2,2,32,23);
			backGraphics.drawImage(sprites[0], -67, 2, Graphics.LEFT|Graphics.TOP);
		} else {
			backGraphics.setClip(88,56,13,8);
			backGraphics.drawImage(sprites[0], 36, 7, Graphics.LEFT|Graphics.TOP);
			backGraphics.setClip(64,2,34,23);
			backGraphics.drawImage(sprites[0], 25, -24, Graphics.LEFT|Graphics.TOP);
		}
	}
	/**
	 * Draws the completion picture once, then counts down its 60 frames.
	 */
	private void showWasScreen() {
		if (animStep == animTotal)
		{
			backGraphics.setClip(0,0,101,64);
			backGraphics.drawImage(wasImage, 0, 0, Graphics.LEFT|Graphics.TOP);
		}
		animStep--;
	}

	/**
	 * Enters a state and primes its animation: the value put in animStep is the first step that
	 * state's animate method runs, such as 6 for a draw or 40 for the deal. Entering play (3) can
	 * instead chain into the next action and return early, leaving state as that action set it.
	 */
	public void setState(byte newState) {
		 switch (newState) {
				case 2: if ((options&16)!=0) midlet.MusicComposeAndPlay((byte)0); break;
				case 3:
					menuRequested = 0;
					// Chains: after a flip-in with continueMove 1 the next card is placed, after a
					// pickup or flip-out with continueMove 1 the next face-up card is lifted, and
					// after a move started by key 0 the draw begins.
					if ((state == 11)&&(continueMove == 1)) {pressSelected(); return;}
					else if (((state == 8)||(state == 10))&&(continueMove == 1)) {confirmSelect(true); return;}
					else if ((state == 7)&&(drawRequested == 1)) {drawRequested = 0; handleStock(); return;} break;
				case 4: animTotal = 40; animStep = animTotal; break;
				case 5: animStep = 6; break;
				case 6: animStep = 8; break;
				case 7: animStep = animTotal; break;
				case 8: animStep = 5; break;
				case 9: if (target > 7) setFaceMood((byte)0); animStep = 5; break;
				case 10: animStep = 7; break;
				case 11: animStep = 6; break;
				case 12:
						 // While menuRequested is 0, which entering play or choosing New Game
						 // causes, reaching the menu deals a new game; paths that should show the
						 // menu set menuRequested to 1 first.
						 if (menuRequested == 0) {restartGame(true); return;}
						 // With trialWarning set, leaving the splash shows the how-to-play screen
						 // first, and leaving that screen returns to the main page with the flag
						 // cleared.
						 if (((state==2)||(state==26))&&(trialWarning == 1)) {
							 menuId = 5;
							 setState((byte)21);
							 return;
						 } else
						 if (state == 17) {menuId = 2;}
						 else if ((state == 21)||(state == 22)||(state == 23))
						 {
							helpImage = null;
							if (trialWarning==1) {
								menuId=0;
								menuCursor=(byte)0;
								trialWarning=0;
							}
							else
							{
								menuId = 2;
							}
						 }
						 else
						 { menuId= 0; menuCursor=(byte)0; }
						 menuDirty = (byte)1;
						 break;
				case 14: if ((options&16)!=0) midlet.MusicComposeAndPlay((byte)1); animTotal = 84; animStep = animTotal; break;
				case 15: if ((options&16)!=0) midlet.MusicComposeAndPlay((byte)2); animTotal = 60; animStep = animTotal; break;
				// A refused move vibrates and beeps if enabled, shows side-panel face 1 for 30
				// frames, and blinks the cursor for 17 frames.
				case 16: if (((options&32)!=0)) midlet.Vibrate(150); if (((options&16)!=0)) midlet.Tone(100,150); setFaceMood((byte)1); animStep = 16; break;
				case 17: menuDirty = 1; break;
				case 18: if ((options&8)!=0) menuId = 3; else menuId = 4; menuDirty = 1; break;
				case 20: if ((options&16)!=0) midlet.MusicComposeAndPlay((byte)3); animTotal = 50; animStep = animTotal; break;
				case 21: try {
					helpImage = Image.createImage("/Solitaire/play-hlp.png");
				}catch (Exception e) {} menuDirty = 1; break;
				case 22: try {
					helpImage = Image.createImage("/Solitaire/rule0-hlp.png");
				}catch (Exception e) {} helpPage = 0; menuDirty = 1; break;
				case 23: try {
					helpImage = Image.createImage("/Solitaire/score0-hlp.png");
				}catch (Exception e) {} helpPage = 0; menuDirty = 1; break;
				// Eight loading frames, one per loadAssets stage, from 7 down to 0.
				case 24: animTotal = 7; animStep = animTotal; break;
				case 27: animStep = 6; break;
			}
		state = newState;
	}
}
