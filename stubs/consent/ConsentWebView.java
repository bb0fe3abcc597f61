/*
 * Stand-in for the consent SDK's form web view (the SDK is not served here). Messages from the
 * form page arrive through onMessage(name, payload); "UMP_dismiss" is a user's answer.
 */
package consent;

import android.webkit.WebView;

public final class ConsentWebView extends WebView {

    public final ConsentForm form;

    public ConsentWebView(ConsentForm form) {
        super(form.provider.application);
        this.form = form;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        form.onPageHandedOver();
    }

    public void onMessage(String name, String payload) {
        if ("UMP_dismiss".equals(name)) {
            form.onAnswered();
        }
    }
}
