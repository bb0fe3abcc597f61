/*
 * Stand-in for the consent SDK's success listener (the SDK is not served here): the consent
 * information is up to date, or a consent form has loaded.
 */
package consent;

public interface ConsentSuccessListener {

    void onConsentInfoUpdated();

    void onConsentFormLoaded(ConsentForm form);
}
