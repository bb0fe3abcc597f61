/*
 * Receives the outcome of a URL check through a ResultReceiver and applies it to the activity it
 * was built for: a MainActivity when mode is 0, and a ResultActivity for any other mode. Result
 * code 0 carries a serialized UrlCheckResult under result_url_check; any other code carries text
 * under result_error_message. On MainActivity, a success fills the status label, colour, logo tint
 * and certificate row, then saves a history entry. On ResultActivity, it fills the detail views,
 * brand match, suggestions and certificate card, and starts a background certificate fetch when
 * the result has no certificate info.
 */
package app.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Toast;


import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.MainActivity;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.history.SuggestionAdapter;
import app.phishing.model.BookmarkedUrl;
import app.phishing.model.UrlCheckResult;
import app.urls.db.UrlHistoryDbHelper;

public final class ResultCallbackReceiver extends ResultReceiver {

    /**
     * Selects the target type: 0 means MainActivity and every other value means ResultActivity.
     * The casts in onReceiveResult throw ClassCastException if target does not match.
     */
    public final int mode;
    public final AppCompatActivity target;

    /**
     * The handler goes to ResultReceiver, which posts onReceiveResult to that handler's thread
     * when it is non-null. The view updates below need that thread to be the UI thread.
     */
    public ResultCallbackReceiver(AppCompatActivity target, Handler handler, int mode) {
        super(handler);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        switch (mode) {
            case 0:
                super.onReceiveResult(resultCode, resultData);
                // Code 0 means success. If result_url_check is missing or null, nothing on screen
                // changes, including the progress bar.
                if (resultCode == 0) {
                    UrlCheckResult result = (UrlCheckResult) resultData
                            .getSerializable("result_url_check");
                    if (result != null) {
                        MainActivity activity = (MainActivity) target;
                        // This is stored first because MainActionListener's certificate branch
                        // reads lastResult and its clear action resets it.
                        activity.lastResult = result;
                        activity.progressBar.setVisibility(View.GONE);
                        activity.checkedUrlText.setText(result.originalUrl);
                        // The ordinal picks the label and colour: 2 gives phishing red, 1
                        // suspicious yellow, 0 safe green, and anything else the invalid label in
                        // gray. The same colour then tints the logo.
                        int resultTypeValue = enums.EnumOrdinals.ordinal(result.resultType);
                        switch (resultTypeValue) {
                            case 2:
                                activity.statusText.setText(R.string.phishing_url);
                                int phishingColor = ContextCompat.getColor(activity,
                                        R.color.phishing_red);
                                activity.statusText.setTextColor(phishingColor);
                                activity.descriptionText.setText(result.explanation);
                                activity.tintLogo(phishingColor);
                                break;
                            case 1:
                                activity.statusText.setText(R.string.suspicious_url);
                                int suspiciousColor = ContextCompat.getColor(activity,
                                        R.color.suspicious_yellow);
                                activity.statusText.setTextColor(suspiciousColor);
                                activity.descriptionText.setText(result.explanation);
                                activity.tintLogo(suspiciousColor);
                                break;
                            case 0:
                                activity.statusText.setText(R.string.safe_url);
                                int safeColor = ContextCompat.getColor(activity,
                                        R.color.safe_green);
                                activity.statusText.setTextColor(safeColor);
                                activity.descriptionText.setText(result.explanation);
                                activity.tintLogo(safeColor);
                                break;
                            default:
                                activity.statusText.setText(R.string.invalid_url);
                                int grayColor = ContextCompat.getColor(activity,
                                        R.color.invalid_gray);
                                activity.statusText.setTextColor(grayColor);
                                activity.descriptionText.setText(result.explanation);
                                activity.tintLogo(grayColor);
                                break;
                        }
                        activity.resultScroll.setVisibility(View.VISIBLE);
                        // The certificate row is updated only when all three of its views exist in
                        // the layout; otherwise it keeps whatever it showed before.
                        if (activity.certificateLayout != null && activity.certificateIcon != null && activity.certificateStatusText != null) {
                            String urlToCheck = result.cleanedUrl != null ? result.cleanedUrl : result.originalUrl;

                            if (urlToCheck != null && urlToCheck.startsWith("https://")) {
                                activity.certificateLayout.setVisibility(View.VISIBLE);

                                // With a valid certificate, the view button appears only if
                                // sslInfo has text. With an invalid one the button always appears,
                                // and the status reads "<certificate issue label>: <sslInfo>" when
                                // there is info.
                                if (result.sslValid) {
                                    activity.certificateIcon.setImageResource(R.drawable.ic_https);
                                    activity.certificateStatusText.setText(
                                            activity.getString(R.string.secure_connection));
                                    activity.certificateStatusText.setTextColor(
                                            ContextCompat.getColor(activity, R.color.safe_green));

                                    if (result.sslInfo != null && !result.sslInfo.isEmpty() &&
                                            activity.viewCertificateButton != null) {
                                        activity.viewCertificateButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    activity.certificateIcon.setImageResource(R.drawable.ic_https_error);
                                    if (result.sslInfo != null && !result.sslInfo.isEmpty()) {
                                        activity.certificateStatusText.setText(
                                                activity.getString(R.string.certificate_issue) +
                                                        ": " + result.sslInfo);
                                    } else {
                                        activity.certificateStatusText.setText(
                                                R.string.certificate_issue);
                                    }
                                    activity.certificateStatusText.setTextColor(
                                            ContextCompat.getColor(activity, R.color.suspicious_yellow));

                                    if (activity.viewCertificateButton != null) {
                                        activity.viewCertificateButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // A null or non-HTTPS URL hides the row and its button, clearing
                                // what an earlier HTTPS check displayed.
                                activity.certificateLayout.setVisibility(View.GONE);
                                if (activity.viewCertificateButton != null) {
                                    activity.viewCertificateButton.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Saving is wrapped so a database failure is only logged and the result
                        // already on screen stays.
                        try {
                            // The history entry stores the original URL, domain, result type and
                            // explanation; the cleaned URL and certificate data are not passed in.
                            new UrlHistoryDbHelper(activity)
                                    .saveEntry(new BookmarkedUrl(result.originalUrl,
                                            result.domain, result.resultType,
                                            result.explanation));
                        } catch (Exception ex) {
                            android.util.Log.e("MainActivity",
                                    "Error saving to history from activity: " +
                                            ex.getMessage(), ex);
                        }
                    }
                } else {
                    // On failure the progress bar is hidden and the error text is shown as a long
                    // toast, while lastResult keeps its previous value.
                    MainActivity activity = (MainActivity) target;
                    activity.progressBar.setVisibility(View.GONE);
                    String errorMessage = resultData.getString("result_error_message");
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onReceiveResult(resultCode, resultData);
                if (resultCode == 0) {
                    UrlCheckResult result = (UrlCheckResult) resultData
                            .getSerializable("result_url_check");
                    if (result != null) {
                        ResultActivity activity = (ResultActivity) target;
                        // ResultActionListener reads currentResult for opening, sharing and
                        // certificate details.
                        activity.currentResult = result;
                        activity.originalUrlView.setText(result.originalUrl);
                        activity.extractedDomainView.setText(result.domain);
                        activity.analysisExplanationView.setText(result.explanation);
                        int resultType = enums.EnumOrdinals.ordinal(result.resultType);
                        // Ordinals 0 and 1 enable the open-in-browser button, while 2 and 3
                        // disable it. Any other ordinal leaves the header, colours and button as
                        // they were.
                        switch (resultType) {
                            case 0:
                                activity.resultHeader.setText(R.string.safe_url);
                                activity.resultHeader.setTextColor(ContextCompat.getColor(activity,
                                        R.color.safe_green));
                                activity.statusColorView.setBackgroundColor(
                                        ContextCompat.getColor(activity, R.color.safe_green));
                                activity.openInBrowserButton.setEnabled(true);
                                break;
                            case 1:
                                activity.resultHeader.setText(R.string.suspicious_url);
                                activity.resultHeader.setTextColor(ContextCompat.getColor(activity,
                                        R.color.suspicious_yellow));
                                activity.statusColorView.setBackgroundColor(
                                        ContextCompat.getColor(activity, R.color.suspicious_yellow));
                                activity.openInBrowserButton.setEnabled(true);
                                break;
                            case 2:
                                activity.resultHeader.setText(R.string.phishing_url);
                                activity.resultHeader.setTextColor(ContextCompat.getColor(activity,
                                        R.color.phishing_red));
                                activity.statusColorView.setBackgroundColor(
                                        ContextCompat.getColor(activity, R.color.phishing_red));
                                activity.openInBrowserButton.setEnabled(false);
                                break;
                            case 3:
                                activity.resultHeader.setText(R.string.invalid_url);
                                activity.resultHeader.setTextColor(ContextCompat.getColor(activity,
                                        R.color.invalid_gray));
                                activity.statusColorView.setBackgroundColor(
                                        ContextCompat.getColor(activity, R.color.invalid_gray));
                                activity.openInBrowserButton.setEnabled(false);
                                break;
                        }

                        // A matched pattern puts its domain into the matched-brand line; without
                        // one the line is hidden.
                        if (result.matchedPattern != null) {
                            activity.brandMatchView.setVisibility(View.VISIBLE);
                            activity.brandMatchView.setText(String.format(
                                    activity.getString(R.string.matched_brand),
                                    result.matchedPattern.domain));
                        } else {
                            activity.brandMatchView.setVisibility(View.GONE);
                        }

                        // Similar patterns fill the suggestions list through a new adapter each
                        // time; a null or empty list hides the card.
                        if (result.similarPatterns != null && !result.similarPatterns.isEmpty()) {
                            activity.suggestionsCard.setVisibility(View.VISIBLE);
                            SuggestionAdapter adapter = new SuggestionAdapter(
                                    result.similarPatterns, activity);
                            activity.suggestionsList.setAdapter(adapter);
                        } else {
                            activity.suggestionsCard.setVisibility(View.GONE);
                        }

                        // The certificate card may be absent from the layout, in which case only a
                        // debug line is logged and nothing else changes.
                        if (activity.certificateCard == null) {
                            android.util.Log.d("ResultActivity",
                                    "Certificate card not found in layout");
                        } else {
                            String urlToCheck = result.originalUrl;
                            if (result.cleanedUrl != null) urlToCheck = result.cleanedUrl;

                            if (urlToCheck != null && urlToCheck.startsWith("https://")) {
                                activity.certificateCard.setVisibility(View.VISIBLE);

                                // Existing sslInfo is shown at once. Otherwise placeholder texts
                                // appear and a background task fetches the certificate.
                                if (result.sslInfo != null && !result.sslInfo.isEmpty()) {
                                    activity.showCertificateStatus(result.sslInfo, result.sslValid);
                                } else {
                                    activity.certificateHeader.setText(R.string.checking_certificate);
                                    activity.certificateInfo.setText(R.string.loading_certificate_info);
                                    activity.certificateStatusIcon.setImageResource(R.drawable.ic_https);

                                    // Unlike the button-started fetches, this task receives the
                                    // result object instead of a loading dialog.
                                    new Thread(new CertificateFetchTask(activity, urlToCheck, result, 3)).start();
                                }
                            } else {
                                activity.certificateCard.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // Any non-zero code shows the error message and finishes the result screen,
                    // returning the user to the previous activity.
                    String errorMessage = resultData.getString("result_error_message");
                    ResultActivity activity = (ResultActivity) target;
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
                break;
        }
    }
}
