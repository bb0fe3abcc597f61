package base;

import androidx.appcompat.widget.SearchView;

import com.valrolio.safelinkchecker.activities.HistoryActivity;

/**
 * Filters the history list by the search text as it is typed or submitted.
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final HistoryActivity activity;

    /**
     * The kind is the caller's merge id and changes nothing.
     */
    public SearchQueryListener(int kind, HistoryActivity activity) {
        // The kind is ignored; every listener behaves the same.
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting filters exactly as typing does.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        activity.query = newText;
        activity.refreshList();
        // Returning true marks the text handled, so SearchView takes no default action.
        return true;
    }
}
