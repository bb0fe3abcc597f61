/*
 * Reads a URL's certificate on the thread that runs this task, then passes the outcome back to the
 * activity's UI thread. Kind 3 writes the outcome into a UrlCheckResult and the result screen's
 * certificate card. Any other kind closes the loading dialog held as target and shows an alert
 * built by details.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import java.text.DateFormat;

import app.phishing.detect.CertificateInfo;
import app.phishing.model.UrlCheckResult;
import security.CertificateParser;

/**
 * Fetches a URL's certificate on a worker thread, then on the UI thread: kinds 1 (main screen) and
 * 4 (result screen) close the loading dialog and show the details; kind 3 fills the result
 * screen's certificate card and keeps the outcome in the result.
 */
public final class CertificateFetchTask implements Runnable {

    public final Activity activity;
    public final String url;
    public final Object target;
    public final int kind;

    public CertificateFetchTask(Activity activity, String url, Object target, int kind) {
        this.activity = activity;
        this.url = url;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // This makes a blocking network connection of up to ten seconds per step, so this run must
        // not happen on the UI thread.
        CertificateInfo info = CertificateParser.getCertificateInfo(url);
        activity.runOnUiThread(() -> {
            // The screen may have closed while the fetch ran; drawing dialogs or cards on it then
            // would fail, so the outcome is dropped.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (kind == 3) {
                UrlCheckResult result = (UrlCheckResult) target;
                result.sslValid = info.valid;
                // A chain that was read keeps its description; a failed fetch keeps only the error
                // text, such as an UnknownHostException message.
                result.sslInfo = info.valid ? info.describe() : info.errorMessage;
                ((ResultActivity) activity).showCertificateStatus(info.describe(), info.valid);
            } else {
                ((Dialog) target).dismiss();
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.certificate_details)
                        .setMessage(details(info))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * The text of the details dialog.
     */
    public static String details(CertificateInfo info) {
        // When no chain could be read, the description carries the failure, and the other fields
        // hold no data worth listing.
        if (!info.valid) {
            return info.describe();
        }
        return info.describe()
                + "\n\nIssuer: " + info.issuer
                + "\nExpires: " + (info.expiryDate != null ? DateFormat.getDateInstance().format(info.expiryDate) : "unknown")
                + "\nTrusted: " + (info.trusted ? "yes" : "no")
                + "\nExpired: " + (info.expired ? "yes" : "no")
                + "\nSelf-signed: " + (info.selfSigned ? "yes" : "no")
                + "\nWildcard: " + (info.wildcard ? "yes" : "no");
    }
}
