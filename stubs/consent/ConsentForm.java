/*
 * Stand-in for the consent SDK's consent form (the SDK is not served here): the parts
 * MainActivity.loadConsentForm uses to load it and the app's ConsentLoadedListener uses to show
 * it in a dialog. Its page is a minimal local one; under Robolectric a WebView runs no page, so
 * the form counts as loaded once its page is handed over.
 */
package consent;

import android.app.Activity;
import android.app.Dialog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.listeners.ConsentRefresher;

public final class ConsentForm {

    public final ComponentProvider provider;
    public final ConsentInfo info;
    /** The activity the form is shown over. */
    public final Presenter presenter = new Presenter();
    public WebViewProvider webViewProvider;
    /** The web view holding the form page. */
    public ConsentWebView webView;
    /** The dialog that shows the form. */
    public Dialog dialog;
    /** Set once the form has been shown; a form shows only once. */
    public final AtomicBoolean shown = new AtomicBoolean();
    /** What the app handed over to run when the form is dismissed. */
    public final AtomicReference<ConsentRefresher> dismissListener = new AtomicReference<>();
    /** The lifecycle callbacks registered while the form shows. */
    public final AtomicReference<ConsentFormLifecycle> lifecycleCallbacks = new AtomicReference<>();
    public final AtomicReference<ConsentLoadCallback> callbackRef = new AtomicReference<>();

    public ConsentForm(ComponentProvider provider, ConsentInfo info) {
        this.provider = provider;
        this.info = info;
    }

    /**
     * The page is in the web view: the form has loaded.
     */
    void onPageHandedOver() {
        ConsentSdk.mainHandler.post(() -> {
            ConsentLoadCallback callback = callbackRef.getAndSet(null);
            if (callback != null) {
                callback.onLoaded(this);
            }
        });
    }

    /**
     * A user's answer from the page: consent is stored as obtained (3) and the form goes.
     */
    void onAnswered() {
        provider.appComponentProvider.get().preferences.edit().putInt("consent_status", 3).apply();
        dismiss();
    }

    /**
     * Takes the form off screen and calls what the app handed over.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        ConsentFormLifecycle callbacks = lifecycleCallbacks.getAndSet(null);
        if (callbacks != null) {
            provider.application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        presenter.activity = null;
        ConsentRefresher refresher = dismissListener.getAndSet(null);
        if (refresher != null) {
            refresher.refreshConsent();
        }
    }

    public static final class Presenter {
        public Activity activity;
    }
}
