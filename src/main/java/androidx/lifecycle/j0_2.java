package androidx.lifecycle;

import android.util.Log;

import consent.ConsentFormError;

/**
 * The app's consent failure listener: a consent request or form that fails is logged, and the app
 * goes on without it.
 */
public final class j0_2 {

    public void onConsentFailure(ConsentFormError error) {
        Log.w("MainActivity", "Consent error " + error.code + ": " + error.message);
    }
}
