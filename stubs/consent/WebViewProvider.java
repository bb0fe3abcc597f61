/*
 * Stand-in for the consent SDK's web view factory (the SDK is not served here).
 */
package consent;

public final class WebViewProvider {

    public final ConsentForm form;

    public WebViewProvider(ConsentForm form) {
        this.form = form;
    }

    public ConsentWebView get() {
        return new ConsentWebView(form);
    }
}
