package app.phishing.model;

/**
 * Names of the result types (UrlCheckResult.TYPE_*), as the history table and its JSON export
 * store them.
 */
public final class ResultTypeNames {

    /**
     * Index is type minus one. These strings are stored, so renaming or reordering them breaks
     * existing rows and exports.
     */
    private static final String[] NAMES = {"SAFE", "SUSPICIOUS", "PHISHING", "ERROR"};

    private ResultTypeNames() {
    }

    /**
     * The stored name of result type 1 to 4.
     */
    public static String nameOf(int resultType) {
        // Unknown types are rejected rather than stored under a made-up name.
        if (resultType < 1 || resultType > NAMES.length) {
            throw new IllegalArgumentException("Unknown result type " + resultType);
        }
        return NAMES[resultType - 1];
    }

    /**
     * The result type that a stored name stands for.
     */
    public static int typeOf(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        // Matching is exact and case-sensitive: "safe" is rejected.
        throw new IllegalArgumentException("Unknown result type name " + name);
    }

    /**
     * A name for logs, which also takes a type that none of the others knows.
     */
    public static String logNameOf(int resultType) {
        // Never throws: type 7 gives "UNKNOWN(7)", type 2 gives "SUSPICIOUS".
        return resultType >= 1 && resultType <= NAMES.length ? NAMES[resultType - 1] : "UNKNOWN(" + resultType + ")";
    }
}
