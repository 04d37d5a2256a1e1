/*
 * Runs the MIDlet lifecycle, builds a fresh cGameCanvas on every start and drops it on pause or
 * destroy. Game state and best scores are kept as static fields of cGameCanvas; this class saves
 * them to records 1 and 2 of one record store and reads them back. It also loads the sprite bank
 * and sound bank from bundled resources, advances the game timer and its score penalty, and edits
 * high-score names from keypad presses. InitSaveGame must run before SaveGameWrite or
 * SaveGameRead, because it opens the store and allocates both buffers.
 */
package solitaire3510;

import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class cGameMIDlet extends MIDlet
{
	/**
	 * Set by the constructor and cleared by quitApp, so the static quitApp can reach the running
	 * MIDlet.
	 */
	private static cGameMIDlet instance ;
	
	private cGameCanvas mGameCanvas = null;
	private Display mDisplay = null ;
	
	/**
	 * True from pauseApp until the next startApp has finished initialising the new canvas.
	 */
	public static boolean bSuspended = false;

	//! Save game status record
	private static RecordStore mSaveGameStore = null;
	
	//! Save game status buffer
	public static byte[] mSaveStatusBuffer ; 

	//! Best score buffer
	private static byte[] mSaveScoreBuffer	; 
	
	//! Sound bank
	public static Sound[] mSoundBnk;

	//! oneDay counter
	public static int mDaysLeft;
	
	//! Current time
	private static long mCurrentTime;
	
	//! Last timer tick
	private static long mLastTimeTick;

	//! Temporary char buffer
	public  static char[] mCharBuffer;
	
	//! Startup
	public cGameMIDlet()
	{
		//! Run garbage collection
		System.gc();
		
		instance = this;

	}
	
	//! Start application
    public void startApp()
	{	
		//! Get display
		mDisplay = Display.getDisplay(this);
		//! Create Game Canvas
		mGameCanvas  = new cGameCanvas();
		//! Set game state before the canvas paints its first frame
		mGameCanvas.SetGameState(GameConstants.GS_LOADING);
		//! Set current display
		mDisplay.setCurrent(mGameCanvas);

		//! Initialise canvas
		mGameCanvas.Init(this);
		bSuspended = false;
	}
	
	//! Pause application
    protected void pauseApp()
	{
		// Pausing discards the canvas, so resuming runs startApp again and builds and initialises
		// a new one rather than continuing the old one.
		freeAll();
		notifyPaused();
		bSuspended = true;
	}
	
	//! Quit application
    protected void destroyApp(boolean unconditional)
	{
		// The store is closed on every destroy, quitApp's too, and only once: the emulator may
		// destroy the MIDlet again after quitApp.
		if ( mSaveGameStore != null )
		{
			//! Free Save game
			try
			{
				mSaveGameStore.closeRecordStore();
				mSaveGameStore = null;
			}
			catch(Exception e)
			{
				System.out.println("mGameCanvas Exit: "+e.getMessage() );
			}
		}
			
		//! Free memory
		freeAll();
		
		notifyDestroyed();
	}
	
	//! Clean up method
	private void freeAll()
	{
		// Needs mDisplay, which startApp sets, so freeAll only works after at least one startApp.
		mDisplay.setCurrent( null );
		mGameCanvas = null;
	}

	//! quit
	public static void quitApp()
	{
		// destroyApp closes the store and frees the canvas before the MIDlet is reported
		// destroyed.
		instance.destroyApp(true);
		// Then notify the application management system
		instance.notifyDestroyed();
		instance = null;
	}
	
	//! return an long read from a string
	long StringToLong( String pString )
	{
		long	score = 0;

		if ( pString == null ) return(0);
		
		// Every character that is not a digit is skipped rather than ending the parse, so "1a2"
		// gives 12 and a minus sign is ignored; null or empty input gives 0.
		for( int i = 0; i < pString.length(); i++)
		{
			if ((pString.charAt(i) >= '0')&&(pString.charAt(i) <= '9'))
			{
				score *= 10;
				score += (byte)((byte)pString.charAt(i) - '0');
			}
		}
		
		return(score);
	}
	
	//! Open the save game and create if doesn't exist
	public void InitSaveGame()
	{
		//! Create save game records
		mSaveStatusBuffer	= new byte[412]; 
		// Six 6-byte entries: two base-100 score digits, three name bytes and a mode byte.
		mSaveScoreBuffer	= new byte[36]; 
	
		//! Open or create save game
		try
		{
			// Opening with create set to true makes a missing store empty, which the record count
			// below detects as a first launch.
			mSaveGameStore = RecordStore.openRecordStore("/res/Solitaire.sav",true);
			// In a new store the two addRecord calls get record IDs 1 and 2, which every later
			// read and write uses.
			if ( mSaveGameStore.getNumRecords() == 0 )
			{
				//! Save game doesn't exist : Create it
				mSaveGameStore.addRecord( mSaveStatusBuffer , 0 , mSaveStatusBuffer.length );

				// The record is written again after zeroing so that the stored status holds only
				// the default mode byte.
				for(int i=0;i<mSaveStatusBuffer.length;i++)mSaveStatusBuffer[i] = 0;
				
				//! set the default game mode
				mSaveStatusBuffer[0] = (byte)0x39;
					
				mSaveGameStore.setRecord( 1 , mSaveStatusBuffer , 0 , mSaveStatusBuffer.length );
				
				//! create high score record
				mSaveGameStore.addRecord( mSaveScoreBuffer , 0 , mSaveScoreBuffer.length );

				//! set default high scores (6 entries of 6 bytes)
				for(int i=0;i<6;i++)
				{
					mSaveScoreBuffer[6*i] = 0;
					mSaveScoreBuffer[6*i+1] = 0;

					// The name needs at least three bytes, since exactly three are copied into the
					// entry.
					cGameCanvas.mHighScoreName[ i ] = "AAA";
					byte[] Name = cGameCanvas.mHighScoreName[ i ].getBytes();

					mSaveScoreBuffer[6*i+2] = Name[0];
					mSaveScoreBuffer[6*i+3] = Name[1];
					mSaveScoreBuffer[6*i+4] = Name[2];
					
					// Entries 0 to 2 and 3 to 5 form two separate three-entry tables, matching the
					// offsets chosen in GetHighScoreChar.
					if ( i < 3 )
						mSaveScoreBuffer[6*i+5] = 8;
					else
						mSaveScoreBuffer[6*i+5] = 7;
					
				}

				// Both flags tell the canvas that no saved game exists yet.
				mSaveGameStore.setRecord( 2 , mSaveScoreBuffer , 0 , mSaveScoreBuffer.length );

				//! Mark first launch
				cGameCanvas.mFirstLaunch = 1;
				//! disable resume option
				cGameCanvas.mbDisableResume = 1;
			}
			
		}
		catch(Exception e)
		{
			System.out.println("mGameCanvas Init: "+e.getMessage() );
		}
	}

	//! Write Save game to record
	public void SaveGameWrite( byte pWhat )
	{
		//! Save Status
		if ( (pWhat & 1) != 0  )
		{
			mSaveStatusBuffer[0] = cGameCanvas.mMode;
			// The score is split into two base-100 digits of its absolute value plus a sign byte:
			// -1234 is stored as 34, 12, -1. Only the last four digits survive, so 12345 is read
			// back as 2345.
			mSaveStatusBuffer[1] = (byte)(Math.abs(cGameCanvas.mScore)%100) ; 
			mSaveStatusBuffer[2] = (byte)(((Math.abs(cGameCanvas.mScore)-Math.abs(cGameCanvas.mScore)%100)/100)%100) ; 
			if ( cGameCanvas.mScore < 0 ) 
				mSaveStatusBuffer[3] = (byte)-1;
			else
				mSaveStatusBuffer[3] = (byte)1;

			// The timer keeps its sign in both digits, so the unstarted -1 is stored as -1, 0.
			mSaveStatusBuffer[4] = (byte)(cGameCanvas.mTimer%100) ; 
			mSaveStatusBuffer[5] = (byte)(((cGameCanvas.mTimer-cGameCanvas.mTimer%100)/100)%100) ; 

			mSaveStatusBuffer[6] = cGameCanvas.mTurnedDeck; 
			mSaveStatusBuffer[7] = cGameCanvas.mNbFannedCards;
			
			// Layout after the 8 header bytes: 7 piles of 18 cards, 4 suit piles of 13 and 24 deck
			// cards, each card as two bytes, giving 8 + 252 + 104 + 48 = 412, the whole buffer.
			int iSaveGameBuffer = 8;
			//! card stack
			for (int i = 0 ; i < 7 ; i++)
				for (int j = 0 ; j < 18 ; j++)
				{
					// Element 1 of each card is stored before element 0; SaveGameRead uses the
					// same order.
					mSaveStatusBuffer[iSaveGameBuffer] = cGameCanvas.mStack[i][j][1];
					iSaveGameBuffer++;
					mSaveStatusBuffer[iSaveGameBuffer] = cGameCanvas.mStack[i][j][0];
					iSaveGameBuffer++;
				}
			//! suit stack
			for (int i=0; i<4;i++)
				for (int j=0; j<13; j++)
				{
					mSaveStatusBuffer[iSaveGameBuffer] = cGameCanvas.mSuit [i][j][1];
					iSaveGameBuffer++;
					mSaveStatusBuffer[iSaveGameBuffer] = cGameCanvas.mSuit [i][j][0];
					iSaveGameBuffer++;
				}

			//! deck stack back
			for (int j=0; j<24; j++)
			{
				mSaveStatusBuffer[iSaveGameBuffer] = cGameCanvas.mDeck [j][1];
				iSaveGameBuffer++;
				mSaveStatusBuffer[iSaveGameBuffer] = cGameCanvas.mDeck [j][0];
				iSaveGameBuffer++;
			}

			try
			{
				// Resume is enabled again only when the write succeeds; a failed write is silently
				// ignored.
				mSaveGameStore.setRecord( 1 , mSaveStatusBuffer , 0 , mSaveStatusBuffer.length );
			
		        //! enable resume option
				if ( cGameCanvas.mbDisableResume == 1 )
					cGameCanvas.mbDisableResume=0;

			}catch(Exception e){};
			
		}


		//! Save Best scores
		if ( (pWhat & 2) != 0  )
		{
			for (int i=0; i<6; i++)
			{
				// High scores keep no sign byte, so they are stored and read back as non-negative
				// values of up to four digits.
				mSaveScoreBuffer[6*i] = (byte)(Math.abs(cGameCanvas.mHighScoreValue[i])%100) ; 
				mSaveScoreBuffer[6*i+1] = (byte)(((Math.abs(cGameCanvas.mHighScoreValue[i])-Math.abs(cGameCanvas.mHighScoreValue[i])%100)/100)%100) ; 

				byte[] Name = cGameCanvas.mHighScoreName[ i ].getBytes();

				mSaveScoreBuffer[6*i+2] = Name[0];
				mSaveScoreBuffer[6*i+3] = Name[1];
				mSaveScoreBuffer[6*i+4] = Name[2];

				mSaveScoreBuffer[6*i+5] = cGameCanvas.mHighScoreMode[i];
				
			}

			try
			{
				mSaveGameStore.setRecord( 2 , mSaveScoreBuffer , 0 , mSaveScoreBuffer.length );
			}catch(Exception e){};
		}

	}

	//! Read Save game data
	public void SaveGameRead( byte pWhat )
	{
		//! Save Status
		if ( (pWhat & 1) != 0  )
		{
			try
			{
				// If the read fails, the fields below are filled from whatever the buffer held
				// before.
				mSaveStatusBuffer = mSaveGameStore.getRecord( 1 );
			}catch(Exception e){};

			cGameCanvas.mMode = mSaveStatusBuffer[0];
			cGameCanvas.mScore = mSaveStatusBuffer[1]; 
			cGameCanvas.mScore +=(int) mSaveStatusBuffer[2]*100 ; 
			// Reversing the write: digits 34 and 12 give 34 + 1200 = 1234, then the sign byte -1
			// gives -1234.
			cGameCanvas.mScore*=(int) mSaveStatusBuffer[3]; 

			// The timer uses the same two base-100 digits, each carrying its sign, with no sign byte.
			cGameCanvas.mTimer = mSaveStatusBuffer[4]; 
			cGameCanvas.mTimer += (int) mSaveStatusBuffer[5]*100 ; 
			
			cGameCanvas.mTurnedDeck = mSaveStatusBuffer[6]; 
			cGameCanvas.mNbFannedCards = mSaveStatusBuffer[7];
			
			int iSaveGameBuffer = 8;
			//! card stack
			for (int i = 0 ; i < 7 ; i++)
				for (int j = 0 ; j < 18 ; j++)
				{
					cGameCanvas.mStack [i][j][1] = mSaveStatusBuffer[iSaveGameBuffer] ;
					iSaveGameBuffer++;
					cGameCanvas.mStack [i][j][0] = mSaveStatusBuffer[iSaveGameBuffer] ;
					iSaveGameBuffer++;
				}
			//! suit stack
			for (int i=0; i<4;i++)
				for (int j=0; j<13; j++)
				{
					cGameCanvas.mSuit [i][j][1] = mSaveStatusBuffer[iSaveGameBuffer] ;
					iSaveGameBuffer++;
					cGameCanvas.mSuit [i][j][0] = mSaveStatusBuffer[iSaveGameBuffer] ; 
					iSaveGameBuffer++;
				}

			//! deck stack back
			for (int j=0; j<24; j++)
			{
				cGameCanvas.mDeck [j][1] = mSaveStatusBuffer[iSaveGameBuffer] ;
				iSaveGameBuffer++;
				cGameCanvas.mDeck [j][0] = mSaveStatusBuffer[iSaveGameBuffer] ;
				iSaveGameBuffer++;
			}

		}

		//! Save Best scores
		if ( (pWhat & 2) != 0  )
		{
			try
			{
				mSaveScoreBuffer = mSaveGameStore.getRecord( 2 );
			}catch(Exception e){};

			for (int i=0; i<6; i++)
			{
				cGameCanvas.mHighScoreValue[i] = mSaveScoreBuffer[6*i]; 
				cGameCanvas.mHighScoreValue[i] += ((int)mSaveScoreBuffer[6*i+1])*100; 
				// Builds the three-byte name with the platform's default encoding, the same
				// encoding getBytes used when writing.
				String name = new String(mSaveScoreBuffer , 6*i+2  , 3);
				cGameCanvas.mHighScoreName[i] = name;
				cGameCanvas.mHighScoreMode[i] = mSaveScoreBuffer[6*i+5];

			}
		}

	}

		
	//! Sprite Bank
	public void SpriteLoad()
	{
		
		byte[] buffer = new byte[4];
		int	i=0;
		int	j=0;
		
		// 86 rows of 22 bytes; each row holds bytes for columns 0 to 10 and a matching set for
		// columns 11 to 21.
		cGameCanvas.mSpriteBnk = new byte[86][ 22 ] ;

		DataInputStream inStream = new DataInputStream(getClass().getResourceAsStream("/res/sprite.dat"));
				
		try
		{
			//! Load sprite data
			for( i=0;i<43;i++)
			{
				// Each four-byte group feeds two rows: byte 0 goes to column j+11 and byte 1 to
				// column j of the first row, and bytes 2 and 3 do the same for the second row.
				for(j=0;j<11;j++)
				{
					//! Read from file
					inStream.readFully(buffer);

					//! write to local memory
					if ( i < 32 )
					{
						// For the first 32 groups of rows, row i is paired with row i+32, which
						// fills rows 0 to 63.
						cGameCanvas.mSpriteBnk[i][j+11] = buffer[0];
						cGameCanvas.mSpriteBnk[i][j]	= buffer[1];
						cGameCanvas.mSpriteBnk[i+32][j+11] = buffer[2];
						cGameCanvas.mSpriteBnk[i+32][j]	= buffer[3];
					}
					else
					{
						// The remaining 11 iterations fill rows 64 to 85 in pairs: for example, i
						// = 35 writes rows 67 and 78.
						cGameCanvas.mSpriteBnk[32+i][j+11] = buffer[0];
						cGameCanvas.mSpriteBnk[32+i][j]	   = buffer[1];
						cGameCanvas.mSpriteBnk[32+i+11][j+11] = buffer[2];
						cGameCanvas.mSpriteBnk[32+i+11][j]    = buffer[3];
					}
				}
			}
		}
		catch( Exception e )
		{
			System.out.println( " load sprite failed i="+i+" j="+j );

		}
		try { inStream.close(); } catch( Exception e ) { }
	}

	public void SoundLoad()
	{
		byte[]	musicData = null;
		byte[]	size = {0,0};

		mSoundBnk	= new Sound[ 7 ];
		DataInputStream inStream = new DataInputStream(getClass().getResourceAsStream("/res/music.dat"));
		
		for (int i=0; i<7; i++)
		{

			try
			{
				//! read the sound size
				int size_read = inStream.read(size);
					
				// At end of stream the loop stops, and the remaining bank entries stay null.
				if ( size_read <= 0 )
					break;
					
				//! get the size of the sound (little endian)
				int isize = size[0];
				if ( isize < 0 )
					isize+=256;
				isize+=size[1]*256;
			
				//! allocate the sound buffer
				musicData = new byte[ isize ];

				//! read the sound
				inStream.readFully(musicData);
			
				//! create the audio object from the sound
				mSoundBnk[i] = new Sound(musicData, 1);

				musicData = null;
			}
			catch( Exception e )
			{
				System.out.println( " load sound failed"+i);

			}
		}
		try { inStream.close(); } catch( Exception e ) { }


	}

	
	//! Play the sound
	public void SoundPlay(byte pSoundId)
	{
		// The id must be 0 to 6 and its sound must have loaded, or the lookup fails.
		mSoundBnk[pSoundId].play(1);		
	}

	
	//! Play a tone
	public void Tone( int pFreq , int pDuration)
	{
		final Sound tone = new Sound( pFreq , pDuration );
		tone.play(1);		
	}

	
	//! Update Game timer
	public void UpdateTimer()
	{
		// A negative timer means the clock is stopped, so neither the time nor the score changes.
		if(cGameCanvas.mTimer >= 0) 
		{
			//! Get millis
			mCurrentTime = System.currentTimeMillis();
			//! get timer
			if ( mCurrentTime > (mLastTimeTick+1000) ) 
			{
				// At most one second is added per call, even when more than two seconds have
				// passed. The first call after launch ticks at once, because mLastTimeTick starts
				// at 0.
				cGameCanvas.mTimer++ ;
				
				// Every tenth second costs 2 points, floored at 0: a timer going from 19 to 20
				// with a score of 1 leaves 0.
				if( cGameCanvas.mTimer%10 == 0)
				{
					
					cGameCanvas.mScore -= 2;
					if(cGameCanvas.mScore < 0)
						cGameCanvas.mScore = 0;
					cGameCanvas.mDirtyScore = 1;
				}

				cGameCanvas.mDirtyTimer = 1 ;
				//! set last time
				mLastTimeTick = mCurrentTime;
			}
		}
	}

	
	//! cycle the current char of the highscore name with the pressed key
	public void GetHighScoreChar( int pKeyCode)
	{
		int playermode = 0;

		// Selects the first three-entry table when the Vegas-score mode bit is set and the second
		// table otherwise.
		if ( (cGameCanvas.mMode&GameConstants.MODE_VEGASSCORE) != 0 )
			playermode = 0;
		else
			playermode = 3;
		
		// mCharBuffer must already hold at least three chars; the name is copied in, edited at
		// mHighScoreNameCurrentChar, and written back.
		cGameCanvas.mHighScoreName[cGameCanvas.mHighScoreIdx + playermode].getChars(0,3,mCharBuffer,0);
		
		
		switch( pKeyCode )
		{
		// Keys 0 and 1 and any key not listed leave the letter unchanged, though the name is still
		// rewritten below.
		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
			break;
			
		case Canvas.KEY_NUM2:
			// Each key cycles through its letters like a phone keypad. A letter from another key
			// jumps to the first letter of this key's set: pressing 2 on 'C' gives 'A', and on 'D'
			// it also gives 'A'.
			if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'A')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'B';
			else if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'B')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'C';
			else
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'A';
			
			break;
			
		case Canvas.KEY_NUM3:
			if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'D')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'E';
			else if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'E')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'F';
			else
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'D';
			break;
			
		case Canvas.KEY_NUM4:
			if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'G')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'H';
			else if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'H')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'I';
			else
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'G';
			break;
			
		case Canvas.KEY_NUM5:
			if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'J')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'K';
			else if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'K')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'L';
			else
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'J';
			break;
			
		case Canvas.KEY_NUM6:
			if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'M')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'N';
			else if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'N')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'O';
			else
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'M';
			break;
			
		case Canvas.KEY_NUM7:
			if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'P')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'Q';
			else if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'Q')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'R';
			else if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'R')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'S';
			else
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'P';
			break;
			
		case Canvas.KEY_NUM8:
			if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'T')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'U';
			else if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'U')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'V';
			else
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'T';
			break;
			
		case Canvas.KEY_NUM9:
			if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'W')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'X';
			else if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'X')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'Y';
			else if( mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] == 'Y')
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'Z';
			else
				mCharBuffer[cGameCanvas.mHighScoreNameCurrentChar] = 'W';
			break;
			
		}
		
		// The new name is built from the whole buffer, so its length is the buffer's length, not
		// always three.
		cGameCanvas.mHighScoreName[cGameCanvas.mHighScoreIdx + playermode] = new String( mCharBuffer );

	}

}
