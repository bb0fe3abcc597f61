/*
 * Handles the two buttons on a history row. Kind 0 toggles the bookmark through the host
 * activity's database and writes the returned state into the adapter entry at the row's current
 * position so the row rebinds. In bookmarks-only mode it also removes a row that is no longer
 * bookmarked and shows the empty message once the list is empty, then shows a toast. Any other
 * kind opens a confirm dialog whose Yes button passes the entry and position to
 * HistoryDeleteListener. Both kinds do nothing without a host and cast the host to
 * HistoryActivity.
 */
package app.history;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.HistoryActivity;

import androidx.appcompat.app.AlertDialog;

import app.listeners.HistoryDeleteListener;

import app.phishing.model.BookmarkedUrl;

import recycler.RecyclerViewHolder;

public final class HistoryItemClickListener implements View.OnClickListener {
    // 0 toggles the bookmark, any other value asks to delete the entry
    public final int kind;
    public final HistoryAdapter adapter;
    public final BookmarkedUrl item;
    /**
     * The holder is kept so the position is read when the click happens, not when the row was
     * bound, because earlier removals shift the rows below.
     */
    public final HistoryViewHolder viewHolder;

    public HistoryItemClickListener(HistoryAdapter adapter, BookmarkedUrl item, HistoryViewHolder viewHolder, int i) {
        this.kind = i;
        this.adapter = adapter;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        BookmarkedUrl item = this.item;
        RecyclerViewHolder viewHolder = this.viewHolder;
        HistoryAdapter adapter = this.adapter;
        switch (kind) {
            case 0: {
                int position = -1;
                HistoryHost activity = adapter.host;
                if (activity != null) {
                    // This returns -1 when the holder is no longer bound to a position. The bounds
                    // checks below then skip the list changes, but the database toggle still runs.
                    position = viewHolder.getAbsoluteAdapterPosition();
                    HistoryActivity activity2 = (HistoryActivity) activity;
                    // The returned new state drives three things: the list entry, the
                    // bookmarks-only filter and the toast text.
                    boolean bookmarked = activity2.database.toggleBookmark(item.url);
                    HistoryAdapter historyAdapter = activity2.historyAdapter;
                    if (position >= 0) {
                        if (position < historyAdapter.items.size()) {
                            ((BookmarkedUrl) historyAdapter.items.get(position)).bookmarked = bookmarked;
                            historyAdapter.notifyItemChanged(position);
                        }
                    }
                    // In bookmarks-only mode an unbookmarked entry must leave the list. For
                    // example, at position 1 of 3 the list shrinks to 2 and the last row moves up
                    // to position 1.
                    if (activity2.bookmarksOnly && !bookmarked) {
                        HistoryAdapter historyAdapter2 = activity2.historyAdapter;
                        if (position >= 0) {
                            if (position < historyAdapter2.items.size()) {
                                historyAdapter2.items.remove(position);
                                historyAdapter2.notifyItemRemoved(position);
                            }
                        }
                        // Checked after the removal, so removing the last bookmarked row switches
                        // the screen to the no-bookmarks message.
                        if (activity2.historyAdapter.getItemCount() == 0) {
                            activity2.emptyText.setText(R.string.no_bookmarks);
                            activity2.emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                    Toast.makeText(activity2, bookmarked ? R.string.bookmark_added : R.string.bookmark_removed, Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            }
            default:
                int adapterPosition = -1;
                HistoryHost host = adapter.host;
                if (host != null) {
                    // The position is taken when the dialog opens and handed to the delete
                    // listener as is, so it may be -1 if the row was already unbound.
                    adapterPosition = viewHolder.getAbsoluteAdapterPosition();
                    HistoryActivity activity = (HistoryActivity) host;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.confirm_delete);
                    builder.setMessage(R.string.confirm_delete_message);
                    builder.setPositiveButton(android.R.string.yes, new HistoryDeleteListener(activity, item, adapterPosition));
                    // A null listener means No only closes the dialog and leaves the entry in
                    // place.
                    builder.setNegativeButton(android.R.string.no, null);
                    builder.show();
                    break;
                }
                break;
        }
    }
}
