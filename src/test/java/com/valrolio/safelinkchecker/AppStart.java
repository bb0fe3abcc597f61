package com.valrolio.safelinkchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valrolio.safelinkchecker.activities.MainActivity;
import com.valrolio.safelinkchecker.services.UrlCheckService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, in Robolectric, and prints what the main screen shows; see the
 * README. -Durl=... hands it a URL, as a shared text, or typed and checked with -Dvia=typed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // With no url property the app starts from the launcher.
        String url = System.getProperty("url", "");
        boolean typed = "typed".equals(System.getProperty("via"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A shared URL arrives as ACTION_SEND text; a typed one is entered and checked after
        // start.
        if (!url.isEmpty() && !typed) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (!url.isEmpty() && typed) {
            activity.urlInput.setText(url);
            activity.checkButton.performClick();
        }
        // The check runs in UrlCheckService, which Robolectric only records as started; running it
        // here puts the result on screen before printing.
        runStartedServices(RuntimeEnvironment.getApplication());
        System.out.println("Main screen");
        System.out.println("  URL field:    " + activity.urlInput.getText());
        System.out.println("  result shown: " + (activity.resultScroll.getVisibility() == View.VISIBLE));
        System.out.println("  checked URL:  " + activity.checkedUrlText.getText());
        System.out.println("  status:       " + activity.statusText.getText());
        System.out.println("  description:  " + activity.descriptionText.getText());
        System.out.println("  certificate:  " + (activity.certificateLayout.getVisibility() == View.VISIBLE
                ? activity.certificateStatusText.getText() : "(row hidden)"));
        System.out.println("  toast:        " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("  View Certificate button shown: " + (activity.viewCertificateButton.getVisibility() == View.VISIBLE));
    }

    /**
     * Android's part: each started UrlCheckService gets its intent. Robolectric's ResultReceiver
     * answers at once on the sending thread, so the service runs on this, the main, thread.
     */
    static void runStartedServices(Application application) {
        Intent started;
        // Drains every recorded start, including any recorded while an earlier one was handled.
        while ((started = shadowOf(application).getNextStartedService()) != null) {
            Robolectric.buildService(UrlCheckService.class, started).create().get().onHandleIntent(started);
            // Idling after each service delivers its result to the activity before the next one
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Also covers the case where no service was started.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
