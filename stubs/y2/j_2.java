/*
 * Stand-in for the consent SDK's consent form (the SDK is not served here): the parts the app's
 * ConsentLoadedListener uses to show it in a dialog.
 */
package y2;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.listeners.ConsentRefresher;
import consent.ConsentWebView;

public class j_2 {

    /** The application, for the activity lifecycle callbacks. */
    public final Application a;
    /** The activity the form is shown over. */
    public final Presenter b = new Presenter();
    /** The dialog that shows the form. */
    public Dialog f;
    /** The web view holding the form page. */
    public ConsentWebView g;
    /** Set once the form has been shown; a form shows only once. */
    public final AtomicBoolean h = new AtomicBoolean();
    /** What the app handed over to run when the form is dismissed. */
    public final AtomicReference<ConsentRefresher> j = new AtomicReference<>();
    /** The lifecycle callbacks registered while the form shows. */
    public final AtomicReference<h_2> k = new AtomicReference<>();

    public j_2(Application application) {
        this.a = application;
    }

    /**
     * Takes the form off screen and calls what the app handed over.
     */
    public void dismiss() {
        if (f != null) {
            f.dismiss();
            f = null;
        }
        h_2 callbacks = k.getAndSet(null);
        if (callbacks != null) {
            a.unregisterActivityLifecycleCallbacks(callbacks);
        }
        b.a = null;
        ConsentRefresher refresher = j.getAndSet(null);
        if (refresher != null) {
            refresher.refreshConsent();
        }
    }

    public static final class Presenter {
        public Activity a;
    }
}
