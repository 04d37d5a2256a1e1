/*
 * Runs a one-player Klondike-style solitaire game on a 96x65 off-screen image. A background thread
 * keeps asking for repaints, and each paint call advances the state held in mGameState by exactly
 * one frame before copying the image to the screen. Key presses never move cards themselves: they
 * pick a target pile or action and call SetGameState, which loads a frame countdown into
 * mAnimCount that the matching animation method decrements once per paint. When the countdown
 * drops below zero, paint hands over to the next state, usually GS_RUNNING, where SetGameState can
 * chain the next step of a multi-card take, a put-back or a queued draw. All board data is static:
 * seven columns, four suit piles and a 24-slot deck of flag/value byte pairs, which BoardPaint
 * redraws piece by piece over a saved copy of the static board.
 */
package solitaire3510;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class cGameCanvas extends FullCanvas implements Runnable 
{
	public static final long PROTECTION_CODE = -6361656058589383664L;

	/**
	 * Glyph x positions restart at 0 for digit 7 because digits 7 to 9 sit on a second glyph row:
	 * WinAnim and LoseVegasAnim read y 18 instead of 5 for any digit above 6. Index 10 is the
	 * extra glyph drawn just right of the score. Example: digit 8 is cut from x 8, y 18, 8 pixels
	 * wide.
	 */
	private static final byte FONT11_XOFFSET[] = {0,8,14,22,30,39,47,0,8,16,24,32}; // x offsets of the large digits in sprite bank 0
	/**
	 * A score's drawn width is the sum of width+1 over its digits, so 125 takes 7 + 9 + 9 = 25
	 * pixels.
	 */
	private static final byte FONT11_WIDTH[] = {8,6,8,8,9,8,8,8,8,8,8,5}; // widths of font symbols 
	private static final String MENU_STR[][] = 
	{ 
		{ "New Game","Resume","Options","Help&HiScores","Exit" }, 
		{ "Scoring:","Draw:","Timer:","Sound:" },
		{ "HiScores Vegas","HiScores Std","How to Play","Rules&Scoring","About" }
	};
	/**
	 * Each row is the inclusive range of the shared mMenuSelection index for menu 0, 1 or 2. The
	 * on-screen row is the selection minus the row's first value, so selection 6 is the second
	 * line ("Draw:") of the options menu. Up and Down wrap inside the range.
	 */
	private static final byte MENU_MINMAX[][] = { {0,4},{5,8},{9,13} };
	/**
	 * The low nibble of a value is the rank, 1 to 13, and bits 0x30 are the suit index 0 to 3. Bit
	 * 0x10 separates suits 0 and 2 from suits 1 and 3, and CanMoveCard uses it as the colour. The
	 * value minus 1 is the sheet cell CardPaint draws, so 36 (suit 2, rank 4) is cell 35: column
	 * 3, row 2.
	 */
	private static final byte CARDSET[]= { // card indices in cardset.PNG, one row of 13 ranks per suit
					1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12, 13,
					17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
					33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45,
					49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61 
	};
	/**
	 * Indexed by (mFrameCount>>2)&7, so each entry is held for 4 frames. The idle hand rises one
	 * pixel for 12 frames out of every 32.
	 */
	private static final byte HAND_JITTER[][] = { {0,0},{0,0},{0,-1},{0,-1},{0,-1},{0,0},{0,0},{0,0} };

	// Game variables
	private static byte    mGameState = 0;
	private static Image   mImageSplash = null, mImageSplashEyes = null, mImageSplashStar = null;
	private static Image   mImageWinBkg = null, mImageLoseBkg = null, mImageWinAllSuitsBkg = null, 
			mImageCashOutOrBetAgainBkg = null, mImageHelp = null, mImageGameloft = null; 
	private static Image[] mImageSpriteBnk = null;
	private static Image   mImageCardSet = null, mImageBackGround = null, mImageScoring = null, mImageDealAgain = null;
	public  static byte[][] mSpriteBnk = null;
	/**
	 * mImage is the frame buffer every draw goes to. mImageBackup keeps the last board or menu
	 * drawn without the hand or other moving parts, so copying it back erases the previous frame's
	 * hand.
	 */
	private static Image   mImage = null, mImageBackup = null;
	private static Graphics mGraphics = null, mGraphicsBackup = null;
	private static DirectGraphics mDirectGraphics = null;
	private static cGameMIDlet mGameMIDlet = null;
	private static byte	mMenuSelection;
	/**
	 * True for each of the 52 CARDSET indices not yet dealt; NextCard clears them one by one
	 * during the deal.
	 */
	private static boolean[]  mCardSetAvailable;
	/**
	 * The flag byte uses bit 1 for present and bit 2 for face up, so 3 means a face-up card.
	 * Face-down cards fill the low slots and face-up cards follow them, with the most recently
	 * turned card at the lowest face-up slot.
	 */
	public  static byte[][]   mDeck;
	/**
	 * Row 0 of a column is its deepest card; rows fill upward and the highest present row is the
	 * top card. Suit pile row k holds rank k+1, so a present row 12 means the king is placed,
	 * which is what every win check tests.
	 */
	public  static byte[][][] mStack, mSuit;
	/**
	 * Cards held by the hand. Slot 0 is the deepest, highest-ranked card of the held run;
	 * CanMoveCard tests it and it is put down first. Fourteen slots hold a 13-card run plus the
	 * slot DropOneCardAnim reads while shifting.
	 */
	private static byte[] 	  mCardToMove;
	private static Random	  mRand = null;
	/**
	 * Number of entries still true in mCardSetAvailable; NextCard draws its random position below
	 * it.
	 */
	private static byte       mCardsLeft;
	private static int 	      mFrameCount;
	/**
	 * mAnimCount is the per-state frame countdown: frames run from the value SetGameState sets
	 * down to 0, and paint leaves the state once it is negative. mAnimTotal is the start value for
	 * animations that work from elapsed frames. mWaitFrame counts idle frames since the last key
	 * press.
	 */
	private static int 	      mAnimTotal, mAnimCount, mWaitFrame;	
	/**
	 * mNbCardToTurn is how many cards of the current draw are still to flip. mTurningLastCard and
	 * mTurningBackDeck make DeckPaint show an empty face-down pile during a flip. mDrawCardRequest
	 * holds a draw until the hand reaches the deck. mColorToTurn is the colour bit choosing the
	 * flip sprite row.
	 */
	private static byte       mColorToTurn, mNbCardToTurn, mTurningLastCard, mTurningBackDeck,
										  mDrawCardRequest;
	/**
	 * Pile to repaint in the next BoardPaint, in the shared pile code: -1 none, 0 to 6 a column, 7
	 * the deck, (suit<<4)+8 a suit pile. Callers set it, paint, then put it back to -1.
	 */
	private static byte       mDirtyPile, mDirtyBoardBkg;
	public  static byte       mDirtyScore, mDirtyTimer;
	/**
	 * When 1, BoardPaint draws the hand and any held cards after saving the backup. Animation
	 * frames clear it when they draw the hand sprite themselves.
	 */
	private static byte	  	  mDirtyHand;
	private static byte	 	  mDirtyCroupier;
/**
 * Also the column, 13 pixels wide, of the croupier picture in sprite bank 1.
 */
private static  byte       mCurrentCroupier;
/**
 * Frames left for the happy or angry face; paint returns the croupier to normal once it goes
 * negative.
 */
private static  byte       mCroupierFrameCount;
private static  byte       mNbCardToMove;
/**
 * Set when the card being picked or put back is the last face-up card of its column. The pick and
 * put-back animations then move the hand 5 extra pixels per frame.
 */
private static  byte	  	  mTakingLastCardOfStack;
/**
 * When 1, SetGameState(GS_RUNNING) repeats the take or drop instead of resting, so one key moves a
 * whole run one card at a time.
 */
private static  byte       mTakeAll;
/**
 * Pile the hand currently points at, updated when a hand glide ends. It is not where held cards
 * came from (that is mOrigPileOfMovingCard). -1 is the resting spot at (24,1).
 */
private static  byte	      mOrigPile;
private static  byte	 	  mDestPile;
private static  int	      mOrigCardX;
private static  int	      mOrigCardY;
private static  int	      mDestCardX;
private static  int	      mDestCardY;
private static  byte	 	  mCardToTurnIdx;
/**
 * Hand sprite position in buffer pixels. mOrigHand and mDestHand are the start and end of the
 * current MoveHand glide.
 */
private static  int	      mCurrentHandX;
private static  int	      mCurrentHandY;
private static  int	      mJitterX;
private static  int	      mJitterY;
private static  int	      mOrigHandX;
private static  int	      mOrigHandY;
private static  int	      mDestHandX;
private static  int	      mDestHandY;
/**
 * Pile the held cards were taken from; DropCardAnim clears it to -1 when they land.
 */
private static  byte	  	  mOrigPileOfMovingCard;
/**
 * Number of fanned face-up deck cards DeckPaint last drew; MoveHand reads it to decide where the
 * hand may go.
 */
private static  byte       mVisibleOnDeck;
/**
 * 1 when the hand points at the face-down pile of the deck, 0 when it points at the fanned face-up
 * cards.
 */
private static  byte       mHandOnDraw;

/**
 * Standard points never go below 0 after penalties. Vegas dollars can be negative, since each deal
 * costs 52.
 */
public  static  int           mScore;
private static  int           mScoreTemp;
private static  byte          mScoreWidth;
public  static  int           mTimer;
/**
 * Turn-backs done this deal in Vegas scoring; Vegas with draw 3 allows two.
 */
public  static  byte          mTurnedDeck;
		
private static  byte    	  mDirtyMenuBkg, mDirtyMenuContent;
/**
 * Bit flags for Vegas scoring, deck turn-back, timer, draw 3 and sound. The whole byte is copied
 * into each high-score entry.
 */
public  static  byte          mMode;
/**
 * mInMenu at 0 makes the next request for the menu start a new deal instead.
 */
private static  byte          mCurrentMenu, mCurrentHelpScreen, mInMenu; // 0 - Main; 1 - options; 2 - help
private static  String	  mMenuString;
public  static  String[]      mHighScoreName = null;
public  static  int[] 	  mHighScoreValue = null;
public  static  byte[]	  mHighScoreMode = null;
/**
 * Table row of a score whose name is being entered, or -1.
 */
public  static  byte		  mHighScoreIdx;
public  static  byte		  mHighScoreNameCurrentChar;

public  static  byte	   	  mFirstLaunch = 0;
public  static  byte	   	  mbDisableResume = 0;
	
/**
 * At 1, CanMoveCard skips the rank, suit and colour tests but not the column capacity test.
 */
private static  byte	   	  mCheat = 0;

	/**
	 * Set while paint runs, so run() does not queue further repaints meanwhile.
	 */
	boolean painting = false;
	/**
	 * Current picture, 0 to 2, for each of the four splash stars.
	 */
	byte[]  nSpriteSplashStarPos = new byte[4];
	/**
	 * Face-up deck cards shown fanned, 0 to 3.
	 */
	static byte    mNbFannedCards;
	static boolean mOverrideIncFannedCard;
	/**
	 * mDestPile saved by MoveCardToSuit and restored when the flick animation lands, so the hand
	 * still points at where it was.
	 */
	byte    iOldDest;
	int     mOrigCardPosX;
	int     mOrigCardPosY;
	int     mCurrCardPosX;
	int     mCurrCardPosY;
	int     mDestCardPosX;
	int     mDestCardPosY;
	/**
	 * Per-frame step of the flying card in MoveCardToSuitAnim, set on its first frame.
	 */
	int     mCardIncX;
	int     mCardIncY;
	int     mFlickAnimCurrFrame;
	/**
	 * Chosen when the card leaves its column. When false, the later flick frames lift the hand one
	 * or two extra pixels each.
	 */
	boolean mFlickHandReturnsToOrigin;

	/**
	 * Must run once; the thread started here drives every frame through run().
	 */
	public void Init(cGameMIDlet myMIDlet)
	{		
		mGameMIDlet = myMIDlet;		
		new Thread(this).start();
	}
	
	public void run()
	{ 			
		if (!cGameMIDlet.bSuspended)
		{
			// repaint only queues a paint, so checking painting keeps at most one paint request
			// pending. Thread.yield leaves time for key events between passes.
			while (mGameState != GameConstants.GS_QUIT) // until exit
			{
				Thread.yield();
				if (!painting)
					repaint();			 
			}
		}
		// Reached after GS_QUIT, or at once if the MIDlet was suspended when the thread started.
		cGameMIDlet.quitApp();
	}
	
	// Load resources step by step while the splash is shown
	
	public void Load()
	{
		// Called on each loading frame while mAnimCount counts from 7 down to 0, so each branch
		// runs on exactly one frame. The first branch must create mImage and its Graphics, because
		// paint draws the splash into them right after Load returns. A failed image load is only
		// caught, leaving that image null.
		if (mAnimCount == mAnimTotal)
		{
			mImage  = Image.createImage(96, 65);
			mGraphics = mImage.getGraphics();
			// SpritePaint draws through this DirectGraphics, which wraps mGraphics.
			mDirectGraphics = DirectUtils.getDirectGraphics(mGraphics);
			mImageSpriteBnk = new Image[2];
			
			try{			
				mImageSplash = Image.createImage("/res/splash.png");
				mImageSplashEyes = Image.createImage("/res/eyes.png");
				mImageSplashStar = Image.createImage("/res/star.png");
				mImageSpriteBnk[0] = Image.createImage("/res/sprite-bnk0.png");
				mImageCardSet = Image.createImage("/res/cardset.PNG");
			}
			catch (Exception e)
			{e.printStackTrace();}
		}
		else if (mAnimCount == mAnimTotal-1) 
		{
			mGameMIDlet.SpriteLoad(); 
		}
		else if (mAnimCount == mAnimTotal-2) 		
		{
			try{			
				mImageSpriteBnk[1] = Image.createImage("/res/sprite-bnk1.png"); 
				mImageBackGround = Image.createImage("/res/background.PNG");
			}
			catch (Exception e) {}
		}
		else if ((mAnimCount == mAnimTotal-3) || (mAnimCount == mAnimTotal - 4)){}		
		else if (mAnimCount == mAnimTotal-5)
		{
			try{
				mImageCashOutOrBetAgainBkg = Image.createImage("/res/cooba-bkg.png");
			}
			catch (Exception e) {}
		}
		else if (mAnimCount == mAnimTotal-6){}
		else if (mAnimCount == mAnimTotal-7)
		{
			// Board arrays are created only on the last loading frame, so nothing that indexes
			// mStack, mSuit or mDeck can run before loading ends.
			mCardSetAvailable = new boolean[52];
			mStack = new byte[7][18][2]; // 7 stacks; 18 rows; 1 byte - option, 2 byte - value
			mSuit = new byte[4][13][2]; // 4 suits; 13 rows; 1 byte - option, 2 byte - value
			mDeck = new byte[24][2];          // 24 rows; 1 byte - option, 2 byte - value
			mCardToMove = new byte[14];
			mFrameCount = 0;			
			
			mImageBackup = Image.createImage(96, 65);
			mGraphicsBackup = mImageBackup.getGraphics();
			
			// Slots 0 to 2 form the Vegas table and slots 3 to 5 the standard table, each sorted
			// highest first.
			mHighScoreName = new String[6]; // vegas + regular
			mHighScoreValue = new int[6];
			mHighScoreMode = new byte[6];
			cGameMIDlet.mCharBuffer = new char[3];
			
			mGameMIDlet.InitSaveGame();
			mGameMIDlet.SaveGameRead((byte)3);
			
			// The hand starts at the resting spot with no name entry pending. mInMenu at 1 makes
			// the first menu request show the menu instead of dealing.
			mOrigPile = -1;
			mDestPile = -1;
			mCurrentHandX = 24;
			mCurrentHandY = 1;
			mHighScoreIdx = -1;
			mInMenu = 1;
			mGameMIDlet.SoundLoad();
		}
	}
			
	/**
	 * Dispatches on the current state. During play, digit keys move the hand and the soft keys, 5,
	 * 0, #, * and the arrows take, drop, draw or open menus; other states handle menu, name-entry
	 * and help navigation. Keys arriving during animations still act, except while a card flicks
	 * to its suit.
	 */
	protected void keyPressed (int keyCode)	
	{
		switch (mGameState)
		{
			case GameConstants.GS_LOADED:  // splash
			case 26: // time limited version warning
				if (keyCode == GameConstants.KEY_MENUR) 
				{
					// Dropping the splash images and mRand frees them; the deal creates a new
					// Random.
					SetGameState(GameConstants.GS_MENU);
					mImageSplash = null;
					mImageSplashEyes = null;
					mImageSplashStar = null;
					mRand = null;
				} 
				break;
				
			case GameConstants.GS_RUNNING: // playing
				// Any key in play resets the idle counter and puts the croupier back to the normal
				// face.
				mWaitFrame = 0;
				if (mCurrentCroupier != GameConstants.CROUPIERSTATE_NORMAL) SetCroupier(GameConstants.CROUPIERSTATE_NORMAL);					 
				switch (keyCode)
				{
					case GameConstants.KEY_MENUR: // right soft key: menu
						// The menu and redeal open only with an empty hand, so no cards are left
						// stranded in mCardToMove.
						if (mNbCardToMove == 0)
						{
							mInMenu = 1;
							SetGameState(GameConstants.GS_MENU);   
							mGameMIDlet.SaveGameWrite((byte)1);						
						}
						break;
					case GameConstants.KEY_MENUL: // left soft key: deal again
						if (mNbCardToMove == 0) SetGameState(GameConstants.GS_CONFIRM_REDEAL);						
						break;
					case GameConstants.KEY_DOWN: // down
						// Down only puts a card back when the hand is over the column the held
						// cards came from.
						if ((mOrigPile >= 0) && (mOrigPile <= 6) && (mOrigPile == mOrigPileOfMovingCard)) SelectMoreOfStack(false);
						break;
					case GameConstants.KEY_UP: // up
					case 42: // '*'
						// Over the source column, Up takes one more card. Over any column with an
						// empty hand, it starts a take-all chain that SetGameState keeps going
						// until the last face-up card.
						if ((mOrigPile >= 0) && (mOrigPile <= 6))
						{
							if (mOrigPile == mOrigPileOfMovingCard) SelectMoreOfStack(true);
							else if (mNbCardToMove == 0) { mTakeAll=1; TakeCard(); }
						}
						break;
					case 35: // '#'
						// # first tries to flick the pointed card to its suit. Otherwise, with
						// cards held, it puts one back on the source column or tries to drop on
						// the pointed one.
						if (MoveCardToSuit()) return;
						else if (mNbCardToMove != 0)
						{
							if ((mOrigPile >= 0) && (mOrigPile <= 6) && (mOrigPile == mOrigPileOfMovingCard)) SelectMoreOfStack(false);
							else if ((mOrigPile >= 0) && (mOrigPile <= 6) && (mOrigPile != mOrigPileOfMovingCard)) TakeCard();							
							return;
						}
						break;
					case 48: // '0': draw
						if (mNbCardToMove == 0)
						{
							// MoveHand only sets the glide; the draw itself runs from SetGameState
							// when GS_MOVEHAND ends.
							mDrawCardRequest = 1;       // handled once the hand has reached the deck
							MoveHand((byte)6);
						}
						break;
					// Keys 1 to 9 form a grid over the board: 1 deck, 2 up, 3 suits, 4 left, 6
					// right, 7 first non-empty column from the left, 8 column 3, 9 first non-empty
					// column from the right.
					case 49:
						MoveHand((byte)6);
						break;
					case 50:
						MoveHand((byte)0);
						break;
					case 51:
						MoveHand((byte)7);
						break;
					case 52:
						MoveHand((byte)1);
						break;
					case 53: // '5': take / drop / draw
						if ((mOrigPile == 7) && (mHandOnDraw == 1)) 
						{
							// The -1 that NewDeal sets becomes 0 on the first draw or take in
							// timer mode.
							if (((mMode & GameConstants.MODE_TIMER) != 0) && (mTimer < 0)) mTimer = 0;	
							DrawNextFromDeck();
						}
						else if (mOrigPile != -1) 
						{
							if (((mMode & GameConstants.MODE_TIMER) != 0) && (mTimer < 0)) mTimer = 0;							
							TakeCard();
						}
						break;
					case 54:
						MoveHand((byte)2);
						break;
					case 55:
						MoveHand((byte)4);
						break;
					case 56:						
						MoveHand((byte)3);
						break;
					case 57:
						MoveHand((byte)5);
						break;
				}
				break;

			case GameConstants.GS_MENU:	 // menus		
				switch (keyCode)
				{
					case GameConstants.KEY_MENUR:
						switch (mMenuSelection)
						{
							case 0: // New Game
								mInMenu = 0;
								// Only mode bits 0xd must match the saved status, and the kings
								// test passes when any suit lacks its king. In that case the
								// running game is settled first: a Vegas gain or loss shows its
								// screen, and a standard score may enter the table. Because
								// mInMenu is 0, those screens end in a fresh deal when they return
								// to the menu.
								if (((mMode & 0xd) == (cGameMIDlet.mSaveStatusBuffer[0] & 0xd)) &&
									((((mSuit[0][12][0]&1)==0) || ((mSuit[1][12][0]&1)==0) ||
									 (((mSuit[2][12][0]&1)==0) || ((mSuit[3][12][0]&1)==0))))) // not a win state
								{									
									if (((mMode & GameConstants.MODE_VEGASSCORE) != 0) && (mScore>0)) SetGameState(GameConstants.GS_WIN);
									else if (((mMode & GameConstants.MODE_VEGASSCORE) != 0) && (mScore<0)) SetGameState(GameConstants.GS_LOSEVEGAS);
									else if ((mMode & GameConstants.MODE_VEGASSCORE) == 0) 
									{
										IsHighScore();
										if (mHighScoreIdx >= 0) SetGameState(GameConstants.GS_WIN);
										else NewDeal(true);
									}
									else NewDeal(true);
								}
								else
									NewDeal(true);
								break;
	
							case 1: // Resume
								// Resume is refused when mbDisableResume is 1, or when the mode
								// differs from the saved one, or when all four kings are placed.
								if (mbDisableResume == 1) break;
								if (((mMode & 0xd) == (cGameMIDlet.mSaveStatusBuffer[0] & 0xd))
									&& !(((mSuit[0][12][0]&1)!=0) && 
									     ((mSuit[1][12][0]&1)!=0) && 
									     ((mSuit[2][12][0]&1)!=0) && 
									     ((mSuit[3][12][0]&1)!=0))) 
								{
									ContinueGame();
								}						
								break;
	
							case 2: // Options
								// Jumps to the first index of the options range, which MENU_MINMAX
								// gives as 5 to 8.
								mMenuSelection=5;
								mCurrentMenu = 1;
								mDirtyMenuBkg = 1;
								break;
	
							case 3: // Help&HiScores
								mMenuSelection=11;
								mCurrentMenu = 2;
								mDirtyMenuBkg = 1;
								break;
	
							case 4: // Exit
								SetGameState(GameConstants.GS_QUIT);
								mGameMIDlet.destroyApp(false);
								break;
	
							case 5: // Scoring
								// Switching to Vegas clears deck turn-back and timer; switching
								// back to standard turns both on.
								if ((mMode & GameConstants.MODE_VEGASSCORE) != 0)
								{
									mMode &= ~GameConstants.MODE_VEGASSCORE; 
									mMode |= GameConstants.MODE_TURNDECK;
									mMode |= GameConstants.MODE_TIMER;
								}
								else
								{
									mMode |= GameConstants.MODE_VEGASSCORE;
									mMode &= ~GameConstants.MODE_TURNDECK;
									mMode &= ~GameConstants.MODE_TIMER;
								}
								mDirtyMenuContent = 1;
								break;
	
							case 6: // Draw
								if ((mMode & GameConstants.MODE_DRAW3) != 0) mMode &= ~GameConstants.MODE_DRAW3;
								else mMode |= GameConstants.MODE_DRAW3;
								mDirtyMenuContent = 1;
								break;
	
							case 7: // Timer
								// The timer cannot be toggled in Vegas, where the menu shows it as
								// N/A.
								if ((mMode & GameConstants.MODE_VEGASSCORE) != 0) break; // not available in Vegas
								if ((mMode & GameConstants.MODE_TIMER) != 0) mMode &= ~GameConstants.MODE_TIMER;
								else mMode |= GameConstants.MODE_TIMER;
								mDirtyMenuContent = 1;
								break;
								
							case 8: // Sound
								if ((mMode & GameConstants.MODE_SOUND) != 0) mMode &= ~GameConstants.MODE_SOUND;
								else mMode |= GameConstants.MODE_SOUND;
								mDirtyMenuContent = 1;
								break;
								
							case 9:		// HiScores Vegas
								mCurrentMenu = 3;
								SetGameState(GameConstants.GS_HIGHSCOREVIEW);
								break;
								
							case 10:		// HiScores Std
								mCurrentMenu = 4;
								SetGameState(GameConstants.GS_HIGHSCOREVIEW); 
								break;
							
							case 11:		// How to Play
								mCurrentMenu = 5;
								SetGameState(GameConstants.GS_HELPPLAYING);
								break;
								
							case 12:		// Rules&Scoring
								mCurrentMenu = 6;
								SetGameState(GameConstants.GS_HELPRULES);
								break;
							case 13:		// About							
								mCurrentMenu = 7;
								SetGameState(GameConstants.GS_HELPABOUT);								
								break;							
						}
						break;
	
					case GameConstants.KEY_MENUL: // back to main menu
						mMenuSelection = 0;
						mCurrentMenu = 0;
						mDirtyMenuBkg = 1;
						break;
					
					case GameConstants.KEY_DOWN:
						// Wraps within the current menu's range; for the main menu, Down on 4 goes
						// to 0.
						if (mMenuSelection==MENU_MINMAX[mCurrentMenu][1]) mMenuSelection=MENU_MINMAX[mCurrentMenu][0];
						else mMenuSelection++;
						mDirtyMenuContent = 1;
						break;
	
					case GameConstants.KEY_UP:
						if (mMenuSelection==MENU_MINMAX[mCurrentMenu][0]) mMenuSelection=MENU_MINMAX[mCurrentMenu][1];
						else mMenuSelection--;
						mDirtyMenuContent = 1;
						break;
				}
				break;

			case GameConstants.GS_WIN:
			case GameConstants.GS_WINALLSUITS:
			case GameConstants.GS_LOSEVEGAS:
				// Setting the countdown to 0 skips to the last animation frame, after which paint
				// moves on.
				if (keyCode == GameConstants.KEY_MENUR) mAnimCount = 0;
				break;

			case GameConstants.GS_HIGHSCOREVIEW: // high score tables
				 if (keyCode == GameConstants.KEY_MENUL) 
				{ 
					mImageScoring = null;
					SetGameState(GameConstants.GS_MENU); 
				}				
				break;
					
			case GameConstants.GS_HIGHSCOREGETNAME: // high score name entry
				switch (keyCode)
				{
					case GameConstants.KEY_MENUR:
						// Clearing the index stops the blinking edit and the bold row in the
						// table.
						mHighScoreIdx = -1;
						mImageScoring = null;
						mGameMIDlet.SaveGameWrite((byte)2);
						SetGameState(GameConstants.GS_MENU);
						break;
						
					case GameConstants.KEY_DOWN:
						// The cursor wraps over the three name letters, 0 to 2.
						mHighScoreNameCurrentChar++;
						if(mHighScoreNameCurrentChar > 2) mHighScoreNameCurrentChar = 0;						
						break;
					
					case GameConstants.KEY_UP:
						mHighScoreNameCurrentChar--;
						if(mHighScoreNameCurrentChar < 0) mHighScoreNameCurrentChar = 2;						
						break;
				
					case 50:
					case 51:
					case 52:
					case 53:
					case 54:
					case 55:
					case 56:
					case 57:
						// Only keys 2 to 9 reach GetHighScoreChar, which receives the raw key
						// code.
						mGameMIDlet.GetHighScoreChar(keyCode);
						break;
				}
				break;
																				
			case GameConstants.GS_CASHOUTORBETAGAIN: // cash out or bet again
				switch (keyCode)
				{
					case GameConstants.KEY_MENUR: // cash out
						// Cashing out offers a name entry only if the Vegas score places in the
						// table; otherwise the Vegas table is shown.
						IsHighScore();
						if (mHighScoreIdx >= 0) SetGameState(GameConstants.GS_HIGHSCOREGETNAME);
						else 
						{ 
							mCurrentMenu = 3; 
							mMenuSelection = 9;
							SetGameState(GameConstants.GS_HIGHSCOREVIEW); 
						}
						break;
					case GameConstants.KEY_MENUL: // bet again
						// NewDeal(false) subtracts another 52 from the current money instead of
						// resetting it.
						NewDeal(false);
						break;
				}
				break;

			case GameConstants.GS_HELPPLAYING: // how to play
				{
					if (keyCode == GameConstants.KEY_MENUL)
					{ 						
						mImageScoring = null;
						SetGameState(GameConstants.GS_MENU); 
					}					
					else if ((keyCode == GameConstants.KEY_DOWN) || (keyCode == GameConstants.KEY_UP)) // next/previous help screen
					{						
						// How to Play has two pages, 0 and 1; the index is clamped, not wrapped.
						if (keyCode == GameConstants.KEY_DOWN) mCurrentHelpScreen++;
						else mCurrentHelpScreen--;
						if (mCurrentHelpScreen > 1) mCurrentHelpScreen=1;
						if (mCurrentHelpScreen < 0) mCurrentHelpScreen=0;
						try{if (mCurrentHelpScreen < 1) mImageHelp = Image.createImage("/res/play-hlp.png");
						else mImageHelp = Image.createImage("/res/play-hlp1.png");
						}catch (Exception e) {}
						mDirtyMenuBkg = 1;
					}
				}
				break;
			case GameConstants.GS_HELPRULES: // rules & scoring
			case GameConstants.GS_HELPABOUT: // about
			{
				if (keyCode == GameConstants.KEY_MENUL){ SetGameState(GameConstants.GS_MENU); mImageGameloft = null; }
				else if ((keyCode == GameConstants.KEY_DOWN) || (keyCode == GameConstants.KEY_UP)) // next/previous help screen
				{
					if (keyCode == GameConstants.KEY_DOWN) mCurrentHelpScreen++;
					else mCurrentHelpScreen--;
					if (mGameState == GameConstants.GS_HELPRULES)
					{
						if (mCurrentHelpScreen > 4) mCurrentHelpScreen = 4;
						if (mCurrentHelpScreen < 0) mCurrentHelpScreen = 0;
						// Rules pages 0 and 1 load rule images; pages 2 to 4 load score images
						// numbered from 0.
						try{if (mCurrentHelpScreen < 2) mImageHelp = Image.createImage("/res/rule"+mCurrentHelpScreen+"-hlp.png");
						else mImageHelp = Image.createImage("/res/score"+(mCurrentHelpScreen-2)+"-hlp.png");}catch(Exception e){}
						mDirtyMenuBkg = 1;
					}
					else if (mGameState == GameConstants.GS_HELPABOUT)
					{
						if (mCurrentHelpScreen > 1) mCurrentHelpScreen = 1;
						if (mCurrentHelpScreen < 0) mCurrentHelpScreen = 0;
						try{if (mCurrentHelpScreen == 1) mImageHelp = Image.createImage("/res/about1.png");
						else mImageHelp = Image.createImage("/res/about0.png"); }catch(Exception e){}
						mDirtyMenuBkg = 1;
					}
				}
				break;
			}
			case 25: // exit screen
				// Any key on the exit screen quits.
				SetGameState(GameConstants.GS_QUIT);
				mGameMIDlet.destroyApp(true);
				return;

			case GameConstants.GS_CONFIRM_REDEAL: // deal again?
				switch (keyCode)
				{
				case GameConstants.KEY_MENUR:      // Ok
					mImageDealAgain = null;
					System.gc();
					if (mNbCardToMove == mNbCardToMove)
					{
						// This follows the same end-of-game routing as New Game, but a game that
						// neither wins Vegas money nor places redeals with NewDeal(false), so
						// Vegas money carries over.
						if (((mMode & GameConstants.MODE_VEGASSCORE) != 0) && (mScore>0)) SetGameState(GameConstants.GS_WIN);
						else if (((mMode & GameConstants.MODE_VEGASSCORE) != 0) && (mScore<0)) SetGameState(GameConstants.GS_LOSEVEGAS);
						else if ((mMode & GameConstants.MODE_VEGASSCORE) == 0) 
						{
							IsHighScore();
							if (mHighScoreIdx >= 0) SetGameState(GameConstants.GS_WIN);
							else NewDeal(false);
						}
						else NewDeal(false);
					}
					break;
				case GameConstants.KEY_MENUL:   // back to the game
					mImageDealAgain = null;
					System.gc();
					SetGameState(GameConstants.GS_RUNNING); 
					break;
				}
				break;
			case GameConstants.GS_MOVE_CARD_TO_SUIT:
				// Keys are ignored while a card flicks to its suit, because the flick owns
				// mCardToMove and mDestPile until it lands.
				return;
		}
	}

	/**
	 * Resets hand, selection and fan, charges the deal and starts GS_DEALING. NewDealAnim then
	 * shuffles and lays out the cards, one card or step per frame.
	 */
	private void NewDeal(boolean shuffle)
	{
		mFrameCount = 0;
		mAnimCount = -1;
		mOrigPile = -1;
		mDestPile = -1;
		mOrigPileOfMovingCard = -1;
		mCurrentHandX = 24;
		mCurrentHandY = 1;
		mNbFannedCards = 0;
		mNbCardToMove = 0;
		mTakingLastCardOfStack = 0;
		mDirtyBoardBkg = 1;
		mHandOnDraw = 0;
		mDrawCardRequest = 0; 
		mTurningBackDeck = 0;
		SetCroupier(GameConstants.CROUPIERSTATE_NORMAL);
		mDirtyCroupier = 1;		
		if ((mMode & GameConstants.MODE_SOUND) != 0)
			mGameMIDlet.SoundPlay(GameConstants.SND_TITRE); 
		if ((mMode & GameConstants.MODE_VEGASSCORE) == 0) mScore = 0;
		else 
		{
			// A fresh game starts at -52. A bet-again deal subtracts 52 from the money so far, so
			// 30 becomes -22.
			if (shuffle) mScore = -52;
			else mScore-=52; // next consecutive deal keeps the money
			mTurnedDeck = 0;
		}
		mDirtyScore = 1;
		// -1 shows as 0 and marks a clock that has not yet been started by a draw or take.
		mTimer = -1;
		if ((mMode & GameConstants.MODE_TIMER) != 0) mDirtyTimer = 1;
		else mDirtyTimer = 0;		 
		SetGameState(GameConstants.GS_DEALING);
	}

	/**
	 * Rebuilds the whole board from saved arrays. The first BoardPaint redraws the background,
	 * croupier, score and timer; each later one repaints one pile and saves the result to the
	 * backup, so the backup ends up holding the complete board.
	 */
	private void ContinueGame() // Paints all
	{
		mFrameCount = 0;
		mAnimCount = -1;
		mDirtyBoardBkg = 1;
		mDirtyScore = 1; 
		SetCroupier(GameConstants.CROUPIERSTATE_NORMAL);
		mDirtyCroupier = 1;		
		if ((mMode & GameConstants.MODE_TIMER) != 0) mDirtyTimer = 1;
		else mDirtyTimer = 0;
		BoardPaint(); // full paint
		for (int i=0; i<7; i++) 
		{
			mDirtyPile = (byte)i;
			BoardPaint();
		}
		for (int i=0; i<4; i++) 
		{
			// Suit pile codes 8, 24, 40 and 56; any of them makes BoardPaint repaint all four
			// suits.
			mDirtyPile = (byte)((i<<4) + 8);
			BoardPaint();
		}
		mDirtyPile = 7;
		BoardPaint();
		mDirtyPile = -1;
		mDirtyHand = 1;
		SetGameState(GameConstants.GS_RUNNING);
		// With a fan showing, the hand is sent over the deck so it ends above the face-up cards.
		if(mNbFannedCards > 0)
		{
			mOrigPile = 7;
			MoveHand((byte)0);
		}
	}

	private void SetCroupier(byte newState)
	{
		// Only a real change resets the counter and marks the croupier dirty. Happy and angry last
		// 30 frames, counted down in paint.
		if (newState != mCurrentCroupier)
		{
			// counter to animate croupier (only for certain croupier states)
			if ((newState == GameConstants.CROUPIERSTATE_ANGRY) || (newState == GameConstants.CROUPIERSTATE_HAPPY)) mCroupierFrameCount = 30;
			else mCroupierFrameCount = -1;
			
			// save new state
			mCurrentCroupier = newState;
			mDirtyCroupier = 1;
		}			
	}		
	
	/**
	 * Finds where the score ranks and inserts it at once, shifting lower rows down and dropping
	 * the last. Each call with a qualifying score adds an entry, so callers make one call per
	 * finished game.
	 */
	private void IsHighScore()
	{		
		int offset = 0;
		if ((mMode & GameConstants.MODE_VEGASSCORE) != 0) offset = 0; // vegas table
		else offset = 3;                  // standard table
		// A row is passed only while the score is at most its value, so ties rank below. Example:
		// table 100, 50, 20 with score 60 gives index 1; 50 moves to row 2 and 20 is dropped.
		for (mHighScoreIdx = 0; (mHighScoreIdx < 3) && (mScore <= mHighScoreValue[mHighScoreIdx+offset]); mHighScoreIdx++); // find position in table
		if (mHighScoreIdx == 3) mHighScoreIdx = -1; // not a high score
		else // insert
		{
			for (int j=2; j>mHighScoreIdx; j--)
			{
				mHighScoreValue[j+offset] = mHighScoreValue[j-1+offset];
				mHighScoreName[j+offset] = mHighScoreName[j-1+offset];
				mHighScoreMode[j+offset] = mHighScoreMode[j-1+offset];
			}
			mHighScoreValue[mHighScoreIdx+offset] = mScore;
			// Every new entry starts with the name AAA and the cursor on its first letter.
			mHighScoreName[mHighScoreIdx+offset] = "AAA";
			mHighScoreMode[mHighScoreIdx+offset] = mMode;
			mHighScoreNameCurrentChar = 0;
		}
	}
	
	// dir: 0 up, 1 left, 2 right, 3..5 stack shortcuts, 6 deck, 7 suits
	private void MoveHand(byte dir)
	{
		// The target starts as the current pile. Each direction overwrites it only when it finds
		// somewhere to go, so a blocked move still runs GS_MOVEHAND, with no travel.
		mDestPile = mOrigPile;
		switch (dir)
		{
			// From a column, Up goes to the suits when holding cards (retargeted below to the held
			// card's suit) or to the deck when empty-handed.
			case 0:
			{
				if (mOrigPile==-1);
				else if (mOrigPile<7)
				{
					if (mNbCardToMove>0) mDestPile = 8;         // drop to suit
					else mDestPile = 7;         // back to deck
				}
				break;
			}

			case 1:
			{
				if (mOrigPile==-1) mDestPile = 7;     // from NULL to deck
				else if (mOrigPile<7)
				{
					if (mNbCardToMove==0)
					{
						// Empty-handed, the hand skips empty columns and stays put if none remain
						// to the left. Holding, it steps to the adjacent column, wrapping from 0
						// to 6, since an empty column can take a king.
						int m=mOrigPile-1;
						while ((m>=0) && ((mStack[m][0][0]&1)==0)) m--;
						if (m>-1) mDestPile = (byte)m;
					}
					else 
					{
						mDestPile = (byte) (mOrigPile-1);
						if (mDestPile < 0) mDestPile = 6;
					}
				}
				else if (mOrigPile==7)
				{
					// Left at the deck moves onto the face-down pile with the same target pile.
					if (mNbCardToMove==0) mHandOnDraw = 1;
				}
				else  // from suit pile
				{
					if (mNbCardToMove==0)
					{
						// Left from a suit pile goes to the next non-empty suit to the left, or
						// back to the fanned deck cards when none is left.
						int m=(mOrigPile>>4)-1;
						while ((m>=0) && ((mSuit[m][0][0]&1)==0)) m--;
						if (m==-1)               // run out of piles
						{
							mHandOnDraw = 0;
							mDestPile = 7;
						}
						else mDestPile = (byte)((m<<4)+8);
					}
					else
					{
						mHandOnDraw = 0; 
						mDestPile = 7; 
					}
				}
				break;
			}

			case 2:
			{
				if (mOrigPile==-1)
				{
					// first non-empty suit pile
					if (mNbCardToMove==0)
					{
						// From the resting spot, Right goes to the first non-empty suit pile, if
						// any.
						int m=0;
						while ((m<=3) && ((mSuit[m][0][0]&1)==0)) m++;
						if (m<4) mDestPile = (byte)((m<<4)+8);
					}
				}
				else if (mOrigPile<7)
				{
					if (mNbCardToMove==0)
					{
						int m=mOrigPile+1;
						while ((m<=6) && ((mStack[m][0][0]&1)==0)) m++;
						if (m<7) mDestPile = (byte)m;
					}
					else 
					{
						mDestPile = (byte) (mOrigPile + 1);
						if (mDestPile > 6) mDestPile = 0;
					}
				}			
				else if (mOrigPile==7)
				{
					// On the face-down pile, Right first goes to the fanned cards if any are
					// shown, and only then to the suits.
					if (mHandOnDraw==1)
					{
						if (mVisibleOnDeck>0) { mHandOnDraw = 0; } // jump to the face-up cards
						else
						{
							// highest non-empty suit pile
							int m=3;
							while ((m>=0) && ((mSuit[m][0][0] & 1)==0)) m--;
							if (m>-1) mDestPile = (byte)((m<<4)+8);
						}
					}
					else											
					{
						// highest non-empty suit pile
						int m=3; 
						while ((m>=0) && ((mSuit[m][0][0] & 1)==0)) m--;
						// With no suit started, a single held card still targets code 8, which is
						// retargeted to its own suit below.
						if (m>-1) mDestPile = (byte)((m<<4)+8);						
						else if (mNbCardToMove == 1) mDestPile = 8;
					}
				}
				break;
			}

			case 3:
				{
					// Key 8 looks for a non-empty column from 3 rightward, then from 3 leftward.
					// Holding cards, it goes straight to column 3.
					if (mNbCardToMove==0)
					{
						int m=3;                 // first non-empty stack 3->6, then 3->0
						while ((m<=6) && ((mStack[m][0][0]&1)==0)) m++;
						if (m<7)
						{
							mDestPile = (byte)m;
						}
						else
						{
							m=3;
							while ((m>=0) && ((mStack[m][0][0]&1)==0)) m--;
							if (m>-1) mDestPile = (byte)m;
						}
					}
					else
					{
						mDestPile = 3;
					}
					break;
				}
			case 4:
				{
					if (mNbCardToMove==0)
					{
						int m=0;                 // first non-empty stack 0->6
						while ((m<=6) && ((mStack[m][0][0]&1)==0)) m++;
						if (m<7) mDestPile = (byte)m;
					}
					else
					{
						mDestPile = 0;
					}
					break;
				}
			case 5:
				{
					if (mNbCardToMove==0)
					{
						int m=6;                 // first non-empty stack 6->0
						while ((m>=0) && ((mStack[m][0][0]&1)==0)) m--;
						if (m>-1) mDestPile = (byte)m;
					}
					else
					{
						mDestPile = 6;
					}
					break;
				}
			case 6:
			{
				if (mNbCardToMove == 0)
				{
					mHandOnDraw = 1;
					mDestPile = 7;
				}
				break;
			}
			case 7:
			{
				if (mNbCardToMove>0)
				{
					mDestPile = 8;
				}
				else
				{
					// highest non-empty suit pile
					int m=3;
					while ((m>=0) && ((mSuit[m][0][0]&1)==0)) m--;
					if (m>-1) mDestPile = (byte)((m<<4)+8);
				}
				break;
			}
		}

		// An empty hand that arrives at the deck with no fan showing is put on the face-down pile.
		if ((mDestPile == 7) && (mVisibleOnDeck == 0) && (mNbCardToMove == 0)) mHandOnDraw = 1;
		
		// find X,Y coordinates
		if (mDestPile==-1) // NULL
		{
			mDestHandX = 24;
			mDestHandY = 1;
		}
		else if (mDestPile<7) // 0..6 (bottom piles)
		{
			// Columns start 12 pixels apart. The hand y starts at 23 and moves 2 pixels down per
			// face-down card.
			mDestHandX = 0+(mDestPile*12)+4;
			mDestHandY = 23;
			if ((mStack[mDestPile][0][0] & 1) != 0)
			{
				int j=0;
				while ((j<18) && ((mStack[mDestPile][j][0]&2) == 0) && ((mStack[mDestPile][j][0]&1) != 0))
				{
					mDestHandY+=2;
					j++;
				}
				// Adds 15 when at least two face-up cards show, or when one face-up card shows and
				// cards are held. Example: 2 face-down and 3 face-up cards give 27 + 15 = 42.
				if (((mStack[mDestPile][j+1][0] & 2) != 0) ||
				 (((mStack[mDestPile][j][0]&2) != 0) && (mNbCardToMove > 0)))
					mDestHandY+=15;                  
			}
			// An empty hand over a one-card column stays at the top position.
			if ((mNbCardToMove <= 0) && ((mStack[mDestPile][0][0] & 1) != 0) && ((mStack[mDestPile][1][0] & 1) == 0))
				mDestHandY=23;
		}
		else if (mDestPile == 7)      // deck (top left)
		{
			mDestHandX = 4;
			mDestHandY = 6;
			// Over the fan the hand sits past its last card: x = 16 + 6*(fan-1), so 28 for three
			// fanned cards.
			if (mHandOnDraw == 0) mDestHandX += 12 + (((mNbFannedCards > 0) ? (mNbFannedCards - 1) * 6 : 0)); // hand above the face-up cards
		}	
		else                     // suit pile (top right)
		{
			if (mNbCardToMove > 0)
			{
				// Held cards always aim at their own suit pile. Card 35 has suit 2, giving code 40
				// and hand x 64.
				mDestPile = (byte)((((mCardToMove[0] & 0x30) >> 4)<<4) + 8); // suit of selected card is the destination
			}
			mDestHandX = 36+(mDestPile>>4)*12+4;
			mDestHandY = 6;
		}
		// Holding cards shifts the hand 4 right and 2 down, so the cards fit under it.
		if (mNbCardToMove>0)
		{
			mDestHandX+= 4; 
			mDestHandY+= 2;
		}
		mOrigHandX = mCurrentHandX;
		mOrigHandY = mCurrentHandY;

		// There is one frame per 8 pixels of the longer axis. From (24,1) to an empty-hand column
		// 3 at (40,23): max(16,22)>>3 = 2, so frames 2, 1, 0. Under 8 pixels gives 0, a single
		// jump.
		mAnimTotal = Math.max(Math.abs(mDestHandX-mOrigHandX),Math.abs(mDestHandY-mOrigHandY))>>3;
		SetGameState(GameConstants.GS_MOVEHAND);
	}

	/**
	 * With an empty hand it picks the pointed card, or flips a face-down column top. With cards
	 * held it checks the target through CanMoveCard, which also scores the move, then drops one
	 * card or starts a card-by-card drop of the run.
	 */
	private void TakeCard()
	{
		if (mNbCardToMove == 0)              // select 1 card
		{
			if ((mOrigPile>=0) && (mOrigPile<=6) ) // from stack
			{
				int j = 17;
				while ((j>=0) && ((mStack[mOrigPile][j][0]&1)==0)) j--;
				// An empty stack or a turn-over ends an Up chain here, so no later pick continues it.
				if (j<0) { mTakeAll=0; return; } // no more cards
				if ((mStack[mOrigPile][j][0]&2) == 0) { mTakeAll=0; SetGameState(GameConstants.GS_TURNCARDFROMSTACK); }
				else SetGameState(GameConstants.GS_PICKCARD);
			}
			else SetGameState(GameConstants.GS_PICKCARD);
		}
		else
		if (CanMoveCard() > 0)
		{
			if (mNbCardToMove == 1)               // place 1 card
			{
				mTakeAll=0;
				SetGameState(GameConstants.GS_DROPCARD);
			}
			else                           // place more cards
			{
				// Scans the pointed column, which is the drop target. No face-up card there means
				// the first card drops into the lower hand position.
				int j=17; while ((j>-1) &&  ((mStack[mOrigPile][j][0]&2)==0)) j--;
				if (j<0) mTakingLastCardOfStack=1;
				mTakeAll=1;
				SetGameState(GameConstants.GS_DROPONECARD);
			}
		}
		else                                     // not allowed
		{
			SetGameState(GameConstants.GS_IMPOSSIBLEDROP);
		}
	}

	private void SelectMoreOfStack(boolean more)
	{
		// More means pick the next face-up card under the held ones; less means put the top held
		// card back.
		if (more)
		{
			if (mNbCardToMove < 1)
			{
				TakeCard();
			}
			else			     // select more of same stack
			{
				int j=17;
				while ((j>-1) && ((mStack[mOrigPile][j][0]&2)==0)) j--;
				if (j>=0)
				{
					// When the card about to be taken is the last face-up one in the column, the
					// take-all chain stops after it.
					if ((j==0) || ((mStack[mOrigPile][j-1][0]&2)==0))
					{
						mTakingLastCardOfStack = 1;
						mTakeAll=0;
					}
					SetGameState(GameConstants.GS_PICKONEMORECARD);
				}
				else
				{
					mTakeAll=0;
					SetGameState(GameConstants.GS_RUNNING);
				}
			}
		}
		else                          // less
		{
			// With one card held, "less" falls to TakeCard, which returns the card to its own
			// column, since CanMoveCard accepts the source pile as the target.
			if (mNbCardToMove > 1)             // put back 1 card
			{
				int j=17;
				while ((j>-1) && ((mStack[mOrigPile][j][0]&2)==0)) j--;
				if (j<0) mTakingLastCardOfStack = 1;
				mTakeAll=0;
				SetGameState(GameConstants.GS_DROPONECARD);
			}
			else
			{
				TakeCard();
			}
		}
	}


	/**
	 * Chooses between flipping more cards and turning the whole deck back. It only sets the state
	 * and counts; the animations change the flags. With an empty deck nothing starts.
	 */
	private void DrawNextFromDeck() 
	{
		mNbCardToTurn = 0;
		int n = 0;
		int i = 23;
		while ((i>-1) && ((mDeck[i][0]&1)==0)) i--;
		if (i>-1)
		{
			// The highest present card being face down means no card is face up at all.
			if ((mDeck[i][0] & 2) == 0) // top card on deck is face down: turn 1 or 3 cards
			{
				// The bound uses the masked draw-3 bit directly and gives 1 when it is clear. The
				// loop stops once index 0 is counted, so no more cards are turned than lie face
				// down.
				for (n=0; n<1+(mMode & GameConstants.MODE_DRAW3)*2; n++)
				{
					mNbCardToTurn++;
					if (i-n==0) break;
				}
				SetGameState(GameConstants.GS_TURNCARDFROMDECK);
			}
			else
			{
				while (((mDeck[i][0] & 2) != 0) && (--i>=0));
				// Having walked below the face-up block, i is the topmost face-down card.
				if (i>=0)
				{
					for (n=0; n<1+(mMode & GameConstants.MODE_DRAW3)*2; n++)
					{
						mNbCardToTurn++;
						if (i-n==0) break;
					}
					SetGameState(GameConstants.GS_TURNCARDFROMDECK);
				}
				else if (((mMode & GameConstants.MODE_TURNDECK) != 0) || (((mMode & GameConstants.MODE_VEGASSCORE) != 0) && ((mMode & GameConstants.MODE_DRAW3)!=0) && (mTurnedDeck < 2)))
				{
					// Turning back is allowed when turn-back mode is on, or in Vegas draw 3 before
					// the second turn-back. Standard scoring charges 20 points, never going below
					// 0.
					SetGameState(GameConstants.GS_TURNBACKDECK);
					if ((mMode & GameConstants.MODE_VEGASSCORE) == 0)
					{
						mScore-=20;
						if (mScore<0) mScore=0;
						mDirtyScore = 1;
					}
					else mTurnedDeck++;
				}
			}
		}
		// Cleared here too so DeckPaint shows the card back until a flip actually reaches the last
		// card.
		mTurningLastCard = 0;
	}

	/**
	 * Returns the number of held cards the target accepts, 0 for none. A legal move is scored at
	 * once, so call it only for a move that will really happen.
	 */
	private byte CanMoveCard() // returns the number of cards that can be moved
	{
		byte canMove = 0;
		// Putting cards back where they came from is always allowed and scores nothing.
		if (mDestPile == mOrigPileOfMovingCard) return mNbCardToMove;
		else if (mDestPile < 7)
		{
			int j = 17;
			while ((j>-1) && ((mStack[mDestPile][j][0] & 1)==0)) j--;
			if (j<0) // stack is empty (new card may only be king)
			{
				// Only a king, rank 13, may start an empty column.
				if ((mCardToMove[0]&0xf)==13) canMove = mNbCardToMove;
				else canMove=0;
			}
			else     // one less and other color
			{
				// The held deepest card must be one rank lower and differ in bit 0x10. Example: 20
				// (suit 1, rank 4) onto 37 (suit 2, rank 5) is accepted.
				if (((mCardToMove[0]&0xf)==(mStack[mDestPile][j][1]&0xf)-1) &&
						((mCardToMove[0] & 0x10) != (mStack[mDestPile][j][1] & 0x10))) canMove = mNbCardToMove;
				else canMove=0;
			}
			if (mCheat == 1) canMove = mNbCardToMove;
			// Example: top at row 15 and 3 held cards would need row 18, so the move is refused.
			if (j+mNbCardToMove > 17) canMove = 0; // a stack holds rows 0..17 only
			if (canMove>0)
			{
				// Standard: deck to column +5, suit to column -15 with a floor of 0. Vegas: suit
				// to column -5 dollars. Column-to-column moves score nothing.
				if (mOrigPileOfMovingCard == 7) // from deck
				{
					if ((mMode & GameConstants.MODE_VEGASSCORE) == 0) mScore+=5;
				}
				else if (mOrigPileOfMovingCard > 7)                     // from suit pile
				{
					if ((mMode & GameConstants.MODE_VEGASSCORE) == 0)
					{
						mScore-=15;
						if (mScore<0) mScore = 0;
					}
					else mScore-=5;
				}
				mDirtyScore = 1;
			}
		}
		else // suit pile
		{
			if (mDestPile == 7)
			{
				return 0;
			}
			else if (mNbCardToMove>1) return 0;
			// Only single cards go to a suit pile, and the deck is never a drop target from
			// elsewhere.
			int j = mDestPile >> 4;
			int m = 11;
			while ((m>-1) && ((mSuit[j][m][0] & 1)==0)) m--;
			if (m<0)     // suit is empty (new card may only be ace)
			{
				if ((mCardToMove[0] & 0xf)==1) canMove = mNbCardToMove;
			}
			else         // next card of the suit
			{
				// Values run in order within a suit, so only the value one above the pile top
				// fits: on 35, only 36.
				if (mCardToMove[0]==mSuit[j][m][1]+1) canMove = mNbCardToMove;
			}
			if (mCheat == 1) canMove=mNbCardToMove;
			if (canMove>0)
			{
				if ((mMode & GameConstants.MODE_VEGASSCORE) == 0) mScore+=10;
				else mScore+=5;
				mDirtyScore = 1;
			}
		}
		return canMove;
	}

	/**
	 * Moves linearly on integer steps from mOrigHand to mDestHand. mAnimCount above 0 implies
	 * mAnimTotal is positive, so the division is defined. The last frame snaps to the target and
	 * records it as the pointed pile.
	 */
	private void MoveHandAnim()
	{
		if (mAnimCount > 0)
		{
			mCurrentHandX = mOrigHandX+((mAnimTotal-mAnimCount)*(mDestHandX-mOrigHandX))/mAnimTotal;
			mCurrentHandY = mOrigHandY+((mAnimTotal-mAnimCount)*(mDestHandY-mOrigHandY))/mAnimTotal;
		}
		else
		{
			mCurrentHandX = mDestHandX;
			mCurrentHandY = mDestHandY;
			mOrigPile = mDestPile;
		}		
		mAnimCount--;
		BoardPaint();		
	}

	/**
	 * Runs frames 5 to 0. Frames 5 and 4 draw the reaching hand, frame 3 takes the card out of its
	 * pile into slot 0 of the hand, and frames 2 to 0 lower the hand with the card.
	 */
	private void PickCardAnim()
	{
		switch (mAnimCount)
		{
			case 0:
			{
				mCurrentHandX++;
				mCurrentHandY++;
				BoardPaint();
				// After a deck pick, the hand is realigned over the shrunken fan, or over the
				// face-down pile.
				if (mOrigPile == 7)
				{
					mCurrentHandX = 8;
					if (mHandOnDraw == 0)
					{
						mCurrentHandX += 12+(((mNbFannedCards>0)? (mNbFannedCards -1) * 6 : 0));
					}
				}
				break;
			}
			case 1:
			{
				mCurrentHandX++;
				mCurrentHandY++;
				BoardPaint();
				break;
			}
			case 2:
			{
				mCurrentHandY++;
				BoardPaint();
				break;
			}
			case 3:             // hand grab
			{
				if (mOrigPile<7) // picked from stack
				{
					int j = 17;
					while ((j>=0) && ((mStack[mOrigPile][j][0]&1)==0)) j--;
					// TakeCard has already checked that the column has a face-up top card.
					mCardToMove[0] = mStack[mOrigPile][j][1];
					mStack[mOrigPile][j][0]=0;
					mStack[mOrigPile][j][1]=0;
				}
				else if (mOrigPile>7)  // picked from suit pile
				{
					// Suit code 40 gives (40 & 0x30)>>4 = 2.
					int i = (mOrigPile & 0x30)>>4;
					for (int j=12; j>=0; --j)	// find last non empty item
					{
						if ((mSuit[i][j][0]&2)!=0)
						{
							mCardToMove[0] = mSuit[i][j][1];
							mSuit[i][j][0] = 0;
							mSuit[i][j][1] = 0;
							break;
						}
					}
				}
				else             // picked from deck
				{
					// Takes the lowest face-up slot, the latest turned card, and slides every
					// later slot down one, clearing slot 23.
					int i = 0;
					while ((i<24) && ((mDeck[i][0]&2)==0)) i++;
					mCardToMove[0] = mDeck[i][1];
					while (i<23)
					{
						mDeck[i][1] = mDeck[i+1][1];
						mDeck[i][0] = mDeck[i+1][0];
						i++;
					}
					mDeck[23][1] = 0;
					mDeck[23][0] = 0;
					decFannedCard();
				}
				// From here CanMoveCard sees the source as mOrigPileOfMovingCard, so returning the
				// card there is free.
				mOrigPileOfMovingCard = mOrigPile;
				mDirtyPile = mOrigPile;
				mCurrentHandY++;
				mDirtyHand=1;
				mNbCardToMove = 1;
				BoardPaint();
				mDirtyPile=-1;
				if ((mMode & GameConstants.MODE_SOUND) != 0)				
					mGameMIDlet.SoundPlay(GameConstants.SND_STACK); 
				break;
			}
			case 4:
			{
				BoardPaint();
				mCurrentHandX++;
				mCurrentHandY--;
				SpriteWithTransparencyPaint(61, mCurrentHandX, mCurrentHandY);
				break;
			}
			case 5:
			{
				mDirtyHand=0;
				BoardPaint();
				mCurrentHandX++;
				mCurrentHandY--;
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY);
				break;
			}
		}
		mAnimCount--;
	}

	private void DropCardAnim() 
	{
		// Runs frames 5 to 0. Frame 2 writes the held cards into the target and empties the hand;
		// the other frames only move the hand.
		switch (mAnimCount)
		{
			case 0:
			{
				mOrigPileOfMovingCard = -1;
				mCurrentHandX--;  
				mCurrentHandY++;
				BoardPaint(); 
				mDirtyPile = -1;
				break;
			}
			case 1:
			{
				mDirtyHand=1; 
				mCurrentHandX--;  
				mCurrentHandY++;
				BoardPaint();
				break;
			}
			case 2:             // hand drop
			{
				if (mDestPile < 7) // drop on a stack
				{
					int j=17;
					while ((j>-1) && ((mStack[mDestPile][j][0]&1)==0)) j--;
					for (int m=0; m<mNbCardToMove; m++)
					{
						// Slot 0 lands just above the current top, so the deepest held card
						// touches the column and the run keeps its order.
						mStack[mDestPile][j+1+m][0] = 3; // shown and face up
						mStack[mDestPile][j+1+m][1] = mCardToMove[m];
						mCardToMove[m] = 0;
					}
				}
				else if (mDestPile == 7) // back on the deck
				{
					// Shifts face-up deck cards up one slot, stopping at the top face-down card.
					// Example: face-down 0 to 9, face-up 10 to 12: slots 12, 11, 10 move up and
					// the card lands at 10, the top of the fan.
					int l;
					for (l = 23; l > 0; l--)
					{
						if ((mDeck[l-1][0]&1)!=0)
						{
							if ((mDeck[l-1][0]&2)==0) break; // stop below the face-up cards
							mDeck[l][1] = mDeck[l-1][1];
							mDeck[l][0] = mDeck[l-1][0];
						}
					}
					incFannedCard();
					mDeck[l][1] = mCardToMove[0];
					mDeck[l][0] = 3;
				}
				else                 // suit pile
				{
					// The suit comes from the card's own bits, not from mDestPile.
					int i = (mCardToMove[0] & 0x30)>>4;
					int m = 11;
					while ((m>-1) && ((mSuit[i][m][0]&1)==0)) m--;
					mSuit[i][m+1][0] = 3;
					mSuit[i][m+1][1] = mCardToMove[0];
					mDirtyScore = 1; 
				}
				mDirtyPile = mDestPile;
				mNbCardToMove = 0;
				mDirtyHand = 0;
				BoardPaint(); 
				mDirtyPile = -1;
				mCurrentHandY--;
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY);
				if ((mMode & GameConstants.MODE_SOUND) != 0)
					mGameMIDlet.SoundPlay(GameConstants.SND_DROPCARD); 
				break;
			}
			case 3:
			{
				mCurrentHandY--;  
				BoardPaint();
				break;
			}
			case 4:
			{
				mCurrentHandX--;  
				mCurrentHandY--;
				BoardPaint();
				break;
			}
			case 5:
			{
				mCurrentHandX--;  
				mCurrentHandY--;
				BoardPaint();
				break;
			}
		}
		mAnimCount--;
	}

	private void PickOneMoreCardAnim()
	{
		// Runs frames 7 to 0. Frame 2 moves the next face-up card into held slot 0 and shifts the
		// others up; the clipped paints show only a strip of the new card under the hand.
		switch (mAnimCount)
		{
			case 0:
			{
				mCurrentHandX++;
				mCurrentHandY+=2;
				BoardPaint();
				if (mTakingLastCardOfStack == 1)
				{
					mTakingLastCardOfStack = 0;
				}
				break;
			}
			case 1:
			{
				mCurrentHandX++;
				mCurrentHandY+=2;
				BoardPaint();
				break;
			}
			case 2:
			{
				// The new card is deeper in the column, so it becomes slot 0 and earlier cards
				// move up one place.
				for (int m=mNbCardToMove; m>0; m--) // shift the held cards to make room for the new one
				{
					mCardToMove[m] = mCardToMove[m-1];
				}
				int j = 17;
				while ((j>=0) && ((mStack[mOrigPile][j][0]&1)==0)) j--;
				mCardToMove[0] = mStack[mOrigPile][j][1];
				mStack[mOrigPile][j][0]=0;
				mStack[mOrigPile][j][1]=0;
				mNbCardToMove++;
				mDirtyHand=1;
				mDirtyPile = mOrigPile;
				mCurrentHandX-=4; 
				BoardPaint(); 
				mDirtyPile = -1;
				if ((mMode & GameConstants.MODE_SOUND) != 0)
					mGameMIDlet.SoundPlay(GameConstants.SND_STACK); 
				break;
			}
			case 3:
			{
				mCurrentHandX-=4;
				BoardPaint();
				// The 5-pixel clip shows only the edge of the card as it slides under the hand.
				mGraphics.setClip(mCurrentHandX-6+7,mCurrentHandY-4,5,16);
				CardPaint(mCardToMove[0]-1,mCurrentHandX-6,mCurrentHandY-4);
				mGraphics.setClip(0,0,97,66);
				SpriteWithTransparencyPaint(61, mCurrentHandX, mCurrentHandY);
				break;
			}
			case 4:
			{
				mDirtyHand=0;
				mCurrentHandX-=3; 
				mCurrentHandY--;
				BoardPaint(); 
				mGraphics.setClip(mCurrentHandX-6+3,mCurrentHandY-4,9,16);
				CardPaint(mCardToMove[0]-1,mCurrentHandX-6,mCurrentHandY-4);
				mGraphics.setClip(0,0,97,66);
				SpriteWithTransparencyPaint(61, mCurrentHandX, mCurrentHandY);
				break;
			}
			case 5:
			{
				mCurrentHandX+=3; 
				mCurrentHandY--;
				if (mTakingLastCardOfStack == 1) mCurrentHandY-=5; // if taking last card put hand higher
				BoardPaint();
				break;
			}
			case 6:
			{
				mCurrentHandX+=3; 
				mCurrentHandY--;
				if (mTakingLastCardOfStack == 1) mCurrentHandY-=5;
				BoardPaint();
				break;
			}
			case 7:
			{
				mCurrentHandX+=3; 
				mCurrentHandY--;
				if (mTakingLastCardOfStack == 1) mCurrentHandY-=5;
				BoardPaint();
				break;
			}
		}
		mAnimCount--;
	}

	/**
	 * Runs frames 6 to 0. Frame 4 puts held slot 0 back on the pointed column and shifts the rest
	 * down. When the last held card goes, SetGameState either continues the chain or rests.
	 */
	private void DropOneCardAnim() 
	{
		switch (mAnimCount)
		{
			case 0:
			{
				mCurrentHandX--;
				mCurrentHandY++;
				if (mTakingLastCardOfStack == 1) mCurrentHandY+=5;
				BoardPaint();
				if (mTakingLastCardOfStack == 1)
				{
					mTakingLastCardOfStack=0;
				}
				break;
			}
			case 1:
			{
				mCurrentHandX-=2; 
				mCurrentHandY++;
				if (mTakingLastCardOfStack == 1) mCurrentHandY+=5;
				BoardPaint();
				break;
			}
			case 2:
			{
				mDirtyHand=1;
				mCurrentHandX-=2; 
				mCurrentHandY+=2;
				if (mTakingLastCardOfStack == 1) mCurrentHandY+=5;
				BoardPaint();
				break;
			}
			case 3:
			{
				mCurrentHandX+=3;
				BoardPaint();
				mGraphics.setClip(mCurrentHandX-6+3,mCurrentHandY-4,9,16);
				CardPaint(mCardToMove[0]-1,mCurrentHandX-6,mCurrentHandY-4);
				mGraphics.setClip(0,0,97,66);
				SpriteWithTransparencyPaint(61, mCurrentHandX, mCurrentHandY);
				break;
			}
			case 4:                 // places the card onto the stack
			{
				int j=17;
				while ((j>=0) && ((mStack[mOrigPile][j][0]&1)==0)) j--;
				// Row j+1 is the free slot above the column's current top, or row 0 of an empty
				// column.
				mStack[mOrigPile][j+1][1] = mCardToMove[0];  // copy item to free spot
				mStack[mOrigPile][j+1][0] = 3;
				// Reads one slot past the last held card, which the 14-slot array allows for a
				// 13-card run.
				for (int m=0; m<mNbCardToMove; m++)              // remove it from the held cards
				{
					mCardToMove[m]=mCardToMove[m+1];
				}
				mNbCardToMove--;
				mDirtyHand=0;
				mDirtyPile = mOrigPile; 
				BoardPaint();
				mDirtyPile=-1; 
				mCurrentHandX+=4; 
				mGraphics.setClip(mCurrentHandX-6+7,mCurrentHandY-4,5,16);
				CardPaint(mCardToMove[0]-1,mCurrentHandX-6,mCurrentHandY-4);
				mGraphics.setClip(0,0,97,66);
				SpriteWithTransparencyPaint(61, mCurrentHandX, mCurrentHandY);
				if ((mMode & GameConstants.MODE_SOUND) != 0)
					mGameMIDlet.SoundPlay(GameConstants.SND_DROPCARD); 
				break;
			}
			case 5:
			{
				mCurrentHandX--;
				mCurrentHandY-=2;
				BoardPaint();  
				break;
			}
			case 6:
			{
				mCurrentHandX--;
				mCurrentHandY-=2;
				BoardPaint();  
				break;
			}
		}
		mAnimCount--;
	}

	// Blinks the hand when a card doesn't fit where it was dropped
	private void ImpossibleDropAnim() 
	{
		// The hand shows while (count>>1)&1 is 0, switching every two frames: shown at 16, hidden
		// at 15 and 14, shown at 13 and 12.
		mDirtyHand = (byte)(1 - ((mAnimCount>>1)&1));
		BoardPaint();
		mAnimCount--;
	}

	/**
	 * Runs frames 40 to 0 and uses the elapsed count mAnimTotal - mAnimCount to pick a column.
	 * Frame 40 resets everything and deals row 0 of column 0. Frames 39 to 13 deal the rest row by
	 * row, so column k gets k+1 cards. Frame 12 fills the 24-card deck, 11 to 5 turn each column's
	 * top face up, and 4 to 0 repaint the deck and suit piles.
	 */
	private void NewDealAnim() 
	{
		switch (mAnimCount)
		{
			case 0:
			case 1:
			case 2:
			case 3:                 // suit piles
			{
				// Frame 3 gives elapsed 37, so suit 0 (code 8); frame 0 gives suit 3 (code 56).
				mDirtyPile = (byte)(((mAnimTotal-mAnimCount-37)<<4)+8);
				break;
			}
			case 4:                 // deck
			{
				mDirtyPile = 7;
				break;
			}

			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:                 // turn the top card of each stack
			{
				// Frame 11 has elapsed 29, so column 0 row 0; frame 5 turns column 6 row 6. Column
				// k's top is row k.
				mStack[mAnimTotal-mAnimCount-29][mAnimTotal-mAnimCount-29][0]|=2;
				mDirtyPile = (byte)(mAnimTotal-mAnimCount-29);
				break;
			}

			case 12:                 // remaining cards go to the deck
			{
				// 28 cards were dealt, so the deck receives exactly the 24 that remain.
				for (int j=0; j<24; j++)
				{
					mDeck[j][1] = CARDSET[NextCard()];
					mDeck[j][0] = 1;
				}
				// Dropping the generator here means a deal must start at frame 40 to recreate it.
				mRand = null;
				mDirtyPile = 8;
				break;
			}

			case 13:                 // stack 6, 7th card
			{
				mStack[6][6][0]=1;
				mStack[6][6][1] = CARDSET[NextCard()];
				mDirtyPile = 6;
				break;
			}
			case 14:
			case 15:
			{
				mStack[mAnimTotal-mAnimCount-20][5][0]=1;
				mStack[mAnimTotal-mAnimCount-20][5][1] = CARDSET[NextCard()];
				mDirtyPile = (byte)(mAnimTotal-mAnimCount-20);
				break;
			}
			case 16:
			case 17:
			case 18:
			{
				mStack[mAnimTotal-mAnimCount-18][4][0]=1;
				mStack[mAnimTotal-mAnimCount-18][4][1] = CARDSET[NextCard()];
				mDirtyPile = (byte)(mAnimTotal-mAnimCount-18);
				break;
			}
			case 19:
			case 20:
			case 21:
			case 22:
			{
				mStack[mAnimTotal-mAnimCount-15][3][0]=1;
				mStack[mAnimTotal-mAnimCount-15][3][1] = CARDSET[NextCard()];
				mDirtyPile = (byte)(mAnimTotal-mAnimCount-15);
				break;
			}
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			{
				mStack[mAnimTotal-mAnimCount-11][2][0]=1;
				mStack[mAnimTotal-mAnimCount-11][2][1] = CARDSET[NextCard()];
				mDirtyPile = (byte)(mAnimTotal-mAnimCount-11);
				break;
			}
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			{
				mStack[mAnimTotal-mAnimCount-6][1][0]=1;
				mStack[mAnimTotal-mAnimCount-6][1][1] = CARDSET[NextCard()];
				mDirtyPile = (byte)(mAnimTotal-mAnimCount-6);
				break;
			}
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			{
				// Frame 39 has elapsed 1, so column 1. Together with frame 40, row 0 covers
				// columns 0 to 6.
				mStack[mAnimTotal-mAnimCount][0][0]=1;
				mStack[mAnimTotal-mAnimCount][0][1] = CARDSET[NextCard()];
				mDirtyPile = (byte)(mAnimTotal-mAnimCount);
				break;
			}

			case 40:                 // initialize some vars
			{
				for (int j=0; j<52; j++)
				{
					mCardSetAvailable[j] = true;
				}
				// The generator is seeded from the clock, so each deal differs.
				mRand = new Random(System.currentTimeMillis());
				mCardsLeft = 52;

				// clear variables
				for (int j=0; j<7; j++)
				{
					for (int row=0; row<18; row++)
					{
						mStack[j][row][1] = 0;
						mStack[j][row][0] = 0;
					}
				}
				for (int j=0; j<4; j++)
				{
					for (int k1=0; k1<13; k1++)
					{
						mSuit[j][k1][1] = 0;
						mSuit[j][k1][0] = 0;
					}
				}
				for (int j=0; j<24; j++)
				{
					mDeck[j][1] = 0;
					mDeck[j][0] = 0;
				}
				mStack[0][0][0]=1;
				mStack[0][0][1] = CARDSET[NextCard()];
				mDirtyPile = 0;
				mDirtyHand=0;
				break;
			}
		}
		BoardPaint();
		mAnimCount--;
	}

	// picks a random card among the ones still available
	private int NextCard()
	{
		// Counts still-available cards until it reaches the r-th one and returns its CARDSET
		// index. Example: with 52 left and r = 5, index 5 is returned and 51 remain.
		int r = Math.abs(mRand.nextInt()) % mCardsLeft;
		int n = -1;
		for (int i=0; i<52; i++)
		{
			if (mCardSetAvailable[i])
			{
				n++;
				if (r==n)
				{
					mCardSetAvailable[i] = false;         // mark as taken
					mCardsLeft--;
					return i;
				}
			}
		}
	// Reached only when no card is available.
	return -1;
	}

	private void paintSplashEyes()
	{
		// The closed-eyes cell at x 0 is drawn only when the random int is a multiple of 10.
		if ((mRand.nextInt() % 10) == 0)
		{
			SpritePaint(mImageSplashEyes,6,10,21,12,0,0);
		}
		else
		{
			SpritePaint(mImageSplashEyes,6,10,21,12,21,0);
		}
	}
	
	private void paintSplashStars()
	{
		// New star pictures are chosen every 4th frame, so each star holds its look for 4 frames.
		if ((mFrameCount%4) == 0) // animate only every 4th frame
		{
			for (int j=0; j<4; j++) nSpriteSplashStarPos[j] = (byte)(Math.abs(mRand.nextInt()) % 3);
		}
		for (int j=0; j<4; j++)
		{
			SpritePaint(mImageSplashStar,GameConstants.SPLASH_STAR_LEFT[j],GameConstants.SPLASH_STAR_TOP[j],9,9,9*nSpriteSplashStarPos[j],0);
		}
	}

	/**
	 * Runs exactly one frame of the current state into mImage. It then advances the frame counter
	 * and copies mImage onto the screen graphics. States whose animation has ended choose the next
	 * state here.
	 */
	public void paint(Graphics graphics) 
	{
		painting  = true;
		
		switch (mGameState) 
		{
			case GameConstants.GS_LOADED: // splash
				SpritePaint(mImageSplash,0,0,96,65,0,0);
					paintSplashEyes();paintSplashStars();
					// The prompt panel shows for 8 frames, then hides for 8.
					if (((mFrameCount>>3) & 1) == 0) // blinking panel
					{						
						mGraphics.setColor(32,32,128);						
						mGraphics.fillRect(75,53,20,7);						
						mGraphics.setColor(0,192,192);
						mGraphics.drawRect(75,53,20,7);
						SpritePaint(mImageSpriteBnk[0],77,55,17,4,73,36);
						SpritePaint(mImageSpriteBnk[0],89,61,7,4,90,58);
					}
				break;

			case GameConstants.GS_RUNNING: // playing
				if ((mMode & GameConstants.MODE_TIMER) != 0) mGameMIDlet.UpdateTimer();				
				BoardPaint();
				// The happy or angry face lasts until the 30-frame counter goes negative, then
				// reverts.
				if ((mCurrentCroupier == GameConstants.CROUPIERSTATE_ANGRY) || 
						(mCurrentCroupier == GameConstants.CROUPIERSTATE_HAPPY)) // animate croupier
				{
					if (mCroupierFrameCount < 0) SetCroupier(GameConstants.CROUPIERSTATE_NORMAL);
					else mCroupierFrameCount--;					
				}
				break;

			case GameConstants.GS_DEALING: // new deal
				if (mAnimCount >= 0) NewDealAnim();
				else { mDirtyPile = -1; mDirtyHand = 1; SetGameState(GameConstants.GS_RUNNING); }
				break;

			case GameConstants.GS_TURNCARDFROMDECK: // turn cards from the deck
				// After the 7 frames for one card, the state restarts while cards of a draw-3
				// remain.
				if (mAnimCount >= 0) TurnCardFromDeckAnim();
				else if (mNbCardToTurn > 0) SetGameState(GameConstants.GS_TURNCARDFROMDECK);
				else SetGameState(GameConstants.GS_RUNNING);
				break;

			case GameConstants.GS_TURNBACKDECK:
				if (mAnimCount >= 0) TurnBackDeckAnim();
				else SetGameState(GameConstants.GS_RUNNING);
				break;

			case GameConstants.GS_MOVEHAND:
				if (mAnimCount >= 0) MoveHandAnim();
				else SetGameState(GameConstants.GS_RUNNING);
				break;

			case GameConstants.GS_PICKCARD:
				if (mAnimCount >= 0) PickCardAnim();
				else SetGameState(GameConstants.GS_RUNNING);
				break;

			case GameConstants.GS_DROPCARD:
				if (mAnimCount >= 0) DropCardAnim();
				else
				{
					// The hand ends above the fan after putting a card back on the deck.
					if (mDestPile == 7) // card dropped on the deck: move hand above it
					{
						mCurrentHandX = 4;
						if (mHandOnDraw == 0) mCurrentHandX += 12 + ((mNbFannedCards>0) ? (mNbFannedCards-1)*6 : 0);
					}
					// A drop onto a suit may complete all four kings; that triggers the all-suits
					// screen instead of play.
					if (((mSuit[0][12][0]&1)!=0) && ((mSuit[1][12][0]&1)!=0) && ((mSuit[2][12][0]&1)!=0) &&
						((mSuit[3][12][0]&1)!=0)) SetGameState(GameConstants.GS_WINALLSUITS);
					else SetGameState(GameConstants.GS_RUNNING);
				}
				break;

			case GameConstants.GS_PICKONEMORECARD:
				if (mAnimCount >= 0) PickOneMoreCardAnim();
				else SetGameState(GameConstants.GS_RUNNING);
				break;

			case GameConstants.GS_DROPONECARD:
				if (mAnimCount >= 0) DropOneCardAnim();
				else SetGameState(GameConstants.GS_RUNNING);
				break;

			case GameConstants.GS_MENU:
			case GameConstants.GS_HIGHSCOREVIEW:
			case GameConstants.GS_HIGHSCOREGETNAME:
			case GameConstants.GS_HELPPLAYING:
			case GameConstants.GS_HELPRULES:
			case GameConstants.GS_HELPABOUT:
				MenuPaint();
				break;
			case GameConstants.GS_WIN: // win
					if (mAnimCount >= 0)
					{
						if (mImageWinBkg == null) try{mImageWinBkg = Image.createImage("/res/win-bkg.png");}catch(Exception e){}
						WinAnim();
					}
					else
					{
						// Vegas always offers cash-out or bet-again. Standard scoring goes to name
						// entry when IsHighScore placed the score, otherwise to the standard
						// table.
						if ((mMode & GameConstants.MODE_VEGASSCORE) != 0) SetGameState(GameConstants.GS_CASHOUTORBETAGAIN);
						else if (mHighScoreIdx >= 0) SetGameState(GameConstants.GS_HIGHSCOREGETNAME); 
						else { mCurrentMenu = 4; mMenuSelection = 10; SetGameState(GameConstants.GS_HIGHSCOREVIEW); }
						mImageWinBkg = null;
					}
				break;
			case GameConstants.GS_WINALLSUITS: // all suits completed
				if (mAnimCount >= 0)
				{
					if (mImageWinAllSuitsBkg == null) try{mImageWinAllSuitsBkg = Image.createImage("/res/was-bkg.png");}catch(Exception e){}
					WinAllSuitsAnim();
				}
				else
				{
					mInMenu = 1;
					// Vegas is not ranked here; it ranks at cash-out.
					if ((mMode & GameConstants.MODE_VEGASSCORE) == 0) IsHighScore();
					SetGameState(GameConstants.GS_WIN);
					mGameMIDlet.SaveGameWrite((byte)1);
					mImageWinAllSuitsBkg = null;
				}
				break;
			case GameConstants.GS_IMPOSSIBLEDROP:
				if (mAnimCount >= 0) ImpossibleDropAnim();
				else SetGameState(GameConstants.GS_RUNNING);
				break;

			case GameConstants.GS_CASHOUTORBETAGAIN:
				CashOutOrBetAgainAnim();
				break;

			case GameConstants.GS_LOSEVEGAS: // lost in Vegas
				if (mAnimCount >= 0)
				{
					if (mImageLoseBkg == null)
					try{mImageLoseBkg = Image.createImage("/res/lose-bkg.png"); }catch(Exception e){}
					LoseVegasAnim();
				}
				else { SetGameState(GameConstants.GS_MENU); mImageLoseBkg = null; }
				break;

			case GameConstants.GS_LOADING: // loading
				// Each loading frame does one step of Load and redraws the splash with a progress
				// bar.
				if (mAnimCount >= 0)
				{
					Load();
					SpritePaint(mImageSplash,0,0,96,65,0,0);
					paintSplashEyes();paintSplashStars();
					mGraphics.setColor(0,192,192);
					mGraphics.drawRect(64,36,31,12);
					mGraphics.setColor(32,32,128);
					mGraphics.fillRect(65,37,29,11);
					SpritePaint(mImageSpriteBnk[0],66,38,28,7,73,29);
					mGraphics.setClip(0,0,97,66);
					mGraphics.setColor(0,192,192);
					// The bar is 4 pixels per finished step, growing from 0 to 28 over the 7
					// steps, inside the 29-pixel box.
					mGraphics.fillRect(66,45,4*(mAnimTotal-mAnimCount),2);
				    mAnimCount--;					
				}
				else SetGameState(GameConstants.GS_LOADED);
				break;			
								
			// The exit screen draws straight onto the screen graphics and returns before the
			// counter and the buffer copy.
			case 25:				
				graphics.setColor(32,32,128);
				graphics.fillRect(0,0,96,65);
				graphics.setColor(0,192,192);
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));				
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
				graphics.drawString("Exit",96,65,Graphics.BOTTOM|Graphics.RIGHT);				
				return;

			case 26: // time limited version warning
				// Drawn once into mImage; resetting mDaysLeft stops the redraw, and the buffer
				// keeps the text.
				if (cGameMIDlet.mDaysLeft >= 0)
				{
					mGraphics.setClip(0,0,97,66);
					mGraphics.setColor(32,32,128);
					mGraphics.fillRect(0,0,96,65);
					mGraphics.setColor(0,192,192);
					mGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
					mGraphics.drawString("Warning!",48,0,Graphics.TOP|Graphics.HCENTER);
					mGraphics.drawString("This is a time",48,12,Graphics.TOP|Graphics.HCENTER);
					mGraphics.drawString("limited version.",48,24,Graphics.TOP|Graphics.HCENTER);
					mGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
					mGraphics.drawString("Days Left:"+cGameMIDlet.mDaysLeft,48,40,Graphics.TOP|Graphics.HCENTER);
					mGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
					mGraphics.drawString("Continue",96,65,Graphics.BOTTOM|Graphics.RIGHT);
					cGameMIDlet.mDaysLeft = -1;
				}
				break;

			case GameConstants.GS_TURNCARDFROMSTACK:
				if (mAnimCount >= 0) TurnCardFromStackAnim();
				else SetGameState(GameConstants.GS_RUNNING);
				break;
			
			case GameConstants.GS_CONFIRM_REDEAL:
				if (mImageDealAgain == null) try{mImageDealAgain = Image.createImage("/res/dealagain.png");}catch(Exception e){}
				mGraphics.setClip(0,0,96,65);
				mGraphics.drawImage(mImageDealAgain,48,65,Graphics.BOTTOM|Graphics.HCENTER);	
				break;

			case GameConstants.GS_MOVE_CARD_TO_SUIT:
				if (mAnimCount >= 0) MoveCardToSuitAnim();
				else if (((mSuit[0][12][0]&1)!=0) && ((mSuit[1][12][0]&1)!=0) && ((mSuit[2][12][0]&1)!=0) &&
						((mSuit[3][12][0]&1)!=0)) SetGameState(GameConstants.GS_WINALLSUITS);
				else SetGameState(GameConstants.GS_RUNNING);
				break;
		}
		
		// mFrameCount paces every blink and jitter above.
		mFrameCount++;		 
		// Vibration is stopped on frames 0 to 15 of every 32.
		if (((mFrameCount>>4)&1) == 0) DeviceControl.stopVibra();
		graphics.drawImage(mImage,0,0,Graphics.TOP|Graphics.LEFT);
		painting = false;	    
	}	
	/**
	 * Draws a 5-pixel-wide black triangle pointing up, with its tip at (x, y).
	 */
	private void drawUpArrow(int x, int y)
	{
		mGraphics.setColor(0);
		mGraphics.drawLine(x, y, x, y);
		mGraphics.drawLine(x-1, y+1, x+1, y+1);
		mGraphics.drawLine(x-2, y+2, x+2, y+2);
	}

	private void drawDownArrow(int x, int y)
	{
		mGraphics.setColor(0);
		mGraphics.drawLine(x-2, y, x+2, y);
		mGraphics.drawLine(x-1, y+1, x+1, y+1);
		mGraphics.drawLine(x, y+2, x, y+2);		
	}

	/**
	 * Draws static parts only when a dirty flag asks for them. The background pass saves to
	 * mImageBackup; the content pass restores from it and draws text over it. The high-score
	 * tables also redraw their blinking parts on every frame.
	 */
	private void MenuPaint() 
	{
		if (mDirtyMenuBkg == 1)
		{
			// Draw menu and help backgrounds
			mGraphics.setClip(0,0,97,66);
			// The two high-score tables use four taller bands; other menus and help pages use six
			// 11-pixel bands.
			if ((mCurrentMenu == 3) || (mCurrentMenu == 4))
			{
				mGraphics.setColor(0,36,9);
				mGraphics.fillRect(0,0,96,23);
				mGraphics.setColor(0,52,13);
				mGraphics.fillRect(0,23,96,14);
				mGraphics.setColor(0,72,16);
				mGraphics.fillRect(0,37,96,14);
				mGraphics.setColor(0,100,20);
				mGraphics.fillRect(0,51,96,14);
			}
			else
			{
				mGraphics.setColor(0,36,9);
				mGraphics.fillRect(0,0,96,11);
				mGraphics.setColor(0,52,13);
				mGraphics.fillRect(0,11,96,11);
				mGraphics.setColor(0,72,16);
				mGraphics.fillRect(0,22,96,11);
				mGraphics.setColor(0,100,20);
				mGraphics.fillRect(0,33,96,11);
				mGraphics.setColor(0,110,24);
				mGraphics.fillRect(0,44,96,11);				
				mGraphics.setColor(0,120,29);
				mGraphics.fillRect(0,55,96,11);
			}
			if ((mCurrentMenu == 1) || ((mCurrentMenu == 3) && (mGameState==GameConstants.GS_HIGHSCOREVIEW)) 
					|| ((mCurrentMenu == 4) && (mGameState==GameConstants.GS_HIGHSCOREVIEW)))
			{
				SpritePaint(mImageSpriteBnk[0],0,59,8,6,86,50);
			}
			else if (mCurrentMenu == 2)
			{
				SpritePaint(mImageSpriteBnk[0],0,59,17,6,73,23);
			}
			if (mCurrentMenu == 1) SpritePaint(mImageSpriteBnk[0],71,59,25,6,21,58);
			else if ((mCurrentMenu == 0) || (mCurrentMenu == 2)) SpritePaint(mImageSpriteBnk[0],72,59,24,6,0,58);
			else if (mGameState==GameConstants.GS_HIGHSCOREGETNAME) SpritePaint(mImageSpriteBnk[0],70,59,26,6,46,58);
			// Saving before the text is drawn lets the content pass redraw the items on a clean
			// background.
			mGraphicsBackup.drawImage(mImage,0,0,Graphics.TOP|Graphics.LEFT); // backup buffer
			mDirtyMenuBkg = 0;
			mDirtyMenuContent = 1;
		}
		if (mDirtyMenuContent == 1)
		{
			mGraphics.setColor(25,212,0);
			mGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
			mGraphics.setClip(0,0,97,66);
		}
		if (mCurrentMenu < 3)
		{
			if (mDirtyMenuContent == 1)
			{
				// restore background
				SpritePaint(mImageBackup,0,0,96,65,0,0);
				for (int i=0; i<MENU_STR[mCurrentMenu].length; i++)
				{
					mMenuString = MENU_STR[mCurrentMenu][i];
					if (mCurrentMenu == 1)
					{
						// Option rows are numbered from the options range start 5, so the scoring
						// row is i = 0, draw i = 1, timer i = 2 and sound i = 3.
						if (i==(5-MENU_MINMAX[mCurrentMenu][0])) // scoring
						{
							if ((mMode & GameConstants.MODE_VEGASSCORE) != 0) mMenuString += " Vegas";
							else mMenuString += " Std";
						}
						else if (i==(6-MENU_MINMAX[mCurrentMenu][0])) // draw 1 or 3 cards
						{
							if ((mMode & GameConstants.MODE_DRAW3) != 0) mMenuString += " 3";
							else mMenuString += " 1";
						}
						else if (i==(7-MENU_MINMAX[mCurrentMenu][0])) // timer, not available in Vegas
						{
							if ((mMode & GameConstants.MODE_VEGASSCORE) != 0) mMenuString += " N/A";
							else if ((mMode & GameConstants.MODE_TIMER) != 0) mMenuString += " ON";
							else mMenuString += " OFF";
						}
						else if (i==(8-MENU_MINMAX[mCurrentMenu][0])) // sound
						{
							if ((mMode & GameConstants.MODE_SOUND) != 0) mMenuString += " ON";
							else mMenuString += " OFF";
						}
					}
					// The selected row gets a filled rounded bar in the text colour and white
					// text.
					if (i == (mMenuSelection-MENU_MINMAX[mCurrentMenu][0]))
					{
						mGraphics.fillRoundRect(0,2+i*11,96,12,3,3);
						SpritePaint(mImageSpriteBnk[0],3,2+i*11+3,5,5,74,43);
						SpritePaint(mImageSpriteBnk[0],88,2+i*11+3,5,5,74,43);
						mGraphics.setClip(0,0,97,66);
						mGraphics.setColor(0xFFFFFF);
					}
					mGraphics.drawString(mMenuString,48,4+(i*11),Graphics.TOP|Graphics.HCENTER);
					if (i == (mMenuSelection-MENU_MINMAX[mCurrentMenu][0])) mGraphics.setColor(25,212,0);
					mMenuString = null;
				}
				mDirtyMenuContent = 0;
			}
		}
		else if ((mCurrentMenu == 3) || (mCurrentMenu== 4))
		{
			// inc picks the Vegas slots 0 to 2 or the standard slots 3 to 5.
			int inc=0; if (mCurrentMenu == 3) inc=0; else inc=3; // vegas or standard table
			if (mDirtyMenuContent == 1)
			{
				mGraphics.setClip(4,4,88,35);
				if (mCurrentMenu==3)
				{
					if (mImageScoring == null) try{mImageScoring = Image.createImage("/res/Highscores_v.png");}catch(Exception e){}
					mGraphics.drawImage(mImageScoring,4,4,Graphics.TOP|Graphics.LEFT);
				}
				else
				{
					if (mImageScoring == null) try{mImageScoring = Image.createImage("/res/Highscores_s.png");}catch(Exception e){}
					mGraphics.drawImage(mImageScoring,4,4,Graphics.TOP|Graphics.LEFT);
				}
				mGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL)); // high scores
				for (int i=0; i<3; i++)
				{
					mGraphics.setColor(25,212,0);
					if (i==mHighScoreIdx) mGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
					else mGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
					// The row being named is not drawn here; the per-frame pass draws it letter by
					// letter.
					if (i!=mHighScoreIdx) mGraphics.drawString(mHighScoreName[i+inc],13,26+i*10,Graphics.TOP|Graphics.LEFT); // name
					mGraphics.drawString(Integer.toString(mHighScoreValue[i+inc]),59,26+i*10,Graphics.TOP|Graphics.RIGHT); // score
					if (mCurrentMenu==3) mGraphics.drawString("$",60,26+i*10-1,Graphics.TOP|Graphics.LEFT);

					// Bit 1 of the saved mode picks a 5- or 9-pixel icon. When bit 4 is clear, the
					// clock icon is crossed out.
					if ((mHighScoreMode[i+inc]&1)==0) SpritePaint(mImageSpriteBnk[0],68,26+i*10+1,5,7,72,50);
					else SpritePaint(mImageSpriteBnk[0],68,26+i*10+1,9,7,77,50);
					SpritePaint(mImageSpriteBnk[0],79,26+i*10+1,7,7,65,50);
					mGraphics.setClip(0,0,97,66);
					if ((mHighScoreMode[i+inc]&4)==0) // no timer: cross out the clock
					{
						mGraphics.drawLine(79,26+i*10+1,85,26+i*10+7);
						mGraphics.drawLine(79,26+i*10+7,85,26+i*10+1);
					}
				}
				mGraphicsBackup.drawImage(mImage,0,0,Graphics.TOP|Graphics.LEFT); // backup buffer
				mDirtyMenuContent = 0;
			}
			else // redraw only the parts that change during high score entry
			{
				// Runs on every frame while a table is shown: restore the saved table, then draw
				// the name in edit and the border.
				SpritePaint(mImageBackup,0,0,96,65,0,0);
				if (mHighScoreIdx >= 0)
				{
					mGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
					for (int j=0; j<3; j++)
					{
						// The letter under the cursor hides on frames where (frame>>2)&1 is 1, so
						// it blinks every 4 frames.
						if ((j!=mHighScoreNameCurrentChar) || (((mFrameCount>>2)&1) == 0))
							mGraphics.drawString(mHighScoreName[mHighScoreIdx+inc].substring(j,j+1),5+j*9,26+mHighScoreIdx*10,Graphics.TOP|Graphics.LEFT);
					}
				}
				// The border squares alternate two colours, and the pattern swaps every 4 frames.
				int blink_col = mFrameCount/4;
				for (int j=0; j<96; j+=5)
				{
					if ((j % 10) == 0) mGraphics.setColor(((blink_col%2)==0)?255:0,((blink_col%2)==1)?255:0,0);
					else mGraphics.setColor(((blink_col%2)==1)?255:0,((blink_col%2)==0)?255:0,0);
					mGraphics.drawRect(j,0,2,2); mGraphics.drawRect(j,55,2,2);
				}
				for (int j=5; j<53; j+=5)
				{
					if ((j % 10) == 5) mGraphics.setColor(((blink_col%2)==0)?255:0,((blink_col%2)==1)?255:0,0);
					else mGraphics.setColor(((blink_col%2)==1)?255:0,((blink_col%2)==0)?255:0,0);
					mGraphics.drawRect(0,j,2,2); mGraphics.drawRect(93,j,2,2);
				}
				mGraphics.setColor(25,212,0);
			}
		}
		else if ((mCurrentMenu == 5) || (mCurrentMenu == 6) || (mCurrentMenu == 7))
		{
			if (mDirtyMenuContent == 1)
			{
				// A help page is one full-screen image, drawn once per page change.
				SpritePaint(mImageHelp,0,0,96,65,0,0);
				mDirtyMenuContent = 0;
			}
		}
	}

		// Paints the game board; only the parts flagged dirty are redrawn over the backup buffer
		private void BoardPaint() {
			// Paints in layers: background or saved copy, then croupier, score, timer and at most
			// one dirty pile. It saves that as the new backup and only then draws the hand, so the
			// hand never gets into the backup.
			if (mDirtyBoardBkg == 1)
			{
				mGraphics.setClip(0,0,97,66);
				mGraphics.setColor(32,32,128);
				mGraphics.fillRect(0,0,97,66);
				SpritePaint(mImageBackGround,0,0,96,65,0,0);			
			    SpritePaint(mImageSpriteBnk[0],89,61,7,4,90,58);
				mDirtyBoardBkg = 0;
			}
			else // backup buffer to actual buffer
			{
				// Copying the backup over the buffer erases the previous frame's hand and flying
				// cards.
				SpritePaint(mImageBackup,0,0,96,65,0,0);	
			}
			if (mDirtyCroupier == 1)
			{
				mGraphics.setClip(0,0,97,66);
				SpritePaint(mImageSpriteBnk[1],83,0,13,59,0+13*mCurrentCroupier,0);
				mDirtyCroupier = 0;
			}		
			
			if (mDirtyScore == 1)
			{
				mGraphics.setClip(0,0,97,66);
				if ((mMode & GameConstants.MODE_VEGASSCORE) == 0)
				{
					mGraphics.setColor(0);
					mGraphics.fillRect(0,57,27,8);
					// Digits are written right to left from x 18, 4 pixels apart, at most four:
					// 125 puts 5 at 18, 2 at 14 and 1 at 10.
					int m = Math.abs(mScore);
					for (int i=0; i<4; i++)
					{
						SpritePaint(mImageSpriteBnk[0],2+(4*(4-i)),58,3,5,0+3*(m%10),0);
						m=(m-m%10)/10;
						if (m==0) { i++; break; }
					}
				}
				else
				{
					mGraphics.setColor(0,150,0);
					mGraphics.fillRect(0,53,35,11);
					mGraphics.setColor(255,228,0);
					mGraphics.drawString(String.valueOf(mScore),28,63,Graphics.BOTTOM|Graphics.RIGHT);
					mGraphics.drawString("$",28,63,Graphics.BOTTOM|Graphics.LEFT);
					mGraphics.drawRect(0,53,35,11);
				}
				mDirtyScore = 0;
			}

			if (mDirtyTimer == 1)
			{
				mGraphics.setClip(0,0,97,66);
				mGraphics.setColor(0);
				mGraphics.fillRect(28,57,19,8);
				int m = 0;
				// A timer not yet started (-1) shows as 0.
				if (mTimer < 0) m = 0;
				else m = Math.abs(mTimer);
				for (int i=0; i<4; i++)
				{
					SpritePaint(mImageSpriteBnk[0],30+(4*(3-i)),58,3,5,0+3*(m%10),0);
					m=(m-m%10)/10;
					if(m==0) break;
				}
				mDirtyTimer = 0;
			}

			// if content for some pile has changed (mDirtyPile)
			if (mDirtyPile != -1)
			{
				// Column codes go to StackPaint. Any suit code repaints all four suit piles.
				if (mDirtyPile < 7)
				{
					for (int i=0; i<7; i++)
					{
						if (i==(mDirtyPile&7))
						{
							StackPaint(i);
							break;
						}
					}
				}
				else if(mDirtyPile > 7)
				{
					for (int i=0; i<4; i++)
					{
						SuitPaint(i);
					}
				}
				else if(mDirtyPile == 7)
				{
					DeckPaint();
				}
			}
			// Everything drawn so far is the board for the next frame's restore.
			mGraphicsBackup.drawImage(mImage,0,0,Graphics.TOP|Graphics.LEFT);
			if (mDirtyHand == 1) // draw hand (and cards)
			{
				// The hand jitters only when no animation frames remain.
				if (mAnimCount > 0) // no jitter while animating
				{
					mJitterX=0;
					mJitterY=0;
				}
				else 
				{
					mJitterX = HAND_JITTER[(mFrameCount>>2)&7][0];
					mJitterY = HAND_JITTER[(mFrameCount>>2)&7][1];
				}
				if (mNbCardToMove == 0) // no cards held
				{
					mGraphics.setClip(0,0,97,66);
					// After 200 idle frames the hand cycles pictures 80 to 85, changing every 2
					// frames, and the croupier switches between two sleepy faces every 32 frames.
					if (mWaitFrame < 200)
						SpriteWithTransparencyPaint(80,mCurrentHandX+mJitterX,mCurrentHandY+mJitterY);
					else 
					{
						if (((mWaitFrame-200)>>5&1)==0) SetCroupier(GameConstants.CROUPIERSTATE_SLEEPY); // croupier gets bored while waiting
						else SetCroupier(GameConstants.CROUPIERSTATE_SLEEPY2);             		
						SpriteWithTransparencyPaint(80+(mWaitFrame>>1)%6,mCurrentHandX,mCurrentHandY);
					}
					mWaitFrame++;
				}
				else // cards are held
				{
					// The blinking frame around held cards is drawn only at rest, when no
					// animation is counting.
					if (mAnimCount < 0) // blinking border around the held cards
					{
						if (((mFrameCount>>2)&1) == 0)
							CardPaint(14,mCurrentHandX-4-4,mCurrentHandY-6-2);
						else CardPaint(13,mCurrentHandX-4-4,mCurrentHandY-6-2);
					}
					// Of a longer run only two cards show: slot 1 two pixels lower, and slot 0 on
					// top.
					if (mNbCardToMove > 1)
					{
						CardPaint((byte)(mCardToMove[1]-1),mCurrentHandX+mJitterX-6,mCurrentHandY+mJitterY-4+2);
					}
					CardPaint((byte)(mCardToMove[0]-1),mCurrentHandX+mJitterX-6,mCurrentHandY+mJitterY-4);
					SpriteWithTransparencyPaint(61, mCurrentHandX+mJitterX, mCurrentHandY+mJitterY );
				}
			}
		}
	
	/**
	 * Redraws one column after clearing its area.
	 */
	private void StackPaint(int column)
	{		
		// clean up
		mGraphics.setClip(0,0,97,66);
		mGraphics.setColor(0,150,0);
		// The cleared height grows with the column index: 31 pixels for column 0, 42 for column 6.
		mGraphics.fillRect(0+(column*12),17,11,30+(column*2)+((column < 6) ? 1 : 0));
		// redraw stack
		if ((mStack[column][0][0] & 1) == 0) // empty stack
		{
			CardPaint(14,0+(column*12),17);
			return;
		}

		// Face-down cards are drawn 2 pixels apart, and the first face-up card ends the loop.
		int y = 17;
		int i;

		// face-down cards, then the first face-up card
		for (i=0; (i<18) && ((mStack[column][i][0] & 1) != 0); i++)
		{
			if ((mStack[column][i][0] & 2) != 0)
			{
				CardPaint((byte)(mStack[column][i][1]-1),0+(column*12),y);
				break;
			}
			CardPaint(45,0+(column*12),17+(i*2));
			y += 2;
		}
		// At most three face-up cards show: the first, the second 11 pixels lower, and the
		// column's top card 15 pixels lower. Example: 2 face-down cards and face-up rows 2 to 5
		// draw rows 2, 3 and 5 at y 21, 32 and 36.
		if ((mStack[column][i+1][0] & 2) != 0) // second face-up card
		{
			CardPaint((byte)(mStack[column][i+1][1]-1),0+(column*12),y+11);
			i++;
		}
		if ((mStack[column][i+1][0] & 2) != 0) // only the last face-up card
		{
			while ((i<17) && ((mStack[column][i+1][0] & 2) != 0)) i++;
			CardPaint((byte)(mStack[column][i][1]-1),0+(column*12),y+15);
		}
	}

	/**
	 * Shows only the top card of a suit pile, or the board background when it is empty.
	 */
	private void SuitPaint(int suit)
	{
		
		mGraphics.setClip(0,0,97,66);
		int j=12;
		while (j>-1) // draw last non empty card
		{
			if ((mSuit[suit][j][0] & 1)!=0)
			{
				CardPaint((byte)(mSuit[suit][j][1]-1),36+(suit*12),0);
				break;
			}
			j--;
		}
		if (j==-1) // empty: restore background
			SpritePaint(mImageBackGround,36+(suit*12),0,11,15,36+(suit*12),0);
		if (mOrigPile == ((suit<<4)+8))
		{
			mOrigCardX = 36+(suit*12);
			mOrigCardY = 0;
		}
	}
	
	/**
	 * In draw 3 with no override, the fan grows by one up to 3; otherwise it shows a single card.
	 * The draw-3 test compares the masked bit with 1.
	 */
	void incFannedCard()
	{
		if (((mMode&GameConstants.MODE_DRAW3)==1) && !mOverrideIncFannedCard)  // Draw 3
		{
			if (++mNbFannedCards > 3) mNbFannedCards = 3;
		}
		else mNbFannedCards = 1;
	}
	
	/**
	 * Drops one card from the fan. When the fan empties while face-up cards remain in the deck,
	 * one of them is shown again.
	 */
	void decFannedCard() 
	{
		if (--mNbFannedCards < 1)
		{
			int j = 24;
			while (--j >= 0)
			{
				if ((mDeck[j][0]&2)==2)
				{
					mNbFannedCards = 1;
					break;
				}
			}
		}
	}
	
	/**
	 * Redraws the deck area: the fanned face-up cards, then the face-down pile as a card back or
	 * an empty placeholder.
	 */
	private void DeckPaint()
	{
		mGraphics.setClip(0,0,97,66);
		// clean up
		mGraphics.setColor(0,150,0);
		mGraphics.fillRect(0,0,36,16);
		mGraphics.setClip(11,0,11,16);
		mGraphics.drawImage(mImageCardSet,-132,-48,Graphics.TOP|Graphics.LEFT);
		if (mTurningBackDeck == 1)
		{
			CardPaint(14,0,0);
			return;
		}
		mVisibleOnDeck = 0;
		int topIdx = 0;
		int flippedCount = 0;

		int j = 24;
		while (--j >= 0) { if ((mDeck[j][0] & 2)!=0) flippedCount++; }
		// Collects up to mNbFannedCards face-up cards starting at the lowest face-up slot; end is
		// the slot after the last one collected.
		mVisibleOnDeck = mNbFannedCards;
		int end = 0;
		int h = 0;
		for (j = 0; (j < 24) && ((h <= 0) || ((mDeck[j][0] & 2) != 0)); j++)
		{
			if ((mDeck[j][0]&2)==2)
			{
				if (h==0) topIdx=j+1;
				h++;
			}
			if(h>=mVisibleOnDeck) { end = j+1; break; }
		}
		int pos=0;
		// Paints from the highest collected slot leftmost, so the latest card is drawn last,
		// rightmost and on top. Face-up 10 to 15 with a fan of 3 paints 12 at x 11, 11 at 18 and
		// 10 at 25.
		for(j=end-1; j>=end-h; j--)
		{
			CardPaint((byte)(mDeck[j][1]-1), 11+(pos++)*7, 0);
		}
		int i=0;
		while ((i<24) && ((mDeck[i][0]&2)==0)) i++;
		// The card back shows while at least one face-down card exists and the last one is not
		// mid-flip.
		if ((i!=0) && ((mDeck[0][0]&1)!=0) && (mTurningLastCard != 1))
		{
			CardPaint(45,0,0); // card back
		}
		else                 // no more face-down cards
		{
			CardPaint(14,0,0);
			// The X marks a deck that can no longer be turned back, using the same test
			// DrawNextFromDeck applies.
			if (((mMode & GameConstants.MODE_TURNDECK) == 0) && (((mMode & GameConstants.MODE_VEGASSCORE) == 0) || ((mMode & GameConstants.MODE_DRAW3)==0) || (mTurnedDeck >= 2)))
			{
				// deck can't be turned anymore
				mGraphics.setColor(0);
				mGraphics.drawLine(2,2,8,12);
				mGraphics.drawLine(8,2,2,12);
			}
		}
	}

		/**
		 * Draws one 11x16 card-sheet cell, clipped to the card. Cell n sits at column n%16 and row
		 * n/16. Indices 13 and 14 take a separate branch.
		 */
		private void CardPaint(int CardNumber, int x, int y)
		{
			try
			{
				if ((CardNumber != 14) && (CardNumber != 13))
				{
                    mGraphics.setClip(x, y, 11, 16);
					// Example: value 20 (suit 1, rank 4) gives cell 19, sheet offset (33, 16).
					mGraphics.drawImage(mImageCardSet,x-CardNumber%16*11, y-CardNumber/16*16, Graphics.TOP|Graphics.LEFT);
				}
				else if ((x<11) || (y>15)) // border cards are not drawn over the face-up deck cards
				{
                    // Cells 13 and 14 both cut from sheet (143, 48) and are skipped when x is 11
                    // or more and y is 15 or less.
                    mGraphics.setClip(x, y, 11, 16);
					mGraphics.drawImage(mImageCardSet, x - 143, y - 48, Graphics.TOP | Graphics.LEFT);
				}
			}catch(Exception e)
			{
				System.out.println(e.getMessage());
				System.out.println(e.toString());
				e.printStackTrace();
			}
		}

	/**
	 * Draws an 11x14 cell from the card sheet. Below 80 only parity picks the row: even numbers
	 * use (143, 0) and odd ones (143, 14). 80 to 84 use rows of column 154, and anything from 85
	 * uses (154, 0).
	 */
	private void SpriteWithTransparencyPaint(int sprite, int x, int y)
	{
		int offset = 0;
		if (sprite == 61) offset = 29;
		else if ((sprite == 75) || (sprite == 64)) offset = 62;
		else if ((sprite == 76) || (sprite == 65)) offset = 63;
		else if ((sprite == 77) || (sprite == 66)) offset = 30;
		else if ((sprite == 78) || (sprite == 67)) offset = 31;
		else offset = sprite-11;
        mGraphics.setClip(x, y, 11, 14);
		if (sprite < 80)
			mGraphics.drawImage(mImageCardSet,x-143,y-(sprite%2)*14, Graphics.TOP | Graphics.LEFT);
		else if (sprite < 85)
			mGraphics.drawImage(mImageCardSet,x-154,y-(sprite-80)*14, Graphics.TOP | Graphics.LEFT);
		else mGraphics.drawImage(mImageCardSet,x-154,y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Copies the w by h area at (ix, iy) of an image to (x, y) by clipping and offsetting the
	 * whole image, then restores the full clip.
	 */
	private void SpritePaint(Image image, int x, int y, int w, int h,int ix, int iy) // paint the w*h part of image at ix,iy to x,y
	{
		mGraphics.setClip(x, y, w, h);
		// Manipulation 0 draws the image without flipping or rotating.
		mDirectGraphics.drawImage(image, x - ix, y - iy, Graphics.TOP | Graphics.LEFT, 0);
		mGraphics.setClip(0, 0, 97, 66);
	}

	/**
	 * Runs frames 6 to 0 for one card. Frame 6 picks the card's colour, frames 6 to 3 draw the
	 * flip sprites moving right, frame 2 sets the face-up flag, and frame 0 counts the card as
	 * done.
	 */
	private void TurnCardFromDeckAnim()
	{
		switch (mAnimCount)
		{
			case 0:
			{
				mCurrentHandX-=4; 
				mCurrentHandY--;
				BoardPaint();
				mNbCardToTurn--;
				mTurningLastCard = 0;
				break;
			}
			case 1:
			{
				mCurrentHandX-=4; 
				mCurrentHandY--;
				BoardPaint();
				break;
			}
			case 2:          // turn the card face up
			{
				int j = 0;
				while ((j<24) && ((mDeck[j][0]&3)==1) ) j++; // skip the face-down cards
				// j - 1 is the topmost face-down card, whose flip extends the face-up block
				// downward.
				mDeck[j-1][0]|=2;
				incFannedCard();
				mCurrentHandX-=4; 
				mCurrentHandY+=2;
				mDirtyHand=1;
				mDirtyPile = 7;
				BoardPaint(); 
				mDirtyPile=-1;
				break;
			}
			case 3:
			{	
				BoardPaint();  
				SpriteWithTransparencyPaint(67+11*mColorToTurn,11,0);
				mCurrentHandX+=7; 
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 
				if ((mMode & GameConstants.MODE_SOUND) != 0)
					mGameMIDlet.SoundPlay(GameConstants.SND_TURNDECKCARD);
				break;
			}
			case 4:
			{				
				BoardPaint();  
				SpriteWithTransparencyPaint(66+11*mColorToTurn,6,0);
				mCurrentHandX+=6; 
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}
			case 5:
			{
				mDirtyPile = 7;
				BoardPaint(); 
				mDirtyPile=-1; 
				SpriteWithTransparencyPaint(65+11*mColorToTurn,1,0);
				mCurrentHandX+=2; 
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}
			case 6:
			{
				mDirtyHand=0;
				BoardPaint();
				int i = 0;
				while ((i<24) && ((mDeck[i][0]&2)==0)) i++;
				// The card that will flip is the one just below the first face-up slot.
				mColorToTurn = (byte)((mDeck[i-1][1] & 0x10)>>4); // color of the card to turn
				// When only slot 0 is face down, DeckPaint shows the pile as empty during the
				// flip.
				if (i==1) mTurningLastCard=1;
				SpriteWithTransparencyPaint(64+11*mColorToTurn,0,0);
				mCurrentHandX-=3; 
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}
		}
		mAnimCount--;
	}


	/**
	 * Runs frames 8 to 0: the flip sprites run right to left, and frame 1 turns every present card
	 * face down.
	 */
	private void TurnBackDeckAnim()
	{
		switch (mAnimCount)
		{
			case 0:
			{
				mCurrentHandX +=2; 
				BoardPaint();
				break;
			}
			case 1:
			{
				for (int j=0; (j<24) && ((mDeck[j][0]&1)!=0); j++)
				{
					// Slot order is kept, so the next pass turns the cards in the same sequence as
					// the first, minus those played.
					mDeck[j][0]&=~2; // turn all cards face down
				}
				mDirtyPile = 7;
				mTurningBackDeck=0;
				mDirtyHand=1;
				mCurrentHandX++;
				BoardPaint();
				if ((mMode & GameConstants.MODE_SOUND) != 0) 
					mGameMIDlet.SoundPlay(GameConstants.SND_TURNDECKCARD);
				break;
			}

			case 2:
			{
				BoardPaint();
				SpriteWithTransparencyPaint(64+11*mColorToTurn,0,0);
				mCurrentHandX-=2; 
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}
			case 3:
			{
				BoardPaint();
				SpriteWithTransparencyPaint(65+11*mColorToTurn,1,0);
				mCurrentHandX-=6; 
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}
			case 4:
			{
				BoardPaint();
				SpriteWithTransparencyPaint(66+11*mColorToTurn,6,0);
				mCurrentHandX-=7; 
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}

			case 5:
			{
				// From here until frame 1, the face-down pile shows as empty while the cards fly
				// back.
				mTurningBackDeck=1;
				mDirtyPile = 7;
				BoardPaint(); 
				mDirtyPile=-1; 
				SpriteWithTransparencyPaint(67+11*mColorToTurn,11,0);
				mCurrentHandX-=4;
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}
			case 6:
			{
				mDirtyHand=0; 
				BoardPaint(); 
				mCurrentHandX+=5; 
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}

			case 7:
			{
				mCurrentHandX+=6; 
				BoardPaint();
				break;
			}
			case 8:
			{
				// No fan remains after a turn-back; the colour of slot 0 chooses the flip sprites.
				mNbFannedCards=0;
				mColorToTurn = (byte)((mDeck[0][1] & 0x10)>>4);
				mCurrentHandX+=5; 
				BoardPaint();
				break;
			}
		}
		mAnimCount--;
	}

	private void TurnCardFromStackAnim()                // turn the top card of mOrigPile face up
	{
		switch (mAnimCount)
		{
			case 0:
			{
				mCurrentHandX-=2;          
				mCurrentHandY+=3;          
				mDirtyHand=1; 
				if ((mMode & GameConstants.MODE_VEGASSCORE) == 0)
				{
					mScore+=5;
					mDirtyScore = 1;
				}
				BoardPaint();
				break;
			}
			case 1:
			{
				BoardPaint();
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 
				break;
			}
			case 2:
			{
				// The card becomes present and face up in the frame its flip sprite reaches the
				// front.
				mStack[mOrigPile][mCardToTurnIdx][0] = 3;             // shown face up
				mDirtyPile=mOrigPile;
				BoardPaint(); 
				mDirtyPile=-1; 
				mCurrentHandX+=3;          
				mCurrentHandY--;          
				SpriteWithTransparencyPaint(61, mCurrentHandX, mCurrentHandY); 				
				break;
			}
			case 3:
			{
				BoardPaint();
				SpriteWithTransparencyPaint(67+11*mColorToTurn,0+(mOrigPile*12),17+(mCardToTurnIdx*2));
				mCurrentHandX-=1; 
				mCurrentHandY--; 
				SpriteWithTransparencyPaint(61, mCurrentHandX, mCurrentHandY); 
				if ((mMode & GameConstants.MODE_SOUND) != 0) mGameMIDlet.SoundPlay(GameConstants.SND_TURNDECKCARD);
				break;
			}
			case 4:
			{
				BoardPaint();
				SpriteWithTransparencyPaint(66+11*mColorToTurn,0+(mOrigPile*12),17+(mCardToTurnIdx*2));
				mCurrentHandX++; 
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}

			case 5:
			{
				// The card is hidden during the flip so the sprite is not drawn over a stale face.
				mStack[mOrigPile][mCardToTurnIdx][0] = 0;                   // hide the card while it turns
				mDirtyPile=mOrigPile; 
				BoardPaint();
				mDirtyPile=-1; 
				SpriteWithTransparencyPaint(65+11*mColorToTurn,0+(mOrigPile*12),17+(mCardToTurnIdx*2));
				mCurrentHandX+=2; 
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}
			case 6:
			{
				mDirtyHand=0;          
				BoardPaint();
				// The column's top card is the one to flip; TakeCard checked that it is face down.
				mCardToTurnIdx = 17;
				while ((mCardToTurnIdx>=0) && ((mStack[mOrigPile][mCardToTurnIdx][0]&1)==0)) mCardToTurnIdx--;
				mColorToTurn = (byte)((mStack[mOrigPile][mCardToTurnIdx][1] & 0x10)>>4);            // color of the card to turn
				SpriteWithTransparencyPaint(64+11*mColorToTurn,0+(mOrigPile*12),17+(mCardToTurnIdx*2));
				mCurrentHandX-=3; 
				mCurrentHandY--;          
				SpriteWithTransparencyPaint(79, mCurrentHandX, mCurrentHandY); 				
				break;
			}
		}
		mAnimCount--;
	}
	/**
	 * Runs frames 84 to 0. The first 11 slide the banner in 4 pixels per frame, from x 95 to 55.
	 * Frame 73 measures the score, and frame 72 repeats until the score has counted up. The
	 * remaining frames blink the banner every 8 frames.
	 */
	private void WinAnim()
	{
		if (mAnimCount > mAnimTotal-11) // banner slides in
		{
			SpritePaint(mImageWinBkg,0,0,96,65,0,0);
			SpritePaint(mImageSpriteBnk[0],96-((mAnimTotal-mAnimCount)*4+1),2,39,26,0,32);
		}
		else if (mAnimCount == mAnimTotal-11) // prepare rolling score
		{
			int i, m = Math.abs(mScore);
			mScoreWidth = 0;
			for (i=0; i<4; i++)
			{
				// Up to four digits; see the width example on FONT11_WIDTH.
				mScoreWidth+=1+FONT11_WIDTH[m%10];
				m=(m-m%10)/10;
				if (m==0) break;
			}
			// The glyph at index 10 is drawn right of the digits only in Vegas for scores below
			// 1000.
			if (((mMode & GameConstants.MODE_VEGASSCORE) != 0) && (mScore<1000)) SpritePaint(mImageSpriteBnk[0],68+mScoreWidth+1,29,FONT11_WIDTH[10],13,0+FONT11_XOFFSET[10],18);
			mGraphicsBackup.drawImage(mImage,0,0,Graphics.TOP|Graphics.LEFT); // backup buffer
			mScoreTemp = 0;
		}
		else if (mAnimCount == mAnimTotal-12) // rolling score
		{
			// Each pass draws mScoreTemp right-aligned, then adds one. A score of 125 takes 126
			// frames, and a negative score skips the count.
			if (mScoreTemp <= mScore)
			{
				int m, i, x = mScoreWidth;
				SpritePaint(mImageBackup,0,0,96,65,0,0);
				m=Math.abs(mScoreTemp);
				for (i=0; i<4; i++)
				{
					x-=1+FONT11_WIDTH[m%10];
					SpritePaint(mImageSpriteBnk[0],68+x+1,29,FONT11_WIDTH[m%10],13,0+FONT11_XOFFSET[m%10],5+(((m%10)>6)?13:0));
					m=(m-m%10)/10;
					if (m==0) break;
				}
				mScoreTemp++;
				// Undoes the decrement below, so this frame number repeats until the count
				// finishes.
				mAnimCount++;
			}
			else mGraphicsBackup.drawImage(mImage,0,0,Graphics.TOP|Graphics.LEFT);
		}
		else if (mAnimCount > 0) // blinking
		{
			if(((mAnimCount>>3)&1) == 1)
			{
				SpritePaint(mImageWinBkg,0,0,96,65,0,0);
				SpritePaint(mImageSpriteBnk[0],55,2,39,26,0,32);
			}
			else  SpritePaint(mImageBackup,0,0,96,65,0,0);
		}
		else
			mGraphicsBackup.drawImage(mImage,0,0,Graphics.TOP|Graphics.LEFT); // backup buffer
		mAnimCount--;
	}
	/**
	 * Draws the loss picture and the lost amount on the first of 51 frames, then only counts down.
	 */
	private void LoseVegasAnim()
	{
		if (mAnimCount==mAnimTotal) // draw lose
		{
			int i, m, x;
			SpritePaint(mImageLoseBkg,0,0,96,65,0,0);
			m=Math.abs(mScore);
			mScoreWidth = 0;
			for (i=0; i<4; i++)
			{
				mScoreWidth+=1+FONT11_WIDTH[m%10];
				m=(m-m%10)/10;
				if (m==0) break;
			}
			SpritePaint(mImageSpriteBnk[0],68+mScoreWidth+1,29,FONT11_WIDTH[10],13,0+FONT11_XOFFSET[10],18);
			x = mScoreWidth;
			m=Math.abs(mScore);
			for (i=0; i<4; i++)
			{
				x-=1+FONT11_WIDTH[m%10];
				// Digits 0 to 6 come from glyph row y 5 and digits 7 to 9 from row y 18.
				SpritePaint(mImageSpriteBnk[0],68+x+1,29,FONT11_WIDTH[m%10],13,0+FONT11_XOFFSET[m%10],5+(((m%10)>6)?13:0));
				m=(m-m%10)/10;
				if (m==0) break;
			}
		}
		mAnimCount--;
	}
	
	private void CashOutOrBetAgainAnim()
	{
		SpritePaint(mImageCashOutOrBetAgainBkg,0,0,96,65,0,0);
		// The two choices take turns every 16 frames.
		if(((mFrameCount>>4)&1) == 0) // alternate between the two choices
		{
			SpritePaint(mImageSpriteBnk[0],0,57,10,8,39,49);
			SpritePaint(mImageSpriteBnk[0],2,2,32,23,69,0);
		}
		else
		{
			SpritePaint(mImageSpriteBnk[0],86,57,10,8,49,49);
			SpritePaint(mImageSpriteBnk[0],60,2,34,24,38,25);
		}
	}
	
	/**
	 * Draws the picture on the first frame and then holds it while the count runs down from 60.
	 */
	private void WinAllSuitsAnim()
	{
		if (mAnimCount == mAnimTotal)
		{
			SpritePaint(mImageWinAllSuitsBkg,0,0,96,65,0,0);
		}
		mAnimCount--;
	}

	/**
	 * Sets up the frame count and side effects for the new state and records it. A few cases
	 * instead hand over to another state and return early.
	 */
	public void SetGameState(byte state)
	{
		switch (state)
		{
			case GameConstants.GS_LOADED:
				if ((mMode & GameConstants.MODE_SOUND) != 0)
					mGameMIDlet.SoundPlay(GameConstants.SND_TITRE); 
				break;

			case GameConstants.GS_RUNNING:
				mInMenu = 0;				
				// continue a pending take/drop/draw sequence
				if ((mGameState == GameConstants.GS_DROPONECARD) && (mTakeAll == 1))
				{
					// return skips the final assignment, which would overwrite the state TakeCard
					// just set.
					TakeCard();
					return;
				}
				else if ((mGameState == GameConstants.GS_PICKCARD) || (mGameState == GameConstants.GS_PICKONEMORECARD))
				{
					if (mTakeAll == 1)
					{
						// A take-all chain keeps picking while SelectMoreOfStack finds face-up
						// cards.
						SelectMoreOfStack(true);
						return;
					}
				}
				else if (mGameState == GameConstants.GS_MOVEHAND)
				{
					if (mDrawCardRequest == 1)
					{ 
						// The queued draw from key 0 starts once the hand has reached the deck.
						mDrawCardRequest = 0; 
						DrawNextFromDeck(); 
						return; 
					}
				}
				break;

			case GameConstants.GS_DEALING:
				// The deal runs for the 41 frames 40 to 0 described in NewDealAnim.
				mAnimTotal = 40;
				mAnimCount = 40;
				break;

			case GameConstants.GS_TURNCARDFROMDECK:
				// Flipping one deck card takes frames 6 to 0.
				mAnimCount = 6;
				break;

			case GameConstants.GS_TURNBACKDECK:
				mAnimCount = 8;
				break;

			case GameConstants.GS_MOVEHAND:
				// Uses the glide length MoveHand just computed.
				mAnimCount = mAnimTotal;
				break;

			case GameConstants.GS_PICKCARD:
				mAnimCount = 5;
				break;

			case GameConstants.GS_DROPCARD:
				// Dropping on a suit pile makes the croupier happy.
				if(mDestPile > 7) SetCroupier(GameConstants.CROUPIERSTATE_HAPPY);
				mAnimCount = 5;
				break;

			case GameConstants.GS_PICKONEMORECARD:
				mAnimCount = 7;
				break;

			case GameConstants.GS_DROPONECARD:
				mAnimCount = 6;
				break;

			case GameConstants.GS_MENU: // menu
				{
					// With mInMenu at 0, a menu request starts a new deal instead; end-of-game
					// screens reached from play land here.
					if (mInMenu == 0)
					{
						NewDeal(true);
						return;
					}
					else if (((mGameState==GameConstants.GS_LOADED) || (mGameState == 26)) && (mFirstLaunch==1)) // first launch shows how to play
					{
						// The first launch shows How to Play straight after the splash.
						mCurrentMenu = 5;
						SetGameState(GameConstants.GS_HELPPLAYING);
						return;
					}
					else
					{
						// Returning from a table or help page goes back to the Help menu, except
						// after the first-launch help, which opens the main menu once and clears
						// mFirstLaunch.
						if (mGameState==GameConstants.GS_HIGHSCOREVIEW) mCurrentMenu = 2;
						else if ((mGameState==GameConstants.GS_HELPPLAYING) || (mGameState==GameConstants.GS_HELPRULES) || (mGameState==GameConstants.GS_HELPABOUT))
						{
							mImageHelp = null;
							if (mFirstLaunch==1) { mCurrentMenu = 0; mMenuSelection = 0; mFirstLaunch=0; }
							else mCurrentMenu = 2;
						}
						else { mCurrentMenu = 0; mMenuSelection = 0; }
						mDirtyMenuBkg = 1;
					}
				}
				break;

			case GameConstants.GS_WIN:
				if ((mMode & GameConstants.MODE_SOUND) != 0)
					mGameMIDlet.SoundPlay(GameConstants.SND_YOUWIN); 
				// The win screen's 85 frames are laid out in WinAnim.
				mAnimTotal = 84;
				mAnimCount = 84;
				break;

			case GameConstants.GS_WINALLSUITS:
				if ((mMode & GameConstants.MODE_SOUND) != 0)
					mGameMIDlet.SoundPlay(GameConstants.SND_YOUWIN); 
				mAnimTotal = 60;
				mAnimCount = 60;
				break;

			case GameConstants.GS_IMPOSSIBLEDROP:
				if ((mMode & GameConstants.MODE_SOUND) != 0)
					mGameMIDlet.SoundPlay(GameConstants.SND_ERROR); 
				SetCroupier(GameConstants.CROUPIERSTATE_ANGRY);
				// The hand blinks for frames 16 to 0 and the croupier turns angry.
				mAnimCount = 16;
				break;

			case GameConstants.GS_HIGHSCOREVIEW:
				mDirtyMenuBkg = 1;
				break;

			case GameConstants.GS_HIGHSCOREGETNAME:
				if ((mMode & GameConstants.MODE_VEGASSCORE) != 0) mCurrentMenu = 3;
				else mCurrentMenu = 4;
				mDirtyMenuBkg = 1;
				break;

			case GameConstants.GS_LOSEVEGAS:
				if ((mMode & GameConstants.MODE_SOUND) != 0)
					mGameMIDlet.SoundPlay(GameConstants.SND_YOULOSE); 
				mAnimTotal = 50;
				mAnimCount = 50;
				break;

			case GameConstants.GS_HELPPLAYING:
				try{mImageHelp = Image.createImage("/res/play-hlp.png");}catch(Exception e){}
				mCurrentHelpScreen = 0;
				mDirtyMenuBkg = 1;
				break;
			case GameConstants.GS_HELPRULES:
				try{mImageHelp = Image.createImage("/res/rule0-hlp.png");}catch(Exception e){}
				mCurrentHelpScreen = 0;
				mDirtyMenuBkg = 1;
				break;
			case GameConstants.GS_HELPABOUT:
				try{mImageHelp = Image.createImage("/res/about0.png");}catch(Exception e){}
				mCurrentHelpScreen = 0;
				mDirtyMenuBkg = 1;
				break;

			case GameConstants.GS_LOADING:
				// Loading frames 7 to 0 match the steps in Load, and the splash effects get their
				// own generator.
				mAnimTotal = 7;
				mAnimCount = 7;
				mRand = new Random(System.currentTimeMillis());
				break;
			case GameConstants.GS_TURNCARDFROMSTACK:
				mAnimCount = 6;
				break;
			case GameConstants.GS_MOVE_CARD_TO_SUIT:
				// The flick runs frames 10 to 0 from the first frame of its animation.
				mFlickAnimCurrFrame = 0;
				mAnimCount = 10;
				mAnimTotal = 10;
				break;
		}
		// Reached only when no case above returned.
		mGameState = state;		
	}
	
	// Sends the selected card directly to its suit pile
	boolean MoveCardToSuit()
	{
		// Sends the face-up card under an empty hand straight to its own suit. CanMoveCard both
		// tests and scores the move. A refused card is restored and the croupier turns angry. The
		// return value tells keyPressed whether the flick started.
		if (mNbCardToMove != 0) return false;
		if (mOrigPile == 7)
		{
			if (mNbCardToMove != 0) return false;
			// The deck card offered is the lowest face-up slot, the top of the fan.
			int i=0;
			while ((i<24) && ((mDeck[i][0]&2)==0)) i++;
			if (i>=24) { SetCroupier(GameConstants.CROUPIERSTATE_ANGRY); return false; }
			mNbCardToMove = 1;
			mCardToMove[0] = mDeck[i][1];
			int j = (mCardToMove[0] & 0x30) >> 4;
			iOldDest = mDestPile;
			mDestPile = (byte)((j<<4) + 8);
			if (CanMoveCard() > 0)
			{
				SetGameState(GameConstants.GS_MOVE_CARD_TO_SUIT);
				mDestCardPosX = 36+(j*12);
				mDestCardPosY = 0;
				// A deck card leaves the deck at once; a column card leaves on frame 6 of the
				// animation.
				while (i<23)
				{
					mDeck[i][1] = mDeck[i+1][1];
					mDeck[i][0] = mDeck[i+1][0];
					i++;
				}
				mDeck[23][1] = 0;
				mDeck[23][0] = 0;
				decFannedCard();
				return true;
			}
			else
			{
				// Undoing the tentative hold leaves the hand and target as they were.
				mCardToMove[0] = 0;
				mDestPile = iOldDest;
				mNbCardToMove = 0;
				SetCroupier(GameConstants.CROUPIERSTATE_ANGRY);
				return false;
			}
		}
		else if ((mOrigPile >= 0) && (mOrigPile < 7)) // stacks 0-6
		{
			int i = 17;
			while ((i>=0) && ((mStack[mOrigPile][i][0]&1)==0)) i--;
			// Only a present face-up column top can go to its suit.
			if ((i>=0) && ((mStack[mOrigPile][i][0]&2)!=0))
			{
				mNbCardToMove = 1;
				mCardToMove[0] = mStack[mOrigPile][i][1];
				int j = (mCardToMove[0] & 0x30) >> 4;
				iOldDest = mDestPile;
				mDestPile = (byte)((j<<4) + 8);
				if (CanMoveCard() > 0)
				{
					SetGameState(GameConstants.GS_MOVE_CARD_TO_SUIT);
					mDestCardPosX = 36+(j*12);
					mDestCardPosY = 0;
					return true;
				}
				else
				{
					mCardToMove[0] = 0;
					mDestPile = iOldDest;
					mNbCardToMove = 0;
					SetCroupier(GameConstants.CROUPIERSTATE_ANGRY);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Runs frames 10 to 0. Frame 10 fixes the card path, frames 9 to 7 swing the hand, and frame 6
	 * removes the card from its column. The card flies on frames 6 to 1 and lands on frame 0,
	 * where the target and hand are put back.
	 */
	void MoveCardToSuitAnim()
	{
		switch (mAnimCount)
		{
			case 0:
			{ 
				mCurrentHandX--;
				mCurrentHandY-=2;
				if (!mFlickHandReturnsToOrigin)
					mCurrentHandY--;
				// The landing suit comes from the card's own bits, like DropCardAnim.
				int j = (mCardToMove[0] & 0x30) >> 4;
				int i = 11;
				while ((i>-1) && ((mSuit[j][i][0]&1)==0)) i--;
				mSuit[j][i+1][0] = 3;
				mSuit[j][i+1][1] = mCardToMove[0];
				mCardToMove[0] = 0;
				mDirtyPile = mDestPile;
				BoardPaint(); 
				mDestPile=-1; 
				mNbCardToMove=0;
				mCurrCardPosX += 0;
				mCurrCardPosY -= 8;
				mDestPile = iOldDest;
				SetCroupier(GameConstants.CROUPIERSTATE_HAPPY);
				// After a deck flick, the hand moves left 6 pixels to stay over the shrunken fan.
				if((mOrigPile == 7) && (mNbFannedCards > 0) && (mCurrentHandX > 17)) mCurrentHandX-=6;
				// No fan left on the deck: MoveHand toward the deck turns into the face-down pile;
				// after the winning card the hand stays, so state 29 sees the win.
				if((mOrigPile == 7) && (mNbFannedCards == 0) && !(((mSuit[0][12][0]&1)!=0) && ((mSuit[1][12][0]&1)!=0) &&
						((mSuit[2][12][0]&1)!=0) && ((mSuit[3][12][0]&1)!=0))) MoveHand((byte)0);
				break;
			}
			case 1:
			{
				mCurrentHandX--;
				mCurrentHandY-=2;
				if (!mFlickHandReturnsToOrigin)
					mCurrentHandY-=2;
				BoardPaint(); 
				mCurrCardPosX += mCardIncX;
				mCurrCardPosY += mCardIncY;
				CardPaint((byte)(mCardToMove[0]-1),mCurrCardPosX,mCurrCardPosY);
				break;
			}
			case 2:
			{ 
				mCurrentHandX--;
				mCurrentHandY--;
				if (!mFlickHandReturnsToOrigin)
					mCurrentHandY--;
				BoardPaint();
				mCurrCardPosX += mCardIncX;
				mCurrCardPosY += mCardIncY;
				CardPaint((byte)(mCardToMove[0]-1),mCurrCardPosX,mCurrCardPosY);
				break;
			}
			case 3:
			{ 
				mCurrentHandX--;
				mCurrentHandY--;
				if (!mFlickHandReturnsToOrigin)
					mCurrentHandY--;
				BoardPaint(); 
				mCurrCardPosX += mCardIncX;
				mCurrCardPosY += mCardIncY;
				CardPaint((byte)(mCardToMove[0]-1),mCurrCardPosX,mCurrCardPosY);
				break;
			}
			case 4:
			{ 
				mCurrentHandX--;
				mCurrentHandY--;
				if (!mFlickHandReturnsToOrigin)
					mCurrentHandY--;
				BoardPaint(); 
				mCurrCardPosX += mCardIncX;
				mCurrCardPosY += mCardIncY;
				CardPaint((byte)(mCardToMove[0]-1),mCurrCardPosX,mCurrCardPosY);
				break;
			}
			case 5:
			{
				mDirtyHand=1;
				mCurrentHandX--;
				mCurrentHandY-=2;
				mCurrCardPosX += mCardIncX;
				mCurrCardPosY += mCardIncY;
				BoardPaint();
				// Frame 5 applies the step twice, so the card moves seven steps in all across
				// frames 6 to 1.
				mCurrCardPosX += mCardIncX;
				mCurrCardPosY += mCardIncY;
				CardPaint((byte)(mCardToMove[0]-1),mCurrCardPosX,mCurrCardPosY);
				break;
			}
			case 6:              // remove the card from its pile
			{
				BoardPaint(); 
				mCurrentHandX--;
				mCurrentHandY+=0;
				// Removing the card here, rather than at start, keeps it in its column while the
				// hand swings down to it.
				if (mOrigPile < 7)
				{
					int i=17;
					while ((i>=0) && ((mStack[mOrigPile][i][0]&1)==0)) i--;
					mStack[mOrigPile][i][0]=0;                   // remove card
					mStack[mOrigPile][i][1]=0;
					if (i>0)
					{
						// The hand stays low only when the new column top is the single remaining
						// face-up card. Otherwise it returns up, and two pixels more when two or
						// more face-up cards remain.
						if (((mStack[mOrigPile][i-1][0]&2)!=0) &&
							((i<=1) || ((mStack[mOrigPile][i-2][0]&2)==0)))
							mFlickHandReturnsToOrigin=false;
						else
						{
							mFlickHandReturnsToOrigin=true;
							if ((i>1) && ((mStack[mOrigPile][i-2][0]&2)!=0))
								mCurrentHandY+=2;
						}
					}
					else
						mFlickHandReturnsToOrigin=true;
				}
				else                     // deck
				{
					mFlickHandReturnsToOrigin=true;
					// A deck flick nudges the hand over the fan once it has more than one card's
					// width of travel.
					if ((mNbFannedCards>0) && (mCurrentHandX >21)) mCurrentHandX--;
					mCurrentHandY+=2;
				}
				mCurrCardPosX += mCardIncX;
				mCurrCardPosY += mCardIncY;
				CardPaint(mCardToMove[0]-1,mCurrCardPosX,mCurrCardPosY);
				break;
			}
			case 7:
			{
				BoardPaint(); 
				mCurrentHandX+=4;
				mCurrentHandY -= 3;
				break;
			}
			case 8:
			{
				BoardPaint();
				mCurrentHandX+=2;
				mCurrentHandY+=6;
				break;
			}
			case 9:
			{ 
				BoardPaint();
				mCurrentHandX++;
				mCurrentHandY+=4;
				break;
			}
			case 10:
			{
				mNbCardToMove = 0;
				mDirtyPile = mOrigPile;
				mDirtyHand=0;
				BoardPaint();
				// The card starts 5 left and 7 above the hand position.
				int x = mCurrentHandX-5;
				mCurrCardPosX = x;
				mOrigCardPosX = x;
				mCurrCardPosX = x;
				mOrigCardPosY = mCurrCardPosY = mCurrentHandY-7;
				// Steps are truncated: from (40, 23) to suit 1 at (48, 0) the step is (1, -3).
				// Seven steps reach (47, 2), and frame 0 then puts the card on the pile.
				mCardIncX = (mDestCardPosX-mOrigCardPosX)/7;
				mCardIncY = (mDestCardPosY-mOrigCardPosY)/7;
				break;
			}
		}
		mAnimCount--;

	}
}
