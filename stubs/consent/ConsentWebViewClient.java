/*
 * Stand-in for the consent SDK's web view client (the SDK is not served here): the form page's
 * consent:// links become messages to the form's web view.
 */
package consent;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ConsentWebViewClient extends WebViewClient {

    public final ConsentWebView webView;

    public ConsentWebViewClient(ConsentWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        if (!"consent".equals(url.getScheme())) {
            return false;
        }
        webView.onMessage("UMP_" + url.getHost(), url.getQuery() != null ? url.getQuery() : "");
        return true;
    }
}
