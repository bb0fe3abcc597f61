/*
 * Stand-in for the consent SDK's lifecycle watcher (the SDK is not served here): a form whose
 * activity is destroyed goes with it.
 */
package consent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ConsentFormLifecycle implements Application.ActivityLifecycleCallbacks {

    public final ConsentForm form;
    public final Activity activity;

    public ConsentFormLifecycle(ConsentForm form, Activity activity) {
        this.form = form;
        this.activity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity && form.dialog != null) {
            form.dialog.dismiss();
            form.dialog = null;
            form.lifecycleCallbacks.set(null);
            form.provider.application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle state) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }
}
