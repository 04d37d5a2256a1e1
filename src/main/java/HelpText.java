//Help and scoring text lines
class HelpText
{
    /**
     * An empty string follows each run of four lines, the same grouping that both scoring arrays
     * keep, so text added here should keep runs of four between the empty entries.
     */
    static final String[] rulesLines =
        {
            "The goal is to",
            "create a pile from ",
            "each suit from ace ",
            "to king using all",
            "",
            "of the cards.",
            "Place cards ",
            "alternatly red and",
            "black from king to",
            "",
            "ace at the bottom",
            "temporarity until",
            "you can place them",
            "at the top."
        };

    /**
     * The timer line matches tickTimer in cGameMIDlet, which takes 2 points off the score on
     * every tenth clock tick.
     */
    static final String[] standardScoringLines =
        {
            "SCORING (STANDARD)",
            "Move a card from:",
            "deck ->stack:10 pts",
            "deck ->suit :5  pts",
            "",
            "stack->suit:-15  pts",
            "suit->stack:10  pts",
            "turn deck  : -20 pts",
            "reveal a card in ",
            "",
            "a stack : 5 pts",
            "timer:-2 pts/10sec"
        };

    /**
     * Vegas is the mode selected by optionFlags bit 0x08, the bit cycleNameLetter tests and the
     * default 0x38 in initSaveData sets; its high scores and names take rows 0..9, while standard
     * scoring uses rows 10..19.
     */
    static final String[] vegasScoringLines =
        {
            "SCORING (VEGAS)",
            "start : -52$",
            "move a card to a",
            "suit  : +5$",
            "",
            "remove a card from",
            "a suit : -5$",
            "draw a card option:",
            "go through deck ",
            "",
            "once",
            "draw 3 cards:",
            "go through deck 3",
            "times"
        };
}
