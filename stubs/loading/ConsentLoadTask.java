/*
 * Stand-in for the consent SDK's consent information request (the SDK is not served here). It
 * asks no server: the status is what the consent preferences hold, and the form is a minimal
 * local page whose button answers with consent://dismiss.
 */
package loading;

import android.app.Activity;

import app.listeners.ConsentFailureListener;

import consent.ComponentProvider;
import consent.ConsentInfo;
import consent.ConsentSdk;
import consent.ConsentSuccessListener;
import options.ConsentOptions;
import tasks.TaskRunner;

public final class ConsentLoadTask implements Runnable {

    public static final String FORM_PAGE = "<html><body><p>This app shows ads. They are chosen with your consent.</p>"
            + "<p><a href=\"consent://dismiss\">OK</a></p></body></html>";

    public final Activity activity;
    public final ConsentSuccessListener listener;

    public ConsentLoadTask(TaskRunner taskRunner, Activity activity, ConsentOptions options, ConsentSuccessListener listener, ConsentFailureListener failureListener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        ComponentProvider.from(activity).formSourceProvider.get().infoRef.set(new ConsentInfo("about:blank", FORM_PAGE));
        ConsentSdk.mainHandler.post(listener::onConsentInfoUpdated);
    }
}
