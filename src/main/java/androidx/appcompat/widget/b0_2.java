package androidx.appcompat.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Two jobs under one name: it seeds the verified URL patterns into a new SafeLinkChecker.db, and
 * it is the consent form builder, holding the component provider ({@code d}) and the consent
 * info ({@code e}) the form is built from.
 */
public final class b0_2 {

    /**
     * The verified domains PhishingDetector names in brandDomains: domain, brand and category.
     */
    private static final String[][] VERIFIED = {
            {"paypal.com", "PayPal", "payment"},
            {"apple.com", "Apple", "technology"},
            {"google.com", "Google", "technology"},
            {"facebook.com", "Facebook", "social"},
            {"instagram.com", "Instagram", "social"},
            {"twitter.com", "Twitter", "social"},
            {"amazon.com", "Amazon", "shopping"},
            {"microsoft.com", "Microsoft", "technology"},
            {"netflix.com", "Netflix", "entertainment"},
            {"bankofamerica.com", "Bank of America", "banking"},
            {"chase.com", "Chase", "banking"},
            {"wellsfargo.com", "Wells Fargo", "banking"},
            {"citibank.com", "Citibank", "banking"},
            {"linkedin.com", "LinkedIn", "social"},
    };

    public final SQLiteDatabase database;
    public Object d;
    public Object e;

    /**
     * The seeder for a database being created; the kind is the caller's merge id and changes nothing.
     */
    public b0_2(Context context, int kind, SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The consent form builder, made for the given component provider.
     */
    public b0_2(Object componentProvider) {
        this(null, 0, null);
        this.d = componentProvider;
    }

    /**
     * Inserts one secure https pattern per verified domain into url_patterns.
     */
    public void e() {
        for (String[] row : VERIFIED) {
            ContentValues values = new ContentValues();
            values.put("domain", row[0]);
            values.put("pattern", "https://" + row[0] + "/*");
            values.put("brand_name", row[1]);
            values.put("category", row[2]);
            values.put("is_secure", 1);
            database.insertOrThrow("url_patterns", null, values);
        }
    }
}
