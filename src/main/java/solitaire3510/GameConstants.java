/*
 * Holds the compile-time constants the game shares: build switches, screen and sprite geometry for
 * a 96 by 65 pixel display, key codes, game-state and menu identifiers, card bit masks, option
 * flags and sound ids. No code runs here. Other classes read these static finals directly. Each
 * one is a constant expression, so the compiler copies its value into every class that uses it,
 * and changing one means recompiling those classes. Most are bytes, so every value, derived ones
 * included, must fit in -128..127 or the declaration will not compile.
 */
package solitaire3510;

/**
 * Constantes globales du jeu
 */
public class GameConstants {
    /**
     * The three PROTECT values are distinct ids, and PROTECT_CURRENT must hold exactly one of
     * them.
     */
    public static final byte PROTECT_NONE = 0; // version essai ou libre
    public static final byte PROTECT_IMEI = 1; // version commerciale sur un téléphone
    public static final byte PROTECT_30D = 2;  // version de démonstration de 30 jours

    //*** CACHE IMPORTANT pour forcer une version spécifique ***/
    public static final byte PROTECT_CURRENT = PROTECT_NONE; // PROTECT_NONE/PROTECT_IMEI/PROTECT_30D
    /**
     * CHEAT and DEVICE_CURRENT are constant booleans and bytes, so branches testing them are fixed
     * when the code is compiled, not when it runs.
     */
    public static final boolean CHEAT = false;
    public static final byte DEVICE_3410 = 0;
    public static final byte DEVICE_6310 = 1;
    public static final byte DEVICE_CURRENT = DEVICE_3410;
    //**** Layout
    public static final byte SCREEN_WIDTH = 96;
    public static final byte SCREEN_HEIGHT = 65;
    /**
     * Cards are 11 by 15 pixels, matching the sprite size noted below. STACKS_TOP of 17 leaves a
     * 2-pixel gap under the top row of cards, which starts at y 0 and ends at y 14.
     */
    public static final byte CARD_WIDTH = 11;
    public static final byte CARD_HEIGHT = 15;
    //sprites 11 X 15 pixels each
    public static final byte MAX_NB_CARDS_PER_STACK = 18;
    public static final byte STACKS_LEFT = 0;
    public static final byte STACKS_TOP = 17;
    public static final byte SUITS_LEFT = 36;
    public static final byte SUITS_TOP = 0;
    public static final byte DECK_LEFT = 0;
    public static final byte DECK_TOP = 0;
    public static final byte IDLEHAND_LEFT = 24;  // cursor on deck when there is no card
    public static final byte IDLEHAND_TOP = 1;
    public static final byte SCORE_LEFT = 2;  //related to font5 text
    /**
     * Evaluates to 58. With FONT5_HEIGHT of 5, the score text fills rows 58 to 62 of the 65-row
     * screen, and the timer shares that row.
     */
    public static final byte SCORE_TOP = 65 - 7;
    public static final byte TIMER_LEFT = 30;  //related to font5 text
    public static final byte TIMER_TOP = SCORE_TOP;
    public static final byte VEGASSCORE_RIGHT = 28;
    /**
     * Evaluates to 64, the last pixel row, so Vegas score text is positioned by its bottom-right
     * corner rather than its top-left.
     */
    public static final byte VEGASSCORE_BOTTOM = SCREEN_HEIGHT - 1;
    //tiny back ground panel
    public static final byte SPRITEFONT5_LEFT = 0;
    /**
     * From here on, SPRITE-prefixed LEFT/TOP/WIDTH/HEIGHT constants give a rectangle inside a
     * sprite image. The unprefixed LEFT/TOP pair with the same stem gives where that rectangle is
     * drawn on screen.
     */
    public static final byte SPRITEFONT5_TOP = 0;
    public static final byte FONT5_WIDTH = 3;
    public static final byte FONT5_HEIGHT = 5;
    //hand on playing table
    public static final byte XOFFSET_HAND = 4;
    /**
     * The hand is drawn offset from the card it points at: 4 right and 6 down normally, but only 2
     * down when it is carrying cards.
     */
    public static final byte YOFFSET_HAND = 0 + 6;
    //hand when full
    public static final byte XOFFSET_HANDFULL = 4;
    public static final byte YOFFSET_HANDFULL = 0 + 2;

    /**
     * Stored as an int because 200 does not fit in a byte, unlike CROUPIER_FRAMEDELAY further
     * down.
     */
    public static final int WAITHAND_FRAMEDELAY=200; // msec

    //Spades used in splash screen
    public static final byte SPRITESPADE_LEFT = 74;
    public static final byte SPRITESPADE_TOP = 43;
    public static final byte SPRITESPADE_WIDTH = 5;
    public static final byte SPRITESPADE_HEIGHT = 5;
    //Loading panel
    public static final byte SPRITELOADING_LEFT = 73;
    public static final byte SPRITELOADING_TOP = 29;
    public static final byte SPRITELOADING_WIDTH = 28;
    public static final byte SPRITELOADING_HEIGHT = 8;
    public static final byte LOADING_LEFT = 66;
    public static final byte LOADING_TOP = 38;
    //Main menu panel
    public static final byte SPRITEMENU_LEFT = 73;
    public static final byte SPRITEMENU_TOP = 36;
    public static final byte SPRITEMENU_WIDTH = 17;
    public static final byte SPRITEMENU_HEIGHT = 4;
    public static final byte MENU_LEFT = 77;
    public static final byte MENU_TOP = 55;
    //Faint green OK
    public static final byte SPRITEOK_LEFT = 86;
    public static final byte SPRITEOK_TOP = 50;
    public static final byte SPRITEOK_WIDTH = 8;
    public static final byte SPRITEOK_HEIGHT = 6;
    public static final byte OK_LEFT = 0;
    /**
     * Evaluates to 65 - 6 = 59, so the 6-pixel-tall OK image ends exactly on the bottom row.
     */
    public static final byte OK_TOP = SCREEN_HEIGHT - SPRITEOK_HEIGHT;
    //Note: OK and Back share the same real estate at the bottom hot-left of the screen
    //Faint green Back
    public static final byte SPRITEBACK_LEFT = 73;
    public static final byte SPRITEBACK_TOP = 23;
    public static final byte SPRITEBACK_WIDTH = 17;
    public static final byte SPRITEBACK_HEIGHT = 6;
    public static final byte BACK_LEFT = OK_LEFT;
    public static final byte BACK_TOP = OK_TOP;
    // Faint green Select
    public static final byte SPRITESELECT_LEFT = 0;
    /**
     * Evaluates to 65 - 1 - 6 = 58. SELECT_TOP adds 1, giving 59, the same row as OK and Back,
     * while SELECT_LEFT = 96 - 24 = 72 right-aligns it.
     */
    public static final byte SPRITESELECT_TOP = SCREEN_HEIGHT - 1 - 6;
    public static final byte SPRITESELECT_WIDTH = 24;
    public static final byte SPRITESELECT_HEIGHT = 6;
    public static final byte SELECT_LEFT = SCREEN_WIDTH - SPRITESELECT_WIDTH;
    public static final byte SELECT_TOP = SPRITESELECT_TOP + 1;
    //Faint green toggle (option) to replace Select (when necessary)
    public static final byte SPRITETOGGLE_LEFT = 21;
    public static final byte SPRITETOGGLE_TOP = SCREEN_HEIGHT - 1 - 6;
    public static final byte SPRITETOGGLE_WIDTH = 25;
    public static final byte SPRITETOGGLE_HEIGHT = 6;
    /**
     * Evaluates to 96 - 25 = 71, one pixel left of Select because the toggle image is one pixel
     * wider. Both sit at row 59, so either can take that slot.
     */
    public static final byte TOGGLE_LEFT = SCREEN_WIDTH - SPRITETOGGLE_WIDTH;
    public static final byte TOGGLE_TOP = SPRITETOGGLE_TOP + 1;
    //Black triangle to represent scroll bar
    public static final byte SPRITETRIANGLE_LEFT = 90;
    public static final byte SPRITETRIANGLE_TOP = 58;
    public static final byte SPRITETRIANGLE_WIDTH = 7;
    public static final byte SPRITETRIANGLE_HEIGHT = 4;
    /**
     * Evaluates to 89 and 61, pinning the 7 by 4 triangle into the bottom-right corner.
     */
    public static final byte TRIANGLE_LEFT = SCREEN_WIDTH - SPRITETRIANGLE_WIDTH;
    public static final byte TRIANGLE_TOP = SCREEN_HEIGHT - SPRITETRIANGLE_HEIGHT;
    //Faint green arrows to scroll
    public static final byte SPRITEARROWS_LEFT = 72;
    public static final byte SPRITEARROWS_TOP = 58;
    public static final byte SPRITEARROWS_WIDTH = 18;
    public static final byte SPRITEARROWS_HEIGHT = 6;
    public static final byte ARROWS_LEFT = 39;
    public static final byte ARROWS_TOP = SCREEN_HEIGHT - SPRITEARROWS_HEIGHT;
    //Faint green Accept replacing select when necessary
    public static final byte SPRITEACCEPT_LEFT = 46;
    public static final byte SPRITEACCEPT_TOP = 58;
    public static final byte SPRITEACCEPT_WIDTH = 26;
    public static final byte SPRITEACCEPT_HEIGHT = 6;
    /**
     * Evaluates to 96 - 26 = 70 and 65 - 6 = 59, another right-aligned replacement for Select on
     * the bottom row.
     */
    public static final byte ACCEPT_LEFT = SCREEN_WIDTH - SPRITEACCEPT_WIDTH;
    public static final byte ACCEPT_TOP = SCREEN_HEIGHT - SPRITEACCEPT_HEIGHT;
    //YouWIN
    public static final byte SPRITEYOUWIN_LEFT = 0;
    public static final byte SPRITEYOUWIN_TOP = 32;
    public static final byte SPRITEYOUWIN_WIDTH = 39;
    public static final byte SPRITEYOUWIN_HEIGHT = 26;
    public static final byte YOUWIN_LEFT = 55;
    public static final byte YOUWIN_TOP = 2;
    //Vegas croupier
    public static final byte SPRITECROUPIER_LEFT = 0;
    public static final byte SPRITECROUPIER_TOP = 0;
    public static final byte SPRITECROUPIER_WIDTH = 13;
    public static final byte SPRITECROUPIER_HEIGHT = 59;
    /**
     * Evaluates to 96 - 13 = 83, so the 13-pixel-wide croupier fills the right edge from the top
     * down to row 58.
     */
    public static final byte CROUPIER_LEFT = SCREEN_WIDTH - SPRITECROUPIER_WIDTH;
    public static final byte CROUPIER_TOP = 0;
    /**
     * The croupier state values run from 0 to 4 and are not in declaration order. Code that
     * selects a frame by state must use these values, not their position in the list.
     */
    public static final byte CROUPIERSTATE_NORMAL = 2;
    public static final byte CROUPIERSTATE_SLEEPY = 3;
    public static final byte CROUPIERSTATE_SLEEPY2 = 4;
    public static final byte CROUPIERSTATE_ANGRY = 1;
    public static final byte CROUPIERSTATE_HAPPY = 0;
    public static final byte CROUPIER_FRAMEDELAY = 30; // msec
    //Vegas bet again
    public static final byte SPRITEBETAGAIN_LEFT = 69;
    public static final byte SPRITEBETAGAIN_TOP = 0;
    public static final byte SPRITEBETAGAIN_WIDTH = 32;
    public static final byte SPRITEBETAGAIN_HEIGHT = 23;
    public static final byte BETAGAIN_LEFT = 2;
    public static final byte BETAGAIN_TOP = 2;
    //Vegas cash out
    public static final byte SPRITECASHOUT_LEFT = 38;
    public static final byte SPRITECASHOUT_TOP = 25;
    public static final byte SPRITECASHOUT_WIDTH = 34;
    public static final byte SPRITECASHOUT_HEIGHT = 24;
    /**
     * Evaluates to 96 - 34 - 2 = 60, leaving a 2-pixel right margin that mirrors BETAGAIN_LEFT of
     * 2 on the left.
     */
    public static final byte CASHOUT_LEFT = SCREEN_WIDTH - SPRITECASHOUT_WIDTH - 2;
    public static final byte CASHOUT_TOP = 2;

    //Option menu left arrow (it has a right hand twin, see below)
    public static final byte SPRITEBUTTONLEFT_LEFT = 39;
    public static final byte SPRITEBUTTONLEFT_TOP = 49;
    public static final byte SPRITEBUTTONLEFT_WIDTH = 10;
    public static final byte SPRITEBUTTONLEFT_HEIGHT = 8;
    public static final byte BUTTONLEFT_LEFT = 0;
    /**
     * Evaluates to 65 - 8 = 57, so the 8-pixel arrow button ends on the bottom row.
     */
    public static final byte BUTTONLEFT_TOP = SCREEN_HEIGHT - SPRITEBUTTONLEFT_HEIGHT;
    //Option menu right arrow
    public static final byte SPRITEBUTTONRIGHT_LEFT = 49;
    public static final byte SPRITEBUTTONRIGHT_TOP = 49;
    public static final byte SPRITEBUTTONRIGHT_WIDTH = 10;
    public static final byte SPRITEBUTTONRIGHT_HEIGHT = 8;
    /**
     * Both this and BUTTONRIGHT_TOP are computed from the left button's size. Both buttons are 10
     * by 8, so the results are 86 and 57, the right button sitting flush against the right edge.
     */
    public static final byte BUTTONRIGHT_LEFT = SCREEN_WIDTH - SPRITEBUTTONLEFT_WIDTH;
    public static final byte BUTTONRIGHT_TOP = SCREEN_HEIGHT - SPRITEBUTTONLEFT_HEIGHT;
    //Option timer on
    public static final byte SPRITETIMERON_LEFT = 65;
    public static final byte SPRITETIMERON_TOP = 50;
    public static final byte SPRITETIMERON_WIDTH = 7;
    public static final byte SPRITETIMERON_HEIGHT = 7;
    public static final byte TIMERON_LEFT = 79;
    //Option one card
    public static final byte SPRITEONECARD_LEFT = 72;
    public static final byte SPRITEONECARD_TOP = 50;
    public static final byte SPRITEONECARD_WIDTH = 5;
    public static final byte SPRITEONECARD_HEIGHT = 7;
    public static final byte ONECARD_LEFT = 68;
    //Option three card
    public static final byte SPRITETHREECARD_LEFT = 77;
    public static final byte SPRITETHREECARD_TOP = 50;
    public static final byte SPRITETHREECARD_WIDTH = 9;
    public static final byte SPRITETHREECARD_HEIGHT = 7;
    public static final byte THREECARD_LEFT = ONECARD_LEFT;
    // Font11 loader for small splash screen
    public static final byte SPRITEFONT11_LEFT = 0;
    /**
     * Font5 occupies rows 0 to 4 of its image (top 0, height 5), so the font11 glyphs start at row
     * 5, directly below it.
     */
    public static final byte SPRITEFONT11_TOP = 5;
    public static final byte FONT11_HEIGHT = 13;
    //Score on splash screen
    public static final byte SCOREONSPLASH_LEFT = 68;
    public static final byte SCOREONSPLASH_TOP = 29;

    public static final byte SPLASH_EYES_LEFT = 6;
    public static final byte SPLASH_EYES_TOP = 10;
    public static final byte SPLASH_EYES_WIDTH = 21;
    public static final byte SPLASH_EYES_HEIGHT = 12;
    /**
     * These two arrays are parallel: index i pairs SPLASH_STAR_LEFT[i] with SPLASH_STAR_TOP[i].
     * For example, the second star is at (32, 27). Both must keep the same length, currently 4.
     */
    public static final byte[] SPLASH_STAR_LEFT = {27, 32, 41, 85};
    public static final byte[] SPLASH_STAR_TOP = {3, 27, 33, 27};
    public static final byte SPLASH_STAR_WIDTH = 9;
    public static final byte SPLASH_STAR_HEIGHT = 9;

    /**
     * These are negative, device-specific key codes. They lie outside the positive range used for
     * the standard numeric keys, so they cannot collide with them.
     */
    public static final byte KEY_MENUR = -7;
    public static final byte KEY_MENUL = -6;
    public static final byte KEY_UP = -1;
    public static final byte KEY_DOWN = -2;

    //********** GameState Constants *******//
    public static final byte GS_INIT = 0;
    /**
     * Starts at GS_INIT + 2, so the value 1 is never used as a state. The states run 0, then 2 to
     * 29, each one distinct, so one switch can dispatch on them.
     */
    public static final byte GS_LOADED = GS_INIT + 2;
    public static final byte GS_RUNNING =  GS_INIT + 3;
    public static final byte GS_DEALING =  GS_INIT + 4;
    public static final byte GS_TURNCARDFROMDECK = GS_INIT + 5;
    public static final byte GS_TURNBACKDECK =  GS_INIT + 6;
    public static final byte GS_MOVEHAND =  GS_INIT + 7;
    public static final byte GS_PICKCARD =  GS_INIT + 8;
    public static final byte GS_DROPCARD =  GS_INIT + 9;
    public static final byte GS_PICKONEMORECARD =  GS_INIT + 10;
    public static final byte GS_DROPONECARD =  GS_INIT + 11;
    public static final byte GS_MENU =  GS_INIT + 12;
    public static final byte GS_QUIT =  GS_INIT + 13;
    public static final byte GS_WIN =  GS_INIT + 14;
    public static final byte GS_WINALLSUITS =  GS_INIT + 15;
    public static final byte GS_IMPOSSIBLEDROP =  GS_INIT + 16;
    public static final byte GS_HIGHSCOREVIEW =  GS_INIT + 17;
    public static final byte GS_HIGHSCOREGETNAME =  GS_INIT + 18;
    public static final byte GS_CASHOUTORBETAGAIN =  GS_INIT + 19;
    public static final byte GS_LOSEVEGAS =  GS_INIT + 20;
    public static final byte GS_HELPPLAYING =  GS_INIT + 21;
    public static final byte GS_HELPRULES =  GS_INIT + 22;
    public static final byte GS_HELPABOUT =  GS_INIT + 23;
    public static final byte GS_LOADING =  GS_INIT + 24;
    public static final byte GS_PROTECTFAILED =  GS_INIT + 25;
    public static final byte GS_PROTECT30DWARN =  GS_INIT + 26;
    public static final byte GS_TURNCARDFROMSTACK = GS_INIT+27;
    public static final byte GS_CONFIRM_REDEAL = GS_INIT+28;
    public static final byte GS_MOVE_CARD_TO_SUIT = GS_INIT+29;
    //********* Menus *******//
    public static final byte MENU_MAIN = 0;
    public static final byte MENU_OPTION = 1;
    public static final byte MENU_HELPHIGHSCORE = 2;
    public static final byte MENU_VEGASHIGHSCORE = 3;
    public static final byte MENU_STDHIGHSCORE = 4;
    public static final byte MENU_HELPPLAYING = 5;
    public static final byte MENU_HELPRULES = 6;
    public static final byte MENU_HELPSCORING = 7;
    //********* MAINMENU Item *******//
    public static final byte M_NEWGAME = 0;
    public static final byte M_RESUME = 1;
    public static final byte M_OPTION = 2;
    public static final byte M_HELPHIGHSCORE = 3;
    public static final byte M_EXIT = 4;
    //********* HELPMENU2 Item *******//
    public static final byte M_SCORING = 5;
    //********* OPTIONMENU Item *******//
    public static final byte M_NBTODRAW = 6;
    public static final byte M_TIMER = 7;
    public static final byte M_SOUND = 8;
    //********* HIGHSCOREMENU Item *******//
    public static final byte M_VEGASHIGHSCORE = 9;
    public static final byte M_STDHIGHSCORE = 10;
    //********* HELPMENU2 Item *******//
    public static final byte M_HELPPLAYING = 11;
    public static final byte M_HELPRULES = 12;
    public static final byte M_HELPSCORING = 13;

    /**
     * MIN/MAX and X/Y are index constants for two-element arrays, for example a range read as
     * r[MIN] and r[MAX], or a point read as p[X] and p[Y].
     */
    public static final byte MIN = 0;
    public static final byte MAX = 1;
    //Scoremenu rigth part
    public static final byte SCOREMENU_TOP = 4;
    public static final byte SCOREMENU_LINEHEIGHT = 11;
    //Mainmenu left part
    public static final byte MAINMENU_TOP = 2;
    public static final byte MAINMENU_LINEHEIGHT = 11;
    //**** Cards Coding ******//
    public static final byte CARD_FLAGS = 0;
    /**
     * A card is coded as a pair of bytes, with the flags at index 0 and the value at index 1.
     */
    public static final byte CARD_VALUE = CARD_FLAGS+1;
    public static final byte MASK_CARDEXIST = 1;
    public static final byte MASK_CARDVISIBLE = 2;
    /**
     * Bits 0 to 3 hold the card height, masked by MASK_HIGHNESS (16 - 1 = 15), so heights up to 15
     * fit below the color bit. For example, a byte of 28 (16 + 12) gives 28 & 15 = 12 and 28 & 16
     * = 16.
     */
    public static final byte MASK_COLOR = 16;  // bit 4 pour couleur
    public static final byte MASK_RANK = 32;   // bit 5
    // hauteur bit 0 a 3
    public static final byte MASK_HIGHNESS = MASK_COLOR - 1;  //15, 1111b
    /**
     * Negative, so it cannot clash with a pile index counted up from zero.
     */
    public static final byte PILE_NONE = -1;

    //**** I/O ******//
    public static final byte MODE_DRAW3 = 1;
    public static final byte MODE_TURNDECK = 2;
    public static final byte MODE_TIMER = 4;
    public static final byte MODE_VEGASSCORE = 8;
    public static final byte MODE_SOUND = 16;
    public static final byte MODE_VIBRATE = 32;
    //**** XY ******//
    public static final byte X = 0;
    public static final byte Y = 1;
    //*****SAVE GAME PARAM ******** //
    public static final byte SAVEGAME_STATUS = 1;
    public static final byte SAVEGAME_SCORE = 2;

    //***** SOUNDS*****//
    public static final byte SND_DROPCARD = 0;
    /**
     * Sound ids run from 0 to 6, each offset from SND_DROPCARD. NB_SND is one past the last id,
     * which makes 7, so it can size an array indexed by sound id. A new sound must come before
     * NB_SND is recomputed.
     */
    public static final byte SND_TURNDECKCARD = SND_DROPCARD + 1;
    public static final byte SND_YOUWIN = SND_DROPCARD + 2;
    public static final byte SND_YOULOSE = SND_DROPCARD + 3;
    public static final byte SND_TITRE = SND_DROPCARD + 4;
    public static final byte SND_STACK = SND_DROPCARD + 5;
    public static final byte SND_ERROR = SND_DROPCARD + 6;
    public static final byte NB_SND = SND_ERROR + 1;

    //***********//
    // Hiding mask
    public static final byte SPR_MASKCARD = 46;
    // Hidden card back
    public static final byte SPR_HIDDENCARD  = 45;
    // No card
    public static final byte SPR_NOCARD = 14;
    public static final byte SPR_NOCARDINVERT = 13;
    public static final byte SPR_MASKNOCARD = 47;      //masked nocard
    //Spade turning on facing you, named 'BLACK'
    public static final byte SPR_BLACKTURNING = 75;
    public static final byte SPR_WHITETURNING = 64;
    public static final byte SPR_OPENHAND = 80;
    public static final byte SPR_FULLHAND = 61;
    public static final byte SPR_TURNINGHAND = 79;

    /**
     * These four are package-private ints, unlike the public byte constants above. They give the
     * 11 by 15 source rectangle of the flicking hand, the same size as a card.
     */
    static final int SPRITE_HAND_FLICK_LEFT=0;
    static final int SPRITE_HAND_FLICK_TOP=0;
    static final int SPRITE_HAND_FLICK_WIDTH=11;
    static final int SPRITE_HAND_FLICK_HEIGHT=15;

    static final long PROTECTION_NUMBER=21784867;
}
