/*
 * Runnables that finish screen setup once posted, picking their work by kind. Kinds 18, 19 and 20
 * swap a new banner into a screen's ad container and keep it on that screen. Kind 13 fails a
 * consent form's pending load.
 */
package app.listeners;

import android.widget.FrameLayout;

import com.valrolio.safelinkchecker.activities.HistoryActivity;
import com.valrolio.safelinkchecker.activities.MainActivity;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import ads.LifecycleController;
import consent.ConsentForm;
import consent.ConsentFormError;
import consent.ConsentLoadCallback;

/**
 * Runnables the screens post: 18, 19 and 20 put a banner into the history, main or result
 * screen's ad container; 13 fails a consent form whose load has not finished in time.
 */
public final class AdSetupTask implements Runnable {

    public final int kind;
    public final Object target;

    public AdSetupTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 13:
                // getAndSet clears the reference while reading it, so a second run of this task
                // finds null and reports no second failure.
                ConsentLoadCallback callback = (ConsentLoadCallback) ((ConsentForm) target).callbackRef.getAndSet(null);
                if (callback != null) {
                    callback.onFailure(new ConsentFormError("Web view timed out.", 4).toError());
                }
                break;
            case 18:
                HistoryActivity history = (HistoryActivity) target;
                history.lifecycleHandle = showBanner(history.adContainer);
                break;
            case 19:
                MainActivity main = (MainActivity) target;
                main.lifecycleHandle = showBanner(main.adContainer);
                break;
            // Any kind other than 13, 18 or 19 is taken as the result screen, so its target must
            // be a ResultActivity.
            default:
                ResultActivity result = (ResultActivity) target;
                result.adManager = showBanner(result.adViewContainer);
                break;
        }
    }

    private static LifecycleController showBanner(FrameLayout container) {
        LifecycleController banner = new LifecycleController(container.getContext());
        // The old views are cleared first, so a repeated run leaves only the newest banner in the
        // container.
        container.removeAllViews();
        container.addView(banner);
        return banner;
    }
}
