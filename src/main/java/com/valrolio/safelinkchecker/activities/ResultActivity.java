package com.valrolio.safelinkchecker.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.listeners.AdSetupTask;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.services.UrlCheckService;

import androidx.appcompat.app.AppCompatActivity;

import insets.EdgeToEdgeListener;

import app.listeners.ResultCallbackReceiver;
import app.listeners.ResultActionListener;

import app.history.ResultHost;

import app.phishing.model.UrlCheckResult;

import util.UrlUtils;

import androidx.core.content.ContextCompat;

import ads.LifecycleController;

public class ResultActivity extends AppCompatActivity implements ResultHost {

    public static final int DEFAULT_FLAGS = 0;

    // UI components
    public TextView resultHeader;
    public View statusColorView;
    public TextView originalUrlView;
    public TextView extractedDomainView;
    public TextView analysisExplanationView;
    public TextView brandMatchView;
    public CardView suggestionsCard;
    public RecyclerView suggestionsList;
    public Button openInBrowserButton;
    public Button shareResultButton;
    public CardView certificateCard;
    public TextView certificateHeader;
    public TextView certificateInfo;
    public ImageView certificateStatusIcon;
    public Button viewCertificateButton;

    // URL to check
    public String currentUrl;

    // URL check result
    public UrlCheckResult currentResult;

    // Ad-related fields
    public FrameLayout adViewContainer;
    public LifecycleController adManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lock orientation to portrait for all devices
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_result);
        UrlUtils.applyInsets(this, new EdgeToEdgeListener(3));

        // Initialize ad container and set up the ad once it is laid out
        adViewContainer = findViewById(R.id.ad_view_container);
        // The ad setup is posted to the container so it runs after the layout pass, when the
        // container has a measured size.
        adViewContainer.post(new AdSetupTask(20, this));

        // Initialize UI components
        resultHeader = findViewById(R.id.tvResultHeader);
        statusColorView = findViewById(R.id.viewStatusColor);
        originalUrlView = findViewById(R.id.tvOriginalUrl);
        extractedDomainView = findViewById(R.id.tvExtractedDomain);
        analysisExplanationView = findViewById(R.id.tvAnalysisExplanation);
        brandMatchView = findViewById(R.id.tvBrandMatch);
        suggestionsCard = findViewById(R.id.cardSuggestions);
        suggestionsList = findViewById(R.id.rvSuggestions);
        openInBrowserButton = findViewById(R.id.btnOpenInBrowser);
        shareResultButton = findViewById(R.id.btnShareResult);

        // Initialize certificate components
        certificateCard = findViewById(R.id.cardCertificate);
        certificateHeader = findViewById(R.id.tvCertificateHeader);
        certificateInfo = findViewById(R.id.tvCertificateInfo);
        certificateStatusIcon = findViewById(R.id.ivCertificateStatus);
        viewCertificateButton = findViewById(R.id.btnViewCertificate);

        // Set up RecyclerView for suggestions
        suggestionsList.setLayoutManager(new LinearLayoutManager(this));

        // Set up button click listeners
        openInBrowserButton.setOnClickListener(new ResultActionListener(this, 0));
        // The integer picks which action the shared listener type performs: 0 for the browser
        // button, 1 for share, 2 for the certificate button.
        shareResultButton.setOnClickListener(new ResultActionListener(this, 1));

        // Set up view certificate button if it exists
        if (viewCertificateButton != null) {
            // The certificate button may be absent from the layout, so its listener is attached
            // only when the view exists.
            viewCertificateButton.setOnClickListener(
                    new ResultActionListener(this, 2));
        }

        // Get URL from intent
        currentUrl = getIntent().getStringExtra("url");

        // The check service starts only when a URL is present. The receiver is bound to the main
        // looper, so its callbacks run on the UI thread and may touch views directly. Without a
        // URL the screen closes, because there is nothing to show.
        if (currentUrl != null) {
            // Start URL check service
            Intent serviceIntent = new Intent(this, UrlCheckService.class);
            // These extra keys must match the ones UrlCheckService reads exactly, or the service
            // logs missing extras and never replies.
            serviceIntent.putExtra("com.valrolio.safelinkchecker.EXTRA_URL", currentUrl);
            serviceIntent.putExtra("com.valrolio.safelinkchecker.EXTRA_RECEIVER",
                    new ResultCallbackReceiver(this, new Handler(Looper.getMainLooper()), 1));
            startService(serviceIntent);
        } else {
            // No URL provided, finish activity
            finish();
        }
    }

    /**
     * Opens the URL in an external browser app
     * @param url The URL to open
     */
    public final void openUrlInBrowser(String url) {
        // Make sure URL has a protocol
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }

        try {
            // Create an intent to open the URL in an external browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // Add flags to ensure it opens in an external app
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // CATEGORY_BROWSABLE limits matches to apps that accept links from a browser context.
            // The plain intent below drops this restriction when nothing matches.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            // Try to resolve the intent to see if there's an app that can handle it
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return;
            }

            // If no browser found, try with a more generic approach
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // This attempt has no category or flags, so any ACTION_VIEW handler for the URI
            // qualifies.
            if (viewIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(viewIntent);
                return;
            }

            // If still no handler, try to create a chooser
            Intent chooserIntent = Intent.createChooser(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                    "Open with"
            );
            // The chooser is the third fallback; each step returns as soon as one launch succeeds,
            // so the order sets which handler wins.
            if (chooserIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(chooserIntent);
                return;
            }

            // As a last resort, try to launch common browser apps
            if (tryKnownBrowsers(url)) {
                // The explicit package list is tried only after every implicit resolution has
                // failed.
                return;
            }

            // If we get here, no browser is available
            Toast.makeText(this, R.string.no_browser_app, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Show the error to the user
            Toast.makeText(this, "Error opening browser: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries to launch known browsers as a last resort
     * @param url The URL to open
     * @return true if a browser was launched, false otherwise
     */
    public final boolean tryKnownBrowsers(String url) {
        // List of common browser packages to check
        String[] knownBrowsers = {
                "com.android.chrome",           // Chrome
                "com.sec.android.app.sbrowser", // Samsung Browser
                "org.mozilla.firefox",          // Firefox
                "com.opera.browser",            // Opera
                "com.opera.mini.native",        // Opera Mini
                "com.microsoft.emmx",           // Edge
                "com.brave.browser",            // Brave
                "com.UCMobile.intl",            // UC Browser
                "com.android.browser"           // Default Android browser
        };
        
        // Try each known browser
        for (String packageName : knownBrowsers) {
            // The array order is the priority; the first package that resolves is launched and the
            // loop stops. A failure for one package is swallowed so the remaining packages are
            // still tried.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage(packageName);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    return true;
                }
            } catch (Exception ignored) {
                // Continue to next browser if this one fails
            }
        }
        
        // No known browser found
        return false;
    }

    /**
     * Shows the certificate check outcome in the certificate card.
     * @param message The certificate details
     * @param isValid Whether the certificate is valid
     */
    public final void showCertificateStatus(String message, boolean isValid) {
        // A valid certificate shows the green styling and an invalid one shows yellow. The message
        // text is set the same way in both cases.
        if (isValid) {
            certificateHeader.setText(R.string.valid_certificate);
            certificateStatusIcon.setImageResource(R.drawable.ic_https);
            certificateInfo.setTextColor(ContextCompat.getColor(this, R.color.safe_green));
        } else {
            certificateHeader.setText(R.string.certificate_issues);
            certificateStatusIcon.setImageResource(R.drawable.ic_https_error);
            certificateInfo.setTextColor(ContextCompat.getColor(this, R.color.suspicious_yellow));
        }

        certificateInfo.setText(message);
        // The details button becomes usable only after a certificate outcome has been shown.
        if (viewCertificateButton != null) {
            viewCertificateButton.setEnabled(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // adManager stays null until an ad has been set up, so each lifecycle hook checks it
        // before use. The super call always runs first.
        if (adManager != null) {
            adManager.resume();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.pause();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroy();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's home arrow is handled as a back press. Any other item falls through to
        // the default handling.
        if (itemId == android.R.id.home) {
            // Handle back button press in the action bar
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
