package app.listeners;

import com.valrolio.safelinkchecker.activities.HistoryActivity;
import com.valrolio.safelinkchecker.activities.MainActivity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Deferred steps: 14 brings the main screen's dimmed logo back to full opacity, 13 hides the
 * history screen's export and import buttons once they have shrunk, 7 lays a carousel out again.
 */
public final class DeferredStep implements Runnable {

    public final int kind;
    public final Object target;

    public DeferredStep(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Kind 13 here is not AdSetupTask's 13. Any kind other than 14 or 13 takes the target to
        // be a RecyclerView.LayoutManager.
        switch (kind) {
            case 14:
                ((MainActivity) target).logoView.animate().alpha(1.0f).setDuration(300L).start();
                break;
            case 13:
                HistoryActivity activity = (HistoryActivity) target;
                // Runs once the buttons have shrunk, so they vanish after the animation rather
                // than mid-way.
                activity.fabExport.hide();
                activity.fabImport.hide();
                break;
            default:
                ((RecyclerView.LayoutManager) target).requestLayout();
                break;
        }
    }
}
