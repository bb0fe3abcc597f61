/*
 * Stand-in for the consent SDK's consent form (the SDK is not served here): the parts
 * MainActivity.loadCertificate uses to load it. Its page is a minimal local one; under
 * Robolectric a WebView runs no page, so the form counts as loaded once its page is handed over.
 */
package consent;

import java.util.concurrent.atomic.AtomicReference;

import y2.j_2;

public final class ConsentForm extends j_2 {

    public final ComponentProvider provider;
    public final ConsentInfo info;
    public Object webViewProvider;
    public ConsentWebView webView;
    public final AtomicReference<ConsentLoadCallback> callbackRef = new AtomicReference<>();

    public ConsentForm(ComponentProvider provider, ConsentInfo info) {
        super(provider.application);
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
        provider.appComponentProvider.get().a.b.edit().putInt("consent_status", 3).apply();
        dismiss();
    }
}
