/*
 * Writes and reads the history through files the user picked, and maps filter chip changes to the
 * activity's resultFilter. onActivityResult receives the picked Uri and, by kind, does one of four
 * things: it saves history rows as indented JSON, copies the raw database file out, inserts rows
 * parsed from JSON in one transaction, or swaps in a picked database file. A null Uri does
 * nothing. Results are reported by toast, and chip changes and successful imports end with
 * refreshList so the screen shows the new data.
 */
package app.listeners;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import app.phishing.model.ResultTypeNames;

import chips.CheckedChipsListener;

import app.urls.db.UrlHistoryDbHelper;

import app.phishing.model.BookmarkedUrl;

import app.phishing.detect.BookmarkJsonCodec;

import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.HistoryActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Handles the history screen's export/import file results and filter chip changes
public final class HistoryFileResultCallback implements ActivityResultCallback, CheckedChipsListener {
    /**
     * 0 is JSON export, 1 database export, 2 JSON import, and any other value database import;
     * onCheckedChanged ignores this field.
     */
    public final int kind;
    public final HistoryActivity activity;

    public HistoryFileResultCallback(HistoryActivity historyActivity, int i) {
        this.kind = i;
        this.activity = historyActivity;
    }

    @Override
    public final void onCheckedChanged(ArrayList checkedIds) {
        // An empty selection re-checks the All chip and resets the filter to 0, so the list never
        // runs with no chip chosen.
        if (checkedIds.isEmpty()) {
            this.activity.allChip.setChecked(true);
            this.activity.resultFilter = 0;
        } else {
            // Only the first checked id is read, and an id matching none of the five chips leaves
            // resultFilter unchanged. Filter codes run 0 all, 1 safe, 2 suspicious, 3 phishing, 4
            // invalid.
            int checkedId = ((Integer) checkedIds.get(0)).intValue();
            if (checkedId == R.id.chipAll) {
                this.activity.resultFilter = 0;
            } else if (checkedId == R.id.chipSafe) {
                this.activity.resultFilter = 1;
            } else if (checkedId == R.id.chipSuspicious) {
                this.activity.resultFilter = 2;
            } else if (checkedId == R.id.chipPhishing) {
                this.activity.resultFilter = 3;
            } else if (checkedId == R.id.chipInvalid) {
                this.activity.resultFilter = 4;
            }
        }
        this.activity.refreshList();
    }

    @Override
    public final void onActivityResult(Object uri) {
        boolean success;
        switch (this.kind) {
            case 0:
                Uri uriJson = (Uri) uri;
                if (uriJson != null) {
                    // The rows are queried in ascending _id order and turned into JSON indented by
                    // 4 spaces.
                    ArrayList jsonBookmarks = activity.database.queryHistory(null, null, "_id ASC");
                    try {
                        String jsonString = BookmarkJsonCodec.toJson(jsonBookmarks).toString(4);
                        try (OutputStream outputStreamJson = activity.getContentResolver().openOutputStream(uriJson)) {
                            // A null stream from the resolver counts as failure; the bytes use the
                            // platform default charset.
                            if (outputStreamJson != null) {
                                outputStreamJson.write(jsonString.getBytes());
                                success = true;
                            } else {
                                success = false;
                            }
                        }
                    } catch (JSONException | IOException jsonEx) {
                        // Encoding or write errors are logged and shown as a failed export instead
                        // of being thrown.
                        Log.e("JsonUtils", "Error exporting to JSON: " + jsonEx.getMessage(), jsonEx);
                        success = false;
                    }
                    Toast.makeText(activity, success ? R.string.export_success : R.string.export_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                Uri uriExportDb = (Uri) uri;
                if (uriExportDb != null) {
                    try {
                        File exportDbDatabase = activity.getDatabasePath("UrlHistory.db");
                        try (OutputStream outputStreamUrls = activity.getContentResolver().openOutputStream(uriExportDb)) {
                            if (outputStreamUrls != null) {
                                // The cast assumes the resolver returned a FileOutputStream and
                                // throws ClassCastException otherwise.
                                try (FileChannel sourceChannel = new FileInputStream(exportDbDatabase).getChannel();
                                     FileChannel destChannel = ((FileOutputStream) outputStreamUrls).getChannel()) {
                                    // transferFrom copies from position 0 for the source's full
                                    // size in one call.
                                    destChannel.transferFrom(sourceChannel, 0L, sourceChannel.size());
                                }
                                Toast.makeText(activity, R.string.export_success, Toast.LENGTH_SHORT).show();
                                // The return skips the failure toast below, which is reached on a
                                // null stream or an IOException.
                                return;
                            }
                        }
                    } catch (IOException e) {
                        Log.e("HistoryActivity", "Error exporting database: " + e.getMessage(), e);
                    }
                    Toast.makeText(activity, R.string.export_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                Uri uriImportJson = (Uri) uri;
                if (uriImportJson != null) {
                    List jsonList = new ArrayList<>();
                    try {
                        try (InputStream jsonInputStream = activity.getContentResolver().openInputStream(uriImportJson)) {
                            if (jsonInputStream != null) {
                                // Lines are joined without their line breaks, which JSON does not
                                // need between tokens.
                                BufferedReader reader = new BufferedReader(new InputStreamReader(jsonInputStream));
                                StringBuilder builder = new StringBuilder();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    builder.append(line);
                                }
                                jsonList = BookmarkJsonCodec.fromJson(new JSONObject(builder.toString()));
                            }
                        }
                    } catch (JSONException | IOException | ParseException jsonEx) {
                        // Any read or parse failure is logged and leaves jsonList empty, which the
                        // check below reports as a failed import.
                        Log.e("JsonUtils", "Error importing from JSON: " + jsonEx.getMessage(), jsonEx);
                    }
                    // An empty parsed list is also reported as a failure, so a file with no
                    // entries and a bad file look the same to the user.
                    if (!jsonList.isEmpty()) {
                        SQLiteDatabase db = activity.database.getWritableDatabase();
                        // All inserts share one transaction, and endTransaction commits only when
                        // setTransactionSuccessful was reached, so an exception mid-loop rolls
                        // back every row.
                        db.beginTransaction();
                        try {
                            for (BookmarkedUrl b : (List<BookmarkedUrl>) jsonList) {
                                ContentValues values = new ContentValues();
                                values.put("url", b.url);
                                values.put("domain", b.domain);
                                // resultType is stored by its name and the date as epoch
                                // milliseconds; the values carry no _id column.
                                values.put("result_type", ResultTypeNames.nameOf(b.resultType));
                                values.put("explanation", b.explanation);
                                values.put("is_bookmarked", b.bookmarked ? 1 : 0);
                                values.put("check_date", b.checkDate.getTime());
                                db.insert("url_history", null, values);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        activity.refreshList();
                        // The count is the number of parsed entries, not of rows insert accepted;
                        // insert returns -1 on failure without throwing.
                        String successMessage = activity.getString(R.string.import_success, jsonList.size());
                        Toast.makeText(activity, successMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.import_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default: // case 3
                Uri uriImportDb = (Uri) uri;
                if (uriImportDb != null) {
                    try {
                        // The helper is closed before the database file is replaced, and a new
                        // helper is made on success or IOException so later queries reopen the
                        // replaced file. The copy goes to a side file that replaces the database
                        // only once it is whole, so a failed read leaves the history as it was.
                        activity.database.close();
                        File historyFile = activity.getDatabasePath("UrlHistory.db");
                        // For a path ending in UrlHistory.db, the side file ends in
                        // UrlHistory.db.import in the same folder, so renameTo stays on one file
                        // system.
                        File importCopy = new File(historyFile.getPath() + ".import");
                        try (InputStream dbInputStream = activity.getContentResolver().openInputStream(uriImportDb)) {
                            if (dbInputStream != null) {
                                try (OutputStream dbOutput = new FileOutputStream(importCopy)) {
                                    byte[] chunk = new byte[1024];
                                    int len;
                                    // Copies in 1024-byte chunks; read returns -1 at the end of
                                    // the stream, which ends the loop.
                                    while ((len = dbInputStream.read(chunk)) > 0) {
                                        dbOutput.write(chunk, 0, len);
                                    }
                                    dbOutput.flush();
                                }
                                // A failed rename is turned into an IOException, so the catch
                                // below reopens the helper and reports failure.
                                if (!importCopy.renameTo(historyFile)) {
                                    throw new IOException("Could not replace " + historyFile);
                                }
                                activity.database = new UrlHistoryDbHelper(activity);
                                activity.refreshList();
                                // The toast count comes from a fresh query on the new helper, so
                                // it counts the rows in the imported file.
                                Toast.makeText(activity, activity.getString(R.string.import_success, activity.database.queryHistory(null, null, null).size()), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    } catch (IOException e) {
                        Log.e("HistoryActivity", "Error importing database: " + e.getMessage(), e);
                        activity.database = new UrlHistoryDbHelper(activity);
                    }
                    Toast.makeText(activity, R.string.import_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
