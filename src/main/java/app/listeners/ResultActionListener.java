/*
 * Handles the result screen's buttons, with behaviour chosen by the action code passed in at
 * construction. Code 0 opens the current URL in a browser, but first asks for confirmation when
 * the result type equals 3. Code 1 builds a share text from the current result and hands it to a
 * chooser. Any other code loads certificate details for an HTTPS result on a background thread
 * while a dialog that cannot be cancelled is shown.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;


import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import androidx.appcompat.app.AlertDialog;

import app.phishing.model.UrlCheckResult;

public final class ResultActionListener implements View.OnClickListener {

    public final ResultActivity activity;
    public final int action;

    public ResultActionListener(ResultActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // With a type-3 result, the browser opens only through the dialog's positive
                // button, and cancel does nothing. With no result yet, or any other type, the
                // current URL opens directly.
                if (activity.currentResult != null && activity.currentResult.resultType == 3) {
                    AlertDialog.Builder cautionBuilder = new AlertDialog.Builder(activity);
                    cautionBuilder.setTitle(R.string.caution_advised);
                    cautionBuilder.setMessage(R.string.proceed_warning);
                    cautionBuilder.setPositiveButton(R.string.proceed_anyway, new HistoryDialogClickListener(activity, 3));
                    cautionBuilder.setNegativeButton(android.R.string.cancel, null);
                    cautionBuilder.show();
                } else {
                    activity.openUrlInBrowser(activity.currentUrl);
                }
                break;
            case 1:
                // Without a result, nothing is shared and no chooser opens.
                if (activity.currentResult != null) {
                    StringBuilder shareText = new StringBuilder();
                    // The share text depends on the result type's ordinal. For 0, 1 and 2 a format
                    // string is filled with the current URL; any other ordinal appends the URL, "
                    // - " and the invalid-URL label.
                    switch (enums.EnumOrdinals.ordinal(activity.currentResult.resultType)) {
                        case 0:
                            shareText.append(String.format(activity.getString(R.string.share_safe_text), activity.currentUrl));
                            break;
                        case 1:
                            shareText.append(String.format(activity.getString(R.string.share_suspicious_text), activity.currentUrl));
                            break;
                        case 2:
                            shareText.append(String.format(activity.getString(R.string.share_phishing_text), activity.currentUrl));
                            break;
                        default:
                            shareText.append(activity.currentUrl).append(" - ").append(activity.getString(R.string.invalid_url));
                            break;
                    }
                    if (activity.currentResult.cleanedUrl != null && activity.currentResult.cleanedUrl.startsWith("https://")) {
                        if (activity.currentResult.sslInfo != null && !activity.currentResult.sslInfo.isEmpty()) {
                            shareText.append("\n\nCertificate Info: ")
                                    .append(activity.currentResult.sslValid ? "Valid - " : "Issues Found - ")
                                    .append(activity.currentResult.sslInfo);
                        }
                    }
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_subject));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
                    activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_result)));
                }
                break;
            default:
                UrlCheckResult result = activity.currentResult;
                if (result != null) {
                    // The cleaned URL is preferred, with the original as fallback. A null URL does
                    // nothing, and a non-HTTPS URL only shows a toast.
                    String urlToCheck = result.cleanedUrl != null ? result.cleanedUrl : result.originalUrl;
                    if (urlToCheck != null) {
                        if (!urlToCheck.startsWith("https://")) {
                            Toast.makeText(activity, "Certificate details only available for HTTPS URLs", Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(activity);
                            loadingBuilder.setTitle(R.string.loading_certificate);
                            loadingBuilder.setMessage(R.string.please_wait);
                            // the loading dialog can't be cancelled
                            loadingBuilder.setCancelable(false);
                            Dialog loadingDialog = loadingBuilder.create();
                            loadingDialog.show();
                            // The fetch runs on a new thread so it stays off the UI thread while
                            // the loading dialog is shown.
                            new Thread(new CertificateFetchTask(activity, urlToCheck, loadingDialog, 4)).start();
                        }
                    }
                }
                break;
        }
    }
}
