package app.urls.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Seeds the verified URL patterns into a new SafeLinkChecker.db.
 */
public final class PatternSeeder {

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

    /**
     * The seeder for a database being created.
     */
    public PatternSeeder(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Inserts one secure https pattern per verified domain into url_patterns.
     */
    public void seed() {
        // One row per verified domain, in the order listed.
        for (String[] row : VERIFIED) {
            ContentValues values = new ContentValues();
            values.put("domain", row[0]);
            values.put("pattern", "https://" + row[0] + "/*");
            values.put("brand_name", row[1]);
            values.put("category", row[2]);
            // Stored as 1, since SQLite has no boolean type.
            values.put("is_secure", 1);
            // insertOrThrow makes a failed insert abort the seeding instead of leaving a domain
            // silently missing.
            database.insertOrThrow("url_patterns", null, values);
        }
    }
}
