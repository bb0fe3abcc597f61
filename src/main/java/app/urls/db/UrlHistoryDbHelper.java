/*
 * Stores a history of checked URLs in its own SQLite database, with a result type, explanation,
 * bookmark flag and check time in epoch milliseconds. saveEntry inserts a URL the first time it is
 * seen. On later checks it overwrites only the result, explanation and date of that row, so a
 * bookmark set by toggleBookmark survives re-checks. queryHistory passes caller-supplied clauses
 * straight to the query and maps rows back to BookmarkedUrl objects, converting result types
 * through ResultTypeNames in both directions. No method here catches database errors.
 */
package app.urls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.phishing.model.ResultTypeNames;

import app.phishing.model.BookmarkedUrl;

import java.util.ArrayList;
import java.util.Date;

/**
 * SQLite database helper for managing URL check history
 */
public final class UrlHistoryDbHelper extends SQLiteOpenHelper {
    
    private static final String DATABASE_NAME = "UrlHistory.db";
    /**
     * Raising this number makes onUpgrade wipe all history, bookmarks included.
     */
    private static final int DATABASE_VERSION = 1;
    
    // Table and column names for URL check history
    private static final String TABLE_URL_HISTORY = "url_history";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_DOMAIN = "domain";
    private static final String COLUMN_RESULT_TYPE = "result_type";
    private static final String COLUMN_EXPLANATION = "explanation";
    private static final String COLUMN_IS_BOOKMARKED = "is_bookmarked";
    private static final String COLUMN_CHECK_DATE = "check_date";
    
    // Creation SQL statements
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_URL_HISTORY + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY," +
            COLUMN_URL + " TEXT," +
            COLUMN_DOMAIN + " TEXT," +
            COLUMN_RESULT_TYPE + " TEXT," + 
            COLUMN_EXPLANATION + " TEXT," +
            COLUMN_IS_BOOKMARKED + " INTEGER DEFAULT 0," +
            COLUMN_CHECK_DATE + " INTEGER)";
    
    /**
     * Backs the url lookups in saveEntry and toggleBookmark.
     */
    private static final String SQL_CREATE_URL_INDEX = "CREATE INDEX idx_url ON " + 
            TABLE_URL_HISTORY + "(" + COLUMN_URL + ")";
    
    public UrlHistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        db.execSQL(SQL_CREATE_URL_INDEX);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every history row, bookmarks included, then recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_URL_HISTORY);
        onCreate(db);
    }
    
    /**
     * Save a URL check entry to history or update if URL already exists
     * @param entry The URL check entry to save
     * @return The row ID of the newly inserted/updated item, or -1 if an error occurred
     */
    public long saveEntry(BookmarkedUrl entry) {
        SQLiteDatabase db = getWritableDatabase();
        
        // First check if URL already exists
        Cursor cursor = db.query(
                TABLE_URL_HISTORY,
                new String[] { COLUMN_ID },
                COLUMN_URL + " = ?", 
                new String[] { entry.url },
                null, null, null);
                
        long id;
        // If several rows share the URL, only the first one returned is updated.
        if (cursor != null && cursor.moveToFirst()) {
            // URL exists, update the record
            id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
            cursor.close();
            
            // Get a writable database
            db = getWritableDatabase();
            
            // url, domain and is_bookmarked are left out of the update, so an existing bookmark is
            // kept when the URL is checked again.
            ContentValues values = new ContentValues();
            values.put(COLUMN_RESULT_TYPE, ResultTypeNames.nameOf(entry.resultType));
            values.put(COLUMN_EXPLANATION, entry.explanation);
            // checkDate must be non-null; it is stored as milliseconds since the epoch.
            values.put(COLUMN_CHECK_DATE, entry.checkDate.getTime());
            
            db.update(TABLE_URL_HISTORY, values, COLUMN_ID + " = ?",
                    new String[]{String.valueOf(id)});
        } else {
            // URL doesn't exist, insert new record
            if (cursor != null) {
                cursor.close();
            }
            
            ContentValues values = new ContentValues();
            values.put(COLUMN_URL, entry.url);
            values.put(COLUMN_DOMAIN, entry.domain);
            values.put(COLUMN_RESULT_TYPE, ResultTypeNames.nameOf(entry.resultType));
            values.put(COLUMN_EXPLANATION, entry.explanation);
            // A new entry can arrive already bookmarked; later saves never change this flag.
            values.put(COLUMN_IS_BOOKMARKED, entry.bookmarked ? 1 : 0);
            values.put(COLUMN_CHECK_DATE, entry.checkDate.getTime());
            
            // insert returns -1 on failure, while the update path returns the existing id even if
            // no row changed.
            id = db.insert(TABLE_URL_HISTORY, null, values);
        }
        
        return id;
    }
    
    /**
     * Query URL history entries based on selection criteria
     */
    public ArrayList<BookmarkedUrl> queryHistory(String selection, String[] selectionArgs, String orderBy) {
        // selection, selectionArgs and orderBy go into the query unchanged; a null selection
        // returns all rows and a null orderBy leaves the order to SQLite.
        ArrayList<BookmarkedUrl> items = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor = db.query(
                TABLE_URL_HISTORY,
                new String[] {
                        COLUMN_ID,
                        COLUMN_URL,
                        COLUMN_DOMAIN,
                        COLUMN_RESULT_TYPE,
                        COLUMN_EXPLANATION,
                        COLUMN_IS_BOOKMARKED,
                        COLUMN_CHECK_DATE
                },
                selection,
                selectionArgs,
                null, null,
                orderBy);
        
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BookmarkedUrl item = new BookmarkedUrl();
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
                item.url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL));
                item.domain = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DOMAIN));
                // Stored names are turned back into a result type by ResultTypeNames.typeOf,
                // paired with the nameOf call used when saving.
                item.resultType = ResultTypeNames.typeOf(
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESULT_TYPE)));
                item.explanation = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EXPLANATION));
                item.bookmarked = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_BOOKMARKED)) == 1;
                // A null check_date reads as 0, which becomes the epoch start.
                long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_CHECK_DATE));
                item.checkDate = new Date(timestamp);
                items.add(item);
            } while (cursor.moveToNext());
        }
        
        if (cursor != null) {
            cursor.close();
        }
        
        return items;
    }
    
    /**
     * Toggle bookmark status for a specific URL
     * @param url The URL to toggle bookmark status for
     * @return The new bookmark status
     */
    public boolean toggleBookmark(String url) {
        SQLiteDatabase db = getWritableDatabase();
        
        Cursor cursor = db.query(
                TABLE_URL_HISTORY,
                new String[] { COLUMN_ID, COLUMN_IS_BOOKMARKED },
                COLUMN_URL + " = ?",
                new String[] { url },
                null, null, null);
                
        // The result stays false both when a bookmark is cleared and when the URL has no history
        // row, so callers cannot tell these apart.
        boolean newStatus = false;
        
        if (cursor != null && cursor.moveToFirst()) {
            // URL exists in history, toggle bookmark status
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
            int currentStatus = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_BOOKMARKED));
            // Any stored value other than 1 counts as not bookmarked and becomes 1; a stored 1
            // becomes 0.
            newStatus = currentStatus != 1;
            cursor.close();
            
            ContentValues values = new ContentValues();
            values.put(COLUMN_IS_BOOKMARKED, newStatus ? 1 : 0);
            
            db.update(TABLE_URL_HISTORY, values, COLUMN_ID + " = ?",
                    new String[] { String.valueOf(id) });
        } else {
            // URL doesn't exist in history, cannot bookmark
            if (cursor != null) {
                cursor.close();
            }
            
            // No row is created here, so a URL must be saved with saveEntry before it can be
            // bookmarked.
            Log.w("UrlHistoryDbHelper", "Cannot bookmark URL that is not in history: " + url);
        }
        
        return newStatus;
    }
}
