/*
 * Owns a local SQLite database of URL patterns and offers one lookup by exact domain. The
 * constructor opens the database at once, so onCreate runs during construction: it creates the
 * table and domain index, then fills them through PatternSeeder. Failures at each stage are logged
 * rather than thrown. An upgrade drops the table and rebuilds it, so stored rows are replaced by
 * the seeded set. getPatternsByDomain turns each matching row into a UrlPattern and skips rows
 * that fail to read.
 */
package app.urls.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.phishing.model.UrlPattern;

import java.util.ArrayList;

/**
 * SQLite database helper for managing URL patterns
 */
public final class SafeLinkDbHelper extends SQLiteOpenHelper {
    
    private static final String TAG = "UrlDatabaseHelper";
    
    private static final String DATABASE_NAME = "SafeLinkChecker.db";
    /**
     * Raising this number makes onUpgrade drop and re-seed the table on existing installs.
     */
    private static final int DATABASE_VERSION = 1;
    
    // Table and column names
    private static final String TABLE_URL_PATTERNS = "url_patterns";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DOMAIN = "domain";
    private static final String COLUMN_PATTERN = "pattern";
    private static final String COLUMN_BRAND_NAME = "brand_name";
    private static final String COLUMN_CATEGORY = "category";
    private static final String COLUMN_IS_SECURE = "is_secure";
    private static final String COLUMN_LAST_UPDATED = "last_updated";
    
    // Creation SQL statements
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_URL_PATTERNS + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            COLUMN_DOMAIN + " TEXT NOT NULL," +
            COLUMN_PATTERN + " TEXT NOT NULL," +
            COLUMN_BRAND_NAME + " TEXT NOT NULL," +
            COLUMN_CATEGORY + " TEXT," +
            COLUMN_IS_SECURE + " INTEGER DEFAULT 0," +
            COLUMN_LAST_UPDATED + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
    
    /**
     * Backs the equality lookup on domain in getPatternsByDomain.
     */
    private static final String SQL_CREATE_DOMAIN_INDEX = "CREATE INDEX idx_domain ON " + 
            TABLE_URL_PATTERNS + "(" + COLUMN_DOMAIN + ")";
    
    public final Context context;
    
    public SafeLinkDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        Log.d(TAG, "UrlDatabaseHelper constructor called");
        
        // getReadableDatabase triggers onCreate on first use. A failure is only logged, so the
        // helper still exists and later calls try to open the database again.
        try {
            // Force database creation
            getReadableDatabase();
            Log.d(TAG, "Database initialized successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error initializing database in constructor", e);
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Creating database tables");
        // Because errors are caught here and not rethrown, SQLiteOpenHelper still commits and
        // records the database version, so onCreate does not run again for a table that failed to
        // build.
        try {
            db.execSQL(SQL_CREATE_TABLE);
            db.execSQL(SQL_CREATE_DOMAIN_INDEX);
            Log.d(TAG, "Database tables created successfully");
            
            // Initialize with predefined patterns
            try {
                // Seeding has its own try so that a seeding error still leaves the created table
                // and index in place.
                PatternSeeder seeder = new PatternSeeder(db);
                seeder.seed();
                Log.d(TAG, "Database initialized with predefined patterns");
            } catch (Exception e) {
                Log.e(TAG, "Error initializing database with predefined patterns", e);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error creating database tables", e);
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards all stored patterns; onCreate then recreates the table and seeds it again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_URL_PATTERNS);
        onCreate(db);
    }
    
    /**
     * Get URL patterns by domain
     * @param domain The domain to search for
     * @return List of matching URL patterns
     */
    public ArrayList<UrlPattern> getPatternsByDomain(String domain) {
        ArrayList<UrlPattern> patterns = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        // Null or empty input returns an empty list without opening the database.
        if (domain == null || domain.isEmpty()) {
            Log.e(TAG, "getUrlPatternsByDomain called with null or empty domain");
            return patterns;
        }
        
        Log.d(TAG, "Searching for URL patterns with domain: " + domain);
        
        try {
            db = getReadableDatabase();
            Log.d(TAG, "Database opened successfully");
            
            String selection = COLUMN_DOMAIN + " = ?";
            String[] selectionArgs = { domain };
            
            // The domain is bound as a parameter and compared with plain equality, which SQLite
            // does case-sensitively by default; for example "Example.com" does not find rows
            // stored as "example.com".
            cursor = db.rawQuery("SELECT * FROM " + TABLE_URL_PATTERNS + " WHERE " + selection, selectionArgs);
            
            Log.d(TAG, "Query executed, cursor count: " + cursor.getCount());
            
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // Starts empty and is filled field by field from the named columns.
                        UrlPattern pattern = new UrlPattern(null, null, null, null);
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
                        pattern.domain = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DOMAIN));
                        pattern.pattern = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PATTERN));
                        pattern.brandName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BRAND_NAME));
                        pattern.category = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CATEGORY));
                        // Only a stored 1 counts as secure; 0, the column default, null and any
                        // other value read as false.
                        pattern.secure = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_SECURE)) == 1;
                        
                        patterns.add(pattern);
                    } catch (Exception e) {
                        Log.e(TAG, "Error processing cursor row: " + e.getMessage(), e);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while getting URL patterns for domain: " + domain, e);
        } finally {
            // The cursor is closed whether or not the query threw.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                    Log.d(TAG, "Cursor closed");
                } catch (Exception e) {
                    Log.e(TAG, "Error closing cursor", e);
                }
            }
            
            if (db != null && db.isOpen()) {
                try {
                    // Don't close the database here - SQLiteOpenHelper manages it
                    Log.d(TAG, "Database remains open as managed by SQLiteOpenHelper");
                } catch (Exception e) {
                    Log.e(TAG, "Error with database", e);
                }
            }
        }
        
        Log.d(TAG, "Returning " + patterns.size() + " URL patterns for domain: " + domain);
        // After an error, this returns the rows collected before it, possibly an empty list, but
        // never null.
        return patterns;
    }
}
