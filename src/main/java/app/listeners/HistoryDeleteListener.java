/*
 * Deletes one history entry when the user confirms a dialog. It removes matching non-bookmarked
 * rows from url_history, drops the item at the stored position from the adapter's list, shows the
 * empty-state text when nothing is left and confirms with a toast.
 */
package app.listeners;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.Toast;

import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.HistoryActivity;

import app.history.HistoryAdapter;
import app.phishing.model.BookmarkedUrl;

public final class HistoryDeleteListener implements DialogInterface.OnClickListener {

    public final HistoryActivity activity;
    public final BookmarkedUrl entry;
    public final int position;

    public HistoryDeleteListener(HistoryActivity activity, BookmarkedUrl entry, int position) {
        this.activity = activity;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HistoryActivity act = activity;
        SQLiteOpenHelper helper = act.database;
        String[] args = {entry.url, "0"};
        // Only rows with this URL and is_bookmarked = 0 are deleted, so a bookmarked row with the
        // same URL stays in the database.
        helper.getWritableDatabase().delete("url_history", "url = ? AND is_bookmarked = ?", args);
        HistoryAdapter adapter = act.historyAdapter;
        // If the stored position no longer fits the list, e.g. position 5 in a list of 5 items,
        // the list is left alone, but the database delete has already run.
        if (position >= 0 && position < adapter.items.size()) {
            adapter.items.remove(position);
            // notify the list that the row was removed
            adapter.notifyItemRemoved(position);
        }
        if (act.historyAdapter.getItemCount() == 0) {
            act.emptyText.setText(act.bookmarksOnly ? R.string.no_bookmarks : R.string.no_history);
            act.emptyText.setVisibility(View.VISIBLE);
        }
        Toast.makeText(act, R.string.item_deleted, Toast.LENGTH_SHORT).show();
    }
}
