package enums;

/**
 * Maps a result type (UrlCheckResult.TYPE_*, 1 to 4) to its index on screen.
 */
public final class EnumOrdinals {

    private EnumOrdinals() {
    }

    /**
     * 0 safe, 1 suspicious, 2 phishing, 3 invalid; -1 for a type that is none of these.
     */
    public static int ordinal(int resultType) {
        // Type 3 gives 2; types 0 or 5 give -1.
        return resultType >= 1 && resultType <= 4 ? resultType - 1 : -1;
    }
}
