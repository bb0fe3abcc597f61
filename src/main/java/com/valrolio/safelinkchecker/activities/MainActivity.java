/*
 * Runs the main link-check screen. It takes a URL that is typed, pasted or shared in as plain text
 * and sends it to UrlCheckService, together with a receiver built on a main-looper Handler. It
 * animates the logo around each check. onCreate also starts consent loading on the app component's
 * executor and posts ad setup to the ad container. loadConsentForm builds a consent web form on
 * the main thread and loads it, reporting failures to a listener. Every button goes through one
 * listener class, told apart by distinct indices, and lifecycleHandle, if set, mirrors destroy,
 * pause and resume.
 */
package com.valrolio.safelinkchecker.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.listeners.DeferredStep;
import app.listeners.AdSetupTask;
import androidx.cardview.widget.CardView;
import app.listeners.ConsentFailureListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.services.UrlCheckService;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.graphics.drawable.DrawableCompat;

import insets.EdgeToEdgeListener;

import util.UrlUtils;

import app.listeners.ConsentLoadedListener;
import app.listeners.MainActionListener;
import app.listeners.ResultCallbackReceiver;

import java.util.concurrent.Executor;

import tasks.TaskRunner;

import loading.ConsentLoadTask;

import options.ConsentOptions;

import app.phishing.model.UrlCheckResult;

import consent.AppComponent;
import consent.ComponentProvider;
import consent.ConsentForm;
import consent.ConsentFormBuilder;
import consent.ConsentFormError;
import consent.ConsentFormSource;
import consent.ConsentFormSupplier;
import consent.ConsentInfo;
import consent.ConsentLoadCallback;
import consent.ConsentSdk;
import consent.ConsentWebView;
import consent.ConsentWebViewClient;

import ads.LifecycleController;

public class MainActivity extends AppCompatActivity {
    public Button clearButton;
    public Button abbButton;
    public UrlCheckResult lastResult;
    public TextInputLayout urlInputLayout;
    public TextInputEditText urlInput;
    public Button checkButton;
    public Button pasteButton;
    public Button historyButton;
    public ScrollView resultScroll;
    public TextView checkedUrlText;
    public TextView statusText;
    public TextView descriptionText;
    public Button detailsButton;
    public ProgressBar progressBar;
    public ImageView logoView;
    public AppComponent appComponent;
    public LinearLayout certificateLayout;
    public ImageView certificateIcon;
    public TextView certificateStatusText;
    public Button viewCertificateButton;
    public FrameLayout adContainer;
    public LifecycleController lifecycleHandle;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        UrlUtils.applyInsets(this, new EdgeToEdgeListener(2));
        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // Posting delays the ad setup until the container is attached and the current UI work has
        // finished.
        this.adContainer.post(new AdSetupTask(19, this));
        ConsentOptions consentOptions = new ConsentOptions();
        consentOptions.enabled = false;
        // enabled is set to false on a first instance, and only the copy built from it reaches the
        // load task.
        ConsentOptions options = new ConsentOptions(consentOptions);
        ComponentProvider componentProvider = ComponentProvider.from(this);
        // The component is kept in a field; its taskRunner supplies the executor used next.
        this.appComponent = (AppComponent) componentProvider.appComponentProvider.get();
        ConsentLoadedListener loadedListener = new ConsentLoadedListener(this);
        ConsentFailureListener failureListener = new ConsentFailureListener();
        // Consent loading goes to the runner's executor instead of running inline, so onCreate
        // goes on binding views meanwhile. Its outcome reaches the loaded or failure listener.
        TaskRunner taskRunner = this.appComponent.taskRunner;
        ((Executor) taskRunner.executor).execute(new ConsentLoadTask(taskRunner, this, options, loadedListener, failureListener));
        this.urlInputLayout = (TextInputLayout) findViewById(R.id.tilUrlInput);
        this.urlInput = (TextInputEditText) findViewById(R.id.etUrlInput);
        this.checkButton = (Button) findViewById(R.id.btnCheckUrl);
        this.pasteButton = (Button) findViewById(R.id.btnPasteFromClipboard);
        this.historyButton = (Button) findViewById(R.id.btnHistory);
        this.resultScroll = (ScrollView) findViewById(R.id.scrollResult);
        CardView cardResult = (CardView) findViewById(R.id.cardResult);
        this.checkedUrlText = (TextView) findViewById(R.id.tvUrlChecked);
        this.statusText = (TextView) findViewById(R.id.tvResultStatus);
        this.descriptionText = (TextView) findViewById(R.id.tvResultDescription);
        this.detailsButton = (Button) findViewById(R.id.btnViewDetails);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.logoView = (ImageView) findViewById(R.id.ivLogo);
        this.certificateLayout = (LinearLayout) findViewById(R.id.certificate_info_layout);
        this.certificateIcon = (ImageView) findViewById(R.id.certificate_icon);
        this.certificateStatusText = (TextView) findViewById(R.id.certificate_text);
        this.viewCertificateButton = (Button) findViewById(R.id.btnViewCertificate);
        this.clearButton = (Button) findViewById(R.id.btnClearUrl);
        this.abbButton = (Button) findViewById(R.id.btnabb);
        // Both certificate views are null-checked here and in checkUrl, so the screen still works
        // if the layout omits them. They start hidden.
        if (this.certificateLayout != null) {
            this.certificateLayout.setVisibility(View.GONE);
        }
        if (this.viewCertificateButton != null) {
            this.viewCertificateButton.setVisibility(View.GONE);
        }
        // The indices 0 to 6 separate the seven buttons that share MainActionListener. Index 6 is
        // attached only when the certificate button exists.
        this.abbButton.setOnClickListener(new MainActionListener(this, 0));
        this.clearButton.setOnClickListener(new MainActionListener(this, 1));
        this.checkButton.setOnClickListener(new MainActionListener(this, 2));
        this.pasteButton.setOnClickListener(new MainActionListener(this, 3));
        this.historyButton.setOnClickListener(new MainActionListener(this, 4));
        this.detailsButton.setOnClickListener(new MainActionListener(this, 5));
        if (this.viewCertificateButton != null) {
            this.viewCertificateButton.setOnClickListener(new MainActionListener(this, 6));
        }
        // The logo starts transparent at half size and grows to full size over one second.
        // fadeLogo and tintLogo later animate the same view.
        this.logoView.setAlpha(0.0f);
        this.logoView.setScaleX(0.5f);
        this.logoView.setScaleY(0.5f);
        this.logoView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(1000L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only a plain-text ACTION_SEND starts a check right away. The shared text is used as the
        // URL unchanged, so any words around a link are sent as well.
        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            String sharedUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedUrl != null) {
                this.urlInput.setText(sharedUrl);
                checkUrl(sharedUrl);
            }
        }
    }

    /**
     * Clears any earlier input error, hides the certificate info and the result area, and shows
     * progress. It then starts UrlCheckService with the URL and a receiver whose Handler uses the
     * main looper, so replies can update views. The method returns at once, and the outcome
     * arrives later through that receiver.
     */
    public final void checkUrl(String url) {
        this.urlInputLayout.setError(null);
        fadeLogo();
        if (this.certificateLayout != null) {
            this.certificateLayout.setVisibility(View.GONE);
        }
        if (this.viewCertificateButton != null) {
            this.viewCertificateButton.setVisibility(View.GONE);
        }
        this.progressBar.setVisibility(View.VISIBLE);
        this.resultScroll.setVisibility(View.GONE);
        if (url.toLowerCase().startsWith("https://") || !url.toLowerCase().contains("://")) {
            Toast.makeText(this, R.string.checking_security, Toast.LENGTH_SHORT).show();
        }
        Intent serviceIntent = new Intent(this, UrlCheckService.class);
        serviceIntent.putExtra("com.valrolio.safelinkchecker.EXTRA_URL", url);
        Handler handler = new Handler(Looper.getMainLooper());
        ResultCallbackReceiver receiver = new ResultCallbackReceiver(this, handler, 0);
        serviceIntent.putExtra("com.valrolio.safelinkchecker.EXTRA_RECEIVER", receiver);
        startService(serviceIntent);
    }

    /**
     * Builds and loads a consent form. When no ConsentInfo is stored yet, it reports an error to
     * the failure listener and loads nothing. Otherwise it builds the form and sets up its web
     * view. It then registers a load callback, loads the info's HTML against its base URL and
     * posts a task that runs 10 seconds later.
     */
    public final void loadConsentForm() {
        ConsentLoadedListener listener = new ConsentLoadedListener(this);
        ConsentFailureListener failureListener = new ConsentFailureListener();
        ConsentFormSource formSource = (ConsentFormSource) ComponentProvider.from(this).formSourceProvider.get();
        Handler handler = ConsentSdk.mainHandler;
        // This check runs after the provider lookup but before any form is built, so a call off
        // the main thread throws without creating anything.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method must be call on main thread.");
        }
        ConsentInfo consentInfo = (ConsentInfo) formSource.infoRef.get();
        if (consentInfo == null) {
            // A missing info is reported as an error rather than thrown, and the method then
            // returns with nothing loaded.
            failureListener.onConsentFailure(new ConsentFormError("No available form can be built.", 3).toError());
        } else {
            ConsentFormBuilder formBuilder = formSource.builderProvider.get();
            formBuilder.info = consentInfo;
            ConsentForm form = new ConsentFormSupplier(formBuilder.provider, consentInfo).get();
            ConsentWebView webView = form.webViewProvider.get();
            form.webView = webView;
            webView.setBackgroundColor(Color.TRANSPARENT);
            // JavaScript is enabled before any content loads, so scripts in the form's HTML can
            // run on the first page. The client is given the same web view it serves.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new ConsentWebViewClient(webView));
            ConsentLoadCallback callback = new ConsentLoadCallback(listener, failureListener);
            // The callback is stored before loading starts, so it is already in place when the
            // page reports back.
            form.callbackRef.set(callback);
            WebView webView2 = form.webView;
            ConsentInfo info = form.info;
            webView2.loadDataWithBaseURL(info.baseUrl, info.html, "text/html", "UTF-8", null);
            // The task is posted on the SDK's main handler 10000 ms after loading begins, and the
            // form is its target.
            ConsentSdk.mainHandler.postDelayed(new AdSetupTask(13, form), 10000L);
        }
    }

    /**
     * Dims the logo to half opacity over 300 ms and runs a deferred step when the fade ends.
     * checkUrl calls it at the start of every check.
     */
    public final void fadeLogo() {
        this.logoView.animate().alpha(0.5f).setDuration(300L).withEndAction(new DeferredStep(14, this)).start();
    }

    /**
     * Tints the logo and plays a pulse to 1.2x scale with a wobble of 15 degrees each way, all
     * over 800 ms. mutate() gives this view its own drawable state, so the tint does not spread to
     * other uses of the same resource.
     */
    public final void tintLogo(int color) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.logoView, "scaleX", 1.0f, 1.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.logoView, "scaleY", 1.0f, 1.2f, 1.0f);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(this.logoView, "rotation", 0.0f, 15.0f, 0.0f, -15.0f, 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, rotation);
        set.setDuration(800L);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        Drawable drawable = this.logoView.getDrawable();
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        this.logoView.setImageDrawable(wrapped);
        set.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The call is forwarded only when a controller has been set, since nothing in this class
        // assigns it.
        if (this.lifecycleHandle != null) {
            this.lifecycleHandle.destroy();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.lifecycleHandle != null) {
            this.lifecycleHandle.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.lifecycleHandle != null) {
            this.lifecycleHandle.resume();
        }
    }
}
