/*
 * Tests the consent-form flow and the banner on each screen. The tests use the
 * "consent_preferences" store, Robolectric's scheduled-task clock, and warnings logged under the
 * MainActivity tag. A stored status of 2 makes the main screen show the form in a dialog.
 * Answering the form stores 3 and schedules a fresh load with its own 10 s timeout. Consent
 * failures must surface as warnings that begin with "Consent error", followed by a code and a
 * message.
 */
package com.valrolio.safelinkchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;

import com.valrolio.safelinkchecker.activities.HistoryActivity;
import com.valrolio.safelinkchecker.activities.MainActivity;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ads.LifecycleController;
import app.listeners.AdSetupTask;
import app.listeners.ConsentFailureListener;
import app.listeners.ConsentLoadedListener;
import consent.ComponentProvider;
import consent.ConsentForm;
import consent.ConsentFormSupplier;
import consent.ConsentInfo;
import consent.ConsentLoadCallback;
import consent.ConsentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The preferences file whose consent_status the main screen reads at startup.
     */
    private SharedPreferences consent() {
        return app.getSharedPreferences("consent_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Collects, in logging order, the MainActivity warnings that begin with "Consent error". Other
     * levels and other messages are ignored.
     */
    private static List<String> consentErrors() {
        return ShadowLog.getLogsForTag("MainActivity").stream()
                .filter(item -> item.type == Log.WARN && item.msg.startsWith("Consent error"))
                .map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void pendingConsentShowsFormAndAnswerStoresItAndLoadsFormAgain() {
        // Uses commit, so the pending status is written synchronously before the activity is
        // built.
        consent().edit().putInt("consent_status", 2).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The form's web view is the dialog's content root, so the test can call its message hook
        // directly.
        ConsentWebView form = (ConsentWebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);

        // Lets 1 s of looper time pass before the form is answered.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        form.onMessage("UMP_dismiss", "");
        assertFalse(dialog.isShowing());
        // Dismissing the form changes the stored status from 2 to 3.
        assertEquals(3, consent().getInt("consent_status", 0));
        // a second form load schedules its own 10 s timeout
        assertEquals(SystemClock.uptimeMillis() + 10000,
                shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
        // Running the clock past that timeout brings up no second dialog and logs no consent
        // error.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(consentErrors().isEmpty());
    }

    @Test
    public void startWithoutPendingConsentShowsNoForm() {
        long start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without a pending status, the last task on the main looper is still scheduled at least
        // 10 s after start, yet no dialog is ever shown.
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= start + 10000);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void bannerSitsInEachScreenAndFollowsItsLifecycle() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        checkBanner(main, () -> main.get().lifecycleHandle);
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        checkBanner(history, () -> history.get().lifecycleHandle);
        ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("url", "http://example.org")).setup();
        checkBanner(result, () -> result.get().adManager);
    }

    /**
     * Checks that the screen's ad container holds the given controller as its only child. Also
     * checks that pause, resume and the full teardown set the controller's paused and destroyed
     * flags in step.
     */
    private static void checkBanner(ActivityController<?> screen, Supplier<LifecycleController> field) {
        ViewGroup container = screen.get().findViewById(R.id.ad_view_container);
        LifecycleController banner = field.get();
        assertEquals(1, container.getChildCount());
        assertSame(banner, container.getChildAt(0));
        screen.pause();
        assertTrue(banner.paused);
        screen.resume();
        assertFalse(banner.paused);
        assertFalse(banner.destroyed);
        // Robolectric's controller is taken through pause and stop before destroy, the order
        // Android uses.
        screen.pause().stop().destroy();
        assertTrue(banner.destroyed);
    }

    @Test
    public void consentFailuresReachTheFailureListener() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs out the startup timeout first, so that only the errors provoked below are counted.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(consentErrors().isEmpty());

        // A separate form for about:blank is wired to the activity through ConsentLoadCallback.
        // Running AdSetupTask with 13 on it must log exactly one error, code 4, a web-view
        // timeout.
        ConsentForm form = new ConsentFormSupplier(ComponentProvider.from(app), new ConsentInfo("about:blank", "")).get();
        form.callbackRef.set(new ConsentLoadCallback(new ConsentLoadedListener(activity), new ConsentFailureListener()));
        new AdSetupTask(13, form).run();
        assertEquals(Arrays.asList("Consent error 4: Web view timed out."), consentErrors());

        // With the stored form info cleared, nothing can be built. loadConsentForm must then log
        // error 3 as the second entry and show no dialog.
        ComponentProvider.from(app).formSourceProvider.get().infoRef.set(null);
        activity.loadConsentForm();
        assertEquals("Consent error 3: No available form can be built.", consentErrors().get(1));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
