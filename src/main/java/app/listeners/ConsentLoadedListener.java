package app.listeners;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.valrolio.safelinkchecker.activities.MainActivity;

import y2.i0_2;
import y2.j_2;
import y2.z_2;

/**
 * Runs when the consent form has loaded and shows it only when the stored consent status is 2.
 */
public final class ConsentLoadedListener implements d4.c_2 {

    public final MainActivity activity;

    public ConsentLoadedListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The consent information is up to date: the consent form is loaded next.
     */
    @Override
    public final void a() {
        activity.loadCertificate();
    }

    @Override
    public final void b(final j_2 consentForm) {
        if (activity.appComponent.a.b.getInt("consent_status", 0) == 2) {
            ConsentRefresher refresher = new ConsentRefresher(this);
            Handler handler = z_2.a;
            // The form must be shown on the main thread; any other thread throws here.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Method must be call on main thread.");
            }
            i0_2 error;
            // The flag allows one show per form; a second call takes the error path.
            if (!consentForm.h.compareAndSet(false, true)) {
                error = new i0_2("ConsentForm#show can only be invoked once.", 3);
            } else {
                // present the consent form in a full-screen translucent dialog
                y2.h_2 callbacks = new y2.h_2(consentForm, activity);
                consentForm.a.registerActivityLifecycleCallbacks(callbacks);
                consentForm.k.set(callbacks);
                consentForm.b.a = activity;
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(consentForm.g);
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                if (window != null) {
                    // The dialog fills the screen with a transparent background so only the form's
                    // content is visible.
                    window.setLayout(-1, -1);
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    // The refresher is stored so it runs when the form is dismissed.
                    consentForm.j.set(refresher);
                    dialog.show();
                    consentForm.f = dialog;
                    consentForm.g.a("UMP_messagePresented", "");
                    return;
                }
                error = new i0_2("Activity with null windows is passed in.", 3);
            }
            // the form could not be shown: go on as if it had been dismissed
            error.a();
            refresher.refreshConsent();
        }
    }
}
