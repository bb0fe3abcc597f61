/*
 * Stand-in for the consent SDK's form load callback (the SDK is not served here): the app's
 * success and failure listeners for one form load.
 */
package consent;

import app.listeners.ConsentFailureListener;

import d4.c_2;

public final class ConsentLoadCallback {

    public final c_2 listener;
    public final ConsentFailureListener failureListener;

    public ConsentLoadCallback(c_2 listener, ConsentFailureListener failureListener) {
        this.listener = listener;
        this.failureListener = failureListener;
    }

    public void onLoaded(ConsentForm form) {
        listener.b(form);
    }

    public void onFailure(ConsentFormError error) {
        failureListener.onConsentFailure(error);
    }
}
