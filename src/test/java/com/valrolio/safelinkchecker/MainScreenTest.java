/*
 * Exercises the main screen of MainActivity, its background UrlCheckService and PhishingDetector
 * under Robolectric, from input to verdict to saved history. UI tests type, paste or share text,
 * then call AppStart.runStartedServices so the pending check completes before the status,
 * description and certificate views are read. Service tests skip the activity: serve builds the
 * intent and calls onHandleIntent directly, and a Collector records what comes back through the
 * ResultReceiver. Detector tests call checkUrl and computeHeuristicScore with no UI to pin scores,
 * verdict thresholds, URL cleaning and explanation text. History is read back through a fresh
 * UrlHistoryDbHelper each time.
 */
package com.valrolio.safelinkchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valrolio.safelinkchecker.activities.MainActivity;
import com.valrolio.safelinkchecker.services.UrlCheckService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.phishing.detect.PhishingDetector;
import app.phishing.model.BookmarkedUrl;
import app.phishing.model.UrlCheckResult;
import app.phishing.model.UrlPattern;
import app.urls.db.SafeLinkDbHelper;
import app.urls.db.UrlHistoryDbHelper;
import util.UrlUtils;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Prefix for the service's extra keys, built as EXTRA + "URL", "RECEIVER" and
     * "SKIP_CERT_CHECK"; it has to match the keys the service reads, or serve would send extras
     * the service never sees.
     */
    private static final String EXTRA = "com.valrolio.safelinkchecker.EXTRA_";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so its views are bound and any
     * share intent has been handled before the test reads them.
     */
    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Starts from a plain launcher intent so no shared text is checked first; performClick runs
     * the button's listener just as a tap would.
     */
    private MainActivity typeAndCheck(String text) {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.urlInput.setText(text);
        activity.checkButton.performClick();
        return activity;
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private void assertStatus(MainActivity activity, int text, int color) {
        assertEquals(app.getString(text), activity.statusText.getText().toString());
        assertEquals(ContextCompat.getColor(app, color), activity.statusText.getCurrentTextColor());
    }

    /**
     * Opens its own helper and closes it through try-with-resources; Robolectric gives every test
     * a fresh application, so the rows returned are only those saved during the current test.
     */
    private List<BookmarkedUrl> history() {
        try (UrlHistoryDbHelper db = new UrlHistoryDbHelper(app)) {
            return db.queryHistory(null, null, null);
        }
    }

    private PhishingDetector detector() {
        return new PhishingDetector(new SafeLinkDbHelper(app), false);
    }

    /**
     * ResultReceiver that records every code and bundle in arrival order. It is built with no
     * Handler, so send delivers on the calling thread and serve returns with the answer already
     * recorded.
     */
    private static final class Collector extends ResultReceiver {
        final List<Integer> codes = new ArrayList<>();
        final List<Bundle> data = new ArrayList<>();
        /**
         * When set, a success answer (code 0) is recorded first and then this exception is thrown
         * back into the service, so the service's error answer shows up as a second entry.
         */
        RuntimeException failOnSuccess;

        Collector() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int code, Bundle bundle) {
            codes.add(code);
            data.add(bundle);
            if (code == 0 && failOnSuccess != null) {
                throw failOnSuccess;
            }
        }

        /**
         * Reads the UrlCheckResult carried by the first answer under "result_url_check"; throws
         * IndexOutOfBoundsException if no answer arrived.
         */
        UrlCheckResult result() {
            return (UrlCheckResult) data.get(0).getSerializable("result_url_check");
        }
    }

    /**
     * A null url or receiver leaves that extra out entirely, which is how the tests build intents
     * with missing extras. The service is created and onHandleIntent runs on the test thread, so
     * no worker thread or looper needs to be driven.
     */
    private void serve(String url, ResultReceiver receiver, boolean skipCert) {
        Intent intent = new Intent(app, UrlCheckService.class);
        if (url != null) intent.putExtra(EXTRA + "URL", url);
        if (receiver != null) intent.putExtra(EXTRA + "RECEIVER", receiver);
        if (skipCert) intent.putExtra(EXTRA + "SKIP_CERT_CHECK", true);
        Robolectric.buildService(UrlCheckService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void blankFieldShowsErrorAndStartsNoCheck() {
        // Three spaces count as blank: the field shows the error, no service is started and the
        // progress bar stays hidden.
        MainActivity activity = typeAndCheck("   ");
        assertEquals(app.getString(R.string.please_enter_url), activity.urlInputLayout.getError().toString());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    /**
     * The 360x640dp screen makes the on-screen check below run at a small phone size.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void typedPhishingUrlIsCheckedShownAndSaved() {
        MainActivity activity = typeAndCheck("http://paypal-secure-login.tk/verify");
        // The progress bar is visible while the check is pending and hidden once the started
        // service has run and the result is shown.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        AppStart.runStartedServices(app);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.resultScroll.getVisibility());
        assertEquals("http://paypal-secure-login.tk/verify", activity.checkedUrlText.getText().toString());
        assertStatus(activity, R.string.phishing_url, R.color.phishing_red);
        assertTrue(activity.descriptionText.getText().toString()
                .startsWith("This URL has a high probability (95%) of being a phishing attempt."));
        assertEquals(View.GONE, activity.certificateLayout.getVisibility());
        assertEquals(View.GONE, activity.viewCertificateButton.getVisibility());
        // Each view must have a real height and be fully on screen: getGlobalVisibleRect must
        // succeed and report a visible height equal to the view's own, so a clipped or
        // scrolled-off view fails.
        for (View view : new View[] {activity.statusText, activity.detailsButton}) {
            Rect shown = new Rect();
            assertTrue(view.getHeight() > 0 && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
        }
        // Exactly one row with the phishing type shows the check is saved to history as well as
        // displayed.
        List<BookmarkedUrl> saved = history();
        assertEquals(1, saved.size());
        assertEquals("http://paypal-secure-login.tk/verify", saved.get(0).url);
        assertEquals(UrlCheckResult.TYPE_PHISHING, saved.get(0).resultType);
    }

    @Test
    public void typedHttpsVerifiedUrlWithoutCertificateIsSuspicious() {
        // The URL matches PayPal's verified pattern, but it is https and its certificate check
        // reports an issue in the test environment, which lowers the verdict to suspicious and
        // shows the certificate section and its button.
        MainActivity activity = typeAndCheck("https://www.paypal.com/signin");
        AppStart.runStartedServices(app);
        assertStatus(activity, R.string.suspicious_url, R.color.suspicious_yellow);
        assertTrue(activity.descriptionText.getText().toString()
                .startsWith("This URL matches a verified legitimate pattern for PayPal"));
        assertEquals(View.VISIBLE, activity.certificateLayout.getVisibility());
        assertTrue(activity.certificateStatusText.getText().toString()
                .startsWith(app.getString(R.string.certificate_issue) + ": "));
        assertEquals(View.VISIBLE, activity.viewCertificateButton.getVisibility());
        assertEquals(UrlCheckResult.TYPE_SUSPICIOUS, history().get(0).resultType);
    }

    @Test
    public void pasteChecksUrlClipAndRejectsOthers() {
        // The clipboard starts empty, then holds a URL embedded in other words; both give the same
        // toast and start no check, so only a clip that is a URL by itself is taken.
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.pasteButton.performClick();
        assertEquals(app.getString(R.string.no_url_in_clipboard), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "see example.com"));
        activity.pasteButton.performClick();
        assertEquals(app.getString(R.string.no_url_in_clipboard), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "example.com"));
        activity.pasteButton.performClick();
        AppStart.runStartedServices(app);
        assertEquals("example.com", activity.urlInput.getText().toString());
        assertEquals(View.VISIBLE, activity.resultScroll.getVisibility());
        assertEquals("https://example.com", activity.checkedUrlText.getText().toString());
    }

    @Test
    public void clearEmptiesFieldHidesResultAndDropsIt() {
        // Shared https text is used so the certificate section is visible before clearing, which
        // lets the test prove that clear hides it.
        MainActivity activity = start(share("https://www.paypal.com/signin"));
        AppStart.runStartedServices(app);
        assertNotNull(activity.lastResult);
        assertEquals(View.VISIBLE, activity.certificateLayout.getVisibility());
        activity.clearButton.performClick();
        assertEquals("", activity.urlInput.getText().toString());
        assertEquals(View.GONE, activity.resultScroll.getVisibility());
        assertEquals(View.GONE, activity.certificateLayout.getVisibility());
        assertEquals(View.GONE, activity.viewCertificateButton.getVisibility());
        assertNull(activity.lastResult);
        // With lastResult dropped, tapping the certificate button opens no dialog.
        activity.viewCertificateButton.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sharedTextIsPutInFieldAndCheckedAtOnce() {
        // The shared text is in the field before any service runs, and the check starts without a
        // tap.
        MainActivity activity = start(share("http://www.paypal.com"));
        assertEquals("http://www.paypal.com", activity.urlInput.getText().toString());
        AppStart.runStartedServices(app);
        assertStatus(activity, R.string.safe_url, R.color.safe_green);
        assertEquals("This URL matches a verified legitimate pattern for PayPal",
                activity.descriptionText.getText().toString());
        // Unlike the https PayPal case, this http URL has no certificate to report, so it stays
        // safe and the certificate section stays hidden.
        assertEquals(View.GONE, activity.certificateLayout.getVisibility());

        // The same text under an image type is ignored: the field stays empty and no further
        // service is started.
        MainActivity image = start(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_TEXT, "http://www.paypal.com"));
        assertEquals("", image.urlInput.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceAnswersWithResultHonoursSkipAndIgnoresMissingExtras() {
        Collector checked = new Collector();
        Collector skipped = new Collector();
        Collector noUrl = new Collector();
        // Four calls: a full request, one that skips the certificate check, one with no URL and
        // one with no receiver.
        serve("https://www.paypal.com/signin", checked, false);
        serve("www.paypal.com/signin", skipped, true);
        serve(null, noUrl, false);
        serve("http://example.com", null, false);

        // With the certificate check run, the https PayPal URL is suspicious and carries
        // certificate text.
        assertEquals(List.of(0), checked.codes);
        assertEquals(UrlCheckResult.TYPE_SUSPICIOUS, checked.result().resultType);
        assertFalse(checked.result().sslInfo.isEmpty());
        assertEquals(List.of(0), skipped.codes);
        assertEquals("https://www.paypal.com/signin", skipped.result().originalUrl);
        assertEquals(UrlCheckResult.TYPE_SAFE, skipped.result().resultType);
        assertEquals("", skipped.result().sslInfo);
        // A missing URL produces no answer at all rather than an error code.
        assertTrue(noUrl.codes.isEmpty());
        // Across all four calls exactly one row is saved, holding the PayPal URL.
        List<BookmarkedUrl> saved = history();
        assertEquals(1, saved.size());
        assertEquals("https://www.paypal.com/signin", saved.get(0).url);
    }

    @Test
    public void verifiedDomainIsSafeAndTrackingIsRemoved() {
        assertEquals("paypal.com", UrlUtils.extractDomain("https://www.paypal.com/signin"));
        UrlCheckResult result = detector().checkUrl("https://www.paypal.com/signin?utm_source=mail&id=7");
        assertEquals(UrlCheckResult.TYPE_SAFE, result.resultType);
        assertEquals("https://www.paypal.com/signin?id=7", result.cleanedUrl);
        assertEquals("paypal.com", result.domain);
        assertEquals("paypal.com", result.matchedPattern.domain);
        assertEquals("This URL matches a verified legitimate pattern for PayPal", result.explanation);
        assertEquals("", result.sslInfo);
        assertEquals(UrlCheckResult.TYPE_SAFE, detector().checkUrl("http://www2.paypal.com/").resultType);
    }

    @Test
    public void scoreThresholdsSplitSafeSuspiciousAndPhishing() {
        // The paired scores pin each cutoff from both sides: 35 is safe and 40 suspicious, 65 is
        // still suspicious and 70 phishing. The score is asserted before the verdict, so a failure
        // shows whether the scoring or the mapping to types changed.
        String[] urls = {"https://paypalshop.com/login/verify", "http://paypalshop.com/",
                "http://goo-login.tk/verify", "http://goo-login.tk/verify/update"};
        int[] scores = {35, 40, 65, 70};
        int[] types = {UrlCheckResult.TYPE_SAFE, UrlCheckResult.TYPE_SUSPICIOUS,
                UrlCheckResult.TYPE_SUSPICIOUS, UrlCheckResult.TYPE_PHISHING};
        PhishingDetector detector = detector();
        UrlCheckResult[] results = new UrlCheckResult[urls.length];
        for (int i = 0; i < urls.length; i++) {
            assertEquals(urls[i], scores[i],
                    PhishingDetector.computeHeuristicScore(urls[i], UrlUtils.extractDomain(urls[i])));
            results[i] = detector.checkUrl(urls[i]);
            assertEquals(urls[i], types[i], results[i].resultType);
        }
        // Safe results list no similar patterns, while suspicious and phishing ones explain the
        // score and name the verified domain the URL resembles: paypal.com for the paypalshop host
        // and google.com for goo-login.tk.
        assertTrue(results[0].explanation.startsWith("This URL doesn't match any known phishing patterns"));
        assertTrue(results[0].similarPatterns.isEmpty());
        assertTrue(results[1].explanation.startsWith("This URL has some suspicious characteristics (40% suspicious score)."));
        assertTrue(results[1].explanation.contains("It contains the name \"paypal\""));
        assertEquals("paypal.com", ((UrlPattern) results[1].similarPatterns.get(0)).domain);
        assertTrue(results[2].explanation.startsWith("This URL has some suspicious characteristics (65%"));
        assertTrue(results[3].explanation.startsWith("This URL has a high probability (70%)"));
        assertTrue(results[3].explanation.contains("It uses an uncommon top-level domain (.tk)."));
        assertEquals(1, results[3].similarPatterns.size());
        assertEquals("google.com", ((UrlPattern) results[3].similarPatterns.get(0)).domain);
    }

    @Test
    public void malformedUrlIsReportedInvalid() {
        PhishingDetector detector = detector();
        // The space in the host makes the URL malformed, giving an error result whose explanation
        // differs from the one for an empty string.
        UrlCheckResult result = detector.checkUrl("http://exa mple.com");
        assertEquals(UrlCheckResult.TYPE_ERROR, result.resultType);
        assertEquals("The URL is not properly formatted.", result.explanation);
        assertEquals("The URL is empty or null.", detector.checkUrl("").explanation);

        // Through the UI the error shows as invalid in gray with no certificate section, and it is
        // still saved to history.
        MainActivity activity = typeAndCheck("http://exa mple.com");
        AppStart.runStartedServices(app);
        assertStatus(activity, R.string.invalid_url, R.color.invalid_gray);
        assertEquals("The URL is not properly formatted.", activity.descriptionText.getText().toString());
        assertEquals(View.GONE, activity.certificateLayout.getVisibility());
        assertEquals(UrlCheckResult.TYPE_ERROR, history().get(0).resultType);
    }

    @Test
    public void serviceAnswersWithErrorWhenDeliveryThrows() {
        Collector named = new Collector();
        // Both receivers throw after recording the success answer. The service then sends code 1
        // with "Error checking URL: " followed by the exception's message or, when the message is
        // null, "Unknown error occurred" with the exception's simple class name.
        named.failOnSuccess = new IllegalStateException("receiver gone");
        Collector unnamed = new Collector();
        unnamed.failOnSuccess = new IllegalStateException();
        serve("http://example.com", named, false);
        serve("http://example.com", unnamed, false);
        assertEquals(List.of(0, 1), named.codes);
        assertEquals("Error checking URL: receiver gone", named.data.get(1).getString("result_error_message"));
        assertEquals("Error checking URL: Unknown error occurred (IllegalStateException)",
                unnamed.data.get(1).getString("result_error_message"));
    }
}
