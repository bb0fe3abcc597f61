/*
 * Maps the history screen's selected tab to its bookmarksOnly flag and has the screen rebuild its
 * list. Only position 1 sets the flag; every other position shows the whole history.
 */
package tabs;

import com.google.android.material.tabs.TabLayout;
import com.valrolio.safelinkchecker.activities.HistoryActivity;

/**
 * The history screen's tabs: tab 0 lists the whole history, tab 1 the bookmarks only.
 */
public final class TabListener implements TabLayout.OnTabSelectedListener {

    public final HistoryActivity activity;

    public TabListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.bookmarksOnly = tab.getPosition() == 1;
        activity.refreshList();
    }

    /**
     * Unselecting or reselecting a tab leaves both the flag and the list unchanged.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
