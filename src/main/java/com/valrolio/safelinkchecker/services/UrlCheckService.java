/*
 * Checks one URL per queued intent on the IntentService worker thread. onHandleIntent reads the
 * URL, the ResultReceiver and an optional skip-certificate flag, then normalizes the URL and runs
 * PhishingDetector over a new SafeLinkDbHelper. It may then call checkCertificate to add
 * certificate details. The result is saved to history and sent back with code 0 under
 * "result_url_check". A failure in the main path sends code 1 with text under
 * "result_error_message" instead.
 */
package com.valrolio.safelinkchecker.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import app.phishing.model.ResultTypeNames;

import app.urls.db.UrlHistoryDbHelper;

import app.phishing.model.UrlCheckResult;

import app.phishing.detect.PhishingDetector;

import app.urls.db.SafeLinkDbHelper;

import app.phishing.detect.CertificateInfo;

import util.UrlUtils;

import security.CertificateParser;

import app.phishing.model.BookmarkedUrl;

/**
 * IntentService that checks a URL for phishing and sends the result back through a ResultReceiver.
 */
public class UrlCheckService extends IntentService {

    /**
     * Checks the SSL certificate for a URL and updates the result with relevant information.
     * @param result The URL check result to update
     * @param urlToCheck The URL to validate the certificate for
     */
    public static void checkCertificate(UrlCheckResult result, String urlToCheck) {
        // Any exception here is logged and never reaches onHandleIntent. Fields already assigned
        // before the exception keep their new values.
        try {
            CertificateInfo certInfo = CertificateParser.getCertificateInfo(urlToCheck);

            result.sslValid = certInfo.valid;
            // A failed check stores the parser's error message in place of the certificate
            // description.
            result.sslInfo = certInfo.valid ? certInfo.describe() : certInfo.errorMessage;

            // Only result type 1 changes. Any of invalid, expired or self-signed turns it into
            // type 2 and appends the certificate description. All other types keep their type and
            // explanation.
            boolean hasIssues = !certInfo.valid || certInfo.expired || certInfo.selfSigned;
            if (result.resultType == 1 && hasIssues) {
                result.resultType = 2;
                result.explanation += " However, this site has SSL certificate issues: " + certInfo.describe();
            } else if (result.resultType == 1
                    && certInfo.valid && certInfo.trusted) {
                result.explanation += " This site has a valid SSL certificate issued by " + certInfo.issuer + ".";
            }

            Log.d("UrlCheckService", "Certificate validation completed. Valid: " + certInfo.valid);
        } catch (Exception e) {
            Log.e("UrlCheckService", "Error during certificate validation: " + e.getMessage(), e);
        }
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.e("UrlCheckService", "Intent is null");
            return;
        }

        String url = intent.getStringExtra("com.valrolio.safelinkchecker.EXTRA_URL");
        ResultReceiver receiver = intent.getParcelableExtra("com.valrolio.safelinkchecker.EXTRA_RECEIVER");
        // A missing flag defaults to false, so the certificate check runs unless the caller sets
        // it; ResultActivity never sets it.
        boolean skipCertCheck = intent.getBooleanExtra("com.valrolio.safelinkchecker.EXTRA_SKIP_CERT_CHECK", false);

        // Without a receiver no reply can be delivered, so the intent is dropped after logging.
        // The caller then gets neither a success nor an error callback.
        if (url == null || receiver == null) {
            Log.e("UrlCheckService", "Missing required extras: URL="
                    + (url != null ? url : "null")
                    + ", ResultReceiver="
                    + (receiver != null ? "present" : "null"));
            return;
        }

        Log.d("UrlCheckService", "Starting URL check for: " + url);

        try {
            Log.d("UrlCheckService", "Ensuring URL has protocol");
            url = UrlUtils.ensureProtocol(url);
            Log.d("UrlCheckService", "URL with protocol: " + url);

            Log.d("UrlCheckService", "Initializing database helper");
            SafeLinkDbHelper dbHelper = new SafeLinkDbHelper(this);
            Log.d("UrlCheckService", "Database helper initialized");

            Log.d("UrlCheckService", "Creating PhishingDetector");
            // The flag is passed inverted, so the detector receives whether certificate checking
            // is enabled.
            PhishingDetector detector = new PhishingDetector(dbHelper, !skipCertCheck);

            Log.d("UrlCheckService", "Starting URL check with PhishingDetector");
            UrlCheckResult result = detector.checkUrl(url);
            Log.d("UrlCheckService", "URL check completed with result type: " + ResultTypeNames.logNameOf(result.resultType));

            if (!skipCertCheck && url.startsWith("https://")
                    && (result.sslInfo == null || result.sslInfo.isEmpty())) {
                Log.d("UrlCheckService", "Performing certificate validation for: " + url);
                checkCertificate(result, url);
            }

            // History has its own try block, so a database failure is only logged and the success
            // result is still sent.
            try {
                Log.d("UrlCheckService", "Saving URL check result to history");
                UrlHistoryDbHelper historyDb = new UrlHistoryDbHelper(this);
                BookmarkedUrl historyEntry = new BookmarkedUrl(
                        result.originalUrl, result.domain, result.resultType, result.explanation);
                long historyId = historyDb.saveEntry(historyEntry);
                Log.d("UrlCheckService", "URL check result saved to history with ID: " + historyId);
            } catch (Exception e) {
                Log.e("UrlCheckService", "Error saving to history: " + e.getMessage(), e);
            }

            Log.d("UrlCheckService", "Sending success result back to caller");
            Bundle resultBundle = new Bundle();
            // putSerializable requires UrlCheckResult to be Serializable for the bundle to carry
            // it.
            resultBundle.putSerializable("result_url_check", result);
            receiver.send(0, resultBundle);
            Log.d("UrlCheckService", "Success result sent");
        } catch (Exception e) {
            Log.e("UrlCheckService", "Error checking URL: " + url, e);

            StringBuilder stackTraceBuilder = new StringBuilder();
            for (StackTraceElement element : e.getStackTrace()) {
                stackTraceBuilder.append(element.toString()).append("\n");
            }
            Log.e("UrlCheckService", "Stack trace: " + stackTraceBuilder.toString());

            Bundle errorBundle = new Bundle();
            String errorMessage;
            // A null, empty or package-name message is replaced by the exception class name. For
            // example, a NullPointerException with no message yields "Error checking URL: Unknown
            // error occurred (NullPointerException)".
            if (e.getMessage() == null || e.getMessage().isEmpty() || e.getMessage().equals(getPackageName())) {
                errorMessage = "Error checking URL: Unknown error occurred (" + e.getClass().getSimpleName() + ")";
            } else {
                errorMessage = "Error checking URL: " + e.getMessage();
            }

            Log.d("UrlCheckService", "Sending error message: " + errorMessage);
            errorBundle.putString("result_error_message", errorMessage);
            receiver.send(1, errorBundle);
            Log.d("UrlCheckService", "Error result sent");
        }
    }

    /**
     * The system creates the service through this no-argument constructor. The name is passed to
     * IntentService for its worker thread.
     */
    public UrlCheckService() {
        super("UrlCheckService");
    }
}
