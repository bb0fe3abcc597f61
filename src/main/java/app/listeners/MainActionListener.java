/*
 * Handles the main screen's buttons, with one listener instance per button and behaviour chosen by
 * the action code given at construction. Codes 0 and 4 open other activities, and 1 resets the
 * input and result views. Codes 2 and 3 validate text from the input field or the clipboard and
 * pass it to activity.checkUrl. Code 5 opens the detailed result screen. Any other code fetches
 * the certificate of the last checked HTTPS URL on a background thread, behind a loading dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;


import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.Abb;
import com.valrolio.safelinkchecker.activities.HistoryActivity;
import com.valrolio.safelinkchecker.activities.MainActivity;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import androidx.appcompat.app.AlertDialog;

import app.phishing.model.UrlCheckResult;

public final class MainActionListener implements View.OnClickListener {

    public final MainActivity activity;
    /**
     * Selects the branch in onClick; every value outside 0 to 5 falls to the certificate branch.
     */
    public final int action;

    public MainActionListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.startActivity(new Intent(activity, Abb.class));
                break;
            case 1:
                activity.urlInput.setText("");
                activity.urlInput.requestFocus();
                activity.resultScroll.setVisibility(View.GONE);
                activity.fadeLogo();
                if (activity.certificateLayout != null) activity.certificateLayout.setVisibility(View.GONE);
                if (activity.viewCertificateButton != null) activity.viewCertificateButton.setVisibility(View.GONE);
                activity.urlInputLayout.setError(null);
                // Clearing lastResult means a later certificate request does nothing until another
                // check completes.
                activity.lastResult = null;
                break;
            case 2:
                String enteredUrl = activity.urlInput.getText().toString().trim();
                // An entry of only spaces, e.g. "   ", trims to "" and puts an error on the input
                // layout instead of starting a check.
                if (TextUtils.isEmpty(enteredUrl)) {
                    activity.urlInputLayout.setError(activity.getString(R.string.please_enter_url));
                } else {
                    activity.checkUrl(enteredUrl);
                }
                break;
            case 3:
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                    CharSequence clipText = clipboard.getPrimaryClip().getItemAt(0).getText();
                    // A clip item without text becomes "", which then fails the dot test below.
                    String clip = clipText != null ? clipText.toString() : "";
                    if (clip.contains(".") && (clip.startsWith("http")
                            || !clip.contains(" "))) {
                        activity.urlInput.setText(clip);
                        activity.checkUrl(clip);
                    } else {
                        Toast.makeText(activity, R.string.no_url_in_clipboard,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.no_url_in_clipboard,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                activity.startActivity(new Intent(activity, HistoryActivity.class));
                break;
            case 5:
                // Show the detailed result for the entered URL
                Intent intent = new Intent(activity, ResultActivity.class);
                // The URL sent to ResultActivity is the trimmed current input under the "url"
                // extra, not the URL from lastResult.
                intent.putExtra("url", activity.urlInput.getText().toString().trim());
                activity.startActivity(intent);
                break;
            default:
                // View certificate from main activity
                UrlCheckResult result = activity.lastResult;
                if (result != null) {
                    String url = result.cleanedUrl != null ? result.cleanedUrl : result.originalUrl;
                    if (url != null && url.startsWith("https://")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.loading_certificate);
                        builder.setMessage(R.string.please_wait);
                        // the loading dialog can't be cancelled
                        builder.setCancelable(false);
                        Dialog loadingDialog = builder.create();
                        loadingDialog.show();
                        // The fetch runs on a new thread, and the task receives the loading dialog
                        // along with the URL.
                        new Thread(new CertificateFetchTask(activity, url, loadingDialog, 1)).start();
                    } else {
                        Toast.makeText(activity, R.string.https_required,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
