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
        ConsentWebView webView = new ConsentWebView(form);
        form.g = webView;
        return webView;
    }
}
