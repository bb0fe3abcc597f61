/*
 * Drives ResultActivity, the details screen opened with a "url" extra, under Robolectric. open
 * starts the activity and then calls AppStart.runStartedServices, so the check it started has
 * answered before any view is read; one test instead takes the ResultReceiver from the started
 * service intent and sends an error itself. The tests cover the verdict header and colors,
 * suggested domains, closing on an error or missing URL, opening in a browser with a warning for
 * phishing, the shared text and tapping a suggestion.
 */
package com.valrolio.safelinkchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valrolio.safelinkchecker.activities.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /**
     * One URL the detector rates phishing and one PayPal URL rated suspicious because its
     * certificate check fails in the test environment; every test here relies on these two
     * verdicts.
     */
    private static final String PHISHING = "http://paypal-secure-login.tk/verify";
    private static final String PAYPAL = "https://www.paypal.com/signin";

    private final Application app = RuntimeEnvironment.getApplication();

    private ResultActivity open(String url) {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("url", url)).setup().get();
        AppStart.runStartedServices(app);
        return activity;
    }

    private String str(int id) {
        return app.getString(id);
    }

    /**
     * RecyclerView creates its rows only during layout, so the list is measured to a 1080px width
     * and at most 1920px height and laid out before the first child is taken; without this,
     * getChildAt(0) returns null.
     */
    private static View firstSuggestion(ResultActivity activity) {
        RecyclerView list = activity.suggestionsList;
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowVerdictDomainSuggestionsAndVerifiedBrand() {
        // For phishing, the header text and the status strip share the red color, the domain is
        // shown without scheme or path, opening is disabled and the closest verified brand is
        // suggested.
        ResultActivity phishing = open(PHISHING);
        int red = ContextCompat.getColor(app, R.color.phishing_red);
        assertEquals(str(R.string.phishing_url), phishing.resultHeader.getText().toString());
        assertEquals(red, phishing.resultHeader.getCurrentTextColor());
        assertEquals(red, ((ColorDrawable) phishing.statusColorView.getBackground()).getColor());
        assertEquals(PHISHING, phishing.originalUrlView.getText().toString());
        assertEquals("paypal-secure-login.tk", phishing.extractedDomainView.getText().toString());
        assertTrue(phishing.analysisExplanationView.getText().toString().startsWith("This URL has a high probability"));
        assertEquals(View.GONE, phishing.brandMatchView.getVisibility());
        assertFalse(phishing.openInBrowserButton.isEnabled());
        assertEquals(View.VISIBLE, phishing.suggestionsCard.getVisibility());
        View row = firstSuggestion(phishing);
        assertEquals("paypal.com", text(row, R.id.tvSuggestedDomain));
        assertEquals("PayPal", text(row, R.id.tvBrandName));

        // The verified PayPal URL shows the matched brand, allows opening and hides the
        // suggestions.
        ResultActivity verified = open(PAYPAL);
        assertEquals(str(R.string.suspicious_url), verified.resultHeader.getText().toString());
        assertEquals(View.VISIBLE, verified.brandMatchView.getVisibility());
        assertEquals(String.format(str(R.string.matched_brand), "paypal.com"), verified.brandMatchView.getText().toString());
        assertTrue(verified.openInBrowserButton.isEnabled());
        assertEquals(View.GONE, verified.suggestionsCard.getVisibility());
    }

    @Test
    public void errorAnswerOrMissingUrlClosesTheScreen() {
        // Built without open, so the check has not answered yet; the test answers in the service's
        // place by sending code 1 through the receiver the activity put in the service intent.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("url", PHISHING)).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        ResultReceiver receiver = service.getParcelableExtra("com.valrolio.safelinkchecker.EXTRA_RECEIVER");
        Bundle error = new Bundle();
        error.putString("result_error_message", "Error checking URL: boom");
        receiver.send(1, error);
        // Idling the main looper runs any delivery posted there before the toast and the finishing
        // state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error checking URL: boom", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(activity.currentResult);

        // Without a url extra the screen finishes at once and starts no check.
        ResultActivity noUrl = Robolectric.buildActivity(ResultActivity.class).setup().get();
        assertTrue(noUrl.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void openInBrowserStartsBrowsableViewAndAsksFirstForPhishing() throws Exception {
        ResultActivity activity = open(PAYPAL);
        // No activity handles the VIEW intent yet, so the tap starts nothing and only shows the
        // no-browser toast.
        activity.openInBrowserButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(str(R.string.no_browser_app), ShadowToast.getTextOfLatestToast());

        // Registers an activity whose filter accepts browsable http and https VIEW intents, so the
        // next tap can resolve; the registration stays in place for the rest of this test.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);

        activity.openInBrowserButton.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PAYPAL, view.getDataString());
        // The intent carries the browsable category and opens in a new task.
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ResultActivity phishing = open(PHISHING);
        assertFalse(phishing.openInBrowserButton.isEnabled());
        // performClick runs the listener even though the button is disabled, and for a phishing
        // result that listener shows the caution dialog instead of opening the URL.
        phishing.openInBrowserButton.performClick();
        AlertDialog caution = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(caution.isShowing());
        assertEquals(str(R.string.caution_advised), text(caution.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertNull(shadowOf(phishing).getNextStartedActivity());
        assertEquals(str(R.string.proceed_anyway), caution.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        caution.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's handler runs through the main looper, so the looper is idled before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(phishing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(PHISHING, opened.getDataString());
    }

    @Test
    public void shareSendsVerdictTextWithCertificateLineForHttps() {
        ResultActivity verified = open(PAYPAL);
        verified.shareResultButton.performClick();
        Intent chooser = shadowOf(verified).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(str(R.string.share_result), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(str(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The certificate check fails here with an UnknownHostException, and for this https result
        // the shared text is the suspicious template followed by a line holding that certificate
        // text.
        assertTrue(verified.currentResult.sslInfo.startsWith("UnknownHostException"));
        assertEquals(String.format(str(R.string.share_suspicious_text), PAYPAL)
                        + "\n\nCertificate Info: Issues Found - " + verified.currentResult.sslInfo,
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The phishing URL is http, so its shared text is the phishing template alone with no
        // certificate line.
        ResultActivity phishing = open(PHISHING);
        phishing.shareResultButton.performClick();
        Intent phishingSend = shadowOf(phishing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(String.format(str(R.string.share_phishing_text), PHISHING), phishingSend.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappedSuggestionOpensItsDomain() {
        ResultActivity activity = open(PHISHING);
        firstSuggestion(activity).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://paypal.com", view.getDataString());
    }
}
