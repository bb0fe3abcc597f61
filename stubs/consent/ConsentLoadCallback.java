/*
 * Stand-in for the consent SDK's form load callback (the SDK is not served here): the app's
 * success and failure listeners for one form load.
 */
package consent;

import app.listeners.ConsentFailureListener;

public final class ConsentLoadCallback {

    public final ConsentSuccessListener listener;
    public final ConsentFailureListener failureListener;

    public ConsentLoadCallback(ConsentSuccessListener listener, ConsentFailureListener failureListener) {
        this.listener = listener;
        this.failureListener = failureListener;
    }

    public void onLoaded(ConsentForm form) {
        listener.onConsentFormLoaded(form);
    }

    public void onFailure(ConsentFormError error) {
        failureListener.onConsentFailure(error);
    }
}
