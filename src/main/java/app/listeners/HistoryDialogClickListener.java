/*
 * Runs the choice made in a history or result dialog. Kinds 0 and 1 come from the FAB listener's
 * export and import lists and launch the chosen picker, and kind 2 is that listener's clear
 * confirmation. Any other kind opens the result screen's current URL.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.HistoryActivity;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.phishing.model.BookmarkedUrl;

import java.util.ArrayList;

// Dialog click listener
public final class HistoryDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Holds a HistoryActivity for kinds 0 to 2 and a ResultActivity for any other kind; the casts
     * in onClick are unchecked.
     */
    public final AppCompatActivity owner;

    public HistoryDialogClickListener(AppCompatActivity appCompatActivity, int i) {
        this.kind = i;
        this.owner = appCompatActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int option) {
        switch (this.kind) {
            case 0:
                HistoryActivity historyActivity = (HistoryActivity) this.owner;
                // Option indexes follow the list order, 0 JSON and then 1 database; any other
                // index falls through to break and does nothing.
                switch (option) {
                    case 0: // JSON
                        historyActivity.jsonFileLauncher.launch("safelink_history.json");
                        return;
                    case 1: // DB
                        historyActivity.binaryFileLauncher.launch("safelink_history.db");
                        return;
                }
                break;
            case 1:
                HistoryActivity historyActivity2 = (HistoryActivity) this.owner;
                switch (option) {
                    case 0: // JSON
                        // The import launchers take a MIME filter: JSON only for the first, any
                        // type for the database file.
                        historyActivity2.jsonImportLauncher.launch("application/json");
                        return;
                    case 1: // DB
                        historyActivity2.dbImportLauncher.launch("*/*");
                        return;
                }
                break;
            case 2:
                HistoryActivity historyActivity3 = (HistoryActivity) this.owner;
                // In the bookmarks view, each listed entry's bookmark is toggled. Otherwise only
                // rows with is_bookmarked 0 are deleted, so bookmarked URLs survive a history
                // clear.
                if (historyActivity3.bookmarksOnly) {
                    for (BookmarkedUrl bUrl : (ArrayList<BookmarkedUrl>)historyActivity3.entries) {
                        historyActivity3.database.toggleBookmark(bUrl.url);
                    }
                } else {
                    historyActivity3.database.getWritableDatabase().delete("url_history", "is_bookmarked = ?", new String[]{"0"});
                }
                // The list is refreshed after the change, so the cleared rows are gone before the
                // toast shows.
                historyActivity3.refreshList();
                Toast.makeText(historyActivity3, historyActivity3.bookmarksOnly ? R.string.bookmarks_cleared : R.string.history_cleared, Toast.LENGTH_SHORT).show();
                break;
            default: // case 3
                ((ResultActivity)this.owner).openUrlInBrowser(((ResultActivity)this.owner).currentUrl);
                break;
        }
    }
}
