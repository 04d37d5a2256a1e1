package solitaire128;

public class LookupTables {
    /**
     * Positions by language index, five entries each, so any index must stay in 0..4: where the
     * lose screen's score label is drawn, and the left edge of the loading bar's label.
     */
    public static final int[] loseLabelX = {64, 27, 2, 48, 11};
    public static final int[] loseLabelY = {24, 24, 24, 10, 24};
    public static final byte[] loadingBarX = {73, 57, 73, 54, 72};
}
