/*
 * Tests the certificate path against a real TLS server on localhost that presents a self-signed
 * certificate from the test resources. First the parser is checked directly. Then the main screen
 * and the result screen are driven through checks that AppStart.runStartedServices carries out. On
 * both screens the View Certificate button must show a non-cancelable loading dialog, which is
 * then replaced by a details dialog. Where the UI changes only after the certificate fetch
 * completes, the tests wait with poll, which sleeps and idles the main looper until a condition
 * holds.
 */
package com.valrolio.safelinkchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valrolio.safelinkchecker.activities.MainActivity;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import java.io.InputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.listeners.ResultCallbackReceiver;
import app.phishing.detect.CertificateInfo;
import app.phishing.model.UrlCheckResult;
import security.CertificateParser;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    /**
     * Password for both the PKCS12 store and the private key inside it.
     */
    private static final char[] PASS = "changeit".toCharArray();
    private KeyStore keyStore;
    private SSLServerSocket server;
    private Thread acceptor;
    private String url;

    /**
     * Each test gets its own server on port 0, so the OS picks a free port and no listener is
     * shared between tests.
     */
    @Before
    public void startServer() throws Exception {
        keyStore = KeyStore.getInstance("PKCS12");
        // The loaded store is kept in a field because its certificate's notAfter date is compared
        // with the parsed expiry.
        try (InputStream in = getClass().getResourceAsStream("/selfsigned.p12")) {
            keyStore.load(in, PASS);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASS);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the provider defaults; the server only
        // needs its own key to present the certificate.
        context.init(keys.getKeyManagers(), null, null);
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0);
        // Completes one handshake per connection and then closes the socket, which is all a client
        // needs to read the certificate. Failures are swallowed so the loop keeps accepting. Once
        // stopServer closes the server socket, accept throws, the exception is caught, and
        // isClosed ends the loop.
        acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    // Caps the handshake at 5 s so a silent client cannot hold the single acceptor
                    // thread indefinitely.
                    socket.setSoTimeout(5000);
                    socket.startHandshake();
                } catch (Exception ignored) {
                }
            }
        });
        // A daemon thread never keeps the JVM alive, even if join below gives up.
        acceptor.setDaemon(true);
        acceptor.start();
        url = "https://localhost:" + server.getLocalPort() + "/";
    }

    @After
    public void stopServer() throws Exception {
        // Closing the socket wakes the blocked accept with an exception, and join waits up to 5 s
        // for the loop to end.
        server.close();
        acceptor.join(5000);
    }

    /**
     * Waits up to 10 s for done, sleeping 20 ms and then idling the main looper each round so that
     * posted UI work runs. The assertion fails with "timed out" once the deadline has passed.
     */
    private static void poll(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button and checks the two-dialog sequence. The loading dialog must be showing and
     * non-cancelable straight away. Once it closes, the latest dialog must be a different
     * AlertDialog whose message starts with the summary line and lists the issuer and the trusted,
     * expired and self-signed flags. Returns that details dialog.
     */
    private static Dialog checkLoadingThenDetails(View button) throws InterruptedException {
        button.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(shadowOf(loading).isCancelable());
        assertEquals("Loading certificate", text(loading, R.id.alertTitle));
        poll(() -> !loading.isShowing());
        Dialog details = ShadowDialog.getLatestDialog();
        assertNotSame(loading, details);
        assertTrue(details instanceof AlertDialog && details.isShowing());
        assertEquals("Certificate details", text(details, R.id.alertTitle));
        String message = text(details, android.R.id.message);
        assertTrue(message, message.startsWith("Certificate issued by Test Org (SELF-SIGNED)"));
        assertTrue(message, message.contains("Issuer: Test Org\n"));
        assertTrue(message, message.contains("Trusted: no\nExpired: no\nSelf-signed: yes"));
        return details;
    }

    @Test
    public void parserReadsSelfSignedServerAndReportsClosedPort() throws Exception {
        CertificateInfo info = CertificateParser.getCertificateInfo(url);
        assertTrue(info.valid);
        assertTrue(info.selfSigned);
        assertFalse(info.trusted);
        assertFalse(info.expired);
        assertFalse(info.wildcard);
        assertEquals("Test Org", info.issuer);
        assertEquals(((X509Certificate) keyStore.getCertificate(keyStore.aliases().nextElement())).getNotAfter(),
                info.expiryDate);
        // Requires more than 90 years of 365 days left before expiry, which is 90 * 365 *
        // 86,400,000 = 2,838,240,000,000 ms.
        assertTrue(info.expiryDate.getTime() - System.currentTimeMillis() > 90L * 365 * 86400000);
        assertNull(info.errorMessage);

        // Binding a plain socket to port 0 and closing it again yields a port on which nothing
        // listens, so the connection below is refused.
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        CertificateInfo none = CertificateParser.getCertificateInfo("https://localhost:" + closed + "/");
        assertFalse(none.valid);
        // A failed connection comes back as an invalid result with a non-empty message, not as an
        // exception.
        assertTrue(none.errorMessage != null && !none.errorMessage.isEmpty());
    }

    @Test
    public void mainScreenViewCertificateShowsLoadingThenDetails() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.urlInput.setText("http://example.com");
        activity.checkButton.performClick();
        AppStart.runStartedServices(RuntimeEnvironment.getApplication());
        // After an http check the button stays hidden. It is forced visible here only to show that
        // the click itself rejects non-https URLs with a toast and opens no dialog.
        assertEquals(View.GONE, activity.viewCertificateButton.getVisibility());
        activity.viewCertificateButton.setVisibility(View.VISIBLE);
        activity.viewCertificateButton.performClick();
        assertEquals(activity.getString(R.string.https_required), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        activity.urlInput.setText(url);
        activity.checkButton.performClick();
        AppStart.runStartedServices(RuntimeEnvironment.getApplication());
        // After the https check, the certificate row and the button are both shown.
        assertEquals(View.VISIBLE, activity.certificateLayout.getVisibility());
        assertEquals("Secure connection", activity.certificateStatusText.getText().toString());
        assertEquals(View.VISIBLE, activity.viewCertificateButton.getVisibility());
        checkLoadingThenDetails(activity.viewCertificateButton);
    }

    @Test
    public void resultScreenCardShowsStoredCertificateAndHidesForHttp() throws Exception {
        // The result screen takes its URL from the "url" extra, and its check runs through the
        // started service.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("url", url))
                .setup().get();
        AppStart.runStartedServices(RuntimeEnvironment.getApplication());
        assertEquals(View.VISIBLE, activity.certificateCard.getVisibility());
        assertEquals("Valid certificate", activity.certificateHeader.getText().toString());
        assertEquals("Certificate issued by Test Org (SELF-SIGNED)", activity.certificateInfo.getText().toString());
        // The card shows exactly the summary stored on the current result.
        assertEquals(activity.certificateInfo.getText().toString(), activity.currentResult.sslInfo);
        assertTrue(activity.viewCertificateButton.isEnabled());
        checkLoadingThenDetails(activity.viewCertificateButton);

        ResultActivity plain = Robolectric.buildActivity(ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                        .putExtra("url", "http://example.com")).setup().get();
        AppStart.runStartedServices(RuntimeEnvironment.getApplication());
        // For http the card stays hidden, yet the button still answers a click with the HTTPS-only
        // toast.
        assertEquals(View.GONE, plain.certificateCard.getVisibility());
        plain.viewCertificateButton.performClick();
        assertEquals("Certificate details only available for HTTPS URLs", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultCardWithoutStoredCertificateFillsFromAFetch() throws Exception {
        // Bypasses the service. A hand-made SAFE result with no certificate data is delivered
        // through ResultCallbackReceiver, so the screen has to fetch the certificate itself.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("url", url))
                .setup().get();
        UrlCheckResult result = new UrlCheckResult(url);
        result.resultType = UrlCheckResult.TYPE_SAFE;
        Bundle answer = new Bundle();
        answer.putSerializable("result_url_check", result);
        // The assertions right after send rely on the answer being handled during send, before the
        // fetch completes.
        new ResultCallbackReceiver(activity, new Handler(Looper.getMainLooper()), 1).send(0, answer);
        assertEquals(activity.getString(R.string.checking_certificate), activity.certificateHeader.getText().toString());
        assertEquals(activity.getString(R.string.loading_certificate_info), activity.certificateInfo.getText().toString());
        // The fetch completes later, so the test waits until the header changes.
        poll(() -> "Valid certificate".equals(activity.certificateHeader.getText().toString()));
        assertEquals("Certificate issued by Test Org (SELF-SIGNED)", activity.certificateInfo.getText().toString());
        // The fetched certificate is also written back into the very result object that was
        // delivered.
        assertTrue(result.sslValid);
        assertEquals("Certificate issued by Test Org (SELF-SIGNED)", result.sslInfo);
    }
}
