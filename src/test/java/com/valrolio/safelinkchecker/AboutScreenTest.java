/*
 * Robolectric tests for the Abb screen. Each test builds a fresh activity, drives its link rows
 * with raw touch events, and reads the intent that the shadow activity recorded as started. The
 * rows act on release rather than on press. They swap their background drawable between a pressed
 * look and a released look. The store row falls back to a web listing when no activity can take
 * the market link.
 */
package com.valrolio.safelinkchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;

import com.valrolio.safelinkchecker.activities.Abb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    private Abb activity;

    /**
     * Runs before each test, so every test starts from a newly created, started and resumed screen
     * with no recorded intents.
     */
    @Before
    public void open() {
        activity = Robolectric.buildActivity(Abb.class).setup().get();
    }

    private static void touch(View row, int action) {
        // Builds a single-pointer event at (1, 1) with zero down and event times and no meta
        // state. It is dispatched as a real touch, so the rows are exercised through their touch
        // handling, not through performClick.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /**
     * Presses and then releases the row, and pops the next intent the activity started, or null
     * when nothing was started.
     */
    private Intent release(View row) {
        touch(row, MotionEvent.ACTION_DOWN);
        touch(row, MotionEvent.ACTION_UP);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads which drawable resource the row's background was created from, which tells the pressed
     * look apart from the released look.
     */
    private static int drawable(View row) {
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsVersionAndWebRowOpensWebsiteOnRelease() {
        assertEquals("V 1.0", activity.versionText.getText().toString());

        // Pressing alone must switch to the pressed background and must not start anything yet.
        touch(activity.webLayout, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.webk, drawable(activity.webLayout));
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(activity.webLayout, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.web, drawable(activity.webLayout));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(activity.getString(R.string.strmweb), web.getDataString());
    }

    @Test
    public void adsRowOpensStoreAndFallsBackToWebListing() throws Exception {
        // With Robolectric's default package manager, nothing checks whether the market link
        // resolves, so it is recorded as started unchanged.
        assertEquals("market://details?id=com.valrolio.safelinkcheckerpro", release(activity.adsLayout).getDataString());

        // With checkActivities(true), starting an intent that no registered activity resolves
        // throws, so the market link now fails. The fake browser added below resolves only https
        // views, so only the web listing can succeed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, https);

        Intent listing = release(activity.adsLayout);
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valrolio.safelinkcheckerpro",
                listing.getDataString());
        // The release started nothing beyond the listing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tubeShareAndMailRowsStartTheirIntents() {
        Intent tube = release(activity.tubeLayout);
        assertEquals(Intent.ACTION_VIEW, tube.getAction());
        assertEquals(activity.getString(R.string.strtub), tube.getDataString());

        Intent share = release(activity.shareLayout);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is only the listing link. No stream extra and no read-permission flag
        // come with it.
        assertEquals("http://play.google.com/store/apps/details?id=com.valrolio.safelinkchecker",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getExtras().get(Intent.EXTRA_STREAM));
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent mail = release(activity.mailLayout);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        // Only the mailto scheme is pinned down; the address is not checked.
        assertEquals("mailto", sendTo.getData().getScheme());
    }
}
