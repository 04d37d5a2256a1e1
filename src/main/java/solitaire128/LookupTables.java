package solitaire128;

public class LookupTables {
    /**
     * Parallel tables indexed together; each holds five entries, so any index must stay in 0..4.
     */
    public static final int[] keyTable = {64, 27, 2, 48, 11};
    public static final int[] lengthTable = {24, 24, 24, 10, 24};
    public static final byte[] signatureBytes = {73, 57, 73, 54, 72};
}
