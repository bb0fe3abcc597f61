/*
 * Reacts to consent-SDK callbacks for the main activity. When consent info is updated, it asks the
 * activity to load the form. When a form arrives and the stored consent_status is 2, it shows the
 * form in a full-screen, non-cancelable translucent dialog. A ConsentRefresher is set as the
 * form's dismiss listener and is also called directly when the form cannot be shown, so in both
 * cases control goes back to activity.loadConsentForm(). Showing must run on the main looper, and
 * the form's shown flag allows it only once.
 */
package app.listeners;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;

import com.valrolio.safelinkchecker.activities.MainActivity;

import consent.ConsentForm;
import consent.ConsentFormError;
import consent.ConsentFormLifecycle;
import consent.ConsentSdk;
import consent.ConsentSuccessListener;

public final class ConsentLoadedListener implements ConsentSuccessListener {

    public final MainActivity activity;

    public ConsentLoadedListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The consent information is up to date: the consent form is loaded next.
     */
    @Override
    public final void onConsentInfoUpdated() {
        activity.loadConsentForm();
    }

    @Override
    public final void onConsentFormLoaded(final ConsentForm consentForm) {
        // Only a stored status of 2 leads to showing the form. With any other value, or no stored
        // value (default 0), the callback does nothing.
        if (activity.appComponent.preferences.getInt("consent_status", 0) == 2) {
            ConsentRefresher refresher = new ConsentRefresher(this);
            Handler handler = ConsentSdk.mainHandler;
            // This check comes after the refresher is built but before any form state changes, so
            // a call off the main thread throws without marking the form as shown.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Method must be call on main thread.");
            }
            ConsentFormError error;
            // compareAndSet flips shown from false to true atomically, so a second call for the
            // same form reports error code 3 instead of showing it again.
            if (!consentForm.shown.compareAndSet(false, true)) {
                error = new ConsentFormError("ConsentForm#show can only be invoked once.", 3);
            } else {
                // present the consent form in a full-screen translucent dialog
                ConsentFormLifecycle callbacks = new ConsentFormLifecycle(consentForm, activity);
                consentForm.provider.application.registerActivityLifecycleCallbacks(callbacks);
                consentForm.lifecycleCallbacks.set(callbacks);
                consentForm.presenter.activity = activity;
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(consentForm.webView);
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The dismiss listener is set only on the path where the dialog is actually
                    // shown, so the refresher runs after the user closes the form.
                    consentForm.dismissListener.set(refresher);
                    dialog.show();
                    consentForm.dialog = dialog;
                    consentForm.webView.onMessage("UMP_messagePresented", "");
                    return;
                }
                error = new ConsentFormError("Activity with null windows is passed in.", 3);
            }
            // the form could not be shown: go on as if it had been dismissed
            error.toError();
            refresher.refreshConsent();
        }
    }
}
